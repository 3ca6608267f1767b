/*
 * Builds a plain-text end-of-day sales report for the current salesman and route, writes it to
 * EndDayReport.txt and returns the same text. generateReport sets up the context, data access
 * object, application object and empty lists, then runs buildHeader and buildDetails. buildHeader
 * writes the title and quota figures, reads sales totals into fields and fills the invoice,
 * payment, void and credit lists. buildDetails turns those into the cash sales, credit sales,
 * collections, totals, call summary, denomination and signature sections. Card payments are
 * matched to invoices by transaction key, which splits each amount into cash, current cheque and
 * post-dated cheque. generateReport, both builders and every loader catch and log their own
 * exceptions, so a failure leaves a shortened report instead of stopping the caller.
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
 * Holds per-run state. Fields filled by generateReport and buildHeader are read again in
 * buildDetails, so one instance runs one report at a time and the methods depend on being called
 * in that order.
 */
public class EndOfDayReport
{
	/**
	 * Created afresh on each generateReport call; every loader and both sales-total queries go
	 * through it.
	 */
	public CollectionDao dbHelper;
	/**
	 * Filled from the first row of the two sales-total queries in buildHeader and read in
	 * buildDetails for the credit section and the overall summary. On a fresh instance they stay 0
	 * when a query returns no row.
	 */
	public double creditSales,creditReturns,cashReturns;
	/**
	 * Every line ends with a carriage return and line feed pair, whatever the device.
	 */
	public String newline="\r\n";
	public Context context;

	/**
	 * arInvoices feeds the cash sales section. collectionInvoices is appended to by
	 * loadUnpaidInvoices and then cleared and refilled by loadCollectionInvoices before the
	 * collections section reads it.
	 */
	public ArrayList<ArInvoice> arInvoices,collectionInvoices;
	public ArrayList<CreditInvoice> creditInvoices;
	/**
	 * Shared lookup for every section. Each invoice scans the whole list for rows with its
	 * transaction key, so the cost grows as invoices times payments.
	 */
	public ArrayList<CardPayment> cardPayments;
	/**
	 * Refilled twice per run: once with voids for the cash section in buildHeader, then with a
	 * different set for the collections section in buildDetails.
	 */
	public ArrayList<VoidInvoice> voidInvoices;
	/**
	 * Taken from the context; buildDetails uses its database helper for the call-summary queries.
	 */
	public XnappPreSalesMain app;
	/**
	 * All fields stay null until generateReport runs. Calling buildHeader or buildDetails directly
	 * first makes them fail on the null lists, and that failure is only logged.
	 */
	public EndOfDayReport()
	{
		
	}

	/**
	 * Entry point. Creates new lists so a reused instance does not carry over rows, then builds
	 * the header and details into one builder. The text is written to a file and also returned. If
	 * anything throws, the error is logged and whatever was built so far is returned, which may be
	 * empty.
	 */
	public String generateReport(Context ctx)
	{
		StringBuilder sb=new StringBuilder();
		try {
			// Context and dbHelper must be set before the builders run, because the quota query
			// uses the context and every loader uses dbHelper.
			context=ctx;
			dbHelper=new CollectionDao(ctx);
			// The cast needs the application class to be this type; any other class throws
			// ClassCastException, which the catch below logs.
			app=(XnappPreSalesMain)context.getApplicationContext();
			arInvoices=new ArrayList<>();
			collectionInvoices=new ArrayList<>();
			cardPayments=new ArrayList<>();
			creditInvoices=new ArrayList<>();
			voidInvoices=new ArrayList<>();
			// Order matters: buildHeader loads the lists and sales-total fields that buildDetails
			// reads. Both builders return the same builder they were given.
			sb = buildHeader(sb);
			sb = buildDetails(sb);
			// The file is written only after both sections finish. If writing fails, the error is
			// logged and the returned text is still complete.
			AppUtils.writeToFile(sb.toString(), "EndDayReport.txt");
		}
        catch (Exception ex)
       	{
       		ErrorLogger.logError("generateEODReport", ex, EndOfDayReport.class.getSimpleName());
       	}
		return sb.toString();
	}
	
