/*
 * Builds SQL SELECT strings that load the item lines of a sales document for the current customer
 * and visit. Every input is read from static context holders (CustomerContext, AppMode,
 * VisitContext, CurrencySettings, InvoiceManager) at the moment each method runs, so those holders
 * must already describe the active customer, route day and visit. The four route-book builders
 * pick a price column from the customer's price level and choose one of two join shapes depending
 * on whether a pricing key is set. Without a key, the price comes from the product row; with a
 * key, a pricing-detail price under a date-windowed pricing-control row takes precedence. Those
 * four builders emit the same column aliases in the same order, while the presold-order query has
 * its own shorter column list. The class holds no fields, and on any exception a builder logs
 * through ErrorLogger and returns null, except the presold-order builder, which returns an empty
 * string.
 */
package app.data;

import android.content.Context;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.invoice.inventory.InvoiceManager;
import app.util.AppUtils;
import app.util.ErrorLogger;
import data.AppMode;
import data.VisitContext;

import java.util.LinkedHashMap;

/**
 * Handles all Sales related SQL queries & related stuff.
 */

public class SalesSqlBuilder {

    /**
     * Takes a Context only to cast its application context to XnappPreSalesMain, and a Context
     * whose application is another class makes that cast throw ClassCastException. Nothing from
     * the constructor is stored, so the query methods below depend solely on the static contexts.
     */
    public SalesSqlBuilder(Context context) {
        XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Builds sql query for sales with the inventory check flag as 'false'.
     *
     * @return sql query
     */
    public String getSqlSalesDetailsInvFlagFalse() {
        // Returns route-book items whose INVCHECKFLAG is 0 for the current customer. These rows
        // carry no stock-based suggestion, so ItemQuantity, SuggestedOrder and AlternativeQty are
        // constant 0 in both branches. The map is local to each call and is emptied in the finally
        // block.
        final LinkedHashMap<String, String> substituteItems = new LinkedHashMap<>();
        // Everything that can throw, including the static context getters, sits inside this try,
        // so a failure becomes a logged null instead of an exception reaching the caller.
        try {
            final String PriceFieldInDebitPrice;
            // A price level of 0 selects the product's DefaultDebitPrice column, and any other
            // level n selects PriceLevel n; for example, level 3 gives PriceLevel3. With level 0,
            // the COALESCE in the query names DefaultDebitPrice as both the first choice and the
            // fallback.
            if (CustomerContext.getPriceLevel() == 0) {
                PriceFieldInDebitPrice = "DefaultDebitPrice";
            } else {
                PriceFieldInDebitPrice = "PriceLevel" + CustomerContext.getPriceLevel();
            }
            // A pricing key of 0 means only product columns decide the price; any other value adds
            // the RtPricingDetail and RtPricingControl joins under that key.
            if (CustomerContext.getPricingKey() == 0)                                                      //Case of Normal PriceLevel
            {
                // The same getters are called again while the SQL string is concatenated, so the
                // query reflects the contexts as they stand during this call.
                substituteItems.put("\\?RouteDay", String.valueOf(AppMode.getRouteDay()));
                substituteItems.put("\\?PricingField", AppUtils.toSqlField(PriceFieldInDebitPrice));
                substituteItems.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                substituteItems.put("\\?CustomerID", String.valueOf(CustomerContext.getCustomerId()));
                substituteItems.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
                // Joins the route book to products on ItemNumber and keeps this customer's rows
                // with INVCHECKFLAG 0; the inner join drops route-book items with no product row.
                // ItemPrice and OriginalPrice both take the chosen level column, falling back to
                // DefaultDebitPrice when it is NULL, and Inventory is a constant 0. RBCategoryID
                // falls back to the max category id, the BuildToQtyDay column is named from the
                // route day (day 4 selects BuildToQtyDay4), and IsB2BProduct is the item code when
                // an image row exists, otherwise an empty string.
                return ("SELECT CAST(1 AS Tinyint) AS TransactionType, RB.ItemNumber AS ItemNumber, P.Volume, P.ItemCode, EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9,  HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder,CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(" + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DEFAULTDEPOSITPRICE,0) AS ItemDeposit, UseAlternativeUOM, ChangeLimit, COALESCE(" + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, 0 AS Inventory, RB.OrderPoint AS OrderPoint, COALESCE(RB.RBCategoryID, " + CurrencySettings.getMaxCategoryId() + ") AS RBCategoryID, 0 AS IsFreeGood , BuildToQtyDay" + AppMode.getRouteDay() + " ,CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode " +
                        ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP" +
                        ", COALESCE(PI.ItemCode, '') AS IsB2BProduct" +
                        " FROM RtCurrentRouteBookInf AS RB INNER JOIN RTPRODUCT AS P ON RB.ItemNumber = P.ItemNumber" +
                        " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE (RB.INVCHECKFLAG = 0) AND (RB.CUSTOMERID = " + CustomerContext.getCustomerId() + ")");
            } else                                                                      //Case of PricingKey
            {
                // Same entries as the level branch, plus the pricing key.
                substituteItems.put("\\?RouteDay", String.valueOf(AppMode.getRouteDay()));
                substituteItems.put("\\?PricingField", AppUtils.toSqlField(PriceFieldInDebitPrice));
                substituteItems.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                // A control row counts only when its key equals this pricing key and today lies
                // from StartDate to EndDate inclusive, with a NULL end on either side treated as
                // open. Dates are compared as yyyymmdd strings subtracted numerically, so a
                // difference of zero or more means on or after. Because the control table is
                // inner-joined on the detail row's key, route-book items lacking a detail row
                // under an active control drop out despite the LEFT JOIN.
                substituteItems.put("\\?PricingKey", String.valueOf(CustomerContext.getPricingKey()));
                substituteItems.put("\\?CustomerID", String.valueOf(CustomerContext.getCustomerId()));
                substituteItems.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
                // Price precedence is the pricing-detail DebitPrice, then the chosen level column,
                // then DefaultDebitPrice, and deposit falls from DEPOSITPRICE to
                // DEFAULTDEPOSITPRICE to 0. Inventory sums the three location quantities and shelf
                // stock without subtracting ExchangeQty; for example, 2 + 1 + 0 + 3 gives 6. It
                // becomes 0 when the visit has no inventory row or any of the four values is NULL,
                // since a NULL operand makes the whole sum NULL.
                return ("SELECT CAST(1 AS Tinyint) AS TransactionType, RB.ItemNumber AS ItemNumber, P.Volume, P.ItemCode, EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9,  HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice," + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DEPOSITPRICE,P.DEFAULTDEPOSITPRICE,0) AS ItemDeposit, UseAlternativeUOM, ChangeLimit, COALESCE(PD.DebitPrice," + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, COALESCE(CI.QTYLOC1CASE + CI.QTYLOC2CASE + CI.QTYLOC3CASE + CI.ShelfStockCase, 0) AS Inventory, RB.OrderPoint AS OrderPoint, COALESCE(RB.RBCategoryID, " + CurrencySettings.getMaxCategoryId() + ") AS RBCategoryID, 0 AS IsFreeGood, BuildToQtyDay" + AppMode.getRouteDay() + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode" +
                        ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP" +
                        ", COALESCE(PI.ItemCode, '') AS IsB2BProduct" +
                        "  FROM RtCurrentRouteBookInf AS RB LEFT JOIN RtPricingDetail AS PD ON RB.ItemNumber = PD.ItemNumber INNER JOIN RtPricingControl AS PC ON PC.PricingKey = PD.PricingKey AND PC.PricingKey =" + CustomerContext.getPricingKey() +
                        " AND (((strftime('%Y%m%d', 'now') - strftime('%Y%m%d', PC.StartDate)) >= 0 AND (strftime('%Y%m%d', PC.EndDate) - strftime('%Y%m%d', 'now')) >= 0) OR (PC.StartDate IS NULL AND PC.EndDate IS NULL) OR (PC.StartDate IS NULL AND (strftime('%Y%m%d', PC.EndDate) - strftime('%Y%m%d', 'now')) >= 0) OR ((strftime('%Y%m%d', 'now') - strftime('%Y%m%d', PC.StartDate)) >= 0 AND PC.EndDate IS NULL)) " +
                        "   INNER JOIN RTPRODUCT AS P ON RB.ItemNumber = P.ItemNumber AND RB.CUSTOMERID = " + CustomerContext.getCustomerId() + " AND RB.INVCHECKFLAG = 0" +
                        " LEFT JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber AND CI.VisitKey = " + VisitContext.getVisitKey() +
                        " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode");
            }
        } catch (final Exception e) {
            // After logging, control leaves the try and reaches the null return below.
            ErrorLogger.logError("getSqlSalesDetailsInvFlagFalse", e, SalesSqlBuilder.class.getSimpleName());
        } finally {
            // Runs after the return expression has been evaluated, so clearing the map cannot
            // alter the string already being returned. The inner catch keeps a failure here from
            // replacing the method's result with an exception.
            try {
                substituteItems.clear();
            } catch (final Exception e) {
                ErrorLogger.logError("getSqlSalesDetailsInvFlagFalse 1", e, SalesSqlBuilder.class.getSimpleName());
            }
        }
        // Reached only when building the query threw, so callers must handle a null query string.
        return null;
    }

    public String getInvoiceFromPresoldOrder() {
        // Rebuilds invoice lines from a stored customer order. The order is identified by
        // InvoiceManager's customer code as OrderPrefix and its document sequence as OrderNumber,
        // both placed inside single quotes as text literals.
        final LinkedHashMap<String, String> substituteItems = new LinkedHashMap<>();
        try {
            // ItemQuantity is the quantity still to deliver, OrderQuantity minus
            // DeliveredQuantity; for example, 12 ordered and 5 delivered gives 7. TransactionType
            // comes from each line's ItemTrxnCode instead of the constant 1 used by the route-book
            // queries. BuildToQtyDay1 is a fixed 0 column named for day 1 whatever the route day.
            // Price, deposit, promotion and excise become 0 when NULL, and OriginalPrice repeats
            // the stored ItemPrice.
            return ("SELECT A.ItemTrxnCode AS TransactionType, A.ItemNumber, ItemCode,B.IsBatchManaged,B.TaxID,B.IsBUOM, B.UnitsOfMeasure, B.Numerator, B.Denominator, B.ItemDescription, ItemDescriptionA, COALESCE(A.ItemPrice,0) AS ItemPrice, COALESCE(A.ItemDeposit,0) AS ItemDeposit, A.OrderQuantity - A.DeliveredQuantity AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, COALESCE(A.ItemPromoAmount,0) AS ItemTotalPromotion, COALESCE(A.ItemExciseTax,0) AS ItemExciseTax, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint, IsFreeGood, CAST(0 AS FLOAT) AS  BuildToQtyDay1 ,  B.ChangeLimit, COALESCE(A.ItemPrice,0) AS OriginalPrice, COALESCE(B.PriceLevel1,B.DefaultDebitPrice) AS PriceLevel1, COALESCE(B.PriceLevel2,B.DefaultDebitPrice) AS PriceLevel2, COALESCE(B.PriceLevel3,B.DefaultDebitPrice) AS PriceLevel3, COALESCE(B.PriceLevel4,B.DefaultDebitPrice) AS PriceLevel4, COALESCE(B.PriceLevel5,B.DefaultDebitPrice) AS PriceLevel5, B.Weight AS ItemWeight, AlternativeQty, B.UseAlternativeUOM, B.UseFixedConversion FROM RtCstOrderDetail AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber AND OrderPrefix = '" + InvoiceManager.getCustomerCode() + "' AND OrderNumber = '" + InvoiceManager.getDocumentSequence() + "'");
        } catch (final Exception e) {
            // Logs the failure, after which the method falls through to the empty-string return.
            ErrorLogger.logError("getInvoiceFromPresoldOrder", e, SalesSqlBuilder.class.getSimpleName());
        } finally {
            // Clears the local map on every exit path from the try.
            substituteItems.clear();
        }
        // A failure yields an empty string here, not null as in the route-book builders, so
        // callers of this query need a blank check rather than a null check.
        return "";
    }

    /**
     * Builds sql query for sales with the inventory check flag as 'true'.
     *
     * @return sql query
     */
    public String getSqlSalesDetailsInvFlagTrue() {
        // Returns items whose INVCHECKFLAG is 1, for which a suggested order quantity is derived
        // from the stock counted during the current visit.
        final LinkedHashMap<String, String> substituteItems = new LinkedHashMap<>();
        try {
            final String PriceFieldInDebitPrice;
            // Same price-column rule as the other builders: level 0 uses DefaultDebitPrice, and
            // level 2, for example, uses PriceLevel2.
            if (CustomerContext.getPriceLevel() == 0) {
                PriceFieldInDebitPrice = "DefaultDebitPrice";
            } else {
                PriceFieldInDebitPrice = "PriceLevel" + CustomerContext.getPriceLevel();
            }
            // The two branches differ in join shape, not only in price: the level branch
            // inner-joins the visit inventory, while the key branch left-joins it.
            if (CustomerContext.getPricingKey() == 0)                                                      //Case of Normal PriceLevel
            {
                // All values are taken from the contexts at call time, like the values spliced
                // into the SQL below.
                substituteItems.put("\\?RouteDay", String.valueOf(AppMode.getRouteDay()));
                substituteItems.put("\\?PricingField", AppUtils.toSqlField(PriceFieldInDebitPrice));
                substituteItems.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                substituteItems.put("\\?CustomerID", String.valueOf(CustomerContext.getCustomerId()));
                substituteItems.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
                // The inventory row is inner-joined, so an item with no RtCustomerInventory row
                // for this visit is left out. When Available is 1 and stock minus ExchangeQty is
                // 0, SuggestedOrder is the route-book OrderPoint, or 0 if NULL; otherwise it is
                // build-to quantity minus stock minus ExchangeQty. For example, with BuildToQty
                // 10, locations 2 + 1 + 0, shelf 3 and exchange 1, Inventory is 6 − 1 = 5 and
                // SuggestedOrder is 10 − 6 − 1 = 3.
                return ("SELECT CAST( 1 AS Tinyint) AS TransactionType, RB.ItemNumber AS ItemNumber, P.Volume, P.ItemCode, EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2,  CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CASE WHEN CI.Available = 1 AND ((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) = 0 THEN COALESCE(RB.OrderPoint,0) ELSE (BuildToQtyDay" + AppMode.getRouteDay() + " - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) END AS SuggestedOrder, CASE UseAlternativeUOM WHEN 0 THEN 0 ELSE COALESCE(Weight,0) * (BuildToQtyDay" + AppMode.getRouteDay() + " - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) End AS AlternativeQty, COALESCE(" + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, UseAlternativeUOM, ChangeLimit, COALESCE(" + AppUtils.toSqlField(PriceFieldInDebitPrice) + ", P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, COALESCE((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - CI.ExchangeQty, 0) AS Inventory, RB.OrderPoint AS OrderPoint, COALESCE(RB.RBCategoryID," + CurrencySettings.getMaxCategoryId() + ") AS RBCategoryID, 0 AS IsFreeGood,BuildToQtyDay" + AppMode.getRouteDay() + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode AS HierarchyCode" +
                        ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP" +
                        ", COALESCE(PI.ItemCode, '') AS IsB2BProduct" +
                        "  FROM RtCurrentRouteBookInf AS RB INNER JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber AND RB.INVCHECKFLAG = 1 " +
                        " AND RB.CustomerID = " + CustomerContext.getCustomerId() + " AND CI.VisitKey = " + VisitContext.getVisitKey() +
                        " INNER JOIN RtProduct AS P ON RB.ItemNumber = P.ItemNumber" +
                        " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode");
            } else                                                                      //Case of PricingKey
            {
                substituteItems.put("\\?RouteDay", String.valueOf(AppMode.getRouteDay()));
                substituteItems.put("\\?PricingField", AppUtils.toSqlField(PriceFieldInDebitPrice));
                substituteItems.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                // The key selects the same dated pricing-control window as in the false-flag
                // query.
                substituteItems.put("\\?PricingKey", String.valueOf(CustomerContext.getPricingKey()));
                substituteItems.put("\\?CustomerID", String.valueOf(CustomerContext.getCustomerId()));
                substituteItems.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
                // Here the inventory row is left-joined, so items without a count for this visit
                // stay in the list with Inventory 0. Their SuggestedOrder is NULL: Available is
                // NULL, so the ELSE branch runs, and arithmetic with NULL yields NULL.
                // AlternativeQty is 0 when UseAlternativeUOM is 0, otherwise Weight (0 if NULL)
                // times the build-to gap; for example, weight 2.5 and gap 3 give 7.5. For
                // uncounted items that product is NULL.
                return ("SELECT CAST(1 AS Tinyint) AS TransactionType, RB.ItemNumber AS ItemNumber, P.Volume, P.ItemCode, EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2,  CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CASE WHEN CI.Available = 1 AND ((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) = 0 THEN COALESCE(RB.OrderPoint,0) ELSE (BuildToQtyDay" + AppMode.getRouteDay() + " - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) END AS SuggestedOrder, CASE UseAlternativeUOM WHEN 0 THEN 0 ELSE COALESCE(Weight,0) * (BuildToQtyDay" + AppMode.getRouteDay() + " - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) End AS AlternativeQty, COALESCE(PD.DebitPrice, " + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, UseAlternativeUOM, ChangeLimit, COALESCE(PD.DebitPrice, " + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, COALESCE((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty), 0) AS Inventory, RB.OrderPoint AS OrderPoint, COALESCE(RB.RBCategoryID, " + CurrencySettings.getMaxCategoryId() + ") AS RBCategoryID, 0 AS IsFreeGood, BuildToQtyDay" + AppMode.getRouteDay() + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode" +
                        ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP" +
                        ", COALESCE(PI.ItemCode, '') AS IsB2BProduct" +
                        "  FROM RtCurrentRouteBookInf AS RB LEFT JOIN RtPricingDetail AS PD ON RB.ItemNumber = PD.ItemNumber INNER JOIN RtPricingControl AS PC ON PC.PricingKey = PD.PricingKey AND PC.PricingKey  = " + CustomerContext.getPricingKey() +
                        " AND (((strftime('%Y%m%d', 'now') - strftime('%Y%m%d', PC.StartDate)) >= 0 AND (strftime('%Y%m%d', PC.EndDate) - strftime('%Y%m%d', 'now')) >= 0) OR (PC.StartDate IS NULL AND PC.EndDate IS NULL) OR (PC.StartDate IS NULL AND (strftime('%Y%m%d', PC.EndDate) - strftime('%Y%m%d', 'now')) >= 0) OR ((strftime('%Y%m%d', 'now') - strftime('%Y%m%d', PC.StartDate)) >= 0 AND PC.EndDate IS NULL)) " +
                        "INNER JOIN RtProduct AS P ON RB.ItemNumber = P.ItemNumber AND RB.CustomerID = " + CustomerContext.getCustomerId() + " AND RB.INVCHECKFLAG = 1" +
                        " LEFT JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber AND CI.VisitKey = " + VisitContext.getVisitKey() +
                        " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode");
            }
        } catch (final Exception e) {
            // After logging, control reaches the null return below.
            ErrorLogger.logError("getSqlSalesDetailsInvFlagTrue", e, SalesSqlBuilder.class.getSimpleName());
        } finally {
            // Runs after the returned string is built; the inner catch stops a failure while
            // clearing from overriding that result.
            try {
                substituteItems.clear();
            } catch (final Exception e) {
                ErrorLogger.logError("getSqlSalesDetailsInvFlagTrue 1", e, SalesSqlBuilder.class.getSimpleName());
            }
        }
        // Reached only after an exception in the try; the caller receives null.
        return null;
    }

    /**
     * Builds sql query for distributor sales.
     *
     * @return sql query
     */
    public String getDistributorSalesDetails() {
        // Distributor variant of the flag-1 query. The per-item rows become a derived table Temp,
        // which is left-joined to the quantities already ordered by every customer billed to the
        // current customer code. The outer SELECT then re-exposes each Temp column under its own
        // alias, so the result keeps the same column order as the other route-book builders.
        final LinkedHashMap<String, String> substituteItems = new LinkedHashMap<>();
        try {
            final String PriceFieldInDebitPrice;
            // Price level 0 selects DefaultDebitPrice, and level 5, for example, selects
            // PriceLevel5.
            if (CustomerContext.getPriceLevel() == 0) {
                PriceFieldInDebitPrice = "DefaultDebitPrice";
            } else {
                PriceFieldInDebitPrice = "PriceLevel" + CustomerContext.getPriceLevel();
            }
            // In this level branch, unlike the level branch of getSqlSalesDetailsInvFlagTrue, the
            // visit inventory is left-joined, so flag-1 items without a count row remain in Temp
            // with Inventory 0.
            if (CustomerContext.getPricingKey() == 0) {
                substituteItems.put("\\?RouteDay", String.valueOf(AppMode.getRouteDay()));
                substituteItems.put("\\?PricingField", AppUtils.toSqlField(PriceFieldInDebitPrice));
                substituteItems.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                substituteItems.put("\\?CustomerID", String.valueOf(CustomerContext.getCustomerId()));
                substituteItems.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
                // The customer code is passed through AppUtils.toSqlValue, the same call used
                // where the code is spliced into the BillToCustomer filter of the order-quantity
                // subquery.
                substituteItems.put("\\?CustomerCode", AppUtils.toSqlValue(CustomerContext.getCustomerCode()));
                // SuggestedOrder becomes the inner suggestion plus OrderQty. OrderQty is the sum
                // of ItemQuantity over type-1 transaction headers and details of every customer
                // whose BillToCustomer equals the current customer code. A missing sum counts as
                // 0, and a negative total is raised to 0. For example, a suggestion of -3 with 5
                // already ordered gives 2, and -8 with 5 gives 0. A NULL inner suggestion stays
                // NULL, because the comparison with 0 is not true and the ELSE branch adds to
                // NULL.
                return ("SELECT Temp.TransactionType AS TransactionType, Temp.ItemNumber AS ItemNumber, Temp.Volume AS Volume, Temp.ItemCode AS ItemCode, Temp.EANNumber AS EANNumber, Temp.ItemDescription AS ItemDescription, Temp.ItemDescriptionA AS ItemDescriptionA, Temp.CategoryCode1 AS CategoryCode1, Temp.CategoryCode2 AS CategoryCode2, Temp.CategoryCode3  AS CategoryCode3 , Temp.CategoryCode4 AS CategoryCode4 , Temp.CategoryCode5 AS CategoryCode5 , Temp.CategoryCode6 AS CategoryCode6, Temp.CategoryCode7 AS CategoryCode7, Temp.CategoryCode8 AS CategoryCode8,  Temp.CategoryCode9 AS CategoryCode9, Temp.HierarchyID1 AS HierarchyID1, Temp.HierarchyID2 AS HierarchyID2, Temp.IsBUOM AS IsBUOM, Temp.UnitsOfMeasure AS UnitsOfMeasure, Temp.Numerator AS Numerator, Temp.Denominator AS Denominator, Temp.TaxID AS TaxID, Temp.UnitCost AS UnitCost, Temp.ItemQuantity AS ItemQuantity, CASE WHEN (Temp.SuggestedOrder + COALESCE(TempOrderQty.OrderQty, 0)) < 0 THEN 0 ELSE (Temp.SuggestedOrder + COALESCE(TempOrderQty.OrderQty, 0)) END AS SuggestedOrder, Temp.AlternativeQty AS AlternativeQty, Temp.ItemPrice AS ItemPrice, Temp.ItemDeposit AS ItemDeposit, Temp.UseAlternativeUOM AS UseAlternativeUOM, Temp.ChangeLimit AS ChangeLimit, Temp.OriginalPrice AS OriginalPrice, Temp.PriceLevel1 AS PriceLevel1, Temp.PriceLevel2 AS PriceLevel2, Temp.PriceLevel3 AS PriceLevel3, Temp.PriceLevel4 AS PriceLevel4, Temp.PriceLevel5 AS PriceLevel5, Temp.ItemWeight AS ItemWeight, Temp.UseFixedConversion AS UseFixedConversion, Temp.ItemExciseTax AS ItemExciseTax, Temp.ItemTotalPromotion AS ItemTotalPromotion, Temp.PriceChgIndicator AS PriceChgIndicator, Temp.Inventory AS Inventory, Temp.OrderPoint AS OrderPoint, Temp.RBCategoryID AS RBCategoryID, Temp.IsFreeGood AS IsFreeGood, Temp.BuildToQtyDay" + AppMode.getRouteDay() + " AS BuildToQtyDay" + AppMode.getRouteDay() + ", Temp.ldtcQtywrtUOM AS ldtcQtywrtUOM, Temp.BaseUnitQty AS BaseUnitQty, Temp.ExtendedAmount AS ExtendedAmount, Temp.NetAmount AS NetAmount, Temp.IsChanged AS IsChanged, Temp.IsPromoEnabled AS IsPromoEnabled, Temp.SequenceNumber AS SequenceNumber " + ", Temp.HierarchyCode AS HierarchyCode, Temp.ShortDescription AS ShortDescription, Temp.TaxID1 AS TaxID1, Temp.MRP AS MRP, Temp.IsB2BProduct AS IsB2BProduct" + " FROM ( SELECT CAST(1 AS Tinyint) AS TransactionType, RB.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                        "CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, " +
                        "P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                        "CAST(0 AS Float) AS ItemQuantity, CASE WHEN CI.Available = 1 AND ((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) " +
                        "- (CI.ExchangeQty)) = 0 THEN COALESCE(RB.OrderPoint,0) " +
                        "ELSE (BuildToQtyDay" + AppMode.getRouteDay() + " - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) " +
                        "END AS SuggestedOrder, CASE UseAlternativeUOM WHEN 0 THEN 0 ELSE COALESCE(Weight,0) * (BuildToQtyDay" + AppMode.getRouteDay() + " - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) End AS AlternativeQty, " +
                        "COALESCE(" + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, " +
                        "P.ChangeLimit, COALESCE(" + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                        "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                        "P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS Float) AS ItemTotalPromotion, 0 AS PriceChgIndicator, COALESCE((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - CI.ExchangeQty, 0) AS Inventory, RB.OrderPoint, " +
                        "COALESCE(RB.RBCategoryID, " + CurrencySettings.getMaxCategoryId() + ") AS RBCategoryID, 0 AS IsFreeGood,BuildToQtyDay" + AppMode.getRouteDay() + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode AS HierarchyCode" +
                        ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP" +
                        ", COALESCE(PI.ItemCode, '') AS IsB2BProduct" +
                        " FROM RtCurrentRouteBookInf AS RB " +
                        " INNER JOIN RtProduct AS P ON RB.ItemNumber = P.ItemNumber" +
                        " AND RB.CustomerID = " + CustomerContext.getCustomerId() + " AND RB.INVCHECKFLAG = 1 " +
                        " LEFT JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber AND CI.VisitKey = " + VisitContext.getVisitKey() +
                        " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode) AS Temp " +
                        "LEFT OUTER JOIN (" +
                        "SELECT TD.ItemNumber, SUM(TD.ItemQuantity) AS OrderQty " +
                        "FROM RtCstTrnDetail AS TD INNER JOIN RtCstTrnHeader AS TH ON TH.TransactionKey = TD.TransactionKey AND TH.TransactionType = 1 AND TD.TransactionType = 1 " +
                        "INNER JOIN RtCustomer AS Cust ON Cust.CustomerID = TH.CustomerID " +
                        "WHERE (Cust.BillToCustomer =" + AppUtils.toSqlValue(CustomerContext.getCustomerCode()) + ") " +
                        "GROUP BY TD.ItemNumber) AS TempOrderQty ON Temp.ItemNumber = TempOrderQty.ItemNumber");
            } else {
                substituteItems.put("\\?RouteDay", String.valueOf(AppMode.getRouteDay()));
                substituteItems.put("\\?PricingField", AppUtils.toSqlField(PriceFieldInDebitPrice));
                substituteItems.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                // The key adds the pricing-detail and dated pricing-control joins inside Temp
                // only; the order-quantity side is the same as in the level branch.
                substituteItems.put("\\?PricingKey", String.valueOf(CustomerContext.getPricingKey()));
                substituteItems.put("\\?CustomerID", String.valueOf(CustomerContext.getCustomerId()));
                substituteItems.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
                substituteItems.put("\\?CustomerCode", AppUtils.toSqlValue(CustomerContext.getCustomerCode()));
                // Same outer wrapper and TempOrderQty join as the level branch, with the inner
                // price precedence DebitPrice, then level column, then DefaultDebitPrice. The
                // order sum is filtered only by transaction type 1 on both header and detail and
                // by BillToCustomer, so it spans every stored transaction of those customers
                // rather than just this visit.
                return ("SELECT Temp.TransactionType AS TransactionType, Temp.ItemNumber AS ItemNumber, Temp.Volume AS Volume, Temp.ItemCode AS ItemCode, Temp.EANNumber AS EANNumber, Temp.ItemDescription AS ItemDescription, Temp.ItemDescriptionA AS ItemDescriptionA, Temp.CategoryCode1 AS CategoryCode1, Temp.CategoryCode2 AS CategoryCode2, Temp.CategoryCode3  AS CategoryCode3 , Temp.CategoryCode4 AS CategoryCode4 , Temp.CategoryCode5 AS CategoryCode5 , Temp.CategoryCode6 AS CategoryCode6, Temp.CategoryCode7 AS CategoryCode7, Temp.CategoryCode8 AS CategoryCode8,  Temp.CategoryCode9 AS CategoryCode9,  Temp.HierarchyID1 AS HierarchyID1, Temp.HierarchyID2 AS HierarchyID2, Temp.IsBUOM AS IsBUOM, Temp.UnitsOfMeasure AS UnitsOfMeasure, Temp.Numerator AS Numerator, Temp.Denominator AS Denominator, Temp.TaxID AS TaxID, Temp.UnitCost AS UnitCost, Temp.ItemQuantity AS ItemQuantity, CASE WHEN (Temp.SuggestedOrder + COALESCE(TempOrderQty.OrderQty, 0)) < 0 THEN 0 ELSE (Temp.SuggestedOrder + COALESCE(TempOrderQty.OrderQty, 0)) END AS SuggestedOrder, Temp.AlternativeQty AS AlternativeQty, Temp.ItemPrice AS ItemPrice, Temp.ItemDeposit AS ItemDeposit, Temp.UseAlternativeUOM AS UseAlternativeUOM, Temp.ChangeLimit AS ChangeLimit, Temp.OriginalPrice AS OriginalPrice, Temp.PriceLevel1 AS PriceLevel1, Temp.PriceLevel2 AS PriceLevel2, Temp.PriceLevel3 AS PriceLevel3, Temp.PriceLevel4 AS PriceLevel4, Temp.PriceLevel5 AS PriceLevel5, Temp.ItemWeight AS ItemWeight, Temp.UseFixedConversion AS UseFixedConversion, Temp.ItemExciseTax AS ItemExciseTax, Temp.ItemTotalPromotion AS ItemTotalPromotion, Temp.PriceChgIndicator AS PriceChgIndicator, Temp.Inventory AS Inventory, Temp.OrderPoint AS OrderPoint, Temp.RBCategoryID AS RBCategoryID, Temp.IsFreeGood AS IsFreeGood, Temp.BuildToQtyDay" + AppMode.getRouteDay() + " AS BuildToQtyDay" + AppMode.getRouteDay() + ", Temp.ldtcQtywrtUOM AS ldtcQtywrtUOM, Temp.BaseUnitQty AS BaseUnitQty, Temp.ExtendedAmount AS ExtendedAmount, Temp.NetAmount AS NetAmount, Temp.IsChanged AS IsChanged, Temp.IsPromoEnabled AS IsPromoEnabled, Temp.SequenceNumber AS SequenceNumber, Temp.HierarchyCode AS HierarchyCode, Temp.ShortDescription AS ShortDescription, Temp.TaxID1 AS TaxID1, Temp.MRP AS MRP, Temp.IsB2BProduct AS IsB2BProduct " +
                        " FROM ( SELECT CAST(1 AS Tinyint) AS TransactionType, RB.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, " +
                        "CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                        "CAST(0 AS FLOAT) AS ItemQuantity, CASE WHEN CI.Available = 1 AND ((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) = 0 " +
                        "THEN COALESCE(RB.OrderPoint,0) ELSE (BuildToQtyDay" + AppMode.getRouteDay() + " - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) " +
                        "END AS SuggestedOrder, CASE UseAlternativeUOM WHEN 0 THEN 0 ELSE COALESCE(Weight,0) * (BuildToQtyDay" + AppMode.getRouteDay() + " - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) End AS AlternativeQty, " +
                        "COALESCE(PD.DebitPrice," + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, " +
                        "P.ChangeLimit, COALESCE(PD.DebitPrice," + AppUtils.toSqlField(PriceFieldInDebitPrice) + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                        "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                        "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                        "0 AS PriceChgIndicator, COALESCE((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty), 0) AS Inventory, RB.OrderPoint, " +
                        "COALESCE(RB.RBCategoryID, " + CurrencySettings.getMaxCategoryId() + ") AS RBCategoryID, 0 AS IsFreeGood, " +
                        "BuildToQtyDay" + AppMode.getRouteDay() + ", CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, " +
                        "CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, " +
                        "P.HierarchyCode AS HierarchyCode " +
                        ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP" +
                        ", COALESCE(PI.ItemCode, '') AS IsB2BProduct" +
                        " FROM RtCurrentRouteBookInf AS RB LEFT JOIN RtPricingDetail AS PD ON RB.ItemNumber = PD.ItemNumber " +
                        "INNER JOIN RtPricingControl AS PC ON PC.PricingKey = PD.PricingKey AND PC.PricingKey  = " + CustomerContext.getPricingKey() +
                        " AND (((strftime('%Y%m%d', 'now') - strftime('%Y%m%d', PC.StartDate)) >= 0 AND (strftime('%Y%m%d', PC.EndDate) - strftime('%Y%m%d', 'now')) >= 0) OR (PC.StartDate IS NULL AND PC.EndDate IS NULL) OR (PC.StartDate IS NULL AND (strftime('%Y%m%d', PC.EndDate) - strftime('%Y%m%d', 'now')) >= 0) OR ((strftime('%Y%m%d', 'now') - strftime('%Y%m%d', PC.StartDate)) >= 0 AND PC.EndDate IS NULL))  " +
                        "INNER JOIN RtProduct AS P ON RB.ItemNumber = P.ItemNumber AND RB.CustomerID = " + CustomerContext.getCustomerId() + " AND RB.INVCHECKFLAG = 1" +
                        " LEFT JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber AND CI.VisitKey = " + VisitContext.getVisitKey() +
                        " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode) AS Temp " +
                        "LEFT OUTER JOIN" +
                        " ( SELECT TD.ItemNumber, SUM(TD.ItemQuantity) AS OrderQty" +
                        " FROM RtCstTrnDetail AS TD INNER JOIN RtCstTrnHeader AS TH" +
                        " ON TH.TransactionKey = TD.TransactionKey AND TH.TransactionType = 1 AND TD.TransactionType = 1" +
                        " INNER JOIN RtCustomer AS Cust ON Cust.CustomerID = TH.CustomerID WHERE (Cust.BillToCustomer = " + AppUtils.toSqlValue(CustomerContext.getCustomerCode()) + ")" +
                        " GROUP BY TD.ItemNumber) AS TempOrderQty ON Temp.ItemNumber = TempOrderQty.ItemNumber");
            }
        } catch (final Exception e) {
            // Logs under its own label; afterwards control reaches the null return.
            ErrorLogger.logError("getDistributorSalesDetailsInvFlagTrue", e, SalesSqlBuilder.class.getSimpleName());
        } finally {
            // Runs after the returned string is built; the inner catch stops a failure while
            // clearing from overriding that result.
            try {
                substituteItems.clear();
            } catch (final Exception e) {
                ErrorLogger.logError("getDistributorSalesDetailsInvFlagTrue 1", e, SalesSqlBuilder.class.getSimpleName());
            }
        }
        // Reached only when building either query threw.
        return null;
    }

    /**
     * Builds sql query for sales of all route book items, suggesting the order point.
     *
     * @return sql query
     */
    public String getSqlSalesQuantity() {
        // Lists every route-book item for the customer whatever its INVCHECKFLAG. The suggestion
        // is the route-book OrderPoint, or 0 when NULL, not a build-to gap.
        final LinkedHashMap<String, String> substituteItems = new LinkedHashMap<>();
        // Any failure inside this try, including in the static getters, is logged and turned into
        // a null return.
        try {
            final String PriceFieldInDebitPrice;
            // Level 0 selects DefaultDebitPrice, and any other level n selects PriceLevel n.
            if (CustomerContext.getPriceLevel() == 0) {
                PriceFieldInDebitPrice = "DefaultDebitPrice";
            } else {
                PriceFieldInDebitPrice = "PriceLevel" + CustomerContext.getPriceLevel();
            }
            // The level branch reads prices from the product alone; the key branch also consults
            // pricing detail under a dated control row.
            if (CustomerContext.getPricingKey() == 0)                                                      //Case of Normal PriceLevel
            {
                substituteItems.put("\\?RouteDay", String.valueOf(AppMode.getRouteDay()));
                substituteItems.put("\\?PricingField", AppUtils.toSqlField(PriceFieldInDebitPrice));
                substituteItems.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                substituteItems.put("\\?CustomerID", String.valueOf(CustomerContext.getCustomerId()));
                substituteItems.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
                // Every route-book row for the customer is listed with no INVCHECKFLAG filter, and
                // the inventory row is left-joined, so uncounted items keep Inventory 0. The price
                // column is appended directly after the product alias B (level 2 gives
                // B.PriceLevel2), whereas the other builders pass it through AppUtils.toSqlField.
                // Inventory subtracts ExchangeQty from the location and shelf sum, the same way as
                // in the flag-1 queries.
                return ("SELECT CAST(1 AS Tinyint) AS TransactionType, A.ItemNumber AS ItemNumber, B.Volume AS Volume, B.ItemCode, EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(B.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, COALESCE(A.OrderPoint, 0) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(B." + PriceFieldInDebitPrice + ",B.DefaultDebitPrice) AS ItemPrice, COALESCE(B.DefaultDepositPrice,0) AS ItemDeposit, UseAlternativeUOM, ChangeLimit, COALESCE(B." + PriceFieldInDebitPrice + ",B.DefaultDebitPrice) AS OriginalPrice, COALESCE(B.PriceLevel1,B.DefaultDebitPrice) AS PriceLevel1, COALESCE(B.PriceLevel2,B.DefaultDebitPrice) AS PriceLevel2, COALESCE(B.PriceLevel3,B.DefaultDebitPrice) AS PriceLevel3, COALESCE(B.PriceLevel4,B.DefaultDebitPrice) AS PriceLevel4, COALESCE(B.PriceLevel5,B.DefaultDebitPrice) AS PriceLevel5, B.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, COALESCE((C.QtyLoc1Case + C.QtyLoc2Case + C.QtyLoc3Case + C.ShelfStockCase) - C.ExchangeQty, 0) AS Inventory, A.OrderPoint AS OrderPoint, COALESCE(A.RBCategoryID, " + CurrencySettings.getMaxCategoryId() + ") AS RBCategoryID, 0 AS IsFreeGood, BuildToQtyDay" + AppMode.getRouteDay() + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(B.SequenceNumber, 0) AS SequenceNumber, B.HierarchyCode AS HierarchyCode " +
                        ", COALESCE(B.ShortDescription,B.ItemCode) AS ShortDescription, B.TaxID1 AS TaxID1, B.MRP AS MRP" +
                        ", COALESCE(PI.ItemCode, '') AS IsB2BProduct" +
                        " FROM RtCurrentRouteBookInf AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber AND A.CustomerID = " + CustomerContext.getCustomerId() +
                        " LEFT JOIN RtCustomerInventory AS C ON A.ItemNumber = C.ItemNumber AND C.VisitKey = " + VisitContext.getVisitKey() +
                        " LEFT OUTER JOIN xdProductImage AS PI ON B.ItemCode = PI.ItemCode");
            } else                                                                      //Case of PricingKey
            {
                substituteItems.put("\\?RouteDay", String.valueOf(AppMode.getRouteDay()));
                substituteItems.put("\\?PricingField", AppUtils.toSqlField(PriceFieldInDebitPrice));
                substituteItems.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                // The key is also spliced into the control join of the query below.
                substituteItems.put("\\?PricingKey", String.valueOf(CustomerContext.getPricingKey()));
                substituteItems.put("\\?CustomerID", String.valueOf(CustomerContext.getCustomerId()));
                substituteItems.put("\\?VisitKey", String.valueOf(VisitContext.getVisitKey()));
                // Table aliases differ from the other builders: C is the route book, B the pricing
                // detail, A the pricing control, D the product and E the inventory, so the date
                // window is written against A. Price is B.DebitPrice, then D's level column, then
                // DefaultDebitPrice, and deposit is DepositPrice, then DefaultDepositPrice, then
                // 0. As with the other pricing-key queries, only items with a detail row under an
                // active control survive the inner join.
                return ("SELECT CAST(1 AS Tinyint) AS TransactionType, C.ItemNumber AS ItemNumber, D.Volume AS Volume, D.ItemCode, EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(D.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, COALESCE(C.OrderPoint, 0) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(B.DebitPrice,D." + PriceFieldInDebitPrice + ",D.DefaultDebitPrice) AS ItemPrice,COALESCE(B.DepositPrice,D.DefaultDepositPrice,0) AS ItemDeposit, UseAlternativeUOM, ChangeLimit, COALESCE(B.DebitPrice,D." + PriceFieldInDebitPrice + ",D.DefaultDebitPrice) AS OriginalPrice, COALESCE(D.PriceLevel1,D.DefaultDebitPrice) AS PriceLevel1, COALESCE(D.PriceLevel2,D.DefaultDebitPrice) AS PriceLevel2, COALESCE(D.PriceLevel3,D.DefaultDebitPrice) AS PriceLevel3, COALESCE(D.PriceLevel4,D.DefaultDebitPrice) AS PriceLevel4, COALESCE(D.PriceLevel5,D.DefaultDebitPrice) AS PriceLevel5, D.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, COALESCE((E.QtyLoc1Case + E.QtyLoc2Case + E.QtyLoc3Case + E.ShelfStockCase) - E.ExchangeQty, 0) AS Inventory, C.OrderPoint AS OrderPoint, COALESCE(C.RBCategoryID, " + CurrencySettings.getMaxCategoryId() + ") AS RBCategoryID, 0 AS IsFreeGood, BuildToQtyDay" + AppMode.getRouteDay() + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(D.SequenceNumber, 0) AS SequenceNumber,D.HierarchyCode AS HierarchyCode" +
                        ", COALESCE(D.ShortDescription,D.ItemCode) AS ShortDescription, D.TaxID1 AS TaxID1, D.MRP AS MRP" +
                        ", COALESCE(PI.ItemCode, '') AS IsB2BProduct" +
                        "  FROM RtCurrentRouteBookInf AS C LEFT JOIN RtPricingDetail AS B ON C.ItemNumber = B.ItemNumber INNER JOIN RtPricingControl AS A ON A.PricingKey = B.PricingKey AND A.PricingKey = " + CustomerContext.getPricingKey() +
                        " AND (((strftime('%Y%m%d', 'now') - strftime('%Y%m%d', A.StartDate)) >= 0 AND (strftime('%Y%m%d', A.EndDate) - strftime('%Y%m%d', 'now')) >= 0) OR (A.StartDate IS NULL AND A.EndDate IS NULL) OR (A.StartDate IS NULL AND (strftime('%Y%m%d', A.EndDate) - strftime('%Y%m%d', 'now')) >= 0) OR ((strftime('%Y%m%d', 'now') - strftime('%Y%m%d', A.StartDate)) >= 0 AND A.EndDate IS NULL)) " +
                        " INNER JOIN RtProduct AS D ON C.ItemNumber = D.ItemNumber AND C.CustomerID = " + CustomerContext.getCustomerId() +
                        " LEFT JOIN RtCustomerInventory AS E ON C.ItemNumber = E.ItemNumber AND E.VisitKey = " + VisitContext.getVisitKey() +
                        " LEFT OUTER JOIN xdProductImage AS PI ON D.ItemCode = PI.ItemCode");
            }
        } catch (final Exception e) {
            // Logs under its own label; afterwards control reaches the null return.
            ErrorLogger.logError("getSqlSalesQty3", e, SalesSqlBuilder.class.getSimpleName());
        } finally {
            // Runs after the returned string is built; the inner catch stops a failure while
            // clearing from overriding that result.
            try {
                substituteItems.clear();
            } catch (final Exception e) {
                ErrorLogger.logError("getSqlSalesQty3 1", e, SalesSqlBuilder.class.getSimpleName());
            }
        }
        // Reached only when building either query threw, so callers must handle null.
        return null;
    }

}
