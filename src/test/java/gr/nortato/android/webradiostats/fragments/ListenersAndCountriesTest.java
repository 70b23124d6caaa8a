/*
 * Seeds two webradios, with three streams pointing at one StatsServers instance. It then launches
 * the main activity, selects the webradio on the Streams tab and waits for the Listeners list to
 * fill. The Listeners or Countries page is then rendered as one string to compare: each row as its
 * flag kind and texts followed by ';', with the page's listener count and average time last.
 * activity and tabHost are set only by refreshed, so every test but the formatting one calls it
 * first.
 */
package gr.nortato.android.webradiostats.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import gr.nortato.android.webradiostats.App;
import gr.nortato.android.webradiostats.NetUtils;
import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.StatsServers;
import gr.nortato.android.webradiostats.activities.TabsViewPagerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Listeners and Countries tabs after a refresh, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListenersAndCountriesTest {

    private TabsViewPagerFragmentActivity activity;
    private TabHost tabHost;

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String flag(View row, int id) {
        // Robolectric records the resource a drawable was built from; ic_launcher is reported as
        // "launcher" and anything else as "flag", and every expected row reads "launcher".
        int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
        return res == R.drawable.ic_launcher ? "launcher" : "flag";
    }

    /** Each row's texts and flag, then the totals, of the page that holds the given list. */
    private String shown(int listId, int... ids) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids)
                out.append(id == ids[0] ? flag(list.getChildAt(i), id) : " " + text(list.getChildAt(i), id));
            out.append(';');
        }
        // Totals are looked up in the list's direct parent, so with no rows the result is just " 0
        // 00:00:00".
        View page = (View) list.getParent();
        return out + " " + text(page, R.id.txtlisteners) + " " + text(page, R.id.txtlistentime);
    }

    private String listeners() {
        return shown(R.id.fragment_listeners_listview, R.id.listview_item_image, R.id.listview_item_address,
                R.id.listview_item_country, R.id.listview_item_time);
    }

    private String countries() {
        return shown(R.id.fragment_countries_gridview, R.id.gridview_item_image, R.id.gridview_item_country,
                R.id.gridview_item_listeners);
    }

    /**
     * Only laid-out rows are searched, and the one whose adapter id equals the webradio id is
     * clicked; with no match nothing is clicked.
     */
    private void select(long webradio) throws Exception {
        tabHost.setCurrentTab(2);
        ListView list = (ListView) activity.findViewById(R.id.fragment_config_streams_list);
        assertTrue(App.idleUntil(() -> list.getChildCount() > 0));
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getItemIdAtPosition(i) == webradio)
                list.performItemClick(list.getChildAt(i), i, webradio);
    }

    /**
     * A webradio refreshed from the three servers: US twice, GR once, one private address. A second
     * webradio, with no streams, comes first in the list.
     */
    private long refreshed() throws Exception {
        // Inserted first; the switch test reaches it as radio - 1, counting on consecutive ids.
        App.insert("webradios", "name", "Empty");
        long radio = App.insert("webradios", "name", "Radio");
        try (StatsServers servers = new StatsServers()) {
            // All three streams share one port, so this one server set must answer each type, and
            // the four rows are awaited before the block closes the servers.
            App.stream(radio, 0, servers.port(), "pw", "");
            App.stream(radio, 1, servers.port(), "pw", "2");
            App.stream(radio, 2, servers.port(), "pw", "/live");
            activity = App.<TabsViewPagerFragmentActivity>launch().get();
            tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
            select(radio);
            ListView list = (ListView) activity.findViewById(R.id.fragment_listeners_listview);
            assertTrue(App.idleUntil(() -> list.getChildCount() == 4));
        }
        return radio;
    }

    @Test
    public void theListenersTabShowsLongestFirstWithCountryFlagTimeAndTotals() throws Exception {
        refreshed();
        // Rows run 200, 100, 50 and 30 seconds, longest first; 00:01:35 is their mean, 380 / 4 =
        // 95, whereas a count-weighted mix of the averages StreamServerTest reads (40 twice, 123,
        // 200) would give 100.
        assertEquals("launcher 147.102.1.1 Greece 00:03:20;launcher 8.8.8.8 United States 00:01:40;"
                + "launcher 8.8.4.4 United States 00:00:50;launcher 10.0.0.3 -- 00:00:30; 4 00:01:35", listeners());
    }

    @Test
    public void theCountriesTabCountsListenersPerCountryMostFirst() throws Exception {
        refreshed();
        tabHost.setCurrentTab(1);
        assertTrue(App.idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.fragment_countries_gridview)).getChildCount() == 3));
        String shown = countries();
        // Greece and -- tie at one listener, so only the United States is pinned to the front.
        assertTrue(shown, shown.startsWith("launcher United States 2;"));
        assertTrue(shown, shown.endsWith("; 4 00:01:35"));
        assertTrue(shown, shown.contains("launcher Greece 1;") && shown.contains("launcher -- 1;"));
    }

    @Test
    public void aWebradioSwitchReloadsTheVisibleTabAndAnEmptyOneShowsZeroTotals() throws Exception {
        long radio = refreshed();
        // radio - 1 is the Empty webradio; switching to it must blank the page to zero totals.
        select(radio - 1);
        assertTrue(App.idleUntil(() -> listeners().equals(" 0 00:00:00")));
        tabHost.setCurrentTab(1);
        assertTrue(App.idleUntil(() -> countries().equals(" 0 00:00:00")));
        PeriodListener countriesTab = (PeriodListener) activity.fragments.get("Countries");
        // Two switches in a row: the page must end on the second call's webradio, so a late reload
        // for the first may not overwrite it; the Listeners tab is checked below in the opposite
        // order.
        countriesTab.onPeriodChanged(radio, 7);
        countriesTab.onPeriodChanged(radio - 1, 7);
        assertTrue(App.idleUntil(() -> countries().equals(" 0 00:00:00")));

        // The servers are closed by now, yet the four listeners and their average return, so this
        // reload does not depend on a live fetch.
        activity.setStream(radio, false);
        tabHost.setCurrentTab(0);
        assertTrue(App.idleUntil(() -> listeners().endsWith("; 4 00:01:35")));
        PeriodListener listenersTab = (PeriodListener) activity.fragments.get("Listeners");
        listenersTab.onPeriodChanged(radio - 1, 7);
        listenersTab.onPeriodChanged(radio, 7);
        assertTrue(App.idleUntil(() -> listeners().endsWith("; 4 00:01:35")));
    }

    @Test
    public void durationsPrintAsHoursMinutesSeconds() {
        // 3725 seconds is 1 h 2 min 5 s; hours are neither wrapped at 24 nor cut to two digits.
        assertEquals("00:00:00", NetUtils.formatDuration(0));
        assertEquals("01:02:05", NetUtils.formatDuration(3725));
        assertEquals("123:00:59", NetUtils.formatDuration(123 * 3600 + 59));
    }
}
