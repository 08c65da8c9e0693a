/*
 * Builds a label image from two bitmaps at a logical size, one holding free-hand strokes and one
 * holding wrapped text, and scales them onto the screen. Callers set the logical size, tape margin
 * and line limit. The bitmaps are made by initBitmaps or onSizeChanged. setText, setBold,
 * setItalic and onSizeChanged call redraw, which lays text out either row by row (drawLines) or
 * spread evenly over the usable height (drawWrappedLines, sized by computeLineCount). Touches add
 * strokes to handBitmap in logical coordinates, while onDraw and createPreview stack the
 * background colour, strokes, text and grey margin bands.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class HandDrawView extends View {
	// View size
	private int viewWidth;
	/**
	 * viewWidth and viewHeight are the logical size from setViewSize; when both are positive,
	 * onSizeChanged makes the bitmaps this size and scales them to the screen.
	 */
	private int viewHeight;

	private Paint penPaint;
	/**
	 * Holds the stroke being drawn; it is reset on ACTION_DOWN and ACTION_UP and grows with each
	 * ACTION_MOVE.
	 */
	private Path penPath;

	/**
	 * These canvases are bound to handBitmap and textBitmap and recreated by initBitmaps and
	 * onSizeChanged; until one of those runs they are null and redraw does nothing.
	 */
	private Canvas handCanvas;
	private Canvas textCanvas;

	// pen mode (0=ペン, 1=消しゴム, 2=手書きなし)
	private int penMode;

	/**
	 * Transparent wherever nothing was drawn, so bkColor shows through in onDraw and
	 * createPreview.
	 */
	private Bitmap handBitmap;
	private Paint handPaint;

	private Bitmap textBitmap;
	private Paint textPaint;

	// 枠線描画用
	private Paint borderPaint;

	// last touch position
	private float lastX;
	/**
	 * Previous touch point in logical coordinates, used to space and smooth curve segments.
	 */
	private float lastY;

	// 背景色（テープ色）
	private int bkColor;

	// ペン色
	private int penColor;

	// ペンの太さ
	private int penSize;

	/**
	 * Optional; it receives a message with what=4096 after each text redraw and after
	 * setHandBitmap.
	 */
	private Handler handler;

	// display scale (depend on display resolution)
	private float mScaleX;
	/**
	 * Screen pixels per logical pixel, set by onSizeChanged; touch coordinates are divided by it.
	 */
	private float mScaleY;

	/**
	 * Source lines from setText, split on newline; null until setText gets non-null text.
	 */
	private String[] lines;

	/**
	 * Computed by setText from the requested text height and applied to textPaint on each redraw.
	 */
	private float textSize;

	/** テープ幅毎のテープマージン（上下の余白サイズ） */
	private int tapeOffset;

	/** テープ幅毎の行数制限 */
	private int limitLines;

	/**
	 * Makes redraw choose drawWrappedLines over drawLines; setting it does not redraw by itself.
	 */
	private boolean drawCenter;

	/**
	 * Right edge of the widest drawn row after the last redraw, plus 12 with bold or italic; read
	 * by getDrawWidth.
	 */
	private float maxLineWidth;

	/** 手書きの描画幅 */
	private float drawHandWidth;

	/**
	 * Applied to textPaint on each redraw, as fake bold and as a skew of -0.25 for italic; either
	 * one also narrows the usable text width by 12.
	 */
	private boolean bold;
	private boolean italic;

	/** Constructor.
	 *  @param context Context
	 */
	public HandDrawView(Context context)
	{
		super(context);

		bkColor = Color.WHITE;
		penColor = Color.BLACK;
		penSize = 5;
		penMode = PEN_MODE_WRITEPEN;
		handBitmap = null;
		handPaint = null;
		textBitmap = null;
		lastX = 0;
		lastY = 0;
		viewWidth = 0;
		viewHeight = 0;
		maxLineWidth = 0;
		drawHandWidth = 0;
		limitLines = 0;

		handler = null;

		drawCenter = false;

		// initPaints reads penColor and penSize, so the defaults must be assigned before it runs.
		initPaints();
	}

	/** Constructor.
	 *  @param context Context
	 *  @param attrs AttributeSet
	 */
	public HandDrawView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		bkColor = Color.WHITE;
		penColor = Color.BLACK;
		penSize = 5;
		penMode = PEN_MODE_WRITEPEN;
		handBitmap = null;
		handPaint = null;
		textBitmap = null;
		lastX = 0;
		lastY = 0;
		viewWidth = 0;
		viewHeight = 0;
		maxLineWidth = 0;
		drawHandWidth = 0;
		limitLines = 0;

		handler = null;

		drawCenter = false;

		initPaints();
	}

	/** Constructor.
	 *  @param context Context
	 *  @param attrs AttributeSet
	 */
	public HandDrawView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		bkColor = Color.WHITE;
		penColor = Color.BLACK;
		penSize = 5;
		penMode = PEN_MODE_WRITEPEN;
		handBitmap = null;
		handPaint = null;
		textBitmap = null;
		lastX = 0;
		lastY = 0;
		viewWidth = 0;
		viewHeight = 0;
		maxLineWidth = 0;
		drawHandWidth = 0;
		limitLines = 0;

		handler = null;

		drawCenter = false;

		initPaints();
	}

	/** 文字列に対する描画時の行数を行う */
	private int countLines(String text, float limitWidth)
	{
		// Runs the same greedy per-character wrap as the draw methods, starting each row at x=4;
		// an empty string still counts as one row. E.g. with a limit of 100 and characters 30
		// wide, widths run 34, 64, 94, and the fourth character (94 + 30 >= 100) starts row 2.
		int lines = 1;
		float w = 4;

		for (int i = 0; i < text.length(); i++)
		{
			float mw = textPaint.measureText(text, i, i + 1);

			if ((w + mw) >= limitWidth)
			{
				lines += 1;
				w = 4;
			}

			w += mw;
		}

		return lines;
	}

	/** 指定の行数で文字の折り返しを行う（centering draw mode用） */
	private void drawWrappedLines(int limitLines, int yLimit, int limitWidth)
	{
		// The rows are drawn into the text bitmap, so they divide its logical height. The usable
		// area excludes both tape margins.
		float area = viewHeight - (tapeOffset * 2);
		// Each row gets an equal share of the usable height, e.g. 88 px over 2 rows gives 44 px
		// per row.
		float lineHeight = area / limitLines;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Centres the font box (bottom minus top) in the first row: with a 44 px row, font height
		// 30 and bottom 6, the baseline sits 44 - 7 - 6 = 31 below tapeOffset, leaving 7 px above
		// and below the glyph box.
		float baseLine = tapeOffset + (lineHeight - (lineHeight - (fm.bottom - fm.top)) / 2 - fm.bottom);
		maxLineWidth = 0;

		// limitLines counts wrapped rows, which can outnumber the source lines.
		for (int i = 0; i < limitLines && i < lines.length; i++)
		{
			float x = 4;

			// The trimmed set includes the full-width space, so trailing blanks add no width to
			// maxLineWidth.
			String s = lines[i].replaceAll("[\\s　\\t]*$", ""); // remove following spaces

			for (int j = 0; j < s.length(); j++)
			{
				float ww = textPaint.measureText(s, j, j + 1);

				if ((x + ww) >= limitWidth) // wrap when the next character would exceed the width
				{
					x = 4;
					baseLine += lineHeight;

					// A wrapped row whose glyph bottom would pass yLimit ends this source line;
					// the outer check below then stops as well, because the baseline only grows.
					if ((int)(baseLine + fm.bottom) > yLimit)
						break;
				}

				// Draws one character at a time.
				textCanvas.drawText(s.substring(j, j + 1),
						x,
						baseLine,
						textPaint);

				x += ww;

				if (maxLineWidth < x)
					maxLineWidth = x;
			}

			// Each source line starts a new row, even when its last wrapped row was short.
			baseLine += lineHeight;

			int fbl = (int)(baseLine + fm.bottom);
			log(">> next LP:" + fbl);

			if (fbl > yLimit)
				break;
		}

		// 太字もしくは斜体文字サイズ分を補正
		if (maxLineWidth > 0 && (bold || italic))
			maxLineWidth += 4 * 3;
	}

	/** 文字と両端の空白を残す描画処理 */
	private void drawLines(int yLimit, int xLimit)
	{
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Only the first limitLines source lines are considered; with limitLines 0 nothing is
		// drawn.
		int limitLines = (lines.length > this.limitLines ? this.limitLines : lines.length); // limit lines
		maxLineWidth = 0;

		float baseLineOffset = getBaseLineOffsetY();
		// baseLine tracks the top of the current row, and text is drawn at baseLine + |top| so the
		// glyph box starts there; getBaseLineOffsetY moves the first row down, or up when it is
		// negative.
		float baseLine = tapeOffset + baseLineOffset;

		for (int i = 0; i < limitLines; i++)
		{
			// Starts writing at x=4.
			float x = 4;

			String s = lines[i].replaceAll("[\\s　\\t]*$", ""); // remove following spaces

			for (int j = 0; j < s.length(); j++)
			{
				float ww = textPaint.measureText(s, j, j + 1);

				if ((x + ww) >= xLimit)               // wrap when the next character would exceed the width
				{
					x = 4;
					// Rows are spaced by the font height, bottom minus top.
					baseLine += fm.bottom - fm.top;

					// baseLine + bottom + |top| is the bottom of the new row; the line stops once
					// that passes yLimit.
					if ((int)(baseLine + fm.bottom + Math.abs(fm.top)) > yLimit)
						break;
				}

				// Draws one character at a time.
				float fttop = Math.abs(fm.top);
				textCanvas.drawText(s.substring(j, j + 1),
						x,
						fttop + baseLine,
						textPaint);

				x += ww;

				if (maxLineWidth < x)
					maxLineWidth = x;
			}

			baseLine += fm.bottom - fm.top;

			if ((int)(baseLine + fm.bottom + Math.abs(fm.top)) > yLimit) // 行であふれたら終了
				break;
		}

		// 太字もしくは斜体文字サイズ分を補正
		if (maxLineWidth > 0 && (bold || italic))
		{
			maxLineWidth += 4 * 3;
		}
	}

	/** Calculates the current number of text lines */
	private int computeLineCount(int xLimit)
	{
		int iRet = 0;
		// The font is measured in the logical size, so the height is the logical one too.
		float h = viewHeight - (tapeOffset * 2);
		// Half and a third of the usable height are the thresholds for cutting 2 or 3 rows down
		// when the font is too tall for them.
		float dh2 = h / 2.0f;
		float dh3 = h / 3.0f;

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float fh = (fm.bottom - fm.top);

		int numText = lines.length > limitLines ? limitLines : lines.length;    // limit lines
		int linesCount = 0;
		for (int i = 0; i < numText; i++)
		{
			// Wrapped rows are summed over the source lines and capped at limitLines.
			linesCount += countLines(lines[i], xLimit);

			if (linesCount > limitLines)
			{
				linesCount = limitLines; // 境界処理

				break;
			}
		}

		iRet = linesCount;

		// テンプレート部の高さに応じて、表示行数を再計算
		if (linesCount == 3)
		{
			// E.g. a usable height of 88 and a font height of 35: 35 > 29.3 drops 3 rows to 2, and
			// 35 < 44 keeps 2. Counts other than 2 and 3 are returned unchanged.
			if (fh > dh3) iRet = 2;
			if (fh > dh2) iRet = 1;
		}
		else
		{
			if (linesCount == 2 && fh > dh2) iRet = 1;
		}

		return iRet;
	}

	/** Initializes the view.
	 */
	private void initPaints()
	{
		// create path to draw path
		penPath = new Path();

		// 手書き描画用Paint
		penPaint = new Paint();
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		// penPaint starts in pen mode; setPenMode later switches its colour and transfer mode.
		penPaint.setColor(penColor); // black
		penPaint.setStrokeWidth(penSize); // 5dot

		// テキスト描画用Paint
		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);

		// 手書きビットマップ描画用Paint
		handPaint = new Paint();
		handPaint.setColor(Color.BLACK);

		// 枠線描画用Paint
		borderPaint = new Paint();
		// Fills the top and bottom margin bands in onDraw and createPreview.
		borderPaint.setColor(Color.LTGRAY);
		borderPaint.setStyle(Paint.Style.FILL);

		try
		{
			// ソフトウェア描画設定（setLayerTypeがあるAPIレベルのみ）
			Method setLayerTypeMethod = this.getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
			if (setLayerTypeMethod != null)
			{
				// Requests software rendering for this view, passing no layer paint.
				setLayerTypeMethod.invoke(this, new Object[] { View.LAYER_TYPE_SOFTWARE, null });
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/** テキスト文字列をbitmapに再描画させる */
	private void redraw()
	{
		// Needs both the text bitmap and its canvas, so nothing happens before initBitmaps or
		// onSizeChanged.
		if (textBitmap != null && textCanvas != null)
		{
			log("-- mTextSize=" + textSize);

			textPaint.setTextSize(textSize);
			// The bitmap is cleared to transparent before the empty-text check, so empty text
			// still wipes old text; in that case no notice goes to the handler.
			textBitmap.eraseColor(Color.argb(0, 0, 0, 0));

			if (lines == null || lines.length == 0) return;

			textPaint.setFakeBoldText(bold);
			if (italic)
				textPaint.setTextSkewX(-0.25f);
			else
				textPaint.setTextSkewX(0f);

			int limitWidth = 0;
			// Equals viewHeight - tapeOffset, the top of the lower margin; e.g. 128 and 20 give
			// 108.
			int yLimit = tapeOffset + (viewHeight - (tapeOffset * 2)); // lower limit of the drawing area

			// Bold or italic glyphs reach further right, so 12 px are kept free at the right edge.
			if (bold || italic)
				limitWidth = viewWidth - (4 * 3);
			else
				limitWidth = viewWidth;

			if (isDrawCenter())
			{
				drawWrappedLines(computeLineCount(limitWidth), yLimit, limitWidth);
			}
			else
			{
				drawLines(yLimit, limitWidth);
			}

			notifyRedraw();
		}
	}

	/** Sends to update screen to handler.
	 */
	private void notifyRedraw()
	{
		// Does nothing without a handler; the message carries only what=4096.
		if (handler != null)
			handler.obtainMessage(4096).sendToTarget();
	}

	/** 文字列の行高と文字サイズ、描画エリアサイズよりベースライン位置のY方向へのオフセット量を算出する
	 */
	private int getBaseLineOffsetY()
	{
		// Measures the font height of a default paint at size 30 divided by screen density, rounds
		// it and returns 30 minus it, which is negative whenever that height exceeds 30.
		// textPaint's own size plays no part.
		Paint paint = new Paint();

		paint.setTextSize(30 / getResources().getDisplayMetrics().density);

		Paint.FontMetrics fm = paint.getFontMetrics();
		int height = Math.round(fm.bottom - fm.top);

		return 30 - height;
	}


	/** テキストビットマップ中の黒画素の右端から描画幅を算出する
	 */
	private int getDrawTextWidthEx()
	{
		// Scans every pixel with getPixel, and only exact opaque black counts, so antialiased
		// edges and other colours are ignored. Returns the rightmost such column plus one, or 0
		// when none lies right of column 0.
		int maxX = 0;

		if (textBitmap != null)
		{
			for (int y = 0; y < textBitmap.getHeight(); y++)
			{
				for (int x = 0; x < textBitmap.getWidth(); x++)
				{
					int pixel = textBitmap.getPixel(x, y);
					if (pixel == Color.BLACK)
					{
						if (maxX < x)
							maxX = x;
					}
				}
			}

			if (maxX > 0) maxX += 1;
		}

		return maxX;
	}



	public void clearHand() {
		// Requires handBitmap to exist; also resets the stored hand width that getDrawWidth and
		// getDrawWidthEx compare.
		handBitmap.eraseColor(Color.argb(0, 0, 0, 0));

		drawHandWidth = 0;
		invalidate();
	}

	protected void log(String message) {
		AppUtil.logMessage("HandDrawView", message);
	}

	/** ペンモード (ペン/消しゴム/手書きなし)
	      * @param mode // PEN_MODE_WRITEPEN / PEN_MODE_ERASER / PEN_MODE_NOHAND
	      */
	public boolean setPenMode(int mode)
	{
		switch (mode) {
			case PEN_MODE_WRITEPEN:
				// restore pen paint
				penPaint.setColor(penColor);
				// Removing the transfer mode makes strokes paint penColor normally again.
				penPaint.setXfermode(null);
				penMode = mode;
				break;

			case PEN_MODE_ERASER:
				// change pen paint to eraser paint
				penPaint.setColor(bkColor);
				// CLEAR turns the touched pixels of handBitmap transparent, so bkColor shows
				// through there in onDraw.
				penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				penMode = mode;
				break;

			case PEN_MODE_NOHAND:
				// The colour is left as it was; onTouchEvent ignores touches in this mode.
				penPaint.setXfermode(null);
				penMode = mode;
				break;

			default:
				// Unknown modes change nothing and return false.
				return false;
		}

		return true;
	}

	/** [画面サイズの設定]
	      * @param width
	      * @param height
	      */
	public boolean setViewSize(int width, int height)
	{
		// Only stores the logical size; it takes effect when bitmaps are next made by initBitmaps
		// or onSizeChanged, and only for bitmaps that are still null.
		viewWidth = width;
		viewHeight = height;
		return true;
	}

	/** [印字用文字列の設定]
	      * @param pstr  String Objects
	      */
	public boolean setText(String pstr, int mHeight)
	{
		// A throwaway paint at size 100 measures the font height for the current bold and italic
		// state.
		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(100); // 仮に100で処理
		textPaint.setFakeBoldText(bold);
		if (italic)
			textPaint.setTextSkewX(-0.25f);
		else
			textPaint.setTextSkewX(0f);

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Scales size 100 linearly so the font height equals mHeight - 0.6; e.g. if the height at
		// 100 is 120 and mHeight is 30, the size is 100 * 29.4 / 120 = 24.5.
		textSize = ((100 * (mHeight - 0.6f)) / (fm.bottom - fm.top)); // 印字文字高さを指定

		log("setText mTextSize=" + textSize);

		// Null text keeps the previous lines but still applies the new size and redraws; split
		// drops trailing empty lines.
		if (pstr != null)
			lines = pstr.split("\n");

		redraw();

		this.invalidate();

		return true;
	}

	/** 記録保存用Bitmapを生成
	      * @param  width  生成するBitmapの幅
	      */
	public Bitmap createPreview(int width)
	{
		// Always 128 px tall with no alpha; the layers are drawn at logical coordinates without
		// scaling, so content beyond the given width is cut off.
		Bitmap bitmap = Bitmap.createBitmap(width, 128, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawColor(bkColor);

		if (handBitmap != null)
			canvas.drawBitmap(handBitmap, 0, 0, handPaint);

		if (textBitmap != null)
			canvas.drawBitmap(textBitmap, 0, 0, textPaint);

		// 割れ防止マージン描画
		canvas.drawRect(0, 0, viewWidth, tapeOffset, borderPaint);
		canvas.drawRect(0, viewHeight - tapeOffset, viewWidth, viewHeight, borderPaint);

		return bitmap;
	}

	/** Clear upper/lower margins of hand-drawn
	 */
	public void clearTapeMargins()
	{
		// One transparent buffer, tapeOffset rows by up to 2400 px, is written over the top band
		// and then the bottom band of handBitmap, erasing strokes inside the margins.
		int pix[] = new int[tapeOffset * 2400];
		Arrays.fill(pix, 0x00000000);

		if (handBitmap != null)
		{
			handBitmap.setPixels(pix, 0
					, handBitmap.getWidth(), 0, 0
					, handBitmap.getWidth(), tapeOffset);

			// The bottom band starts at viewHeight - tapeOffset, which matches the lower margin
			// only when the bitmap height equals viewHeight.
			handBitmap.setPixels(pix, 0
					, handBitmap.getWidth(), 0, viewHeight - tapeOffset
					, handBitmap.getWidth(), tapeOffset);
		}
	}

	/** 指定サイズで手書きとテキスト情報を保持するBitmapを生成する
	 */
	public void initBitmaps() {
		// create bitmap to draw
		if (handBitmap == null) {
			// Bitmaps are made at the logical size only while still null, and existing ones keep
			// their size; platforms before API 13 get the ARGB_4444 format.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
				handBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
			else
				handBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		}
		// Canvases are recreated on every call so they point at the current bitmaps.
		handCanvas = new Canvas(handBitmap);
		handCanvas.drawARGB(0, 0, 0, 0);
		handCanvas.drawColor(Color.argb(0, 0, 0, 0));

		if (textBitmap == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
				textBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
			else
				textBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		}
		textCanvas = new Canvas(textBitmap);
		textCanvas.drawARGB(0, 0, 0, 0);
		textCanvas.drawColor(Color.argb(0, 0, 0, 0));
	}

	public boolean isDrawCenter() {
		return drawCenter;
	}

	public float getDrawHandWidth() {
		return drawHandWidth;
	}

	/** 手書きビットマップ中の黒画素の右端から描画幅を算出する
	 */
	public float getDrawHandWidthEx()
	{
		int maxX = 0;

		if (handBitmap != null)
		{
			int width = handBitmap.getWidth();
			int height = handBitmap.getHeight();
			// Copies all pixels in one getPixels call, then keeps the rightmost exact opaque-black
			// column plus one, by the same rule as getDrawTextWidthEx.
			int pix[] = new int[width * height];
			handBitmap.getPixels(pix, 0, width, 0, 0, width, height);

			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					int pixel = pix[y * width + x];
					if (pixel == Color.BLACK)
					{
						if (maxX < x)
							maxX = x;
					}
				}
			}

			if (maxX > 0) maxX += 1;
		}

		return (float)maxX;
	}

	public int getDrawWidth(){

		// Compares the stored hand width with the widest text row from the last redraw; the hand
		// value is truncated and the text value rounded.
		if(drawHandWidth > maxLineWidth){
			return (int)drawHandWidth;
		}
		else{
			return Math.round(maxLineWidth);
		}
	}

	/** 手書き幅とテキスト描画幅の大きい方を返す
	 */
	public int getDrawWidthEx()
	{
		// Uses the black-pixel scan of the text bitmap instead of maxLineWidth, so the result
		// follows what was actually rendered.
		int drawTextWidth = getDrawTextWidthEx();

		if (drawHandWidth > drawTextWidth)
			return (int)drawHandWidth;
		else {
			return drawTextWidth;
		}
	}

	public Bitmap getHandBitmap() {
		return handBitmap;
	}

	public int getPenMode() {
		return penMode;
	}

	public Bitmap getTextBitmap() {
		return textBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both branches scale the logical bitmaps to the screen and draw the same layers:
		// background colour, hand strokes, text, then margin bands on top.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) // ICS未満はMatrixで拡大描画
		{
			Matrix matrix = canvas.getMatrix();
			matrix.preScale(mScaleX, mScaleY);

			canvas.setMatrix(matrix);
			canvas.drawColor(bkColor);

			if (handBitmap != null)
				canvas.drawBitmap(handBitmap, 0, 0, handPaint);

			if (textBitmap != null)
				canvas.drawBitmap(textBitmap, 0, 0, textPaint);

			// 割れ防止マージン描画
			canvas.drawRect(0, 0, viewWidth, tapeOffset, borderPaint);
			canvas.drawRect(0, viewHeight - tapeOffset, viewWidth, viewHeight, borderPaint);
		}
		else // ICS以降
		{
			// save and restore keep the scale from carrying into later drawing on this canvas.
			canvas.save();
			canvas.scale(mScaleX, mScaleY);
			canvas.drawColor(bkColor);

			if (handBitmap != null)
				canvas.drawBitmap(handBitmap, 0, 0, handPaint);

			if (textBitmap != null)
				canvas.drawBitmap(textBitmap, 0, 0, textPaint);

			// 割れ防止マージン描画
			canvas.drawRect(0, 0, viewWidth, tapeOffset, borderPaint);
			canvas.drawRect(0, viewHeight - tapeOffset, viewWidth, viewHeight, borderPaint);
			canvas.restore();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// display scale (depend on display resolution)
		mScaleX = 1.0f;
		mScaleY = 1.0f;

		// Without a logical size, the bitmaps take the real view size at scale 1.
		if (viewWidth > 0 && viewHeight > 0)
		{
			// 倍率はY軸サイズから算出
			mScaleX = (float) w / viewWidth;
			mScaleY = (float) h / viewHeight;

			// Bitmapは論理サイズで生成
			w = viewWidth;
			h = viewHeight;

			// Both axes use the height ratio to keep proportions; e.g. a 1000x64 view for a
			// 2400x128 logical size gives 0.5 on both axes rather than 0.417 across.
			mScaleX = mScaleY;
		}

		// create bitmap to draw
		if (handBitmap == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
				handBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			else
				handBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		handCanvas = new Canvas(handBitmap);
		handCanvas.drawARGB(0, 0, 0, 0);
		handCanvas.drawColor(Color.argb(0, 0, 0, 0));

		if (textBitmap == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
				textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			else
				textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		textCanvas = new Canvas(textBitmap);
		textCanvas.drawARGB(0, 0, 0, 0);
		textCanvas.drawColor(Color.argb(0, 0, 0, 0));

		// Renders any current text into the canvas that now exists.
		redraw();
	}

	/** 自由描画処理 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 手書きなしモードの時は何もしない
		if (penMode == PEN_MODE_NOHAND)
			return false;

		// タッチされた箇所の座標を取得
		float eventX = event.getX() / mScaleX;
		// Dividing by the scale maps screen touches into logical bitmap coordinates.
		float eventY = event.getY() / mScaleY;

		// イベントごとの処理
		switch (event.getAction()) {
			// タッチされた時
			case MotionEvent.ACTION_DOWN:
				penPath.reset(); // clear path
				penPath.moveTo(eventX, eventY); // 点eventX,eventYから描画
				// code to draw
				lastX = eventX;
				lastY = eventY;
				invalidate();
				break;

			// 離された時
			case MotionEvent.ACTION_UP:
				// code to draw
				penPath.lineTo(eventX, eventY);
				// The stroke ends at the release point and is painted into handBitmap before the
				// path is cleared.
				handCanvas.drawPath(penPath, penPaint);
				penPath.reset(); // clear path
				invalidate();
				break;

			// ドラッグされている時
			case MotionEvent.ACTION_MOVE:
				// code to check
				float dx = Math.abs(eventX - lastX);
				float dy = Math.abs(eventY - lastY);
				// Moves under 4 logical px on both axes add no curve; larger ones add a quadratic
				// segment ending at the midpoint, which smooths corners.
				if (dx >= 4 || dy >= 4) {
					penPath.quadTo(lastX, lastY, (eventX + lastX) / 2, (eventY + lastY) / 2);
					lastX = eventX;
					lastY = eventY;
				}
				// code to draw
				invalidate();
				// The reference point advances on every move, small ones included.
				lastX = eventX;
				lastY = eventY;
				penPath.lineTo(eventX, eventY);
				// The whole path so far is painted again on each move, so the stroke appears in
				// handBitmap while dragging.
				handCanvas.drawPath(penPath, penPaint);
				break;
		}

		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	public void setBkColor(int bkColor) {
		// Shows at the next draw.
		this.bkColor = bkColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;

		redraw();

		invalidate();
	}

	public void setDrawCenter(boolean drawCenter) {
		// Takes effect at the next redraw, e.g. from setText.
		this.drawCenter = drawCenter;
	}


	public void setDrawHandWidth(float drawHandWidth) {
		this.drawHandWidth = drawHandWidth;
	}

	public void setHandBitmap(Bitmap handBitmap) {
		// Replaces the stroke layer used by onDraw, createPreview and the width scans, then
		// notifies the handler.
		this.handBitmap = handBitmap;

		notifyRedraw();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;

		redraw();

		invalidate();
	}

	public void setLimitLines(int limitLines) {
		// Read at the next redraw; 0 means no line is drawn.
		this.limitLines = limitLines;
	}

	public void setPenColor(int penColor) {
		// penPaint takes the new colour only at the next setPenMode(PEN_MODE_WRITEPEN).
		this.penColor = penColor;
	}

	/** 自由描画ツールのサイズを設定する */
	public void setPenSize(int penSize) {
		// Non-positive sizes are ignored; others change the stroke width at once.
		if (penSize > 0) {
			penPaint.setStrokeWidth(penSize);
			this.penSize = penSize;
		}
	}

	/**
	 * Height of each of the top and bottom margins in logical pixels, used by the text layout, the
	 * margin bands and clearTapeMargins.
	 */
	public void setTapeWidthOffset(int tapeWidthOffset) { this.tapeOffset = tapeWidthOffset; }

	public void setTextBitmap(Bitmap textBitmap) {
		this.textBitmap = textBitmap;
	}

	// Pen mode: WritePen mode
	public static final int PEN_MODE_WRITEPEN = 0;
	// Pen mode: Eraser mode
	public static final int PEN_MODE_ERASER = 1;
	// Pen mode: No-hand-drawing mode
	public static final int PEN_MODE_NOHAND = 2;
}
