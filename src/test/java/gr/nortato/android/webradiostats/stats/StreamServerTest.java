/*
 * Calls each stats handler directly against a StatsServers instance on 127.0.0.1. Each fetch is
 * checked for the fields it fills: listenerCount, averageConnectTime and the listeners list. A
 * failed fetch shows as false rather than an exception. The last test builds handlers through
 * StatsDatabase.loadStreams, so the handler type and scheme come from stored stream rows.
 */
package gr.nortato.android.webradiostats.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gr.nortato.android.webradiostats.App;
import gr.nortato.android.webradiostats.StatsServers;
import gr.nortato.android.webradiostats.data.StatsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules the refresh rests on: what each handler reads, and the http/https choice. */
@RunWith(RobolectricTestRunner.class)
public class StreamServerTest {

    private static String listener(StreamServer server, int index) {
        Listener listener = server.listeners.get(index);
        return listener.ip + " " + listener.id + " " + listener.connectedSeconds;
    }

    @Test
    public void handlersReadCountsAveragesAndListeners() throws Exception {
        try (StatsServers servers = new StatsServers()) {
            IcecastStats icecast = new IcecastStats("127.0.0.1", servers.port(), "admin", "pw", "/live");
            assertTrue(icecast.fetch());
            assertEquals(2, icecast.listenerCount);
            // 40 is the mean of its two listeners, 30 and 50 seconds.
            assertEquals(40, icecast.averageConnectTime);
            assertEquals("10.0.0.3 3 30", listener(icecast, 0));
            assertEquals("8.8.4.4 4 50", listener(icecast, 1));

            ShoutcastV1Stats v1 = new ShoutcastV1Stats("127.0.0.1", servers.port(), "pw");
            assertTrue(v1.fetch());
            assertEquals(1, v1.listenerCount);
            // Its one listener has 100 seconds yet 123 is read, so averageConnectTime is the
            // server's reported value, not recomputed from the listeners.
            assertEquals(123, v1.averageConnectTime);
            assertEquals("8.8.8.8 1 100", listener(v1, 0));

            ShoutcastV2Stats v2 = new ShoutcastV2Stats("127.0.0.1", servers.port(), "pw", "2");
            assertTrue(v2.fetch());
            assertEquals(200, v2.averageConnectTime);
            assertEquals("147.102.1.1 7 200", listener(v2, 0));

            // A wrong password, here with a mount lacking its leading slash, makes fetch return
            // false.
            assertFalse(new IcecastStats("127.0.0.1", servers.port(), "admin", "wrong", "live").fetch());

            // Fetching the same objects again keeps the counts, so each fetch replaces the
            // previous listeners instead of appending.
            assertTrue(icecast.fetch() && v2.fetch());
            assertEquals(40, icecast.averageConnectTime);
            assertEquals(2, icecast.listeners.size());
            assertEquals(1, v2.listeners.size());
        }
    }

    @Test
    public void aPasswordWithReservedCharactersOrALongOneStillAuthenticates() throws Exception {
        // Sent unencoded in a query, & would split it, # would end it and + would decode as a
        // space, so each handler must encode the password to authenticate.
        String password = "a&b#c+d/e%f-0123456789-0123456789-0123456789-0123456789";
        try (StatsServers servers = new StatsServers(password)) {
            assertTrue(new ShoutcastV1Stats("127.0.0.1", servers.port(), password).fetch());
            assertTrue(new ShoutcastV2Stats("127.0.0.1", servers.port(), password, "2").fetch());
            assertTrue(new IcecastStats("127.0.0.1", servers.port(), "admin", password, "/live").fetch());
        }
    }

    @Test
    public void theStoredSecureFlagChoosesHttps() throws Exception {
        try (StatsServers servers = new StatsServers()) {
            long radio = App.insert("webradios", "name", "Radio");
            App.stream(radio, 0, servers.port(), "pw", "");
            // A second stream on the same port, written directly with secure set to 1; loadStreams
            // is expected to return it after the first.
            App.insert("streams", "webradio_id", radio, "stream_type", 0, "secure", 1, "address", "127.0.0.1",
                    "port", servers.port(), "pass", "pw");

            ArrayList<StreamServer> streams = new StatsDatabase(RuntimeEnvironment.getApplication()).loadStreams(radio);

            assertEquals("http://", streams.get(0).getScheme());
            assertTrue(streams.get(0).fetch());
            assertEquals("https://", streams.get(1).getScheme());
            // The port answers plain HTTP, as the first stream's fetch shows, so the https attempt
            // fails and fetch reports false.
            assertFalse(streams.get(1).fetch());
        }
    }
}
