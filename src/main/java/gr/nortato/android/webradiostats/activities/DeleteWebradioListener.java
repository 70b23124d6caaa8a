package gr.nortato.android.webradiostats.activities;

import android.content.DialogInterface;

class DeleteWebradioListener implements android.content.DialogInterface.OnClickListener {
    
	final AddNewWebradio webradio;
    private final long streamId;

    DeleteWebradioListener(AddNewWebradio activity, long id) {
        
    	this.webradio = activity;
    	this.streamId = id;
        
    }

   @Override
   public void onClick(DialogInterface dialog, int which) {
	   
	   // streamId holds the id of the tapped list item, which is deleted. The list is then
	   // reloaded for the activity's own webradio.
	   this.webradio.dbHelper.deleteStream(this.streamId);
       this.webradio.loadStreams(this.webradio.webradioId);
       
   }
	   
}
