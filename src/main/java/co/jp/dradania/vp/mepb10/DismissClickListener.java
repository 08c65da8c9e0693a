/*
 * Closes the dialog when any of its buttons is pressed, ignoring which one; it keeps no state of
 * its own.
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, whichever button was pressed.
 */
class DismissClickListener implements
        android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        dialoginterface.dismiss();
    }

    DismissClickListener() {
    }
}
