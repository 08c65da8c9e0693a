/*
 * Adds a single item to the context menu of phrase rows in the preset list. Group headers get no
 * title or items, and child taps need nothing extra.
 */
package co.jp.dradania.vp.mepb10;

import android.view.ContextMenu;
import android.widget.ExpandableListView;

class PhrasePresetMenuCallback
        implements PhraseContextMenuCallback {
    final PhrasePresetListActivity activity;

    PhrasePresetMenuCallback(PhrasePresetListActivity phrasePresetListActivity) {
        this.activity = phrasePresetListActivity;
    }

    @Override
    public void onChildClicked() {
    }

    @Override
    public void onContextMenuCreated(ContextMenu contextMenu, ContextMenu.ContextMenuInfo contextMenuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo expandableListContextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo)contextMenuInfo;
        if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == ExpandableListView.getPackedPositionType(expandableListContextMenuInfo.packedPosition)) {
            this.activity.log("onCreateContextMenu Child");
            contextMenu.setHeaderTitle(R.string.contextmenu_menu);
            // Group 0, item id 0, order 0. A menu selection handler sees item id 0 for this entry.
            contextMenu.add(0, 0, 0, R.string.contextmenu_copy_textinput);
        }
    }
}
