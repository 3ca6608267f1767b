package app.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnappsales.ulth.R;

import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Quota tab of PromotionDetailsMainV1: the route quota of the promotion's quota code (quota,
 * used, balance). The other quota, qualification and assignment tabs extend it with their own
 * query; each query's first three columns are shown.
 */
public class PromotionQuotaFragment extends Fragment {
    public View rootView;
    public ArrayList<String[]> rows = new ArrayList<>();
    public RowAdapter adapter;

    public PromotionQuotaFragment() {
        // Required empty public constructor
    }

    public String getQueryName() {
        return "clsPromotionDetails_GetRouteQuota";
    }

    // Values for the query's ? placeholders, in order
    public String[] getQueryArgs() {
        return new String[]{Integer.toString(PromotionDetailsMainV1.promoPlanNumber),
                PromotionDetailsMainV1.quotaCode == null ? "" : PromotionDetailsMainV1.quotaCode};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotion_tab_list, container, false);
        adapter = new RowAdapter();
        ((ListView) rootView.findViewById(R.id.lvPromotionTab)).setAdapter(adapter);
        loadRows();
        return rootView;
    }

    public final void loadRows() {
        Cursor cursor = null;
        rows.clear();
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) getActivity().getApplicationContext();
            String sql = app.dbHelper.getQuery(getQueryName(), new LinkedHashMap<String, String>());
            if (sql != null && !sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, getQueryArgs());
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String[] row = new String[3];
                    for (int i = 0; i < 3 && i < cursor.getColumnCount(); i++) {
                        row[i] = cursor.getString(i);
                    }
                    rows.add(row);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadRows", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) cursor.close();
        }
        TextView emptyView = rootView.findViewById(R.id.tvPromotionTabEmpty);
        emptyView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public void reload() {
        loadRows();
        adapter.notifyDataSetChanged();
    }

    public class RowAdapter extends BaseAdapter {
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
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.promotion_tab_row, parent, false);
            }
            String[] row = rows.get(position);
            ((TextView) convertView.findViewById(R.id.tv1)).setText(row[0]);
            ((TextView) convertView.findViewById(R.id.tv2)).setText(row[1]);
            ((TextView) convertView.findViewById(R.id.tv3)).setText(row[2]);
            return convertView;
        }
    }
}
