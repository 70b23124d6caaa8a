/*
 * Callback that receives an action code and the StreamViewHolder of the row that was clicked.
 */
package gr.nortato.android.webradiostats.adapters;

public interface StreamActionListener {

	void onAction(int action, StreamViewHolder tag);
}
