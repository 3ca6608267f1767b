/*
 * Builds a plain-text end-of-day sales report, saves it as EndDayReport.txt through
 * AppUtils.saveToFile and returns it. generateReport sets the context, DAO and empty lists, then
 * runs appendHeader and appendDetails in that order on one StringBuilder. appendHeader prints the
 * salesman and monthly quota lines, reads cash and credit totals into fields and fills the shared
 * lists. appendDetails turns those lists into cash sales, credit sales, collections, totals and
 * call counts, reloading the invoice and void lists partway through. Each stage catches and logs
 * its own exceptions, so a failure gives a shorter report instead of an exception.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.CollectionDao;
import app.data.CurrencySettings;
import app.data.QuotaQuery;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * End of day report generator
 */
public class EndOfDayReport2 {

    /**
     * Every line break in the report goes through this field, so each line ends with a carriage
     * return and a line feed. Changing it changes every line of both the saved file and the
     * returned string.
     */
    public String newLine= "\r\n";

    public Context context;
    public XnappPreSalesMain mainApp;
    /**
     * A new DAO is created on each generateReport call. appendHeader and the load methods read
     * through it, so calling them before generateReport fails, and the failure is caught and
     * logged.
     */
    public CollectionDao database;
    /**
     * loadArInvoices fills this during the header. loadCashSales then clears and refills it
     * partway through appendDetails, so the cash sales pass and the collections pass read
     * different rows.
     */
    public ArrayList<ArInvoice> arInvoices;
    /**
     * Filled once by loadPayments and matched to invoices by transaction key in both passes of
     * appendDetails.
     */
    public ArrayList<PaymentDetail> payments;
    /**
     * Each entry becomes one row of the credit sales table.
     */
    public ArrayList<CreditSale> creditSaleRows;
    /**
     * Both void loaders clear this list before filling it, so it holds only the rows of the most
     * recent loader.
     */
    public ArrayList<VoidInvoice> voidInvoices;

    /**
     * Set from the two getSalesTotals rows in appendHeader and never reset by generateReport. If a
     * totals query returns no row, the values from an earlier run on the same object stay. They
     * feed the section summaries and the total sales summary.
     */
    public double creditSales, creditReturns, cashSales, cashReturns;

    /**
     * Nothing is set here; generateReport sets every field, so it must be the entry point.
     */
    public EndOfDayReport2(){}

    //region Main Method to Generate Report
    public String generateReport(Context context){
        // The builder is created outside the try so that the header and details text appended
        // before any failure is still returned.
        StringBuilder report = new StringBuilder();

        try {
            this.context = context;
            database = new CollectionDao(context);
            // The application object must be an XnappPreSalesMain, because its dbHelper runs the
            // call-summary queries. Any other class makes the cast throw, and an empty report is
            // returned.
            mainApp = (XnappPreSalesMain)this.context.getApplicationContext();

            // New lists on each call keep rows from an earlier report out, because loadArInvoices,
            // loadPayments and loadCreditSales only append.
            arInvoices = new ArrayList<ArInvoice>();
            payments = new ArrayList<PaymentDetail>();
            creditSaleRows = new ArrayList<CreditSale>();
            voidInvoices = new ArrayList<VoidInvoice>();

            // appendHeader loads the lists and sales totals that appendDetails reads, so it must
            // run first. Both stages return the builder they were given.
            report = appendHeader(report);
            report = appendDetails(report);

            // The file is written only after both stages return. If saving throws, the error is
            // logged and the built text is still returned.
            AppUtils.saveToFile(report.toString(), "EndDayReport.txt");
        }
        catch (Exception ex){
            ErrorLogger.logError("generateEODReport",ex, EndOfDayReport2.class.getSimpleName());
        }

        return report.toString();
    }
    //endregion

    //region Generate Header
    public final StringBuilder appendHeader(StringBuilder report){

        try{
            // The date is printed as day, month and four-digit year with no separators, unlike the
            // slash format used in the tables.
            String currentDate = AppUtils.getCurrentDate("ddMMyyyy");

            report.append("DAILY SALES ACTIVITY REPORT" + newLine);
            report.append(AppUtils.repeat("-", 80) + newLine);

            // Each identity line is padded to width 70 through AppUtils.pad.
            report.append(AppUtils.pad("Date      : " + currentDate, 70, 'R') + newLine);
            report.append(AppUtils.pad("Sales Man : " + SalesmanDao.getSalesmanName(), 70, 'R') + newLine);
            report.append(AppUtils.pad("Sales Code: " + SalesmanDao.getSalesmanCode(), 70, 'R') + newLine);

            // All quota values start at zero. A null or empty quota cursor therefore prints zeros
            // and leaves the percentage at zero.
            double MTDGoal = 0.0;
            double MTDAchieved = 0.0;
            double BalanceDue = 0.0;
            double totalMTDAchieved = 0.0;
            double percentageAchieved = 0.0;

            QuotaQuery quotaQuery = new QuotaQuery(context);
            // Only the first row of each quota cursor is read; any further rows are ignored.
            Cursor cursor = quotaQuery.getMonthlyQuota();

            if(cursor != null){
                if(cursor.moveToFirst()){
                    MTDGoal = cursor.getDouble(cursor.getColumnIndex("QuotaGoalMonthly"));
                    MTDAchieved = cursor.getDouble(cursor.getColumnIndex("QuotaAchievedMonthly"));

                    // Values are rounded to the currency's decimal places before they are summed
                    // below, so the printed total is a sum of rounded values.
                    MTDGoal = AppUtils.round(MTDGoal, CurrencySettings.getDecimalPlaces());
                    MTDAchieved = AppUtils.round(MTDAchieved, CurrencySettings.getDecimalPlaces());

                }

                cursor.close();
            }

            // The cursor variable is reused only after the previous cursor has been closed.
            cursor = quotaQuery.getBalanceDue();

            if(cursor != null){
                if(cursor.moveToFirst()){
                    BalanceDue = cursor.getDouble(cursor.getColumnIndex("BalanceDueAmount"));
                    BalanceDue = AppUtils.round(BalanceDue, CurrencySettings.getDecimalPlaces());
                }

                cursor.close();
            }

            // The printed MTD Achieved value is monthly achieved plus balance due, not the
            // achieved column alone. Example: goal 1000, achieved 600 and balance 150 give 750.
            totalMTDAchieved = MTDAchieved + BalanceDue;

            //Calculate percentage achieved
            if(MTDGoal != 0){
                // Continuing the example, 100 * 750 / 1000 = 75.0, rounded to two places. The
                // guard above skips the division when the goal is zero, so the percentage stays
                // 0.0.
                percentageAchieved = (100*totalMTDAchieved/MTDGoal);
                percentageAchieved = AppUtils.round(percentageAchieved, 2);
            }

            report.append(AppUtils.repeat("-", 80) + newLine);
            // These values are concatenated with Java's default double text, not formatAmount, so
            // a goal prints as 1000.0. Each of the three cells is padded to width 25.
            report.append(
                    AppUtils.pad("MTD Goal: " + MTDGoal, 25, 'R') + "  " +
                            AppUtils.pad("MTD Achieved: " + totalMTDAchieved, 25, 'R') + "  " +
                            AppUtils.pad("% Achievement: " + percentageAchieved, 25, 'R') +
                            newLine);
            report.append(AppUtils.repeat("-", 80) + newLine + newLine);

            //Load credit sales and return totals
            cursor = database.getSalesTotals(1);
            // getSalesTotals(1) fills the credit fields and getSalesTotals(0) fills the cash
            // fields. In both, TOTALCREDITSALES goes to the returns field and TOTALDEBITSALES to
            // the sales field.
            if(cursor != null && cursor.moveToFirst()){
                creditReturns = cursor.getDouble(cursor.getColumnIndex("TOTALCREDITSALES"));
                creditSales = cursor.getDouble(cursor.getColumnIndex("TOTALDEBITSALES"));
            }
            // The close is kept apart from the moveToFirst check, so a cursor with no rows is
            // still closed.
            if(cursor != null) cursor.close();

            //Load cash sales and return totals
            cursor = database.getSalesTotals(0);
            if(cursor != null && cursor.moveToFirst()){
                cashReturns = cursor.getDouble(cursor.getColumnIndex("TOTALCREDITSALES"));
                cashSales = cursor.getDouble(cursor.getColumnIndex("TOTALDEBITSALES"));
            }
            if(cursor != null) cursor.close();

            //Load AR, payment, void invoice and credit sales details
            loadArInvoices();
            // These loaders must run before appendDetails. loadVoidCreditInvoices clears
            // voidInvoices, while the other three only add rows. Each loader catches its own
            // errors, so a failure in one still lets the next one run.
            loadPayments();
            loadVoidCreditInvoices();
            loadCreditSales();
        }
        catch (Exception ex){
            // An exception here skips the rest of the header, including the loaders, so
            // appendDetails works on whatever lists were already filled.
            ErrorLogger.logError("generateEODHeader",ex ,EndOfDayReport2.class.getSimpleName());
        }

        return report;
    }
    //endregion

