/*
 * Rebuilds the stored listener rows for the activity's streamId off the UI thread and reports the
 * outcome. onPreExecute shows a progress dialog. doInBackground runs updateListeners, which
 * fetches each server that loadStreams returns and rewrites the listeners table inside one
 * transaction. onPostExecute passes to finishUpdate, which dismisses the dialog and calls the
 * callback. The failed flag carries the outcome between the threads, and the Void result is always
 * null.
 */
package gr.nortato.android.webradiostats.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import gr.nortato.android.webradiostats.GeoIpLookup;
import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.StatsUpdateListener;
import gr.nortato.android.webradiostats.data.StatsDatabase;
import gr.nortato.android.webradiostats.stats.Listener;
import gr.nortato.android.webradiostats.stats.StreamServer;

import java.util.ArrayList;

class StatsUpdateTask extends AsyncTask<Void, Void, Void> {

	private ProgressDialog progressDialog = null;
	final TabsViewPagerFragmentActivity activity;
	private StatsDatabase statsDatabase = null;
	private GeoIpLookup countryResolver = null;
	/**
	 * Set when the stream list cannot be loaded, any single server fetch fails or the rows cannot be
	 * written. One failed fetch does not stop the remaining servers.
	 */
	private boolean failed = false;

    public StatsUpdateTask(TabsViewPagerFragmentActivity activity, Context context) {
        super();
        this.activity = activity;

        statsDatabase = new StatsDatabase(context);
        this.context = context;
    }
	private Context context;

    protected Void updateListeners(Void... params) {

        try {
            // Waits one second before any database or network work; an interruption is swallowed
            // and the update goes on.
            Thread.sleep(1000);
        } catch (Exception ignore) {
        }

        countryResolver = GeoIpLookup.getInstance(context);

		ArrayList<StreamServer> servers = statsDatabase.loadStreams(activity.streamId);

		// A null list fails before the delete, so the old rows stay. An empty list still clears
		// this id's rows and inserts none.
		if (servers == null) {
			failed = true;
            return null;
        }

		SQLiteDatabase db = statsDatabase.getWritableDatabase();
		db.beginTransaction();

		try {
			// The delete only becomes permanent at setTransactionSuccessful, so any exception
			// below restores the old rows.
			db.delete("listeners", "webradio_id = ?", new String[]{ Long.toString(activity.streamId) });

			for (StreamServer server : servers) {

				// A failed fetch skips only that server and the rest still commit, so the table
				// then holds just the servers that answered while the callback gets onUpdateError.
				if (!server.fetch()) {
					failed = true;
					continue;
				}

				for (Listener listener : server.listeners) {

					ContentValues insertValues = new ContentValues();
					insertValues.put("address", listener.ip);
					insertValues.put("listen_time", listener.connectedSeconds);
					insertValues.put("stream_id", server.streamId);
					insertValues.put("webradio_id", server.webradioId);
					insertValues.put("listener_id", listener.id);

					if (countryResolver != null)
						insertValues.put("country", countryResolver.lookup(listener.ip));

					db.insert("listeners", null, insertValues);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception error) {
			// Without setTransactionSuccessful the changes are rolled back, and the update failed
			failed = true;
		} finally  {
			db.endTransaction();
		}

		db.close();

		return null;
	}

	private StatsUpdateListener callback = null;

	public void setCallback(StatsUpdateListener callback) {
		// The class lock is shared by all tasks, so setting and reading the callback never
		// interleave.
		synchronized (StatsUpdateTask.class) {
			this.callback = callback;
		}
	}

	/**
	 * Runs on the UI thread. onUpdateDone is called on full success and onUpdateError if anything
	 * failed.
	 */
	protected void finishUpdate(Void result) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}

		synchronized (StatsUpdateTask.class) {
			if (callback != null)
				if (!failed)
					callback.onUpdateDone();
				else
					callback.onUpdateError();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return updateListeners(params);
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog == null)
            progressDialog = ProgressDialog.show(activity, "", activity.getText(R.string.updating_stats));
    }

	@Override
	protected void onPostExecute(Void result) {
		finishUpdate(result);
	}

}
