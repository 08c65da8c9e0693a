/*
 * Forwards the offset dialog's dismissal to onDialogDismissed, which does nothing unless a
 * subclass overrides it.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class OffsetDialogDismissListener implements DialogInterface.OnDismissListener {

	final BaseActivity activity;

	OffsetDialogDismissListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		activity.onDialogDismissed();
	}

}
