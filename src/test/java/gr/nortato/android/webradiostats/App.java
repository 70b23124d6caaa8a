/*
 * Test helpers that drive the app under Robolectric: they launch activities from intents, pass
 * results between them, tap menus, type into fields and pump the main looper. They also reach the
 * app's SQLite database through StatsDatabase, opening and closing a new helper on each call. This
 * lets tests store rows before a screen starts and read them afterwards. Static state is reset by
 * reflection so each test starts as a new process. idleUntil and dump let tests wait for what a
 * screen shows and print it.
 */
package gr.nortato.android.webradiostats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import gr.nortato.android.webradiostats.data.StatsDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does, taps through its screens and reads what they show and store. */
public final class App {

    private App() {}

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public static <T extends Activity> ActivityController<T> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so the test follows
        // whichever activity the manifest names.
        return build(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Builds and starts the activity that the given one started last, with its intent. */
    public static <T extends Activity> T started(Activity from) throws Exception {
        // Takes the intent the given activity last passed to startActivityForResult; there must be
        // one pending, or the null result fails here.
        return App.<T>build(shadowOf(from).getNextStartedActivityForResult().intent).get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> build(Intent intent) throws Exception {
        // The intent's component class decides the activity type; the caller's T must match it, or
        // a ClassCastException appears where the activity is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the views exist on return.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    public static void returnResult(Activity child, Activity parent) {
        ShadowActivity shadow = shadowOf(child);
        // The result code and intent are read from the child's shadow after the child called
        // setResult; idle then runs any work the parent posted while handling the result.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Taps an options menu item, through the action bar's menu. */
    public static void tapMenu(Activity activity, int id) {
        // The shadow's click looks the item up in the menu the activity built, so the panel menu
        // is created first, as the action bar would create it.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Drops a process-wide instance kept in a static field, as a new process starts without it. */
    public static void clearStatic(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        // Boolean fields are reset to false because a primitive field cannot hold null; any other
        // field becomes null.
        instance.set(null, instance.getType() == boolean.class ? (Object) false : null);
    }

    /** Serves stubs/banner.png on 127.0.0.1 at every path, noting each path asked for. */
    public static HttpServer serveBanner(int port, Set<String> requested) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/banner.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context at "/" answers every path with the same PNG and records the path first,
        // so tests can check which URLs were fetched.
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // The length is known in advance, so the body goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Stores a row as the app's screens do and returns its id. */
    public static long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come as column and value pairs; every value is stored as text through
        // String.valueOf, and SQLite column affinity converts numbers back.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        StatsDatabase database = new StatsDatabase(RuntimeEnvironment.getApplication());
        // insert returns the new row id, or -1 when the insert fails.
        long id = database.getWritableDatabase().insert(table, null, values);
        database.close();
        return id;
    }

    /** Reads rows as text: columns joined by spaces, each row ended by ';'. */
    public static String rows(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = String.valueOf(args[i]);
        StatsDatabase database = new StatsDatabase(RuntimeEnvironment.getApplication());
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, values);
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++)
                out.append(i > 0 ? " " : "").append(cursor.getString(i));
            out.append(';');
        }
        cursor.close();
        database.close();
        return out.toString();
    }

    /** Stores a stream of the given type (0 Shoutcast v1, 1 v2, 2 Icecast 2) on 127.0.0.1. */
    public static long stream(long webradioId, int type, int port, String pass, String mount) {
        // The user is always admin and secure is always 0; mount holds the SID for type 1 and the
        // mount point for type 2.
        return insert("streams", "webradio_id", webradioId, "stream_type", type, "secure", 0, "address", "127.0.0.1",
                "port", port, "user", "admin", "pass", pass, "mount", mount);
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        // Runs only the tasks that are already due; delayed tasks and other threads are not waited
        // for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, frames included, until the condition holds, for ten seconds at most. A
     * condition that throws counts as not yet met until the last try.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round moves looper time forward by 20 ms and then sleeps 20 ms of real time so
        // background threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (condition.getAsBoolean())
                    return true;
            } catch (RuntimeException notYet) {
                // Views are still being laid out.
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, outside the try, so a condition that still throws
        // fails the test with its own exception.
        return condition.getAsBoolean();
    }

    /** Writes the shown views of a screen as indented text: texts, checked states and images. */
    public static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Views without an id print an empty name; getResourceEntryName gives the id's name
        // without package or type.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Checkable views such as check boxes are TextViews, so one line shows text, check mark
        // and disabled state together.
        if (view instanceof TextView)
            out.append(indent).append(name).append(" \"").append(((TextView) view).getText()).append('"')
                    .append(view instanceof Checkable && ((Checkable) view).isChecked() ? " [x]" : "")
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        else if (view instanceof ImageView)
            out.append(indent).append(name).append(((ImageView) view).getDrawable() == null ? " (no image)" : " (image)").append('\n');
        // Children are indented two more spaces; a hidden group returns above, so its whole
        // subtree is skipped.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
    }
}
