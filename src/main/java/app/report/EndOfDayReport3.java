/*
 * Builds a plain-text end-of-day sales report for the current route and salesman, and writes it to
 * a text file. generateReport creates the data access object and empty lists. It then calls
 * appendHeader, appendSalesDetails and appendBrandSummary in that order on one shared
 * StringBuilder. appendHeader prints the header and quota line, stores the cash and credit sales
 * and return totals in fields, and fills the invoice, payment, void, credit and brand lists; the
 * later methods read those fields and lists, and appendSalesDetails reloads the invoice and void
 * lists partway through. Each append and load method catches its own exceptions, logs them and
 * keeps the text or rows built so far.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.data.AppSettings;
import app.data.CollectionDao;
import app.data.CurrencySettings;
import app.data.QuotaQuery;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.ErrorLogger;
import app.util.InputFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Holds the report state between steps. The public fields are filled by generateReport and
 * appendHeader and read by the later append methods. Calling appendSalesDetails or
 * appendBrandSummary alone on a fresh instance meets null lists, and the resulting exception is
 * caught and logged inside that method.
 */
public class EndOfDayReport3 {
    /**
     * Context given to generateReport; appendHeader builds its QuotaQuery from it.
     */
    public Context context;
    /**
     * Application object cast from the context in generateReport; its dbHelper runs the
     * call-summary queries in appendSalesDetails, so it must be set before that method runs.
     */
    public XnappPreSalesMain app;
    /**
     * Read by appendSalesDetails for the cash and credit summaries and the TOTAL SALES SUMMARY
     * block; they stay 0 on a fresh instance when a totals cursor is null or has no row.
     */
    public double creditSales, creditReturns, cashSales, cashReturns;
    /**
     * Source of the cursors read by the load methods and by the sales totals in appendHeader;
     * created in generateReport.
     */
    public CollectionDao db;
    /**
     * First filled by loadArInvoices for the cash-sales section, then cleared and refilled by
     * loadTodayInvoices for the collections section, so its contents depend on how far
     * appendSalesDetails has run.
     */
    public ArrayList<ArInvoice> arInvoices;
    /**
     * Payment lines joined to invoices by transaction key; loaded once and read by both invoice
     * passes in appendSalesDetails.
     */
    public ArrayList<PaymentDetail> payments;
    /**
     * Holds the rows of getVoidInvoices(2) for the cash section, then those of getVoidInvoices(3)
     * for the collections section; both loaders clear it before filling.
     */
    public ArrayList<VoidInvoice> voidInvoices;
    public ArrayList<CreditInvoice> creditInvoices;
    public ArrayList<BrandSummary> brandSales;
    // Define line terminator
    public String newline = "\r\n";

    /**
     * One invoice or receipt row. A non-blank invoicePrefix marks a numbered row printed as
     * prefix-documentNumber, and a blank or null prefix marks an on-account row. amountPaid is
     * signed, and the cash pass treats negative values with a separate cap.
     */
    public class ArInvoice {
        public int transactionKey;
        public int documentNumber;
        public String invoiceDate;
        public String invoicePrefix;
        public double amountPaid;

