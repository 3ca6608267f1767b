/*
 * Keeps the figures of the invoice being built in static fields and recomputes them from three
 * sources: the sold lines in InvoiceSales.orderItems, the lines in
 * ReturnsDamages.returnsDamagesList, and the promotion lines. It then writes the finished document
 * into the local database through the application's dbHelper. setHeaderProperties rebuilds the
 * totals, spreads header promotions over the lines through distributePromotion and
 * getConditionDiscount, and fills taxItems. finishInvoice then saves the header first, so the
 * detail, promotion, tax, loyalty and batch rows written after it take
 * TransactionHeader.getTransactionKey(). buildSalesItemQuery and loadSuggestedInvoiceCursor build
 * the product list query, createInvoiceReport renders the printable text, and reset clears the
 * per-invoice state. Most methods log an exception through ErrorLogger and return a default value
 * instead of throwing.
 */
package app.invoice.inventory;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CreditControl;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerInventory;
import app.data.MessageHelper;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesSqlBuilder;
import app.data.SequenceCounter;
import app.data.TaxHelper;
import app.data.TaxSettings;
import app.data.TransactionHeader;
import app.data.VisitSession;
import order.OrderData;
import app.order.TaxDetails;
import model.PromoSummaryItem;
import app.report.DocumentRemover;
import app.report.OrderReportBuilder8;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.forms.invoice.BatchSelection;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Every field except app, context and promoAccumulator is static, so all instances read and write
 * the same invoice figures. A new InvoiceManager does not start from zero; reset or
 * setHeaderProperties has to run to clear the totals before a new document is computed.
 */
public class InvoiceManager {

    /**
     * Copied into both saved headers and, in createInvoiceReport, into the PresoldOrderPrefix
     * report tag; reset sets it back to an empty string.
     */
    public static String fiscalCode;
    public static String routeCode;

    /**
     * Application object cast in the constructor. Its dbHelper runs every query in this class. Its
     * promotion and quota notice strings and its basket totals (totalSales, totalTarget,
     * totalAchieved) are written by the promotion code below.
     */
    public XnappPreSalesMain app;
    public Context context;
    /**
     * Copied unchanged into the header by saveInvoiceHeader and saveMarketDemandHeader; reset
     * leaves it as it is, so the value set through setDocumentSequence carries over to the next
     * invoice.
     */
    public static int documentSequence;
    public static String customerCode = "";
    /**
     * Filled by createInvoiceReport with the text produced by the invoice writer, the same text it
     * saves through DocumentRemover; no other method in this class assigns it.
     */
    public static String suggestQuery = "";
    /**
     * Per instance and zeroed at the start of setHeaderProperties. It collects the surcharge part
     * of header promotions, and getConditionDiscount subtracts it from the base it is given. Its
     * value at any moment therefore depends on which promotions were handled earlier in the same
     * recomputation.
     */
    public double promoAccumulator = 0;
    public static String customerNote = "";
    /**
     * Stored on the header by both save methods and sent to the report as the CostCenterID tag;
     * orderRef goes to ProfitCenterID the same way.
     */
    public static String docRef;
    public static String orderRef;
    public static String transactionNote = "";
    /**
     * Holds a net quantity, not money. setHeaderProperties sets it to sold quantity minus return
     * and damage quantity, and saveMarketDemandHeader stores the total ordered quantity in the
     * same header field.
     */
    public static double netSales;
    /**
     * Sum of the amounts of sold, non-free lines with positive quantity. For route type 1 with
     * credit mode 1, the sales tax total from TaxHelper is added on top before the tax base and
     * amount payable are derived from it.
     */
    public static double itemsTotal;
    /**
     * Read back through getPromoDiscount, saved unsigned as the header's promo discount, and taken
     * off netPayable for route type 1 with credit mode 1. It is assigned only when the minimum
     * discount setting is above zero, and reset is the only place that zeroes it.
     */
    public static double minimumDiscountShare;
    /**
     * Added to the tax base and to netPayable in setHeaderProperties. The only assignment in this
     * class is the zero written by reset.
     */
    public static double adjustmentTotal;
    public static double taxAmount;
    /**
     * Net header discount. It is the sales-side minus the returns-side promotions of types 5 and
     * 6, then the ONI, DT and LP code discounts are added in that order. A negative value means
     * returns-side discounts outweigh sales-side ones.
     */
    public static double discountTotal;
    /**
     * Comma-separated quota codes or plan numbers, matched entry by entry in savePromotionQuotas.
     * setRouteQuotaCodes clears selectionCodes and locationQuotaCodes, setLocationQuotaCodes
     * clears selectionCodes, and resetQuotaCodes clears the other three lists. A list still null
     * when savePromoDetails runs throws inside savePromotionQuotas, and the remaining quota
     * updates for that call are skipped.
     */
    public static String routeQuotaCodes;
    public static String customerQuotaCodes;
    public static String locationQuotaCodes;
    /**
     * Final amount due: line totals plus adjustment, minus returns, exchange and discount, plus
     * tax, with the optional minimum-discount share and rounding applied. It is also stored as the
     * header's starting balance due.
     */
    public static double netPayable;
    public static byte promoType;
    /**
     * reset puts it back to 1, while the other byte fields return to 0; the value is copied to
     * both headers and to the report tags.
     */
    public static byte priceSource;
    public static byte invoiceType;
    public static String basketCode = "";

    public static String deliveryDate;
    /**
     * Amount of return lines of item type 2; exchangeTotal below collects item type 3 lines. For
     * route type 1 with credit mode 1, each also gets its TaxHelper tax total added.
     */
    public static double returnsTotal;
    public static double exchangeTotal;
    public static double roundingAmount;
    public static String selectionCodes;
    public static String noSaleReason;
    /**
     * Sales-side (line type 1) header promotions of types 5 and 6. conditionAmount holds the
     * returns side (line types 2 and 3), and discountTotal starts as the first minus the second.
     */
    public static double conditionDiscount;
    public static double conditionAmount;
    public static byte promoSubtype;
    public static double grossSales;
    public static int batchCount;
    /**
     * Number of sold lines counted minus the number of return and damage lines, so it can be zero
     * or negative when returns outnumber sales.
     */
    public static int lineCount;

    /**
     * Promotion lines of the invoice, cleared by reset. setHeaderProperties and
     * getConditionDiscount turn a null item code into an empty string. They also replace the
     * percentage stored in type 6 lines with the computed amount, and that amount is what
     * savePromoDetails and the quota updates read afterwards.
     */
    public static ArrayList<OrderCalculator.OrderLine> promotions = new ArrayList<>();
    /**
     * One TaxLine per counted sold or returned line. It is filled by setHeaderProperties and
     * emptied in the finally block of saveTrnTaxDetails, so tax rows are written once per
     * recomputation.
     */
    public static ArrayList<TaxDetails.TaxLine> taxItems = new ArrayList<>();
    /**
     * Sold lines first, then returned lines, that passed the quantity and free-flag test in
     * setHeaderProperties; header discounts are spread over them. It is cleared at the start of
     * setHeaderProperties, not by reset.
     */
    public static ArrayList<OrderData.OrderItem> allItems = new ArrayList<>();

    /**
     * Batch quantities written by saveBatchDetails from finishInvoice when the batch mode setting
     * is above zero; reset clears it.
     */
    public static ArrayList<BatchSelection.BatchItem> batchItems = new ArrayList<>();

    public static String getFiscalCode() {
        return fiscalCode;
    }

    public static String getRouteCode() {
        return routeCode;
    }

    public static int getDocumentSequence() {
        return documentSequence;
    }

    public static String getCustomerCode() {
        return customerCode;
    }

    public static String getOrderRef() {
        return orderRef;
    }

    public static String getCustomerNote() {
        return customerNote;
    }

    public static String getRouteQuotaCodes() {
        return routeQuotaCodes;
    }

    public static String getSuggestQuery() {
        return suggestQuery;
    }

    public static double getReturnsTotal() {
        return returnsTotal;
    }

    public static double getExchangeTotal() {
        return exchangeTotal;
    }

    public static double getItemsTotal() {
        return itemsTotal;
    }

    public static int getLineCount() {
        return lineCount;
    }

    public static double getAdjustmentTotal() {
        return adjustmentTotal;
    }

    public static double getNetSales() {
        return netSales;
    }

    public static double getTaxAmount() {
        return taxAmount;
    }

    public static void setSelectionCodes(String selectionCodes) {
        InvoiceManager.selectionCodes = selectionCodes;
    }

    public static void setInvoiceType(byte invoiceType) {
        InvoiceManager.invoiceType = invoiceType;
    }

    /**
     * Clears the selection, location and route lists and keeps the given customer list, so the
     * route and location lists must be set again after this call if they are needed.
     */
    public static void resetQuotaCodes(String customerQuotaCodes) {
        InvoiceManager.selectionCodes = "";
        InvoiceManager.locationQuotaCodes = "";
        InvoiceManager.routeQuotaCodes = "";
        InvoiceManager.customerQuotaCodes = customerQuotaCodes;
    }

    public static void setTransactionNote(String transactionNote) {
        InvoiceManager.transactionNote = transactionNote;
    }

    public static void setNoSaleReason(String noSaleReason) {
        InvoiceManager.noSaleReason = noSaleReason;
    }

