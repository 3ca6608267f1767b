package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Base of the menu adapters: one row (layout main_menu_row) per menu item, with the item's icon and label.
 */
public abstract class IconMenuAdapter<T> extends BaseAdapter {

	public Activity activity;
	public ArrayList<T> items;

	public IconMenuAdapter(Activity activity, ArrayList<T> items) {
		this.activity = activity;
		this.items = items;
	}

	public abstract int iconOf(T item);

	public abstract String labelOf(T item);

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.main_menu_row, parent, false);
		}
		T item = items.get(position);
		((ImageView) convertView.findViewById(R.id.img_MenuIcon)).setImageResource(iconOf(item));
		((TextView) convertView.findViewById(R.id.txt_MenuLabel)).setText(labelOf(item));
		return convertView;
	}
}
