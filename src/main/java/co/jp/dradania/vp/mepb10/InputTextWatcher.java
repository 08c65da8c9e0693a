/*
 * Keeps the activity's stored text, its change hook and the drawing preview in step with each edit
 * of the input field; only onTextChanged does any work.
 */
package co.jp.dradania.vp.mepb10;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class InputTextWatcher
        implements TextWatcher {
    final TextInputActivity activity;
    private final EditText inputField;

    InputTextWatcher(TextInputActivity textInputActivity, EditText editText) {
        this.activity = textInputActivity;
        this.inputField = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The text is stored before onInputTextChanged runs, so the activity's state already matches
        // the argument.
        this.activity.text = this.inputField.getText().toString();
        // onInputTextChanged is static and takes the activity explicitly. The preview then redraws
        // at the activity's current font size, which the seek bar listener sets.
        TextInputActivity.onInputTextChanged(this.activity, this.activity.text);
        ((HandDrawView) this.activity.findViewById(R.id.view_canvas)).setText(this.activity.text, this.activity.fontSize);
    }
}
