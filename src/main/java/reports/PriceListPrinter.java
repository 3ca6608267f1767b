package reports;

import android.content.Context;

import app.util.AppConstants;
import app.util.ErrorLogger;
import order.OrderData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Price list as CSV (PriceListDocument.csv in the export folder, shared beside the PDF price
 * list): item code; description; unit; quantity; unit price. A set quantity of -1 and an empty
 * set unit keep each line's own values.
 */
public class PriceListPrinter {
    public static final String FILE_NAME = "PriceListDocument.csv";

    public String build(Context context, ArrayList<OrderData.OrderItem> lines, int setQty, String setUom) {
        StringBuilder sb = new StringBuilder("ItemCode;Description;UOM;Quantity;UnitPrice\n");
        for (OrderData.OrderItem item : lines) {
            sb.append(item.getItemCode()).append(';')
                    .append(quote(String.valueOf(item.getDescription()))).append(';')
                    .append(setUom != null && setUom.length() > 0 ? setUom : String.valueOf(item.getUnitOfMeasure())).append(';')
                    .append(setQty != -1 ? String.valueOf(setQty) : String.valueOf(item.getQuantity())).append(';')
                    .append(item.getUnitPrice()).append('\n');
        }
        File file = new File(AppConstants.exportPath, FILE_NAME);
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(sb.toString());
            return file.getPath();
        } catch (Exception e) {
            ErrorLogger.logError("build", e, PriceListPrinter.class.getSimpleName());
        }
        return "";
    }

    private static String quote(String value) {
        if (value.indexOf(';') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
            return value;
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
