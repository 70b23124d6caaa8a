package gr.nortato.android.webradiostats.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Caches the last delivered cursor and closes each cursor once nothing can use it any more.
 * Subclasses assign db in buildCursor so it can be closed on reset.
 */
public abstract class AbstractCursorLoader extends AsyncTaskLoader<Cursor> {

	private Cursor mCursor;
	SQLiteDatabase db;

	public AbstractCursorLoader(Context context) {
		super(context);
	}

	public void deliverCursor(Cursor finalCursor) {

		// After a reset nobody receives the result, so a late cursor is closed here.
		if (isReset()) {
			if (finalCursor != null)
				finalCursor.close();

			return;
		}

        Cursor oldCursor = mCursor;
		mCursor = finalCursor;

		if (isStarted())
			super.deliverResult(finalCursor);

        // The old cursor is closed only after the new one is delivered, so the consumer never
        // holds a closed cursor.
        if (oldCursor != null && oldCursor != finalCursor && !oldCursor.isClosed())
			oldCursor.close();
	}

	@Override
	public void onCanceled(Cursor oldCursor) {
		closeCursor(oldCursor);
	}

    public void closeCursor(Cursor oldCursor) {
        if (oldCursor != null && !oldCursor.isClosed())
            oldCursor.close();
    }

    public abstract Cursor buildCursor();

	@Override
	public void deliverResult(Cursor finalCursor) {
		deliverCursor(finalCursor);
	}

	@Override
	public Cursor loadInBackground() {
		return buildCursor();
	}

	@Override
	protected void onStartLoading() {
		if (mCursor != null)
			deliverCursor(mCursor);

		// Reloads when content changed or nothing is cached yet. Otherwise the cached cursor just
		// delivered is enough.
		if (takeContentChanged() || mCursor == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		onStopLoading();

		if (mCursor != null && !mCursor.isClosed())
			mCursor.close();

		mCursor = null;

        // The cursor kept while stopped reads from db, so db is closed only here. It is still null
        // if buildCursor never ran, and the catch absorbs that.
        try {
            db.close();
        } catch (Exception ignore) {}
	}
}
