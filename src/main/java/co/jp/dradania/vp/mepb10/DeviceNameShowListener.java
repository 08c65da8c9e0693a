/*
 * When the device-name dialog appears, asks the input method to show the soft keyboard for its
 * edit field and logs the result of that request.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class DeviceNameShowListener implements DialogInterface.OnShowListener {

	final DeviceNameEditActivity activity;
	private final EditText editText;
	
	DeviceNameShowListener(DeviceNameEditActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Requested in onShow because the field must be on screen first; SHOW_IMPLICIT is only a
		// hint, and the returned flag tells whether the request was taken.
		boolean shown = imm.showSoftInput(editText,
				InputMethodManager.SHOW_IMPLICIT);
		activity.logMessage("onShow:" + shown);
	}
}
