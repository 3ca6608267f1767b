package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Order history of the visited customer (RtCstOrderHeader). The filter (FilterOrderHistory over
 * filterItems, the delivery statuses) returns SELECTEDID: a status id, or -2 for all.
 */
public class OrderHistoryList extends XnappBaseFragmentActivity {

    public static ArrayList<FilterItem> filterItems = new ArrayList<>();

    public static class FilterItem {
        public int id;
        public String name, translatedName;

        public FilterItem(int id, String name, String translatedName) {
            this.id = id;
            this.name = name;
            this.translatedName = translatedName;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTranslatedName() {
            return translatedName;
        }
    }

    public int selectedStatus = -2;
    public ArrayList<String> orders = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_filter}, null, getString(R.string.TitleText_OrderHistory));
        ((TextView) findViewById(R.id.txtCustomerName)).setText(CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName());
        filterItems = new ArrayList<>();
        filterItems.add(new FilterItem(0, getString(R.string.LblText_OrderPending), getString(R.string.LblText_OrderPending)));
        filterItems.add(new FilterItem(1, getString(R.string.LblText_OrderDelivered), getString(R.string.LblText_OrderDelivered)));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, orders);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        loadOrders();
    }

    public void loadOrders() {
        orders.clear();
        Cursor cursor = null;
        try {
            cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery("SELECT OrderPrefix, OrderNumber, OrderDate, TotalAmount FROM RtCstOrderHeader "
                    + "WHERE CustomerID = ? AND (CAST(? AS INTEGER) = -2 OR DeliveryStatus = ?) ORDER BY OrderDate DESC",
                    new String[]{String.valueOf(CustomerInfo.getCustomerId()), String.valueOf(selectedStatus), String.valueOf(selectedStatus)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    orders.add(cursor.getString(0) + "-" + cursor.getString(1) + "  " + cursor.getString(2) + "  " + app.util.AppUtils.formatAmount(cursor.getDouble(3)));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadOrders", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_filter) {
            startActivityForResult(new Intent(this, FilterOrderHistory.class), 1);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            selectedStatus = data.getIntExtra("SELECTEDID", -2);
            loadOrders();
        }
    }
}
