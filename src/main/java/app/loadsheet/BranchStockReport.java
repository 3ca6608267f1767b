package app.loadsheet;

import app.data.AppSettings;
import app.model.StockItem;

import java.util.ArrayList;

/**
 * Van stock report of the branch-coded clients: the van stock report under a branch line.
 */
public class BranchStockReport extends VanStockReport {

    public String build(int reportCode, ArrayList<StockItem> vanStock) {
        return lineSeparator + "Branch : " + AppSettings.getBranchCode() + exportVanStockReport(reportCode, vanStock);
    }
}
