/*
 * Cancel button for the offset dialog; it does nothing itself, and dismissal then reaches
 * OffsetDialogDismissListener.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;

	CancelClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		//nop
	}

}
