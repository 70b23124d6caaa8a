/*
 * One listener's id, address and seconds connected, filled by the SAX handlers.
 */
package gr.nortato.android.webradiostats.stats;

public class Listener {
    public String id;
    public String ip;
    public long connectedSeconds;
}
