package co.jp.dradania.vp.mepb10;

/**
 * Start and stop notifications, each with a variant that carries an int code.
 */
public interface StatusCallback {
	public void onStart();
	public void onStartCode(int code);
	public void onStop();
	public void onStopCode(int code);
}
