/*
 * Screen that lists the paired printers held by PairingStore and lets a row tap open a rename
 * dialog. onCreate first builds the store from the default Bluetooth adapter and the app data
 * path, and only then fills the list. populateDeviceList refreshes the store and copies each
 * device, by index, into a new adapter. showRenameDialog fills an EditText with the current name
 * and uses the device address as the title. It passes the text field and the item to the save,
 * cancel and show listeners.
 */
package co.jp.dradania.vp.mepb10;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Lists the paired printers and renames them; the names are kept in pairing.xml by PairingStore.
 */
public class DeviceNameEditActivity extends Activity {

	PairingStore deviceManager;

	void logMessage(String message) {
		AppUtil.logMessage("DeviceNameEditActivity", message);
	}

	void populateDeviceList() {
		// The store is refreshed before the count is read, so the loop copies the current devices.
		deviceManager.refreshDevices();
		DeviceListAdapter adapter = new DeviceListAdapter(this, R.layout.device_list_item);
		for (int i = 0; i < deviceManager.getDeviceCount(); i++) {
			adapter.add(deviceManager.getDevice(i));
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DeviceItemClickListener(this));
	}

	void showRenameDialog(DeviceItem item) {
		EditText editText = new EditText(this);
		editText.setText(item.getDeviceName());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(item.getAddress());
		builder.setView(editText);
		builder.setPositiveButton(getString(android.R.string.ok), new DeviceNameSaveListener(this, editText, item));
		builder.setNegativeButton(getString(android.R.string.cancel), new DeviceNameCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DeviceNameShowListener(this, editText));
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		setTitle(R.string.text_devicename);
		// The store must exist before populateDeviceList, which reads from it on the next line.
		deviceManager = new PairingStore(BluetoothAdapter.getDefaultAdapter(), AppUtil.getAppDataPath(this));
		populateDeviceList();
	}
}
