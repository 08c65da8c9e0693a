/*
 * Routes a confirmed single tap to the TextInputActivity action that matches the view id in
 * touchedViewId: hand drawing, phrase, history, print, or the input field's own handler. An id
 * with no case does nothing. The method always returns false, so the event is never claimed as
 * consumed.
 */
package co.jp.dradania.vp.mepb10;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Acts on a single tap of the control that the touch listeners recorded in touchedViewId.
 */
class TextInputGestureListener
        extends GestureDetector.SimpleOnGestureListener {
    final TextInputActivity activity;

    TextInputGestureListener(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        switch (this.activity.touchedViewId) {
            case R.id.button_handdraw:
                this.activity.showHandDraw();
                break;
            case R.id.button_phrase:
                this.activity.showPhrase();
                break;
            case R.id.button_history:
                this.activity.showHistory();
                break;
            case R.id.button_print:
                this.activity.clickMenuPrint();
                break;
            case R.id.editText_input:
                // Unlike the button cases, this one passes the tap event on to a static method,
                // together with the activity.
                TextInputActivity.onInputTouch(this.activity, motionEvent);
                break;
            default:
                break;
        }
        return false;
    }
}
