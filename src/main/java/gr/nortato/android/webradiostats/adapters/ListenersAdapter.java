/*
 * Lists listener rows from a cursor with "country", "listen_time" and "address" columns, showing
 * the country name, flag, address and listen time as hh:mm:ss. On the first bind of each view,
 * bindView caches the widget lookups and column indexes in a ListenersViewHolder kept in the
 * view's tag. getView alternates the background colour between rows.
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

import gr.nortato.android.webradiostats.NetUtils;
import gr.nortato.android.webradiostats.R;

public class ListenersAdapter extends CursorAdapter {

	/**
	 * Even positions get black and odd positions dark grey; for example, position 3 gives 3 % 2 =
	 * 1, so grey.
	 */
	private int[] colors = new int[] { 0xFF000000, 0xFF1A1A1A };

	private final LayoutInflater inflater;

	public ListenersAdapter(Context context, Cursor cursor) {
		super(context, cursor);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ListenersViewHolder holder = (ListenersViewHolder) view.getTag();

		if (holder == null) {
			holder = new ListenersViewHolder(this);

			holder.countryText = (TextView) view.findViewById(R.id.listview_item_country);
			holder.addressText = (TextView) view.findViewById(R.id.listview_item_address);
			holder.flag = (ImageView) view.findViewById(R.id.listview_item_image);
			holder.timeText = (TextView) view.findViewById(R.id.listview_item_time);

			// The cached indexes assume that any later cursor keeps the same column order.
			holder.countryIndex = cursor.getColumnIndex("country");
			holder.listenTimeIndex = cursor.getColumnIndex("listen_time");
			holder.addressIndex = cursor.getColumnIndex("address");
			view.setTag(holder);
		}

		holder.country = cursor.getString(holder.countryIndex);
		// listen_time is read as seconds, because formatDuration divides by 3600 and 60; for
		// example, 4000 is shown as "01:06:40".
		holder.listenTime = cursor.getInt(holder.listenTimeIndex);
		holder.address = cursor.getString(holder.addressIndex);

		holder.countryText.setText(CountryUtils.getName(holder.country));
		holder.addressText.setText(holder.address);
		holder.timeText.setText(NetUtils.formatDuration(holder.listenTime));
		Drawable drawable = CountryUtils.getFlag(context, holder.country);
		if (drawable == null) {
			// The launcher icon is used when CountryUtils has no flag for the country.
			holder.flag.setImageResource(R.drawable.ic_launcher);
		} else {
			holder.flag.setImageDrawable(drawable);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView creates the view or reuses it and binds it before the colour is applied.
		View view = super.getView(position, convertView, parent);

		int colorPos = position % colors.length;
		view.setBackgroundColor(colors[colorPos]);

		return view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.listview_item, parent, false);
	}

}
