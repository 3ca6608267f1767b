/*
 * Builds the plain-text body of a printed invoice from a list of order lines, a config map and
 * static settings, customer and route data. generateReport reads the layout flags, counts
 * printable rows to set the page count, reorders the lines and hands them to buildPages. For each
 * page, buildPages appends a header, the customer block and a slice of item rows, and adds the tax
 * footer and signature only on the last page. The pages share instance state: lineIndex marks
 * where the next page's rows resume, while tax summaries and quantity totals collect as rows are
 * printed so the footer can read them. printCustomerBlock runs before printFooter because it sets
 * balanceDue and comments, and each step logs its own failures and keeps the text built so far.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CreditControl;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;
import app.util.UomHelper;

import com.evdenor.xnapppresales.forms.PrintTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Layout flags, counters and totals are plain mutable fields. generateReport and buildItemLines
 * add to orderLines, lineIndex, totalQty, totalUnits and linesPerPage without resetting them, so
 * the fields hold the state of one report.
 */
public class InvoiceReport {

	/**
	 * Index into orderLines of the next line to print. buildItemLines advances it for each line it
	 * prints, so the next page resumes where the previous one stopped.
	 */
	public int lineIndex = 0;
	/**
	 * Number of entries in orderLines, set by generateReport after reordering. It bounds the item
	 * loop in buildItemLines, unlike the row count used for paging, which also counts barcode
	 * rows.
	 */
	public int lineCount;

	public Context context = null;

	public String lineBreak = "\r\n";
	public String comments = "";

	/**
	 * Set from the BalanceDueAmount config entry in printCustomerBlock and read by printFooter as
	 * the total including tax.
	 */
	public double balanceDue = 0;
	/**
	 * Parsed from NetOffAmount. printFooter subtracts it from a GST summary amount in format mode
	 * 2 and then sets it to zero.
	 */
	public double netOffAmount = 0;
	/**
	 * Case and unit counts summed over every printed line on all pages and shown on the footer
	 * totals row.
	 */
	public int totalQty = 0;
	public int totalUnits = 0;
	public int pageCount = 1;
	/**
	 * Item rows per page: 18 with GST shown, or 23 after generateReport adds 5 when GST is hidden.
	 */
	public int linesPerPage = 18;

	public boolean showTopHeader = false;
	/**
	 * True when the row count exceeds linesPerPage. It caps each page's item rows and adds
	 * trailing blank lines after each page.
	 */
	public boolean paginated = false;
	public boolean showSignature = false;
	public boolean customerFirst = false;
	public boolean showLabels = false;
	public boolean showItemTable = false;
	/**
	 * Read from layout flag position 6. It switches the tax summary, the GST labels and the '*'
	 * marker on zero-tax lines.
	 */
	public boolean showGst = false;

	public String pageLabel = "PAGE ";

	/**
	 * Parallel lists: taxRates.get(i) is the tax code as text for taxSummaries.get(i), so a code
	 * is looked up in taxRates and its totals are updated at the same index.
	 */
	public ArrayList<TaxSummary> taxSummaries;
	public ArrayList<String> taxRates;
	/**
	 * Lines in printing order, with lineType 1 lines moved to the end. generateReport fills it and
	 * the page builders read it page by page.
	 */
	public ArrayList<OrderLine> orderLines = new ArrayList<>();

	/**
	 * Returns the whole report text. A failure before buildPages, such as a missing or non-numeric
	 * NetOffAmount that makes parseDouble throw, is logged and an empty string comes back, because
	 * builder already exists by then.
	 */
	public String generateReport(Context context,ArrayList<OrderLine> orderLines,Map<String,String> configInfo,final int documentType) {
		StringBuilder builder = null;
		try{
			this.context = context;
			taxSummaries = new ArrayList<>();
			taxRates = new ArrayList<>();
			builder = new StringBuilder();
			netOffAmount = Double.parseDouble(configInfo.get("NetOffAmount"));
			// Layout flags: one '1'/'0' character per option, by position
			String layoutFlags = AppSettings.getInvoiceLayoutFlags();
			// An empty flag string leaves every option off. Positions 0 to 4 set top header,
			// customer-first labels, right-column labels, item table and signature; position 5 is
			// not read; position 6 is read only when the string has seven or more characters.
			if(layoutFlags.length()>0){
				showTopHeader = String.valueOf(layoutFlags.charAt(0)).equals("1");
				customerFirst = String.valueOf(layoutFlags.charAt(1)).equals("1");
				showLabels = String.valueOf(layoutFlags.charAt(2)).equals("1");
				showItemTable = String.valueOf(layoutFlags.charAt(3)).equals("1");
				showSignature = String.valueOf(layoutFlags.charAt(4)).equals("1");
				if(layoutFlags.length()>6){
					showGst = String.valueOf(layoutFlags.charAt(6)).equals("1");
				}
			}

			// Rows needed for all lines, barcode rows included. This local count, not the
			// lineCount field, decides paging.
			final int lineCount = getTotalLinesCount(orderLines);

			// Without GST the footer prints fewer rows, so five more item rows fit on each page.
			if(!showGst){
				linesPerPage+=5;
			}

			if(lineCount> linesPerPage){
				paginated = true;
			}
			// getPageCount returns 0 for no lines, so max keeps at least one page for the header
			// and footer.
			pageCount = Math.max(1, getPageCount(lineCount));

			// Sort mode 1 copies the list first so the caller's list keeps its order. The
			// comparator sorts by descending sortOrder and the reverse turns that ascending; lines
			// with equal sortOrder end up in the reverse of their input order, because the stable
			// sort keeps them together and reverse flips them.
			if(AppSettings.getItemSortMode()==1) {
				orderLines = new ArrayList<>(orderLines);
				Collections.sort(orderLines, new LineOrderComparator());
				Collections.reverse(orderLines);
			}


			// Lines of type 1 are printed after all other lines
			ArrayList<OrderLine> itemsWithPriority = new ArrayList<>();
			// Splits lines in one pass and keeps their relative order within each group. For
			// example, types 0, 1, 0 print as the two type 0 lines and then the type 1 line.
			for (int x = 0; x < orderLines.size(); x++) {
				OrderLine line = orderLines.get(x);
				if(line.getLineType() == 1) {
					itemsWithPriority.add(line);
				}else{
					this.orderLines.add(line);
				}
			}

			// Both branches give the same count: the total number of lines after the type 1 lines
			// are appended.
			if (itemsWithPriority.size() > 0) {
				this.lineCount = itemsWithPriority.size() + this.orderLines.size();
				this.orderLines.addAll(itemsWithPriority);
			} else {
				this.lineCount = this.orderLines.size();
			}

			// buildPages receives this.orderLines, not the argument, so the reordered list is what
			// gets printed.
			builder = buildPages(this.orderLines,configInfo,documentType);
		}catch (Exception e){
			ErrorLogger.logError("generateOrderReport",e,InvoiceReport.class.getSimpleName());
		}
		return builder != null ? builder.toString() : null;
	}

