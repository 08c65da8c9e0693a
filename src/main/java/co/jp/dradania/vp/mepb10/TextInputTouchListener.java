/*
 * Marks the print button as the touched view and passes the event to the activity's gesture
 * detector; returning false lets the view still handle the touch.
 */
package co.jp.dradania.vp.mepb10;

import android.view.MotionEvent;
import android.view.View;

class TextInputTouchListener implements View.OnTouchListener {

	final TextInputActivity activity;

	TextInputTouchListener(TextInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.touchedViewId = R.id.button_print;
		activity.gestureDetector.onTouchEvent(event);
		return false;
	}

}
