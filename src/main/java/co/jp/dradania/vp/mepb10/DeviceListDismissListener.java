/*
 * Runs when a device dialog closes by any path: it notifies the activity, then releases the
 * PairingStore that doPreConnect kept open.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class DeviceListDismissListener implements DialogInterface.OnDismissListener {

	final BaseActivity activity;

	private final PairingStore finder;

	DeviceListDismissListener(BaseActivity activity, PairingStore finder) {
		this.activity = activity;
		this.finder = finder;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		activity.onDialogDismissed();
		finder.release();
	}

}
