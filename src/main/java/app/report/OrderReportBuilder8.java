/*
 * Builds a plain-text purchase order or sales invoice as one CRLF-separated string from a list of
 * item rows and a map of document values; its ruled lines and field rows are 78 characters wide.
 * generateReport stores the Android context and writes the title, then appendOrderHeader and
 * appendOrderFooter append to the same StringBuilder, and the footer first calls buildItemLines to
 * write the rows and totals. The steps share state through public instance fields: the header
 * clears discountAmount and invoiceDeduction, buildItemLines resets and accumulates quantity and
 * amount totals, and the footer then reads grossAmount minus discountAmount for the total in
 * words. Each step catches and logs its own exceptions and returns what it built so far, so a
 * failure yields a truncated document rather than a thrown exception. The context must be set
 * before the header and footer run, because the division name, footer text and tax rates are
 * looked up through it.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the running totals of one report in its fields, so an instance builds one report at a time
 * and each generateReport call overwrites the totals of the previous one.
 */
public class OrderReportBuilder8 {

    public Context context = null;
    /**
     * Appended after every row; the column widths used below count only visible characters, not
     * this separator.
     */
    public String lineSeparator = "\r\n";
    /**
     * Both sums are reset at the start of buildItemLines: amountSum adds each row's printed
     * Amount, and discountSum adds unitAmount times quantity.
     */
    public double discountSum = 0;
    public double amountSum = 0;

    /**
     * Returns the whole document, or the part built before an exception; the null fallback is
     * returned only if the StringBuilder was never created. A type equal to AppFlags.enabled is
     * checked first and gives order wording, 2 gives invoice wording, and any other value gets no
     * title line.
     */
    public String generateReport(
            Context ctx,
            ArrayList<ItemLine> items,
            Map<String, String> primaryData,
            int type) {

        StringBuilder sb = null;
        String orderNo = null;

        try {
            // Stored before any append because the division lookup, the footer text and the tax
            // lookups all read this field.
            context = ctx;
            sb = new StringBuilder();
            if (type == AppFlags.enabled) {
                sb.append(AppUtils.pad(" ", 25, 'R'));
                sb.append("PURCHASE ORDER");
                sb.append(AppUtils.pad(" ", 32, 'R'));
                sb.append(this.lineSeparator);
                sb.append(this.lineSeparator);
            } else if (type == 2) {
                sb.append(AppUtils.pad(" ", 25, 'R'));
                sb.append("SALES INVOICE");
                sb.append(AppUtils.pad(" ", 32, 'R'));
                sb.append(this.lineSeparator);
                sb.append(this.lineSeparator);
            }
            // The header has to run before the footer: it resets discountAmount and
            // invoiceDeduction, which the TOTAL line, pendingAmount and the words total then
            // subtract.
            sb = appendOrderHeader(sb, primaryData, type);
            sb = appendOrderFooter(sb, items, primaryData);
        } catch (Exception ex) {
            ErrorLogger.log("generateOrderReport", ex, getClass().getSimpleName());
        }
        return sb == null ? orderNo : sb.toString();
    }

