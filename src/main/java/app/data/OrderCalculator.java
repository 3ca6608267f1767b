/*
 * Holds the state of the order being entered in static fields and turns it into header totals,
 * discount lines and database rows. applyPromotions rebuilds orderLines from the promotion ranges
 * and adds free goods. setHeaderProperties then sums OrderTaking.items and
 * ReturnsDamages.returnsDamagesList into sales, returns, taxes and the balance due, and spreads
 * header discounts over the lines through distributeDiscount and getConditionDiscount. The save
 * methods write header, detail, promotion, quota and tax rows from that state, and
 * updatePreviousTransaction deletes and rewrites the rows of a stored order. The other methods
 * build or run the item list, history and quota queries behind the order screens; resetState
 * clears the shared state.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.report.DocumentRemover;
import app.report.OrderReportBuilder8;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;
import data.FeatureFlags;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.OrderTakingV2;
import com.evdenor.xnapppresales.forms.ReturnsDamages;

import order.OrderData;
import order.OrderData.CapQuota;
import order.OrderData.OrderItem;
import app.order.TaxDetails.TaxLine;
import model.PromoSummaryItem;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calculates order header totals and discounts and persists order transactions.
 */
public class OrderCalculator {
    public static double grossAmount;
    /**
     * Set by setHeaderProperties to the sold line count minus the return and damage line counts
     * and written as TotalLines; 5 sold lines, 2 returns and 1 damage give 2.
     */
    public static int lineCount;
    /**
     * Set true by getReturnDamagesDetails even when it builds no query, and cleared only by
     * resetState.
     */
    public static boolean detailsLoaded;
    /**
     * Comma-separated quota code lists for the route, the customer and the location.
     * applyPromotions fills all three from the quota tables and updatePromotionQuotas matches line
     * codes against them. Until they are set they are null, and the first match in
     * updatePromotionQuotas then throws into its catch, which ends that whole update.
     */
    public static String routeQuotaCodes;
    public static String customerQuotaCodes;
    public static String locationQuotaCodes;
    public static String presoldOrderNumber;
    public static int orderPriority;
    public static String presoldOrderPrefix;
    public static String presoldOrderDate;
    /**
     * Static and overwritten by every constructor call, so static methods such as
     * distributeDiscount and getDiscountByConditionType use the context of the most recently built
     * OrderCalculator; one must be built before those run.
     */
    public static Context context;
    /**
     * Sum of quantity times unit discount over the percent-off-line ranges that applyPromotions
     * applies. It is zeroed at the start of applyPromotions and by resetState, not by
     * setHeaderProperties, and added to the absolute promotion total to give NetOffAmount.
     */
    public static double itemDiscountTotal;
    /**
     * Sold quantity minus return and damage quantity, so it goes negative when returns exceed
     * sales; getPreviousReturnHeaders selects headers on that negative value.
     */
    public static double totalQuantity;
    /**
     * Sum of the line amounts of sold, non-free lines. When the header discount applies,
     * setHeaderProperties adds the debit total reported by TransactionTotals to it.
     */
    public static double totalDebitSales;
    /**
     * Sum of the line amounts of return lines, or of every return and damage line when the return
     * mode is 3.
     */
    public static double totalCreditSales;
    /**
     * Enters the taxable amount and the balance as an addition; only resetState assigns it in this
     * class.
     */
    public static double totalOtherItems;
    /**
     * Sum of damage line amounts; stays 0 when the return mode is 3, because damages then count as
     * credit sales.
     */
    public static double totalDamagedReturns;
    /**
     * Header discounts on the sales side (line type 1) and on the return side (line types 2 and
     * 3); promotionTotal starts from their difference.
     */
    public static double volumeDiscountBasic;
    public static double volumeDiscountSpecial;
    /**
     * Net header discount: sales-side minus return-side volume discounts, then plus the ONI, DT
     * and LP condition discounts in that order. It is subtracted from the taxable amount and the
     * balance.
     */
    public static double promotionTotal;
    /**
     * The tax that taxCalculator returns for the taxable amount of the whole order; headers store
     * its absolute value.
     */
    public static double totalTaxes;
    /**
     * Debit sales plus other items, minus credit sales, damaged returns and all discounts, plus
     * taxes, rounded off when the round-off mode is above 0.
     */
    public static double balanceDueAmount;
    /**
     * Promotion total times the header discount percent over 100. setHeaderProperties assigns it
     * only when the header discount applies with a positive percent, so otherwise the earlier
     * value stays until resetState; it is subtracted from the balance only when those conditions
     * hold.
     */
    public static double headerDiscountTaxOffset;
    public static String costCenterId;
    public static String profitCenterId;
    public static String salesPurpose;
    public static String transactionDateTime;
    public static byte creditLimitExceeded;
    public static byte priceChanged;
    /**
     * Starts at 1, and resetState puts it back to 1 rather than 0.
     */
    public static byte paymentType = 1;
    public static byte transmitIndicator;
    public static String customerCode;
    public static double promotionBase;
    /**
     * Promotion lines of the current order. applyPromotions rebuilds the list, and
     * setHeaderProperties overwrites the amounts of percentage lines (type 6) with the computed
     * discount, so a second setHeaderProperties without a new applyPromotions would read that
     * amount as a percentage.
     */
    public static ArrayList<OrderLine> orderLines = new ArrayList<>();
    /**
     * One tax row per sold or returned non-free line, built by setHeaderProperties and written by
     * saveTaxDetails; cleared on each recalculation.
     */
    public static ArrayList<TaxLine> taxLines = new ArrayList<>();
    /**
     * Sold lines and then return and damage lines, as gathered by setHeaderProperties;
     * distributeDiscount spreads header discounts over this list.
     */
    public static ArrayList<OrderItem> returnLines = new ArrayList<>();
    /**
     * Tax portion of the condition discounts, summed during setHeaderProperties and
     * getConditionDiscount. It is zeroed at the start of setHeaderProperties, and
     * getConditionDiscount subtracts it from the base it is given.
     */
    public double conditionDiscountTotal = 0.0;
    /**
     * Computes the tax of an amount, both per line for taxLines and for the order's taxable
     * amount.
     */
    public TaxSettings taxCalculator = null;
    /**
     * The application object; its dbHelper runs every query here, and its notice strings and
     * basket discount fields are written by the discount methods.
     */
    public XnappPreSalesMain app;

    public OrderCalculator(Context context) {
        // Stored in the shared static field, so this instance's context replaces that of any
        // earlier one for all static methods.
        OrderCalculator.context = context;
        taxCalculator = new TaxSettings(OrderCalculator.context);
        app = (XnappPreSalesMain) OrderCalculator.context.getApplicationContext();
    }

    public static String getLocationQuotaCodes() {
        return locationQuotaCodes;
    }

    public static void setRouteQuotaCodes(String codes) {
        routeQuotaCodes = codes;
    }

    public static double getItemDiscountTotal() {
        return itemDiscountTotal;
    }

    public static String getSalesPurpose() {
        return salesPurpose;
    }

    public static void setPromotionBase(double amount) {
        promotionBase = amount;
    }

    public static int getOrderPriority() {
        return orderPriority;
    }

    public static void setCustomerCode(String customerdsdnumber) {
        customerCode = customerdsdnumber;
    }

    public static double getGrossAmount() {
        return grossAmount;
    }

    public static byte getPaymentType() {
        return paymentType;
    }

    public static String getPresoldOrderDate() {
        return presoldOrderDate;
    }

    public static String getPresoldOrderPrefix() {
        return presoldOrderPrefix;
    }

    public static String getProfitCenterId() {
        return profitCenterId;
    }

    public static String getRouteQuotaCodes() {
        return routeQuotaCodes;
    }

    public static double getTotalCreditSales() {
        return totalCreditSales;
    }

    public static double getTotalDamagedReturns() {
        return totalDamagedReturns;
    }

    public static double getTotalDebitSales() {
        return totalDebitSales;
    }

    public static int getLineCount() {
        return lineCount;
    }

    public static double getTotalOtherItems() {
        return totalOtherItems;
    }

    public static double getTotalQuantity() {
        return totalQuantity;
    }

    /**
     * Reports whether the current customer has an unvoided, untransmitted transaction of type
     * trnType in the current division that has at least one sale detail row (detail type 1); the
     * inner join leaves out headers without such rows. Any failure is logged and gives false.
     */
    public static boolean hasPreviousTransaction(Context context, boolean isNewCustomer, int trnType) {
        XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
        boolean hasData = false;
        try {
            String trnFilter;
            // Existing customers are matched on CustomerID, new customers on their DSD number,
            // escaped for use inside the quoted literal.
            if (!isNewCustomer) {
                trnFilter = " AND CustomerID = " + CustomerInfo.getCustomerId() + " AND DivisionID = " + CreditControl.getDivisionId();
            } else {
                trnFilter = " AND DSDNumber = '" + escapeSql(CustomerInfo.getDsdNumber()) + "' AND DivisionID = " + CreditControl.getDivisionId();
            }
            String sql = "SELECT COUNT(*) FROM RtCstTrnHeader AS A INNER JOIN RtCstTrnDetail AS B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey WHERE A.TransactionType = "
                    + trnType + " AND A.VoidIndicator = 0 AND A.TransmitIndicator = 0 AND B.TransactionType = 1 "
                    + trnFilter;
            // getCount returns the COUNT(*) of the query; one matching row is enough for true.
            if (app.dbHelper.getCount(sql) > 0L) {
                hasData = true;
            }
        } catch (Exception e) {
            ErrorLogger.log("checkPreviousTransactionData", e, context.getClass().getSimpleName());
        }
        return hasData;
    }

    public static double getTotalTaxes() {
        return totalTaxes;
    }

    public static String getCustomerCode() {
        return customerCode;
    }

    /** Document number and customer of the order being started (set by OperationMenu). */
    public static short documentNumber;
    public static int customerId;

    public static void setDocumentNumber(short number) {
        documentNumber = number;
    }

    public static void setCustomerId(int id) {
        customerId = id;
    }

    /** Selection arguments of the customer queries (the current customer code). */
    public static String[] getSelectionArgument() {
        // Falls back to the customer code from CustomerInfo while setCustomerCode has not been
        // called or was given null.
        return new String[]{customerCode != null ? customerCode : CustomerInfo.getCustomerCode()};
    }

    /**
     * Zeroes the totals and flags, empties orderLines, taxLines and the item lists shared with the
     * order and returns screens. It leaves customerCode, the quota code lists, presoldOrderNumber,
     * documentNumber, customerId and returnLines as they are.
     */
    public static void resetState() {
        itemDiscountTotal = 0.0;
        totalQuantity = 0.0;
        totalDebitSales = 0.0;
        totalCreditSales = 0.0;
        totalOtherItems = 0.0;
        totalDamagedReturns = 0.0;
        volumeDiscountBasic = 0.0;
        volumeDiscountSpecial = 0.0;
        promotionTotal = 0.0;
        totalTaxes = 0.0;
        balanceDueAmount = 0.0;
        headerDiscountTaxOffset = 0.0;
        costCenterId = "";
        profitCenterId = "";
        salesPurpose = "";
        transactionDateTime = "";
        creditLimitExceeded = 0;
        priceChanged = 0;
        paymentType = 1;
        transmitIndicator = 0;
        orderPriority = 0;
        presoldOrderPrefix = "";
        presoldOrderDate = "";
        lineCount = 0;
        detailsLoaded = false;
        orderLines.clear();
        taxLines.clear();
        // These lists belong to the order taking and returns screens, so clearing them here also
        // empties what those screens show.
        OrderTaking.items.clear();
        ReturnsDamages.returnsDamagesList.clear();
    }

    /**
     * Spreads a condition discount of the given line over the matching items in proportion
     * to their quantity or value.
     */
    public static void distributeDiscount(ArrayList<OrderItem> returnLines, OrderLine line, int applyTo) {
        // Only value (5) and percentage (6) header discounts are spread; other types leave the
        // items untouched. A zero or negative amount and applyTo 0 also skip the spreading.
        if (line.getPromotionTypeCode() == 5 || line.getPromotionTypeCode() == 6) {
            double conditionDiscount = line.getAmount();
            double returnAmountBasic = 0.0;
            if (conditionDiscount > 0.0 && applyTo != 0) {
                // The plan's item codes limit the spreading; with no rows, every line in
                // returnLines shares the discount.
                Cursor cursor = MessageHelper.getPromotionItems(OrderCalculator.context, line.getPromotionPlanNumber());
                ArrayList<String> discountedItems = new ArrayList<>();
                ArrayList<OrderItem> discountItemsIntermediate = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        discountedItems.add(cursor.getString(cursor.getColumnIndex("ItemCode")));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                double returnAmountSpecial = 0.0;
                // First pass sums the base of the lines that share the discount: quantity times
                // unit price for the value split, plain quantity for the quantity split.
                for (OrderItem item : returnLines) {
                    double unitPrice = item.getItemPrice();
                    if (item.getTransactionType().equals(String.valueOf(2))) {
                        unitPrice = item.getReturnsPrice();
                    } else if (item.getTransactionType().equals(String.valueOf(3))) {
                        unitPrice = item.getDamagePrice();
                    }
                    // With applyTo 2 the base is net of each line's own promotion, so an item
                    // priced 10 with 2 off counts 8 per unit.
                    if (applyTo == 2) {
                        unitPrice -= item.getTotalPromotion();
                    }
                    // When the plan lists items, lines outside the list are skipped entirely; the
                    // continue keeps them out of both sums and the second pass.
                    if (discountedItems.size() > 0) {
                        if (discountedItems.contains(item.getItemCode())) {
                            returnAmountBasic += item.getQuantity() * unitPrice;
                            returnAmountSpecial += item.getQuantity();
                            discountItemsIntermediate.add(item);
                        }
                        continue;
                    }
                    discountItemsIntermediate.add(item);
                    returnAmountBasic += item.getQuantity() * unitPrice;
                    returnAmountSpecial += item.getQuantity();
                }
                // Second pass gives each line its share, recomputing the unit price the same way
                // as the first pass so shares add up to 1.
                for (OrderItem item : discountItemsIntermediate) {
                    double unitPrice = item.getItemPrice();
                    if (item.getTransactionType().equals(String.valueOf(2))) {
                        unitPrice = item.getReturnsPrice();
                    } else if (item.getTransactionType().equals(String.valueOf(3))) {
                        unitPrice = item.getDamagePrice();
                    }
                    if (applyTo == 2) {
                        unitPrice -= item.getTotalPromotion();
                    }
                    // Lines built by applyPromotions carry their type code, 5 or 6, as transaction
                    // type, so they take the value split. Example: discount 30 over A (2 at 10)
                    // and B (1 at 20): the value split gives each half, 7.5 per unit for A and 15
                    // for B; a transaction type 1 split by quantity gives 10 per unit to both.
                    double share = line.getTransactionType() == 1
                            ? item.getQuantity() / returnAmountSpecial
                            : item.getQuantity() * unitPrice / returnAmountBasic;
                    // The share is turned into a per-unit amount by dividing by the line quantity.
                    double distDiscount = line.getAmount() * share / item.getQuantity();
                    // Adds to the item's distributed discount rather than replacing it, so each
                    // discount line spread over an item stacks on it.
                    item.setDistributedDiscount(item.getDistributedDiscount() + distDiscount);
                }
            }
        }
    }

    public static double getPromotionTotal() {
        return promotionTotal;
    }

    public static void setPresoldOrderNumber(String number) {
        presoldOrderNumber = number;
    }

    public static double getPromotionBase() {
        return promotionBase;
    }

    public static void setTransmitIndicator(byte transmitInd) {
        transmitIndicator = transmitInd;
    }

    public static double getBalanceDueAmount() {
        return balanceDueAmount;
    }

    public static void setCustomerQuotaCodes(String codes) {
        customerQuotaCodes = codes;
    }

    public static void setTransactionDateTime(String date) {
        transactionDateTime = date;
    }

    public static String getPresoldOrderNumber() {
        return presoldOrderNumber;
    }

    /** Intentionally does nothing. */
    public static void setUnusedCode(short code) {}

    /** Intentionally does nothing. */
    public static void setUnusedText(String text) {}

    public static String getCostCenterId() {
        return costCenterId;
    }

    public static byte getTransmitIndicator() {
        return transmitIndicator;
    }

    public static void setLocationQuotaCodes(String codes) {
        locationQuotaCodes = codes;
    }

    public static String getCustomerQuotaCodes() {
        return customerQuotaCodes;
    }

    public static void setSalesPurpose(String purpose) {
        salesPurpose = purpose;
    }

