package co.jp.dradania.vp.mepb10;

import android.content.DialogInterface;

class CancelPrintClickListener implements DialogInterface.OnClickListener {
    final PrintTaskListener printTaskListener;

    CancelPrintClickListener(PrintTaskListener printListener) {
        printTaskListener = printListener;
    }

    /**
     * Mirrors CancelPrintListener, so the button and a dialog cancel behave alike: stop the print,
     * then show the disconnecting progress.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity.log(printTaskListener.activity, "doPrint onClick");

        BaseActivity.printTask.cancelTask();

        printTaskListener.activity.showProgress(
                printTaskListener.activity.getString(R.string.text_print),
                printTaskListener.activity.getString(R.string.msg_bluetooth_disconnecting),
                true);
    }
}
