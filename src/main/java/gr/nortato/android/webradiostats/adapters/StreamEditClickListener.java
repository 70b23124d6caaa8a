/*
 * Edit-button handler. It reads the StreamViewHolder that bindView stored as the button's tag and
 * passes it with code 2 to the adapter's listener. Nothing happens if either the listener or the
 * tag is null.
 */
package gr.nortato.android.webradiostats.adapters;

import android.view.View;

class StreamEditClickListener implements View.OnClickListener {

	final StreamsAdapter adapter;

	StreamEditClickListener(StreamsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View buttonView) {
		StreamViewHolder tag = (StreamViewHolder) buttonView.getTag();
		if (adapter.listener != null && tag != null) {
			// Action 2: edit
			adapter.listener.onAction(2, tag);
		}
	}
}
