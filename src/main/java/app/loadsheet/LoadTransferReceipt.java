package app.loadsheet;

import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;

import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Load transfer receipt: the entered lines of the four load transfer lists, then the loaded value
 * against the route's maximum load and the excess.
 */
public class LoadTransferReceipt {

    public String lineSeparator = "\r\n";
    public double maxLoadLimit;
    public double excessAmount;
    public double loadedValue;

    public void setMaxLoadLimit(double maxLoadLimit) {
        this.maxLoadLimit = maxLoadLimit;
    }

    public void setExcessAmount(double excessAmount) {
        this.excessAmount = excessAmount;
    }

    public void setLoadedValue(double loadedValue) {
        this.loadedValue = loadedValue;
    }

    public int width() {
        return 48;
    }

    public String getReceiptText() {
        String text = lineSeparator + "LOAD TRANSFER" + lineSeparator
                + AppUtils.repeat("-", width()) + lineSeparator
                + "Date     : " + AppUtils.getCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator
                + "Route    : " + RouteInfo.getRouteCode() + " - " + RouteInfo.getRouteName() + lineSeparator
                + "Salesman : " + SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName() + lineSeparator;
        text += section("OFF LOAD", LoadTransferMainV1.offLoadItems);
        text += section("ADD ON", LoadTransferMainV1.addOnItems);
        text += section("DAMAGES", LoadTransferMainV1.damagesItems);
        text += section("VAN SPOILS", LoadTransferMainV1.vanSpoilsItems);
        text += AppUtils.repeat("-", width()) + lineSeparator
                + AppUtils.pad("Loaded Value", width() - 14, 'R') + AppUtils.pad(AppUtils.formatNumber(loadedValue, 2), 14, 'L') + lineSeparator
                + AppUtils.pad("Max Load Limit", width() - 14, 'R') + AppUtils.pad(AppUtils.formatNumber(maxLoadLimit, 2), 14, 'L') + lineSeparator
                + AppUtils.pad("Excess", width() - 14, 'R') + AppUtils.pad(AppUtils.formatNumber(excessAmount, 2), 14, 'L') + lineSeparator
                + lineSeparator + "Salesman:   " + AppUtils.repeat("_", 25) + lineSeparator
                + lineSeparator + "Supervisor: " + AppUtils.repeat("_", 25) + lineSeparator + lineSeparator;
        return text;
    }

    // Lines of one list with an entered quantity above 0
    public String section(String title, ArrayList<HashMap<String, String>> items) {
        String text = "";
        for (HashMap<String, String> item : items) {
            if (AppUtils.toDouble(item.get("EnteredQty")) > 0) {
                text += line(item);
            }
        }
        if (text.length() == 0) {
            return "";
        }
        return lineSeparator + title + lineSeparator + text;
    }

    public String line(HashMap<String, String> item) {
        String desc = String.valueOf(item.get("ItemDescription"));
        return AppUtils.pad(item.get("ItemCode"), 10, 'R') + AppUtils.pad(desc.length() > 27 ? desc.substring(0, 27) : desc, 28, 'R')
                + AppUtils.pad(item.get("EnteredQty"), 10, 'L') + lineSeparator;
    }
}
