/*
 * Pairs a URL with the callback to notify once its bitmap loads.
 */
package app.image.cache;

final class LoadRequest
{
    public String url;
    public ImageCallback callback;

    final ImageLoader owner;

    LoadRequest(ImageLoader imageLoader)
    {
        owner = imageLoader;
    }
}
