package co.jp.dradania.vp.mepb10;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part, as on a device: Bluetooth on, the stand-in printer paired, storage mounted. */
final class Host {
    static final String PRINTER = "00:11:22:33:44:55";

    private Host() {
    }

    static StandInPrinter device() throws Exception {
        // Static fields are cleared, so a task or drawing left from an earlier test cannot carry
        // into this one.
        BaseActivity.connectTask = null;
        BaseActivity.printTask = null;
        AppUtil.handBitmap = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The printer is paired before any screen is launched, so it appears among the paired
        // devices.
        StandInPrinter.pair(PRINTER, StandInPrinter.bluetoothName());
        return new StandInPrinter();
    }

    static TextInputActivity launch() {
        TextInputActivity activity = Robolectric.buildActivity(TextInputActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        return activity;
    }

    static int blackPixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == Color.BLACK ? 1 : 0;
            }
        }
        return count;
    }

    /** The first and the last row with a black pixel: {height, 0} when there is none. */
    static int[] blackRows(Bitmap bitmap) {
        // Begins at {height, 0}, which is the result when no pixel is black. Black pixels only in
        // rows 3 and 7 give {3, 7}.
        int top = bitmap.getHeight();
        int bottom = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == Color.BLACK) {
                    top = Math.min(top, y);
                    bottom = y;
                    // One black pixel is enough to mark a row, so the scan moves on to the next
                    // row.
                    break;
                }
            }
        }
        return new int[] {top, bottom};
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view, float x, float y) {
        // a second tap right after the first would be a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Down and up share one timestamp, which makes the press a zero-length tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void tap(View view) {
        // Taps the centre of the view.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Lets the connect task end and puts the printer on the socket it opened. */
    static void connect(BaseActivity activity, StandInPrinter printer) throws Exception {
        // AsyncTask.get throws TimeoutException if the connection has not finished within 10
        // seconds.
        BaseActivity.connectTask.get(10, TimeUnit.SECONDS);
        // Runs the UI-thread completion of the connect task before activity.socket is read.
        idle();
        printer.serve(activity.socket);
    }

    /** Waits for the print or feed task's result and lets the screen show it. */
    static int finish() throws Exception {
        // Waits up to 20 seconds, then runs what the task posted to the screen.
        int result = BaseActivity.printTask.get(20, TimeUnit.SECONDS);
        idle();
        return result;
    }

    /** Waits for the cleanup after a print, which makes the screen idle again. */
    static void awaitIdle(BaseActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms, with the looper idled each time, for up to 10 seconds (about 200
        // rounds).
        while (!activity.isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        idle();
        // Fails the test if the screen is still busy when the deadline passes.
        assertTrue(activity.isIdle());
    }
}