	/**
	 * Ceiling of lineCount over linesPerPage. With 23 rows per page, 40 rows gives 40 / 23 = 1
	 * remainder 17, so 2 pages; 46 rows gives exactly 2; 0 rows gives 0.
	 */
	public final int getPageCount(int lineCount) {
		int pageCount = 0;
		try {
			final int intPageCount = lineCount / this.linesPerPage;
			if (lineCount % this.linesPerPage > 0) {
				pageCount = intPageCount + 1;
			} else {
				pageCount = intPageCount;
			}
		} catch (Exception e) {
			ErrorLogger.logError("getPageCount",e,InvoiceReport.class.getSimpleName());
		}
		return pageCount;
	}

	/**
	 * Counts printed rows: one per line, plus one barcode row each when the region prints barcodes
	 * and the customer's barcode flag is 1. For example, 10 lines with barcodes count 20. If an
	 * exception is thrown, the count reached so far is returned.
	 */
	public final int getTotalLinesCount(ArrayList<OrderLine> orderLines) {
		int totalLines = 0;
		try {
			int i = 0;
			while (i < orderLines.size()) {
				OrderLine orderLine = orderLines.get(i);
				// A barcode line is printed under each item in these regions
				if ((AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST_BARCODE) || AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_BARCODE)) && CustomerTaxInfo.getPrintBarcodeFlag() == 1) {
					totalLines++;
				}
				totalLines++;
				i++;
			}
		} catch (Exception e) {
			ErrorLogger.logError("getTotalLinesCount",e, InvoiceReport.class.getSimpleName());
		}
		return totalLines;
	}

	/**
	 * Appends the item rows for one page, starting at lineIndex and stopping after linesPerPage
	 * rows when paginated; without pagination, every remaining line is printed. Each printed line
	 * also adds to totalQty, totalUnits and the tax summaries, so only lines printed before the
	 * footer reach its totals.
	 */
	public final String buildItemLines(final ArrayList<OrderLine> orderLines, final String customerCode) {
		double discountAmount = 0;
		double totalAmount = 0;
		double netPrice = 0;
		double grossPrice = 0;
		// Counts rows written on this page, barcode rows included, not pages.
		int currentPage = 0;

		String result = "";
		try {
			for (int x = lineIndex; x < lineCount; x++) {
				currentPage++;
				if (paginated && currentPage > linesPerPage) {
					break;
				}

				// Advanced only for lines actually printed, so the next page call begins at the
				// first unprinted line.
				lineIndex++;

				final OrderLine line = orderLines.get(x);

				final String productCode = line.getItemCode();
				final String description = line.getDescription();
				// The cast drops any fraction. It is used only for the gross amount, so a quantity
				// of 2.7 counts as 2.
				final int quantity = (int) line.getQuantity();

				// Either "cases/units" or only units
				final String cs_unit = UomHelper.toCaseUnitText(context, productCode, line.getUnitPrice(), true);
				// Text with a slash splits into cases before the slash and units in its last part,
				// so '3/5' gives 3 cases and 5 units; text without a slash is all units, such as
				// '7'. Non-numeric text makes parseInt throw, and the catch ends this page's loop.
				int cs = 0, unit = 0;
				if (cs_unit.contains("/")) {
					final String split_parts[] = cs_unit.split("/");
					cs = Integer.parseInt(split_parts[0]);
					unit = Integer.parseInt(split_parts[split_parts.length - 1]);
				} else {
					unit = Integer.parseInt(cs_unit);
				}


				totalQty += cs;
				totalUnits += unit;

				discountAmount = 0;
				// Only type 0 lines show a discount; lines of other types keep 0.
				if (line.getLineType() == 0) {
					discountAmount = (line.getDiscount() + line.getExtraCharge()) * line.getUnitPrice();
				}

				// Net price is list price less discount and extra charge, and the total scales it
				// by getUnitPrice. List 3.00, discount 0.50, charge 0.10 and unit price 4 give net
				// 2.40, total 9.60 and a printed discount of (0.50 + 0.10) * 4 = 2.40.
				netPrice = (line.getListPrice() - line.getDiscount() - line.getExtraCharge());
				totalAmount = (netPrice * line.getUnitPrice());
				grossPrice = line.getListPrice();

				// Gross uses the integer quantity: quantity 2 at a list price of 3.00 gives 6.00.
				grossPrice = quantity * grossPrice;

				String listPrice = "";
				String discount = "";
				String total = "";
				String price = "";
				// Mode 2 uses PermissionUtils formatting and then strips commas, so 1,234.50
				// prints as 1234.50 in the fixed-width columns. Other modes round to the
				// currency's decimal places.
				if(AppSettings.getAmountFormatMode()== 2){
					listPrice = PermissionUtils.formatAmount(grossPrice);
					discount = PermissionUtils.formatAmount(discountAmount);
					total = PermissionUtils.formatAmount(totalAmount);
					price = PermissionUtils.formatAmount(netPrice);

					listPrice = listPrice.replace(",","");
					discount = discount.replace(",","");
					total = total.replace(",","");
					price = price.replace(",","");

				}else {
					listPrice = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(grossPrice, CurrencySettings.getDecimalPlaces())));
					discount = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(discountAmount, CurrencySettings.getDecimalPlaces())));
					total = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(totalAmount, CurrencySettings.getDecimalPlaces())));
					price = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(netPrice, CurrencySettings.getDecimalPlaces())));
				}

				// Accumulate amount and tax per tax code for the footer summary
				if (taxSummaries.size() > 0) {
					// Walks the known codes. A match adds this line's total and tax at that index,
					// and a code absent from taxRates gets a new summary at the end. A code held
					// at a later index makes the loop keep going until that index is reached.
					for (int y = 0; y < taxRates.size(); y++) {
						TaxSummary summary = taxSummaries.get(y);

						final String taxRateKey = taxRates.get(y);

						if (taxRateKey.equalsIgnoreCase(String.valueOf(line.getTaxCode())) ) {
							summary.setAmount(summary.getAmount() + totalAmount);
							// Tax is getTaxRate times getUnitPrice, so 0.30 times 4 adds 1.20. A
							// code of zero or less sets the summary's tax to 0 instead of adding
							// to it.
							if (line.getTaxCode() > 0.00) {
								final double tax = line.getTaxRate() * line.getUnitPrice();
								summary.setTax(summary.getTax() + tax);
							} else {
								summary.setTax(0.00);
							}

							taxSummaries.set(y, summary);

							break;
						} else {
							if (!taxRates.contains(String.valueOf(line.getTaxCode()))) {

								TaxSummary s = new TaxSummary();
								s.setRate(line.getTaxCode());
								s.setAmount(totalAmount);

								if (line.getTaxCode() > 0.00) {
									s.setTax(line.getTaxRate() * line.getUnitPrice());
								} else {
									s.setTax(0.00);
								}

								taxSummaries.add(s);
								taxRates.add(String.valueOf(line.getTaxCode()));

								break;
							}
						}
					}
				} else {
					// The first line printed starts the summary list, whatever its code.
					TaxSummary summary = new TaxSummary();
					summary.setRate(line.getTaxCode());
					summary.setAmount(totalAmount);
					if (line.getTaxCode() > 0.00) {
						summary.setTax(line.getTaxRate() * line.getUnitPrice());
					} else {
						summary.setTax(0.00);
					}
					taxSummaries.add(summary);
					taxRates.add(String.valueOf(line.getTaxCode()));
				}

				// Formatting can yield a leading dot, so a zero is put in front: .50 prints as
				// 0.50 and .00 as 0.00. The same is done for the three amounts below.
				if (listPrice.equals(".00")) {
					listPrice = "0.00";
				} else {
					if (listPrice.startsWith(".")) {
						listPrice = "0" + listPrice;
					}
				}

				if (discount.equals(".00")) {
					discount = "0.00";
				} else {
					if (discount.startsWith(".")) {
						discount = "0" + discount;
					}
				}

				if (total.equals(".00")) {
					total = "0.00";
				} else {
					if (total.startsWith(".")) {
						total = "0" + total;
					}
				}

				if (price.equals(".00")) {
					price = "0.00";
				} else {
					if (price.startsWith(".")) {
						price = "0" + price;
					}
				}


				// A '*' before the description marks zero-tax type 0 lines when GST is shown,
				// matching the '*0.0' row in the footer's GST summary.
				String taxPrefix = " ";
				if(line.getTaxCode() == 0.00 && line.getLineType()==0 && showGst){
					taxPrefix = "*";
				}

				// Fixed column widths, each followed by one space: code 9, description 41, list 7,
				// cases 3, units 4, discount 7, total 7, price 5. The list column therefore starts
				// at position 52, where printItemSection places its Price and currency labels.
				result += AppUtils.pad(productCode, 9, 'R') + AppUtils.spaces(1) +
						  AppUtils.pad(taxPrefix+description, 41, 'R') + AppUtils.spaces(1) +
						  AppUtils.pad(listPrice, 7, 'L') + AppUtils.spaces(1) +
						  AppUtils.pad(String.valueOf(cs), 3, 'L') + AppUtils.spaces(1) +
						  AppUtils.pad(String.valueOf(unit), 4, 'L') + AppUtils.spaces(1) +
						  AppUtils.pad(discount, 7, 'L') + AppUtils.spaces(1);
						 // Type 1 lines print 0.00 for total and price, though their total has
						 // already gone into the tax summary above.
						 if(line.getLineType()==1){
							 result +=  AppUtils.pad("0.00",7,'L') + AppUtils.spaces(1) + AppUtils.pad("0.00",5,'L')+lineBreak;
						 }else{
							 result += AppUtils.pad(total,7,'L') + AppUtils.spaces(1) + AppUtils.pad(price,5,'L')+lineBreak;
						 }
				// Each barcode row adds to currentPage, so it uses one of the page's rows,
				// matching the extra row getTotalLinesCount counted.
				if(AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST_BARCODE)){
					if(CustomerTaxInfo.getPrintBarcodeFlag()==1) {
						currentPage++;
						result += AppUtils.repeat(" ", 11) + AppUtils.pad("BAR CODE: " + line.getBarcode(), 30, 'R') + lineBreak;
					}
				}
				// The other barcode region prints a labelled row without the 11-space indent.
				if(AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_BARCODE)){
					if(CustomerTaxInfo.getPrintBarcodeFlag()==1) {
						currentPage++;
						result += AppUtils.pad("Barcode", 7, 'R') + AppUtils.repeat(" ", 4) +
								  AppUtils.pad(line.getBarcode(), 20, 'R') + lineBreak;
					}
				}
			}

			// Fill the rest of the page with blank lines
			if(currentPage < linesPerPage){
				// Pads short pages to linesPerPage rows so each page keeps the same height; 5 rows
				// on a 23-row page add 18 blank lines. A page cut at the limit leaves currentPage
				// at or above linesPerPage, so nothing is added.
				result += AppUtils.repeat(lineBreak,linesPerPage - currentPage);
			}

		} catch (Exception e) {
			ErrorLogger.logError("getOrderDetails",e, InvoiceReport.class.getSimpleName());
		}
		return result;
	}

	/**
	 * Builds every page in order. Pages differ in page number, in the item slice from
	 * buildItemLines and in the footer on the last page; the customer block is repeated on each
	 * page.
	 */
	public final StringBuilder buildPages(final ArrayList<OrderLine> orderLines,final Map<String,String> configInfo,final int documentType) {
		StringBuilder builder = null;
		try{
			builder = new StringBuilder();
			// At least one page is printed, even without lines
			int index = 0;
			do {

				StringBuilder sb;
				// With the top header off, two blank lines, a page label such as 'PAGE 2/3' at
				// column 55 and five more blank lines stand in its place.
				if (showTopHeader) {
					sb = printTopHeader(index + 1, pageCount);
					sb = printTitle(sb);
				} else {
					final String title = lineBreak + lineBreak + AppUtils.pad(" ", 55, 'R') + AppUtils.pad(pageLabel + (index + 1) + "/" + pageCount, 25, 'R') + lineBreak + AppUtils.repeat(lineBreak,5);
					sb = printTitle(new StringBuilder().append(title));
				}

				// The customer block comes before the items and footer, and it sets the balanceDue
				// and comments fields that printFooter reads.
				sb = printCustomerBlock(sb,configInfo,documentType,orderLines.size(),orderLines);
				sb = printItemSection(sb,configInfo,documentType,orderLines.size(),orderLines);

				// Footer and signature go only on the last page, after all lines have added to the
				// tax summaries and totals.
				if((index + 1) == pageCount) {
					sb = printFooter(sb);
					if(showSignature){
						sb = printSignatureBlock(sb);
					}
				}

				// Each paginated page, the last one included, ends with 23 blank lines when GST is
				// shown and 18 when it is not.
				if(paginated) {
					sb.append(showGst ? AppUtils.repeat(lineBreak, 23) : AppUtils.repeat(lineBreak, 18));
				}
				builder.append(sb);
				index++;
			} while (index < pageCount);
		}catch (Exception e){
			ErrorLogger.logError("getFullReport",e,InvoiceReport.class.getSimpleName());
		}
		return builder;
	}

	/**
	 * Builds the company header with the page label. An address of 51 to 100 characters is split
	 * at 50 into two rows; any other length stays whole on the first row.
	 */
	public final StringBuilder printTopHeader(final int pageNumber, final int pageCount) {
		StringBuilder builder = null;
		try {
			builder = new StringBuilder();
			builder.append(lineBreak);

			String line1 = null;
			String line2 = null;
			if(AppSettings.getCompanyAddress().length()>50 && AppSettings.getCompanyAddress().length() <= 100){
				line1 = AppSettings.getCompanyAddress().substring(0,50);
				line2 = AppSettings.getCompanyAddress().substring(50);
			}else{
				line1 = AppSettings.getCompanyAddress();
			}

			// Center the company name on a 100 character line
			int total = 100;
			// The pad width is half the spare space plus the name's length: a 20-character name
			// gives (100 - 20) / 2 + 20 = 60.
			int remaining = total- AppSettings.getCompanyName().length();

			remaining = remaining / 2;

			builder.append(AppUtils.pad(AppSettings.getCompanyName(),remaining+AppSettings.getCompanyName().length(),'L')+lineBreak);

			builder.append(AppUtils.pad(" ",25,'R'));
			builder.append(AppUtils.pad(line1,50,'R'));
			builder.append(AppUtils.pad(" ",5,'R'));
			builder.append(AppUtils.pad(pageLabel+pageNumber+"/"+pageCount,11,'R'));
			builder.append(lineBreak);
			// The second address row is written for any address over 25 characters. line2 holds
			// text only when the address was split above.
			if(AppSettings.getCompanyAddress().length()>25){
				builder.append(AppUtils.pad(" ",25,'R'));
				builder.append(AppUtils.pad(line2,50,'R'));
				builder.append(lineBreak);
			}
			builder.append(AppUtils.pad(" ",25,'R'));
			builder.append(AppUtils.pad(AppSettings.getCompanyPostcode()+" "+AppSettings.getCompanyCity(),25,'R'));
			builder.append(lineBreak);
			builder.append(AppUtils.pad(" ",25,'R'));
			builder.append(AppUtils.pad("TEL:",5,'R'));
			builder.append(AppUtils.pad(AppSettings.getCompanyPhone(),25,'R'));
			builder.append(lineBreak);
			builder.append(AppUtils.pad(" ",25,'R'));
			builder.append(AppUtils.pad("FAX:",5,'R'));
			builder.append(AppUtils.pad(AppSettings.getCompanyFax(),25,'R'));
			builder.append(lineBreak);


			// Uses case-sensitive equals, unlike the equalsIgnoreCase checks elsewhere, and only
			// the GST barcode region, not the plain GST region, prints the GST registration row.
			if(AppSettings.getRegionCode().equals(AppConstants.REGION_GST_BARCODE) && showGst) {
				builder.append(AppUtils.pad(" ", 25, 'R'));
				builder.append(AppUtils.pad("GST REG NO:", 12, 'R'));
				builder.append(AppUtils.pad(AppSettings.getGstRegistrationNumber(), 20, 'R'));
				builder.append(lineBreak);
			}

			builder.append(AppUtils.pad(" ", 25, 'R'));
			builder.append(AppUtils.pad("COMPANY REG NO:", 15, 'R'));
			builder.append(AppUtils.pad(AppSettings.getCompanyRegistrationNumber(),20, 'R'));
			builder.append(lineBreak);

			builder.append(lineBreak);

		} catch (Exception e) {
			ErrorLogger.logError("printTopHeader",e, InvoiceReport.class.getSimpleName());
		}
		return builder;
	}

	/**
	 * Appends the title row. It reads "TAX INVOICE" only in the GST regions with GST shown. A
	 * "REPRINT" row follows when printedCopyCount is above zero.
	 */
	public StringBuilder printTitle(final StringBuilder report) {
		StringBuilder builder = report;
		builder.append(lineBreak);
		// Both GST regions put the title at column 60; other regions place it at column 32.
		if (AppSettings.getRegionCode().equals(AppConstants.REGION_GST_BARCODE) || AppSettings.getRegionCode().equals(AppConstants.REGION_GST)) {
			if (showGst) {
				builder.append(AppUtils.pad(" ", 60, 'R'));
				builder.append(AppUtils.pad("TAX INVOICE", 11, 'R'));
			} else {
				builder.append(AppUtils.pad(" ", 60, 'R'));
				builder.append(AppUtils.pad("INVOICE", 11, 'R'));
			}
		} else {
			builder.append(AppUtils.pad(" ", 32, 'R'));
			builder.append(AppUtils.pad("INVOICE", 10, 'R'));
		}
		builder.append(lineBreak);

		int print_count = 0;
		if (PrintTransaction.printedCopyCount > 0) {
			print_count++;
		}

		if (print_count > 0) {
			builder.append(AppUtils.pad(" ", 32, 'R'));
			builder.append(AppUtils.pad("REPRINT", 10, 'R'));
			builder.append(lineBreak);
		}
		return builder;
	}

	/**
	 * Appends three column header rows, or ten blank lines in their place when the item table is
	 * off, and then this page's item rows.
	 */
	public final StringBuilder printItemSection(final StringBuilder report,final Map<String,String> configInfo,final int documentType,final int lineCount,final ArrayList<OrderLine> orderLines) {
		StringBuilder builder = report;
		try {

			if (showItemTable) {
				builder.append(lineBreak);
				builder.append(AppUtils.columnGap(2));
				builder.append(AppUtils.pad("Code",6,'R'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.columnGap(11));
				builder.append(AppUtils.pad("Product Description",30,'R'));
				builder.append(AppUtils.columnGap(2));
				builder.append(AppUtils.pad("List",7,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.pad("QTY",6,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.repeat(" ",10));
				builder.append(AppUtils.pad("Total",7,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.pad("Unit",5,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(lineBreak);
				builder.append(AppUtils.columnGap(52));
				builder.append(AppUtils.pad("Price",7,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.repeat(" ",17));
				builder.append(AppUtils.pad("Price",7,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.pad("Price",5,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(lineBreak);
				builder.append(AppUtils.columnGap(52));
				builder.append(AppUtils.pad(AppSettings.getCurrencySymbol(),7,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.pad("CS",3,'L'));
				builder.append(AppUtils.spaces(1));
				builder.append(AppUtils.pad("Unit",4,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.pad("Disc",7,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.pad(AppSettings.getCurrencySymbol(),7,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(AppUtils.pad(AppSettings.getCurrencySymbol(),5,'L'));
				builder.append(AppUtils.columnGap(1));
				builder.append(lineBreak);
			}else {
				builder.append(AppUtils.repeat(lineBreak, 10));
			}

			// This call advances lineIndex, so each page's call prints the next slice of lines.
			builder.append(buildItemLines(orderLines, configInfo.get("CustomerID")));

		}catch (Exception e){
			ErrorLogger.logError("printItemSection",e,InvoiceReport.class.getSimpleName());
		}

		return builder;
	}

	/**
	 * Builds the eight-row customer and document block. Each row has a left part of a label or 14
	 * spaces plus a 45-character value, then a 3-space gap, so the right-hand label and value
	 * start at column 62.
	 */
	public final StringBuilder printCustomerBlock(final StringBuilder report,final Map<String,String> configInfo,final int documentType,final int lineCount,final ArrayList<OrderLine> orderLines) {
		StringBuilder builder = report;
		try {


			builder.append(lineBreak);
			final String prefix = configInfo.get("DocumentPrefix");
			comments = configInfo.get("Comments");
			String poNumber = configInfo.get("PONumber");
			int docNumber = AppUtils.parseIntSafe(configInfo.get("DocumentNumber"));
			// Double.valueOf throws on a null or non-numeric entry. The catch then logs and
			// returns the block written so far, and balanceDue keeps its previous value.
			balanceDue = Double.valueOf(configInfo.get("BalanceDueAmount"));
			final String printDate = AppUtils.getCurrentDate("dd/MM/yyyy");

			String payType = "", term = "";

			// A literal 'null' string is treated like a missing PO number.
			if(poNumber==null || poNumber.equalsIgnoreCase("null")){
				poNumber = "";
			}

			// Payment type 0 prints CASH and 1 prints CREDIT; any other value leaves the field
			// blank.
			if(CustomerInfo.getPaymentType()==0){
				payType = "CASH";
			}else if(CustomerInfo.getPaymentType()==1){
				payType = "CREDIT";
			}

			// customerFirst decides whether the left part carries labels, and showLabels does the
			// same for the right part, so four label combinations share one layout.
			if(customerFirst){

				builder.append(AppUtils.pad("CUSTOMER NO. :",14,'R'));
				builder.append(AppUtils.pad(CustomerInfo.getCustomerCode(),45,'R'));
				builder.append(AppUtils.repeat(" ",3));
				if(showLabels){
					builder.append(AppUtils.pad("PAYMENT TYPE   :",16,'R'));
					builder.append(AppUtils.pad(payType,18,'R'));
					builder.append(lineBreak);
				}else{
					builder.append(AppUtils.repeat(" ",16));
					builder.append(AppUtils.pad(payType,18,'R'));
					builder.append(lineBreak);
				}
			}else{
				builder.append(AppUtils.repeat(" ",14));
				builder.append(AppUtils.pad(CustomerInfo.getCustomerCode(),45,'R'));
				builder.append(AppUtils.repeat(" ",3));
				if(showLabels){
					builder.append(AppUtils.pad("PAYMENT TYPE   :",16,'R'));
					builder.append(AppUtils.pad(payType,18,'R'));
					builder.append(lineBreak);
				}else{
					builder.append(AppUtils.repeat(" ",16));
					builder.append(AppUtils.pad(payType,18,'R'));
					builder.append(lineBreak);
				}
			}

			String labelTitle1 = "";
			if(AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST_BARCODE) || AppSettings.getRegionCode().equals(AppConstants.REGION_GST)){
				if(showGst){
					labelTitle1 = "Tax Invoice No.:";
				}else{
					labelTitle1 = "Invoice No.:";
				}
			}else{
				labelTitle1 = "Invoice No.    :";
			}
			String digit = String.valueOf(docNumber);
			int digitCount = digit.length();
			String routePart = RouteInfo.getRouteCode();

			// A four-character route code keeps its last two characters; other lengths are used
			// whole.
			if(routePart.length()==4){
				routePart = routePart.substring(routePart.length()-2);
			}

			// Left-pad the document number with zeros to 9 digits
			if(digitCount < 9){
				// Route 'AB12' and document 345 give 'I' + '12' + '000000345' = 'I12000000345'. A
				// number with nine or more digits is used unchanged.
				final int diff = 9 - digitCount;
				String zeros = "";
				for(int z=0;z<diff;z++){
					zeros += "0";
				}
				digit = zeros+""+docNumber;
			}

			if(customerFirst) {
				builder.append(AppUtils.pad("CUSTOMER NAME:", 14, 'R'));
				builder.append(AppUtils.pad(CustomerInfo.getCustomerName(), 45, 'R'));
				builder.append(AppUtils.repeat(" ", 3));
				if (showLabels) {
					builder.append(AppUtils.pad(labelTitle1, 16, 'R'));
					builder.append(AppUtils.pad("I"+routePart+digit, 18, 'R'));
					builder.append(lineBreak);
				} else {
					builder.append(AppUtils.repeat(" ", 16));
					builder.append(AppUtils.pad("I"+routePart+digit, 18, 'R'));
					builder.append(lineBreak);
				}
			}else{
				builder.append(AppUtils.repeat(" ",14));
				builder.append(AppUtils.pad(CustomerInfo.getCustomerName(), 45, 'R'));
				builder.append(AppUtils.repeat(" ",3));
				if(showLabels){
					builder.append(AppUtils.pad(labelTitle1,16,'R'));
					builder.append(AppUtils.pad("I"+routePart+digit,18,'R'));
					builder.append(lineBreak);
				}else{
					builder.append(AppUtils.repeat(" ",16));
					builder.append(AppUtils.pad("I"+routePart+digit,18,'R'));
					builder.append(lineBreak);
				}
			}

			if(customerFirst) {
				builder.append(AppUtils.pad("ADDRESS      :", 14, 'R'));
				builder.append(AppUtils.pad(CustomerInfo.getAddress1(), 45, 'R'));
				builder.append(AppUtils.repeat(" ", 3));
				if(showLabels) {
					// With labels on, this row is printed only when documentType is AppFlags.enabled or 2.
					// Any other documentType value leaves the row out, so the block is one row shorter.
					if (documentType == AppFlags.enabled) {
						builder.append(AppUtils.pad("ORDER NO.      :", 16, 'R'));
						builder.append(AppUtils.pad(" ", 18, 'R'));
						builder.append(lineBreak);
					} else if (documentType == 2) {
						builder.append(AppUtils.pad("ORDER NO.      :", 16, 'R'));
						builder.append(AppUtils.pad(" ", 18, 'R'));
						builder.append(lineBreak);
					}
				}else{
					builder.append(AppUtils.repeat(" ", 16));
					builder.append(AppUtils.pad(" ", 18, 'R'));
					builder.append(lineBreak);
				}
			}else{
				builder.append(AppUtils.repeat(" ",14));
				builder.append(AppUtils.pad(CustomerInfo.getAddress1(),45,'R'));
				builder.append(AppUtils.repeat(" ",3));
				if(showLabels) {
					if (documentType == AppFlags.enabled) {
						builder.append(AppUtils.pad("ORDER NO.      :", 16, 'R'));
						builder.append(AppUtils.pad(" ", 18, 'R'));
						builder.append(lineBreak);
					} else if (documentType == 2) {
						builder.append(AppUtils.pad("ORDER NO.      :", 16, 'R'));
						builder.append(AppUtils.pad(" ", 18, 'R'));
						builder.append(lineBreak);
					}
				}else{
					builder.append(AppUtils.repeat(" ", 16));
					builder.append(AppUtils.pad(" ", 18, 'R'));
					builder.append(lineBreak);
				}
			}

			if(customerFirst) {
				builder.append(AppUtils.repeat(" ", 14));
				builder.append(AppUtils.pad(CustomerInfo.getAddress2(), 45, 'R'));
				builder.append(AppUtils.repeat(" ", 3));
				if (showLabels) {
					builder.append(AppUtils.pad("DATE           :", 16, 'R'));
					builder.append(AppUtils.pad(printDate, 18, 'R'));
					builder.append(lineBreak);
				} else {
					builder.append(AppUtils.repeat(" ", 16));
					builder.append(AppUtils.pad(printDate, 18, 'R'));
					builder.append(lineBreak);
				}
			}else{
				builder.append(AppUtils.repeat(" ",14));
				builder.append(AppUtils.pad(CustomerInfo.getAddress2(),45,'R'));
				builder.append(AppUtils.repeat(" ",3));
				if(showLabels){
					builder.append(AppUtils.pad("DATE           :",16,'R'));
					builder.append(AppUtils.pad(printDate,18,'R'));
					builder.append(lineBreak);
				}else{
					builder.append(AppUtils.repeat(" ",16));
					builder.append(AppUtils.pad(printDate,18,'R'));
					builder.append(lineBreak);
				}
			}

			if(customerFirst) {
				builder.append(AppUtils.repeat(" ", 14));
				builder.append(AppUtils.pad(CustomerInfo.getAddress3(), 45, 'R'));
				builder.append(AppUtils.repeat(" ", 3));
				if (showLabels) {
					builder.append(AppUtils.pad("ALT.CUSTOMER NO:", 16, 'R'));
					builder.append(AppUtils.pad(CustomerTaxInfo.getAltCustomerNumber(), 18, 'R'));
					builder.append(lineBreak);
				} else {
					builder.append(AppUtils.repeat(" ", 16));
					builder.append(AppUtils.pad(CustomerTaxInfo.getAltCustomerNumber(), 18, 'R'));
					builder.append(lineBreak);
				}
			}else{
				builder.append(AppUtils.repeat(" ",14));
				builder.append(AppUtils.pad(CustomerInfo.getAddress3(),45,'R'));
				builder.append(AppUtils.repeat(" ",3));
				if(showLabels){
					builder.append(AppUtils.pad("ALT.CUSTOMER NO:",16,'R'));
					builder.append(AppUtils.pad(CustomerTaxInfo.getAltCustomerNumber(),18,'R'));
					builder.append(lineBreak);
				}else{
					builder.append(AppUtils.repeat(" ",16));
					builder.append(AppUtils.pad(CustomerTaxInfo.getAltCustomerNumber(),18,'R'));
					builder.append(lineBreak);
				}
			}

			// Credit customers get a term of the credit-control day count plus ' DAYS', such as
			// '30 DAYS'; others get a blank term.
			if(CustomerInfo.getPaymentType()==1){
				term = CreditControl.getDaysOfInvoices()+" DAYS";
			}else{
				term = "";
			}

			// Postcode 19, one space and city 25 add up to the same 45-character value width as
			// the other rows.
			if(customerFirst) {
				builder.append(AppUtils.repeat(" ", 14));
				builder.append(AppUtils.pad(CustomerInfo.getPostcode(), 19, 'R'));
				builder.append(AppUtils.repeat(" ", 1));
				builder.append(AppUtils.pad(CustomerInfo.getCity(), 25, 'R'));
				builder.append(AppUtils.repeat(" ", 3));
				if (showLabels) {
					builder.append(AppUtils.pad("TERM           :", 16, 'R'));
					builder.append(AppUtils.pad(term, 18, 'R'));
					builder.append(lineBreak);
				} else {
					builder.append(AppUtils.repeat(" ", 16));
					builder.append(AppUtils.pad(term, 18, 'R'));
					builder.append(lineBreak);
				}
			}else{
				builder.append(AppUtils.repeat(" ",14));
				builder.append(AppUtils.pad(CustomerInfo.getPostcode(),19,'R'));
				builder.append(AppUtils.repeat(" ",1));
				builder.append(AppUtils.pad(CustomerInfo.getCity(),25,'R'));
				builder.append(AppUtils.repeat(" ", 3));
				if(showLabels){
					builder.append(AppUtils.pad("TERM           :",16,'R'));
					builder.append(AppUtils.pad(term,18,'R'));
					builder.append(lineBreak);
				}else{
					builder.append(AppUtils.repeat(" ",16));
					builder.append(AppUtils.pad(term,18,'R'));
					builder.append(lineBreak);
				}
			}

			if(customerFirst) {
				builder.append(AppUtils.repeat(" ", 14));
				builder.append(AppUtils.pad("TEL:"+CustomerInfo.getPhone(), 45, 'R'));
				builder.append(AppUtils.repeat(" ", 3));
				if (showLabels) {
					builder.append(AppUtils.pad("PO NUMBER      :", 16, 'R'));
					builder.append(AppUtils.pad(poNumber, 18, 'R'));
					builder.append(lineBreak);
				} else {
					builder.append(AppUtils.repeat(" ", 16));
					builder.append(AppUtils.pad(poNumber, 18, 'R'));
					builder.append(lineBreak);
				}
			}else{
				builder.append(AppUtils.repeat(" ",14));
				builder.append(AppUtils.pad("TEL:"+CustomerInfo.getPhone(),45,'R'));
				builder.append(AppUtils.repeat(" ", 3));
				if(showLabels){
					builder.append(AppUtils.pad("PO NUMBER      :",16,'R'));
					builder.append(AppUtils.pad(poNumber,18,'R'));
					builder.append(lineBreak);
				}else{
					builder.append(AppUtils.repeat(" ",16));
					builder.append(AppUtils.pad(poNumber,18,'R'));
					builder.append(lineBreak);
				}
			}

			// The salesman row has no left part; 62 spaces reach the right column.
			if(customerFirst) {
				builder.append(AppUtils.repeat(" ", 62));
				if (showLabels) {
					builder.append(AppUtils.pad("SALESMAN       :", 16, 'R'));
					builder.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 18, 'R'));
					builder.append(lineBreak);
				} else {
					builder.append(AppUtils.repeat(" ", 16));
					builder.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 18, 'R'));
					builder.append(lineBreak);
				}
			}else{
				builder.append(AppUtils.repeat(" ", 62));
				if(showLabels){
					builder.append(AppUtils.pad("SALESMAN       :",16,'R'));
					builder.append(AppUtils.pad(SalesmanDao.getSalesmanCode(),18,'R'));
					builder.append(lineBreak);
				}else{
					builder.append(AppUtils.repeat(" ",16));
					builder.append(AppUtils.pad(SalesmanDao.getSalesmanCode(),18,'R'));
					builder.append(lineBreak);
				}
			}

		} catch (Exception e) {
			ErrorLogger.logError("printTopHeader",e, InvoiceReport.class.getSimpleName());
		}
		return builder;
	}

	/**
	 * Appends the totals section on the last page. It sorts the tax summaries by rate and prints
	 * the GST table in GST regions. It then writes the total before tax, one tax row per non-zero
	 * rate, the total after tax, the delivery address and the explanation.
	 */
	public final StringBuilder printFooter(final StringBuilder source) {
		StringBuilder builder = source;
		try {
			builder.append(lineBreak);
			Collections.sort(taxSummaries, new TaxRateComparator());

			// Sum of tax over all summaries. It is added to only inside the GST-region loop, so in
			// other regions the pre-tax total equals balanceDue.
			double taxAmount = 0;

			if (AppSettings.getRegionCode().equals(AppConstants.REGION_GST_BARCODE) || AppSettings.getRegionCode().equals(AppConstants.REGION_GST)) {

				if(showGst) {
					builder.append(AppUtils.pad("GST Summary", 11, 'R'));
					builder.append(AppUtils.spaces(1));
					builder.append(AppUtils.pad("Amount (RM)", 11, 'R'));
					builder.append(AppUtils.spaces(1));
					builder.append(AppUtils.pad("Tax (RM)", 10, 'L'));
					builder.append(lineBreak);
				}

				// Two blank rows keep the footer height when there are no summaries.
				if (taxSummaries.size() == 0) {
					builder.append(AppUtils.repeat(lineBreak, 2));
				}

				for (int i = 0; i < taxSummaries.size(); i++) {
					final TaxSummary summary = taxSummaries.get(i);
					String code = String.valueOf(summary.getRate());

					// String.valueOf of a zero rate is '0.0', so zero-rated rows print as '*0.0%',
					// the same marker the item rows use.
					if (code.equalsIgnoreCase("0.0")) {
						code = "*" + code;
					}

					taxAmount += summary.getTax();

					String amount = "";
					String tax = "";
					if(AppSettings.getAmountFormatMode() == 2){
						// In format mode 2, the printed amount is the summary amount less
						// netOffAmount, taken once, by the first printed summary.
						amount = PermissionUtils.formatAmount(summary.getAmount()-netOffAmount);
						tax = "0.00";
						if(summary.getTax()!=0){
							tax = PermissionUtils.formatAmount(summary.getTax());
						}
					}else {
						amount = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(summary.getAmount(), CurrencySettings.getDecimalPlaces())));
						tax = "0.00";
						if (summary.getTax() != 0) {
							tax = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(summary.getTax(), CurrencySettings.getDecimalPlaces())));
						}
					}

					// A row is skipped when its amount is zero or less or when GST is hidden, but
					// its tax has already been added to taxAmount.
					if(summary.getAmount() > 0 && showGst) {
						builder.append(AppUtils.pad(code + "%", 11, 'L'));
						builder.append(AppUtils.spaces(1));
						builder.append(AppUtils.pad(amount, 11, 'L'));
						builder.append(AppUtils.spaces(1));
						builder.append(AppUtils.pad(tax, 10, 'L'));
						builder.append(lineBreak);
						netOffAmount = 0;
					}

				}
			}

			// The total before tax is balanceDue less all summary tax: 106.00 due with 6.00 tax
			// gives 100.00.
			double value = balanceDue - taxAmount;

			value = AppUtils.roundOff(value, CurrencySettings.getDecimalPlaces());

			// Regions other than the three named here leave the label empty.
			String header = "";
			if (AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST_BARCODE) || AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST)) {
				if(showGst) {
					header = "Total Value Excluding GST";
				}else{
					header = "Total Value";
				}
			} else if (AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_BARCODE)) {
				header = "Sub Total";

			}

			String total = "";
			if(AppSettings.getAmountFormatMode() == 2){
				total = PermissionUtils.formatAmount(value);
			}else {
				total = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(value, CurrencySettings.getDecimalPlaces())));
			}

			builder.append(AppUtils.spaces(18));
			builder.append(AppUtils.pad(header, 25, 'L'));
			builder.append(AppUtils.spaces(1));
			// The case total takes 19 characters and the unit total 4, and the amount follows with
			// no separating space.
			builder.append(AppUtils.pad(String.valueOf(totalQty), 19, 'L'));
			builder.append(AppUtils.spaces(1));
			builder.append(AppUtils.pad(String.valueOf(totalUnits), 4, 'L'));
			builder.append(AppUtils.pad(total, 15, 'L'));
			builder.append(lineBreak);

			String title = "";
			if (AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST_BARCODE) || AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST)) {
				if(showGst) {
					title = "Add GST";
				}
			} else if (AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_BARCODE)) {
				title = "GST Amount";
			}

			// One tax row per non-zero rate, printed only when GST is shown, whatever the region.
			// The label joins title and rate directly, so it reads 'Add GST6.0%' in GST regions
			// and 'GST Amount6.0%' in the barcode region.
			for (int i = 0; i < taxSummaries.size(); i++) {
				final TaxSummary summary = taxSummaries.get(i);
				final String code = String.valueOf(summary.getRate());
				String tax = "";
				if(AppSettings.getAmountFormatMode() == 2){
					tax = PermissionUtils.formatAmount(summary.getTax());
				}else {
					tax = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(summary.getTax(), CurrencySettings.getDecimalPlaces())));
				}

				if (!code.equalsIgnoreCase("0.0")) {
					if(showGst) {
						builder.append(AppUtils.spaces(18));
						builder.append(AppUtils.pad(title + summary.getRate() + "%", 25, 'L'));
						builder.append(AppUtils.spaces(25));
						builder.append(AppUtils.pad(tax, 14, 'L'));
						builder.append(lineBreak);
					}
				}
			}

			String amount = "";
			String payType = "";

			if (AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST_BARCODE) || AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST)) {
				if(showGst) {
					payType = "Total Value Including GST";
				}
			} else if (AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_BARCODE)) {
				payType = "Total";
			}

			if(AppSettings.getAmountFormatMode() == 2){
				amount = PermissionUtils.formatAmount(balanceDue);
			}else {
				amount = String.valueOf(AppUtils.toDecimal(AppUtils.roundTo(balanceDue, CurrencySettings.getDecimalPlaces())));
			}

			// The grand total row also needs GST shown, and it prints balanceDue as is.
			if(showGst) {
				builder.append(AppUtils.spaces(18));
				builder.append(AppUtils.pad(payType, 25, 'L'));
				builder.append(AppUtils.spaces(25));
				builder.append(AppUtils.pad(amount, 16, 'L'));
				builder.append(lineBreak);
			}

			// The GST barcode region joins the three delivery address lines with spaces; other
			// regions reuse the customer's first address line.
			if(AppSettings.getRegionCode().equalsIgnoreCase(AppConstants.REGION_GST_BARCODE)){
				builder.append(AppUtils.pad("Delivery Add:", 13, 'R'));
				builder.append(AppUtils.pad(CustomerTaxInfo.getDeliveryAddress1()+" "+CustomerTaxInfo.getDeliveryAddress2()+" "+CustomerTaxInfo.getDeliveryAddress3(), 90, 'R'));
				builder.append(lineBreak);
			}else {
				builder.append(AppUtils.pad("Delivery Add:", 13, 'R'));
				builder.append(AppUtils.pad(CustomerInfo.getAddress1(), 90, 'R'));
				builder.append(lineBreak);
			}

			builder.append(AppUtils.pad("Explanation:", 12, 'R'));
			// A null comment or the text 'null' leaves only the label; otherwise the comment is
			// padded to 25 characters.
			if (comments != null && !comments.equalsIgnoreCase("null")) {
				builder.append(AppUtils.pad(comments, 25, 'R'));
			}
			builder.append(lineBreak);
		} catch (Exception e) {
			ErrorLogger.logError("printFooter",e, InvoiceReport.class.getSimpleName());
		}
		return builder;
	}

	/**
	 * Adds the chop-and-sign rows. buildPages calls it after the footer on the last page when
	 * layout flag 4 is set.
	 */
	public final StringBuilder printSignatureBlock(StringBuilder source) {
		StringBuilder report = source;
		try {
			report.append(lineBreak);
			report.append(AppUtils.pad("CUSTOMER CHOP & SIGN", 24, 'R'));
			report.append(lineBreak);
			report.append(AppUtils.pad("RECEIVED THE GOODS IN GOOD CONDITION", 36, 'R'));
			report.append(lineBreak);
		} catch (Exception e) {
			ErrorLogger.logError("printFooter",e, InvoiceReport.class.getSimpleName());
		}
		return report;
	}

	/**
	 * Orders summaries by ascending rate. It returns 1 when the left rate is higher and -1
	 * otherwise; the summaries built in buildItemLines each hold a distinct code, so two equal
	 * rates are not compared.
	 */
	public class TaxRateComparator implements Comparator<TaxSummary> {

		@Override
		public int compare(TaxSummary l, TaxSummary r) {
			return l.getRate() > r.getRate() ? 1 : -1;
		}
	}

	/**
	 * Orders lines by descending sortOrder through Integer.compare with the arguments swapped, and
	 * generateReport reverses the sorted result.
	 */
	public class LineOrderComparator implements Comparator<OrderLine> {

		@Override
		public int compare(OrderLine l, OrderLine r) {
			return Integer.compare(r.getSortOrder(), l.getSortOrder());
		}
	}

	/**
	 * Per-code totals for the footer. The rate holds the line's tax code, the amount sums line
	 * totals, and the tax sums getTaxRate times getUnitPrice.
	 */
	public class TaxSummary {

		public double taxRate;
		public double amount;
		public double tax;

		public double getAmount() {
			return amount;
		}

		public double getRate() {
			return taxRate;
		}

		public double getTax() {
			return tax;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

		public void setRate(double rate) {
			this.taxRate = rate;
		}

		public void setTax(double tax) {
			this.tax = tax;
		}

	}

	/**
	 * One invoice line as the report reads it. lineType 0 lines show discounts, and lineType 1
	 * lines print last with a zero total and price. getTaxCode is both the summary key and the
	 * printed rate, while getTaxRate is multiplied by getUnitPrice to give the line's tax.
	 */
	public class OrderLine {

		public String itemCode;
		public String description;
		public int lineType;
		public double listPrice;
		public double unitPrice;
		public double discount;
		public double taxRate;
		public double quantity;
		public double taxCode;
		/**
		 * Defaults to 0 and is taken off the list price together with the discount.
		 */
		public double extraCharge = 0;
		public String barcode;

		/**
		 * Key for LineOrderComparator when the item sort mode is 1.
		 */
		public int sortOrder;

		public double getQuantity() {
			return quantity;
		}

		public String getBarcode() {
			return barcode;
		}

		public double getExtraCharge() {
			return extraCharge;
		}

		public int getLineType() {
			return lineType;
		}

		public String getItemCode() {
			return itemCode;
		}

		public String getDescription() {
			return description;
		}

		public double getTaxRate() {
			return taxRate;
		}

		public double getListPrice() {
			return listPrice;
		}

		public double getUnitPrice() {
			return unitPrice;
		}

		public double getDiscount() {
			return discount;
		}

		public int getSortOrder() {
			return sortOrder;
		}

		public double getTaxCode() {
			return taxCode;
		}

		public void setTaxBase(double base) {

		}

		public void setPriority(int line_priority) {

		}

		public void setSortOrder(int sortOrder) {
			this.sortOrder = sortOrder;
		}

		public void setCost(double cost) {

		}

		public void setQuantity(double qty) {
			quantity = qty;
		}

		public void setTaxCode(double taxCode) {
			this.taxCode = taxCode;
		}

		public void setItemNote(String itemNote) {

		}

		public void setBarcode(String barcode) {
			this.barcode = barcode;
		}

		public void setExtraCharge(double extraCharge) {
			this.extraCharge = extraCharge;
		}

		public void setLineType(int lineType) {
			this.lineType = lineType;
		}

		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}

		public void setMargin(double margin) {

		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setTaxRate(double taxRate) {
			this.taxRate = taxRate;
		}

		public void setListPrice(double listPrice) {
			this.listPrice = listPrice;
		}

		public void setUnitPrice(double unitPrice) {
			this.unitPrice = unitPrice;
		}

		public void setDiscount(double discount) {
			this.discount = discount;
		}

		public void setRemark(String remark) {

		}

		public void setWeightKg(double weight) {

		}

	}

}
