/*
 * Opens an insecure RFCOMM socket to one Bluetooth address with the Serial Port Profile UUID on a
 * background thread, and hands the connected socket, or null, to a ConnectionCallback. state moves
 * from INIT to PRE_EXECUTE in onPreExecute, to CONNECTING in doInBackground, and to POST_EXECUTE
 * on completion. onCancelled reads state to decide whether it must post the failure message 8192
 * itself.
 */
package co.jp.dradania.vp.mepb10;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnectTask extends AsyncTask<Void, Void, BluetoothSocket> {

	/**
	 * The well-known Serial Port Profile service UUID.
	 */
	private final static UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// task states
	private static final int STATE_INIT = 0;
	private static final int STATE_PRE_EXECUTE = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_POST_EXECUTE = 3;

	private final BluetoothAdapter adapter;
	private final Handler handler;

	private int state;
	private BluetoothSocket socket;
	private ConnectionCallback callback;

	public BluetoothConnectTask(Handler handler, String address) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
		setState(STATE_INIT);
		BluetoothSocket sock = null;
		try {
			// If creating the socket throws, socket stays null and connectInBackground returns
			// null without connecting or posting anything.
			sock = adapter.getRemoteDevice(address).createInsecureRfcommSocketToServiceRecord(sppUuid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.socket = sock;
	}

	private void setState(int state) {
		this.state = state;
	}

	private void log(String message) {
		AppUtil.logMessage("BluetoothConnectionTask", message);
	}

	/**
	 * Waits 2000 ms before throwing; notifyCancel is handed to the exception.
	 */
	private void throwIfCancelled(final boolean notifyCancel) throws ConnectionCancelException {
		if (isCancelled()) {
			SystemClock.sleep(2000);
			throw new ConnectionCancelException(this, notifyCancel);
		}
	}

	private int getState() {
		return state;
	}

	private void sendMessage(final int what) {
		if (handler != null) {
			log("sendMessage:" + what);
			handler.obtainMessage(what).sendToTarget();
		}
	}
	
	private void closeSocket() {
		if (socket != null) {
			log("#closeBluetoothSocket###");
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	private void sendFailure() {
		sendMessage(8192);
	}

	private void checkCancelled() throws ConnectionCancelException {
		if (isCancelled()) {
			throw new ConnectionCancelException(this);
		}
	}

	/**
	 * Returns the socket only on success. A cancel found before or after connect always posts
	 * failure, while an IOException posts failure only if the task was cancelled; in both cases
	 * the socket is closed.
	 */
	protected BluetoothSocket connectInBackground(Void... params) {
		BluetoothSocket socket = null;
		setState(STATE_CONNECTING);
		if (this.socket != null) {		//bluetooth available
			if (adapter.isDiscovering()) {
				// Discovery is stopped first, because an active scan slows RFCOMM connections.
				adapter.cancelDiscovery();
			}
			// Make a connection to the BluetoothSocket
			try {
				checkCancelled();
				// This is a blocking call and will only return on a successful connection or an exception.
				log("connect start");
				this.socket.connect();
				log("connect end");
				throwIfCancelled(true);
				socket = this.socket;
			} catch (IOException e) {
				e.printStackTrace();
				log("IOException:" + e.getMessage());
				closeSocket();
				if (isCancelled()) {
					sendFailure();
				}
				socket = null;
			} catch (ConnectionCancelException e) {
				log("ConnectionCancelException");
				closeSocket();
				sendFailure();
				socket = null;
			}
		}
		return socket;
	}

	public void cancelConnect() {
		// cancel(false) does not interrupt the blocking connect; the cancel is only noticed by the
		// checks around it.
		cancel(false);
	}

	protected void onConnected(final BluetoothSocket result) {
		super.onPostExecute(result);
		setState(STATE_POST_EXECUTE);
		if (callback != null) {
			// result is null when the connection failed.
			callback.onConnectFinished(result);
		}
	}

	public void setCallback(ConnectionCallback callback) {
		this.callback = callback;
	}

	@Override
	protected BluetoothSocket doInBackground(Void... params) {
		return connectInBackground(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (callback != null) {
			callback.onConnectCancelled();
		}
		// A socket that connected but was never handed on is closed here.
		closeSocket();
		// Posts failure only when cancelled before doInBackground set CONNECTING; after that
		// point, connectInBackground posts any failure itself.
		if (getState() == STATE_PRE_EXECUTE) {
			sendFailure();
		}
	}

	@Override
	protected void onPostExecute(BluetoothSocket result) {
		onConnected(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		setState(STATE_PRE_EXECUTE);
		if (callback != null) {
			callback.onConnectStart();
		}
	}

}
