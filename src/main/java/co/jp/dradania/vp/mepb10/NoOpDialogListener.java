/*
 * Ignores the click. On a standard AlertDialog button the dialog still closes by itself, so this
 * acts as a plain close.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class NoOpDialogListener
        implements DialogInterface.OnClickListener {
    final TextInputActivity activity;

    NoOpDialogListener(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
