package co.jp.dradania.vp.mepb10;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Handles a tap on a history row by recording the tapped TapeSettings on the activity and opening
 * it when the activity allows.
 */
class HistoryItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {
    final HistoryListActivity activity;

    HistoryItemClickListener(HistoryListActivity historylistactivity) {
        activity = historylistactivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // The tapped item is recorded even when canExecute(2) refuses, so selectedItem always
        // reflects the last tap.
        activity.selectedItem = (TapeSettings) ((Adapter) adapterview.getAdapter())
                .getItem(i);
        if (activity.canExecute(2))
            activity.openSelectedItem();
    }
}
