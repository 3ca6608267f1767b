package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import menuitems.VanMenuItem;

/**
 * Rows of the van-sales main menu: the item's icon and label, dimmed when the item is disabled
 * (row layout main_menu_row).
 */
public class VanMenuAdapter extends IconMenuAdapter<VanMenuItem> {

	public VanMenuAdapter(Activity activity, ArrayList<VanMenuItem> items) {
		super(activity, items);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).actionId;
	}

	@Override
	public int iconOf(VanMenuItem item) {
		return item.iconRes;
	}

	@Override
	public String labelOf(VanMenuItem item) {
		return item.label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.setAlpha(items.get(position).enabled ? 1f : 0.4f);
		return row;
	}
}
