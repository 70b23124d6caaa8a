/*
 * Edit-button handler. It reads the WebradioItem that bindView stored as the button's tag and
 * passes it with code 2 to the adapter's listener. Nothing happens if either the listener or the
 * tag is null.
 */
package gr.nortato.android.webradiostats.adapters;

import android.view.View;

class ItemEditClickListener implements View.OnClickListener {

	final WebradioCursorAdapter adapter;

	ItemEditClickListener(WebradioCursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View buttonView) {
		WebradioItem tag = (WebradioItem) buttonView.getTag();
		if (adapter.listener != null && tag != null) {
			// Action 2: edit
			adapter.listener.onAction(2, tag);
		}
	}
}
