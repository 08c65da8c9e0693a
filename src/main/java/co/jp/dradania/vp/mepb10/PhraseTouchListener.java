/*
 * Marks the phrase button as the touched view before feeding the event to the shared gesture
 * detector. Returning false lets the button's own click still fire.
 */
package co.jp.dradania.vp.mepb10;

import android.view.MotionEvent;
import android.view.View;

class PhraseTouchListener
        implements View.OnTouchListener {
    final TextInputActivity activity;

    PhraseTouchListener(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.touchedViewId = R.id.button_phrase;
        this.activity.gestureDetector.onTouchEvent(motionEvent);
        return false;
    }
}
