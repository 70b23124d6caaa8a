/*
 * Runs one configurable read against the stats database for the cursor caching and closing in
 * AbstractCursorLoader. The constructor only stores the query parts; buildCursor, called from
 * loadInBackground, opens a readable handle and runs the query.
 */
package gr.nortato.android.webradiostats.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class QueryCursorLoader extends AbstractCursorLoader {

    String[] columns;
    String selection;
    String[] selectionArgs;
    String groupBy;
    String having;
    String orderBy;
    String rawQuery = null;
    String table = null;

    StatsDatabase database;

    public QueryCursorLoader(Context context, String[] columns, String selection,
                             String[] selectionArgs, String groupBy, String having,
                             String orderBy, String rawQuery, String table) {

        super(context);

        this.database = new StatsDatabase(context);

        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
        this.rawQuery = rawQuery;
        this.table = table;
    }

    @Override
    public Cursor buildCursor() {

        // Stored in the inherited db field so onReset can close it.
        db = database.getReadableDatabase();

        Cursor cursor = null;

        try {
            // rawQuery wins over table, and table wins over the default listeners table. On the
            // raw path selectionArgs binds its ? marks and the other parts are ignored.
            if (rawQuery != null)
                cursor = db.rawQuery(rawQuery, selectionArgs);
            else if (table != null)
                cursor = db.query(table, columns, selection, selectionArgs, groupBy,
                        having, orderBy);
            else {
                cursor = db.query("listeners", columns, selection, selectionArgs, groupBy,
                        having, orderBy);
            }
        } catch (SQLException ignore) {}

        // An SQLException leaves cursor null, and null is what gets delivered.
        return cursor;
    }
}
