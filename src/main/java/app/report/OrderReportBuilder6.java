/*
 * Builds a plain-text order or invoice in a 46-column layout: a title, a header with the document
 * number, print time and customer, company and salesman blocks, an item table with totals and the
 * net value in words, and a signature footer. generateReport passes one StringBuilder through
 * appendHeader, appendOrderDetails and appendFooters, and each of them appends its section and
 * returns the builder. appendHeader stores BalanceDueAmount and NetOffAmount in the balanceDue and
 * discount fields, and generateItemTrnDetails reads them and adds the item amounts to total, so
 * the header has to run first on the same instance. Every step logs and swallows its own
 * exceptions, which leaves that part short.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Overrides generateReport from OrderReportBuilder8 and sets its context field; the public fields
 * below carry values from the header step to the item-table step.
 */
public class OrderReportBuilder6 extends OrderReportBuilder8 {

    /**
     * total is the sum of item amounts built by generateItemTrnDetails and starts at 0 on a new
     * instance; balanceDue and discount are parsed from the document map in appendHeader and
     * printed in the totals block.
     */
    public double total = 0, balanceDue = 0, discount = 0;
    public String newLine = "\r\n";

    // -------------------- PUBLIC --------------------

    @Override
    public String generateReport(
            Context mContext,
            ArrayList<ItemLine> itemsList,
            Map<String, String> docData,
            int orderType
    ) {
        StringBuilder sb = null;

        try {
            context = mContext;
            sb = new StringBuilder();

            // An orderType equal to AppFlags.enabled titles the document ORDER and any other value
            // INVOICE; the header labels further down read Invoice Number and Invoice Date either
            // way.
            String docType = (orderType == AppFlags.enabled) ? "ORDER" : "INVOICE";
            sb.append(newLine)
                    .append(AppUtils.padText(" ", 18, 'R'))
                    .append(docType)
                    .append(AppUtils.padText(" ", 20, 'R'))
                    .append(newLine);

            // An empty item list still produces the table headings and a zero total.
            sb = appendHeader(sb, docData, itemsList.size(), itemsList);
            sb = appendOrderDetails(sb, itemsList, docData);
            sb = appendFooters(sb);

        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderReport", ex, OrderReportBuilder6.class.getSimpleName());
        }

        // null comes back only when no builder exists; because the builder is created right after
        // context is set, callers normally get at least the title text.
        return (sb != null) ? sb.toString() : null;
    }

    // -------------------- DETAILS (PRIVATE) --------------------

    private StringBuilder appendOrderDetails(
            StringBuilder sb,
            ArrayList<ItemLine> itemsList,
            Map<String, String> docData
    ) {
        try {
            // The item table is built as a separate String and appended in one step; if building
            // it fails partway, the part built so far is appended.
            sb.append(generateItemTrnDetails(itemsList, docData.get("CustomerID")));
        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderDetails", ex, OrderReportBuilder6.class.getSimpleName());
        }
        return sb;
    }

    // -------------------- FOOTERS --------------------

    public final StringBuilder appendFooters(StringBuilder sb) {

        try {
            // Signature box 46 wide: two headings, five rows with the | divider after 22 columns
            // of padding, then a Remarks line, two terms and Thank You padded to 28 columns.
            sb.append(newLine)
                    .append(AppUtils.padText("CUSTOMER SIGNATURE", 22, 'R'))
                    .append(AppUtils.spaces(1))
                    .append(AppUtils.padText("SALESMAN SIGNATURE", 27, 'R'))
                    .append(newLine)
                    .append(AppUtils.repeat("_", 46))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 22, 'R'))
                    .append(AppUtils.padText("|", 23, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 22, 'R'))
                    .append(AppUtils.padText("|", 23, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 22, 'R'))
                    .append(AppUtils.padText("|", 23, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 22, 'R'))
                    .append(AppUtils.padText("|", 23, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 22, 'R'))
                    .append(AppUtils.padText("|", 23, 'R'))
                    .append(newLine)

                    .append(AppUtils.repeat("_", 46))
                    .append(newLine)

                    .append(AppUtils.padText("Remarks", 7, 'R'))
                    .append(newLine)
                    .append(newLine)

                    .append(AppUtils.repeat("_", 46))
                    .append(newLine)

                    .append(AppUtils.padText(
                            "1.Received complete qty in good condition.",
                            46, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(
                            "2.Official receipt is mandatory for payments.",
                            46, 'R'))
                    .append(newLine)
                    .append(newLine)

                    .append(AppUtils.padText("Thank You", 28, 'L'))
                    .append(newLine)
                    .append(newLine)
                    .append(newLine)
                    .append(newLine);

        } catch (Exception ex) {
            ErrorLogger.logError("generateFootersDetails", ex, OrderReportBuilder6.class.getSimpleName());
        }

