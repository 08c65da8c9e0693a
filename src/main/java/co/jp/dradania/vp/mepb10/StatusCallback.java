package co.jp.dradania.vp.mepb10;

/**
 * Start, progress, cancel and result notifications of a PrintTask.
 */
public interface StatusCallback {
	public void onStart();
	public void onProgress(int progress);
	public void onCancelled();
	public void onFinished(int result);
}
