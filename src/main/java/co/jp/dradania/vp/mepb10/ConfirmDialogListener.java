/*
 * Dismisses the dialog on confirm, then posts message code 524288 to the activity's handler, a
 * code that TextInputHandler handles by finishing the activity.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class ConfirmDialogListener
        implements DialogInterface.OnClickListener {
    final TextInputActivity activity;

    ConfirmDialogListener(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        this.activity.handler.obtainMessage(524288).sendToTarget();
    }
}
