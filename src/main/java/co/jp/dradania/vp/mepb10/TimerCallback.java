/*
 * DelayedTimer calls this once its delay expires, on its background thread.
 */
package co.jp.dradania.vp.mepb10;

public interface TimerCallback {
    public void onTimeout();
}
