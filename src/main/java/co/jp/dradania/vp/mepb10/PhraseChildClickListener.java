/*
 * On a tap on a phrase row, notifies the callback, then stores the chosen phrase and its text in
 * the activity. It prints at once if Bluetooth is ready.
 */
package co.jp.dradania.vp.mepb10;

import android.view.View;
import android.widget.ExpandableListView;

class PhraseChildClickListener
        implements ExpandableListView.OnChildClickListener {
    final PhraseListBaseActivity activity;

    PhraseChildClickListener(PhraseListBaseActivity phraseListBaseActivity) {
        this.activity = phraseListBaseActivity;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        this.activity.logMessage("onChildClick");
        if (this.activity.callback != null) {
            this.activity.callback.onChildClicked();
        }
        this.activity.selectedPhrase = this.activity.phraseIndex.getPhrase(groupPosition, childPosition);
        this.activity.phraseText = this.activity.selectedPhrase.getPhrase();
        // The selection is stored before this check so that onActivityResult, on request code 2,
        // can still print it later.
        if (this.activity.checkBluetoothEnabled(2)) {
            this.activity.onPrintClick();
        }
        return true;
    }
}
