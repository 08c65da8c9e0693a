/*
 * Turns a row tap in the paired-device dialog into a connection. It looks up the tapped DeviceItem
 * in the adapter and asks the activity to connect by that device's name and address.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class DeviceListSelectListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	private final DeviceListAdapter adapter;

	DeviceListSelectListener(BaseActivity activity, DeviceListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// which is the tapped row, indexing the devices in the order they were added to the
		// adapter.
		DeviceItem device = (DeviceItem) adapter.getItem(which);
		// The dialog is dismissed before doConnect is called.
		dialog.dismiss();
		activity.doConnect(device.getDeviceName(), device.getAddress());
	}

}
