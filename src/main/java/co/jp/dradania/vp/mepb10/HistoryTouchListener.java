/*
 * Marks the history button as the touched view, then feeds the event to the shared gesture
 * detector. Returning false keeps the button's normal click handling.
 */
package co.jp.dradania.vp.mepb10;

import android.view.MotionEvent;
import android.view.View;

class HistoryTouchListener
        implements View.OnTouchListener {
    final TextInputActivity activity;

    HistoryTouchListener(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.touchedViewId = R.id.button_history;
        this.activity.gestureDetector.onTouchEvent(motionEvent);
        return false;
    }
}
