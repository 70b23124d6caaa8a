/*
 * Lists the stored listeners of one webradio id, longest listen time first, together with their
 * count and average listen time. Loader 0 fills the list through a QueryCursorLoader given a
 * column list and selection, while updateStats computes the totals synchronously on the calling
 * thread. onAttach registers the fragment under Listeners in the activity's fragments map.
 * onPeriodChanged swaps the id, restarts the loader and refreshes the totals.
 */
package gr.nortato.android.webradiostats.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import gr.nortato.android.webradiostats.NetUtils;
import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.activities.TabsViewPagerFragmentActivity;
import gr.nortato.android.webradiostats.adapters.ListenersAdapter;
import gr.nortato.android.webradiostats.data.QueryCursorLoader;
import gr.nortato.android.webradiostats.data.StatsDatabase;

public class ListenersFragment extends Fragment implements LoaderManager.LoaderCallbacks, PeriodListener {

    /**
     * Starts at 0 until onActivityCreated copies the activity's id; onPeriodChanged replaces it
     * later.
     */
    private long streamId = 0;
    /**
     * Last millis accepted. For the same id, a repeated value, for example 3000 twice, is ignored
     * the second time.
     */
    private long lastMillis = 0;
    private ListView listView = null;
    private ListenersAdapter adapter = null;
    private TextView listenersText = null, listenTimeText = null;
    private TabsViewPagerFragmentActivity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return container == null ? null :
                inflater.inflate(R.layout.fragment_listeners, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.fragment_listeners_listview);
        listenersText = (TextView) view.findViewById(R.id.txtlisteners);
        listenTimeText = (TextView) view.findViewById(R.id.txtlistentime);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ListenersAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        if (activity != null) {
            streamId = activity.getStreamId();
        }

        // Loader ids are per fragment, so this 0 does not collide with StreamsFragment's loader 0.
        getLoaderManager().initLoader(0, null, this);
        updateStats();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((TabsViewPagerFragmentActivity)activity).fragments.put("Listeners", this);
        this.activity = (TabsViewPagerFragmentActivity)activity;
    }

    private void updateStats() {

        StatsDatabase database = new StatsDatabase(getActivity());
        SQLiteDatabase db = database.getWritableDatabase();

        // One aggregate row comes back for the id: the count of its listener rows and their
        // average listen_time.
        Cursor cursor = db.rawQuery("SELECT avg(listen_time) AS avg_listen_time," +
                " count(_id) AS listeners FROM listeners WHERE webradio_id = ?" +
                " ORDER by listen_time DESC", new String[]{Long.toString(streamId)});

        if (cursor != null) {

            // The texts change only when a row comes back; otherwise they keep their earlier
            // values.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int listeners = cursor.getInt(cursor.getColumnIndex("listeners"));
                int avgListenTime = cursor.getInt(cursor.getColumnIndex("avg_listen_time"));

                listenersText.setText(Integer.toString(listeners));
                listenTimeText.setText(NetUtils.formatDuration(avgListenTime));
            }

            cursor.close();
        }

        db.close();
    }

    @Override
    public void onPeriodChanged(long selectedStreamId, long millis) {

        // A new millis value or another webradio triggers a reload.
        if (lastMillis != millis || selectedStreamId != streamId) {

            if (selectedStreamId != streamId) {
                streamId = selectedStreamId;
            }

            // Dropping the adapter's cursor first empties the list until the restarted loader
            // delivers rows for the new id.
            adapter.changeCursor(null);
            getLoaderManager().restartLoader(0, null, this);
            updateStats();

            lastMillis = millis;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // _id is required by CursorAdapter; the other three columns are the ones StatsUpdateTask
        // writes per listener.
        String[] columns = new String[]{
                "_id",
                "listen_time",
                "address",
                "country"};

        String selection = "webradio_id = ?";

        String[] selectionArgs = new String[]{
                Long.toString(streamId)
        };

        // rawQuery and table are both null, so QueryCursorLoader queries the listeners table.
        return new QueryCursorLoader(getActivity(), columns, selection, selectionArgs, null, null, "listen_time DESC", null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        setCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader is closing its cursor, so the adapter must stop using it.
        adapter.changeCursor(null);
    }

    public void setCursor(Loader loader, Cursor cursor) {
        adapter.changeCursor(cursor);
    }
}
