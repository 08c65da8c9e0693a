/*
 * Handles a pick in the offset-point list dialog. It stores the chosen row index as the offset
 * point, saves it at once, closes the dialog and then calls doPreConnect(0).
 */
package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class OffsetPointSelectListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    OffsetPointSelectListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        activity.settings.setOffsetPoint(which);
        activity.settings.saveOffsetPoint();
        dlg.dismiss();
        activity.doPreConnect(0);
    }
}
