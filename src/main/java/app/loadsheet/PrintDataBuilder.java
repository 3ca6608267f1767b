package app.loadsheet;

import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;

import app.data.RouteInfo;
import app.util.AppUtils;

import java.util.HashMap;

/**
 * Plain-text warehouse stock document of the rows WarehouseStock has loaded, written to
 * WarehouseStock.txt.
 */
public class PrintDataBuilder {

    public String lineSeparator = "\r\n";

    public String build() {
        String data = lineSeparator + "WAREHOUSE STOCK" + lineSeparator
                + AppUtils.repeat("-", 46) + lineSeparator
                + AppUtils.pad("Print Date", 11, 'R') + AppUtils.pad(":", 2, 'R')
                + AppUtils.getCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator
                + AppUtils.pad("Route", 11, 'R') + AppUtils.pad(":", 2, 'R')
                + RouteInfo.getRouteCode() + " - " + RouteInfo.getRouteName() + lineSeparator + lineSeparator
                + AppUtils.pad("Item", 10, 'R') + AppUtils.pad("Description", 26, 'R')
                + AppUtils.pad("Qty", 10, 'L') + AppUtils.pad("Expiring", 10, 'L') + lineSeparator
                + AppUtils.repeat("-", 56) + lineSeparator;
        for (HashMap<String, String> item : WarehouseStock.stockItems) {
            String desc = String.valueOf(item.get("ItemDescription"));
            data += AppUtils.pad(item.get("ItemCode"), 10, 'R')
                    + AppUtils.pad(desc.length() > 25 ? desc.substring(0, 25) : desc, 26, 'R')
                    + AppUtils.pad(item.get("DisplayQuantity"), 10, 'L')
                    + AppUtils.pad(item.get("DisplayExpiringQty"), 10, 'L') + lineSeparator;
        }
        data += AppUtils.repeat("-", 56) + lineSeparator + "Lines : " + WarehouseStock.stockItems.size()
                + lineSeparator + lineSeparator;
        AppUtils.writeToFile(data, "WarehouseStock.txt");
        return data;
    }
}
