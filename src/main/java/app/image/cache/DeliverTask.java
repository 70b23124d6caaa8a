/*
 * Hands a decoded bitmap, wrapped in a BitmapDrawable, to a request's callback; it is posted to
 * ImageLoader's Handler, so run executes on that Handler's thread.
 */
package app.image.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class DeliverTask implements Runnable
{
    final LoadWorker worker;

    private final LoadRequest request;
    private final Bitmap bitmap;

    DeliverTask(LoadWorker worker, LoadRequest request, Bitmap bitmap)
    {
        this.worker = worker;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        if (request.callback != null)
            request.callback.onImageLoaded(new BitmapDrawable(bitmap));
    }
}
