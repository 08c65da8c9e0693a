package co.jp.dradania.vp.mepb10;

import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * TitledFileItem is an item with a Title and a FileName read from XML.
 */
public class TitledFileItem implements Serializable {
    private String title;
    private String fileName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Reading Title and FileName until the closing tag endTag
    public boolean parseItem(XmlPullParser xmlpullparser, String endTag) {
        boolean flag = false;
        try {
            do {
                int eventType = xmlpullparser.next();
                // Events with no name, such as text, are skipped.
                if (TextUtils.isEmpty(xmlpullparser.getName()))
                    continue;
                // Returns true only on reaching the closing tag endTag. A parse error returns false,
                // keeping any fields already set.
                if (eventType == XmlPullParser.END_TAG && endTag.equals(xmlpullparser.getName()))
                    return true;
                if (eventType == XmlPullParser.START_TAG && "Title".equals(xmlpullparser.getName())) {
                    // nextText also consumes the closing Title tag, so this loop never sees it.
                    setTitle(xmlpullparser.nextText());
                    continue;
                }
                if (eventType == XmlPullParser.START_TAG && "FileName".equals(xmlpullparser.getName()))
                    setFileName(xmlpullparser.nextText());
            } while (true);
        } catch (XmlPullParserException xmlpullparserexception) {
            xmlpullparserexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return flag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
}
