/*
 * Turns message codes into calls on the text input activity. The no-argument Handler constructor
 * binds it to the creating thread's Looper, so each call runs on that thread. Most result codes
 * pass the message data to handleResult and then call onPrintFinished. Unknown codes go to the
 * base Handler.
 */
package co.jp.dradania.vp.mepb10;

import android.os.Handler;
import android.os.Message;

class TextInputHandler extends Handler {
    final TextInputActivity activity;

    TextInputHandler(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 524288: {
                this.activity.finish();
                break;
            }
            // Codes 8192, 65536 and 32768 run the same two steps; the return value of handleResult
            // is ignored for them.
            case 8192: {
                this.activity.handleResult(message.getData());
                this.activity.onPrintFinished();
                break;
            }
            case 131072: {
                this.activity.onPrintFinished();
                break;
            }
            case 4096: {
                // Only refreshes the length shown; it does not end printing.
                this.activity.updatePrintLength();
                break;
            }
            case 16384: {
                // This is the only case where handleResult's return value counts: onPrintFinished
                // runs only when it returns true.
                if (!this.activity.handleResult(message.getData())) break;
                this.activity.onPrintFinished();
                break;
            }
            case 65536: {
                this.activity.handleResult(message.getData());
                this.activity.onPrintFinished();
                break;
            }
            case 32768: {
                this.activity.handleResult(message.getData());
                this.activity.onPrintFinished();
                break;
            }
            default: {
                super.handleMessage(message);
            }
        }
    }
}
