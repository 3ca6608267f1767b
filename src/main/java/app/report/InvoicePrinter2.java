/*
 * Builds the printable text of a cash invoice from an order's field map and a list of item lines.
 * buildReport stores the Context, adds a title, then calls appendOrderHeader and then
 * appendOrderDetails, which calls buildItemDetails for the item rows and totals. The methods share
 * state through instance fields: the header must run first, because it sets totalTaxes and
 * deductions, which buildItemDetails reads, and every method needs context set for its label
 * strings. Each method catches any exception, logs it under its own tag, and returns whatever text
 * it had built so far.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Each printed row is a series of textAt cells with x positions 20, 130, 350, 420, 480, 580 and
 * 680, and the last boolean argument is true only on the final cell of the row.
 */
public class InvoicePrinter2 extends BasePrinter {

    /**
     * Number of dashes in each separator rule; the constructor sets it to 118.
     */
    public int lineWidth;
    public Context context = null;

    /**
     * One invoice row as given to buildItemDetails; a freeFlag of 1 makes the row print "FOC" in
     * place of the UOM, with zero unit price and discount.
     */
    public class ItemLine {
        public String itemCode;
        public String description;
        public double quantity;
        public double unitPrice;
        public double discount;
        public double taxRate;
        public double amount;
        public int itemType;
        public String uom;
        public int freeFlag;

        public int getFreeFlag() {
            return freeFlag;
        }

        public String getItemCode() {
            return itemCode;
        }

        public double getTaxRate() {
            return taxRate;
        }

