/*
 * Gesture listener that passes every single tap-up to the activity's runPendingMode. It returns
 * false, so it never claims the event as handled.
 */
package co.jp.dradania.vp.mepb10;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A single tap on the clear or OK button runs the action its touch listener left in pendingMode.
 */
class HandDrawGestureListener extends GestureDetector.SimpleOnGestureListener {

	final HandDrawActivity activity;

	HandDrawGestureListener(HandDrawActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		activity.runPendingMode();
		return false;
	}
}
