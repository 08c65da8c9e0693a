/*
 * Loads a two-level phrase catalogue from the app's assets, all inside the constructor. The type
 * picks an index file name from a string resource. loadIndex parses that file into TitledFileItem
 * entries, and loadPages then loads one PhraseGroup per entry in the same order, so a group
 * position means the same thing in items and in pages. Lookups index pages by group and child
 * position. After clear, both lists are null.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhraseIndex {
    /**
     * items holds the parsed index entries. pages holds the PhraseGroup for the entry at the same
     * position.
     */
    private ArrayList items = null;
    private ArrayList pages = null;
    private Context context = null;
    private String baseDir;
    private String indexFileName;

    public PhraseIndex(Context context, int type) {
        ArrayList<PhraseGroup> pageList;
        this.context = context;
        this.items = new ArrayList();
        this.pages = pageList = new ArrayList();
        // Types 0 and 1 read their index file name from different string resources, and each has a
        // fixed asset name used if the resource gives null.
        if (0 == type) {
            this.baseDir = "";
            this.indexFileName = context.getString(R.string.fix_index);
            if (this.indexFileName == null) {
                this.indexFileName = "PP_INDEX_EN.xml";
            }
        } else if (1 == type) {
            this.baseDir = "";
            this.indexFileName = context.getString(R.string.timestp_index);
            if (this.indexFileName == null) {
                this.indexFileName = "PT_INDEX_EN.xml";
            }
        }
        // loadIndex must run first, because loadPages reads the entries it fills. Neither return
        // value is checked, so a failed load just leaves fewer groups or none.
        this.loadIndex(type);
        this.loadPages(type);
    }

    private boolean parseIndex(InputStream inputStream) {
        boolean inIndex = false;
        boolean found = false;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            do {
                int eventType;
                if (XmlPullParser.END_DOCUMENT == (eventType = xmlPullParser.next())) {
                    break;
                }
                // Events whose name is an empty string are skipped. Events with no name, such as
                // text, carry on to the tag checks.
                if (xmlPullParser.getName() != null && xmlPullParser.getName().length() <= 0) continue;
                // Item tags count only after this start tag has been seen. Nothing resets inIndex
                // at the matching end tag.
                if (XmlPullParser.START_TAG == eventType && "PharseIndex".equals(xmlPullParser.getName())) {
                    inIndex = true;
                    continue;
                }
                if (!inIndex) continue;
                if (XmlPullParser.START_TAG == eventType && "Item".equals(xmlPullParser.getName())) {
                    TitledFileItem titledFileItem = new TitledFileItem();
                    titledFileItem.parseItem(xmlPullParser, "Item");
                    this.items.add(titledFileItem);
                    found = true;
                }
            } while (true);
        }
        catch (FileNotFoundException fileNotFoundException){
            fileNotFoundException.printStackTrace();
        }
        catch (XmlPullParserException xmlPullParserException){
            xmlPullParserException.printStackTrace();
        }
        catch (IOException iOException){
            iOException.printStackTrace();
        }
        // True when at least one Item was read, even if a later parse error ended the loop. Items
        // read before the error stay in the list.
        return found;
    }

    private boolean loadIndex(int type) {
        boolean loaded = false;
        if (this.context != null) {
            // Clearing first means a repeated load does not append duplicate entries.
            this.items.clear();
            try {
                AssetManager assetManager = this.context.getResources().getAssets();
                InputStream inputStream = assetManager.open(this.indexFileName);
                loaded = this.parseIndex(inputStream);
                inputStream.close();
            }
            catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return loaded;
    }

    private boolean loadPages(int type) {
        int count;
        boolean loaded = false;
        // With no index entries, nothing is loaded and the result is false.
        if (this.context != null && (count = this.items.size()) > 0) {
            for (int i = 0; i < count; ++i) {
                PhraseGroup phraseGroup = new PhraseGroup();
                loaded = phraseGroup.load(this.context, ((TitledFileItem)this.items.get(i)).getFileName());
                // Loading stops at the first group that fails, so pages can end up shorter than
                // items; for example, if the third of five fails, pages holds 2 groups.
                if (!loaded) break;
                this.pages.add(phraseGroup);
            }
        }
        return loaded;
    }

    /**
     * Both arguments are list positions. An out-of-range group throws IndexOutOfBoundsException
     * from ArrayList.get.
     */
    public PhraseItem getPhrase(int group, int child) {
        return ((PhraseGroup)this.pages.get(group)).getPhrase(child);
    }

    /**
     * Must be the last call on this object, since both lists are set to null rather than emptied.
     */
    public void clear() {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        if (this.pages != null) {
            this.pages.clear();
            this.pages = null;
        }
    }

    /**
     * Returns null only when the stored group is null. The texts themselves come from PhraseGroup.
     */
    public String[] getGroupPhrases(int group) {
        String[] phrases = null;
        PhraseGroup phraseGroup = (PhraseGroup)this.pages.get(group);
        if (phraseGroup != null) {
            phrases = phraseGroup.getPhraseTexts();
        }
        return phrases;
    }

    /**
     * Returns null, not an empty array, when there are no entries. Titles come from items, so a
     * title can exist for a group whose page did not load.
     */
    public String[] getGroupTitles() {
        int count;
        String[] titles = null;
        if ((count = this.items.size()) > 0) {
            titles = new String[count];
            for (int i = 0; i < count; ++i) {
                titles[i] = ((TitledFileItem)this.items.get(i)).getTitle();
            }
        }
        return titles;
    }
}
