/*
 * Fetches the client list of one Icecast mount through NetUtils, using the stored username and
 * password, and parses it with IcecastListenersHandler. The handler writes the listeners, the
 * listener count and the summed connection time back into this object. fetch resets the list and
 * totals, opens the admin listclients URL and parses it, then derives the average connection time
 * from the total.
 */
package gr.nortato.android.webradiostats.stats;

import gr.nortato.android.webradiostats.NetUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class IcecastStats extends StreamServer {

    public String mountPoint;
    /**
     * Sum of connected seconds over the listeners parsed in the current fetch; the handler adds to
     * it and fetch resets it.
     */
    long totalConnectedTime;

    public IcecastStats(String aHost, int aPort, String aUsername, String aPassword, String aMountPoint) {
        super(aHost, aPort, ServerType.ICECAST2, aUsername, aPassword);
        this.totalConnectedTime = 0;
        // The URL adds its own slash before the mount, so "/live" and "live" both end up as
        // mount=/live.
        if(aMountPoint.startsWith("/")) {
            this.mountPoint = aMountPoint.substring(1);
        } else {
            this.mountPoint = aMountPoint;
        }
    }

    private XMLReader createXmlReader() throws ParserConfigurationException, SAXException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handlers match on localName, which only a namespace aware parser fills in.
        factory.setNamespaceAware(true);
        final SAXParser parser = factory.newSAXParser();
        final XMLReader reader = parser.getXMLReader();
        // External entities resolve to nothing
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    /**
     * Returns true only when the stream opened and parsing finished. A null stream or any
     * exception gives false, and fields already set before a mid-document failure keep their
     * values.
     */
    @Override
    public boolean fetch() {
        boolean fetched = false;
        // The same object may fetch again, and each fetch lists only what the server now has.
        listeners.clear();
        totalConnectedTime = 0;
        averageConnectTime = 0;
        try {
            XMLReader xmlReader = createXmlReader();
            IcecastListenersHandler handler = new IcecastListenersHandler(this);
            InputStream in = NetUtils.openUrl(
                    username, password
                    , (getScheme()+host+":"+port+"/admin/listclients?mount=/"+mountPoint)
            );
            if(in != null) {
                xmlReader.setContentHandler(handler);
                try {
                    xmlReader.parse(new InputSource(new InputStreamReader(in)));
                } finally {
                    in.close();
                }
                // Integer division over the reported count, not the list size: 250 total seconds
                // over 3 listeners gives 83. A count of 0 leaves the average at 0 and avoids
                // dividing by zero.
                if(listenerCount > 0) {
                    averageConnectTime = totalConnectedTime / listenerCount;
                }
                fetched = true;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fetched;
    }

}
