/*
 * Keeps held order lines in the local table RtHoldedOrder, scoped to the current route, visit,
 * location and customer read from AppMode, VisitContext and CustomerContext. The table must exist
 * through createHeldOrderTable before the other methods run; repeat calls do nothing because of IF
 * NOT EXISTS. saveHeldData calls getHeldOrderCount for each item to choose between UPDATE and
 * INSERT, and getHeldOrderData reads the rows back as a cursor. For transaction type 2 with demand
 * flag 1, the demand quantity column is written and read in place of the pre-order quantity. Every
 * method catches its exceptions, so none reach the caller.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;

import app.util.ErrorLogger;
import data.AppMode;
import data.VisitContext;
import order.OrderData;

public class HeldOrderHelper {
    /**
     * Any exception is caught with no log entry; if the table is then missing, the other methods'
     * queries throw and are logged there.
     */
    public static void createHeldOrderTable(Context context) {

        try {

            // DisplayItemQuantity is TEXT, so the formatted quantity is kept as given. Each insert
            // fills only one of DemandQuantity and PreOrderQuantity.
            String createHeldOrderTableCommand = "CREATE TABLE IF NOT EXISTS RtHoldedOrder " +
                    "(LocationID INTEGER," +
                    "RouteKey INTEGER," +
                    "VisitKey INTEGER," +
                    "CustomerID INTEGER," +
                    "DSDNumber NVARCHAR(24)," +
                    "TransactionType TINYINT, " +
                    "ItemTransactionType TINYINT, " +
                    "ItemNumber INTEGER," +
                    "ItemQuantity FLOAT, " +
                    "DisplayItemQuantity TEXT, " +
                    "DemandQuantity FLOAT, " +
                    "PreOrderQuantity FLOAT, " +
                    "ItemPrice FLOAT);";
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            app.dbHelper.executeSql(createHeldOrderTableCommand);

        } catch (Exception exception) {

        }

    }

    /**
     * Removes every held line of this transaction type for the current route, visit, location and
     * customer; lines of other transaction types for the same customer are kept.
     */
    public static void deleteHeldOrder(Context context,int transactionType) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            // Context values are joined without quotes, so each getter must yield numeric text.
            // RTHOLDEDORDER still finds RtHoldedOrder because SQLite table names ignore case.
            String deleteQuery = "DELETE FROM RTHOLDEDORDER WHERE " +
                    "RouteKey = " + AppMode.getRouteKey() + " AND " +
                    "VisitKey = " + VisitContext.getVisitKey() + " AND " +
                    "LocationID = " + AppMode.getLocationId() + " AND " +
                    "CustomerID = " + CustomerContext.getCustomerId() + " AND " +
                    "TransactionType = " + transactionType + "";

            app.dbHelper.executeSql(deleteQuery);
        } catch (Exception exception) {
            ErrorLogger.logError("deleteHeldOrder", exception, context.getClass().getSimpleName());
        }
    }

    /**
     * Returns 0 both when no line exists and when the query throws, so callers cannot tell the two
     * apart.
     */
    public static long getHeldOrderCount(Context context, String itemNumber, int transactionType) {
        long count = 0;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            // Matching is by item number only, not by item transaction type or price. A null item
            // number gives ItemNumber = NULL, which matches no row, so the count is 0.
            String countQuery = "SELECT COUNT(*) FROM RTHOLDEDORDER WHERE " +
                    "RouteKey = " + AppMode.getRouteKey() + " AND " +
                    "VisitKey = " + VisitContext.getVisitKey() + " AND " +
                    "LocationID = " + AppMode.getLocationId() + " AND " +
                    "CustomerID = " + CustomerContext.getCustomerId() + " AND " +
                    "ItemNumber =" + sqlLiteral(itemNumber) + " AND " +
                    "TransactionType = " + transactionType;
            count = app.dbHelper.queryCount(countQuery);

        } catch (Exception exception) {
            ErrorLogger.logError("getHeldOrderCount", exception, context.getClass().getSimpleName());
        }

        return count;
    }
    /**
     * Uses the same scope as getHeldOrderCount without the item filter, giving the number of held
     * lines of one transaction type, or 0 on error.
     */
    public static long getHeldOrderCountByType(Context context, int transactionType) {
        long count = 0;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            String countQuery = "SELECT COUNT(*) FROM RTHOLDEDORDER WHERE " +
                    "RouteKey = " + AppMode.getRouteKey() + " AND " +
                    "VisitKey = " + VisitContext.getVisitKey() + " AND " +
                    "LocationID = " + AppMode.getLocationId() + " AND " +
                    "CustomerID = " + CustomerContext.getCustomerId() + " AND " +
                    "TransactionType = " + transactionType;
            count = app.dbHelper.queryCount(countQuery);

        } catch (Exception exception) {
            ErrorLogger.logError("getHeldOrderCount", exception, context.getClass().getSimpleName());
        }

        return count;
    }


    /**
     * Returns a cursor the caller must close, or null on error. Unlike the count and delete
     * methods, it filters only on visit, customer and transaction type, not on route or location.
     */
    public static Cursor getHeldOrderData(Context context,int transactionType){
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String query = "";
            // In demand mode the column at index 10 is DemandQuantity; otherwise it is
            // PreOrderQuantity. Readers should read that column by position, or pick its name with
            // the same test.
            if(transactionType == 2 && AppSettings.getDemandFlag() == 1) {
                query = "SELECT LocationID ,RouteKey ,VisitKey ,CustomerID ," +
                        "DSDNumber,TransactionType ,ItemTransactionType, ItemNumber" +
                        " ,ItemQuantity, DisplayItemQuantity, DemandQuantity, ItemPrice" +
                        " FROM RtHoldedOrder WHERE VisitKey = " + VisitContext.getVisitKey() +
                        " AND CustomerID = " + CustomerContext.getCustomerId()
                        + " AND TransactionType = " + transactionType;
            }
            else {
                query = "SELECT LocationID ,RouteKey ,VisitKey ,CustomerID ," +
                        "DSDNumber,TransactionType ,ItemTransactionType, ItemNumber" +
                        " ,ItemQuantity, DisplayItemQuantity,PreOrderQuantity, ItemPrice" +
                        " FROM RtHoldedOrder WHERE VisitKey = " + VisitContext.getVisitKey() +
                        " AND CustomerID = " + CustomerContext.getCustomerId()
                        + " AND TransactionType = " + transactionType;
            }
            if (!query.equals(""))
                cursor = app.dbHelper.rawQuery(query, null);

        }catch (Exception exception){
            ErrorLogger.logError("getHeldOrderData", exception, context.getClass().getSimpleName());

        }
        return cursor;
    }

    /**
     * Saves one statement per qualifying item, with no enclosing transaction in this method. An
     * exception stops the loop, so items after the failing one are not saved, while earlier ones
     * stay saved.
     */
    public static void saveHeldData(Context context, ArrayList<OrderData.OrderItem> heldProductList, int transactionType) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            String query = "";

            for (int index = 0; index < heldProductList.size(); index++) {
                OrderData.OrderItem item = heldProductList.get(index);
                // An item qualifies when its quantity is positive or, in demand mode, its demand
                // quantity is positive. Example: quantity 0 and demand 3 with type 2 and flag 1 is
                // saved; with flag 0 it is skipped, and any held row it already has stays
                // unchanged.
                if (item.getQuantity() > 0 ||
                        ((transactionType == 2
                                && AppSettings.getDemandFlag() == 1)
                                && item.getDemandQuantity() > 0.0)) {
                    String itemNumber = item.getItemNumber();
                    long count = HeldOrderHelper.getHeldOrderCount(context, itemNumber, transactionType);
                    if (count > 0) {
                        // The UPDATE matches on item transaction type and price as well as item
                        // number, so it changes only a row that also agrees on those two.
                        // DemandQuantity is set only in demand mode, and PreOrderQuantity is never
                        // updated here.
                        query = "UPDATE RtHoldedOrder SET ItemQuantity = " + item.getQuantity() +
                                ", DisplayItemQuantity = '" + escapeSqlText(item.getDisplayQuantity()) + "' " +
                                ((transactionType == 2 && AppSettings.getDemandFlag() == 1)
                                        ? ", DemandQuantity = " + item.getDemandQuantity() + " " : "") +
                                "WHERE " +
                                "RouteKey = " + AppMode.getRouteKey() + " AND " +
                                "VisitKey = " + VisitContext.getVisitKey() + " AND " +
                                "LocationID = " + AppMode.getLocationId() + " AND " +
                                "CustomerID = " + CustomerContext.getCustomerId() + " AND " +
                                "ItemNumber = " + sqlLiteral(item.getItemNumber()) + " AND " +
                                "ItemTransactionType = " + item.getItemTransactionType() + " AND " +
                                "TransactionType = " + transactionType + " AND "+
                                "ItemPrice = " + item.getItemPrice() ;

                    } else {

                        // Both INSERT forms take the scope keys and DSD number from the current
                        // context. Demand mode writes DemandQuantity and leaves PreOrderQuantity
                        // NULL; the other form writes PreOrderQuantity, storing a zero or negative
                        // value as 0.0.
                        if (transactionType == 2 && AppSettings.getDemandFlag() == 1)
                            query = "INSERT INTO RtHoldedOrder (LocationID ,RouteKey ,VisitKey ,CustomerID ," +
                                    "DSDNumber,TransactionType , ItemTransactionType, ItemNumber " +
                                    ",ItemQuantity, DisplayItemQuantity, DemandQuantity, ItemPrice) " +
                                    "VALUES (" + AppMode.getLocationId() + "," +
                                    AppMode.getRouteKey() + "," +
                                    VisitContext.getVisitKey() + "," +
                                    CustomerContext.getCustomerId() + "," +
                                    "'" + escapeSqlText(CustomerContext.getDsdNumber()) + "'," +
                                    transactionType + "," +
                                    item.getItemTransactionType() + "," +
                                    sqlLiteral(item.getItemNumber()) + "," +
                                    item.getQuantity() + "," +
                                    " '" + escapeSqlText(item.getDisplayQuantity()) + "' , " +
                                    item.getDemandQuantity() + " , " + item.getItemPrice() + ")";
                        else
                            query = "INSERT INTO RtHoldedOrder (LocationID ,RouteKey ,VisitKey ,CustomerID ," +
                                    "DSDNumber,TransactionType , ItemTransactionType, ItemNumber " +
                                    ",ItemQuantity, DisplayItemQuantity ,PreOrderQuantity, ItemPrice ) " +
                                    "VALUES (" + AppMode.getLocationId() + "," +
                                    AppMode.getRouteKey() + "," +
                                    VisitContext.getVisitKey() + "," +
                                    CustomerContext.getCustomerId() + "," +
                                    "'" + escapeSqlText(CustomerContext.getDsdNumber()) + "'," +
                                    transactionType + "," +
                                    item.getItemTransactionType() + "," +
                                    sqlLiteral(item.getItemNumber()) + "," +
                                    item.getQuantity() + "," +
                                    " '" + escapeSqlText(item.getDisplayQuantity()) + "' , " +
                                    ((item.getPreOrderQuantity() > 0.0) ? item.getPreOrderQuantity() : 0.0) +
                                    " , " + item.getItemPrice() + " )";
                    }

                    app.dbHelper.executeSql(query);
                    }
                }
            } catch(Exception exception){
                ErrorLogger.logError("saveHeldData", exception, context.getClass().getSimpleName());
            }

    }

    /**
     * Doubles single quotes so the text stays inside an SQL string literal; a null value becomes
     * the text "null". Example: it's becomes it''s, which SQLite reads back as it's.
     */
    private static String escapeSqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Gives a complete SQL value: null becomes the unquoted keyword NULL, and anything else is
     * escaped and quoted, so A1 becomes 'A1'.
     */
    private static String sqlLiteral(Object value) {
        return value == null ? "NULL" : "'" + escapeSqlText(value) + "'";
    }
}