    // region >>>>>>> REPORT BUILDER METHODS <<<<<<<
    public final StringBuilder appendOrderHeader(
            StringBuilder sb,
            Map<String, String> primaryData,
            int type) {

        // Appends the cash or credit line, branch, customer, route, document number and column
        // headings, and returns the builder it was given. Every row after the cash or credit line
        // sums to 78 columns, for example 12 + 5 + 10 + 23 + 28 for the route row.
        try {
            String customerCode = CustomerInfo.getCustomerCode();
            String customerName = CustomerInfo.getCustomerName();
            String docPrefix = primaryData.get("DocumentPrefix");
            int docNumber = AppUtils.parseInt(primaryData.get("DocumentNumber"));
            // Cleared here rather than in buildItemLines, so for a report built through
            // generateReport the TOTAL line and pendingAmount subtract zero.
            discountAmount = 0;
            invoiceDeduction = 0;
            String date = AppUtils.formatDate("dd/MM/yyyy h:mm a");
            String division = CategoryQueries.getDivisionName(context,
                    AppUtils.parseInt(primaryData.get("DivisionID")));
            // The parsed value is narrowed to a byte, so only a value whose low eight bits are
            // zero, such as 0 or 256, counts as cash; every other value prints the credit wording.
            paymentType = (byte) AppUtils.parseInt(primaryData.get("PaymentType"));
            String deliveryDate = primaryData.get("OrderDeliveryDate");
            String deliveryRoute = primaryData.get("OrderDeliveryRoute");
            String DSDNumber = primaryData.get("DSDNumber");
            if (paymentType == 0) {
                if (type == AppFlags.enabled) {
                    sb.append(AppUtils.pad(" ", 28, 'R'));
                    sb.append("CASH ORDER");
                    sb.append(AppUtils.pad(" ", 34, 'R'));
                    sb.append(this.lineSeparator);
                    sb.append(this.lineSeparator);
                } else if (type == 2) {
                    sb.append(AppUtils.pad(" ", 28, 'R'));
                    sb.append("CASH INVOICE");
                    sb.append(AppUtils.pad(" ", 34, 'R'));
                    sb.append(this.lineSeparator);
                    sb.append(this.lineSeparator);
                }
            } else {
                if (type == AppFlags.enabled) {
                    sb.append(AppUtils.pad(" ", 28, 'R'));
                    sb.append("CREDIT ORDER");
                    sb.append(AppUtils.pad(" ", 33, 'R'));
                    sb.append(this.lineSeparator);
                    sb.append(this.lineSeparator);
                } else if (type == 2) {
                    sb.append(AppUtils.pad(" ", 28, 'R'));
                    sb.append("CREDIT INVOICE");
                    sb.append(AppUtils.pad(" ", 33, 'R'));
                    sb.append(this.lineSeparator);
                    sb.append(this.lineSeparator);
                }
            }

            // Branch and phone fill 50 + 28 columns.
            sb.append(AppUtils.pad("BRANCH: " + AppSettings.getBranchName(), 50, 'R'));
            sb.append(AppUtils.pad("PHONE: " + AppSettings.getBranchPhone(), 28, 'L'));
            sb.append(this.lineSeparator);
            sb.append(AppUtils.repeat("-", 78));
            sb.append(this.lineSeparator);
            // Label and the combined code and name fill 10 + 68 columns.
            sb.append(AppUtils.pad("CUSTOMER: ", 10, 'R'));
            sb.append(AppUtils.pad(customerCode + " - " + customerName, 68, 'R'));
            sb.append(this.lineSeparator);
            // Label, telephone and contact name fill 10 + 25 + 43 columns.
            sb.append(AppUtils.pad("TEL     : ", 10, 'R'));
            sb.append(AppUtils.pad(CustomerInfo.getTelephone(), 25, 'R'));
            sb.append(AppUtils.pad("CONTACT NAME : " + CustomerInfo.getContactName(), 43, 'L'));
            sb.append(this.lineSeparator);
            sb.append(AppUtils.pad("ADDRESS : ", 10, 'R'));
            sb.append(AppUtils.pad(CustomerInfo.getAddressLine1(), 68, 'R'));
            sb.append(this.lineSeparator);
            // The second and third address lines share one 68-wide field with no label in front.
            sb.append(AppUtils.pad(CustomerInfo.getAddressLine2() + " " + CustomerInfo.getAddressLine3(), 68, 'R'));
            sb.append(this.lineSeparator);
            sb.append(AppUtils.repeat("-", 78));
            sb.append(this.lineSeparator);
            sb.append(AppUtils.pad("ROUTE NO:", 12, 'R'));
            sb.append(AppUtils.pad(RouteInfo.getRouteNumber(), 5, 'R'));
            sb.append(AppUtils.pad("SALESMAN: ", 10, 'R'));
            sb.append(AppUtils.pad(SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName(), 23, 'R'));
            sb.append(AppUtils.pad("DIVISION: " + division, 28, 'L'));
            sb.append(this.lineSeparator);
            // Stays empty for a type other than AppFlags.enabled or 2, leaving 12 blank columns
            // before the number.
            String header = "";
            if (type == AppFlags.enabled) {
                header = "ORDER NO:";
            } else if (type == 2) {
                header = "INVOICE NO:";
            }
            sb.append(AppUtils.pad(header, 12, 'R'));
            // For a map that returns null on a missing key, an absent DocumentPrefix is printed by
            // string concatenation as "null" before the number.
            sb.append(AppUtils.pad(docPrefix + docNumber, 28, 'R'));
            sb.append(AppUtils.pad("DATE: " + date, 38, 'L'));
            sb.append(this.lineSeparator);

            sb.append(AppUtils.repeat("-", 78));
            sb.append(this.lineSeparator);
            // Widths 11, 33, 4, 4, 7 and 9 plus five 2-space gaps give 78; buildItemLines writes
            // each row with the same widths, so the two must change together.
            sb.append(AppUtils.pad("Item Code", 11, 'R'));
            sb.append(AppUtils.spaces(2));
            sb.append(AppUtils.pad("Item Description", 33, 'R'));
            sb.append(AppUtils.spaces(2));
            sb.append(AppUtils.pad("UOM", 4, 'R'));
            sb.append(AppUtils.spaces(2));
            sb.append(AppUtils.pad("QTY", 4, 'L'));
            sb.append(AppUtils.spaces(2));
            sb.append(AppUtils.pad("U.Price", 7, 'L'));
            sb.append(AppUtils.spaces(2));
            sb.append(AppUtils.pad("Amount", 9, 'L'));
            sb.append(this.lineSeparator);
            sb.append(AppUtils.repeat("-", 78));
            sb.append(this.lineSeparator);
        } catch (Exception ex) {
            ErrorLogger.log("generateOrderHeader", ex, getClass().getSimpleName());
        }

        return sb;
    }