    //region Generate Detals
    public final StringBuilder appendDetails(StringBuilder report){

        try{
            //Running totals of the cash sales list
            double totalCash = 0;
            // These running totals hold the cash sales sums until they are copied into salesCash
            // and its neighbours, then reset for the collections pass.
            double totalCredit = 0;
            double totalPDC = 0;
            double totalAmountPaid = 0;


            // Hold one invoice's amounts at a time and are reset before each invoice.
            double cash = 0;
            double credit = 0;
            double pdc = 0;

            double dueAmount = 0;

            String invoiceNumber = "";
            String invoiceDate = "";

            // Each section is built as a string first, so its heading is added only when there is
            // something to put under it.
            String cashSalesList = "";
            String onAccountList = "";
            String invoiceList = "";
            String voidLines = "";

            LinkedHashMap<String,String> mParameters = new LinkedHashMap<String, String>();
            mParameters.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));

            //region Cash Sales Summary
            for(int index=0 ; index < arInvoices.size() ;index++){
                int transKey = arInvoices.get(index).getTransactionKey();
                String invoiceprefix = arInvoices.get(index).getInvoicePrefix();

                // An invoice with a non-blank prefix gets its own row. A null, empty or
                // whitespace-only prefix makes it an on-account entry.
                if(invoiceprefix!=null && !invoiceprefix.equalsIgnoreCase("") && invoiceprefix.trim().length()>0){

                    int invoiceNum = arInvoices.get(index).getInvoiceNumber();
                    // Dates are reformatted to day/month/year with slashes, using an English
                    // locale.
                    String invoicedate = AppUtils.formatDate(arInvoices.get(index).getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                    double amountpaid = arInvoices.get(index).getAmountPaid();

                    // The row label joins prefix and number with a dash; prefix INV and number 42
                    // give INV-42.
                    String invoice = invoiceprefix + "-" + invoiceNum;

                    cash = 0.0;
                    credit = 0.0;
                    pdc = 0.0;

                    // Each payment with the same transaction key sets one amount: type 1 or 3 sets
                    // cash, type 2 with indicator C sets the cheque column, and type 2 with P sets
                    // the post-dated column. A later match of the same kind overwrites an earlier
                    // one, so the last one in list order is kept. Other type codes set nothing.
                    for(int count = 0; count < payments.size(); count++){
                        if(transKey == payments.get(count).getTransactionKey()){
                            // The indicator is read only for type-2 payments. A null indicator on
                            // such a payment throws inside equalsIgnoreCase, and this method's
                            // catch stops the details at that point.
                            if(payments.get(count).getTypeCode() == 1 || payments.get(count).getTypeCode() == 3){
                                cash = payments.get(count).getAmount();
                            }
                            else if(payments.get(count).getTypeCode() == 2 && payments.get(count).getPaymentIndicator().equalsIgnoreCase("C")){
                                credit = payments.get(count).getAmount();
                            }
                            else if(payments.get(count).getTypeCode() == 2 && payments.get(count).getPaymentIndicator().equalsIgnoreCase("P")){
                                pdc = payments.get(count).getAmount();
                            }
                        }
                    }

                    // Cash is clamped against the invoice's amountPaid. If amountPaid is negative,
                    // cash below it is raised to it: paid -50 with cash -80 gives -50, and cash 0
                    // stays 0. If amountPaid is positive, cash above it is cut to it: paid 100
                    // with cash 120 gives 100.
                    if(amountpaid < 0){
                        if (!(cash > amountpaid))
                            cash = amountpaid;
                    }
                    else{
                        if (cash > amountpaid)
                            cash = amountpaid;
                    }

                    // Post-dated and cheque amounts are compared with the absolute paid amount but
                    // replaced by the signed one. Paid -40 with pdc 60 gives pdc -40; paid 100
                    // with pdc 150 gives 100.
                    if (pdc > Math.abs(amountpaid))
                        pdc = amountpaid;

                    if (credit > Math.abs(amountpaid))
                        credit = amountpaid;

                    // The three amount totals add the clamped values, while the total-amount
                    // column adds amountPaid as read, so the columns need not sum to it.
                    totalCash = totalCash + cash;
                    totalCredit = totalCredit + credit;
                    totalPDC = totalPDC + pdc;

                    totalAmountPaid = totalAmountPaid + amountpaid;

                    // Widths 13, 11, 13, 13, 12 and 13 with single spaces between them make an
                    // 80-character row that lines up with the column header printed later.
                    cashSalesList += AppUtils.pad(invoice, 13, 'R') + AppUtils.spaces(1) + AppUtils.pad(invoicedate, 11, 'R') + AppUtils.spaces(1) +
                            AppUtils.pad(AppUtils.formatAmount(cash), 13, 'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(credit), 13, 'L') + AppUtils.spaces(1) +
                            AppUtils.pad(AppUtils.formatAmount(pdc), 12, 'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(amountpaid), 13, 'L') + newLine;
                }else{
                    //On account entry
                    cash = 0.0;
                    // The on-account total takes the amount of the last matched payment of any
                    // type code, including codes that set none of the three columns. No clamping
                    // applies here.
                    credit = 0.0;
                    pdc = 0.0;
                    double amountpaid = 0.0;
                    for(int count = 0; count < payments.size(); count++){
                        if(transKey == payments.get(count).getTransactionKey()){
                            if(payments.get(count).getTypeCode() == 1 || payments.get(count).getTypeCode() == 3){
                                cash = payments.get(count).getAmount();
                            }
                            else if(payments.get(count).getTypeCode() == 2 && payments.get(count).getPaymentIndicator().equalsIgnoreCase("C")){
                                credit = payments.get(count).getAmount();
                            }
                            else if(payments.get(count).getTypeCode() == 2 && payments.get(count).getPaymentIndicator().equalsIgnoreCase("P")){
                                pdc = payments.get(count).getAmount();
                            }
                            amountpaid = payments.get(count).getAmount();
                        }
                    }
                    // On-account payments still count toward the section totals, even though their
                    // rows print zeros.
                    totalCash = totalCash + cash;
                    totalCredit = totalCredit + credit;
                    totalPDC = totalPDC + pdc;
                    totalAmountPaid = totalAmountPaid + amountpaid;

                    // Each on-account entry prints 26 spaces and four zero amounts, whatever was
                    // paid.
                    onAccountList += AppUtils.repeat(" ",26) + AppUtils.pad(AppUtils.formatAmount(0.0),13,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(0.0),13,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(0.0),12,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(0.0),13,'L') + newLine;

                }
            }

            // Records whether any rows exist; this decides whether the total row and closing rules
            // are printed.
            boolean chkhasdata = false;
            // The on-account block is printed only when there are no prefixed invoice rows.
            // Otherwise its rows are not shown, although their amounts are already in the totals.
            if(!cashSalesList.equalsIgnoreCase("")){
                chkhasdata = true;
                invoiceList += cashSalesList;
            }
            else{
                if(!onAccountList.equalsIgnoreCase("")) {
                    // The on-account heading shows today's date, not the date of any entry.
                    invoiceList += newLine + AppUtils.pad("ON ACCOUNT", 10, 'R') + AppUtils.spaces(3) +
                            AppUtils.pad(AppUtils.getCurrentDate("dd/MM/yyyy"), 12, 'R') + AppUtils.spaces(1) + newLine +
                            onAccountList;
                    chkhasdata = true;
                }
            }

            if(chkhasdata == true){
                // The dash rule starts after the 26 characters of invoice number and date, so it
                // sits over the four amount columns of the total row.
                invoiceList += AppUtils.spaces(26) + AppUtils.repeat("-",13) + AppUtils.spaces(1) + AppUtils.repeat("-",13) + AppUtils.spaces(1) +
                        AppUtils.repeat("-",12) + AppUtils.spaces(1) + AppUtils.repeat("-",13) + newLine;
                invoiceList += AppUtils.spaces(14) + AppUtils.pad("TOTAL", 11,'R') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(totalCash),13,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(totalCredit),13,'L') + AppUtils.spaces(1) +
                        AppUtils.pad(AppUtils.formatAmount(totalPDC),12,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(totalAmountPaid),13,'L') + newLine;
            }

            // At this point voidLines is built from the code-2 voids loaded during the header.
            for(int index=0 ; index < voidInvoices.size() ;index++){
                // Void numbers are strings and are printed as stored, with no prefix joined to
                // them.
                invoiceNumber = voidInvoices.get(index).getInvoiceNumber();
                invoiceDate = voidInvoices.get(index).getInvoiceDate();
                invoiceDate = AppUtils.formatDate(invoiceDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                voidLines += AppUtils.pad(invoiceNumber, 13, 'R') + AppUtils.spaces(1) + AppUtils.pad(invoiceDate, 11,'R') + AppUtils.spaces(1) +
                        AppUtils.pad("*******VOID********", 25,'R') + newLine;
            }



            // When voids exist, the equals-sign closing rule follows the void table instead of the
            // totals. Without voids, it follows the totals only if there were rows.
            if(!voidLines.equalsIgnoreCase("")) {

                invoiceList = invoiceList + newLine + newLine +
                        AppUtils.pad("INVOICE NO.", 13, 'R') + AppUtils.spaces(1) + AppUtils.pad("INVOICE DT.", 11, 'R') + newLine +
                        AppUtils.repeat("-", 13) + AppUtils.spaces(1) + AppUtils.repeat("-", 11) + newLine;
                invoiceList = invoiceList + voidLines +
                        AppUtils.repeat("=",13) + AppUtils.spaces(1) + AppUtils.repeat("=",13) + AppUtils.spaces(1) +
                        AppUtils.repeat("=",19) + newLine + newLine + newLine;
            }
            else{
                if(chkhasdata == true){
                    invoiceList = invoiceList + AppUtils.spaces(26) + AppUtils.repeat("=",13) + AppUtils.spaces(1) + AppUtils.repeat("=",13) + AppUtils.spaces(1) +
                            AppUtils.repeat("=",12) + AppUtils.spaces(1) + AppUtils.repeat("=",13) + newLine + newLine + newLine;
                }
            }

            // The whole cash sales section, including its summary, is skipped when there are
            // neither rows nor voids.
            if(!invoiceList.equalsIgnoreCase(""))
            {
                report.append(AppUtils.pad("CASH SALES", 40, 'R') + newLine);
                report.append(AppUtils.repeat("-", 18) + newLine);
                report.append(AppUtils.pad("INVOICE NO.", 13, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("INVOICE DT.", 11, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("Cash", 13, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("CDR CHQ", 13, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("PD CHQ", 12, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("TOTAL AMT", 13, 'R') + newLine);

                report.append(AppUtils.repeat("-", 13) + AppUtils.spaces(1) +
                        AppUtils.repeat("-", 11) + AppUtils.spaces(1) +
                        AppUtils.repeat("-", 13) + AppUtils.spaces(1) +
                        AppUtils.repeat("-", 13) + AppUtils.spaces(1) +
                        AppUtils.repeat("-", 12) + AppUtils.spaces(1) +
                        AppUtils.repeat("-", 13) + newLine);

                //Print invoice list
                report.append(invoiceList);

                report.append("CASH SALES SUMMARY" + newLine);
                report.append(AppUtils.repeat("-", 25) + newLine);

                // The summary uses the getSalesTotals(0) fields, not the rows above. Net is sales
                // minus returns: 500 and 80 give 420.
                report.append(AppUtils.pad("SALES     = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(cashSales), 10, 'L') + newLine);
                report.append(AppUtils.pad("RETURNS   = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(cashReturns), 10, 'L') + newLine);
                report.append(AppUtils.pad("NET SALES = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(cashSales-cashReturns), 10, 'L') + newLine + newLine);
            }
            //endregion

            //region Credit Sales Summary
            invoiceList = "";
            chkhasdata = false;
            String creditRows = "";
            if(creditSaleRows.size() > 0){
                for(int index=0 ; index < creditSaleRows.size() ; index++){
                    // Widths 15, 27, 15 and 15 for customer code, name, document number and
                    // amount.
                    creditRows = creditRows + AppUtils.pad(creditSaleRows.get(index).getCustomerCode(), 15, 'R') + AppUtils.spaces(1) +
                            AppUtils.pad(creditSaleRows.get(index).getCustomerName(),27,'R') + AppUtils.spaces(1) +
                            AppUtils.pad(creditSaleRows.get(index).getDocNum(), 15, 'R') + AppUtils.spaces(1) +
                            AppUtils.pad(AppUtils.formatAmount(creditSaleRows.get(index).getTotalInvoiceAmount()), 15,'R') + newLine;
                }
                chkhasdata = true;
            }

            if(chkhasdata == true)
            {
                //Credit Sales List
                invoiceList = newLine + AppUtils.pad("CREDIT SALES", 20, 'R') + newLine;
                invoiceList = invoiceList + AppUtils.repeat("-", 16) + newLine;

                invoiceList = invoiceList + AppUtils.pad("CUSTOMER CODE", 15, 'R') + AppUtils.spaces(1) + AppUtils.pad("CUSTOMER NAME",27,'R') + AppUtils.spaces(1) + AppUtils.pad("INVOICE NO.", 15, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("INVOICE AMOUNT",15,'R') + newLine;
                invoiceList = invoiceList + AppUtils.repeat("-", 15) + AppUtils.spaces(1) + AppUtils.repeat("-",27) + AppUtils.spaces(1) +
                        AppUtils.repeat("-", 15) + AppUtils.spaces(1) + AppUtils.repeat("-", 15) + newLine;
                invoiceList = invoiceList + creditRows + newLine;
                invoiceList = invoiceList + AppUtils.spaces(60) + AppUtils.repeat("-",15) + newLine;
                // The Total line shows creditSales minus creditReturns from getSalesTotals(1), not
                // the sum of the row amounts listed above it.
                invoiceList = invoiceList + AppUtils.repeat(" ", 60) + AppUtils.pad("Total = ",9,'R') + AppUtils.pad(AppUtils.formatAmount(creditSales-creditReturns),8,'R') + newLine;
                invoiceList = invoiceList + AppUtils.spaces(59) + AppUtils.spaces(1) + AppUtils.repeat("=",15) + newLine;
                invoiceList = invoiceList + AppUtils.pad("CREDIT SALES SUMMARY",22,'R') + newLine;
                invoiceList = invoiceList + AppUtils.repeat("-",30) + newLine;
                invoiceList = invoiceList + AppUtils.pad("SALES = ", 13, 'R') + AppUtils.pad(AppUtils.formatAmount(creditSales),15,'R') + newLine;
                invoiceList = invoiceList + AppUtils.pad("RETURNS = ", 13, 'R') + AppUtils.pad(AppUtils.formatAmount(creditReturns),15,'R') + newLine;
                invoiceList = invoiceList + AppUtils.pad("NET SALES = ", 13, 'R') + AppUtils.pad(AppUtils.formatAmount(creditSales-creditReturns),15,'R') + newLine;
            }
            //endregion

        /* AR and collection list */
            loadCashSales();

            //The cash sales totals are used by the collection summary
            double salesCash = totalCash;
            // loadCashSales, called just before, has replaced arInvoices, so these copies keep the
            // first pass's totals for the collection summary.
            double salesCheque = totalCredit;
            double salesPDC = totalPDC;

            // The totals are reset after the copies are taken, because the collections pass sums
            // into the same variables.
            totalCash = 0.0; totalCredit = 0.0;
            totalPDC = 0.0; totalAmountPaid = 0.0;

            cashSalesList = "";
            onAccountList = "";

            // This second pass reads the invoices loaded by loadCashSales and matches them against
            // the same payments list as before.
            for(int index=0 ; index < arInvoices.size() ; index++){
                int transKey = arInvoices.get(index).getTransactionKey();
                String invoiceprefix = arInvoices.get(index).getInvoicePrefix();

                if(invoiceprefix != null && !invoiceprefix.equalsIgnoreCase("") && invoiceprefix.trim().length() > 0){
                    int invoiceNum = arInvoices.get(index).getInvoiceNumber();
                    String invoicedate = AppUtils.formatDate(arInvoices.get(index).getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));

                    String invoice = invoiceprefix + "-" + invoiceNum;

                    cash = 0.0;credit = 0.0;pdc = 0.0; dueAmount = 0.0;
                    for(int count = 0; count < payments.size(); count++){
                        if(transKey == payments.get(count).getTransactionKey()){
                            if(payments.get(count).getTypeCode() == 1 || payments.get(count).getTypeCode() == 3){
                                cash = payments.get(count).getAmount();
                            }
                            else if(payments.get(count).getTypeCode() == 2 && payments.get(count).getPaymentIndicator().equalsIgnoreCase("C")){
                                credit = payments.get(count).getAmount();
                            }
                            else if(payments.get(count).getTypeCode() == 2 && payments.get(count).getPaymentIndicator().equalsIgnoreCase("P")){
                                pdc = payments.get(count).getAmount();
                            }
                            // dueAmount is taken from the invoice only when at least one payment
                            // matches its transaction key. An invoice with no matching payment
                            // keeps 0 and prints a row of zeros.
                            dueAmount = arInvoices.get(index).getAmountPaid();
                        }
                    }

                    // Unlike the first pass, cash is capped at dueAmount whatever its sign: due
                    // -50 with cash 0 makes cash -50.
                    if (cash > dueAmount)
                        cash = dueAmount;

                    // Same rule as the first pass: an absolute comparison, then the signed value.
                    // Due -40 with pdc 60 gives -40.
                    if (pdc > Math.abs(dueAmount))
                        pdc = dueAmount;

                    if (credit > Math.abs(dueAmount))
                        credit = dueAmount;

                    totalCash = totalCash + cash;
                    totalCredit = totalCredit + credit;
                    totalPDC = totalPDC + pdc;

                    totalAmountPaid = totalAmountPaid + dueAmount;
                    // Collection rows use narrower columns, 13 and 10 then four of 12, for a
                    // 76-character line.
                    cashSalesList += AppUtils.pad(invoice, 13, 'R') + AppUtils.spaces(1) + AppUtils.pad(invoicedate, 10, 'R') + AppUtils.spaces(1) +
                            AppUtils.pad(AppUtils.formatAmount(cash), 12, 'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(credit), 12, 'L') + AppUtils.spaces(1) +
                            AppUtils.pad(AppUtils.formatAmount(pdc), 12, 'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(dueAmount), 12, 'L') + newLine;
                }
                else{
                    //On account entry
                    String invoicedate = AppUtils.formatDate(arInvoices.get(index).getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));

                    // In this pass, on-account entries print their own date and amounts rather
                    // than zeros. No clamping applies.
                    cash = 0.0;credit = 0.0;pdc = 0.0; dueAmount = 0.0;
                    for(int count = 0; count < payments.size(); count++){
                        if(transKey == payments.get(count).getTransactionKey()){
                            if(payments.get(count).getTypeCode() == 1 || payments.get(count).getTypeCode() == 3){
                                cash = payments.get(count).getAmount();
                            }
                            else if(payments.get(count).getTypeCode() == 2 && payments.get(count).getPaymentIndicator().equalsIgnoreCase("C")){
                                credit = payments.get(count).getAmount();
                            }
                            else if(payments.get(count).getTypeCode() == 2 && payments.get(count).getPaymentIndicator().equalsIgnoreCase("P")){
                                pdc = payments.get(count).getAmount();
                            }
                            dueAmount = arInvoices.get(index).getAmountPaid();
                        }
                    }

                    totalCash = totalCash + cash;
                    totalCredit = totalCredit + credit;
                    totalPDC = totalPDC + pdc;

                    // The row starts with 14 spaces where a receipt number would otherwise go.
                    onAccountList =  onAccountList + AppUtils.repeat(" ", 14) + AppUtils.pad(invoicedate, 10, 'R') + AppUtils.spaces(1) +
                            AppUtils.pad(AppUtils.formatAmount(cash), 12, 'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(credit), 12, 'L') + AppUtils.spaces(1) +
                            AppUtils.pad(AppUtils.formatAmount(pdc), 12, 'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(dueAmount), 12, 'L') + newLine;

                    totalAmountPaid = totalAmountPaid + dueAmount;
                }
            }

            // This replaces voidInvoices with the code-3 voids, their lines on their own.
            loadVoidCashInvoices();
            // Cleared so that the void table below lists only the rows just loaded.
            voidLines = "";
            for(int index=0 ; index < voidInvoices.size() ;index++){
                invoiceNumber = voidInvoices.get(index).getInvoiceNumber();
                invoiceDate = voidInvoices.get(index).getInvoiceDate();
                invoiceDate = AppUtils.formatDate(invoiceDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en")));
                // Widths 12 and 12 line up with the AR NO. and AR DT. headings printed below.
                voidLines = voidLines +
                        AppUtils.pad(invoiceNumber, 12, 'R') + AppUtils.spaces(1) + AppUtils.pad(invoiceDate, 12, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("*******VOID********", 25, 'R') + newLine;
            }

            chkhasdata = false;

            if(cashSalesList.equalsIgnoreCase("")) cashSalesList = "";

            if(!cashSalesList.equalsIgnoreCase("")) chkhasdata = true;
            // Here the on-account block is added after any receipt rows instead of replacing them.
            if(!onAccountList.equalsIgnoreCase(""))
            {
                cashSalesList = cashSalesList + AppUtils.pad("ON ACCOUNT",15,'R') + newLine + onAccountList;
                chkhasdata = true;
            }

            if(chkhasdata == true)
            {
                // The rules and total row start after 14 spaces, so they sit under the date column
                // and the amounts rather than the receipt number.
                cashSalesList = cashSalesList + AppUtils.spaces(14) +
                        AppUtils.repeat("-",10) + AppUtils.spaces(1) + AppUtils.repeat("-",12) + AppUtils.spaces(1) +
                        AppUtils.repeat("-",12) + AppUtils.spaces(1) + AppUtils.repeat("-",12) + AppUtils.spaces(1) +
                        AppUtils.repeat("-",12) + newLine;

                cashSalesList = cashSalesList + AppUtils.spaces(14) + AppUtils.pad("TOTAL", 10, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad(AppUtils.formatAmount(totalCash),12,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(totalCredit),12,'L') + AppUtils.spaces(1) +
                        AppUtils.pad(AppUtils.formatAmount(totalPDC),12,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(totalAmountPaid),12,'L') + newLine + newLine;
                cashSalesList = cashSalesList + AppUtils.spaces(14) +
                    AppUtils.repeat("=",10) + AppUtils.spaces(1) + AppUtils.repeat("=",12) + AppUtils.spaces(1) +
                    AppUtils.repeat("=",12) + AppUtils.spaces(1) + AppUtils.repeat("=",12) + AppUtils.spaces(1) +
                    AppUtils.repeat("=",12) + newLine + newLine;
            }

            // Void lines are appended into cashSalesList, which reaches the report only when
            // chkhasdata is true. With no receipt or on-account rows, the voids are not printed.
            if(!voidLines.equalsIgnoreCase(""))
            {
                cashSalesList = cashSalesList + AppUtils.pad("AR NO.", 10, 'R') + AppUtils.spaces(7) +
                        AppUtils.pad("AR DT.", 10, 'R') + newLine;
                cashSalesList = cashSalesList + AppUtils.repeat("-",12) + AppUtils.spaces(1) +
                        AppUtils.repeat("-",12) + newLine;
                cashSalesList = cashSalesList + voidLines + newLine;
                cashSalesList = cashSalesList + AppUtils.repeat("=",12) + AppUtils.spaces(1) +
                        AppUtils.repeat("=",12) + AppUtils.spaces(1) + AppUtils.repeat("=",19) + newLine;
            }

            if(chkhasdata == true){
                invoiceList = invoiceList + newLine + AppUtils.pad("COLLECTIONS",15,'R') + newLine;
                invoiceList = invoiceList + AppUtils.repeat("-",15) + newLine;
                invoiceList = invoiceList + AppUtils.pad("RECEIPT NO.", 13, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("RECEIPT DT.", 10, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("CASH", 12, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("CUR CHQ", 12, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("PD CHQ", 12, 'R') + AppUtils.spaces(1) +
                        AppUtils.pad("TOTAL AMT", 12, 'R') + newLine;

                invoiceList = invoiceList + AppUtils.repeat("-",13) + AppUtils.spaces(1) + AppUtils.repeat("-",10) + AppUtils.spaces(1) +
                        AppUtils.repeat("-",12) + AppUtils.spaces(1) + AppUtils.repeat("-",12) + AppUtils.spaces(1) +
                        AppUtils.repeat("-",12) + AppUtils.spaces(1) + AppUtils.repeat("-",12) + newLine;
                // Only this branch moves cashSalesList into invoiceList, so a collection heading
                // is never printed without rows under it.
                invoiceList = invoiceList + cashSalesList + newLine;
            }

            // At this point invoiceList may hold the credit section, the collections section, both
            // or neither.
            report.append(invoiceList);
            // Two columns sit side by side, 15 spaces apart. The left column uses the cash sales
            // copies, and the right uses the four getSalesTotals fields.
            report.append(AppUtils.pad("TOTAL COLLECTION", 20, 'R') + AppUtils.repeat(" ", 15) + AppUtils.pad("TOTAL SALES SUMMARY", 20, 'R') + newLine);
            report.append(AppUtils.repeat("-",20) + AppUtils.repeat(" ", 15) + AppUtils.repeat("-",20) + newLine);
            // Example: cashSales 500, creditSales 300 and returns of 80 and 20 give SALE 800,
            // RETURNS 100 and NET SALE 700.
            report.append(AppUtils.pad("CASH   = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(salesCash), 10, 'L') + AppUtils.repeat(" ", 15) + AppUtils.pad("SALE     = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(cashSales+creditSales), 10, 'L') + newLine);
            report.append(AppUtils.pad("CHEQUE = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(salesCheque), 10, 'L') + AppUtils.repeat(" ", 15) + AppUtils.pad("RETURNS  = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(cashReturns+creditReturns), 10, 'L') + newLine);
            report.append(AppUtils.pad("PDC    = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(salesPDC), 10, 'L') + AppUtils.repeat(" ", 15) + AppUtils.pad("NET SALE = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount((cashSales+creditSales)-(cashReturns+creditReturns)), 10, 'L') + newLine);
            // TOTAL adds the three first-pass copies: 200 + 150 + 50 = 400.
            report.append(AppUtils.pad("TOTAL  = ", 10, 'R') + AppUtils.pad(AppUtils.formatAmount(salesCash+salesCheque+salesPDC), 10, 'L') + newLine);

            // The parameter map is reset to the week and day sequence values from RouteSession
            // before the total calls query is built.
            mParameters.clear();
            mParameters.put("\\?SequenceWeek", Integer.toString(RouteSession.getSequenceWeek()));
            mParameters.put("\\?SequenceDay", Integer.toString(RouteSession.getSequenceDay()));

            double totalCallsCount = 0;
            double productiveCallsCount = 0;
            double attendedCallsCount = 0;

            String totalCallsSql = mainApp.dbHelper.getQueryWithParameters("clsEndOfDayReport_TotalCalls",mParameters);
            // If the named query comes back as an empty string, the count is skipped and stays 0.
            if(!totalCallsSql.equals("")){
                totalCallsCount = mainApp.dbHelper.toDouble(totalCallsSql);
            }

            // The attended and productive queries take no parameters here. Each count is the
            // number of rows returned, found by walking the cursor.
            String attendedSql = mainApp.dbHelper.getQuery("clsEndOfDayReport_AttendedCalls");
            Cursor cursor = null;
            if(!attendedSql.equals("")){
                cursor = mainApp.dbHelper.executeQuery(attendedSql, null);
            }

            if(cursor != null){
                if (cursor.moveToFirst()){
                    do{
                        attendedCallsCount++;
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }

            String productiveSql = mainApp.dbHelper.getQuery("clsEndOfDayReport_ProductiveCalls");
            cursor = null;
            if(!productiveSql.equals("")){
                cursor = mainApp.dbHelper.executeQuery(productiveSql,null);
            }

            if(cursor != null){
                if(cursor.moveToFirst()){
                    do{
                        productiveCallsCount++;
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }

            report.append(newLine + newLine);
            report.append("CALL SUMMARY" + newLine);
            report.append(AppUtils.repeat("-", 12) + newLine);
            // The counts are doubles concatenated directly, so they print with a decimal point,
            // for example 12.0.
            report.append(AppUtils.pad("Total Calls   = ", 20, 'R') + totalCallsCount + newLine);
            report.append(AppUtils.pad("Productive    = ", 20, 'R') + productiveCallsCount + newLine);
            // Unproductive is attended minus productive, not total minus productive: 8 attended
            // and 6 productive give 2.0.
            report.append(AppUtils.pad("UnProductive  = ", 20, 'R') + (attendedCallsCount - productiveCallsCount) + newLine);
            // The percentage divides by attended calls: 6 of 8 gives 75.0. When no calls were
            // attended, 0.0 is printed instead of dividing.
            report.append(AppUtils.pad("% Productive  = ", 20, 'R') + (attendedCallsCount != 0 ? AppUtils.round(productiveCallsCount * 100.0 / attendedCallsCount, 2) : 0.0) + newLine + newLine);

            // This block prints only labels, rules and blank lines; no denomination values are
            // computed.
            report.append(AppUtils.pad("DENOMINATIONS", 18, 'R') + newLine);
            report.append(AppUtils.pad("Notes Of", 18, 'R') + AppUtils.spaces(10) + AppUtils.pad("Amount Dhs (AED)", 18, 'R') + newLine);
            report.append(AppUtils.repeat("-", 18) + AppUtils.spaces(10) + AppUtils.repeat("-", 18) + newLine + newLine);
            report.append(AppUtils.pad("1000 *", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("500 *", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("200 *", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("100 *", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("50 *", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("20 *", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("10 *", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("5 *", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("Coins*", 10, 'L') + newLine + newLine);
            report.append(AppUtils.pad("Total", 10, 'L') + newLine + newLine);
            report.append(newLine + newLine + newLine + newLine);

            // Two 30-dash rules 10 spaces apart, each with its label on the line below.
            report.append(AppUtils.repeat("-", 30) + AppUtils.repeat(" ", 10) + AppUtils.repeat("-", 30) + newLine);
            report.append("Salesman Signature" + AppUtils.repeat(" ", 22) + "Received by" + newLine);
            report.append(AppUtils.repeat(" ", 80) + newLine + newLine);
            // The return inside the try gives back the finished builder. On an exception, the
            // catch returns the same builder with the text appended so far.
            return report;
        }
        catch (Exception ex){
            // An exception anywhere above stops the details at that point; everything appended
            // before it stays in the report.
            ErrorLogger.logError("generateEODDetails",ex ,EndOfDayReport2.class.getSimpleName());
        }

        return report;
    }
    //endregion

    //region Load AR Invoice List
    public void loadArInvoices(){
        // Declared outside the try so that the finally block can close it.
        Cursor cursor = null;
        try{
            // Rows are appended without clearing, so the list must be empty on entry to avoid
            // duplicates; generateReport makes sure of that.
            cursor = database.getArList();
            if(cursor != null && cursor.moveToFirst()){
                do {
                    ArInvoice invoice = new ArInvoice();

                    // Columns are looked up by upper-case names here, while loadCashSales reads
                    // mixed-case names for the same fields.
                    invoice.setTransactionKey(cursor.getInt(cursor.getColumnIndex("TRANSACTIONKEY")));
                    invoice.setInvoiceNumber(cursor.getInt(cursor.getColumnIndex("INVOICENUMBER")));
                    invoice.setInvoiceDate(cursor.getString(cursor.getColumnIndex("INVOICEDATE")));
                    invoice.setInvoicePrefix(cursor.getString(cursor.getColumnIndex("INVOICEPREFIX")));
                    invoice.setAmountPaid(cursor.getDouble(cursor.getColumnIndex("AMOUNTPAID")));

                    arInvoices.add(invoice);
                }while (cursor.moveToNext());
            }
        }
        catch (Exception ex){
            // If a row fails partway, the rows already added stay in arInvoices.
            ErrorLogger.logError("getARList",ex ,EndOfDayReport2.class.getSimpleName());
        }
        finally {
            if(cursor != null) cursor.close();
        }
    }
    //endregion

    //region Payment Details
    public class PaymentDetail
    {
        /**
         * appendDetails joins a payment to an invoice when this key equals the invoice's
         * transactionKey.
         */
        public int transactionKey;
        /**
         * Together with paymentIndicator, decides which amount column the payment fills.
         */
        public int typeCode;
        /**
         * Read only for type-2 payments and compared case-insensitively with C and P.
         */
        public String paymentIndicator;
        public double amount;

        public PaymentDetail(){}

        public double getAmount(){
            return amount;
        }

        public String getPaymentIndicator(){
            return paymentIndicator;
        }

        public int getTransactionKey(){
            return transactionKey;
        }

        public int getTypeCode(){
            return typeCode;
        }

        public void setAmount(double AMOUNT) {
            amount = AMOUNT;
        }

        public void setPaymentIndicator(String PAYMENTINDICATOR) {
            paymentIndicator = PAYMENTINDICATOR;

        }

        public void setTransactionKey(int TRANSACTIONKEY) {
            transactionKey = TRANSACTIONKEY;
        }

        public void setTypeCode(int TYPECODE) {
            typeCode = TYPECODE;
        }
    }
    //endregion

    //region Load Payment details
    public void loadPayments(){
        Cursor cursor = null;
        try{
            // Appends to payments without clearing, so it is meant to run once per report.
            cursor = database.getPaymentList();
            if(cursor != null && cursor.moveToFirst()){
                do{
                    PaymentDetail paymentDetail = new PaymentDetail();

                    paymentDetail.setTransactionKey(cursor.getInt(cursor.getColumnIndex("TRANSACTIONKEY")));
                    paymentDetail.setTypeCode(cursor.getInt(cursor.getColumnIndex("TYPECODE")));
                    paymentDetail.setPaymentIndicator(cursor.getString(cursor.getColumnIndex("PAYMENTINDICATOR")));
                    paymentDetail.setAmount(cursor.getDouble(cursor.getColumnIndex("AMOUNT")));

                    payments.add(paymentDetail);
                }while(cursor.moveToNext());
            }
        }
        catch (Exception ex){
            ErrorLogger.logError("getCCDList",ex ,EndOfDayReport2.class.getSimpleName());
        }
        finally {
            if(cursor != null) cursor.close();
        }
    }
    //endregion

    //region Load cash sales list
    public void loadCashSales(){
        Cursor cursor = null;
        try{
            // Clearing first replaces the AR rows loaded during the header, so nothing from
            // loadArInvoices is left afterwards.
            arInvoices.clear();
            // Filtered by the current route key from RouteSession.
            cursor = database.getCashSalesList(RouteSession.getRouteKey());
            if(cursor != null && cursor.moveToFirst()){
                do {
                    ArInvoice invoice = new ArInvoice();

                    invoice.setTransactionKey(cursor.getInt(cursor.getColumnIndex("TransactionKey")));
                    // DocumentNumber becomes the invoice number and TransactionDateTime the
                    // invoice date, so the collections rows use the same model as the AR rows.
                    invoice.setInvoiceNumber(cursor.getInt(cursor.getColumnIndex("DocumentNumber")));
                    invoice.setInvoiceDate(cursor.getString(cursor.getColumnIndex("TransactionDateTime")));
                    invoice.setInvoicePrefix(cursor.getString(cursor.getColumnIndex("InvoicePrefix")));
                    invoice.setAmountPaid(cursor.getDouble(cursor.getColumnIndex("AmountPaid")));

                    arInvoices.add(invoice);
                }while (cursor.moveToNext());
            }
        }
        catch (Exception ex){
            ErrorLogger.logError("getCCDList",ex ,EndOfDayReport2.class.getSimpleName());
        }
        finally {
            if(cursor != null) cursor.close();
        }
    }
    //endregion

    //region Load Void Cash Invoices
    public void loadVoidCashInvoices(){
        Cursor cursor = null;
        try{
            // Clearing first drops the code-2 voids, which have already been printed in the cash
            // sales section by then.
            voidInvoices.clear();
            cursor = database.getVoidInvoices(3);
            if(cursor != null && cursor.moveToFirst()){
                do {
                    VoidInvoice voidInv = new VoidInvoice();

                    voidInv.setInvoiceNumber(cursor.getString(cursor.getColumnIndex("INVOICENUMBER")));
                    // The date column is read in mixed case here, while loadVoidCreditInvoices
                    // reads it in upper case.
                    voidInv.setInvoiceDate(cursor.getString(cursor.getColumnIndex("TransactionDateTime")));
                    voidInv.setVoidIndicator(cursor.getInt(cursor.getColumnIndex("VoidIndicator")));

                    voidInvoices.add(voidInv);
                }while (cursor.moveToNext());
            }
        }
        catch (Exception ex){
            ErrorLogger.logError("getCCDList",ex ,EndOfDayReport2.class.getSimpleName());
        }
        finally {
            if(cursor != null) cursor.close();
        }
    }
    //endregion

    //region Load Credit Sales List
    public void loadCreditSales(){
        Cursor cursor = null;
        try{
            // Appends without clearing; generateReport supplies an empty list on each run.
            cursor = database.getCreditSalesList();
            if(cursor != null && cursor.moveToFirst()){
                do{
                    CreditSale creditSale = new CreditSale();

                    creditSale.setCustomerCode(cursor.getString(cursor.getColumnIndex("CUSTOMERCODE")));
                    creditSale.setCustomerName(cursor.getString(cursor.getColumnIndex("CUSTOMERNAME")));
                    // The amount is later passed through formatAmount in the credit table.
                    creditSale.setTotalInvoiceAmount(cursor.getDouble(cursor.getColumnIndex("TOTALINVOICEAMOUNT")));
                    creditSale.setDocNum(cursor.getString(cursor.getColumnIndex("DOCNUM")));

                    creditSaleRows.add(creditSale);
                }while (cursor.moveToNext());
            }
        }
        catch (Exception ex){
            ErrorLogger.logError("getCCDList",ex ,EndOfDayReport2.class.getSimpleName());
        }
        finally {
            if(cursor != null) cursor.close();
        }
    }
    //endregion

    //region Load Void Credit Invoices
    public void loadVoidCreditInvoices(){
        Cursor cursor = null;
        try{
            // Clearing first leaves voidInvoices holding only code-2 rows for the cash sales
            // section.
            voidInvoices.clear();
            cursor = database.getVoidInvoices(2);

            if(cursor != null && cursor.moveToFirst()){
                do {
                    VoidInvoice voidInv = new VoidInvoice();

                    voidInv.setInvoiceNumber(cursor.getString(cursor.getColumnIndex("INVOICENUMBER")));
                    voidInv.setInvoiceDate(cursor.getString(cursor.getColumnIndex("TRANSACTIONDATETIME")));
                    voidInv.setVoidIndicator(cursor.getInt(cursor.getColumnIndex("VOIDINDICATOR")));

                    voidInvoices.add(voidInv);
                }while (cursor.moveToNext());
            }
        }
        catch (Exception ex){
            ErrorLogger.logError("getCCDList",ex ,EndOfDayReport2.class.getSimpleName());
        }
        finally {
            if(cursor != null) cursor.close();
        }
    }
    //endregion

    //region Model Class
    public class ArInvoice{

        /**
         * Every model class is an inner class, so instances are created through an EndOfDayReport2
         * object, as the load methods do. transactionKey links each invoice to its payments.
         */
        public int transactionKey;
        public int invoiceNumber;
        public String invoiceDate;
        public String invoicePrefix;
        /**
         * May be negative; the first pass of appendDetails clamps cash differently for negative
         * and positive values.
         */
        public double amountPaid;

        public ArInvoice(){}

        public double getAmountPaid() {
            return amountPaid;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public int getInvoiceNumber() {
            return invoiceNumber;
        }

        public String getInvoicePrefix(){
            return invoicePrefix;
        }

        public int getTransactionKey(){
            return transactionKey;
        }

        public void setAmountPaid(double amountpaid) {
            amountPaid = amountpaid;
        }

        public void setInvoiceDate(String invoicedate) {
            invoiceDate = invoicedate;
        }

        public void setInvoiceNumber(int invoicenumber) {
            invoiceNumber = invoicenumber;
        }

        public void setInvoicePrefix(String invNum) {
            invoicePrefix = invNum;
        }

        public void setTransactionKey(int trankey){transactionKey = trankey;}
    }

    public class VoidInvoice {

        /**
         * Held as a string and printed unchanged in the void tables.
         */
        public String invoiceNumber;
        public String invoiceDate;

        public VoidInvoice() {}

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceDate(String invoicedate) {
            invoiceDate = invoicedate;
        }

        public void setInvoiceNumber(String invoicenumber)
        {
            invoiceNumber = invoicenumber;
        }


        public void setVoidIndicator(int VOIDINDICATOR){}
    }

    public class CreditSale{

        /**
         * Each field is printed as one column of a credit sales row.
         */
        public String customerCode;
        public String customerName;
        public String docNum;
        public double totalInvoiceAmount;

        public String getCustomerCode(){
            return customerCode;
        }

        public String getCustomerName(){
            return customerName;
        }

        public String getDocNum(){
            return docNum;
        }

        public double getTotalInvoiceAmount(){
            return totalInvoiceAmount;
        }

        public void setCustomerCode(String custcode) {
            customerCode = custcode;
        }

        public void setCustomerName(String custname) {
            customerName = custname;
        }

        public void setDocNum(String DOCNUM) {
            docNum = DOCNUM;
        }

        public void setTotalInvoiceAmount(double totalinvamt) {
            totalInvoiceAmount = totalinvamt;
        }
    }
    //endregion
}
