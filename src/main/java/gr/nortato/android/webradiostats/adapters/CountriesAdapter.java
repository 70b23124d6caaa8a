/*
 * Shows rows from a cursor with "country" and "listeners" columns as grid cells, each with a
 * country name, a flag and a listener count. On the first bind of each view, bindView stores the
 * widget lookups and column indexes in a CountriesViewHolder kept in the view's tag. getView then
 * sets the background colour from the item's position.
 */
package gr.nortato.android.webradiostats.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.nortato.android.webradiostats.R;

public class CountriesAdapter extends CursorAdapter {

	/**
	 * The pattern repeats every four positions: 0 and 1 get 0 (transparent), 2 and 3 get dark
	 * grey; for example, position 6 gives 6 % 4 = 2, so grey.
	 */
	private int[] colors = new int[] { 0, 0, 0xFF1A1A1A, 0xFF1A1A1A };

	private final LayoutInflater inflater;

	public CountriesAdapter(Context context, Cursor cursor) {
		super(context, cursor);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CountriesViewHolder holder = (CountriesViewHolder) view.getTag();

		if (holder == null) {
			holder = new CountriesViewHolder(this);

			holder.countryText = (TextView) view.findViewById(R.id.gridview_item_country);
			holder.flag = (ImageView) view.findViewById(R.id.gridview_item_image);
			holder.listenersText = (TextView) view.findViewById(R.id.gridview_item_listeners);

			// The indexes come from the first cursor bound to this view and stay valid only while
			// every cursor used keeps the same column order.
			holder.countryIndex = cursor.getColumnIndex("country");
			holder.listenersIndex = cursor.getColumnIndex("listeners");
			view.setTag(holder);
		}

		holder.country = cursor.getString(holder.countryIndex);
		holder.listeners = cursor.getInt(holder.listenersIndex);

		holder.countryText.setText(CountryUtils.getName(holder.country));
		// Appending "" turns the count into text; setText(int) would treat the number as a
		// resource id.
		holder.listenersText.setText(holder.listeners + "");

		Drawable drawable = CountryUtils.getFlag(context, holder.country);
		if (drawable == null) {
			// The launcher icon stands in when no flag drawable is found for the country.
			holder.flag.setImageResource(R.drawable.ic_launcher);
		} else {
			holder.flag.setImageDrawable(drawable);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView creates the view or reuses it, and binds it through newView and bindView.
		View view = super.getView(position, convertView, parent);

		int colorPos = position % colors.length;
		view.setBackgroundColor(colors[colorPos]);

		return view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.gridview_item, parent, false);
	}

}
