package app.loadsheet;

import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain-text load sheet with "\r\n" line ends: a header, one row per item (code, description,
 * UOM, load quantity, alternative quantity) and the load quantity total. Items are the LoadSheet
 * rows (keys ItemCode, Desc, UnitsOfMeasure, LoadQuantity, LoadQuantityDisplay,
 * AlternativeQtyDisplay ...).
 */
public class StandardLoadSheetFormatter {

    public String lineSeparator = "\r\n";

    public String format(ArrayList<HashMap<String, String>> items) {
        String data = header();
        double total = 0;
        for (HashMap<String, String> item : items) {
            data += row(item);
            total += AppUtils.toDouble(item.get("LoadQuantity"));
        }
        return data + footer(items.size(), total);
    }

    public String title() {
        return "LOAD SHEET";
    }

    public String header() {
        return lineSeparator + title() + lineSeparator
                + AppUtils.repeat("-", 46) + lineSeparator
                + AppUtils.pad("Print Date", 11, 'R') + AppUtils.pad(":", 2, 'R')
                + AppUtils.getCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator
                + AppUtils.pad("Route", 11, 'R') + AppUtils.pad(":", 2, 'R')
                + RouteInfo.getRouteCode() + " - " + RouteInfo.getRouteName() + lineSeparator
                + AppUtils.pad("Salesman", 11, 'R') + AppUtils.pad(":", 2, 'R')
                + SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName() + lineSeparator + lineSeparator
                + columns();
    }

    public String columns() {
        return AppUtils.pad("Item", 9, 'R') + AppUtils.pad("Description", 26, 'R') + AppUtils.pad("UOM", 7, 'R')
                + AppUtils.pad("Qty", 12, 'L') + AppUtils.pad("Alt Qty", 12, 'L') + lineSeparator
                + AppUtils.repeat("-", 66) + lineSeparator;
    }

    public String row(HashMap<String, String> item) {
        return AppUtils.pad(item.get("ItemCode"), 9, 'R') + AppUtils.pad(cut(item.get("Desc"), 25), 26, 'R')
                + AppUtils.pad(item.get("UnitsOfMeasure"), 7, 'R') + AppUtils.pad(item.get("LoadQuantityDisplay"), 12, 'L')
                + AppUtils.pad(item.get("AlternativeQtyDisplay"), 12, 'L') + lineSeparator;
    }

    public String footer(int lines, double total) {
        return AppUtils.repeat("-", 66) + lineSeparator
                + AppUtils.pad("Lines : " + lines, 42, 'R') + AppUtils.pad(AppUtils.formatNumber(total, 1), 12, 'L')
                + lineSeparator + lineSeparator
                + AppUtils.pad("Salesman:", 11, 'R') + " " + AppUtils.repeat("_", 25) + lineSeparator + lineSeparator
                + AppUtils.pad("Supervisor:", 11, 'R') + " " + AppUtils.repeat("_", 25) + lineSeparator + lineSeparator;
    }

    public final String cut(String text, int length) {
        if (text == null) {
            return "";
        }
        return text.length() > length ? text.substring(0, length) : text;
    }
}
