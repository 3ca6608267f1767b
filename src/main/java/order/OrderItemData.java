package order;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Item lines of an order being entered (ItemEntry) and past-week figures (WeekItem), with the queries
 * about a customer's held and pre-orders.
 */
public class OrderItemData {

    private int customerId = 0;
    private final Context context;

    public void setCustomerId(int value) {
        this.customerId = value;
    }

    public OrderItemData(Context context) {
        this.context = context;
        app.data.SettingsStore.setContext(context);
    }

    /**
     * Stores the summary lines of the current customer's pre-order (table RtPreOrderLine), replacing the
     * lines stored before.
     */
    public void saveLines(ArrayList<com.evdenor.xnapppresales.forms.OrderSummaryV2.OrderLine> lines) {
        int customerId = app.data.CustomerInfo.getCustomerId();
        app.data.DatabaseHelper db = app.data.DatabaseHelper.getInstance() != null ? app.data.DatabaseHelper.getInstance() : new app.data.DatabaseHelper(context);
        deleteByCustomer(customerId);
        for (com.evdenor.xnapppresales.forms.OrderSummaryV2.OrderLine line : lines) {
            db.execSQL("INSERT INTO RtPreOrderLine (CustomerID, ItemKey, ItemCode, Description, Quantity, UnitPrice, Amount, LineType) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{customerId, line.key, line.code, line.description, line.quantity, line.unitPrice, line.amount, line.lineType});
        }
    }

    /** Removes the pre-order lines stored for the customer. */
    public void deleteByCustomer(int customerId) {
        app.data.DatabaseHelper db = app.data.DatabaseHelper.getInstance() != null ? app.data.DatabaseHelper.getInstance() : new app.data.DatabaseHelper(context);
        db.execSQL("DELETE FROM RtPreOrderLine WHERE CustomerID = ?", new Object[]{customerId});
    }

    /** True when pre-order lines are stored for the customer. */
    public boolean hasPreOrder(int customerId) {
        return count("SELECT COUNT(*) FROM RtPreOrderLine WHERE CustomerID = ?", String.valueOf(customerId)) > 0;
    }

    /** True when the customer (by code) has a held order (RtHoldedOrder). */
    public boolean hasHeldOrder(String customerCode) {
        return count("SELECT COUNT(*) FROM RtHoldedOrder WHERE CustomerID IN (SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?)", customerCode) > 0;
    }

    private int count(String sql, String arg) {
        android.database.Cursor cursor = null;
        try {
            app.data.DatabaseHelper db = app.data.DatabaseHelper.getInstance() != null ? app.data.DatabaseHelper.getInstance() : new app.data.DatabaseHelper(context);
            cursor = db.rawQuery(sql, new String[]{arg});
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            android.util.Log.e("OrderItemData", "count: " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Orders sent for the customer and not invoiced yet: the InternalDocumentNo of its fulfilment headers
     * (RtSOFHeader) whose TransactionKey is still 0.
     */
    public static ArrayList<String> loadPendingOrderIds(String customerCode) {
        ArrayList<String> ids = new ArrayList<>();
        android.database.Cursor cursor = null;
        try {
            app.data.DatabaseHelper db = app.data.DatabaseHelper.getInstance();
            if (db == null) {
                return ids;
            }
            cursor = db.rawQuery("SELECT InternalDocumentNo FROM RtSOFHeader WHERE COALESCE(TransactionKey, 0) = 0 AND CustomerID IN (SELECT CustomerID FROM RtCustomer WHERE CustomerCode = ?) ORDER BY InternalDocumentNo",
                    new String[]{customerCode});
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (Exception e) {
            android.util.Log.e("OrderItemData", "loadPendingOrderIds: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return ids;
    }

    public class ItemEntry {

        private int itemNumber = 0;
        private String orderUnit = "";
        private int price = 0;
        private int quantity = 0;

        public int getItemNumber() {
            return itemNumber;
        }

        public String getOrderUnit() {
            return orderUnit;
        }

        public int getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }
    }

    public class WeekItem {

        private int week1Qty = 0;
        private int week1Sales = 0;
        private int week2Qty = 0;
        private int week2Sales = 0;
        private int week3Qty = 0;
        private int week3Sales = 0;
        private int week4Qty = 0;
        private int week4Sales = 0;
        private int week5Qty = 0;
        private int week5Sales = 0;
        private int week6Qty = 0;
        private int week6Sales = 0;
        private int week7Qty = 0;
        private int week7Sales = 0;
        private int week8Qty = 0;
        private int week8Sales = 0;
        private String weekLabel = "";

        public int getWeek1Qty() {
            return week1Qty;
        }

        public int getWeek1Sales() {
            return week1Sales;
        }

        public int getWeek2Qty() {
            return week2Qty;
        }

        public int getWeek2Sales() {
            return week2Sales;
        }

        public int getWeek3Qty() {
            return week3Qty;
        }

        public int getWeek3Sales() {
            return week3Sales;
        }

        public int getWeek4Qty() {
            return week4Qty;
        }

        public int getWeek4Sales() {
            return week4Sales;
        }

        public int getWeek5Qty() {
            return week5Qty;
        }

        public int getWeek5Sales() {
            return week5Sales;
        }

        public int getWeek6Qty() {
            return week6Qty;
        }

        public int getWeek6Sales() {
            return week6Sales;
        }

        public int getWeek7Qty() {
            return week7Qty;
        }

        public int getWeek7Sales() {
            return week7Sales;
        }

        public int getWeek8Qty() {
            return week8Qty;
        }

        public int getWeek8Sales() {
            return week8Sales;
        }

        public String getWeekLabel() {
            return weekLabel;
        }

        // Weeks past the range (1 to 7) read 0; any other range keeps all eight weeks.
        public void limitWeeks(int range) {
            if (range < 1 || range > 7) return;
            if (range < 2) { week2Qty = 0; week2Sales = 0; }
            if (range < 3) { week3Qty = 0; week3Sales = 0; }
            if (range < 4) { week4Qty = 0; week4Sales = 0; }
            if (range < 5) { week5Qty = 0; week5Sales = 0; }
            if (range < 6) { week6Qty = 0; week6Sales = 0; }
            if (range < 7) { week7Qty = 0; week7Sales = 0; }
            week8Qty = 0; week8Sales = 0;
        }
    }

    /** The eight weeks of a line: quantities from its WeekAlt figures, sales from its WeekValue figures. */
    public WeekItem newWeekItem(OrderData.OrderItem line) {
        WeekItem w = new WeekItem();
        w.week1Qty = line.getWeekAlt1(); w.week1Sales = line.getWeekValue1();
        w.week2Qty = line.getWeekAlt2(); w.week2Sales = line.getWeekValue2();
        w.week3Qty = line.getWeekAlt3(); w.week3Sales = line.getWeekValue3();
        w.week4Qty = line.getWeekAlt4(); w.week4Sales = line.getWeekValue4();
        w.week5Qty = line.getWeekAlt5(); w.week5Sales = line.getWeekValue5();
        w.week6Qty = line.getWeekAlt6(); w.week6Sales = line.getWeekValue6();
        w.week7Qty = line.getWeekAlt7(); w.week7Sales = line.getWeekValue7();
        w.week8Qty = line.getWeekAlt8(); w.week8Sales = line.getWeekValue8();
        w.weekLabel = Integer.toString(line.getWeekRange());
        return w;
    }
}
