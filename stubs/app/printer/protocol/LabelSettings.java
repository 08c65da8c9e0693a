/*
 * Stand-in for the printer's protocol library (outside code that can't be had): the settings of one
 * label, sent with ESC P by PrinterConnection.sendSettings.
 */
package app.printer.protocol;

public class LabelSettings {
    /** Print density, the index of the density setting. */
    public int printDensity;
    /** Offset from the start of the tape, the index of the offset point; 0 prints at once. */
    public int margin;
    /** Label length in dot columns. */
    public int length;
}
