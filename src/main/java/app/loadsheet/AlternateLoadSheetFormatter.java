package app.loadsheet;

import app.util.AppUtils;

import java.util.HashMap;

/**
 * Narrow (40 column) load sheet of the alternate-format clients: the description on its own line
 * under the item code and quantities.
 */
public class AlternateLoadSheetFormatter extends StandardLoadSheetFormatter {

    @Override
    public String columns() {
        return AppUtils.pad("Item", 12, 'R') + AppUtils.pad("Qty", 14, 'L') + AppUtils.pad("Alt Qty", 14, 'L')
                + lineSeparator + AppUtils.repeat("-", 40) + lineSeparator;
    }

    @Override
    public String row(HashMap<String, String> item) {
        return AppUtils.pad(item.get("ItemCode"), 12, 'R') + AppUtils.pad(item.get("LoadQuantityDisplay"), 14, 'L')
                + AppUtils.pad(item.get("AlternativeQtyDisplay"), 14, 'L') + lineSeparator
                + cut(item.get("Desc"), 40) + lineSeparator;
    }
}
