/*
 * Builds the text of a tax invoice or order printout, about 54 columns wide with CRLF line breaks.
 * buildInvoiceText writes the TRN line and the title, and sets invoiceLabel. It then calls
 * appendInvoiceHeader, appendOrderDetails and appendSignatureFooter in that order. The header step
 * stores the document prefix and number, the visit key and the route key in fields, and
 * getSignaturePath later uses them as query arguments, so the footer must come after the header.
 * The item table adds to the subTotal and vatTotal fields, prints the totals, and spells the grand
 * total in rial and baisa words. Each step logs its own exceptions and returns what it has built.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.SalesmanDao;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import order.OrderData.OrderItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class InvoiceReportBuilder {
    public Context context;
    /**
     * Running sums that buildItemTable adds to for each item; subTotal is net of discount and
     * excludes VAT.
     */
    public double vatTotal;
    public String visitKey;
    public String routeKey;
    public int documentNumber;
    public String documentPrefix;
    /**
     * Set by buildInvoiceText and read by appendInvoiceHeader, so the header printed before this
     * is set shows null as the label.
     */
    public String invoiceLabel;
    public double subTotal = 0;
    public String lineSeparator = "\r\n";

    public String buildInvoiceText(Context context, ArrayList<OrderItem> orderItems, Map<String, String> invoiceHeaderData, int isPresales) {
        String str = null;
        StringBuilder sb = null;
        try {
            this.context = context;
            sb = new StringBuilder();
            String title;

            // A flag equal to AppFlags.enabled prints the ORDER heading and order number label;
            // any other value prints the tax invoice wording.
            if (isPresales == AppFlags.enabled) {
                title = "ORDER";
                invoiceLabel = "Order Number: ";
            } else {
                title = "TAX INVOICE";
                invoiceLabel = "Invoice Number: ";
            }
            String vatNumber = "";
            // A null or empty TRN leaves the label followed by nothing.
            if (AppSettings.getTrnNumber() != null && AppSettings.getTrnNumber().length() > 0) {
                vatNumber = AppSettings.getTrnNumber();
            }
            // Padding a single space to 15 characters makes a 15-space indent; the title below
            // gets 23.
            sb = sb.append(AppUtils.padText(" ", 15, 'R'));
            sb = sb.append("TRN/TIN : " + vatNumber);
            sb = sb.append(lineSeparator);
            sb = sb.append(lineSeparator);
            sb = sb.append(AppUtils.padText(" ", 23, 'R'));
            sb = sb.append(title);
            sb = sb.append(lineSeparator);
            sb = appendInvoiceHeader(sb, invoiceHeaderData);
            sb = appendOrderDetails(sb, orderItems, invoiceHeaderData);
            sb = appendSignatureFooter(sb);
        } catch (Exception e) {
            ErrorLogger.logError("generateOrderReport", e, InvoiceReportBuilder.class.getSimpleName());
        }
        if (sb != null) {
            str = sb.toString();
        }
        return str;
    }

    public final String buildItemTable(ArrayList<OrderItem> orderItems, String customerId) {
        String table = "";
        try {
            table = AppUtils.repeat("_", 54) + lineSeparator + lineSeparator;
            table = table + AppUtils.padText("ITEMCODE", 10, 'R');
            table = table + AppUtils.padText("UOM", 6, 'R');
            table = table + AppUtils.padText("QTY", 6, 'L');
            table = table + AppUtils.padText("RATE", 8, 'L');
            table = table + AppUtils.padText("DISC", 8, 'L');
            table = table + AppUtils.padText("AMOUNT", 10, 'L');
            table = table + AppUtils.padText("VAT 5%", 7, 'L');
            table = table + lineSeparator;
            table = table + AppUtils.repeat("_", 54);
            table = table + lineSeparator + lineSeparator;
            for (int x = 0; x < orderItems.size(); x++) {
                OrderItem orderItem = orderItems.get(x);
                String itemCode = orderItem.getItemCode();
                String uom = orderItem.getUom();
                double quantity = orderItem.getItemQuantity();
                // The int copy is used only for the QTY column, so 2.5 prints as "2". All the
                // amounts use the full double quantity.
                int qty = (int) quantity;
                double rate = orderItem.getItemPrice();
                // Discount and VAT are per-unit rates multiplied by quantity. For example,
                // quantity 3, price 2.0, discount rate 0.1 and VAT rate 0.095 give amount 6.0,
                // discount 0.3, total 5.7 and VAT 0.285.
                double discount = quantity * orderItem.getDiscountRate();
                double amount = quantity * rate;
                double total = amount - discount;
                String itemName = orderItem.getItemDescription();
                double vat = quantity * orderItem.getVatRate();
                subTotal = subTotal + total;
                vatTotal = vatTotal + vat;
                String rowData = "";
                rowData = rowData + AppUtils.padText(itemCode, 10, 'R');
                rowData = rowData + AppUtils.padText(uom, 6, 'R');
                rowData = rowData + AppUtils.padText(String.valueOf(qty), 6, 'L');
                rowData = rowData + AppUtils.padText(String.valueOf(AppUtils.convertAmount(CurrencySettings.getDecimals(), rate)), 8, 'L');
                rowData = rowData + AppUtils.padText(String.valueOf(AppUtils.convertAmount(CurrencySettings.getDecimals(), discount)), 8, 'L');
                rowData = rowData + AppUtils.padText(String.valueOf(AppUtils.convertAmount(CurrencySettings.getDecimals(), total)), 10, 'L');
                rowData = rowData + AppUtils.padText(String.valueOf(AppUtils.convertAmount(CurrencySettings.getDecimals(),vat)), 7, 'L');
                rowData = rowData + lineSeparator;
                // The description is printed on its own 54-wide line under the numeric row.
                rowData = rowData + AppUtils.padText(itemName, 54, 'R');
                rowData = rowData + lineSeparator;
                table = table + rowData;
            }
            table = table + AppUtils.repeat("_", 54);
            table = table + lineSeparator + lineSeparator;
            // Each total line is a 37-character label, the 3-character currency code and a
            // 12-character right-aligned value.
            table = table + AppUtils.padText("SUB TOTAL: ", 37, 'R');
            table = table + AppUtils.padText("OMR", 3, 'L');
            table = table + AppUtils.padText(String.valueOf(AppUtils.convertAmount(CurrencySettings.getDecimals(), subTotal)), 12, 'L');
            table = table + lineSeparator;
            table = table + AppUtils.padText("VAT 5%: ", 37, 'R');
            table = table + AppUtils.padText("OMR", 3, 'L');
            table = table + AppUtils.padText(String.valueOf(AppUtils.convertAmount(CurrencySettings.getDecimals(), vatTotal)), 12, 'L');
            table = table + lineSeparator;
            // The grand total is the net subtotal plus VAT, for example 5.7 + 0.285 = 5.985.
            double grossTotal = subTotal + vatTotal;
            table = table + AppUtils.padText("GRAND TOTAL: ", 37, 'R');
            table = table + AppUtils.padText("OMR", 3, 'L');
            table = table + AppUtils.padText(String.valueOf(AppUtils.convertAmount(CurrencySettings.getDecimals(), grossTotal)), 12, 'L');
            table = table + lineSeparator;


            // Rounded to the currency's decimals first, so the word form matches the printed
            // figure.
            grossTotal = AppUtils.roundAmount(grossTotal, CurrencySettings.getDecimals());
            // Whole rials are the floor of the rounded total.
            int rials = (int) Math.floor(AppUtils.roundAmount(grossTotal));
            // Baisa come from the digits after the decimal point in the formatted text. If it
            // formats as "5.985", the point is dropped and "985" is left.
            String amnt = String.valueOf(AppUtils.formatNumber(grossTotal));
            amnt = amnt.substring(amnt.indexOf("."));
            amnt = amnt.replace(".", "");

            int baisa = 0;
            // "00" gives zero baisa; any other digit string is parsed as an integer.
            if (!amnt.equalsIgnoreCase("00")) {
                baisa = Integer.parseInt(amnt);
            }
            amnt = NumberWords2.numberToWords(rials)
                    + " RIAL AND "
                    + NumberWords2.numberToWords(baisa) + " BAISA ONLY";
            table = table + AppUtils.padText("Amount in Words: ", 17, 'R');
            table = table + lineSeparator;
            // The words are wrapped at 46 characters, so a long amount runs over several lines.
            table = table + AppUtils.wrapText(amnt, 46);
            table = table + lineSeparator;
            table = table + AppUtils.repeat("_", 54) + lineSeparator;
        } catch (Exception e) {
            ErrorLogger.logError("generateItemTrnDetails", e, InvoiceReportBuilder.class.getSimpleName());
        }
        return table;
    }

    public final StringBuilder appendOrderDetails(StringBuilder sb, ArrayList<OrderItem> orderItems, Map<String, String> invoiceHeaderData) {
        try {
            // The CustomerID value is passed on to buildItemTable, which does not read it.
            String customerId = invoiceHeaderData.get("CustomerID");
            // The table is built as a separate string and appended whole. If it fails partway, the
            // part built so far is still appended.
            String itemTable = buildItemTable(orderItems, customerId);
            sb.append(itemTable);
        } catch (Exception e) {
            ErrorLogger.logError("generateOrderDetails", e, InvoiceReportBuilder.class.getSimpleName());
        }

        return sb;
    }

    public final StringBuilder appendInvoiceHeader(StringBuilder sb, Map<String, String> invoiceHeaderData) {

        try {
            // These header values are kept in fields because getSignaturePath needs them to find
            // the signature row.
            this.documentPrefix = invoiceHeaderData.get("DocumentPrefix");
            this.documentNumber = AppUtils.toInt(invoiceHeaderData.get("DocumentNumber"));
            // Stops the header here when the balance due is missing or not a number
            Double.parseDouble(invoiceHeaderData.get("BalanceDueAmount"));
            // Uses the device's default locale and date-time style, and the current moment rather
            // than a stored document date.
            String invoiceDate = DateFormat.getDateTimeInstance().format(new Date());
            String custCode = CustomerInfo.getCustomerCode();
            String custName = CustomerInfo.getCustomerName();
            String phone = CustomerInfo.getCustomerPhone();
            this.visitKey = invoiceHeaderData.get("VisitKey");
            this.routeKey = invoiceHeaderData.get("RouteKey");
            sb.append(lineSeparator);
            sb.append(AppUtils.padText(invoiceLabel, 16, 'R'));
            sb.append(AppUtils.padText(documentPrefix + "-" + documentNumber, 30, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.padText("Invoice Date: ", 14, 'R'));
            sb.append(AppUtils.padText(invoiceDate, 32, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.padText("SHIP TO: ", 40, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padText(custName, 54, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padText("Code: " + custCode, 54, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.padText("Cust Trn/Tin No: " + CustomerTaxInfo.getTaxNumber(), 54, 'R'));
            sb.append(lineSeparator);

            // An address line is skipped when it is null, empty, or holds the literal text "null".
            if (CustomerInfo.getAddressLine1() != null && !CustomerInfo.getAddressLine1().equals("null") && !CustomerInfo.getAddressLine1().isEmpty()) {
                sb.append(AppUtils.padText(CustomerInfo.getAddressLine1(), 54, 'R'));
                sb.append(lineSeparator);
            }

            if (CustomerInfo.getAddressLine2() != null && !CustomerInfo.getAddressLine2().equals("null") && !CustomerInfo.getAddressLine2().isEmpty()) {
                sb.append(AppUtils.padText(CustomerInfo.getAddressLine2(), 54, 'R'));
                sb.append(lineSeparator);
            }

            sb.append(AppUtils.padText("Tel: " + phone, 54, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);

            String salesmanPhone = "";
            // A null salesman phone prints as blank. The customer phone and tax number are
            // concatenated directly, so a null one prints as "null".
            if (SalesmanDao.getPhone() != null) {
                salesmanPhone = SalesmanDao.getPhone();
            }
            sb.append(AppUtils.padText("SALESMAN: " + SalesmanDao.getSalesmanName() + ", Tel: " + salesmanPhone, 54, 'R'));
            sb.append(lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("generateOrderHeader", e, InvoiceReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    public final StringBuilder appendSignatureFooter(StringBuilder sb) {
        try {
            sb.append(lineSeparator);
            sb.append(AppUtils.padText("CUSTOMER SIGNATURE", 18, 'R'));
            sb.append(AppUtils.blanks(12));
            sb.append(AppUtils.padText("SALESMAN SIGNATURE", 18, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.repeat("_", 54));
            sb.append(lineSeparator);


            // Runs after the header, so the document and visit keys it uses are already set.
            String filePath = getSignaturePath();
            // A found path is written between tildes on its own line. When there is none, five
            // blank lines are written in its place.
            boolean hasPath = filePath != null && filePath.length() > 0 && !filePath.trim().equals("");
            if (hasPath) {
                sb.append("~" + filePath + "~");
                sb.append(lineSeparator);
            } else {
                sb.append(AppUtils.repeat(lineSeparator, 5));
            }

            sb.append(AppUtils.repeat("_", 54));
            sb.append(lineSeparator);
            sb.append(AppUtils.padText("Remarks", 7, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(AppUtils.repeat("_", 54));
            sb.append(lineSeparator);
            sb.append(AppUtils.padText("1.This is a TAX INVOICE. Above prices are inclusive of", 54, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.padText("  applicable VAT(value added tax) as per Oman laws.", 54, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.padText("2. Received complete qty in good condition.", 46, 'R'));
            sb.append(lineSeparator);
            sb.append(AppUtils.padText("3. Official receipt is mandatory for payments.", 46, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            // A 20-space indent puts "Thank You" roughly in the middle of the 54-column width.
            sb.append(AppUtils.padText(" ", 20, 'R'));
            sb.append(AppUtils.padText("Thank You", 10, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
        } catch (Exception e) {
            ErrorLogger.logError("generateFootersDetails", e, InvoiceReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Takes the first matching SignaturePath from RtOrderComments for this route and visit,
     * limited to transactions whose header has the current document prefix and number. Values are
     * bound through placeholders, with the number passed as text. It returns "" when the cursor is
     * null, no row matches, or an error is logged, for example when context was never set.
     */
    public final String getSignaturePath() {
        String signaturePath = "";
        try {
            String strSql = "SELECT SignaturePath FROM RtOrderComments WHERE RouteKey = ? AND VisitKey = ? AND TransactionKey IN(SELECT TransactionKey from RtCstTrnHeader where DocumentPrefix = ? and DocumentNumber = ?)";
            String[] args = new String[]{routeKey, visitKey, documentPrefix, String.valueOf(documentNumber)};

            Cursor c = ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.rawQuery(strSql, args);
            if (c != null) {

                if (c.moveToFirst()) {
                    signaturePath = c.getString(c.getColumnIndex("SignaturePath"));
                }
                c.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("getSignaturePath", e, InvoiceReportBuilder.class.getSimpleName());
        }
        return signaturePath;
    }
}