    /**
     * Appends the item rows and totals, the total in words for document type R, the footer text
     * and two signature fields. It must run after appendOrderHeader, because the words total
     * subtracts discountAmount, which only the header resets.
     */
    public final StringBuilder appendOrderFooter(
            StringBuilder sb,
            ArrayList<ItemLine> items,
            Map<String, String> primaryData) {
        try {
            // Also rebuilds grossAmount, which the words total below reads, so this call has to
            // come first.
            String itemDtl = buildItemLines(items, primaryData.get("CustomerID"));
            sb.append(itemDtl);

            double creditAmount = AppUtils.round(AppUtils.parseDouble(primaryData.get("NetOffAmount")), 2);
            double balanceAmount = AppUtils.parseDouble(primaryData.get("BalanceDueAmount"));
            if (balanceAmount < 0) {
                creditAmount *= (-1);
            }
            balanceAmount += creditAmount;
            balanceAmount = AppUtils.round(balanceAmount, 2);
            balanceAmount = balanceAmount - creditAmount;
            balanceAmount = AppUtils.round(balanceAmount, 2);

            // Total written out in words: whole part, then each decimal digit
            if (AppSettings.getDocumentType().equals(AppConstants.R)) {
                // Example: 123.45 gives whole part 123 and decimalPart "45", so each digit after
                // the point is written as its own word. The total is taken in plain notation with
                // at least one decimal place, so large totals never reach Integer.valueOf as "E".
                double totalAmount = grossAmount - discountAmount;
                // Math.floor rounds toward negative infinity, so a negative total such as -1.5
                // gives -2 as the whole part.
                int totalCount = (int) Math.floor(totalAmount);
                // valueOf takes the shortest decimal form of the double, so 123.45 has scale 2 and
                // 123.0 has scale 1; that scale decides how many digits are spelled, and a whole
                // total spells a single zero.
                BigDecimal plainTotal = BigDecimal.valueOf(totalAmount);
                String decimalPart = plainTotal.setScale(Math.max(1, plainTotal.scale())).toPlainString();
                decimalPart = decimalPart.substring(decimalPart.indexOf("."));
                decimalPart = decimalPart.replace(".", "");
                String textAmount = NumberWords2.toWords(totalCount) + " . ";
                // Splitting on the empty string yields one-character strings, so "45" becomes "4"
                // and "5", each passed to its own toWords call.
                String[] split = decimalPart.split("");
                for (int i = 0; i < split.length; i++) {
                    textAmount += NumberWords2.toWords(Integer.valueOf(split[i])) + " ";
                }

                textAmount = textAmount.toUpperCase();
                sb.append(this.lineSeparator);
                // Label and words take 7 + 70 of the 78 columns.
                sb.append(AppUtils.pad("Total: ", 7, 'R'));
                sb.append(AppUtils.pad(textAmount, 70, 'L'));
                sb.append(this.lineSeparator);
            }

            sb.append(AppUtils.repeat("-", 78));
            sb.append(this.lineSeparator);

            // ------------------------------- ///  FOOTER //----------------------------------- //

            sb.append(this.lineSeparator);
            // The footer text is appended as returned, with no padding.
            sb.append(CategoryQueries.getFooterText(context));
            sb.append(this.lineSeparator);
            sb.append(this.lineSeparator);
            sb.append(this.lineSeparator);
            // The two signature fields fill 14 + 24 + 2 + 14 + 24 = 78 columns.
            sb.append(AppUtils.pad("CUSTOMER SIGN:", 14, 'R'));
            sb.append(AppUtils.repeat("_", 24));
            sb.append(AppUtils.repeat(" ", 2));
            sb.append(AppUtils.pad("SALESMAN SIGN:", 14, 'R'));
            sb.append(AppUtils.repeat("_", 24));
            sb.append(this.lineSeparator);
            // An 80-space line and six empty lines close the document.
            sb.append(AppUtils.repeat(" ", 80));
            sb.append(this.lineSeparator);
            sb.append(this.lineSeparator);
            sb.append(this.lineSeparator);
            sb.append(this.lineSeparator);
            sb.append(this.lineSeparator);
            sb.append(this.lineSeparator);

        } catch (Exception ex) {
            ErrorLogger.log("generateOrderDetails", ex, getClass().getSimpleName());
        }

        return sb;
    }

