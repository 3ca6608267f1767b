package app.report;

import app.loadsheet.StandardLoadSheetFormatter;
import app.util.AppUtils;

import java.util.HashMap;

/**
 * Load sheet report of the ABBAR client: the standard layout with the item number in front.
 */
public class LoadSheetReportFormatter extends StandardLoadSheetFormatter {

    @Override
    public String title() {
        return "LOAD SHEET REPORT";
    }

    @Override
    public String columns() {
        return AppUtils.pad("No", 7, 'R') + super.columns();
    }

    @Override
    public String row(HashMap<String, String> item) {
        return AppUtils.pad(item.get("ItemNumber"), 7, 'R') + super.row(item);
    }
}
