package gr.nortato.android.webradiostats.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import gr.nortato.android.webradiostats.R;

class AddWebradioClickListener implements android.view.View.OnClickListener {
    
	final AddNewWebradio activity;

	AddWebradioClickListener(AddNewWebradio activity) {
		
		this.activity = activity;
		
	}

	@Override
	public void onClick(View view) {
    
		// In add mode the webradio row must exist before a stream can reference its id. The row is
		// inserted now, the activity switches to edit mode, and deleteOnCancel marks the row for
		// deletion if the user cancels.
		if (this.activity.mode == 2) {
			
            if (!this.activity.isNameAvailable(this.activity.name)) {
                
            	Toast.makeText(this.activity, R.string.radio_exists, 
            			Toast.LENGTH_LONG).show();
            	return;
                
            } else {
                
            	this.activity.webradioId = this.activity.insertWebradio();
                this.activity.originalName = this.activity.name;
                this.activity.deleteOnCancel = true;
                
                this.activity.mode = 3;
                
            }
            
        }
		
        Intent intent = new Intent(this.activity, AddNewStream.class);
        intent.putExtra("webradio_id", this.activity.webradioId);
        // No request extra is sent, so AddNewStream opens in add mode.
        this.activity.startActivityForResult(intent, 2);
        
    }
	
}
