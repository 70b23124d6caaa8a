package gr.nortato.android.webradiostats.activities;

import android.view.View;
import android.widget.AdapterView;

class StreamTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
    
	final AddNewStream activity;
	
	StreamTypeSpinnerListener(AddNewStream addnew) {
    
		this.activity = addnew;
		
	}
	
	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
    
		// The position is passed on as the stream type, so the spinner entries must stay in type
		// order 0, 1, 2.
		this.activity.updateFieldVisibility(i);
    
	}

    @Override
	public void onNothingSelected(AdapterView adapterview) {
	
    	//Empty
	}

}
