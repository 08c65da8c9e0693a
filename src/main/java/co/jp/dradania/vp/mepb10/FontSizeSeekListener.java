/*
 * Turns seek bar moves into the activity's font size, redraws the preview with the current input
 * text at that size, and shows the new size in a label.
 */
package co.jp.dradania.vp.mepb10;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

class FontSizeSeekListener
        implements SeekBar.OnSeekBarChangeListener {
    final TextInputActivity activity;

    FontSizeSeekListener(TextInputActivity textInputActivity) {
        this.activity = textInputActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        EditText editText = (EditText) this.activity.findViewById(R.id.editText_input);
        HandDrawView handDrawView = (HandDrawView) this.activity.findViewById(R.id.view_canvas);
        // Re-reading the field means the redraw always uses the latest typed text.
        this.activity.text = editText.getText().toString();
        // The font size is the progress plus 30, so progress 0 gives 30 and progress 20 gives 50.
        this.activity.fontSize = seekBar.getProgress() + 30;
        handDrawView.setText(this.activity.text, this.activity.fontSize);
        ((TextView) this.activity.findViewById(R.id.textView_fontsize_value)).setText(Integer.toString(this.activity.fontSize));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
