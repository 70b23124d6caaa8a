/*
 * Per-view cache stored in the tag: widget references, cursor column indexes and the values last
 * bound to that grid cell.
 */
package gr.nortato.android.webradiostats.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class CountriesViewHolder {

	TextView countryText;
	ImageView flag;
	TextView listenersText;

	int countryIndex;
	int listenersIndex;

	String country;
	int listeners;

	final CountriesAdapter adapter;

	CountriesViewHolder(CountriesAdapter adapter) {
		this.adapter = adapter;
	}
}
