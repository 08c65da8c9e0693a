/*
 * Holds what one print needs: the label settings, the payload bytes and the owning activity. The
 * setters keep the given references without copying, and both stay null until set.
 */
package co.jp.dradania.vp.mepb10;

import app.printer.protocol.LabelSettings;

public class PrintData {
    private LabelSettings record;
    private byte[] payload;
    final BaseActivity activity;

    protected PrintData(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    public LabelSettings getRecord() {
        return record;
    }

    public void setRecord(LabelSettings labelSettings) {
        record = labelSettings;
    }

    public void setPayload(byte[] bytes) {
        payload = bytes;
    }

    public byte[] getPayload() {
        return payload;
    }
}
