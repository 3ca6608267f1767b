package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import model.CustomerDetails;

import java.util.ArrayList;

/**
 * B2B dashboard of the customer passed as INTENT_DATA_CUSTOMERDETAILS: its orders placed through
 * the B2B channel (RtCstOrderHeader). Next returns RESULT_OK to the customer dashboard.
 */
public class CustB2BDashboard extends XnappBaseFragmentActivity {

    public ArrayList<String> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_B2BDashboard));
        CustomerDetails customer = (CustomerDetails) getIntent().getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
        int customerId = customer != null ? customer.getCustomerId() : 0;
        if (customer != null) {
            ((TextView) findViewById(R.id.txtCustomerName)).setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
        }
        Cursor cursor = null;
        try {
            cursor = ((XnappPreSalesMain) getApplicationContext()).dbHelper.rawQuery("SELECT OrderPrefix, OrderNumber, OrderDate, TotalAmount FROM RtCstOrderHeader "
                    + "WHERE CustomerID = ? ORDER BY OrderDate DESC", new String[]{String.valueOf(customerId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    orders.add(cursor.getString(0) + "-" + cursor.getString(1) + "  " + cursor.getString(2) + "  " + cursor.getString(3));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadB2BOrders", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, orders));
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }
}
