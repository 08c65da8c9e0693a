/*
 * Builds the context menu for a long-pressed phrase list entry. It unpacks the list position,
 * records the phrase when the press was on a child row, then hands the menu to the activity's
 * callback to fill.
 */
package co.jp.dradania.vp.mepb10;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

class PhraseContextMenuListener
        implements View.OnCreateContextMenuListener {
    final PhraseListBaseActivity activity;

    PhraseContextMenuListener(PhraseListBaseActivity phraseListBaseActivity) {
        this.activity = phraseListBaseActivity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // The cast relies on the menu coming from an ExpandableListView, which supplies this menu
        // info type.
        ExpandableListView.ExpandableListContextMenuInfo expandableListContextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo)contextMenuInfo;
        // A long press on a group header keeps the earlier selection but
        // still reaches the callback.
        if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == ExpandableListView.getPackedPositionType(expandableListContextMenuInfo.packedPosition)) {
            // The packed position holds both indexes; for example, the third phrase of the first
            // group unpacks to group 0, child 2, which then indexes PhraseIndex pages.
            this.activity.selectedPhrase = this.activity.phraseIndex.getPhrase(ExpandableListView.getPackedPositionGroup(expandableListContextMenuInfo.packedPosition), ExpandableListView.getPackedPositionChild(expandableListContextMenuInfo.packedPosition));
            this.activity.phraseText = this.activity.selectedPhrase.getPhrase();
        }
        if (this.activity.callback != null) {
            this.activity.callback.onContextMenuCreated(contextMenu, contextMenuInfo);
        }
    }
}
