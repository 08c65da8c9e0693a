/*
 * Finishes the activity once the dialog is dismissed; the context passed in must be an Activity,
 * or the cast fails.
 */
package co.jp.dradania.vp.mepb10;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class ContextDismissListener implements DialogInterface.OnDismissListener {

	private final Context context;

	ContextDismissListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		((Activity) context).finish();
	}

}
