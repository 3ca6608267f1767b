package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import app.data.CustomerInfo;
import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Sales of one item ("ItemNumber" extra) to the visited customer, newest first: date, quantity
 * and amount. The "HierarchyCode" extra is shown in the title.
 */
public class SalesDetails extends XnappBaseActivity {

    public ArrayList<String> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_list);
        try {
            Bundle extras = getIntent().getExtras();
            String itemNumber = extras != null && extras.get("ItemNumber") != null ? String.valueOf(extras.get("ItemNumber")) : "";
            String hierarchyCode = extras != null && extras.get("HierarchyCode") != null ? String.valueOf(extras.get("HierarchyCode")) : "";
            ((TextView) findViewById(R.id.tvOrdersListTitle)).setText(getString(R.string.TitleText_SalesDetails, hierarchyCode));

            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            Cursor c = app.dbHelper.rawQuery("SELECT SalesDate, SalesQty, SalesAmount FROM RtSalesHistory"
                    + " WHERE CustomerID = ? AND ItemNumber = ? ORDER BY SalesDate DESC",
                    new String[]{String.valueOf(CustomerInfo.getCustomerId()), itemNumber});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        rows.add(c.getString(c.getColumnIndex("SalesDate")) + "   " + c.getString(c.getColumnIndex("SalesQty"))
                                + "   " + c.getString(c.getColumnIndex("SalesAmount")));
                    } while (c.moveToNext());
                }
                c.close();
            }
            ((TextView) findViewById(R.id.tvOrdersListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ((ListView) findViewById(R.id.lvOrdersList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            findViewById(R.id.btnOrdersListDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }
}
