/*
 * Drains ImageLoader's pending list on a worker thread, downloading and decoding each URL in turn
 * and posting a DeliverTask for each bitmap obtained.
 */
package app.image.cache;

import android.graphics.Bitmap;

class LoadWorker implements Runnable
{
    final ImageLoader loader;

    LoadWorker(ImageLoader loader)
    {
        this.loader = loader;
    }

    private void processRequest(LoadRequest request)
    {
        Bitmap bitmap = loader.loadBitmap(request.url);

        if (bitmap != null)
            loader.handler.post(new DeliverTask(this, request, bitmap));
    }

    @Override
    public void run()
    {
        // The LoadWorker monitor keeps two worker threads from draining at once; a request that
        // throws or yields no bitmap is dropped without a callback.
        synchronized (this)
        {
            while (loader.pendingRequests.size() > 0 )
            {
                if (Thread.interrupted())
                    return;

                LoadRequest request = (LoadRequest) loader.pendingRequests.remove(0);

                try
                {
                    processRequest(request);
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
