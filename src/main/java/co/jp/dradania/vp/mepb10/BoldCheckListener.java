/*
 * Passes the bold check box state straight to the drawing view, so the preview switches between
 * bold and regular text each time the box is toggled.
 */
package co.jp.dradania.vp.mepb10;

import android.widget.CompoundButton;

class BoldCheckListener
        implements CompoundButton.OnCheckedChangeListener {
    final TextInputActivity activity;
    private final HandDrawView canvas;

    BoldCheckListener(TextInputActivity textInputActivity, HandDrawView handDrawView) {
        this.activity = textInputActivity;
        this.canvas = handDrawView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.canvas.setBold(isChecked);
    }
}