    /**
     * The application context has to be an XnappPreSalesMain; anything else makes this cast throw
     * ClassCastException, and no instance is created.
     */
    public InvoiceManager(Context context) {
        this.context = context;
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Makes a single-quoted SQL literal with DatabaseUtils.sqlEscapeString, which doubles inner
     * quotes, so it's becomes 'it''s'. String.valueOf turns null into the text null, so a null
     * value is stored as the string 'null', not as SQL NULL.
     */
    private static String quoted(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Clears the totals, references and lists of the current invoice, including the sold lines
     * held by InvoiceSales and the returns list of ReturnsDamages. Several fields keep their
     * values: customer code, document sequence, notes, quota and selection codes, creditExceeded,
     * taxDeduction, grossSales, batchCount, roundingAmount, conditionDiscount and allItems.
     */
    public static void reset() {
        netSales = 0;
        itemsTotal = 0;
        returnsTotal = 0;
        adjustmentTotal = 0;
        exchangeTotal = 0;
        conditionAmount = 0;
        discountTotal = 0;
        taxAmount = 0;
        netPayable = 0;
        docRef = "";
        orderRef = "";
        promoType = 0;
        promoSubtype = 0;
        // Price source returns to 1, not 0 like the promo and invoice type bytes.
        priceSource = 1;
        invoiceType = 0;
        fiscalCode = "";
        deliveryDate = "";
        minimumDiscountShare = 0;
        basketCode = "";
        taxItems.clear();
        promotions.clear();
        // These lists belong to the sale and returns screens; clearing them here empties what
        // those screens show as well as what setHeaderProperties reads.
        InvoiceSales.orderItems.clear();
        ReturnsDamages.returnsDamagesList.clear();
        batchItems.clear();

        lineCount = 0;
    }

    public static void setFlagEnabled(boolean flag) {
    }

    // Set when the invoice total is above the customer's remaining credit
    public static byte creditExceeded;

    public static void setCreditExceeded(byte creditExceeded) {
        InvoiceManager.creditExceeded = creditExceeded;
    }

    // Tax taken off the line tax when tax adjustment is on
    public static double taxDeduction;

    public static double getTaxDeduction() {
        return taxDeduction;
    }

    public static void setShortFlag(short i) {
    }

    public static void setMode(byte mode) {
    }

    public static double getDiscountTotal() {
        return discountTotal;
    }

    public static void setBasketCode(String basketCode) {
        InvoiceManager.basketCode = basketCode;
    }

    public static double getNetPayable() {
        return netPayable;
    }

    public static String getSelectionCodes() {
        return selectionCodes;
    }

    /**
     * Clears only selectionCodes, so the route and customer quota lists stay as they were.
     */
    public static void setLocationQuotaCodes(String locationQuotaCodes) {

        InvoiceManager.selectionCodes = "";
        InvoiceManager.locationQuotaCodes = locationQuotaCodes;

    }

    public static void setRoundingAmount(double roundingAmount) {
        InvoiceManager.roundingAmount = roundingAmount;
    }


    public static String getDocRef() {
        return docRef;
    }

    public static void setPriceSource(byte priceSource) {
        InvoiceManager.priceSource = priceSource;
    }

    public static byte getInvoiceType() {
        return invoiceType;
    }

    public static void setDeliveryDate(String deliveryDate) {
        InvoiceManager.deliveryDate = deliveryDate;
    }

    public static String getCustomerQuotaCodes() {
        return customerQuotaCodes;
    }

    public static void setFiscalCode(String fiscalCode) {
        InvoiceManager.fiscalCode = fiscalCode;
    }

    public static String getTransactionNote() {
        return transactionNote;
    }

    public static void setDocumentSequence(int documentSequence) {
        InvoiceManager.documentSequence = documentSequence;
    }

    public static String getNoSaleReason() {
        return noSaleReason;
    }

    public static void setCustomerCode(String customerCode) {
        InvoiceManager.customerCode = customerCode;
    }

    /**
     * This returns minimumDiscountShare, which setHeaderProperties fills with the minimum-discount share
     * of discountTotal. getReturnsTotal reads returnsTotal instead.
     */
    public static double getPromoDiscount() {
        return minimumDiscountShare;
    }

    public static String getBasketCode() {
        return basketCode;
    }

    public static byte getPromoType() {
        return promoType;
    }

    public static byte getPromoSubtype() {
        return promoSubtype;
    }

    /**
     * Clears selectionCodes and locationQuotaCodes before storing the route list, so when both
     * route and location lists are needed the location list has to be set after this call.
     */
    public static void setRouteQuotaCodes(String routeQuotaCodes) {
        InvoiceManager.selectionCodes = "";
        InvoiceManager.locationQuotaCodes = "";
        InvoiceManager.routeQuotaCodes = routeQuotaCodes;
    }

    public static String getLocationQuotaCodes() {
        return locationQuotaCodes;
    }

    public static int getBatchCount() {
        return batchCount;
    }

    public static double getGrossSales() {
        return grossSales;
    }

    public static double getRoundingAmount() {
        return roundingAmount;
    }

    public static byte getPriceSource() {
        return priceSource;
    }

    public static String getDeliveryDate() {
        return deliveryDate;
    }


    /**
     * Copies the current static totals into a new TransactionHeader and saves it.
     * setHeaderProperties should run first so the totals are current. The document number is the
     * counter plus one, and the counter itself is not advanced here. A failure is logged and
     * swallowed, so finishInvoice still goes on to write detail rows afterwards.
     */
    public void saveInvoiceHeader(int transactionType) {
        try {
            TransactionHeader transactionHeader = new TransactionHeader(context);
            transactionHeader.setTransactionType(transactionType);
            // Type 10 takes its number and prefix from the presold counter, and any other type
            // from the invoice counter. With a presold counter of 41 the header is numbered 42.
            if (transactionType == 10) {
                transactionHeader.setDocumentNumber(SequenceCounter.getPresoldSequence() + 1);
                transactionHeader.setDocumentPrefix(SequenceCounter.getPresoldPrefix());
            } else {
                transactionHeader.setDocumentNumber(SequenceCounter.getInvoiceSequence() + 1);
                transactionHeader.setDocumentPrefix(SequenceCounter.getInvoicePrefix());
            }
            transactionHeader.setDocumentSequence(getDocumentSequence());
            transactionHeader.setCustomerCode(getCustomerCode());
            transactionHeader.setNetSales(getNetSales());
            transactionHeader.setItemsTotal(getItemsTotal());
            transactionHeader.setReturnsTotal(getReturnsTotal());
            transactionHeader.setExchangeTotal(getExchangeTotal());
            transactionHeader.setAdjustmentTotal(getAdjustmentTotal());
            // Tax is stored without its sign, so -3.20 is saved as 3.20.
            transactionHeader.setTaxAmount(Math.abs(getTaxAmount()));
            // Gross adds back the discount without its sign. With grossSales at 0, a discountTotal
            // of -15 and one of 15 both give 15.
            transactionHeader.setGrossSales(getGrossSales() + Math.abs(getDiscountTotal()));
            transactionHeader.setNetPayable(getNetPayable());
            // the balance due starts at the amount payable; the customer's payment type (as an order's header)
            transactionHeader.setBalanceDueAmount(getNetPayable());
            transactionHeader.setPaymentType(CustomerInfo.getPaymentType());
            transactionHeader.setDocRef(getDocRef());
            transactionHeader.setOrderRef(getOrderRef());
            transactionHeader.setTransactionNote(getTransactionNote());
            transactionHeader.setCustomerNote(getCustomerNote());
            transactionHeader.setDivisionId(CreditControl.getDivisionId());
            transactionHeader.setFiscalDate(RouteSession.getFiscalDate());
            transactionHeader.setInvoiceType(getInvoiceType());
            transactionHeader.setPromoSubtype(getPromoSubtype());
            transactionHeader.setPriceSource(getPriceSource());
            transactionHeader.setBasketCode(getBasketCode());
            transactionHeader.setDeliveryDate(getDeliveryDate());
            transactionHeader.setFiscalCode(getFiscalCode());
            transactionHeader.setBatchCount(getBatchCount());
            // getPromoDiscount returns minimumDiscountShare, which is saved here without its sign.
            transactionHeader.setPromoDiscount(Math.abs(getPromoDiscount()));
            transactionHeader.setLineCount(getLineCount());
            transactionHeader.setCustomerId(CustomerInfo.getCustomerId());
            transactionHeader.setRemarks("");
            transactionHeader.save("");
        } catch (Exception ex) {
            ErrorLogger.logError("saveInvoiceHeader", ex, InvoiceManager.class.getSimpleName());
        }
    }


    /**
     * Returns a SELECT over RtProduct for the current customer, in one of six forms chosen by
     * authorized list key, exclusion key and pricing key. Each form gives the same column names
     * with zero placeholders for the quantity and amount columns. Each leaves out items listed in
     * RtCurrentRouteBookInf for the customer. The text is built by concatenation; only the
     * division filter goes through a named template. On an exception it returns whatever text was
     * built so far, which may be empty.
     */
    public final String buildSalesItemQuery() {
        String sqlText = "";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            int authorizedListKey = CustomerInfo.getAuthorizedListKey();
            int pricingKey = CustomerInfo.getPricingKey();
            byte priceLevel = CustomerInfo.getPriceLevel();
            String exclusionKey = CustomerInfo.getExclusionKey();
            String priceColumn;
            // Price level 0 reads DefaultDebitPrice and any other level reads the column
            // PriceLevel followed by the level, so level 3 gives PriceLevel3. AppUtils.priceColumn
            // shapes that name before it enters the SQL.
            if (priceLevel == 0) {
                priceColumn = "DefaultDebitPrice";
            } else {
                priceColumn = "PriceLevel" + priceLevel;
            }
            // With no authorized list, the exclusion key picks the branch. A non-empty key is
            // placed inside IN (...), so it holds a comma-separated list of exclusion keys.
            if (authorizedListKey == 0) {
                if ("".equals(exclusionKey)) {
                    if (pricingKey != 0) {
                        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                        params.put("\\?PricingField", AppUtils.priceColumn(priceColumn));
                        params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                        params.put("\\?PricingKey", String.valueOf(pricingKey));
                        params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                        // With a pricing key, price falls back from the pricing detail price to
                        // the level column to DefaultDebitPrice, and the LEFT OUTER JOIN keeps
                        // products that have no RtPricingDetail row. The route day is built into
                        // an alias, so day 3 yields a zero column named BuildToQtyDay3.
                        sqlText = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.ItemCode, P.EANNumber, " +
                                "P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, " +
                                "P.CategoryCode2, " + " P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, " +
                                "P.CategoryCode6, " + "P.CategoryCode7, P.CategoryCode8,  " +
                                "P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, " +
                                "P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS " +
                                "ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice," +
                                AppUtils.priceColumn(priceColumn) + ",P.DefaultDebitPrice) AS ItemPrice, " +
                                "COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, " +
                                "P.ChangeLimit, COALESCE(PD.DebitPrice," + AppUtils.priceColumn(priceColumn) + ",P.DefaultDebitPrice) AS " +
                                "OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                                "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE" +
                                "(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, " +
                                "P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, " +
                                "CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS " +
                                "OrderPoint, " +
                                CurrencySettings.getMaxCategoryId() + " AS RBCategoryID, 0 AS IsFreeGood, " +
                                "CAST(0 AS FLOAT) AS BuildToQtyDay" + RouteSession.getRouteDay() +
                                " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  " +
                                "CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS " +
                                "IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                                "P.HierarchyCode " +
                                " AS HierarchyCode " +
                                ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP " +
                                "FROM RtProduct AS P " +
                                "LEFT OUTER JOIN RtPricingDetail AS PD ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = " + pricingKey + " " +
                                "WHERE P.IsActive = 1 AND P.MobileStatus = 1  AND  P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) " +
                                "AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = " + CustomerInfo.getCustomerId() + "))";

                    } else {

                        // Without a pricing key there is no join. Price falls back from the level
                        // column to DefaultDebitPrice, and deposit from DefaultDepositPrice to 0.
                        sqlText = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.ItemCode, P.EANNumber, " +
                                "P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, " +
                                "P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, " +
                                "P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, " +
                                "P.CategoryCode8,  P.CategoryCode9,  P.HierarchyID1, P.HierarchyID2, " +
                                "P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, " +
                                "P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, " +
                                "COALESCE(" + AppUtils.priceColumn(priceColumn) + ",P.DefaultDebitPrice) AS ItemPrice, " +
                                "COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, " +
                                "P.ChangeLimit, COALESCE(" + AppUtils.priceColumn(priceColumn) + ",P.DefaultDebitPrice) AS OriginalPrice, " +
                                "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                                "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, " +
                                "P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion," +
                                " 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint," +
                                CurrencySettings.getMaxCategoryId() +
                                " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay" +
                                RouteSession.getRouteDay() + ", " +
                                "CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  " +
                                "CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, " +
                                "COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                                "P.HierarchyCode AS HierarchyCode " +
                                ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                                "P.TaxID1 AS TaxID1, " +
                                "P.MRP AS MRP " +
                                " FROM RTPRODUCT AS P " +
                                " WHERE P.IsActive = 1 " +
                                "AND P.MobileStatus = 1  AND P.IsBUOM = 1 " +
                                "AND (P.ITEMTYPECODE = 1 OR P.ITEMTYPECODE = 2) " +
                                "AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = " + CustomerInfo.getCustomerId() + "))";
                    }
                } else {
                    // Exclusion branch: items in RtExclusionItem under the given keys are dropped.
                    // Neither exclusion form tests MobileStatus, while the other four keep only
                    // products with MobileStatus 1.
                    if (pricingKey != 0) {
                        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                        params.put("\\?PricingField", AppUtils.priceColumn(priceColumn));
                        params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                        params.put("\\?PricingKey", String.valueOf(pricingKey));
                        params.put("\\?ExclusionKey", exclusionKey);
                        params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));

                        sqlText = "SELECT CAST(1 AS Tinyint) AS TransactionType, " +
                                "P.ItemNumber, P.ItemCode, P.EANNumber, " +
                                "P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, " +
                                "P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, " +
                                "P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, " +
                                "P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, " +
                                "P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, " +
                                "P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost," +
                                "CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS " +
                                "SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice,"
                                + AppUtils.priceColumn(priceColumn) +
                                ",P.DefaultDebitPrice) AS ItemPrice, " +
                                "COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, " +
                                "P.UseAlternativeUOM, " +
                                "P.ChangeLimit, COALESCE(PD.DebitPrice," + AppUtils.priceColumn(priceColumn) +
                                ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS " +
                                "PriceLevel1, " +
                                "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS " +
                                "PriceLevel3, " +
                                "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS " +
                                "PriceLevel5, " +
                                "P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS " +
                                "ItemTotalPromotion, 0 AS PriceChgIndicator," +

                                "CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint, " +
                                CurrencySettings.getMaxCategoryId() +
                                " AS RBCategoryID, 0 AS IsFreeGood," +
                                "CAST(0 AS FLOAT) AS BuildToQtyDay" +
                                RouteSession.getRouteDay() + " , " +

                                "CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  " +

                                "CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 " +
                                "AS " +
                                "IsPromoEnabled," +
                                " COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                                "P.HierarchyCode " +
                                " AS HierarchyCode " +
                                ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                                "P.TaxID1 AS TaxID1, " +
                                "P.MRP AS MRP " +
                                " FROM RtProduct AS P LEFT JOIN RtPricingDetail AS PD  ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = " + pricingKey + " WHERE P.IsActive = 1 " +
                                "AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND " +
                                "(P.ItemNumber NOT IN(SELECT ItemNumber FROM RtExclusionItem WHERE  ExclusionKey IN (" + exclusionKey + "))) " +
                                "AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = " + CustomerInfo.getCustomerId() + "))";

                    } else {

                        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                        params.put("\\?PricingField", AppUtils.priceColumn(priceColumn));
                        params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                        params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                        params.put("\\?ExclusionKey", exclusionKey);

                        // Exclusion branch without a pricing key: same exclusion subquery, with
                        // the price fallback of the plain no-pricing form.
                        sqlText = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.ItemCode, " +
                                "P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                                "P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, " +
                                "P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, " +
                                "P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, " +
                                "P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, " +
                                "P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS " +
                                "UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, " +
                                "CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(" +
                                AppUtils.priceColumn(priceColumn) +
                                ",P.DefaultDebitPrice) AS ItemPrice,COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, " +
                                "COALESCE(" + AppUtils.priceColumn(priceColumn) + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1," +
                                "P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3," +
                                "P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5," +
                                "P.DefaultDebitPrice) AS " +

                                "PriceLevel5, P.Weight AS ItemWeight,P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS " +
                                "ItemTotalPromotion,0 AS PriceChgIndicator," +

                                "CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint," +
                                CurrencySettings.getMaxCategoryId() +
                                " AS RBCategoryID, 0 AS IsFreeGood," +
                                "CAST(0 AS FLOAT) AS BuildToQtyDay" +
                                RouteSession.getRouteDay() + " , " +

                                "CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  " +

                                "CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 " +
                                "AS " +
                                "IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode, " +
                                "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP " +
                                "FROM RtProduct AS P WHERE P.IsActive = 1 AND P.IsBUOM = 1 " +
                                "AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN" +
                                " (SELECT ItemNumber FROM RtExclusionItem WHERE ExclusionKey IN (" + exclusionKey + "))) " +
                                "AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = " + CustomerInfo.getCustomerId() + "))";

                    }
                }
            } else {
                // With an authorized list, the INNER JOIN on RtAuthorizedItemDetail keeps only
                // items on that list, while the pricing key still supplies the first-choice price
                // and deposit.
                if (pricingKey != 0) {
                    params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                    params.put("\\?PricingField", AppUtils.priceColumn(priceColumn));
                    params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                    params.put("\\?PricingKey", String.valueOf(pricingKey));
                    params.put("\\?AuthorizedItemListKey", String.valueOf(authorizedListKey));
                    params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));

                    sqlText = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.ItemCode, P.EANNumber, " +
                            "P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, " +
                            "P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, " +
                            "P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, " +
                            "P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, " +
                            "P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, " +
                            "P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, " +
                            "CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice," + AppUtils.priceColumn(priceColumn) +
                            ",P.DefaultDebitPrice) AS ItemPrice, " +
                            "COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, " +
                            "P.ChangeLimit, COALESCE(PD.DebitPrice," + AppUtils.priceColumn(priceColumn) +
                            ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE" +
                            "(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE" +
                            "(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                            "P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, " +
                            "CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory," +
                            "CAST(0 AS FLOAT) AS OrderPoint, " + CurrencySettings.getMaxCategoryId() +
                            " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay" +
                            RouteSession.getRouteDay() +
                            " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS " +
                            "FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                            "P.HierarchyCode " +
                            " AS HierarchyCode " +
                            ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP  " +
                            "FROM RtProduct AS P LEFT JOIN RtPricingDetail AS PD  ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = " + pricingKey + "  INNER JOIN RtAuthorizedItemDetail AS AI ON P.ItemNumber = AI.ItemNumber " +
                            "WHERE AuthorizedItemListKey = " + authorizedListKey + " AND P.IsActive = 1 AND P.MobileStatus = 1  AND P.IsBUOM = 1 " +
                            "AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = " + CustomerInfo.getCustomerId() + "))";
                } else {

                    params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                    params.put("\\?PricingField", AppUtils.priceColumn(priceColumn));
                    params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                    params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                    params.put("\\?AuthorizedItemListKey", String.valueOf(authorizedListKey));

                    // Without a pricing key the query starts from RtAuthorizedItemDetail and takes
                    // ItemNumber from it. The inner join makes it equal to the product's number,
                    // so the column carries the same value as in the other forms.
                    sqlText = "SELECT CAST(1 AS Tinyint) AS TransactionType, " +
                            "AI.ItemNumber, " +
                            "P.ItemCode, P.EANNumber, " +
                            "P.ItemDescription, P.ItemDescriptionA, " +
                            "P.CategoryCode1, P.CategoryCode2, " +
                            "P.CategoryCode3, P.CategoryCode4, " +
                            "P.CategoryCode5, P.CategoryCode6, " +
                            "P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, " +
                            "P.HierarchyID1, P.HierarchyID2, P.IsBUOM, " +
                            "P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, " +
                            "COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, " +
                            "CAST(0 AS FLOAT) AS AlternativeQty, " +
                            "COALESCE(" + AppUtils.priceColumn(priceColumn) + ",P.DefaultDebitPrice) AS ItemPrice, " +
                            "COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, " +
                            "P.UseAlternativeUOM, P.ChangeLimit, COALESCE(" + AppUtils.priceColumn
                            (priceColumn) + ",P.DefaultDebitPrice) AS " +
                            "OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                            "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                            "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                            "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                            "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                            "P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, " +
                            "CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint," +
                            CurrencySettings.getMaxCategoryId() +
                            " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay" +
                            RouteSession.getRouteDay() + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  " +
                            "CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS " +
                            "IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode " +
                            ", COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            "P.TaxID1 AS TaxID1, P.MRP AS MRP " +
                            " FROM RtAuthorizedItemDetail AS AI " +
                            "INNER JOIN RtProduct AS P ON AI.ItemNumber = P.ItemNumber  " +
                            "WHERE P.IsActive = 1 AND P.MobileStatus = 1 AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (AI.AuthorizedItemListKey = " + authorizedListKey + ") AND " +
                            "(P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = " + CustomerInfo.getCustomerId() + "))";
                }
            }

            // The division filter is appended only in division filter mode 1, and then either when
            // no filter text is set, or when filter text is set and the customer status is 1. Mode
            // 1 with filter text present and status 0 leaves the query unfiltered.
            if ((AppSettings.getDivisionFilterMode() == 1) && ((!AppSettings.getDivisionFilter().trim().equals("")) &&
                    (CustomerInfo.getCustomerStatus() == 1) || AppSettings.getDivisionFilter().trim().equals(""))) {
                // Drops the branch values so the division template is filled only from
                // ?DivisionID.
                params.clear();
                params.put("\\?DivisionID", String.valueOf(CreditControl.getDivisionId()));

                sqlText = sqlText + " " +
                        this.app.dbHelper.getSqlTextWithParams("clsOrderTransaction_DivisionFilter", params);

            }
        } catch (Exception ex) {
            ErrorLogger.logError("getProductSalesItemList", ex, InvoiceManager.class.getSimpleName());
        } finally {
            params.clear();
        }
        return sqlText;
    }

    /**
     * Puts suggested-sales rows from SalesSqlBuilder in front of the product list with UNION, adds
     * CategoryQueries' order filter and runs the result. Sales type 0 gives the product list
     * alone. With flag 0, or when a search filter is set, sales type 1 uses the inventory-flag
     * pair when the customer inventory is updated and the sales-quantity query otherwise. With a
     * nonzero flag and no search filter, distributor rows come first. Returns null on error; the
     * caller owns the cursor.
     */
    public Cursor loadSuggestedInvoiceCursor(int flag) {
        Cursor cursor = null;
        try {
            String sqlsales = "";
            String sqlAll = "";
            StringBuilder stringBuilder = null;
            byte salesType = CustomerInfo.getSalesType();
            SalesSqlBuilder sqlBuilder = new SalesSqlBuilder(context);
            if (salesType != 0) {
                if (flag == 0) {
                    if (salesType == 1 && CustomerInventory.isInventoryUpdated()) {
                        String sqlFlagTrue = sqlBuilder.getSqlSalesDetailsInvFlagTrue();
                        // UNION is appended only after a non-empty part, so an empty first query
                        // does not leave a stray UNION in front of the second one.
                        if (sqlFlagTrue != null && !sqlFlagTrue.equals("")) {
                            sqlFlagTrue = sqlFlagTrue + " UNION ";
                        }
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(sqlFlagTrue);
                        stringBuilder.append(sqlBuilder.getSqlSalesDetailsInvFlagFalse());
                        sqlsales = stringBuilder.toString();
                    } else {
                        if (salesType == 1) {
                            sqlsales = sqlBuilder.getSqlSalesQuantity();
                        }
                    }
                } else {
                    //No search filter
                    if ("".equals(CustomerInfo.getSearchFilter())) {
                        String sqlDSTTrue = sqlBuilder.getDistributorSalesDetails();
                        if (sqlDSTTrue != null && !sqlDSTTrue.equals("")) {
                            sqlDSTTrue = sqlDSTTrue + " UNION ";
                        }
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(sqlDSTTrue);
                        stringBuilder.append(sqlBuilder.getSqlSalesDetailsInvFlagFalse());
                        sqlsales = stringBuilder.toString();
                    } else {
                        if (salesType == 1 && CustomerInventory.isInventoryUpdated()) {
                            String sqlFlagTrue = sqlBuilder.getSqlSalesDetailsInvFlagTrue();
                            if (sqlFlagTrue != null && !sqlFlagTrue.equals("")) {
                                sqlFlagTrue = sqlFlagTrue + " UNION ";
                            }
                            stringBuilder = new StringBuilder();
                            stringBuilder.append(sqlFlagTrue);
                            stringBuilder.append(sqlBuilder.getSqlSalesDetailsInvFlagFalse());
                            sqlsales = stringBuilder.toString();
                        } else {
                            if (salesType == 1) {
                                sqlsales = sqlBuilder.getSqlSalesQuantity();
                            }
                        }
                    }
                }
            }

            // Same rule before the product list: with no suggested rows the query is the product
            // list alone.
            if (sqlsales != null && !sqlsales.equals("")) {
                sqlsales = sqlsales + " UNION ";
            }
            sqlAll = sqlsales + buildSalesItemQuery();
            if (sqlAll != null && !sqlAll.equals("")) {
                // The order filter goes after the last SELECT, so it follows the whole union
                // rather than one part of it.
                sqlAll = sqlAll + " " + CategoryQueries.getOrderFilter(context);
                cursor = this.app.dbHelper.rawQuery(sqlAll, null);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("createInvoiceFromSuggestSales", ex, InvoiceManager.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * In loyalty mode 1, saves a type 8 header and its detail rows from the sold lines, then
     * advances the loyalty counter in memory and through SequenceCounter.incrementSequence. The
     * header is saved first so the rows take its key. With a counter of 7 the header is numbered 8
     * and the counter becomes 8.
     */
    public void saveLoyaltyHeader() {
        if (AppSettings.getLoyaltyMode() == 1) {
            saveMarketDemandHeader();
            saveCstTrnDetails(InvoiceSales.orderItems, 8);
            SequenceCounter.setLoyaltySequence(SequenceCounter.getLoyaltySequence() + 1);
            SequenceCounter.incrementSequence(context, "LoyaltyPrefix");

        }
    }

    /**
     * Saves a type 8 header whose figures come from ordered quantities, not delivered ones;
     * returns, exchange, adjustment, tax, gross and promo discount are written as 0. Lines ordered
     * 3 at 2.50 and 2 at 4.00 give netSales 5, and itemsTotal and netPayable 15.50. Its number is
     * the loyalty counter plus one, and saveLoyaltyHeader advances the counter after it.
     */
    public final void saveMarketDemandHeader() {
        try {
            TransactionHeader transactionHeader = new TransactionHeader(context);
            transactionHeader.setTransactionType(8);
            transactionHeader.setDocumentNumber(SequenceCounter.getLoyaltySequence() + 1);
            transactionHeader.setDocumentPrefix(SequenceCounter.getLoyaltyPrefix());
            transactionHeader.setDocumentSequence(getDocumentSequence());
            transactionHeader.setCustomerCode(getCustomerCode());

            transactionHeader.setReturnsTotal(0);
            transactionHeader.setExchangeTotal(0);
            transactionHeader.setAdjustmentTotal(0);
            transactionHeader.setTaxAmount(0);
            transactionHeader.setGrossSales(0);

            double orderQtyVal = 0;
            double orderAmtVal = 0;
            for (OrderData.OrderItem orderDetails : InvoiceSales.orderItems) {
                // Lines with zero or negative ordered quantity add nothing; free lines are not
                // excluded here, unlike in setHeaderProperties.
                if (orderDetails.getOrderedQuantity() > 0) {
                    orderQtyVal = orderQtyVal + orderDetails.getOrderedQuantity();
                    orderAmtVal = orderAmtVal + (orderDetails.getOrderedQuantity() * (orderDetails.getPrice()));
                }
            }
            transactionHeader.setItemsTotal(orderAmtVal);
            transactionHeader.setNetSales(orderQtyVal);
            transactionHeader.setNetPayable(orderAmtVal);

            transactionHeader.setDocRef(getDocRef());
            transactionHeader.setOrderRef(getOrderRef());
            transactionHeader.setTransactionNote(getTransactionNote());
            transactionHeader.setCustomerNote(getCustomerNote());
            transactionHeader.setDivisionId(CreditControl.getDivisionId());
            transactionHeader.setFiscalDate(RouteSession.getFiscalDate());
            transactionHeader.setInvoiceType(getInvoiceType());
            transactionHeader.setPromoSubtype(getPromoSubtype());
            transactionHeader.setPriceSource(getPriceSource());
            transactionHeader.setBasketCode(getBasketCode());
            transactionHeader.setDeliveryDate(getDeliveryDate());
            transactionHeader.setFiscalCode(getFiscalCode());
            transactionHeader.setBatchCount(getBatchCount());
            transactionHeader.setPromoDiscount(0);
            transactionHeader.setLineCount(getLineCount());
            transactionHeader.setCustomerId(CustomerInfo.getCustomerId());
            transactionHeader.setRemarks("");
            transactionHeader.save("");
        } catch (Exception ex) {
            ErrorLogger.logError("saveMarketDemandHeader", ex, InvoiceManager.class.getSimpleName());
        }

    }


    /**
     * Runs SalesSqlBuilder's presold-order query when it returns non-empty text; otherwise, or on
     * error, the result is null. The caller owns and closes the cursor.
     */
    public Cursor createPresoldOrderCursor() {
        Cursor cursor = null;
        try {
            SalesSqlBuilder sqlBuilder = new SalesSqlBuilder(context);
            String sqlAll = sqlBuilder.getInvoiceFromPresoldOrder();
            if (sqlAll != null && sqlAll.length() > 0) {
                cursor = this.app.dbHelper.rawQuery(sqlAll, null);
            }
            InvoiceManager.setFlagEnabled(true);
            InvoiceManager.setMode((byte) 2);
        } catch (Exception ex) {
            ErrorLogger.logError("createInvoicePresoldOrder", ex, InvoiceManager.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Writes the document in a fixed order: header, detail lines, promotion rows with quota
     * updates, then tax rows. Loyalty follows only for type 2, and batches only when the batch
     * mode setting is above 0. Each step catches its own exceptions, so one failing step does not
     * stop the later ones. taxItems must have been filled by setHeaderProperties and is empty
     * afterwards. A second call for the same invoice adds the quota amounts again.
     */
    public void finishInvoice(int transactionType) {
        try {
            saveInvoiceHeader(transactionType);
            saveCstTrnDetails(InvoiceSales.orderItems, transactionType);
            savePromoDetails();
            saveTrnTaxDetails();
            if (transactionType == 2) {
                saveLoyaltyHeader();
            }
            if (AppSettings.getBatchMode() > 0) {
                saveBatchDetails(batchItems);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("invoiceDone", ex, InvoiceManager.class.getSimpleName());
        }
    }

    /**
     * Writes one RtCstTrnDetail row per line. Types 2 and 10 need a positive delivered quantity
     * and type 8 a positive ordered quantity; other transaction types write nothing. The item type
     * goes into the TransactionType column, and each row takes
     * TransactionHeader.getTransactionKey(), so the header has to be saved before this runs.
     */
    public final void saveCstTrnDetails(ArrayList<OrderData.OrderItem> orderItems, int transactionType) {
        double itemPrice = 0;
        try {
            for (OrderData.OrderItem orderDetails : orderItems) {
                // Item type 2 lines store PriceLevel2 and type 3 lines PriceLevel3 as ItemPrice.
                // This chosen price is used only by the type 2 and 10 rows; type 8 rows store
                // getPrice().
                itemPrice = orderDetails.getPrice();
                if (orderDetails.getItemType().equals(String.valueOf(2))) {
                    itemPrice = orderDetails.getPriceLevel2();
                } else if (orderDetails.getItemType().equals(String.valueOf(3))) {
                    itemPrice = orderDetails.getPriceLevel3();
                }
                if (transactionType == 2 || transactionType == 10) {
                    if (orderDetails.getQuantity() > 0) {
                        double exciseAmount = orderDetails.getExciseAmount();
                        // A positive excise amount has the line's first tax amount taken off, so
                        // excise 12 and tax 2 store 10. Zero or negative excise is stored as it
                        // is.
                        if (exciseAmount > 0) {
                            exciseAmount = exciseAmount - orderDetails.getTaxAmount1();
                        }
                        String query = "INSERT INTO RtCstTrnDetail " +
                                "( LocationID, RouteKey, VisitKey, TransactionKey," +
                                "TransactionType, ItemNumber, ItemQuantity, " +
                                "AlternativeQty, UnitCost, ItemPrice, " +
                                "ItemDeposit,ItemTotalPromotion, ItemExciseTax, " +
                                "PriceChgIndicator, IsFreeGood, DisplayItemQuantity, " +
                                "ItemTaxAmount1, MRP) VALUES ( " +
                                RouteSession.getLocationNumber() + ", " +
                                RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " +
                                TransactionHeader.getTransactionKey() + ", " +
                                orderDetails.getItemType() + "," +
                                orderDetails.getItemNumber() + "," + orderDetails.getQuantity() + "," +
                                orderDetails.getAltQuantity() + "," + orderDetails.getUnitCost() + "," +
                                itemPrice + ", " + orderDetails.getDeposit() +
                                "," + orderDetails.getTotalPromotion() + "," +
                                exciseAmount + "," + orderDetails.getPriceChgIndicator() +
                                "," + orderDetails.getFreeFlag() + ", " + quoted(orderDetails.getDisplayText()) + ", " +
                                orderDetails.getTaxAmount1() + ", " +
                                orderDetails.getMrp() + ")";
                        this.app.dbHelper.execute(query);
                        // With UOM detail on, UomHelper splits the line into per-unit rows and
                        // only positive unit quantities are written. SuggestQty in these rows
                        // holds the parent line's quantity, while price, cost, promotion, excise
                        // and tax come from the unit row.
                        if (AppSettings.isUomDetailEnabled() == 1) {
                            ArrayList<OrderData.OrderItem> orderUomItems = UomHelper.getUomItems(context, orderDetails);
                            for (OrderData.OrderItem orderItemUom : orderUomItems) {
                                double uomQty = orderItemUom.getQuantity();
                                if (uomQty > 0) {
                                    query = "INSERT INTO RtCstTrnDetailUOM " +
                                            "( LocationID, RouteKey, VisitKey, TransactionKey," +
                                            "TransactionType, ItemNumber, ItemQuantity, " +
                                            "AlternativeQty, UnitCost, ItemPrice, " +
                                            "ItemDeposit, ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, " +
                                            "IsFreeGood, DisplayItemQuantity, " +
                                            "SuggestQty, ItemTaxAmount1, MRP) VALUES ( " +
                                            RouteSession.getLocationNumber() + ", " +
                                            RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " +
                                            TransactionHeader.getTransactionKey() + ", " +
                                            orderDetails.getItemType() + ", " + orderItemUom.getItemNumber() + ", " +
                                            uomQty + ", " + orderDetails.getAltQuantity() + ", " +
                                            orderItemUom.getUnitCost() + ", " + orderItemUom.getPrice() +
                                            ", " + orderDetails.getDeposit() + ", " +
                                            orderItemUom.getTotalPromotion() + "," + "" +
                                            orderItemUom.getExciseAmount() + ", " +
                                            orderDetails.getPriceChgIndicator() + ", " +
                                            orderDetails.getFreeFlag() + ", " +
                                            quoted(orderDetails.getDisplayText()) + ", " +
                                            orderDetails.getQuantity() + ", " +
                                            orderItemUom.getTaxAmount1() + ", " +
                                            orderDetails.getMrp() + ")";
                                    this.app.dbHelper.execute(query);
                                }
                            }
                        }
                    }
                }

                if (transactionType == 8) {
                    if (orderDetails.getOrderedQuantity() > 0) {
                        // SuggestQty is ordered minus delivered, so 10 ordered and 6 delivered
                        // gives 4.
                        double suggestQty = (orderDetails.getOrderedQuantity() - orderDetails.getQuantity());
                        double exciseAmount = orderDetails.getExciseAmount();
                        if (exciseAmount > 0) {
                            exciseAmount = exciseAmount - orderDetails.getTaxAmount1();
                        }

                        String query = "INSERT INTO RtCstTrnDetail " +
                                "( LocationID, RouteKey, VisitKey, TransactionKey," +
                                "TransactionType, ItemNumber, ItemQuantity, " +
                                "AlternativeQty, UnitCost, ItemPrice, " +
                                "ItemDeposit,ItemTotalPromotion, ItemExciseTax, " +
                                "PriceChgIndicator, IsFreeGood, DisplayItemQuantity, " +
                                "SuggestQty, ItemTaxAmount1, MRP) VALUES ( " +
                                RouteSession.getLocationNumber() + ", " + RouteSession.getRouteKey() + ", " +
                                VisitSession.getVisitKey() + ", " +
                                TransactionHeader.getTransactionKey() + "," +
                                orderDetails.getItemType() + "," +
                                orderDetails.getItemNumber() + "," +
                                orderDetails.getOrderedQuantity() + "," + orderDetails.getAltQuantity() + "," +
                                orderDetails.getUnitCost() + "," + orderDetails.getPrice() + ", " +
                                orderDetails.getDeposit() + "," + orderDetails.getTotalPromotion() +
                                "," + exciseAmount + "," + orderDetails.getPriceChgIndicator() + "," +
                                orderDetails.getFreeFlag() + ", " + quoted(orderDetails.getDisplayText()) +
                                "," + suggestQty + ", " +
                                orderDetails.getTaxAmount1() + ", " +
                                orderDetails.getMrp() + ")";
                        this.app.dbHelper.execute(query);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("setCstTrnDetail", ex, InvoiceManager.class.getSimpleName());
        }
    }

    /**
     * Writes detail rows for returned lines with positive quantity, then the promotion rows with
     * quota updates and the tax rows. Unlike saveCstTrnDetails, the price-level swap applies only
     * to non-free lines, there is no transaction type test, and UOM rows carry no SuggestQty. No
     * header is saved here; the rows take the key of the header TransactionHeader saved last.
     */
    public void saveCstTrnDetailsForReturn(ArrayList<OrderData.OrderItem> orderItems) {
        double itemPrice = 0;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            for (OrderData.OrderItem orderDetails : orderItems) {
                if (orderDetails.getQuantity() > 0) {
                    params.clear();
                    itemPrice = orderDetails.getPrice();
                    if (orderDetails.getFreeFlag() == 0) {
                        if (orderDetails.getItemType().equals(String.valueOf(2))) {
                            itemPrice = orderDetails.getPriceLevel2();
                        } else if (orderDetails.getItemType().equals(String.valueOf(3))) {
                            itemPrice = orderDetails.getPriceLevel3();
                        }
                    }
                    double exciseAmount = orderDetails.getExciseAmount();
                    if (exciseAmount > 0) {
                        exciseAmount = exciseAmount - orderDetails.getTaxAmount1();
                    }
                    String query = "INSERT INTO RtCstTrnDetail " +
                            "( LocationID, RouteKey, VisitKey, TransactionKey," +
                            "TransactionType, ItemNumber, ItemQuantity, " +
                            "AlternativeQty, UnitCost, ItemPrice, " +
                            "ItemDeposit,ItemTotalPromotion, ItemExciseTax, " +
                            "PriceChgIndicator, IsFreeGood, DisplayItemQuantity, " +
                            "ItemTaxAmount1, MRP) VALUES ( " +
                            RouteSession.getLocationNumber() + ", " +
                            RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " +
                            TransactionHeader.getTransactionKey() + ", " +
                            orderDetails.getItemType() + "," +
                            orderDetails.getItemNumber() + "," + orderDetails.getQuantity() + "," +
                            orderDetails.getAltQuantity() + "," + orderDetails.getUnitCost() + "," +
                            itemPrice + ", " + orderDetails.getDeposit() +
                            "," + orderDetails.getTotalPromotion() + "," +
                            exciseAmount + "," + orderDetails.getPriceChgIndicator() +
                            "," + orderDetails.getFreeFlag() + ", " + quoted(orderDetails.getDisplayText()) + ", " +
                            orderDetails.getTaxAmount1() + ", " +
                            orderDetails.getMrp() + ")";
                    this.app.dbHelper.execute(query);

                    // Same unit split as for sold lines: one RtCstTrnDetailUOM row per unit with
                    // positive quantity, sharing the parent line's item type, deposit and flags.
                    if (AppSettings.isUomDetailEnabled() == 1) {
                        ArrayList<OrderData.OrderItem> orderUomItems = UomHelper.getUomItems(context, orderDetails);
                        for (OrderData.OrderItem orderItemUom : orderUomItems) {
                            double uomQty = orderItemUom.getQuantity();
                            if (uomQty > 0) {
                                query = "INSERT INTO RtCstTrnDetailUOM " +
                                        "( LocationID, RouteKey, VisitKey, TransactionKey," +
                                        "TransactionType, ItemNumber, ItemQuantity, " +
                                        "AlternativeQty, UnitCost, ItemPrice, " +
                                        "ItemDeposit, ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, " +
                                        "IsFreeGood, DisplayItemQuantity, " +
                                        "ItemTaxAmount1, MRP) VALUES ( " +
                                        RouteSession.getLocationNumber() + ", " +
                                        RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " +
                                        TransactionHeader.getTransactionKey() + ", " +
                                        orderDetails.getItemType() + ", " + orderItemUom.getItemNumber() + ", " +
                                        uomQty + ", " + orderDetails.getAltQuantity() + ", " +
                                        orderItemUom.getUnitCost() + ", " + orderItemUom.getPrice() +
                                        ", " + orderDetails.getDeposit() + ", " +
                                        orderItemUom.getTotalPromotion() + "," + "" +
                                        orderItemUom.getExciseAmount() + ", " +
                                        orderDetails.getPriceChgIndicator() + ", " +
                                        orderDetails.getFreeFlag() + ", " +
                                        quoted(orderDetails.getDisplayText()) + ", " +
                                        orderItemUom.getTaxAmount1() + ", " +
                                        orderDetails.getMrp() + ")";
                                this.app.dbHelper.execute(query);
                            }
                        }
                    }
                }
            }
            // Promotions and taxes are written under the same key as the lines above;
            // saveTrnTaxDetails empties taxItems when it ends.
            savePromoDetails();
            saveTrnTaxDetails();
        } catch (Exception ex) {
            ErrorLogger.logError("setCstTrnDetailForReturn", ex, InvoiceManager.class.getSimpleName());
        }
    }

    /**
     * Writes RtReturnExchange rows through the named insert template, one per line with positive
     * quantity, with its reason and manufacture codes. The key comes from getLastTransactionKey, a
     * database query run once per line and again per UOM row, not from TransactionHeader.
     */
    public void saveReturnExchange(ArrayList<OrderData.OrderItem> orderItems) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            for (OrderData.OrderItem orderDetails : orderItems) {
                if (orderDetails.getQuantity() > 0) {
                    params.clear();
                    params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                    params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                    // getLastTransactionKey gives -1 when its query returns no row, and that value
                    // is stored as it is.
                    params.put("\\?TransactionKey", String.valueOf(getLastTransactionKey()));
                    params.put("\\?ItemTransactionType", String.valueOf(orderDetails.getItemType()));
                    params.put("\\?ItemNumber", orderDetails.getItemNumber());
                    params.put("\\?ReasonCode", orderDetails.getReasonCode());
                    params.put("\\?ItemQuantity", String.valueOf(orderDetails.getQuantity()));
                    params.put("\\?ManufactureCode", String.valueOf(orderDetails.getManufactureCode()));
                    this.app.dbHelper.executeWithParams("clsOrderTransaction_InsertReturnExchange", params);
                    if (AppSettings.isUomDetailEnabled() == 1) {
                        for (OrderData.OrderItem orderItemUom : UomHelper.getUomItems(context, orderDetails)) {
                            double uomQty = orderItemUom.getQuantity();
                            if (uomQty > 0) {
                                // In UOM rows a null reason or manufacture code is written as an
                                // empty string literal instead of the text null.
                                String query = "INSERT INTO RtReturnExchangeUOM (RouteKey, VisitKey, TransactionKey, " +
                                        "ItemTransactionType, ItemNumber, ReasonCode, ItemQuantity, ManufactureCode) VALUES ( " +
                                        RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," +
                                        getLastTransactionKey() + "," + orderDetails.getItemType() + "," +
                                        orderDetails.getItemNumber() + "," +
                                        quoted(orderDetails.getReasonCode() != null ? orderDetails.getReasonCode() : "") + "," +
                                        uomQty + "," +
                                        quoted(orderDetails.getManufactureCode() != null ? orderDetails.getManufactureCode() : "") + ")";
                                this.app.dbHelper.execute(query);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("saveReturnExchange", ex, InvoiceManager.class.getSimpleName());
        } finally {
            params.clear();
        }
    }


    /**
     * Builds the invoice writer text and stores it as a document named prefix-sequence. It then
     * maps header values to report tags and positive-quantity lines to ItemLine objects, and
     * returns the text OrderReportBuilder8 renders. Returns an empty string on any exception.
     */
    public String createInvoiceReport(int transactionType, ArrayList<OrderData.OrderItem> trnOrderItems) {
        String invoiceText = "";
        try {
            StringWriter xWriter = CategoryQueries.buildInvoiceWriter(TransactionHeader.getTransactionKey(), trnOrderItems, transactionType, context);
            DocumentRemover docRemover = new DocumentRemover(this.context);

            String docPrefix = "";
            int docSequence = 0;
            // App mode 6 or sales mode 2 selects the presold counter. The counter's current value
            // is used without adding one, so prefix INV and counter 42 give the document name
            // INV-42.
            if (RouteSession.getAppMode() == 6 || AppSettings.getSalesMode() == 2) {
                docPrefix = SequenceCounter.getPresoldPrefix();
                docSequence = SequenceCounter.getPresoldSequence();
            } else {
                docPrefix = SequenceCounter.getInvoicePrefix();
                docSequence = SequenceCounter.getInvoiceSequence();
            }
            suggestQuery = xWriter.toString();
            docRemover.saveDocument(docPrefix + "-" + docSequence, transactionType, suggestQuery);

            OrderReportBuilder8 reportBuilder = new OrderReportBuilder8();
            // Names here and values below pair by index, 33 of each. A new tag must go into both
            // arrays at the same position. For example, TotalQuantity receives getNetSales(), the
            // net quantity.
            String[] columnNames = new String[]{
                    "LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix", "DocumentNumber", "DivisionID",
                    "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber", "PresoldOrderPrefix", "PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute",
                    "NoSaleReasonCode", "TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns", "TotalTaxes",
                    "BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged", "VoidIndicator", "TransmitIndicator", "NetOffAmount",
                    "Purpose", "LoyaltyPoints", "CostCenterID", "ProfitCenterID"
            };
            String[] columnValues = new String[]{
                    Integer.toString(RouteSession.getLocationNumber()),
                    Integer.toString(RouteSession.getRouteKey()),
                    Integer.toString(VisitSession.getVisitKey()),
                    String.valueOf(transactionType),
                    docPrefix,
                    String.valueOf(docSequence),
                    Integer.toString(CreditControl.getDivisionId()),
                    Integer.toString(RouteSession.getRouteNumber()),
                    Integer.toString(CustomerInfo.getCustomerId()),
                    RouteSession.getFiscalDate(),
                    CustomerInfo.getDsdNumber(),
                    getFiscalCode(),
                    "",
                    AppUtils.formatNow("dd/MM/yyyy HH:mm:ss"),
                    String.valueOf(RouteSession.getDeliveryRoute()),
                    "",
                    String.valueOf(getNetSales()),
                    String.valueOf(getItemsTotal()),
                    String.valueOf(getReturnsTotal()),
                    String.valueOf(getAdjustmentTotal()),
                    String.valueOf(getExchangeTotal()),
                    String.valueOf(getTaxAmount()),
                    String.valueOf(getNetPayable()),
                    String.valueOf(getPriceSource()),
                    String.valueOf(getPromoType()),
                    String.valueOf(getPromoSubtype()),
                    "",
                    "",
                    String.valueOf(getGrossSales() + getDiscountTotal()),
                    "",
                    "",
                    getDocRef(),
                    getOrderRef()
            };
            // A repeated name would keep the value of its later position, since put replaces the
            // earlier entry.
            HashMap<String, String> replaceableTags = new HashMap<>();
            for (int i = 0; i < columnNames.length; i++) {
                replaceableTags.put(columnNames[i], columnValues[i]);
            }
            ArrayList<OrderReportBuilder8.ItemLine> itemList = new ArrayList<>();
            for (OrderData.OrderItem t : trnOrderItems) {
                // Only lines with positive quantity are printed; free lines are included, unlike
                // in the totals.
                if ((t.getQuantity() > 0)) {
                    OrderReportBuilder8.ItemLine itemLine = (reportBuilder).new ItemLine();
                    itemLine.setFreeFlag(t.getFreeFlag());
                    itemLine.setCode(t.getItemCode());
                    // The report's fields are taken as follows: the deposit goes into discount,
                    // total promotion into unit amount, and excise times quantity into net amount,
                    // so excise 0.5 on 4 units gives 2.
                    itemLine.setDiscount(t.getDeposit());
                    itemLine.setDescription(t.getDescription());
                    double unitPrice = t.getPrice();
                    if (t.getItemType().equals(String.valueOf(2))) {
                        unitPrice = t.getPriceLevel2();
                    } else if (t.getItemType().equals(String.valueOf(3))) {
                        unitPrice = t.getPriceLevel3();
                    }
                    itemLine.setUnitPrice(unitPrice);
                    itemLine.setQuantity(t.getQuantity());
                    itemLine.setUnitAmount(t.getTotalPromotion());
                    itemLine.setAmount(t.getAmount());
                    // The item type text is parsed as an int; a non-numeric type throws, and the
                    // whole report comes back empty.
                    itemLine.setType(Integer.parseInt(t.getItemType()));
                    itemLine.setUom(t.getUom());
                    itemLine.setNetAmount(t.getExciseAmount() * t.getQuantity());
                    itemList.add(itemLine);
                }
            }
            invoiceText = reportBuilder.generateReport(this.context, itemList, replaceableTags, transactionType);
        } catch (Exception ex) {
            ErrorLogger.logError("createInvoiceReport", ex, InvoiceManager.class.getSimpleName());
        }
        return invoiceText;
    }

    /**
     * Spreads a type 5 or 6 header promotion with a positive amount across lines, and only when
     * the promo base mode setting is 1. The target lines are those whose item codes the plan lists
     * through MessageHelper, or all given lines when the plan lists none. Each share is turned
     * into a per-unit amount and passed to addDiscount together with the line's previously
     * distributed discount. For type 6 the caller has already replaced the percentage with the
     * computed amount.
     */
    public final void distributePromotion(ArrayList<OrderData.OrderItem> items, OrderCalculator.OrderLine afterSaleDiscount) {

        if (afterSaleDiscount.getPromotionTypeCode() == 5 || afterSaleDiscount.getPromotionTypeCode() == 6) {
            double basePrice = 0;
            double priceBase = 0;
            double amtBase = 0;
            if ((afterSaleDiscount.getAmount() > 0) && (AppSettings.getPromoBaseMode() == 1)) {
                Cursor cursor = MessageHelper.getPromotionItems(context, afterSaleDiscount.getPromotionPlanNumber());

                ArrayList<String> multipleItems = new ArrayList<>();
                ArrayList<OrderData.OrderItem> inPromoGroupItems = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        multipleItems.add(cursor.getString(cursor.getColumnIndex("ItemCode")));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed before the lines are walked, so the codes list is all that
                // is used afterwards.
                if (cursor != null) {
                    cursor.close();
                }

                double unitPrice;
                for (OrderData.OrderItem orderItem : items) {
                    unitPrice = orderItem.getPrice();
                    if (orderItem.getItemType().equals(String.valueOf(2))) {
                        unitPrice = orderItem.getPriceLevel2();
                    } else if (orderItem.getItemType().equals(String.valueOf(3))) {
                        unitPrice = orderItem.getPriceLevel3();
                    }

                    // Without a promotion item list every item takes part in the promotion
                    if (multipleItems.size() > 0) {
                        if (multipleItems.contains(orderItem.getItemCode())) {
                            priceBase = priceBase + (orderItem.getQuantity() * unitPrice);
                            amtBase = amtBase + (orderItem.getQuantity());
                            inPromoGroupItems.add(orderItem);
                        }
                    } else {
                        inPromoGroupItems.add(orderItem);
                        priceBase = priceBase + (orderItem.getQuantity() * unitPrice);
                        amtBase = amtBase + (orderItem.getQuantity());
                    }
                }
                // The first pass summed the weighting bases; this pass uses them, so both passes
                // must pick the unit price the same way.
                for (OrderData.OrderItem orderItem : inPromoGroupItems) {
                    unitPrice = orderItem.getPrice();
                    if (orderItem.getItemType().equals(String.valueOf(2))) {
                        unitPrice = orderItem.getPriceLevel2();
                    } else if (orderItem.getItemType().equals(String.valueOf(3))) {
                        unitPrice = orderItem.getPriceLevel3();
                    }
                    if (afterSaleDiscount.getTransactionType() == 1) {
                        // Transaction type 1 weights by quantity. An amount of 30 over lines of 2
                        // and 1 units gives shares 2/3 and 1/3, that is 20 over 2 units and 10
                        // over 1 unit, or 10 per unit on both.
                        basePrice = orderItem.getQuantity() / amtBase;
                    } else {
                        // Other types weight by value. With 2 units at 10 and 1 unit at 40 the
                        // base is 60, so the shares of 30 are 10 and 20, or 5 and 20 per unit.
                        basePrice = (orderItem.getQuantity() * unitPrice) / priceBase;
                    }
                    // Division by the line quantity gives a per-unit discount; lines passed in
                    // from setHeaderProperties all have positive quantity.
                    double distributedUnitDiscount = (afterSaleDiscount.getAmount() * basePrice) / orderItem.getQuantity();
                    double itemDiscount = orderItem.getDistributedDiscount() + distributedUnitDiscount;
                    orderItem.addDiscount(itemDiscount);
                }
            }
        }
    }

    /**
     * Totals are rebuilt in a fixed order. The steps are: line totals, type 5 promotions without
     * an item code, type 6 promotions without an item code, the ONI and DT codes, tax, the LP
     * code, then the amount payable. minimumDiscountShare and adjustmentTotal are not reset here.
     */
    public void setHeaderProperties() {
        int totalItemCount = 0;
        int returnCount = 0;
        int damageCount = 0;
        double totalItemQty = 0;
        double returnQty = 0;
        double damageQty = 0;
        try {
            // The totals restart from zero on each call, so the figures reflect only the current
            // lines and promotions.
            taxAmount = 0;
            netSales = 0;
            itemsTotal = 0;
            returnsTotal = 0;
            exchangeTotal = 0;
            conditionDiscount = 0;
            conditionAmount = 0;
            discountTotal = 0;
            netPayable = 0;
            batchCount = 0;
            promoAccumulator = 0;
            lineCount = 0;

            allItems.clear();
            taxItems.clear();
            for (OrderData.OrderItem orderDetails : InvoiceSales.orderItems) {
                // Free lines and lines with zero or negative quantity are left out of the counts,
                // the totals, allItems and the tax rows.
                if (orderDetails.getQuantity() > 0 && orderDetails.getFreeFlag() == 0) {
                    totalItemCount = totalItemCount + 1;
                    totalItemQty += orderDetails.getQuantity();
                    itemsTotal = itemsTotal + orderDetails.getAmount();
                    allItems.add(orderDetails);
                    // the line's tax row, at the rate the invoice's tax is taken at
                    taxItems.add(TaxDetails.TaxLine.of(orderDetails, orderDetails.getAmount(), new TaxSettings(context).calculateTax(orderDetails.getAmount())));
                }
            }

            // Item type 2 lines feed returnsTotal and item type 3 lines feed exchangeTotal. A line
            // of any other type is still added to allItems and taxItems but counted in no total.
            for (OrderData.OrderItem orderDetails : ReturnsDamages.returnsDamagesList) {
                if (orderDetails.getQuantity() > 0 && orderDetails.getFreeFlag() == 0) {
                    if (orderDetails.getItemType().equals(String.valueOf(2))) {
                        returnQty += orderDetails.getQuantity();
                        returnsTotal = returnsTotal + orderDetails.getAmount();
                        returnCount = returnCount + 1;
                    } else if (orderDetails.getItemType().equals(String.valueOf(3))) {
                        damageQty += orderDetails.getQuantity();
                        exchangeTotal = exchangeTotal + orderDetails.getAmount();
                        damageCount = damageCount + 1;
                    }
                    allItems.add(orderDetails);
                    // its tax row, as a sold line's
                    taxItems.add(TaxDetails.TaxLine.of(orderDetails, orderDetails.getAmount(), new TaxSettings(context).calculateTax(orderDetails.getAmount())));
                }
            }
            // Counts and quantities are net of returns: 5 sold lines, 2 returns and 1 damage give
            // lineCount 2, and quantities 12, 3 and 1 give netSales 8.
            lineCount = totalItemCount - returnCount - damageCount;
            netSales = totalItemQty - returnQty - damageQty;

            // Type 5 promotions carry a fixed amount
            double discountSum = 0;
            double conditionAmountSum = 0;
            for (OrderCalculator.OrderLine afterSaleDiscount : promotions) {
                // A null item code is stored back as an empty string, so this loop and
                // getConditionDiscount can compare codes without null checks.
                if (afterSaleDiscount.getItemCode() == null) {
                    afterSaleDiscount.setItemCode("");
                }
                // Only header-level lines with an empty item code are taken here; lines coded ONI,
                // DT or LP are summed later by getConditionDiscount.
                if ("".equals(afterSaleDiscount.getItemCode())
                        && afterSaleDiscount.getPromotionTypeCode() == 5) {
                    if (afterSaleDiscount.getLineType() == 1) {
                        discountSum = discountSum + afterSaleDiscount.getAmount();
                        if (AppConfig.surchargePercent > 0) {
                            // This is the surcharge part of a surcharge-inclusive amount. With a
                            // 10 percent surcharge, an amount of 110 contributes 110 × (1 −
                            // 100/110) = 10.
                            promoAccumulator = promoAccumulator + (afterSaleDiscount.getAmount() * (1 - 100 / (AppConfig.surchargePercent + 100.0)));
                        }
                    } else if ((afterSaleDiscount.getLineType() == 2) ||
                            (afterSaleDiscount.getLineType() == 3)) {
                        // Line types 2 and 3 are returns-side discounts and are summed separately
                        // from sales-side line type 1.
                        conditionAmountSum = conditionAmountSum + afterSaleDiscount.getAmount();
                        if (AppConfig.surchargePercent > 0) {
                            promoAccumulator = promoAccumulator + (afterSaleDiscount.getAmount() * (1 - 100 / (AppConfig.surchargePercent + 100.0)));
                        }
                    }
                    // Spreads every header-level type 5 line, sales or returns side, over the
                    // counted lines.
                    distributePromotion(allItems, afterSaleDiscount);
                }
            }
            conditionDiscount = discountSum;
            conditionAmount = conditionAmountSum;
            // Rounding mode 4 rounds both condition sums to 2 decimals before type 6 amounts are
            // added to them.
            if (AppSettings.getRoundingMode() == 4) {
                conditionDiscount = AppUtils.roundTo(conditionDiscount, 2);
                conditionAmount = AppUtils.roundTo(conditionAmount, 2);
            }

            // Type 6 promotions carry a percentage of the sales or returns value
            for (OrderCalculator.OrderLine promotionItem : promotions) {
                if (promotionItem.getItemCode() == null) {
                    promotionItem.setItemCode("");
                }
                if (("".equals(promotionItem.getItemCode()))
                        && promotionItem.getPromotionTypeCode() == 6) {
                    double amtToDiscOn = 0;
                    if (promotionItem.getLineType() == 1) {
                        double excisePerc = promotionItem.getAmount();
                        // A positive volume base from getVolumeDiscountOnAmount replaces
                        // itemsTotal. Five percent on an itemsTotal of 200 gives 10.
                        double dsVlmAmt = getVolumeDiscountOnAmount(promotionItem);
                        if (dsVlmAmt > 0) {
                            amtToDiscOn = dsVlmAmt;
                        } else {
                            amtToDiscOn = itemsTotal;
                        }
                        double dsAmt = amtToDiscOn * excisePerc / 100;
                        // The first plan summary with the same plan number lets
                        // AppUtils.applyPromotion adjust the amount; the break stops at that
                        // match, so later summaries for the plan are ignored.
                        for (PromoSummaryItem summary : CustPromotionList.summaries) {
                            if (summary.getPlanNumber() == promotionItem.getPromotionPlanNumber()) {
                                dsAmt = AppUtils.applyPromotion(context, 2, 1, summary.getDiscountValue(), dsAmt, promotionItem.getPromotionPlanNumber(),
                                        summary.getBaseValue(), promotionItem.getPromotionTypeCode(), promotionItem.getQuotaCode(), "",
                                        promotionItem.getReasonCode(), 0, "", 0, summary.getPromoAmount(), summary.getPromoQty());
                                this.app.promotionNotices = this.app.promotionNotices + this.app.promotionNotice;
                                // Quota notices are appended only when the text is not already
                                // there, while promotion notices are appended on each match.
                                if (!this.app.quotaNotices.contains(this.app.quotaNotice)) {
                                    this.app.quotaNotices = this.app.quotaNotices + (this.app.quotaNotice);
                                }
                                break;
                            }
                        }
                        if (AppConfig.surchargePercent > 0) {
                            // The surcharge is added on top: 10 percent of 10 adds 1, giving 11,
                            // and the 1 is also added to promoAccumulator.
                            double surcharge = AppConfig.surchargePercent * dsAmt / 100.0;
                            dsAmt += surcharge;
                            promoAccumulator = promoAccumulator + (surcharge);
                        }
                        // The percentage stored in the line is replaced by the computed amount,
                        // which later steps and the saved promotion rows use.
                        promotionItem.setAmount(dsAmt);
                        conditionDiscount = conditionDiscount + dsAmt;
                    } else if ((promotionItem.getLineType() == 2) || (promotionItem.getLineType() == 3)) {
                        double excisePerc = promotionItem.getAmount();
                        double dsVlmAmt = getVolumeDiscountOnAmount(promotionItem);
                        if (dsVlmAmt > 0) {
                            amtToDiscOn = dsVlmAmt;
                        } else {
                            // Returns-side percentages apply to returns plus exchange unless a
                            // volume base is found.
                            amtToDiscOn = returnsTotal + exchangeTotal;
                        }
                        double dsAmt = amtToDiscOn * excisePerc / 100;
                        for (PromoSummaryItem summary : CustPromotionList.summaries) {
                            if (summary.getPlanNumber() == promotionItem.getPromotionPlanNumber()) {
                                dsAmt = AppUtils.applyPromotion(context, 2, 2, summary.getDiscountValue(), dsAmt, promotionItem.getPromotionPlanNumber(),
                                        summary.getBaseValue(), promotionItem.getPromotionTypeCode(), promotionItem.getQuotaCode(), "",
                                        promotionItem.getReasonCode(), 0, "", 0, summary.getPromoAmount(), summary.getPromoQty());
                                this.app.promotionNotices = this.app.promotionNotices + this.app.promotionNotice;
                                if (!this.app.quotaNotices.contains(this.app.quotaNotice)) {
                                    this.app.quotaNotices = this.app.quotaNotices + (this.app.quotaNotice);
                                }
                                break;
                            }
                        }
                        if (AppConfig.surchargePercent > 0) {
                            double surcharge = AppConfig.surchargePercent * dsAmt / 100.0;
                            dsAmt += surcharge;
                            promoAccumulator = promoAccumulator + (surcharge);
                        }
                        promotionItem.setAmount(dsAmt);
                        conditionAmount = conditionAmount + dsAmt;
                    }
                    // Distribution runs after setAmount, so the computed amount, not the
                    // percentage, is spread over the lines.
                    distributePromotion(allItems, promotionItem);
                }
            }
            // Sales-side minus returns-side: 20 and 5 give 15. ONI is then computed on that base
            // and DT on the base that includes ONI.
            discountTotal = conditionDiscount - conditionAmount;
            discountTotal = discountTotal + (getConditionDiscount("ONI", discountTotal));
            discountTotal = discountTotal + (getConditionDiscount("DT", discountTotal));

            // For route type 1 with credit mode 1, the minimum-discount share is kept in
            // minimumDiscountShare and subtracted from the amount payable later. If the minimum discount
            // is 0, minimumDiscountShare keeps its earlier value. The three tax totals are also added into
            // the line totals here.
            if (RouteInfo.getRouteType() == 1 && CustomerInfo.getCreditMode() == 1) {
                // With discountTotal 15 and a minimum discount of 10 percent, the share is 1.5.
                if (AppSettings.getMinimumDiscount() > 0) {
                    minimumDiscountShare = discountTotal * AppSettings.getMinimumDiscount() / 100.0;
                }
                TaxHelper taxHelper = new TaxHelper(context);
                // The first argument selects the same source in all three calls; the second picks
                // sales, returns or exchange lines.
                double taxAmtSales = taxHelper.getTaxTotal(2, 1);
                double taxAmtReturns = taxHelper.getTaxTotal(2, 2);
                double taxAmtExchange = taxHelper.getTaxTotal(2, 3);

                if (AppSettings.getRoundingMode() == 4) {
                    taxAmtSales = AppUtils.roundTo(taxAmtSales, 2);
                    taxAmtReturns = AppUtils.roundTo(taxAmtReturns, 2);
                    taxAmtExchange = AppUtils.roundTo(taxAmtExchange, 2);
                }
                itemsTotal = itemsTotal + taxAmtSales;
                returnsTotal = returnsTotal + taxAmtReturns;
                exchangeTotal = exchangeTotal + taxAmtExchange;
            }

            TaxSettings taxSett = new TaxSettings(context);
            // Items 200, adjustment 0, returns 30, exchange 10 and discount 15 give a tax base of
            // 145.
            taxAmount = taxSett.calculateTax(itemsTotal + adjustmentTotal - (returnsTotal + exchangeTotal + discountTotal));

            // LP is added after tax is computed, so it lowers the amount payable but not the tax
            // base.
            discountTotal = discountTotal + (getConditionDiscount("LP", discountTotal));

            // With the figures above and no LP discount, netPayable is 145 plus the computed tax.
            netPayable = (itemsTotal + adjustmentTotal - returnsTotal - exchangeTotal - discountTotal) + (taxAmount);
            if (RouteInfo.getRouteType() == 1) {
                if (CustomerInfo.getCreditMode() == 1) {
                    if (AppSettings.getMinimumDiscount() > 0) {
                        // The same route and credit test as above decides whether the
                        // minimum-discount share is taken off, e.g. 1.5 less to pay.
                        if (getPromoDiscount() != 0) {
                            netPayable = netPayable - getPromoDiscount();
                        }
                    }
                }
            }

            // Rounding applies only when the rounding places setting is above zero.
            if (AppSettings.getRoundingPlaces() > 0) {
                netPayable = AppUtils.roundAmount(netPayable);
            }

            // Basket totals are rebuilt last so they see the final amounts of the promotion lines.
            setPromotionDiscountInBasket();
        } catch (Exception ex) {
            ErrorLogger.logError("setHeaderProperties", ex, InvoiceManager.class.getSimpleName());
        }
    }

    /**
     * Returns, for one item, the stock of each batch under the current route and inventory key,
     * ordered by batch number. Stock is load + added − cut + transfer in − transfer out − (sold −
     * returned) + (end stock − van spoils), or 0 when the sum is null. Load 100, added 10, cut 5
     * and sold 40 with 5 returned give 70. The caller closes the cursor; null on error.
     */
    public Cursor getBatchDetails(int iItemNumber) {
        Cursor cursor = null;
        try {
            String sqlText = "SELECT A.ItemNumber, B.BatchNumber, COALESCE(((B.LoadQty + B.LoadAddQty - "
                    + "B.LoadCutQty + B.TransferIn - B.TransferOut) - (B.SaleQty - B.ReturnQty)) + "
                    + "(B.EndStockQty - B.VanSpoilsQty),0) AS StockValue FROM "
                    + "RtProduct AS A INNER JOIN RtRouteInventory AS B ON A.ItemNumber = B.ItemNumber "
                    + "WHERE B.RouteKey = " + RouteSession.getRouteKey() + " "
                    + "AND B.InventoryKey = " + SequenceCounter.getInventoryKey() + " "
                    + "AND  A.ItemNumber = " + iItemNumber + " ORDER BY B.BatchNumber";
            cursor = this.app.dbHelper.rawQuery(sqlText, null);
        } catch (Exception ex) {
            ErrorLogger.logError("getBatchDetails", ex, InvoiceManager.class.getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns the net discount of promotions whose item code equals the given code, ignoring case:
     * sales side minus returns side. Type 5 amounts are summed first; type 6 percentages then
     * apply to a base reduced by the type 5 sum and by earlier type 6 results of the same code.
     * Each matching line is spread over the lines. Returns 0 on an exception.
     */
    public final double getConditionDiscount(String sPromoCode, double baseAmt) {
        double conditionItemDisc = 0;
        double conditionReturnDisc = 0;
        double discountAmount = 0;
        double amtToDiscOn = 0;
        // promoAccumulator is read once here; surcharge parts added during this call change the
        // base only for later calls, such as DT after ONI.
        double conditionAmt = baseAmt - promoAccumulator;
        try {
            for (OrderCalculator.OrderLine promotionItem : promotions) {
                if (promotionItem.getItemCode() == null) {
                    promotionItem.setItemCode("");
                }
                // The code test ignores case, so a line coded oni is handled together with ONI.
                if (promotionItem.getItemCode().equalsIgnoreCase(sPromoCode)
                        && promotionItem.getPromotionTypeCode() == 5) {
                    if (promotionItem.getLineType() == 1) {
                        conditionItemDisc = conditionItemDisc + promotionItem.getAmount();
                        if (AppConfig.surchargePercent > 0) {
                            promoAccumulator = promoAccumulator + (promotionItem.getAmount() * (1 - 100 / (AppConfig.surchargePercent + 100.0)));
                        }
                    } else if ((promotionItem.getLineType() == 2) || (promotionItem.getLineType() == 3)) {
                        conditionReturnDisc = conditionReturnDisc + promotionItem.getAmount();
                        if (AppConfig.surchargePercent > 0) {
                            promoAccumulator = promoAccumulator + (promotionItem.getAmount() * (1 - 100 / (AppConfig.surchargePercent + 100.0)));
                        }

                    }
                    distributePromotion(allItems, promotionItem);
                }
            }
            for (OrderCalculator.OrderLine promotionItem : promotions) {
                if (promotionItem.getItemCode() == null) {
                    promotionItem.setItemCode("");
                }
                if (promotionItem.getItemCode().equalsIgnoreCase(sPromoCode)
                        && promotionItem.getPromotionTypeCode() == 6) {
                    if (promotionItem.getLineType() == 1) {
                        double dsVlmAmt = getVolumeDiscountOnAmount(promotionItem);
                        double promoAmt = promotionItem.getAmount();
                        if (dsVlmAmt > 0) {
                            amtToDiscOn = dsVlmAmt;
                        } else {
                            // itemsTotal 200 with base 15 and an accumulator of 0 gives 185 to
                            // discount on.
                            amtToDiscOn = itemsTotal - conditionAmt;
                        }
                        // Earlier sales-side discounts of this code come off first: (185 − 5) × 2
                        // / 100 = 3.6.
                        discountAmount = ((amtToDiscOn - conditionItemDisc) * promoAmt) / 100;
                        for (PromoSummaryItem summary : CustPromotionList.summaries) {
                            if (summary.getPlanNumber() == promotionItem.getPromotionPlanNumber()) {
                                discountAmount = AppUtils.applyPromotion(context, 2, 1, summary.getDiscountValue(), discountAmount, promotionItem.getPromotionPlanNumber(),
                                        summary.getBaseValue(), promotionItem.getPromotionTypeCode(), promotionItem.getQuotaCode(), "",
                                        promotionItem.getReasonCode(), 0, "", 0, summary.getPromoAmount(), summary.getPromoQty());
                                this.app.promotionNotices = this.app.promotionNotices + (this.app.promotionNotice);
                                if (!this.app.quotaNotices.contains(this.app.quotaNotice)) {
                                    this.app.quotaNotices = this.app.quotaNotices + (this.app.quotaNotice);
                                }
                                break;
                            }
                        }

                        if (AppConfig.surchargePercent > 0) {
                            double surcharge = AppConfig.surchargePercent * discountAmount / 100.0;
                            discountAmount = discountAmount + surcharge;
                            promoAccumulator = promoAccumulator + (surcharge);
                        }
                        promotionItem.setAmount(discountAmount);
                        // Adding the result here makes each later type 6 line of the same code
                        // work on a smaller base.
                        conditionItemDisc = conditionItemDisc + discountAmount;
                    } else if ((promotionItem.getLineType() == 2) || (promotionItem.getLineType() == 3)) {
                        double dsVlmAmt = getVolumeDiscountOnAmount(promotionItem);
                        double promoAmt = promotionItem.getAmount();
                        if (dsVlmAmt > 0) {
                            amtToDiscOn = dsVlmAmt;
                        } else {
                            // Returns side: returns plus exchange less the same condition amount.
                            amtToDiscOn = returnsTotal + exchangeTotal - conditionAmt;
                        }
                        discountAmount = ((amtToDiscOn - conditionReturnDisc) * promoAmt) / 100;
                        for (PromoSummaryItem summary : CustPromotionList.summaries) {
                            if (summary.getPlanNumber() == promotionItem.getPromotionPlanNumber()) {

                                discountAmount = AppUtils.applyPromotion(context, 2, 2, summary.getDiscountValue(), discountAmount, promotionItem.getPromotionPlanNumber(),
                                        summary.getBaseValue(), promotionItem.getPromotionTypeCode(), promotionItem.getQuotaCode(), "",
                                        promotionItem.getReasonCode(), 0, "", 0, summary.getPromoAmount(), summary.getPromoQty());
                                this.app.promotionNotices = this.app.promotionNotices + (this.app.promotionNotice);
                                if (!this.app.quotaNotices.contains(this.app.quotaNotice)) {
                                    this.app.quotaNotices = this.app.quotaNotices + (this.app.quotaNotice);
                                }
                                break;
                            }
                        }

                        if (AppConfig.surchargePercent > 0) {
                            double surcharge = AppConfig.surchargePercent * discountAmount / 100.0;
                            discountAmount = discountAmount + surcharge;
                            promoAccumulator = promoAccumulator + (surcharge);
                        }
                        promotionItem.setAmount(discountAmount);
                        conditionReturnDisc = conditionReturnDisc + discountAmount;

                    }
                    distributePromotion(allItems, promotionItem);
                }
            }
            // Sales side minus returns side; a negative result lowers discountTotal in the caller.
            return conditionItemDisc - conditionReturnDisc;
        } catch (Exception ex) {
            ErrorLogger.logError("getConditionDiscount", ex, InvoiceManager.class.getSimpleName());
        }
        return 0;
    }

    /**
     * Writes one RtReturnExchange row per batch with positive quantity, with item transaction type
     * 1. The key comes from getLastTransactionKey, queried again for each row.
     */
    public void saveBatchDetails(ArrayList<BatchSelection.BatchItem> productItems) {
        try {
            for (BatchSelection.BatchItem product : productItems) {
                if (product.getQuantity() > 0) {
                    String query = "INSERT INTO RtReturnExchange (RouteKey,VisitKey,TransactionKey,ItemTransactionType,ItemNumber, " +
                            "ItemQuantity, ManufactureCode) VALUES ( " + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," +
                            getLastTransactionKey() + "," + "1" + ","
                            + product.getItemNumber() + "," + product.getQuantity() + "," + quoted(product.getManufactureCode()) + ")";
                    this.app.dbHelper.execute(query);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("saveBatchDetails", ex, InvoiceManager.class.getSimpleName());
        }
    }

    /**
     * Writes one promotion row per promotion line through the named template. For types 1 to 4
     * with UOM detail on, it also writes per-unit rows from UomHelper. It ends by adding the
     * amounts to the quota tables, so each call raises the quotas again.
     */
    public final void savePromoDetails() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            for (OrderCalculator.OrderLine promotionItem : promotions) {
                params.clear();
                params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                params.put("\\?TransactionKey", String.valueOf(TransactionHeader.getTransactionKey()));
                params.put("\\?ItemTransactionType", String.valueOf(promotionItem.getLineType()));
                // A zero item number or plan number is sent as the text null instead of 0.
                if (promotionItem.getItemNumber() == 0) {
                    params.put("\\?ItemNumber", "null");
                } else {
                    params.put("\\?ItemNumber", String.valueOf(promotionItem.getItemNumber()));
                }
                params.put("\\?PromotionTypeCode", String.valueOf(promotionItem.getPromotionTypeCode()));

                params.put("\\?PromotionAmount", String.valueOf(promotionItem.getAmount()));

                params.put("\\?PromotionQuantity", String.valueOf(promotionItem.getQuantity()));

                if (promotionItem.getPromotionPlanNumber() == 0) {
                    params.put("\\?PromotionPlanNumber", "null");
                } else {
                    params.put("\\?PromotionPlanNumber", String.valueOf(promotionItem.getPromotionPlanNumber()));
                }
                params.put("\\?PromoChgIndicator", String.valueOf(promotionItem.getFlag()));
                // The indicator comes from the condition type, converted by
                // AppUtils.toPromoIndicator.
                params.put("\\?PromotionIndicator", AppUtils.toPromoIndicator(promotionItem.getConditionType()));
                this.app.dbHelper.executeWithParams("clsOrderTransaction_SetPromoDetail", params);

                // Unit rows are written only for promotion types 1 to 4; header-level types 5 and
                // 6 get no per-unit split.
                if (AppSettings.isUomDetailEnabled() == 1 && ((promotionItem.getPromotionTypeCode() == 1) || (promotionItem.getPromotionTypeCode() == 2) || (promotionItem.getPromotionTypeCode() == 3) || (promotionItem.getPromotionTypeCode() == 4))) {
                    String groupFilter = UomHelper.getUomFilter(context, promotionItem.getItemGroupCode(), promotionItem.getQuantity(), true);
                    ArrayList<OrderCalculator.OrderLine> promotionUomItems = UomHelper.getUomPromoLines(context, groupFilter, promotionItem);

                    for (OrderCalculator.OrderLine promoItemUom : promotionUomItems) {
                        double uomQty = promoItemUom.getQuantity();
                        if (uomQty > 0) {
                            String query = "INSERT INTO RtPromoDetailUOM (RouteKey, VisitKey, " +
                                    "TransactionKey, ItemTransactionType, " +
                                    "ItemNumber, PromotionTypeCode, PromotionAmount, PromotionQuantity, PromotionPlanNumber," +
                                    "PromoChgIndicator,PromotionIndicator, PromotionQuantityA) " +
                                    "VALUES ( " + RouteSession.getRouteKey() + "," +
                                    VisitSession.getVisitKey() + "," + TransactionHeader.getTransactionKey() + "," +
                                    promotionItem.getLineType() + "," + promoItemUom.getItemNumber() + "," +
                                    promotionItem.getPromotionTypeCode() + "," +
                                    promoItemUom.getAmount() + "," + uomQty + "," + promotionItem.getPromotionPlanNumber() +
                                    "," + (int) promotionItem.getFlag() + "," + AppUtils.toPromoIndicator(promotionItem.getConditionType()) + "," +
                                    promotionItem.getPromotionQuotaId() + ")";
                            this.app.dbHelper.execute(query);
                        }
                    }
                }
            }
            savePromotionQuotas();
        } catch (Exception ex) {
            ErrorLogger.logError("setPromoDetail", ex, InvoiceManager.class.getSimpleName());
        } finally {
            params.clear();
        }
    }

    /**
     * Rebuilds the three basket totals on the application object from sales-side promotion lines
     * that match a plan summary. Type 5 and 6 lines add their amount, and types 1 to 3 add amount
     * times quantity. Tax is added when tax-on-promotion is on. The sum goes to totalSales for
     * plan code LP, totalTarget for ONI and totalAchieved for DT; other codes add nothing. A line
     * matching several summaries is counted once per match.
     */
    public final void setPromotionDiscountInBasket() {
        try {
            app.totalSales = 0;
            app.totalTarget = 0;
            app.totalAchieved = 0;
            double promoAmount = 0;

            for (OrderCalculator.OrderLine promoItem : promotions) {
                for (PromoSummaryItem planItem : CustPromotionList.summaries) {
                    if (promoItem.getPromotionPlanNumber() == planItem.getPlanNumber() && promoItem.getLineType() == 1) {
                        promoAmount = 0;
                        double adAmt = 0;
                        double disAmt = 0;
                        if (promoItem.getPromotionTypeCode() == 5) {
                            if (AppSettings.isTaxOnPromo() == 1) {
                                if (AppSettings.getTaxBaseMode() == 1) {
                                    // Tax base mode 1 uses the global TaxSettings rate; other
                                    // modes use the line's own percentage. An amount of 10 at 5
                                    // percent gives 10.5.
                                    adAmt = promoItem.getAmount() + promoItem.getAmount() * TaxSettings.taxRate / 100;
                                } else {
                                    adAmt = promoItem.getAmount() + promoItem.getAmount() * promoItem.getPercentage() / 100;
                                }
                            } else {
                                adAmt = promoItem.getAmount();
                            }

                        } else if (promoItem.getPromotionTypeCode() == 6) {
                            if (AppSettings.isTaxOnPromo() == 1) {
                                if (AppSettings.getTaxBaseMode() == 1) {
                                    disAmt = promoItem.getAmount() + promoItem.getAmount() * TaxSettings.taxRate / 100;
                                } else {
                                    disAmt = promoItem.getAmount() + promoItem.getAmount() * promoItem.getPercentage() / 100;
                                }
                            } else {
                                disAmt = promoItem.getAmount();
                            }
                        } else if ((promoItem.getPromotionTypeCode() == 1) || (promoItem.getPromotionTypeCode() == 2) || (promoItem.getPromotionTypeCode() == 3)) {
                            // Types 1 to 3 carry a per-unit amount: 0.75 on 4 units gives 3 before
                            // tax.
                            promoAmount = promoItem.getAmount() * promoItem.getQuantity();
                            if (AppSettings.isTaxOnPromo() == 1) {
                                if (AppSettings.getTaxBaseMode() == 1) {
                                    promoAmount = promoAmount + TaxSettings.taxRate * promoAmount / 100;
                                } else {
                                    promoAmount = promoAmount + promoItem.getPercentage() * promoAmount / 100;
                                }
                            }
                        }
                        promoAmount = promoAmount + adAmt + disAmt;

                        // The plan's code, ignoring case, picks the basket total; a null code adds
                        // to none.
                        if ((planItem.getPromoCode() != null) && planItem.getPromoCode().equalsIgnoreCase("LP")) {
                            app.totalSales += promoAmount;
                        } else if ((planItem.getPromoCode() != null) && planItem.getPromoCode().equalsIgnoreCase("ONI")) {
                            app.totalTarget += promoAmount;
                        } else if ((planItem.getPromoCode() != null) && planItem.getPromoCode().equalsIgnoreCase("DT")) {
                            app.totalAchieved += promoAmount;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("setPromotionDiscountInBasket", ex, InvoiceManager.class.getSimpleName());
        }
    }

    public final void savePromotionQuotas() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            // Each quota list is comma separated; the patterns match a whole entry
            for (OrderCalculator.OrderLine promotionItem : promotions) {
                // The quota code is tried first and the plan number only when it fails. A list
                // A1,B2,C3 matches code B2 but not B. With apply mode 2 the row is found by plan
                // number even when the match was on the quota code.
                if (routeQuotaCodes.matches("(^|(.*,))" + promotionItem.getQuotaCode() + "((,.*)|$)")) {
                    params.clear();
                    // Types 4 and 7 add the quota id, types 1 to 3 add amount times quantity (1.5
                    // on 4 units adds 6), and other types add the amount.
                    params.put("\\?PromotionAchieved",
                            (promotionItem.getPromotionTypeCode() == 4)
                                    || (promotionItem.getPromotionTypeCode() == 7)
                                    ? String.valueOf(promotionItem.getPromotionQuotaId())
                                    : ((promotionItem.getPromotionTypeCode() == 1) || (promotionItem.getPromotionTypeCode() == 2) || (promotionItem.getPromotionTypeCode() == 3)) ? String.valueOf(promotionItem.getAmount() * promotionItem.getQuantity())
                                    : String.valueOf(promotionItem.getAmount())
                    );
                    params.put("\\?PromotionPlanNumber",
                            String.valueOf(promotionItem.getPromotionPlanNumber()));

                    params.put("\\?PromotionQuotaCode", AppUtils.toPromoIndicator(promotionItem.getQuotaCode()));
                    if (promotionItem.getApplyMode() != 2) {
                        this.app.dbHelper.executeUpdate(
                                "UPDATE RtRoutePromotionQuota SET " +
                                        "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved" +
                                        " WHERE PromotionQuotaCode = ?PromotionQuotaCode", params);

                    } else {
                        this.app.dbHelper.executeUpdate(
                                "UPDATE RtRoutePromotionQuota SET " +
                                        "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                        " WHERE PromotionPlanNumber = ?PromotionPlanNumber", params);
                    }
                } else if (routeQuotaCodes.matches("(^|(.*,))" + promotionItem.getPromotionPlanNumber() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved",
                            (promotionItem.getPromotionTypeCode() == 4)
                                    || (promotionItem.getPromotionTypeCode() == 7)
                                    ? String.valueOf(promotionItem.getPromotionQuotaId())
                                    : ((promotionItem.getPromotionTypeCode() == 1) || (promotionItem.getPromotionTypeCode() == 2) || (promotionItem.getPromotionTypeCode() == 3)) ? String.valueOf(promotionItem.getAmount() * promotionItem.getQuantity())
                                    : String.valueOf(promotionItem.getAmount())
                    );
                    params.put("\\?PromotionPlanNumber",
                            String.valueOf(promotionItem.getPromotionPlanNumber()));
                    this.app.dbHelper.executeUpdate(
                            "UPDATE RtRoutePromotionQuota SET " +
                                    "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                    "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                    " WHERE PromotionPlanNumber = ?PromotionPlanNumber", params);
                }
                // The customer list is checked independently of the route list, so one promotion
                // can update route, customer and location quotas in the same pass.
                if (customerQuotaCodes.matches("(^|(.*,))" + promotionItem.getQuotaCode() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved",
                            (promotionItem.getPromotionTypeCode() == 4)
                                    || (promotionItem.getPromotionTypeCode() == 7)
                                    ? String.valueOf(promotionItem.getPromotionQuotaId())
                                    : ((promotionItem.getPromotionTypeCode() == 1) || (promotionItem.getPromotionTypeCode() == 2) || (promotionItem.getPromotionTypeCode() == 3)) ? String.valueOf(promotionItem.getAmount() * promotionItem.getQuantity())
                                    : String.valueOf(promotionItem.getAmount())
                    );
                    params.put("\\?PromotionPlanNumber",
                            String.valueOf(promotionItem.getPromotionPlanNumber()));

                    params.put("\\?PromotionQuotaCode", AppUtils.toPromoIndicator(promotionItem.getQuotaCode()));
                    params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                    if (promotionItem.getApplyMode() != 2) {
                        this.app.dbHelper.executeUpdate(
                                "UPDATE RtCustomerPromotionQuota SET " +
                                        "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved   " +
                                        "WHERE PromotionQuotaCode = ?PromotionQuotaCode AND CustomerID = ?CustomerID", params);

                    } else {
                        this.app.dbHelper.executeUpdate(
                                "UPDATE RtCustomerPromotionQuota SET " +
                                        "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                        " WHERE PromotionPlanNumber = ?PromotionPlanNumber AND CustomerID = ?CustomerID", params);
                    }
                } else if (customerQuotaCodes.matches("(^|(.*,))" + promotionItem.getPromotionPlanNumber() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved",
                            (promotionItem.getPromotionTypeCode() == 4)
                                    || (promotionItem.getPromotionTypeCode() == 7)
                                    ? String.valueOf(promotionItem.getPromotionQuotaId())
                                    : ((promotionItem.getPromotionTypeCode() == 1) || (promotionItem.getPromotionTypeCode() == 2) || (promotionItem.getPromotionTypeCode() == 3)) ? String.valueOf(promotionItem.getAmount() * promotionItem.getQuantity())
                                    : String.valueOf(promotionItem.getAmount())
                    );
                    params.put("\\?PromotionPlanNumber",
                            String.valueOf(promotionItem.getPromotionPlanNumber()));
                    params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                    this.app.dbHelper.executeUpdate(
                            "UPDATE RtCustomerPromotionQuota SET " +
                                    "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                    "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                    " WHERE PromotionPlanNumber = ?PromotionPlanNumber AND CustomerID = ?CustomerID", params);
                }

                // Location rows are found by the location id from AppSettings, along with the
                // quota code or plan number.
                if (locationQuotaCodes.matches("(^|(.*,))" + promotionItem.getQuotaCode() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved",
                            (promotionItem.getPromotionTypeCode() == 4)
                                    || (promotionItem.getPromotionTypeCode() == 7)
                                    ? String.valueOf(promotionItem.getPromotionQuotaId())
                                    : ((promotionItem.getPromotionTypeCode() == 1) || (promotionItem.getPromotionTypeCode() == 2) || (promotionItem.getPromotionTypeCode() == 3)) ? String.valueOf(promotionItem.getAmount() * promotionItem.getQuantity())
                                    : String.valueOf(promotionItem.getAmount())
                    );
                    params.put("\\?PromotionPlanNumber",
                            String.valueOf(promotionItem.getPromotionPlanNumber()));

                    params.put("\\?PromotionQuotaCode", AppUtils.toPromoIndicator(promotionItem.getQuotaCode()));
                    params.put("\\?LocationID", String.valueOf(AppSettings.getLocationId()));
                    if (promotionItem.getApplyMode() != 2) {
                        this.app.dbHelper.executeUpdate(
                                "UPDATE xdLocationPromotionQuota SET " +
                                        "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  " +
                                        "WHERE PromotionQuotaCode = ?PromotionQuotaCode AND LocationID = ?LocationID", params);
                    } else {
                        this.app.dbHelper.executeUpdate(
                                "UPDATE xdLocationPromotionQuota SET " +
                                        "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                        " WHERE PromotionPlanNumber = ?PromotionPlanNumber AND LocationID = ?LocationID", params);
                    }
                } else if (locationQuotaCodes.matches("(^|(.*,))" + promotionItem.getPromotionPlanNumber() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved",
                            (promotionItem.getPromotionTypeCode() == 4)
                                    || (promotionItem.getPromotionTypeCode() == 7)
                                    ? String.valueOf(promotionItem.getPromotionQuotaId())
                                    : ((promotionItem.getPromotionTypeCode() == 1) || (promotionItem.getPromotionTypeCode() == 2) || (promotionItem.getPromotionTypeCode() == 3)) ? String.valueOf(promotionItem.getAmount() * promotionItem.getQuantity())
                                    : String.valueOf(promotionItem.getAmount())
                    );
                    params.put("\\?PromotionPlanNumber",
                            String.valueOf(promotionItem.getPromotionPlanNumber()));
                    params.put("\\?LocationID", String.valueOf(AppSettings.getLocationId()));
                    this.app.dbHelper.executeUpdate(
                            "UPDATE xdLocationPromotionQuota SET " +
                                    "PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                    "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                    " WHERE PromotionPlanNumber = ?PromotionPlanNumber AND LocationID = ?LocationID", params);

                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("setPromotionQuota", ex, InvoiceManager.class.getSimpleName());
        } finally {
            params.clear();
        }
    }

    /**
     * Returns the TransactionKey of the first row of the named query, or -1 when there is no row
     * or the query fails.
     */
    public int getLastTransactionKey() {
        int tranKey = -1;
        try {
            String query = this.app.dbHelper.getSqlText("clsOrderTransaction_GetLastTransactionKey");
            Cursor cursor = this.app.dbHelper.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    tranKey = cursor.getInt(cursor.getColumnIndex("TransactionKey"));
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getLastTransactionKey", ex, InvoiceManager.class.getSimpleName());
        }
        return tranKey;
    }

    /**
     * Writes one tax row per entry in taxItems through the named template, with a zero item number
     * sent as null. With UOM detail on, it adds per-unit rows, or a single row with a null item
     * number for entries without quantity. The finally block empties taxItems even after an error,
     * so a second call writes nothing until setHeaderProperties runs again.
     */
    public final void saveTrnTaxDetails() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            for (TaxDetails.TaxLine trnTaxItem : taxItems) {
                params.clear();
                params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                params.put("\\?TransactionKey", String.valueOf(TransactionHeader.getTransactionKey()));
                params.put("\\?TaxCode", String.valueOf(trnTaxItem.getTaxCode()));
                params.put("\\?TaxableAmount", String.valueOf(trnTaxItem.getTaxableAmount()));
                params.put("\\?TaxAmount", String.valueOf(trnTaxItem.getTaxAmount()));
                if (trnTaxItem.getItemNumber() == 0) {
                    params.put("\\?ItemNumber", "null");
                } else {
                    params.put("\\?ItemNumber", String.valueOf(trnTaxItem.getItemNumber()));
                }
                this.app.dbHelper.executeWithParams("clsOrderTransaction_SetTrnTaxDetail", params);

                if (AppSettings.isUomDetailEnabled() == 1) {
                    // Entries with positive quantity are split by UomHelper, and only unit rows
                    // with positive quantity are written.
                    if (trnTaxItem.getQuantity() > 0) {
                        String groupFilter = UomHelper.getUomFilter(context, trnTaxItem.getItemCode(), trnTaxItem.getQuantity(), true);
                        ArrayList<TaxDetails.TaxLine> taxPromoUomItems = UomHelper.getUomTaxLines(context, groupFilter, trnTaxItem);
                        for (TaxDetails.TaxLine taxItemUom : taxPromoUomItems) {
                            double uomQty = taxItemUom.getQuantity();
                            if (uomQty > 0) {
                                String query = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, " +
                                        "TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) " +
                                        "VALUES ( " + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," +
                                        TransactionHeader.getTransactionKey() + "," + taxItemUom.getItemNumber() + "," + trnTaxItem.getTaxCode() + "," +
                                        taxItemUom.getTaxableAmount() + "," + taxItemUom.getTaxAmount() + ")";
                                this.app.dbHelper.execute(query);
                            }
                        }
                    } else {
                        String query = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, " +
                                "TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) " +
                                "VALUES ( " + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," +
                                TransactionHeader.getTransactionKey() + ",null," + trnTaxItem.getTaxCode() + "," +
                                trnTaxItem.getTaxableAmount() + "," + trnTaxItem.getTaxAmount() + ")";
                        this.app.dbHelper.execute(query);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("setTrnTaxDetail", ex, InvoiceManager.class.getSimpleName());
        } finally {
            params.clear();
            taxItems.clear();
        }
    }

    /**
     * Gives a base for type 6 promotions with quota id 1. It sums the net base of sold lines for
     * line type 1, or of return lines for line types 2 and 3, counting only non-free lines with
     * positive quantity. Any other promotion gives 0, which the callers read as "use the default
     * base".
     */
    public final double getVolumeDiscountOnAmount(OrderCalculator.OrderLine basicPromotion) {
        double amtToDiscOn = 0;
        try {
            if (basicPromotion.getPromotionTypeCode() == 6) {
                if (basicPromotion.getQuotaId() == 1) {
                    if (basicPromotion.getLineType() == 1) {
                        amtToDiscOn = 0;
                        for (OrderData.OrderItem allItem : InvoiceSales.orderItems) {
                            if (allItem.getQuantity() > 0 && allItem.getFreeFlag() == 0) {
                                amtToDiscOn = amtToDiscOn + allItem.getNetBase();
                            }
                        }
                    } else if ((basicPromotion.getLineType() == 2 || basicPromotion.getLineType() == 3)) {
                        amtToDiscOn = 0;
                        for (OrderData.OrderItem allItem : ReturnsDamages.returnsDamagesList) {
                            if (allItem.getQuantity() > 0 && allItem.getFreeFlag() == 0) {
                                amtToDiscOn = amtToDiscOn + allItem.getNetBase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("volumeDiscountOnAmountBasic", ex, InvoiceManager.class.getSimpleName());
        }
        return amtToDiscOn;
    }
}
