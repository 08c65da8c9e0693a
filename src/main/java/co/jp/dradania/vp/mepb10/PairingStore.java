/*
 * Keeps the printers offered for selection and the names stored for them by address in
 * <root>/pairing/pairing.xml. refreshDevices rebuilds devices from the adapter's bonded devices,
 * naming each one from the pairings reread from the file. getDeviceCount and getDevice then index
 * that list. savePairing rereads the file, adds or renames one entry by address, and rewrites the
 * file. Storage failures are printed and reported as false.
 */
package co.jp.dradania.vp.mepb10;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PairingStore {
    /**
     * Source of the bonded devices; it must be non-null whenever refreshDevices runs.
     */
    BluetoothAdapter adapter;
    /**
     * Holds <root>/pairing/pairing.xml.
     */
    String filePath;
    // Printers which are shown in the list
    ArrayList devices;
    // Pairings which are stored in the pairing.xml
    ArrayList pairings;

    public PairingStore(BluetoothAdapter bluetoothadapter, String rootPath) {
        adapter = bluetoothadapter;
        filePath = (new StringBuilder(String.valueOf(rootPath))).append(File.separator)
                .append("pairing").append(File.separator)
                .append("pairing.xml").toString();
        File file = new File(filePath);
        // Creates the pairing folder but not the file; loadPairings writes an empty file the first
        // time it finds the file missing.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        devices = new ArrayList();
        pairings = new ArrayList();
    }

    /**
     * Appends each Item found inside the pairing element to pairings. The return value becomes
     * true once any other event, such as text or a closing tag, has been seen; a parse error
     * returns it as it stood.
     */
    private boolean readXml(InputStream inputstream) {
        boolean inPairing = false;
        boolean flag = false;
        try {
            XmlPullParser xmlpullparser = Xml.newPullParser();
            xmlpullparser.setInput(inputstream, "UTF-8");
            do {
                int eventType = xmlpullparser.next();
                if (eventType == XmlPullParser.END_DOCUMENT)
                    return flag;
                if (xmlpullparser.getName() != null
                        && xmlpullparser.getName().length() <= 0)
                    continue;
                if (eventType == XmlPullParser.START_TAG && "pairing".equals(xmlpullparser.getName())) {
                    inPairing = true;
                    continue;
                }
                if (inPairing && eventType == XmlPullParser.START_TAG && "Item".equals(xmlpullparser.getName())) {
                    DeviceItem deviceitem = new DeviceItem();
                    deviceitem.readXml(xmlpullparser, "Item");
                    pairings.add(deviceitem);
                    continue;
                }
                flag = true;
            } while (true);
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
        } catch (XmlPullParserException xmlpullparserexception) {
            xmlpullparserexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return flag;
    }

    /**
     * The address is the key, so a matching entry has its name replaced, and only an unknown
     * address adds an entry.
     */
    private void updatePairing(String name, String address) {
        boolean found = false;
        for (int i = 0; i < pairings.size(); i++) {
            DeviceItem deviceitem = (DeviceItem) pairings.get(i);
            if (address.equals(deviceitem.getAddress())) {
                deviceitem.setDeviceName(name);
                pairings.set(i, deviceitem);
                found = true;
                break;
            }
        }
        if (!found)
            pairings.add(new DeviceItem(name, address));
    }

    /**
     * Replaces pairings with the file's content and returns the parse result. With storage
     * unmounted, the current list is kept and false is returned.
     */
    private boolean loadPairings() {
        boolean flag = false;
        if (AppUtil.isExternalStorageMounted()) {
            pairings.clear();
            File file = new File(filePath);
            try {
                FileInputStream fileinputstream = new FileInputStream(file);
                flag = readXml(fileinputstream);
                fileinputstream.close();
            } catch (FileNotFoundException filenotfoundexception) {
                filenotfoundexception.printStackTrace();
                // pairings was cleared just above, so this writes an empty pairing document.
                saveXml();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * The index refers to devices as built by the last refreshDevices.
     */
    public DeviceItem getDevice(int i) {
        return (DeviceItem) devices.get(i);
    }

    /**
     * Drops both lists. Later calls would dereference null, so the store is finished after this.
     */
    public void release() {
        if (devices != null) {
            devices.clear();
            devices = null;
        }
        if (pairings != null) {
            pairings.clear();
            pairings = null;
        }
    }

    public int getDeviceCount() {
        return devices.size();
    }

    /**
     * Rewrites pairing.xml from pairings as they stand, without rereading the file. Returns true
     * once written, and false otherwise.
     */
    public boolean saveXml() {
        if (AppUtil.isExternalStorageMounted()) {
            File file = new File(filePath);
            try (FileOutputStream fileoutputstream = new FileOutputStream(file);
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(
                            fileoutputstream, "UTF-8");
                    BufferedWriter bufferedwriter = new BufferedWriter(
                            outputstreamwriter)) {
                bufferedwriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                bufferedwriter.write("<pairing>\n");
                for (int i = 0; i < pairings.size(); i++)
                    ((DeviceItem) pairings.get(i))
                            .writeXml(bufferedwriter);

                bufferedwriter.write("</pairing>\n");
                bufferedwriter.flush();
                return true;
            } catch (FileNotFoundException filenotfoundexception) {
                filenotfoundexception.printStackTrace();
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                unsupportedencodingexception.printStackTrace();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return false;
    }

    // Search all the bonded devices, select the printers and collect them
    // into the devices which will be shown in the list.
    // A printer stored in the pairing.xml before shows its stored name,
    // otherwise its Bluetooth name.
    public void refreshDevices() {
        // devices is emptied first, so a refresh never keeps printers that are no longer bonded.
        devices.clear();
        loadPairings();
        // Count of stored pairings. When it is zero, the second loop below lists printers under
        // their Bluetooth names.
        int i = pairings.size();
        Set<BluetoothDevice> set = adapter.getBondedDevices();
        if (i > 0) {
            for (BluetoothDevice bluetoothdevice : set) {
                // Only bonded devices whose Bluetooth name equals this fixed printer name are
                // listed; a device whose name is not known yet is skipped.
                if (bluetoothdevice.getName() != null && bluetoothdevice.getName().equals("CASIO MEP-B10")) {
                    String name = bluetoothdevice.getName();
                    String address = bluetoothdevice.getAddress();
                    // Linear search by address, where the first stored match supplies the name.
                    // Example: a bonded printer whose address is stored with the name Office is
                    // listed as Office, while one that was never stored keeps its Bluetooth name.
                    for (int j = 0; j < i; j++) {
                        DeviceItem deviceitem1 = (DeviceItem) pairings.get(j);
                        if (!deviceitem1.getAddress().equals(address))
                            continue;
                        name = deviceitem1.getDeviceName();
                        break;
                    }

                    devices.add(new DeviceItem(name, address));
                }
            }
            return;
        }
        for (BluetoothDevice bluetoothdevice : set) {
            if (bluetoothdevice.getName() != null && bluetoothdevice.getName().equals("CASIO MEP-B10"))
                devices.add(new DeviceItem(bluetoothdevice.getName(), bluetoothdevice
                        .getAddress()));
        }
    }

    // 1) If the printer was not saved before, just add a new pairing Name
    // and Address to pairings, and save to pairing.xml.
    // 2) Otherwise, update the name of the device to the new name, and save to
    // pairing.xml.
    public boolean savePairing(String name, String address) {
        boolean saved;
        if (AppUtil.isExternalStorageMounted()) {
            // Rereading first means the write below starts from the file's content rather than
            // from an older in-memory list.
            loadPairings();
            updatePairing(name, address);
            File file = new File(filePath);
            // Writes the same format as saveXml; true is returned only after the writer has been
            // flushed.
            try (FileOutputStream fileoutputstream = new FileOutputStream(file);
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(
                            fileoutputstream, "UTF-8");
                    BufferedWriter bufferedwriter = new BufferedWriter(
                            outputstreamwriter)) {
                bufferedwriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                bufferedwriter.write("<pairing>\n");
                for (int i = 0; i < pairings.size(); i++)
                    ((DeviceItem) pairings.get(i))
                            .writeXml(bufferedwriter);

                bufferedwriter.write("</pairing>\n");
                bufferedwriter.flush();
                saved = true;
            } catch (FileNotFoundException filenotfoundexception) {
                filenotfoundexception.printStackTrace();
                saved = false;
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                unsupportedencodingexception.printStackTrace();
                saved = false;
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                saved = false;
            }
        } else {
            saved = false;
        }
        return saved;
    }
}
