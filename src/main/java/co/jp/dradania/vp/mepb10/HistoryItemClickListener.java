package co.jp.dradania.vp.mepb10;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap on a history row by recording the tapped TapeSettings on the activity and printing
 * it when Bluetooth is on.
 */
class HistoryItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {
    final HistoryListActivity activity;

    HistoryItemClickListener(HistoryListActivity historylistactivity) {
        activity = historylistactivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        // The tapped item is recorded even when checkBluetoothEnabled(2) refuses, so selectedItem always
        // reflects the last tap.
        activity.selectedItem = (TapeSettings) adapterview.getAdapter()
                .getItem(position);
        if (activity.checkBluetoothEnabled(2))
            activity.onPrintClick();
    }
}
