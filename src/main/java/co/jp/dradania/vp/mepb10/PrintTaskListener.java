/*
 * Drives the activity's dialogs for a label print. A horizontal 0 to 100 progress with a cancel
 * button is shown while data is sent, and a printing message replaces it once sending reaches 100.
 * On finish, history is saved for result 1 and the result bundle is posted with type 65536. Both
 * cancel paths stop the task through BaseActivity.printTask.
 */
package co.jp.dradania.vp.mepb10;

import android.app.ProgressDialog;

class PrintTaskListener implements StatusCallback {
    final BaseActivity activity;

    PrintTaskListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onStart() {
        BaseActivity.log(activity, "doPrint onPreExecute");

        // Removes any earlier progress, such as the connecting one, before the determinate dialog
        // takes its place.
        activity.dismissProgress();

        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setTitle(activity.getString(R.string.text_print));
        activity.progressDialog.setMessage(activity.getString(R.string.msg_bluetooth_sending));
        activity.progressDialog.setMax(100);

        // The button and a back-press cancel both lead to the same stop-and-disconnect handling.
        activity.progressDialog.setButton(activity.getString(android.R.string.cancel), new CancelPrintClickListener(this));
        activity.progressDialog.setOnCancelListener(new CancelPrintListener(this));

        activity.progressDialog.show();
        activity.progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onProgress(int progress) {
        if (activity.progressDialog != null) {
            activity.progressDialog.setProgress(progress);
        }

        // PrintTask publishes 100 as the last block starts, so the message switches while that
        // block is still being sent.
        if (progress >= 100) {
            activity.showProgress(activity.getString(R.string.text_print),
                    activity.getString(R.string.msg_bluetooth_printing),
                    true);
        }
    }

    @Override
    public void onCancelled() {
        BaseActivity.log(activity, "doPrint onCancelled");
    }

    @Override
    public void onFinished(int result) {
        BaseActivity.log(activity, "doPrint onPostExecute:" + result);

        // 1 is PrintTask's success code; history is saved before the dialog is dismissed and the
        // result posted.
        if (result == 1) {
            activity.saveHistory();
        }

        activity.dismissProgress();
        activity.postResult(65536, activity.makeResultBundle(result));
    }
}
