/*
 * Stand-in for the printer's protocol library (outside code that can't be had): the printer's
 * status reply to ESC F. Each field is true when the condition it names holds, that is when its
 * error bit is clear in the reply: 0x01 paper jam, 0x02 head, 0x04 cover, 0x08 encoder, 0x10
 * voltage.
 */
package app.printer.protocol;

public class ErrorStatus {
    public boolean noPaperJam;
    public boolean headNormal;
    public boolean coverClosed;
    public boolean encoderNormal;
    public boolean voltageNormal;

    ErrorStatus(int bits) {
        noPaperJam = (bits & 0x01) == 0;
        headNormal = (bits & 0x02) == 0;
        coverClosed = (bits & 0x04) == 0;
        encoderNormal = (bits & 0x08) == 0;
        voltageNormal = (bits & 0x10) == 0;
    }
}
