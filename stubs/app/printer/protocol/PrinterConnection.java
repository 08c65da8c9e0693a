/*
 * Stand-in for the printer's protocol library (outside code that can't be had). It speaks this
 * project's own byte layout over the streams of a Bluetooth socket:
 *
 *   ESC I              device info      reply: a length byte, then that many bytes of text
 *   ESC F              status           reply: one byte of ErrorStatus bits
 *   ESC P d m lH lL    label settings   reply: ACK
 *   ESC V 0            start of blocks  reply: ACK
 *   ESC V 1 + 512 B    one data block   reply: ACK
 *   ESC B              print query      reply: ACK when printed, any other byte when not
 *   ESC T n            byte command     reply: ACK or another byte
 *   CAN                end or cancel    no reply
 */
package app.printer.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrinterConnection {
    public static final int ESC = 0x1B;
    public static final int CAN = 0x18;
    public static final int ACK = 6;

    private final InputStream in;
    private final OutputStream out;

    public PrinterConnection(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    private void send(int command, byte[] args) throws IOException {
        out.write(ESC);
        out.write(command);
        out.write(args);
        out.flush();
    }

    private int readReply() throws IOException {
        int reply = in.read();
        if (reply < 0) {
            throw new IOException("printer closed the connection");
        }
        return reply;
    }

    private void expectAck() throws IOException {
        int reply = readReply();
        if (reply != ACK) {
            throw new IOException("printer refused the command: " + reply);
        }
    }

    public String readDeviceInfo() throws IOException {
        send('I', new byte[0]);
        byte[] info = new byte[readReply()];
        for (int i = 0; i < info.length; i++) {
            info[i] = (byte) readReply();
        }
        return new String(info, "US-ASCII");
    }

    public ErrorStatus readErrorStatus() throws IOException {
        send('F', new byte[0]);
        return new ErrorStatus(readReply());
    }

    public void sendSettings(LabelSettings settings) throws IOException {
        send('P', new byte[] {(byte) settings.printDensity, (byte) settings.margin,
                (byte) (settings.length >> 8), (byte) settings.length});
        expectAck();
    }

    public void feedTape() throws IOException {
        send('V', new byte[] {0});
        expectAck();
    }

    public void sendRaw(byte[] block) throws IOException {
        byte[] args = new byte[block.length + 1];
        args[0] = 1;
        System.arraycopy(block, 0, args, 1, block.length);
        send('V', args);
        expectAck();
    }

    public int sendQuery() throws IOException {
        send('B', new byte[0]);
        return readReply();
    }

    public int sendByteCommand(int value) throws IOException {
        send('T', new byte[] {(byte) value});
        return readReply();
    }

    public void sendCancel() throws IOException {
        out.write(CAN);
        out.flush();
    }

    public void close() throws IOException {
        in.close();
        out.close();
    }
}
