/*
 * Tests the stream editing screens. AddNewWebradio, opened on a stored webradio, starts
 * AddNewStream for each add or edit, and each result is handed back by hand. After each step the
 * database is checked with one query over all stream columns. The tests also cover the order of
 * the input checks on save and which fields each stream type shows.
 */
package gr.nortato.android.webradiostats.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import gr.nortato.android.webradiostats.App;
import gr.nortato.android.webradiostats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A webradio's streams added, edited and deleted, the checks and the fields per type. */
@RunWith(RobolectricTestRunner.class)
public class StreamsTest {

    /**
     * Columns are joined by spaces, so an empty user or mount shows as two spaces in a row.
     */
    private static final String STREAMS = "SELECT stream_type, address, port, user, pass, mount, secure FROM streams ORDER BY _id";

    private static AddNewWebradio editWebradio(long id) {
        // The extras request 3 and webradio_id open the screen on the stored webradio, as every
        // test here does.
        Intent intent = new Intent().putExtra("request", 3).putExtra("webradio_id", id);
        return Robolectric.buildActivity(AddNewWebradio.class, intent).setup().get();
    }

    private static AddNewStream addStream(AddNewWebradio webradio) throws Exception {
        webradio.findViewById(R.id.activity_add_new_webradio_buttonnew).performClick();
        // The new-stream button starts AddNewStream for a result; App.started builds it from that
        // intent.
        return App.started(webradio);
    }

    private static void fill(AddNewStream stream, int type, String address, String port, String mount, String user) {
        ((Spinner) stream.findViewById(R.id.activity_add_new_stream_spinner)).setSelection(type);
        // Idle lets the spinner's selection listener run and change the visible fields before any
        // text is typed.
        App.idle();
        App.type(stream, R.id.activity_add_new_stream_address, address);
        App.type(stream, R.id.activity_add_new_stream_port, port);
        App.type(stream, R.id.activity_add_new_stream_mount, mount);
        App.type(stream, R.id.activity_add_new_stream_username, user);
        App.type(stream, R.id.activity_add_new_stream_password, "pw");
    }

    private static String shown(AddNewStream stream) {
        EditText mount = (EditText) stream.findViewById(R.id.activity_add_new_stream_mount);
        // Gives "-" when the mount field is hidden, otherwise its hint, then whether the username
        // field is visible.
        return (mount.getVisibility() == View.VISIBLE ? mount.getHint() : "-") + " "
                + (stream.findViewById(R.id.activity_add_new_stream_username).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addsAStreamOfEachTypeEditsOneAndDeletesOne() throws Exception {
        AddNewWebradio webradio = editWebradio(App.insert("webradios", "name", "Radio"));
        // Each entry gives address, port, mount and user; the type 1 mount "2" is its SID, and
        // only type 2 gets a user.
        String[][] streams = { { "a.example", "8000", "", "" }, { "b.example", "8010", "2", "" },
                { "c.example", "8001", "/live", "admin" } };
        for (int type = 0; type < 3; type++) {
            AddNewStream stream = addStream(webradio);
            fill(stream, type, streams[type][0], streams[type][1], streams[type][2], streams[type][3]);
            App.tapMenu(stream, R.id.action_save);
            // A save ends with result code 5; cancel gives 4 in a later test.
            assertEquals(5, shadowOf(stream).getResultCode());
            App.returnResult(stream, webradio);
        }
        ListView list = (ListView) webradio.findViewById(R.id.activity_add_new_webradio_list);
        assertEquals(3, list.getCount());
        // Each row prints type, address, port, user, pass, mount and secure, so an empty user or
        // mount leaves a double space.
        assertEquals("0 a.example 8000  pw  0;1 b.example 8010  pw 2 0;2 c.example 8001 admin pw /live 0;", App.rows(STREAMS));

        // Child 2 is the type 2 stream, and the edit screen loads its stored values.
        list.getChildAt(2).findViewById(R.id.stream_item_edit).performClick();
        AddNewStream edit = App.started(webradio);
        assertEquals("/live", ((EditText) edit.findViewById(R.id.activity_add_new_stream_mount)).getText().toString());
        App.type(edit, R.id.activity_add_new_stream_port, "8002");
        // Clicking secure stores 1 and the port becomes 8002, both seen in the last row below.
        edit.findViewById(R.id.activity_add_new_stream_secure).performClick();
        App.tapMenu(edit, R.id.action_save);
        App.returnResult(edit, webradio);

        list.getChildAt(0).findViewById(R.id.stream_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the delete and the list refresh that the dialog's button queued.
        App.idle();
        assertEquals(2, list.getCount());
        assertEquals("1 b.example 8010  pw 2 0;2 c.example 8002 admin pw /live 1;", App.rows(STREAMS));
    }

    @Test
    public void theChecksRunInOrderEachWithItsToastAndNoRowWritten() throws Exception {
        AddNewStream stream = addStream(editWebradio(App.insert("webradios", "name", "Radio")));
        // Each step breaks one field, in the order the checks run: a letter in the port, then an
        // empty address, empty mount and empty user; all steps use type 2, so mount and user are
        // checked.
        String[][] steps = { { "c.example", "80a", "/live", "admin" }, { "", "8001", "/live", "admin" },
                { "c.example", "8001", "", "admin" }, { "c.example", "8001", "/live", "" } };
        int[] toasts = { R.string.valid_port, R.string.valid_address, R.string.valid_mount, R.string.valid_username };
        for (int i = 0; i < steps.length; i++) {
            fill(stream, 2, steps[i][0], steps[i][1], steps[i][2], steps[i][3]);
            App.tapMenu(stream, R.id.action_save);
            // The toast names the first failing check, so these steps pin the order port, address,
            // mount, username.
            assertEquals(stream.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // A failed check neither finishes the screen nor writes a row.
        assertFalse(stream.isFinishing());
        assertEquals("", App.rows(STREAMS));
        App.tapMenu(stream, R.id.action_cancel);
        // Cancel returns result code 4.
        assertEquals(4, shadowOf(stream).getResultCode());
    }

    @Test
    public void eachTypeShowsTheFieldsItNeedsInAddAndEditMode() throws Exception {
        long radio = App.insert("webradios", "name", "Radio");
        AddNewStream stream = addStream(editWebradio(radio));
        // A new stream starts at type 0, which hides both the mount and the username fields.
        assertEquals("- false", shown(stream));
        String[] expected = { "- false", "SID false", "Mount point true" };
        // Going through types 2, 1, 0 and back to 2 checks that each switch both shows and hides
        // fields.
        for (int type : new int[] { 2, 1, 0, 2 }) {
            ((Spinner) stream.findViewById(R.id.activity_add_new_stream_spinner)).setSelection(type);
            App.idle();
            assertEquals(expected[type], shown(stream));
        }

        long stored = App.stream(radio, 1, 8010, "pw", "2");
        // Passing stream_id opens edit mode, which loads the stored type 1 and selects it in the
        // spinner.
        Intent intent = new Intent().putExtra("request", 3).putExtra("webradio_id", radio).putExtra("stream_id", stored);
        AddNewStream edit = Robolectric.buildActivity(AddNewStream.class, intent).setup().get();
        // Idle lets the selection listener set the visible fields for the loaded type.
        App.idle();
        assertEquals("SID false", shown(edit));
        assertEquals(1, ((Spinner) edit.findViewById(R.id.activity_add_new_stream_spinner)).getSelectedItemPosition());
    }
}
