/*
 * Keeps the history list in memory and mirrors it to history.xml under <root>/history, with each
 * item's drawing and thumbnail stored as PNG files in a subfolder of its own. load and getItems
 * reread the XML into items; deleteItem, setItemStatus and addItem change the list and then
 * rewrite the whole file. addItem puts the new item first, takes the lock value of a stored
 * duplicate and drops it, and trims unlocked items from the end until 20 or fewer remain. The
 * indexes given to deleteItem and setItemStatus refer to items in their current order, as last
 * loaded or rebuilt. Storage errors are printed and reported as false.
 */
package co.jp.dradania.vp.mepb10;

import android.graphics.Bitmap;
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * HistoryStore loads and saves the history list (history.xml) and the
 * bitmaps of each item, keeping at most 20 items.
 */
public class HistoryStore {
    /**
     * Holds <root>/history, which contains the XML file and one subfolder per item.
     */
    private String dirPath;
    /**
     * Holds <root>/history/history.xml.
     */
    private String xmlPath;
    /**
     * Items in file order, with the newest at index 0 after addItem. Every read and write shares
     * this list, and it becomes null after release.
     */
    private ArrayList items = null;

    public HistoryStore(String rootPath) {
        dirPath = (new StringBuilder(String.valueOf(rootPath))).append(File.separator)
                .append("history").toString();
        File file = new File(dirPath);
        // When the history folder is missing, only its parent (the root) is created here; the
        // folder itself is made by the history.xml check below.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        xmlPath = (new StringBuilder(String.valueOf(dirPath))).append(
                File.separator).append("history.xml").toString();
        file = new File(xmlPath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        items = new ArrayList();
    }