    /**
     * Returns null if it fails before itemDetails is set, otherwise the rows built up to the
     * failure. Resets totalQuantity, grossAmount, amountSum and discountSum.
     */
    public final String buildItemLines(ArrayList<ItemLine> items, String customerId) {
        String itemDetails = null;
        try {
            int counter = 0;
            // Only these four totals are cleared; type1Total, type23Total, freeTotal and
            // invoiceTotal keep their values from an earlier call on the same instance, and the
            // two type totals go on adding to them.
            totalQuantity = 0;
            grossAmount = 0;
            amountSum = 0;
            discountSum = 0;
            itemDetails = "";
            double type5Total = 0;
            // ----------------------------------------------------------------------------------
            for (int i = 0; i < items.size(); i++) {
                ItemLine row = items.get(i);
                itemType = row.getType();
                itemCode = row.getCode();
                itemDescription = row.getDescription();
                // The cast drops any fraction, so a quantity of 2.7 is printed, summed and
                // multiplied as 2.
                quantity = (int) row.getQuantity();
                itemUom = row.getUom();
                // A free row zeroes both unit values, so its printed price and its discount are 0,
                // while its amount still comes from getAmount.
                if (row.getFreeFlag() == 1) {
                    unitPrice = 0;
                    unitValue = 0;
                } else {
                    unitPrice = row.getUnitPrice();
                    unitValue = row.getUnitAmount();
                }
                // Called discount but computed from unitAmount times the truncated quantity, for
                // example 2 * 5 = 10; it feeds discountSum and, depending on document type, either
                // the row's Amount or the running total.
                double discount = unitValue * quantity;
                // Per-unit rate used only in the type 1 and type 2 or 3 totals, where it is
                // multiplied by quantity.
                discountRate = row.getDiscount();

                // This local grossAmount shadows the field, which is why the running total is
                // reached through OrderReportBuilder8.this.
                double taxAmount = 0, grossAmount = 0;
                if (AppSettings.getTaxMode() == 1) {
                    // customerId must parse as an integer; otherwise Integer.valueOf throws and
                    // the rows built so far are returned.
                    taxAmount = new TaxSettings(context)
                            .getTaxRate(Integer.valueOf(customerId));
                    // With a rate of 5 and an amount of 200, tax is 10 and the row gross is 210
                    // before rounding to the currency's decimal places.
                    taxAmount = taxAmount * row.getAmount() / 100;
                    grossAmount = row.getAmount() + taxAmount;
                    grossAmount = AppUtils.round(grossAmount, CurrencySettings.getDecimalPlaces());
                } else {
                    grossAmount = row.getAmount();
                    taxAmount = 0;
                    grossAmount = AppUtils.round(grossAmount, CurrencySettings.getDecimalPlaces());
                }

                totalQuantity += quantity;

                // The running total is rounded after each addition, so it can differ slightly from
                // rounding the full sum once.
                OrderReportBuilder8.this.grossAmount += grossAmount;
                OrderReportBuilder8.this.grossAmount = AppUtils.round(OrderReportBuilder8.this
                        .grossAmount, CurrencySettings.getDecimalPlaces());

                if (itemType == 5) {
                    type5Total += grossAmount;
                    type5Total = AppUtils.round(type5Total, CurrencySettings.getDecimalPlaces());
                }

                if (itemType == 1) {
                    // Copies the running total of all rows so far, not this row's amount, so
                    // freeTotal ends up as the running total at the last type 1 row.
                    freeTotal = OrderReportBuilder8.this.grossAmount;
                    type1Total += quantity * discountRate;
                    type1Total = AppUtils.round(type1Total, CurrencySettings.getDecimalPlaces());
                }

                // The non-short-circuit | gives the same result as || here, since both sides are
                // plain comparisons.
                if (itemType == 3 | itemType == 2) {
                    // invoiceTotal likewise holds the running total up to the last type 2 or 3
                    // row, including any rows of other types before it.
                    invoiceTotal = OrderReportBuilder8.this.grossAmount;
                    type23Total += quantity * discountRate;
                    type23Total = AppUtils.round(type23Total, CurrencySettings.getDecimalPlaces());
                }

                if (counter == 0) {
                    counter = 1;
                }
                itemDetails += AppUtils.pad(itemCode, 11, 'R');
                itemDetails += AppUtils.spaces(2);
                itemDetails += AppUtils.pad(itemDescription, 33, 'R');
                itemDetails += AppUtils.spaces(2);
                // Free rows print FOC in the 4-wide unit column in place of the unit of measure.
                if (row.getFreeFlag() == 1) {
                    itemDetails += AppUtils.pad("FOC", 4, 'R');
                    itemDetails += AppUtils.spaces(2);
                    itemDetails += AppUtils.pad(String.valueOf(quantity), 4, 'L');
                } else {
                    itemDetails += AppUtils.pad(itemUom, 4, 'R');
                    itemDetails += AppUtils.spaces(2);
                    itemDetails += AppUtils.pad(String.valueOf(quantity), 4, 'L');
                }

                // For type R the discount is added to the row's printed Amount but not to the
                // running total; for example, amount 100 with discount 10 prints 110 on the row,
                // Amount Total 110, Disc Total 10 and TOTAL 100.
                if (AppSettings.getDocumentType().equalsIgnoreCase(AppConstants.R)) {
                    grossAmount += discount;
                }
                amountSum += grossAmount;
                discountSum += discount;
                if (AppSettings.getTaxMode() == 1) {
                    // Unit price shown with the customer's tax rate applied
                    double taxRate = new TaxSettings(context)
                            .getTaxRate(Integer.valueOf(customerId));
                    // For example, a unit price of 20 at a rate of 5 gives 1 + 20 = 21; the rate
                    // is looked up again for every row.
                    double finalUnitPrice = unitPrice * taxRate / 100;
                    finalUnitPrice += unitPrice;
                    itemDetails += AppUtils.spaces(2);
                    itemDetails += AppUtils.pad(AppUtils.formatAmount(finalUnitPrice), 7, 'L');
                    itemDetails += AppUtils.spaces(2);
                    itemDetails += AppUtils.pad(AppUtils.formatAmount(grossAmount), 9, 'L');
                    itemDetails += this.lineSeparator;
                } else {
                    itemDetails += AppUtils.spaces(2);
                    itemDetails += AppUtils.pad(AppUtils.formatAmount(unitPrice), 7, 'L');
                    itemDetails += AppUtils.spaces(2);
                    itemDetails += AppUtils.pad(AppUtils.formatAmount(grossAmount), 9, 'L');
                    itemDetails += this.lineSeparator;
                }

                // For other document types, each row's discount above 0 is added to the running
                // total, so TOTAL is Amount Total plus Disc Total.
                if (!AppSettings.getDocumentType().equalsIgnoreCase(AppConstants.R)
                        && discount > 0) {
                    // With amount 100 and discount 10 this gives Amount Total 100, Disc Total 10
                    // and TOTAL 110, the reverse of type R; a zero or negative discount is not
                    // added.
                    OrderReportBuilder8.this.grossAmount += discount;
                    OrderReportBuilder8.this.grossAmount = AppUtils.round(OrderReportBuilder8.this
                            .grossAmount, CurrencySettings.getDecimalPlaces());
                }
                // ------------------------------------------------
            }
            // ----------------------------------------------------------------------------------
            itemDetails += AppUtils.repeat("-", 78);
            itemDetails += this.lineSeparator;
            itemDetails += AppUtils.repeat(" ", 40);
            // Each totals line starts with 40 blank columns, then label and value in 19 + 19, 18 +
            // 20 and 12 + 6 + 20 columns, each summing to 78.
            itemDetails += AppUtils.pad("Amount Total", 19, 'R');
            itemDetails += AppUtils.pad(AppUtils.formatAmount(amountSum), 19, 'L');
            itemDetails += this.lineSeparator;

            itemDetails += AppUtils.repeat(" ", 40);
            itemDetails += AppUtils.pad("Disc Total", 18, 'R');
            itemDetails += AppUtils.pad(AppUtils.formatAmount(discountSum), 20, 'L');
            itemDetails += this.lineSeparator;

            itemDetails += AppUtils.repeat(" ", 40);
            itemDetails += AppUtils.pad("TOTAL", 12, 'R');
            itemDetails += AppUtils.pad(String.valueOf(totalQuantity), 6, 'L');
            // Outside the loop the local is out of scope, so grossAmount here is the field holding
            // the running total.
            itemDetails += AppUtils.pad(AppUtils.formatAmount((grossAmount - discountAmount)), 20, 'L');
            itemDetails += this.lineSeparator;

            // ----------------------------------------------------------------------------------
            pendingAmount = invoiceTotal - invoiceDeduction;
            // invoiceTotal less invoiceDeduction, which the header sets to 0, rounded to 2 places
            // whatever the currency's decimal places.
            pendingAmount = AppUtils.round(pendingAmount, 2);

            // The field is set to freeTotal less discountAmount, rounded to 2 places.
            balanceAmount = freeTotal - discountAmount;
            balanceAmount = AppUtils.round(balanceAmount, 2);
        } catch (Exception ex) {
            ErrorLogger.log("generateItemTrnDetails", ex, getClass().getSimpleName());
        }

        return itemDetails;
    }
    // endregion

