/*
 * Tests the image loader against a local HTTP server and against files written straight into its
 * cache folder. Each test clears the loader's static instance and cleaning flag first, so
 * getInstance builds a fresh loader and runs its start-up cleaner as a new process would. Cache
 * files are named the way the loader must name them: the MD5 of the URL as 32 hex digits. Their
 * last-modified time is set back to give each one an age.
 */
package app.image.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sun.net.httpserver.HttpServer;
import gr.nortato.android.webradiostats.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The image loader's rules: the two-minute file cache, URL normalizing and the 1 MB cleaner. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File folder = new File(context.getCacheDir(), "image");

    @Before
    public void newProcess() throws Exception {
        App.clearStatic(ImageLoader.class, "instance");
        App.clearStatic(ImageLoader.class, "cleaning");
    }

    /**
     * The name must match the loader's exactly, or the loader treats the URL as uncached; %032x
     * keeps leading zeros so every name has 32 characters.
     */
    private File cached(String url, long ageMillis) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(url.getBytes("iso-8859-1"));
        File file = new File(folder, String.format("%032x", new BigInteger(1, hash)));
        folder.mkdirs();
        Files.copy(Paths.get("stubs/banner.png"), file.toPath());
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    @Test
    public void aFreshCachedFileIsUsedAndAnOlderOneIsFetchedAgain() throws Exception {
        Set<String> requested = ConcurrentHashMap.newKeySet();
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = App.serveBanner(0, requested);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // One minute old is inside the two-minute window; the file below is three minutes old
            // and outside it.
            cached(base + "/fresh.png", 60 * 1000);
            File old = cached(base + "/old.png", 3 * 60 * 1000);
            ImageLoader loader = ImageLoader.getInstance(context);

            assertNotNull(loader.getDrawable(base + "/fresh.png", null));
            Drawable[] delivered = new Drawable[1];
            // For a stale file getDrawable returns null at once and later hands the fetched image
            // to the callback.
            assertNull(loader.getDrawable(base + "/old.png", drawable -> delivered[0] = drawable));
            assertTrue(App.idleUntil(() -> delivered[0] != null));
            // The refetch rewrote the old file, so its age is now under a minute.
            assertTrue(System.currentTimeMillis() - old.lastModified() < 60 * 1000);
            // Only the stale URL reached the server; the fresh one was served from disk.
            assertEquals(Collections.singleton("/old.png"), requested);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void normalizeUrlEncodesSpacesAndRefusesMalformedUrls() {
        assertEquals("http://127.0.0.1:8080/a%20b.png?x=1%202", ImageLoader.normalizeUrl("http://127.0.0.1:8080/a b.png?x=1 2"));
        assertNull(ImageLoader.normalizeUrl("no url"));
    }

    @Test
    public void theCleanerEmptiesAFolderOver1MbAndLeavesASmallerOne() throws Exception {
        folder.mkdirs();
        // 600 KB stays under the 1 MB limit, so the first cleaner run keeps the file; adding b
        // makes 1200 KB, which is over the limit, so the next run empties the folder.
        Files.write(new File(folder, "a").toPath(), new byte[600 * 1024]);
        ImageLoader.getInstance(context);
        // The cleaner runs in the background and sets cleaning back to false when it is done.
        assertTrue(App.idleUntil(() -> !ImageLoader.cleaning));
        assertEquals(1, folder.list().length);

        Files.write(new File(folder, "b").toPath(), new byte[600 * 1024]);
        // Only the instance is cleared here, so the next getInstance runs the cleaner again.
        App.clearStatic(ImageLoader.class, "instance");
        ImageLoader.getInstance(context);
        assertTrue(App.idleUntil(() -> !ImageLoader.cleaning && folder.list().length == 0));
    }
}
