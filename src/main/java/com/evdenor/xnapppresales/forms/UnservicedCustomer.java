package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * End of day: the route's customers left unserviced (service status 0). A tap asks the reason
 * (the no-sale reasons) and stores it on the route row (UnservicedReasonCode).
 */
public class UnservicedCustomer extends XnappBaseFragmentActivity {

    public XnappPreSalesMain app;
    public ArrayList<Integer> customerIds = new ArrayList<>();
    public ArrayList<String> customers = new ArrayList<>();
    public ArrayList<String> reasonCodes = new ArrayList<>();
    public ArrayList<String> reasonNames = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (XnappPreSalesMain) getApplicationContext();
        setContentView(R.layout.customer_list_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_Unserviced));
        findViewById(R.id.txtCustomerName).setVisibility(View.GONE);
        loadReasons();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, customers);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(UnservicedCustomer.this).setTitle(customers.get(position))
                        .setItems(reasonNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveReason(customerIds.get(position), reasonCodes.get(which));
                            }
                        }).show();
            }
        });
        loadCustomers();
    }

    public void loadReasons() {
        Cursor cursor = app.dbHelper.rawQuery("SELECT ListIDCode, Description FROM RtListSelection WHERE ListTypeCode = ? ORDER BY ListIDCode",
                new String[]{String.valueOf(NoSales.LIST_NO_SALE_REASONS)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    reasonCodes.add(cursor.getString(0));
                    reasonNames.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    public void loadCustomers() {
        customerIds.clear();
        customers.clear();
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT C.CustomerID, C.CustomerCode, C.CustomerName, RC.UnservicedReasonCode FROM RtRouteCustomer AS RC "
                    + "INNER JOIN RtCustomer AS C ON C.CustomerID = RC.CustomerID WHERE RC.ServiceStatus = 0 ORDER BY RC.SequenceNumber", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    customerIds.add(cursor.getInt(0));
                    int reasonIndex = cursor.isNull(3) ? -1 : reasonCodes.indexOf(cursor.getString(3));
                    String reason = cursor.isNull(3) ? "" : "  (" + (reasonIndex >= 0 ? reasonNames.get(reasonIndex) : cursor.getString(3)) + ")";
                    customers.add(cursor.getString(1) + " - " + cursor.getString(2) + reason);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadUnserviced", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void saveReason(int customerId, String reasonCode) {
        app.dbHelper.execSQL("UPDATE RtRouteCustomer SET UnservicedReasonCode = ? WHERE CustomerID = ?", new Object[]{reasonCode, customerId});
        loadCustomers();
    }
}