	/**
	 * Writes the title block and the month-to-date quota line. It then writes nothing more, but
	 * reads the sales totals into fields and loads the AR invoices, unpaid invoices, card
	 * payments, cash-section voids and credit invoices that buildDetails uses. An exception stops
	 * the remaining loads and is logged.
	 */
	public final StringBuilder buildHeader(StringBuilder sb)
	{
		try
		{
			// Day, month and year digits with no separators.
			String curDate= AppUtils.getCurrentDate("ddMMyyyy");
              
			sb.append("DAILY SALES ACTIVITY REPORT" + newline);
			sb.append(AppUtils.repeat("-",80) + newline);
			// Each header line is padded to 70 characters; the rule lines are 80 dashes.
			sb.append(AppUtils.pad("Date      : " + curDate,70,'R') + newline);
			sb.append(AppUtils.pad("Sales Man : " + SalesmanDao.getSalesmanName(),70,'R') + newline);
			sb.append(AppUtils.pad("Sales Code: " + SalesmanDao.getSalesmanCode(),70,'R') + newline);

			// All four figures default to 0, so a missing quota or balance row prints 0 instead of
			// failing.
			double goal = 0.0, mtdAchieved = 0.0,mtdBalance=0.0,percent=0.0;

			QuotaQuery quotaQuery=new QuotaQuery(context);
			Cursor quotaCursor= quotaQuery.getQuotaCursor();

			if (quotaCursor != null) {
				if (quotaCursor.moveToFirst()) {
					// Only the first row is read. Both monthly values are rounded to the
					// currency's decimal places before printing.
					goal = AppUtils.round(quotaCursor.getDouble(quotaCursor.getColumnIndex("QuotaGoalMonthly")), CurrencySettings.getDecimalPlaces());
					mtdAchieved = AppUtils.round(quotaCursor.getDouble(quotaCursor.getColumnIndex("QuotaAchievedMonthly")), CurrencySettings.getDecimalPlaces());
				}
				quotaCursor.close();
			}
			// The balance-due amount comes from the same query object and is added to achieved
			// below.
			Cursor balanceCursor=quotaQuery.getBalanceDueCursor();
			if (balanceCursor != null) {
				if (balanceCursor.moveToFirst()) {
					mtdBalance=AppUtils.round(balanceCursor.getDouble(balanceCursor.getColumnIndex("BalanceDueAmount")), CurrencySettings.getDecimalPlaces());
				}
				balanceCursor.close();
			}
			// Achieved includes the balance due. For example, achieved 1500 and balance 500 give
			// 2000; against a goal of 4000 the percentage is 100*2000/4000 = 50.0.
			mtdAchieved+=mtdBalance;
			// Skipping a zero goal avoids dividing by zero; the percentage then prints as 0.0.
			if(goal!=0)
				percent= AppUtils.round((100 * mtdAchieved/goal), 2);

			sb.append(AppUtils.repeat("-",80) + newline);
			// Three 25-character cells joined by two spaces make a 79-character line. The values
			// print as Java's default double text, not through formatAmount.
			sb.append(AppUtils.pad("MTD Goal: " + goal,25,'R') + "  " + AppUtils.pad("MTD Achieved: " + mtdAchieved,25,'R') + "  " + AppUtils.pad("% Achievement: " + percent,25,'R') + newline);
			sb.append(AppUtils.repeat("-",80) + newline + newline);

			// Both total queries read only their first row. From the query with argument 1,
			// TOTALCREDITSALES goes into creditReturns and TOTALDEBITSALES into creditSales; these
			// are the pairings the credit and summary sections print.
			Cursor crSaleCursor=dbHelper.getSalesTotals(1);

			if(crSaleCursor!=null)
			{
				if(crSaleCursor.moveToFirst())
				{
					creditReturns=crSaleCursor.getDouble(crSaleCursor.getColumnIndex("TOTALCREDITSALES"));
					creditSales=crSaleCursor.getDouble(crSaleCursor.getColumnIndex("TOTALDEBITSALES"));
				}
				crSaleCursor.close();
			}

			// From the query with argument 0, only TOTALCREDITSALES is kept, as cashReturns.
			Cursor dbSaleCursor=dbHelper.getSalesTotals(0);

			if(dbSaleCursor!=null)
			{
				if(dbSaleCursor.moveToFirst())
				{
					cashReturns=dbSaleCursor.getDouble(dbSaleCursor.getColumnIndex("TOTALCREDITSALES"));
					dbSaleCursor.getDouble(dbSaleCursor.getColumnIndex("TOTALDEBITSALES"));
				}
				dbSaleCursor.close();
			}
			// Loaders append to the lists created in generateReport. loadUnpaidInvoices adds to
			// collectionInvoices, and loadCollectionInvoices later clears that list before the
			// collections section reads it.
			loadArInvoices();
			loadUnpaidInvoices();
			loadCardPayments();

			// Fills voidInvoices with the set for the cash section. buildDetails prints this set
			// before loadVoidInvoices replaces it.
			loadVoidInvoicesSecond();
			loadCreditInvoices();


		}catch(Exception ex){
			ErrorLogger.logError("generateEODHeader", ex, EndOfDayReport.class.getSimpleName());
		}
		return sb;
	}
	
	/**
	 * Formats the loaded lists into the body of the report. The cash section goes straight into
	 * the builder. Credit sales and collections are gathered in one string and appended before the
	 * overall totals, followed by the call summary, the denomination grid and the signature lines.
	 * Any exception ends the body early and is logged, leaving what was already appended.
	 */
	public final StringBuilder buildDetails(StringBuilder sb)
	{
		try
		{
			// Gathers cash invoice rows, their totals and the first void block. It is later
			// cleared and reused for the credit and collections text.
			String cashSalesRow="";
			boolean isCashSales=false;
			double totalCash=0,totalCashSale=0.0;
			
			LinkedHashMap<String,String> reportFilter=new LinkedHashMap<String,String>();
			reportFilter.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));

			// Walks the AR invoices. Rows with a null, empty or blank prefix are skipped, so only
			// invoices with a prefix appear here. The null test comes first, so the string calls
			// never run on null.
			for (int i = 0; i < arInvoices.size(); i++)
			{
				double cashAmount=0.0,chqAmount=0.0,pdcAmount=0.0;
				int transactionKey=arInvoices.get(i).getTransactionKey();
				String invPrefix=arInvoices.get(i).getInvoicePrefix();
				
				if((invPrefix==null) || (invPrefix.equalsIgnoreCase("")) || (invPrefix.trim().length()<=0))
					continue;
				// Set by the first printed row; it decides whether the cash section gets its
				// totals and closing rule.
				isCashSales=true;
				int invNo=arInvoices.get(i).getInvoiceNumber();
				// The pattern is pinned to an English locale so the printed date does not change
				// with the device language.
				String invDate=AppUtils.formatDate(arInvoices.get(i).getInvoiceDate(),new SimpleDateFormat("dd/MM/yyyy",new Locale("en")));
				double invAmount=arInvoices.get(i).getAmountPaid();
				String invNoStr=invPrefix+"-"+invNo;

				// Each payment with this invoice's transaction key goes into one of three buckets
				// by type code and indicator. A later match of the same kind replaces an earlier
				// one instead of adding to it. Payments that match none of the three cases are
				// ignored.
				for(int a=0;a<cardPayments.size();a++)
				{
					// A type-2 payment with a null indicator throws on equalsIgnoreCase, and this
					// method's catch then ends the whole body early.
					if(transactionKey==cardPayments.get(a).getTransactionKey())
					{
						// type codes 1 and 3 are cash, 2 is a cheque ("C" current, "P" post-dated)
						if((cardPayments.get(a).getTypeCode()==1)||(cardPayments.get(a).getTypeCode()==3))
						{
							cashAmount=cardPayments.get(a).getAmount();
						}
						else if((cardPayments.get(a).getTypeCode()==2) && (cardPayments.get(a).getPaymentIndicator().equalsIgnoreCase("C")))
						{
							chqAmount=cardPayments.get(a).getAmount();
						}
						else if((cardPayments.get(a).getTypeCode()==2) && (cardPayments.get(a).getPaymentIndicator().equalsIgnoreCase("P")))
						{
							pdcAmount=cardPayments.get(a).getAmount();
						}
					}
				}
				  
				// Cash is capped at the paid amount, taking the sign into account. For a paid
				// amount of 200, a cash payment of 250 shows as 200. For -50, a cash amount of -80
				// shows as -50.
				if(invAmount<0)
				{
					if(cashAmount<=invAmount)
						cashAmount=invAmount;
				}
				else
				{
					if(cashAmount>invAmount)
						cashAmount=invAmount;
				}
				// Cheque and post-dated amounts are compared with the absolute paid amount but
				// take its signed value. With a paid amount of -50, a cheque of 80 becomes -50.
				if(chqAmount>Math.abs(invAmount))
					chqAmount=invAmount;
				if(pdcAmount>Math.abs(invAmount))
					pdcAmount=invAmount;
				  
				// totalCash sums the capped cash amounts and totalCashSale sums the paid amounts.
				// For example, rows with cash 200 of 200 and 100 of 150 give 300 and 350.
				totalCash=totalCash+cashAmount;
				totalCashSale=totalCashSale+invAmount;
				  
				// Row columns are 30, 20, 13 and 13 characters wide with single spaces between, 79
				// in all, matching the heading rules.
				cashSalesRow += AppUtils.pad(invNoStr,30,'R') + AppUtils.spaces(1) + AppUtils.pad(invDate,20,'R') + AppUtils.spaces(1) +
						AppUtils.pad(AppUtils.formatAmount(cashAmount),13,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(invAmount),13,'L') +
						newline;
			}
					