        return sb;
    }

    // -------------------- HEADER --------------------

    public final StringBuilder appendHeader(
            StringBuilder sb,
            Map<String, String> docData,
            int itemCount,
            ArrayList<ItemLine> itemsList
    ) {

        try {

            String docPrefix = docData.get("DocumentPrefix");
            int docNumber = AppUtils.toInt(docData.get("DocumentNumber"));
            // Double.parseDouble throws on a missing or non-numeric value, which skips all of the
            // header text; if only NetOffAmount fails, balanceDue has already been updated while
            // discount keeps its earlier value.
            balanceDue = Double.parseDouble(docData.get("BalanceDueAmount"));
            discount = Double.parseDouble(docData.get("NetOffAmount"));

            // The date printed is the time of printing in the device's default format, not a value
            // from docData.
            String date = DateFormat.getDateTimeInstance().format(new Date());

            String cId = CustomerInfo.getCustomerCode();
            String cName = CustomerInfo.getCustomerName();
            String cMob = CustomerInfo.getCustomerPhone();

            sb.append(newLine)
                    .append(AppUtils.padText("Invoice Number: ", 16, 'R'))
                    .append(AppUtils.padText(docPrefix + "-" + docNumber, 30, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText("Invoice Date: ", 14, 'R'))
                    .append(AppUtils.padText(date, 32, 'R'))
                    .append(newLine)
                    .append(newLine)

                    .append(AppUtils.padText("SHIP TO: ", 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(cName, 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText("Code: " + cId, 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(CustomerInfo.getAddressLine1(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(CustomerInfo.getAddressLine2(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText("Tel: " + cMob, 40, 'R'))
                    .append(newLine)
                    .append(newLine)

                    .append(AppUtils.padText("SHIP FROM: ", 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(AppSettings.getCompanyName(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(AppSettings.getCompanyAddressLine1(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(AppSettings.getCompanyAddressLine3(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(AppSettings.getCompanyAddressLine2(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(AppSettings.getCompanyAddressLine4(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(AppSettings.getCompanyAddressLine5(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText("Tel: " + AppSettings.getCompanyPhone(), 40, 'R'))
                    .append(newLine)
                    .append(newLine);

            // A null salesman phone prints as nothing after Tel:.
            String salesmanPhone =
                    (SalesmanDao.getPhone() != null)
                            ? SalesmanDao.getPhone()
                            : "";

            sb.append(AppUtils.padText("SALESMAN: ", 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText("Name: " + SalesmanDao.getSalesmanName(), 40, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText("Tel: " + salesmanPhone, 40, 'R'))
                    .append(newLine)
                    .append(newLine);

        } catch (Exception ex) {
            ErrorLogger.logError("generateOrderHeader", ex, OrderReportBuilder6.class.getSimpleName());
        }

        return sb;
    }

    // -------------------- ITEMS TABLE (PRIVATE) --------------------

    private String generateItemTrnDetails(
            ArrayList<ItemLine> itemsList,
            String cId
    ) {

        String str = null;

        try {
            // str becomes empty before any other work, so a later failure returns the partial
            // table rather than null.
            str = "";

            str += AppUtils.repeat("_", 46) + newLine;

            // Column widths 9, 4, 4, 8, 8 and 8 plus five single spaces add up to the 46-character
            // rule.
            str += AppUtils.padText("ITEM CODE", 9, 'R')
                    + AppUtils.spaces(1)
                    + AppUtils.padText("UOM", 4, 'R')
                    + AppUtils.spaces(1)
                    + AppUtils.padText("QTY", 4, 'R')
                    + AppUtils.spaces(1)
                    + AppUtils.padText("RATE", 8, 'R')
                    + AppUtils.spaces(1)
                    + AppUtils.padText("DISC", 8, 'R')
                    + AppUtils.spaces(1)
                    + AppUtils.padText("AMOUNT", 8, 'R')
                    + newLine;

            str += AppUtils.repeat("_", 46) + newLine;

            for (int i = 0; i < itemsList.size(); i++) {

                ItemLine itemLine = itemsList.get(i);

                String itemCode = itemLine.getCode();
                String itemUom = itemLine.getUom();
                double itemQty = itemLine.getQuantity();
                double itemRate = itemLine.getUnitPrice();

                // Line discount is getUnitAmount times quantity, and the amount is quantity times
                // rate minus that discount: quantity 3, rate 10.00 and unit amount 1.50 give disc
                // 4.50 and amount 25.50.
                double disc = itemLine.getUnitAmount() * itemQty;
                double amt = itemQty * itemRate - disc;

                String mDescription = itemLine.getDescription();

                // Only these line amounts make up total; the document-level discount is not
                // subtracted from it.
                total += amt;

                // Quantity is cast to int for display, so 2.5 prints as 2, while the amounts use
                // the full value.
                str += AppUtils.padText(itemCode, 9, 'R')
                        + AppUtils.spaces(1)
                        + AppUtils.padText(itemUom, 4, 'R')
                        + AppUtils.spaces(1)
                        + AppUtils.padText(String.valueOf((int) itemQty), 4, 'R')
                        + AppUtils.spaces(1)
                        + AppUtils.padText(
                        String.valueOf(
                                AppUtils.formatDecimal(
                                        CurrencySettings.getDecimalDigits(),
                                        itemRate)),
                        8, 'R')
                        + AppUtils.spaces(1)
                        + AppUtils.padText(
                        String.valueOf(
                                AppUtils.formatDecimal(
                                        CurrencySettings.getDecimalDigits(),
                                        disc)),
                        8, 'R')
                        + AppUtils.spaces(1)
                        + AppUtils.padText(
                        String.valueOf(
                                AppUtils.formatDecimal(
                                        CurrencySettings.getDecimalDigits(),
                                        amt)),
                        8, 'R')
                        + newLine;

                // Each item takes a second line holding its description padded to the full 46
                // columns.
                str += AppUtils.padText(mDescription, 46, 'R') + newLine;
            }

            str += AppUtils.repeat("_", 46) + newLine;

            // The words and the net value come from BalanceDueAmount, not from total minus
            // discount. For example, 250.50 reads as 250 Dirhams and 50 Fils; a return's -6.30
            // reads as 6 Dirhams and 30 Fils.
            double netInvoiceValue =
                    AppUtils.roundAmount(balanceDue, CurrencySettings.getDecimalDigits());
            // The words use the absolute value, so the sign shows only in the NET INVOICE VALUE
            // figure below.
            int dirham = (int) Math.floor(Math.abs(netInvoiceValue));

            int fils =
                    (int) Math.round(AppUtils.roundDecimal(
                            Math.abs(netInvoiceValue) - dirham,
                            CurrencySettings.getDecimalDigits()) * 100);

            String itemValInwords =
                    NumberWords2.toWords(dirham)
                            + " Dirhams and "
                            + NumberWords2.toWords(fils)
                            + " Fils Only";

            // Each totals line is 30 + 7 + 1 + 8 = 46 columns; TOTAL shows the summed line
            // amounts, DISC shows NetOffAmount and NET shows the rounded BalanceDueAmount, each
            // from its own source.
            str += AppUtils.padText("TOTAL: ", 30, 'R')
                    + AppUtils.padText("AED", 7, 'L')
                    + AppUtils.spaces(1)
                    + AppUtils.padText(
                    String.valueOf(
                            AppUtils.formatDecimal(
                                    CurrencySettings.getDecimalDigits(),
                                    total)),
                    8, 'R')
                    + newLine;

            str += AppUtils.padText("DISC: ", 30, 'R')
                    + AppUtils.padText("AED", 7, 'L')
                    + AppUtils.spaces(1)
                    + AppUtils.padText(
                    String.valueOf(
                            AppUtils.formatDecimal(
                                    CurrencySettings.getDecimalDigits(),
                                    discount)),
                    8, 'R')
                    + newLine;

            str += AppUtils.padText("NET INVOICE VALUE: ", 30, 'R')
                    + AppUtils.padText("AED", 7, 'L')
                    + AppUtils.spaces(1)
                    + AppUtils.padText(
                    String.valueOf(
                            AppUtils.formatDecimal(
                                    CurrencySettings.getDecimalDigits(),
                                    netInvoiceValue)),
                    8, 'R')
                    + newLine;

            str += AppUtils.padText("Amount in Words: ", 17, 'R') + newLine;

            // The amount in words is wrapped to 46 columns, so a long amount can span several
            // lines.
            str += AppUtils.wrapText(itemValInwords, 46) + newLine;

            str += AppUtils.repeat("_", 46) + newLine;

        } catch (Exception ex) {
            ErrorLogger.logError(
                    "generateItemTrnDetails",
                    ex,
                    OrderReportBuilder6.class.getSimpleName()
            );
        }

        return str;
    }
}
