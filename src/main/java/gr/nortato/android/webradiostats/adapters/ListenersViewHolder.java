/*
 * Per-view cache stored in the tag: widget references, the column indexes of country, address and
 * listen time, and the values last bound to that row.
 */
package gr.nortato.android.webradiostats.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ListenersViewHolder {

	TextView countryText;
	TextView addressText;
	TextView timeText;
	ImageView flag;

	int countryIndex;
	int addressIndex;
	int listenTimeIndex;

	int listenTime;
	String country;
	String address;

	final ListenersAdapter adapter;

	ListenersViewHolder(ListenersAdapter adapter) {
		this.adapter = adapter;
	}
}
