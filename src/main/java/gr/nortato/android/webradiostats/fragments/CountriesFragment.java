/*
 * Shows listener counts per country for one webradio id, together with the total count and average
 * listen time. Loader 1 feeds the grid from a grouped raw query, while updateStats reads the
 * totals synchronously on the calling thread. onAttach registers the fragment in the activity's
 * fragments map under Countries, and onActivityCreated takes the starting id from the activity.
 * onPeriodChanged replaces the id and reruns both.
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
import android.widget.GridView;
import android.widget.TextView;

import gr.nortato.android.webradiostats.NetUtils;
import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.activities.TabsViewPagerFragmentActivity;
import gr.nortato.android.webradiostats.adapters.CountriesAdapter;
import gr.nortato.android.webradiostats.data.QueryCursorLoader;
import gr.nortato.android.webradiostats.data.StatsDatabase;

public class CountriesFragment extends Fragment implements LoaderManager.LoaderCallbacks, PeriodListener {

    /**
     * Starts at -1 until onActivityCreated copies the activity's id; onPeriodChanged replaces it
     * later.
     */
    private long streamId = -1;
    /**
     * Last millis accepted by onPeriodChanged. Because it starts at 0, a first call with millis 0
     * and the same id changes nothing.
     */
    private long lastMillis = 0;
    private CountriesAdapter adapter = null;
    private GridView gridView = null;
    private TextView listenersText = null, listenTimeText = null;
    private TabsViewPagerFragmentActivity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return container == null ? null :
                inflater.inflate(R.layout.fragment_countries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (GridView) view.findViewById(R.id.fragment_countries_gridview);
        listenersText = (TextView) view.findViewById(R.id.txtlisteners);
        listenTimeText = (TextView) view.findViewById(R.id.txtlistentime);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new CountriesAdapter(getActivity(), null);
        gridView.setAdapter(adapter);

        if (activity != null) {
            streamId = activity.getStreamId();
        }

        // initLoader reuses loader 1 if it already exists, so a recreated view gets the cached
        // cursor instead of a new query.
        getLoaderManager().initLoader(1, null, this);
        updateStats();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((TabsViewPagerFragmentActivity)activity).fragments.put("Countries", this);
        this.activity = (TabsViewPagerFragmentActivity)activity;
    }

    private void updateStats() {

        StatsDatabase database = new StatsDatabase(getActivity());
        SQLiteDatabase db = database.getReadableDatabase();

        // With no GROUP BY the aggregates always yield one row, even when no listeners match;
        // count is then 0 and avg is NULL.
        Cursor cursor = db.rawQuery("SELECT avg(listen_time) AS avg_listen_time," +
                " count(_id) AS listeners FROM listeners WHERE webradio_id = ?" +
                " ORDER by listen_time DESC", new String[]{Long.toString(streamId)});

        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int listeners = cursor.getInt(cursor.getColumnIndex("listeners"));
                int avgListenTime = cursor.getInt(cursor.getColumnIndex("avg_listen_time"));

                listenersText.setText(Integer.toString(listeners));
                listenTimeText.setText(NetUtils.formatDuration(avgListenTime));
            } else {
                // The totals fall back to 0 when no row or no cursor comes back.
                listenersText.setText(Integer.toString(0));
                listenTimeText.setText(NetUtils.formatDuration(0));
            }

            cursor.close();
        } else {
            listenersText.setText(Integer.toString(0));
            listenTimeText.setText(NetUtils.formatDuration(0));
        }

        // The totals are already copied into the text views, so the handle is closed right away.
        db.close();
    }

    @Override
    public void onPeriodChanged(long selectedStreamId, long millis) {

        // A new millis value or another webradio triggers a reload. For example, 5000 followed by
        // 5000 for the same webradio does nothing the second time.
        if (lastMillis != millis || selectedStreamId != streamId) {

            if (selectedStreamId != streamId) {
                streamId = selectedStreamId;
            }

            // changeCursor(null) closes the adapter's old cursor and empties the grid until the
            // restarted loader delivers.
            adapter.changeCursor(null);
            // restartLoader discards loader 1 and calls onCreateLoader again, which reads the new
            // streamId.
            getLoaderManager().restartLoader(1, null, this);
            updateStats();

            lastMillis = millis;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // One row per country, most listeners first. Listeners with a NULL country share one
        // group, and _id is selected because CursorAdapter needs that column.
        String query = "SELECT count(_id) AS listeners, country, _id FROM listeners WHERE webradio_id = ?" +
                " GROUP BY country ORDER by listeners DESC";

        String[] queryArgs = new String[]{ Long.toString(streamId) };
        // The SQL goes in as rawQuery, which QueryCursorLoader runs ahead of any table, so the
        // other query parts are null.
        return new QueryCursorLoader(getActivity(), null, null, queryArgs, null, null, null, query, null);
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
}
