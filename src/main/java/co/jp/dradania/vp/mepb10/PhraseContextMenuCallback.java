/*
 * Lets a phrase list screen react to child taps and add its own context menu items.
 */
package co.jp.dradania.vp.mepb10;

import android.view.ContextMenu;

public interface PhraseContextMenuCallback {
    public void onChildClicked();

    public void onContextMenuCreated(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo);
}
