package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * The visited customer's segment: its category code at each category level (1 to 9).
 */
public class CustomerSegmentActivity extends XnappBaseFragmentActivity {

    public ArrayList<String> segments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_CustomerSegment));
        ((TextView) findViewById(R.id.txtCustomerName)).setText(CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName());
        Cursor cursor = null;
        try {
            cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery("SELECT * FROM RtCustomer WHERE CustomerID = ?",
                    new String[]{String.valueOf(CustomerInfo.getCustomerId())});
            if (cursor != null && cursor.moveToFirst()) {
                for (int level = 1; level <= 9; level++) {
                    int column = cursor.getColumnIndex("CategoryCode" + level);
                    if (column >= 0 && !cursor.isNull(column) && cursor.getString(column).length() > 0) {
                        segments.add(getString(R.string.LblText_SegmentLevel, level, cursor.getString(column)));
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadSegments", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, segments));
    }
}
