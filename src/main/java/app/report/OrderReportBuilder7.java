/*
 * Builds a plain-text order or tax invoice, with each line ending in CR LF and sections divided by
 * 54-character underscore lines. generateReport writes the centred company phone and tax-number
 * lines and a title. It then calls appendOrderHeader, appendOrderDetails (which wraps
 * buildItemDetails) and generateFootersDetails, in that order, on one StringBuilder. Each step
 * catches and logs its own exceptions, so a failing section is cut short while the later sections
 * are still appended. The item step adds into the netTotal and vatTotal fields and clears
 * showItemHeader, so these fields carry over between calls on the same instance.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.SalesmanDao;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;
import order.OrderData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class OrderReportBuilder7 {

    /**
     * Running sums of the line amounts after discount and of their VAT. buildItemDetails only adds
     * to them and nothing here resets them; they feed the subtotal, VAT and grand total printed at
     * the end of the item block.
     */
    public double netTotal = 0;
    public double vatTotal = 0;
    /**
     * Separator written after every line of the report, carriage return then line feed.
     */
    public String LINE_BREAK = "\r\n";
    /**
     * Cleared once the column header has been written, so the header appears before the first item
     * only, and only on the first buildItemDetails call of an instance.
     */
    public boolean showItemHeader = true;

    public OrderReportBuilder7() {
    }

    /**
     * Appends the fixed closing block: signature captions, a boxed area split by a divider, a
     * remarks heading, two printed terms and a thank-you line. It reads no order data and returns
     * the same builder it was given.
     */
    public final StringBuilder generateFootersDetails(StringBuilder builder) {
        try {
            builder.append(LINE_BREAK);
            builder.append(AppUtils.padText("CUSTOMER SIGNATURE", 18, 'R'));
            builder.append(AppUtils.spaces(12));
            builder.append(AppUtils.padText("SALESMAN SIGNATURE", 18, 'R'));
            builder.append(LINE_BREAK);
            builder.append(AppUtils.repeat("_", 54));
            builder.append(LINE_BREAK);

            // Five identical rows put a vertical bar after 25 padded blanks, drawing the divider
            // between the customer and salesman signature areas inside the underscore box.
            builder.append(AppUtils.padText(" ", 25, 'R'));
            builder.append(AppUtils.padText("|", 10, 'R'));
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText(" ", 25, 'R'));
            builder.append(AppUtils.padText("|", 10, 'R'));
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText(" ", 25, 'R'));
            builder.append(AppUtils.padText("|", 10, 'R'));
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText(" ", 25, 'R'));
            builder.append(AppUtils.padText("|", 10, 'R'));
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText(" ", 25, 'R'));
            builder.append(AppUtils.padText("|", 10, 'R'));
            builder.append(LINE_BREAK);
            builder.append(AppUtils.repeat("_", 54));
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText("Remarks", 7, 'R'));
            builder.append(LINE_BREAK);
            builder.append(LINE_BREAK);
            builder.append(AppUtils.repeat("_", 54));
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText("1.Received complete qty in good condition.", 46, 'R'));
            builder.append(LINE_BREAK);
            builder.append(AppUtils.padText("2.Official receipt is mandatory for payments.", 46, 'R'));
            builder.append(LINE_BREAK);
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText(" ", 20, 'R'));
            builder.append(AppUtils.padText("Thank You", 10, 'R'));
            builder.append(LINE_BREAK);
            builder.append(LINE_BREAK);
            builder.append(LINE_BREAK);
            builder.append(LINE_BREAK);

        } catch (Exception ex) {
            ErrorLogger.logError("generateFootersDetails", ex, OrderReportBuilder7.class.getSimpleName());
        }
        return builder;
    }

    /**
     * Formats a pair of lines for each item: code and figures on the first, the description on the
     * second. These are followed by the subtotal, VAT, grand total and the grand total in words,
     * all returned as one string. Money values are formatted with the CurrencySettings decimal
     * places.
     */
    public final String buildItemDetails(ArrayList<OrderData.OrderItem> orderItems, String customerID) {
        String itemDetails = null;
        double qty, rate, discountAmt, amount, vatPercent, vat;
        String secondLine = null;

        try {
            for (int i = 0; i < orderItems.size(); i++) {

                OrderData.OrderItem orderItem = orderItems.get(i);
                String itemCode = orderItem.getItemCode();
                orderItem.getDescription();

                qty = orderItem.getItemQuantity(); //qty
                rate = orderItem.getItemPrice(); //rate

                // The discount is per unit, so it is multiplied by the quantity. For example, qty
                // 3, rate 2.000 and discount 0.100 give a discount of 0.300 and an amount of 6.000
                // - 0.300 = 5.700.
                discountAmt = qty * orderItem.getDiscount(); //disc amt
                amount = qty * rate - discountAmt;

                secondLine = orderItem.getItemDescription();
                vatPercent = orderItem.getTaxPercentage();
                // VAT is a percentage of the discounted amount; at 10 percent, the 5.700 line
                // above gives 0.570.
                vat = (amount * vatPercent) / 100;

                netTotal = netTotal + amount;
                vatTotal = vatTotal + vat;

                // The VAT percentage shown in the header text is the first item's rate, because
                // the header is built inside the loop on its first pass.
                if (showItemHeader) {
                    itemDetails = AppUtils.repeat("_", 54) + LINE_BREAK + LINE_BREAK;
                    // the header is built aside so that a failure leaves only the separator line
                    String header = itemDetails + AppUtils.padText("ITEM CODE", 10, 'R') + AppUtils.spaces(1);
                    header = header + AppUtils.padText("QTY(PC)", 5, 'L') + AppUtils.spaces(1);
                    header = header + AppUtils.padText("RATE", 9, 'L') + AppUtils.spaces(1);
                    header = header + AppUtils.padText("DISC", 9, 'L') + AppUtils.spaces(1);
                    header = header + AppUtils.padText("AMOUNT", 11, 'L') + AppUtils.spaces(1);
                    header = header + AppUtils.padText("VAT(" + vatPercent + "%)", 11, 'L');
                    header = header + LINE_BREAK;
                    header = header + AppUtils.repeat("_", 54);
                    itemDetails = header + LINE_BREAK + LINE_BREAK;

                    showItemHeader = false;
                }

                // the row is built aside so that a failure leaves the lines printed so far
                String row = itemDetails + AppUtils.padText(itemCode, 10, 'R') + AppUtils.spaces(1);
                // Quantity is cast to int, so a fractional quantity such as 2.5 prints as 2, while
                // the amount above still uses the full value.
                row = row + AppUtils.padText(String.valueOf((int) qty), 5, 'L') + AppUtils.spaces(1);
                row = row + AppUtils.padText(String.valueOf(AppUtils.formatDecimals(CurrencySettings.getDecimalPlaces(), rate)), 9, 'L') + AppUtils.spaces(1);
                row = row + AppUtils.padText(String.valueOf(AppUtils.formatDecimals(CurrencySettings.getDecimalPlaces(), discountAmt)), 9, 'L') + AppUtils.spaces(1);
                row = row + AppUtils.padText(String.valueOf(AppUtils.formatDecimals(CurrencySettings.getDecimalPlaces(), amount)), 11, 'L') + AppUtils.spaces(1);
                row = row + AppUtils.padText(String.valueOf(AppUtils.formatDecimals(CurrencySettings.getDecimalPlaces(), vat)), 11, 'L');
                itemDetails = row + LINE_BREAK;

                // Each item's second line carries its description, padded to the full 54-character
                // width.
                itemDetails = itemDetails + AppUtils.padText(secondLine, 54, 'R') + LINE_BREAK;
            }

            itemDetails = itemDetails + AppUtils.repeat("_", 54);

            itemDetails = itemDetails + LINE_BREAK + LINE_BREAK;

            // The grand total is rounded to the currency's decimal places before it is split into
            // whole and fractional parts for the words line.
            double grandTotal = AppUtils.round(netTotal + vatTotal, CurrencySettings.getDecimalPlaces());
            // For example, a grand total of 12.50 gives 12 dinars here and 500 fils from the digits
            // after the point. If the formatted string has no point, substring(-1) throws and the
            // totals block is not appended.
            int dinars = (int) Math.floor(grandTotal);
            String str = String.valueOf(AppUtils.formatDecimals(CurrencySettings.getDecimalPlaces(), grandTotal));
            String fractionalPart = str.substring(str.indexOf("."));
            fractionalPart = fractionalPart.replace(".", "");

            int fils = 0;
            // A fraction of exactly "00" is taken as 0 without parsing; any other fraction,
            // including a three-digit one, is parsed as an integer count of fils.
            if (!fractionalPart.equalsIgnoreCase("00")) {
                fils = Integer.parseInt(fractionalPart);
            }
            // The whole part and the fractional count are turned into words separately, giving
            // text of the form words DINARS AND words FILS Only.
            String amtInWords = NumberWords2.toWords(dinars);
            amtInWords = amtInWords + " DINARS AND " + NumberWords2.toWords(fils) + " FILS Only";

            itemDetails = itemDetails + AppUtils.padText("SUB TOTAL: ", 37, 'R') + AppUtils.padText("BHD", 3, 'L') + AppUtils.padText(String.valueOf(AppUtils.formatDecimals(CurrencySettings.getDecimalPlaces(), netTotal)), 12, 'L') + LINE_BREAK;
            itemDetails = itemDetails + AppUtils.padText("TOTAL VAT: ", 37, 'R') + AppUtils.padText("BHD", 3, 'L') + AppUtils.padText(String.valueOf(AppUtils.formatDecimals(CurrencySettings.getDecimalPlaces(), vatTotal)), 12, 'L') + LINE_BREAK;
            // The grand total figure is formatted from the unrounded sum of the two running
            // totals, while the words above come from the rounded value.
            itemDetails = itemDetails + AppUtils.padText("GRAND TOTAL: ", 37, 'R') + AppUtils.padText("BHD", 3, 'L') + AppUtils.padText(String.valueOf(AppUtils.formatDecimals(CurrencySettings.getDecimalPlaces(), netTotal + vatTotal)), 12, 'L') + LINE_BREAK;
            itemDetails = itemDetails + AppUtils.padText("Amount in Words: ", 17, 'R') + LINE_BREAK;
            // The words line can be long, so it is wrapped at 46 characters.
            itemDetails = itemDetails + AppUtils.wrapText(amtInWords, 46) + LINE_BREAK;
            itemDetails = itemDetails + AppUtils.repeat("_", 54) + LINE_BREAK;


        } catch (Exception ex) {
            ErrorLogger.logError("generateItemTrnDetails", ex, OrderReportBuilder7.class.getSimpleName());
        }
        return itemDetails;
    }

    /**
     * Appends the item block, passing the map's CustomerID entry to buildItemDetails.
     */
    public final StringBuilder appendOrderDetails(StringBuilder builder, ArrayList<OrderData.OrderItem> itemList, Map<String, String> map) {
        try {
            builder.append(buildItemDetails(itemList, map.get("CustomerID")));
        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderDetails", ex, OrderReportBuilder7.class.getSimpleName());
        }
        return builder;
    }

    /**
     * Appends the invoice number and date, the ship-to block and the salesman line. The number is
     * the map's DocumentPrefix, a dash, then DocumentNumber converted through AppUtils.toInt.
     * Customer and salesman details come from static accessors rather than from the map.
     */
    public final StringBuilder appendOrderHeader(StringBuilder builder, Map<String, String> map) {
        try {
            String prefix = map.get("DocumentPrefix");
            String docNo = map.get("DocumentNumber");
            Double.parseDouble(map.get("BalanceDueAmount"));
            // The invoice date is the device's current date and time in the default locale format,
            // not a date taken from the map.
            String printedAt = DateFormat.getDateTimeInstance().format(new Date());

            int docNumber = AppUtils.toInt(docNo);
            String customerCode = CustomerInfo.getCustomerCode();
            String shipToCustomerName = CustomerInfo.getCustomerName();
            String telephoneNumber = CustomerInfo.getTelephone();

            builder.append(LINE_BREAK);
            builder.append(AppUtils.padText("Invoice Number: ", 16, 'R'));
            builder.append(AppUtils.padText(prefix + "-" + docNumber, 30, 'R'));
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText("Invoice Date: ", 14, 'R'));
            builder.append(AppUtils.padText(printedAt, 32, 'R'));
            builder.append(LINE_BREAK);
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText("SHIP TO: ", 40, 'R'));
            builder.append(LINE_BREAK);
            builder.append(AppUtils.padText(shipToCustomerName, 54, 'R'));
            builder.append(LINE_BREAK);
            builder.append(AppUtils.padText("Code: " + customerCode, 54, 'R'));
            builder.append(LINE_BREAK);
            String taxRegNo = "Cust TRN/TIN No: " + CustomerTaxInfo.getTaxNumber();
            builder.append(AppUtils.padText(taxRegNo, 54, 'R'));
            builder.append(LINE_BREAK);

            builder.append(AppUtils.padText(CustomerInfo.getAddressLine1(), 54, 'R'));
            builder.append(LINE_BREAK);
            builder.append(AppUtils.padText(CustomerInfo.getAddressLine2(), 54, 'R'));
            builder.append(LINE_BREAK);
            String tel = "Tel: " + telephoneNumber;
            builder.append(AppUtils.padText(tel, 54, 'R'));
            builder.append(LINE_BREAK);
            builder.append(LINE_BREAK);

            // A missing salesman phone prints as nothing after "Tel: ". A missing name becomes a
            // single space, so the length-based padding below always has a string to measure.
            String salesmanPhone = "";
            String salesmanName = "";
            if(SalesmanDao.getPhone() != null){
                salesmanPhone = SalesmanDao.getPhone();
            }
            if(SalesmanDao.getSalesmanName() == null){
                salesmanName = " ";
            }else {
                salesmanName = SalesmanDao.getSalesmanName();
            }
                builder.append(AppUtils.padText("SALESMAN: ", 40, 'R'));
                builder.append(LINE_BREAK);
                // The name is padded to its own length plus 2, so the salesman's phone follows two
                // columns after the name on the same line.
                builder.append(AppUtils.padText(salesmanName, salesmanName.length() + 2, 'R'));
                builder.append(AppUtils.padText("Tel: " + salesmanPhone, 40, 'R'));
                builder.append(LINE_BREAK);

        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderHeader", ex, OrderReportBuilder7.class.getSimpleName());
        }
        return builder;
    }

    /**
     * A documentType equal to AppFlags.enabled titles the report ORDER; any other value gives TAX
     * INVOICE. The header, items and footer then follow in that order on the one builder.
     */
    public String generateReport(Context context, ArrayList<OrderData.OrderItem> itemList, Map<String, String> map, int documentType) {

        StringBuilder builder = null;
        try {
            builder = new StringBuilder();

            String telefax = "Tel: " + AppSettings.getCompanyPhone();
            int textLength = telefax.length();
            int width = 54;
            // Centring: the line is padded to the text length plus half the spare width. For a
            // 13-character phone line, halfWidth is (54 - 13) / 2 = 20, so padText gets a width of
            // 33.
            int halfWidth = (width - textLength) / 2;
            builder.append(AppUtils.padText(telefax, textLength + halfWidth, 'L'));
            builder.append(LINE_BREAK);

            // A null company tax number prints as an empty value after the label rather than the
            // word null.
            String vatCode = AppSettings.getCompanyTaxNumber() == null ? "" : AppSettings.getCompanyTaxNumber();
            String vat = "TRN/TIN: " + vatCode;
            textLength = vat.length();
            width = 54;
            halfWidth = (width - textLength) / 2;
            builder.append(AppUtils.padText(vat, textLength + halfWidth, 'L'));
            builder.append(LINE_BREAK);

            if (documentType == AppFlags.enabled) {
                builder.append(LINE_BREAK);
                // Fixed indents of 23 and 21 columns roughly centre the 5-letter and 11-letter
                // titles within the 54-character width.
                builder.append(AppUtils.padText(" ", 23, 'R'));
                builder.append("ORDER");
                builder.append(LINE_BREAK);
            } else {
                builder.append(LINE_BREAK);
                builder.append(AppUtils.padText(" ", 21, 'R'));
                builder.append("TAX INVOICE");
                builder.append(LINE_BREAK);
            }

            builder = appendOrderHeader(builder, map);
            builder = appendOrderDetails(builder, itemList, map);
            builder = generateFootersDetails(builder);

        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderReport", ex, OrderReportBuilder7.class.getSimpleName());
        }
        return builder != null ? builder.toString() : null;
    }
}
