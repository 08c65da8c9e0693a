/*
 * Sends touches on the horizontal scroll container either to the scroller or to the drawing
 * canvas, depending on which mode button is checked.
 */
package co.jp.dradania.vp.mepb10;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

class DrawScrollTouchListener implements View.OnTouchListener {
	final HandDrawActivity activity;
	private final HorizontalScrollView scrollView;
	
	DrawScrollTouchListener(HandDrawActivity activity, HorizontalScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// スクロールバータッチ時の処理
		RadioGroup rG = (RadioGroup) activity.findViewById(R.id.radioGroup_mode);
		int id = rG.getCheckedRadioButtonId();
		// In scroll mode, false lets the scroll view handle the touch itself.
		if (id == R.id.radio_scroll) {
			// スクロールバー処理を返す
			return false;
		}
		else {
			// 手書きキャンバス処理
			float touchPositionX = event.getX();
			float touchPositionY = event.getY();
			// Touch X is relative to the visible area; adding the scroll offset gives the canvas
			// coordinate. For example, a touch at x 100 with the view scrolled by 300 lands at
			// canvas x 400. Y needs no change because scrolling is horizontal only.
			float scrollPositionX = (touchPositionX + scrollView.getScrollX());
			event.setLocation(scrollPositionX, touchPositionY);

			// 手書き画面にイベント送信
			HandDrawView drawCanvas = (HandDrawView) activity.findViewById(R.id.view_handdraw);

			// The event is changed in place, so anything that handles it after this call sees the
			// shifted X.
			return drawCanvas.onTouchEvent(event);
		}
	}
}
