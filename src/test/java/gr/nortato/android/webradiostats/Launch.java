/*
 * A single test used as a runner: it starts the launcher activity, waits up to ten seconds for the
 * banner image, then prints the title and the visible view tree to standard output. It asserts
 * nothing, so it passes even when no banner appears.
 */
package gr.nortato.android.webradiostats;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: its launcher activity, built by Robolectric from the manifest, then prints the
 * main screen once the banner is shown, or after ten seconds without it. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity activity = App.launch().get();
        App.idleUntil(() -> ((ImageView) activity.findViewById(R.id.main_layout_image)).getDrawable() != null);
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\n");
        App.dump(activity.getWindow().getDecorView(), "", screen);
        System.out.println(screen);
    }
}
