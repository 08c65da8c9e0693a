/*
 * A touch on the OK control records OK as the activity's pending mode, then hands the event to the
 * activity's gesture detector.
 */
package co.jp.dradania.vp.mepb10;

import android.view.MotionEvent;
import android.view.View;

class DrawOkTouchListener implements View.OnTouchListener{
	
	final HandDrawActivity activity;
	
	DrawOkTouchListener(HandDrawActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Set before the detector sees the event, so any callback it fires during this call reads
		// this mode.
		activity.pendingMode = android.R.string.ok;
		activity.gestureDetector.onTouchEvent(event);
		return false;
	}
};
