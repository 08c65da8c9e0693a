/*
 * Cancel button for the device list dialog; it does nothing itself, and DeviceListDismissListener
 * then releases the store.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class DeviceListCancelListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;

	DeviceListCancelListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		//nop
	}

}
