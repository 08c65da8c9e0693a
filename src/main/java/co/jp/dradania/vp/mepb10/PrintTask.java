/*
 * Runs one printer job on an AsyncTask background thread: either a label print with settings and
 * payload, or a bare tape feed, chosen by the constructor. Each printer command goes through a
 * helper that arms a DelayedTimer, calls PrinterConnection, disarms the timer and checks for
 * cancellation. Once the task is cancelled, cancelPrint sends the cancel command and throws
 * PrintCancelException, which unwinds to runPrint or runTapeFeed. The job ends with an int code: 1
 * for success, 2 for cancelled, 16384 for an I/O failure, or 8192 or status bit flags.
 * StatusCallback hears each stage, and a cancel also posts message 32768 to the handler.
 */
package co.jp.dradania.vp.mepb10;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import app.printer.protocol.ErrorStatus;
import app.printer.protocol.LabelSettings;
import app.printer.protocol.PrinterConnection;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PrintTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Size of each block sent in runPrint; the last block is zero-padded up to this size.
     */
    private static final int LENGTH = 512;

    private final Handler handler;
    private final PrinterConnection printer;
    private final LabelSettings data;
    private final byte[] bytes;
    /**
     * 0 after construction, 1 once onPreExecute ran, 2 once the background work started, 3 after
     * onPostExecute; onCancelled reads it.
     */
    private int phase;
    /**
     * 1 for a label print, 2 for a tape feed; only the constructors set it.
     */
    private int mode;
    private StatusCallback callback = null;
    private DelayedTimer timer = null;
    /**
     * True once the final data block or the tape feed command has been started, and false while
     * earlier blocks go out; it is set before the send, so it stays true if that send fails.
     */
    private boolean tapeFed = false;

    public PrintTask(Handler messageHandler, PrinterConnection connection, LabelSettings settings, byte[] payload) {
        handler = messageHandler;
        printer = connection;
        data = settings;
        bytes = payload;
        mode = 1;
        setPhase(0);
    }

    /**
     * Tape-feed mode has no settings or payload; runTapeFeed never reads them.
     */
    public PrintTask(Handler messageHandler, PrinterConnection connection) {
        handler = messageHandler;
        printer = connection;
        data = null;
        bytes = null;
        mode = 2;
        setPhase(0);
    }

    /**
     * Sets one bit per false field: noPaperJam 256, headNormal 512, coverClosed 1024, encoderNormal
     * 2048, voltageNormal 4096. For example, a jam and an open cover give 1280, and no status
     * gives 8192. runPrint goes on only when this is 0.
     */
    private int statusFlags(ErrorStatus errorStatus) {
        int flags = 0;

        if (errorStatus != null) {
            if (!errorStatus.noPaperJam) {
                flags = 256;
            }
            if (!errorStatus.headNormal) {
                flags |= 512;
            }
            if (!errorStatus.coverClosed) {
                flags |= 1024;
            }
            if (!errorStatus.encoderNormal) {
                flags |= 2048;
            }
            if (!errorStatus.voltageNormal) {
                flags |= 4096;
            }
        } else {
            flags = 8192;
        }
        return flags;
    }

    private void setPhase(int value) {
        phase = value;
    }

    private void log(String format) {
        AppUtil.logMessage("BluetoothPrintTask", format);
    }

    /**
     * The final block gets a 60 second timeout and every other block gets 5 seconds.
     */
    private void sendChunk(byte[] block, boolean doneFlag) throws PrintCancelException, IOException {
        log("ESC V1");

        startTimeout(doneFlag ? 60 : 5);
        tapeFed = doneFlag;
        printer.sendRaw(block);
        stopTimer();

        // Cancellation is noticed only between commands, so a send already under way finishes or
        // fails before the task stops.
        if (isCancelled()) {
            cancelPrint();
        }
    }

    /**
     * Unlike statusFlags, a readable but healthy status also yields 8192, so a failed final query
     * never reads as success: a jam alone gives 256, and no faults give 8192.
     */
    private int statusFlagsOrDefault(ErrorStatus errorStatus) {
        int flags = 0;

        if (errorStatus != null) {
            if (!errorStatus.noPaperJam) {
                flags = 256;
            }
            if (!errorStatus.headNormal) {
                flags |= 512;
            }
            if (!errorStatus.coverClosed) {
                flags |= 1024;
            }
            if (!errorStatus.encoderNormal) {
                flags |= 2048;
            }
            if (!errorStatus.voltageNormal) {
                flags |= 4096;
            }
        }
        return flags != 0 ? flags : 8192;
    }

    /**
     * Each helper replaces the timer and clears it with stopTimer; if the printer call throws
     * IOException, that stopTimer is skipped and the catch in runPrint or runTapeFeed clears the
     * timer instead.
     */
    private void startTimeout(int timeoutSeconds) {
        timer = new DelayedTimer(timeoutSeconds, TimeUnit.SECONDS);
        timer.setListener(new PrintTimeoutListener(this));
        timer.start();
    }

    /**
     * Uses assignments, not ORs: an encoder error overrides a jam, so both give 2048. A healthy
     * or null status gives 8192, as the feed was not acknowledged.
     */
    private int mediaFlags(ErrorStatus errorStatus) {
        int flags = 8192;

        if (errorStatus != null) {
            if (!errorStatus.noPaperJam) {
                flags = 256;
            }
            if (!errorStatus.encoderNormal) {
                flags = 2048;
            }
        }
        return flags;
    }

    /**
     * With no handler nothing is sent; 32768 is the only type this class posts.
     */
    void sendMessage(int messageType) {
        if (handler != null) {
            log("sendMessage:" + messageType);
            handler.obtainMessage(messageType).sendToTarget();
        }
    }

    private int getPhase() {
        return phase;
    }

    /**
     * Keeps 8192 if nothing later sets status. Any nonzero status from the first read stops the
     * job before the settings go out: the cancel command is sent and those flags are returned.
     */
    private int runPrint() {
        int status = 8192;
        try {
            SystemClock.sleep(300);
            sendInit();

            status = statusFlags(readStatus());

            if (status > 0) {
                cancelPrint();
            } else {
                sendData();

                // One buffer is reused for every block and cleared before each copy, so the tail
                // of the last block holds zeros, not stale bytes.
                byte[] buffer = new byte[LENGTH];
                int offset = 0;
                int remaining = bytes.length;

                sendFeedMode();

                // Send the payload in zero-padded fixed-size blocks
                while (remaining > 0) {
                    int chunkSize = Math.min(remaining, LENGTH);
                    Arrays.fill(buffer, (byte) 0);
                    System.arraycopy(bytes, offset, buffer, 0, chunkSize);

                    // Take 1300 bytes: blocks of 512, 512 and 276 report 0, 39 and 100. Each value
                    // is published before its block is sent, so 100 arrives as the final block
                    // starts.
                    if (remaining <= LENGTH) {
                        publishProgress(100);
                    } else {
                        publishProgress(
                            (int) (((float) (bytes.length - remaining)) / bytes.length * 100.0f));
                    }

                    offset += chunkSize;
                    remaining -= chunkSize;

                    // remaining reaches 0 only on the last block, which gets the long timeout and
                    // sets tapeFed. An empty payload skips the loop and publishes no progress.
                    sendChunk(buffer, remaining <= 0);
                }

                // The cancel command is sent after a finished print too; if the task was cancelled
                // meanwhile, it throws instead and the result becomes 2.
                status = queryResult();
                cancelPrint();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 16384 marks an I/O failure unless the task was cancelled, in which case it counts as
            // a cancel: message 32768 and result 2.
            status = 16384;
            stopTimer();

            if (isCancelled()) {
                sendMessage(32768);
                status = 2;
            }
        } catch (PrintCancelException e2) {
            log("doPrint PrintCancelException");
            sendMessage(32768);
            status = 2;
        }

        return status;
    }

    private int runTapeFeed() {
        int status = 8192;

        try {
            SystemClock.sleep(300);
            sendInit();

            status = sendTapeFeed();

            SystemClock.sleep(300);
            // A reply of 6 to the feed command becomes result 1; otherwise the status is read
            // after a 300 ms pause and mapped by mediaFlags.
            status = status == 6 ? 1 : mediaFlags(readStatus());

            cancelPrint();
        } catch (IOException e) {
            e.printStackTrace();
            status = 16384;
            stopTimer();

            if (isCancelled()) {
                sendMessage(32768);
                status = 2;
            }
        } catch (PrintCancelException e) {
            e.printStackTrace();
            log("doTapeFeed PrintCancelException");
            sendMessage(32768);
            status = 2;
        }

        return status;
    }

    private void sendInit() throws PrintCancelException, IOException {
        log("ESC I");
        startTimeout(5);
        printer.readDeviceInfo();
        stopTimer();

        if (isCancelled()) {
            cancelPrint();
        }
    }

    private int sendTapeFeed() throws PrintCancelException, IOException {
        log("ESC T");
        startTimeout(5);
        tapeFed = true;
        int result = printer.sendByteCommand(254);
        stopTimer();

        if (isCancelled()) {
            cancelPrint();
        }
        return result;
    }

    private ErrorStatus readStatus() throws PrintCancelException, IOException {
        log("ESC F");
        startTimeout(5);
        ErrorStatus result = printer.readErrorStatus();
        stopTimer();

        if (isCancelled()) {
            cancelPrint();
        }
        return result;
    }

    private void sendData() throws PrintCancelException, IOException {
        log("ESC P");
        startTimeout(5);
        printer.sendSettings(data);
        stopTimer();

        if (isCancelled()) {
            cancelPrint();
        }
    }

    private void sendFeedMode() throws PrintCancelException, IOException {
        log("ESC V0");
        startTimeout(5);
        printer.feedTape();
        stopTimer();

        if (isCancelled()) {
            cancelPrint();
        }
    }

    private int queryResult() throws PrintCancelException, IOException {
        log("ESC B");
        startTimeout(5);
        int result = printer.sendQuery();
        stopTimer();
        int finalResult;

        if (isCancelled()) {
            cancelPrint();
        }

        // 6 maps to 1, which PrintTaskListener treats as success and saves history for; any other
        // reply reads the status to build the error code.
        if (result == 6) {
            finalResult = 1;
        } else {
            finalResult = statusFlagsOrDefault(readStatus());
        }

        return finalResult;
    }

    /**
     * Sends the cancel command under a 5 second timeout; for a cancelled task it then throws, and
     * every helper passes that exception up to runPrint or runTapeFeed.
     */
    private void cancelPrint() throws PrintCancelException, IOException {
        log("CAN");
        startTimeout(5);
        printer.sendCancel();
        stopTimer();

        if (isCancelled()) {
            throw new PrintCancelException(this);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    /**
     * Moving phase to 2 makes a later onCancelled skip its own cancel command. A null connection
     * yields 8192 without touching the printer, and so does a mode other than 1 or 2.
     */
    protected Integer printInBackground(Void... params) {
        setPhase(2);

        log("doInBackground:" + isCancelled());

        int i = 8192;
        Integer result;

        if (printer == null) {
            result = 8192;
        } else {
            if (mode == 1) {
                i = runPrint();
            } else if (mode == 2) {
                i = runTapeFeed();
            }
            result = i;
        }

        return result;
    }

    /**
     * Passing false lets a blocking printer call run on; the background code stops at its next
     * isCancelled check.
     */
    public void cancelTask() {
        cancel(false);
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets phase 3 and clears any armed timer before the callback sees the result.
     */
    protected void finishPrint(Integer result) {
        super.onPostExecute(result);
        setPhase(3);
        stopTimer();
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        if (callback != null) {
            // Only the first published value is forwarded.
            callback.onProgress(progress[0]);
        }
    }

    public boolean isTapeFed() {
        return tapeFed;
    }

    public boolean isDataPrint() {
        return mode == 1;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return printInBackground(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCancelled();
        }

        log("onCancelled:" + getPhase());

        // Phase is still 1 only if the task was cancelled after onPreExecute but before
        // printInBackground set 2, so only then is the cancel command sent from here. isCancelled
        // is already true, so cancelPrint throws after sending; the exception is caught and the
        // finally posts 32768 in every case.
        if (getPhase() == 1) {
            try {
                cancelPrint();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PrintCancelException e2) {
                e2.printStackTrace();
            } finally {
                sendMessage(32768);
            }
        }
    }

    /**
     * AsyncTask skips this for cancelled tasks, so onFinished is not called after a cancel.
     */
    @Override
    protected void onPostExecute(Integer result) {
        finishPrint(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setPhase(1);

        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }
}
