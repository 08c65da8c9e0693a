/*
 * Lists the registered phrases in an expandable list built by the base class. When the first
 * context-menu item is chosen on a child row, it returns that phrase to the caller and closes.
 * onCreate creates the phrase index before populating the list and registers the menu callback
 * last.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;

/** 登録フレーズリストの画面クラス */
public class PhrasePresetListActivity extends PhraseListBaseActivity {
    private void setupCallback() {
        setCallback(new PhrasePresetMenuCallback(this));
    }

    void log(String message) {
        AppUtil.logMessage("PhrasePresetListActivity" , message );
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isConsumed;

        // The packed position tells a group row from a child row.
        int type = ExpandableListView.getPackedPositionType(
                ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition
        );

        if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // 子アイテム以外は親クラスで処理
            isConsumed = super.onContextItemSelected(item);

            return isConsumed;
        }

        switch (item.getItemId()) {
            case 0:
                Intent intent = new Intent();
                // phraseText is the inherited field holding the phrase to return, sent under the
                // key Phrase.
                intent.putExtra("Phrase", phraseText);
                // When this activity is hosted inside a parent activity, the result is set on the
                // parent; otherwise it is set on this activity.
                if( getParent() != null ) getParent().setResult(RESULT_OK, intent);
                else setResult(RESULT_OK, intent);
                finish();
                isConsumed = true; // 処理済み
                break;

            default:
                isConsumed = super.onContextItemSelected(item);
        }

        return isConsumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandablelistview);

        // 登録フレーズのストアを生成
        phraseIndex = new PhraseIndex(this, 0);

        // リストを表示
        populatePhraseList();

        // メニューコールバック登録
        setupCallback();
    }
}
