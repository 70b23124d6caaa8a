/*
 * Checks the lookup's answers for known addresses and when it rewrites the unpacked data file in
 * the cache folder. Each getInstance after the static instance is cleared acts as a new process
 * start, which is when the file's age is judged.
 */
package gr.nortato.android.webradiostats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Country codes from the unpacked data file, unpacked again once it is 3 days old. */
@RunWith(RobolectricTestRunner.class)
public class GeoIpLookupTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static GeoIpLookup freshInstance(Context context) throws Exception {
        App.clearStatic(GeoIpLookup.class, "instance");
        return GeoIpLookup.getInstance(context);
    }

    @Test
    public void answersCountryCodesAndUnpacksAStaleFileAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GeoIpLookup lookup = freshInstance(context);
        assertEquals("US", lookup.lookup("8.8.8.8"));
        assertEquals("GR", lookup.lookup("147.102.1.1"));
        // A private-network address has no country and gives "--".
        assertEquals("--", lookup.lookup("10.0.0.3"));

        File data = new File(context.getCacheDir(), "GeoIp.dat");
        long unpacked = data.length();
        long youngerThan3Days = System.currentTimeMillis() - 2 * DAY;
        assertTrue(data.setLastModified(youngerThan3Days));
        freshInstance(context);
        // Times are compared in whole seconds because file systems may round modification times;
        // an unchanged time shows the two-day-old file was kept.
        assertEquals(youngerThan3Days / 1000, data.lastModified() / 1000);

        try (FileOutputStream stale = new FileOutputStream(data)) {
            // The file is overwritten with ten zero bytes and dated just over three days back, so
            // only a fresh unpack can restore a working lookup and the original length.
            stale.write(new byte[10]);
        }
        assertTrue(data.setLastModified(System.currentTimeMillis() - 3 * DAY - 1000));
        assertEquals("US", freshInstance(context).lookup("8.8.8.8"));
        assertEquals(unpacked, data.length());
    }
}
