package app.loadsheet;

import app.data.RouteInfo;
import app.util.AppUtils;
import app.model.StockItem;

import java.util.ArrayList;

/**
 * Narrow (40 column) van stock report that shows each item by its short name and its quantity
 * text, written to VanStock.txt.
 */
public class AlternateStockReport {

    public String lineSeparator = "\r\n";

    public String build(int reportCode, ArrayList<StockItem> vanStock) {
        String[] headings = {"VAN STOCK", "VAN DAMAGES STOCK", "VAN SPOILS STOCK", "VAN GIFT STOCK"};
        String data = lineSeparator
                + (reportCode >= 0 && reportCode < headings.length ? headings[reportCode] : "") + lineSeparator
                + RouteInfo.getRouteCode() + " - " + RouteInfo.getRouteName() + lineSeparator
                + AppUtils.getCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator
                + AppUtils.repeat("-", 40) + lineSeparator;
        for (StockItem item : vanStock) {
            String name = item.getShortName() != null && item.getShortName().length() > 0 ? item.getShortName() : item.getDescription();
            data += AppUtils.pad(item.getItemCode(), 10, 'R') + AppUtils.pad(name, 20, 'R')
                    + AppUtils.pad(item.getQuantityText(), 10, 'L') + lineSeparator;
        }
        data += AppUtils.repeat("-", 40) + lineSeparator + "Lines : " + vanStock.size() + lineSeparator;
        AppUtils.writeToFile(data, "VanStock.txt");
        return data;
    }
}
