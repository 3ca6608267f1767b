/*
 * Keeps the route inventory table RtRouteInventory in step with invoices. Applying invoice lines
 * adds their quantities to the sale, return, damaged-add or exchange columns, and rolling back a
 * saved transaction subtracts them again. Every read and write is limited to the current route key
 * from RouteSession and inventory key from SequenceCounter, and goes through the application's
 * shared dbHelper. updateInventoryOnInvoice calls isInventoryAvailable to choose between updating
 * an existing row and inserting one. isStockAvailableForRollback runs the same per-row lookups as
 * rollbackInvoice, so a caller can test before undoing. Each method except the constructor logs
 * its exceptions instead of throwing them.
 */
package app.invoice.inventory;

import android.content.Context;
import android.database.Cursor;

import app.data.RouteSession;
import app.data.SequenceCounter;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.invoice.BatchSelection;

import order.OrderData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class InvoiceInventoryUpdater {

    /**
     * Application object whose dbHelper runs every query here; it is public, so other code can
     * read or replace it.
     */
    public XnappPreSalesMain app;

    public InvoiceInventoryUpdater(Context context) {
        // The cast requires the application class to be XnappPreSalesMain; any other application
        // type fails here with a ClassCastException.
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Counts the item's rows for the current route and inventory key across every batch number, so
     * two batch rows for one item still count as present.
     */
    public final boolean isInventoryAvailable(int itemNo) {
        boolean isInvnAvailable = false;

        try {
            String query = "SELECT count(*) AS value FROM RtRouteInventory WHERE "
                    + "RouteKey = " + RouteSession.getRouteKey() + " AND ItemNumber = " + itemNo
                    + " AND InventoryKey = " + SequenceCounter.getInventoryKey();

            // A count of 0 gives false, and a count of 1 or 2 gives true; an exception also leaves
            // false, which sends updateInventoryOnInvoice down its insert path.
            if (app.dbHelper.getIntValue(query) > 0) {
                isInvnAvailable = true;
            } else {
                isInvnAvailable = false;
            }

        } catch (Exception e) {
            ErrorLogger.logError("isInventoryAvailable",e,InvoiceInventoryUpdater.class.getSimpleName());
        }
        return isInvnAvailable;
    }

    /**
     * Checks whether undoing the transaction's detail rows, and its batch-level return and exchange
     * rows, would leave any item or batch quantity below zero. Returns false at the first negative
     * result and also after any exception. Returns true only when every row passes, which includes
     * the case of no rows.
     */
    public Boolean isStockAvailableForRollback(int TransactionKey) {
        Boolean IsStockAvailable = false;

        String QueryString = "";
        int ItemNo = 0;
        Cursor cursor = null;
        LinkedHashMap<String, String> hmAddSearchFields = null;

        try {
            hmAddSearchFields = new LinkedHashMap<String, String>();

            // Keys are the placeholders of the stored query templates
            hmAddSearchFields.put("\\?TransactionKey", Integer.toString(TransactionKey));
            // First pass: the detail rows of the transaction; a null or empty query leaves the
            // cursor null, so the loop is skipped and the batch pass still runs.
            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_IsStockAvailableForRollback_Select", hmAddSearchFields);
            cursor = QueryString != null && !QueryString.equals("") ? app.dbHelper.getCursor(QueryString, null) : null;

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The same map is refilled for each template, so it is cleared first to keep
                    // the previous template's placeholders out of the next query.
                    hmAddSearchFields.clear();
                    hmAddSearchFields.put("\\?ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                    // Maps the row's item code to its numeric item number, which the quantity
                    // check needs in place of the code.
                    QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SelectItem", hmAddSearchFields);
                    // Without an item query the previous item number is kept
                    if (QueryString != null && QueryString.length() > 0)
                        ItemNo = AppUtils.toInt(app.dbHelper.getValue(QueryString));

                    hmAddSearchFields.clear();
                    hmAddSearchFields.put("\\?Qty", cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                    hmAddSearchFields.put("\\?ItemNumber", Integer.toString(ItemNo));
                    hmAddSearchFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                    hmAddSearchFields.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));
                    // The quantity goes in as the cursor's text, together with item, route and
                    // inventory key; only a negative single result fails the check, so a result of
                    // -2 returns false at once while 0 or more moves on to the next row.
                    QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_IsStockAvailableForRollback_LoadQty", hmAddSearchFields);
                    if (QueryString != null && QueryString.length() > 0 && app.dbHelper.getLongValue(QueryString) < 0) {
                        IsStockAvailable = false;
                        return IsStockAvailable;
                    }
                }
                while (cursor.moveToNext());
            }

            // Closed here because the variable is reused for the second query, and the finally
            // block can close only the cursor the variable holds last.
            if (cursor != null) {
                cursor.close();
            }

            hmAddSearchFields.clear();
            hmAddSearchFields.put("\\?TransactionKey", Integer.toString(TransactionKey));
            // Second pass: the transaction's return and exchange rows, checked at batch level
            // rather than item level.
            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_IsStockAvailableForRollback_SelectRtReturnExchange", hmAddSearchFields);
            cursor = QueryString != null && !QueryString.equals("") ? app.dbHelper.getCursor(QueryString, null) : null;

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    hmAddSearchFields.clear();
                    hmAddSearchFields.put("\\?ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                    QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SelectItem", hmAddSearchFields);
                    if (QueryString != null && QueryString.length() > 0)
                        ItemNo = AppUtils.toInt(app.dbHelper.getValue(QueryString));

                    hmAddSearchFields.clear();
                    hmAddSearchFields.put("\\?Qty", cursor.getString(cursor.getColumnIndex("ItemQuantity")));
                    hmAddSearchFields.put("\\?ItemNumber", Integer.toString(ItemNo));
                    hmAddSearchFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                    hmAddSearchFields.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));
                    // The row's ManufactureCode is the batch number that picks the batch-level
                    // inventory row for the check.
                    hmAddSearchFields.put("\\?BatchNumber", AppUtils.formatString(cursor.getString(cursor.getColumnIndex("ManufactureCode"))));
                    QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_IsStockAvailableForRollback_LoadQty_Batch", hmAddSearchFields);
                    if (QueryString != null && QueryString.length() > 0 && app.dbHelper.getLongValue(QueryString) < 0) {
                        IsStockAvailable = false;
                        return IsStockAvailable;
                    }
                }
                while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            // Reached only when no detail or batch row yielded a negative value.
            IsStockAvailable = true;
        } catch (Exception e) {
            ErrorLogger.logError("isStockAvailableForRollback",e,InvoiceInventoryUpdater.class.getSimpleName());
        } finally {

            // Also runs after the early returns in either loop, so the cursor that produced the
            // negative value is closed too.
            if (cursor != null) {
                cursor.close();
            }
        }

        return IsStockAvailable;
    }

    /**
     * Undoes a saved transaction's stock effect in two passes: detail rows adjust the item-level
     * inventory row, and return rows adjust the batch-level row. Nothing here checks stock first.
     * An exception stops the work and is logged, and updates already executed by earlier rows are
     * not reversed by this method.
     */
    public void rollbackInvoice(int TransactionKey) {

        String QueryString = "";
        int TransactionType = 0, ItemNo = 0;
        double Qty = 0;
        Cursor cursor = null;
        LinkedHashMap<String, String> hmAddSearchFields = null;

        try {
            hmAddSearchFields = new LinkedHashMap<String, String>();

            hmAddSearchFields.put("\\?TransactionKey", Integer.toString(TransactionKey));
            // Detail rows of the transaction; a null or empty query string skips this pass and
            // goes on to the return rows.
            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_RollbackInvoice_SelectTrnDetail", hmAddSearchFields);
            cursor = QueryString == null || QueryString.equals("") ? null : app.dbHelper.getCursor(QueryString, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    hmAddSearchFields.clear();
                    hmAddSearchFields.put("\\?ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                    QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SelectItem", hmAddSearchFields);
                    // Without an item query the previous row's item number stays in use.
                    if (QueryString != null && QueryString.length() > 0)
                        ItemNo = AppUtils.toInt(app.dbHelper.getValue(QueryString));

                    hmAddSearchFields.clear();

                    // The stored quantity is rounded to 3 places and later negated, so a quantity
                    // of 4 is written as "-4.0" by Double.toString.
                    Qty = AppUtils.round(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")), 3);

                    // The quantity is negated to undo the invoice's stock movement
                    TransactionType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                    // Types 1 and 5 undo sales, 2 returns, 3 damaged additions and 4 exchanges;
                    // the exchange template is filled through the same ?SaleQty placeholder as
                    // sales.
                    switch (TransactionType) {
                        case 1:
                            hmAddSearchFields.put("\\?SaleQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", hmAddSearchFields);
                            break;
                        case 2:
                            hmAddSearchFields.put("\\?ReturnQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetReturnQty", hmAddSearchFields);
                            break;
                        case 4:
                            hmAddSearchFields.put("\\?SaleQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetExchangeQty", hmAddSearchFields);
                            break;
                        case 3:
                            hmAddSearchFields.put("\\?DamagedAddQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetDamagedAddQty", hmAddSearchFields);
                            break;
                        case 5:
                            hmAddSearchFields.put("\\?SaleQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", hmAddSearchFields);
                            break;
                        default:
                            // An unknown type leaves an empty SET fragment for the update
                            // template.
                            QueryString = "";
                            break;
                    }

                    hmAddSearchFields.clear();
                    // The fragment chosen above goes into the update template as ?SetValue, and
                    // item, route and inventory key pick the row it changes.
                    hmAddSearchFields.put("\\?SetValue", QueryString);
                    hmAddSearchFields.put("\\?ItemNumber", Integer.toString(ItemNo));
                    hmAddSearchFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                    hmAddSearchFields.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));
                    app.dbHelper.executeByKey("clsInvoiceInventoryUpdation_UpdateRouteInventory", hmAddSearchFields);
                }
                while (cursor.moveToNext());
            }

            // Closed before the variable is reassigned to the return query.
            if (cursor != null)
                cursor.close();


            hmAddSearchFields.clear();
            hmAddSearchFields.put("\\?TransactionKey", Integer.toString(TransactionKey));
            // Second pass: return rows of the transaction, applied to batch-level inventory rows.
            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_RollbackInvoice_SelectReturn", hmAddSearchFields);
            cursor = QueryString == null || QueryString.equals("") ? null : app.dbHelper.getCursor(QueryString, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    hmAddSearchFields.clear();
                    hmAddSearchFields.put("\\?ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                    QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SelectItem", hmAddSearchFields);
                    if (QueryString != null && QueryString.length() > 0)
                        ItemNo = AppUtils.toInt(app.dbHelper.getValue(QueryString));

                    hmAddSearchFields.clear();
                    Qty = AppUtils.round(cursor.getDouble(cursor.getColumnIndex("ItemQuantity")), 3);

                    // Same type-to-column mapping as the first pass for types 1 to 5, with the
                    // quantity negated in the same way.
                    TransactionType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
                    switch (TransactionType) {
                        case 1:
                            hmAddSearchFields.put("\\?SaleQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", hmAddSearchFields);
                            break;
                        case 2:
                            hmAddSearchFields.put("\\?ReturnQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetReturnQty", hmAddSearchFields);
                            break;
                        case 4:
                            hmAddSearchFields.put("\\?SaleQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetExchangeQty", hmAddSearchFields);
                            break;
                        case 3:
                            hmAddSearchFields.put("\\?DamagedAddQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetDamagedAddQty", hmAddSearchFields);
                            break;
                        case 5:
                            hmAddSearchFields.put("\\?SaleQty", Double.toString(-Qty));
                            QueryString = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", hmAddSearchFields);
                            break;
                    }

                    hmAddSearchFields.clear();
                    hmAddSearchFields.put("\\?SetValue", QueryString);
                    hmAddSearchFields.put("\\?ItemNumber", Integer.toString(ItemNo));
                    hmAddSearchFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                    hmAddSearchFields.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));
                    // ManufactureCode supplies the batch number, so only that batch's inventory
                    // row is changed.
                    hmAddSearchFields.put("\\?BatchNumber", AppUtils.formatString(cursor.getString(cursor.getColumnIndex("ManufactureCode"))));
                    app.dbHelper.executeByKey("clsInvoiceInventoryUpdation_UpdateRouteInventory_Batch", hmAddSearchFields);
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            ErrorLogger.logError("rollbackInvoice",e,InvoiceInventoryUpdater.class.getSimpleName());
        } finally {
            // Closes whichever cursor is open when an exception ends either pass.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Applies each invoice line to the item-level route inventory row. When blnIsSale is true the
     * quantity (in base units, as the saved line's ItemQuantity that rollbackInvoice undoes) keeps its
     * sign. When it is false the quantity is negated, so 3 is written as -3.0, which cancels an earlier
     * call with true. Item types are compared as the
     * strings "1" to "5".
     */
    public void updateInventoryOnInvoice(ArrayList<OrderData.OrderItem> arrDataItem, Boolean blnIsSale) {
        // One map is reused for every line and cleared before each template fill.
        LinkedHashMap<String, String> hmAddSearchFields = new LinkedHashMap<String, String>();
        int ItemNumber = 0;
        double QtyValue = 0;
        String sQry = "";

        try {

            for (OrderData.OrderItem dataItem: arrDataItem) {
                // Lines with a zero or negative quantity are skipped entirely, so they cause
                // neither an update nor an insert.
                if ((dataItem.getQuantityValue() > 0)) {

                    // The item number comes from the line's string value through AppUtils.toInt.
                    ItemNumber = AppUtils.toInt(dataItem.getItemNumber());
                    if (blnIsSale) {
                        QtyValue = AppUtils.round(dataItem.getQuantityValue() , 3);
                    } else {
                        QtyValue = AppUtils.round(dataItem.getQuantityValue() , 3) * -1;
                    }

                    hmAddSearchFields.clear();

                    // Types 1 and 5 both add to the sale quantity, so either one is undone through
                    // the same template.
                    if (dataItem.getItemType().equals(String.valueOf(1)) || dataItem.getItemType().equals(String.valueOf(5))) {
                        hmAddSearchFields.put("\\?SaleQty", Double.toString(QtyValue));
                        sQry = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetSalesQty", hmAddSearchFields);

                    } else if (dataItem.getItemType().equals(String.valueOf(2))) {

                        hmAddSearchFields.put("\\?ReturnQty", Double.toString(QtyValue));
                        sQry = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetReturnQty", hmAddSearchFields);

                    } else if (dataItem.getItemType().equals(String.valueOf(3))) {

                        hmAddSearchFields.put("\\?DamagedAddQty", Double.toString(QtyValue));
                        sQry = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetDamagedAddQty", hmAddSearchFields);

                    } else if (dataItem.getItemType().equals(String.valueOf(4))) {
                        // Exchange lines fill the exchange template through the ?SaleQty
                        // placeholder, matching rollbackInvoice.
                        hmAddSearchFields.put("\\?SaleQty", Double.toString(QtyValue));
                        sQry = app.dbHelper.getQuery("clsInvoiceInventoryUpdation_SetExchangeQty", hmAddSearchFields);
                    }

                    // Cleared so the quantity placeholder does not carry over; only the finished
                    // fragment, item, route and inventory key reach the update template.
                    hmAddSearchFields.clear();
                    hmAddSearchFields.put("\\?SetValue", sQry);
                    hmAddSearchFields.put("\\?ItemNumber", Integer.toString(ItemNumber));
                    hmAddSearchFields.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                    hmAddSearchFields.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));

                    // Runs one count query per line; when any row exists for the item, the
                    // fragment is applied through the stored update.
                    if (isInventoryAvailable(ItemNumber)) {
                        app.dbHelper.executeByKey("clsInvoiceInventoryUpdation_UpdateRouteInventory", hmAddSearchFields);
                    } else {
                        // No route inventory row yet: returned and damaged items get a new one
                        String sInsertQry = "";

                        if (dataItem.getItemType().equals(String.valueOf(2))) {
                            // Return insert: BatchNumber is 'X' and QtyValue follows seven zeros,
                            // which puts it in ReturnQty; every other quantity, weight and user
                            // column is 0. Single quotes in the item code are doubled, so A'B is
                            // stored as 'A''B'. With blnIsSale false, the inserted value is
                            // negative, such as -3.0.
                            sInsertQry = "INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty,"
                                    + "LoadAddQty, LoadCutQty, LoadReqQty, TransferIn,"
                                    + "TransferOut, SaleQty, ReturnQty,"
                                    + "DamagedAddQty, DamagedCutQty, EndStockQty, UnloadQty,"
                                    + "DamagedUnloadQty, EndDamageQty, VanSpoilsQty, StockVarianceQty,"
                                    + "VanSpoilReturnsQty, EndVanSpoilsQty,"
                                    + "PrevStockQty, LOPICount, LIPICount,"
                                    + "LoadWeight, LoadAddWeight, LoadCutWeight, TransferInWeight, TransferOutWeight,"
                                    + "SaleWeight, ReturnWeight, DamagedAddWeight, DamagedCutWeight,"
                                    + "EndStockWeight, UnLoadWeight, DamagedUnLoadWeight, EndDamageWeight, "
                                    + "VanSpoilsWeight, StockVarianceWeight, VanSpoilReturnsWeight, EndVanSpoilsWeight,"
                                    + "CheckInUser, CheckOutUser)"
                                    + " VALUES (" + RouteSession.getRouteKey() + ", " + SequenceCounter.getInventoryKey() + ", " + ItemNumber
                                    + ", '" + String.valueOf(dataItem.getItemCode()).replace("'", "''") + "','X', 0, 0, 0, 0, 0, 0, 0," + QtyValue
                                    + ", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,"
                                    + "0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "
                                    + "0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";

                        } else if (dataItem.getItemType().equals(String.valueOf(3))) {
                            // Damaged insert: the same layout with eight zeros before QtyValue, so
                            // the quantity lands in DamagedAddQty instead of ReturnQty.
                            sInsertQry = "INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty,"
                                    + "LoadAddQty, LoadCutQty, LoadReqQty, TransferIn,"
                                    + "TransferOut, SaleQty, ReturnQty,"
                                    + "DamagedAddQty, DamagedCutQty, EndStockQty, UnloadQty,"
                                    + "DamagedUnloadQty, EndDamageQty, VanSpoilsQty, StockVarianceQty,"
                                    + "VanSpoilReturnsQty, EndVanSpoilsQty,"
                                    + "PrevStockQty, LOPICount, LIPICount,"
                                    + "LoadWeight, LoadAddWeight, LoadCutWeight, TransferInWeight, TransferOutWeight,"
                                    + "SaleWeight, ReturnWeight, DamagedAddWeight, DamagedCutWeight,"
                                    + "EndStockWeight, UnLoadWeight, DamagedUnLoadWeight, EndDamageWeight, "
                                    + "VanSpoilsWeight, StockVarianceWeight, VanSpoilReturnsWeight, EndVanSpoilsWeight,"
                                    + "CheckInUser, CheckOutUser)"
                                    + " VALUES (" + RouteSession.getRouteKey() + ", " + SequenceCounter.getInventoryKey() + ", " + ItemNumber
                                    + ", '" + String.valueOf(dataItem.getItemCode()).replace("'", "''") + "','X', 0, 0, 0, 0, 0, 0, 0, 0, " + QtyValue
                                    + ", 0, 0, 0, 0, 0, 0, 0, 0, 0,"
                                    + "0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "
                                    + "0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)";
                        }

                        // Inserts run one statement per line, so a later line of the same item
                        // finds this row and takes the update path.
                        app.dbHelper.executeSql(sInsertQry);

                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop; lines already applied stay applied.
            ErrorLogger.logError("updateInventoryOnInvoice",e,InvoiceInventoryUpdater.class.getSimpleName());
        }
    }

    /**
     * Adds each positive batch quantity to SaleQty of the row matching item number, route,
     * inventory key and batch number. There is no negating path here, and when no such row exists
     * the UPDATE changes nothing and no row is inserted.
     */
    public void updateInventoryOnInvoiceBatch(ArrayList<BatchSelection.BatchItem> arrBatchItems) {
        String sQry = "";

        try {

            for (BatchSelection.BatchItem batchItem: arrBatchItems) {
                if (batchItem.getQuantity() > 0) {
                    // The quantity is appended as text, so a quantity of 2 with batch B'1 gives
                    // SaleQty = SaleQty + 2 and BatchNumber = 'B''1', with the quote doubled.
                    sQry = "UPDATE RtRouteInventory SET SaleQty = SaleQty + " + batchItem.getQuantity()
                            + " WHERE ItemNumber = " + batchItem.getItemNumber() + " AND RouteKey = " + RouteSession.getRouteKey()
                            + " AND InventoryKey = " + SequenceCounter.getInventoryKey() + " AND BatchNumber = '"
                            + String.valueOf(batchItem.getBatchNumber()).replace("'", "''") + "'";
                    app.dbHelper.executeSql(sQry);
                }
            }
        } catch (Exception e) {
            // Batches updated before the failure keep their new SaleQty.
            ErrorLogger.logError("updateInventoryOnInvoiceBatch",e,InvoiceInventoryUpdater.class.getSimpleName());
        }
    }
}
