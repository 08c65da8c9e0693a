/*
 * Turns a Bluetooth ACL disconnect broadcast into stopping the activity's tasks and showing an
 * error dialog. The constructor registers the receiver, so creating one starts listening. A
 * disconnect of any device triggers it, but only while the activity still reports a connection.
 */
package co.jp.dradania.vp.mepb10;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class ConnectionLostReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    public ConnectionLostReceiver(BaseActivity baseActivity, Context context) {
        activity = baseActivity;
        context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isConnected()) {
            BaseActivity.log(activity, "onReceive:alive");
            activity.stopTasks();
            AppUtil.showErrorDialog(activity, activity.getString(R.string.msg_bluetooth_connection_lost));
        }
    }
}
