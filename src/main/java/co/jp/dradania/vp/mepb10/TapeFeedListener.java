/*
 * Shows tape-feed progress when a feed task starts, and on finish dismisses it and posts the
 * result bundle with type 65536, as a print does but with no history saved. Progress updates are
 * ignored, since runTapeFeed publishes none, and a cancel is only logged.
 */
package co.jp.dradania.vp.mepb10;

class TapeFeedListener implements StatusCallback {
    final BaseActivity activity;

    TapeFeedListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onStart() {
        BaseActivity.log(activity, "doTapeFeed onPreExecute");

        activity.showProgress(activity.getString(R.string.text_tapefeed),
                activity.getString(R.string.msg_bluetooth_tapefeeding),
                true);
    }

    @Override
    public void onProgress(int progress) {}

    @Override
    public void onCancelled() {
        BaseActivity.log(activity, "doTapeFeed onCancelled");
    }

    @Override
    public void onFinished(int result) {
        BaseActivity.log(activity, "doTapeFeed onPostExecute:" + result);

        activity.dismissProgress();
        activity.postResult(65536, activity.makeResultBundle(result));
    }
}
