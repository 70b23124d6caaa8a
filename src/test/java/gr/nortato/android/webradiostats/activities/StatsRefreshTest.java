/*
 * Tests refreshing a webradio's listener rows from its three stream servers, served by a local
 * fake. Streams are stored straight in the database, then a refresh is started either by tapping
 * the webradio's entry in the streams tab or through the Refresh menu item. Afterwards the
 * listeners table must hold exactly what the servers answered, with older rows replaced. A failing
 * server shows an error toast, and the rows from streams that did answer are still kept.
 */
package gr.nortato.android.webradiostats.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TabHost;

import gr.nortato.android.webradiostats.App;
import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.StatsServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Refreshing a webradio's stats from its stream servers. */
@RunWith(RobolectricTestRunner.class)
public class StatsRefreshTest {

    private static String rows(long webradioId) {
        // Ordering by address as text keeps the result the same whatever order the fetches finish
        // in.
        return App.rows("SELECT address, listen_time, webradio_id, stream_id, listener_id FROM listeners"
                + " WHERE webradio_id = ? ORDER BY address", webradioId);
    }

    @Test
    public void tappingAWebradioFetchesEachStreamTypeIntoItsListenerRows() throws Exception {
        try (StatsServers servers = new StatsServers()) {
            long radio = App.insert("webradios", "name", "Radio");
            long v1 = App.stream(radio, 0, servers.port(), "pw", "");
            long v2 = App.stream(radio, 1, servers.port(), "pw", "2");
            long icecast = App.stream(radio, 2, servers.port(), "pw", "/live");
            // A listener left from an earlier refresh; it must be gone afterwards.
            App.insert("listeners", "webradio_id", radio, "stream_id", v1, "address", "1.1.1.1", "listen_time", 5);
            TabsViewPagerFragmentActivity activity = App.<TabsViewPagerFragmentActivity>launch().get();

            ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
            ListView list = (ListView) activity.findViewById(R.id.fragment_config_streams_list);
            // The list shows one entry, for the stored webradio, once it has loaded.
            assertTrue(App.idleUntil(() -> list.getChildCount() == 1));
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog stays up while the fetch runs in the background.
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());

            ListView listeners = (ListView) activity.findViewById(R.id.fragment_listeners_listview);
            // Four listeners: one each from the type 0 and type 1 pages and two from the ICECAST
            // page; the row stored beforehand is gone.
            assertTrue(App.idleUntil(() -> listeners.getCount() == 4));
            assertEquals("Listeners", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
            // Each row gives address, listen_time, webradio_id, stream_id and listener_id; for
            // example, the type 1 page gives listen time 200 and listener id 7, from its
            // CONNECTTIME and UID.
            assertEquals("10.0.0.3 30 " + radio + " " + icecast + " 3;147.102.1.1 200 " + radio + " " + v2 + " 7;"
                    + "8.8.4.4 50 " + radio + " " + icecast + " 4;8.8.8.8 100 " + radio + " " + v1 + " 1;", rows(radio));
            assertNull(ShadowToast.getLatestToast());
            // The dialog is dismissed once the update completes without error.
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void aFailingServerShowsTheErrorWhileTheOtherStreamsStillCount() throws Exception {
        try (StatsServers servers = new StatsServers(); ServerSocket closed = new ServerSocket(0)) {
            // Binding and then closing a socket leaves a port with nothing listening, so the type
            // 2 fetch is refused.
            int downPort = closed.getLocalPort();
            closed.close();
            long radio = App.insert("webradios", "name", "Radio");
            long v1 = App.stream(radio, 0, servers.port(), "pw", "");
            // The wrong password makes the fake server answer 403 for this stream.
            App.stream(radio, 1, servers.port(), "wrong", "2");
            App.stream(radio, 2, downPort, "pw", "/live");
            TabsViewPagerFragmentActivity activity = App.<TabsViewPagerFragmentActivity>launch().get();

            activity.setStream(radio, false);
            App.tapMenu(activity, R.id.action_refresh);

            assertTrue(App.idleUntil(() -> ShadowToast.getLatestToast() != null));
            assertEquals(activity.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
            // Only the type 0 stream's listener is stored; the two failed streams add nothing.
            assertEquals("8.8.8.8 100 " + radio + " " + v1 + " 1;", rows(radio));
        }
    }
}
