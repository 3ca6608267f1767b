/*
 * Reads and writes route load-request data through app.dbHelper. Most queries are named templates
 * whose "\\?Name" placeholders are filled from a LinkedHashMap; getLoadItemsCursor and the
 * UOM-split detail insert build raw SQL by concatenation instead. Route key, week and day come
 * from RouteSession, and inventory key, prefix and sequence number come from SequenceCounter.
 * updateLoadRequest is the write path: it gets or creates a detail key through
 * setTransactionControl, deletes the key's type 8 detail rows, then updates or inserts route
 * inventory per item, using checkItemExistInRouteInventory to choose, and writes new detail rows.
 * Methods returning a Cursor leave it open for the caller, and failures are logged and answered
 * with null, 0 or false.
 */
package app.loadsheet;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.RouteSession;
import app.data.SequenceCounter;
import app.model.StockItem;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RouteStockRepository {

    /**
     * Passed to RouteSession, TransactionControl, SequenceCounter.saveSequence, UomHelper and
     * CategoryQueries, which each take a Context.
     */
    public Context context;
    /**
     * Application object whose dbHelper runs every query in this class, so nothing here works
     * unless the constructor's cast succeeded.
     */
    public XnappPreSalesMain app;

    public RouteStockRepository(Context context) {
        try {
            this.context = context;
            // The application context must be an XnappPreSalesMain. Otherwise the cast throws, the
            // empty catch swallows it, app stays null and the ALTER below is skipped.
            app = ((XnappPreSalesMain) context.getApplicationContext());
            // Adds the DisplayQuantity column that getLoadItemsCursor reads and updateLoadRequest
            // writes. It runs on every construction, and the empty catch ignores any failure, such
            // as the column already existing, so construction carries on.
            app.dbHelper.execSql(
                    "ALTER TABLE RtInventoryTransactionDetail ADD DisplayQuantity TEXT");
        } catch (Exception e) {

        }
    }

    /**
     * Counts route inventory rows for the current route key, inventory key and item number with a
     * scalar query and answers true when the count is above zero. A null or empty built statement,
     * or any exception, leaves the count at 0 and returns false, which sends updateLoadRequest
     * down its insert path.
     */
    public final boolean checkItemExistInRouteInventory(int itemNumber) {
        LinkedHashMap<String, String> myQuery = new LinkedHashMap<String, String>();
        int totalItems = 0;

        try {
            myQuery.put("\\?RouteKey",
                    Integer.toString(RouteSession.getRouteKey()));
            myQuery.put("\\?InventoryKey",
                    Integer.toString(SequenceCounter.getInventoryKey()));
            myQuery.put("\\?ItemNumber", Integer.toString(itemNumber));
            String sqlStmt = app.dbHelper
                    .buildQuery("clsLoadSheet_CheckItemExist_InRouteInventory",
                            myQuery);
            if (sqlStmt != null && !sqlStmt.equals("")) {
                totalItems = (int) app.dbHelper.getScalar(sqlStmt);
            }
        } catch (Exception e) {
            ErrorLogger.log("CheckItemExistInRouteInventory", e,
                    RouteStockRepository.class.getSimpleName());
        }
        return totalItems > 0;
    }

    /**
     * Returns an open Cursor over load request details that the caller must close. It returns null
     * when the template builds no SQL or an exception occurs. A detailKey of 0 selects every
     * detail for the route week and day; any other value adds a DetailKey placeholder and uses a
     * separate template.
     */
    public Cursor getLoadRequestDetails(int detailKey) {
        LinkedHashMap<String, String> myQuery = new LinkedHashMap<String, String>();
        Cursor outVal = null;
        try {
            String currentRouteDate = AppUtils.getCurrentDate("yyyy-MM-dd");
            RouteSession routeSession = new RouteSession(context);
            // Today's date is stored as the route date before the week and day are read back from
            // RouteSession for the placeholders below.
            routeSession.setRouteDate(currentRouteDate);

            String sqlCommand = "";
            myQuery.put("\\?LoadRouteWeek",
                    Integer.toString(RouteSession.getRouteWeek()));
            // The day includes AppConfig.ROUTE_DAY_OFFSET, the same adjusted day that
            // getLoadItemsCursor compares with RtLoadItems.LoadRouteDay.
            myQuery.put("\\?LoadRouteDay",
                    Integer.toString(RouteSession.getRouteDay() + AppConfig.ROUTE_DAY_OFFSET));

            if (detailKey == 0)
                sqlCommand = app.dbHelper.buildQuery(
                        "clsStockRequest_getAllLoadRequestDetails", myQuery);
            else {
                myQuery.put("\\?DetailKey",
                        Integer.toString(detailKey));
                sqlCommand = app.dbHelper.buildQuery(
                        "clsStockRequest_getAllLoadRequestDetails_DetailKey",
                        myQuery);
            }

            if (sqlCommand != null && !sqlCommand.equals("")) {
                outVal = app.dbHelper.rawQuery(sqlCommand, null);
            }
        } catch (Exception e) {
            ErrorLogger.log("getLoadRequestDetails", e,
                    RouteStockRepository.class.getSimpleName());
        } finally {
            myQuery.clear();
        }
        return outVal;
    }

    /**
     * Reads one detail key for rows of the given transaction type whose TransmitIndicator is 0.
     * Returns 0 on failure, which is also the value setTransactionControl treats as the signal to
     * create a new control.
     */
    public int getDetailKey(int txType) {
        int detailKey = 0;
        try {
            String sql = app.dbHelper
                    .getQuery("clsInventoryTransactionControl_GetDetailKey");
            // txType is appended as a number, so the named query must end where a WHERE clause can
            // follow.
            sql += " WHERE TransmitIndicator = 0 AND TransactionType = " + txType;
            detailKey = (int) app.dbHelper.getScalar(sql);
        } catch (Exception e) {
            ErrorLogger.log("getDetailKey", e,
                    RouteStockRepository.class.getSimpleName());
        }
        return detailKey;
    }

    /**
     * Returns the ItemQuantity of the first row for this item, this transaction type and item
     * transaction type 1. The result is 0 when there is no row, no SQL or an exception. The cursor
     * is closed here, so callers receive a plain number.
     */
    public double getItemQty(int itemNumber, int TxnTypeCode) {
        LinkedHashMap<String, String> myQuery = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        double quantity = 0;

        try {
            myQuery.put("\\?TransactionType",
                    String.valueOf(TxnTypeCode));
            myQuery.put("\\?ItemTransactionType",
                    String.valueOf(1));
            myQuery.put("\\?ItemNumber",
                    String.valueOf(itemNumber));

            String sqlCommand = app.dbHelper.buildQuery(
                    "clsStockRequest_getItemQty", myQuery);

            if (sqlCommand != null && !sqlCommand.equals("")) {
                cursor = app.dbHelper.rawQuery(sqlCommand, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        quantity = cursor.getDouble(cursor
                                .getColumnIndex("ItemQuantity"));
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("getItemQty", e,
                    RouteStockRepository.class.getSimpleName());
        } finally {
            myQuery.clear();
        }
        return quantity;
    }

    /**
     * Returns an open Cursor of van stock rows for the current route and inventory key, which the
     * caller closes, or null on an empty statement or error. LSTR is placed into the \\?Lstr
     * placeholder as given.
     */
    public Cursor getLRVanStockList(String LSTR) {
        LinkedHashMap<String, String> myQuery = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        try {

            myQuery.put("\\?RouteKey",
                    Integer.toString(RouteSession.getRouteKey()));
            myQuery.put("\\?InventoryKey",
                    Integer.toString(SequenceCounter.getInventoryKey()));
            myQuery.put("\\?Lstr", LSTR);

            String sql = app.dbHelper
                    .buildQuery("clsStockRequest_getLRVanStockList", myQuery);

            if (sql != null && !sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, null);
            }

        } catch (Exception e) {
            ErrorLogger.log("getLRVanStockList", e,
                    RouteStockRepository.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * The average arrives as text in the AvgSales column and is parsed with AppUtils.parseDouble.
     * Returns 0 when there is no cursor, no row or an exception, and the finally block closes the
     * cursor if reading it throws.
     */
    public double getLastMonthSales(String itemNumber) {
        double outVal = 0;
        Cursor cursorLM = null;

        try {
            cursorLM = queryLastMonthSales(itemNumber);
            if (cursorLM != null) {
                if (cursorLM.moveToFirst()) {
                    outVal = AppUtils.parseDouble(cursorLM
                            .getString(cursorLM.getColumnIndex("AvgSales")));
                }
                cursorLM.close();
            }
        } catch (Exception e) {
            ErrorLogger.log("getLastMonthSales", e,
                    RouteStockRepository.class.getSimpleName());
        } finally {
            if (cursorLM != null) {
                cursorLM.close();
            }
        }
        return outVal;
    }

    /**
     * Runs two queries in sequence through the same map. The day query's row count becomes
     * \\?TotalDays for the sales query. Returns the sales Cursor open for the caller, or null on
     * an empty statement or exception. Unlike the load queries, the day here is
     * RouteSession.getRouteDay() without AppConfig.ROUTE_DAY_OFFSET.
     */
    public Cursor queryLastMonthSales(String itemNumber) {
        LinkedHashMap<String, String> myQuery = new LinkedHashMap<String, String>();
        Cursor cursorLM = null;
        Cursor cursor = null;

        try {
            myQuery.put("\\?RouteWeekNumber",
                    Integer.toString(RouteSession.getRouteWeek()));
            myQuery.put("\\?RouteDayNumber",
                    Integer.toString(RouteSession.getRouteDay()));

            String sql = app.dbHelper
                    .buildQuery("clsStockRequest_getTotalDays",
                            myQuery);

            if (sql != null && !sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, null);
            }

            // At least one day when the day query returns no rows
            int totalDays = 0;
            if (cursor != null) {
                // Each row counts as one day, so 22 rows give TotalDays 22. If the day query
                // builds no SQL, the cursor stays null and TotalDays is sent as 0.
                totalDays = cursor.getCount();
                if (totalDays == 0)
                    totalDays = 1;
                cursor.close();
                cursor = null;
            }

            myQuery.put("\\?TotalDays", Integer.toString(totalDays));
            // itemNumber is a String and is substituted as given, after the week and day
            // placeholders already in the map.
            myQuery.put("\\?ItemNumber", itemNumber);

            sql = app.dbHelper.buildQuery(
                    "clsStockRequest_getLastMonthSales", myQuery);

            if (sql != null && !sql.equals("")) {
                cursorLM = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception e) {
            ErrorLogger.log("itemNumber", e,
                    RouteStockRepository.class.getSimpleName());
        }
        return cursorLM;
    }

    /**
     * Builds the load item list as raw SQL with the route week, adjusted day and detailKey
     * concatenated in. Returns the open Cursor for the caller to close, or null on error. Every
     * part selects active products with ItemTypeCode 1 and sets Qty, UnfulFilledTarget, BuildToQty
     * and Availability to zero unless noted. Missing prices, weights, volumes and category codes
     * become 0.
     */
    public Cursor getLoadItemsCursor(int detailKey) {

        Cursor cursor = null;
        try {
            String sqlItems = "";
            // With no detail key, the result unions two sets. The first is base-UOM products not
            // scheduled in RtLoadItems for this week and adjusted day, with LoadQty 0. The second
            // is scheduled base-UOM products, with LoadQuantity as LoadQty. This branch returns no
            // DisplayQuantity column.
            if (detailKey == 0) {

                // CategoryQueries.getQuerySuffix is appended after the last SELECT of the UNION,
                // so its text directly follows the scheduled-products part.
                sqlItems = "" +
                        "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
                        + "UnitsOfMeasure, "
                        + "EANNumber, "
                        + "COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
                        + "COALESCE(Weight, 0) AS Weight, "
                        + "COALESCE(Volume, 0) AS Volume,"
                        + "CAST(0 AS Float) AS Qty, "
                        + "CAST(0 AS FLOAT) AS UnfulFilledTarget,"
                        + "CAST(0 AS FLOAT) AS BuildToQty, "
                        + "0 AS Availability,"
                        + "COALESCE(CategoryCode1, 0) AS CategoryCode1, "
                        + "COALESCE(CategoryCode2, 0) AS CategoryCode2, "
                        + "COALESCE(CategoryCode3, 0) AS CategoryCode3, "
                        + "COALESCE(CategoryCode4, 0) AS CategoryCode4, "
                        + "COALESCE(CategoryCode5, 0) AS CategoryCode5, "
                        + "COALESCE(CategoryCode6, 0) AS CategoryCode6, "
                        + "COALESCE(CategoryCode7, 0) AS CategoryCode7, "
                        + "COALESCE(CategoryCode8, 0) AS CategoryCode8, "
                        + "COALESCE(CategoryCode9, 0) AS CategoryCode9, "
                        + "HierarchyCode, ItemTypeCode, "
                        + "0 AS LoadQty, "
                        + "SequenceNumber "
                        + " FROM RtProduct AS A "
                        + " WHERE A.IsBUOM = 1 AND "
                        + " A.ItemTypeCode = 1 AND A.IsActive = 1 AND "
                        + " A.ItemNumber NOT IN " +
                        "(SELECT DISTINCT ItemNumber FROM RtLoadItems WHERE LoadRouteWeek =  "
                        + RouteSession.getRouteWeek() + " AND LoadRouteDay = "
                        + (RouteSession.getRouteDay() + AppConfig.ROUTE_DAY_OFFSET) + " ) " +

                        "UNION " +


                        "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
                        + "UnitsOfMeasure, "
                        + "EANNumber, "
                        + "COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
                        + "COALESCE(Weight, 0) AS Weight, "
                        + "COALESCE(Volume, 0) AS Volume,"
                        + "CAST(0 AS Float) AS Qty, "
                        + "CAST(0 AS FLOAT) AS UnfulFilledTarget,"
                        + "CAST(0 AS FLOAT) AS BuildToQty, " + "0 AS Availability,"
                        + "COALESCE(CategoryCode1, 0) AS CategoryCode1, "
                        + "COALESCE(CategoryCode2, 0) AS CategoryCode2, "
                        + "COALESCE(CategoryCode3, 0) AS CategoryCode3, "
                        + "COALESCE(CategoryCode4, 0) AS CategoryCode4, "
                        + "COALESCE(CategoryCode5, 0) AS CategoryCode5, "
                        + "COALESCE(CategoryCode6, 0) AS CategoryCode6, "
                        + "COALESCE(CategoryCode7, 0) AS CategoryCode7, "
                        + "COALESCE(CategoryCode8, 0) AS CategoryCode8, "
                        + "COALESCE(CategoryCode9, 0) AS CategoryCode9, "
                        + "HierarchyCode, ItemTypeCode, "
                        + "COALESCE(LoadQuantity, 0) AS LoadQty, "
                        + "SequenceNumber "
                        + " FROM RtProduct AS A INNER "
                        + " JOIN RtLoadItems AS B ON B.ItemNumber = "
                        + " A.ItemNumber WHERE A.IsBUOM = 1 AND "
                        + " A.ItemTypeCode = 1 AND A.IsActive = 1 AND ( B.LoadRouteWeek =  "
                        + RouteSession.getRouteWeek() + " AND B.LoadRouteDay = "
                        + (RouteSession.getRouteDay() + AppConfig.ROUTE_DAY_OFFSET)
                        + ") " + CategoryQueries.getQuerySuffix(context);


            } else {

                // With a detail key, three parts are unioned. The first two repeat the unscheduled
                // and scheduled sets, leave out items already in RtInventoryTransactionDetail for
                // this key, and show an empty DisplayQuantity. In the second, the WHERE test on
                // B's week and day keeps only products with a matching load row. The third returns
                // items stored under the key, with ActualQuantity as Qty and the saved
                // DisplayQuantity. Its week and day test sits in the join, so stored items without
                // a load row still appear with LoadQty 0, and it does not require IsBUOM = 1.
                sqlItems = ""
                        +
                        "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
                        + "UnitsOfMeasure, "
                        + "EANNumber, "
                        + "COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
                        + "COALESCE(Weight, 0) AS Weight, "
                        + "COALESCE(Volume, 0) AS Volume,"
                        + "CAST(0 AS Float) AS Qty, "
                        + "CAST(0 AS FLOAT) AS UnfulFilledTarget,"
                        + "CAST(0 AS FLOAT) AS BuildToQty, "
                        + "0 AS Availability,"
                        + "COALESCE(CategoryCode1, 0) AS CategoryCode1, "
                        + "COALESCE(CategoryCode2, 0) AS CategoryCode2, "
                        + "COALESCE(CategoryCode3, 0) AS CategoryCode3, "
                        + "COALESCE(CategoryCode4, 0) AS CategoryCode4, "
                        + "COALESCE(CategoryCode5, 0) AS CategoryCode5, "
                        + "COALESCE(CategoryCode6, 0) AS CategoryCode6, "
                        + "COALESCE(CategoryCode7, 0) AS CategoryCode7, "
                        + "COALESCE(CategoryCode8, 0) AS CategoryCode8, "
                        + "COALESCE(CategoryCode9, 0) AS CategoryCode9, "
                        + "HierarchyCode, ItemTypeCode, "
                        + "0 AS LoadQty, "
                        + "'' AS DisplayQuantity "
                        + ",SequenceNumber"

                        + " FROM RtProduct AS A "
                        + " WHERE A.IsBUOM = 1 AND "
                        + " A.ItemTypeCode = 1 AND A.IsActive = 1 AND "
                        + " A.ItemNumber NOT IN "
                        + "(SELECT DISTINCT ItemNumber FROM RtLoadItems WHERE LoadRouteWeek =  "
                        + RouteSession.getRouteWeek() + " AND LoadRouteDay = "
                        + (RouteSession.getRouteDay() + AppConfig.ROUTE_DAY_OFFSET)
                        + " ) "
                        + "AND A.ItemNumber NOT IN "
                        + "(SELECT DISTINCT ItemNumber FROM RtInventoryTransactionDetail WHERE DetailKey = "
                        + detailKey + ") "
                        +

                        "UNION "
                        +
                        "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
                        + "UnitsOfMeasure, "
                        + "EANNumber, "
                        + "COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
                        + "COALESCE(Weight, 0) AS Weight, "
                        + "COALESCE(Volume, 0) AS Volume,"
                        + "CAST(0 AS Float) AS Qty, "
                        + "CAST(0 AS FLOAT) AS UnfulFilledTarget,"
                        + "CAST(0 AS FLOAT) AS BuildToQty, "
                        + "0 AS Availability,"
                        + "COALESCE(CategoryCode1, 0) AS CategoryCode1, "
                        + "COALESCE(CategoryCode2, 0) AS CategoryCode2, "
                        + "COALESCE(CategoryCode3, 0) AS CategoryCode3, "
                        + "COALESCE(CategoryCode4, 0) AS CategoryCode4, "
                        + "COALESCE(CategoryCode5, 0) AS CategoryCode5, "
                        + "COALESCE(CategoryCode6, 0) AS CategoryCode6, "
                        + "COALESCE(CategoryCode7, 0) AS CategoryCode7, "
                        + "COALESCE(CategoryCode8, 0) AS CategoryCode8, "
                        + "COALESCE(CategoryCode9, 0) AS CategoryCode9, "
                        + "HierarchyCode, ItemTypeCode, "
                        + "COALESCE(LoadQuantity, 0) AS LoadQty, "
                        + "'' AS DisplayQuantity "
                        + ",SequenceNumber"

                        + " FROM RtProduct AS A LEFT OUTER"
                        + " JOIN RtLoadItems AS B ON B.ItemNumber = "
                        + " A.ItemNumber WHERE A.IsBUOM = 1 AND "
                        + " A.ItemTypeCode = 1 AND A.IsActive = 1 AND ( B.LoadRouteWeek =  "
                        + RouteSession.getRouteWeek() + " AND B.LoadRouteDay = "
                        + (RouteSession.getRouteDay() + AppConfig.ROUTE_DAY_OFFSET) + ") AND A.ItemNumber NOT IN "
                        + "(SELECT DISTINCT ItemNumber FROM RtInventoryTransactionDetail WHERE DetailKey = "
                        + detailKey + ") "
                        + "UNION "
                        +
                        "SELECT DISTINCT A.ItemNumber AS ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, "
                        + "UnitsOfMeasure, "
                        + "EANNumber, "
                        + "COALESCE(DefaultDebitPrice, 0) AS DefaultDebitPrice, "
                        + "COALESCE(C.Weight, 0) AS Weight, "
                        + "COALESCE(Volume, 0) AS Volume, "
                        + "COALESCE(C.ActualQuantity,0) AS Qty, "
                        + "CAST(0 AS FLOAT) AS UnfulFilledTarget,"
                        + "CAST(0 AS FLOAT) AS BuildToQty, "
                        + "0 AS Availability,"
                        + "COALESCE(CategoryCode1, 0) AS CategoryCode1, "
                        + "COALESCE(CategoryCode2, 0) AS CategoryCode2, "
                        + "COALESCE(CategoryCode3, 0) AS CategoryCode3, "
                        + "COALESCE(CategoryCode4, 0) AS CategoryCode4, "
                        + "COALESCE(CategoryCode5, 0) AS CategoryCode5, "
                        + "COALESCE(CategoryCode6, 0) AS CategoryCode6, "
                        + "COALESCE(CategoryCode7, 0) AS CategoryCode7, "
                        + "COALESCE(CategoryCode8, 0) AS CategoryCode8, "
                        + "COALESCE(CategoryCode9, 0) AS CategoryCode9, "
                        + "HierarchyCode, ItemTypeCode, "
                        + "COALESCE(LoadQuantity, 0) AS LoadQty, "
                        + "C.DisplayQuantity AS DisplayQuantity"
                        + ", SequenceNumber"

                        + " FROM RtProduct AS A LEFT OUTER"
                        + " JOIN RtLoadItems AS B ON B.ItemNumber = "
                        + " A.ItemNumber AND B.LoadRouteWeek =  " + RouteSession.getRouteWeek()
                        + " AND B.LoadRouteDay = " + (RouteSession.getRouteDay() + AppConfig.ROUTE_DAY_OFFSET)
                        + " "
                        + " INNER JOIN RtInventoryTransactionDetail AS C ON C.ItemNumber = "
                        + " A.ItemNumber"
                        + " WHERE ItemTypeCode = 1 AND"
                        + " A.IsActive = 1 AND"
                        + " C.DetailKey = "
                        + detailKey
                        + " "
                        + CategoryQueries.getQuerySuffix(context);
            }
            if (sqlItems != null && !sqlItems.equals("")) {
                cursor = app.dbHelper.rawQuery(sqlItems, null);
            }

        } catch (Exception e) {
            ErrorLogger.log("getLoadRequestDetails", e,
                    RouteStockRepository.class.getSimpleName());
        }
        return cursor;
    }


    // Inserts a new control record when detailKey is 0, otherwise updates the existing one
    public final int setTransactionControl(byte mTxType, int mDetailKey, int txnRef) {
        // Returns the key the caller should use for detail rows. For a new control this is the key
        // from insert(); after an update it is mDetailKey unchanged. If the insert throws, the
        // returned key stays at mDetailKey, which is 0.
        int detailKey = mDetailKey;
        TransactionControl txnControl = new TransactionControl(context);
        try {

            if (detailKey == 0) {

                txnControl.setControlType((byte) 4);

                // The new control takes the next sequence number. The shared counter is advanced
                // and saved only after insert() returns, so a failed insert leaves the counter
                // where it was. For example, a counter of 41 gives the control 42, then the
                // counter becomes 42 and is saved under InventoryPrefix.
                txnControl.setSequenceNumber(SequenceCounter
                        .getSequenceNumber() + 1);
                txnControl.setPrefix(SequenceCounter
                        .getPrefix());
                txnControl.setInventoryKey(SequenceCounter
                        .getInventoryKey());
                txnControl.setTransactionType(mTxType);
                txnControl.setReference(txnRef);
                detailKey = txnControl.insert();
                SequenceCounter
                        .setSequenceNumber(SequenceCounter.getSequenceNumber() + 1);
                SequenceCounter
                        .saveSequence(context,
                                "InventoryPrefix");
            } else {
                txnControl.setControlType((byte) 4);
                txnControl.setReference(txnRef);
                txnControl.setTransactionType(mTxType);
                // The update targets mDetailKey and sets only control type, reference and
                // transaction type; sequence number, prefix and inventory key are not set on this
                // path.
                txnControl.update(mDetailKey);

            }
        } catch (Exception e) {
            ErrorLogger.log("setTransactionControl", e,
                    RouteStockRepository.class.getSimpleName());
        }
        return detailKey;
    }


    /**
     * controlReference is passed as the control's reference and mTransactionTypeCode as its type. Each call
     * first deletes this route's type 8 detail rows for the key, then rewrites route inventory and
     * detail rows for items with quantity above zero. Items at zero or below are skipped entirely,
     * so their earlier detail rows are gone after the delete. An exception stops the loop, and
     * rows already written remain.
     */
    public void updateLoadRequest(int controlReference, byte mTransactionTypeCode, ArrayList<StockItem> mStockItems, int mDetailKey) {

        // Called before the try, and it catches its own errors. The key it returns scopes the
        // delete and every detail row written below.
        int detailKey = setTransactionControl(mTransactionTypeCode, mDetailKey, controlReference);
        LinkedHashMap<String, String> myQuery = new LinkedHashMap<String, String>();

        try {

            String whereClause = "RouteKey = " + RouteSession.getRouteKey() + " AND ";
            whereClause += "DetailKey = " + detailKey;
            whereClause += " AND TransactionTypeCode = 8";
            // The detail rows written below also use type 8, so calling again for the same key
            // replaces them rather than adding duplicates.
            app.dbHelper
                    .delete(whereClause,
                            "RtInventoryTransactionDetail");

            for (StockItem mStockItem : mStockItems) {
                if (mStockItem.getQuantity() > 0) {
                    myQuery.clear();

                    // When a row already exists for the route and inventory key, it is updated
                    // with the item's quantity. Otherwise a new route inventory row is inserted,
                    // which also needs the item code.
                    if (checkItemExistInRouteInventory(mStockItem.getItemNumber())) {
                        myQuery.put("\\?Qty",
                                String.valueOf(mStockItem.getQuantity()));
                        myQuery.put("\\?RouteKey",
                                Integer.toString(RouteSession.getRouteKey()));
                        myQuery.put("\\?InventoryKey",
                                Integer.toString(SequenceCounter
                                        .getInventoryKey()));
                        myQuery.put("\\?ItemNumber",
                                Integer.toString(mStockItem.getItemNumber()));
                        app.dbHelper
                                .execQuery(
                                        "clsStockRequest_updateRouteInventory",
                                        myQuery);
                    } else {
                        myQuery.put("\\?RouteKey",
                                Integer.toString(RouteSession.getRouteKey()));
                        myQuery.put("\\?InventoryKey",
                                Integer.toString(SequenceCounter
                                        .getInventoryKey()));
                        myQuery.put("\\?ItemNumber",
                                Integer.toString(mStockItem
                                        .getItemNumber()));
                        myQuery.put("\\?Qty",
                                String.valueOf(mStockItem.getQuantity()));
                        myQuery.put("\\?ItemCode", mStockItem.getItemCode());

                        app.dbHelper
                                .execQuery(
                                        "clsStockRequest_insertRouteInventory",
                                        myQuery);
                    }

                } else {
                    continue;
                }
                // Cleared so the detail-row placeholders do not carry over the route inventory
                // values set above.
                myQuery.clear();

                // In UOM entry mode 1 the display quantity is split into one StockItem per unit of
                // measure, and each split with a positive quantity becomes its own detail row. The
                // route inventory step above still used the item's total quantity.
                if (AppSettings.getUomEntryMode() == 1) {
                    // One detail row per unit of measure from the display quantity
                    ArrayList<StockItem> selectedItems = UomHelper.splitByUom(
                            context, mStockItem.getDisplayQuantity(), mStockItem);
                    for (StockItem sItem : selectedItems) {

                        if (sItem.getQuantity() > 0) {
                            // Each split row stores the parent item's whole display quantity text,
                            // with single quotes doubled so it fits inside the SQL string literal.
                            // VanSpoilReason is written as 0.
                            String sqlStatement = "INSERT INTO RtInventoryTransactionDetail ( RouteKey, "
                                    + "DetailKey, "
                                    + "TransactionTypeCode, "
                                    + "ItemNumber, "
                                    + "ActualQuantity, "
                                    + "VanSpoilReason, "
                                    + "DisplayQuantity "
                                    + ") VALUES (" + RouteSession.getRouteKey() + " ,"
                                    + "" + detailKey + "," + "8" + ","
                                    + sItem.getItemNumber() + ","
                                    + sItem.getQuantity() + "," + "0" + ","
                                    + "'" + String.valueOf(mStockItem.getDisplayQuantity()).replace("'", "''") + "'"
                                    + ")";
                            app.dbHelper
                                    .execSql((sqlStatement));
                        }
                    }
                } else {
                    // Other entry modes write a single detail row through the template, with type
                    // 8, the item's total quantity and its display quantity.
                    myQuery.put("\\?RouteKey",
                            Integer.toString(RouteSession.getRouteKey()));
                    myQuery.put("\\?DetailKey",
                            Integer.toString(detailKey));

                    myQuery.put("\\?TXNTYPE",
                            (Integer
                                    .toString(8)));
                    myQuery.put("\\?ItemNumber",
                            Integer.toString(mStockItem.getItemNumber()));
                    myQuery.put("\\?ActualQuantity",
                            String.valueOf(mStockItem.getQuantity()));
                    myQuery.put("\\?DisplayQty", String.valueOf(mStockItem.getDisplayQuantity()));
                    app.dbHelper
                            .execQuery("clsStockRequest_insertRouteInventory_TransactionDetails",
                                    myQuery);

                }
            }
        } catch (
                Exception e) {
            ErrorLogger.log("updateLoadRequest", e, RouteStockRepository.class.getSimpleName());
        }
    }


}
