/*
 * Passes each selected spinner position to AddNewStream.updateFieldVisibility, so the visible
 * fields follow the chosen stream type.
 */
package gr.nortato.android.webradiostats.activities;

import android.view.View;
import android.widget.AdapterView;

class StreamTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
    
	final AddNewStream activity;
	
	StreamTypeSpinnerListener(AddNewStream activity) {
    
		this.activity = activity;
		
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
    
		this.activity.updateFieldVisibility(position);
    
	}

    /**
     * Clearing the selection leaves the fields unchanged.
     */
    @Override
	public void onNothingSelected(AdapterView parent) {
	
    	//Empty
	}

}
