/*
 * Button listener for a device-list dialog. It keeps the activity it was built with, but its click
 * handler takes no action of its own.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class DeviceListOkListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;

	DeviceListOkListener(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * OK on the no-paired-device error only closes the dialog.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		//nop
	}

}
