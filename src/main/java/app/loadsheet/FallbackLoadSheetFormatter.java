package app.loadsheet;

import app.util.AppUtils;

import java.util.HashMap;

/**
 * Load sheet for print format 10 of the ABBAR client: code, description and load quantity only.
 */
public class FallbackLoadSheetFormatter extends StandardLoadSheetFormatter {

    @Override
    public String columns() {
        return AppUtils.pad("Item", 9, 'R') + AppUtils.pad("Description", 33, 'R') + AppUtils.pad("Qty", 12, 'L')
                + lineSeparator + AppUtils.repeat("-", 54) + lineSeparator;
    }

    @Override
    public String row(HashMap<String, String> item) {
        return AppUtils.pad(item.get("ItemCode"), 9, 'R') + AppUtils.pad(cut(item.get("Desc"), 32), 33, 'R')
                + AppUtils.pad(item.get("LoadQuantityDisplay"), 12, 'L') + lineSeparator;
    }
}
