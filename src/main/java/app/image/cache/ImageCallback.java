/*
 * Receives an image that getDrawable could not return at once.
 */
package app.image.cache;

import android.graphics.drawable.Drawable;

public interface ImageCallback
{
    public void onImageLoaded(Drawable drawable);
}
