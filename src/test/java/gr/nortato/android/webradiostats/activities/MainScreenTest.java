/*
 * Tests the main activity's layout and state: three tabs kept in step with a three-page pager, the
 * Refresh menu item, and the selected stream and tab surviving both recreation and a full
 * relaunch. After the activity is destroyed, the stream id is expected in the default shared
 * preferences under stream_id.
 */
package gr.nortato.android.webradiostats.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TabHost;

import gr.nortato.android.webradiostats.App;
import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.fragments.CountriesFragment;
import gr.nortato.android.webradiostats.fragments.ListenersFragment;
import gr.nortato.android.webradiostats.fragments.StreamsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** The main screen, its tabs and pager, the Refresh item and the kept selection. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensWithThreeTabsInStepWithThePagerAndKeepsTheSelection() throws Exception {
        ActivityController<TabsViewPagerFragmentActivity> controller = App.launch();
        TabsViewPagerFragmentActivity activity = controller.get();
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tabviewpager);

        assertEquals("Listeners", tabHost.getCurrentTabTag());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof ListenersFragment);
        assertTrue(pages.getItem(1) instanceof CountriesFragment);
        assertTrue(pages.getItem(2) instanceof StreamsFragment);

        // Moving the tab moves the pager, and the next step checks the reverse, so each side
        // follows the other.
        tabHost.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals("Countries", tabHost.getCurrentTabTag());

        RoboMenu menu = new RoboMenu(activity);
        // The menu is built by hand, as the action bar would build it, so its titles can be read.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals("Refresh", menu.findItem(R.id.action_refresh).getTitle().toString());

        // Selects stream 7 before recreate, which rebuilds the activity from its saved state.
        activity.setStream(7, false);
        controller.recreate();
        activity = controller.get();
        assertEquals(7, activity.getStreamId());
        tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        // The Countries tab chosen before recreation is restored.
        assertEquals("Countries", tabHost.getCurrentTabTag());

        controller.pause().stop().destroy();
        // After destroy the id is read from the default shared preferences, with 0 if it is
        // missing, and a new launch picks up 7 again.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(activity).getLong("stream_id", 0));
        assertEquals(7, App.<TabsViewPagerFragmentActivity>launch().get().getStreamId());
    }
}
