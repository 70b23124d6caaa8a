/*
 * Fetches and parses the SHOUTcast v2 admin XML for one stream id on a server. fetch clears the
 * listener list, builds the admin.cgi viewxml URL carrying sid and the encoded password, and hands
 * the stream to ShoutcastV2ListenersHandler. The handler writes the list, the count and the
 * average back into this object.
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

public class ShoutcastV2Stats extends StreamServer {

    /**
     * Stream id placed in the query as given, without URL encoding, to select which stream on the
     * server is reported.
     */
    private String sid;

    public ShoutcastV2Stats(String aHost, int aPort, String aPassword, String sid) {
        super(aHost, aPort, ServerType.SHOUTCASTV2, "admin", aPassword);
        this.sid = sid;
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
     * Returns true only when NetUtils gave a stream and parsing completed; a null stream or any
     * exception is printed and yields false. listenerCount and averageConnectTime are not cleared
     * first.
     */
    @Override
    public boolean fetch() {
        boolean fetched = false;
        // The same object may fetch again, and each fetch lists only what the server now has.
        listeners.clear();
        try {
            XMLReader xmlReader = createXmlReader();
            ShoutcastV2ListenersHandler handler = new ShoutcastV2ListenersHandler(this);
            InputStream in = NetUtils.openUrl(
                    (getScheme()+host+":"+port+"/admin.cgi?sid="+sid+"&pass="+URLEncoder.encode(password, "UTF-8")+"&mode=viewxml")
            );
            if(in != null) {
                xmlReader.setContentHandler(handler);
                try {
                    xmlReader.parse(new InputSource(new InputStreamReader(in)));
                } finally {
                    // Closing in finally releases the stream even when parsing throws.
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
