/*
 * OK button handler that just closes its dialog.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
	}

}
