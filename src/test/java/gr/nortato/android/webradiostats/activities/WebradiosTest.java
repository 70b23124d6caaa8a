/*
 * Drives the webradio screens under Robolectric. Each test opens the main activity on its Streams
 * tab and reaches AddNewWebradio through the add button or a row's edit button. It then checks the
 * visible rows, toasts, dialogs and the database. The helpers share main and list, so
 * openStreamsTab must run before tapAdd or shownNames. Database checks expect rows ending in ';'
 * with columns split by spaces.
 */
package gr.nortato.android.webradiostats.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import gr.nortato.android.webradiostats.App;
import gr.nortato.android.webradiostats.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Webradios added, renamed and deleted from the Streams tab, and the name rules. */
@RunWith(RobolectricTestRunner.class)
public class WebradiosTest {

    private TabsViewPagerFragmentActivity main;
    private ListView list;

    /**
     * Idles before looking the list up, so pending work from the tab switch has run first.
     */
    private void openStreamsTab() throws Exception {
        main = App.<TabsViewPagerFragmentActivity>launch().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        App.idle();
        list = (ListView) main.findViewById(R.id.fragment_config_streams_list);
    }

    private AddNewWebradio tapAdd() throws Exception {
        main.findViewById(R.id.fragment_config_add_new).performClick();
        return App.started(main);
    }

    /**
     * Joins the name of each laid-out row with a ';' after it: one row named Radio One gives
     * "Radio One;", and no rows give an empty string.
     */
    private String shownNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.stream_item_name)).getText()).append(';');
        return names.toString();
    }

    @Test
    public void addsRenamesAndDeletesAWebradio() throws Exception {
        openStreamsTab();
        AddNewWebradio add = tapAdd();
        assertFalse(add.findViewById(R.id.activity_add_new_webradio_buttonnew).isEnabled());
        App.type(add, R.id.activity_add_new_webradio_editname, "Radio One");
        assertTrue(add.findViewById(R.id.activity_add_new_webradio_buttonnew).isEnabled());
        App.tapMenu(add, R.id.action_save);
        App.returnResult(add, main);
        assertTrue(App.idleUntil(() -> "Radio One;".equals(shownNames())));
        // With exactly one webradio the result reads like "5;", and dropping the ';' leaves a
        // number; a second row would make parsing fail.
        long id = Long.parseLong(App.rows("SELECT _id FROM webradios").replace(";", ""));

        list.getChildAt(0).findViewById(R.id.stream_item_edit).performClick();
        AddNewWebradio edit = App.started(main);
        App.type(edit, R.id.activity_add_new_webradio_editname, "Radio Uno");
        App.tapMenu(edit, R.id.action_save);
        App.returnResult(edit, main);
        assertTrue(App.idleUntil(() -> "Radio Uno;".equals(shownNames())));

        // A stream and a listener are tied to the webradio, and it is made the selected one, so
        // the delete can be checked to clear all three.
        App.stream(id, 0, 8000, "pw", "");
        App.insert("listeners", "webradio_id", id, "address", "8.8.8.8");
        main.setStream(id, false);
        list.getChildAt(0).findViewById(R.id.stream_item_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected text has two spaces before the name and one before the question mark.
        assertEquals("Delete  Radio Uno ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(App.idleUntil(() -> list.getChildCount() == 0));
        assertEquals("0 0 0;", App.rows("SELECT (SELECT count(*) FROM webradios), (SELECT count(*) FROM streams),"
                + " (SELECT count(*) FROM listeners)"));
        // The selection made by setStream falls back to 0 once its webradio is gone.
        assertEquals(0, TabsViewPagerFragmentActivity.selectedStreamId);
    }

    @Test
    public void anEmptyOrTakenNameIsRefusedWithItsToast() throws Exception {
        App.insert("webradios", "name", "Taken");
        openStreamsTab();
        AddNewWebradio add = tapAdd();

        App.tapMenu(add, R.id.action_save);
        assertEquals(add.getString(R.string.toast_enter_valid_name), ShadowToast.getTextOfLatestToast());

        App.type(add, R.id.activity_add_new_webradio_editname, "Taken");
        App.tapMenu(add, R.id.action_save);
        assertEquals(add.getString(R.string.radio_exists), ShadowToast.getTextOfLatestToast());
        // Clearing toasts first makes the next check see a toast from the buttonnew click itself,
        // not the one left by the save.
        ShadowToast.reset();
        add.findViewById(R.id.activity_add_new_webradio_buttonnew).performClick();
        assertEquals(add.getString(R.string.radio_exists), ShadowToast.getTextOfLatestToast());

        assertFalse(add.isFinishing());
        assertEquals("Taken;", App.rows("SELECT name FROM webradios"));
    }

    @Test
    public void theRowWrittenByAddStreamIsDeletedOnCancelAndOnBack() throws Exception {
        openStreamsTab();
        // Pass 0 leaves through the Cancel menu item and pass 1 through Back; the second pass can
        // reuse the name only because the first removed its row.
        for (int back = 0; back < 2; back++) {
            AddNewWebradio add = tapAdd();
            App.type(add, R.id.activity_add_new_webradio_editname, "Early");
            // This button writes the webradio row before the editor is saved.
            add.findViewById(R.id.activity_add_new_webradio_buttonnew).performClick();
            assertEquals("Early;", App.rows("SELECT name FROM webradios"));
            // Backs out of the screen that button started, leaving the editor in front with the
            // row still stored.
            App.started(add).onBackPressed();

            if (back == 1)
                add.onBackPressed();
            else
                App.tapMenu(add, R.id.action_cancel);
            assertTrue(add.isFinishing());
            assertEquals("", App.rows("SELECT name FROM webradios"));
        }
    }
}
