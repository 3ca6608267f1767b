package report;

import app.util.NumberWords2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the plain-text document reports: header values, quantities, cut columns, rules,
 * centred titles, total rows and the amount in words, for a page the given number of characters wide.
 */
abstract class TextReport {

    final int width;

    TextReport(int width) {
        this.width = width;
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
        if (text == null) {
            return "";
        }
        return text.length() > width ? text.substring(0, width) : text;
    }

    public String rule(char c) {
        return new String(new char[width]).replace('\0', c);
    }

    public String center(String text) {
        return String.format("%" + ((width - text.length()) / 2 + text.length()) + "s", text);
    }

    public String row(String label, double amount) {
        return String.format(Locale.US, "%-" + (width - 14) + "s%14.2f", label, amount);
    }

    // Whole currency units and hundredths in words
    public String amountInWords(double amount) {
        long whole = (long) Math.floor(amount);
        long fraction = Math.round((amount - whole) * 100);
        if (fraction == 100) {
            whole++;
            fraction = 0;
        }
        return NumberWords2.toWords(whole) + " AND " + NumberWords2.toWords(fraction) + " CENTS ONLY";
    }

    // One ZPL field per line, lineHeight dots apart; the receipt printer adds the ^XA, ^LL and ^XZ commands around it
    static String zplFields(ArrayList<String> lines, int lineHeight) {
        StringBuilder zpl = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                zpl.append("^");
            }
            zpl.append("FO0,").append(i * lineHeight).append("^FD").append(lines.get(i)).append("^FS");
        }
        return zpl.toString();
    }
}
