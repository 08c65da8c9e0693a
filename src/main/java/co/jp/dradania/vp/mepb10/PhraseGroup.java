/*
 * Loads a titled list of phrases from an XML asset and serves them either by index or as an array
 * of their texts. load clears the list and passes the opened asset to readXml. readXml reads the
 * Title and hands each Item to PhraseItem.parseItem. Read errors are printed, not thrown, and
 * whatever was parsed before the error is kept.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Context;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhraseGroup {
    private String title;
    /**
     * Parsed PhraseItem objects, in file order.
     */
    private ArrayList phrases;
    public PhraseGroup() {
        phrases = null;
        phrases = new ArrayList();
    }

    /**
     * Returns true once any event besides the PhraseGroup, Title or Item start tags is seen, such
     * as text or a closing tag. The Title and Item branches consume their own content before the
     * loop continues.
     */
    private boolean readXml(InputStream inputstream) {
        boolean flag = false;
        try {
        	//Parse the phrase group XML
            XmlPullParser xmlpullparser = Xml.newPullParser();
            xmlpullparser.setInput(inputstream, "UTF-8");
            do {
                int eventType = xmlpullparser.next();
                if (eventType == XmlPullParser.END_DOCUMENT)
                    return flag;
                if (xmlpullparser.getName() != null
                        && xmlpullparser.getName().length() <= 0
                        || eventType == XmlPullParser.START_TAG
                        && "PhraseGroup".equals(xmlpullparser.getName()))
                    continue;
                if (eventType == XmlPullParser.START_TAG && "Title".equals(xmlpullparser.getName())) {
                    setTitle(xmlpullparser.nextText());
                } else if (eventType == XmlPullParser.START_TAG && "Item".equals(xmlpullparser.getName())) {
                    // Create a new phrase and parse the item
                    PhraseItem phraseitem = new PhraseItem();
                    // parseItem reads up to the closing Item tag, so the next event seen here
                    // comes after that Item.
                    phraseitem.parseItem(xmlpullparser, "Item");
                    phrases.add(phraseitem);
                } else {
                    flag = true;
                }
            } while (true);
        }
        catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
        } catch (XmlPullParserException xmlpullparserexception) {
            xmlpullparserexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns null only when the list is empty; otherwise i must be in range, or get throws.
     */
    public PhraseItem getPhrase(int i) {
        PhraseItem phraseitem;
        if (phrases.size() > 0)
            phraseitem = (PhraseItem) phrases.get(i);
        else
            phraseitem = null;
        return phraseitem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * fileName is an asset path. A null context leaves phrases untouched and returns false. Phrases
     * are cleared before the asset is opened, so a missing asset leaves the group empty.
     */
    public boolean load(Context context, String fileName) {
        boolean flag = false;
        if (context != null) {
            phrases.clear();
            
            try {
            	// Read the phrase group from the app's assets
                InputStream inputstream = context.getResources().getAssets()
                        .open(fileName);
                flag = readXml(inputstream);
                inputstream.close();
            	}
            catch (FileNotFoundException filenotfoundexception) {
            	filenotfoundexception.printStackTrace();
            	}
            catch (IOException ioexception) {
            	ioexception.printStackTrace();
            	}	
        }
        return flag;
    }

    /**
     * Returns null rather than an empty array when there are no phrases. Entries follow phrase
     * order.
     */
    public String[] getPhraseTexts() {
        int i = phrases.size();
        String as[];
        if (i > 0) {
        	as = new String[i];
            for (int j = 0; j < i; j++)
                as[j] =((PhraseItem) phrases.get(j)).getPhrase();

        } else
            as = null;
        return as;
    }
}
