package app.loadsheet;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.DatabaseHelper;
import app.data.RouteSession;
import app.util.ErrorLogger;

/**
 * One RtInventoryTransactionControl row: the control record that the inventory detail rows of a
 * load, load request or load-out hang under through its DetailKey.
 */
public class TransactionControl {

    public Context context;
    public int controlType;
    public int transactionType;
    public int transactionNumber;
    public String prefixCode = "";
    public int inventoryKey;
    public int reference;

    public TransactionControl(Context context) {
        this.context = context;
    }

    public void setControlType(byte controlType) { this.controlType = controlType; }
    public void setTransactionType(byte transactionType) { this.transactionType = transactionType; }
    public void setTransactionNumber(int transactionNumber) { this.transactionNumber = transactionNumber; }
    public void setSequenceNumber(int sequenceNumber) { this.transactionNumber = sequenceNumber; }
    public void setPrefixCode(String prefixCode) { this.prefixCode = prefixCode; }
    public void setPrefix(String prefix) { this.prefixCode = prefix; }
    public void setInventoryKey(int inventoryKey) { this.inventoryKey = inventoryKey; }
    public void setReference(int reference) { this.reference = reference; }

    public final DatabaseHelper getDb() {
        return ((XnappPreSalesMain) context.getApplicationContext()).dbHelper;
    }

    // Inserts the control row under the route's next DetailKey and returns that key
    public int insert() {
        DatabaseHelper db = getDb();
        int detailKey = 1;
        Cursor c = db.rawQuery("SELECT COALESCE(MAX(DetailKey), 0) + 1 FROM RtInventoryTransactionControl WHERE RouteKey = ?",
                new String[]{String.valueOf(RouteSession.getRouteKey())});
        if (c != null) {
            if (c.moveToFirst()) {
                detailKey = c.getInt(0);
            }
            c.close();
        }
        db.execSQL("INSERT INTO RtInventoryTransactionControl (RouteKey, DetailKey, ControlType, TransactionType, "
                        + "TransactionNumber, PrefixCode, InventoryKey, Reference, TransactionDate, TransmitIndicator) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'), 0)",
                new Object[]{RouteSession.getRouteKey(), detailKey, controlType, transactionType,
                        transactionNumber, prefixCode, inventoryKey, reference});
        return detailKey;
    }

    // Rewrites the control type, type and reference of the row detailKey
    public void update(int detailKey) {
        try {
            getDb().execSQL("UPDATE RtInventoryTransactionControl SET ControlType = ?, TransactionType = ?, Reference = ? "
                            + "WHERE RouteKey = ? AND DetailKey = ?",
                    new Object[]{controlType, transactionType, reference, RouteSession.getRouteKey(), detailKey});
        } catch (Exception e) {
            ErrorLogger.log("update", e, TransactionControl.class.getSimpleName());
            throw e;
        }
    }
}
