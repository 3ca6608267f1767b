package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import menuitems.VanMenuItem;

/**
 * Rows of the van-sales main menu: the item's icon and label, dimmed when the item is disabled
 * (row layout main_menu_row).
 */
public class VanMenuAdapter extends BaseAdapter {

	public Activity activity;
	public ArrayList<VanMenuItem> items;

	public VanMenuAdapter(Activity activity, ArrayList<VanMenuItem> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).actionId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.main_menu_row, parent, false);
		}
		VanMenuItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.img_MenuIcon)).setImageResource(item.iconRes);
		TextView label = (TextView) convertView.findViewById(R.id.txt_MenuLabel);
		label.setText(item.label);
		convertView.setAlpha(item.enabled ? 1f : 0.4f);
		return convertView;
	}
}
