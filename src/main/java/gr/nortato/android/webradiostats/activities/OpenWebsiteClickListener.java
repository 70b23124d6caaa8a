/*
 * Opens the activity's current imageLink with an ACTION_VIEW intent, so the target is whichever
 * link loadMainImage or ImageLoadCallback set last.
 */
package gr.nortato.android.webradiostats.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenWebsiteClickListener implements View.OnClickListener {

	final TabsViewPagerFragmentActivity activity;
	
	OpenWebsiteClickListener(TabsViewPagerFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		
		Uri uri = Uri.parse(this.activity.imageLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.activity.startActivity(intent);
        
	}
	
}