        public double getAmountPaid() {
            return amountPaid;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public int getDocumentNumber() {
            return documentNumber;
        }

        public String getInvoicePrefix() {
            return invoicePrefix;
        }

        public int getTransactionKey() {
            return transactionKey;
        }

        public void setAmountPaid(double amountPaid) {
            this.amountPaid = amountPaid;
        }

        public void setInvoiceDate(String invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public void setDocumentNumber(int documentNumber) {
            this.documentNumber = documentNumber;
        }

        public void setInvoicePrefix(String invoicePrefix) {
            this.invoicePrefix = invoicePrefix;
        }

        public void setTransactionKey(int transactionKey) {
            this.transactionKey = transactionKey;
        }
    }

    /**
     * One payment line joined to an ArInvoice by transactionKey. typeCode 1 or 3 goes to the cash
     * column. typeCode 2 goes to the CDR column when paymentIndicator is C and to the PD column
     * when it is P, compared ignoring case. Other combinations are not shown in any column.
     */
    public class PaymentDetail {
        public int transactionKey;
        public int typeCode;
        public String paymentIndicator;
        public double amount;

        public double getAmount() {
            return amount;
        }

        public String getPaymentIndicator() {
            return paymentIndicator;
        }

        public int getTransactionKey() {
            return transactionKey;
        }

        public int getTypeCode() {
            return typeCode;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setPaymentIndicator(String paymentIndicator) {
            this.paymentIndicator = paymentIndicator;
        }

        public void setTransactionKey(int transactionKey) {
            this.transactionKey = transactionKey;
        }

        public void setTypeCode(int typeCode) {
            this.typeCode = typeCode;
        }
    }

    /**
     * A voided document's number and raw date string; the date is reformatted to dd/MM/yyyy when
     * printed.
     */
    public class VoidInvoice {
        public String invoiceNumber;
        public String date;

        public String getDate() {
            return date;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public void setVoidIndicator(int voidIndicator) {
        }
    }

    /**
     * One credit-sale row of the credit section; docNum is kept as text and printed as read.
     */
    public class CreditInvoice {
        public String customerCode;
        public String customerName;
        public double amount;
        public String docNum;

        public String getCustomerCode() {
            return customerCode;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getDocNum() {
            return docNum;
        }

        public double getAmount() {
            return amount;
        }

        public void setCustomerCode(String customerCode) {
            this.customerCode = customerCode;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public void setDocNum(String docNum) {
            this.docNum = docNum;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }

    /**
     * Brand line whose qty and value stay as the cursor's strings; appendBrandSummary parses them
     * with Double.parseDouble, so a value that is not a number throws there and ends the brand
     * section early.
     */
    public class BrandSummary {
        public String description;
        public String qty;
        public String value;

        public String getDescription() {
            return description;
        }

        public String getQty() {
            return qty;
        }

        public String getValue() {
            return value;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Appends the cash-sales, credit-sales, collections, totals and call-summary sections, using
     * the fields and lists set by generateReport and appendHeader. Each section is built in its
     * own StringBuilder and added only when it has rows, so an empty section leaves no heading. An
     * exception is logged and the builder is returned with whatever was appended before it.
     */
    public final StringBuilder appendSalesDetails(StringBuilder sbOutput) {
        try {
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            StringBuilder sbAR = new StringBuilder();
            StringBuilder sbCash = new StringBuilder();
            StringBuilder sbAccount = new StringBuilder();
            // Set when the cash section has numbered or on-account rows; it gates the total and
            // rule lines there and is recomputed for the collections section.
            boolean haveAr = false;

            // Per-row amounts, reset for each invoice in both passes. The total* sums cover only
            // the numbered rows of the first pass, and they feed both the cash-section TOTAL line
            // and the TOTAL COLLECTION block.
            double cashPayment = 0;
            double cdrPayment = 0;
            double pdPayment = 0;
            double totalcashPayment = 0;
            double totalcdrPayment = 0;
            double totalpdPayment = 0;
            double totalPayment = 0;
            param.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            // get total cash payment
            for (int i = 0; i < arInvoices.size(); i++) {
                int transactionKey = arInvoices.get(i).getTransactionKey();
                String prefix = arInvoices.get(i).getInvoicePrefix();
                // Rows with a null, empty or all-space prefix take the on-account branch; trim()
                // alone would throw on null, so the null test must stay first.
                if (prefix != null && !prefix.equalsIgnoreCase("") && prefix.trim().length() > 0) {
                    int docNum = arInvoices.get(i).getDocumentNumber();
                    // Reformats the stored invoice date as dd/MM/yyyy with an English locale,
                    // whatever the device locale is.
                    String transactionDate = InputFormatter.formatDate(arInvoices.get(i).getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                    double amountPaid = arInvoices.get(i).getAmountPaid();
                    // Receipt label, for example prefix AR and number 15 give AR-15.
                    String arNo = prefix + "-" + docNum;
                    cashPayment = 0;
                    pdPayment = 0;
                    cdrPayment = 0;
                    // Scans every payment for this transaction key. A matching payment overwrites
                    // the amount for its column instead of adding to it, so two cash payments of
                    // 30 and 20 show 20, the later one in list order.
                    for (int j = 0; j < payments.size(); j++) {
                        if (transactionKey == payments.get(j).getTransactionKey()) {
                            // A type-2 payment with a null indicator makes equalsIgnoreCase throw,
                            // and the catch at the end of the method then ends the whole report
                            // body.
                            if (payments.get(j).getTypeCode() == 1 || payments.get(j).getTypeCode() == 3) {
                                cashPayment = payments.get(j).getAmount();
                            } else if (payments.get(j).getTypeCode() == 2 && payments.get(j).getPaymentIndicator().equalsIgnoreCase("C")) {
                                cdrPayment = payments.get(j).getAmount();
                            } else if (payments.get(j).getTypeCode() == 2 && payments.get(j).getPaymentIndicator().equalsIgnoreCase("P")) {
                                pdPayment = payments.get(j).getAmount();
                            }
                        }
                    }
                    // Caps cash at the invoice's paid amount. When amountPaid is negative, a cash
                    // amount at or below it is replaced: with -50, cash -80 becomes -50 while -30
                    // stays. When amountPaid is positive, cash above it is replaced: with 100,
                    // cash 120 becomes 100.
                    if (amountPaid < 0) {
                        if (!(cashPayment > amountPaid)) {
                            cashPayment = amountPaid;
                        }
                    } else {
                        if (cashPayment > amountPaid) {
                            cashPayment = amountPaid;
                        }
                    }
                    // PD and CDR are compared with the magnitude of amountPaid but replaced by its
                    // signed value: with amountPaid -50 and PD 60 the column shows -50, and with
                    // amountPaid 100 and PD 120 it shows 100.
                    if (pdPayment > Math.abs(amountPaid)) {
                        pdPayment = amountPaid;

                    }

                    if (cdrPayment > Math.abs(amountPaid)) {
                        cdrPayment = amountPaid;

                    }
                    // The total column adds amountPaid itself, not the three clamped columns, so
                    // an invoice paid 100 with cash 40 and no cheques shows TOTAL AMT 100.
                    totalcashPayment = totalcashPayment + cashPayment;
                    totalpdPayment = totalpdPayment + pdPayment;
                    totalPayment = totalPayment + amountPaid;
                    totalcdrPayment = totalcdrPayment + cdrPayment;
                    // Widths 13, 11, 13, 13, 12 and 13 with single spaces match the column heading
                    // and dash rule printed when sbCash goes into sbOutput.
                    sbAR.append(InputFormatter.padField(arNo, 13, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(transactionDate, 11, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(cashPayment), 13, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(cdrPayment), 13, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(pdPayment), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(amountPaid), 13, 'L') + newline);


                } else {
                    double amountPaid = 0;
                    cashPayment = 0;
                    pdPayment = 0;
                    cdrPayment = 0;
                    for (int j = 0; j < payments.size(); j++) {
                        if (transactionKey == payments.get(j).getTransactionKey()) {
                            if (payments.get(j).getTypeCode() == 1 || payments.get(j).getTypeCode() == 3) {

                                cashPayment = payments.get(j).getAmount();
                            } else if (payments.get(j).getTypeCode() == 2 && payments.get(j).getPaymentIndicator().equalsIgnoreCase("C")) {

                                cdrPayment = payments.get(j).getAmount();
                            } else if (payments.get(j).getTypeCode() == 2 && payments.get(j).getPaymentIndicator().equalsIgnoreCase("P")) {

                                pdPayment = payments.get(j).getAmount();
                            }


                            amountPaid = payments.get(j).getAmount();
                        }
                    }


                    // on-account rows print zero amounts and are not added to the totals
                    sbAccount.append(InputFormatter.repeat(" ", 26) + InputFormatter.padField(InputFormatter.formatAmount(0), 13, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(0), 13, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(0), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(0), 13, 'L') + newline);
                }

            }
            // Numbered rows take precedence: when there is at least one, this pass's on-account
            // rows are left out, and the ON ACCOUNT block appears only when no prefixed invoice
            // was found.
            if (!sbAR.toString().equalsIgnoreCase("")) {


                haveAr = true;
                sbCash.append(sbAR.toString());


            } else if (!sbAccount.toString().equalsIgnoreCase("")) {
                // The ON ACCOUNT heading carries today's date rather than an invoice date.
                String repDate = InputFormatter.currentDate("dd/MM/yyyy");
                sbCash.append(newline + InputFormatter.padField("ON ACCOUNT", 10, 'R') + InputFormatter.spaces(3) + InputFormatter.padField(repDate, 12, 'R') + InputFormatter.spaces(1) + newline);
                sbCash.append(sbAccount.toString());
                haveAr = true;
            }
            if (haveAr) {
                // The 26-space indent covers the 13-wide number column, the 11-wide date column
                // and their two separating spaces, so the dashes sit under the four amount
                // columns.
                sbCash.append(InputFormatter.spaces(26) + InputFormatter.repeat("-", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 13) + newline);

                // TOTAL is indented 14 and padded to 11 so it lands in the date column.
                sbCash.append(InputFormatter.spaces(14) + InputFormatter.padField("TOTAL", 11, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(totalcashPayment), 13, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(totalcdrPayment), 13, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(totalpdPayment), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(totalPayment), 13, 'L') + newline);
            }

            StringBuilder sbVoid = new StringBuilder();
            // Void rows come from the type-2 list loaded in appendHeader and use the same 13 and
            // 11 widths as invoice rows.
            for (int i = 0; i < voidInvoices.size(); i++) {
                String cardNumber = voidInvoices.get(i).getInvoiceNumber();
                String date = InputFormatter.formatDate(voidInvoices.get(i).getDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                sbVoid.append(InputFormatter.padField(cardNumber, 13, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(date, 11, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("*******VOID********", 25, 'R') + newline);

            }
            // When voids exist, the void block with its own heading and = rule closes the cash
            // section; otherwise the = rule under the amount totals closes it, and with neither
            // nothing is added.
            if (!sbVoid.toString().equalsIgnoreCase("")) {
                sbCash.append(newline + newline);

                sbCash.append(InputFormatter.padField("INVOICE NO.", 13, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("INVOICE DT.", 11, 'R') + newline);
                sbCash.append(InputFormatter.repeat("-", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 11) + newline);
                sbCash.append(sbVoid.toString());
                sbCash.append(InputFormatter.repeat("=", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("=",13) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 19) + newline + newline + newline);
            } else if (haveAr) {

                sbCash.append(InputFormatter.spaces(26) + InputFormatter.repeat("=", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 13) + newline + newline + newline);

            }
            // The whole cash section, its summary included, is skipped when sbCash is empty, so
            // cash totals with no invoice rows or voids print only in the TOTAL SALES SUMMARY
            // block below.
            if (!sbCash.toString().equalsIgnoreCase("")) {
                sbOutput.append(InputFormatter.padField("CASH SALES", 40, 'R') + newline);
                sbOutput.append(InputFormatter.repeat("-", 18) + newline);
                sbOutput.append(InputFormatter.padField("INVOICE NO.", 13, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("INVOICE DT.", 11, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("Cash", 13, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("CDR CHQ", 13, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("PD CHQ", 12, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("TOTAL AMT", 13, 'R') + newline);
                sbOutput.append(InputFormatter.repeat("-", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 11) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 13) + newline);
                sbOutput.append(sbCash.toString());
                sbOutput.append("CASH SALES SUMMARY" + newline);
                sbOutput.append(InputFormatter.repeat("-", 25) + newline);
                sbOutput.append(InputFormatter.padField("SALES     = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(cashSales), 10, 'L') + newline);
                sbOutput.append(InputFormatter.padField("RETURNS   = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(cashReturns), 10, 'L') + newline);
                // Net cash sales are sales minus returns, for example 800 and 50 give 750.
                sbOutput.append(InputFormatter.padField("NET SALES = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(cashSales - cashReturns), 10, 'L') + newline + newline);
            }
            int ctCredit = creditInvoices.size();
            StringBuilder sbArDetails = new StringBuilder();
            boolean bIsAr = false;

            // bIsAr turns true only when at least one credit invoice exists, and it alone decides
            // whether the credit section is built.
            if (ctCredit > 0) {
                for (int i = 0; i < creditInvoices.size(); i++) {
                    bIsAr = true;
                    sbArDetails.append(InputFormatter.padField(creditInvoices.get(i).getCustomerCode(), 15, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(creditInvoices.get(i).getCustomerName(), 27, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(creditInvoices.get(i).getDocNum(), 15, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(creditInvoices.get(i).getAmount()), 15, 'R') + newline);
                }
            }
            StringBuilder sbCreditSales = new StringBuilder();

            if (bIsAr) {

                sbCreditSales.append(newline + InputFormatter.padField("CREDIT SALES", 20, 'R') + newline);
                sbCreditSales.append(InputFormatter.repeat("-", 16) + newline);
                sbCreditSales.append(InputFormatter.padField("CUSTOMER CODE", 15, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("CUSTOMER NAME", 27, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("INVOICE NO.", 15, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("INVOICE AMOUNT", 15, 'R') + newline);
                sbCreditSales.append(InputFormatter.repeat("-", 15) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 27) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 15) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 15) + newline);
                sbCreditSales.append(sbArDetails.toString() + newline);
                sbCreditSales.append(InputFormatter.spaces(60) + InputFormatter.repeat("-", 15) + newline);
                // Total prints creditSales minus creditReturns from the totals query, not the sum
                // of the listed invoice amounts: 500 and 50 show 450 whatever the rows add up to.
                sbCreditSales.append(InputFormatter.repeat(" ", 60) + InputFormatter.padField("Total = ", 9, 'R') + InputFormatter.padField(InputFormatter.formatAmount(creditSales - creditReturns), 8, 'R') + newline);
                sbCreditSales.append(InputFormatter.spaces(59) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 15) + newline);
                sbCreditSales.append(InputFormatter.padField("CREDIT SALES SUMMARY", 22, 'R') + newline);
                sbCreditSales.append(InputFormatter.repeat("-", 30) + newline);
                sbCreditSales.append(InputFormatter.padField("SALES = ", 13, 'R') + InputFormatter.padField(InputFormatter.formatAmount(creditSales), 15, 'R') + newline);
                sbCreditSales.append(InputFormatter.padField("RETURNS = ", 13, 'R') + InputFormatter.padField(InputFormatter.formatAmount(creditReturns), 15, 'R') + newline);
                sbCreditSales.append(InputFormatter.padField("NET SALES = ", 13, 'R') + InputFormatter.padField(InputFormatter.formatAmount(creditSales - creditReturns), 15, 'R') + newline);

            }
            // Totals for the collections section; unlike the cash pass, on-account rows add to
            // them too.
            double totalCashOnAccount = 0;
            double totalCdrOnAccount = 0;
            double totalPdOnAccount = 0;
            double totalAmountOnAccount = 0;
            // Replaces arInvoices with today's invoices for the route key, so this pass reads a
            // different list; the cash-pass totals are already fixed by now.
            loadTodayInvoices();
            StringBuilder sbCollection = new StringBuilder();
            StringBuilder sbCollectionAccount = new StringBuilder();
            for (int i = 0; i < arInvoices.size(); i++) {
                int transactionKey = arInvoices.get(i).getTransactionKey();
                String prefix = arInvoices.get(i).getInvoicePrefix();
                if (prefix != null && !prefix.equalsIgnoreCase("") && prefix.trim().length() > 0) {


                    int docNum = arInvoices.get(i).getDocumentNumber();
                    String transactionDate = InputFormatter.formatDate(arInvoices.get(i).getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                    String arNo = prefix + "-" + docNum;
                    // amountPaid stays 0 unless at least one payment matches the key, so an
                    // invoice with no payments adds nothing to any total.
                    double amountPaid = 0;
                    cashPayment = 0;
                    pdPayment = 0;
                    cdrPayment = 0;
                    for (int j = 0; j < payments.size(); j++) {
                        if (transactionKey == payments.get(j).getTransactionKey()) {
                            amountPaid = arInvoices.get(i).getAmountPaid();
                            if (payments.get(j).getTypeCode() == 1 || payments.get(j).getTypeCode() == 3) {
                                cashPayment = payments.get(j).getAmount();
                            } else if (payments.get(j).getTypeCode() == 2 && payments.get(j).getPaymentIndicator().equalsIgnoreCase("C")) {
                                cdrPayment = payments.get(j).getAmount();
                            } else if (payments.get(j).getTypeCode() == 2 && payments.get(j).getPaymentIndicator().equalsIgnoreCase("P")) {
                                pdPayment = payments.get(j).getAmount();
                            }
                        }
                    }
                    // Only an upper cap here, without the cash pass's negative branch: with
                    // amountPaid -50, cash -30 becomes -50 while cash -80 stays -80.
                    if (cashPayment > amountPaid) {
                        cashPayment = amountPaid;
                    }
                    // Same magnitude test and signed replacement as in the cash pass.
                    if (pdPayment > Math.abs(amountPaid)) {
                        pdPayment = amountPaid;
                    }

                    if (cdrPayment > Math.abs(amountPaid)) {
                        cdrPayment = amountPaid;
                    }
                    totalCashOnAccount = totalCashOnAccount + cashPayment;
                    totalCdrOnAccount = totalCdrOnAccount + cdrPayment;
                    totalPdOnAccount = totalPdOnAccount + pdPayment;
                    totalAmountOnAccount = totalAmountOnAccount + amountPaid;

                    // Collections rows use widths 13, 10 and four 12-wide amounts, narrower than
                    // the cash section's columns.
                    sbCollection.append(InputFormatter.padField(arNo, 13, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(transactionDate, 10, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(cashPayment), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(cdrPayment), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(pdPayment), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(amountPaid), 12, 'L') + newline);
                } else {
                    // Unlike the cash pass, on-account rows here print the invoice date and their
                    // real, uncapped amounts, and feed the totals.
                    String transactionDate = InputFormatter.formatDate(arInvoices.get(i).getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                    cashPayment = 0;
                    pdPayment = 0;
                    cdrPayment = 0;
                    double amountPaid = 0;
                    for (int j = 0; j < payments.size(); j++) {
                        if (transactionKey == payments.get(j).getTransactionKey()) {
                            if (payments.get(j).getTypeCode() == 1 || payments.get(j).getTypeCode() == 3) {
                                cashPayment = payments.get(j).getAmount();
                            } else if (payments.get(j).getTypeCode() == 2 && payments.get(j).getPaymentIndicator().equalsIgnoreCase("C")) {
                                cdrPayment = payments.get(j).getAmount();
                            } else if (payments.get(j).getTypeCode() == 2 && payments.get(j).getPaymentIndicator().equalsIgnoreCase("P")) {
                                pdPayment = payments.get(j).getAmount();
                            }
                            // Set from the invoice only when a payment matches, as in the numbered
                            // branch.
                            amountPaid = arInvoices.get(i).getAmountPaid();
                        }
                    }
                    totalCashOnAccount = totalCashOnAccount + cashPayment;
                    totalCdrOnAccount = totalCdrOnAccount + cdrPayment;
                    totalPdOnAccount = totalPdOnAccount + pdPayment;
                    totalAmountOnAccount = totalAmountOnAccount + amountPaid;
                    sbCollectionAccount.append(InputFormatter.repeat(" ", 14) + InputFormatter.padField(transactionDate, 10, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(cashPayment), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(cdrPayment), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(pdPayment), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(amountPaid), 12, 'L') + newline);

                }
            }
            // This replaces voidInvoices with the second void query, its rows (12/12 column
            // widths) on their own.
            loadVoidCardInvoices();
            // The builder is reused for the type-3 voids just loaded.
            sbVoid = new StringBuilder();
            for (int i = 0; i < voidInvoices.size(); i++) {
                String cardNumber = voidInvoices.get(i).getInvoiceNumber();
                String date = InputFormatter.formatDate(voidInvoices.get(i).getDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                sbVoid.append(InputFormatter.padField(cardNumber, 12, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(date, 12, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("*******VOID********", 25, 'R') + newline);

            }
            if (sbCollection.toString().equalsIgnoreCase("")) {
                sbCollection = new StringBuilder();
            }
            // haveAr is recomputed from the numbered collection rows, so the cash-section value
            // does not carry over.
            if (!sbCollection.toString().equalsIgnoreCase("")) {
                haveAr = true;
            } else {
                haveAr = false;
            }
            // Here on-account rows follow the numbered rows under their own heading instead of
            // replacing them.
            if (!sbCollectionAccount.toString().equalsIgnoreCase("")) {
                sbCollection.append(InputFormatter.padField("ON ACCOUNT", 15, 'R') + newline);
                sbCollection.append(sbCollectionAccount.toString());
                haveAr = true;
            }
            StringBuilder sbOnAccount = new StringBuilder();
            if (haveAr) {

                // The 14-space indent skips the receipt-number column and its space; the first
                // dash run covers the 10-wide date column where TOTAL is printed.
                sbOnAccount.append(sbCollection.toString() + InputFormatter.spaces(14) + InputFormatter.repeat("-", 10) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + newline);
                sbOnAccount.append(InputFormatter.spaces(14) + InputFormatter.padField("TOTAL", 10, 'R') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(totalCashOnAccount), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(totalCdrOnAccount), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(totalPdOnAccount), 12, 'L') + InputFormatter.spaces(1) + InputFormatter.padField(InputFormatter.formatAmount(totalAmountOnAccount), 12, 'L') + newline + newline);
                sbOnAccount.append(InputFormatter.spaces(14) + InputFormatter.repeat("=", 10) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 12) + newline + newline);
            }

            // Voids are added to sbOnAccount even when haveAr is false, but sbOnAccount reaches
            // the output only inside the haveAr block below, so voids with no collection rows are
            // not printed.
            if (!sbVoid.toString().equalsIgnoreCase("")) {
                sbOnAccount.append(InputFormatter.padField("AR NO.", 10, 'R') + InputFormatter.spaces(7) + InputFormatter.padField("AR DT.", 10, 'R') + newline);
                sbOnAccount.append(InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + newline);
                sbOnAccount.append(sbVoid.toString() + newline);
                sbOnAccount.append(InputFormatter.repeat("=", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("=", 19) + newline);
            }
            // COLLECTIONS is appended to sbCreditSales so it prints after any credit section.
            if (haveAr) {
                sbCreditSales.append(newline + InputFormatter.padField("COLLECTIONS", 15, 'R') + newline);
                sbCreditSales.append(InputFormatter.repeat("-", 15) + newline);
                sbCreditSales.append(InputFormatter.padField("RECEIPT NO.", 13, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("RECEIPT DT.", 10, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("CASH", 12, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("CUR CHQ", 12, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("PD CHQ", 12, 'R') + InputFormatter.spaces(1) + InputFormatter.padField("TOTAL AMT", 12, 'R') + newline);
                sbCreditSales.append(InputFormatter.repeat("-", 13) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 10) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + InputFormatter.spaces(1) + InputFormatter.repeat("-", 12) + newline);
                sbCreditSales.append(sbOnAccount.toString() + newline);
            }


            sbOutput.append(sbCreditSales.toString());
            sbOutput.append(InputFormatter.padField("TOTAL COLLECTION", 20, 'R') + InputFormatter.repeat(" ", 15) + InputFormatter.padField("TOTAL SALES SUMMARY", 20, 'R') + newline);
            sbOutput.append(InputFormatter.repeat("-", 20) + InputFormatter.repeat(" ", 15) + InputFormatter.repeat("-", 20) + newline);

            // The TOTAL COLLECTION column uses the cash-pass totals from the first invoice list,
            // while the sales column combines cash and credit: sales of 800 and 500 print SALE
            // 1300.
            sbOutput.append(InputFormatter.padField("CASH   = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(totalcashPayment), 10, 'L') + InputFormatter.repeat(" ", 15) + InputFormatter.padField("SALE     = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(cashSales + creditSales), 10, 'L') + newline);
            sbOutput.append(InputFormatter.padField("CHEQUE = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(totalcdrPayment), 10, 'L') + InputFormatter.repeat(" ", 15) + InputFormatter.padField("RETURNS  = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(cashReturns + creditReturns), 10, 'L') + newline);
            sbOutput.append(InputFormatter.padField("PDC    = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(totalpdPayment), 10, 'L') + InputFormatter.repeat(" ", 15) + InputFormatter.padField("NET SALE = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(cashSales + creditSales - (cashReturns + creditReturns)), 10, 'L') + newline);
            // This TOTAL adds the three payment columns rather than amountPaid, so it can differ
            // from the cash section's TOTAL AMT after capping.
            sbOutput.append(InputFormatter.padField("TOTAL  = ", 10, 'R') + InputFormatter.padField(InputFormatter.formatAmount(totalcashPayment + totalcdrPayment + totalpdPayment), 10, 'L') + newline);
            double totalCalls = 0;
            double productiveCalls = 0;
            double attendedCalls = 0;
            // Clears the earlier RouteKey entry so the template receives only the week and day
            // placeholders.
            param.clear();
            Cursor rsTmp;
            param.put("\\?SequenceWeek", Integer.toString(RouteSession.getSequenceWeek()));
            param.put("\\?SequenceDay", Integer.toString(RouteSession.getSequenceDay()));
            String qryName = "clsEndOfDayReport_TotalCalls";
            String query = app.dbHelper.getTemplate(qryName, param);
            if (!query.equals("")) {
                totalCalls = app.dbHelper.toDouble(query);
            }
            // Attended and productive calls are counted by stepping through the rows of their
            // queries; an empty query string or no rows gives 0.
            qryName = "clsEndOfDayReport_AttendedCalls";
            query = app.dbHelper.getQuery(qryName);
            rsTmp = null;
            if (!query.equals("")) {
                rsTmp = app.dbHelper.query(query, null);
            }
            if (rsTmp != null) {
                if (rsTmp.moveToFirst()) {
                    do
                        ++attendedCalls;
                    while (rsTmp.moveToNext());
                }
                rsTmp.close();
            }
            qryName = "clsEndOfDayReport_ProductiveCalls";
            query = app.dbHelper.getQuery(qryName);
            rsTmp = null;
            if (!query.equals("")) {
                rsTmp = app.dbHelper.query(query, null);
            }
            if (rsTmp != null) {
                if (rsTmp.moveToFirst()) {
                    do
                        ++productiveCalls;
                    while (rsTmp.moveToNext());
                }
                rsTmp.close();
            }
            sbOutput.append(newline + newline);
            sbOutput.append("CALL SUMMARY" + newline);
            sbOutput.append(InputFormatter.repeat("-", 12) + newline);
            sbOutput.append(InputFormatter.padField("Total Calls   = ", 20, 'R') + totalCalls + newline);
            sbOutput.append(InputFormatter.padField("Productive    = ", 20, 'R') + productiveCalls + newline);
            // UnProductive is attended minus productive, not total minus productive, so 25 total,
            // 20 attended and 15 productive print 5.0.
            sbOutput.append(InputFormatter.padField("UnProductive  = ", 20, 'R') + (attendedCalls - productiveCalls) + newline);
            // Zero attended calls print 0.0. For example, 15 of 20 gives 75.0. The call counts are
            // doubles and print as, for example, 20.0.
            sbOutput.append(InputFormatter.padField("% Productive  = ", 20, 'R') + (attendedCalls != 0 ? InputFormatter.roundTo((productiveCalls * 100) / attendedCalls, 2) : 0.0) + newline + newline);
            sbOutput.append(newline);
            sbOutput.append(newline);
            sbOutput.append(newline);
            sbOutput.append(newline);
            // Two 30-wide rules 10 spaces apart; Salesman Signature plus 22 spaces is 40
            // characters, so Received by starts under the second rule.
            sbOutput.append(InputFormatter.repeat("-", 30) + InputFormatter.repeat(" ", 10) + InputFormatter.repeat("-", 30) + newline);
            sbOutput.append("Salesman Signature" + InputFormatter.repeat(" ", 22) + "Received by" + newline);
            sbOutput.append(InputFormatter.repeat(" ", 80) + newline + newline);

        } catch (Exception exception) {
            // Logged under the tag generateEODDetails; the partial text stays in sbOutput and is
            // returned.
            ErrorLogger.logError("generateEODDetails", exception, EndOfDayReport3.class.getSimpleName());
        }
        return sbOutput;
    }

    /**
     * Appends the title, salesman lines and month-to-date quota line, then loads the figures and
     * lists the later sections read: the cash and credit sales and return totals and the invoice,
     * payment, void, credit and brand lists. An exception stops the loading at that point, so
     * later sections see only what was loaded before it.
     */
    public final StringBuilder appendHeader(StringBuilder sbOutput) {
        try {


            // The header date is ddMMyyyy, without the slashes used in the other sections.
            String repDate = InputFormatter.currentDate("ddMMyyyy");
            sbOutput.append("DAILY SALES ACTIVITY REPORT" + newline);
            sbOutput.append(InputFormatter.repeat("-", 80) + newline);
            sbOutput.append(InputFormatter.padField("Date      : " + repDate, 70, 'R') + newline);
            sbOutput.append(InputFormatter.padField("Sales Man : " + SalesmanDao.getSalesmanName(), 70, 'R') + newline);
            sbOutput.append(InputFormatter.padField(("Sales Code: " + SalesmanDao.getSalesmanCode()), 70, 'R') + newline);

            QuotaQuery quotaQuery = new QuotaQuery(context);
            Cursor rs;
            double goalMonthly = 0.0;
            double achievedMonthly = 0.0;
            double balanceDue = 0.0;
            double totalachieved;
            double achievementPer;
            // Only the first row of the quota and balance cursors is read; a null or empty cursor
            // leaves the figure at 0.0.
            rs = quotaQuery.getQuotaCursor();
            if (rs != null) {
                if (rs.moveToFirst()) {
                    // Rounded to the currency's decimal places; the doubles are concatenated
                    // directly, so a goal of 1000 prints as 1000.0.
                    goalMonthly = InputFormatter.roundTo(rs.getDouble(rs.getColumnIndex("QuotaGoalMonthly")), CurrencySettings.getDecimalPlaces());
                    achievedMonthly = InputFormatter.roundTo(rs.getDouble(rs.getColumnIndex("QuotaAchievedMonthly")), CurrencySettings.getDecimalPlaces());
                }
                rs.close();
            }

            rs = quotaQuery.getBalanceCursor();
            if (rs != null) {
                if (rs.moveToFirst()) {
                    balanceDue = InputFormatter.roundTo(rs.getDouble(rs.getColumnIndex("BalanceDueAmount")), CurrencySettings.getDecimalPlaces());

                }
                rs.close();
            }
            // MTD Achieved adds the balance due to the achieved amount, and the percentage uses
            // that sum: goal 1000, achieved 600 and balance 150 give 750.0 and 75.0.
            totalachieved = achievedMonthly + balanceDue;
            achievementPer = 0;
            // A zero goal skips the division and leaves 0.0.
            if (goalMonthly != 0) {
                achievementPer = InputFormatter.roundTo((totalachieved * 100) / goalMonthly, 2);
            }
            sbOutput.append(InputFormatter.repeat("-", 80) + newline);
            // Three 25-wide fields separated by two spaces.
            sbOutput.append(InputFormatter.padField("MTD Goal: " + goalMonthly, 25, 'R') + "  " + InputFormatter.padField("MTD Achieved: " + totalachieved, 25, 'R') + "  " + InputFormatter.padField("% Achievement: " + achievementPer, 25, 'R') + newline);
            sbOutput.append(InputFormatter.repeat("-", 80) + newline + newline);

            // getTotals(1) fills the credit fields and getTotals(0) the cash fields; in both,
            // TOTALCREDITSALES becomes returns and TOTALDEBITSALES becomes sales.
            rs = db.getTotals(1);

            if (rs != null && rs.moveToFirst()) {

                creditReturns = rs.getDouble(rs.getColumnIndex("TOTALCREDITSALES"));
                creditSales = rs.getDouble(rs.getColumnIndex("TOTALDEBITSALES"));


            }
            // Closed in a separate test because a non-null cursor with no row still needs closing.
            if (rs != null) {
                rs.close();
            }
            rs = db.getTotals(0);

            if (rs != null && rs.moveToFirst()) {

                cashReturns = rs.getDouble(rs.getColumnIndex("TOTALCREDITSALES"));
                cashSales = rs.getDouble(rs.getColumnIndex("TOTALDEBITSALES"));


            }

            if (rs != null) {
                rs.close();
            }
            // These must run after db is set and before appendSalesDetails. loadArInvoices,
            // loadPaymentDetails, loadCreditInvoices and loadBrandSales append without clearing,
            // so they rely on the fresh lists from generateReport.
            loadArInvoices();
            loadPaymentDetails();
            loadVoidInvoices();
            loadCreditInvoices();
            loadBrandSales();

        } catch (Exception exception) {
            // Logged under generateEODHeader; the lists keep whatever was loaded before the
            // failure.
            ErrorLogger.logError("generateEODHeader", exception, EndOfDayReport3.class.getSimpleName());
        }
        return sbOutput;
    }

    /**
     * Entry point: binds the context, creates the data access object, casts the application
     * context and starts with fresh lists. It then runs the three append steps on one builder,
     * writes the text to EndDayReport.txt and returns it.
     */
    public String generateReport(Context ctx) {
        StringBuilder sbOutput = new StringBuilder();
        try {


            this.context = ctx;
            db = new CollectionDao(context);
            // If the application object is not that class the cast throws, and the catch below
            // returns the still-empty text.
            app = (XnappPreSalesMain) this.context.getApplicationContext();
            // New lists on every call keep rows from an earlier run on the same instance out of
            // this report.
            arInvoices = new ArrayList<ArInvoice>();
            payments = new ArrayList<PaymentDetail>();
            creditInvoices = new ArrayList<CreditInvoice>();
            voidInvoices = new ArrayList<VoidInvoice>();
            brandSales = new ArrayList<BrandSummary>();


            // Each step returns the builder it was given, so the reassignment keeps the same
            // object; a step that fails still returns it, and the next step runs.
            sbOutput = appendHeader(sbOutput);
            sbOutput = appendSalesDetails(sbOutput);
            sbOutput = appendBrandSummary(sbOutput);

            // Reached even after a failing step, since each step catches its own exceptions, so a
            // partial report is still written.
            InputFormatter.writeTextFile(sbOutput.toString(), "EndDayReport.txt");
        } catch (Exception exception) {
            ErrorLogger.logError("generateEODReport", exception, EndOfDayReport3.class.getSimpleName());
        }
        // After a setup or write failure, the text built so far is still returned.
        return sbOutput.toString();
    }


    /**
     * Appends one ArInvoice per row of getArInvoices, read by the upper-case column names.
     */
    public void loadArInvoices() {
        try {
            Cursor result = db.getArInvoices();
            if (result != null) {
                // moveToFirst returns false on an empty cursor, which skips the do-while, so no
                // row is read before checking.
                if (result.moveToFirst()) {
                    do {
                        ArInvoice inv = new ArInvoice();
                        inv.setTransactionKey(result.getInt(result.getColumnIndex("TRANSACTIONKEY")));
                        inv.setDocumentNumber(result.getInt(result.getColumnIndex("INVOICENUMBER")));
                        inv.setInvoiceDate(result.getString(result.getColumnIndex("INVOICEDATE")));
                        inv.setInvoicePrefix(result.getString(result.getColumnIndex("INVOICEPREFIX")));
                        inv.setAmountPaid(result.getDouble(result.getColumnIndex("AMOUNTPAID")));
                        arInvoices.add(inv);
                    } while (result.moveToNext());
                }
                result.close();
            }
        } catch (Exception e) {
            // Logged under getARList; rows added before the failure stay in the list.
            ErrorLogger.logError("getARList", e, EndOfDayReport3.class.getSimpleName());
        }
    }

    /**
     * Appends the brand-wise page: print date, route and salesman lines, one row per brand, a
     * TOTAL row of the parsed quantities and values, and the company sign-off. A qty or value that
     * fails to parse stops the method at that row, and the earlier rows stay without the total.
     */
    public StringBuilder appendBrandSummary(StringBuilder sbOutput) {
        try {
            sbOutput.append(newline);
            sbOutput.append(InputFormatter.padField("Brandwise Sales Summary", 70, 'R') + newline);
            sbOutput.append(InputFormatter.repeat("-", 24) + newline);
            // No newline follows the date, so the Route text continues on the same line after the
            // 36-character date part.
            sbOutput.append(InputFormatter.padField("Print Date: ", 11, 'R') + InputFormatter.padField(InputFormatter.currentDate("dd/MM/yyyy"), 25, 'R'));
            sbOutput.append(InputFormatter.padField("Route: " + RouteInfo.getRouteCode() + "-" + RouteInfo.getRouteName(), 40, 'R') + newline);

            sbOutput.append(InputFormatter.padField("Salesman: " + SalesmanDao.getSalesmanCode() + "-" + SalesmanDao.getSalesmanName(), 80, 'R') + newline + newline + newline);
            sbOutput.append(InputFormatter.padField("BRAND", 32, 'R') + InputFormatter.spaces(2) + InputFormatter.padField("QTY", 10, 'R') + InputFormatter.spaces(2) + InputFormatter.padField("VALUE", 10, 'R') + newline);
            sbOutput.append(InputFormatter.repeat("-", 32) + InputFormatter.spaces(2) + InputFormatter.repeat("-", 10) + InputFormatter.spaces(2) + InputFormatter.repeat("-", 10) + newline);

            double tqty = 0, tvalue = 0;
            for (int i = 0; i < brandSales.size(); i++) {
                // Quantities go through the same amount formatter as values.
                sbOutput.append(InputFormatter.padField((brandSales.get(i).getDescription()), 32, 'R') + InputFormatter.spaces(2) + InputFormatter.padField(InputFormatter.formatAmount(Double.parseDouble(brandSales.get(i).getQty())), 10, 'R') + InputFormatter.spaces(2) + InputFormatter.padField(InputFormatter.formatAmount(Double.parseDouble(brandSales.get(i).getValue())), 10, 'R') + newline);
                // Each string is parsed again for the totals, for example qty 3 and 2.5 total 5.5.
                tqty += Double.parseDouble(brandSales.get(i).getQty());
                tvalue += Double.parseDouble(brandSales.get(i).getValue());
            }
            // 56 is the 32, 10 and 10 column widths plus the two 2-space gaps.
            sbOutput.append(InputFormatter.repeat("-", 56) + newline);
            sbOutput.append(InputFormatter.padField("TOTAL", 32, 'R') + InputFormatter.spaces(2) + InputFormatter.padField(String.valueOf(InputFormatter.formatAmount(tqty)), 10, 'R') + InputFormatter.spaces(2) + InputFormatter.padField(String.valueOf(InputFormatter.formatAmount(tvalue)), 10, 'R') + newline);
            sbOutput.append(InputFormatter.repeat("-", 56) + newline + newline + newline);
            sbOutput.append(InputFormatter.repeat("-", 80) + newline);
            sbOutput.append(InputFormatter.padField("For " + AppSettings.getCompanyName(), 80, 'R') + newline);
            sbOutput.append(InputFormatter.repeat("-", 80) + newline);
            sbOutput.append(newline + newline + newline + newline);
        } catch (Exception e) {
            ErrorLogger.logError("getBrandSummarydata", e, EndOfDayReport3.class.getSimpleName());
        }

        return sbOutput;
    }

    /**
     * Appends brand rows, keeping QTY and VALUE as the cursor's strings; a null column is stored
     * as null and throws later in appendBrandSummary's parse.
     */
    public void loadBrandSales() {
        try {
            Cursor result = db.getBrandSales();
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        BrandSummary inv = new BrandSummary();
                        inv.setDescription(result.getString(result.getColumnIndex("CategoryDescription")));
                        inv.setQty(result.getString(result.getColumnIndex("QTY")));
                        inv.setValue(result.getString(result.getColumnIndex("VALUE")));
                        brandSales.add(inv);
                    } while (result.moveToNext());
                }
                result.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("getBrandingList", e, EndOfDayReport3.class.getSimpleName());
        }
    }

    /**
     * Appends one PaymentDetail per row; the indicator is kept as text for the case-insensitive C
     * and P tests.
     */
    public void loadPaymentDetails() {
        try {

            Cursor result = db.getPaymentDetails();
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        PaymentDetail pay = new PaymentDetail();
                        pay.setTransactionKey(result.getInt(result.getColumnIndex("TRANSACTIONKEY")));
                        pay.setTypeCode(result.getInt(result.getColumnIndex("TYPECODE")));
                        pay.setPaymentIndicator(result.getString(result.getColumnIndex("PAYMENTINDICATOR")));
                        pay.setAmount(result.getDouble(result.getColumnIndex("AMOUNT")));
                        payments.add(pay);
                    } while (result.moveToNext());
                }
                result.close();
            }
        } catch (Exception e) {
            // Logged under the getCCDList tag, which four other loaders share; rows added before
            // the failure stay in the list.
            ErrorLogger.logError("getCCDList", e, EndOfDayReport3.class.getSimpleName());
        }
    }

    /**
     * Clears arInvoices and refills it from today's invoices for the current route key, reading
     * mixed-case column names and taking the date from TransactionDateTime. Called from
     * appendSalesDetails between the cash and collections passes.
     */
    public void loadTodayInvoices() {
        try {
            arInvoices.clear();
            Cursor result = db.getTodayInvoices(RouteSession.getRouteKey());
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        ArInvoice inv = new ArInvoice();
                        inv.setTransactionKey(result.getInt(result.getColumnIndex("TransactionKey")));
                        inv.setDocumentNumber(result.getInt(result.getColumnIndex("DocumentNumber")));
                        inv.setInvoiceDate(result.getString(result.getColumnIndex("TransactionDateTime")));
                        inv.setInvoicePrefix(result.getString(result.getColumnIndex("InvoicePrefix")));
                        inv.setAmountPaid(result.getDouble(result.getColumnIndex("AmountPaid")));
                        arInvoices.add(inv);
                    } while (result.moveToNext());
                }
                result.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("getCCDList", e, EndOfDayReport3.class.getSimpleName());
        }
    }

    /**
     * Clears voidInvoices and refills it from getVoidInvoices(3) for the collections void block;
     * the date comes from the TransactionDateTime column.
     */
    public void loadVoidCardInvoices() {
        try {
            voidInvoices.clear();
            Cursor result = db.getVoidInvoices(3);
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        VoidInvoice vd = new VoidInvoice();
                        vd.setInvoiceNumber(result.getString(result.getColumnIndex("INVOICENUMBER")));
                        vd.setDate(result.getString(result.getColumnIndex("TransactionDateTime")));
                        vd.setVoidIndicator(result.getInt(result.getColumnIndex("VoidIndicator")));
                        voidInvoices.add(vd);
                    } while (result.moveToNext());
                }
                result.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("getCCDList", e, EndOfDayReport3.class.getSimpleName());
        }
    }

    /**
     * Appends one CreditInvoice per row; whether any row exists decides whether appendSalesDetails
     * prints the credit section.
     */
    public void loadCreditInvoices() {
        try {
            Cursor result = db.getCreditInvoices();
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        CreditInvoice cred = new CreditInvoice();
                        cred.setCustomerCode(result.getString(result.getColumnIndex("CUSTOMERCODE")));
                        cred.setCustomerName(result.getString(result.getColumnIndex("CUSTOMERNAME")));
                        cred.setAmount(result.getDouble(result.getColumnIndex("TOTALINVOICEAMOUNT")));
                        cred.setDocNum(result.getString(result.getColumnIndex("DOCNUM")));
                        creditInvoices.add(cred);
                    } while (result.moveToNext());
                }
                result.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("getCCDList", e, EndOfDayReport3.class.getSimpleName());
        }
    }

    /**
     * Clears voidInvoices and fills it from getVoidInvoices(2), the list the cash section prints;
     * called from appendHeader.
     */
    public void loadVoidInvoices() {
        try {
            voidInvoices.clear();
            Cursor result = db.getVoidInvoices(2);
            if (result != null) {
                if (result.moveToFirst()) {
                    do {
                        VoidInvoice vd = new VoidInvoice();
                        vd.setInvoiceNumber(result.getString(result.getColumnIndex("INVOICENUMBER")));
                        vd.setDate(result.getString(result.getColumnIndex("TRANSACTIONDATETIME")));
                        vd.setVoidIndicator(result.getInt(result.getColumnIndex("VOIDINDICATOR")));
                        voidInvoices.add(vd);
                    } while (result.moveToNext());
                }
                result.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError("getCCDList", e, EndOfDayReport3.class.getSimpleName());
        }
    }
}
