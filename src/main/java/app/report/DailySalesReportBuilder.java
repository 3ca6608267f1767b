/*
 * Builds a plain-text daily sales report as one string, laid out in fixed-width columns by
 * AppUtils padding and broken into lines with CRLF. buildReport calls three stages in order: a
 * centred company header with salesman, route and a timestamp; the list title with column
 * headings; then one row per order line, followed by three summary lines and a generation time.
 * For each order line, the row loop first copies its values into the instance fields and then
 * formats them from there. The per-type running totals are also instance fields that the loop adds
 * to. Each stage catches and logs its own exceptions and returns the builder so far, so a failure
 * leaves a partial report.
 */
package app.report;

import android.content.Context;

import app.data.CreditControl;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.data.AppSettings;
import app.data.CurrencySettings;
import app.util.AppUtils;
import app.util.ErrorLogger;
import order.OrderData.OrderLine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DailySalesReportBuilder {

	public int documentNumber;
	public String documentPrefix, customerName, itemCode;
	public String uom;
	public int quantity;
	public double rate, netAmount;
	public int orderType;
	public double amount;
	/**
	 * Every line break in the report, including those between division remark lines, uses this
	 * CRLF value.
	 */
	public String lineSeparator = "\r\n";
	/**
	 * Running totals by order type. Only lines whose status text is not "1" add to them.
	 */
	public double salesTotal=0,returnsTotal=0,damagesTotal=0;
	/**
	 * This default heading is printed only when the report header name setting is blank. Otherwise
	 * appendReportHeader replaces it with the division description.
	 */
	public String companyName = "SAMPLE TRADING COMPANY";

	/**
	 * The stages log their own failures and still return the builder, so the outer catch only sees
	 * errors raised outside them.
	 */
	public String buildReport(Context context, ArrayList<OrderLine> orderLines) {
		String str = null;
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			sb = appendReportHeader(sb);
			sb = appendColumnHeadings(sb);
			sb = appendItemLines(sb, orderLines);
		} catch (Exception e) {
			ErrorLogger.logError("generateOrderReport", e, DailySalesReportBuilder.class.getSimpleName());
		}
		if (sb != null) {
			str = sb.toString();
		}
		return str;
	}

	public final StringBuilder appendItemLines(StringBuilder sb, ArrayList<OrderLine> orderLines) {
		try {

			// A null list throws here and is logged at the bottom. Nothing after that point is
			// appended: no rows, summary lines or timestamp.
			for (int i = 0; i < orderLines.size(); i++) {
				OrderLine orderLine = orderLines.get(i);

				documentNumber =orderLine.getDocumentNumber();
				documentPrefix = orderLine.getDocumentPrefix();
				itemCode = orderLine.getItemCode();
				customerName=orderLine.getCustomerName();
				uom = orderLine.getUom();
				quantity = orderLine.getQuantity();
				rate = orderLine.getRate();
				netAmount = orderLine.getNetAmount();
				orderType = orderLine.getOrderType();
				amount=orderLine.getAmount();
				
				
				// Status is compared as text through String.valueOf, whatever type getStatus
				// returns. Type 3 adds to salesTotal, type 2 adds to returnsTotal, and any other
				// type adds to damagesTotal. For example, type 3 with amount 10.5 and status 0
				// adds 10.5 to salesTotal. A status "1" line adds to no total.
				if(orderType==3 && !String.valueOf(orderLine.getStatus()).equals("1"))
				{
					salesTotal+=amount;
				}
				
				else if(orderType==2 && !String.valueOf(orderLine.getStatus()).equals("1"))
				{
					returnsTotal+=amount;
				}
				
				else if(!String.valueOf(orderLine.getStatus()).equals("1"))
				{
					damagesTotal+=amount;
				}
				

				// Each money value is rounded to the currency's decimal count and formatted, and
				// any commas are removed so they do not take up column characters.
				String netAmountFormatted = (AppUtils.formatNumber(AppUtils.roundTo(netAmount, CurrencySettings.getDecimals()))).replace(",", "");
				String amountFormatted = (AppUtils.formatNumber(AppUtils.roundTo(amount, CurrencySettings.getDecimals()))).replace(",", "");
				String rateFormatted= (AppUtils.formatNumber(AppUtils.roundTo(rate, CurrencySettings.getDecimals()))).replace(",", "");
				
				// Only the printed text gets the minus sign. The totals above were already added
				// with the amount's own sign.
				if(orderType==2||orderType==3)
				{
					amountFormatted="-"+amountFormatted;
				}

				// A status "1" line still prints its quantity, but all three money columns show a
				// fixed "0.00" regardless of the currency's decimals.
				if(String.valueOf(orderLine.getStatus()).equals("1"))
				{
					netAmountFormatted="0.00";
					rateFormatted="0.00";
					amountFormatted="0.00";
				}

				// Row widths are 12, 15, 16, 3, 7, 6, 6 and 9 with single spaces between them, 81
				// characters in all, matching the dash runs under the headings. 'R' keeps text at
				// the left of its field and 'L' pushes numbers to the right.
				sb.append(AppUtils.padText(documentPrefix+"-"+documentNumber, 12, 'R'));
				sb.append(AppUtils.spaces(1));
				sb.append(AppUtils.padText(itemCode, 15, 'R'));
				sb.append(AppUtils.spaces(1));
				sb.append(AppUtils.padText(customerName, 16, 'R'));
				sb.append(AppUtils.spaces(1));
				sb.append(AppUtils.padText(uom, 3, 'R'));
				sb.append(AppUtils.spaces(1));
				sb.append(AppUtils.padText(String.valueOf(quantity), 7, 'L'));
				sb.append(AppUtils.spaces(1));
				sb.append(AppUtils.padText(rateFormatted, 6, 'L'));
				sb.append(AppUtils.spaces(1));
				sb.append(AppUtils.padText(netAmountFormatted, 6, 'L'));
				sb.append(AppUtils.spaces(1));
				sb.append(AppUtils.padText(amountFormatted, 9, 'L'));
				sb.append(lineSeparator);
			}
			
			// The totals are rounded and stripped of commas in the same way as the row values.
			String damagesTotalFormatted=(AppUtils.formatNumber(AppUtils.roundTo(damagesTotal, CurrencySettings.getDecimals()))).replace(",", "");
			String returnsTotalFormatted=(AppUtils.formatNumber(AppUtils.roundTo(returnsTotal, CurrencySettings.getDecimals()))).replace(",", "");
			String salesTotalFormatted=(AppUtils.formatNumber(AppUtils.roundTo(salesTotal, CurrencySettings.getDecimals()))).replace(",", "");
			
			sb.append(lineSeparator);
						sb.append(lineSeparator);
						// A 53-space indent, a 15-character label and a 12-character right-aligned
						// value give an 80-character line, so the values end just inside the
						// 81-character rows.
						sb.append(AppUtils.spaces(53));
						sb.append(AppUtils.padText("Sales", 15, 'R'));
						sb.append(AppUtils.padText(damagesTotalFormatted, 12, 'L'));
						
						sb.append(lineSeparator);
						sb.append(AppUtils.spaces(53));
						sb.append(AppUtils.padText("Returns", 15, 'R'));
						sb.append(AppUtils.padText(returnsTotalFormatted.replace("-", ""), 12, 'L'));
						
						sb.append(lineSeparator);
						sb.append(AppUtils.spaces(53));
						sb.append(AppUtils.padText("Damages", 15, 'R'));
						sb.append(AppUtils.padText(salesTotalFormatted.replace("-", ""), 12, 'L'));
						
			String date = AppUtils.formatNow("dd/MM/yyyy");
			// A 12-hour time with the AM/PM marker, e.g. "02:05 PM", fills the 8-character field.
			String actTime = AppUtils.formatNow("hh:mm aa");

			sb.append(lineSeparator);
			sb.append(lineSeparator);
			// The field widths 31, 10, 4 and 8 match "Computer generated document on", a
			// dd/MM/yyyy date, " at " and a time like "02:05 PM".
			sb.append(AppUtils.padText("Computer generated document on", 31, 'R'));
			sb.append(AppUtils.padText(date, 10, 'R'));
			sb.append(AppUtils.padText(" at ", 4, 'R'));
			sb.append(AppUtils.padText(actTime, 8, 'R'));
			sb.append(lineSeparator);
			sb.append(lineSeparator);
			sb.append(lineSeparator);
			sb.append(lineSeparator);
			sb.append(lineSeparator);
			sb.append(lineSeparator);
		} catch (Exception e) {

			ErrorLogger.logError("generateItemTrnDetails", e, DailySalesReportBuilder.class.getSimpleName());
		}

		return sb;
	}

	public final StringBuilder appendColumnHeadings(StringBuilder sb) {
		try { 

			String reportTitle, orderCol;
			// Transaction type 4 selects order wording. Any other value prints the invoice
			// wording.
			if (RouteSession.getTransactionType() == 4) {
				reportTitle = "ORDER LIST";
				orderCol = "Order No.";
			} else {
				reportTitle = "INVOICE LIST";
				orderCol = "Invoice No.";
			}

			sb.append(AppUtils.padText(reportTitle, 15, 'R'));
			sb.append(lineSeparator);
			sb.append(AppUtils.repeat("-", 12));
			sb.append(lineSeparator);
			sb.append(lineSeparator);
			sb.append(AppUtils.padText(orderCol, 12, 'R'));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.padText("Customer Name", 15, 'R'));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.padText("Item Description", 16, 'R'));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.padText("UOM", 3, 'R'));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.padText("Qty", 7, 'L'));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.padText("Rate", 6, 'L'));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.padText("Disc", 6, 'L'));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.padText("Net", 9, 'L'));
			sb.append(lineSeparator);
			// Each dash run has the width of the column above it, so the underline lines up with
			// the heading and data rows.
			sb.append(AppUtils.repeat("-", 12));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.repeat("-", 15));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.repeat("-", 16));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.repeat("-", 3));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.repeat("-", 7));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.repeat("-", 6));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.repeat("-", 6));
			sb.append(AppUtils.spaces(1));
			sb.append(AppUtils.repeat("-", 9));
			sb.append(lineSeparator);
		} catch (Exception e) {
			ErrorLogger.logError("generateReportDetailsPage", e, DailySalesReportBuilder.class.getSimpleName());
		}
		return sb;
	}

	public final StringBuilder appendReportHeader(StringBuilder sb) {
		try {
			Calendar calendar = Calendar.getInstance();
			// The header uses a 24-hour time with seconds, while the footer uses the 12-hour
			// format.
			DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String actdate = simpleDateFormat.format(calendar.getTime());
			int spaceCount = 0;
			int length = 0;
			// A non-blank header name setting (after trimming) switches to the division
			// description and remarks. Otherwise the default name and fixed address lines are
			// printed. If the setting is null, the trim throws, and the header stops at that
			// point.
			if (!(AppSettings.getReportHeaderName().trim()).equals("")) {
				companyName=CreditControl.getDivisionDescription();
				// Centres within 83 characters by padding on the left with half the leftover
				// space. For example, a 23-character name gives 60 left over and 30 spaces, so it
				// is padded to width 53. Integer division drops the odd space.
				length = 83 - companyName.length();
				spaceCount = length / 2;
				length = companyName.length() + spaceCount;
				sb.append(AppUtils.padText(companyName, length, 'L'));
				sb.append(lineSeparator);
				
				if (CreditControl.getDivisionRemarks() !=null && !CreditControl.getDivisionRemarks().isEmpty()) {
					// Splits on CRLF, CR or LF, so each remark line is centred on its own.
					String[] remarks=CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
					for (String remark : remarks) {
						length = 83 - remark.length();
						spaceCount = length / 2;
						length = remark.length() + spaceCount;
						sb.append(AppUtils.padText(remark, length, 'L'));
						sb.append(lineSeparator);
					}
				}
			} else {
				length = 83 - companyName.length();
				spaceCount = length / 2;
				length = companyName.length() + spaceCount;
				sb.append(AppUtils.padText(companyName, length, 'L'));
				sb.append(lineSeparator);
				
				// Each of these fixed widths is larger than its text, so left padding shifts the
				// line right by the difference.
				sb.append(AppUtils.padText("PO Box: 1234, PH: 00-5550100, Fax:00-5550101", 63, 'L'));
				sb.append(lineSeparator);

				sb.append(AppUtils.padText("Reg off : PO Box 5678, PH 00-5550102 Fax :00-5550103/5550104", 72, 'L'));
				sb.append(lineSeparator);

				sb.append(AppUtils.padText("Sample City, UAE", 47, 'L'));
				sb.append(lineSeparator);
			}

			sb.append(AppUtils.padText("DAILY SALES REPORT", 50, 'L'));
			sb.append(lineSeparator);

			sb.append(lineSeparator);
			sb.append(lineSeparator);
			// The labels are 12 wide, so the salesman, route and date values all start in the same
			// column.
			sb.append(AppUtils.padText("SALESMAN  : ", 12, 'R'));
			sb.append(AppUtils.padText(SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName(), 49, 'R'));
			sb.append(AppUtils.spaces(1));
			sb.append(lineSeparator);
			sb.append(AppUtils.padText("ROUTE     : ", 12, 'R'));
			sb.append(AppUtils.padText(RouteInfo.getRouteCode() + " - " + RouteInfo.getRouteName(), 68, 'R'));
			sb.append(lineSeparator);
			sb.append(AppUtils.padText("DATE      : ", 12, 'R'));
			sb.append(AppUtils.padText("" + actdate, 40, 'R'));
			sb.append(lineSeparator);
			sb.append(lineSeparator);
		} catch (Exception e) {
			ErrorLogger.logError("generateOrderHeader", e, DailySalesReportBuilder.class.getSimpleName());
		}
		return sb;
	}


}
