/*
 * Builds a plain-text cash/cheque collection receipt as one string with CRLF line breaks, laid out
 * in fixed-width text of about 46 to 51 columns. generateCollectionReport writes a title, then
 * passes one StringBuilder through appendCollectionHeader, appendCollectionDetails and
 * appendFooters in that order, and each of them appends its section and returns the same builder.
 * The header reads customer, salesman and company data from static lookups rather than from its
 * arguments. The details section prints one row per invoice and per cash or cheque payment, then
 * the totals, the net amount in figures and words, and the last payment's comment. Each section
 * catches and logs its own exceptions, so a failure cuts that section short while the later
 * sections are still appended.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Instances carry state between steps: appendCollectionDetails writes the comment field and reads
 * it back later in the same call, so two receipts built at once on one shared instance can print
 * each other's comment.
 */
public class CollectionReceiptReport {

    /**
     * Line terminator used for every break in the output; because it is a public field, changing
     * it changes every line of any receipt built afterwards.
     */
    public String newLine = "\r\n";
    /**
     * Holds the Comment of the last payment entry visited by appendCollectionDetails; when the
     * payment map is empty it keeps its earlier value, which starts as empty.
     */
    public String comment = "";

    // -------------------- PUBLIC --------------------

    public String generateCollectionReport(
            Context mContext,
            String mCid,
            HashMap<Integer, HashMap<String, String>> paymentDetails,
            HashMap<String, HashMap<String, String>> invoices,
            HashMap<String, String> header
    ) {

        // One builder is shared by every section; the section methods append to it and return it,
        // so the reassignments below keep the same object.
        StringBuilder sb = new StringBuilder();

        try {
            // Title line: the heading follows padding of 17 columns, and three line breaks
            // separate it from the header block.
            sb.append(newLine)
                    .append(AppUtils.padText(" ", 17, 'R'))
                    .append("CASH/CHEQUE RECEIPT")
                    .append(newLine)
                    .append(newLine)
                    .append(newLine);
            // The sections must stay in this order because each one only appends to the end of the
            // builder.
            sb = appendCollectionHeader(sb, header);
            sb.append(newLine);
            sb = appendCollectionDetails(sb, paymentDetails, invoices);
            sb = appendFooters(sb);

        } catch (Exception ex) {
            ErrorLogger.logError(
                    "generateCollectionReport",
                    ex,
                    CollectionReceiptReport.class.getSimpleName()
            );
        }

        // Returns whatever was appended, even when a section stopped early, because every section
        // logs its exception and returns the builder instead of rethrowing.
        return sb.toString();
    }

    // -------------------- HEADER --------------------

