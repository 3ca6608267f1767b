package com.evdenor.xnapppresales.forms.invoice;

import android.content.Intent;
import android.os.Bundle;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.util.ArrayList;

import order.OrderData;

/**
 * Invoice of invoice version 0. It opens the invoice item screen (InvoiceSalesV2) with the same
 * extras and closes. Holds the shared invoice line list that the invoice screens, InvoiceManager
 * and the summaries work on.
 */
public class InvoiceSales extends XnappBaseActivity {

    public static ArrayList<OrderData.OrderItem> orderItems = new ArrayList<>();

    // Other names the callers use for the same list
    public static ArrayList<OrderData.OrderItem> invoiceItems = orderItems;
    public static ArrayList<OrderData.OrderItem> invoiceLines = orderItems;
    public static ArrayList<OrderData.OrderItem> orderItemList = orderItems;
    public static ArrayList<OrderData.OrderItem> salesItems = orderItems;
    public static ArrayList<OrderData.OrderItem> allItems = orderItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Named, not referenced, so the line list above does not depend on the item screen's class
        Intent intent = new Intent(getIntent());
        intent.setClassName(this, "com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2");
        startActivity(intent);
        finish();
    }
}
