/*
 * Stand-in for the label printer, a device (test side, not part of the app). It answers the
 * protocol of stubs/app/printer/protocol on the far end of Robolectric's Bluetooth socket streams,
 * keeps the settings and blocks it received, reports a healthy status unless a test sets error
 * bits, and can write the label it received as a PNG. Its Bluetooth name is read from
 * PairingStore.java, the name the app looks for among the paired devices.
 */
package co.jp.dradania.vp.mepb10;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class StandInPrinter {
    private static final int ACK = 6;
    private static final int NAK = 0x15;

    /** The commands received, in order: "I", "F", "P", "V0", "V1", "B", "T", "CAN". */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    public volatile int density = -1;
    public volatile int margin = -1;
    public volatile int length = -1;
    /** The feed command's byte (ESC T n). */
    public volatile int feedByte = -1;
    /** Error bits of the status reply (0x01 jam, 0x02 head, 0x04 cover, 0x08 encoder, 0x10 voltage). */
    public volatile int status = 0;
    private final ByteArrayOutputStream blocks = new ByteArrayOutputStream();
    private volatile CountDownLatch blockGate = null;

    /** The name the app's PairingStore matches, read from its source. */
    public static String bluetoothName() throws IOException {
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/co/jp/dradania/vp/mepb10/PairingStore.java")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("getName\\(\\)\\.equals\\(\"([^\"]+)\"\\)").matcher(source);
        if (!m.find()) {
            throw new IOException("no printer name in PairingStore.java");
        }
        return m.group(1);
    }

    /** Adds a bonded device with the given name to the Bluetooth adapter. */
    public static BluetoothDevice pair(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** Holds the replies to data blocks until release is called. */
    public void holdBlocks() {
        blockGate = new CountDownLatch(1);
    }

    public void release() {
        blockGate.countDown();
    }

    /** Answers the app on this socket until the app closes its end. */
    public void serve(BluetoothSocket socket) {
        final DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        final OutputStream out = shadowOf(socket).getInputStreamFeeder();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (answer(in, out)) {
                        out.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    // the app closed the connection
                }
            }
        }, "stand-in printer");
        thread.start();
    }

    private boolean answer(DataInputStream in, OutputStream out) throws IOException, InterruptedException {
        int first = in.read();
        if (first < 0) {
            return false;
        }
        if (first == 0x18) {
            commands.add("CAN");
            return true;
        }
        if (first != 0x1B) {
            throw new IOException("not a command: " + first);
        }
        int command = in.readUnsignedByte();
        switch (command) {
            case 'I':
                commands.add("I");
                byte[] info = "stand-in".getBytes(StandardCharsets.US_ASCII);
                out.write(info.length);
                out.write(info);
                break;
            case 'F':
                commands.add("F");
                out.write(status);
                break;
            case 'P':
                commands.add("P");
                density = in.readUnsignedByte();
                margin = in.readUnsignedByte();
                length = in.readUnsignedShort();
                out.write(ACK);
                break;
            case 'V':
                int kind = in.readUnsignedByte();
                commands.add("V" + kind);
                if (kind == 1) {
                    byte[] block = new byte[512];
                    in.readFully(block);
                    blocks.write(block);
                    if (blockGate != null) {
                        blockGate.await();
                    }
                }
                out.write(ACK);
                break;
            case 'B':
                commands.add("B");
                out.write(status == 0 ? ACK : NAK);
                break;
            case 'T':
                commands.add("T");
                feedByte = in.readUnsignedByte();
                out.write(status == 0 ? ACK : NAK);
                break;
            default:
                throw new IOException("unknown command: " + command);
        }
        return true;
    }

    /** The blocks received, as sent (zero padded to whole blocks). */
    public byte[] data() {
        return blocks.toByteArray();
    }

    /** The label received: length columns of 128 dots, 16 bytes a column, top dot in the high bit. */
    public Bitmap label() {
        byte[] data = data();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(length, 1), 128, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < length; x++) {
            for (int y = 0; y < 128; y++) {
                if ((data[x * 16 + y / 8] & (0x80 >> (y % 8))) != 0) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    /** The number of black dots received. */
    public int dots() {
        int count = 0;
        for (byte b : data()) {
            count += Integer.bitCount(b & 0xFF);
        }
        return count;
    }

    public void writePng(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            label().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