    /**
     * Appends each Item found inside the history element to items. The return value becomes true
     * once any event other than a history or Item start tag has been seen, such as text or the
     * closing history tag. A parse error returns the flag as it stood.
     */
    private boolean readXml(InputStream inputstream) {
        boolean inHistory = false;
        boolean flag = false;
        try {
            XmlPullParser xmlpullparser = Xml.newPullParser();
            xmlpullparser.setInput(inputstream, "UTF-8");
            do {
                int eventType = xmlpullparser.next();
                if (eventType == XmlPullParser.END_DOCUMENT)
                    return flag;
                // Skips events whose name is empty. Text events have a null name, so they fall
                // through and set flag.
                if (xmlpullparser.getName() != null
                        && xmlpullparser.getName().length() <= 0)
                    continue;
                // Item tags are honoured only after the history start tag has been seen.
                if (eventType == XmlPullParser.START_TAG && "history".equals(xmlpullparser.getName())) {
                    inHistory = true;
                    continue;
                }
                if (inHistory && eventType == XmlPullParser.START_TAG
                        && "Item".equals(xmlpullparser.getName())) {
                    TapeSettings tapesettings = new TapeSettings();
                    tapesettings.readXml(xmlpullparser, "Item");
                    // Any paths the item carried are overwritten with ones built from its folder
                    // name under dirPath.
                    String folderPath = (new StringBuilder(String.valueOf(dirPath)))
                            .append(File.separator).append(
                                    tapesettings.getFolderName()).toString();
                    tapesettings.setFilePath(folderPath);
                    // Example: folder name "a" gives filePath <root>/history/a, drawing path
                    // <root>/history/a/handdraw.hst and thumbnail path
                    // <root>/history/a/thumbnail.hst.
                    tapesettings.setHandDrawPath((new StringBuilder(
                            String.valueOf(folderPath)))
                            .append(File.separator + "handdraw.hst").toString());
                    tapesettings.setThumbnailPath((new StringBuilder(
                            String.valueOf(folderPath))).append(
                            File.separator + "thumbnail.hst").toString());
                    items.add(tapesettings);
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
     * Sets the new item's three paths from its folder name, then appends every stored item except
     * its match. Unlike readXml, Item tags are read with or without an enclosing history tag. The
     * return value follows the same rule as readXml.
     */
    private boolean readXmlReplacing(InputStream inputstream,
            TapeSettings tapesettings) {
        String folderPath = (new StringBuilder(String.valueOf(dirPath)))
                .append(File.separator).append(tapesettings.getFolderName())
                .toString();
        tapesettings.setFilePath(folderPath);
        tapesettings.setHandDrawPath((new StringBuilder(String.valueOf(folderPath)))
                .append(File.separator + "handdraw.hst").toString());
        tapesettings.setThumbnailPath(
                (new StringBuilder(String.valueOf(folderPath))).append(
                        File.separator + "thumbnail.hst").toString());
        boolean flag = false;
        try {
            XmlPullParser xmlpullparser = Xml.newPullParser();
            xmlpullparser.setInput(inputstream, "UTF-8");
            do {
                int eventType = xmlpullparser.next();
                if (eventType == XmlPullParser.END_DOCUMENT)
                    return flag;
                // One test skips both empty names and the history start tag.
                if (xmlpullparser.getName() != null
                        && xmlpullparser.getName().length() <= 0
                        || eventType == XmlPullParser.START_TAG && "history".equals(xmlpullparser.getName()))
                    continue;
                if (eventType == XmlPullParser.START_TAG && "Item".equals(xmlpullparser.getName())) {
                    TapeSettings tapesettings1 = new TapeSettings();
                    tapesettings1.readXml(xmlpullparser, "Item");
                    String storedPath = (new StringBuilder(String.valueOf(dirPath)))
                            .append(File.separator).append(
                                    tapesettings1.getFolderName()).toString();
                    tapesettings1.setFilePath(storedPath);
                    tapesettings1.setHandDrawPath((new StringBuilder(
                            String.valueOf(storedPath)))
                            .append(File.separator + "handdraw.hst").toString());
                    tapesettings1.setThumbnailPath((new StringBuilder(
                            String.valueOf(storedPath))).append(
                            File.separator + "thumbnail.hst").toString());
                    if (tapesettings1.isSameAs(tapesettings)) {
                        tapesettings.setLock(tapesettings1.getLock());
                        // The folder removed is the one built from the stored item's own folder
                        // name.
                        File file1 = new File(tapesettings1.getFilePath());
                        if (file1.exists())
                            AppUtil.deleteRecursively(file1);
                        continue;
                    }
                    items.add(tapesettings1);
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

    // Rebuild the list with the given item first, followed by the stored items.
    // A stored item equal to the given one passes on its lock state and its
    // files are deleted.
    private boolean reloadItem(TapeSettings tapesettings) {
        boolean flag = false;
        items.clear();
        // The new item is added before parsing, so it ends up at index 0.
        items.add(tapesettings);
        // With storage unmounted, the list holds only the new item and false is returned.
        if (AppUtil.isExternalStorageMounted()) {
            File file = new File(xmlPath);
            try {
                FileInputStream fileinputstream = new FileInputStream(file);
                // If history.xml is missing, the list keeps only the new item and the method
                // returns false.
                flag = readXmlReplacing(fileinputstream, tapesettings);
                fileinputstream.close();
            } catch (FileNotFoundException filenotfoundexception) {
                filenotfoundexception.printStackTrace();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Rewrites history.xml from items, writing at most the first 20. Returns true once written,
     * and false if storage is unmounted or writing fails.
     */
    private boolean saveXml() {
        if (AppUtil.isExternalStorageMounted()) {
            File file = new File(xmlPath);
            try (FileOutputStream fileoutputstream = new FileOutputStream(file);
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(
                            fileoutputstream, "UTF-8");
                    BufferedWriter bufferedwriter = new BufferedWriter(
                            outputstreamwriter)) {
                bufferedwriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                bufferedwriter.write("<history>\n");
                // Example: with 23 items, indexes 0 to 19 are written and the remaining three stay
                // in memory only.
                int i = items.size() <= 20 ? items.size() : 20;
                for (int j = 0; j < i; j++)
                    ((TapeSettings) items.get(j)).writeXml(bufferedwriter);

                bufferedwriter.write("</history>\n");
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

    /**
     * Empties and drops the list. Every other method dereferences items, so the store must not be
     * used after this.
     */
    public void release() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * The index refers to items in their current order. The item's folder and its list entry are
     * removed, then history.xml is rewritten and the save result is ignored.
     */
    public void deleteItem(int i) {
        AppUtil.deleteRecursively(new File((new StringBuilder(String
                .valueOf(dirPath))).append(File.separator).append(
                ((TapeSettings) items.get(i)).getFolderName()).toString()));
        items.remove(i);
        saveXml();
    }

    /**
     * Sets the lock value of item i and rewrites the file; addItem trims only items whose lock
     * value is 0.
     */
    public void setItemStatus(int i, int lock) {
        ((TapeSettings) items.get(i)).setLock(lock);
        saveXml();
    }

    // Save the bitmap as handdraw.hst in the item's folder
    public boolean saveHandDraw(Bitmap bitmap, String folderName) {
        return saveBitmap(bitmap, folderName, "handdraw.hst");
    }

    /**
     * Writes <dirPath>/<folderName>/<fileName> as PNG and creates the item folder if needed; PNG
     * is lossless, so the quality of 100 has no effect. Returns false when storage is unmounted or
     * the file cannot be opened or written.
     */
    public boolean saveBitmap(Bitmap bitmap, String folderName, String fileName) {
        boolean flag = false;
        if (AppUtil.isExternalStorageMounted()) {
            String path = (new StringBuilder(String.valueOf(dirPath))).append(
                    File.separator).append(folderName).append(File.separator).append(fileName)
                    .toString();
            // Example: dirPath <root>/history, folder a and file thumbnail.hst give
            // <root>/history/a/thumbnail.hst.
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream fileoutputstream = new FileOutputStream(file)) {
                bitmap.compress(
                        android.graphics.Bitmap.CompressFormat.PNG,
                        100,
                        fileoutputstream);
                fileoutputstream.flush();
                flag = true;
            } catch (FileNotFoundException filenotfoundexception) {
                filenotfoundexception.printStackTrace();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Merges the new item into the stored list through reloadItem, trims the list, and rewrites
     * history.xml in full. On any failure, including unmounted storage, the new item's folder and
     * any bitmaps saved in it are deleted. Returns true only when the file was written.
     */
    public boolean addItem(TapeSettings tapesettings) {
        boolean flag;
        if (AppUtil.isExternalStorageMounted()) {
            // The file must be read here, before the output stream below truncates it.
            reloadItem(tapesettings);
            File file = new File(xmlPath);
            try (FileOutputStream fileoutputstream = new FileOutputStream(file);
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(
                            fileoutputstream, "UTF-8");
                    BufferedWriter bufferedwriter = new BufferedWriter(
                            outputstreamwriter)) {
                bufferedwriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                bufferedwriter.write("<history>\n");
                int i;
                // Keep at most 20 items by removing unlocked ones from the end
                if (items.size() > 20) {
                    i = items.size() - 1;
                    // Example: with 22 items where index 21 is locked and indexes 19 and 20 are
                    // not, 21 is skipped (i becomes 20) and 20 is removed. i is then reset to 20,
                    // now the locked item, and drops to 19; 19 is removed and the loop stops at 20
                    // items.
                    while (items.size() > 20) {
                        TapeSettings tapesettings1 = (TapeSettings) items
                                .get(i);
                        if (tapesettings1.getLock() == 0) {
                            AppUtil.deleteRecursively(new File(
                                    (new StringBuilder(String
                                            .valueOf(dirPath)))
                                            .append(File.separator)
                                            .append(
                                                    tapesettings1
                                                            .getFolderName())
                                            .toString()));
                            items.remove(i);
                            // After a removal the scan restarts from the new last index, so locked
                            // items at the end are passed over again.
                            i = items.size() - 1;
                        } else {
                            i--;
                        }
                    }
                }
                // Every remaining item is written; the loop above has already brought the count to
                // 20 or fewer.
                for (i = 0; i < items.size(); i++)
                    ((TapeSettings) items.get(i)).writeXml(bufferedwriter);

                bufferedwriter.write("</history>\n");
                bufferedwriter.flush();
                flag = true;
            } catch (FileNotFoundException filenotfoundexception) {
                filenotfoundexception.printStackTrace();
                flag = false;
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                unsupportedencodingexception.printStackTrace();
                flag = false;
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                flag = false;
            }
        } else {
            flag = false;
        }
        // Removes the new item's folder under dirPath whenever nothing was written.
        if (!flag)
            AppUtil.deleteRecursively(new File((new StringBuilder(String
                    .valueOf(dirPath))).append(File.separator).append(
                    tapesettings.getFolderName()).toString()));
        return flag;
    }

    /**
     * Clears items and rereads history.xml. With storage unmounted the list is left as it was and
     * false is returned.
     */
    public boolean load() {
        boolean flag = false;
        //Load history from the history.xml
        if (AppUtil.isExternalStorageMounted()) {
            items.clear();
            File file = new File(xmlPath);
            try {
                FileInputStream fileinputstream = new FileInputStream(file);
                flag = readXml(fileinputstream);
                fileinputstream.close();
            } catch (FileNotFoundException filenotfoundexception) {
                filenotfoundexception.printStackTrace();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Same as saveHandDraw, but writes thumbnail.hst.
     */
    public boolean saveThumbnail(Bitmap bitmap, String folderName) {
        return saveBitmap(bitmap, folderName, "thumbnail.hst");
    }

    /**
     * Rereads the file on every call and returns a new list holding the same TapeSettings objects.
     * Changes to an element are therefore shared with the store, but adding or removing entries in
     * the returned list does not affect it.
     */
    public ArrayList getItems() {
        load();
        ArrayList arraylist = new ArrayList();
        for (int i = 0; i < items.size(); i++)
            arraylist.add(items.get(i));

        return arraylist;
    }
}
