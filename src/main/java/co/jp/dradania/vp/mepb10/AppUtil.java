/*
 * Static helpers shared across the app: reading the installed version name, showing error dialogs
 * and toasts, checking Bluetooth and external storage, deleting a directory tree, building the
 * app's external data path, and inflating the logo view. The only state is the public handBitmap
 * field. The two error dialogs differ only in the listeners they attach. showErrorDialog uses
 * DismissClickListener and ErrorDismissListener. showErrorDialogWithDismiss uses ErrorOkListener
 * and a ContextDismissListener built from the caller's context.
 */
package co.jp.dradania.vp.mepb10;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.File;

//アプリ共通関数クラス
public class AppUtil {
	/**
	 * Process-wide bitmap slot that any class can read or overwrite; it holds whatever was last
	 * assigned for as long as the process lives.
	 */
	public static Bitmap handBitmap;

	/**
	 * バージョンVersionNameの取得
	 * 
	 * @param context
	 * @return Version
	 */
	public static String getAppVersion(Context context) {
		// Returned unchanged when the package lookup fails, so that failure gives this empty
		// string rather than null.
		String version = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * エラーダイアログ 表示
	 * 
	 * @param context
	 *            対象となるコンテキスト
	 * @param message
	 *            表示メッセージ
	 */
	public static void showErrorDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.text_error));
		builder.setMessage(message);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setPositiveButton(context.getString(android.R.string.ok), new DismissClickListener());
		AlertDialog dialog = builder.create();
		dialog.show();
		// Set after show(), so a tap outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);

		// Attached after show(); the listener runs on every dismissal, including the one caused by
		// the OK button.
		dialog.setOnDismissListener(new ErrorDismissListener());
	}

	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	// ログ出力（現在は何も出力しない）
	public static void logMessage(String tag, String msg) {
	}

	// Bluetoothアダプタ取得確認
	public static boolean isBluetoothAvailable() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Null means the device has no Bluetooth adapter at all; an adapter that is present but
		// switched off still counts as available.
		return (btAdapter != null);

	}

	/** ディレクトリ・ファイルの削除 */
	public static boolean deleteRecursively(File file) {
		// Depth first: children go before their directory, because File.delete fails on a
		// non-empty directory. The walk stops at the first child that cannot be deleted and
		// returns false, leaving later entries in place.
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// ディレクトリ・ファイル 削除
		return file.delete();
	}

	/** ExternalStorageでアプリのデータパスを取得 */
	public static String getAppDataPath(Context context) {
		// Builds the string <external storage root>/Android/data/<package name>; nothing here
		// checks that the directory exists or that storage is mounted.
		String appDataPath = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "Android" + File.separator + "data" + File.separator + context.getPackageName();
		return appDataPath;
	}

	public static void showErrorDialogWithDismiss(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.text_error));
		builder.setMessage(message);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setPositiveButton(context.getString(android.R.string.ok), new ErrorOkListener());
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		// This listener gets the caller's context, which the listener in showErrorDialog does not.
		dialog.setOnDismissListener(new ContextDismissListener(context));
	}

	/** マウント確認 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only the fully mounted state counts; a read-only mount returns false.
		return state.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Logo用のViewを返す。
	 * 
	 * @param context
	 *            対象のContext
	 * @return ロゴ用のViewを返す
	 */
	public static View inflateLogoView(final Context context) {
		final LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root layout parameters are not applied until
		// the caller adds the view to a container.
		final View view = li.inflate(R.layout.imagelogo, null);
		return view;
	}
}