    /** Returns the transaction date without its time part. */
    public static String getTransactionDate() {
        // A value with a time part, in yyyy-MM-dd HH:mm:ss form, is cut to its date; a
        // 10-character date passes through unchanged. transactionDateTime must be set first
        // (resetState makes it empty), since length() is called on it.
        if (transactionDateTime.length() > 10) {
            return AppUtils.convertDateFormat(transactionDateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        }
        return transactionDateTime;
    }

    public static void setOrderPriority(int priority) {
        orderPriority = priority;
    }

    /**
     * Sums, per condition type, the discounts of sales-side lines (line type 1) whose plan appears
     * in CustPromotionList.promotionList, optionally with tax added, and returns the sum for
     * conditionType. A plan listed twice counts its lines twice. An unknown condition type or a
     * failure gives 0.
     */
    public static double getDiscountByConditionType(String conditionType, boolean includeTax) {
        try {
            double loyaltyDiscount = 0.0;
            double onInvoiceDiscount = 0.0;
            double directDiscount = 0.0;
            // Percentage lines (type 6) hold their computed amount only after setHeaderProperties
            // has run; before that the amount summed here is the percentage itself.
            for (OrderLine line : orderLines) {
                for (PromoSummaryItem promo : CustPromotionList.promotionList) {
                    if (line.getPromotionPlanNumber() == promo.getPromotionPlanNumber() && line.getLineType() == 1) {
                        double valueDiscount;
                        double quantityDiscount;
                        // Value discounts (types 5, 8 and 6) count their amount; quantity
                        // discounts (1, 2, 3) count unit amount times quantity; any other type,
                        // such as free goods, counts 0.
                        if (line.getPromotionTypeCode() != 5 && line.getPromotionTypeCode() != 8) {
                            if (line.getPromotionTypeCode() == 6) {
                                if (includeTax) {
                                    double taxRate;
                                    // Tax rate source 1 uses the default rate; otherwise the
                                    // line's own percentage, which lines from applyPromotions
                                    // leave at 0, so their tax part is then 0.
                                    if (AppSettings.getTaxRateSource() == 1) {
                                        taxRate = TaxSettings.defaultTaxRate;
                                    } else {
                                        taxRate = line.getPercentage();
                                    }
                                    valueDiscount = line.getAmount() + line.getAmount() * taxRate / 100.0;
                                } else {
                                    valueDiscount = line.getAmount();
                                }
                                quantityDiscount = 0.0;
                            } else if (line.getPromotionTypeCode() == 1 || line.getPromotionTypeCode() == 2 || line.getPromotionTypeCode() == 3) {
                                // Example: a type 2 line with unit amount 1.5 and quantity 4
                                // counts 6, and 6.6 with tax at 10 percent.
                                quantityDiscount = line.getAmount() * line.getQuantity();
                                if (includeTax) {
                                    quantityDiscount += (AppSettings.getTaxRateSource() == 1 ? TaxSettings.defaultTaxRate : line.getPercentage()) * quantityDiscount / 100.0;
                                }
                                valueDiscount = 0.0;
                            } else {
                                valueDiscount = 0.0;
                                quantityDiscount = 0.0;
                            }
                        } else {
                            if (includeTax) {
                                double taxRate;
                                if (AppSettings.getTaxRateSource() == 1) {
                                    taxRate = TaxSettings.defaultTaxRate;
                                } else {
                                    taxRate = line.getPercentage();
                                }
                                valueDiscount = line.getAmount() + line.getAmount() * taxRate / 100.0;
                            } else {
                                valueDiscount = line.getAmount();
                            }
                            quantityDiscount = 0.0;
                        }
                        double discount = valueDiscount + 0.0 + quantityDiscount;
                        // Promotions with a null or other condition type add to none of the three
                        // sums.
                        if (promo.getConditionType() != null && promo.getConditionType().equalsIgnoreCase("LP")) {
                            loyaltyDiscount += discount;
                        } else if (promo.getConditionType() != null && promo.getConditionType().equalsIgnoreCase("ONI")) {
                            onInvoiceDiscount += discount;
                        } else if (promo.getConditionType() != null && promo.getConditionType().equalsIgnoreCase("DT")) {
                            directDiscount += discount;
                        }
                    }
                }
            }
            if (conditionType.equalsIgnoreCase("LP")) {
                return loyaltyDiscount;
            }
            if (conditionType.equalsIgnoreCase("ONI")) {
                return onInvoiceDiscount;
            }
            if (conditionType.equalsIgnoreCase("DT")) {
                return directDiscount;
            }
        } catch (Exception e) {
            ErrorLogger.log("getDiscountByConditionType", e, OrderCalculator.context.getClass().getSimpleName());
        }
        return 0.0;
    }

    public static void setGrossAmount(double grossAmt) {
        grossAmount = grossAmt;
    }

    public static void setPaymentType(byte type) {
        paymentType = type;
    }

    public static double getHeaderDiscountTaxOffset() {
        return headerDiscountTaxOffset;
    }

    public static void setPresoldOrderDate(String date) {
        presoldOrderDate = date;
    }

    public static byte getCreditLimitExceeded() {
        return creditLimitExceeded;
    }

    public static void setPresoldOrderPrefix(String prefix) {
        presoldOrderPrefix = prefix;
    }

    public static byte getPriceChanged() {
        return priceChanged;
    }

    public static boolean isDetailsLoaded() {
        return detailsLoaded;
    }

    /** Doubles single quotes so the value can be embedded in an SQL string literal. */
    private static String escapeSql(String value) {
        // Example: O'Brien becomes O''Brien, which a single-quoted SQL literal reads back as the
        // original text.
        return value == null ? null : value.replace("'", "''");
    }

    /** Turns a comma separated list of values into a list of quoted SQL string literals. */
    private static String quoteSqlList(String values) {
        // Example: "A, B" gives 'A','B'; each value is trimmed and escaped. An empty string gives
        // '' because split returns one empty part.
        StringBuilder sb = new StringBuilder();
        for (String value : values.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(escapeSql(value.trim())).append("'");
        }
        return sb.toString();
    }

    /**
     * Writes one tax row per entry of taxLines for the transaction and, in UOM detail mode 1, the
     * matching per-unit rows. A failure is logged and ends the loop; rows already written stay
     * written.
     */
    public final void saveTaxDetails(int trnKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            for (TaxLine taxLine : taxLines) {
                params.clear();
                // Keys are regexes in which \\? matches the literal ?, the placeholder form used
                // by the named queries and by the replaceAll loop in updatePreviousTransaction.
                params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                params.put("\\?TransactionKey", String.valueOf(trnKey));
                params.put("\\?TaxCode", String.valueOf(taxLine.getTaxCode()));
                params.put("\\?TaxableAmount", String.valueOf(taxLine.getTaxableAmount()));
                params.put("\\?TaxAmount", String.valueOf(taxLine.getTaxAmount()));
                // A tax line without an item, item number 0, is stored with a SQL null item
                // number.
                params.put("\\?ItemNumber", taxLine.getItemNumber() == 0 ? "null" : String.valueOf(taxLine.getItemNumber()));
                app.dbHelper.executeNamed("clsOrderTransaction_SetTrnTaxDetail", params);
                if (AppSettings.getUomDetailMode() == 1) {
                    // Lines with a quantity are split by unit; each part with a positive quantity
                    // gets its own row with that part's item number and amounts.
                    if (taxLine.getQuantity() > 0.0) {
                        String query = UomHelper.buildUomQuery(context, taxLine.getItemCode(), taxLine.getQuantity(), true);
                        for (TaxLine uomLine : UomHelper.splitTaxLine(context, query, taxLine)) {
                            if (uomLine.getQuantity() > 0.0) {
                                String uomInsert = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) VALUES ( "
                                        + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," + trnKey + "," + uomLine.getItemNumber() + "," + taxLine.getTaxCode() + ","
                                        + uomLine.getTaxableAmount() + "," + uomLine.getTaxAmount() + ")";
                                app.dbHelper.execute(uomInsert);
                            }
                        }
                        // Skips the single null-item row below, which is meant only for lines
                        // without a quantity.
                        continue;
                    }
                    String uomInsert = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) VALUES ( "
                            + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," + trnKey + ",null," + taxLine.getTaxCode() + "," + taxLine.getTaxableAmount() + "," + taxLine.getTaxAmount() + ")";
                    app.dbHelper.execute(uomInsert);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("setTrnTaxDetail", e, OrderCalculator.class.getSimpleName());
        } finally {
            params.clear();
        }
    }

    public void updateItemUsedCapQuota(String routeProdCapQuotaID, double qtyUsed) {
        try {
            // Sets QuotaUsed to the given value rather than adding to it, so callers pass the full
            // used amount, as saveOrderDetails does.
            String query = "UPDATE RtRouteProductCapQuota SET QuotaUsed = " + qtyUsed + " WHERE RouteProductCapQuotaID = '" + escapeSql(routeProdCapQuotaID)
                    + "'";
            app.dbHelper.execute(query);
        } catch (Exception e) {
            ErrorLogger.log("updateItemUsedCapQuota", e, OrderCalculator.class.getSimpleName());
        }
    }

    /**
     * Rewrites a stored order: updates its header totals, refreshes its status, deletes all of its
     * detail rows and writes the current items, return exchanges and header purpose again. A
     * failure at any step is logged and the remaining steps are skipped.
     */
    public void updatePreviousTransaction(int trnKey, ArrayList<OrderItem> items) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            // No key is a prefix of another, which the replaceAll loop below relies on: a shorter
            // key would otherwise replace the start of a longer placeholder.
            params.put("\\?TotalQuantity", String.valueOf(getTotalQuantity()));
            params.put("\\?TotalDebitSales", String.valueOf(getTotalDebitSales()));
            params.put("\\?TotalCreditSales", String.valueOf(getTotalCreditSales()));
            params.put("\\?BalanceDueAmount", String.valueOf(getBalanceDueAmount()));
            params.put("\\?OrderPriority", String.valueOf(getOrderPriority()));
            params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
            params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
            params.put("\\?TransactionKey", String.valueOf(trnKey));
            params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
            params.put("\\?TotalDamagedReturns", String.valueOf(getTotalDamagedReturns()));
            // Text values are quoted by AppUtils.quote; numbers go in as plain digits.
            params.put("\\?OrderDeliveryDate", AppUtils.quote(getTransactionDate()));
            // Example: item discounts 4 and a promotion total of -3 store 7, since the promotion
            // total counts by its absolute value.
            params.put("\\?NetOffAmount", String.valueOf(getItemDiscountTotal() + Math.abs(getPromotionTotal())));
            params.put("\\?TotalLines", String.valueOf(getLineCount()));
            params.put("\\?HeaderDiscountTaxOffset", String.valueOf(Math.abs(getHeaderDiscountTaxOffset())));
            params.put("\\?PresoldOrderPrefix", AppUtils.quote(getPresoldOrderPrefix()));
            params.put("\\?PresoldOrderDate", AppUtils.quote(getPresoldOrderDate()));
            params.put("\\?TotalTaxes", String.valueOf(Math.abs(getTotalTaxes())));
            String sqlUpdateHeader = "UPDATE RtCstTrnHeader SET TotalQuantity = ?TotalQuantity ,TotalDebitSales = ?TotalDebitSales ,TotalCreditSales = ?TotalCreditSales ,BalanceDueAmount = ?BalanceDueAmount,Priority = ?OrderPriority,TotalDamagedReturns = ?TotalDamagedReturns, OrderDeliveryDate = ?OrderDeliveryDate, NetOffAmount = ?NetOffAmount, TotalLines = ?TotalLines, HeaderDiscountTaxOffset = ?HeaderDiscountTaxOffset, PresoldOrderPrefix = ?PresoldOrderPrefix, PresoldOrderDate = ?PresoldOrderDate, TotalTaxes = ?TotalTaxes WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND TransactionKey = ?TransactionKey AND CustomerID = ?CustomerID";
            if (params.size() > 0) {
                // Each key is a regex and each value the replacement, applied in insertion order
                // across the whole statement.
                for (Map.Entry<String, String> pair : params.entrySet()) {
                    sqlUpdateHeader = sqlUpdateHeader.replaceAll(pair.getKey(), pair.getValue());
                }
            }
            app.dbHelper.execute(sqlUpdateHeader);
            MessageHelper.updateTransactionStatus(context, trnKey, CustomerInfo.getCustomerId());
            // Deleting first keeps the rewritten lines from being added next to the old ones.
            deleteTransactionDetailData(trnKey);
            saveOrderDetails(trnKey, items);
            // saveOrderDetails writes no return exchange rows, so they are inserted here for the
            // return and damage items.
            insertReturnExchanges(trnKey, items);
            TransactionHeader transHeader = new TransactionHeader(context);
            // Uses AppFlags.enabled as transaction type, the same value saveOrderHeader and
            // createOrderReport use for orders.
            transHeader.setTransactionType(AppFlags.enabled);
            transHeader.setPurpose(getSalesPurpose());
            transHeader.update(trnKey);
        } catch (Exception e) {
            ErrorLogger.log("updatePreviousTransaction", e, OrderCalculator.class.getSimpleName());
        } finally {
            params.clear();
        }
    }

    public void savePromotionCancel(int trnKey, boolean isFollowup, int customerID) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            // Only requests in status 4 or 5 become 6; rows in other statuses keep theirs.
            String sqlUpdateRequestCancel = "  UPDATE RtCstTrnHeader SET RequestStatus=6 WHERE RouteKey = " + RouteSession.getRouteKey()
                    + " AND TransactionKey =" + trnKey + " AND CustomerID = " + customerID + " AND RequestStatus in (4,5)";
            app.dbHelper.execute(sqlUpdateRequestCancel);
            MessageHelper.updateTransactionStatus(context, trnKey, customerID);
        } catch (Exception e) {
            ErrorLogger.log("updatePreviousTransaction for RequestCancelled", e, OrderCalculator.class.getSimpleName());
        } finally {
            params.clear();
        }
    }

    /** Sums the net amount of the order or return items a volume discount applies to. */
    public final double getVolumeDiscountOnAmount(OrderLine line) {
        // Returns the net amount that a percentage discount is taken on. Only percentage lines
        // (type 6) with quotaId 1 get a value; lines from applyPromotions leave quotaId at 0, so
        // for them this returns 0 and the callers use their fallback base.
        double volumeDiscount = 0.0;
        try {
            if (line.getPromotionTypeCode() == 6 && line.getQuotaId() == 1) {
                int lineType = line.getLineType();
                // Sales-side lines (type 1) sum the order items; return-side lines (2 or 3) sum
                // the returns list; any other line type gives 0.
                if (lineType != 1) {
                    if (lineType == 2 || lineType == 3) {
                        volumeDiscount = 0.0;
                        for (OrderItem item : ReturnsDamages.returnsDamagesList) {
                            // Only lines with a positive quantity that are not free goods count.
                            if (item.getQuantity() > 0.0 && item.getFreeGood() == 0) {
                                volumeDiscount += item.getNetAmount();
                            }
                        }
                    }
                } else {
                    volumeDiscount = 0.0;
                    for (OrderItem item : OrderTaking.items) {
                        if (item.getQuantity() > 0.0 && item.getFreeGood() == 0) {
                            volumeDiscount += item.getNetAmount();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("volumeDiscountOnAmountBasic", e, OrderCalculator.class.getSimpleName());
        }
        return volumeDiscount;
    }

    public Cursor getPreSoldOrderDetails(String documentPrefix, int documentNumber) {
        Cursor cursor = null;
        try {
            // The document filter sits in the join condition, so only the presold order behind
            // that document is returned; the inner join gives no row when no order control row
            // exists. The caller must close the cursor, which is null on failure.
            String sql = "SELECT A.PresoldOrderPrefix, A.PresoldOrderNumber, B.OrderDate  FROM RtCstTrnHeader As A INner Join RtCstOrderControl AS B ON A.PresoldOrderPrefix = B.OrderPrefix AND  A.PresoldOrderNumber = B.OrderNumber AND  DocumentPrefix = '"
                    + escapeSql(documentPrefix) + "' AND DocumentNumber = " + documentNumber;
            cursor = app.dbHelper.rawQuery(sql, null);
        } catch (Exception e) {
            ErrorLogger.log("getPreSoldOrderDetails", e, context.getClass().getSimpleName());
        }
        return cursor;
    }

    public Cursor getPreOrderComment(int transactionKey) {
        Cursor cursor = null;
        try {
            // The caller owns and closes the returned cursor; null on failure.
            String sql = "SELECT * FROM RtOrderComments WHERE TransactionKey = " + transactionKey;
            cursor = app.dbHelper.rawQuery(sql, null);
        } catch (Exception e) {
            ErrorLogger.log("getPreOrderComment", e, OrderCalculator.class.getSimpleName());
        }
        return cursor;
    }

    public Cursor getPreviousReturnDetails(boolean isNewCustomer) {
        new HashMap<String, String>();
        Cursor cursor = null;
        try {
            String sql;
            if (!isNewCustomer) {
                // Lists return, damage and exchange detail rows (types 2 to 5) of unvoided,
                // untransmitted transactions with their reason and manufacture code; existing
                // customers are matched on CustomerID, new ones on DSD number.
                sql = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.TransactionType, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.ItemPrice, B.ReasonCode, COALESCE(B.ManufactureCode,'') AS ManufactureCode, A.UnitCost FROM RtCstTrnDetail AS A INNER JOIN RtReturnExchange AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey AND B.ItemNumber = A.ItemNumber INNER JOIN RtCstTrnHeader AS C ON C.RouteKey = A.RouteKey AND C.VisitKey = A.VisitKey AND C.TransactionKey = A.TransactionKey WHERE A.TransactionType IN (2,3,4,5) AND C.VoidIndicator = 0 AND C.TransmitIndicator = 0"
                        + " AND C.CustomerID = " + CustomerInfo.getCustomerId();
            } else {
                sql = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.TransactionType, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.ItemPrice, B.ReasonCode, COALESCE(B.ManufactureCode,'') AS ManufactureCode, A.UnitCost FROM RtCstTrnDetail AS A INNER JOIN RtReturnExchange AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey AND B.ItemNumber = A.ItemNumber INNER JOIN RtCstTrnHeader AS C ON C.RouteKey = A.RouteKey AND C.VisitKey = A.VisitKey AND C.TransactionKey = A.TransactionKey WHERE A.TransactionType IN (2,3,4,5) AND C.VoidIndicator = 0 AND C.TransmitIndicator = 0"
                        + " AND DSDNumber = '" + escapeSql(CustomerInfo.getDsdNumber()) + "'";
            }
            if (!sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.log("getPreviousReturnTrnDetail", ex, OrderCalculator.class.getSimpleName());
        }
        return cursor;
    }

    public Cursor getPreviousReturnHeaders(boolean isNewCustomer) {
        new HashMap<String, String>();
        Cursor cursor = null;
        try {
            String sql;
            if (!isNewCustomer) {
                // Lists order headers (type 1) that carry returns: credit or damaged totals above
                // 0 or a negative total quantity, plus at least one return-type detail row.
                // DISTINCT folds the repeat of a header per joined detail row.
                sql = "SELECT DISTINCT A.RouteKey, A.VisitKey, A.TransactionKey, A.DocumentPrefix, A.DocumentNumber, A.TransactionDateTime, A.PresoldOrderPrefix, A.PresoldOrderDate, A.OrderDeliveryDate FROM RtCstTrnHeader AS A INNER JOIN RtCstTrnDetail AS B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey  WHERE A.TransactionType = 1 AND A.VoidIndicator = 0 AND A.TransmitIndicator = 0 AND (A.TotalCreditSales > 0 OR A.TotalDamagedReturns > 0 OR A.TotalQuantity < 0) AND B.TransactionType IN (2, 3, 4, 5)"
                        + " AND CustomerID = " + CustomerInfo.getCustomerId();
            } else {
                sql = "SELECT DISTINCT A.RouteKey, A.VisitKey, A.TransactionKey, A.DocumentPrefix, A.DocumentNumber, A.TransactionDateTime, A.PresoldOrderPrefix, A.PresoldOrderDate, A.OrderDeliveryDate FROM RtCstTrnHeader AS A INNER JOIN RtCstTrnDetail AS B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey  WHERE A.TransactionType = 1 AND A.VoidIndicator = 0 AND A.TransmitIndicator = 0 AND (A.TotalCreditSales > 0 OR A.TotalDamagedReturns > 0 OR A.TotalQuantity < 0) AND B.TransactionType IN (2, 3, 4, 5)"
                        + " AND DSDNumber = '" + escapeSql(CustomerInfo.getDsdNumber()) + "'";
            }
            if (!sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.log("getPreviousReturnTrnHeader", ex, OrderCalculator.class.getSimpleName());
        }
        return cursor;
    }

    public Cursor getPreviousTransactionItems(int transactionKey) {
        Cursor cursor = null;
        try {
            // Only item type 1 products are listed, with their hierarchy code and the quantity in
            // the given transaction.
            String sql = "SELECT A.ItemNumber AS ItemNumber, A.HierarchyCode AS HierarchyCode, B.ItemQuantity AS ItemQuantity FROM RtProduct A INNER JOIN RtCstTrnDetail B ON A.ItemNumber = B.ItemNumber WHERE B.TransactionKey = "
                    + transactionKey + " AND ItemTypeCode = 1";
            if (!sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.log("getPreviousTrn", ex, OrderCalculator.class.getSimpleName());
        }
        return cursor;
    }

    public Cursor getPreviousTransactionDetails(boolean isNewCustomer, boolean returnOrder, boolean requestEdit, int trnKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            String transactionFilter;
            // The customer filter comes from a named query and is used only by the edit branch
            // that reads the order itself; the other two branches filter on CustomerID directly.
            if (!isNewCustomer) {
                params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                transactionFilter = " " + app.dbHelper.buildNamedQuery("clsOrderTransaction_GetPreviousTransaction_ExistingCustomerFilter", params);
            } else {
                params.put("\\?CustomerCode", CustomerInfo.getDsdNumber());
                transactionFilter = " " + app.dbHelper.buildNamedQuery("clsOrderTransaction_GetPreviousTransaction_NewCustomerFilter", params);
            }
            String sql;
            if (returnOrder) {
                // Return orders read completed requests (type 9) in status 1, 4 or 5 with the
                // fulfilled quantity from the fulfilment tables, 0 when no fulfilment row matches.
                sql = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.TransactionType, D.InternalDocumentNo AS InternalDocumentNo ,COAlESCE(D.FulfillQuantity,0) AS  FulfillQuantity, A.ItemPrice AS ItemPrice FROM RtCstTrnDetail AS A LEFT OUTER JOIN RtCstTrnHeader AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey left join RtSOFHeader AS C ON  B.DocumentPrefix=C.DocumentPrefix AND B.DocumentNumber=C.DocumentNumber left join RtSOFDetail AS D ON  C.InternalDocumentNo=D.InternalDocumentNo AND A.ItemNumber=D.ItemNumber WHERE B.TransactionType = 9 AND B.RequestStatus IN (1, 4, 5) AND B.VoidIndicator = 0 AND  A.IsFreeGood  =  0 AND B.CustomerID ='"
                        + CustomerInfo.getCustomerId() + "' AND A.TransactionKey = " + trnKey;
            } else if (!requestEdit) {
                // A plain edit reads the sale and type 5 detail rows of the untransmitted order,
                // leaving out free goods.
                sql = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.TransactionType,A.ItemPrice AS ItemPrice  FROM RtCstTrnDetail AS A LEFT OUTER JOIN RtCstTrnHeader AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey WHERE A.TransactionType IN (1,5)  AND B.VoidIndicator = 0 AND B.TransmitIndicator = 0 AND  A.IsFreeGood = 0  AND A.TransactionKey = "
                        + trnKey + transactionFilter;
            } else {
                // A request edit reads completed requests (type 9) in status 4 only, with the
                // fulfilled quantity as above.
                sql = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey, A.ItemNumber, A.ItemQuantity, A.DisplayItemQuantity, A.TransactionType  ,COAlESCE(D.FulfillQuantity,0) AS  FulfillQuantity, A.ItemPrice AS ItemPrice FROM RtCstTrnDetail AS A LEFT OUTER JOIN RtCstTrnHeader AS B ON B.RouteKey = A.RouteKey AND B.VisitKey = A.VisitKey AND B.TransactionKey = A.TransactionKey left join RtSOFHeader AS C ON  B.DocumentPrefix=C.DocumentPrefix AND B.DocumentNumber=C.DocumentNumber left join RtSOFDetail AS D ON  C.InternalDocumentNo=D.InternalDocumentNo AND A.ItemNumber=D.ItemNumber WHERE B.TransactionType = 9 AND B.RequestStatus = 4 AND B.VoidIndicator = 0 AND  A.IsFreeGood  =  0 AND B.CustomerID ='"
                        + CustomerInfo.getCustomerId() + "' AND A.TransactionKey = " + trnKey;
            }
            if (!sql.equals("")) {
                cursor = app.dbHelper.rawQuery(sql, null);
            }
        } catch (Exception ex) {
            ErrorLogger.log("getPreviousTrnDetail", ex, OrderCalculator.class.getSimpleName());
        }
        return cursor;
    }

    public Cursor getPreviousTransactionHeaders(boolean isNewCustomer) {
        Cursor cursor = null;
        try {
            String transactionFilter;
            if (!isNewCustomer) {
                // Same customer and division filter as hasPreviousTransaction, but the header type
                // is AppFlags.enabled rather than a parameter.
                transactionFilter = " AND CustomerID = " + CustomerInfo.getCustomerId() + " AND DivisionID = " + CreditControl.getDivisionId();
            } else {
                transactionFilter = " AND DSDNumber = '" + escapeSql(CustomerInfo.getDsdNumber()) + "' AND DivisionID = " + CreditControl.getDivisionId();
            }
            String sql = "SELECT DISTINCT A.RouteKey, A.VisitKey, A.TransactionKey, A.DocumentPrefix, A.DocumentNumber, A.TransactionDateTime, A.OrderDeliveryDate, A.PresoldOrderPrefix, A.PresoldOrderDate FROM RtCstTrnHeader AS A INNER JOIN RtCstTrnDetail AS B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey WHERE A.TransactionType = "
                    + AppFlags.enabled + " AND A.VoidIndicator = 0 AND A.TransmitIndicator = 0 AND B.TransactionType = 1" + transactionFilter;
            cursor = app.dbHelper.rawQuery(sql, null);
        } catch (Exception e) {
            ErrorLogger.log("getPreviousTrnHeader", e, OrderCalculator.class.getSimpleName());
        }
        return cursor;
    }

    public Cursor getPreviousUsedCapQuota(int transactionKey) {
        Cursor cursor = null;
        try {
            // Gives per cap quota the used amount without this transaction: QuotaUsed minus the
            // transaction's non-free quantity of the group's items. Example: QuotaUsed 50 with 8
            // and 4 in the transaction gives 38.
            String sql = "SELECT B.RouteProductCapQuotaID, C.QuotaUsed - SUM(A.ItemQuantity) AS EditedUsedQuota FROM RtCstTrnDetail AS A INNER JOIN RtProductGroupCap AS B ON B.ItemNumber = A.ItemNumber INNER JOIN RtRouteProductCapQuota AS C ON C.RouteProductCapQuotaID = B.RouteProductCapQuotaID WHERE A.IsFreeGood  = 0 AND A.TransactionKey = "
                    + transactionKey + " GROUP BY b.RouteProductCapQuotaID";
            cursor = app.dbHelper.rawQuery(sql, null);
        } catch (Exception e) {
            ErrorLogger.log("getPreviousUsedCapQuota", e, OrderCalculator.class.getSimpleName());
        }
        return cursor;
    }

    public final String getProductReturnDamageItemList() {
        String itemList = null;
        try {
            // Builds, but does not run, the query of products that can be returned: base-unit
            // products of item types 1 to 3 not in the customer's route book, shaped as return
            // rows (transaction type 2) with zeroed working columns. Returns null on failure.
            if (CustomerInfo.getPricingKey() == 0) {
                // Without a pricing key the debit price is the default and the credit and damage
                // prices fall back to it when unset.
                itemList = "SELECT CAST(2 AS Tinyint) AS TransactionType, P.ItemNumber AS ItemNumber , P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9,  P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, P.DefaultDebitPrice AS ItemPrice, COALESCE(P.DefaultCreditPrice,P.DefaultDebitPrice) AS ItemReturnsPrice, COALESCE(P.DefaultDamagePrice,P.DefaultDebitPrice) AS ItemDamagePrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(P.DefaultCreditPrice,0) AS OriginalPrice,  COALESCE(P.DefaultCreditPrice, P.DefaultDebitPrice) AS OriginalReturnsPrice, COALESCE(P.DefaultDamagePrice,P.DefaultDebitPrice) AS OriginalDamagePrice,  COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2,  COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4,  COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,"
                        + CurrencySettings.getMaxCategoryId()
                        + " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay"
                        + RouteSession.getRouteDay()
                        + " ,   CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, CAST(0 AS FLOAT) AS MRPDetails, CAST('' AS NVARCHAR(12)) AS PackedDate, -1 AS ReasonCode,  CAST('' AS NVARCHAR(100)) AS Description, -1 AS ReasonIndex,  COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM RtProduct AS P WHERE  P.IsBUOM = 1  AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2 OR P.ItemTypeCode = 3) AND  (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                        + CustomerInfo.getCustomerId()
                        + "))";
            } else {
                // With a pricing key the customer's pricing detail prices come first in every
                // COALESCE, then the product defaults; the credit price also serves as ItemPrice.
                itemList = "SELECT CAST(2 AS Tinyint) AS TransactionType, P.ItemNumber AS ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9,  P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.CreditPrice,P.DefaultCreditPrice,P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.CreditPrice, P.DefaultCreditPrice, P.DefaultDebitPrice) AS ItemReturnsPrice, COALESCE(PD.DamagePrice,P.DefaultDamagePrice,P.DefaultDebitPrice) AS ItemDamagePrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(PD.CreditPrice,P.DefaultCreditPrice,P.DefaultDebitPrice) AS OriginalPrice, COALESCE(PD.CreditPrice,P.DefaultCreditPrice,P.DefaultDebitPrice) AS OriginalReturnsPrice, COALESCE(PD.DamagePrice,P.DefaultDamagePrice,P.DefaultDebitPrice) AS OriginalDamagePrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,"
                        + CurrencySettings.getMaxCategoryId()
                        + " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay"
                        + RouteSession.getRouteDay()
                        + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged,  0 AS IsPromoEnabled, CAST(0 AS FLOAT) AS MRPDetails, CAST('' AS NVARCHAR(12)) AS PackedDate, -1 AS ReasonCode, CAST('' AS NVARCHAR(100)) AS Description, -1 AS ReasonIndex, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode,  COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM RtProduct AS P  LEFT OUTER JOIN RtPricingDetail AS PD ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = "
                        + CustomerInfo.getPricingKey()
                        + " WHERE P.IsBUOM = 1  AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2 OR P.ItemTypeCode = 3) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                        + CustomerInfo.getCustomerId()
                        + "))";
            }
            // Reads as: filter mode 1 and either an empty division filter code, or a code with the
            // customer's division flag at 1.
            if (AppSettings.getDivisionFilterMode() == 1 && (!AppSettings.getDivisionFilterCode().trim().equals("") && CustomerInfo.getDivisionFlag() == 1 || AppSettings.getDivisionFilterCode().trim().equals(""))) {
                itemList = itemList + "  AND (P.DivisionID =  " + CreditControl.getDivisionId() + ")";
            }
        } catch (Exception e) {
            ErrorLogger.log("getProductReturnDamageItemList", e, OrderCalculator.class.getSimpleName());
        }
        return itemList;
    }

    public final String getProductSalesItemList() {
        String itemList = "";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            // Builds the query of products the customer can buy, choosing among five forms by
            // authorized item list, exclusion key and pricing key. Each form excludes the
            // customer's route book items and shapes sales rows (transaction type 1). Returns an
            // empty string on failure, which createOrderFromSuggestSales then uses as is.
            int AuthorizedItemListKey = CustomerInfo.getAuthorizedItemListKey();
            int PricingKey = CustomerInfo.getPricingKey();
            byte CurrentPriceLevel = CustomerInfo.getPriceLevel();
            String ExclusionKey = CustomerInfo.getExclusionKey();
            String pricingField;
            // Price level 0 uses DefaultDebitPrice; level 3, for example, uses the PriceLevel3
            // column.
            if (CurrentPriceLevel == 0) {
                pricingField = "DefaultDebitPrice";
            } else {
                pricingField = "PriceLevel" + (int) CurrentPriceLevel;
            }
            // Key 0 means no authorized item list, so all active base-unit products of item types
            // 1 and 2 are candidates.
            if (AuthorizedItemListKey == 0) {
                if ("".equals(ExclusionKey)) {
                    // With a pricing key the price falls back from the pricing detail debit price
                    // to the price level column and then to the default debit price.
                    if (PricingKey != 0) {
                        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                        params.put("\\?PricingField", AppUtils.qualifyColumn(pricingField));
                        params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                        params.put("\\?PricingKey", String.valueOf(PricingKey));
                        params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                        itemList = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2,  P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice,"
                                + AppUtils.qualifyColumn(pricingField)
                                + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(PD.DebitPrice,"
                                + AppUtils.qualifyColumn(pricingField)
                                + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,"
                                + CurrencySettings.getMaxCategoryId()
                                + " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay"
                                + RouteSession.getRouteDay()
                                + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode  AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtProduct AS P LEFT OUTER JOIN RtPricingDetail AS PD ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = "
                                + PricingKey
                                + " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.MobileStatus = 1  AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                                + CustomerInfo.getCustomerId() + "))";
                    } else {
                        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                        params.put("\\?PricingField", AppUtils.qualifyColumn(pricingField));
                        params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                        params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                        itemList = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9,  P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE("
                                + AppUtils.qualifyColumn(pricingField)
                                + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE("
                                + AppUtils.qualifyColumn(pricingField)
                                + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,"
                                + CurrencySettings.getMaxCategoryId()
                                + " AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay"
                                + RouteSession.getRouteDay()
                                + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RTPRODUCT AS P  LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.MobileStatus = 1  AND P.IsBUOM = 1 AND (P.ITEMTYPECODE = 1 OR P.ITEMTYPECODE = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                                + CustomerInfo.getCustomerId()
                                + "))";
                    }
                } else {
                    // A non-empty exclusion key is a comma-separated list; quoteSqlList turns it
                    // into quoted literals for the IN clause.
                    if (PricingKey != 0) {
                        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                        params.put("\\?PricingField", AppUtils.qualifyColumn(pricingField));
                        params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                        params.put("\\?PricingKey", String.valueOf(PricingKey));
                        params.put("\\?ExclusionKey", ExclusionKey);
                        params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                        itemList = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice,"
                                + AppUtils.qualifyColumn(pricingField)
                                + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(PD.DebitPrice,"
                                + AppUtils.qualifyColumn(pricingField)
                                + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint,"
                                + CurrencySettings.getMaxCategoryId()
                                + " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay"
                                + RouteSession.getRouteDay()
                                + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode  AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtProduct AS P LEFT JOIN RtPricingDetail AS PD  ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = "
                                + PricingKey
                                + " LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtExclusionItem WHERE  ExclusionKey IN ("
                                + quoteSqlList(ExclusionKey)
                                + "))) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                                + CustomerInfo.getCustomerId() + "))";
                    } else {
                        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                        params.put("\\?PricingField", AppUtils.qualifyColumn(pricingField));
                        params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                        params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                        params.put("\\?ExclusionKey", ExclusionKey);
                        itemList = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE("
                                + AppUtils.qualifyColumn(pricingField)
                                + ",P.DefaultDebitPrice) AS ItemPrice,COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE("
                                + AppUtils.qualifyColumn(pricingField)
                                + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight,P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion,0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint,"
                                + CurrencySettings.getMaxCategoryId()
                                + " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay"
                                + RouteSession.getRouteDay()
                                + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct  FROM RtProduct AS P LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN (SELECT ItemNumber FROM RtExclusionItem WHERE ExclusionKey IN ("
                                + quoteSqlList(ExclusionKey)
                                + "))) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                                + CustomerInfo.getCustomerId()
                                + "))";
                    }
                }
            } else {
                // With an authorized item list, only the list's items are offered; the pricing key
                // again decides whether pricing detail prices come first.
                if (PricingKey == 0) {
                    params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                    params.put("\\?PricingField", AppUtils.qualifyColumn(pricingField));
                    params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                    params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                    params.put("\\?AuthorizedItemListKey", String.valueOf(AuthorizedItemListKey));
                    itemList = "SELECT CAST(1 AS Tinyint) AS TransactionType, AI.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE("
                            + AppUtils.qualifyColumn(pricingField)
                            + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE("
                            + AppUtils.qualifyColumn(pricingField)
                            + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint,"
                            + CurrencySettings.getMaxCategoryId() + " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay"
                            + RouteSession.getRouteDay()
                            + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtAuthorizedItemDetail AS AI INNER JOIN RtProduct AS P ON AI.ItemNumber = P.ItemNumber LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE P.IsActive = 1 AND P.MobileStatus = 1 AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (AI.AuthorizedItemListKey = "
                            + AuthorizedItemListKey
                            + ") AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                            + CustomerInfo.getCustomerId() + "))";
                } else {
                    params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                    params.put("\\?PricingField", AppUtils.qualifyColumn(pricingField));
                    params.put("\\?MAXCategoryID", String.valueOf(CurrencySettings.getMaxCategoryId()));
                    params.put("\\?PricingKey", String.valueOf(PricingKey));
                    params.put("\\?AuthorizedItemListKey", String.valueOf(AuthorizedItemListKey));
                    params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                    itemList = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.ItemNumber, P.Volume, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost,CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice,"
                            + AppUtils.qualifyColumn(pricingField)
                            + ",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(PD.DebitPrice,"
                            + AppUtils.qualifyColumn(pricingField)
                            + ",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator,CAST(0 AS FLOAT) AS Inventory,CAST(0 AS FLOAT) AS OrderPoint,"
                            + String.valueOf(CurrencySettings.getMaxCategoryId())
                            + " AS RBCategoryID, 0 AS IsFreeGood,CAST(0 AS FLOAT) AS BuildToQtyDay"
                            + String.valueOf(RouteSession.getRouteDay())
                            + " , CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  CAST(0 AS FLOAT) AS BaseUnitQty,  CAST(0 AS FLOAT) AS ExtendedAmount,  CAST(0 AS FLOAT) AS NetAmount,  0 AS IsChanged,  0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode  AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtProduct AS P LEFT JOIN RtPricingDetail AS PD  ON P.ItemNumber = PD.ItemNumber AND PD.PricingKey = "
                            + String.valueOf(PricingKey)
                            + "  INNER JOIN RtAuthorizedItemDetail AS AI ON P.ItemNumber = AI.ItemNumber LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode WHERE AuthorizedItemListKey = "
                            + String.valueOf(AuthorizedItemListKey)
                            + " AND P.IsActive = 1 AND P.MobileStatus = 1  AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2) AND (P.ItemNumber NOT IN(SELECT ItemNumber FROM RtCurrentRouteBookInf WHERE CustomerID = "
                            + String.valueOf(CustomerInfo.getCustomerId()) + "))";
                }
                // The division filter only applies to authorized item lists.
                if (AppSettings.getDivisionFilterMode() == 1
                        && (!AppSettings.getDivisionFilterCode().trim().equals("") && CustomerInfo.getDivisionFlag() == 1 || AppSettings.getDivisionFilterCode().trim().equals(""))) {
                    // Params is cleared so that only the division id is substituted into the named
                    // filter.
                    params.clear();
                    params.put("\\?DivisionID", String.valueOf(CreditControl.getDivisionId()));
                    itemList = itemList + " " + app.dbHelper.buildNamedQuery("clsOrderTransaction_DivisionFilter", params);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("getProductSalesItemList", e, OrderCalculator.class.getSimpleName());
        } finally {
            params.clear();
        }
        return itemList;
    }

    public Cursor getReturnDamagesDetails() {
        Cursor cursor = null;
        try {
            // Joins the query from ReturnQueryBuilder with the returnable product list; UNION
            // drops rows that are the same in both. The result is sorted by the category sort
            // order and the caller owns the cursor.
            String itemList = new ReturnQueryBuilder(context).getQuery();
            String returnItemList = getProductReturnDamageItemList();
            if (itemList != null && itemList.length() > 0 && returnItemList != null && returnItemList.length() > 0) {
                itemList = itemList + " UNION " + returnItemList;
            } else if (returnItemList != null && returnItemList.length() > 0) {
                itemList = returnItemList;
            }
            if (itemList != null && !itemList.equals("")) {
                String sql = itemList + " " + CategoryQueries.getSortOrder(context);
                cursor = app.dbHelper.rawQuery(sql, null);
            }
            // Set even when no query was built or run.
            detailsLoaded = true;
        } catch (Exception e) {
            ErrorLogger.log("getReturnDamagesDetails", e, OrderCalculator.class.getSimpleName());
        }
        return cursor;
    }

    /** Deletes the customer's no-sale transaction once a sales transaction exists. */
    public void clearNoSaleTransaction(int customerID) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            // The sales type to look for: AppFlags.enabled on route type 4; otherwise 10 when the
            // order mode is 2 or the route type is 6, else 2.
            params.put("\\?TransactionType",
                    RouteSession.getRouteType() != 4
                            ? AppSettings.getOrderMode() != 2 && RouteSession.getRouteType() != 6 ? String.valueOf(2) : String.valueOf(10)
                            : String.valueOf(AppFlags.enabled));
            params.put("\\?CustomerID", String.valueOf(customerID));
            String sqlTrn = app.dbHelper.buildNamedQuery("CheckTransactionExists", params);
            boolean hasTransaction = !sqlTrn.equals("") && app.dbHelper.getCount(sqlTrn) > 0L;
            params.clear();
            params.put("\\?TransactionType", String.valueOf(4));
            params.put("\\?CustomerID", String.valueOf(customerID));
            String sqlTrnNoSale = app.dbHelper.buildNamedQuery("CheckTransactionExists", params);
            boolean hasNoSaleTransaction = !sqlTrnNoSale.equals("") && app.dbHelper.getCount(sqlTrnNoSale) > 0L;
            // The no-sale rows (type 4) are deleted only when the customer also has such a sales
            // transaction.
            if (hasTransaction && hasNoSaleTransaction) {
                params.clear();
                params.put("\\?TransactionType", String.valueOf(4));
                params.put("\\?CustomerID", String.valueOf(customerID));
                app.dbHelper.executeNamed("DeleteNoSale", params);
            }
        } catch (Exception e) {
            ErrorLogger.log("checkNoSalesTransaction", e, OrderCalculator.class.getSimpleName());
        }
    }

    public boolean hasSalesTransaction(int customerID) {
        boolean hasTransaction = false;
        try {
            // Counts unvoided transactions of types 1, 2, 9, 10 and 12 for the customer,
            // transmitted or not.
            String sqlTrn = "SELECT Count(*) as TotalCount FROM RtCstTrnHeader WHERE TransactionType IN (1, 2, 9, 10, 12) AND VoidIndicator = 0 AND  CustomerID = "
                    + customerID;
            if (!sqlTrn.equals("") && app.dbHelper.getCount(sqlTrn) > 0L) {
                hasTransaction = true;
            }
        } catch (Exception e) {
            ErrorLogger.log("checkSalesTransaction", e, OrderCalculator.class.getSimpleName());
        }
        return hasTransaction;
    }

    public boolean hasTransactionOfType(int customerID, int type) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        boolean hasTransaction = false;
        try {
            // The existence query comes from the named query CheckTransactionExists, with type and
            // customer substituted.
            params.put("\\?TransactionType", String.valueOf(type));
            params.put("\\?CustomerID", String.valueOf(customerID));
            String sqlTrn = app.dbHelper.buildNamedQuery("CheckTransactionExists", params);
            if (!sqlTrn.equals("") && app.dbHelper.getCount(sqlTrn) > 0L) {
                hasTransaction = true;
            }
        } catch (Exception e) {
            ErrorLogger.log("checkNoSalesTransaction", e, OrderCalculator.class.getSimpleName());
        }
        return hasTransaction;
    }

    public void saveOrderDetails(int trnKey, ArrayList<OrderItem> items) {
        try {
            // Writes each item with a positive quantity as a detail row, updates cap quotas and
            // per-unit rows, then writes the promotion details, quota updates and tax rows. A
            // failure is logged and ends the rest, including the promotion and tax rows.
            for (OrderItem ot : items) {
                if (ot.getQuantity() > 0.0) {
                    double unitPrice = ot.getItemPrice();
                    // Returns (type 2) and damages (type 3) are stored at their own prices, free
                    // goods included.
                    if (ot.getTransactionType().equals(String.valueOf(2))) {
                        unitPrice = ot.getReturnsPrice();
                    } else if (ot.getTransactionType().equals(String.valueOf(3))) {
                        unitPrice = ot.getDamagePrice();
                    }
                    // A positive excise is stored net of the line tax; example: excise 5 with tax
                    // 1.2 stores 3.8. Zero or negative excise is stored as is.
                    double itemNetDiscount = ot.getExciseTax() > 0.0 ? ot.getExciseTax() - ot.getTaxAmount() : ot.getExciseTax();
                    String query = "INSERT INTO RtCstTrnDetail ( LocationID, RouteKey, VisitKey, TransactionKey,TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit,ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP) VALUES ( "
                            + RouteSession.getLocationId() + ", " + RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " + trnKey + ", " + ot.getTransactionType() + "," + ot.getItemNumber()
                            + "," + ot.getQuantity() + "," + ot.getAlternativeQty() + "," + ot.getUnitCost() + "," + unitPrice + ", " + ot.getItemDeposit() + "," + ot.getTotalPromotion()
                            + "," + itemNetDiscount + "," + ot.getPriceChgIndicator() + "," + ot.getFreeGood() + ", '" + escapeSql(ot.getDisplayQuantity()) + "', " + ot.getTaxAmount() + ", " + ot.getMrp()
                            + ")";
                    app.dbHelper.execute(query);
                    // Used quota is the sum of all cap quota entries with the item's quota id plus
                    // the item's used quota; several items sharing an id each write that same
                    // total.
                    if (FeatureFlags.getCapQuotaMode() != 0 && ot.getCapQuotaId() != null) {
                        double totalUsedQty = 0.0;
                        for (CapQuota cq : OrderTakingV2.capQuotaList) {
                            if (cq.getCapQuotaId().equals(ot.getCapQuotaId())) {
                                totalUsedQty += cq.getQuantity();
                            }
                        }
                        // With no quantity counted against the quota, QuotaUsed is left as it is.
                        if (totalUsedQty > 0.0) {
                            updateItemUsedCapQuota(ot.getCapQuotaId(), totalUsedQty + ot.getUsedQuota());
                        }
                    }
                    if (AppSettings.getUomDetailMode() == 1) {
                        // Each unit part with a positive quantity gets its own row with that
                        // part's price, cost, promotion, excise and tax.
                        for (OrderItem uomItem : UomHelper.splitItem(OrderCalculator.context, ot)) {
                            double itemQuantity = uomItem.getQuantity();
                            if (itemQuantity > 0.0) {
                                String uomInsert = "INSERT INTO RtCstTrnDetailUOM ( LocationID, RouteKey, VisitKey, TransactionKey,TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit, ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP ) VALUES ( "
                                        + RouteSession.getLocationId() + ", " + RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " + trnKey + ", " + ot.getTransactionType() + ", "
                                        + uomItem.getItemNumber() + ", " + itemQuantity + ", " + ot.getAlternativeQty() + ", " + uomItem.getUnitCost() + ", " + uomItem.getItemPrice()
                                        + ", " + ot.getItemDeposit() + ", " + uomItem.getTotalPromotion() + "," + uomItem.getExciseTax() + ", " + ot.getPriceChgIndicator() + ", "
                                        + ot.getFreeGood() + ", '" + escapeSql(ot.getDisplayQuantity()) + "', " + uomItem.getTaxAmount() + ", " + ot.getMrp() + ")";
                                app.dbHelper.execute(uomInsert);
                            }
                        }
                    }
                }
            }
            // Promotion rows and quota updates are written before the tax rows.
            saveOrderLinesTail(trnKey);
            saveTaxDetails(trnKey);
        } catch (Exception e) {
            ErrorLogger.log("saveOrderDetail", e, OrderCalculator.class.getSimpleName());
        }
    }

    public Cursor createOrderFromSuggestSales(int customerID) {
        Cursor cursorSalesTx = null;
        try {
            // The suggested order mode decides which suggested rows are unioned ahead of the sales
            // product list; mode 0 gives the product list alone.
            byte promotionNaming = CustomerInfo.getSuggestedOrderMode();
            SalesSqlBuilder sqlBuilder = new SalesSqlBuilder(context);
            String sqlSales;
            if (promotionNaming != 0) {
                // Customer id 0 and customers with a distributor code: mode 1 with an updated
                // inventory unions the inventory-based suggestions; mode 1 without it uses the
                // sales quantity query; any other mode adds none.
                if (customerID == 0) {
                    if (promotionNaming != 1 || !CustomerInventory.isInventoryUpdated()) {
                        if (promotionNaming == 1) {
                            sqlSales = sqlBuilder.getSqlSalesQuantity();
                        } else {
                            sqlSales = "";
                        }
                    } else {
                        String invFlagTrue = sqlBuilder.getSqlSalesDetailsInvFlagTrue();
                        String prefix = invFlagTrue != null && !invFlagTrue.equals("") ? invFlagTrue + " UNION " : invFlagTrue;
                        sqlSales = prefix + sqlBuilder.getSqlSalesDetailsInvFlagFalse();
                    }
                } else if ("".equals(CustomerInfo.getDistributorCode())) {
                    // Customers with a non-zero id and no distributor code get the distributor
                    // sales rows ahead of the inventory-independent suggestions.
                    String distributorSales = sqlBuilder.getDistributorSalesDetails();
                    String prefix = distributorSales != null && !distributorSales.equals("") ? distributorSales + " UNION " : distributorSales;
                    sqlSales = prefix + sqlBuilder.getSqlSalesDetailsInvFlagFalse();
                } else if (promotionNaming != 1 || !CustomerInventory.isInventoryUpdated()) {
                    if (promotionNaming == 1) {
                        sqlSales = sqlBuilder.getSqlSalesQuantity();
                    } else {
                        sqlSales = "";
                    }
                } else {
                    String invFlagTrue = sqlBuilder.getSqlSalesDetailsInvFlagTrue();
                    String prefix = invFlagTrue != null && !invFlagTrue.equals("") ? invFlagTrue + " UNION " : invFlagTrue;
                    sqlSales = prefix + sqlBuilder.getSqlSalesDetailsInvFlagFalse();
                }
            } else {
                sqlSales = "";
            }
            // A non-empty suggestion query is joined to the product list with UNION; an empty one
            // leaves the product list alone.
            String sql = (sqlSales != null && !sqlSales.equals("") ? sqlSales + " UNION " : sqlSales) + getProductSalesItemList();
            if (sql != null && !sql.equals("")) {
                // The caller owns the returned cursor; it is null when no query is built or the
                // query fails.
                String sortedSql = sql + " " + CategoryQueries.getSortOrder(context);
                cursorSalesTx = app.dbHelper.rawQuery(sortedSql, null);
            }
        } catch (Exception e) {
            ErrorLogger.log("createOrderFromSuggestSales", e, OrderCalculator.class.getSimpleName());
        }
        return cursorSalesTx;
    }

    public void saveOrderHeader() {
        TransactionHeader header = new TransactionHeader(context);
        header.setTransactionType(AppFlags.enabled);
        // A new order takes the next document number after the route's current one.
        header.setDocumentNumber(RouteSession.getDocumentNumber() + 1);
        header.setDocumentPrefix(AppSettings.getDocumentPrefix());
        header.setOrderDeliveryDate(getTransactionDate());
        header.setOrderDeliveryRoute(RouteSession.getDeliveryRoute());
        header.setTotalQuantity(getTotalQuantity());
        header.setTotalDebitSales(getTotalDebitSales());
        header.setTotalCreditSales(getTotalCreditSales());
        header.setTotalDamagedReturns(getTotalDamagedReturns());
        header.setTotalOtherItems(getTotalOtherItems());
        header.setTotalTaxes(Math.abs(getTotalTaxes()));
        // Net-off is the item discount total plus the absolute promotion total; taxes and the
        // header tax offset are also stored as absolute values.
        header.setNetOffAmount(getItemDiscountTotal() + Math.abs(getPromotionTotal()));
        header.setBalanceDueAmount(getBalanceDueAmount());
        header.setCostCenterId(getCostCenterId());
        header.setProfitCenterId(getProfitCenterId());
        header.setDivisionId(CreditControl.getDivisionId());
        header.setFiscalDate(RouteSession.getFiscalDate());
        header.setDsdNumber(CustomerInfo.getDsdNumber());
        header.setPriceChanged(getPriceChanged());
        header.setTransmitIndicator(getTransmitIndicator());
        header.setPurpose(getSalesPurpose());
        header.setPaymentType(getPaymentType());
        header.setPriority(getOrderPriority());
        header.setHeaderDiscountTaxOffset(Math.abs(getHeaderDiscountTaxOffset()));
        header.setPresoldOrderPrefix(getPresoldOrderPrefix());
        header.setPresoldOrderDate(getPresoldOrderDate());
        header.setTotalLines(getLineCount());
        header.setCustomerId(CustomerInfo.getCustomerId());
        // An empty string is passed as document guid; saveCompletedOrderHeader passes a real one.
        header.save("");
    }

    public String createOrderReport(Context context, int transactionKey, ArrayList<OrderItem> items) {
        String reportString = "";
        try {
            // Builds the print log and the report text of an order; returns an empty string on
            // failure.
            DocumentRemover documentRemover = new DocumentRemover(context);
            // The print log is keyed by prefix, a dash and the document number; with prefix AB and
            // number 17 the key is AB-17.
            String docPref = AppSettings.getDocumentPrefix() + "-" + RouteSession.getDocumentNumber();
            String docNo = AppSettings.getDocumentPrefix();
            String docNumber = String.valueOf(RouteSession.getDocumentNumber());
            // Key -1 is a new order; an edit takes the document number of the stored order and
            // first deletes its earlier print log of this document type.
            if (transactionKey != -1) {
                docNumber = String.valueOf(getDocumentNumber(transactionKey));
                docPref = AppSettings.getDocumentPrefix() + "-" + docNumber;
                ((XnappPreSalesMain) context.getApplicationContext()).dbHelper
                        .delete("DocumentNumber = " + AppUtils.quote(docPref) + " AND DocumentType = " + AppFlags.enabled, "RtPrintLog");
            }
            // An order edited in place keeps its key; a connected edit saves a new header under the
            // same document number, which is then the last transaction.
            int lastKey = getLastTransactionKey();
            // Example: editing key 40 (document 17) while the last key 45 has document 18 reports
            // 40; if key 45 also has document 17, the edit was saved anew and 45 is reported. A
            // new order always uses the last key.
            int reportKey = transactionKey != -1 && getDocumentNumber(lastKey) != getDocumentNumber(transactionKey) ? transactionKey : lastKey;
            StringWriter printLog = CategoryQueries.buildPrintLog(reportKey, items, docNo, docNumber, context);
            documentRemover.savePrintLog(docPref, AppFlags.enabled, printLog != null ? printLog.toString() : null);
            OrderReportBuilder8 reportBuilder = new OrderReportBuilder8();
            // Example: item discounts 6 and promotions 4 give 10, and with a 5 percent header
            // discount 10.5.
            double netOffWithTax = getItemDiscountTotal() + getPromotionTotal();
            if (AppSettings.getHeaderDiscountPercent() > 0.0F) {
                double headerDiscountPercent = AppSettings.getHeaderDiscountPercent();
                netOffWithTax += headerDiscountPercent * netOffWithTax / 100.0;
            }
            String[] headerTagNames = {"LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix", "DocumentNumber",
                    "DivisionID", "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber", "PresoldOrderPrefix",
                    "PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute", "NoSaleReasonCode",
                    "TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns",
                    "TotalTaxes", "BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged",
                    "VoidIndicator", "TransmitIndicator", "NetOffAmount", "Purpose", "LoyaltyPoints", "CostCenterID",
                    "ProfitCenterID", "NetOffAmountWithTax"};
            // Must hold one value per header tag, in the same order; the loop below pairs them by
            // index up to 34.
            String[] valueTagNames = new String[34];
            valueTagNames[0] = Integer.toString(RouteSession.getLocationId());
            valueTagNames[1] = Integer.toString(RouteSession.getRouteKey());
            valueTagNames[2] = Integer.toString(VisitSession.getVisitKey());
            valueTagNames[3] = String.valueOf(AppFlags.enabled);
            valueTagNames[4] = AppSettings.getDocumentPrefix();
            valueTagNames[5] = String.valueOf(RouteSession.getDocumentNumber());
            valueTagNames[6] = Integer.toString(CreditControl.getDivisionId());
            valueTagNames[7] = Integer.toString(RouteSession.getRouteNumber());
            valueTagNames[8] = Integer.toString(CustomerInfo.getCustomerId());
            valueTagNames[9] = RouteSession.getFiscalDate();
            valueTagNames[10] = CustomerInfo.getDsdNumber();
            valueTagNames[11] = getPresoldOrderPrefix();
            valueTagNames[12] = "";
            // The delivery date tag carries the current time, not the transaction date.
            valueTagNames[13] = AppUtils.formatNow("dd/MM/yyyy HH:mm:ss");
            valueTagNames[14] = String.valueOf(RouteSession.getDeliveryRoute());
            valueTagNames[15] = "";
            valueTagNames[16] = String.valueOf(getTotalQuantity());
            valueTagNames[17] = String.valueOf(getTotalDebitSales());
            valueTagNames[18] = String.valueOf(getTotalCreditSales());
            valueTagNames[19] = String.valueOf(getTotalOtherItems());
            valueTagNames[20] = String.valueOf(getTotalDamagedReturns());
            valueTagNames[21] = String.valueOf(getTotalTaxes());
            valueTagNames[22] = String.valueOf(getBalanceDueAmount());
            valueTagNames[23] = String.valueOf(getPaymentType());
            valueTagNames[24] = String.valueOf(getCreditLimitExceeded());
            valueTagNames[25] = String.valueOf(getPriceChanged());
            valueTagNames[26] = "";
            valueTagNames[27] = "";
            valueTagNames[28] = String.valueOf(getItemDiscountTotal() + getPromotionTotal());
            valueTagNames[29] = "";
            valueTagNames[30] = "";
            valueTagNames[31] = getCostCenterId();
            valueTagNames[32] = getProfitCenterId();
            valueTagNames[33] = String.valueOf(netOffWithTax);
            HashMap<String, String> headerValues = new HashMap<>();
            for (int i = 0; i < 34; i++) {
                headerValues.put(headerTagNames[i], valueTagNames[i]);
            }
            ArrayList<OrderReportBuilder8.ItemLine> itemLines = new ArrayList<>();
            // Only items with a positive quantity are printed, at the type's price as in
            // saveOrderDetails.
            for (OrderItem ot : items) {
                if (ot.getQuantity() > 0.0) {
                    OrderReportBuilder8.ItemLine itemLine = reportBuilder.new ItemLine();
                    itemLine.setFreeFlag(ot.getFreeGood());
                    itemLine.setCode(ot.getItemCode());
                    itemLine.setDiscount(ot.getItemDeposit());
                    itemLine.setDescription(ot.getDescription());
                    double unitPrice = ot.getItemPrice();
                    if (ot.getTransactionType().equals(String.valueOf(2))) {
                        unitPrice = ot.getReturnsPrice();
                    } else if (ot.getTransactionType().equals(String.valueOf(3))) {
                        unitPrice = ot.getDamagePrice();
                    }
                    itemLine.setUnitPrice(unitPrice);
                    itemLine.setQuantity(ot.getQuantity());
                    itemLine.setUnitAmount(ot.getTotalPromotion());
                    itemLine.setAmount(ot.getLineAmount());
                    // The transaction type must be numeric; otherwise parseInt throws and the
                    // report is the empty string.
                    itemLine.setType(Integer.parseInt(ot.getTransactionType()));
                    itemLine.setRemark(ot.getShortDescription());
                    itemLines.add(itemLine);
                }
            }
            return reportBuilder.generateReport(context, itemLines, headerValues, AppFlags.enabled);
        } catch (Exception e) {
            ErrorLogger.log("createOrderReport", e, OrderCalculator.class.getSimpleName());
        }
        return reportString;
    }

    public void saveCompletedOrderHeader(boolean isDirectDebit, int trnKey, String docGuid) {
        TransactionHeader header = new TransactionHeader(context);
        // A completed order is saved as type 9 under the given key as its document number.
        header.setTransactionType(9);
        header.setDocumentPrefix(AppSettings.getDocumentPrefix());
        header.setOrderDeliveryDate(getTransactionDate());
        header.setOrderDeliveryRoute(RouteSession.getDeliveryRoute());
        header.setTotalQuantity(getTotalQuantity());
        header.setTotalDebitSales(getTotalDebitSales());
        header.setTotalCreditSales(getTotalCreditSales());
        header.setTotalDamagedReturns(getTotalDamagedReturns());
        header.setTotalOtherItems(getTotalOtherItems());
        // Unlike saveOrderHeader, taxes and net-off are stored as they are, not as absolute
        // values, and no header tax offset or presold fields are set.
        header.setTotalTaxes(getTotalTaxes());
        header.setNetOffAmount(getItemDiscountTotal() + getPromotionTotal());
        header.setBalanceDueAmount(getBalanceDueAmount());
        header.setCostCenterId(getCostCenterId());
        header.setProfitCenterId(getProfitCenterId());
        header.setDivisionId(CreditControl.getDivisionId());
        header.setFiscalDate(RouteSession.getFiscalDate());
        header.setDsdNumber(CustomerInfo.getDsdNumber());
        header.setPriceChanged(getPriceChanged());
        header.setTransmitIndicator(getTransmitIndicator());
        header.setPurpose(getSalesPurpose());
        header.setPaymentType(getPaymentType());
        header.setTotalLines(getLineCount());
        header.setPriority(getOrderPriority());
        header.setDocumentNumber(trnKey);
        // Direct debit requests start in status 5, others in status 1.
        header.setRequestStatus(isDirectDebit ? (byte) 5 : (byte) 1);
        header.setCustomerId(CustomerInfo.getCustomerId());
        header.save(docGuid);
    }

    public void deleteTransactionDetailData(int trnKey) {
        try {
            // Removes every detail, promotion, tax and return exchange row of the transaction, and
            // the per-unit rows in UOM mode 1. The rows are matched on the transaction key alone;
            // a failure is logged and leaves the later deletes undone.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("\\?TransactionKey", Integer.toString(trnKey));
            app.dbHelper.executeNamed("clsOrderTransaction_DeleteTransactionDetail_RtCstTrnDetail", params);
            app.dbHelper.executeNamed("clsOrderTransaction_DeleteTransactionDetail_RtCstProPlanDetail", params);
            app.dbHelper.executeNamed("clsOrderTransaction_DeleteTransactionDetail_RtPromoDetail", params);
            app.dbHelper.executeNamed("clsOrderTransaction_DeleteTransactionDetail_RtTrnTaxDetail", params);
            String sqlReturnExchangeTrunck = "DELETE FROM RtReturnExchange WHERE TransactionKey = " + trnKey;
            app.dbHelper.execute(sqlReturnExchangeTrunck);
            if (AppSettings.getUomDetailMode() == 1) {
                String sqlTaxDetailUomTrunck = "DELETE FROM RtTrnTaxDetailUOM WHERE TransactionKey = " + trnKey;
                app.dbHelper.execute(sqlTaxDetailUomTrunck);
                String sqlDetailUomTrunck = "DELETE FROM RtPromoDetailUOM WHERE TransactionKey = " + trnKey;
                app.dbHelper.execute(sqlDetailUomTrunck);
                String sqlReturnExchangeUomTrunck = "DELETE FROM RtReturnExchangeUOM WHERE TransactionKey = " + trnKey;
                app.dbHelper.execute(sqlReturnExchangeUomTrunck);
                String sqlCstTrnDetailUomTrunck = "DELETE FROM RtCstTrnDetailUOM WHERE TransactionKey = " + trnKey;
                app.dbHelper.execute(sqlCstTrnDetailUomTrunck);
            }
        } catch (Exception ex) {
            ErrorLogger.log("deleteTransactionDetailData", ex, OrderCalculator.class.getSimpleName());
        }
    }

    /** Saves the promotion details of the transaction and updates the promotion quotas. */
    public final void saveOrderLinesTail(int trnKey) {
        // Runs in this order: promotion rows first, then quota updates.
        savePromoDetails(trnKey);
        updatePromotionQuotas();
    }

    public void insertReturnExchanges(int trnKey, ArrayList<OrderItem> items) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Writes a return exchange row per return or damage item with a positive quantity, plus
        // per-unit rows in UOM mode 1. Any failure propagates to the caller.
        for (OrderItem ot : items) {
            // Stops at the first sales line (type 1), so only items that come before any sales
            // line are written; the list must hold returns and damages first.
            if (ot.getTransactionType().equals(String.valueOf(1))) {
                break;
            }
            if (ot.getQuantity() > 0.0) {
                params.clear();
                params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                params.put("\\?TransactionKey", String.valueOf(trnKey));
                params.put("\\?ItemTransactionType", String.valueOf(ot.getTransactionType()));
                params.put("\\?ItemNumber", ot.getItemNumber());
                params.put("\\?ReasonCode", ot.getReasonCode() != null ? ot.getReasonCode() : "");
                params.put("\\?ItemQuantity", String.valueOf(ot.getQuantity()));
                params.put("\\?ManufactureCode", ot.getManufactureCode() != null ? ot.getManufactureCode() : "");
                app.dbHelper.executeNamed("clsOrderTransaction_InsertReturnExchange", params);
                if (AppSettings.getUomDetailMode() == 1) {
                    for (OrderItem uomItem : UomHelper.splitItem(context, ot)) {
                        double itemQuantity = uomItem.getQuantity();
                        if (itemQuantity > 0.0) {
                            String uomInsert = "INSERT INTO RtReturnExchangeUOM (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, ReasonCode, ItemQuantity, ManufactureCode) VALUES ( "
                                    + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," + trnKey + ","
                                    + ot.getTransactionType() + "," + ot.getItemNumber() + ","
                                    + "'" + escapeSql(ot.getReasonCode() != null ? ot.getReasonCode() : "") + "'," + itemQuantity + ","
                                    + "'" + escapeSql(ot.getManufactureCode() != null ? ot.getManufactureCode() : "") + "')";
                            app.dbHelper.execute(uomInsert);
                        }
                    }
                }
            }
        }
    }

    public void saveOrderLines(int trnKey, ArrayList<OrderItem> items) {
        // Same rows as saveOrderDetails without the cap quota update, and with no catch of its
        // own, so failures reach the caller.
        for (OrderItem ot : items) {
            if (ot.getQuantity() > 0.0) {
                double unitPrice = ot.getItemPrice();
                // Free goods keep their item price; only paid returns and damages take the return
                // or damage price.
                if (ot.getFreeGood() == 0) {
                    if (ot.getTransactionType().equals(String.valueOf(2))) {
                        unitPrice = ot.getReturnsPrice();
                    } else if (ot.getTransactionType().equals(String.valueOf(3))) {
                        unitPrice = ot.getDamagePrice();
                    }
                }
                double itemNetDiscount = ot.getExciseTax();
                itemNetDiscount = (ot.getExciseTax() > 0.0 ? itemNetDiscount - ot.getTaxAmount() : itemNetDiscount);
                String query = "INSERT INTO RtCstTrnDetail ( LocationID, RouteKey, VisitKey, TransactionKey,TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit,ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP) VALUES ( "
                        + RouteSession.getLocationId() + ", " + RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " + trnKey + ", " + ot.getTransactionType() + "," + ot.getItemNumber() + ","
                        + ot.getQuantity() + "," + ot.getAlternativeQty() + "," + ot.getUnitCost() + "," + unitPrice + ", " + ot.getItemDeposit() + "," + ot.getTotalPromotion() + "," + itemNetDiscount
                        + "," + ot.getPriceChgIndicator() + "," + ot.getFreeGood() + ", '" + escapeSql(ot.getDisplayQuantity()) + "', " + ot.getTaxAmount() + ", " + ot.getMrp() + ")";
                app.dbHelper.execute(query);
                if (AppSettings.getUomDetailMode() == 1) {
                    for (OrderItem uomItem : UomHelper.splitItem(context, ot)) {
                        double itemQuantity = uomItem.getQuantity();
                        if (itemQuantity > 0.0) {
                            String uomInsert = "INSERT INTO RtCstTrnDetailUOM ( LocationID, RouteKey, VisitKey, TransactionKey,TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit, ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP) VALUES ( "
                                    + RouteSession.getLocationId() + ", " + RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " + trnKey + ", " + ot.getTransactionType() + ", "
                                    + uomItem.getItemNumber() + ", " + itemQuantity + ", " + ot.getAlternativeQty() + ", " + uomItem.getUnitCost() + ", " + uomItem.getItemPrice() + ", "
                                    + ot.getItemDeposit() + ", " + uomItem.getTotalPromotion() + "," + uomItem.getExciseTax() + ", " + ot.getPriceChgIndicator() + ", " + ot.getFreeGood()
                                    + ", '" + escapeSql(ot.getDisplayQuantity()) + "', " + uomItem.getTaxAmount() + ", " + ot.getMrp() + ")";
                            app.dbHelper.execute(uomInsert);
                        }
                    }
                }
            }
        }
        saveOrderLinesTail(trnKey);
        saveTaxDetails(trnKey);
    }

    public Cursor getCapQuotaDetails(int trnKey) {
        try {
            // Lists every cap quota with its limit, used amount and item; RealTimeQty is the
            // item's non-free quantity in the given transaction, 0 when absent. Returns null on
            // failure; the caller closes the cursor.
            return app.dbHelper.rawQuery("SELECT B.RouteProductCapQuotaID, A.CapQuota, A.QuotaUsed, B.ItemNumber, COALESCE(C.ItemQuantity, 0) AS RealTimeQty FROM RtRouteProductCapQuota AS A INNER JOIN RtProductGroupCap AS B ON B.RouteProductCapQuotaID = A.RouteProductCapQuotaID LEFT JOIN RtCstTrnDetail AS C ON C.ItemNumber = B.ItemNumber AND C.IsFreeGood  = 0 and C.TransactionKey = "
                    + trnKey, null);
        } catch (Exception e) {
            ErrorLogger.log("getCapQuotaDetails", e, OrderCalculator.class.getSimpleName());
            return null;
        }
    }

    /**
     * Applies the condition discounts of the given condition type and returns the value
     * discount minus the special discount.
     */
    public final double getConditionDiscount(String type, double promotionBase) {
        try {
            // The base for the percentage lines is the given promotion base less the tax already
            // taken into condition discounts, fixed at this point even though the loops below add
            // to that tax.
            double remainingBase = promotionBase - conditionDiscountTotal;
            double basicTotal = 0.0;
            double specialTotal = 0.0;
            for (OrderLine line : orderLines) {
                // Lines are picked by an item code equal to the condition type; header lines from
                // applyPromotions have an empty or null item code, which these loops turn into
                // empty, so setHeaderProperties handles them instead.
                if (line.getItemCode() == null) {
                    line.setItemCode("");
                }
                // First pass: value discounts, types 5 and 8, of this condition type only.
                if (!line.getItemCode().equalsIgnoreCase(type) || line.getPromotionTypeCode() != 5 && line.getPromotionTypeCode() != 8) {
                    continue;
                }
                if (line.getLineType() == 1) {
                    basicTotal += line.getAmount();
                    if (AppConfig.discountTaxPercent > 0) {
                        double taxPercent = AppConfig.discountTaxPercent;
                        // Takes the tax included in the amount: amount times (1 minus 100 over
                        // rate plus 100). With 10 percent, an amount of 110 adds 10.
                        conditionDiscountTotal += line.getAmount() * (1.0 - 100.0 / (taxPercent + 100.0));
                    }
                }
                if (line.getLineType() == 2 || line.getLineType() == 3) {
                    specialTotal += line.getAmount();
                    if (AppConfig.discountTaxPercent > 0) {
                        double taxPercent = AppConfig.discountTaxPercent;
                        conditionDiscountTotal += line.getAmount() * (1.0 - 100.0 / (taxPercent + 100.0));
                    }
                }
                distributeDiscount(returnLines, line, AppSettings.getDiscountDistributionMode());
            }
            // Second pass: percentage discounts (type 6) of this condition type, run after the
            // value discounts so their total lowers the fallback base.
            for (OrderLine line : orderLines) {
                if (line.getItemCode() == null) {
                    line.setItemCode("");
                }
                if (!line.getItemCode().equalsIgnoreCase(type) || line.getPromotionTypeCode() != 6) {
                    continue;
                }
                if (line.getLineType() == 1) {
                    double volumeDiscountAmountBasic = getVolumeDiscountOnAmount(line);
                    double conditionDiscountPercentage = line.getAmount();
                    // Without a volume amount the base is debit sales less the remaining base and
                    // the value discounts. Example: 1000 minus 50 minus 20 gives 930; at 5 percent
                    // the discount is 46.5.
                    if (!(volumeDiscountAmountBasic > 0.0)) {
                        volumeDiscountAmountBasic = totalDebitSales - remainingBase - basicTotal;
                    }
                    double discountAmount = volumeDiscountAmountBasic * conditionDiscountPercentage / 100.0;
                    // Only the first promotion with the line's plan number sets the quota limit;
                    // the break skips any other.
                    for (PromoSummaryItem ps : CustPromotionList.promotionList) {
                        if (ps.getPromotionPlanNumber() != line.getPromotionPlanNumber()) {
                            continue;
                        }
                        discountAmount = AppUtils.applyPromotionQuota(OrderCalculator.context, line.getLineType(), 1, ps.getQuotaLevel(), discountAmount, line.getPromotionPlanNumber(), ps.getQuotaType(), line.getPromotionTypeCode(),
                                line.getQuotaCode(), "", line.getReasonCode(), ps.getApplyType(), "", 0, ps.getMaxLevel(), ps.getBaseLevel());
                        // Every quota check appends its promotion notice, but a quota notice only
                        // when the text is not already present.
                        app.promotionNotices += app.promotionNotice;
                        if (!app.quotaNotices.contains(app.quotaNotice)) {
                            app.quotaNotices += app.quotaNotice;
                        }
                        break;
                    }
                    // Tax on the discount is added to it and to the condition tax total; at 10
                    // percent, 46.5 becomes 51.15 and 4.65 is added.
                    if (AppConfig.discountTaxPercent > 0) {
                        double taxPercent = AppConfig.discountTaxPercent;
                        double vdVat = taxPercent * discountAmount / 100.0;
                        discountAmount += vdVat;
                        conditionDiscountTotal += vdVat;
                    }
                    // The line's amount now holds the money value in place of its percentage.
                    line.setAmount(discountAmount);
                    basicTotal += discountAmount;
                }
                if (line.getLineType() == 2 || line.getLineType() == 3) {
                    double volumeDiscountAmountSpecial = getVolumeDiscountOnAmount(line);
                    double conditionDiscountPercentage = line.getAmount();
                    if (!(volumeDiscountAmountSpecial > 0.0)) {
                        // The return-side fallback base is credit sales plus damaged returns, less
                        // the remaining base and the return-side value discounts.
                        volumeDiscountAmountSpecial = totalCreditSales + totalDamagedReturns - remainingBase - specialTotal;
                    }
                    double revDiscount = volumeDiscountAmountSpecial * conditionDiscountPercentage / 100.0;
                    for (PromoSummaryItem ps : CustPromotionList.promotionList) {
                        if (ps.getPromotionPlanNumber() != line.getPromotionPlanNumber()) {
                            continue;
                        }
                        revDiscount = AppUtils.applyPromotionQuota(OrderCalculator.context, line.getLineType(), 2, ps.getQuotaLevel(), revDiscount, line.getPromotionPlanNumber(), ps.getQuotaType(), line.getPromotionTypeCode(),
                                line.getQuotaCode(), "", line.getReasonCode(), ps.getApplyType(), "", 0, ps.getMaxLevel(), ps.getBaseLevel());
                        app.promotionNotices += app.promotionNotice;
                        if (!app.quotaNotices.contains(app.quotaNotice)) {
                            app.quotaNotices += app.quotaNotice;
                        }
                        break;
                    }
                    if (AppConfig.discountTaxPercent > 0) {
                        double taxPercent = AppConfig.discountTaxPercent;
                        double vdVat = taxPercent * revDiscount / 100.0;
                        revDiscount += vdVat;
                        conditionDiscountTotal += vdVat;
                    }
                    line.setAmount(revDiscount);
                    specialTotal += revDiscount;
                }
                distributeDiscount(returnLines, line, AppSettings.getDiscountDistributionMode());
            }
            // Sales-side discounts count positive and return-side ones negative; a failure gives
            // 0.
            return basicTotal - specialTotal;
        } catch (Exception ex) {
            ErrorLogger.log("getConditionDiscount", ex, OrderCalculator.class.getSimpleName());
        }
        return 0.0;
    }

    /** Recalculates all header totals, discounts and the balance due of the current order. */
    public void setHeaderProperties() {
        try {
            // Each call recomputes the totals from scratch; item discounts, other items and the
            // header tax offset are not reset here.
            OrderCalculator.totalTaxes = 0.0;
            OrderCalculator.totalQuantity = 0.0;
            totalDebitSales = 0.0;
            OrderCalculator.totalCreditSales = 0.0;
            totalDamagedReturns = 0.0;
            volumeDiscountBasic = 0.0;
            volumeDiscountSpecial = 0.0;
            OrderCalculator.promotionTotal = 0.0;
            balanceDueAmount = 0.0;
            conditionDiscountTotal = 0.0;
            int returnCount = 0;
            lineCount = 0;
            returnLines.clear();
            taxLines.clear();
            double soldQuantity = 0.0;
            int orderCount = 0;
            // Sold, non-free lines with a positive quantity add to the count, quantity, debit
            // sales and tax rows.
            for (OrderItem item : OrderTaking.items) {
                if (item.getQuantity() > 0.0 && item.getFreeGood() == 0) {
                    orderCount++;
                    soldQuantity += item.getQuantity();
                    totalDebitSales += item.getLineAmount();
                    returnLines.add(item);
                    // the line's tax row, at the rate the order's tax is taken at
                    taxLines.add(TaxLine.of(item, item.getLineAmount(), this.taxCalculator.calculateTax(item.getLineAmount())));
                }
            }
            double totalReturnQuantity = 0.0;
            double totalDamageReturnQuantity = 0.0;
            int damageCount = 0;
            // Return and damage lines are counted by type; with return mode 3 every such line
            // counts as a return and goes to credit sales.
            for (OrderItem item : ReturnsDamages.returnsDamagesList) {
                if (item.getQuantity() > 0.0 && item.getFreeGood() == 0) {
                    if (AppSettings.getReturnMode() == 3) {
                        totalReturnQuantity += item.getQuantity();
                        OrderCalculator.totalCreditSales = OrderCalculator.totalCreditSales + item.getLineAmount();
                        returnCount++;
                    } else if (!item.getTransactionType().equals(String.valueOf(2))) {
                        if (item.getTransactionType().equals(String.valueOf(3))) {
                            totalDamageReturnQuantity += item.getQuantity();
                            totalDamagedReturns += item.getLineAmount();
                            damageCount++;
                        }
                    } else {
                        totalReturnQuantity += item.getQuantity();
                        OrderCalculator.totalCreditSales = OrderCalculator.totalCreditSales + item.getLineAmount();
                        returnCount++;
                    }
                    returnLines.add(item);
                    // its tax row, as a sold line's
                    taxLines.add(TaxLine.of(item, item.getLineAmount(), this.taxCalculator.calculateTax(item.getLineAmount())));
                }
            }
            // Example: 5 sold lines, 2 returns and 1 damage give 2 lines.
            lineCount = orderCount - returnCount - damageCount;
            // Example: 20 sold, 3 returned and 2 damaged give 15.
            OrderCalculator.totalQuantity = soldQuantity - totalReturnQuantity - totalDamageReturnQuantity;
            double basicDiscountSum = 0.0;
            double specialDiscountSum = 0.0;
            // Value discounts (type 5) with an empty item code are the header discounts; each is
            // summed by side and spread over the lines.
            for (OrderLine line : orderLines) {
                if (line.getItemCode() == null) {
                    line.setItemCode("");
                }
                if (!"".equals(line.getItemCode()) || line.getPromotionTypeCode() != 5) {
                    continue;
                }
                if (line.getLineType() == 1) {
                    basicDiscountSum += line.getAmount();
                    if (AppConfig.discountTaxPercent > 0) {
                        double taxPercent = AppConfig.discountTaxPercent;
                        conditionDiscountTotal += line.getAmount() * (1.0 - 100.0 / (taxPercent + 100.0));
                    }
                }
                if (line.getLineType() == 2 || line.getLineType() == 3) {
                    specialDiscountSum += line.getAmount();
                    if (AppConfig.discountTaxPercent > 0) {
                        double taxPercent = AppConfig.discountTaxPercent;
                        conditionDiscountTotal += line.getAmount() * (1.0 - 100.0 / (taxPercent + 100.0));
                    }
                }
                distributeDiscount(returnLines, line, AppSettings.getDiscountDistributionMode());
            }
            volumeDiscountBasic = basicDiscountSum;
            volumeDiscountSpecial = specialDiscountSum;
            // Region mode 4 with the configured rounding mode rounds the value discounts to 2
            // places before the percentage discounts are added.
            if (AppSettings.getRegionMode() == 4 && AppSettings.getRoundingSetting().equals(AppConstants.roundingMode)) {
                volumeDiscountBasic = AppUtils.round(volumeDiscountBasic, 2);
                volumeDiscountSpecial = AppUtils.round(volumeDiscountSpecial, 2);
            }
            // Percentage discounts (type 6) become money: base times percentage over 100, limited
            // by the promotion quota, plus tax when set.
            for (OrderLine line : orderLines) {
                if (line.getItemCode() == null) {
                    line.setItemCode("");
                }
                if (!"".equals(line.getItemCode()) || line.getPromotionTypeCode() != 6) {
                    continue;
                }
                if (line.getLineType() == 1) {
                    double volumeDiscountPercentageBasic = line.getAmount();
                    double volumeDiscountAmountBasic = getVolumeDiscountOnAmount(line);
                    // Without a volume amount the whole debit sales are the base; example: 800 at
                    // 5 percent gives 40, or 44 with 10 percent tax.
                    if (!(volumeDiscountAmountBasic > 0.0)) {
                        volumeDiscountAmountBasic = totalDebitSales;
                    }
                    double discountAmount = volumeDiscountAmountBasic * volumeDiscountPercentageBasic / 100.0;
                    for (PromoSummaryItem ps : CustPromotionList.promotionList) {
                        if (ps.getPromotionPlanNumber() != line.getPromotionPlanNumber()) {
                            continue;
                        }
                        discountAmount = AppUtils.applyPromotionQuota(OrderCalculator.context, line.getLineType(), 1, ps.getQuotaLevel(), discountAmount, line.getPromotionPlanNumber(), ps.getQuotaType(), line.getPromotionTypeCode(), line.getQuotaCode(),
                                "", line.getReasonCode(), ps.getApplyType(), "", 0, ps.getMaxLevel(), ps.getBaseLevel());
                        app.promotionNotices += app.promotionNotice;
                        if (!app.quotaNotices.contains(app.quotaNotice)) {
                            app.quotaNotices += app.quotaNotice;
                        }
                        break;
                    }
                    if (AppConfig.discountTaxPercent > 0) {
                        double taxPercent = AppConfig.discountTaxPercent;
                        double vdVat = taxPercent * discountAmount / 100.0;
                        discountAmount += vdVat;
                        conditionDiscountTotal += vdVat;
                    }
                    line.setAmount(discountAmount);
                    volumeDiscountBasic += discountAmount;
                }
                if (line.getLineType() == 2 || line.getLineType() == 3) {
                    double volumeDiscountPercentageSpecial = line.getAmount();
                    double volumeDiscountAmountSpecial = getVolumeDiscountOnAmount(line);
                    // The return-side base falls back to credit sales plus damaged returns.
                    if (!(volumeDiscountAmountSpecial > 0.0)) {
                        volumeDiscountAmountSpecial = OrderCalculator.totalCreditSales + totalDamagedReturns;
                    }
                    double discountAmount = volumeDiscountAmountSpecial * volumeDiscountPercentageSpecial / 100.0;
                    for (PromoSummaryItem ps : CustPromotionList.promotionList) {
                        if (ps.getPromotionPlanNumber() != line.getPromotionPlanNumber()) {
                            continue;
                        }
                        discountAmount = AppUtils.applyPromotionQuota(OrderCalculator.context, line.getLineType(), 2, ps.getQuotaLevel(), discountAmount, line.getPromotionPlanNumber(), ps.getQuotaType(), line.getPromotionTypeCode(), line.getQuotaCode(),
                                "", line.getReasonCode(), ps.getApplyType(), "", 0, ps.getMaxLevel(), ps.getBaseLevel());
                        app.promotionNotices += app.promotionNotice;
                        if (!app.quotaNotices.contains(app.quotaNotice)) {
                            app.quotaNotices += app.quotaNotice;
                        }
                        break;
                    }
                    if (AppConfig.discountTaxPercent > 0) {
                        double taxPercent = AppConfig.discountTaxPercent;
                        double vdVat = taxPercent * discountAmount / 100.0;
                        discountAmount += vdVat;
                        conditionDiscountTotal += vdVat;
                    }
                    line.setAmount(discountAmount);
                    volumeDiscountSpecial += discountAmount;
                }
                distributeDiscount(returnLines, line, AppSettings.getDiscountDistributionMode());
            }
            // Example: sales-side 50 and return-side 10 give 40, to which the on-invoice and then
            // the direct condition discounts are added, each with the running total as its base.
            double basicMinusSpecial = volumeDiscountBasic - volumeDiscountSpecial;
            OrderCalculator.promotionTotal = basicMinusSpecial;
            double withOnInvoice = basicMinusSpecial + getConditionDiscount("ONI", basicMinusSpecial);
            OrderCalculator.promotionTotal = withOnInvoice;
            OrderCalculator.promotionTotal = withOnInvoice + getConditionDiscount("DT", withOnInvoice);
            // The header discount applies only with the feature mode on and the customer's flag
            // set; the offset is then taken from the promotion total so far.
            if (FeatureFlags.getHeaderDiscountMode() == 1 && CustomerInfo.getHeaderDiscountFlag() == 1) {
                if (AppSettings.getHeaderDiscountPercent() > 0.0F) {
                    double headerDiscountPercent = AppSettings.getHeaderDiscountPercent();
                    headerDiscountTaxOffset = OrderCalculator.promotionTotal * headerDiscountPercent / 100.0;
                }
                // The debit, credit and damage totals that TransactionTotals reports are added to
                // this order's totals before tax.
                TransactionTotals transactionTotals = TransactionTotals.getInstance(OrderCalculator.context);
                double debitTotal = transactionTotals.getTotal(AppFlags.enabled, 1);
                double creditTotal = transactionTotals.getTotal(AppFlags.enabled, 2);
                double damageTotal = transactionTotals.getTotal(AppFlags.enabled, 3);
                if (AppSettings.getRegionMode() == 4 && AppSettings.getRoundingSetting().equals(AppConstants.roundingMode)) {
                    debitTotal = AppUtils.round(debitTotal, 2);
                    creditTotal = AppUtils.round(creditTotal, 2);
                    damageTotal = AppUtils.round(damageTotal, 2);
                }
                totalDebitSales += debitTotal;
                OrderCalculator.totalCreditSales += creditTotal;
                totalDamagedReturns += damageTotal;
            }
            // Example: debit 1000 and no other items, less credit 100, damages 20 and promotions
            // 50, tax on 830.
            double taxableAmount = totalDebitSales + OrderCalculator.totalOtherItems - (OrderCalculator.totalCreditSales + totalDamagedReturns + OrderCalculator.promotionTotal);
            OrderCalculator.totalTaxes = this.taxCalculator.calculateTax(taxableAmount);
            double currentPromotionTotal = OrderCalculator.promotionTotal;
            // Loyalty discounts are added after the tax, so they lower the balance but not the
            // taxable amount.
            double withLoyalty = OrderCalculator.promotionTotal = currentPromotionTotal + getConditionDiscount("LP", currentPromotionTotal);
            // Example: 1000 minus 100, 20 and 50, plus tax 83, gives 913.
            double balance = totalDebitSales + OrderCalculator.totalOtherItems - OrderCalculator.totalCreditSales - totalDamagedReturns - withLoyalty + OrderCalculator.totalTaxes;
            if (FeatureFlags.getHeaderDiscountMode() == 1 && CustomerInfo.getHeaderDiscountFlag() == 1 && AppSettings.getHeaderDiscountPercent() > 0.0F && getHeaderDiscountTaxOffset() != 0.0) {
                balance -= getHeaderDiscountTaxOffset();
            }
            if (AppSettings.getRoundOffMode() > 0) {
                balanceDueAmount = AppUtils.roundOff(balance);
            } else {
                balanceDueAmount = balance;
            }
            // Refreshes the basket totals per condition type from the amounts now on the lines.
            setPromotionDiscountInBasket();
        } catch (Exception e) {
            ErrorLogger.log("setHeaderProperties", e, OrderCalculator.class.getSimpleName());
        }
    }

    public int getDocumentNumber(int trnKey) {
        // -1 when the transaction has no header or the query fails.
        int documentNumber = -1;
        try {
            String sql = "SELECT DocumentNumber FROM RtCstTrnHeader WHERE TransactionKey = " + trnKey;
            Cursor cursor = app.dbHelper.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    documentNumber = cursor.getInt(cursor.getColumnIndex("DocumentNumber"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.log("getDocumentNumber", e, OrderCalculator.class.getSimpleName());
        }
        return documentNumber;
    }

    public final void savePromoDetails(int trnKey) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            for (OrderLine ot : orderLines) {
                // Types other than free goods (4) and 7 are written when their amount is positive;
                // types 4 and 7 when their quantity is positive.
                if (ot.getPromotionTypeCode() != 4 && ot.getPromotionTypeCode() != 7 && ot.getAmount() > 0.0
                        || (ot.getPromotionTypeCode() == 4 || ot.getPromotionTypeCode() == 7) && ot.getQuantity() > 0.0) {
                    params.clear();
                    params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                    params.put("\\?VisitKey", String.valueOf(VisitSession.getVisitKey()));
                    params.put("\\?TransactionKey", String.valueOf(trnKey));
                    params.put("\\?ItemTransactionType", String.valueOf(ot.getLineType()));
                    // Item number 0 and plan number 0 are stored as SQL null.
                    if (ot.getItemNumber() == 0) {
                        params.put("\\?ItemNumber", "null");
                    } else {
                        params.put("\\?ItemNumber", String.valueOf(ot.getItemNumber()));
                    }
                    params.put("\\?PromotionTypeCode", String.valueOf(ot.getPromotionTypeCode()));
                    params.put("\\?PromotionAmount", String.valueOf(ot.getAmount()));
                    params.put("\\?PromotionQuantity", String.valueOf(ot.getQuantity()));
                    if (ot.getPromotionPlanNumber() == 0) {
                        params.put("\\?PromotionPlanNumber", "null");
                    } else {
                        params.put("\\?PromotionPlanNumber", String.valueOf(ot.getPromotionPlanNumber()));
                    }
                    params.put("\\?PromoChgIndicator", String.valueOf(ot.getFlag()));
                    params.put("\\?PromotionIndicator", AppUtils.quote(ot.getConditionType()));
                    params.put("\\?AltPromotionQuantity", String.valueOf(ot.getAltQuantity()));
                    // Placeholders are filled by the replaceAll loop below; no key is a prefix of
                    // another here either.
                    String sql = "INSERT INTO RtPromoDetail (RouteKey,VisitKey,TransactionKey,ItemTransactionType,ItemNumber,PromotionTypeCode,PromotionAmount,PromotionQuantity,PromotionPlanNumber,PromoChgIndicator,PromotionIndicator, PromotionQuantityA)VALUES (?RouteKey,?VisitKey,?TransactionKey,?ItemTransactionType,?ItemNumber,?PromotionTypeCode,?PromotionAmount,?PromotionQuantity,?PromotionPlanNumber,?PromoChgIndicator,?PromotionIndicator, ?AltPromotionQuantity)";
                    if (params.size() > 0) {
                        for (Map.Entry<String, String> pair : params.entrySet()) {
                            sql = sql.replaceAll(pair.getKey(), pair.getValue());
                        }
                    }
                    app.dbHelper.execute(sql);
                }
                // Per-unit rows are written for types 1 to 4 only, and whether or not the row
                // above was written.
                if (AppSettings.getUomDetailMode() == 1) {
                    int promotionTypeCode = ot.getPromotionTypeCode();
                    if (promotionTypeCode != 1 && promotionTypeCode != 2 && promotionTypeCode != 3 && promotionTypeCode != 4) {
                        continue;
                    }
                    String query = UomHelper.buildUomQuery(context, ot.getItemGroupCode(), ot.getQuantity(), true);
                    for (OrderLine uomLine : UomHelper.splitPromoLine(context, query, ot)) {
                        double promoQty = uomLine.getQuantity();
                        if (promoQty > 0.0) {
                            String uomInsert = "INSERT INTO RtPromoDetailUOM (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, PromotionTypeCode, PromotionAmount, PromotionQuantity, PromotionPlanNumber,PromoChgIndicator,PromotionIndicator, PromotionQuantityA) VALUES ( "
                                    + RouteSession.getRouteKey() + "," + VisitSession.getVisitKey() + "," + trnKey + "," + ot.getLineType() + "," + uomLine.getItemNumber() + "," + ot.getPromotionTypeCode()
                                    + "," + uomLine.getAmount() + "," + promoQty + "," + ot.getPromotionPlanNumber() + "," + (int) ot.getFlag() + ","
                                    + AppUtils.quote(ot.getConditionType()) + "," + ot.getAltQuantity() + ")";
                            app.dbHelper.execute(uomInsert);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("setPromoDetail", e, OrderCalculator.class.getSimpleName());
        } finally {
            params.clear();
        }
    }

    /** Sums the promotion discounts per condition type (LP, ONI, DT) into the basket totals. */
    public final void setPromotionDiscountInBasket() {
        try {
            // Mirrors getDiscountByConditionType with tax added when the basket tax mode is 1, but
            // fills all three basket totals at once; the two should be changed together.
            app.lpPromotionDiscount = 0.0;
            app.oniPromotionDiscount = 0.0;
            app.dtPromotionDiscount = 0.0;
            for (OrderLine line : orderLines) {
                for (PromoSummaryItem promo : CustPromotionList.promotionList) {
                    if (line.getPromotionPlanNumber() == promo.getPromotionPlanNumber() && line.getLineType() == 1) {
                        double valueDiscount;
                        double quantityDiscount;
                        if (line.getPromotionTypeCode() != 5 && line.getPromotionTypeCode() != 8) {
                            if (line.getPromotionTypeCode() != 6) {
                                if (line.getPromotionTypeCode() != 1 && line.getPromotionTypeCode() != 2 && line.getPromotionTypeCode() != 3) {
                                    valueDiscount = 0.0;
                                    quantityDiscount = 0.0;
                                } else {
                                    quantityDiscount = line.getAmount() * line.getQuantity();
                                    if (AppSettings.getBasketTaxMode() == 1) {
                                        quantityDiscount += (AppSettings.getTaxRateSource() == 1 ? TaxSettings.defaultTaxRate : line.getPercentage()) * quantityDiscount / 100.0;
                                    }
                                    valueDiscount = 0.0;
                                }
                            } else {
                                if (AppSettings.getBasketTaxMode() != 1) {
                                    valueDiscount = line.getAmount();
                                } else {
                                    double taxRate;
                                    if (AppSettings.getTaxRateSource() != 1) {
                                        taxRate = line.getPercentage();
                                    } else {
                                        taxRate = TaxSettings.defaultTaxRate;
                                    }
                                    valueDiscount = line.getAmount() + line.getAmount() * taxRate / 100.0;
                                }
                                quantityDiscount = 0.0;
                            }
                        } else {
                            if (AppSettings.getBasketTaxMode() != 1) {
                                valueDiscount = line.getAmount();
                            } else {
                                double taxRate;
                                if (AppSettings.getTaxRateSource() != 1) {
                                    taxRate = line.getPercentage();
                                } else {
                                    taxRate = TaxSettings.defaultTaxRate;
                                }
                                valueDiscount = line.getAmount() + line.getAmount() * taxRate / 100.0;
                            }
                            quantityDiscount = 0.0;
                        }
                        double discount = valueDiscount + 0.0 + quantityDiscount;
                        if (promo.getConditionType() != null && promo.getConditionType().equalsIgnoreCase("LP")) {
                            app.lpPromotionDiscount += discount;
                            continue;
                        }
                        if (promo.getConditionType() != null && promo.getConditionType().equalsIgnoreCase("ONI")) {
                            app.oniPromotionDiscount += discount;
                            continue;
                        }
                        if (promo.getConditionType() != null && promo.getConditionType().equalsIgnoreCase("DT")) {
                            app.dtPromotionDiscount += discount;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("setPromotionDiscountInBasket", e, OrderCalculator.class.getSimpleName());
        }
    }

    /** Cancels the fulfilment request of an order, as MessageHelper.cancelOrder does for other orders. */
    public void cancelFulfilment(int trnKey, boolean isFulfilment, String customerCode) {
        // Does nothing unless isFulfilment is true.
        if (isFulfilment) {
            MessageHelper.cancelOrder(context, trnKey, customerCode);
        }
    }

    public int getLastTransactionKey() {
        // -1 when there is no transaction or the named query fails.
        int transactionKey = -1;
        try {
            String sql = app.dbHelper.getNamedQuery("clsOrderTransaction_GetLastTransactionKey");
            Cursor cursor = app.dbHelper.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    transactionKey = cursor.getInt(cursor.getColumnIndex("TransactionKey"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.log("getLastTransactionKey", e, OrderCalculator.class.getSimpleName());
        }
        return transactionKey;
    }

    /**
     * Adds the order's promotion lines to orderLines from the current customer's sales promotions,
     * loaded into CustPromotionList.promotionList. The ordered quantity of a plan's qualifying items, in the
     * range's unit, picks its range. A free-goods range (type 4) adds each assigned item as a free
     * line (line type 1) to the order items. A percent-off-line-item range (type 2) takes the percentage off the unit
     * price of each qualifying line (its item promotion, out of its net amount) and adds a line per
     * item with that unit amount. Any other range adds a header line with the range amount (a
     * percentage for type 6, a value for type 5), which setHeaderProperties turns into the promotion
     * total. Lines and line discounts added by an earlier call are removed first.
     */
    public void applyPromotions() {
        // Starts from empty lines and item discounts, so each call recomputes the promotions from
        // the current items.
        orderLines.clear();
        itemDiscountTotal = 0.0;
        // the quota codes of the route, the customer and the location, from the quota download (updatePromotionQuotas)
        setRouteQuotaCodes(quotaCodes("SELECT PromotionQuotaCode FROM RtRoutePromotionQuota"));
        setCustomerQuotaCodes(quotaCodes("SELECT PromotionQuotaCode FROM RtCustomerPromotionQuota WHERE CustomerID = ?", String.valueOf(CustomerInfo.getCustomerId())));
        setLocationQuotaCodes(quotaCodes("SELECT PromotionQuotaCode FROM xdLocationPromotionQuota WHERE LocationID = ?", String.valueOf(AppSettings.getLocationId())));
        // Walks backwards so removing an item does not skip the next; items with line type 1 are
        // the free lines this method adds.
        for (int i = OrderTaking.items.size() - 1; i >= 0; i--) {
            if (OrderTaking.items.get(i).getLineType() == 1) {
                OrderTaking.items.remove(i);
            } else if (OrderTaking.items.get(i).getTotalPromotion() != 0.0) {
                OrderTaking.items.get(i).setTotalPromotion(0.0);
                OrderTaking.items.get(i).setDiscount(0.0);
                // Recomputes the line amount with the discount removed.
                OrderTaking.updateOrderQuantities(context, OrderTaking.items.get(i).getQuantity(), OrderTaking.items.get(i));
            }
        }
        // As OrderTaking opens the promotion list: only when the route's promotion flag is on.
        if (RouteInfo.getPromotionFlag() != 1) {
            return;
        }
        ArrayList<OrderItem> freeItems = new ArrayList<>();
        // Reloads CustPromotionList.promotionList for the current customer before the plans are
        // scanned.
        new CustPromotionList().loadPromotions(context, false, AppFlags.enabled);
        for (PromoSummaryItem promo : CustPromotionList.promotionList) {
            String plan = String.valueOf(promo.getPromotionPlanNumber());
            Cursor cursor = null;
            try {
                double qualifyingQty = 0.0;
                // the ranges count the qualifying items in their unit (QualificationUOM), the items hold base units
                String rangeUnit = "";
                // The unit is read from the first range row returned; with no row, rangeUnit stays
                // empty and unitsIn gives 1.
                cursor = app.dbHelper.rawQuery("SELECT QualificationUOM FROM RtPromotionRange WHERE PromotionPlanNumber = ?", new String[]{plan});
                if (cursor != null && cursor.moveToFirst()) {
                    rangeUnit = cursor.getString(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
                cursor = app.dbHelper.rawQuery("SELECT ItemNumber FROM RtPromotionQualification WHERE PromotionPlanNumber = ?", new String[]{plan});
                while (cursor != null && cursor.moveToNext()) {
                    for (OrderItem item : OrderTaking.items) {
                        if (item.getFreeGood() == 0 && cursor.getString(0).equals(item.getItemNumber())) {
                            // Example: 48 units ordered with a range unit of 12 units per case
                            // count 4; an item listed twice in the qualification counts twice.
                            qualifyingQty += item.getQuantity() / unitsIn(item.getItemNumber(), rangeUnit);
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The range is picked by the qualifying quantity within RangeLow and RangeHigh;
                // without a quantity or a matching range the plan adds nothing.
                cursor = app.dbHelper.rawQuery("SELECT PromotionTypeCode, PromotionAmount FROM RtPromotionRange WHERE PromotionPlanNumber = ? AND RangeLow <= ? AND RangeHigh >= ?",
                        new String[]{plan, String.valueOf(qualifyingQty), String.valueOf(qualifyingQty)});
                if (qualifyingQty <= 0.0 || cursor == null || !cursor.moveToFirst()) {
                    continue;
                }
                int typeCode = cursor.getInt(0);
                double amount = cursor.getDouble(1);
                cursor.close();
                if (typeCode == 2) {
                    cursor = app.dbHelper.rawQuery("SELECT ItemNumber FROM RtPromotionQualification WHERE PromotionPlanNumber = ?", new String[]{plan});
                    while (cursor != null && cursor.moveToNext()) {
                        for (OrderItem item : OrderTaking.items) {
                            if (item.getFreeGood() == 0 && item.getQuantity() > 0.0 && cursor.getString(0).equals(item.getItemNumber())) {
                                // Example: price 20 at 10 percent gives 2 off per unit; with
                                // quantity 5, item discounts grow by 10 and the line holds 2 and
                                // 5.
                                double unitDiscount = item.getItemPrice() * amount / 100.0;
                                item.setTotalPromotion(unitDiscount);
                                // the line's unit discount, which its amount keeps when a quantity is applied again
                                item.setDiscount(unitDiscount);
                                OrderTaking.updateOrderQuantities(context, item.getQuantity(), item);
                                itemDiscountTotal += item.getQuantity() * unitDiscount;
                                OrderLine line = newPromotionLine(promo, typeCode);
                                line.setItemNumber(AppUtils.toInt(item.getItemNumber()));
                                line.setAmount(unitDiscount);
                                line.setQuantity(item.getQuantity());
                                orderLines.add(line);
                            }
                        }
                    }
                    continue;
                }
                // Other types become one header line holding the range amount and the qualifying
                // quantity.
                if (typeCode != 4) {
                    OrderLine line = newPromotionLine(promo, typeCode);
                    line.setItemCode("");
                    line.setAmount(amount);
                    line.setQuantity(qualifyingQty);
                    orderLines.add(line);
                    continue;
                }
                cursor = app.dbHelper.rawQuery("SELECT A.ItemNumber, A.Quantity, P.ItemCode, P.ItemDescription, A.UOM FROM RtPromotionAssignment AS A INNER JOIN RtProduct AS P ON P.ItemNumber = A.ItemNumber WHERE A.PromotionPlanNumber = ?", new String[]{plan});
                while (cursor != null && cursor.moveToNext()) {
                    // the assigned quantity is in its unit (UOM, the line's alternative quantity), the free line in base units
                    double altQty = amount * cursor.getDouble(1);
                    // Example: range amount 2 times an assigned 1 case of 6 units gives
                    // alternative quantity 2 and 12 free units.
                    double freeQty = altQty * unitsIn(cursor.getString(0), cursor.getString(4));
                    OrderLine line = newPromotionLine(promo, typeCode);
                    line.setItemNumber(cursor.getInt(0));
                    line.setQuantity(freeQty);
                    line.setAltQuantity(altQty);
                    orderLines.add(line);
                    OrderItem free = new OrderData().new OrderItem();
                    free.setItemNumber(cursor.getString(0));
                    free.setItemCode(cursor.getString(2));
                    free.setDescription(cursor.getString(3));
                    free.setQuantity(freeQty);
                    // The display quantity is formatted from the base-unit quantity with its unit.
                    free.setDisplayQuantity(UomHelper.formatWithUom(context, cursor.getString(2), freeQty, true));
                    free.setTransactionType(String.valueOf(1));
                    free.setFreeGoodFlag(1);
                    free.setLineType(1);
                    freeItems.add(free);
                }
            } catch (Exception e) {
                ErrorLogger.log("applyPromotions", e, OrderCalculator.class.getSimpleName());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Free items join the order only after all plans, so no plan's item scans include them.
        OrderTaking.items.addAll(freeItems);
    }

    /** The codes that the query selects, comma-separated. */
    private String quotaCodes(String sql, String... args) {
        // Example: rows Q1 and Q2 give "Q1,Q2"; no rows give an empty string. A failure leaves the
        // codes read so far.
        StringBuilder codes = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery(sql, args);
            while (cursor != null && cursor.moveToNext()) {
                codes.append(codes.length() > 0 ? "," : "").append(cursor.getString(0));
            }
        } catch (Exception e) {
            ErrorLogger.log("quotaCodes", e, OrderCalculator.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return codes.toString();
    }

    /** The base units in the item's unit named uom (1 when the item has no such unit). */
    private double unitsIn(String itemNumber, String uom) {
        // A null unit name gives 1.
        for (UomHelper.Unit unit : UomHelper.getUnitFactors(context, itemNumber)) {
            if (uom != null && uom.equalsIgnoreCase(unit.name)) {
                return unit.factor;
            }
        }
        return 1.0;
    }

    private OrderLine newPromotionLine(PromoSummaryItem promo, int typeCode) {
        // Lines are sales-side (line type 1) with their type code also as transaction type;
        // amount, quantity, item number, quotaId and applyMode stay 0 until set.
        OrderLine line = new OrderLine();
        line.setLineType(1);
        line.setTransactionType(typeCode);
        line.setPromotionPlanNumber(promo.getPromotionPlanNumber());
        line.setPromotionTypeCode(typeCode);
        line.setConditionType(promo.getConditionType());
        line.setQuotaCode(promo.getQuotaCode());
        // the code and description that the promotion summary lists (its Code and Description)
        line.setReasonCode(promo.getPromotionCode());
        line.setManufactureCode(promo.getPromoDescription());
        return line;
    }

    /** Adds the achieved promotion amounts to the route, customer and location quotas. */
    public final void updatePromotionQuotas() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            // The quota code lists are comma-separated. The regex matches a code only as a whole
            // entry: "Q1,Q2" matches Q2 but not Q. Codes are inserted into the pattern unescaped,
            // so regex characters in a code change the match. applyPromotions sets these lists.
            for (OrderLine ot : orderLines) {
                // Achieved amount: the alternative quantity for types 4 and 7, amount times
                // quantity for types 1 to 3, the amount otherwise. Example: a type 2 line of 2
                // times 5 adds 10.
                String achieved = ot.getPromotionTypeCode() != 4 && ot.getPromotionTypeCode() != 7
                        ? ot.getPromotionTypeCode() != 1 && ot.getPromotionTypeCode() != 2 && ot.getPromotionTypeCode() != 3 ? String.valueOf(ot.getAmount())
                        : String.valueOf(ot.getAmount() * ot.getQuantity()) : String.valueOf(ot.getAltQuantity());
                // Route level promotion quota
                if (routeQuotaCodes.matches("(^|(.*,))" + ot.getQuotaCode() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved", achieved);
                    params.put("\\?PromotionPlanNumber", String.valueOf(ot.getPromotionPlanNumber()));
                    params.put("\\?PromotionQuotaCode", AppUtils.quote(ot.getQuotaCode()));
                    // Apply mode 2 updates the quota rows of the plan; any other mode, 0 for lines
                    // from newPromotionLine, the rows of the quota code.
                    if (ot.getApplyMode() != 2) {
                        app.dbHelper.executeWithParams("UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved WHERE PromotionQuotaCode = ?PromotionQuotaCode",
                                params);
                    } else {
                        app.dbHelper.executeWithParams("UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber",
                                params);
                    }
                } else if (routeQuotaCodes.matches("(^|(.*,))" + ot.getPromotionPlanNumber() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved", achieved);
                    params.put("\\?PromotionPlanNumber", String.valueOf(ot.getPromotionPlanNumber()));
                    app.dbHelper.executeWithParams("UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber",
                            params);
                }
                // Customer level promotion quota
                if (customerQuotaCodes.matches("(^|(.*,))" + ot.getQuotaCode() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved", achieved);
                    params.put("\\?PromotionPlanNumber", String.valueOf(ot.getPromotionPlanNumber()));
                    params.put("\\?PromotionQuotaCode", AppUtils.quote(ot.getQuotaCode()));
                    params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                    if (ot.getApplyMode() != 2) {
                        app.dbHelper.executeWithParams("UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved   WHERE PromotionQuotaCode = ?PromotionQuotaCode AND CustomerID = ?CustomerID",
                                params);
                    } else {
                        app.dbHelper.executeNamed("UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber AND CustomerID = ?CustomerID",
                                params);
                    }
                } else if (customerQuotaCodes.matches("(^|(.*,))" + ot.getPromotionPlanNumber() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved", achieved);
                    params.put("\\?PromotionPlanNumber", String.valueOf(ot.getPromotionPlanNumber()));
                    params.put("\\?CustomerID", String.valueOf(CustomerInfo.getCustomerId()));
                    app.dbHelper.executeNamed("UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber AND CustomerID = ?CustomerID",
                            params);
                }
                // Location level promotion quota
                if (locationQuotaCodes.matches("(^|(.*,))" + ot.getQuotaCode() + "((,.*)|$)")) {
                    params.clear();
                    params.put("\\?PromotionAchieved", achieved);
                    params.put("\\?PromotionPlanNumber", String.valueOf(ot.getPromotionPlanNumber()));
                    params.put("\\?PromotionQuotaCode", AppUtils.quote(ot.getQuotaCode()));
                    params.put("\\?LocationID", String.valueOf(AppSettings.getLocationId()));
                    if (ot.getApplyMode() != 2) {
                        app.dbHelper.executeWithParams("UPDATE xdLocationPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionQuotaCode = ?PromotionQuotaCode AND LocationID = ?LocationID",
                                params);
                        // Skips the shared plan update below, which serves both apply mode 2 and
                        // the plan number match.
                        continue;
                    }
                } else {
                    if (!locationQuotaCodes.matches("(^|(.*,))" + ot.getPromotionPlanNumber() + "((,.*)|$)")) {
                        continue;
                    }
                    params.clear();
                    params.put("\\?PromotionAchieved", achieved);
                    params.put("\\?PromotionPlanNumber", String.valueOf(ot.getPromotionPlanNumber()));
                    params.put("\\?LocationID", String.valueOf(AppSettings.getLocationId()));
                }
                // Reached by a quota code match with apply mode 2 or by a plan number match;
                // params then hold the plan and location.
                app.dbHelper.executeWithParams("UPDATE xdLocationPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  WHERE PromotionPlanNumber = ?PromotionPlanNumber AND LocationID = ?LocationID",
                        params);
            }
        } catch (Exception e) {
            ErrorLogger.log("setPromotionQuota", e, OrderCalculator.class.getSimpleName());
        } finally {
            params.clear();
        }
    }

    /**
     * Non-static inner class, so each line needs an OrderCalculator instance; its getDescription
     * reads the shared static context.
     */
    public class OrderLine {
        /**
         * 1 is the sales side; 2 and 3 are returns and damages.
         */
        public int lineType;
        public int itemNumber;
        public int promotionTypeCode;
        /**
         * A value for types 5 and 8, a percentage for type 6 until setHeaderProperties turns it
         * into money, and a unit amount for types 1 to 3.
         */
        public double amount;
        public double quantity;
        public int promotionPlanNumber;
        public String conditionType;
        /**
         * Stored as PromoChgIndicator.
         */
        public byte flag;
        public String quotaCode;
        public String itemCode;
        public String reasonCode;
        public String manufactureCode;
        public int promotionQuotaId;
        /**
         * Free quantity in the assignment's unit; quota updates count it for types 4 and 7.
         */
        public double altQuantity;
        /**
         * 2 makes the quota updates select rows by plan number rather than quota code.
         */
        public int applyMode;
        /**
         * Tax rate used when the tax rate source is not 1.
         */
        public double percentage;
        /**
         * 1 lets getVolumeDiscountOnAmount compute a base for percentage lines.
         */
        public int quotaId;
        /**
         * Item whose units split the promotion quantity in savePromoDetails.
         */
        public String itemGroupCode;
        public int fulfilledQuantity;
        public int transactionType;
        public int lineSequence;

        /** The description of the line's item (RtProduct). */
        public String getDescription() {
            Cursor cursor = null;
            try {
                // Reads through the static context; failures are not caught, but the cursor is
                // always closed.
                cursor = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(
                        "SELECT ItemDescription FROM RtProduct WHERE ItemNumber = ?", new String[]{String.valueOf(itemNumber)});
                // Empty when the item is not in RtProduct.
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        public void setApplyMode(int val) {
            applyMode = val;
        }

        public void setTransactionType(int val) {
            transactionType = val;
        }

        public void setItemGroupCode(String val) {
            itemGroupCode = val;
        }

        public void setItemNumber(int val) {
            itemNumber = val;
        }

        public void setLineType(int val) {
            lineType = val;
        }

        public void setFulfilledQuantity(int val) {
            fulfilledQuantity = val;
        }

        public void setFlag(byte val) {
            flag = val;
        }

        public void setQuotaCode(String val) {
            quotaCode = val;
        }

        public void setAmount(double val) {
            amount = val;
        }

        public void setReasonCode(String val) {
            reasonCode = val;
        }

        public void setManufactureCode(String val) {
            manufactureCode = val;
        }

        public void setConditionType(String val) {
            conditionType = val;
        }

        public void setPromotionPlanNumber(int val) {
            promotionPlanNumber = val;
        }

        public void setQuantity(double val) {
            quantity = val;
        }

        public void setPromotionTypeCode(int val) {
            promotionTypeCode = val;
        }

        public void setPercentage(double val) {
            percentage = val;
        }

        public int getLineSequence() {
            return lineSequence;
        }

        public int getPromotionQuotaId() {
            return promotionQuotaId;
        }

        public double getAltQuantity() {
            return altQuantity;
        }

        public int getQuotaId() {
            return quotaId;
        }

        public String getItemCode() {
            return itemCode;
        }

        public int getApplyMode() {
            return applyMode;
        }

        public int getTransactionType() {
            return transactionType;
        }

        public String getItemGroupCode() {
            return itemGroupCode;
        }

        public int getItemNumber() {
            return itemNumber;
        }

        public int getLineType() {
            return lineType;
        }

        public int getFulfilledQuantity() {
            return fulfilledQuantity;
        }

        public byte getFlag() {
            return flag;
        }

        public String getQuotaCode() {
            return quotaCode;
        }

        public double getAmount() {
            return amount;
        }

        public String getReasonCode() {
            return reasonCode;
        }

        public String getManufactureCode() {
            return manufactureCode;
        }

        public String getConditionType() {
            return conditionType;
        }

        public int getPromotionPlanNumber() {
            return promotionPlanNumber;
        }

        public double getQuantity() {
            return quantity;
        }

        public int getPromotionTypeCode() {
            return promotionTypeCode;
        }

        public double getPercentage() {
            return percentage;
        }

        public void setLineSequence(int val) {
            lineSequence = val;
        }

        public void setPromotionQuotaId(int val) {
            promotionQuotaId = val;
        }

        public void setAltQuantity(double val) {
            altQuantity = val;
        }

        public void setQuotaId(int val) {
            quotaId = val;
        }

        public void setItemCode(String val) {
            itemCode = val;
        }
    }
}
