package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import app.data.SalesHistoryDao;
import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Past sales of the visited customer for the transaction type in the "TransactionType" extra,
 * newest first: date, item and quantity sold. Done returns to the order.
 */
public class PastSalesOrder extends XnappBaseActivity {

    public ArrayList<String> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_list);
        try {
            ((TextView) findViewById(R.id.tvOrdersListTitle)).setText(getString(R.string.LblText_SalesHistory));
            // callers put the type as an int or a byte
            Object type = getIntent().getExtras() != null ? getIntent().getExtras().get("TransactionType") : null;
            int transactionType = type instanceof Number ? ((Number) type).intValue() : 1;

            Cursor c = new SalesHistoryDao(this).getSalesHistoryItemDetail(transactionType);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        rows.add(c.getString(c.getColumnIndex("SalesDate")) + "   "
                                + c.getString(c.getColumnIndex("ItemCode")) + " " + c.getString(c.getColumnIndex("ItemDescription"))
                                + "   " + c.getString(c.getColumnIndex("SalesQty")));
                    } while (c.moveToNext());
                }
                c.close();
            }
            ((TextView) findViewById(R.id.tvOrdersListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ((ListView) findViewById(R.id.lvOrdersList)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            findViewById(R.id.btnOrdersListDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }
}
