package app.loadsheet;

import android.app.Activity;

import com.evdenor.xnappsales.ulth.R;

import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.model.StockItem;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Van stock print of the PDF-export clients, with the app's print labels, written to
 * VanStock.txt.
 */
public class PdfClientStockReport {

    public String lineSeparator = "\r\n";

    public String build(Activity activity, ArrayList<StockItem> vanStock) {
        String data = lineSeparator
                + AppUtils.pad(activity.getString(R.string.PrintLable_Salesman), 12, 'R')
                + SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName() + lineSeparator
                + RouteInfo.getRouteCode() + " - " + RouteInfo.getRouteName() + lineSeparator
                + AppUtils.getCurrentDate("dd/MM/yyyy h:mm a") + lineSeparator + lineSeparator
                + AppUtils.pad(activity.getString(R.string.PrintLable_Item), 10, 'R')
                + AppUtils.pad(activity.getString(R.string.PrintLable_ItemDescrpiton), 30, 'R')
                + AppUtils.pad(activity.getString(R.string.PrintLable_Qty), 10, 'L') + lineSeparator
                + AppUtils.repeat("-", 50) + lineSeparator;
        String total = "";
        for (StockItem item : vanStock) {
            data += AppUtils.pad(item.getItemCode(), 10, 'R') + AppUtils.pad(item.getDescription(), 30, 'R')
                    + AppUtils.pad(item.getQuantityText(), 10, 'L') + lineSeparator;
            total = item.getTotalQuantityText();
        }
        data += AppUtils.repeat("-", 50) + lineSeparator
                + AppUtils.pad(activity.getString(R.string.PrintLable_TotalQty), 40, 'R') + AppUtils.pad(total, 10, 'L')
                + lineSeparator;
        AppUtils.writeToFile(data, "VanStock.txt");
        return data;
    }
}
