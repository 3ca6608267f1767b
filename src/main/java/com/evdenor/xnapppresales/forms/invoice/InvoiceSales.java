package com.evdenor.xnapppresales.forms.invoice;

import java.util.ArrayList;

import order.OrderData;

/**
 * Invoice screen of invoice version 0: the same item entry as InvoiceSalesV2. Holds the shared
 * invoice line list that the invoice screens, InvoiceManager and the summaries work on.
 */
public class InvoiceSales extends InvoiceSalesV2 {

    public static ArrayList<OrderData.OrderItem> orderItems = new ArrayList<>();

    // Other names the callers use for the same list
    public static ArrayList<OrderData.OrderItem> invoiceItems = orderItems;
    public static ArrayList<OrderData.OrderItem> invoiceLines = orderItems;
    public static ArrayList<OrderData.OrderItem> orderItemList = orderItems;
    public static ArrayList<OrderData.OrderItem> salesItems = orderItems;
    public static ArrayList<OrderData.OrderItem> allItems = orderItems;
}
