/*
 * Prints from the main screen to a StandInPrinter and checks the commands it receives, the
 * messages shown and the saved history. It also covers the paths around a print: Bluetooth off,
 * offset print, choosing among paired printers, printer errors, cancel and a lost connection.
 * printLabel() types "Label", taps Print and passes the activity and printer to Host.connect().
 * Host.finish() then returns the print's result code, which is 1 on success. Each print test ends
 * with Host.awaitIdle(activity) before it returns.
 */
package co.jp.dradania.vp.mepb10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrintTest {
    /**
     * A new StandInPrinter for each test from Host.device(). Its commands, status, margin, density
     * and data are what the tests read and set.
     */
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = Host.device();
    }

    private TextInputActivity typed(String text) {
        TextInputActivity activity = Host.launch();
        ((EditText) activity.findViewById(R.id.editText_input)).setText(text);
        Host.idle();
        return activity;
    }

    /** Types a label, taps Print and lets the one paired printer answer. */
    private TextInputActivity printLabel() throws Exception {
        TextInputActivity activity = typed("Label");
        Host.tap(activity.findViewById(R.id.button_print));
        Host.connect(activity, printer);
        return activity;
    }

    /**
     * The message of the newest alert dialog, where both printer errors and connection errors
     * appear.
     */
    private static String errorMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Polls every 20 ms, for at most 10 s, until the printer has received the command. It then
     * idles the main looper so UI changes posted by the print are applied. A timeout does not fail
     * here; the assertions that follow catch it.
     */
    private void awaitCommand(String command) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!printer.commands.contains(command) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Host.idle();
    }

    @Test
    public void printSendsTheLabelReportsSuccessSavesHistoryAndCanPrintAgain() throws Exception {
        TextInputActivity activity = printLabel();

        assertEquals(1, Host.finish());
        List<String> commands = printer.commands;
        // A print opens with I, F, P and V0 and closes with B and CAN. Every command between those
        // carries one block of the label.
        assertEquals(Arrays.asList("I", "F", "P", "V0"), commands.subList(0, 4));
        assertEquals(Arrays.asList("B", "CAN"), commands.subList(commands.size() - 2, commands.size()));
        // Ceiling division of length times 16 by 512. A length of 100 gives 1600, and (1600 + 511)
        // / 512 is 4 blocks. The 6 subtracted below is the four opening and two closing commands.
        int blocks = (printer.length * 16 + 511) / 512;
        assertEquals(blocks, commands.size() - 6);
        // The screen shows density 3 while the printer receives 2, because the shown value is one
        // more than the stored value.
        assertEquals(2, printer.density);
        // Offset print is off by default, so the margin sent is 0.
        assertEquals(0, printer.margin);
        assertTrue(printer.dots() > 0);
        // Writes the received label as a PNG so it can be looked at.
        printer.writePng(new File("target/label.png"));
        assertEquals(activity.getString(R.string.msg_bluetooth_print_success), ShadowToast.getTextOfLatestToast());
        // A successful print is saved to history as TapeSettings holding the printed text.
        HistoryStore store = new HistoryStore(AppUtil.getAppDataPath(activity));
        assertEquals("Label", ((TapeSettings) store.getItems().get(0)).getText());

        Host.awaitIdle(activity);
        assertTrue(activity.findViewById(R.id.button_print).isEnabled());
        // A second print to a fresh StandInPrinter must deliver byte-for-byte the same data as the
        // first.
        StandInPrinter second = new StandInPrinter();
        Host.tap(activity.findViewById(R.id.button_print));
        Host.connect(activity, second);
        assertEquals(1, Host.finish());
        assertTrue(Arrays.equals(printer.data(), second.data()));
        Host.awaitIdle(activity);
    }

    @Test
    public void tapeFeedFromTheMenuSendsTheFeedCommand() throws Exception {
        TextInputActivity activity = Host.launch();
        shadowOf(activity).clickMenuItem(R.id.menu_id_tapefeed);
        Host.connect(activity, printer);

        assertEquals(1, Host.finish());
        // A tape feed sends only I, T and CAN, with no label data, and its feed byte is 254.
        assertEquals(Arrays.asList("I", "T", "CAN"), printer.commands);
        assertEquals(254, printer.feedByte);
        assertEquals(activity.getString(R.string.msg_bluetooth_tapefeed_success), ShadowToast.getTextOfLatestToast());
        Host.awaitIdle(activity);
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndThenPrints() throws Exception {
        // With Bluetooth off, Print asks the system to enable it instead of connecting.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TextInputActivity activity = typed("Label");
        Host.tap(activity.findViewById(R.id.button_print));

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is enabled before the OK result arrives, and the OK result with no data lets
        // the print go on.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, null);
        Host.connect(activity, printer);
        assertEquals(1, Host.finish());
        Host.awaitIdle(activity);
    }

    @Test
    public void offsetPrintAsksForThePointSavesItAndSendsItAsTheMargin() throws Exception {
        // Offset print "1" means on, so Print first shows a list of offset points.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("setting_offsetprint", "1").commit();
        TextInputActivity activity = typed("Label");
        Host.tap(activity.findViewById(R.id.button_print));

        AlertDialog offsets = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(offsets).clickOnItem(3);
        Host.idle();
        // Choosing item 3 stores offset point 3 in PrintSettings, and 3 is later sent as the
        // printer's margin.
        assertEquals(3, new PrintSettings(activity).getOffsetPoint());
        Host.connect(activity, printer);
        assertEquals(1, Host.finish());
        assertEquals(3, printer.margin);
        Host.awaitIdle(activity);
    }

    @Test
    public void printerChoiceFollowsThePairedPrinters() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No bonded devices means there is no printer to choose, which is shown as the no-pairing
        // error.
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<BluetoothDevice>());
        TextInputActivity activity = typed("Label");
        Host.tap(activity.findViewById(R.id.button_print));
        assertEquals(activity.getString(R.string.msg_no_pairing_device), errorMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Host.idle();

        // Two printers are paired and one is named "Kitchen" in the PairingStore, so Print now
        // offers a chooser listing both.
        StandInPrinter.pair(Host.PRINTER, StandInPrinter.bluetoothName());
        StandInPrinter.pair("00:11:22:33:44:66", StandInPrinter.bluetoothName());
        new PairingStore(adapter, AppUtil.getAppDataPath(activity)).savePairing("Kitchen", "00:11:22:33:44:66");
        Host.tap(activity.findViewById(R.id.button_print));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        // The chooser's order is not assumed, so the Kitchen row is found by its name.
        int kitchen = ((DeviceItem) chooser.getListView().getAdapter().getItem(0)).getDeviceName().equals("Kitchen") ? 0 : 1;
        shadowOf(chooser).clickOnItem(kitchen);
        // The connecting message names the printer that was chosen.
        assertEquals(activity.getString(R.string.msg_bluetooth_connecting, "Kitchen"),
                shadowOf(activity.progressDialog).getMessage().toString());
        Host.connect(activity, printer);
        assertEquals(1, Host.finish());
        Host.awaitIdle(activity);
    }

    @Test
    public void printerErrorsShowOneLineEachInOrder() throws Exception {
        printer.status = 0x1F;
        TextInputActivity activity = printLabel();

        // Result 0x1F00 produces four error lines in the order jam, head, cover and other. The
        // failure line with 0x1000 follows, each line separated by a newline.
        assertEquals(0x1F00, Host.finish());
        assertEquals(Arrays.asList("I", "F", "CAN"), printer.commands);
        String expected = activity.getString(R.string.msg_bluetooth_print_error_jam) + "\n"
                + activity.getString(R.string.msg_bluetooth_print_error_head) + "\n"
                + activity.getString(R.string.msg_bluetooth_print_error_cover) + "\n"
                + activity.getString(R.string.msg_bluetooth_print_error_other) + "\n"
                + activity.getString(R.string.msg_bluetooth_print_failure, 0x1000);
        assertEquals(expected, errorMessage());
        Host.awaitIdle(activity);
    }

    @Test
    public void resultMessagesFollowTheResultBits() throws Exception {
        TextInputActivity activity = Host.launch();
        // printTask is static and shared across tests, so it is set for these calls and reset to
        // null at the end.
        BaseActivity.printTask = new PrintTask(null, null);

        // Traced from the expected values: 2 | 0x100 gives an empty message and 1 | 0x200 gives
        // the tape feed success. 0x6000 gives one tape feed failure line for 0x2000 and another
        // for 0x4000.
        assertEquals("", activity.buildResultMessage(2 | 0x100));
        assertEquals(activity.getString(R.string.msg_bluetooth_tapefeed_success), activity.buildResultMessage(1 | 0x200));
        assertEquals(activity.getString(R.string.msg_bluetooth_tapefeed_failure, 0x2000) + "\n"
                + activity.getString(R.string.msg_bluetooth_tapefeed_failure, 0x4000), activity.buildResultMessage(0x6000));
        BaseActivity.printTask = null;
    }

    @Test
    public void cancelDuringSendingSendsCanAndDisconnects() throws Exception {
        // The printer holds back its blocks, so the print stays at the sending stage until
        // released and can be cancelled there.
        printer.holdBlocks();
        TextInputActivity activity = printLabel();
        awaitCommand("V1");

        ProgressDialog sending = activity.progressDialog;
        assertEquals(activity.getString(R.string.msg_bluetooth_sending), shadowOf(sending).getMessage().toString());
        // The sending dialog's positive button cancels the print.
        sending.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Releasing the printer lets the print go on, send CAN and disconnect.
        printer.release();
        awaitCommand("CAN");
        assertEquals(activity.getString(R.string.msg_bluetooth_disconnecting),
                shadowOf(activity.progressDialog).getMessage().toString());
        // V1 right before CAN shows that no further block and no B were sent after the cancel.
        assertEquals("V1", printer.commands.get(printer.commands.size() - 2));
        Host.awaitIdle(activity);
        // A cancelled print is not saved to history.
        assertTrue(new HistoryStore(AppUtil.getAppDataPath(activity)).getItems().isEmpty());
    }

    @Test
    public void lostConnectionDuringAPrintShowsTheError() throws Exception {
        printer.holdBlocks();
        TextInputActivity activity = printLabel();
        awaitCommand("V1");

        // An ACL disconnect broadcast during sending is shown as a lost connection.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        Host.idle();
        assertEquals(activity.getString(R.string.msg_bluetooth_connection_lost), errorMessage());
        // The printer is released afterwards so the print does not stay blocked at the end of the
        // test.
        printer.release();
        Host.awaitIdle(activity);
    }
}
