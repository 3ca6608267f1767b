package app.loadsheet;

import app.util.AppUtils;

import java.util.HashMap;

/**
 * Narrow (40 column) load transfer receipt of the branch-coded mobile apps: each line's
 * description under its code and quantity.
 */
public class LoadTransferReceiptAlt extends LoadTransferReceipt {

    @Override
    public int width() {
        return 40;
    }

    @Override
    public String line(HashMap<String, String> item) {
        return AppUtils.pad(item.get("ItemCode"), 26, 'R') + AppUtils.pad(item.get("EnteredQty"), 14, 'L') + lineSeparator
                + item.get("ItemDescription") + lineSeparator;
    }
}
