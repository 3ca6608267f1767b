/*
 * Builds the plain-text body of a printed order or invoice as fixed-width rows ending in CR LF.
 * generateReport writes a centred title, then appendHeader adds document, customer, route and
 * salesman rows plus column headings. appendFooter then adds the item rows from buildItemDetails,
 * separators, footer text and signature lines. The methods share state through fields:
 * generateReport sets context and the Arabic layout, each section resets indent for its own
 * widths, and buildItemDetails leaves line values and totals in fields. Each section catches its
 * own errors, logs them and keeps what was appended so far.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Map;

public class OrderReportBuilder extends OrderReportBuilder8 {

    public Context context = null;

    public boolean isArabic = false;

    public String newline = "\r\n";

    /**
     * Width of the dashed separator rows; most text rows also add up to 55 columns in the default
     * layout.
     */
    public int lineWidth = 55;

    /**
     * Scratch values for the item being printed, overwritten on each pass of buildItemDetails.
     */
    public String itemCode2;
    public String itemDescription2;
    public int itemType2;
    /**
     * Running totals: totalAmount and totalQuantity2 are reset at the start of buildItemDetails,
     * netOffTotal and discountTotal in appendHeader.
     */
    public double totalAmount;
    public double totalQuantity2;
    public double quantity2;
    public double lineTotal;
    public double unitPrice2;
    public double taxRate;
    public double discount;
    /**
     * Added to the grand total after the last item, and only when it is positive.
     */
    public double adjustment;
    public double netOffTotal;
    public double discountTotal;
    public double firstTotal;
    public double secondTotal;
    public double firstTaxTotal;
    public double secondTaxTotal;
    public double firstDifference;
    public double secondDifference;

    /**
     * Extra columns added to some field widths in the Arabic layout; each section sets its own
     * value, from 0 to 2, before padding.
     */
    public int indent;

    public String generateReport(Context c, ArrayList<ItemLine> rtTrnItems,
                                 Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            // A null language makes this call throw, so the catch logs it and an empty string is
            // returned.
            if (AppSettings.getLanguage().equalsIgnoreCase("Arabic")) {
                isArabic = true;
                lineWidth = 57;
            }

            context = c;

            sb = new StringBuilder();
            indent = 0;

            if (isArabic)
                indent = 1;

            String tranHeaderLine;
            // Document type 4 prints ORDER as the title and any other type prints INVOICE, with
            // pad fields of 20 columns, plus indent, on each side.
            if (RouteSession.getDocumentType() == 4) {
                tranHeaderLine = AppUtils.pad(" ",
                        20 + indent, 'R')
                        + "ORDER"
                        + AppUtils.pad(" ",
                        20 + indent, 'R')
                        + newline
                        + newline;
            } else {
                tranHeaderLine = AppUtils.pad(" ",
                        20 + indent, 'R')
                        + "INVOICE"
                        + AppUtils.pad(" ",
                        20 + indent, 'R')
                        + newline
                        + newline;
            }
            sb.append(tranHeaderLine);

            // The header must come first: it zeroes netOffTotal and discountTotal, which the item
            // rows built inside appendFooter subtract from the printed total.
            sb = appendHeader(sb, map);

            sb = appendFooter(sb, rtTrnItems, map);

            String orderNote = AppUtils.pad(" ", 3 + indent, 'R')
                    + "Note : Prices inclusive of tax" + newline + newline;
            sb.append(orderNote);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderReport", e,
                    OrderReportBuilder.class.getSimpleName());
        }
        return sb.toString();
    }

    /**
     * Appends the document, customer, route and salesman blocks and the two-row column heading,
     * each block closed by a dashed line of lineWidth. Values come from map entries such as
     * DocumentPrefix, DocumentNumber and OrderDeliveryDate, and from static customer, route and
     * salesman accessors. Any exception is caught and logged, and the rows appended before it stay
     * in the builder.
     */
    public final StringBuilder appendHeader(StringBuilder sb,
                                            Map<String, String> map) {
        try {
            indent = 0;

            String custAccountNo = CustomerInfo.getAccountNumber();
            CustomerInfo.getName();

            String documentPrefix = map.get("DocumentPrefix");

            int documentNumber = AppUtils.toInt(map
                    .get("DocumentNumber"));

            netOffTotal = 0;
            discountTotal = 0;

            String orderDate = AppUtils
                    .formatNow("dd/MM/yyyy h:mm a");

            CategoryQueries
                    .getAccountCount(context, AppUtils.toInt(map.get("DivisionID")));

            AppUtils.toInt(map.get("PaymentType"));

            // The stored delivery date is read as ddMMyyyy and printed as dd/MM/yyyy.
            String deliveryDate = AppUtils.convertDateFormat(
                    map.get("OrderDeliveryDate"), "ddMMyyyy", "dd/MM/yyyy");
            String deliveryRoute = map.get("OrderDeliveryRoute");
            String DSN = map.get("DSDNumber");

            if (isArabic)
                indent = 2;

            // Label, number and date take 10, 20 and 25 columns, 55 in all without the Arabic
            // indent.
            String documentNumHeader = AppUtils.pad("ORDER NO:", 10,
                    'R')
                    + AppUtils.pad(
                    documentPrefix + documentNumber,
                    20 + indent, 'R')
                    + AppUtils.pad(
                    "DATE: " + orderDate, 25, 'R')
                    + newline;
            sb.append(documentNumHeader);

            sb.append(AppUtils.repeat("-", lineWidth)
                    + newline);

            String custAccount = AppUtils.pad("Bill to Acc#: ",
                    14, 'R')
                    + AppUtils.pad(
                    CustomerInfo.getBillToAccount(), 14, 'R');
            sb.append(custAccount);

            String shippingTo = AppUtils.pad(
                    "Ship to Acc#: " + custAccountNo, 28, 'L');

            sb.append(shippingTo);
            sb.append(newline);

            sb.append(AppUtils.pad("CUSTOMER : ", 10, 'R')
                    + AppUtils.pad(CustomerInfo.getName(), 45, 'R')
                    + newline);
            sb.append(AppUtils.pad("ADDRESS : ", 10, 'R')
                    + AppUtils.pad(CustomerInfo.getAddress(), 45, 'R')
                    + newline);
            sb.append(AppUtils
                    .pad(CustomerInfo.getTrn() + CustomerInfo.getOtherInfo(), 55, 'R')
                    + newline);
            sb.append(AppUtils.repeat("-", lineWidth)
                    + newline);

            // Route and salesman rows each total 55 columns: 13 + 15 + 27, and 13 + 13 + 2 + 27.
            sb.append(AppUtils.pad("Sales Route:", 13, 'R')
                    + AppUtils.pad(RouteInfo.getRouteCode(), 15, 'R')
                    + AppUtils.pad(
                    "Del Date: " + deliveryDate, 27, 'L')
                    + newline);
            sb.append(AppUtils.pad("SALESMAN ID: ", 13, 'R')
                    + AppUtils.pad(SalesmanDao.getSalesmanCode(), 13, 'R')
                    + AppUtils.spaces(2));
            sb.append(AppUtils.pad("Name: " + SalesmanDao.getSalesmanName(),
                    27, 'L')
                    + newline);
            sb.append(AppUtils.repeat("-", lineWidth)
                    + newline);

            // These headings use the same widths as the item rows in buildItemDetails (4, 9 plus
            // indent, 4, 8, 7 and 11 columns, with single spaces between), so the values sit under
            // their headings. The description row below is indented by 4.
            sb.append(AppUtils.pad("#", 4, 'R')
                    + AppUtils.pad("Item Code", 9 + indent, 'R')
                    + AppUtils.spaces(1) + AppUtils.pad("QTY", 4, 'L')
                    + AppUtils.spaces(1)
                    + AppUtils.pad("Discount", 8, 'L')
                    + AppUtils.spaces(1)
                    + AppUtils.pad("U.Price", 7, 'L')
                    + AppUtils.spaces(1)
                    + AppUtils.pad("Total", 11, 'L') + newline
                    + AppUtils.spaces(4)
                    + AppUtils.pad(
                    "Item Description", 51
                            + indent, 'R') + newline);

            sb.append(AppUtils.repeat("-", lineWidth)
                    + newline);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderHeader", e,
                    OrderReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Appends the item rows first, then a separator, a blank line, the footer text and two
     * signature rows. The net-off and balance amounts are rounded to two places, and the net-off
     * sign follows the sign of BalanceDueAmount.
     */
    private StringBuilder appendFooter(StringBuilder sb,
                                       ArrayList<ItemLine> rtTrnItems,
                                       Map<String, String> map) {
        try {
            String itemTrnDetails = buildItemDetails(rtTrnItems);

            sb.append(itemTrnDetails);

            double netOffAmount = AppUtils.toDouble(map
                    .get("NetOffAmount"));
            netOffAmount = AppUtils.roundTo(netOffAmount, 2);
            if (AppUtils.toDouble(map
                    .get("BalanceDueAmount")) < 0)
                netOffAmount = netOffAmount * -1;

            double balAmount = AppUtils.roundTo(AppUtils.roundTo(AppUtils.toDouble(map
                    .get("BalanceDueAmount")) + netOffAmount, 2)
                    - netOffAmount, 2);

            sb.append(AppUtils.repeat("-", lineWidth) + newline);

            sb.append(newline);

            // The Arabic indent here lengthens each underscore field from 16 to 17 characters.
            if (isArabic)
                indent = 1;
            else
                indent = 0;

            sb.append(CategoryQueries.getFooterText(context)
                    + newline + newline);

            // In the default layout each signature row is 12 + 16 + 2 + 9 + 16 = 55 columns.
            sb.append(AppUtils.pad("Accountant:", 12, 'R')
                    + AppUtils.repeat("_", 16 + indent)
                    + AppUtils.repeat(" ", 2)
                    + AppUtils.pad("Manager:", 9, 'R')
                    + AppUtils.repeat("_", 16 + indent) + newline
                    + newline);

            sb.append(AppUtils.pad("Customer:", 12, 'R')
                    + AppUtils.repeat("_", 16 + indent)
                    + AppUtils.repeat(" ", 2)
                    + AppUtils.pad("Stamps:", 9, 'R')
                    + AppUtils.repeat("_", 16 + indent) + newline
                    + newline);
            sb.append(AppUtils.repeat(" ", lineWidth) + newline
                    + newline + newline + newline);

        } catch (Exception e) {
            ErrorLogger.logError("generateOrderDetails", e,
                    OrderReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Builds three text rows per item and keeps running quantity and amount totals in fields.
     * After the last item it adds a separator and a TOTAL row. Each quantity is rounded to three
     * places and each amount to two, and each running sum is rounded again at every step. An empty
     * list yields an empty string with no TOTAL row. A null list throws inside the try, is logged,
     * and also yields an empty string.
     */
    public final String buildItemDetails(ArrayList<ItemLine> rtTrnItems) {
        String itemTrnDetails = null;
        try {
            if (isArabic)
                indent = 2;
            else
                indent = 0;

            double unitAmount = 0;
            double itemNonTax = 0;
            int isFirst = 0;

            totalQuantity2 = 0;
            totalAmount = 0;
            itemTrnDetails = "";

            for (int i = 0; i < rtTrnItems.size(); i++) {
                ItemLine item = rtTrnItems.get(i);
                itemType2 = item.getType();
                itemCode2 = item.getCode();
                itemDescription2 = item.getDescription();
                quantity2 = AppUtils.roundTo(
                        item.getQuantity(), 3);

                item.getNetAmount();

                item.getUom();

                // Free goods carry no price.
                if (item.getFreeFlag() == 1) {
                    discount = 0;
                } else {
                    discount = item.getUnitPrice();
                    unitAmount = AppUtils.roundTo(item.getUnitAmount(), 2);
                }
                // For a free item, unitAmount is still 0, either from its start value or from the
                // reset at the end of the previous pass, so its unit price and item amount print
                // as 0.
                unitPrice2 = unitAmount;

                // Uses the unrounded quantity; for example, a unit amount of 9.45 and a quantity
                // of 3 give 28.35.
                double itemAmount = AppUtils.roundTo(
                        unitPrice2
                                * item.getQuantity(), 2);

                taxRate = item.getDiscount();

                lineTotal = AppUtils.roundTo(item.getAmount(), 2);

                totalQuantity2 = AppUtils.roundTo(
                        totalQuantity2 + quantity2, 3);
                totalAmount = AppUtils.roundTo(totalAmount
                        + lineTotal, 2);

                if (itemType2 == 5)
                    itemNonTax = AppUtils.roundTo(
                            itemNonTax + lineTotal, 2);

                // firstTotal and secondTotal take the running total of all lines so far, not a sum
                // of this type alone. The tax totals add quantity times taxRate for lines of the
                // matching type only.
                if (itemType2 == (byte) 1) {
                    firstTotal = totalAmount;
                    firstTaxTotal = AppUtils
                            .roundTo(firstTaxTotal
                                    + (quantity2 * taxRate), 2);
                }

                if (itemType2 == (byte) 3
                        | itemType2 == (byte) 2) {
                    secondTotal = totalAmount;
                    secondTaxTotal = AppUtils
                            .roundTo(secondTaxTotal
                                    + (quantity2 * taxRate), 2);
                }

                if (isFirst == 0)
                    isFirst = 1;

                String lineItem1 = AppUtils
                        .pad(Integer.toString(i + 1), 4, 'R')
                        + AppUtils.pad(itemCode2,
                        9 + indent, 'R')
                        + AppUtils.spaces(1);

                // Free items show FOC in the 8-column amount field instead of itemAmount.
                if (item.getFreeFlag() == 1)
                    lineItem1 += AppUtils.pad(
                            String.valueOf(quantity2), 4,
                            'L')
                            + AppUtils.spaces(1)
                            + AppUtils.pad("FOC", 8, 'L');
                else
                    lineItem1 += AppUtils.pad(
                            String.valueOf(quantity2), 4,
                            'L')
                            + AppUtils.spaces(1)
                            + AppUtils.pad(String
                            .valueOf(itemAmount), 8, 'L');

                // The 7-column value is getUnitPrice minus the rounded unit amount, formatted to
                // two places. For example, 10.50 and 9.45 print 1.05, and free items print 0.
                String lineItem2 = AppUtils.spaces(1)
                        + AppUtils.pad(
                        AppUtils
                                .formatDecimal(discount
                                        - unitPrice2, 2),
                        7, 'L') + AppUtils.spaces(1)
                        + AppUtils.pad(
                        String.valueOf(lineTotal), 11, 'L')
                        + newline;

                String lineItem3 = AppUtils.spaces(4)
                        + AppUtils.pad(itemDescription2,
                        51 + indent, 'R') + newline;

                itemTrnDetails = itemTrnDetails + lineItem1
                        + lineItem2 + lineItem3;

                if (i == rtTrnItems.size() - 1) {
                    if (adjustment > 0)
                        totalAmount = AppUtils.roundTo(
                                totalAmount + adjustment, 2);

                    if (isArabic)
                        indent = 2;
                    else
                        indent = 0;

                    itemTrnDetails = itemTrnDetails
                            + AppUtils.repeat("-", lineWidth)
                            + newline;
                    // The TOTAL row spans 6 + 5 + 7 + 27 + 10 = 55 columns without indent, and its
                    // amount is totalAmount less netOffTotal.
                    String lineItem4 = AppUtils.repeat(" ",
                            6 + indent)
                            + AppUtils.pad("TOTAL", 5, 'R')
                            + AppUtils
                            .pad(String
                                            .valueOf(totalQuantity2),
                                    7, 'L')
                            + AppUtils.repeat(" ", 27)
                            + AppUtils
                            .pad(String
                                            .valueOf(totalAmount
                                                    - netOffTotal),
                                    10, 'L')
                            + newline;

                    itemTrnDetails = itemTrnDetails
                            + lineItem4;
                }

                // Reset so that a following free item does not print this item's price.
                unitAmount = 0;

            }

            firstDifference = AppUtils.roundTo(secondTotal
                    - discountTotal, 2);
            secondDifference = AppUtils.roundTo(firstTotal
                    - netOffTotal, 2);

        } catch (Exception e) {
            ErrorLogger.logError("generateItemTrnDetails", e,
                    OrderReportBuilder.class.getSimpleName());
        }

        return itemTrnDetails;
    }

}
