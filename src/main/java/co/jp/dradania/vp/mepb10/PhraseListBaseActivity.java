/*
 * Base screen for phrase lists. populatePhraseList fills an ExpandableListView from the
 * PhraseIndex a subclass sets, and child taps or long presses store the chosen phrase in
 * selectedPhrase and phraseText. buildPrintParams renders that phrase off screen with
 * HandDrawView, then packs the image into a 1-bit column payload plus LabelSettings. A callback
 * lets subclasses add context menu items, and onDestroy releases the index.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import app.printer.protocol.LabelSettings;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PhraseListBaseActivity
extends BaseActivity {
    /**
     * The list listeners write phraseText and selectedPhrase, and buildPrintParams reads them, so
     * a phrase must be selected before printing.
     */
    protected String phraseText = "";
    protected PhraseIndex phraseIndex = null;
    protected PhraseItem selectedPhrase = null;
    /**
     * Optional. When it is null, child taps and context menus get no extra handling.
     */
    PhraseContextMenuCallback callback = null;

    void logMessage(String message) {
        AppUtil.logMessage("PhraseListBaseActivity", message);
    }

    protected void populatePhraseList() {
        String[] phrases;
        String[] titles;
        int group;
        ArrayList<HashMap<String, String>> groupData = new ArrayList<HashMap<String, String>>();
        ArrayList<ArrayList<HashMap<String, String>>> childData = new ArrayList<ArrayList<HashMap<String, String>>>();
        // A null title array leaves both lists empty, so the adapter shows an empty list.
        if (null != (titles = this.loadGroupTitles())) {
            group = 0;
            while (group < titles.length) {
                HashMap<String, String> groupMap = new HashMap<String, String>();
                groupMap.put("Title", titles[group]);
                groupData.add(groupMap);
                if (null == (phrases = this.loadGroupPhrases(group))) {
                    // A group that cannot be read empties the whole list
                    groupData.clear();
                    childData.clear();
                    break;
                }
                ArrayList<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < phrases.length; ++i) {
                    HashMap<String, String> childMap = new HashMap<String, String>();
                    childMap.put("Title", titles[group]);
                    childMap.put("Phrase", phrases[i]);
                    children.add(childMap);
                }
                childData.add(children);
                ++group;
            }
        }
        // Both levels use phrase_list_item and bind a single key to text1: "Title" for group rows
        // and "Phrase" for child rows.
        SimpleExpandableListAdapter simpleExpandableListAdapter = new SimpleExpandableListAdapter(this, groupData, R.layout.phrase_list_item, new String[]{"Title"}, new int[]{android.R.id.text1}, childData, R.layout.phrase_list_item, new String[]{"Phrase"}, new int[]{android.R.id.text1});
        ExpandableListView expandableListView = (ExpandableListView)this.findViewById(R.id.expandableListView);
        expandableListView.setAdapter(simpleExpandableListAdapter);
        // The listeners are attached here rather than in onCreate, so rows respond only after
        // populatePhraseList has run.
        expandableListView.setOnChildClickListener(new PhraseChildClickListener(this));
        expandableListView.setOnCreateContextMenuListener(new PhraseContextMenuListener(this));
    }

    /**
     * Overridable hook, as is loadGroupPhrases. The default reads phraseIndex, which must be
     * non-null by then.
     */
    protected String[] loadGroupTitles() {
        return this.phraseIndex.getGroupTitles();
    }

    protected void releaseIndex() {
        if (this.phraseIndex != null) {
            this.phraseIndex.clear();
            this.phraseIndex = null;
        }
    }

    @Override
    protected PrintData buildPrintParams() {
        // Needs selectedPhrase to be non-null. Its bold, italic and per-tape-width font sizes
        // drive the rendering.
        PrintData printJob = new PrintData(this);
        HandDrawView v = new HandDrawView(this);
        // Renders into a 2400 by 128 view. The height of 128 matches the bitmap below and divides
        // into 16 bytes per column.
        v.setLayoutParams(new LinearLayout.LayoutParams(2400, 128));
        v.setPenMode(HandDrawView.PEN_MODE_NOHAND);
        v.setViewSize(2400, 128);
        v.setBkColor(this.getTapeColor());
        v.setTapeWidthOffset(this.getTapeMargin());
        v.setLimitLines(getTapeLimitLine());
        v.initBitmaps();
        v.setBold(this.selectedPhrase.getBold() == 1);
        v.setItalic(this.selectedPhrase.getItalic() == 1);
        v.setDrawCenter(true);
        // Only tape width settings 0, 1 and 2 choose a size, and any other value leaves 0; for
        // example, setting 1 uses the phrase's tapeWidth12 value.
        int fontSize = 0;
        switch (settings.getTapeWidth()) {
            case 0: {
                fontSize = this.selectedPhrase.getTapeWidths().tapeWidth9;
                break;
            }
            case 1: {
                fontSize = this.selectedPhrase.getTapeWidths().tapeWidth12;
                break;
            }
            case 2: {
                fontSize = this.selectedPhrase.getTapeWidths().tapeWidth18;
                break;
            }
        }
        v.setText(this.phraseText, fontSize);
        // The bitmap is only as wide as the drawn text, so the label length follows the text, not
        // the 2400-pixel view.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawWidthEx(), 128, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(v.getTextBitmap(), 0.0f, 0.0f, null);
        // For example, a 300-pixel-wide image gives 300 × 128 / 8 = 4800 bytes.
        byte[] bytePayload = new byte[bitmap.getWidth() * bitmap.getHeight() / 8];
        int pos = 0;
        // Column by column, 8 vertical pixels per byte, black pixels as 1 bits
        for (int i = 0; i < bitmap.getWidth(); ++i) {
            for (int j = 0; j < bitmap.getHeight(); j += 8) {
                int bits = 0;
                for (int k = 0; k < 8; ++k) {
                    // Shifting before testing puts the first pixel of each group of 8 in the high
                    // bit. Only opaque black sets it, and any other colour, including translucent
                    // black, stays 0.
                    bits = (byte)(bits << 1);
                    if (bitmap.getPixel(i, j + k) != Color.BLACK) continue;
                    bits = (byte)(bits + 1);
                }
                // For example, two black pixels followed by six white ones build binary 11000000,
                // stored as the byte 0xC0 (-64).
                bytePayload[pos] = (byte)bits;
                ++pos;
            }
        }
        printJob.setPayload(bytePayload);
        LabelSettings label = new LabelSettings();
        label.printDensity = settings.getPrintDensity();
        // Uses the configured offset only when offset printing is on; otherwise the margin is 0.
        label.margin = settings.isOffsetPrintEnabled() ? settings.getOffsetPoint() : 0;
        // The length equals the image width, one 16-byte column per unit.
        label.length = bitmap.getWidth();
        printJob.setRecord(label);
        return printJob;
    }

    public void setCallback(PhraseContextMenuCallback phraseContextMenuCallback) {
        this.callback = phraseContextMenuCallback;
    }

    @Override
    protected boolean isPrintOperation() {
        return true;
    }

    protected String[] loadGroupPhrases(int group) {
        return this.phraseIndex.getGroupPhrases(group);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request code 2 matches checkBluetoothEnabled(2) in the child click listener. Printing
            // resumes only on RESULT_OK.
            case 2: {
                if (RESULT_OK != resultCode) break;
                this.onPrintClick();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.logMessage("onDestroy");
        // releaseIndex does nothing when the index is already null, so calling it twice does no
        // harm.
        this.releaseIndex();
    }
}
