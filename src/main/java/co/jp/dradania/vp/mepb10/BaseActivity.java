/*
 * Base screen for printing over Bluetooth. A print click goes through an optional offset-choice
 * dialog, then a choice from the paired devices, then a BluetoothConnectTask. Results come back as
 * Messages to a PrintMessageHandler, which shows them and calls onPrintFinished. onPrintFinished
 * either drops the task references at once when the activity is finishing, or arms a DelayedTimer
 * whose CleanupCallback stops the receiver, closes the connection, dismisses the progress dialog
 * and clears the tasks. The connect and print tasks are static, and isIdle blocks new work while
 * either of them exists.
 */
package co.jp.dradania.vp.mepb10;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.printer.protocol.PrinterConnection;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

abstract class BaseActivity extends Activity {

	/**
	 * Static, so a task started on one screen still makes isIdle false on every other BaseActivity
	 * until clearTasks drops it.
	 */
	protected static BluetoothConnectTask connectTask = null;
	protected static PrintTask printTask = null;
	protected PrintSettings settings;
	/**
	 * Mode handed to doPreConnect and kept for use after the connection is made; onPrintClick
	 * passes 0.
	 */
	protected int pendingMode;
	protected PrinterConnection comm = null;
	protected ProgressDialog progressDialog = null;
	protected BluetoothSocket socket = null;
	protected ConnectionLostReceiver receiver = null;
	protected Handler handler = null;
	/**
	 * Set from the display metrics in initSettings.
	 */
	protected float density = 0.0f;
	protected DelayedTimer timer = null;
	/**
	 * Set on a back key down so that only the matching key up is intercepted.
	 */
	protected boolean backPressed = false;
	/**
	 * Extra milliseconds added to the 2500 ms cleanup delay; doConnect resets it to 0, and
	 * PrintMessageHandler raises it to 2000 for some results.
	 */
	protected int finishDelay = 0;

	private void log(String message) {
		AppUtil.logMessage("BluetoothPrintBaseActivity", message);
	}

	/**
	 * Lets the helper listener classes log under the same name as the activity.
	 */
	static void log(BaseActivity activity, String message) {
		activity.log(message);
	}

