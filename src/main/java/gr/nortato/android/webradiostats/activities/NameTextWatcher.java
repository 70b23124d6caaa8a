/*
 * Watches the webradio name field and, after each edit, copies the text into the activity's name
 * field and enables the add button only while that text is non-empty.
 */
package gr.nortato.android.webradiostats.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the activity's name in step with the name field. The add-stream button is enabled only
 * while the name is not empty.
 */
class NameTextWatcher implements TextWatcher {

	final AddNewWebradio activity;

	NameTextWatcher(AddNewWebradio activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The shared name is stored before the button check so both read the same value; an empty
		// field gives length 0 and disables the button.
		this.activity.name = editable.toString();
		this.activity.addButton.setEnabled(this.activity.name.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		//Empty
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		//Empty
	}

}
