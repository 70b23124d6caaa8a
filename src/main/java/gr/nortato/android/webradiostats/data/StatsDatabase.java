/*
 * Defines the stats.db schema and the reads and deletes other classes run on it. webradios is the
 * parent table: streams rows and listeners rows point back to it through webradio_id, and
 * listeners also carry stream_id. The delete methods open a writable handle, remove rows from the
 * bottom up and close it. loadStreams turns one webradio's streams rows into StreamServer objects
 * for StatsUpdateTask to fetch.
 */
package gr.nortato.android.webradiostats.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gr.nortato.android.webradiostats.stats.IcecastStats;
import gr.nortato.android.webradiostats.stats.ShoutcastV1Stats;
import gr.nortato.android.webradiostats.stats.ShoutcastV2Stats;
import gr.nortato.android.webradiostats.stats.StreamServer;

import java.util.ArrayList;

public class StatsDatabase extends SQLiteOpenHelper {

    public StatsDatabase(Context context) {
        // Version 1; SQLiteOpenHelper calls onCreate only when stats.db does not exist yet.
        super(context, "stats.db", null, 1);
    }

    public void deleteWebradio(long webradioId) {

        SQLiteDatabase db = getWritableDatabase();

        // Dependent rows go first: listeners, then streams, then the webradios row. onCreate
        // declares no foreign keys, so nothing cascades.
        db.delete("listeners", "webradio_id = ?", new String[]{ Long.toString(webradioId) });
        db.delete("streams", "webradio_id = ?", new String[]{ Long.toString(webradioId) });
        db.delete("webradios", "_id = ?", new String[]{ Long.toString(webradioId) });

        db.close();
    }

    public void deleteStream(long streamId) {

        SQLiteDatabase db = getWritableDatabase();

        // Only this stream's listeners and its streams row go; the parent webradio and its other
        // streams stay.
        db.delete("listeners", "stream_id = ?", new String[]{ Long.toString(streamId) });
        db.delete("streams", "_id = ?", new String[]{ Long.toString(streamId) });

        db.close();
    }

    public ArrayList<StreamServer> loadStreams(long webradioId) {

        ArrayList<StreamServer> servers = new ArrayList<StreamServer>();
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("streams",
                new String[] { "_id", "stream_type", "address",
                        "port", "user", "pass", "mount", "webradio_id", "secure" },
                "webradio_id = ?", new String[]{Long.toString(webradioId)},
                null, null, null);

        // No matching rows gives an empty list, never null, after the cursor and database are
        // closed.
        if (cursor == null || cursor.getCount() < 1) {

            if (cursor != null)
                cursor.close();

            db.close();
            return servers;
        }

        // Indexes are looked up by name once, before the loop, so the projection order above does
        // not matter.
        int addressIndex = cursor.getColumnIndex("address");
        int portIndex = cursor.getColumnIndex("port");
        int userIndex = cursor.getColumnIndex("user");
        int passIndex = cursor.getColumnIndex("pass");
        int mountIndex = cursor.getColumnIndex("mount");

        int streamTypeIndex = cursor.getColumnIndex("stream_type");

        int streamIdIndex = cursor.getColumnIndex("_id");
        int webradioIdIndex = cursor.getColumnIndex("webradio_id");
        int secureIndex = cursor.getColumnIndex("secure");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int streamType = cursor.getInt(streamTypeIndex);

            StreamServer stream;

            // stream_type picks the protocol. 0 builds ShoutcastV1Stats from address, port and
            // pass, and 1 builds ShoutcastV2Stats, adding mount. Any other value, say 2 or 7,
            // builds IcecastStats, the only one given user.
            if (streamType == 0) {
                stream = new ShoutcastV1Stats(cursor.getString(addressIndex),
                        cursor.getInt(portIndex), cursor.getString(passIndex));
            } else if (streamType == 1) {
                stream = new ShoutcastV2Stats(cursor.getString(addressIndex),
                        cursor.getInt(portIndex), cursor.getString(passIndex),
                        cursor.getString(mountIndex));
            } else {
                stream = new IcecastStats(cursor.getString(addressIndex),
                        cursor.getInt(portIndex), cursor.getString(userIndex),
                        cursor.getString(passIndex), cursor.getString(mountIndex));
            }

            if (stream != null) {
                // StatsUpdateTask writes these ids into each listener row.
                stream.webradioId = cursor.getLong(webradioIdIndex);
                stream.streamId = cursor.getLong(streamIdIndex);
                // The integer secure column is copied as is into scheme.
                stream.scheme = cursor.getInt(secureIndex);

                servers.add(stream);
            }

            cursor.moveToNext();
        }

        cursor.close();

        return servers;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE webradios (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "name TEXT, " + "enabled INTEGER, " +
                "avg_listen_time INTEGER, " + "listeners INTEGER)");

        // stream_type and secure are the integers loadStreams reads to choose the class and the
        // scheme.
        db.execSQL("CREATE TABLE streams (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "webradio_id INTEGER, " +
                "stream_type INTEGER, " + "secure INTEGER, " + "address TEXT, " +
                "port INTEGER, " + "user TEXT, " + "pass TEXT, " + "mount TEXT)");

        // country stays NULL on rows inserted while no country resolver was available.
        db.execSQL("CREATE TABLE listeners ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "stream_id INTEGER, "
                + "webradio_id INTEGER, " + "address TEXT, " + "listen_time INTEGER, "
                + "listener_id TEXT, " + "country TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
