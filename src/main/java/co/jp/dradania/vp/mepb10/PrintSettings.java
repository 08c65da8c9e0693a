/*
 * Keeps the tape and print options in fields and moves them to and from the app's default
 * SharedPreferences. The constructor loads at once, so a new instance starts from the last
 * committed values. The setters change only the fields; nothing is stored until saveSettings,
 * saveOffsetPoint or saveCurrentTab writes it. Four options are stored as strings and parsed back
 * to int, the draw-center flag is stored as a boolean, and the offset point and current tab are
 * stored as ints.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Tape options held in default SharedPreferences. The defaults here match the field initialisers.
 */
public class PrintSettings {
    private int tapeColor = 1;
    private int tapeWidth = 2;
    private int printDensity = 2;
    private int offsetPrint = 0;
    private int offsetPoint = 0;
    private boolean drawCenter = true;
    private int currentTab = 0;
    /**
     * Used for every preference read and write, and to resolve the key strings from resources.
     */
    private Context context;

    public PrintSettings(Context context) {
        this.context = context;
        this.loadSettings();
    }

    private int readIntPref(String key, int def) {
        // Each read fetches the default preferences again rather than keeping a cached instance.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // SharedPreferences.getInt throws ClassCastException if the key holds a value of another
        // type.
        return prefs.getInt(key, def);
    }

    private String readStringPref(String key, String def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getString(key, def);
    }

    // List preferences keep their values as strings
    private int readIntFromString(String key, int def) {
        // A stored "3" reads as 3. For an absent key, the default 2 is turned into "2" and parsed
        // back to 2. A stored string that is not a decimal integer throws NumberFormatException.
        return Integer.valueOf(this.readStringPref(key, String.valueOf(def)));
    }

    public int getTapeColor() {
        return this.tapeColor;
    }

    public void setTapeColor(int tapeColor) {
        this.tapeColor = tapeColor;
    }

    public void setDrawCenter(boolean drawCenter) {
        this.drawCenter = drawCenter;
    }

    public boolean readBooleanPref(String key, boolean def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return prefs.getBoolean(key, def);
    }

    public int getTapeWidth() {
        return this.tapeWidth;
    }

    public void setTapeWidth(int tapeWidth) {
        this.tapeWidth = tapeWidth;
    }

    public int getPrintDensity() {
        return this.printDensity;
    }

    public void setPrintDensity(int printDensity) {
        this.printDensity = printDensity;
    }

    public int getOffsetPrint() {
        return this.offsetPrint;
    }

    public void setOffsetPrint(int offsetPrint) {
        this.offsetPrint = offsetPrint;
    }

    public int getOffsetPoint() {
        return this.offsetPoint;
    }

    public void setOffsetPoint(int offsetPoint) {
        this.offsetPoint = offsetPoint;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public boolean isDrawCenter() {
        return this.drawCenter;
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    /**
     * Compares against the loaded or set width. With the default 2, isTapeWidth(2) is true and
     * isTapeWidth(1) is false.
     */
    public boolean isTapeWidth(int width) {
        return this.tapeWidth == width;
    }

    /**
     * The first four values are stored as strings by list preferences. Offset point and current
     * tab are stored as ints, and the keys must keep these types on both read and write.
     */
    public void loadSettings() {
        // Each value goes through its setter. The defaults passed here apply only to keys that
        // were never saved.
        this.setTapeColor(this.readIntFromString(this.context.getString(R.string.setting_key_tapecolor), 1));
        this.setTapeWidth(this.readIntFromString(this.context.getString(R.string.setting_key_tapewidth), 2));
        this.setPrintDensity(this.readIntFromString(this.context.getString(R.string.setting_key_printdensity), 2));
        this.setOffsetPrint(this.readIntFromString(this.context.getString(R.string.setting_key_offsetprint), 0));
        this.setDrawCenter(this.readBooleanPref(this.context.getString(R.string.setting_key_drawcenter), true));
        // These two use the pref_key_ resources rather than setting_key_, and are read with
        // readIntPref.
        this.setOffsetPoint(this.readIntPref(this.context.getString(R.string.pref_key_offsetpoint), 0));
        this.setCurrentTab(this.readIntPref(this.context.getString(R.string.pref_key_currenttab), 0));
    }

    /**
     * Saves everything except the current tab, which has its own saveCurrentTab. commit writes
     * synchronously.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        // String.valueOf writes the form that readIntFromString parses back, so tape colour 1 is
        // stored as "1".
        editor.putString(this.context.getString(R.string.setting_key_tapecolor), String.valueOf(this.getTapeColor()));
        editor.putString(this.context.getString(R.string.setting_key_tapewidth), String.valueOf(this.getTapeWidth()));
        editor.putString(this.context.getString(R.string.setting_key_printdensity), String.valueOf(this.getPrintDensity()));
        editor.putString(this.context.getString(R.string.setting_key_offsetprint), String.valueOf(this.getOffsetPrint()));
        // Written with putInt, to match the readIntPref call that loads it.
        editor.putInt(this.context.getString(R.string.pref_key_offsetpoint), this.getOffsetPoint());
        editor.putBoolean(this.context.getString(R.string.setting_key_drawcenter), this.isDrawCenter());
        editor.commit();
    }

    public void saveOffsetPoint() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        // Writes only the offset-point key and leaves every other stored option unchanged.
        // OffsetPointSelectListener calls this right after setOffsetPoint.
        editor.putInt(this.context.getString(R.string.pref_key_offsetpoint), this.getOffsetPoint());
        editor.commit();
    }

    public void saveCurrentTab() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        // Writes only the current-tab key, the one value that saveSettings leaves out.
        editor.putInt(this.context.getString(R.string.pref_key_currenttab), this.getCurrentTab());
        editor.commit();
    }

    /**
     * Only a value of exactly 1 enables it.
     */
    public boolean isOffsetPrintEnabled() {
        // For example, the default 0 or a value of 2 both give false.
        return this.offsetPrint == 1;
    }
}
