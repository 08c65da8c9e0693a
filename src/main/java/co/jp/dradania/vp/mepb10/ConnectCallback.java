/*
 * Handles the stages of a Bluetooth connection attempt to one named device. When a socket arrives,
 * it stores it on the activity, wraps its streams in a PrinterConnection and starts the job that
 * pendingMode selects. A null socket or a stream error dismisses the progress and reports a
 * failure message instead.
 */
package co.jp.dradania.vp.mepb10;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.SystemClock;

import app.printer.protocol.PrinterConnection;

import java.io.IOException;

class ConnectCallback implements ConnectionCallback {
    final BaseActivity activity;
    private final String deviceName;

    ConnectCallback(BaseActivity baseActivity, String name) {
        activity = baseActivity;
        deviceName = name;
    }

    @Override
    public void onConnectStart() {
        BaseActivity.log(activity, "doConnect onPreExecute:" + deviceName);

        activity.showProgress(activity.getString(R.string.text_bluetooth_connection),
                activity.getString(R.string.msg_bluetooth_connecting, deviceName),
                true);
    }

    @Override
    public void onConnectFinished(BluetoothSocket socket) {
        BaseActivity.log(activity, "doConnect onPostExecute:" + socket);

        if (socket != null) {
            activity.socket = socket;

            // Stays null on success, so the finally posts 16384 without a bundle; only the catch
            // fills it with the failure message.
            Bundle errbundle = null;

            try {
                // If either stream call throws, comm is not assigned and no job starts.
                activity.comm = new PrinterConnection(activity.socket.getInputStream(), activity.socket.getOutputStream());
		SystemClock.sleep(500);

                // 0 starts a print and 1 a tape feed; any other value starts nothing but still
                // reaches the finally.
                if (activity.pendingMode == 0) {
                    activity.startPrintTask();
                }
                else if (activity.pendingMode == 1) {
                    activity.startPrintFeed();
                }
            }
            catch (IOException e) {
                e.printStackTrace();

                activity.dismissProgress();

                errbundle = new Bundle();
                errbundle.putString("Message", activity.getString(R.string.msg_bluetooth_connection_failure));
            }
            finally {
                // Runs after success and after IOException alike, so each non-null socket gives
                // one 16384 result.
                activity.postResult(16384, errbundle);
            }
        }
        else {
            activity.dismissProgress();

            Bundle bundle = new Bundle();
            bundle.putString("Message", activity.getString(R.string.msg_bluetooth_connection_failure));

            activity.postResult(16384, bundle);
        }
    }

    @Override
    public void onConnectCancelled() {
        // Only logs; the connecting progress is not dismissed here.
        BaseActivity.log(activity, "doConnect onCancelled");
    }
}
