/*
 * Cancels the dialog on click, which also runs any cancel listener set on it; the activity itself
 * stays open.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class CancelDialogListener
        implements DialogInterface.OnClickListener {
    final TextInputActivity activity;

    CancelDialogListener(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
