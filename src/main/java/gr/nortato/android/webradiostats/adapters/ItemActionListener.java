/*
 * Callback that receives an action code and the WebradioItem of the row that was clicked.
 */
package gr.nortato.android.webradiostats.adapters;

public interface ItemActionListener {

	void onAction(int action, WebradioItem tag);
}
