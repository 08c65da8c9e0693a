/*
 * Thrown inside BluetoothConnectTask to leave the connect path when cancelled; the second
 * constructor's handleCancel call does nothing.
 */
package co.jp.dradania.vp.mepb10;

class ConnectionCancelException extends Exception {

	final BluetoothConnectTask task;

	public ConnectionCancelException(BluetoothConnectTask task) {
		super();
		this.task = task;
	}

	public ConnectionCancelException(BluetoothConnectTask task, final boolean notifyCancel) {
		super();
		this.task = task;
		handleCancel(notifyCancel);
	}

	public void handleCancel(final boolean notifyCancel) {
		//nop
	}
}
