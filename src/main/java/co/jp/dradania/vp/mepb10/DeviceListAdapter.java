/*
 * Binds DeviceItem entries to list rows, putting each device's name and address into the row
 * layout given to the constructor. A row view is inflated only when no recycled convertView is
 * passed in.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class DeviceListAdapter extends ArrayAdapter<DeviceItem> {
	private int layoutResId;
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param layoutResourceId
	 *            1行分のレイアウトのリソースID
	 */
	public DeviceListAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		layoutResId = layoutResourceId;
		// Fetched once here, so getView does not look up the inflater for every row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * ListViewの1行文の各ViewにListItemの各フィールドをセット
	 *
	 * @param position
	 *            Listの位置
	 * @param convertView
	 *            再利用するView
	 * @param parent
	 *            親View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		if (localView == null) {
			// Inflated without a parent; a recycled convertView skips this step and only has its
			// two texts replaced.
			localView = inflater.inflate(layoutResId, null);
		}

		DeviceItem device = this.getItem(position);

		// A null entry leaves the row's texts untouched.
		if (device != null) {
			TextView nameView = (TextView) localView.findViewById(R.id.text_device_name);
			nameView.setText(device.getDeviceName());

			TextView addressView = (TextView) localView.findViewById(R.id.text_device_macaddress);
			addressView.setText(device.getAddress());
		}
		return (localView);
	}
}
