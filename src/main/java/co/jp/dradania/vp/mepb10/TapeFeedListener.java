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

    /**
     * Left empty because a tape-feed PrintTask never publishes progress.
     */
    @Override
    public void onStartCode(int progress) {}

    @Override
    public void onStop() {
        BaseActivity.log(activity, "doTapeFeed onCancelled");
    }

    /**
     * Any result, success or error, ends the progress and is reported as 65536. There is no
     * success hook as in printing.
     */
    @Override
    public void onStopCode(int i) {
        BaseActivity.log(activity, "doTapeFeed onPostExecute:" + i);

        activity.dismissProgress();
        activity.postResult(65536, activity.makeResultBundle(i));
    }
}
