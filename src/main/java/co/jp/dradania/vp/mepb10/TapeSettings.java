/*
 * Holds the settings of one saved label: tape and print options, text style, text, lock, folder
 * name, and the width of the hand drawing. It also holds paths to the saved file, drawing and
 * thumbnail. Settings can be copied from PrintSettings, compared with isSameAs, and written to or
 * read from an <Item> XML element. The three paths are not part of the XML and must be set
 * separately after reading. tapeColor and tapeWidth are used as indexes into resource arrays by
 * HistoryListAdapter.
 */
package co.jp.dradania.vp.mepb10;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TapeSettings implements Serializable {
	/**
	 * These initial values remain whenever readXml meets no tag for a field, since it only
	 * overwrites the fields whose tags it finds.
	 */
	private int tapeColor = 1;
	private int tapeWidth = 2;
	private int printDensity = 2;
	private int drawCenter = 0;
	private int bold = 0;
	private int italic = 0;
	private int lock = 0;
	private String text = "";
	private int textSize = -1;
	private String folderName = "";
	/**
	 * With an integer part of 0, isSameAs skips the drawing comparison.
	 */
	private float drawHandWidth = 0;

	/**
	 * The paths travel with Java serialization but not with writeXml or readXml.
	 */
	private String filePath = "";
	private String handDrawPath = "";
	private String thumbnailPath = "";

	private int parseInt(final String value) {
		// Empty or non-numeric text throws NumberFormatException; readXml catches only parser and
		// I/O exceptions, so this one reaches readXml's caller.
		return Integer.valueOf(value);
	}

	private float parseFloat(final String value) {
		// Same as parseInt: bad text throws NumberFormatException, which passes through readXml.
		return Float.valueOf(value);
	}

	private String escapeXml(final String strText) {
		// The & is replaced first; replacing it later would turn the &lt; and &gt; just produced
		// into &amp;lt; and &amp;gt;.
		return strText
				.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;");
	}

	private String unescapeXml(final String strText) {
		return strText
				.replaceAll("&amp;", "&")
				.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">");
	}

	public int getTapeColor() {
		return tapeColor;
	}

	public void setDrawHandWidth(float drawHandWidth) {
		this.drawHandWidth = drawHandWidth;
	}

	public void setTapeColor(int tapeColor) {
		this.tapeColor = tapeColor;
	}

	/**
	 * Copies only the tape colour, tape width, print density and centring; text, style, lock and
	 * drawing fields keep their values. The centring flag is stored as 1 for true and 0 for false.
	 */
	public void loadFrom(PrintSettings printSettings) {
		this.setTapeColor(printSettings.getTapeColor());
		this.setTapeWidth(printSettings.getTapeWidth());
		this.setPrintDensity(printSettings.getPrintDensity());
		this.setDrawCenter(printSettings.isDrawCenter() ? 1 : 0);
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Compares fields in a fixed order and stops at the first difference. Lock, folder name and
	 * the three paths are never compared, so entries that differ only there count as the same.
	 * Neither o nor this object's text may be null. The drawing files are read from disk only when
	 * every other compared field matches.
	 */
	public boolean isSameAs(final TapeSettings o) {
		boolean isSame = false;
		if (this.getTapeColor() == o.getTapeColor()) {
			if (this.getTapeWidth() == o.getTapeWidth()) {
				if (this.getPrintDensity() == o.getPrintDensity()) {
					if (this.getDrawCenter() == o.getDrawCenter()) {
						if (this.getBold() == o.getBold()) {
							if (this.getItalic() == o.getItalic()) {
								if (this.getText().equals(o.getText())) {
									if (this.getTextSize() == o.getTextSize()) {
										// Exact float equality. Drawings are compared only when
										// the width's integer part is above 0, so a width of 0.5
										// counts as no drawing.
										if (this.getDrawHandWidth() == o.getDrawHandWidth()) {
											if ((int) o.getDrawHandWidth() > 0) {
												BitmapFactory.Options options = new BitmapFactory.Options();
												// Both drawings are decoded at 1/4 size to save
												// memory. Bitmaps of different sizes give arrays of
												// different lengths, and Arrays.equals then returns
												// false.
												options.inSampleSize = 4;
												Bitmap bitmapA = BitmapFactory.decodeFile(o.getHandDrawPath(), options);
												// A drawing that cannot be read does not match.
												if (bitmapA == null) {
													return false;
												}

												int widthA = bitmapA.getWidth();
												int heightA = bitmapA.getHeight();
												// One int per pixel: at quarter size, a 2000 × 128
												// drawing decodes to 500 × 32 pixels, which gives
												// 16,000 entries.
												int[] imginfoA = new int[widthA * heightA];
												bitmapA.getPixels(imginfoA, 0, widthA, 0, 0, widthA, heightA);

												Bitmap bitmapB = BitmapFactory.decodeFile(this.getHandDrawPath(), options);
												if (bitmapB == null) {
													return false;
												}

												int widthB = bitmapB.getWidth();
												int heightB = bitmapB.getHeight();
												int[] imginfoB = new int[widthB * heightB];
												bitmapB.getPixels(imginfoB, 0, widthB, 0, 0, widthB, heightB);

												// Every pixel's colour value must match exactly at
												// the same index; there is no tolerance for small
												// differences.
												isSame = Arrays.equals(imginfoA, imginfoB);
											} else {
												// Equal widths below 1 mean no drawing is compared,
												// so the fields above decide the result alone.
												isSame = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return isSame;
	}

	/**
	 * Tags are matched by name when read, so this order is free. Text and folder name are
	 * escaped. Returns false on IOException.
	 */
	public boolean writeXml(final BufferedWriter bw) {
		boolean bRtn = false;
		try {
			bw.write("\t<Item>\n");
			bw.write("\t\t<TapeColor>");
			bw.write(String.valueOf(this.getTapeColor()));
			bw.write("</TapeColor>\n");
			bw.write("\t\t<TapeWidth>");
			bw.write(String.valueOf(this.getTapeWidth()));
			bw.write("</TapeWidth>\n");
			bw.write("\t\t<PrintDensity>");
			bw.write(String.valueOf(this.getPrintDensity()));
			bw.write("</PrintDensity>\n");
			bw.write("\t\t<DrawCenter>");
			bw.write(String.valueOf(this.getDrawCenter()));
			bw.write("</DrawCenter>\n");
			bw.write("\t\t<Bold>");
			bw.write(String.valueOf(this.getBold()));
			bw.write("</Bold>\n");
			bw.write("\t\t<Italic>");
			bw.write(String.valueOf(this.getItalic()));
			bw.write("</Italic>\n");
			bw.write("\t\t<Lock>");
			bw.write(String.valueOf(this.getLock()));
			bw.write("</Lock>\n");
			bw.write("\t\t<Text>");
			bw.write(escapeXml(this.getText()));
			bw.write("</Text>\n");
			bw.write("\t\t<TextSize>");
			bw.write(String.valueOf(this.getTextSize()));
			bw.write("</TextSize>\n");
			bw.write("\t\t<FolderName>");
			bw.write(escapeXml(this.getFolderName()));
			bw.write("</FolderName>\n");
			bw.write("\t\t<DrawHandWidth>");
			// String.valueOf writes a float with a decimal part, for example 2.0 for a width of 2,
			// which parseFloat reads back unchanged.
			bw.write(String.valueOf(this.getDrawHandWidth()));
			bw.write("</DrawHandWidth>\n");
			bw.write("\t</Item>\n");
			// Set only after the closing </Item> is written; a write that fails part-way returns
			// false with the partial element already in the writer.
			bRtn = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRtn;
	}

	/**
	 * Fills fields from the parser until it meets the END_TAG named endTag, then returns true.
	 * Unknown tags are skipped, and tags missing from the item leave defaults or earlier values in
	 * place. XML parse and I/O errors are printed and return false, keeping any field already
	 * read. Number format errors are not caught here.
	 */
	public boolean readXml(final XmlPullParser xpp, final String endTag) {
		boolean bRtn = false;
		try {
			int eventType;
			while (true) {
				eventType = xpp.next();
				// Only start and end tags have names, so text and other nameless events are
				// skipped.
				if (!TextUtils.isEmpty(xpp.getName())) {
					if (eventType == XmlPullParser.END_TAG && endTag.equals(xpp.getName())) {
						bRtn = true;
						break;
					} else if (eventType == XmlPullParser.START_TAG && "TapeColor".equals(xpp.getName())) {
						// nextText moves the parser to the element's end tag, so the next loop
						// pass starts after this element.
						this.setTapeColor(parseInt(xpp.nextText()));
					} else if (eventType == XmlPullParser.START_TAG && "TapeWidth".equals(xpp.getName())) {
						this.setTapeWidth(parseInt(xpp.nextText()));
					} else if (eventType == XmlPullParser.START_TAG && "PrintDensity".equals(xpp.getName())) {
						this.setPrintDensity(parseInt(xpp.nextText()));
					} else if (eventType == XmlPullParser.START_TAG && "DrawCenter".equals(xpp.getName())) {
						this.setDrawCenter(parseInt(xpp.nextText()));
					} else if (eventType == XmlPullParser.START_TAG && "Bold".equals(xpp.getName())) {
						this.setBold(parseInt(xpp.nextText()));
					} else if (eventType == XmlPullParser.START_TAG && "Italic".equals(xpp.getName())) {
						this.setItalic(parseInt(xpp.nextText()));
					} else if (eventType == XmlPullParser.START_TAG && "Lock".equals(xpp.getName())) {
						this.setLock(parseInt(xpp.nextText()));
					} else if (eventType == XmlPullParser.START_TAG && "Text".equals(xpp.getName())) {
						this.setText(xpp.nextText());
					} else if (eventType == XmlPullParser.START_TAG && "TextSize".equals(xpp.getName())) {
						this.setTextSize(parseInt(xpp.nextText()));
					} else if (eventType == XmlPullParser.START_TAG && "FolderName".equals(xpp.getName())) {
						this.setFolderName(xpp.nextText());
					} else if (eventType == XmlPullParser.START_TAG && "DrawHandWidth".equals(xpp.getName())) {
						// Float.valueOf accepts the form that writeXml produced with
						// String.valueOf, so the width round-trips unchanged.
						this.setDrawHandWidth(parseFloat(xpp.nextText()));
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return bRtn;
	}

	public int getTapeWidth() {
		return tapeWidth;
	}

	public void setTapeWidth(int tapeWidth) {
		this.tapeWidth = tapeWidth;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getPrintDensity() {
		return printDensity;
	}

	public void setPrintDensity(int printDensity) {
		this.printDensity = printDensity;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getDrawCenter() {
		return drawCenter;
	}

	public void setDrawCenter(int drawCenter) {
		this.drawCenter = drawCenter;
	}

	public void setHandDrawPath(String handDrawPath) {
		this.handDrawPath = handDrawPath;
	}

	public int getBold() {
		return bold;
	}

	public void setBold(int bold) {
		this.bold = bold;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public int getItalic() {
		return italic;
	}

	public void setItalic(int italic) {
		this.italic = italic;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	/**
	 * Returns the text as setText stored it; the parser has already decoded text read from XML.
	 */
	public String getText() {
		return text;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public String getFolderName() {
		return folderName;
	}

	public float getDrawHandWidth() {
		return drawHandWidth;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getHandDrawPath() {
		return handDrawPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}
}
