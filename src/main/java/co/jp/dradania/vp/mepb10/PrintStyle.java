package co.jp.dradania.vp.mepb10;

import java.io.Serializable;

/**
 * Serializable holder for a text print layout. The setters accept any value without checks.
 */
public class PrintStyle implements Serializable {
    private String text;
    private int index;
    private int width;
    private int height;
    private int offset;
    private boolean bold;
    private boolean italic;
    private float scale;
    private boolean center;

    public String getText() {
        return this.text;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getIndex() {
        return this.index;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public int getHeight() {
        return this.height;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public float getScale() {
        return this.scale;
    }

    public boolean isCenter() {
        return this.center;
    }
}
