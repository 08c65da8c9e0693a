/*
 * Fires on the timer's background thread: logs the milliseconds since start, then calls the
 * listener, if any, off the UI thread.
 */
package co.jp.dradania.vp.mepb10;

class DelayedTimerTask
        implements Runnable {
    final DelayedTimer timer;

    DelayedTimerTask(DelayedTimer delayedTimer) {
        this.timer = delayedTimer;
    }

    @Override
    public void run() {
        this.timer.log("run:" + (System.currentTimeMillis() - this.timer.startTime));
        if (this.timer.listener != null) {
            this.timer.listener.onTimeout();
        }
    }
}
