/*
 * Holds one phrase with its bold and italic values and the TapeWidth values given under FontSize,
 * filled from an Item element of the phrase group XML. parseItem reads the simple fields and hands
 * the FontSize element to parseFontSize. parseFontSize fills the TapeWidths object created with
 * the item and stops at its own closing tag, so parseItem can continue reading.
 */
package co.jp.dradania.vp.mepb10;

import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhraseItem implements Serializable {
	private String phrase;
	private int bold;
	private int italic;
	/**
	 * Created together with the item and filled in place by parseFontSize; it is never replaced.
	 */
	private TapeWidths tapeWidths;
	/**
	 * Integer.valueOf is unboxed to an int here. Non-numeric or empty text throws
	 * NumberFormatException, which neither parser catches.
	 */
	private int parseInt(String s) {
		return Integer.valueOf(s);
	}

	public PhraseItem() {
		tapeWidths = new TapeWidths(this);
	}

	public String getPhrase() {
		return phrase;
	}

	public void setBold(int bold) {
		this.bold = bold;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	/**
	 * Reads Phrase, Bold, Italic and FontSize until the closing tag endTag, then returns true. On a
	 * parse error it returns the last FontSize result, or false if there was none.
	 */
	public boolean parseItem(XmlPullParser xmlpullparser, String endTag) {
		boolean flag = false;
		try {
			do {
				int eventType = xmlpullparser.next();
				// Text events have no name and are skipped, so whitespace between tags is ignored.
				if (!TextUtils.isEmpty(xmlpullparser.getName())) {
					if (eventType == XmlPullParser.END_TAG && endTag.equals(xmlpullparser.getName()))
						return true;
					if (eventType == XmlPullParser.START_TAG && "Phrase".equals(xmlpullparser.getName())) {
						setPhrase(xmlpullparser.nextText());
					} else if (eventType == XmlPullParser.START_TAG && "Bold".equals(xmlpullparser.getName())) {
						setBold(parseInt(xmlpullparser.nextText()));
					} else if (eventType == XmlPullParser.START_TAG
							&& "Italic".equals(xmlpullparser.getName())) {
						setItalic(parseInt(xmlpullparser.nextText()));
					} else if (eventType == XmlPullParser.START_TAG
							&& "FontSize".equals(xmlpullparser.getName())) {
						// parseFontSize stops at the closing FontSize tag, so this loop resumes
						// with the next sibling element.
						flag = parseFontSize(xmlpullparser, "FontSize");
					}
				}
			} while (true);
		} catch (XmlPullParserException xmlpullparserexception) {
			xmlpullparserexception.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		return flag;
	}

	public int getBold() {
		return bold;
	}

	public void setItalic(int italic) {
		this.italic = italic;
	}

	/**
	 * Fills tapeWidths from TapeWidth9, TapeWidth12 and TapeWidth18 until the closing tag endTag.
	 * Other tags are ignored.
	 */
	public boolean parseFontSize(XmlPullParser xmlpullparser, String endTag) {
		boolean flag = false;
		try {
			do {
				int eventType = xmlpullparser.next();
				if (!TextUtils.isEmpty(xmlpullparser.getName())) {
					if (eventType == XmlPullParser.END_TAG && endTag.equals(xmlpullparser.getName()))
						return true;
					if (eventType == XmlPullParser.START_TAG
							&& "TapeWidth9".equals(xmlpullparser.getName())) {
						// Example: <TapeWidth9>12</TapeWidth9> sets tapeWidth9 to 12; a tag that
						// is missing leaves its field at 0.
						tapeWidths.tapeWidth9 = parseInt(xmlpullparser.nextText());
					} else if (eventType == XmlPullParser.START_TAG
							&& "TapeWidth12".equals(xmlpullparser.getName())) {
						tapeWidths.tapeWidth12 = parseInt(xmlpullparser.nextText());
					} else if (eventType == XmlPullParser.START_TAG
							&& "TapeWidth18".equals(xmlpullparser.getName())) {
						tapeWidths.tapeWidth18 = parseInt(xmlpullparser.nextText());
					}
				}
			} while (true);
		} catch (XmlPullParserException xmlpullparserexception) {
			xmlpullparserexception.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		// This is reached only after a parse error, and then it always returns false.
		return flag;
		
	}

	public int getItalic() {
		return italic;
	}

	public TapeWidths getTapeWidths() {
		return tapeWidths;
	}
}
