package com.evdenor.xnapppresales.forms.invoice;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import app.data.PresoldOrderHelper;
import app.invoice.inventory.InvoiceManager;
import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Presold orders of the visited customer. Choosing one opens the invoice screen on that order
 * (order type 2); Done opens a new invoice.
 */
public class PresoldOrder extends XnappBaseActivity {

    public ArrayList<String> prefixes = new ArrayList<>();
    public ArrayList<Integer> numbers = new ArrayList<>();
    public ArrayList<Integer> paymentTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_stock_list);
        try {
            ((TextView) findViewById(R.id.tvListTitle)).setText(getString(R.string.TitleText_PresoldOrders));
            ArrayList<String> rows = new ArrayList<>();
            Cursor c = PresoldOrderHelper.getPresoldOrders(this);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        prefixes.add(c.getString(c.getColumnIndex("OrderPrefix")));
                        numbers.add(c.getInt(c.getColumnIndex("OrderNumber")));
                        paymentTypes.add(c.getInt(c.getColumnIndex("PaymentType")));
                        rows.add(c.getString(c.getColumnIndex("OrderPrefix")) + "-" + c.getString(c.getColumnIndex("OrderNumber"))
                                + "   " + c.getString(c.getColumnIndex("DeliveryDate")) + "   " + c.getString(c.getColumnIndex("TotalAmount")));
                    } while (c.moveToNext());
                }
                c.close();
            }
            ((TextView) findViewById(R.id.tvListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ListView list = findViewById(R.id.lvItems);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openOrder(position);
                }
            });
            findViewById(R.id.btnListDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PresoldOrder.this, InvoiceSalesV2.class));
                    finish();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }

    // The invoice reads the order lines by InvoiceManager customer code (prefix) and sequence
    public final void openOrder(int position) {
        InvoiceManager.setCustomerCode(prefixes.get(position));
        InvoiceManager.setDocumentSequence(numbers.get(position));
        Intent intent = new Intent(this, InvoiceSalesV2.class);
        intent.putExtra("OrderType", 2);
        intent.putExtra("PreOrderPaymentType", paymentTypes.get(position));
        startActivity(intent);
        finish();
    }
}
