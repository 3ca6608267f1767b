package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Pre-order choice (pre-order mode 2): the visited customer's open pre-orders (RtCstOrderHeader,
 * not delivered). A tap opens it in the order screen as a pre-order (order type 4); Add (101)
 * starts a new pre-order (order type 0). isFromOperationMenu tells where it was opened from.
 */
public class PreOrderTransaction extends XnappBaseFragmentActivity {

    public ArrayList<String> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(true, false, true, false, false, new int[]{101}, null, getString(R.string.TitleText_PreOrders));
        ((TextView) findViewById(R.id.txtCustomerName)).setText(CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName());
        Cursor cursor = null;
        try {
            cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery("SELECT OrderPrefix, OrderNumber, OrderDate, TotalAmount FROM RtCstOrderHeader "
                    + "WHERE CustomerID = ? AND DeliveryStatus = 0 ORDER BY OrderDate DESC", new String[]{String.valueOf(CustomerInfo.getCustomerId())});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    orders.add(cursor.getString(0) + "-" + cursor.getString(1) + "  " + cursor.getString(2) + "  " + cursor.getString(3));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadPreOrders", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, orders));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPreOrder(4);
            }
        });
    }

    public void openPreOrder(int orderType) {
        Intent intent = new Intent(this, OrderTakingV2.class);
        intent.putExtra("PreOrder", true);
        intent.putExtra("OrderType", orderType);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() == 101) {
            openPreOrder(0);
            return true;
        }
        return false;
    }
}
