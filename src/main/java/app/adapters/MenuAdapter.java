package app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.menu.MenuItem;
import app.model.MenuEntry;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Menu rows (row layout main_menu_row) of the operation menu (app.menu.MenuItem: a disabled entry
 * shows its disabled icon) and of the sync screen (app.model.MenuEntry: a disabled entry is dimmed).
 */
public class MenuAdapter extends BaseAdapter {

	public Activity activity;
	public ArrayList<?> items;

	public MenuAdapter(Activity activity, ArrayList<?> items) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.main_menu_row, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.img_MenuIcon);
		TextView label = (TextView) convertView.findViewById(R.id.txt_MenuLabel);
		Object item = items.get(position);
		boolean enabled = true;
		if (item instanceof MenuItem) {
			MenuItem menuItem = (MenuItem) item;
			enabled = menuItem.enabled;
			icon.setImageResource(enabled || menuItem.disabledIcon == 0 ? menuItem.icon : menuItem.disabledIcon);
			label.setText(menuItem.title);
		} else if (item instanceof MenuEntry) {
			MenuEntry entry = (MenuEntry) item;
			enabled = entry.enabled;
			icon.setImageResource(entry.iconRes);
			label.setText(entry.label);
		}
		convertView.setAlpha(enabled ? 1f : 0.4f);
		return convertView;
	}
}
