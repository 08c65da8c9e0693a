/*
 * Runs a one-shot callback after a fixed delay on its own background thread. start builds a fresh
 * single-thread scheduler and schedules a DelayedTimerTask, which reads the listener and startTime
 * from this object when it fires. stop cancels that task and shuts the scheduler down.
 */
package co.jp.dradania.vp.mepb10;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedTimer {
    private ScheduledExecutorService executor = null;
    private ScheduledFuture future = null;
    TimerCallback listener;
    long startTime = 0;
    private long delayAmount;
    private TimeUnit delayUnit;

    public DelayedTimer(long delay, TimeUnit unit) {
        this.delayAmount = delay;
        this.delayUnit = unit;
    }

    public void start() {
        // A second start without a stop in between replaces the executor and future references, so
        // stop can then reach only the latest one.
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.future = this.executor.schedule(new DelayedTimerTask(this), this.delayAmount, this.delayUnit);
        this.startTime = System.currentTimeMillis();
        this.log("start:" + this.delayAmount);
    }

    public void setListener(TimerCallback timerCallback) {
        this.listener = timerCallback;
    }

    public void log(String message) {
        AppUtil.logMessage("SingleScheduledExecutorService", message);
    }

    /**
     * Does nothing before start or after an earlier stop. cancel(true) interrupts the callback if
     * it is already running.
     */
    public void stop() {
        if (this.executor != null) {
            if (this.future != null) {
                this.future.cancel(true);
            }
            this.executor.shutdown();
            this.future = null;
            this.executor = null;
            this.log("stop");
        }
    }
}