    public final StringBuilder appendCollectionHeader(
            StringBuilder sb,
            HashMap<String, String> header
    ) {

        // Appends the receipt number, print time, customer block, salesman block and company
        // block; an exception ends the header at that point and is logged, and the caller goes on
        // to the details.
        try {
            // The receipt number is the prefix, a dash and the number as an int; prefix RC with
            // number 17 prints RC-17, and a null prefix prints as the text null through string
            // concatenation.
            String docPrefix = header.get("DocumentPrefix");
            int docNumber = AppUtils.toInt(header.get("DocumentNumber"));
            // The date shown is the time of printing, in the device's default locale and format,
            // and not a date taken from the header map.
            String date = DateFormat.getDateTimeInstance().format(new Date());

            // Customer fields come from the static CustomerInfo lookup, so the printed customer is
            // whatever CustomerInfo currently returns, regardless of mCid.
            String cId = CustomerInfo.getCustomerCode();
            String cName = CustomerInfo.getCustomerName();
            String cMob = CustomerInfo.getCustomerPhone();

            sb.append(newLine);
            sb.append(AppUtils.padText("Receipt Number: ", 16, 'R'))
                    .append(AppUtils.padText(docPrefix + "-" + docNumber, 30, 'R'))
                    .append(newLine);

            sb.append(AppUtils.padText("Date: ", 6, 'R'))
                    .append(AppUtils.padText(date, 32, 'R'))
                    .append(newLine);

            sb.append(newLine);

            sb.append(AppUtils.padText("Received with thanks from: ", 46, 'R'))
                    .append(newLine);

            sb.append(AppUtils.padText(cName, 40, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText("Code: " + cId, 40, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText(CustomerInfo.getAddressLine1(), 40, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText(CustomerInfo.getAddressLine2(), 40, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText("Tel: " + cMob, 40, 'R'))
                    .append(newLine);

            sb.append(newLine);

            // A null salesman phone prints as nothing after Tel:, but the name is concatenated as
            // it is, so a null name prints as the text null.
            String salesmanPhone =
                    SalesmanDao.getPhone() != null ? SalesmanDao.getPhone() : "";

            sb.append(AppUtils.padText("SALESMAN: " + SalesmanDao.getSalesmanName(), 40, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText("Tel:" + salesmanPhone, 40, 'R'))
                    .append(newLine)
                    .append(newLine);

            sb.append(AppUtils.padText("Received on behalf of: ", 46, 'R'))
                    .append(newLine);

            sb.append(AppUtils.padText(AppSettings.getCompanyName(), 46, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText(AppSettings.getCompanyAddressLine1(), 46, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText(
                            AppSettings.getCompanyAddressLine2(),
                            AppSettings.getCompanyAddressLine2().length(),
                            'R')
                    )
                    .append(AppUtils.padText(" ", 2, 'R'))
                    .append(AppUtils.padText(
                            AppSettings.getCompanyAddressLine3(),
                            AppSettings.getCompanyAddressLine3().length(),
                            'R')
                    )
                    .append(newLine)
                    .append(AppUtils.padText(AppSettings.getCompanyAddressLine4(), 46, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText(AppSettings.getCompanyAddressLine5(), 46, 'R'))
                    .append(newLine)
                    .append(AppUtils.padText("Tel: " + AppSettings.getCompanyPhone(), 46, 'R'))
                    .append(newLine);

        } catch (Exception ex) {
            ErrorLogger.logError(
                    "generateCollectionHeader",
                    ex,
                    CollectionReceiptReport.class.getSimpleName()
            );
        }

        return sb;
    }

    // -------------------- DETAILS --------------------

    public final StringBuilder appendCollectionDetails(
            StringBuilder sb,
            HashMap<Integer, HashMap<String, String>> paymentDetails,
            HashMap<String, HashMap<String, String>> invoices
    ) {

        // Appends the invoice table with totals, the payment table, the net amount in figures and
        // words, and the comment; an exception stops the section where it happens and is logged.
        try {
            // These totals are summed in the invoice loop and printed under the due and received
            // columns.
            double totalDueAmt = 0;
            double totalRcvdAmt = 0;

            // Invoice columns are 15, 1, 10, 1, 11, 1 and 11 wide, which makes 50 of the
            // 51-character rule.
            sb.append(AppUtils.padText("Amount in AED", 46, 'R'))
                    .append(newLine)
                    .append(AppUtils.repeat("_", 51))
                    .append(newLine)
                    .append(newLine)
                    .append(AppUtils.padText("Invoice No", 15, 'R'))
                    .append(AppUtils.spaces(1))
                    .append(AppUtils.padText("Date", 10, 'R'))
                    .append(AppUtils.spaces(1))
                    .append(AppUtils.padText("Due Amt", 11, 'L'))
                    .append(AppUtils.spaces(1))
                    .append(AppUtils.padText("Rcvd Amt", 11, 'L'))
                    .append(newLine)
                    .append(AppUtils.repeat("_", 51))
                    .append(newLine)
                    .append(newLine);

            // Rows follow HashMap key order, which is neither sorted nor insertion order.
            for (String invNo : invoices.keySet()) {
                HashMap<String, String> inv = invoices.get(invNo);

                String invoiceText = inv.get("InvoicePrefix");
                // A prefix that is null, empty, equal to null in any letter case, or containing
                // lowercase null anywhere becomes On-Account.
                if (invoiceText == null
                        || invoiceText.equalsIgnoreCase("null")
                        || invoiceText.contains("null")
                        || invoiceText.length() == 0) {
                    invoiceText = "On-Account";
                }

                int invNum = AppUtils.toInt(inv.get("InvoiceNumber"));
                // The number is added only when it is non-zero: prefix INV with number 42 gives
                // INV-42, and a blank prefix with number 0 gives just On-Account.
                invoiceText += invNum == 0 ? "" : "-" + invNum;

                double paidAmt = AppUtils.toDouble(inv.get("PaidAmount"));
                double alreadyPaid = AppUtils.toDouble(inv.get("AlreadyPaid"));
                double balance = AppUtils.toDouble(inv.get("BalanceAmount"));
                String invDt = inv.get("InvoiceDate");

                // Each row builds its own dd/MM/yyyy formatter with an English locale and hands it
                // to AppUtils.formatDate together with the raw InvoiceDate.
                SimpleDateFormat oldSdf =
                        new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                invDt = AppUtils.formatDate(invDt, oldSdf, true);

                int decDigits = CurrencySettings.getDecimalDigits();
                // Received is PaidAmount minus AlreadyPaid, and due is BalanceAmount plus
                // PaidAmount; BalanceAmount 100, PaidAmount 150 and AlreadyPaid 50 give due 250
                // and received 100.
                double recAmt = paidAmt - alreadyPaid;
                double dueAmt = balance + paidAmt;

                sb.append(AppUtils.padText(invoiceText, 15, 'R'))
                        .append(AppUtils.spaces(1))
                        .append(AppUtils.padText(invDt, 10, 'R'))
                        .append(AppUtils.spaces(1))
                        .append(AppUtils.padText(
                                AppUtils.formatDecimal(decDigits, dueAmt),
                                11, 'L'))
                        .append(AppUtils.spaces(1))
                        .append(AppUtils.padText(
                                AppUtils.formatDecimal(decDigits, recAmt),
                                11, 'L'))
                        .append(newLine);

                totalDueAmt += dueAmt;
                totalRcvdAmt += recAmt;
            }

            // Totals line: 26 spaces, then two amounts 12 wide with 2 spaces between them,
            // formatted to the currency's decimal digits.
            sb.append(AppUtils.repeat("_", 51))
                    .append(newLine)
                    .append(AppUtils.repeat(" ", 26))
                    .append(AppUtils.padText(
                            String.valueOf(
                                    AppUtils.formatDecimal(
                                            CurrencySettings.getDecimalDigits(),
                                            totalDueAmt)),
                            12, 'L'))
                    .append(AppUtils.spaces(2))
                    .append(AppUtils.padText(
                            String.valueOf(
                                    AppUtils.formatDecimal(
                                            CurrencySettings.getDecimalDigits(),
                                            totalRcvdAmt)),
                            12, 'L'))
                    .append(newLine)
                    .append(newLine)
                    .append(AppUtils.repeat("_", 51))
                    .append(newLine);

            // -------- Payment Details --------
            sb.append(newLine)
                    .append(AppUtils.padText("Payment Details", 46, 'R'))
                    .append(newLine)
                    .append(AppUtils.repeat("_", 51))
                    .append(newLine)
                    .append(newLine)
                    .append(AppUtils.padText("Pay Mode", 8, 'R'))
                    .append(AppUtils.spaces(2))
                    .append(AppUtils.padText("Cheque no.", 13, 'R'))
                    .append(AppUtils.spaces(2))
                    .append(AppUtils.padText("Cheque Date", 11, 'R'))
                    .append(AppUtils.spaces(2))
                    .append(AppUtils.padText("Amount", 12, 'L'))
                    .append(newLine)
                    .append(AppUtils.repeat("_", 51))
                    .append(newLine)
                    .append(newLine);

            // Net payment adds up only entries with TypeCode 1 or 2; entries with any other type
            // code are neither printed nor counted.
            double netPayment = 0;

            // Payment rows follow the HashMap order of the integer ids.
            for (int pmtId : paymentDetails.keySet()) {
                HashMap<String, String> pmt = paymentDetails.get(pmtId);

                // type code 1 = cash
                if (AppUtils.toInt(pmt.get("TypeCode"))
                        == 1) {

                    // Double.valueOf throws on a null or non-numeric Amount, which ends the rest
                    // of the details section, including the amount in words and the comment.
                    double collAmt =
                            Double.valueOf(pmt.get("Amount"));

                    // For cash, 29 spaces fill the place of the cheque number and cheque date
                    // columns.
                    sb.append(AppUtils.padText("CASH", 8, 'R'))
                            .append(AppUtils.spaces(29))
                            .append(AppUtils.padText(
                                    String.valueOf(
                                            AppUtils.formatDecimal(
                                                    CurrencySettings.getDecimalDigits(),
                                                    collAmt)),
                                    12, 'L'))
                            .append(newLine);

                    netPayment += collAmt;
                }

                // type code 2 = cheque
                if (AppUtils.toInt(pmt.get("TypeCode"))
                        == 2) {

                    String chequeNo =
                            pmt.get("CheckNumber");
                    String bankDet =
                            pmt.get("BankDetails");

                    String cheqDt =
                            pmt.get("CheckDate");
                    SimpleDateFormat oldSdf =
                            new SimpleDateFormat("dd/MM/yyyy",
                                    new Locale("en"));
                    // The cheque date goes through the same formatDate call, with the same
                    // pattern, as the invoice dates.
                    cheqDt = AppUtils.formatDate(cheqDt, oldSdf, true);

                    double collAmt =
                            Double.valueOf(pmt.get("Amount"));
                    netPayment += collAmt;

                    // Each cheque takes two lines: the payment row, then the bank details padded
                    // to 46.
                    sb.append(AppUtils.padText("Cheque", 8, 'R'))
                            .append(AppUtils.spaces(2))
                            .append(AppUtils.padText(chequeNo, 13, 'R'))
                            .append(AppUtils.spaces(2))
                            .append(AppUtils.padText(cheqDt, 11, 'R'))
                            .append(AppUtils.spaces(2))
                            .append(AppUtils.padText(
                                    String.valueOf(
                                            AppUtils.formatDecimal(
                                                    CurrencySettings.getDecimalDigits(),
                                                    collAmt)),
                                    12, 'L'))
                            .append(newLine)
                            .append(AppUtils.padText(bankDet, 46, 'R'))
                            .append(newLine);
                }

                // This runs for every payment entry, whatever its type, so only the last entry in
                // key order supplies the printed comment.
                comment = pmt.get("Comment");
            }

            sb.append(AppUtils.repeat("_", 51))
                    .append(newLine)
                    .append(newLine);

            // The words come from the amount rounded to the currency's decimal digits: 1250.75
            // gives 1250 dirhams, and the fraction 0.75 times 100 rounds to 75 fils.
            double roundedPayment =
                    AppUtils.roundAmount(netPayment, CurrencySettings.getDecimalDigits());
            int dirham = (int) Math.floor(roundedPayment);
            // Fils are always the fraction multiplied by 100, whatever number of decimal digits
            // the currency uses.
            int fils =
                    (int) Math.round(AppUtils.roundDecimal(
                            roundedPayment - Math.floor(roundedPayment),
                            CurrencySettings.getDecimalDigits()) * 100);

            String netPaidAmtInwords =
                    NumberWords2.toWords(dirham)
                            + " Dirhams and "
                            + NumberWords2.toWords(fils)
                            + " Fils Only";

            // The figure printed is netPayment formatted to the currency's digits, while the words
            // come from roundedPayment.
            sb.append(AppUtils.padText("NET AMOUNT PAID:", 18, 'R'))
                    .append(AppUtils.padText(
                            String.valueOf(
                                    AppUtils.formatDecimal(
                                            CurrencySettings.getDecimalDigits(),
                                            netPayment)),
                            15, 'R'))
                    .append(newLine)
                    .append(newLine)
                    .append(AppUtils.padText("Amount in Words: ", 46, 'R'))
                    .append(newLine)
                    .append(AppUtils.wrapText(
                            netPaidAmtInwords, 46))
                    .append(newLine)
                    .append(AppUtils.repeat("_", 51))
                    .append(newLine);

            // -------- Comments --------
            if (comment != null
                    && !comment.trim().equalsIgnoreCase("null")
                    && !comment.trim().equals("")
                    && comment.length() > 0) {

                // Prints only when the comment is non-null, not blank and not the text null; each
                // newline-separated line is wrapped to 46 columns on its own.
                for (String c : AppUtils.split(comment, "\n")) {
                    sb.append(AppUtils.wrapText(c, 46))
                            .append(newLine);
                }
            }

        } catch (Exception ex) {
            ErrorLogger.logError(
                    "generateCollectionDetails",
                    ex,
                    CollectionReceiptReport.class.getSimpleName()
            );
        }

        return sb;
    }

    // -------------------- FOOTERS --------------------

    public final StringBuilder appendFooters(StringBuilder sb) {

        // Appends a two-column signature box made of headings, a rule, five rows whose | marks the
        // divider and a closing rule, then the payment terms and a Thank You indented by 20.
        try {
            sb.append(newLine)
                    .append(AppUtils.padText("CUSTOMER SIGNATURE", 18, 'R'))
                    .append(AppUtils.spaces(12))
                    .append(AppUtils.padText("SALESMAN SIGNATURE", 18, 'R'))
                    .append(newLine)
                    .append(AppUtils.repeat("_", 51))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 25, 'R'))
                    .append(AppUtils.padText("|", 10, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 25, 'R'))
                    .append(AppUtils.padText("|", 10, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 25, 'R'))
                    .append(AppUtils.padText("|", 10, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 25, 'R'))
                    .append(AppUtils.padText("|", 10, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(" ", 25, 'R'))
                    .append(AppUtils.padText("|", 10, 'R'))
                    .append(newLine)

                    .append(AppUtils.repeat("_", 51))
                    .append(newLine)

                    .append(newLine)
                    .append(newLine)

                    .append(AppUtils.repeat("_", 51))
                    .append(newLine)

                    .append(newLine)

                    .append(AppUtils.padText(
                            "1.Official receipt is mandatory for payments.",
                            46, 'R'))
                    .append(newLine)

                    .append(AppUtils.padText(
                            "2.Cheques are subjected to realization.",
                            46, 'R'))
                    .append(newLine)
                    .append(newLine)

                    .append(AppUtils.padText(" ", 20, 'R'))
                    .append(AppUtils.padText("Thank You", 10, 'R'))
                    .append(newLine)
                    .append(newLine)
                    .append(newLine)
                    .append(newLine);

        } catch (Exception ex) {
            ErrorLogger.logError(
                    "generateFootersDetails",
                    ex,
                    CollectionReceiptReport.class.getSimpleName()
            );
        }

        return sb;
    }
}
