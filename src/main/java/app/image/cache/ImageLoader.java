/*
 * Serves images by URL from three tiers: a memory map of soft references, files in a cache
 * subfolder named by the URL's MD5 hex, and an HTTP download done on a worker thread. On a memory
 * or fresh disk hit, getDrawable returns a drawable at once. Otherwise it queues a LoadRequest,
 * starts a LoadWorker thread and returns null; the bitmap later reaches the callback through a
 * DeliverTask posted to the Handler. getInstance builds the single instance and may start a
 * CacheCleaner pass.
 */
package app.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ImageLoader
{
    private static ImageLoader instance = null;
    private static String cachePath = "";

    /**
     * True from a successful startCleanup until that cleaner's run ends; both writes happen under
     * the ImageLoader class lock.
     */
    static boolean cleaning = false;

    /**
     * Created on the thread that first calls getInstance, which must have a Looper; DeliverTask
     * runs are posted here.
     */
    final Handler handler = new Handler();
    private final LoadWorker loadWorker = new LoadWorker(this);
    private Thread workerThread = new Thread(loadWorker);
    /**
     * Time the last disk hit was copied into memoryCache; memory hits count only within two
     * minutes of it, for every URL at once.
     */
    private long lastMemCacheTime = 0;

    // Filled on the caller's thread and emptied by the worker, so each access is synchronized.
    final List pendingRequests = Collections.synchronizedList(new ArrayList());
    /**
     * Maps URL strings to SoftReference<Bitmap>, so the garbage collector may clear entries; a
     * cleared entry falls through to the disk check.
     */
    private final HashMap memoryCache = new HashMap();

    private ImageLoader(String cachePath)
    {
        ImageLoader.cachePath = cachePath;
    }

    public static ImageLoader getInstance(Context context)
    {
        synchronized (ImageLoader.class)
        {
            if (instance == null)
            {
                // Images live in an image subfolder of the app's cache directory, created here if
                // absent; the cleaner's limit is 1024 * 1024 = 1,048,576 bytes.
                String path = context.getCacheDir().getAbsolutePath() + "/image";

                try
                {
                    if (new File(path).exists() == false)
                        new File(path).mkdirs();
                } catch (Exception e)
                {
                    // Returning null leaves instance unset, so the next call tries again.
                    return null;
                }

                log("path is " + path);

                instance = new ImageLoader(path);

                if (!cleaning)
                {
                    CacheCleaner cleaner = new CacheCleaner(path, 1024 * 1024);

                    if (cleaner.startCleanup())
                        cleaning = true;
                }
            }
            return instance;
        }
    }
    
    /**
     * Rebuilds the URL through the multi-argument URI constructor, which quotes characters illegal
     * in a URI, so a space in the path becomes %20; returns null if either parse fails.
     */
    public static String normalizeUrl(String url)
    {
		try
		{
			URL u = new URL(url);
			return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u
					.getPort(), u.getPath(), u.getQuery(), u.getRef()).toURL()
					.toExternalForm();
		}
		catch (URISyntaxException invalidUrl)
		{
		}
		catch (MalformedURLException invalidUrl2)
		{
		}
		
		return null;
	}

	/**
	 * Streams the response body to fileName in 1 KiB chunks; returns false when the URL cannot be
	 * normalized or parsed or any I/O step throws.
	 */
	public static boolean downloadFile(String urlString, String fileName)
    {
        try
        {
        	urlString = normalizeUrl(urlString);
        	if(urlString != null)
            {
                log("Downloading: " + urlString);
            	URL url = new URL(urlString);

                // Retrieve
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-agent", "Mozilla");
                conn.connect();
                if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    log("Image not found. :( ");

                BufferedInputStream in = null;
                FileOutputStream fout = null;
                try
                {
                    in = new BufferedInputStream(conn.getInputStream());

                    fout = new FileOutputStream(fileName);

                    byte data[] = new byte[1024];
                    int count;

                    while ((count = in.read(data)) != -1)
                        fout.write(data, 0, count);

                    fout.flush();
                }
                finally
                {
                    // Closed on an I/O error too, as is the connection.
                    if (fout != null)
                        fout.close();
                    if (in != null)
                        in.close();
                    conn.disconnect();
                }

                return true;
            }
        }
        catch (FileNotFoundException e)
        {
        } catch (MalformedURLException e)
        {
        } catch (IOException e)
        {
        }
        return false;
    }

    static void log(String message)
    {
    }

    /**
     * Returns 32 lowercase hex digits: each of the 16 digest bytes is masked with 0xff so that
     * negative bytes print as two digits, and a byte 0x0a is padded from a to 0a; null input gives
     * null.
     */
    private static String md5(String string)
    {
        if ( string != null )
        {
            try
            {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(string.getBytes("iso-8859-1"), 0, string.length());

                byte[] arrayHash = digest.digest();
                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < arrayHash.length; i++)
                {
                    String hex = Integer.toHexString(0xff & arrayHash[i]);

                    while ( hex.length() < 2 )
                        hex = "0" + hex;

                    sb.append(hex);
                }

                return sb.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
            } catch (UnsupportedEncodingException e)
            {
            }
        }

        return null;
    }

    final Bitmap loadBitmap(String url)
    {
        // Always downloads afresh to the URL's hash file, overwriting any copy, then decodes that
        // file; a failed download gives null.
        String path = cachePath + "/" + md5(url);

        if (downloadFile(url, path))
            return BitmapFactory.decodeFile(path);
        
        return null;
    }

    public Drawable getDrawable(String url, ImageCallback callback)
    {
        Bitmap bitmap = null;

        // A memory hit needs the key and a lastMemCacheTime within 2 * 60 * 1000 = 120,000 ms.
        if ((System.currentTimeMillis() - lastMemCacheTime < 2 * 60 * 1000) && memoryCache.containsKey(url))
        {
            bitmap = ((SoftReference<Bitmap>) memoryCache.get(url)).get();
            if (bitmap != null)
                return new BitmapDrawable(bitmap);

        }

        String hash = md5(url);
        File file = new File(cachePath + "/" + hash);

        // A file counts only if it was modified under 120,000 ms ago, so one written three minutes
        // earlier goes to the network; a file that fails to decode falls through to the download
        // too.
        if (file.exists() && (System.currentTimeMillis() - file.lastModified() < 2 * 60 * 1000))
        {
            try
            {
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (FileNotFoundException e)
            {
            } catch (IOException e)
            {
            }

            if (bitmap != null)
            {
                // Every disk hit fills the memory cache, which then serves the next calls.
                memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
                lastMemCacheTime = System.currentTimeMillis();

                return new BitmapDrawable(bitmap);
            }
        }
        else
        {
            log("Image does not exist/is too old.");
        }


        // The request is queued before any thread starts, so the worker finds it; the drawable
        // later arrives through callback.
        LoadRequest req = new LoadRequest(this);
        req.url = url;
        req.callback = callback;

        pendingRequests.add(req);

        // A Thread can be started only once, so a started worker is replaced by a new one over
        // the same LoadWorker. One that is still running may already have found the list empty,
        // so the new one waits for it on the LoadWorker and then takes what is left.
        if (workerThread.getState() == Thread.State.NEW)
            workerThread.start();
        else
        {
            workerThread = new Thread(loadWorker);
            workerThread.start();
        }

        return null;
    }
}
