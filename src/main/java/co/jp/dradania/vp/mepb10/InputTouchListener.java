/*
 * Marks the input field as the touched view and passes the event to the gesture detector.
 * Returning false leaves focus and cursor handling to the field.
 */
package co.jp.dradania.vp.mepb10;

import android.view.MotionEvent;
import android.view.View;

class InputTouchListener
        implements View.OnTouchListener {
    final TextInputActivity activity;

    InputTouchListener(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.touchedViewId = R.id.editText_input;
        this.activity.gestureDetector.onTouchEvent(motionEvent);
        return false;
    }
}
