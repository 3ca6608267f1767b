package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import menu.MenuItem;

/**
 * Rows of the end-of-day menu: the item's icon and label (row layout main_menu_row).
 */
public class EndDayMenuAdapter extends BaseAdapter {

	public Activity activity;
	public ArrayList<MenuItem> items;

	public EndDayMenuAdapter(Activity activity, ArrayList<MenuItem> items) {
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
		return items.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.main_menu_row, parent, false);
		}
		MenuItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.img_MenuIcon)).setImageResource(item.iconRes);
		((TextView) convertView.findViewById(R.id.txt_MenuLabel)).setText(item.label);
		return convertView;
	}
}
