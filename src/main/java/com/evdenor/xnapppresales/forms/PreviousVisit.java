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
 * The visited customer's previous visit: last visit date, last invoice and last receipt
 * (RtCustomer) and the documents of earlier visits (RtCstTrnHeader). Next goes on to the
 * operations menu of the visit the profile opened.
 */
public class PreviousVisit extends XnappBaseFragmentActivity {

    public XnappPreSalesMain app;
    public ArrayList<String> documents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (XnappPreSalesMain) getApplicationContext();
        setContentView(R.layout.previous_visit);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.LblText_PreviousVisit));
        ((TextView) findViewById(R.id.txtCustomerName)).setText(CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName());
        loadPreviousVisit();
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, documents));
    }

    public String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    public void loadPreviousVisit() {
        Cursor cursor = null;
        String customerId = String.valueOf(CustomerInfo.getCustomerId());
        try {
            cursor = app.dbHelper.rawQuery("SELECT * FROM RtCustomer WHERE CustomerID = ?", new String[]{customerId});
            if (cursor != null && cursor.moveToFirst()) {
                ((TextView) findViewById(R.id.tvLastVisit)).setText(getString(R.string.LblText_LastVisit, text(cursor, "LastVisitDate")));
                ((TextView) findViewById(R.id.tvLastInvoice)).setText(getString(R.string.LblText_LastInvoice, text(cursor, "LastInvoiceDate"), text(cursor, "LastInvoiceAmount")));
                ((TextView) findViewById(R.id.tvLastReceipt)).setText(getString(R.string.LblText_LastReceipt, text(cursor, "LastReceiptDate"), text(cursor, "LastReceiptAmount")));
            }
            if (cursor != null) {
                cursor.close();
            }
            cursor = app.dbHelper.rawQuery("SELECT DocumentPrefix, DocumentNumber, FiscalDate, TotalDebitSales FROM RtCstTrnHeader "
                    + "WHERE CustomerID = ? AND VoidIndicator = 0 ORDER BY TransactionKey DESC", new String[]{customerId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    documents.add(text(cursor, "DocumentPrefix") + "-" + text(cursor, "DocumentNumber") + "  "
                            + text(cursor, "FiscalDate") + "  " + text(cursor, "TotalDebitSales"));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadPreviousVisit", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            Intent operationMenu = new Intent(this, OperationMenu.class);
            operationMenu.putExtra("Calling Class", "PreviousVisit");
            startActivity(operationMenu);
            finish();
            return true;
        }
        return false;
    }
}
