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
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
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

    /** Types 1, 2, 9, 10 and 12 are sales (as OrderCalculator counts them); 3 returns. */
    public void loadTransactions() {
        Cursor cursor = null;
        try {
            String types = editTransaction == 2 ? "(3)" : "(1, 2, 9, 10, 12)";
            cursor = app.dbHelper.rawQuery("SELECT TransactionKey, DocumentPrefix, DocumentNumber, FiscalDate, TotalDebitSales FROM RtCstTrnHeader "
                    + "WHERE CustomerID = ? AND VoidIndicator = 0 AND TransactionType IN " + types + " ORDER BY TransactionKey DESC",
                    new String[]{String.valueOf(CustomerInfo.getCustomerId())});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    transactionKeys.add(cursor.getInt(0));
                    documents.add(cursor.getString(1) + "-" + cursor.getString(2) + "  " + cursor.getString(3) + "  " + cursor.getString(4));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadTransactions", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Opens the order screen as OperationMenu does, on transactionKey (-1: a new one). */
    public void openTransaction(int transactionKey) {
        try {
            Intent intent;
            if (editTransaction == 2) {
                intent = new Intent(this, ReturnsDamages.class);
            } else {
                OrderCalculator.resetState();
                OrderCalculator.setDocumentNumber((short) RouteSession.getDocumentNumber());
                OrderCalculator.setTransactionDateTime(RouteSession.getTransactionDate());
                OrderCalculator.setCustomerId(CustomerInfo.getCustomerId());
                intent = new Intent(this, RouteInfo.getOrderVersion() != 0 ? OrderTakingV2.class : OrderTaking.class);
                intent.putExtra("OrderType", 0);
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
