package report;

import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the plain-text invoice reports: the printed line filled from the saved transaction detail,
 * the document title and the header and totals blocks that the invoice layouts share.
 */
abstract class InvoiceTextReport extends TextReport {

    InvoiceTextReport(int width) {
        super(width);
    }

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

    public String title(int documentType, ArrayList<LineItem> items) {
        // A return is a credit note; document types 2 and 10 are invoices, any other type prints as an order
        if (sign(items) < 0) {
            return "CREDIT NOTE";
        }
        return documentType == 2 || documentType == 10 ? "SALES INVOICE" : "SALES ORDER";
    }

    // -1 for a return (lines, none of them sold: type 1), whose totals are credits; 1 otherwise
    static int sign(ArrayList<LineItem> items) {
        for (LineItem item : items) {
            if (item.transactionType == 1) {
                return 1;
            }
        }
        return items.isEmpty() ? 1 : -1;
    }

    // One item's row of a layout, given the item, whether it is a free good and its net amount
    interface ItemRow {
        String format(LineItem item, boolean free, double lineNet);
    }

    // Header with the given column headings, one row per item, the totals, amount in words and signatures
    String buildReport(ArrayList<LineItem> items, Map<String, String> header, int documentType, String columns, ItemRow itemRow, String nl) {
        StringBuilder sb = new StringBuilder();
        try {
            appendHeader(sb, header, documentType, items, columns, nl);

            double gross = 0, discount = 0, tax = 0, net = 0;
            int sign = sign(items);
            for (LineItem item : items) {
                // Free goods add nothing to the totals
                boolean free = item.isFreeGood == 1;
                double lineGross = free ? 0 : item.itemPrice * item.itemQuantity;
                double lineNet = free ? 0 : item.netAmount;
                sb.append(itemRow.format(item, free, lineNet)).append(nl);
                gross += sign * lineGross;
                discount += free ? 0 : sign * item.itemTotalPromotion * item.itemQuantity;
                tax += free ? 0 : sign * item.itemExciseTax * item.itemQuantity;
                net += sign * lineNet;
            }
            // The net amount due includes the tax
            net += tax;
            sb.append(rule('-')).append(nl);
            sb.append(row("Gross Amount", gross)).append(nl);
            sb.append(row("Discount", discount)).append(nl);
            sb.append(row("Tax", tax)).append(nl);
            sb.append(row("Net Amount", net)).append(nl);
            appendWordsAndSigns(sb, net, nl);
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, getClass().getSimpleName());
        }
        return sb.toString();
    }

    // Title, document header and the given column headings between rules, each line ended by nl
    void appendHeader(StringBuilder sb, Map<String, String> header, int documentType, ArrayList<LineItem> items, String columns, String nl) {
        sb.append(center(title(documentType, items))).append(nl);
        sb.append(rule('=')).append(nl);
        sb.append("Document No : ").append(value(header, "DocumentPrefix")).append("-").append(value(header, "DocumentNumber")).append(nl);
        sb.append("Customer    : ").append(value(header, "CustomerID")).append(nl);
        sb.append("Route       : ").append(value(header, "RouteNumber")).append(nl);
        sb.append("Date        : ").append(value(header, "FiscalDate")).append(nl);
        if (value(header, "PONumber").length() > 0) {
            sb.append("PO Number   : ").append(value(header, "PONumber")).append(nl);
        }
        sb.append(rule('-')).append(nl);
        sb.append(columns).append(nl);
        sb.append(rule('-')).append(nl);
    }

    // Closing rule, the net amount in words and the two signature places
    void appendWordsAndSigns(StringBuilder sb, double net, String nl) {
        sb.append(rule('=')).append(nl);
        sb.append("Amount in words: ").append(amountInWords(Math.abs(net))).append(nl);
        sb.append(nl).append(nl);
        sb.append(String.format(Locale.US, "%-" + (width / 2) + "s%s", "Salesman Sign", "Customer Sign")).append(nl);
    }
}
