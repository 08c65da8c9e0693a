/*
 * Timer callback that tears down a finished print in order: receiver, connections, progress
 * dialog, then task references.
 */
package co.jp.dradania.vp.mepb10;

class CleanupCallback implements TimerCallback {

	final BaseActivity activity;

	CleanupCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeout() {
		activity.stopReceiver();
		activity.closeConnections();
		activity.dismissProgress();
		activity.clearTasks();
	}

}
