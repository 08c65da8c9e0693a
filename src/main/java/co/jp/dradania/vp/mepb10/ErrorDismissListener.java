/*
 * Dismiss listener that does nothing on dismissal.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {

	@Override
	public void onDismiss(final DialogInterface dialog) {
		//empty
	}

}
