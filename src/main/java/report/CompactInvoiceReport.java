package report;

import android.content.Context;

import app.util.ErrorLogger;
import app.util.NumberWords2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the compact invoice, 40 characters wide: header, one row per item with quantity and
 * amount, then totals and the amount in words.
 */
public class CompactInvoiceReport {

    public static final int WIDTH = 40;
    public String lineSeparator = "\r\n";

    /**
     * One printed line, filled from the saved transaction detail.
     */
    public class LineItem {
        public int isFreeGood;
        public String itemCode = "";
        public double itemDeposit;
        public String itemDescription = "";
        public double itemPrice;
        public double itemQuantity;
        public double itemTotalPromotion;
        public double netAmount;
        public int transactionType;
        public String unitsOfMeasure = "";
        public double itemExciseTax;
        public double itemWeight;
        public double alternativeQty;
        public String displayItemQuantity = "";
        public double taxPercentage;

        public void setIsFreeGood(int isFreeGood) { this.isFreeGood = isFreeGood; }
        public void setItemCode(String itemCode) { this.itemCode = itemCode == null ? "" : itemCode; }
        public void setItemDeposit(double itemDeposit) { this.itemDeposit = itemDeposit; }
        public void setItemDescription(String itemDescription) { this.itemDescription = itemDescription == null ? "" : itemDescription; }
        public void setItemPrice(double itemPrice) { this.itemPrice = itemPrice; }
        public void setItemQuantity(double itemQuantity) { this.itemQuantity = itemQuantity; }
        public void setItemTotalPromotion(double itemTotalPromotion) { this.itemTotalPromotion = itemTotalPromotion; }
        public void setNetAmount(double netAmount) { this.netAmount = netAmount; }
        public void setTransactionType(int transactionType) { this.transactionType = transactionType; }
        public void setUnitsOfMeasure(String unitsOfMeasure) { this.unitsOfMeasure = unitsOfMeasure == null ? "" : unitsOfMeasure; }
        public void setItemExciseTax(double itemExciseTax) { this.itemExciseTax = itemExciseTax; }
        public void setItemWeight(double itemWeight) { this.itemWeight = itemWeight; }
        public void setAlternativeQty(double alternativeQty) { this.alternativeQty = alternativeQty; }
        public void setDisplayItemQuantity(String displayItemQuantity) { this.displayItemQuantity = displayItemQuantity == null ? "" : displayItemQuantity; }
        public void setTaxPercentage(double taxPercentage) { this.taxPercentage = taxPercentage; }
    }

    public String createReport(Context context, ArrayList<LineItem> items, Map<String, String> header, int documentType) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(center(title(documentType))).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Document No : ").append(value(header, "DocumentPrefix")).append("-").append(value(header, "DocumentNumber")).append(lineSeparator);
            sb.append("Customer    : ").append(value(header, "CustomerID")).append(lineSeparator);
            sb.append("Route       : ").append(value(header, "RouteNumber")).append(lineSeparator);
            sb.append("Date        : ").append(value(header, "FiscalDate")).append(lineSeparator);
            if (value(header, "PONumber").length() > 0) {
                sb.append("PO Number   : ").append(value(header, "PONumber")).append(lineSeparator);
            }
            sb.append(rule('-')).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-24s%6s%10s", "Description", "Qty", "Amount")).append(lineSeparator);
            sb.append(rule('-')).append(lineSeparator);

            double gross = 0, discount = 0, tax = 0, net = 0;
            for (LineItem item : items) {
                // Free goods show FREE instead of a price and add nothing to the totals
                boolean free = item.isFreeGood == 1;
                double lineGross = free ? 0 : item.itemPrice * item.itemQuantity;
                double lineNet = free ? 0 : item.netAmount;
                sb.append(String.format(Locale.US, "%-24s%6s%10.2f", cut(item.itemCode + " " + item.itemDescription, 23), qty(item.itemQuantity), lineNet)).append(lineSeparator);
                gross += lineGross;
                discount += free ? 0 : item.itemTotalPromotion * item.itemQuantity;
                tax += item.itemExciseTax * item.itemQuantity;
                net += lineNet;
            }
            sb.append(rule('-')).append(lineSeparator);
            sb.append(row("Gross Amount", gross)).append(lineSeparator);
            sb.append(row("Discount", discount)).append(lineSeparator);
            sb.append(row("Tax", tax)).append(lineSeparator);
            sb.append(row("Net Amount", net)).append(lineSeparator);
            sb.append(rule('=')).append(lineSeparator);
            sb.append("Amount in words: ").append(amountInWords(net)).append(lineSeparator);
            sb.append(lineSeparator).append(lineSeparator);
            sb.append(String.format(Locale.US, "%-" + (WIDTH / 2) + "s%s", "Salesman Sign", "Customer Sign")).append(lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, CompactInvoiceReport.class.getSimpleName());
        }
        return sb.toString();
    }

    public String title(int documentType) {
        // Document types 2 and 10 are invoices, any other type prints as an order
        return documentType == 2 || documentType == 10 ? "SALES INVOICE" : "SALES ORDER";
    }

    public String value(Map<String, String> header, String key) {
        String v = header.get(key);
        return v == null ? "" : v;
    }

    public double number(Map<String, String> header, String key) {
        try {
            return Double.parseDouble(header.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String qty(double quantity) {
        return quantity == Math.floor(quantity) ? String.valueOf((long) quantity) : String.format(Locale.US, "%.2f", quantity);
    }

    public String cut(String text, int width) {
        return text.length() > width ? text.substring(0, width) : text;
    }

    public String rule(char c) {
        return new String(new char[WIDTH]).replace('\0', c);
    }

    public String center(String text) {
        return String.format("%" + ((WIDTH - text.length()) / 2 + text.length()) + "s", text);
    }

    public String row(String label, double amount) {
        return String.format(Locale.US, "%-" + (WIDTH - 14) + "s%14.2f", label, amount);
    }

    // Whole currency units and hundredths in words
    public String amountInWords(double amount) {
        long whole = (long) Math.floor(amount);
        long fraction = Math.round((amount - whole) * 100);
        return NumberWords2.toWords(whole) + " AND " + NumberWords2.toWords(fraction) + " CENTS ONLY";
    }
}
