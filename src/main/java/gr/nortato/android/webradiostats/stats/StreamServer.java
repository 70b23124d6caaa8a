/*
 * Shared state for one monitored stream server: its address, its credentials and the figures that
 * each subclass's fetch fills in, with getScheme choosing the URL prefix.
 */
package gr.nortato.android.webradiostats.stats;

import java.util.ArrayList;

public abstract class StreamServer {

    public String host;
    public int port = 8000;
    public int scheme = 0;
    public int listenerCount;
    public long webradioId = 0;
    public long streamId = 0;
    public long averageConnectTime;
    public String password;
    public String username;
    public ArrayList<Listener> listeners = new ArrayList<Listener>();

    public StreamServer(String aHost, int aPort, ServerType aType, String aUsername, String aPassword) {
        host = aHost;
        port = aPort;
        password = aPassword;
        username = aUsername;
    }

    public abstract boolean fetch();

    protected String getScheme() {
        // Only scheme 1 selects https; 0 and any other value give http.
        return (scheme == 1) ? "https://" : "http://";
    }

}
