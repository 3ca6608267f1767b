/*
 * Records a van load-out in the local database and then starts a data sync. Queries are keyed by
 * the route key and a shared inventory key counter. The control record and saveFinalLoadOut's rows
 * use the counter plus one, and the counter is advanced and saved only after that work.
 * saveFinalLoadOut writes one load-sheet line per item inside a database transaction, while
 * saveLoadOut copies the previous route inventory forward with one stored query; both first create
 * a transaction control record.
 */
package app.loadsheet;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.AppSettings;
import app.data.DataSync;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SequenceCounter;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LoadOutManager {
    public Context context;
    public XnappPreSalesMain vApp;
    public int transactionDetailKey;

    /**
     * The application context must be an XnappPreSalesMain or the cast throws; its dbHelper runs
     * every query in this class.
     */
    public LoadOutManager(Context context) {
        this.context = context;
        this.vApp = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Counts rows for the item under the counter plus one, the key the pending load-out uses. An
     * empty built query, a failed query or a count of zero all give false, so an error makes the
     * caller insert rather than update.
     */
    public final boolean checkItemExistInRouteInventory(int itemNumber) {
        int count = 0;
        LinkedHashMap<String, String> sqlParams = new LinkedHashMap<>();
        try {

            // Keys escape the question mark as in a regular expression: "\\?RouteKey" names the
            // literal placeholder ?RouteKey. The key is the one saveFinalLoadOut updates and inserts.
            sqlParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlParams.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey() + 1));
            sqlParams.put("\\?ItemNumber", Integer.toString(itemNumber));

            String sql = vApp.dbHelper.buildQuery("clsLoadSheet_CheckItemExist_InRouteInventory", sqlParams);
            if (sql != null && !sql.equals("")) {

                count = (int) vApp.dbHelper.executeScalar(sql);
            }
        } catch (Exception e) {
            ErrorLogger.log("CheckItemExistInRouteInventory", e, LoadOutManager.class.getSimpleName());
        }
        return count > 0;
    }

    public final void insertPreviousRouteInventory() {

        LinkedHashMap<String, String> sqlParams = new LinkedHashMap<>();

        try {
            sqlParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlParams.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));
            // With auto-calculation off the first stored query is used whatever the key; otherwise
            // a counter still at 0 selects the second and any other value the third. All three
            // receive the current key, not the key plus one.
            if (RouteInfo.getAutoCalculateLoadOut() == 0) {
                vApp.dbHelper.execQuery("clsOutLoad_InsertPreviousRouteInventory_NoAutoCalculateLoadOut", sqlParams);
            } else if (SequenceCounter.getInventoryKey() == 0) {
                vApp.dbHelper.execQuery("clsOutLoad_InsertPreviousRouteInventory_NoInventoryKey", sqlParams);
            } else {
                vApp.dbHelper.execQuery("clsOutLoad_InsertPreviousRouteInventory_InventoryKey", sqlParams);
            }

            // The advance comes after the insert and inside the try, so if the query throws the
            // counter stays unchanged and is not saved.
            SequenceCounter.setInventoryKey(SequenceCounter.getInventoryKey() + 1);
            SequenceCounter.save(context, "InventoryKey");
        } catch (Exception e) {
            ErrorLogger.log("insertPreviousRouteInventory", e, LoadOutManager.class.getSimpleName());
        }
    }

    /**
     * Same selection and counter advance as insertPreviousRouteInventory, using the batch variants
     * of the three stored queries.
     */
    public final void insertPreviousRouteInventoryBatch() {

        LinkedHashMap<String, String> sqlParams = new LinkedHashMap<>();
        try {
            sqlParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlParams.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));

            if (RouteInfo.getAutoCalculateLoadOut() == 0) {
                vApp.dbHelper.execQuery("clsOutLoad_InsertPreviousRouteInventoryBatch_NoAutoCalculateLoadOut", sqlParams);
            } else if (SequenceCounter.getInventoryKey() == 0) {
                vApp.dbHelper.execQuery("clsOutLoad_InsertPreviousRouteInventoryBatch_NoInventoryKey", sqlParams);
            } else {
                vApp.dbHelper.execQuery("clsOutLoad_InsertPreviousRouteInventoryBatch_InventoryKey", sqlParams);
            }

            SequenceCounter.setInventoryKey(SequenceCounter.getInventoryKey() + 1);
            SequenceCounter.save(context, "InventoryKey");
        } catch (Exception e) {
            ErrorLogger.log("insertPreviousRouteInventoryBatch", e, LoadOutManager.class.getSimpleName());
        }
    }

    public final void setTransactionControl() {

        try {
            TransactionControl transactionControl = new TransactionControl(context);
            transactionControl.setTransactionType((byte) 1);
            // Number and key are both the next values; e.g. with prefix 41 and key 7 the record
            // gets number 42 and key 8, the key saveFinalLoadOut writes rows under.
            transactionControl.setTransactionNumber(SequenceCounter.getInventoryPrefix() + 1);
            transactionControl.setPrefixCode(SequenceCounter.getPrefixCode());
            transactionControl.setInventoryKey(SequenceCounter.getInventoryKey() + 1);
            transactionDetailKey = transactionControl.insert();
            // The prefix counter is advanced and saved only after insert returns; errors are
            // logged here and not passed on to the caller.
            SequenceCounter.setInventoryPrefix(SequenceCounter.getInventoryPrefix() + 1);
            SequenceCounter.save(context, "InventoryPrefix");
        } catch (Exception e) {
            ErrorLogger.log("setTransactionControl", e, LoadOutManager.class.getSimpleName());
        }
    }

    /**
     * Returns a cursor over the load-out under the current key, or null when the built query is
     * empty or any step throws; the caller owns the cursor.
     */
    public Cursor getLoadOutInfo() {

        Cursor cursor = null;
        LinkedHashMap<String, String> sqlParams = new LinkedHashMap<>();
        try {
            sqlParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlParams.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));

            String sql = vApp.dbHelper.buildQuery("clsOutLoad_subFetchLoadOutInfo", sqlParams);
            if (sql != null && !sql.equals("")) {
                cursor = vApp.dbHelper.rawQuery(sql, null);
            }

        } catch (Exception e) {
            ErrorLogger.log("subFetchLoadOutInfo", e, LoadOutManager.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Each value of myHash holds one item's fields by name: ItemNumber, LoadQty, LoadWeight,
     * LOPICount, EndStockQty, PrevStockQty and ItemCodeINV. The counter advance and the sync start
     * only after the transaction commits.
     */
    public void saveFinalLoadOut(HashMap<String, HashMap<String, String>> myHash) {

        LinkedHashMap<String, String> sqlParams = new LinkedHashMap<>();
        boolean transactionOpen = false;
        try {

            vApp.dbHelper.beginTransaction();
            transactionOpen = true;

            // Runs before the loop because it sets the transactionDetailKey that every detail row
            // below uses.
            setTransactionControl();

            HashMap<String, String> hmSubValues;

            for (String key : myHash.keySet()) {

                hmSubValues = myHash.get(key);

                sqlParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                sqlParams.put("\\?DetailKey", Integer.toString(transactionDetailKey));
                sqlParams.put("\\?ItemNumber", hmSubValues.get("ItemNumber"));
                sqlParams.put("\\?ActualQuantity", hmSubValues.get("LoadQty"));
                sqlParams.put("\\?Weight", hmSubValues.get("LoadWeight"));

                vApp.dbHelper.execQuery("clsLoadSheet_Insert_InventoryTransactionDetail", sqlParams);

                // Cleared so the route inventory parameters below do not carry the detail-row
                // values; checkItemExistInRouteInventory builds its own map.
                sqlParams.clear();
                // A non-numeric or missing ItemNumber makes Integer.valueOf throw; the outer catch
                // then ends the transaction without marking it successful.
                if (checkItemExistInRouteInventory(Integer.valueOf(hmSubValues.get("ItemNumber")))) {
                    // Existing rows get the load added to their quantity and weight while
                    // LOPICount is replaced. Each value goes through toNumericLiteral, so it must
                    // parse as a number or be null.
                    String sql = "UPDATE RtRouteInventory SET " +
                            "LoadQty = LoadQty + " + toNumericLiteral(hmSubValues.get("LoadQty")) + ", " +
                            "LoadWeight = LoadWeight + " + toNumericLiteral(hmSubValues.get("LoadWeight")) + ", " +
                            "LOPICount = " + toNumericLiteral(hmSubValues.get("LOPICount")) +
                            " WHERE RouteKey = " + RouteSession.getRouteKey() +
                            " AND InventoryKey =  " + (SequenceCounter.getInventoryKey() + 1) +
                            " AND ItemNumber = " + toNumericLiteral(hmSubValues.get("ItemNumber"));

                    vApp.dbHelper.execSQL(sql);
                } else {

                    sqlParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
                    sqlParams.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey() + 1));
                    sqlParams.put("\\?ItemNumber", hmSubValues.get("ItemNumber"));
                    sqlParams.put("\\?LoadQty", hmSubValues.get("LoadQty"));
                    sqlParams.put("\\?EndStockQty", hmSubValues.get("EndStockQty"));
                    sqlParams.put("\\?PrevStockQty", hmSubValues.get("PrevStockQty"));
                    sqlParams.put("\\?LOPICount", hmSubValues.get("LOPICount"));
                    sqlParams.put("\\?LoadWeight", hmSubValues.get("LoadWeight"));
                    sqlParams.put("\\?ItemCodeINV", AppUtils.toSqlString(hmSubValues.get("ItemCodeINV")));

                    vApp.dbHelper.execQuery("clsOutLoad_subFinalLoadOutWithLoadSheet_Insert_RouteInventory", sqlParams);
                }
            }

            String sql = vApp.dbHelper.getQuery("clsLoadSheet_Delete_LoadControl");
            vApp.dbHelper.execSQL(sql);

            vApp.dbHelper.setTransactionSuccessful();
            // Cleared before endTransaction so that, if endTransaction itself throws, the catch
            // does not end the transaction a second time.
            transactionOpen = false;
            vApp.dbHelper.endTransaction();

            // Advanced only after the commit, because every row above used the counter plus one;
            // an earlier failure leaves the counter as it was.
            SequenceCounter.setInventoryKey(SequenceCounter.getInventoryKey() + 1);
            SequenceCounter.save(context, "InventoryKey");

            if (RouteInfo.getLoadOutSyncMode() == 1) {
                DataSync.setSyncType((byte) 2);
            } else {
                DataSync.setSyncType((byte) 3);
            }

            new DataSync(context).sync();
        } catch (Exception e) {
            ErrorLogger.log("subFinalLoadOutWithLoadSheet", e, LoadOutManager.class.getSimpleName());
            if (transactionOpen) {
                try {
                    vApp.dbHelper.endTransaction();
                } catch (Exception endError) {
                    ErrorLogger.log("subFinalLoadOutWithLoadSheet", endError, LoadOutManager.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Null gives the SQL keyword null; otherwise the trimmed text is parsed by BigDecimal and
     * printed without exponent, e.g. " 1E+3 " gives 1000 and "2.50" stays 2.50. Text that is not a
     * number throws, which aborts saveFinalLoadOut.
     */
    private static String toNumericLiteral(String value) {
        if (value == null) {
            return "null";
        }
        return new BigDecimal(value.trim()).toPlainString();
    }

    /**
     * Picks the load sheet query by the same three cases as insertPreviousRouteInventory, with the
     * current key; returns null when the chosen query builds empty or any step throws.
     */
    public Cursor getLoadSheetCursor() {
        Cursor cursor = null;
        LinkedHashMap<String, String> sqlParams = new LinkedHashMap<>();
        try {
            sqlParams.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            sqlParams.put("\\?InventoryKey", Integer.toString(SequenceCounter.getInventoryKey()));

            String sql;
            if (RouteInfo.getAutoCalculateLoadOut() == 0) {
                sql = vApp.dbHelper.buildQuery("clsOutLoad_subLoadOutWithLoadSheet_NoAutoCalculateLoadOut", sqlParams);
                if (sql != null && !sql.equals("")) {
                    cursor = vApp.dbHelper.rawQuery(sql, null);
                }
            } else if (SequenceCounter.getInventoryKey() == 0) {
                sql = vApp.dbHelper.buildQuery("clsOutLoad_subLoadOutWithLoadSheet_NoInventoryKey", sqlParams);
                if (sql!=null && !sql.equals("")) {
                    cursor = vApp.dbHelper.rawQuery(sql, null);
                }
            } else {
                sql = vApp.dbHelper.buildQuery("clsOutLoad_subLoadOutWithLoadSheet_InventoryKey", sqlParams);
                if (sql!=null && !sql.equals("")) {
                    cursor = vApp.dbHelper.rawQuery(sql, null);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("subLoadOutWithLoadSheet", e, LoadOutManager.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * No database transaction is opened here, and each step logs its own errors, so a failed step
     * does not stop the later ones.
     */
    public void saveLoadOut() {

        // Called first, while the counter still holds the previous key, so the control record gets
        // key plus one; the insert below then advances the counter to that same value.
        setTransactionControl();

        if (AppSettings.getBatchCount() > 0) {
            insertPreviousRouteInventoryBatch();
        } else {
            insertPreviousRouteInventory();
        }

        if (RouteInfo.getLoadOutSyncMode() == 1) {
            DataSync.setSyncType((byte) 2);
        } else {
            DataSync.setSyncType((byte) 3);
        }

        new DataSync(context).sync();
    }
}
