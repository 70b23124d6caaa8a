/*
 * Lists the configured webradios by name and routes the user's actions on them. Loader 0 reads _id
 * and name from webradios, and a row click selects that webradio in the activity. The add button
 * and the edit action open AddNewWebradio for a result, and the delete action confirms through a
 * dialog whose yes button runs DeleteStreamClickListener. After a delete, or when AddNewWebradio
 * returns result code 5, the loader restarts and the activity's selection is set again.
 */
package gr.nortato.android.webradiostats.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.activities.AddNewWebradio;
import gr.nortato.android.webradiostats.activities.TabsViewPagerFragmentActivity;
import gr.nortato.android.webradiostats.adapters.StreamActionListener;
import gr.nortato.android.webradiostats.adapters.StreamViewHolder;
import gr.nortato.android.webradiostats.adapters.StreamsAdapter;
import gr.nortato.android.webradiostats.data.QueryCursorLoader;

public class StreamsFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, StreamActionListener, PeriodListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return container == null ? null : inflater.inflate(R.layout.fragment_config, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.fragment_config_streams_list);

        addButton = (Button) view.findViewById(R.id.fragment_config_add_new);
        addButton.setOnClickListener(addClickListener);
    }

    private StreamsAdapter adapter = null;
    private ListView listView = null;
    private Button addButton = null;
    private TabsViewPagerFragmentActivity activity = null;
    /**
     * Built by the field initializer, so it exists before onViewCreated attaches it to the add
     * button.
     */
    private View.OnClickListener addClickListener = new AddStreamClickListener(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new StreamsAdapter(getActivity(), null, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TabsViewPagerFragmentActivity)activity;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // With a table and no rawQuery, QueryCursorLoader queries webradios sorted by name from A
        // to Z.
        return new QueryCursorLoader(getActivity(), new String[] { "_id", "name" },
                null, null, null, null, "name ASC", null, "webradios");
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        setCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.changeCursor(null);
    }

    public void setCursor(Loader loader, Cursor cursor) {
        adapter.changeCursor(cursor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 5 reloads; any other code, for example 0 from a cancelled editor,
        // leaves the list as it was.
        if (resultCode == 5) {
            adapter.changeCursor(null);
            getLoaderManager().restartLoader(0, null, this);

            if (activity != null) {
                // Re-selects the current id with false, as reloadStreams does, whereas a row click
                // passes true.
                activity.setStream(activity.getStreamId(), false);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks after detach skip the activity calls behind the null checks.
        activity = null;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // The tag of the clicked row holds its StreamViewHolder; a row without one does nothing.
        StreamViewHolder holder = (StreamViewHolder) view.getTag();

        if (holder != null && activity != null) {
            activity.setStream(holder.id, true);
        }
    }

    final void reloadStreams(boolean reloadAll) {
        adapter.changeCursor(null);
        getLoaderManager().restartLoader(0, null, this);

        if (activity != null) {

            // true, passed when the selected webradio was deleted, moves the selection to 0; false
            // re-sets the current selectedStreamId.
            if (reloadAll) {
                activity.setStream(0, false);
            } else {
                activity.setStream(TabsViewPagerFragmentActivity.selectedStreamId, false);
            }
        }
    }

    @Override
    public void onAction(int action, StreamViewHolder holder) {
        // Action 1 means delete; any other value opens the editor for holder.id.
        if (action == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The question is the dialog_deletion text, a space, the webradio name and a trailing
            // question mark.
            StringBuffer question = new StringBuffer("").append(getText(R.string.dialog_deletion)).
                    append(" ").append(holder.name).append(" ?");

            DeleteStreamClickListener clickListener =
                    new DeleteStreamClickListener(this, holder.id);

            builder.setMessage(question.toString());
            // The dialog is not cancelable, so only yes or no closes it; no does nothing more.
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.no, null);
            builder.setPositiveButton(android.R.string.yes, clickListener);
            builder.create().show();
        } else {
            Intent intent = new Intent(getActivity(), AddNewWebradio.class);
            // Request 3 with webradio_id opens an edit, while AddStreamClickListener sends request
            // 2 with no id.
            intent.putExtra("request", 3);
            intent.putExtra("webradio_id", holder.id);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Empty: the webradio list shows every webradio whatever the selected id or millis.
     */
    @Override
    public void onPeriodChanged(long streamId, long millis) {}
}
