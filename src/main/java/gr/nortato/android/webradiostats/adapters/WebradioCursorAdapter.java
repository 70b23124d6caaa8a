/*
 * Lists web radio entries from a cursor with "name" and "_id" columns, each row with delete and
 * edit buttons and no selection mark. On the first bind of each view, bindView caches the widget
 * lookups and column indexes in a WebradioItem kept in the view's tag. The shared click listeners
 * read that tag and send the row to the ItemActionListener given to the constructor.
 */
package gr.nortato.android.webradiostats.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.nortato.android.webradiostats.R;

public class WebradioCursorAdapter extends CursorAdapter {

	private int[] colors = new int[] { 0xFF000000, 0xFF1A1A1A };

	/**
	 * Package-private so ItemDeleteClickListener and ItemEditClickListener can reach it; when it
	 * is null, clicks are ignored.
	 */
	ItemActionListener listener = null;
	private View.OnClickListener deleteListener = new ItemDeleteClickListener(this);
	private View.OnClickListener editListener = new ItemEditClickListener(this);

	private final LayoutInflater inflater;

	public WebradioCursorAdapter(Context context, Cursor cursor, ItemActionListener listener) {
		super(context, cursor);

		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		WebradioItem holder = (WebradioItem) view.getTag();

		if (holder == null) {
			holder = new WebradioItem(this);

			holder.nameText = (TextView) view.findViewById(R.id.stream_item_name);
			holder.deleteButton = (ImageView) view.findViewById(R.id.stream_item_delete);
			holder.editButton = (ImageView) view.findViewById(R.id.stream_item_edit);

			holder.nameIndex = cursor.getColumnIndex("name");
			// Cached from the first cursor bound to this view, so any later cursor must keep the
			// same column order.
			holder.idIndex = cursor.getColumnIndex("_id");
			view.setTag(holder);
		}

		holder.name = cursor.getString(holder.nameIndex);
		holder.id = cursor.getLong(holder.idIndex);

		holder.nameText.setText(holder.name);

		holder.deleteButton.setOnClickListener(deleteListener);
		// Set on every bind so that a reused view's buttons carry the row that view now shows,
		// because the holder's name and id were just refreshed.
		holder.deleteButton.setTag(holder);

		holder.editButton.setOnClickListener(editListener);
		holder.editButton.setTag(holder);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		// Even positions get black and odd positions dark grey.
		int colorPos = position % colors.length;
		view.setBackgroundColor(colors[colorPos]);

		return view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.stream_item2, parent, false);
	}

}
