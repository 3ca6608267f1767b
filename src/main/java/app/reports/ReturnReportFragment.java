package app.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.CurrencySettings;
import app.data.DatabaseHelper;
import app.data.RouteSession;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The day's return and damage documents of the route with their amounts and the total
 * (template clsReturnReportFragment_GetReturns).
 */
public class ReturnReportFragment extends Fragment {
    public ListView listView;
    public TextView totalView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_return_report, container, false);
        listView = (ListView) rootView.findViewById(R.id.lvReturns);
        totalView = (TextView) rootView.findViewById(R.id.tvReturnTotal);
        ArrayList<String> rows = new ArrayList<>();
        double total = 0;
        int places = CurrencySettings.getDecimalPlaces();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
            Cursor cursor = DatabaseHelper.getInstance().rawQuery(
                    DatabaseHelper.getInstance().getQuery("clsReturnReportFragment_GetReturns", params), null);
            while (cursor.moveToNext()) {
                double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
                total += amount;
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow("DocumentNo")) + "  "
                        + cursor.getString(cursor.getColumnIndexOrThrow("CustomerName")) + "  "
                        + AppUtils.formatDecimal(amount, places));
            }
            cursor.close();
        } catch (Exception e) {
            ErrorLogger.logError("onCreateView", e, getClass().getSimpleName());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        totalView.setText(getString(R.string.LblText_Return) + ": " + AppUtils.formatDecimal(total, places));
        return rootView;
    }
}
