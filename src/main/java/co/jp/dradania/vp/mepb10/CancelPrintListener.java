package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class CancelPrintListener implements DialogInterface.OnCancelListener {
    final PrintTaskListener printTaskListener;

    CancelPrintListener(PrintTaskListener printListener) {
        printTaskListener = printListener;
    }

    /**
     * Runs when the dialog is cancelled without the button. It mirrors CancelPrintClickListener,
     * so both paths stop the print and end at the disconnecting progress.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        BaseActivity.log(printTaskListener.activity, "doPrint onCancel");

        BaseActivity.printTask.cancelTask();

        printTaskListener.activity.showProgress(
                printTaskListener.activity.getString(R.string.text_print),
                printTaskListener.activity.getString(R.string.msg_bluetooth_disconnecting),
                true);
    }
}
