/*
 * Interface through which a connect task reports three things: that a Bluetooth connection attempt
 * has started, that it finished with a socket, or that it was cancelled.
 */
package co.jp.dradania.vp.mepb10;

import android.bluetooth.BluetoothSocket;

/**
 * All three callbacks are called on the UI thread from the task's AsyncTask hooks.
 */
public interface ConnectionCallback {

	public void onConnectStart();

	public void onConnectFinished(BluetoothSocket socket);

	public void onConnectCancelled();

}
