package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppConstants;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import order.OrderData;

/**
 * The day's sales, collections and orders for the reports. Each method runs its named template
 * clsCollectionDao_<Method> (with ?RouteKey, ?VisitKey, ?CustomerID and its own arguments) over its own connection.
 */
public class CollectionDao {

    public Context context;

    /** This reader's own connection to the app database; closing it leaves the app's connection open. */
    public SQLiteDatabase database;

    /** The same reader, for the screens that close it through dbHelper.closeDb(). */
    public CollectionDao dbHelper;

    public CollectionDao(Context context) {
        this.context = context;
        this.dbHelper = this;
        try {
            database = SQLiteDatabase.openDatabase(AppConstants.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            ErrorLogger.logError("open", e, CollectionDao.class.getSimpleName());
        }
    }

    public void closeDb() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    private Cursor query(String sql) {
        return database.rawQuery(sql, null);
    }

    /** The template of this class's method, filled from params with ?RouteKey, ?VisitKey and ?CustomerID of the session. */
    private String sql(String method, LinkedHashMap<String, String> params) {
        return DatabaseHelper.getInstance().getSessionQuery("clsCollectionDao_" + method, params);
    }

    /** The rows of the method's template, or null when there is no template or it fails. */
    private Cursor rows(String method, LinkedHashMap<String, String> params) {
        try {
            String sql = sql(method, params);
            return sql.equals("") ? null : query(sql);
        } catch (Exception e) {
            ErrorLogger.logError(method, e, CollectionDao.class.getSimpleName());
            return null;
        }
    }

    /** The first column of the first row of the method's template, 0 when there is none. */
    private double number(String method, LinkedHashMap<String, String> params) {
        Cursor cursor = rows(method, params);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Open receivable invoices of the route. */
    public Cursor getArInvoices() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetArInvoices", p);
    }

    /** Open receivable invoices of the route. */
    public Cursor getArList() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetArList", p);
    }

    /** Sales per brand of the day. */
    public Cursor getBrandSales() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetBrandSales", p);
    }

    /** Card payments of the day. */
    public Cursor getCardPayments() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetCardPayments", p);
    }

    /** Cash sales of the day of a transaction type. */
    public Cursor getCashSalesList(int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Type", String.valueOf(type));
        return rows("GetCashSalesList", p);
    }

    /** Invoices collected on the route. */
    public Cursor getCollectionInvoices(int routeKey) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?RouteKey", String.valueOf(routeKey));
        return rows("GetCollectionInvoices", p);
    }

    /** Collections of the day (printed ones when printed is true). */
    public Cursor getCollections(boolean printed) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Printed", String.valueOf(printed));
        return rows("GetCollections", p);
    }

    /** Collections of the day to print. */
    public Cursor getPrintCollections(boolean printed) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Printed", String.valueOf(printed));
        return rows("GetPrintCollections", p);
    }

    /** Credit invoices of the day. */
    public Cursor getCreditInvoices() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetCreditInvoices", p);
    }

    /** Credit sales of the day. */
    public Cursor getCreditSalesList() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetCreditSalesList", p);
    }

    /** Orders of the customer (of all customers when allCustomers). */
    public Cursor getCustomerOrders(boolean allCustomers) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?AllCustomers", String.valueOf(allCustomers));
        return rows("GetCustomerOrders", p);
    }

    /** Orders of the day, as report lines. */
    public ArrayList<OrderData.OrderLine> getDailyOrderList() {
        return getDailySalesReport();
    }

    /** Sales lines of the day, as report lines. */
    public ArrayList<OrderData.OrderLine> getDailySalesLines() {
        return getDailySalesReport();
    }

    /** The day's document lines (template columns named as OrderData.OrderLine's fields). */
    public ArrayList<OrderData.OrderLine> getDailySalesReport() {
        ArrayList<OrderData.OrderLine> lines = new ArrayList<>();
        Cursor cursor = rows("GetDailySalesReport", new LinkedHashMap<String, String>());
        if (cursor != null) {
            OrderData orderData = new OrderData();
            while (cursor.moveToNext())
                lines.add(orderData.new OrderLine(cursor));
            cursor.close();
        }
        return lines;
    }

    /** The tax head of a transaction's lines. */
    public int getHeadId(int transactionKey, boolean allCustomers) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?TransactionKey", String.valueOf(transactionKey));
        p.put("\\?AllCustomers", String.valueOf(allCustomers));
        return (int) number("GetHeadId", p);
    }

    /** Lines of an order. */
    public Cursor getOrderItems(int transactionKey, boolean allCustomers) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?TransactionKey", String.valueOf(transactionKey));
        p.put("\\?AllCustomers", String.valueOf(allCustomers));
        return rows("GetOrderItems", p);
    }

    /** Lines of an order. */
    public Cursor getOrderItemsCursor(int transactionKey, boolean allCustomers) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?TransactionKey", String.valueOf(transactionKey));
        p.put("\\?AllCustomers", String.valueOf(allCustomers));
        return rows("GetOrderItemsCursor", p);
    }

    /** Lines of an order. */
    public Cursor getOrderLines(int transactionKey, boolean allCustomers) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?TransactionKey", String.valueOf(transactionKey));
        p.put("\\?AllCustomers", String.valueOf(allCustomers));
        return rows("GetOrderLines", p);
    }

    /** Order totals of the day. */
    public Cursor getOrderSummary(boolean allCustomers) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?AllCustomers", String.valueOf(allCustomers));
        return rows("GetOrderSummary", p);
    }

    /** Orders of the day. */
    public Cursor getOrdersCursor(boolean allCustomers) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?AllCustomers", String.valueOf(allCustomers));
        return rows("GetOrdersCursor", p);
    }

    /** Payments of the day. */
    public Cursor getPaymentDetails() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetPaymentDetails", p);
    }

    /** Payments of the day. */
    public Cursor getPaymentList() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetPaymentList", p);
    }

    /** Sales totals of the day of a payment type (1 cash, 0 credit). */
    public Cursor getSalesTotals(int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Type", String.valueOf(type));
        return rows("GetSalesTotals", p);
    }

    /** The day's documents for the summary report, one map of column values per row. */
    public ArrayList<HashMap<String, String>> getSummaryReport() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor = rows("GetSummaryReport", new LinkedHashMap<String, String>());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                list.add(row);
            }
            cursor.close();
        }
        return list;
    }

    /** Summary report rows of the day. */
    public ArrayList<HashMap<String, String>> getSummaryRows() {
        return getSummaryReport();
    }

    /** The tax id of a transaction. */
    public int getTaxId(int transactionKey, boolean allCustomers) {
        return getHeadId(transactionKey, allCustomers);
    }

    /** Invoices of the day of a type. */
    public Cursor getTodayInvoices(int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Type", String.valueOf(type));
        return rows("GetTodayInvoices", p);
    }

    /** Totals of the day of a type. */
    public Cursor getTotals(int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Type", String.valueOf(type));
        return rows("GetTotals", p);
    }

    /** Unpaid invoices of the route. */
    public Cursor getUnpaidInvoices() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        return rows("GetUnpaidInvoices", p);
    }

    /** Voided documents of the day of a type. */
    public Cursor getVoidInvoices(int type) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("\\?Type", String.valueOf(type));
        return rows("GetVoidInvoices", p);
    }
}
