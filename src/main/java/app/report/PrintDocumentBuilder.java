package app.report;

import android.content.Context;

import app.data.CustomerInfo;
import order.OrderData;

import java.util.ArrayList;

/**
 * Draft document for the label printer (market W): the ZPL text of one label with the customer
 * and a row per line (item code, description, quantity). documentType 1 is an order draft, 2 an
 * invoice draft.
 */
public class PrintDocumentBuilder {

    public String build(Context context, ArrayList<OrderData.OrderItem> lines, int documentType) {
        StringBuilder zpl = new StringBuilder("^XA^CI28^CF0,24");
        int y = 30;
        zpl.append("^FO20,").append(y).append("^FD").append(documentType == 2 ? "DRAFT INVOICE" : "DRAFT ORDER").append("^FS");
        y += 34;
        zpl.append("^FO20,").append(y).append("^FD").append(CustomerInfo.getCustomerCode()).append(" ")
                .append(CustomerInfo.getCustomerName()).append("^FS");
        y += 40;
        for (OrderData.OrderItem item : lines) {
            zpl.append("^FO20,").append(y).append("^FD").append(item.getItemCode()).append(" ")
                    .append(item.getDescription()).append("  ").append(item.getQuantity()).append("^FS");
            y += 30;
        }
        zpl.append("^XZ");
        return zpl.toString();
    }
}
