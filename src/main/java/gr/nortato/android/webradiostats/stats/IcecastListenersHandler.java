/*
 * Turns an Icecast client-list XML document into fields on an IcecastStats while the SAX parser
 * streams it. Text between tags is collected in a buffer that each start tag clears. A listener
 * start tag creates a fresh Listener, and its ip, id and connected child elements fill it. The
 * listener end tag then adds it to the owner's list. Each connected value is also summed into the
 * owner's total. The Listeners element sets the listener count, which falls back to 0 when it is
 * not a whole number.
 */
package gr.nortato.android.webradiostats.stats;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class IcecastListenersHandler extends DefaultHandler {
    private Listener currentListener;
    private StringBuffer text;
    final IcecastStats owner;

    public IcecastListenersHandler(final IcecastStats aOwner) {
        text = new StringBuffer();
        this.owner = aOwner;
    }

    public void characters(final char[] ch, final int start, final int length) {
        text.append(ch, start, length);
    }
    public void endElement(final String uri, final String localName, final String qName) {
        if(localName.equalsIgnoreCase("Listeners")) {
            try {
                owner.listenerCount = Integer.parseInt(text.toString());
            } catch(NumberFormatException e) {
                owner.listenerCount = 0;
            }
        } else if(localName.equalsIgnoreCase("listener")) {
            owner.listeners.add(currentListener);
        } else if(localName.equalsIgnoreCase("ip")) {
            currentListener.ip = text.toString();
        } else if(localName.equalsIgnoreCase("id")) {
            currentListener.id = text.toString();
        } else if(localName.equalsIgnoreCase("connected")) {
            try {
                currentListener.connectedSeconds = Long.parseLong(text.toString());
            } catch(Exception e) {
                currentListener.connectedSeconds = 0l;
            }
            // fetch later divides this running total by listenerCount to get the average.
            owner.totalConnectedTime += currentListener.connectedSeconds;
        } else if(localName.equalsIgnoreCase("")) {

        }
    }

    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // Clearing here leaves only the text since the latest start tag, so whitespace between
        // sibling elements never leaks into the next child's value.
        text.setLength(0);
        if(localName.equalsIgnoreCase("LISTENER")) {
            currentListener = new Listener();
        }
    }
}
