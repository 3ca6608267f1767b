package app.loadsheet;

import com.evdenor.xnapppresales.forms.inventory.WarehouseStock;

import app.util.AppUtils;

import java.util.HashMap;

/**
 * Narrow (40 column) warehouse stock document for the label printer (printer model 15).
 */
public class StockPrintDataBuilder {

    public String lineSeparator = "\r\n";

    public String build() {
        String data = lineSeparator + "WAREHOUSE STOCK" + lineSeparator
                + AppUtils.getCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator
                + AppUtils.repeat("-", 40) + lineSeparator;
        for (HashMap<String, String> item : WarehouseStock.stockItems) {
            data += AppUtils.pad(item.get("ItemCode"), 14, 'R') + AppUtils.pad(item.get("DisplayQuantity"), 13, 'L')
                    + AppUtils.pad(item.get("DisplayExpiringQty"), 13, 'L') + lineSeparator
                    + item.get("ItemDescription") + lineSeparator;
        }
        data += AppUtils.repeat("-", 40) + lineSeparator;
        return data;
    }
}
