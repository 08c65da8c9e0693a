/*
 * Routes task messages to BaseActivity. Codes 8192, 32768 and 65536 show any result bundle and
 * finish, 16384 finishes only when a message was shown, and 131072 finishes without showing
 * anything. Codes 8192, 32768 and 131072 also set finishDelay to 2000 ms.
 */
package co.jp.dradania.vp.mepb10;

import android.os.Handler;
import android.os.Message;

class PrintMessageHandler extends Handler {

	final BaseActivity activity;

	PrintMessageHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			case 8192:
				activity.handleResult(msg.getData());
				activity.finishDelay = 2000;
				activity.onPrintFinished();
				break;

			case 16384:
				if (activity.handleResult(msg.getData())) {
					activity.onPrintFinished();
				}
				break;

			case 32768:
				activity.handleResult(msg.getData());
				activity.finishDelay = 2000;
				activity.onPrintFinished();
				break;

			case 65536:
				activity.handleResult(msg.getData());
				activity.onPrintFinished();
				break;

			case 131072:
				activity.finishDelay = 2000;
				activity.onPrintFinished();
				break;

			default:
				super.handleMessage(msg);
				break;
		}
	}

}
