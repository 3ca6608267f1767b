/*
 * Reads and writes a customer's stock-take counts in the app's local database for the current
 * route and visit. The static methods save one row per counted item through a named insert query
 * and delete the current visit's untransmitted rows, taking the visit and route keys from
 * VisitContext and AppMode. Instance methods, which need the application object set by the
 * constructor, build SQL that lists countable products with saved or historical quantities, and
 * count products to decide whether a stock take is offered or mandatory items remain.
 * AppSettings.getStockTakeMode and FeatureFlags.getRouteBookMode pick which query shape applies.
 * Two static flags are shared by all callers, and failures are logged and turned into false or
 * null results.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import data.AppMode;
import data.FeatureFlags;
import data.VisitContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Instances are needed for the listing and count methods because those read the context and app
 * fields; the save and delete methods are static and take their own Context.
 */
public class CustomerInventory {

    /**
     * Passed to QueryFilter.getSortClause when the item list is built.
     */
    public Context context;
    /**
     * Supplies dbHelper for every instance-method query; it is set once, from the application
     * context.
     */
    public XnappPreSalesMain app;
    /**
     * Set true by addOrUpdateCustomerInventory once every item has been passed to the database
     * without an exception; apart from that, only setInventoryUpdated changes it in this class.
     * Being static, one value is shared by all instances.
     */
    public static boolean inventoryUpdated = false;
    /**
     * When true, isMandatoryStockAvailable returns true without querying; no method in this class
     * sets it, so its value comes from code elsewhere writing this public static field.
     */
    public static boolean stockCheckSkipped = false;

    public CustomerInventory(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the application object is not an
        // XnappPreSalesMain, so construction fails rather than leaving app unset.
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns true when every entry of itemDetails (keyed by item number, with column values keyed
     * by column name) was sent to the named insert query, and false after the first exception
     * stops the loop. A key missing from an item map hands null to AppUtils.toSqlValue.
     */
    public static boolean addOrUpdateCustomerInventory(Context context, HashMap<Integer, HashMap<String, String>> itemDetails) {
        boolean result = true;
        HashMap<String, String> item;
        LinkedHashMap<String, String> Params = new LinkedHashMap<>();
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // HashMap keys come back in no fixed order, so rows are written in an unspecified item
            // order.
            Iterator it = itemDetails.keySet().iterator();
            while (it.hasNext()) {
                Integer itemNumber = (Integer) it.next();
                item = itemDetails.get(itemNumber);

                // Each key is the text \? followed by the placeholder name, because the Java
                // literal "\\?" holds a backslash before the question mark;
                // getCustomerInventoryStatus builds its key the same way.
                Params.put("\\?QtyLoc1Case", AppUtils.toSqlValue(item.get("QtyLoc1Case")));
                Params.put("\\?QtyLoc2Case", AppUtils.toSqlValue(item.get("QtyLoc2Case")));
                Params.put("\\?QtyLoc3Case", AppUtils.toSqlValue(item.get("QtyLoc3Case")));
                Params.put("\\?ShelfStockCase", AppUtils.toSqlValue(item.get("ShelfStockCase")));
                Params.put("\\?OldestCode", AppUtils.toSqlValue(item.get("OldestCode")));
                Params.put("\\?ExchangeQty", AppUtils.toSqlValue(item.get("ExchangeQty")));
                Params.put("\\?PriceToConsumer", AppUtils.toSqlValue(item.get("PriceToConsumer")));
                Params.put("\\?Available", AppUtils.toSqlValue(item.get("Available")));
                // Visit and route keys are read from global state for every item, so all rows of
                // one call share the same VisitKey and RouteKey.
                Params.put("\\?VisitKey", AppUtils.toSqlValue(VisitContext.getVisitKey()));
                // The outer map key, not a value inside the item map, supplies ItemNumber; for key
                // 1042 the parameter is the SQL value of "1042".
                Params.put("\\?ItemNumber", AppUtils.toSqlValue(Integer.toString(itemNumber)));
                Params.put("\\?RouteKey", AppUtils.toSqlValue(AppMode.getRouteKey()));

                // Multi-Display Stock Take Parameters
                Params.put("\\?DisplayItemQuantity1", AppUtils.toSqlValue(item.get("DisplayItemQuantity1"))); // Quantity 1
                Params.put("\\?DisplayItemQuantity2", AppUtils.toSqlValue(item.get("DisplayItemQuantity2"))); // Quantity 2
                Params.put("\\?DisplayItemQuantity3", AppUtils.toSqlValue(item.get("DisplayItemQuantity3"))); // Quantity 3
                Params.put("\\?DisplayItemQuantity4", AppUtils.toSqlValue(item.get("DisplayItemQuantity4"))); // Quantity 4
                Params.put("\\?DisplayTotalQty", AppUtils.toSqlValue(item.get("DisplayTotalQty"))); // Total quantity

                // One database call per item; with three entries the named query runs three times,
                // using the same parameter names and each item's own values.
                app.dbHelper.executeNamedQuery("clsCustomerInventory_InsertCustomerInventory", Params);
                // Clearing after each call means the next item's map holds only what is put for
                // it.
                Params.clear();
            }
            // An empty itemDetails skips the loop, so the flag is still set and true is returned.
            inventoryUpdated = true;
        } catch (Exception e) {
            ErrorLogger.logError("addOrUpdateCustomerInventory", e, context.getClass().getSimpleName());
            // Items handled before the failing one have already been passed to the database; the
            // flag keeps its previous value and the caller only sees false.
            result = false;
        } finally {
            // Clearing in finally empties the map on both the success and the failure path.
            Params.clear();
        }
        return result;
    }