    public String itemCode;
    public String itemDescription;
    /**
     * grossAmount is rebuilt by buildItemLines; discountAmount is cleared by appendOrderHeader and
     * subtracted for TOTAL and the words total.
     */
    public double grossAmount = 0, discountAmount = 0, unitPrice, unitValue;
    /**
     * quantity holds the current row's truncated quantity, and totalQuantity their sum, printed on
     * the TOTAL line.
     */
    public int quantity, totalQuantity;
    public String itemUom;
    /**
     * Set in buildItemLines; type1Total and type23Total add quantity times the row's discount rate
     * for type 1 and type 2 or 3 rows.
     */
    public double invoiceTotal, freeTotal, type23Total, type1Total, pendingAmount,
            balanceAmount, invoiceDeduction, discountRate;
    /**
     * Set from PaymentType in the header, where 0 selects the cash wording.
     */
    public byte paymentType;
    public int itemType;

    private DecimalFormat df3 = new DecimalFormat("0.000");
    private DecimalFormat df2 = new DecimalFormat("0.00");

    /**
     * Inner non-static class, so instances are made through a builder instance, for example
     * builder.new ItemLine(). buildItemLines reads type, code, description, quantity, uom,
     * freeFlag, unitPrice, unitAmount, discount and amount through the getters.
     */
    public class ItemLine {
        public int type;
        public String code;
        public String description;
        /**
         * Kept as a double here but truncated to int when the row is printed.
         */
        public double quantity;
        public String uom;
        /**
         * A value of 1 marks a free row: both unit values become 0 and FOC is printed.
         */
        public int freeFlag;
        public double unitPrice;
        /**
         * Multiplied by the truncated quantity to give the row's discount value.
         */
        public double unitAmount;
        /**
         * Per-unit rate that buildItemLines multiplies by quantity for the type totals.
         */
        public double discount;
        /**
         * Row amount before tax; buildItemLines adds the customer's tax to it when the tax mode is
         * 1.
         */
        public double amount;
        public double netAmount;
        public String remark;
        public double discountOne;
        public double discountTwo;

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getUnitAmount() {
            return unitAmount;
        }

        public double getAmount() {
            return amount;
        }

        public int getType() {
            return type;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public void setUnitAmount(double unitAmount) {
            this.unitAmount = unitAmount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPlaceholder(double placeholder) {
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public String getUom() {
            return uom;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public double getDiscountOne() {
            return discountOne;
        }

        public void setDiscountOne(double discountOne) {
            this.discountOne = discountOne;
        }

        public double getDiscountTwo() {
            return discountTwo;
        }

        public void setDiscountTwo(double discountTwo) {
            this.discountTwo = discountTwo;
        }

        public double getNetAmount() {
            return netAmount;
        }

        public void setNetAmount(double netAmount) {
            this.netAmount = netAmount;
        }

        public int getFreeFlag() {
            return freeFlag;
        }

        public void setFreeFlag(int freeFlag) {
            this.freeFlag = freeFlag;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

    }
}
