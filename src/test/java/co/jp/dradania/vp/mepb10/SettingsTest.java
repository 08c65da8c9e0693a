/*
 * Checks the settings screen and the printer name editor. Changed preferences must persist and the
 * main screen must show them when it returns. A renamed printer must be written to
 * pairing/pairing.xml and listed. A PairingStore reloaded from the same path must keep the name.
 * The main screen is driven through its ActivityController, so it can be paused and stopped while
 * settings are open and resumed afterwards.
 */
package co.jp.dradania.vp.mepb10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    @Test
    public void changedSettingsAreKeptAndTheMainScreenFollows() {
        // The controller is kept so the main screen can later be paused, stopped, started and
        // resumed.
        ActivityController<TextInputActivity> controller =
                Robolectric.buildActivity(TextInputActivity.class).setup();
        TextInputActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.menu_id_setting);
        android.content.Intent request = shadowOf(main).getNextStartedActivity();
        // The main screen leaves the foreground before settings opens, so its later resume has to
        // reread the settings.
        controller.pause().stop();

        SettingPrefActivity settings = Robolectric.buildActivity(SettingPrefActivity.class, request).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // There are six preferences: five values, and a sixth that opens the printer name editor.
        assertEquals(6, screen.getPreferenceCount());
        ListPreference width = (ListPreference) screen.findPreference("setting_tapewidth");
        assertEquals("18 mm", width.getEntry().toString());
        // Stored values: tape width "0" shows as 9 mm, density "4" shows as 5 and offset "1" shows
        // as On.
        width.setValue("0");
        ((ListPreference) screen.findPreference("setting_tapecolor")).setValue("2");
        ((ListPreference) screen.findPreference("setting_printdensity")).setValue("4");
        ((ListPreference) screen.findPreference("setting_offsetprint")).setValue("1");
        ((CheckBoxPreference) screen.findPreference("setting_drawcenter")).setChecked(false);
        Preference names = screen.getPreference(5);
        assertEquals(DeviceNameEditActivity.class.getName(), names.getIntent().getComponent().getClassName());

        // Even with a cancelled result, the main screen picks up the new values when it resumes.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.start().resume();
        Host.idle();
        assertEquals("9 mm", ((TextView) main.findViewById(R.id.textView_tapewidth_value)).getText().toString());
        assertEquals("5", ((TextView) main.findViewById(R.id.textView_printdensity_value)).getText().toString());
        assertEquals("On", ((TextView) main.findViewById(R.id.textView_offsetprint_value)).getText().toString());
        // With 9 mm tape the size is 64. The bar holds 34 because its values start at 30.
        assertEquals(64 - 30, ((SeekBar) main.findViewById(R.id.seekBar_fontsize)).getProgress());
        assertEquals("64", ((TextView) main.findViewById(R.id.textView_fontsize_value)).getText().toString());
        HandDrawView preview = (HandDrawView) main.findViewById(R.id.view_canvas);
        // Draws the preview into a bitmap of the view's size so its pixels can be read.
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shown));
        // 9 mm tape: 32 of 128 rows of margin above and below the tape
        assertEquals(main.getTapeColor(), shown.getPixel(shown.getWidth() - 10, shown.getHeight() / 2));
        // Tape colour "2" is drawn as 0xFF90CAF9.
        assertEquals(0xFF90CAF9, main.getTapeColor());
        assertTrue(shown.getPixel(shown.getWidth() - 10, shown.getHeight() / 8) != main.getTapeColor());
    }

    @Test
    public void renamedPrinterIsSavedToPairingXmlAndListed() throws Exception {
        DeviceNameEditActivity activity = Robolectric.buildActivity(DeviceNameEditActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The editor starts with one listed printer.
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is the EditText that holds the new name.
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("Office printer");
        // OK saves the new name to pairing.xml and updates the list row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        File xml = new File(AppUtil.getAppDataPath(activity), "pairing/pairing.xml");
        assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("Office printer"));
        assertEquals("Office printer", ((DeviceItem) list.getAdapter().getItem(0)).getDeviceName());

        list.performItemClick(null, 0, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Other");
        // Cancel keeps the name saved before.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals("Office printer", ((DeviceItem) list.getAdapter().getItem(0)).getDeviceName());
    }

    @Test
    public void pairingStoreKeepsARenamedPrinterAcrossAReload() throws Exception {
        String root = AppUtil.getAppDataPath(org.robolectric.RuntimeEnvironment.getApplication());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Two more bonded devices are added, one under another name and one with no name. Neither
        // of them is counted after the reload.
        StandInPrinter.pair("00:11:22:33:44:66", "Other device");
        StandInPrinter.pair("00:11:22:33:44:77", null);
        // A name containing &, < and > tests the XML round trip. savePairing must return true.
        assertTrue(new PairingStore(adapter, root).savePairing("Label & <Tape>", Host.PRINTER));

        PairingStore reloaded = new PairingStore(adapter, root);
        // refreshDevices() loads the device list before it is read.
        reloaded.refreshDevices();
        assertEquals(1, reloaded.getDeviceCount());
        assertEquals("Label & <Tape>", reloaded.getDevice(0).getDeviceName());
        assertEquals(Host.PRINTER, reloaded.getDevice(0).getAddress());
    }
}
