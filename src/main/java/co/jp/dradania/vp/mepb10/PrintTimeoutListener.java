/*
 * Adapts TimerCallback for one PrintTask, turning the timer's expiry into a message sent to that
 * task.
 */
package co.jp.dradania.vp.mepb10;

/**
 * On timeout, passes the fixed code 131072 to the owning PrintTask.
 */
class PrintTimeoutListener implements TimerCallback {
	
	final PrintTask owner;
	
	PrintTimeoutListener(PrintTask owner) {
		this.owner = owner;
	}

	@Override
	public void onTimeout() {
		owner.sendMessage(131072);
	}
}
