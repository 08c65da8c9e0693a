/*
 * Shows saved TapeSettings entries as thumbnails in a history list. For each row it decodes a
 * strip of the saved thumbnail image, up to the display width wide and 128 pixels tall. For locked
 * entries it widens that strip to the display width and draws a tape-coloured band and a framed
 * lock icon at the right end. Band height and colour come from resource arrays indexed by the
 * entry's tapeWidth and tapeColor.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Untyped list that must hold TapeSettings, since getView casts every element to that type.
	 */
	private ArrayList items = null;
	private LayoutInflater inflater = null;
	/**
	 * Decoded once per adapter and drawn on every locked row.
	 */
	private Bitmap secureIcon = null;

	/** TapeWidthの位置を取得する */
	private int getTapeTopMargin(int tapeWidth) {
		// Centres the tape vertically in the 128-pixel strip by taking half the height the tape
		// leaves free. For example, a tape of 64 dots gives (128 − 64) / 2 = 32. tapeWidth indexes
		// the array directly, so it must be a valid index.
		return (128 - context.getResources()
				.getIntArray(R.array.list_tapewidth_dot_values)[tapeWidth]) / 2;
	}

	/** Bitmapの back color を取得する */
	private int getTapeColorValue(int ix) {
		TypedArray colors = context.getResources().obtainTypedArray(
				R.array.list_tapecolor_color_values);
		// Gives 0 when the entry at ix has no value; the TypedArray is then recycled because it
		// comes from a shared pool.
		int color = colors.getColor(ix, 0);
		colors.recycle();
		return color;
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            List
	 * @param items
	 *            履歴Listのアイテム
	 */
	public HistoryListAdapter(Context context, ArrayList items) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
		// 鍵アイコン取得
		secureIcon = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.ic_secure);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		TapeSettings item = (TapeSettings) getItem(position);

		if (view == null) {
			view = inflater.inflate(R.layout.history_list_item, null);
		}

		if (item != null) {
			try {
				// 画面si設定を取得する
				WindowManager windowManager = (WindowManager) context.getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				// bitmapFileからサイズを取得する
				BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(item.getThumbnailPath(),
						true);
				// Only the top strip is decoded, as wide as the display and 128 pixels tall, the
				// same height getTapeTopMargin centres within.
				Rect rect = new Rect(0, 0, display.getWidth(),
						128);
				Bitmap image = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;

				image = decoder.decodeRegion(rect, options);
				// The decoder is released right after the one region is decoded; each row opens
				// its own.
				decoder.recycle();
				// ロック状態を考慮し、 サムネイルを表示する
				Bitmap stretchedBitmap = image;
				// Locked entries are copied into a bitmap exactly as wide as the display, so the
				// lock badge sits at the right edge whatever the thumbnail's width.
				if (item.getLock() > 0) {
					int displayWidth = display.getWidth();
					int height = image.getHeight();
					// 拡張したBitmapを作成する
					stretchedBitmap = Bitmap.createBitmap(displayWidth, height, Bitmap.Config.RGB_565);
					Canvas stretchedBitmapCanvas = new Canvas(stretchedBitmap);
					// 拡張Bitmapに元のBitmapを書き込む
					stretchedBitmapCanvas.drawBitmap(image, 0, 0, null);
					// アイコン左margin 計算
					int secureIconLeftMargin = displayWidth
							- (secureIcon.getWidth() + (height - secureIcon.getHeight()) / 2 / 2);
					// 背景を書き込む
					int tapeBGRectright = displayWidth;
					// The band starts half an icon width left of that margin and runs to the right
					// edge; in the example it spans x 648 to 720.
					int tapeBGRectLeft = secureIconLeftMargin - secureIcon.getWidth() / 2;
					int tapeBGRectTop = getTapeTopMargin(item.getTapeWidth());
					// Top and bottom are the same distance from the image's edges, so the band is
					// centred vertically.
					int tapeBGRectBottom = image.getHeight() - tapeBGRectTop;
					// 背景をつける
					Paint paint = new Paint();
					paint.setColor(getTapeColorValue(item.getTapeColor()));
					paint.setStyle(Paint.Style.FILL);
					stretchedBitmapCanvas.drawRect(tapeBGRectLeft, tapeBGRectTop, tapeBGRectright,
							tapeBGRectBottom, paint);
					// 鍵アイコンを付ける
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2.0f);
					// Uses a quarter of the free height, not the half used above, which puts the
					// icon further right: in the example 720 − (32 + 12) = 676.
					int secureIconRight = display.getWidth() - (secureIcon.getWidth() + ((height - secureIcon.getHeight()) / 2 / 4));
					int secureIconLeft = secureIconRight - 5;
					int secureIconTop = (height - secureIcon.getHeight()) / 2;
					int secureIconBottom = secureIconTop + 5 + secureIcon.getHeight();
					// secureIconRight is used as the icon's left edge. The rounded frame spans
					// from 5 pixels left of it to 5 pixels past the icon's right side, and from 5
					// pixels above the icon to 5 pixels below it.
					stretchedBitmapCanvas.drawBitmap(secureIcon, secureIconRight, secureIconTop, null);
					// 鍵アイコン外側の四角形
					stretchedBitmapCanvas.drawRoundRect(new RectF(secureIconLeft, secureIconTop - 5,
							secureIconRight + 5 + secureIcon.getWidth(), secureIconBottom), 5, 5, paint);
				}
				ImageView imageView = (ImageView) view.findViewById(R.id.imageView_thumbnail);
				// FIT_START keeps the bitmap's left edge at the start of the view, whatever the
				// thumbnail's width.
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setImageBitmap(stretchedBitmap);
			} catch (IOException e) {
				// On IOException the row shows no thumbnail rather than a recycled row's one.
				e.printStackTrace();
				((ImageView) view.findViewById(R.id.imageView_thumbnail)).setImageBitmap(null);
			}
		}
		return (view);
	}
}
