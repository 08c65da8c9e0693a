/*
 * Opens the rename dialog of DeviceNameEditActivity for the DeviceItem in the tapped row.
 */
package co.jp.dradania.vp.mepb10;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {

	final DeviceNameEditActivity activity;

	DeviceItemClickListener(DeviceNameEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		// The cast requires the list's adapter to hold DeviceItem objects, as DeviceListAdapter
		// does.
		DeviceItem item = (DeviceItem) adapter.getItem(position);
		activity.showRenameDialog(item);
	};
}
