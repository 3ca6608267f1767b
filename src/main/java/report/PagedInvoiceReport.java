package report;

import android.content.Context;

import app.util.ErrorLogger;
import app.util.NumberWords2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the paged invoice for the Zebra receipt printer as ZPL text fields, 48 characters a line:
 * the document header is repeated on every page of {@link #ITEMS_PER_PAGE} items, the totals and
 * the amount in words follow the last page. getPrintMode gives the label length (in dots) that the
 * receipt printer needs for the document just built.
 */
public class PagedInvoiceReport {

    public static final int WIDTH = 48;
    public static final int ITEMS_PER_PAGE = 20;
    // Dots between two printed lines and the margin below the last one
    public static final int LINE_HEIGHT = 25;
    public static final int BOTTOM_MARGIN = 50;

    public int printMode = 0;
    public ArrayList<String> lines = new ArrayList<String>();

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

    public String createReport(Context context, ArrayList<LineItem> items, Map<String, String> header) {
        lines = new ArrayList<String>();
        try {
            int pageCount = Math.max(1, (items.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
            double gross = 0, discount = 0, tax = 0, net = 0;
            for (int page = 1; page <= pageCount; page++) {
                lines.add(center("SALES INVOICE"));
                lines.add("Invoice No: " + value(header, "DocumentPrefix") + "-" + value(header, "DocumentNumber"));
                lines.add("Customer  : " + value(header, "CustomerID"));
                lines.add("Date      : " + value(header, "FiscalDate"));
                lines.add(String.format(Locale.US, "%-38s%10s", "", "Page " + page + " of " + pageCount));
                lines.add(rule('-'));
                lines.add(String.format(Locale.US, "%-22s%6s%9s%11s", "Item", "Qty", "Price", "Amount"));
                lines.add(rule('-'));
                int last = Math.min(items.size(), page * ITEMS_PER_PAGE);
                for (int i = (page - 1) * ITEMS_PER_PAGE; i < last; i++) {
                    LineItem item = items.get(i);
                    // Free goods show a zero price and add nothing to the totals
                    boolean free = item.isFreeGood == 1;
                    double lineNet = free ? 0 : item.netAmount;
                    lines.add(String.format(Locale.US, "%-22s%6s%9.2f%11.2f",
                            cut(item.itemCode + " " + item.itemDescription, 21), qty(item.itemQuantity),
                            free ? 0 : item.itemPrice, lineNet));
                    gross += free ? 0 : item.itemPrice * item.itemQuantity;
                    discount += free ? 0 : item.itemTotalPromotion * item.itemQuantity;
                    tax += item.itemExciseTax * item.itemQuantity;
                    net += lineNet;
                }
                lines.add(rule('-'));
            }
            lines.add(row("Gross Amount", gross));
            lines.add(row("Discount", discount));
            lines.add(row("Tax", tax));
            lines.add(row("Net Amount", net));
            lines.add(cut("Amount in words: " + amountInWords(net), WIDTH));
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, PagedInvoiceReport.class.getSimpleName());
        }
        // One ZPL field per line; the receipt printer adds the ^XA, ^LL and ^XZ commands around it
        StringBuilder zpl = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                zpl.append("^");
            }
            zpl.append("FO0,").append(i * LINE_HEIGHT).append("^FD").append(lines.get(i)).append("^FS");
        }
        printMode = lines.size() * LINE_HEIGHT + BOTTOM_MARGIN;
        return zpl.toString();
    }

    public int getPrintMode() {
        return printMode;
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
