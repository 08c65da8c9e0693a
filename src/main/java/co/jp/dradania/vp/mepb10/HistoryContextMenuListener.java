/*
 * Builds the context menu for a history row. It records the pressed item and the list's scroll
 * position on the activity, then adds a Lock or Unlock entry and an Edit entry, plus a Delete
 * entry only for items that are not locked.
 */
package co.jp.dradania.vp.mepb10;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

class HistoryContextMenuListener implements
        android.view.View.OnCreateContextMenuListener {
    final HistoryListActivity activity;

    HistoryContextMenuListener(HistoryListActivity historylistactivity) {
        activity = historylistactivity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view,
            android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        ListView listview = (ListView) view;
        activity.selectedItem = (TapeSettings) listview
                .getItemAtPosition(adaptercontextmenuinfo.position);
        // Records the scroll position as the first visible row plus the pixel offset of the first
        // child's top edge.
        activity.listPosition = listview.getFirstVisiblePosition();
        activity.listOffset = listview.getChildAt(0).getTop();
        boolean locked;
        // Only a lock value of 1 counts as locked; any other value shows Lock and allows Delete.
        if (activity.selectedItem.getLock() == 1)
            locked = true;
        else
            locked = false;
        contextmenu.setHeaderTitle(R.string.contextmenu_menu);
        // Item ids are fixed: 0 for the lock toggle, 1 for Edit and 2 for Delete.
        contextmenu.add(0, 0, 0, locked ? activity.getString(R.string.text_unlock)
                : activity.getString(R.string.text_lock));
        contextmenu.add(0, 1, 0, activity.getString(R.string.contextmenu_edit));
        if (locked)
            return;
        else {
            contextmenu.add(0, 2, 0, R.string.contextmenu_delete);
            return;
        }
    }
}
