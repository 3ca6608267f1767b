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

import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * The visited customer's previous transactions (orders; returns with EDIT_TRANSACTION 2). A tap
 * opens the order (or return) screen on that transaction through the PrevTransactionKey extra;
 * Add (101) starts a new one.
 */
public class PreviousTransaction extends XnappBaseFragmentActivity {

    public XnappPreSalesMain app;
    public int editTransaction;
    public ArrayList<Integer> transactionKeys = new ArrayList<>();
    public ArrayList<String> documents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (XnappPreSalesMain) getApplicationContext();
        editTransaction = getIntent().getIntExtra("EDIT_TRANSACTION", 0);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(true, false, true, false, false, new int[]{101}, null, getString(R.string.TitleText_PreviousTransaction));
        ((TextView) findViewById(R.id.txtCustomerName)).setText(CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName());
        loadTransactions();
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, documents));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTransaction(transactionKeys.get(position));
            }
        });
    }

    /**
     * The headers that OperationMenu's checks count: the unsent orders of the customer
     * (OrderCalculator.getPreviousTransactionHeaders) or, with EDIT_TRANSACTION 2, the returns that
     * OperationMenu read into ReturnsDamages.cachedItemsCursor; each with its date and total.
     */
    public void loadTransactions() {
        Cursor cursor = null;
        try {
            cursor = editTransaction == 2 ? ReturnsDamages.cachedItemsCursor : new OrderCalculator(this).getPreviousTransactionHeaders(app.connected);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int key = cursor.getInt(cursor.getColumnIndex("TransactionKey"));
                    transactionKeys.add(key);
                    documents.add(cursor.getString(cursor.getColumnIndex("DocumentPrefix")) + "-" + cursor.getString(cursor.getColumnIndex("DocumentNumber"))
                            + "  " + cursor.getString(cursor.getColumnIndex("TransactionDateTime")) + "  " + getTotal(key));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadTransactions", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null && editTransaction != 2) {
                cursor.close();
            }
        }
    }

    /** The document's total (its balance due), in the currency's decimals. */
    public String getTotal(int transactionKey) {
        Cursor cursor = app.dbHelper.rawQuery("SELECT BalanceDueAmount FROM RtCstTrnHeader WHERE TransactionKey = ?", new String[]{String.valueOf(transactionKey)});
        try {
            return cursor.moveToFirst() ? AppUtils.formatNumber(cursor.getDouble(0), CurrencySettings.getDecimalPlaces()) : "";
        } finally {
            cursor.close();
        }
    }

    /** Opens the order screen as OperationMenu does, on transactionKey (-1: a new one). */
    public void openTransaction(int transactionKey) {
        try {
            Intent intent;
            if (editTransaction != 2) {
                OrderCalculator.resetState();
            }
            OrderCalculator.setDocumentNumber((short) RouteSession.getDocumentNumber());
            OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
            OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());
            if (editTransaction == 2) {
                intent = new Intent(this, ReturnsDamages.class);
                // ReturnsDamages loads the return's lines for OrderType 1
                intent.putExtra("OrderType", transactionKey == -1 ? 0 : 1);
            } else {
                intent = new Intent(this, RouteInfo.getOrderVersion() != 0 ? OrderTakingV2.class : OrderTaking.class);
                // OrderType 2: the order screen loads the transaction's lines and saves over it
                intent.putExtra("OrderType", transactionKey == -1 ? 0 : 2);
                intent.putExtra("PreOrder", false);
            }
            intent.putExtra("PrevTransactionKey", transactionKey);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("openTransaction", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() == 101) {
            openTransaction(-1);
            return true;
        }
        return false;
    }
}
