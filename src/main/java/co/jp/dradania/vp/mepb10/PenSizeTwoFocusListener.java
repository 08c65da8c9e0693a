/*
 * When its pen size button gains focus, selects entry 1 of HandDrawActivity.penWidths, stores that
 * choice in the activity and applies it to the drawing view; losing focus changes nothing.
 */
package co.jp.dradania.vp.mepb10;

import android.view.View;

class PenSizeTwoFocusListener implements View.OnFocusChangeListener {
	
	final HandDrawActivity activity;
	private final HandDrawView view;
	
	PenSizeTwoFocusListener(HandDrawActivity activity, HandDrawView view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.penSelect = 1;
			view.setPenSize(HandDrawActivity.penWidths[activity.penSelect]);
		}
	}
}
