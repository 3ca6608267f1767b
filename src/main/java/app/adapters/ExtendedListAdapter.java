package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List of map rows in the common_listview_extend layout: the first four keys in views tv1..tv4 (tv6 hidden)
 * (a weight of 0 hides the column), keys from hiddenFrom on are kept off screen, the listed
 * columns are right aligned and the row at selectedIndex is highlighted.
 */
public class ExtendedListAdapter extends BaseAdapter {

    public Context context;
    public int rowLayoutId;
    public String[] keys;
    public ArrayList<HashMap<String, String>> rows;
    public float[] weights;
    public int hiddenFrom;
    public int selectedIndex;
    public int[] rightAligned;

    public ExtendedListAdapter(Context context, int rowLayoutId, String[] keys, ArrayList<HashMap<String, String>> rows,
                               float[] weights, int hiddenFrom, int selectedIndex, int[] rightAligned) {
        this.context = context;
        this.rowLayoutId = rowLayoutId;
        this.keys = keys;
        this.rows = rows;
        this.weights = weights;
        this.hiddenFrom = hiddenFrom;
        this.selectedIndex = selectedIndex;
        this.rightAligned = rightAligned == null ? new int[0] : rightAligned;
    }

    @Override
    public int getCount() {
        return rows.size();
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
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
            view.findViewById(R.id.tv6).setVisibility(View.GONE);   // the row's own line (StockAdapter's description): unused here
        }
        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        HashMap<String, String> row = rows.get(position);
        for (int i = 0; i < ids.length; i++) {
            TextView tv = view.findViewById(ids[i]);
            if (tv == null) {
                continue;
            }
            float weight = i < weights.length ? weights[i] : 0;
            if (i >= keys.length || i >= hiddenFrom || weight == 0) {
                tv.setVisibility(View.GONE);
                continue;
            }
            tv.setVisibility(View.VISIBLE);
            tv.setText(row.get(keys[i]));
            tv.setGravity(Gravity.START);
            for (int col : rightAligned) {
                if (col == i) {
                    tv.setGravity(Gravity.END);
                }
            }
        }
        view.setBackgroundColor(position == selectedIndex ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
