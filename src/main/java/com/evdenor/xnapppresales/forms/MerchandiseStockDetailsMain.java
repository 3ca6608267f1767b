package com.evdenor.xnapppresales.forms;

/**
 * Selection of the merchandise stock details screen: the row shown and the code stored on a row
 * marked out of stock.
 */
public class MerchandiseStockDetailsMain {

    // Row of the stock check or replenish list shown in the details, -1 for none
    public static int selectedIndex = -1;
    // Out-of-stock code stored on a stock check row
    public static int outOfStockCode = 1;
}