        public String getDescription() {
            return description;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getDiscount() {
            return discount;
        }

        public double getAmount() {
            return amount;
        }

        public int getItemType() {
            return itemType;
        }

        public void setFreeFlag(int freeFlag) {
            this.freeFlag = freeFlag;
        }

        public void resetQuantity(double qty) {
        }

        public String getUom() {
            return uom;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public void setTaxRate(double taxRate) {
            this.taxRate = taxRate;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }
    }

    /**
     * These totals, and typeTwoTotal, typeOneAmount and typeTwoAmount, are not reset in
     * buildItemDetails, so they keep adding up over every call on the same instance.
     */
    public double totalDiscount = 0;
    public double totalPrice = 0;

    /**
     * roundingAdjustment is added to the subtotal after the last item line, and totalTaxes is
     * loaded by appendOrderHeader from the order map.
     */
    public double subtotal, totalTaxes, taxRate, roundingAdjustment;
    public int totalQuantity, itemType;

    public double typeOneTotal, typeTwoTotal, deductions, netTotal, focValue;
    public double typeOneAmount, typeTwoAmount;

    /**
     * Values of the row currently being printed; buildItemDetails overwrites them on each loop
     * pass.
     */
    public String itemName, itemCode, uom;
    public double unitPrice, lineAmount, discount;
    public int quantity;

    public InvoicePrinter2() {
        new DecimalFormat("0.000");
        new DecimalFormat("0.00");
        // The dash rules use this width, and the amount-in-words row pads to 7 plus 110
        // characters.
        lineWidth = 118;
    }


    /**
     * Walks the lines once, printing one row per line while adding up quantity, subtotal and the
     * per-type totals, then prints the totals block and the final total in words. Each amount is
     * rounded to three decimals as it is added, so the total does not pick up floating-point drift
     * from many additions.
     */
    public final String buildItemDetails(ArrayList<ItemLine> lines) {
        String zpl = "";
        final String TagName = "generateItemTrnDetails";

        boolean firstLine = false;

        try {
            totalQuantity = 0;
            subtotal = 0;
            typeOneTotal = 0;

            double totalFOCAmount = 0;

            for (int i = 0; i < lines.size(); i++) {
                ItemLine line = lines.get(i);
                itemType = line.getItemType();
                itemCode = line.getItemCode();
                itemName = line.getDescription();
                // Only the first 22 characters of the description are printed; for example, a
                // 30-character name loses its last 8.
                if (itemName.length() > 22) {
                    itemName = itemName.substring(0, 22);
                }

                // The cast drops any fraction, so a quantity of 2.7 prints and counts as 2 in
                // totalQuantity and in the price and tax sums.
                quantity = (int) line.getQuantity();
                uom = line.getUom();
                // A free line zeroes only the unit price and the discount; the amount column and
                // the subtotal still use the line's own amount.
                if (line.getFreeFlag() == 1) {
                    unitPrice = 0;
                    discount = 0;
                } else {
                    unitPrice = line.getUnitPrice();
                    discount = AppUtils.round(line.getDiscount(), 3);
                }

                // For example, a unit price of 2.5 and a quantity of 4 add 10 to totalPrice.
                totalPrice += unitPrice * quantity;
                totalDiscount += discount * quantity;
                taxRate = line.getTaxRate();

                // lineAmount comes from the line as given and is not recomputed from price,
                // quantity and discount.
                lineAmount = AppUtils.round(line.getAmount(), 3);

                totalQuantity += quantity;
                subtotal = AppUtils.round(subtotal + lineAmount, 3);

                if (itemType == 5) {
                    totalFOCAmount += lineAmount;
                    totalFOCAmount = AppUtils.round(totalFOCAmount, 3);
                }

                if (itemType == 1) {
                    // This adds only the amounts of type-one lines. For example, lines of 10
                    // (type 2) and then 5 (type 1) give typeOneTotal = 5.
                    typeOneTotal = AppUtils.round(typeOneTotal + lineAmount, 3);
                    // This adds quantity times tax rate, not amount times rate; for example, 3
                    // units at a rate of 0.05 add 0.15.
                    typeOneAmount = typeOneAmount + (quantity * taxRate);
                    typeOneAmount = AppUtils.round(typeOneAmount, 3);
                }

                // The single bar evaluates both tests but gives the same result as a logical or.
                // typeTwoTotal takes the running subtotal, which includes earlier lines of every
                // type; for example, 10 (type 1) followed by 5 (type 2) sets it to 15.
                if (itemType == 2 | itemType == 3) {
                    typeTwoTotal = subtotal;
                    typeTwoAmount = typeTwoAmount + (quantity * taxRate);
                    typeTwoAmount = AppUtils.round(typeTwoAmount, 3);
                }

                if (!firstLine) {
                    firstLine = true;
                }

                // The item code and the cut-down name fill the first two columns.
                zpl += textAt(itemCode, 20, -1, false, false) + textAt(itemName, 130, -1, true, false);
                if (line.getFreeFlag() == 1) {
                    zpl += textAt("FOC", 350, -1, true, false) + textAt(String.valueOf(quantity), 420, -1, false, false);
                } else {
                    zpl += textAt(uom, 350, -1, true, false) + textAt(String.valueOf(quantity), 420, -1, false, false);
                }
                // The unit price is rounded here for display; the discount was already rounded
                // when it was read.
                double roundedUnitPrice = AppUtils.round(unitPrice, 3);
                double roundedAmount = AppUtils.round(lineAmount, 3);
                zpl += textAt(AppUtils.formatAmount(roundedUnitPrice), 480, -1, false, false)
                        + textAt(AppUtils.formatAmount(discount), 580, -1, false, false)
                        + textAt(AppUtils.formatAmount(roundedAmount), 680, -1, false, true);

                // The adjustment is applied once, after the last row, and only when it is
                // positive. For example, a subtotal of 99.995 with an adjustment of 0.005 becomes
                // 100.0. An empty list never reaches this step.
                if (i == lines.size() - 1 && roundingAdjustment > 0) {
                    subtotal += roundingAdjustment;
                    subtotal = AppUtils.round(subtotal, 3);
                }
            }

            double roundedSubtotal = AppUtils.round(subtotal, 3);
            double roundedTaxes = AppUtils.round(totalTaxes, 3);

            // The final total is the rounded item subtotal plus the order's tax; for example,
            // 100.0 plus 15.0 gives 115.0.
            double finalTotal = subtotal + totalTaxes;
            finalTotal = AppUtils.round(finalTotal, 3);


            zpl += textAt(AppUtils.repeat("-", lineWidth), 0, -1, false, true);
            // Each label has any colon removed and one colon added in front, so a label prints
            // with exactly one colon whether or not the string resource had one.
            zpl += textAt(":" + context.getString(R.string.PrintLable_TotalQTY).replace(":", ""), 480, -1, true, false) + textAt(String.valueOf(totalQuantity), 680, -1, false, true);
            zpl += textAt(":" + context.getString(R.string.PrintLable_TotalBeforeTAX).replace(":", ""), 480, -1, true, false) + textAt(AppUtils.formatAmount(roundedSubtotal), 680, -1, false, true);
            // The tax row shows the percent from TaxSettings beside the label and the order's tax
            // amount in the amount column.
            zpl += textAt(context.getString(R.string.PrintLable_TAX).replace(":", ""), 480, -1, true, false) + textAt(TaxSettings.taxPercent + "% :", 540, -1, false, false) + textAt(AppUtils.formatAmount(roundedTaxes), 680, -1, false, true);
            zpl += textAt(":" + context.getString(R.string.PrintLable_FinalTotal).replace(":", ""), 480, -1, true, false) + textAt(AppUtils.formatAmount(finalTotal), 680, -1, false, true);

            // amount in words: the whole part, then each decimal digit
            int wholePart = (int) Math.floor(finalTotal);

            // The total in plain notation keeps at least one decimal place. For example, 12.345
            // gives "12.345", so decimalPart is "345", and 12.0 gives decimalPart "0".
            BigDecimal plainTotal = BigDecimal.valueOf(finalTotal);
            String plainTotalText = plainTotal.setScale(Math.max(1, plainTotal.scale())).toPlainString();
            // The index always exists, because the scale above keeps at least one decimal place.
            int index = plainTotalText.indexOf(".");
            String decimalPart = plainTotalText.substring(index);
            decimalPart = decimalPart.replace(".", "");


            // For example, 12.345 gives the words for 12, then " . ", then one word per digit: 3,
            // 4 and 5.
            String amountInWords = NumberWords2.toWords(wholePart) + " . ";
            // Splitting on the empty pattern yields one element per character, so each decimal
            // digit is read out on its own rather than as a number.
            String[] decimalNumArr = decimalPart.split("");

            for (int k = 0; k < decimalNumArr.length; k++) {
                amountInWords += NumberWords2.toWords(Integer.valueOf(decimalNumArr[k])) + " ";
            }
            amountInWords = amountInWords.toUpperCase();

            // The total in words is printed as a padded "Total: " label followed by the words
            // padded to 110 characters.
            zpl += AppUtils.pad("Total: ",  7, 'R') + AppUtils.pad(amountInWords, 110, 'L');


            // deductions is set to zero by appendOrderHeader, so here netTotal equals
            // typeTwoTotal.
            netTotal = AppUtils.round(typeTwoTotal - deductions, 3);
            focValue = AppUtils.round(typeOneTotal, 3);

        } catch (Exception e) {
            ErrorLogger.logError(TagName, e, InvoicePrinter2.class.getSimpleName());
        }
        return zpl;
    }

    /**
     * Appends the item rows and totals, then a rule, the footer text and a signature row for
     * customer and salesman.
     */
    public final StringBuilder appendOrderDetails(StringBuilder zpl, ArrayList<ItemLine> lines, Map<String, String> orders) {
        final String TagName = "generateOrderDetails";
        try {
            zpl.append(buildItemDetails(lines));

            double netOffAmount, balanceDueAmount, roundedBalance;

            //Net Off Amount
            netOffAmount = AppUtils.round(AppUtils.toDouble(orders.get("NetOffAmount")), 3);
            balanceDueAmount = AppUtils.toDouble(orders.get("BalanceDueAmount"));
            // A negative balance flips the sign of the net-off amount before the two are combined.
            if (balanceDueAmount < 0)
                netOffAmount *= -1;

            // The net-off amount is added, the sum is rounded, and the net-off amount is taken
            // away again; for example, a balance of 10.0004 with a net-off of 2 gives
            // round(12.0004) = 12, minus 2, which is 10.0.
            roundedBalance = AppUtils.round(balanceDueAmount + netOffAmount, 3) - netOffAmount;
            roundedBalance = AppUtils.round(roundedBalance, 3);

            zpl.append(textAt(AppUtils.repeat("-", lineWidth), 0, -1, false, true));
            lineFeed();

            // The footer text comes from CategoryQueries using the current context, so context
            // must already be set.
            String footerText = CategoryQueries.getInvoiceFooter(context);

            zpl.append(textAt(footerText, 20, -1, true, true));
            // The customer and salesman signature labels each sit before a line of 20 underscores.
            zpl.append(textAt(":" + context.getString(R.string.PrintLable_CUSTOMERSIGN).replace(":",""), 20, -1, true, false) + textAt(AppUtils.repeat("_", 20), 130, -1, true, false) + textAt(":" + context.getString(R.string.PrintLable_SALESMANSIGN).replace(":",""), 450, -1, true, false) + textAt(AppUtils.repeat("_", 20), 550, -1, true, true));

            lineFeed();
            lineFeed();
        } catch (Exception e) {
            ErrorLogger.logError(TagName, e, InvoicePrinter2.class.getSimpleName());
        }
        return zpl;
    }

    /**
     * Appends the branch, customer, route, salesman, division, invoice number and date, then the
     * column-title row. It also loads totalTaxes and clears deductions for buildItemDetails, so it
     * must run before appendOrderDetails.
     */
    public final StringBuilder appendOrderHeader(StringBuilder zpl, Map<String, String> orders) {
        final String TagName = "generateOrderHeader";
        try {
            final String customerCode = CustomerInfo.getCustomerCode();
            final String customerName = CustomerInfo.getCustomerName();
            final String orderCode = orders.get("DocumentPrefix");
            // The document number goes through toInt and back to text before it is joined to the
            // prefix on the invoice-number row.
            final String orderNumber = AppUtils.toInt(orders.get("DocumentNumber")) + "";
            deductions = 0;
            totalTaxes = AppUtils.toDouble(orders.get("TotalTaxes"));
            // The printed date is the time at which the report is built, not a date taken from the
            // order.
            final String date = AppUtils.formatNow("dd/MM/yyyy h:mm a");
            final int OrderDivisionID = AppUtils.toInt(orders.get("DivisionID"));
            final String orderDivision = CategoryQueries.getDivisionName(context, OrderDivisionID);
            final int PaymentType = AppUtils.toInt(orders.get("PaymentType"));
            final String DeliveryDate = orders.get("OrderDeliveryDate");
            final String RouteNo = orders.get("OrderDeliveryRoute");
            final String DSDNO = orders.get("DSDNumber");


            zpl.append(textAt(":" + context.getString(R.string.PrintLable_BRANCH).replace(":",""), 20, -1, true, false) + textAt(AppSettings.getBranchName(), 130, -1, true, true));

            zpl.append(textAt(AppUtils.repeat("-", lineWidth), 0, -1, false, true));

            zpl.append(textAt(":" + context.getString(R.string.PrintLable_CUSTOMER).replace(":",""), 20, -1, true, false) + textAt(customerCode + " - " + customerName, 130, -1, true, true));

            zpl.append(textAt(":" + context.getString(R.string.PrintLable_TEL).replace(":",""), 20, -1, true, false)
                    + textAt(CustomerInfo.getPhone(), 130, -1, true, false)
                    + textAt(":" + context.getString(R.string.PrintLable_CONTACTNAME).replace(":",""), 420, -1, true, false)
                    + textAt(CustomerInfo.getContactName(), 500, -1, true, true));


            zpl.append(textAt(":" + context.getString(R.string.PrintLable_ADDRESS).replace(":",""), 20, -1, true, false) + textAt(CustomerInfo.getAddress1(), 130, -1, true, true));

            // The second and third address lines are joined with no separator and printed under
            // the first.
            String addresses = CustomerInfo.getAddress2() + CustomerInfo.getAddress3();
            zpl.append(textAt(addresses, 130, -1, true, true));

            zpl.append(textAt(AppUtils.repeat("-", lineWidth), 0, -1, false, true));


            // This row ends after the salesman cell, and the division label and name then print as
            // a second row.
            zpl.append(textAt(":" + context.getString(R.string.PrintLable_ROUTENO).replace(":",""), 20, -1, true, false)
                    + textAt(RouteInfo.getRouteNumber(), 130, -1, true, false)
                    + textAt(":" + context.getString(R.string.PrintLable_SALESMAN).replace(":",""), 420, -1, true, false)
                    + textAt(SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName(), 500, -1, true, true)
                    + textAt(":" + context.getString(R.string.PrintLable_DIVISION).replace(":",""), 20, -1, true, false)
                    + textAt(orderDivision, 130, -1, true, true));


            zpl.append(textAt(":" + context.getString(R.string.PrintLable_INVOICENO).replace(":",""), 20, -1, true, false)
                    + textAt(orderCode + orderNumber, 130, -1, true, false)
                    + textAt(":" + context.getString(R.string.PrintLable_DATE).replace(":",""), 420, -1, true, false)
                    + textAt(date, 500, -1, true, true));

            zpl.append(textAt(AppUtils.repeat("-", lineWidth), 0, -1, false, true));

            // The column titles use the same x positions as the item rows in buildItemDetails, so
            // values line up under their titles.
            zpl.append(textAt(context.getString(R.string.PrintLable_ItemCode), 20, -1, true, false)
                    + textAt(context.getString(R.string.PrintLable_ItemDescription), 130, -1, true, false)
                    + textAt(context.getString(R.string.PrintLable_UOM), 350, -1, true, false)
                    + textAt(context.getString(R.string.PrintLable_QTY), 420, -1, true, false)
                    + textAt(context.getString(R.string.PrintLable_UnitPrice), 480, -1, true, false)
                    + textAt(context.getString(R.string.PrintLable_Discount), 580, -1, true, false)
                    + textAt(context.getString(R.string.PrintLable_Amount), 680, -1, true, true));

            zpl.append(textAt(AppUtils.repeat("-", lineWidth), 0, -1, false, true));


        } catch (Exception e) {
            ErrorLogger.logError(TagName, e, InvoicePrinter2.class.getSimpleName());
        }
        return zpl;
    }

    /**
     * Entry point: saves the context for the other methods, then adds the title, header and
     * details in that order. The StringBuilder is created inside the try block before any step
     * that can throw, so the returned string holds whatever was added before a failure.
     */
    public String buildReport(Context context, ArrayList<ItemLine> lines, Map<String, String> orders) {

        final String TagName = "generateOrderReport";
        StringBuilder zpl = null;

        try {
            this.context = context;
            zpl = new StringBuilder();

            lineFeed();

            lineFeed();

            lineFeed();

            lineFeed();

            // The invoice title is placed at x 320, on its own row.
            zpl = zpl.append(textAt(this.context.getString(R.string.PrintLable_CASHINVOICE), 320, -1, true, true));

            lineFeed();

            zpl = appendOrderHeader(zpl, orders);

            zpl = appendOrderDetails(zpl, lines, orders);

            lineFeed();

            lineFeed();

        } catch (Exception e) {
            ErrorLogger.logError(TagName, e, InvoicePrinter2.class.getSimpleName());
        }

        return zpl.toString();
    }
}
