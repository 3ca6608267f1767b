package report;

import android.content.Context;

import app.util.ErrorLogger;
import app.util.NumberWords2;
import order.OrderData;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the English and Arabic tax invoice for the Zebra receipt printer as ZPL text fields: each
 * item prints its English description and, below it, its Arabic one. getPrintMode gives the label
 * length (in dots) that the receipt printer needs for the document just built. Without items
 * (printer types other than 0) the header and the totals of the transaction header are printed.
 */
public class BilingualInvoicePrinter extends TextReport {

    public static final int WIDTH = 48;
    // Dots between two printed lines and the margin below the last one
    public static final int LINE_HEIGHT = 25;
    public static final int BOTTOM_MARGIN = 50;

    public int printMode = 0;
    public ArrayList<String> lines = new ArrayList<String>();

    public BilingualInvoicePrinter() {
        super(WIDTH);
    }

    public String createReport(Context context, ArrayList<OrderData.OrderItem> items, Map<String, String> header,
                               int transactionKey, int documentType) {
        lines = new ArrayList<String>();
        try {
            lines.add(center(getTitle()));
            lines.add(center(getArabicTitle()));
            lines.add("Invoice No / رقم الفاتورة: " + value(header, "DocumentPrefix") + "-" + value(header, "DocumentNumber"));
            lines.add("Customer / العميل: " + value(header, "CustomerID"));
            lines.add("Date / التاريخ: " + value(header, "FiscalDate"));
            lines.add(rule());
            lines.add(String.format(Locale.US, "%-22s%6s%9s%11s", "Item", "Qty", "Price", "Amount"));
            lines.add(rule());
            double net = 0, tax = 0;
            if (items != null) {
                for (OrderData.OrderItem item : items) {
                    // Free goods show a zero price and add nothing to the totals
                    boolean free = item.getIsFreeGood() == 1;
                    double lineNet = free ? 0 : item.getNetAmount();
                    lines.add(String.format(Locale.US, "%-22s%6s%9.2f%11.2f", cut(item.getItemDescription(), 21),
                            qty(item.getItemQuantity()), free ? 0 : item.getItemPrice(), lineNet));
                    if (item.getItemDescriptionA() != null && item.getItemDescriptionA().length() > 0) {
                        lines.add(cut(item.getItemDescriptionA(), WIDTH));
                    }
                    net += lineNet;
                    tax += lineNet * item.getTaxPercentage() / 100;
                }
            } else {
                net = number(header, "BalanceDueAmount") - number(header, "TotalTaxes");
                tax = number(header, "TotalTaxes");
            }
            lines.add(rule());
            lines.add(row("Total / الإجمالي", net));
            lines.add(row("VAT / الضريبة", tax));
            lines.add(row("Net / الصافي", net + tax));
            lines.add(cut(NumberWords2.toWords((long) Math.floor(Math.round((net + tax) * 100) / 100.0)), WIDTH));
        } catch (Exception e) {
            ErrorLogger.logError("createReport", e, getClass().getSimpleName());
        }
        printMode = lines.size() * LINE_HEIGHT + BOTTOM_MARGIN;
        return zplFields(lines, LINE_HEIGHT);
    }

    public int getPrintMode() {
        return printMode;
    }

    public String getTitle() {
        return "TAX INVOICE";
    }

    public String getArabicTitle() {
        return "فاتورة ضريبية";
    }

    public String rule() {
        return new String(new char[WIDTH]).replace('\0', '-');
    }
}
