/*
 * Drives the main text-input screen under Robolectric and checks what a user sees. It covers the
 * setting values on start, the preview redrawn as text is typed, the effect of font size, bold and
 * italic, the clear icon, shared text, the buttons and menu items that open other screens, the
 * version and quit dialogs, and the crash report. Each test prepares the host through
 * Host.device() and opens the activity with Host.launch(). Host.idle() runs work posted to the
 * main looper, so it is called after a change and before the screen is read.
 */
package co.jp.dradania.vp.mepb10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Every test runs on a 360 by 640 dp screen at xhdpi unless the test sets its own qualifiers, so
 * view and preview sizes in pixels are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    /**
     * Reads a label's current text as a String, so shown values such as "18 mm" can be compared
     * directly.
     */
    private static String text(TextInputActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheMainScreenWithTheSettingValues() {
        TextInputActivity activity = Host.launch();

        assertNotNull(activity.findViewById(R.id.editText_input));
        assertNotNull(activity.findViewById(R.id.view_canvas));
        assertEquals("18 mm", text(activity, R.id.textView_tapewidth_value));
        assertEquals("3", text(activity, R.id.textView_printdensity_value));
        assertEquals("Off", text(activity, R.id.textView_offsetprint_value));
        assertEquals("0cm", text(activity, R.id.textView_printlength_value));
        // With the field empty there is nothing to print, so the Print button starts out disabled.
        assertFalse(activity.findViewById(R.id.button_print).isEnabled());
    }

    @Test
    public void withoutBluetoothTheErrorShowsAndOkClosesTheApp() {
        // Bluetooth is reported as unsupported before launch, so the activity shows its error
        // dialog while it starts.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        TextInputActivity activity = Host.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_no_support_bluetooth),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect is run by idling the main looper, and only then is isFinishing()
        // checked.
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typingRedrawsThePreviewAndTheClearIconEmptiesTheField() {
        TextInputActivity activity = Host.launch();
        EditText input = (EditText) activity.findViewById(R.id.editText_input);
        HandDrawView preview = (HandDrawView) activity.findViewById(R.id.view_canvas);

        input.setText("Label");
        Host.idle();
        assertTrue(Host.blackPixels(preview.getTextBitmap()) > 0);
        // Index 2 of getCompoundDrawables() is the right-hand drawable, where the clear icon
        // appears once the field has text.
        assertNotNull(input.getCompoundDrawables()[2]);
        // Any non-empty text gives a print length in whole centimetres with no leading zero, such
        // as "12cm".
        assertTrue(text(activity, R.id.textView_printlength_value).matches("[1-9][0-9]*cm"));
        assertTrue(activity.findViewById(R.id.button_print).isEnabled());

        // The tap lands two pixels inside the right padding edge, half way down the field, which
        // is on the clear icon. Tapping there empties the field, removes the icon, blanks the
        // preview and resets the length to "0cm".
        Host.tap(input, input.getWidth() - input.getPaddingRight() - 2, input.getHeight() / 2f);
        assertEquals("", input.getText().toString());
        assertNull(input.getCompoundDrawables()[2]);
        assertEquals(0, Host.blackPixels(preview.getTextBitmap()));
        assertEquals("0cm", text(activity, R.id.textView_printlength_value));
    }

    @Test
    public void fontSizeBoldAndItalicRedrawThePreview() {
        TextInputActivity activity = Host.launch();
        ((EditText) activity.findViewById(R.id.editText_input)).setText("Label");
        Host.idle();
        Bitmap preview = ((HandDrawView) activity.findViewById(R.id.view_canvas)).getTextBitmap();
        // The preview bitmap is redrawn in place, so a copy is kept for the comparisons below.
        // Without the copy, both sides of each comparison would be the same object.
        Bitmap before = preview.copy(preview.getConfig(), false);

        ((SeekBar) activity.findViewById(R.id.seekBar_fontsize)).setProgress(20);
        // The shown size is the bar's progress plus 30, so progress 20 shows "50".
        assertEquals("50", text(activity, R.id.textView_fontsize_value));
        // The smaller font covers fewer black pixels than the font that was in place before.
        assertTrue(Host.blackPixels(preview) < Host.blackPixels(before));

        int plain = Host.blackPixels(preview);
        ((CheckBox) activity.findViewById(R.id.checkBox_bold)).setChecked(true);
        int bold = Host.blackPixels(preview);
        assertTrue(bold > plain);
        Bitmap upright = preview.copy(preview.getConfig(), false);
        ((CheckBox) activity.findViewById(R.id.checkBox_italic)).setChecked(true);
        // Italic slants the glyphs without having to change the pixel count, so the bitmap is
        // compared pixel by pixel with the upright copy.
        assertFalse(preview.sameAs(upright));
    }

    /**
     * These qualifiers replace the class's, so the screen is mdpi and the same preview in dp is
     * half as many pixels high as at xhdpi.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void centredTextWrapsOverTheWholeTapeOnASmallerScreen() {
        // The test sets progress 0, which is the smallest font, size 30. Fifty repetitions of
        // "Label " make 300 characters, enough to wrap over several lines.
        TextInputActivity activity = Host.launch();
        ((SeekBar) activity.findViewById(R.id.seekBar_fontsize)).setProgress(0);
        ((EditText) activity.findViewById(R.id.editText_input)).setText("Label ".repeat(50));
        Host.idle();

        // the preview is 64 px high here, half the 128 rows of the label it draws
        int[] rows = Host.blackRows(((HandDrawView) activity.findViewById(R.id.view_canvas)).getTextBitmap());
        // rows holds black-row bounds within the 128-row label. A top bound below 32 and a bottom
        // bound above 96 mean the wrapped lines reach into both outer quarters instead of staying
        // near the middle.
        assertTrue(rows[0] < 32 && rows[1] > 96);
    }

    @Test
    public void sharedTextFillsTheField() {
        // A plain-text ACTION_SEND intent is the standard way to share text, and the activity
        // reads its EXTRA_TEXT during setup.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared");
        TextInputActivity activity = Robolectric.buildActivity(TextInputActivity.class, send).setup().get();

        assertEquals("Shared", ((EditText) activity.findViewById(R.id.editText_input)).getText().toString());
        // The shared text is also held in the activity's text field, not only in the EditText.
        assertEquals("Shared", activity.text);
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        TextInputActivity activity = Host.launch();
        ((EditText) activity.findViewById(R.id.editText_input)).setText("Label");
        Host.idle();

        // The two arrays are parallel: each button pairs with the screen its tap must start.
        // getNextStartedActivity() hands back the started intents one at a time, in order.
        int[] buttons = {R.id.button_handdraw, R.id.button_phrase, R.id.button_history};
        Class<?>[] screens = {HandDrawActivity.class, PhraseTabActivity.class, HistoryListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Host.tap(activity.findViewById(buttons[i]));
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(activity).clickMenuItem(R.id.menu_id_setting);
        assertEquals(SettingPrefActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_id_timestamp);
        assertEquals(PhraseTimeStampListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionDialogShowsTheVersion() {
        TextInputActivity activity = Host.launch();

        shadowOf(activity).clickMenuItem(R.id.menu_id_version);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void backAsksForConfirmationAndOkFinishes() {
        TextInputActivity activity = Host.launch();

        // A full back press is a down event followed by an up event. It only opens a confirmation,
        // so the activity is not finishing yet.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_app_finish_confirmation),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUncaughtExceptionWritesTheReportAndIsPassedOn() throws Exception {
        // The handler runs inside a callback, so the throwable it receives is captured through an
        // AtomicReference.
        final AtomicReference<Throwable> passedOn = new AtomicReference<Throwable>();
        // The old default handler is restored in the finally block, so later tests in the same JVM
        // don't inherit this one.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This catcher is installed before launch, so the handler that is the default after launch
        // has it to pass the crash on to. assertSame then proves that this exact exception
        // arrived.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                passedOn.set(ex);
            }
        });
        try {
            TextInputActivity activity = Host.launch();
            RuntimeException crash = new RuntimeException("crash for the report");
            // Calls whichever handler is the default after launch, as an uncaught crash on the
            // current thread would, without ending the thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // The report is read back from the app data path and must contain both the version tag
            // and the exception's message.
            File report = new File(AppUtil.getAppDataPath(activity), "report/report.txt");
            String content = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
            assertTrue(content.contains("[VersionName:1.0]"));
            assertTrue(content.contains("crash for the report"));
            assertSame(crash, passedOn.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
