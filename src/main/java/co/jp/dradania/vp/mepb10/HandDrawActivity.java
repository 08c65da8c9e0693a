/*
 * Sets up a HandDrawView from the PrintStyle passed in, then wires the mode group, the three pen
 * buttons, and the clear and OK buttons to their listeners. The gesture detector calls
 * runPendingMode on a single tap. runPendingMode acts on the string resource id held in
 * pendingMode: it clears the drawing, or it returns the drawing to the caller and finishes.
 */
package co.jp.dradania.vp.mepb10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

/**
 * Hand drawing over the label. The label's look comes in the PrintStyle extra "ScreenSettingItem",
 * the drawing in AppUtil.handBitmap; OK hands the drawing back the same way, with its width in the
 * extra "HandDrawWidth".
 */
public class HandDrawActivity extends Activity {

	// Pen widths in logical pixels, selected by the three pen size controls.
	static int[] penWidths = {3, 6, 12};

	/**
	 * A string resource id: R.string.text_clear or android.R.string.ok selects an action. The
	 * initial 0, or any other value, makes runPendingMode do nothing.
	 */
	int pendingMode = 0;
	int penSelect = 0;
	GestureDetector gestureDetector;

	// Runs the clear or OK action that pendingMode names.
	void runPendingMode() {
		HandDrawView view = (HandDrawView) findViewById(R.id.view_handdraw);
		if (pendingMode == R.string.text_clear) {
			view.clearHand();
		} else if (pendingMode == android.R.string.ok) {
			// The static bitmap is set before finish, so it is already in place when the caller
			// handles the result.
			AppUtil.handBitmap = view.getHandBitmap();
			Intent intent = new Intent();
			intent.putExtra("HandDrawWidth", view.getDrawHandWidthEx());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handdraw);
		setTitle(R.string.text_handdraw);

		// The caller must supply this extra. Without it, style is null and the calls below throw.
		PrintStyle style = (PrintStyle) getIntent().getSerializableExtra("ScreenSettingItem");
		HandDrawView view = (HandDrawView) findViewById(R.id.view_handdraw);
		// The drawing area has a fixed size of 2400 by 128 logical pixels, whatever the style.
		view.setViewSize(2400, 128);
		view.setBkColor(style.getTapeColor());
		view.setTapeWidthOffset(style.getTapeMargin());
		view.setLimitLines(style.getLimitLines());
		view.setDrawCenter(style.isCenter());
		view.setBold(style.isBold());
		view.setItalic(style.isItalic());
		view.setText(style.getText(), style.getFontSize());
		// Only a drawing already held in AppUtil.handBitmap is loaded. When it is null, the view
		// is left as it is.
		if (AppUtil.handBitmap != null) {
			view.setHandBitmap(AppUtil.handBitmap);
		}
		view.setDrawHandWidth(style.getHandWidth());

		// HandDrawGestureListener turns each single tap into a call to runPendingMode.
		gestureDetector = new GestureDetector(this, new HandDrawGestureListener(this));

		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.hScrollView_handdraw);
		scrollView.setOnTouchListener(new DrawScrollTouchListener(this, scrollView));
		((RadioGroup) findViewById(R.id.radioGroup_mode)).setOnCheckedChangeListener(new DrawModeCheckedListener(this));
		findViewById(R.id.button_pen1).setOnFocusChangeListener(new PenSizeOneFocusListener(this, view));
		findViewById(R.id.button_pen2).setOnFocusChangeListener(new PenSizeTwoFocusListener(this, view));
		findViewById(R.id.button_pen3).setOnFocusChangeListener(new PenSizeThreeFocusListener(this, view));
		findViewById(R.id.button_clear).setOnTouchListener(new DrawClearTouchListener(this));
		findViewById(R.id.button_ok).setOnTouchListener(new DrawOkTouchListener(this));
		// The thin pen is the first choice; its focus listener sets the pen size.
		findViewById(R.id.button_pen1).requestFocus();
	}
}
