/*
 * Builds a plain-text collection receipt by appending fixed-width lines to a caller's
 * StringBuilder. buildCollectionReport writes the header, then a blank line, then the details.
 * appendCollectionHeader prints the company, receipt number, date and the customer from
 * CustomerInfo. appendCollectionDetails prints an opening balance, one row per settled invoice,
 * one row per cash or cheque payment, and a pending balance. Each step logs its own exceptions and
 * returns the builder with whatever was appended before the failure, so a bad value truncates the
 * receipt rather than aborting it.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class CollectionReportBuilder
{
    /**
     * CRLF ends every line this class writes; changing it changes all line endings in the receipt.
     */
    public String lineSeparator = "\r\n";

    /**
     * Returns the same builder it was given after appending the invoice table, payment table,
     * pending balance and signature lines; amounts use two decimals, so 5 prints as 5.00.
     */
    public final StringBuilder appendCollectionDetails(StringBuilder report, HashMap<Integer, HashMap<String, String>> collectionPayments, HashMap<String, HashMap<String, String>> collectionInvoices)
    {
        String eInvcNo = "";
        try {
            DecimalFormat df = new DecimalFormat("0.00");

            // Only the label is written here, because the opening-balance figure is the sum built
            // up in the invoice loop below and is appended after it.
            report.append(AppUtils.padText("Opening Balance: ", 16, 'R'));

            int ppInvc = 50, ppRef = 17, ppDt = 15, ppAmt = 15;
            String invcNo;
            double paidAmt = 0, invoiceBal = 0, totalBal = 0, totalPaid = 0;

            // Invoice rows go into a separate buffer so they can be printed after the
            // opening-balance figure, which is known only once every invoice has been read.
            StringBuilder collInvcDetails = new StringBuilder();

            collInvcDetails.append(AppUtils.padText("Invoice No.", ppRef, 'R') + AppUtils.padText("Dated", ppDt, 'R') + AppUtils.padText("PaidAmount", ppAmt, 'L') + lineSeparator);
            collInvcDetails.append(AppUtils.repeat("-", ppInvc) + lineSeparator);

            // HashMap gives no defined key order, so invoice rows are not sorted by invoice code.
            for (String invcCode : collectionInvoices.keySet()) {
                HashMap<String, String> invoice = collectionInvoices.get(invcCode);
                eInvcNo += " " + invoice.get("Comment");

                String refNo = "";
                if (refNo.equalsIgnoreCase("null") || refNo.contains("null") || refNo.length() == 0) refNo = "On-Account";

                invcNo = invcCode;

                // The invoice code "0" prints as a blank invoice number.
                if (invcNo.equals("0")) invcNo = "";

                double pAmt = AppUtils.parseAmount(invoice.get("PaidAmount"));
                double aPd = AppUtils.parseAmount(invoice.get("AlreadyPaid"));

                // The paid column is the new payment only: PaidAmount 100 with AlreadyPaid 40
                // gives 60.00.
                paidAmt = pAmt - aPd;

                invoiceBal = AppUtils.parseAmount(invoice.get("TotalInvoiceAmount"));
                // Opening balance adds this payment back to the remaining BalanceAmount; 60 paid
                // plus 50 still due adds 110 to totalBal.
                totalBal += paidAmt + AppUtils.parseAmount(invoice.get("BalanceAmount"));
                SimpleDateFormat actDtFmt = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                String invcDate = invoice.get("InvoiceDate");
                invcDate = AppUtils.formatDate(invcDate, actDtFmt);

                collInvcDetails.append((AppUtils.padText(invcNo, ppRef + 1, 'R')) + AppUtils.padText(invcDate, ppDt - 5, 'L') + AppUtils.padText(df.format(paidAmt), ppAmt + 2, 'L') + lineSeparator);
                totalPaid = totalPaid + pAmt - aPd;
            }
            report.append(AppUtils.padText(df.format(totalBal), ppAmt - 4, 'L') + lineSeparator + lineSeparator);
            report.append(collInvcDetails);
            report.append(AppUtils.repeat("-", ppInvc + 1) + lineSeparator);
            report.append(AppUtils.padText("Total Amount Paid", 20, 'R') + AppUtils.repeat(" ", 17) + AppUtils.padText(df.format(totalPaid), ppAmt - 8, 'L') + lineSeparator);
            report.append(AppUtils.repeat("=", ppInvc + 1) + lineSeparator + lineSeparator);

            int pp1 = 8, pp2 = 8, pp3 = 8, pp4 = 12, pp5 = 8;
            String chqNo, chqDt, bank;

            report.append(AppUtils.padText("Mode", pp1, 'R') + AppUtils.padText("Chq No", pp2, 'R') + AppUtils.padText("Chq Dt", pp3, 'L') + AppUtils.padText("Amount", pp4, 'L') + AppUtils.padText("Bank", pp5, 'L') + lineSeparator);
            report.append(AppUtils.repeat("-", ppInvc + 1) + lineSeparator);
            // Payments are matched on TypeCode; entries with any other code print no row and do
            // not count toward totalAmount.
            Iterator<Integer> paymentIterator = collectionPayments.keySet().iterator();
            double amount = 0, totalAmount = 0;

            while (paymentIterator.hasNext()) {
                HashMap<String, String> payment = collectionPayments.get(paymentIterator.next());

                // Type 1 is printed as CASH with no cheque number, date or bank.
                if (AppUtils.parseInt(payment.get("TypeCode")) == 1) {
                    amount = Double.valueOf(payment.get("Amount"));
                    report.append(AppUtils.padText("CASH", pp1 + 2, 'R') + AppUtils.repeat(" ", pp2 + 3) + AppUtils.padText(df.format(amount), pp5 + 6, 'L') + lineSeparator);
                    totalAmount += amount;
                }

                // Type 2 entries need a PaymentIndicator, since it is compared directly. "C"
                // prints as a current cheque whose date keeps the time of day.
                if (AppUtils.parseInt(payment.get("TypeCode")) == 2 && payment.get("PaymentIndicator").equals("C")) {
                    chqNo = payment.get("CheckNumber");
                    bank = payment.get("BankDetails");
                    SimpleDateFormat sDtFmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en"));
                    chqDt = payment.get("CheckDate");
                    chqDt = AppUtils.formatDate(chqDt, sDtFmt);

                    amount = Double.valueOf(payment.get("Amount"));
                    report.append(AppUtils.padText("CUR CHQ", pp1, 'R') + AppUtils.padText(chqNo, pp2 + 2, 'R') + AppUtils.padText(chqDt, pp3 + 1, 'R') + AppUtils.padText(df.format(amount), pp4 - 4, 'L') + AppUtils.repeat(" ", pp5 - 4) + AppUtils.padText(bank, 20, 'R') + lineSeparator);
                    totalAmount += amount;
                }

                // "P" prints as a post-dated cheque, with the date only.
                if (AppUtils.parseInt(payment.get("TypeCode")) == 2 && payment.get("PaymentIndicator").equals("P")) {
                    chqNo = payment.get("CheckNumber");
                    bank = payment.get("BankDetails");
                    SimpleDateFormat sDtFmt = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                    chqDt = payment.get("CheckDate");
                    chqDt = AppUtils.formatDate(chqDt, sDtFmt);

                    amount = Double.valueOf(payment.get("Amount"));
                    report.append(AppUtils.padText("PD CHQ", pp1, 'R') + AppUtils.padText(chqNo, pp2 + 2, 'R') + AppUtils.padText(chqDt, pp3 + 1, 'R') + AppUtils.padText(df.format(amount), pp4 - 4, 'L') + AppUtils.repeat(" ", pp5 - 4) + AppUtils.padText(bank, 20, 'R') + lineSeparator);
                    totalAmount += amount;
                }
            }

            report.append(AppUtils.repeat("-", ppInvc + 1) + lineSeparator + lineSeparator + lineSeparator);
            // Pending balance is the opening balance minus all printed payments: 110 opening and
            // 60 cash give 50.00.
            report.append(AppUtils.padText("Pending Balance  :", 20, 'R') + AppUtils.padText(df.format(totalBal - totalAmount), 20, 'R') + lineSeparator + lineSeparator);
            report.append(AppUtils.padText("CUSTOMER :", 14, 'R') + AppUtils.repeat("_", 25) + lineSeparator + lineSeparator + lineSeparator + AppUtils.padText("SALESMAN :", 14, 'R') + AppUtils.repeat("_", 25) + lineSeparator + lineSeparator + lineSeparator + lineSeparator);
            report.append(AppUtils.repeat(" ", 80) + lineSeparator + lineSeparator + lineSeparator);
        } catch (Exception ex) {
            // A missing or non-numeric Amount ends up here; the receipt keeps only the lines
            // appended before the failure.
            ErrorLogger.logError("generateCollectionDetails", ex, CollectionReportBuilder.class.getSimpleName());
        }
        return report;
    }

    /**
     * Customer name and code come from CustomerInfo, not from the collection map; the map supplies
     * only the date and document prefix and number.
     */
    public final StringBuilder appendCollectionHeader(StringBuilder report, HashMap<String, String> collection)
    {
        try {
            String customerName = CustomerInfo.getCustomerName();
            String customerCode = CustomerInfo.getCustomerCode();
            SimpleDateFormat sDfm = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en"));
            String orderDate = collection.get("TransactionDateTime");
            orderDate = AppUtils.formatDate(orderDate, sDfm);
            String orderPrefix = collection.get("DocumentPrefix");
            int orderNumber = AppUtils.parseInt(collection.get("DocumentNumber"));

            //Header Section//
            report.append(lineSeparator + AppUtils.repeat(" ", 15) + AppSettings.getCompanyName() + lineSeparator + lineSeparator + AppUtils.padText("RECEIPT", 40, 'R') + lineSeparator);
            // Prefix and number are joined with a hyphen: prefix RC and number 12 print RECEIPT
            // NO: RC-12.
            report.append(AppUtils.repeat("-", 8) + lineSeparator + lineSeparator + AppUtils.padText("RECEIPT NO: " + orderPrefix + "-" + orderNumber, 40, 'R') + lineSeparator);
            report.append(AppUtils.padText("DATE: ", 12, 'R') + AppUtils.padText(orderDate, 38, 'R') + lineSeparator);
            report.append(AppUtils.padText("CUSTOMER: ", 10, 'R') + AppUtils.padText(customerName + " - " + customerCode, 70, 'R') + lineSeparator);
        } catch (Exception ex) {
            ErrorLogger.logError("generateCollectionHeader", ex, CollectionReportBuilder.class.getSimpleName());
        }
        return report;
    }

    /**
     * The header and details share one builder, with a blank line between them; the returned text
     * is whatever was built, even after a logged error.
     */
    public String buildCollectionReport(Context context, String pdfPath, HashMap<Integer, HashMap<String, String>> collectionPayments, HashMap<String, HashMap<String, String>> collectionInvoices, HashMap<String, String> collection)
    {

        StringBuilder collectionDetails = new StringBuilder();
        try {
            collectionDetails = appendCollectionHeader(collectionDetails, collection);
            collectionDetails = collectionDetails.append(lineSeparator);
            collectionDetails = appendCollectionDetails(collectionDetails, collectionPayments, collectionInvoices);

        } catch (Exception ex) {
            ErrorLogger.logError("generateCollectionReport", ex, CollectionReportBuilder.class.getSimpleName());
        }
        return collectionDetails.toString();
    }
}
