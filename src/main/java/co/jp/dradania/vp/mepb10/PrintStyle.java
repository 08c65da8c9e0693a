/*
 * Serializable container for the text and drawing settings of one label, so a whole style can
 * travel as a single Intent extra or Bundle value. Its values mirror the settings HandDrawView
 * receives in PhraseListBaseActivity. The accessors do no checking; a fresh object holds null
 * text, zero numbers and false flags.
 */
package co.jp.dradania.vp.mepb10;

import java.io.Serializable;

public class PrintStyle implements Serializable {
    /**
     * Stays null until setText is called, so readers of getText must allow for null.
     */
    private String text;
    private int fontSize;
    private int tapeColor;
    private int tapeMargin;
    private int limitLines;
    private boolean bold;
    private boolean italic;
    /**
     * The only float setting; every other numeric setting is an int.
     */
    private float handWidth;
    private boolean center;

    public String getText() {
        return this.text;
    }

    public void setHandWidth(float handWidth) {
        this.handWidth = handWidth;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setTapeColor(int tapeColor) {
        this.tapeColor = tapeColor;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public int getTapeColor() {
        return this.tapeColor;
    }

    public void setTapeMargin(int tapeMargin) {
        this.tapeMargin = tapeMargin;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public int getTapeMargin() {
        return this.tapeMargin;
    }

    public void setLimitLines(int limitLines) {
        this.limitLines = limitLines;
    }

    public int getLimitLines() {
        return this.limitLines;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public float getHandWidth() {
        return this.handWidth;
    }

    public boolean isCenter() {
        return this.center;
    }
}
