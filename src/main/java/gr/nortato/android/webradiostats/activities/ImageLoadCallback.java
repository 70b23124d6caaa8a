/*
 * Receives the loaded main image, shows it and switches the click target to the remote image link.
 */
package gr.nortato.android.webradiostats.activities;

import android.graphics.drawable.Drawable;

import app.image.cache.ImageCallback;
import gr.nortato.android.webradiostats.R;

class ImageLoadCallback implements ImageCallback {
    
	final TabsViewPagerFragmentActivity activity;

	ImageLoadCallback(TabsViewPagerFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageLoaded(Drawable drawable) {
		
		try {
		
			this.activity.mainImage.setImageDrawable(drawable);
			
    	} catch (Exception e) {}
    	
    	// The link is switched even if setting the drawable throws.
    	this.activity.imageLink = this.activity.getText(
    			R.string.remote_image_link).toString();
	
	}
	
}
