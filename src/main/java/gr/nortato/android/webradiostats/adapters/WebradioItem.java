/*
 * Per-view cache for a web radio row, also passed to ItemActionListener, whose name and id
 * identify the entry that was clicked.
 */
package gr.nortato.android.webradiostats.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class WebradioItem {

	public TextView nameText;
	public ImageView deleteButton;
	public ImageView editButton;

	public int nameIndex;
	public int idIndex;

	public String name;
	public long id;

	final WebradioCursorAdapter adapter;

	public WebradioItem(WebradioCursorAdapter adapter) {
		this.adapter = adapter;
	}
}
