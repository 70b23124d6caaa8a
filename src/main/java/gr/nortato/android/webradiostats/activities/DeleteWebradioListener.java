package gr.nortato.android.webradiostats.activities;

import android.content.DialogInterface;

class DeleteWebradioListener implements android.content.DialogInterface.OnClickListener {
    
	final AddNewWebradio webradio;
    private final long webradioId;

    DeleteWebradioListener(AddNewWebradio activity, long id) {
        
    	this.webradio = activity;
    	this.webradioId = id;
        
    }

   @Override
   public void onClick(DialogInterface dialog, int which) {
	   
	   // webradioId holds the id of the tapped list item, which is deleted. The list is then
	   // reloaded for the activity's own webradio.
	   this.webradio.dbHelper.deleteStream(this.webradioId);
       this.webradio.loadStreams(this.webradio.webradioId);
       
   }
	   
}
