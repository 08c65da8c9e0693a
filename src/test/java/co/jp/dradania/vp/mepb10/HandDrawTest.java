package co.jp.dradania.vp.mepb10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HandDrawTest {
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = Host.device();
    }

    /** A horizontal stroke on the scroll view at view height y, from x0 to x1 (screen pixels). */
    private static void stroke(View view, float x0, float x1, float y) {
        // Every event carries the same timestamp.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Steps of 10 screen pixels, so a stroke from 400 to 1600 sends 121 move events. x1 itself
        // gets a move event only when x1 - x0 is a multiple of 10.
        for (float x = x0; x <= x1; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, y, 0));
        // Runs whatever the touch handling posted to the main looper before the caller inspects
        // the result.
        Host.idle();
    }

    private static boolean black(Bitmap bitmap, int x, int y) {
        // Counts only exact Color.BLACK; a grey or partly transparent pixel does not match.
        return bitmap.getPixel(x, y) == Color.BLACK;
    }

    private HandDrawActivity openDrawing(TextInputActivity main) {
        Host.tap(main.findViewById(R.id.button_handdraw));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The drawing screen must be started for a result with request code 1.
        assertEquals(1, request.requestCode);
        // Built from the very intent that main sent, so it receives the ScreenSettingItem extra.
        HandDrawActivity drawing = Robolectric.buildActivity(HandDrawActivity.class, request.intent).setup().get();
        Host.idle();
        return drawing;
    }

    @Test
    public void drawingComesBackOntoTheLabelAndIsPrinted() throws Exception {
        TextInputActivity main = Host.launch();
        ((EditText) main.findViewById(R.id.editText_input)).setText("A");
        Host.idle();
        String before = ((TextView) main.findViewById(R.id.textView_printlength_value)).getText().toString();

        HandDrawActivity drawing = openDrawing(main);
        HandDrawView canvas = (HandDrawView) drawing.findViewById(R.id.view_handdraw);
        // The label text is already drawn before any hand drawing.
        assertTrue(Host.blackPixels(canvas.getTextBitmap()) > 0);
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        // A point 10 pixels from the right edge, at mid height, is expected to show the tape
        // colour.
        assertEquals(main.getTapeColor(), shown.getPixel(shown.getWidth() - 10, shown.getHeight() / 2));
        // the canvas shows 128 logical rows in 256 screen pixels: logical x = screen x / 2
        stroke(drawing.findViewById(R.id.hScrollView_handdraw), 400, 1600, 128);
        Host.tap(drawing.findViewById(R.id.button_ok));
        assertTrue(drawing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
        float width = shadowOf(drawing).getResultIntent().getFloatExtra("HandDrawWidth", 0);
        assertTrue(width > 790);

        // Robolectric does not deliver the result by itself, so the drawing's result intent is
        // handed to main here.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(drawing).getResultIntent());
        Host.idle();
        HandDrawView preview = (HandDrawView) main.findViewById(R.id.view_canvas);
        // Main must show the same bitmap object that OK stored in AppUtil.handBitmap.
        assertSame(AppUtil.handBitmap, preview.getHandBitmap());
        assertTrue(black(preview.getHandBitmap(), 500, 64));
        assertEquals(width, preview.getDrawHandWidth(), 0);
        // Adding the drawing must change the print-length text.
        assertFalse(before.equals(((TextView) main.findViewById(R.id.textView_printlength_value)).getText().toString()));

        Host.tap(main.findViewById(R.id.button_print));
        Host.connect(main, printer);
        // Host.finish returns the print task's result, which this test expects to be 1.
        assertEquals(1, Host.finish());
        // The printed length is the returned width, cut to an int.
        assertEquals((int) width, printer.length);
        assertTrue(black(printer.label(), 500, 64));
        Host.awaitIdle(main);
    }

    @Test
    public void penSizesEraserScrollAndClear() {
        TextInputActivity main = Host.launch();
        HandDrawActivity drawing = openDrawing(main);
        HandDrawView canvas = (HandDrawView) drawing.findViewById(R.id.view_handdraw);
        HorizontalScrollView scroll = (HorizontalScrollView) drawing.findViewById(R.id.hScrollView_handdraw);
        // Later checks read this object, so they depend on the view drawing into the same bitmap
        // it returned here.
        Bitmap hand = canvas.getHandBitmap();

        // onCreate asked for focus on the first pen button.
        assertTrue(drawing.findViewById(R.id.button_pen1).isFocused());
        stroke(scroll, 100, 300, 100);
        drawing.findViewById(R.id.button_pen3).requestFocus();
        assertEquals(2, drawing.penSelect);
        // The thin stroke lies on logical row 50 (screen y 100) and the thick one on row 80
        // (screen y 160), both across logical x 50 to 150. In column 100, rows below 65 count the
        // thin stroke and rows from 65 up count the thick one.
        stroke(scroll, 100, 300, 160);
        int thin = 0;
        int thick = 0;
        for (int y = 0; y < 128; y++) {
            thin += black(hand, 100, y) && y < 65 ? 1 : 0;
            thick += black(hand, 100, y) && y >= 65 ? 1 : 0;
        }
        assertTrue(thick > thin && thin > 0);

        drawing.findViewById(R.id.radio_eraser).performClick();
        stroke(scroll, 100, 300, 100);
        // Erasing over the thin stroke at row 50 must leave the thick stroke at row 80.
        assertFalse(black(hand, 100, 50));
        assertTrue(black(hand, 100, 80));

        drawing.findViewById(R.id.radio_scroll).performClick();
        // In scroll mode, a drag across logical x 250 to 350 must leave column 300 unpainted.
        stroke(scroll, 500, 700, 100);
        assertFalse(black(hand, 300, 50));

        drawing.findViewById(R.id.radio_draw).performClick();
        Host.tap(drawing.findViewById(R.id.button_clear));
        assertEquals(0, Host.blackPixels(hand));
        // Clear empties the bitmap but leaves the drawing screen open.
        assertFalse(drawing.isFinishing());
    }
}
