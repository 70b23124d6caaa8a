/*
 * Tests the main-screen banner. The activity fetches its image from a local server on port 8080,
 * and a tap starts an activity whose data is a link from the string resources. Static image loader
 * state is cleared before each test so no cached instance or cleaning flag carries over.
 */
package gr.nortato.android.webradiostats.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import app.image.cache.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import gr.nortato.android.webradiostats.App;
import gr.nortato.android.webradiostats.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The banner shows the served image, and a tap opens the image's link or the fallback. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private TabsViewPagerFragmentActivity activity;
    private ImageView banner;

    @Before
    public void newProcess() throws Exception {
        App.clearStatic(ImageLoader.class, "instance");
        App.clearStatic(ImageLoader.class, "cleaning");
    }

    private String tapOpens() {
        banner.performClick();
        // Returns the data of the intent the tap started; if nothing was started, the null result
        // fails here.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private void launch() throws Exception {
        activity = App.<TabsViewPagerFragmentActivity>launch().get();
        banner = (ImageView) activity.findViewById(R.id.main_layout_image);
    }

    @Test
    public void theServedImageIsShownAndATapOpensItsLink() throws Exception {
        Set<String> requested = ConcurrentHashMap.newKeySet();
        // The port is fixed at 8080, so the server sits where the app's banner URL points.
        HttpServer server = App.serveBanner(8080, requested);
        try {
            launch();
            assertTrue(App.idleUntil(() -> banner.getDrawable() != null));
            assertEquals(activity.getString(R.string.remote_image_link), tapOpens());
            // Only /banner.png was requested; the set ignores repeat requests.
            assertEquals(Collections.singleton("/banner.png"), requested);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withNoServerATapOpensTheFallbackLink() throws Exception {
        launch();
        // Half a second gives the failing fetch time to end before the looper runs its result.
        Thread.sleep(500);
        App.idle();
        // With nothing listening the image stays empty and the tap falls back to the other link.
        assertNull(banner.getDrawable());
        assertEquals(activity.getString(R.string.remote_image_fallback_link), tapOpens());
    }
}
