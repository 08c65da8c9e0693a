/*
 * Maps the checked button of the drawing mode group to a pen mode on HandDrawView: drawing,
 * eraser, or scrolling with no drawing.
 */
package co.jp.dradania.vp.mepb10;

import android.graphics.Color;
import android.widget.RadioGroup;

class DrawModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final HandDrawActivity activity;

	DrawModeCheckedListener(HandDrawActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		HandDrawView view = (HandDrawView) activity.findViewById(R.id.view_handdraw);
		switch (checkedId) {
		case R.id.radio_draw:
			// Drawing resets the pen colour to black; the eraser and scroll cases leave the colour
			// as it was.
			view.setPenColor(Color.BLACK);
			view.setPenMode(HandDrawView.PEN_MODE_WRITEPEN);
			break;

		case R.id.radio_eraser:
			view.setPenMode(HandDrawView.PEN_MODE_ERASER);
			break;

		case R.id.radio_scroll:
			view.setPenMode(HandDrawView.PEN_MODE_NOHAND);
			break;

		// Any other id changes nothing.
		default:
			break;
		}
	}
}
