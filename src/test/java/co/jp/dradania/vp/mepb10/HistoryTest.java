/*
 * Robolectric tests of the print history. They cover saving labels, listing them newest first, and
 * printing one with a tap. They also cover the long-press menu for lock, edit and delete, loading
 * a label back into the main screen, a label whose drawing file is gone, and the empty list. Most
 * tests save labels through main.saveHistory, then open HistoryListActivity from the intent main
 * started and drive its ListView directly. The last two tests work on HistoryStore alone, checking
 * that a duplicate replaces the old entry and that at most twenty entries are kept.
 */
package co.jp.dradania.vp.mepb10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryTest {
    private StandInPrinter printer;
    private TextInputActivity main;

    @Before
    public void setUp() throws Exception {
        printer = Host.device();
        // Each test starts from a freshly launched main screen.
        main = Host.launch();
    }

    /** What a successful print of this text saves; labels saved within one second share a folder. */
    private void printed(String text, boolean bold, int density) throws InterruptedException {
        // Waiting more than a second keeps this label out of the previous label's folder.
        Thread.sleep(1100);
        // Set before saving, so the saved label carries this density.
        main.settings.setPrintDensity(density);
        ((EditText) main.findViewById(R.id.editText_input)).setText(text);
        ((CheckBox) main.findViewById(R.id.checkBox_bold)).setChecked(bold);
        Host.idle();
        // saveHistory must report success for the label to count as saved.
        assertTrue(main.saveHistory());
    }

    private HistoryListActivity openHistory() {
        Host.tap(main.findViewById(R.id.button_history));
        Intent request = shadowOf(main).getNextStartedActivity();
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, request).setup().get();
        Host.idle();
        return history;
    }

    private static ListView list(HistoryListActivity history) {
        // The first child of the history layout is the list. When there is no history, it is a
        // TextView instead.
        ListView list = (ListView) ((LinearLayout) history.findViewById(R.id.LinearLayout_history)).getChildAt(0);
        // Laying out at 720 by 1280 pixels (360dp by 640dp at 2x) creates the row views, so
        // getChildAt can return them.
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static AlertDialog longPress(ListView list, int row) {
        // The long-press menu appears as an AlertDialog, which getLatestAlertDialog returns.
        list.showContextMenuForChild(list.getChildAt(row));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void historyListsTheLabelsNewestFirstAndATapPrintsOne() throws Exception {
        printed("First", true, 4);
        printed("Second", false, 0);
        HistoryListActivity history = openHistory();
        ListView list = list(history);

        assertEquals(2, list.getCount());
        // Row 0 holds the newest label, "Second". Row 1 holds "First", saved with density 4, and
        // that is the row clicked below.
        assertEquals("Second", ((TapeSettings) list.getItemAtPosition(0)).getText());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.connect(history, printer);
        assertEquals(1, Host.finish());
        assertEquals(4, printer.density);
        assertTrue(printer.dots() > 0);
        assertEquals(history.getString(R.string.msg_bluetooth_print_success), ShadowToast.getTextOfLatestToast());
        Host.awaitIdle(history);
    }

    @Test
    public void longPressLocksEditsAndDeletes() throws Exception {
        printed("First", true, 4);
        printed("Second", false, 0);
        HistoryListActivity history = openHistory();
        String root = AppUtil.getAppDataPath(history);

        AlertDialog menu = longPress(list(history), 1);
        // An unlocked row offers three items. After item 0 locks it, the same row offers two.
        assertEquals(3, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(0);
        // A separate HistoryStore over the same data path sees the lock, so it was written out,
        // not just held in memory.
        assertEquals(1, ((TapeSettings) new HistoryStore(root).getItems().get(1)).getLock());
        assertEquals(2, longPress(list(history), 1).getListView().getCount());

        // Read before deleting, so the test can still check the label's file afterwards.
        TapeSettings second = (TapeSettings) list(history).getItemAtPosition(0);
        shadowOf(longPress(list(history), 0)).clickOnItem(2);
        assertFalse(new File(second.getFilePath()).exists());
        assertEquals(1, list(history).getCount());

        // After the delete, "First" is at row 0. Item 1 there closes the history and returns the
        // label to main.
        shadowOf(longPress(list(history), 0)).clickOnItem(1);
        assertTrue(history.isFinishing());
        ((EditText) main.findViewById(R.id.editText_input)).setText("");
        ((CheckBox) main.findViewById(R.id.checkBox_bold)).setChecked(false);
        main.settings.setPrintDensity(2);
        shadowOf(main).receiveResult(new Intent(main, HistoryListActivity.class), Activity.RESULT_OK,
                shadowOf(history).getResultIntent());
        Host.idle();
        assertEquals("First", ((EditText) main.findViewById(R.id.editText_input)).getText().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox_bold)).isChecked());
        // A new PrintSettings reads from preferences, which shows that density 4 was saved, not
        // just set.
        assertEquals(4, new PrintSettings(main).getPrintDensity());
    }

    @Test
    public void aLabelWhoseDrawingFileIsGoneIsSavedPrintedAndLoaded() throws Exception {
        ((HandDrawView) main.findViewById(R.id.view_canvas)).setDrawHandWidth(100);
        printed("Drawn", false, 2);
        String root = AppUtil.getAppDataPath(main);
        TapeSettings saved = (TapeSettings) new HistoryStore(root).getItems().get(0);
        assertTrue(new File(saved.getHandDrawPath()).delete());
        // Saving the same text again while the drawing file is missing must still succeed, and the
        // list then holds two entries.
        printed("Drawn", false, 2);

        HistoryListActivity history = openHistory();
        ListView list = list(history);
        assertEquals(2, list.getCount());
        // Row 1 is the older entry, the one whose drawing file was deleted.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.connect(history, printer);
        assertEquals(1, Host.finish());
        Host.awaitIdle(history);

        shadowOf(longPress(list(history), 1)).clickOnItem(1);
        ((EditText) main.findViewById(R.id.editText_input)).setText("");
        shadowOf(main).receiveResult(new Intent(main, HistoryListActivity.class), Activity.RESULT_OK,
                shadowOf(history).getResultIntent());
        Host.idle();
        assertEquals("Drawn", ((EditText) main.findViewById(R.id.editText_input)).getText().toString());
    }

    @Test
    public void emptyHistoryShowsTheNoHistoryText() {
        HistoryListActivity history = openHistory();

        TextView empty = (TextView) ((LinearLayout) history.findViewById(R.id.LinearLayout_history)).getChildAt(0);
        // The resource name is used exactly as it is spelled.
        assertEquals(history.getString(R.string.msg_no_hisotry), empty.getText().toString());
    }

    private static TapeSettings label(String text, String folder) {
        // Only the text and the folder are set; the test cases compare on these.
        TapeSettings item = new TapeSettings();
        item.setText(text);
        item.setFolderName(folder);
        return item;
    }

    @Test
    public void theSameLabelReplacesTheOldOneKeepingItsLock() {
        HistoryStore store = new HistoryStore(AppUtil.getAppDataPath(RuntimeEnvironment.getApplication()));
        store.addItem(label("Same", "old"));
        store.addItem(label("Other", "other & <more>"));
        store.getItems();
        // Newest first: index 0 is "Other" and index 1 is "Same", so this call locks "Same".
        store.setItemStatus(1, 1);

        // The new "Same" replaces the old one instead of being added, and moves to index 0 with
        // the old lock.
        assertTrue(store.addItem(label("Same", "new")));
        ArrayList<?> items = store.getItems();
        assertEquals(2, items.size());
        assertEquals("new", ((TapeSettings) items.get(0)).getFolderName());
        assertEquals(1, ((TapeSettings) items.get(0)).getLock());
    }

    @Test
    public void atMostTwentyAreKeptAndLockedOnesStay() {
        HistoryStore store = new HistoryStore(AppUtil.getAppDataPath(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 20; i++) {
            store.addItem(label("Label " + i, "f" + i));
        }
        store.getItems();
        // With 20 labels stored newest first, index 19 is "Label 0", and this call locks it.
        store.setItemStatus(19, 1);

        // Two more labels make 22. The two oldest unlocked ones, "Label 1" and "Label 2", are
        // dropped, and the locked "Label 0" stays.
        store.addItem(label("Label 20", "f20"));
        store.addItem(label("Label 21", "f21"));
        ArrayList<?> items = store.getItems();
        assertEquals(20, items.size());
        assertEquals("Label 21", ((TapeSettings) items.get(0)).getText());
        // Labels 21 down to 3 fill indexes 0 to 18, and the locked "Label 0" sits at index 19.
        assertEquals("Label 3", ((TapeSettings) items.get(18)).getText());
        assertEquals("Label 0", ((TapeSettings) items.get(19)).getText());
    }
}
