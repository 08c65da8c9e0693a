package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class DeviceSelectListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    DeviceSelectListener(BaseActivity baseActivity) {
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
