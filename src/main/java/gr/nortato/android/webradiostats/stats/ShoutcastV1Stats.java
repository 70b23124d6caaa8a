/*
 * Fetches and parses the SHOUTcast v1 admin XML for one server. fetch clears the listener list,
 * builds the admin.cgi viewxml URL with the password in its query, and hands the stream to
 * ShoutcastV1ListenersHandler. The handler sets the listener list, the count and the average
 * connection time on this object.
 */
package gr.nortato.android.webradiostats.stats;

import gr.nortato.android.webradiostats.NetUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ShoutcastV1Stats extends StreamServer {

    public ShoutcastV1Stats(String aHost, int aPort, String aPassword) {
        // The username is fixed to admin; only the password reaches the request, since NetUtils is
        // called here without credentials.
        super(aHost, aPort, ServerType.SHOUTCASTV1, "admin", aPassword);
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
     * listenerCount and averageConnectTime are not reset here, so they keep the previous fetch's
     * values unless the new document holds those elements. Returns true only once the stream
     * opened and parsing finished.
     */
    @Override
    public boolean fetch() {
        boolean fetched = false;
        // The same object may fetch again, and each fetch lists only what the server now has.
        listeners.clear();
        try {
            XMLReader xmlReader = createXmlReader();
            ShoutcastV1ListenersHandler handler = new ShoutcastV1ListenersHandler(this);
            // URL-encoding keeps characters such as & or spaces in the password from splitting the
            // query; the checked exception from encode lands in the generic catch.
            InputStream in = NetUtils.openUrl(
                    (getScheme()+host+":"+port+"/admin.cgi?pass="+URLEncoder.encode(password, "UTF-8")+"&mode=viewxml")
            );
            if(in != null) {
                xmlReader.setContentHandler(handler);
                try {
                    xmlReader.parse(new InputSource(new InputStreamReader(in)));
                } finally {
                    in.close();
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
