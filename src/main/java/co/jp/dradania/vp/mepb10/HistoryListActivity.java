/*
 * Shows the entries of a HistoryStore as a list, and the context menu of an entry can lock or
 * unlock it, open it or delete it. Opening returns the selected entry to the caller. For printing,
 * buildPrintParams renders the entry's label offscreen in a HandDrawView, merges the text and
 * hand-drawn layers, and packs the image into column bytes along with the entry's tape settings.
 * The store is created in onCreate before the first list refresh and released only when the
 * activity finishes.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.printer.protocol.LabelSettings;

import java.util.ArrayList;

/** 履歴/登録済みリストの画面クラス */
public class HistoryListActivity extends BaseActivity {

    HistoryStore store;

    /** 選択アイテム */
    TapeSettings selectedItem;
    /**
     * listPosition and listOffset restore the scroll position each time refreshList rebuilds the
     * list; removeItem resets them to the top.
     */
    int listPosition; // リスト位置
    int listOffset;   // リスト位置のオフセット

    /** 履歴/登録済みリストを画面に表示する */
    private void refreshList(){

        // The list view is rebuilt from scratch on each call, so changes in the store appear after
        // a toggle, a delete or a successful result.
        ArrayList<TapeSettings> list = store.getItems();

        LinearLayout listDisplayArea = (LinearLayout)findViewById(R.id.LinearLayout_history);
        listDisplayArea.removeAllViews();

        if( list.size() >0 ){

            HistoryListAdapter adapter = new HistoryListAdapter(getApplicationContext(),list);

            // リスト表示
            ListView listView = new ListView(this);
            listView.setScrollingCacheEnabled(false);
            listView.setDividerHeight(2);
            listDisplayArea.addView(listView);

            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            // リストアダプタを貼り込み
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // 選択位置がもしあれば設定
            listView.setSelectionFromTop(listPosition, listOffset);

            // 全体更新
            listView.invalidateViews();

            // リスナー登録
            listView.setOnItemClickListener(new HistoryItemClickListener(this));
            listView.setOnCreateContextMenuListener(new HistoryContextMenuListener(this));
        } else {
            TextView txtNoHistory = new TextView(this);
            txtNoHistory.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            txtNoHistory.setText(R.string.msg_no_hisotry);
            float density = getResources().getDisplayMetrics().density;
            // 16 multiplied by density gives the same physical size as 16 dp.
            txtNoHistory.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * density);
            listDisplayArea.addView(txtNoHistory);
        }
    }

    /** 結果をIntentに設定する */
    private void returnResult() {
        Intent intent = new Intent();
        // The caller receives the entry under the key HistoryItem.
        intent.putExtra("HistoryItem", selectedItem);
        setResult(RESULT_OK, intent);
        finish(); // そのまま閉じる
    }

    /** 履歴のアイテムステータスを変更する */
    private void toggleItemStatus(int position){
        // Flips the lock flag of selectedItem, 1 to 0 and any other value to 1, and writes it to
        // the entry at position, so selectedItem must be the entry at that position.
        store.setItemStatus(position, (selectedItem.getLock() == 1) ? 0 : 1);

        // 画面を更新
        refreshList();
    }

    /** 履歴のアイテムを削除する */
    private void removeItem(int position) {
        store.deleteItem(position);

        // リスト位置もクリア
        listPosition = 0;
        listOffset = 0;

        // 画面を更新
        refreshList();
    }

    @Override
    protected PrintData buildPrintParams() {
        PrintData job = new PrintData(this);

        // 履歴アイテムから情報抽出
        HandDrawView handDrawView = new HandDrawView(this);
        // A view that is never shown renders the label at a fixed logical size of 2400 by 128, in
        // NOHAND mode so it ignores touches.
        handDrawView.setLayoutParams(new LinearLayout.LayoutParams(2400, 128));
        handDrawView.setPenMode(HandDrawView.PEN_MODE_NOHAND);
        handDrawView.setViewSize(2400,128);
        handDrawView.setBkColor(selectedItem.getTapeColor());

        // テープ幅から印字位置オフセット用変数を取得
        int[] tapeWidthDotValues = getResources().getIntArray(R.array.list_tapewidth_dot_values);
        // The margin is half the height left over by the tape's dot width; e.g. a listed width of
        // 64 gives (128 - 64) / 2 = 32 rows at the top and bottom. getTapeWidth is an index into
        // the resource arrays.
        handDrawView.setTapeWidthOffset((128 - tapeWidthDotValues[selectedItem.getTapeWidth()]) / 2);
        // テープ幅毎のテキスト折り返しサイズ最適化用変数を取得
        int[] tapeWidthLimitLines = getResources().getIntArray(R.array.list_tapewidth_limitline);
        handDrawView.setLimitLines(tapeWidthLimitLines[selectedItem.getTapeWidth()]);

        // Bitmaps must exist before the redraws triggered below, and come after setViewSize so
        // they take the 2400 by 128 size; setDrawCenter must precede setText, which does the final
        // render with bold, italic and centring in place.
        handDrawView.initBitmaps();
        handDrawView.setBold(selectedItem.getBold() == 1);
        handDrawView.setItalic(selectedItem.getItalic() == 1);
        handDrawView.setDrawCenter(selectedItem.getDrawCenter() == 1);
        handDrawView.setText(selectedItem.getText(),selectedItem.getTextSize());

        // サムネイルの設定
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        else
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeFile(selectedItem.getHandDrawPath(), options);

        // Copies into a mutable bitmap because a decoded bitmap is immutable by default. A drawing
        // that cannot be read leaves the empty one from initBitmaps.
        if (bitmap != null)
            handDrawView.setHandBitmap(bitmap.copy(bitmap.getConfig(), true));

        handDrawView.setDrawHandWidth(selectedItem.getDrawHandWidth());

        // The print length is the larger of the rightmost black text column and the stored hand
        // width.
        int vw = handDrawView.getDrawWidthEx();
        Bitmap bmpPrintImage = Bitmap.createBitmap(vw, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpPrintImage);

        // Text goes down first and hand strokes over it, onto a transparent bitmap.
        canvas.drawBitmap(handDrawView.getTextBitmap(), 0, 0, null);
        canvas.drawBitmap(handDrawView.getHandBitmap(), 0, 0, null);

        // 縦8ドットを1バイトにまとめた印字データに変換
        int iIndex = 0;
        // Each 128-row column packs into 16 bytes, so the buffer holds width * 16 bytes in column
        // order.
        byte[] imageData = new byte[(bmpPrintImage.getWidth() * bmpPrintImage.getHeight()) / 8];
        for (int x = 0; x < bmpPrintImage.getWidth(); x++) {
            for (int y = 0; y < bmpPrintImage.getHeight(); y += 8) {
                byte bbyte = 0;
                for (int z = 0; z < 8; z++) {
                    // Bits fill from the top, so the first row of a group becomes the most
                    // significant bit; e.g. black only at rows 0 and 7 gives 10000001, 0x81. Only
                    // exact opaque black pixels set a bit.
                    bbyte = (byte) (bbyte << 1);
                    if (bmpPrintImage.getPixel(x, y + z) == Color.BLACK) {
                        bbyte += 1;
                    }
                }
                imageData[iIndex] = bbyte;
                iIndex++;
            }
        }

        job.setPayload(imageData);

        // PrintSettings設定
        this.settings.setTapeColor(selectedItem.getTapeColor());
        this.settings.setTapeWidth(selectedItem.getTapeWidth());
        this.settings.setPrintDensity(selectedItem.getPrintDensity());
        this.settings.setDrawCenter(selectedItem.getDrawCenter() == 1);

        LabelSettings label = new LabelSettings();

        label.printDensity = this.settings.getPrintDensity();
        // The offset margin applies only when offset printing is enabled.
        label.margin = (this.settings.isOffsetPrintEnabled() ? this.settings.getOffsetPoint() : 0);
        // The label length equals the image width in pixels.
        label.length = bmpPrintImage.getWidth();

        job.setRecord(label);

        return job;
    }

    @Override
    protected boolean isPrintOperation() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Request code 2 refreshes the list when the started activity reports success.
            case 2:
                if (resultCode == RESULT_OK) {
                    // 画面を更新
                    refreshList();
                }

                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isConsumed = true;

        // 選択されたアイテムの情報を取得
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch(item.getItemId()){
            case 0:// ステータス変更選択
                // Menu ids 0, 1 and 2 toggle the lock, open and delete; any other id goes to the
                // base class.
                toggleItemStatus(menuInfo.position);
                isConsumed = true;
                break;

            case 1: // 開く選択
                returnResult();
                isConsumed = true;
                break;

            case 2: // 削除選択
                removeItem(menuInfo.position);
                isConsumed = true;
                break;

            default:
                isConsumed = super.onContextItemSelected(item);
        }

        return isConsumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        setTitle(R.string.text_history);

        // 履歴ストア実体を生成
        store = new HistoryStore(AppUtil.getAppDataPath(getApplicationContext()));

        // 履歴リストを画面に表示
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The store is released only when the activity is finishing, so a pause that comes back
        // keeps it usable.
        if( isFinishing() ){
            // リリース
            store.release();
            store = null;
        }
    }
}