    /**
     * Deletes the not yet transmitted inventory rows of the current route and visit.
     */
    public static void deleteCustomerInventory(Context context) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // Rows whose TransmitIndicator is not 0 are kept, and rows of other routes or visits
            // are untouched; both keys go through AppUtils.toSqlValue before being concatenated
            // into the statement.
            String deleteSql = "DELETE FROM RtCustomerInventory " +
                    "WHERE TransmitIndicator = 0 AND RouteKey = " + AppUtils.toSqlValue(AppMode.getRouteKey()) + " AND VisitKey = " + AppUtils.toSqlValue(VisitContext.getVisitKey());
            app.dbHelper.executeSql(deleteSql);
        } catch (Exception e) {
            // Errors are logged and swallowed; the method returns void, so a caller cannot tell
            // whether the delete ran.
            ErrorLogger.logError("deleteCustomerInventory", e, context.getClass().getSimpleName());
        }
    }

    // A visitId of 0 loads the items without any recorded inventory of a visit
    public Cursor getCustomerInventoryItems(int visitId, int customerId) {
        // Stays null when building or running the query throws, so callers must handle a null
        // cursor as well as an empty one.
        Cursor retrievedItems = null;
        try {
            String sqlSelect = "";

            // There are six query shapes. The choice depends on whether visitId is 0, then on
            // whether the stock-take mode is 0, and for a non-zero mode on whether the route book
            // mode is 0. Every branch assigns sqlSelect.
            if (visitId == 0) {
                // Lists every active product with ISBUOM 1 and ItemTypeCode 1. All quantities are
                // 0 and Available is the text '-1'. InvCheckFlag comes from RtCurrentRouteBookInf
                // rows for this customer or with no customer, else -1. An item with two such rows
                // carrying different flags appears twice, since DISTINCT folds only identical
                // rows.
                if (AppSettings.getStockTakeMode() == 0) {
                    sqlSelect = "SELECT DISTINCT A.ItemNumber, A.ItemCode, A.ItemDescription, A.IsBUOM, A.Numerator, A.Denominator, A.CategoryCode1, A.CategoryCode2, " +
                            "A.CategoryCode3, A.CategoryCode4, A.CategoryCode5, A.CategoryCode6, A.CategoryCode7, A.CategoryCode8, " +
                            " A.CategoryCode9, " +
                            " A.HierarchyID1, A.HierarchyID2, COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, " +
                            "A.UnitsOfMeasure, COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, " +
                            "A.CodeDateFormat, CAST(0 AS FLOAT) AS QtyLoc1Case, CAST(0 AS FLOAT) AS QtyLoc2Case, " +
                            "CAST(0 AS FLOAT) AS QtyLoc3Case, CAST(0 AS FLOAT) AS ShelfStockCase, '' AS OldestCode, " +
                            "CAST(0 AS FLOAT) AS Qty, CAST(0 AS FLOAT) AS ExchangeQty, CAST(0 AS FLOAT) AS PriceToConsumer," +
                            " '-1' AS Available, COALESCE(B.InvCheckFlag,-1) AS InvCheckFlag, A.SequenceNumber AS SequenceNumber , A.HierarchyCode, A.StockTake, A.Volume, 0 AS TransmitIndicator,0 AS StockTakeFlag " +
                            " , COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription" +
                            " FROM RtProduct AS A" +
                            " LEFT OUTER JOIN RtCurrentRouteBookInf AS B ON B.ItemNumber = A.ItemNumber " +
                            "AND (B.CustomerID = " + customerId + " OR B.CustomerID IS NULL)" +
                            " WHERE A.IsActive = 1 " +
                            "AND A.ISBUOM = 1 " +
                            "AND A.ItemTypeCode = 1";
                } else {
                    // Prefills the location quantities and Qty from the customer's
                    // HstCustomerInventory row, using 0 where there is none, and keeps only
                    // products whose StockTake is 1 or 2. Available becomes the history row's
                    // ItemNumber, so 57 for item 57 with history and -1 without history.
                    // InvCheckFlag is the product's own StockTake.
                    if (FeatureFlags.getRouteBookMode() == 0) {
                        sqlSelect = "SELECT DISTINCT A.ItemNumber, A.ItemCode, A.ItemDescription, A.IsBUOM, A.Numerator, A.Denominator, A.CategoryCode1, A.CategoryCode2," +
                                " A.CategoryCode3, A.CategoryCode4, A.CategoryCode5, A.CategoryCode6, A.CategoryCode7, A.CategoryCode8, " +
                                " A.CategoryCode9, " +
                                " A.HierarchyID1, A.HierarchyID2, COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, " +
                                "A.UnitsOfMeasure, COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, " +
                                "A.CodeDateFormat, COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case, COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, " +
                                " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case, COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase, " +
                                "'' AS OldestCode, COALESCE(HCI.TotalQuantity,0) AS Qty, CAST(0 AS FLOAT) AS " +
                                " ExchangeQty, CAST(0 AS FLOAT) AS PriceToConsumer, " +
                                "COALESCE(HCI.ItemNumber, -1) AS Available, A.StockTake AS InvCheckFlag, "
                                + " A.SequenceNumber AS SequenceNumber , A.HierarchyCode, A.StockTake, A.Volume, 0 AS TransmitIndicator, 0 AS StockTakeFlag, "
                                + " COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription "
                                + " FROM RtProduct AS A"
                                + " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = A.ItemNumber"
                                + " AND (HCI.CustomerID = " + customerId + " )"
                                + " WHERE (A.StockTake = 1 OR A.StockTake = 2) AND A.IsActive = 1 " + "AND A.ISBUOM = 1 " + "AND A.ItemTypeCode = 1";
                    } else {
                        // Joins this customer's RtRouteBook rows, matched by item number or by
                        // product hierarchy code, so one product can meet two route book rows.
                        // InvCheckFlag falls back from RB.InvCheckFlag to StockTake to 0. A
                        // product with no route book match has a NULL RB.InvCheckFlag, so the <> 0
                        // test is not true and the product is listed only when its StockTake is 1.
                        sqlSelect = "SELECT DISTINCT A.ItemNumber, A.ItemCode, A.ItemDescription, A.IsBUOM, A.Numerator, A.Denominator, A.CategoryCode1, A.CategoryCode2," +
                                " A.CategoryCode3, A.CategoryCode4, A.CategoryCode5, A.CategoryCode6, A.CategoryCode7, A.CategoryCode8, " +
                                " A.CategoryCode9, " +
                                " A.HierarchyID1, A.HierarchyID2, COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, " +
                                "A.UnitsOfMeasure, COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, " +
                                "A.CodeDateFormat, " +
                                "COALESCE(HCI.QtyLoc1Case, 0) AS QtyLoc1Case, COALESCE(HCI.QtyLoc2Case, 0) AS QtyLoc2Case, " +
                                " COALESCE(HCI.QtyLoc3Case, 0) AS QtyLoc3Case, COALESCE(HCI.ShelfStockCase, 0) AS ShelfStockCase, " +
                                "'' AS OldestCode, COALESCE(HCI.TotalQuantity,0) AS Qty, CAST(0 AS FLOAT) AS " +
                                " ExchangeQty, CAST(0 AS FLOAT) AS PriceToConsumer, " +
                                "COALESCE(HCI.ItemNumber, -1) AS Available, COALESCE(RB.InvCheckFlag," +
                                "COALESCE(A.StockTake,0)) AS InvCheckFlag, "
                                + " A.SequenceNumber AS SequenceNumber , A.HierarchyCode, A.StockTake, A.Volume, 0 AS TransmitIndicator, 0 AS StockTakeFlag ,"
                                + " COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription "
                                + " FROM RtProduct AS A"
                                + " LEFT OUTER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = " + customerId + " )"
                                + " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = A.ItemNumber"
                                + " AND (HCI.CustomerID = " + customerId + " )"
                                + " WHERE (RB.InvCheckFlag <> 0 OR A.StockTake = 1) AND A.IsActive = 1 " + "AND A.ISBUOM = 1 " + "AND A.ItemTypeCode = 1";
                    }
                }
            } else {
                // Qty is the sum of the four saved location columns, with missing values as 0,
                // e.g. 2 + 0 + 1.5 + 3 = 6.5. Only the route book query uses DISTINCT, which folds
                // identical rows only, so several inventory rows for one item with this VisitKey
                // or a NULL VisitKey still list that item more than
                // once. StockTakeFlag carries the saved row's VisitKey and is NULL when nothing
                // was saved.
                if (AppSettings.getStockTakeMode() == 0) {
                    // Display quantities and TransmitIndicator come straight from the saved row
                    // and are NULL for items without one; InvCheckFlag comes from
                    // RtCurrentRouteBookInf as in this mode's no-visit query.
                    sqlSelect = "SELECT A.ItemNumber, A.ItemCode, A.ItemDescription, A.IsBUOM, A.Numerator, A.Denominator, A.CategoryCode1, A.CategoryCode2, " +
                            " A.CategoryCode3, A.CategoryCode4, A.CategoryCode5, A.CategoryCode6, A.CategoryCode7, A.CategoryCode8, " +
                            " A.CategoryCode9, A.HierarchyID1, A.HierarchyID2, COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, " +
                            "A.UnitsOfMeasure, COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, " +
                            "A.CodeDateFormat, COALESCE(B.QtyLoc1Case,0) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case,0) AS QtyLoc2Case, " +
                            "COALESCE(B.QtyLoc3Case,0) AS QtyLoc3Case, COALESCE(B.ShelfStockCase,0) AS ShelfStockCase, B.OldestCode, " +
                            "(COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) AS Qty, " +
                            "COALESCE(B.ExchangeQty,0) AS ExchangeQty, COALESCE(B.PriceToConsumer,0) AS PriceToConsumer, " +
                            "COALESCE(B.Available, -1) AS Available, COALESCE(C.InvCheckFlag,-1) AS InvCheckFlag " +
                            ",A.SequenceNumber AS SequenceNumber , A.HierarchyCode, B.DisplayItemQuantity1, B.DisplayItemQuantity2, B.DisplayItemQuantity3, B.DisplayItemQuantity4, B.DisplayTotalQty, A.StockTake, A.Volume, B.TransmitIndicator, B.VisitKey AS StockTakeFlag " +
                            " , COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription" +
                            " FROM RtProduct AS A " +
                            "LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = A.ItemNumber " +
                            " AND (B.VisitKey = " + visitId + " OR B.VisitKey IS NULL ) " +
                            "LEFT OUTER JOIN RtCurrentRouteBookInf AS C ON C.ItemNumber = A.ItemNumber " +
                            "AND (C.CustomerID = " + customerId + " OR C.CustomerID IS NULL ) " +
                            "WHERE A.IsActive = 1 " +
                            "AND A.ISBUOM = 1 " +
                            "AND A.ItemTypeCode = 1";
                } else {
                    // Each location column takes the saved value, then the history value, then 0.
                    // Qty is the saved location sum when that sum is above 0. Otherwise Qty is 0
                    // if Available (saved, else history ItemNumber, else -1) equals 0, and the
                    // history TotalQuantity or 0 in any other case. Example: no saved row and
                    // history TotalQuantity 12 for item 57 give Available 57 and Qty 12; a saved
                    // row with all locations 0 and Available 0 gives Qty 0.
                    if (FeatureFlags.getRouteBookMode() == 0) {
                        sqlSelect = "SELECT A.ItemNumber, A.ItemCode, A.ItemDescription, A.IsBUOM, A.Numerator, A.Denominator, A.CategoryCode1, A.CategoryCode2," +
                                " A.CategoryCode3, A.CategoryCode4, A.CategoryCode5, A.CategoryCode6, A.CategoryCode7, A.CategoryCode8, " +
                                " A.CategoryCode9, A.HierarchyID1, A.HierarchyID2, COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, " +
                                "A.UnitsOfMeasure, COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, " +
                                "A.CodeDateFormat, " +
                                "COALESCE(B.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case," +
                                " COALESCE(B.QtyLoc3Case, COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case, COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase," +
                                " B.OldestCode, (CASE WHEN ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0)" +
                                " THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0))" +
                                " ELSE (CASE WHEN ((COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0) ELSE  (COALESCE(HCI.TotalQuantity, 0)) END) END) as Qty," +
                                "COALESCE(B.ExchangeQty,0) AS ExchangeQty, COALESCE(B.PriceToConsumer,0) AS PriceToConsumer, " +
                                "COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS Available, A.StockTake AS InvCheckFlag "
                                + " ,A.SequenceNumber AS SequenceNumber , A.HierarchyCode, B.DisplayItemQuantity1, B.DisplayItemQuantity2, B.DisplayItemQuantity3, B.DisplayItemQuantity4, B.DisplayTotalQty, A.StockTake, A.Volume, B.TransmitIndicator, B.VisitKey AS StockTakeFlag ,"
                                + " COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription "
                                + " FROM RtProduct AS A"
                                + " LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = A.ItemNumber"
                                + " AND (B.VisitKey = " + visitId + " OR B.VisitKey IS NULL ) "
                                + " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = A.ItemNumber"
                                + " AND (HCI.CustomerID = " + customerId + ")"
                                + " WHERE (A.StockTake = 1 OR A.StockTake = 2) AND A.IsActive = 1 " + "AND A.ISBUOM = 1 " + "AND A.ItemTypeCode = 1";
                    } else {
                        // Combines the route book filter and InvCheckFlag fallback of the no-visit
                        // route book query with the saved-then-history quantities and Qty rule of
                        // the previous branch.
                        sqlSelect = "SELECT DISTINCT A.ItemNumber, A.ItemCode, A.ItemDescription, A.IsBUOM, A.Numerator, A.Denominator, A.CategoryCode1, A.CategoryCode2," +
                                " A.CategoryCode3, A.CategoryCode4, A.CategoryCode5, A.CategoryCode6, A.CategoryCode7, A.CategoryCode8, " +
                                " A.CategoryCode9, A.HierarchyID1, A.HierarchyID2, COALESCE(A.ItemDescriptionA,'') AS ItemDescriptionA, " +
                                "A.UnitsOfMeasure, COALESCE(A.EANNumber,'') AS EANNumber, COALESCE(A.ItemShelfLife,0) AS ItemShelfLife, " +
                                "A.CodeDateFormat, " +
                                "COALESCE(B.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case, 0)) AS QtyLoc1Case, COALESCE(B.QtyLoc2Case, COALESCE(HCI.QtyLoc2Case, 0)) AS QtyLoc2Case," +
                                " COALESCE(B.QtyLoc3Case, COALESCE(HCI.QtyLoc3Case, 0)) AS QtyLoc3Case, COALESCE(B.ShelfStockCase, COALESCE(HCI.ShelfStockCase, 0)) AS ShelfStockCase," +
                                " B.OldestCode, (CASE WHEN ((COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0)) > 0)" +
                                " THEN (COALESCE(B.QtyLoc1Case,0) + COALESCE(B.QtyLoc2Case,0) + COALESCE(B.QtyLoc3Case,0) + COALESCE(B.ShelfStockCase,0))" +
                                " ELSE (CASE WHEN ((COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1))) == 0) THEN (0) ELSE  (COALESCE(HCI.TotalQuantity, 0)) END) END) as Qty," +
                                "COALESCE(B.ExchangeQty,0) AS ExchangeQty, COALESCE(B.PriceToConsumer,0) AS PriceToConsumer, " +
                                "COALESCE(B.Available, COALESCE(HCI.ItemNumber, -1)) AS Available, COALESCE(RB.InvCheckFlag,COALESCE(A.StockTake,0)) AS InvCheckFlag "
                                + " ,A.SequenceNumber AS SequenceNumber , A.HierarchyCode, B.DisplayItemQuantity1, B.DisplayItemQuantity2, B.DisplayItemQuantity3, B.DisplayItemQuantity4, B.DisplayTotalQty, A.StockTake, A.Volume, B.TransmitIndicator, B.VisitKey AS StockTakeFlag ,"
                                + " COALESCE(A.ShortDescription,A.ItemCode) AS ShortDescription "
                                + " FROM RtProduct AS A"
                                + " LEFT OUTER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = " + customerId + ")"
                                + "LEFT OUTER JOIN RtCustomerInventory AS B ON B.ItemNumber = A.ItemNumber"
                                + " AND (B.VisitKey = " + visitId + " OR B.VisitKey IS NULL)"
                                + " LEFT OUTER JOIN HstCustomerInventory AS HCI ON HCI.ItemNumber = A.ItemNumber"
                                + " AND (HCI.CustomerID = " + customerId + ")"
                                + " WHERE (RB.InvCheckFlag <> 0 OR A.StockTake = 1) AND A.IsActive = 1 " + "AND A.ISBUOM = 1 " + "AND A.ItemTypeCode = 1 ";
                    }
                }
            }
            // The text from QueryFilter.getSortClause is appended after the last WHERE condition,
            // separated by one space.
            if (!(sqlSelect == null || sqlSelect.equals(""))) {
                sqlSelect += " " + QueryFilter.getSortClause(context);
                // Values are already concatenated into the SQL, so no selection arguments are
                // passed; customerId and visitId are ints and appear as plain digits. The caller
                // owns the returned cursor and must close it.
                retrievedItems = app.dbHelper.rawQuery(sqlSelect, null);
            }
        } catch (Exception e) {
            // On failure the cursor stays null and the error is logged under this class's name.
            ErrorLogger.logError("getCustomerInventoryItems", e, CustomerInventory.class.getSimpleName());
        }
        return retrievedItems;
    }

    /**
     * Reports the shared flag set after a successful save; it stays true until setInventoryUpdated
     * or a direct write to the field changes it.
     */
    public static boolean isInventoryUpdated() {
        return inventoryUpdated;
    }

    /**
     * Lets callers set or clear the shared flag read by isInventoryUpdated.
     */
    public static void setInventoryUpdated(boolean updated) {
        inventoryUpdated = updated;
    }

    /**
     * Returns true when the named status query, filled with the current VisitKey, yields a count
     * above 0. Empty query text gives false without touching the database.
     */
    public boolean getCustomerInventoryStatus(int customerId) {
        boolean inventoryExists = false;
        LinkedHashMap<String, String> Params = new LinkedHashMap<>();
        try {
            Params.put("\\?VisitKey", VisitContext.getVisitKey());
            String query = app.dbHelper.getNamedQuery("clsCustomerInventory_GetCustomerInventoryStatus", Params);
            if (!(query.equals(""))) {
                // getScalarString returns text; a null or non-numeric result makes
                // Integer.parseInt throw, and that exception is logged and leaves the result
                // false.
                String result = app.dbHelper.getScalarString(query);
                if (Integer.parseInt(result) > 0)
                    inventoryExists = true;
            }
        } catch (Exception e) {
            ErrorLogger.logError("getCustomerInventoryStatus", e, CustomerInventory.class.getSimpleName());
        } finally {
            // Cleared in finally, so the map is emptied whether or not the query succeeded.
            Params.clear();
        }
        return inventoryExists;
    }

    /**
     * Returns true when nothing mandatory is left to count for this customer, meaning the skip
     * flag is set or the count of mandatory products is 0. Any mandatory product gives false, as
     * does an exception.
     */
    public boolean isMandatoryStockAvailable(int customerId) {
        boolean flag = false;
        try {
            // The skip flag short-circuits the check before any database access.
            if (stockCheckSkipped == true)
                return true;
            String query = "";
            // Without route book mode, mandatory means StockTake = 2 on an active product with
            // ISBUOM 1 and ItemTypeCode 1.
            if (FeatureFlags.getRouteBookMode() == 0) {
                query = "SELECT COUNT(A.ItemNumber) AS Count "
                        + "FROM RtProduct AS A WHERE A.StockTake = 2 "
                        + "AND A.IsActive = 1 "
                        + "AND A.ISBUOM = 1 "
                        + "AND A.ItemTypeCode = 1";
            } else {
                // With route book mode, mandatory means a route book row of this customer with
                // InvCheckFlag 2, matched by item number or hierarchy code. COUNT counts join
                // rows, so a product matched both ways counts twice; that changes only the number,
                // not the above-zero test.
                query = "SELECT COUNT(A.ItemNumber) AS Count "
                        + "FROM RtProduct AS A INNER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = " + customerId + ")"
                        + "WHERE RB.InvCheckFlag = 2 "
                        + "AND A.IsActive = 1 "
                        + "AND A.ISBUOM = 1 "
                        + "AND A.ItemTypeCode = 1";
            }
            if (query.equals(""))
                return false;
            String result = app.dbHelper.getScalarString(query);
            // Example: a count of "3" returns false at once; "0" falls through and sets the flag
            // true.
            if (Integer.parseInt(result) > 0)
                return false;
            flag = true;
        } catch (Exception e) {
            ErrorLogger.logError("isMandatoryStockAvailable", e, CustomerInventory.class.getSimpleName());
        }
        return flag;
    }

    /**
     * Returns true when stock take is enabled and at least one product qualifies for counting. It
     * also returns true when the stock take option is anything but the enabled value, because then
     * no query runs. A count of 0 or an exception gives false.
     */
    public boolean isStockTakeAvailable(int customerId) {
        boolean flag = false;

        try {
            // equalsIgnoreCase accepts the enabled value in any letter case; a null option throws
            // NullPointerException, which is caught and gives false.
            if(AppSettings.getStockTakeOption().equalsIgnoreCase(AppConstants.STOCK_TAKE_OPTION_ENABLED)) {
                String query = "";
                // Here any non-zero StockTake qualifies, so products with StockTake 1 and 2 both
                // count.
                if (FeatureFlags.getRouteBookMode() == 0) {
                    query = "SELECT COUNT(A.ItemNumber) AS Count "
                            + "FROM RtProduct AS A WHERE A.StockTake != 0 "
                            + "AND A.IsActive = 1 "
                            + "AND A.ISBUOM = 1 "
                            + "AND A.ItemTypeCode = 1";
                } else {
                    // Any non-zero route book InvCheckFlag for this customer qualifies; as in the
                    // mandatory check, a product matched by both item number and hierarchy code
                    // counts twice.
                    query = "SELECT COUNT(A.ItemNumber) AS Count "
                            + "FROM RtProduct AS A INNER JOIN RtRouteBook AS RB ON (A.ItemNumber = RB.ItemNumber OR RB.ProductHierarchyCode = A.HierarchyCode) AND (RB.CustomerID = " + customerId + ")"
                            + "WHERE RB.InvCheckFlag != 0 "
                            + "AND A.IsActive = 1 "
                            + "AND A.ISBUOM = 1 "
                            + "AND A.ItemTypeCode = 1";
                }
                if (query.equals(""))
                    return false;
                String result = app.dbHelper.getScalarString(query);
                // A count of 0 returns false directly; the catch handles only query or parse
                // failures.
                if (Integer.parseInt(result) <= 0)
                    return false;
            }
            // Reached both after a positive count and when the option is not enabled.
            flag = true;
        } catch (Exception e) {
            ErrorLogger.logError("isStockTakeAvailable", e, CustomerInventory.class.getSimpleName());
        }
        return flag;
    }

}
