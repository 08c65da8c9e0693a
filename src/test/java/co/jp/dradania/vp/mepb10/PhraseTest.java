/*
 * Checks the phrase screens: inserting a time stamp at the cursor, printing a preset phrase in its
 * own style, copying a phrase into the main field, formatting Japanese era years, and reading the
 * phrase index from the assets. presets() opens the preset list with group 1 expanded and laid
 * out, so its rows can be used by flat position. In that layout, group 0's header is row 0 and
 * group 1's header is row 1. Group 1's phrases "Sugar", "Salt" and "Fragile" are rows 2 to 4.
 */
package co.jp.dradania.vp.mepb10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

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
public class PhraseTest {
    /**
     * The printer object returned by Host.device(). The print test hands it to Host.connect() and
     * then reads the label it received.
     */
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = Host.device();
    }

    private static PhrasePresetListActivity presets() {
        PhrasePresetListActivity activity = Robolectric.buildActivity(PhrasePresetListActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        list.expandGroup(1);
        // getChildAt() only returns rows that exist after layout. 720 by 1280 px is the 360 by 640
        // dp screen at the xhdpi factor of 2.
        list.layout(0, 0, 720, 1280);
        Host.idle();
        return activity;
    }

    @Test
    public void timeStampGoesIntoTheFieldAtTheCursor() {
        TextInputActivity main = Host.launch();
        EditText input = (EditText) main.findViewById(R.id.editText_input);
        input.setText("Made ");
        // The cursor is at 5, the end of "Made ", so the stamp is added after the space.
        input.setSelection(5);
        shadowOf(main).clickMenuItem(R.id.menu_id_timestamp);
        Intent request = shadowOf(main).getNextStartedActivity();

        PhraseTimeStampListActivity list = Robolectric.buildActivity(PhraseTimeStampListActivity.class, request).setup().get();
        ListView view = (ListView) list.findViewById(R.id.listView);
        // The list shows one row per entry of the timestamp value array, and the first row is
        // labelled "YYYY/MM/DD".
        assertEquals(list.getResources().getStringArray(R.array.list_timestamp_values).length, view.getCount());
        assertEquals("YYYY/MM/DD", view.getAdapter().getItem(0));
        view.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());

        // The list's result intent is given to the main screen as an OK result for the request it
        // started, and the main screen inserts the stamp at the cursor.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Made " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), input.getText().toString());
    }

    @Test
    public void tappingAPhrasePrintsItInItsStyleForTheTapeWidth() throws Exception {
        // Tape width "0" is 9 mm. commit() writes it synchronously, so the list already reads it
        // when it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("setting_tapewidth", "0").commit();
        PhrasePresetListActivity activity = presets();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);

        // group 1 ("Home"), child 2: "Fragile", bold and italic, 56 on 9 mm tape
        list.performItemClick(list.getChildAt(4), 4, 0);
        assertEquals("Fragile", activity.phraseText);
        Host.connect(activity, printer);
        // Host.finish() returns 1 for this successful print, which matches the success toast.
        assertEquals(1, Host.finish());
        assertEquals(activity.getString(R.string.msg_bluetooth_print_success), ShadowToast.getTextOfLatestToast());
        int[] rows = Host.blackRows(printer.label());
        // a 56-dot font within the 64 dots of 9 mm tape, whose margins are 32 dots each
        assertTrue(rows[0] >= 32 && rows[1] < 96 && rows[1] - rows[0] > 30);
        Host.awaitIdle(activity);
    }

    @Test
    public void longPressCopiesThePhraseIntoTheField() {
        TextInputActivity main = Host.launch();
        Host.tap(main.findViewById(R.id.button_phrase));
        Intent request = shadowOf(main).getNextStartedActivity();
        PhraseTabActivity tabs = Robolectric.buildActivity(PhraseTabActivity.class, request).setup().get();
        // The "Preset" tab's content is an intent for the preset list, which presets() then opens
        // by itself.
        assertEquals(PhrasePresetListActivity.class.getName(),
                shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Preset")).getContentAsIntent().getComponent().getClassName());
        PhrasePresetListActivity activity = presets();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);

        // Row 3 is "Salt". Its context menu appears as an alert dialog whose first item copies the
        // phrase.
        list.showContextMenuForChild(list.getChildAt(3));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(activity.isFinishing());
        Intent copied = shadowOf(activity).getResultIntent();
        // The phrase comes back under the "Phrase" extra and fills the main field once the result
        // is delivered.
        assertEquals("Salt", copied.getStringExtra("Phrase"));

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, copied);
        assertEquals("Salt", ((EditText) main.findViewById(R.id.editText_input)).getText().toString());
    }

    @Test
    public void eraYearsChangeAtTheEraBoundaries() {
        PhraseTimeStampListActivity activity = Robolectric.buildActivity(PhraseTimeStampListActivity.class).setup().get();

        // Each era counts from 1 in the year its first day falls in. The day before that day keeps
        // the earlier era, or the plain year before Showa. The last flag chooses a one-letter
        // prefix instead of the era name in kanji. Traced examples: 2026 in Reiwa is 2026 minus
        // 2018, giving 8, and 1988 in Showa is 1988 minus 1925, giving 63.
        assertEquals("1926", activity.formatEraYear(1926, "19261224", true));
        assertEquals("S1", activity.formatEraYear(1926, "19261225", true));
        assertEquals("S64", activity.formatEraYear(1989, "19890107", true));
        assertEquals("H1", activity.formatEraYear(1989, "19890108", true));
        assertEquals("平成1", activity.formatEraYear(1989, "19890108", false));
        assertEquals("H31", activity.formatEraYear(2019, "20190430", true));
        assertEquals("R1", activity.formatEraYear(2019, "20190501", true));
        assertEquals("令和8", activity.formatEraYear(2026, "20261216", false));
        assertEquals("昭和63", activity.formatEraYear(1988, "19880101", false));
    }

    @Test
    public void indexAndGroupsAreReadFromTheAssets() {
        // Reads the group titles and phrases from the app's assets, with 0 as the second argument.
        PhraseIndex index = new PhraseIndex(RuntimeEnvironment.getApplication(), 0);

        assertArrayEquals(new String[] {"Office", "Home"}, index.getGroupTitles());
        assertArrayEquals(new String[] {"Sugar", "Salt", "Fragile"}, index.getGroupPhrases(1));
        PhraseItem item = index.getPhrase(0, 0);
        assertEquals(1, item.getBold());
        assertEquals(0, item.getItalic());
        // Each phrase holds its own size per tape width. For the first "Office" phrase it is 56 on
        // 9 mm, 76 on 12 mm and 110 on 18 mm.
        assertEquals(56, item.getTapeWidths().tapeWidth9);
        assertEquals(76, item.getTapeWidths().tapeWidth12);
        assertEquals(110, item.getTapeWidths().tapeWidth18);
    }
}
