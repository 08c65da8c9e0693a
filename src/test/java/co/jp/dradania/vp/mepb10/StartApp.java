/*
 * Launches the main activity the way a launcher would, or with shared text when the "text"
 * property is set. It then draws the whole window into a PNG under target/start. The host state is
 * set up first because the activity reads it during setup.
 */
package co.jp.dradania.vp.mepb10;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, Robolectric, as a device's launcher would, and writes a picture of the
 * screen: mvn -q test -Dtest=StartApp [-Dtext="shared text"]. The host's part: Bluetooth on, the
 * stand-in printer paired, storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Storage is mounted, Bluetooth is on and one printer is paired, all before the activity
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInPrinter.pair("00:11:22:33:44:55", StandInPrinter.bluetoothName());

        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, the one a launcher icon sends.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String text = System.getProperty("text", "");
        // A non-empty "text" property replaces it with a plain-text share aimed directly at
        // TextInputActivity.
        if (!text.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                    .setClassName(context, TextInputActivity.class.getName());
        }
        TextInputActivity activity = Robolectric.buildActivity(TextInputActivity.class, intent).setup().get();
        // Runs the work posted to the main looper so the window is drawn in its settled state.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The bitmap is the size of the decor view, so it covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start/screen.png");
        // Creates the target directory so the write also works on a clean build.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
