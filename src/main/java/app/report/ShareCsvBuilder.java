package app.report;

import android.content.Context;

import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.util.AppConstants;
import order.OrderData;

import java.io.File;
import java.util.ArrayList;

/**
 * Pre-order document to share (market P): PreOrderDocument<RouteCode>.pdf in the document folder,
 * one row per line with the item's EAN when barCode is set (item code otherwise), description and
 * quantity.
 */
public class ShareCsvBuilder {

    public String build(Context context, ArrayList<OrderData.OrderItem> lines, boolean barCode) {
        ArrayList<String> rows = new ArrayList<>();
        rows.add(CustomerInfo.getCustomerCode() + " " + CustomerInfo.getCustomerName());
        rows.add("");
        for (OrderData.OrderItem item : lines) {
            String code = barCode && item.getEanNumber() != null && item.getEanNumber().length() > 0 ? item.getEanNumber() : item.getItemCode();
            rows.add(code + "   " + item.getDescription() + "   " + item.getQuantity());
        }
        return ShareTextBuilder.writePdf(new File(AppConstants.DOCUMENT_PATH,
                "PreOrderDocument" + RouteInfo.getRouteCode() + ".pdf"), rows);
    }
}
