/*
 * Save handler of the device-name dialog: stores the typed name against the target device's
 * address, then refreshes the activity's device list.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;
import android.widget.EditText;

class DeviceNameSaveListener implements DialogInterface.OnClickListener {

	final DeviceNameEditActivity activity;

	private final EditText editText;
	private final DeviceItem target;
	
	DeviceNameSaveListener(DeviceNameEditActivity activity, EditText editText, DeviceItem target) {
		this.activity = activity;
		this.editText = editText;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is read at click time rather than when the listener was built, so it holds what
		// the user typed.
		this.activity.deviceManager.savePairing(
				editText.getText().toString(), target.getAddress());
		// Runs after saving, so the refreshed list shows the new name.
		activity.populateDeviceList();
	}
}