			if(isCashSales)
			{
				// The 52 spaces skip the invoice number and date columns (30+1+20+1), so the rule
				// and totals sit under the two amount columns. The TOTAL label also fills 40+11+1
				// = 52.
				cashSalesRow+=AppUtils.spaces(52) + AppUtils.repeat("-",13) + AppUtils.spaces(1)+ AppUtils.repeat("-",13) + newline;
				cashSalesRow+=AppUtils.spaces(40) + AppUtils.pad("TOTAL",11,'R') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(totalCash),13,'L') + AppUtils.spaces(1)+
						AppUtils.pad(AppUtils.formatAmount(totalCashSale),13,'L') + newline;
			}


			// Voids from loadVoidInvoicesSecond become fixed-text rows with 13-, 11- and
			// 25-character columns; no amounts are involved.
			String voidCashRow="";
			for(int i=0;i<voidInvoices.size();i++)
			{
				String voidInvDate=AppUtils.formatDate(voidInvoices.get(i).getDate(),new SimpleDateFormat("dd/MM/yyyy",new Locale("en")));
				voidCashRow += AppUtils.pad(voidInvoices.get(i).getInvoiceNumber(),13,'R') + AppUtils.spaces(1) + AppUtils.pad(voidInvDate,11,'R') + AppUtils.spaces(1) +
						AppUtils.pad("*******VOID********",25,'R') + newline;
			}

			// Any void row adds its own heading and a closing "=" rule to the cash text. That text
			// then prints under the CASH SALES heading even when no cash invoice was listed.
			if(!voidCashRow.equalsIgnoreCase("")){
				cashSalesRow=cashSalesRow+ newline + newline + AppUtils.pad("INVOICE NO.",13,'R') + AppUtils.spaces(1) + AppUtils.pad("INVOICE DT.",11,'R') + newline;
				cashSalesRow=cashSalesRow+ AppUtils.repeat("-",13) + AppUtils.spaces(1)+ AppUtils.repeat("-",11) + newline;
				cashSalesRow=cashSalesRow+ voidCashRow;
				cashSalesRow=cashSalesRow+ AppUtils.repeat("=",13) + AppUtils.spaces(1)+ AppUtils.repeat("=",13) + AppUtils.spaces(1) + AppUtils.repeat("=",19) + newline +newline +newline;
			}else if(isCashSales)
			{
				// Without voids, the closing "=" rule under the amount columns is added only when
				// cash rows were printed.
				cashSalesRow+=AppUtils.spaces(52) + AppUtils.repeat("=",13) + AppUtils.spaces(1)+ AppUtils.repeat("=",13) + newline + newline + newline;
			}
					
			// When there are neither cash rows nor voids, nothing of the cash section is written,
			// not even its heading.
			if(!cashSalesRow.equalsIgnoreCase(""))
			{
				sb.append(AppUtils.pad("CASH SALES",40,'R') + newline);
				sb.append(AppUtils.repeat("-",18) + newline);
				sb.append(AppUtils.pad("INVOICE NO.",30,'R') + AppUtils.spaces(1) + AppUtils.pad("INVOICE DT.",20,'R')+ AppUtils.spaces(1)+
						AppUtils.pad("Cash",13,'R') + AppUtils.spaces(1) +  AppUtils.pad("TOTAL AMT",13,'R') + newline);
				sb.append(AppUtils.repeat("-",30) + AppUtils.spaces(1)+ AppUtils.repeat("-",20) + AppUtils.spaces(1)+ AppUtils.repeat("-",13) + AppUtils.spaces(1)+ AppUtils.repeat("-",13)+ newline);
				
				
				sb.append(cashSalesRow);
				
				sb.append("CASH SALES SUMMARY" + newline);
				sb.append(AppUtils.repeat("-",25) + newline);
				// SALES shows the capped cash total, NET SALES shows the total paid amount, and
				// RETURNS shows the cashReturns field from the header.
				sb.append(AppUtils.pad("SALES     = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalCash),10,'L') + newline);
				sb.append(AppUtils.pad("RETURNS   = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(cashReturns),10,'L') + newline);
				sb.append(AppUtils.pad("NET SALES = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalCashSale),10,'L') + newline + newline);
				
			}
			
			// The cash text is already in the builder, so clearing the variable does not remove it
			// from the report.
			cashSalesRow="";
			String creditSalesRow="";
			boolean isCreditSales=false;
			
			// Credit rows use 15-, 27-, 15- and 15-character columns.
			if(creditInvoices.size()>0)
			{
				isCreditSales=true;
				for(int i=0;i<creditInvoices.size();i++){
					String ccode=creditInvoices.get(i).getCustomerCode();
					String cname=creditInvoices.get(i).getCustomerName();
					String cinvno=creditInvoices.get(i).getInvoiceNo();
					double amount=creditInvoices.get(i).getInvoiceAmount();
					
					// One row per credit invoice. Its number is the prefix and number that
					// loadCreditInvoices joins without a separator.
					creditSalesRow += AppUtils.pad(ccode,15,'R') + AppUtils.spaces(1) + AppUtils.pad(cname,27,'R')+ AppUtils.spaces(1)+
							AppUtils.pad(cinvno,15,'R') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(amount),15,'L') + newline;
				}
			}
			
			// the credit sales section replaces the pending text and is written out together with the collections
			if(isCreditSales){
				cashSalesRow = newline + AppUtils.pad("CREDIT SALES",20,'R') + newline;
				cashSalesRow += AppUtils.repeat("-",16) + newline;
				cashSalesRow += AppUtils.pad("CUSTOMER CODE",15,'R') + AppUtils.spaces(1) + AppUtils.pad("CUSTOMER NAME",27,'R')+ AppUtils.spaces(1)+
						AppUtils.pad("INVOICE NO.",15,'R') + AppUtils.spaces(1) + AppUtils.pad("INVOICE AMOUNT",15,'R') + newline;
				cashSalesRow += AppUtils.repeat("-",15) + AppUtils.spaces(1)+ AppUtils.repeat("-",27) + AppUtils.spaces(1)+
						AppUtils.repeat("-",15) + AppUtils.spaces(1)+ AppUtils.repeat("-",15) + newline;
				
				cashSalesRow += creditSalesRow + newline;
				
				// The 60 spaces equal the first three columns with their gaps (15+1+27+1+15+1),
				// which puts the rule under the amount column.
				cashSalesRow += AppUtils.spaces(60) + AppUtils.repeat("-",15) + newline;
				// The printed total is creditSales minus creditReturns from the header queries,
				// not the sum of the rows above. For example, 1200 and 200 give 1000.
				cashSalesRow += AppUtils.repeat(" ",60) + AppUtils.pad("Total = ",9,'R') + AppUtils.pad(AppUtils.formatAmount((creditSales-creditReturns)),8,'R') + newline;

				cashSalesRow += AppUtils.spaces(59) + AppUtils.spaces(1)+ AppUtils.repeat("=",15) + newline;
				
				cashSalesRow += AppUtils.pad("CREDIT SALES SUMMARY",22,'R') + newline;
				cashSalesRow += AppUtils.repeat("-",30) + newline;
				cashSalesRow += AppUtils.pad("SALES = ",13,'R') + AppUtils.pad(AppUtils.formatAmount(creditSales),15,'R') + newline;
				cashSalesRow += AppUtils.pad("RETURNS = ",13,'R') + AppUtils.pad(AppUtils.formatAmount(creditReturns),15,'R') + newline;
				cashSalesRow += AppUtils.pad("NET SALES = ",13,'R') + AppUtils.pad(AppUtils.formatAmount(creditSales-creditReturns),15,'R') + newline;
				
			}

			// These totals cover both numbered receipts and on-account entries.
			double totalCollectCash=0,totalCollectCheque=0,totalCollectPdc=0,totalCollectTotal=0;
			String collectionInvoiceRow="";
			String onAccountRow="";
			boolean isCollection=false;
			// Loaded here instead of in the header. It clears the list first, so the collections
			// below come only from this route query.
			loadCollectionInvoices();

			// A row whose SAPNO is null, empty or blank counts as on account and goes into a
			// separate block without a receipt number. Other rows become numbered receipt rows.
			for(int j=0;j<collectionInvoices.size();j++){
				double cashAmount=0.0,chqAmount=0.0,pdcAmount=0.0;
				double invoiceAmount=0.0;
				int invNo=collectionInvoices.get(j).getInvoiceNumber();
				String collectionInvoicePrefix=collectionInvoices.get(j).getSapNo();
				int transactionKey=collectionInvoices.get(j).getTransactionKey();
				String collectionInvoiceDate=AppUtils.formatDate(collectionInvoices.get(j).getInvoiceDate(),new SimpleDateFormat("dd/MM/yyyy",new Locale("en")));
				// Built before the blank test, so with a null SAPNO it holds the text "null-" plus
				// the number. It is printed only for rows that have a SAPNO.
				String collectionInvoiceNumber=collectionInvoicePrefix+"-"+invNo;

				if((collectionInvoicePrefix==null)||(collectionInvoicePrefix.equalsIgnoreCase(""))||(collectionInvoicePrefix.trim().length()<=0)){

					for(int m=0;m<cardPayments.size();m++)
					{
						if(transactionKey==cardPayments.get(m).getTransactionKey())
						{
							double amount=cardPayments.get(m).getAmount();
							String ptnCategory=cardPayments.get(m).getPaymentIndicator();
							int typeCode=cardPayments.get(m).getTypeCode();
							// The amount paid is taken only when at least one payment matches. An
							// entry with no matching payment shows 0 and adds 0 to the totals.
							invoiceAmount=collectionInvoices.get(j).getAmountPaid();
							if((typeCode==1)||(typeCode==3))
							{
								cashAmount=amount;
							}
							else if((typeCode==2) && (ptnCategory.equalsIgnoreCase("C")))
							{
								chqAmount=amount;
							}
							else if((typeCode==2) && (ptnCategory.equalsIgnoreCase("P")))
							{
								pdcAmount=amount;
							}
						}
					}

					// On-account amounts are added as found, without the capping used for
					// receipts.
					totalCollectCash=totalCollectCash+cashAmount;
					totalCollectCheque=totalCollectCheque+chqAmount;
					totalCollectPdc=totalCollectPdc+pdcAmount;

					// The 21 spaces stand in for the 20-wide receipt number and its gap, keeping
					// the date and amounts under the same columns.
					onAccountRow += AppUtils.spaces(21) + AppUtils.pad(collectionInvoiceDate,10,'R')+ AppUtils.spaces(1)+
							AppUtils.pad(AppUtils.formatAmount(cashAmount),10,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(chqAmount),10,'L') + AppUtils.spaces(1)+
							AppUtils.pad(AppUtils.formatAmount(pdcAmount),10,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(invoiceAmount),11,'L') + newline;

					totalCollectTotal=totalCollectTotal+invoiceAmount;

				}
				else{

					for(int m=0;m<cardPayments.size();m++)
					{
						if(transactionKey==cardPayments.get(m).getTransactionKey())
						{
							double amount=cardPayments.get(m).getAmount();
							String ptnCategory=cardPayments.get(m).getPaymentIndicator();
							int typeCode=cardPayments.get(m).getTypeCode();
							invoiceAmount=collectionInvoices.get(j).getAmountPaid();

							if((typeCode==1)||(typeCode==3))
							{
								cashAmount=amount;
							}
							else if((typeCode==2) && (ptnCategory.equalsIgnoreCase("C")))
							{
								chqAmount=amount;
							}
							else if((typeCode==2) && (ptnCategory.equalsIgnoreCase("P")))
							{
								pdcAmount=amount;
							}
						}
					}
					// Cash is capped only from above, against the signed paid amount. Cheque and
					// post-dated amounts are compared with its absolute value; for example, a paid
					// amount of 100 and a cheque of 150 give 100.
					if(cashAmount>invoiceAmount)
						cashAmount=invoiceAmount;
					if(pdcAmount>Math.abs(invoiceAmount))
						pdcAmount=invoiceAmount;
					if(chqAmount>Math.abs(invoiceAmount))
						chqAmount=invoiceAmount;

					totalCollectCash=totalCollectCash+cashAmount;
					totalCollectCheque=totalCollectCheque+chqAmount;
					totalCollectPdc=totalCollectPdc+pdcAmount;
					totalCollectTotal=totalCollectTotal+invoiceAmount;

					collectionInvoiceRow += AppUtils.pad(collectionInvoiceNumber,20,'R')+ AppUtils.spaces(1)+ AppUtils.pad(collectionInvoiceDate,10,'R')+ AppUtils.spaces(1)+
							AppUtils.pad(AppUtils.formatAmount(cashAmount),10,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(chqAmount),10,'L') + AppUtils.spaces(1) +
							AppUtils.pad(AppUtils.formatAmount(pdcAmount),10,'L') + AppUtils.spaces(1) + AppUtils.pad(AppUtils.formatAmount(invoiceAmount),11,'L') + newline;

					// Set only for numbered receipts; on-account entries set it further down.
					isCollection=true;
				}
			}

			// Replaces the earlier void set with the set for this section, its rows on their own.
			loadVoidInvoices();
			// Void rows here use 12-character number and date columns, instead of the cash
			// section's 13 and 11.
			voidCashRow="";

			for(int i=0;i<voidInvoices.size();i++)
			{
				String voidInvDate=AppUtils.formatDate(voidInvoices.get(i).getDate(),new SimpleDateFormat("dd/MM/yyyy",new Locale("en")));
				voidCashRow += AppUtils.pad(voidInvoices.get(i).getInvoiceNumber(),12,'R') + AppUtils.spaces(1) + AppUtils.pad(voidInvDate,12,'R') + AppUtils.spaces(1) +
						AppUtils.pad("*******VOID********",25,'R') + newline;
			}
			
			// On-account entries come after the numbered receipts under their own label. They
			// alone are enough to print the collections section.
			if(!onAccountRow.equalsIgnoreCase("")){
				collectionInvoiceRow=collectionInvoiceRow + AppUtils.pad("ON ACCOUNT",15,'R') + newline + onAccountRow;
				isCollection = true;
			}

			if(isCollection)
			{
				// The 32 spaces skip the receipt number and date columns (20+1+10+1), so rules and
				// totals line up under the four amount columns.
				collectionInvoiceRow+=AppUtils.spaces(32) + AppUtils.repeat("-",10)+AppUtils.spaces(1)+
						AppUtils.repeat("-",10)+AppUtils.spaces(1)+AppUtils.repeat("-",10)+AppUtils.spaces(1)+AppUtils.repeat("-",11)+newline;
				
				collectionInvoiceRow +=AppUtils.spaces(21)+AppUtils.pad("TOTAL",10,'R')+AppUtils.spaces(1)+
						AppUtils.pad(AppUtils.formatAmount(totalCollectCash),10,'L')+ AppUtils.spaces(1)+
						AppUtils.pad(AppUtils.formatAmount(totalCollectCheque),10,'L')+ AppUtils.spaces(1)+
						AppUtils.pad(AppUtils.formatAmount(totalCollectPdc),10,'L')+ AppUtils.spaces(1)+
						AppUtils.pad(AppUtils.formatAmount(totalCollectTotal),11,'L')+newline;
				
				collectionInvoiceRow += AppUtils.spaces(32) + AppUtils.repeat("=",10)+AppUtils.spaces(1)
						+AppUtils.repeat("=",10)+AppUtils.spaces(1)+AppUtils.repeat("=",10)+AppUtils.spaces(1)+AppUtils.repeat("=",11)+newline+newline;
			}

			// The void block is added to the collection text, which is written only when
			// isCollection is true, so these voids print only alongside collections.
			if(!voidCashRow.equalsIgnoreCase("")){
				collectionInvoiceRow=collectionInvoiceRow+ AppUtils.pad("AR NO.",10,'R') + AppUtils.spaces(7) + AppUtils.pad("AR DT.",10,'R') + newline;
				collectionInvoiceRow=collectionInvoiceRow+ AppUtils.repeat("-",12) + AppUtils.spaces(1)+ AppUtils.repeat("-",12) + newline;
				collectionInvoiceRow=collectionInvoiceRow+ voidCashRow + newline;
				collectionInvoiceRow=collectionInvoiceRow+ AppUtils.repeat("=",12) + AppUtils.spaces(1)+ AppUtils.repeat("=",12) + AppUtils.spaces(1) + AppUtils.repeat("=",19) + newline;
			}
			
			if(isCollection)
			{
				// Appended after any credit text in the same buffer, so credit sales, when
				// present, come before collections.
				cashSalesRow = cashSalesRow + newline + AppUtils.pad("COLLECTIONS",15,'R') + newline;
				cashSalesRow += AppUtils.repeat("-",15)+newline+AppUtils.pad("RECEIPT NO.",20,'R') + AppUtils.spaces(1) + AppUtils.pad("RECEIPT DT.",10,'R')+ AppUtils.spaces(1)+
						AppUtils.pad("CASH",10,'R') + AppUtils.spaces(1) + AppUtils.pad("CUR CHQ",10,'R') + AppUtils.spaces(1) +
						AppUtils.pad("PD CHQ",10,'R') + AppUtils.spaces(1) + AppUtils.pad("TOTAL AMT",11,'R') + newline;
				cashSalesRow += AppUtils.repeat("-",20)+ AppUtils.spaces(1)+ AppUtils.repeat("-",10) + AppUtils.spaces(1)+
						AppUtils.repeat("-",10)+ AppUtils.spaces(1)+AppUtils.repeat("-",10)+ AppUtils.spaces(1)+
						AppUtils.repeat("-",10)+ AppUtils.spaces(1)+AppUtils.repeat("-",11)+newline;
				
				cashSalesRow += collectionInvoiceRow + newline;
			}
			// Sales combine clamped cash taken on cash sales and credit sales; collections pay
			// for sales already counted. For example, 300 + 1200 gives 1500.
			double totalAmount = totalCash+creditSales;
			double totalReturn=cashReturns+creditReturns;

			// Holds the credit and collections sections, or is empty when neither had rows.
			sb.append(cashSalesRow);
			// Two 20-character columns side by side, separated by 15 spaces: collection totals on
			// the left and the sales summary on the right.
			sb.append(AppUtils.pad("TOTAL COLLECTION",20,'R') + AppUtils.repeat(" ",15) + AppUtils.pad("TOTAL SALES SUMMARY",20,'R') + newline);
			sb.append(AppUtils.repeat("-",20) + AppUtils.repeat(" ",15) + AppUtils.repeat("-",20) + newline);
			sb.append(AppUtils.pad("CASH   = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalCollectCash),10,'L') + AppUtils.repeat(" ",15) +
					AppUtils.pad("SALE     = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalAmount),10,'L') + newline);
			sb.append(AppUtils.pad("CHEQUE = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalCollectCheque),10,'L')  + AppUtils.repeat(" ",15) +
					AppUtils.pad("RETURNS  = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalReturn),10,'L') + newline);
			// NET SALE is sales minus returns; for example, 1500 - 300 = 1200.
			sb.append(AppUtils.pad("PDC    = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalCollectPdc),10,'L')  + AppUtils.repeat(" ",15) +
					AppUtils.pad("NET SALE = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalAmount-totalReturn),10,'L') + newline);
			// The last row has only the left column, because the sales summary has three lines.
			sb.append(AppUtils.pad("TOTAL  = ",10,'R') + AppUtils.pad(AppUtils.formatAmount(totalCollectTotal),10,'L') + newline);


			// The filter is rebuilt with the route session's sequence week and day for the
			// total-calls query.
			reportFilter.clear();
			reportFilter.put("\\?SequenceWeek", String.valueOf(RouteSession.getSequenceWeek()));
			reportFilter.put("\\?SequenceDay", String.valueOf(RouteSession.getSequenceDay()));

			String queryTotalCalls=app.dbHelper.getQuery("clsEndOfDayReport_TotalCalls",reportFilter);
			double totalCalls=0;

			if(!queryTotalCalls.equals(""))
				totalCalls=app.dbHelper.toDouble(queryTotalCalls);

			// Attended and productive calls are counted as the rows their queries return. An empty
			// query string or a null cursor leaves the count at 0.
			String queryCallStatus= app.dbHelper.getQuery("clsEndOfDayReport_AttendedCalls");
			double totalAttendedCalls=0,totalUnproductiveCalls;
			Cursor callStatusCursor=null,productiveCursor=null;

			if(!queryCallStatus.equals(""))
				callStatusCursor=app.dbHelper.rawQuery(queryCallStatus,null);

			if (callStatusCursor != null) {
				if (callStatusCursor.moveToFirst()) {
					do {
						totalAttendedCalls++;
					} while (callStatusCursor.moveToNext());
				}
				callStatusCursor.close();
			}

			String queryProductiveCalls=app.dbHelper.getQuery("clsEndOfDayReport_ProductiveCalls");
			double totalProductiveCalls=0;

			if(!queryProductiveCalls.equals(""))
				productiveCursor=app.dbHelper.rawQuery(queryProductiveCalls,null);

			if (productiveCursor != null) {
				if (productiveCursor.moveToFirst()) {
					do {
						totalProductiveCalls++;
					} while (productiveCursor.moveToNext());
				}
				productiveCursor.close();
			}

			// Guarded against zero attended calls. For example, 6 productive calls out of 8
			// attended give 75.0, with 2 unproductive.
			double productivePercent=totalAttendedCalls!=0?(totalProductiveCalls*100)/totalAttendedCalls:0;
			totalUnproductiveCalls=totalAttendedCalls-totalProductiveCalls;

			sb.append(newline + newline);
			sb.append("CALL SUMMARY" + newline);
			sb.append(AppUtils.repeat("-",12) + newline);
			// The counts are doubles, so they print with a decimal part, such as 8.0.
			sb.append(AppUtils.pad("Total Calls   = ",20,'R') + totalCalls + newline);
			sb.append(AppUtils.pad("Productive    = ",20,'R') + totalProductiveCalls + newline);
			sb.append(AppUtils.pad("UnProductive  = ",20,'R') + totalUnproductiveCalls + newline);
			sb.append(AppUtils.pad("% Productive  = ",20,'R') + AppUtils.round(productivePercent, 2)+ newline + newline);

			// The denomination grid has labels only, with blank lines left for amounts written by
			// hand.
			sb.append(AppUtils.pad("DENOMINATIONS",18,'R') + newline);
			sb.append(AppUtils.pad("Notes Of",18,'R') + AppUtils.spaces(10) + AppUtils.pad("Amount Dhs (AED)",18,'R') + newline);
			sb.append(AppUtils.repeat("-",18) + AppUtils.spaces(10) + AppUtils.repeat("-",18) + newline + newline);
			sb.append(AppUtils.pad("1000 *",10,'L') + newline + newline);
			sb.append(AppUtils.pad("500 *",10,'L') + newline + newline);
			sb.append(AppUtils.pad("200 *",10,'L') + newline + newline);
			sb.append(AppUtils.pad("100 *",10,'L') + newline + newline);
			sb.append(AppUtils.pad("50 *",10,'L') + newline + newline);
			sb.append(AppUtils.pad("20 *",10,'L') + newline + newline);
			sb.append(AppUtils.pad("10 *",10,'L') + newline + newline);
			sb.append(AppUtils.pad("5 *",10,'L') + newline + newline);
			sb.append(AppUtils.pad("Coins*",10,'L') + newline + newline);
			sb.append(AppUtils.pad("Total",10,'L') + newline + newline);
			sb.append(newline + newline + newline + newline);
			// Two 30-dash signature lines separated by 10 spaces, with their labels on the next
			// line.
			sb.append(AppUtils.repeat("-",30) + AppUtils.repeat(" ",10) + AppUtils.repeat("-",30) + newline);
			sb.append("Salesman Signature" + AppUtils.repeat(" ",22) + "Received by" + newline);
			sb.append(AppUtils.repeat(" ",80) + newline + newline);
		
		}
		catch (Exception ex)
       	{
       		ErrorLogger.logError("generateEODDetails", ex, EndOfDayReport.class.getSimpleName());
       	}
		return sb;
	}


	/**
	 * Reads every row of getArInvoices into arInvoices for the cash section. Columns are looked up
	 * by name on each row. If the cursor lacks a name, getColumnIndex returns -1 and the read
	 * throws; the error is logged and the rows read so far are kept.
	 */
	public void loadArInvoices() {

		try {

			Cursor arCursor = dbHelper.getArInvoices();
			if (arCursor != null) {
				// An empty cursor skips the loop but is still closed.
				if (arCursor.moveToFirst()) {
					do {
						ArInvoice inv = new ArInvoice();
						inv.setTransactionKey(arCursor.getInt(arCursor.getColumnIndex("TRANSACTIONKEY")));
						inv.setInvoiceNumber(arCursor.getInt(arCursor.getColumnIndex("INVOICENUMBER")));
						inv.setInvoiceDate(arCursor.getString(arCursor.getColumnIndex("INVOICEDATE")));
						inv.setInvoicePrefix(arCursor.getString(arCursor.getColumnIndex("INVOICEPREFIX")));
						inv.setAmountPaid(arCursor.getDouble(arCursor.getColumnIndex("AMOUNTPAID")));
						arInvoices.add(inv);
					} while (arCursor.moveToNext());
				}
				arCursor.close();
			}
		} catch (Exception ex) {
			ErrorLogger.logError("getARList", ex, EndOfDayReport.class.getSimpleName());
		}
	}

	/**
	 * Loads every card payment. buildDetails matches them to invoices by transaction key, then
	 * sorts them by type code and payment indicator.
	 */
	public void loadCardPayments(){
		try {
			Cursor cCurosr = dbHelper.getCardPayments();
			if (cCurosr != null) {
				if (cCurosr.moveToFirst()) {
					do {
						CardPayment cardPayment = new CardPayment();
						cardPayment.setTransactionKey(cCurosr.getInt(cCurosr.getColumnIndex("TRANSACTIONKEY")));
						cardPayment.setTypeCode(cCurosr.getInt(cCurosr.getColumnIndex("TYPECODE")));
						cardPayment.setPaymentIndicator(cCurosr.getString(cCurosr.getColumnIndex("PAYMENTINDICATOR")));
						cardPayment.setAmount(cCurosr.getDouble(cCurosr.getColumnIndex("AMOUNT")));
						cardPayments.add(cardPayment);
					} while (cCurosr.moveToNext());
				}
				cCurosr.close();
			}
		}catch (Exception ex){
			ErrorLogger.logError("getCCDList", ex, EndOfDayReport.class.getSimpleName());
		}
	}

	/**
	 * Clears the list first, then loads the collections for the current route key. Its column
	 * names are mixed case, unlike most other loaders. SAPNO decides whether an entry is a
	 * numbered receipt or on account.
	 */
	public void loadCollectionInvoices(){
		try {
			collectionInvoices.clear();
			Cursor collCursor = dbHelper.getCollectionInvoices(RouteSession.getRouteKey());
			if (collCursor != null) {
				if (collCursor.moveToFirst()) {
					do {
						ArInvoice forAr = new ArInvoice();
						forAr.setTransactionKey(collCursor.getInt(collCursor.getColumnIndex("TransactionKey")));
						forAr.setInvoiceNumber(collCursor.getInt(collCursor.getColumnIndex("DocumentNumber")));
						forAr.setInvoiceDate(collCursor.getString(collCursor.getColumnIndex("TransactionDateTime")));
						forAr.setInvoicePrefix(collCursor.getString(collCursor.getColumnIndex("InvoicePrefix")));
						forAr.setAmountPaid(collCursor.getDouble(collCursor.getColumnIndex("AmountPaid")));
						forAr.setSapNo(collCursor.getString(collCursor.getColumnIndex("SAPNO")));
						collectionInvoices.add(forAr);
					} while (collCursor.moveToNext());
				}
				collCursor.close();
			}
		}catch (Exception ex){
			ErrorLogger.logError("getCCDList", ex, EndOfDayReport.class.getSimpleName());
		}
	}

	/**
	 * Clears voidInvoices and loads the set queried with argument 3, used in the collections
	 * section. It reads the date and indicator under mixed-case column names, unlike
	 * loadVoidInvoicesSecond.
	 */
	public void loadVoidInvoices(){

		try {
			voidInvoices.clear();
			Cursor crVoid = dbHelper.getVoidInvoices(3);
			if (crVoid != null) {
				if (crVoid.moveToFirst()) {
					do {
						VoidInvoice forVoidInvoice = new VoidInvoice();
						forVoidInvoice.setInvoiceNumber(crVoid.getString(crVoid.getColumnIndex("INVOICENUMBER")));
						forVoidInvoice.setDate(crVoid.getString(crVoid.getColumnIndex("TransactionDateTime")));
						forVoidInvoice.setVoidIndicator(crVoid.getInt(crVoid.getColumnIndex("VoidIndicator")));
						voidInvoices.add(forVoidInvoice);
					}while (crVoid.moveToNext());
				}
				crVoid.close();
			}
		}catch (Exception ex){
			ErrorLogger.logError("getCCDList", ex, EndOfDayReport.class.getSimpleName());
		}
	}

	/**
	 * Loads credit invoices for the credit section. It does not clear the list, so it relies on
	 * generateReport having created a new one.
	 */
	public void loadCreditInvoices(){

		try {
			Cursor crCursor = dbHelper.getCreditInvoices();
			if (crCursor != null) {
				if (crCursor.moveToFirst()) {
					do {
						CreditInvoice forCredit = new CreditInvoice();
						forCredit.setCustomerCode(crCursor.getString(crCursor.getColumnIndex("CUSTOMERCODE")));
						forCredit.setCustomerName(crCursor.getString(crCursor.getColumnIndex("CUSTOMERNAME")));
						forCredit.setInvoiceAmount(crCursor.getDouble(crCursor.getColumnIndex("TOTALINVOICEAMOUNT")));
						// Prefix and number are joined directly; a null column would appear as the
						// text "null".
						forCredit.setInvoiceNo((crCursor.getString(crCursor.getColumnIndex("DOCPREFIX")) + crCursor.getString(crCursor.getColumnIndex("DOCNUM"))));
						creditInvoices.add(forCredit);
					} while (crCursor.moveToNext());
				}
				crCursor.close();
			}
		}catch (Exception ex){
			ErrorLogger.logError("getCCDList", ex, EndOfDayReport.class.getSimpleName());
		}
	}

	/**
	 * Clears voidInvoices and loads the set queried with argument 2 for the cash section;
	 * buildHeader calls it.
	 */
	public void loadVoidInvoicesSecond(){

		try {
			voidInvoices.clear();
			Cursor crVoid = dbHelper.getVoidInvoices(2);
			if (crVoid != null) {
				if (crVoid.moveToFirst()) {
					do {
						VoidInvoice forVoidInvoice = new VoidInvoice();
						forVoidInvoice.setInvoiceNumber(crVoid.getString(crVoid.getColumnIndex("INVOICENUMBER")));
						forVoidInvoice.setDate(crVoid.getString(crVoid.getColumnIndex("TRANSACTIONDATETIME")));
						forVoidInvoice.setVoidIndicator(crVoid.getInt(crVoid.getColumnIndex("VOIDINDICATOR")));
						voidInvoices.add(forVoidInvoice);
					}while (crVoid.moveToNext());
				}
				crVoid.close();
			}
		}catch (Exception ex){
			ErrorLogger.logError("getCCDList", ex, EndOfDayReport.class.getSimpleName());
		}
	}

	/**
	 * Appends unpaid invoices to collectionInvoices with an empty SapNo, the value that marks an
	 * entry as on account in buildDetails.
	 */
	public void loadUnpaidInvoices(){
		try {
			Cursor arCursor = dbHelper.getUnpaidInvoices();
			if (arCursor != null) {
				if (arCursor.moveToFirst()) {
					do {
						ArInvoice inv = new ArInvoice();
						inv.setTransactionKey(arCursor.getInt(arCursor.getColumnIndex("TRANSACTIONKEY")));
						inv.setInvoiceNumber(arCursor.getInt(arCursor.getColumnIndex("INVOICENUMBER")));
						inv.setInvoiceDate(arCursor.getString(arCursor.getColumnIndex("INVOICEDATE")));
						inv.setInvoicePrefix(arCursor.getString(arCursor.getColumnIndex("INVOICEPREFIX")));
						inv.setAmountPaid(arCursor.getDouble(arCursor.getColumnIndex("AMOUNTPAID")));
						inv.setSapNo("");
						collectionInvoices.add(inv);
					} while (arCursor.moveToNext());
				}
				arCursor.close();
			}
		}catch (Exception ex) {
			ErrorLogger.logError("getARList", ex, EndOfDayReport.class.getSimpleName());
		}
	}

	/**
	 * Row type for both AR invoices and collection entries; only the collection loaders set sapNo.
	 * As a non-static inner class, each instance holds a reference to the enclosing report.
	 */
	public class ArInvoice{
		public double amountPaid;
		public String invoicePrefix,invoiceDate,sapNo;
		public int transactionKey,invoiceNumber;

		public double getAmountPaid() {
			return amountPaid;
		}

		public String getInvoiceDate() {
			return invoiceDate;
		}

		public int getInvoiceNumber() {
			return invoiceNumber;
		}

		public String getInvoicePrefix() {
			return invoicePrefix;
		}

		public String getSapNo() {
			return sapNo;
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

		public void setInvoiceNumber(int invoiceNumber) {
			this.invoiceNumber = invoiceNumber;
		}

		public void setInvoicePrefix(String invoicePrefix) {
			this.invoicePrefix = invoicePrefix;
		}

		public void setSapNo(String sapNo) {
			this.sapNo = sapNo;
		}

		public void setTransactionKey(int transactionKey) {
			this.transactionKey = transactionKey;
		}
	}

	/**
	 * One payment line. buildDetails splits its amount by type code and, for type 2, by indicator.
	 */
	public class CardPayment{
		public double amount;
		public String paymentIndicator;
		public int transactionKey,typeCode;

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
	 * One credit invoice row, as printed in the credit section.
	 */
	public class CreditInvoice {
		public String customerCode,customerName,invoiceNo;
		public double invoiceAmount;

		public String getCustomerCode() {
			return customerCode;
		}

		public String getCustomerName() {
			return customerName;
		}

		public String getInvoiceNo() {
			return invoiceNo;
		}

		public double getInvoiceAmount() {
			return invoiceAmount;
		}

		public void setCustomerCode(String customerCode) {
			this.customerCode = customerCode;
		}

		public void setCustomerName(String customerName) {
			this.customerName = customerName;
		}

		public void setInvoiceNo(String invoiceNo) {
			this.invoiceNo = invoiceNo;
		}

		public void setInvoiceAmount(double invoiceAmount) {
			this.invoiceAmount = invoiceAmount;
		}
	}

	/**
	 * One void row: the invoice number and the raw date text, which is formatted at print time.
	 */
	public class VoidInvoice {
		public String date,invoiceNumber;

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
}
