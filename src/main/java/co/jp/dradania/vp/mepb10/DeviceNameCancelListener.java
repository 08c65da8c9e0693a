/*
 * Cancel handler of the device-name dialog; it does nothing itself, so the stored name stays as it
 * was.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class DeviceNameCancelListener implements DialogInterface.OnClickListener {

	final DeviceNameEditActivity activity;

	DeviceNameCancelListener(DeviceNameEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
