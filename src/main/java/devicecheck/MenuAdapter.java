package devicecheck;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Rows of the device compatibility checks: icon, title, the check's message and a status mark
 * (grey not tested, red failed, green passed).
 */
public class MenuAdapter extends BaseAdapter {

	public Activity activity;
	public ArrayList<MenuItem> items;

	public MenuAdapter(Activity activity, ArrayList<MenuItem> items) {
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
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.device_check_row, parent, false);
		}
		MenuItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.img_CheckIcon)).setImageResource(item.getIconRes());
		((TextView) convertView.findViewById(R.id.txt_CheckTitle)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.txt_CheckMessage)).setText(item.getMessage());
		int color = item.getStatus() == -1 ? Color.LTGRAY : (item.getStatus() > 0 ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
		convertView.findViewById(R.id.view_CheckStatus).setBackgroundColor(color);
		return convertView;
	}
}
