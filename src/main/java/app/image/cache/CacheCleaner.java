/*
 * Sums the byte lengths of the entries directly inside a cache directory on a background thread.
 * When the total exceeds the limit, it deletes all of them rather than the oldest. When done, it
 * clears ImageLoader.cleaning so that a later getInstance can start another pass.
 */
package app.image.cache;

import java.io.File;

class CacheCleaner implements Runnable
{
    private File cacheDir = null;
    private long maxCacheSize = 0;
    private boolean running = false;

    CacheCleaner(String cachePath, long maxSize)
    {
        cacheDir = new File(cachePath);
        maxCacheSize = maxSize;
        running = false;
    }

    /**
     * Returns false without starting a thread when the path is missing or is not a directory, or
     * while running is set.
     */
    public boolean startCleanup()
    {
        if (cacheDir.exists() && cacheDir.isDirectory())
        {
            synchronized (this)
            {
                if (running)
                    return false;
            }

            new Thread(this).start();
            return true;
        }

        return false;
    }

    @Override
    public void run()
    {
        ImageLoader.log("Starting cleanup thread.");

        File[] files = cacheDir.listFiles();

        long cacheSize = 0;

        for (int ii = 0; ii < files.length; ii++)
        {
            cacheSize += files[ii].length();
            ImageLoader.log("File : " + files[ii] + " (" + files[ii].length() + ") bytes");
        }

        ImageLoader.log("Cleanup() cache size is " + cacheSize + " bytes.");

        // All-or-nothing: with the 1,048,576-byte limit, a total of 1,048,577 bytes erases every
        // file, while exactly 1,048,576 bytes keeps them all.
        if (cacheSize > maxCacheSize)
        {
            ImageLoader.log("Cleanup() erasing files.");

            for (int ii = 0; ii < files.length; ii++)
            {
                try
                {
                    files[ii].delete();
                } catch (Exception e)
                {
                }
            }
        }

        synchronized (this)
        {
            running = false;
        }

        ImageLoader.log("Cleanup thread ended.");

        synchronized (ImageLoader.class)
        {
            ImageLoader.cleaning = false;
        }
    }
}
