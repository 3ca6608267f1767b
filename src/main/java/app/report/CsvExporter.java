/*
 * Builds a semicolon-separated POD export from order items and writes it as UTF-8 to a timestamped
 * file in the export directory. exportPodCsv sets context and fileTimestamp first, because
 * buildItemCsv reads both. It then stores the file name in the shared AppConstants.csvFileName,
 * removes any earlier file at that path and hands the text to writeFile. Errors are logged, not
 * thrown, so the caller always gets a path back.
 */
package app.report;

import android.content.Context;

import app.data.CustomerInfo;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;
import order.OrderData;

import com.evdenor.xnappsales.ulth.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class CsvExporter {
    public Context context;
    public String fileTimestamp;

    /**
     * FileOutputStream opens without append, so the file's previous contents are replaced. Errors
     * while opening or writing are logged, and the finally block flushes and closes whatever
     * writer was built.
     */
    public final void writeFile(File file, StringBuilder builder) {
        Writer fileWriter = null;
        try {
            OutputStreamWriter unicodeWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            fileWriter = new BufferedWriter(unicodeWriter);
            fileWriter.append(builder);
        } catch (Exception ex) {
            ErrorLogger.log("createCSV", ex, CsvExporter.class.getSimpleName());
        } finally {
            // fileWriter stays null when opening the stream or building the writer fails, and in
            // that case there is nothing to flush or close.
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException ex) {
                    ErrorLogger.log("createCSV-finally", ex, CsvExporter.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Writes a header row, then one row per item: the last six characters of the customer number,
     * "POD" plus fileTimestamp, the barcode, the quantity cut to an int, and pieces per unit times
     * modal value. An exception ends the loop, and the rows built so far are returned.
     */
    public final StringBuilder buildItemCsv(ArrayList<OrderData.OrderItem> orderItems) {
        StringBuilder builder = null;
        try {
            builder = new StringBuilder();

            builder.append(context.getString(R.string.LblTextCSV_CodeStore));
            builder.append(";");
            builder.append(context.getString(R.string.LblTextCSV_PONO));
            builder.append(";");
            builder.append(context.getString(R.string.LblTextCSV_Barcode));
            builder.append(";");
            builder.append(context.getString(R.string.LblTextCSV_QTY));
            builder.append(";");
            builder.append(context.getString(R.string.LblTextCSV_ModalKarton));
            builder.append("\n");

            for (int i = 0; i < orderItems.size(); i++) {
                // substring throws when the customer number is shorter than six characters. The
                // catch below then ends output at that row. For example, "0001234567" gives
                // "234567".
                String customerSuffix = CustomerInfo.getCustomerNumber().substring(CustomerInfo.getCustomerNumber().length() - 6);
                double qtyPcs = UomHelper.getPieceCount(context, orderItems.get(i).getUnitCode());
                // The cast drops the fraction, so 2.5 pieces counts as 2.
                int podQty = ((int) qtyPcs);
                double modalValue = orderItems.get(i).getModalValue();

                // For example, 12 pieces at a modal value of 3.5 gives 42.
                double totalModalValue = podQty * modalValue;

                builder.append(customerSuffix);
                builder.append(";");
                builder.append("POD");
                builder.append(fileTimestamp);
                builder.append(";");
                builder.append(orderItems.get(i).getBarcode());
                builder.append(";");
                builder.append(((int) orderItems.get(i).getQuantity()));
                builder.append(";");

                // The value is formatted with 0 decimals and any commas are stripped, so "1,250"
                // is written as 1250.
                builder.append(AppUtils.formatNumber(totalModalValue, 0).replace(",", ""));
                builder.append("\n");
            }
        } catch (Exception ex) {
            ErrorLogger.log("getItemHeaderLabels", ex, CsvExporter.class.getSimpleName());
        }

        return builder;
    }

    public String exportPodCsv(Context context, ArrayList<OrderData.OrderItem> orderItems) {

        this.context = context;
        // The timestamp has minute precision. Two exports in the same minute get the same name,
        // and the later one replaces the earlier.
        fileTimestamp = AppUtils.formatNow("ddMMyyHHmm");

        StringBuilder csvText = buildItemCsv(orderItems);

        AppConstants.csvFileName = "POD" + fileTimestamp + ".csv";
        String path = AppConstants.exportDir + "/" + AppConstants.csvFileName;


        File newFile = new File(path);
        if (newFile.exists()) {
            newFile.delete();
        }

        writeFile(newFile, csvText);

        // The path is returned even when writeFile failed, because writeFile only logs its errors.
        return path;
    }
}
