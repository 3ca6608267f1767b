package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import model.InfoMenuItem;

/**
 * Rows of the information menu: the item's icon and title (row layout main_menu_row).
 */
public class InfoMenuAdapter extends BaseAdapter {

	public Activity activity;
	public ArrayList<InfoMenuItem> items;

	public InfoMenuAdapter(Activity activity, ArrayList<InfoMenuItem> items) {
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
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.main_menu_row, parent, false);
		}
		InfoMenuItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.img_MenuIcon)).setImageResource(item.iconRes);
		((TextView) convertView.findViewById(R.id.txt_MenuLabel)).setText(item.title);
		return convertView;
	}
}
