package app.loadsheet;

import app.data.AppSettings;
import app.util.AppUtils;
import app.model.StockItem;

import java.util.ArrayList;

/**
 * Van stock report of the group-coded clients, written to GroupVanStock.txt.
 */
public class GroupStockReport extends VanStockReport {

    public String build(int reportCode, ArrayList<StockItem> vanStock) {
        String data = lineSeparator + "Group : " + AppSettings.getGroupCode() + lineSeparator
                + printLoadSheetBody(reportCode, vanStock);
        AppUtils.writeToFile(data, "GroupVanStock.txt");
        return data;
    }
}
