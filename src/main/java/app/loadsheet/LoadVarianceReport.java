/*
 * Builds a plain-text load-in variance report from the shared Load_PI_Check.checkItems list and
 * saves it to LIVariance.txt. printLoadInVariance calls buildLoadInVarianceReport, writes the
 * result to the file and returns the same text. The report is one string built by concatenation,
 * with CRLF line endings. It holds a title, the print date, route and salesman lines read from
 * RouteInfo and SalesmanDao, a four-column item table, then signature lines. Both methods log
 * exceptions through ErrorLogger and return a fallback value instead of throwing.
 */
package app.loadsheet;

import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;

import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.ErrorLogger;

public class LoadVarianceReport {


    /**
     * Returns the report text that was written, or an empty string if building or writing throws.
     */
    public String printLoadInVariance() {
        try {
            String report = buildLoadInVarianceReport();
            AppUtils.writeToFile(report, "LIVariance.txt");
            return report;

        } catch (Exception e) {
            ErrorLogger.log("printLoadInVariance", e,
                    LoadVarianceReport.class.getSimpleName());
            return "";
        }

    }

    /**
     * Returns null rather than a partial report if any step throws, because the string is only
     * returned after every section has been appended.
     */
    public final String buildLoadInVarianceReport() {
        try {
            String header = "LOAD IN VARIANCE REPORT " + "\r\n";

            header += AppUtils.repeat("-", 46)
                    + "\r\n";

            header += (AppUtils.pad(
                    "Print Date", 11, 'R') + AppUtils.pad(":", 2, 'R'));
            header += (AppUtils.getCurrentDate("dd/MM/yyyy h:mm a"))
                    + "\r\n";
            header += (AppUtils.pad(
                    "Route     ", 11, 'R') + AppUtils.pad(":", 2, 'R'))
                    + AppUtils.pad(
                    RouteInfo.getRouteCode() + " - "
                            + RouteInfo.getRouteName(), 67, 'R')
                    + "\r\n";
            header += (AppUtils.pad(
                    "Salesman  ", 11, 'R') + AppUtils.pad(":", 2, 'R'))
                    + AppUtils.pad(
                    SalesmanDao.getSalesmanCode() + " - "
                            + SalesmanDao.getSalesmanName(), 67, 'R')
                    + "\r\n" + "\r\n";

            // Columns are 12, 40, 10 and 10 characters wide with two spaces between them, giving
            // 78 characters per row. The item rows below use the same widths so values line up
            // under these headings. Qty is padded with 'L', while the text columns use 'R'.
            header += AppUtils.pad(
                    "Item", 12, 'R')
                    + AppUtils.spaces(2)
                    + AppUtils.pad(
                    "Description", 40, 'R')
                    + AppUtils.spaces(2)
                    + AppUtils.pad(
                    "UOM", 10, 'R')
                    + AppUtils.spaces(2)
                    + AppUtils.pad("Qty", 10, 'L')
                    + "\r\n";
            header += AppUtils.repeat("-", 12)
                    + AppUtils.spaces(2)
                    + AppUtils.repeat("-", 40)
                    + AppUtils.spaces(2)
                    + AppUtils.repeat("-", 10)
                    + AppUtils.spaces(2)
                    + AppUtils.repeat("-", 10)
                    + "\r\n";

            // Items whose counted and expected quantities are equal are left out. Items with a
            // count of 0 are left out only when nothing was expected, so an expected item that
            // was never counted still appears.
            for (int i = 0; i < Load_PI_Check.checkItems.size(); i++) {

                // Items are read in list order, so report rows follow the order of
                // Load_PI_Check.checkItems.
                StockItem item = Load_PI_Check.checkItems.get(i);
                if(item.getExpectedQuantity() == item.getCountedQuantity())
                    continue;

                if(item.getCountedQuantity()==0 && item.getExpectedQuantity()==0)
                    continue;

                String ItemCode = item.getItemCode();
                String ItemDescription = item.getItemDescription();
                String ItemUOM = item.getUom();

                // A positive value means more was counted than expected, and a negative value
                // means a shortfall. For example, counted 8 against expected 10 gives -2, and
                // expected 5 with nothing counted gives -5.
                double ItemQty = item.getCountedQuantity() - item.getExpectedQuantity();
                // The quantity is formatted by AppUtils.formatNumber with a second argument of 1
                // before it is padded into the 10-wide Qty column.
                header += AppUtils.pad(
                        ItemCode, 12, 'R')
                        + AppUtils.spaces(2)
                        + AppUtils.pad(
                        ItemDescription, 40, 'R')
                        + AppUtils.spaces(2)
                        + AppUtils.pad(
                        ItemUOM, 10, 'R')
                        + AppUtils.spaces(2)
                        + AppUtils.pad(AppUtils.formatNumber(
                        ItemQty, 1), 10, 'L')
                        + "\r\n";
            }

            // Blank lines separate the table from the SalesMan and Supervisor lines, and each of
            // those lines ends in a 25-underscore blank for signing.
            header += "\r\n" + "\r\n";
            header += "\r\n" + (AppUtils
                    .pad("SalesMan:", 11, 'R'))
                    + " "
                    + AppUtils.repeat("_", 25)
                    + "\r\n" + "\r\n";
            header += (AppUtils
                    .pad("Supervisor:", 11, 'R'))
                    + " "
                    + AppUtils.repeat("_", 25)
                    + "\r\n" + "\r\n";
            // Closes the report with a 100-character padded segment after the last signature line.
            header += AppUtils.pad(" ", 100, 'R');

            return header;

        } catch (Exception e) {
            ErrorLogger.log("printLoadInVarianceBody", e,
                    LoadVarianceReport.class.getSimpleName());
            return null;
        }
    }
}
