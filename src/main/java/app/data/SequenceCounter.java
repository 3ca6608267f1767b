package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.ErrorLogger;

/**
 * Document numbering of the route: the last number used and the prefix text of each document kind, kept in
 * table RtDocumentSequence(SequenceName, Prefix, LastNumber) under the names OrderPrefix, InvoicePrefix,
 * PresoldPrefix, LoyaltyPrefix, InventoryPrefix and InventoryKey. The counters are read once; a caller raises
 * one with its setter and stores it with save(context, name).
 */
public class SequenceCounter {

    public static final String TABLE = "RtDocumentSequence";

    private static boolean loaded = false;

    private static int orderSequence, invoiceSequence, presoldSequence, loyaltySequence, inventoryPrefix, inventoryKey;
    private static String orderPrefix = "", invoicePrefix = "", presoldPrefix = "", loyaltyPrefix = "", inventoryPrefixCode = "";

    /** Reads the counters from the open database (once, or again after reset). */
    public static synchronized void load() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT SequenceName, COALESCE(Prefix, ''), COALESCE(LastNumber, 0) FROM " + TABLE, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String prefix = cursor.getString(1);
                int number = cursor.getInt(2);
                if ("OrderPrefix".equalsIgnoreCase(name)) {
                    orderPrefix = prefix;
                    orderSequence = number;
                } else if ("InvoicePrefix".equalsIgnoreCase(name)) {
                    invoicePrefix = prefix;
                    invoiceSequence = number;
                } else if ("PresoldPrefix".equalsIgnoreCase(name)) {
                    presoldPrefix = prefix;
                    presoldSequence = number;
                } else if ("LoyaltyPrefix".equalsIgnoreCase(name)) {
                    loyaltyPrefix = prefix;
                    loyaltySequence = number;
                } else if ("InventoryPrefix".equalsIgnoreCase(name)) {
                    inventoryPrefixCode = prefix;
                    inventoryPrefix = number;
                } else if ("InventoryKey".equalsIgnoreCase(name)) {
                    inventoryKey = number;
                }
            }
            loaded = true;
        } catch (Exception e) {
            ErrorLogger.logError("load", e, SequenceCounter.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Forgets the counters so the next read takes them from the (new) database. */
    public static synchronized void reset() {
        loaded = false;
        orderSequence = invoiceSequence = presoldSequence = loyaltySequence = inventoryPrefix = inventoryKey = 0;
        orderPrefix = invoicePrefix = presoldPrefix = loyaltyPrefix = inventoryPrefixCode = "";
    }

    private static void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    private static int valueOf(String name) {
        ensureLoaded();
        if ("OrderPrefix".equalsIgnoreCase(name)) {
            return orderSequence;
        } else if ("InvoicePrefix".equalsIgnoreCase(name)) {
            return invoiceSequence;
        } else if ("PresoldPrefix".equalsIgnoreCase(name)) {
            return presoldSequence;
        } else if ("LoyaltyPrefix".equalsIgnoreCase(name)) {
            return loyaltySequence;
        } else if ("InventoryPrefix".equalsIgnoreCase(name)) {
            return inventoryPrefix;
        } else if ("InventoryKey".equalsIgnoreCase(name)) {
            return inventoryKey;
        }
        return 0;
    }

    /** Stores the current value of the named counter. */
    public static void save(Context context, String name) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        if (db == null) {
            return;
        }
        try {
            db.execSQL("UPDATE " + TABLE + " SET LastNumber = ? WHERE SequenceName = ?", new Object[]{valueOf(name), name});
        } catch (Exception e) {
            ErrorLogger.logError("save " + name, e, SequenceCounter.class.getSimpleName());
        }
    }

    public static void saveSequence(Context context, String name) {
        save(context, name);
    }

    /** Raises the stored counter of name by one (the in-memory value is raised by the caller on its own). */
    public static void incrementSequence(Context context, String name) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        if (db == null) {
            return;
        }
        try {
            db.execSQL("UPDATE " + TABLE + " SET LastNumber = COALESCE(LastNumber, 0) + 1 WHERE SequenceName = ?", new Object[]{name});
        } catch (Exception e) {
            ErrorLogger.logError("incrementSequence " + name, e, SequenceCounter.class.getSimpleName());
        }
    }

    // ---- orders (OrderPrefix)

    public static int getOrderSequence() { ensureLoaded(); return orderSequence; }
    public static void setOrderSequence(int value) { ensureLoaded(); orderSequence = value; }
    public static int getLastNumber() { return getOrderSequence(); }
    public static void setLastNumber(int value) { setOrderSequence(value); }
    public static int current() { return getOrderSequence(); }
    public static void setCurrent(int value) { setOrderSequence(value); }

    /** The number of the order last saved. */
    public static int getNumber() { return getOrderSequence(); }

    /** The number the next order will take. */
    public static int getNextSequence() { return getOrderSequence() + 1; }

    // ---- invoices, pre-sold orders, loyalty

    public static int getInvoiceSequence() { ensureLoaded(); return invoiceSequence; }
    public static void setInvoiceSequence(int value) { ensureLoaded(); invoiceSequence = value; }
    public static String getInvoicePrefix() { ensureLoaded(); return invoicePrefix; }
    public static int getPresoldSequence() { ensureLoaded(); return presoldSequence; }
    public static String getPresoldPrefix() { ensureLoaded(); return presoldPrefix; }
    public static int getLoyaltySequence() { ensureLoaded(); return loyaltySequence; }
    public static void setLoyaltySequence(int value) { ensureLoaded(); loyaltySequence = value; }
    public static String getLoyaltyPrefix() { ensureLoaded(); return loyaltyPrefix; }

    // ---- inventory transactions (InventoryPrefix) and inventory key

    public static int getInventoryPrefix() { ensureLoaded(); return inventoryPrefix; }
    public static void setInventoryPrefix(int value) { ensureLoaded(); inventoryPrefix = value; }
    public static int getSequenceNumber() { return getInventoryPrefix(); }
    public static void setSequenceNumber(int value) { setInventoryPrefix(value); }
    public static String getPrefixCode() { ensureLoaded(); return inventoryPrefixCode; }
    public static String getPrefix() { return getPrefixCode(); }
    public static int getInventoryKey() { ensureLoaded(); return inventoryKey; }
    public static void setInventoryKey(int value) { ensureLoaded(); inventoryKey = value; }
}
