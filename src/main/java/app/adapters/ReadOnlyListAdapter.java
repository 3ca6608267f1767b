package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only list of map rows: the row layout's views tv1..tv6 show the values of the first columnCount
 * keys, each as wide as its weight (weights[0] is the row's sum, weights[i + 1] column i's, as the callers
 * hand them: {7, 3, 1, 3}); the other views are hidden. The row at selectedIndex is highlighted
 * (-1: none).
 */
public class ReadOnlyListAdapter extends BaseAdapter {

    public Context context;
    public int layoutId;
    public String[] keys;
    public ArrayList<HashMap<String, String>> rows;
    public float[] weights;
    public int columnCount;
    public int selectedIndex;

    public ReadOnlyListAdapter(Context context, int layoutId, String[] keys, ArrayList<HashMap<String, String>> rows,
                               float[] weights, int columnCount, int selectedIndex) {
        this.context = context;
        this.layoutId = layoutId;
        this.keys = keys;
        this.rows = rows;
        this.weights = weights;
        this.columnCount = columnCount;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6};
        HashMap<String, String> row = rows.get(position);
        for (int i = 0; i < ids.length; i++) {
            TextView tv = view.findViewById(ids[i]);
            if (tv == null) {
                continue;
            }
            if (i >= columnCount || i >= keys.length) {
                tv.setVisibility(View.GONE);
                continue;
            }
            tv.setVisibility(View.VISIBLE);
            tv.setText(row.get(keys[i]));
            if (weights != null && i + 1 < weights.length && tv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                params.width = 0;
                params.weight = weights[i + 1];
                tv.setLayoutParams(params);
            }
        }
        view.setBackgroundColor(position == selectedIndex ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
