/*
 * Passes a settlement's load sheet items from a public entry method to a body method. The body
 * reads the route prefix and description values, then each item's number, code, description,
 * quantities and weight in list order.
 */
package app.loadsheet;

import com.evdenor.xnapppresales.forms.inventory.LoadSheetAdj;

import app.data.RouteInfo;
import app.data.SequenceCounter;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;

public class ClientLoadSheetPrinter {

    public void printLoadSheet(String settlementNumber, ArrayList<LoadSheetAdj.LoadSheetItem> itemList) {
        printLoadSheetBody(settlementNumber, itemList);
    }

    public final void printLoadSheetBody(String settlementNumber, ArrayList<LoadSheetAdj.LoadSheetItem> itemList) {

        try {

            // Header and item values are read, but no output is built from them
            AppUtils.repeat("-", 98);
            AppUtils.repeat("-", 158);
            SequenceCounter.getPrefixCode();
            SequenceCounter.getInventoryPrefix();
            RouteInfo.getRouteDescription();

            // A null list throws here. Like any other exception it is logged below and not
            // rethrown, so the caller sees a normal return.
            for (int i = 0; i < itemList.size(); i++) {
                LoadSheetAdj.LoadSheetItem item = itemList.get(i);
                String.valueOf(item.getItemNumber());
                item.getItemCode();
                item.getDescription();
                item.getPacketQty();
                item.getLooseQty();
                item.getWeight();
            }

        } catch (Exception e) {
            ErrorLogger.log("printClientLoadSheetBody", e, ClientLoadSheetPrinter.class.getSimpleName());

        }

    }
}
