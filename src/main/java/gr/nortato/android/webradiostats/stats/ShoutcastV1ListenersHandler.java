/*
 * Turns a SHOUTcast v1 viewxml admin document into fields on a ShoutcastV1Stats while the SAX
 * parser streams it. Text is buffered between tags and cleared at every start tag. A LISTENER
 * start tag makes a new Listener, HOSTNAME, UID and CONNECTTIME fill its ip, id and connected
 * seconds, and the LISTENER end tag adds it to the owner's list. CURRENTLISTENERS and AVERAGETIME
 * are copied as the server reports them, each falling back to 0 when not a number, so nothing is
 * summed here.
 */
package gr.nortato.android.webradiostats.stats;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ShoutcastV1ListenersHandler extends DefaultHandler {
    private Listener currentListener;
    private StringBuffer text;
    final ShoutcastV1Stats owner;

    public ShoutcastV1ListenersHandler(final ShoutcastV1Stats aOwner) {
        text = new StringBuffer();
        this.owner = aOwner;
    }

    public void characters(final char[] ch, final int start, final int length) {
        text.append(ch, start, length);
    }
    public void endElement(final String uri, final String localName, final String qName) {
        if(localName.equalsIgnoreCase("CURRENTLISTENERS")) {
            try {
                owner.listenerCount = Integer.parseInt(text.toString());
            } catch(NumberFormatException e) {
                owner.listenerCount = 0;
            }
        } else if(localName.equalsIgnoreCase("AVERAGETIME")) {
            try {
                owner.averageConnectTime = Long.parseLong(text.toString());
            } catch(NumberFormatException e) {
                owner.averageConnectTime = 0;
            }
        } else if(localName.equalsIgnoreCase("LISTENER")) {
            // Adding at the end tag means the Listener already holds every child value read inside
            // it.
            owner.listeners.add(currentListener);
        } else if(localName.equalsIgnoreCase("HOSTNAME")) {
            currentListener.ip = text.toString();
        } else if(localName.equalsIgnoreCase("UID")) {
            currentListener.id = text.toString();
        } else if(localName.equalsIgnoreCase("HOSTNAME")) {
            currentListener.ip = text.toString();
        } else if(localName.equalsIgnoreCase("CONNECTTIME")) {
            try {
                currentListener.connectedSeconds = Long.parseLong(text.toString());
            } catch(Exception e) {
                currentListener.connectedSeconds = 0l;
            }
        } else if(localName.equalsIgnoreCase("")) {

        }
    }

    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        text.setLength(0);
        if(localName.equalsIgnoreCase("LISTENER")) {
            currentListener = new Listener();
        }
    }
}
