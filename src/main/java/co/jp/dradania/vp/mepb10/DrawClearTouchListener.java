/*
 * A touch on the clear control records clear as the activity's pending mode, then passes the event
 * to the activity's gesture detector.
 */
package co.jp.dradania.vp.mepb10;

import android.view.MotionEvent;
import android.view.View;

class DrawClearTouchListener implements View.OnTouchListener{
	
	final HandDrawActivity activity;
	
	DrawClearTouchListener(HandDrawActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.pendingMode = R.string.text_clear;
		activity.gestureDetector.onTouchEvent(event);
		// Returning false lets the touched view handle the event too.
		return false;
	}
};