	protected void showOffsetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.text_offset_print));
		// The saved offset point is preselected, and OffsetPointSelectListener handles a new
		// choice.
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.list_offsetpoint),
				settings.getOffsetPoint(), new OffsetPointSelectListener(this));
		builder.setNegativeButton(getString(android.R.string.cancel), new CancelClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new OffsetDialogDismissListener(this));
	}

	/**
	 * Stops and forgets the timer so that CleanupCallback does not run for it.
	 */
	protected void cancelTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	protected abstract PrintData buildPrintParams();

	protected void postResult(int id, Bundle data) {
		// handler is set by initHandler during onCreate; posting before that throws
		// NullPointerException.
		Message msg = handler.obtainMessage(id);
		if (data != null) {
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	protected void showMessage(final String message) {
		AppUtil.showToast(this, message);
	}

	protected void doConnect(String name, String address) {
		log("doConnect:" + address);
		// Reset so that a delay left over from an earlier result does not lengthen cleanup after
		// this connection.
		finishDelay = 0;
		startReceiver();
		connectTask = new BluetoothConnectTask(handler, address);
		connectTask.setCallback(new ConnectCallback(this, name));
		connectTask.execute();
	}

	protected void showProgress(final String title, final String msg, final boolean canCancel) {
		// Replaces any current dialog. When canCancel is false the new dialog is only stored, not
		// shown, and onResume shows a stored dialog that is not showing. setCancelable(false)
		// applies in both cases.
		dismissProgress();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		if (canCancel) {
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Returns false after asking the user to turn Bluetooth on; the answer arrives through
	 * onActivityResult with requestCode.
	 */
	protected boolean checkBluetoothEnabled(final int requestCode) {
		boolean bluetoothEnabled = true;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, requestCode);
			bluetoothEnabled = false;
		}
		return bluetoothEnabled;
	}

	/**
	 * Returns true only when the bundle holds a non-empty Message. On success the message is a
	 * toast, otherwise an error dialog; a null bundle or an empty message shows nothing.
	 */
	protected boolean handleResult(Bundle data) {
		boolean hasResult = false;
		if (data != null) {
			String message = data.getString("Message");
			boolean success = data.getBoolean("PrintSuccess");
			if (!TextUtils.isEmpty(message)) {
				hasResult = true;
				if (success) {
					showMessage(message);
				} else {
					AppUtil.showErrorDialog(this, message);
				}
			}
		}
		return hasResult;
	}

	protected void doPreConnect(int mode) {
		log("doPreConnect:" + isIdle());
		// Nothing happens unless idle. With exactly one paired device it connects straight away
		// and releases the store here. With none or several it shows a dialog, and
		// DeviceListDismissListener releases the store when that dialog closes.
		if (isIdle()) {
			pendingMode = mode;
			DeviceListAdapter adapter = new DeviceListAdapter(this, R.layout.device_list_item);
			PairingStore finder = new PairingStore(BluetoothAdapter.getDefaultAdapter(),
					AppUtil.getAppDataPath(this));
			finder.refreshDevices();
			int devices = finder.getDeviceCount();
			if (devices == 1) {
				doConnect(finder.getDevice(0).getDeviceName(), finder.getDevice(0).getAddress());
				finder.release();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				if (devices > 1) {
					builder.setTitle(getString(R.string.text_devicelist));
					for (int i = 0; i < devices; i++) {
						adapter.add(finder.getDevice(i));
					}
					builder.setAdapter(adapter, new DeviceListSelectListener(this, adapter));
					builder.setNegativeButton(getString(android.R.string.cancel), new DeviceListCancelListener(this));
				} else {
					builder.setTitle(getString(R.string.text_error));
					builder.setIcon(R.drawable.ic_dialog_alert);
					builder.setMessage(getString(R.string.msg_no_pairing_device));
					builder.setPositiveButton(getString(android.R.string.ok), new DeviceListOkListener(this));
				}
				AlertDialog dialog = builder.create();
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnDismissListener(new DeviceListDismissListener(this, finder));
			}
		}
	}

	protected abstract boolean isPrintOperation();

	/**
	 * PrintSuccess is true only for a result of exactly 1. For example, 3 has bit 1 set and gets
	 * the success text, but PrintSuccess is false, so handleResult shows it in an error dialog.
	 */
	protected Bundle makeResultBundle(final int result) {
		Bundle data = new Bundle();
		String message = buildResultMessage(result);
		data.putString("Message", message);
		data.putBoolean("PrintSuccess", result == 1);
		return data;
	}

	protected void initSettings() {
		settings = new PrintSettings(this);
		density = getResources().getDisplayMetrics().density;
		initHandler();
	}

	/**
	 * Bit 1 set gives only the success text, and bit 2 set with bit 1 clear gives an empty string.
	 * Otherwise each set flag from 0x100 to 0x4000 adds one line in that order, joined by
	 * newlines, and the last three format the failure text with the flag value. For example, 0x300
	 * gives the jam text, a newline, then the head text. printTask must be non-null except when
	 * bit 2 is set and bit 1 is clear.
	 */
	protected String buildResultMessage(final int result) {
		String msg = "";
		if ((result & 1) == 1) {
			msg = getString(printTask.isDataPrint() ? R.string.msg_bluetooth_print_success : R.string.msg_bluetooth_tapefeed_success);
		} else if ((result & 2) != 2) {
			if ((result & 0x100) == 0x100) {
				if (msg.isEmpty()) {
					msg = getString(R.string.msg_bluetooth_print_error_jam);
				} else {
					msg += "\n" + getString(R.string.msg_bluetooth_print_error_jam);
				}
			}
			if ((result & 0x200) == 0x200) {
				if (msg.isEmpty()) {
					msg = getString(R.string.msg_bluetooth_print_error_head);
				} else {
					msg += "\n" + getString(R.string.msg_bluetooth_print_error_head);
				}
			}
			if ((result & 0x400) == 0x400) {
				if (msg.isEmpty()) {
					msg = getString(R.string.msg_bluetooth_print_error_cover);
				} else {
					msg += "\n" + getString(R.string.msg_bluetooth_print_error_cover);
				}
			}
			if ((result & 0x800) == 0x800) {
				if (msg.isEmpty()) {
					msg = getString(R.string.msg_bluetooth_print_error_other);
				} else {
					msg += "\n" + getString(R.string.msg_bluetooth_print_error_other);
				}
			}
			final int resId = printTask.isDataPrint() ? R.string.msg_bluetooth_print_failure : R.string.msg_bluetooth_tapefeed_failure;
			if ((result & 0x1000) == 0x1000) {
				if (msg.isEmpty()) {
					msg = getString(resId, 0x1000);
				} else {
					msg += "\n" + getString(resId, 0x1000);
				}
			}
			if ((result & 0x2000) == 0x2000) {
				if (msg.isEmpty()) {
					msg = getString(resId, 0x2000);
				} else {
					msg += "\n" + getString(resId, 0x2000);
				}
			}
			if ((result & 0x4000) == 0x4000) {
				if (msg.isEmpty()) {
					msg = getString(resId, 0x4000);
				} else {
					msg += "\n" + getString(resId, 0x4000);
				}
			}
		}
		return msg;
	}

	protected void initHandler() {
		handler = new PrintMessageHandler(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is swallowed on both down and up while a connect task or socket exists, and
		// backPressed makes sure an up is only intercepted after its own down was seen.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			if (!isIdle()) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK && backPressed) {
			backPressed = false;
			if (!isIdle()) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	protected void startPrintTask() {
		// The subclass supplies the record and payload; comm must already hold the open
		// connection.
		PrintData params = buildPrintParams();
		printTask = new PrintTask(handler, comm, params.getRecord(), params.getPayload());
		printTask.setCallback(new PrintTaskListener(this));
		printTask.execute();
	}

	protected void startTimer(final int delay) {
		timer = new DelayedTimer(delay, TimeUnit.MILLISECONDS);
		timer.setListener(new CleanupCallback(this));
		timer.start();
	}

	protected void startPrintFeed() {
		printTask = new PrintTask(handler, comm);	//no data
		// Completion goes to TapeFeedListener instead of PrintTaskListener.
		printTask.setCallback(new TapeFeedListener(this));
		printTask.execute();
	}

	protected void onPrintClick() {
		if (isIdle()) {
			// An offset print setting above 0 asks for the offset point before device selection.
			if (settings.getOffsetPrint() > 0) {
				showOffsetDialog();
			} else {
				doPreConnect(0);
			}
		}
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Detaches the button and cancel listeners from the dialog being dropped.
			progressDialog.setButton(null, (DialogInterface.OnClickListener) null);
			progressDialog.setOnCancelListener(null);
			progressDialog = null;
		}
	}

	/**
	 * Closes the protocol connection, then the socket, nulling each field even when close throws.
	 * It sleeps 50 ms between the two and 550 ms after, so the calling thread blocks for about 600
	 * ms.
	 */
	protected void closeConnections() {
		if (comm != null) {
			try {
				comm.close();
				log("closeBluetoothConnection:Comm");
			} catch (IOException e) {
				e.printStackTrace();
			}
			comm = null;
		}
		SystemClock.sleep(50);
		if (this.socket != null) {
			try {
				this.socket.close();
				log("##closeBluetoothConnection:socket##");
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.socket = null;
		}
		SystemClock.sleep(550);
	}

	/**
	 * Only drops the static references and does not cancel the tasks; after it, isIdle depends on
	 * socket alone.
	 */
	protected void clearTasks() {
		if (printTask != null) {
			printTask = null;
			log("initBluetoothTask:print");
		}
		if (connectTask != null) {
			connectTask = null;
			log("initBluetoothTask:connect");
		}
	}

	protected void stopTasks() {
		// A running print is cancelled and a non-cancelable disconnecting dialog is stored, titled
		// for print or tape feed. Otherwise only the connect attempt is cancelled and any existing
		// dialog gets the disconnecting text.
		if (printTask != null) {
			printTask.cancelTask();
			final int resId = printTask.isDataPrint() ? R.string.text_print : R.string.text_tapefeed;
			showProgress(getString(resId), getString(R.string.msg_bluetooth_disconnecting), false);
			log("stopBluetoothTask:print:" + getString(resId));
		} else if (connectTask != null) {
			connectTask.cancelConnect();
			if (progressDialog != null) {
				progressDialog.setMessage(getString(R.string.msg_bluetooth_disconnecting));
			}
			log("stopBluetoothTask:connect");
		}
	}

	protected void startReceiver() {
		receiver = new ConnectionLostReceiver(this, this);
	}

	protected void stopReceiver() {
		// The null check makes repeated calls harmless.
		if (receiver != null) {
			receiver.clearAbortBroadcast();
			unregisterReceiver(receiver);
			receiver = null;
			log("stopBluetoothReceiver");
		}
	}

	protected void onPrintFinished() {
		log("finishPrint:" + isFinishing());
		// When not finishing, cleanup runs after 2500 ms, or after 4500 ms when finishDelay is
		// 2000.
		if (isFinishing()) {
			clearTasks();
		} else {
			startTimer(2500 + finishDelay);
		}
	}

	protected void onDialogDismissed() {
		//nop
	}

	/**
	 * Called when a print ended with result 1; screens that keep a history override it.
	 */
	protected boolean saveHistory() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		// When destroyed without finishing, a cleanup timer is armed instead of the tasks being
		// cleared at once.
		onPrintFinished();
	}

	@Override
	protected void onPause() {
		super.onPause();
		log("onPause:" + isNotPrinting());
		// Once the tape has been fed, the tasks and receiver keep running through the pause.
		if (isNotPrinting()) {		//stop immediately if not tape feeding
			stopTasks();
			stopReceiver();
		}
		// When leaving for good, a pending timer is cancelled, and onPrintFinished then clears the
		// tasks immediately because isFinishing is true.
		if (isFinishing()) {
			cancelTimer();
			onPrintFinished();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows a dialog stored while paused, or one stored with canCancel false.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	protected boolean isIdle() {
		return socket == null && connectTask == null;
	}

	protected boolean isConnected() {
		return connectTask != null && printTask != null;
	}

	protected boolean isNotPrinting() {
		// True when there is no print task or its tape has not yet been fed.
		return printTask == null || !printTask.isTapeFed();
	}

	protected int getScreenLength() {
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Height in portrait, width in any other orientation.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
				display.getHeight() :
				display.getWidth();
	}

	protected String getTimestamp() {
		Date date = new Date();
		// kk is the hour from 1 to 24, so the midnight hour prints as 24. The result is always 14
		// digits.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddkkmmss");
		return fmt.format(date);
	}

	protected int getTapeColor() {
		TypedArray colors = getResources().obtainTypedArray(R.array.list_tapecolor_color_values);
		// getColor returns the fallback 0 when that index holds no color; the array must be
		// recycled after use.
		int color = colors.getColor(settings.getTapeColor(), 0);	//0 = default value
		colors.recycle();
		return color;
	}

	protected String getTapeWidth() {
		String[] widths = getResources().getStringArray(R.array.list_tapewidth);
		// The saved index must lie inside the array, or ArrayIndexOutOfBoundsException is thrown.
		return widths[settings.getTapeWidth()];
	}

	protected int getTapeMargin() {
		int width = getResources().getIntArray(R.array.list_tapewidth_dot_values)[settings.getTapeWidth()];
		// A dot width of 96 gives 16. An odd difference rounds down, so 97 gives 15.
		return (128 - width) / 2;
	}

	protected String getPrintDensity() {
		String[] density = getResources().getStringArray(R.array.list_printdensity);
		return density[settings.getPrintDensity()];
	}

	protected String getOffsetPrintText() {
		String[] offsetPrints = getResources().getStringArray(R.array.list_offsetprint);
		return offsetPrints[settings.getOffsetPrint()];
	}

	protected int getTapeLimitLine() {
		// Indexed by the same tape width setting as getTapeWidth.
		return getResources().getIntArray(R.array.list_tapewidth_limitline)[settings.getTapeWidth()];
	}

}
