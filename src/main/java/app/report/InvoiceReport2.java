/*
 * Builds an 80-column, fixed-width invoice text from a list of order items and an order-info map.
 * Layout switches and customer, company and tax data come from static settings classes.
 * buildReport resets the tax groups, reads the flag string and page size, moves free-good items
 * after the rest, then hands off to buildFullReport. buildFullReport chains the title, top header,
 * item section and footer onto one StringBuilder. That order is required: printTopHeader stores
 * balanceDue and comments, getOrderDetails fills the tax groups and case and unit totals, and
 * printFooter reads all of them, while each step logs its own exceptions instead of throwing.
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
import order.OrderData.OrderItem;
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
 * Keeps per-report state in public fields, so one instance gathers totals and tax groups while a
 * report is built; totalQuantity, totalPieces and itemCount are set to zero only where they are
 * declared.
 */
public class InvoiceReport2 {
	/**
	 * One TaxGroup per distinct tax rate, filled by getOrderDetails and sorted by ascending rate
	 * in printFooter.
	 */
	public ArrayList<TaxGroup> taxGroups;
	/**
	 * String form of each group's rate (String.valueOf of the double, so 6 becomes "6.0"), stored
	 * at the same index as its group in taxGroups; printFooter sorts only taxGroups, so the index
	 * pairing holds only until then.
	 */
	public ArrayList<String> taxGroupKeys;
	public Context context = null;
	/**
	 * Carriage return plus line feed ends every printed line.
	 */
	public String newline = "\r\n";
	
	/**
	 * Incremented once for each item row that getOrderDetails writes.
	 */
	public int itemCount = 0;
	
	/**
	 * Set from the "Comments" order-info entry by printTopHeader and printed after "Explanation:"
	 * in the footer.
	 */
	public String comments = "";
	/**
	 * Parsed from "BalanceDueAmount" by printTopHeader; printFooter prints it as the grand total
	 * and subtracts the summed tax from it to get the pre-tax value.
	 */
	public double balanceDue = 0;
	/**
	 * Sum of the case counts of the printed items, shown in the footer's first total line.
	 */
	public int totalQuantity = 0;
	/**
	 * Sum of the unit counts of the printed items, shown beside totalQuantity.
	 */
	public int totalPieces = 0;
	
	/**
	 * These four come from positions 0 to 3 of the invoice flag string, set in buildReport; a "1"
	 * at a position turns that switch on.
	 */
	public boolean showCompanyHeader = false;
	public boolean showCustomerDetails = false;
	public boolean showFieldLabels = false;
	public boolean showItemColumns = false;
	/**
	 * Position 6 of the flag string, read only when the string is longer than six characters, so
	 * shorter strings leave GST off.
	 */
	public boolean gstEnabled = false;
	
	/**
	 * Ceiling of the counted lines over linesPerPage, set in buildReport; the headers that
	 * buildFullReport writes still print page 1 of 1.
	 */
	public int pageCount = 1;
	/**
	 * True when the counted lines exceed linesPerPage; getOrderDetails then stops as soon as its
	 * line counter passes linesPerPage.
	 */
	public boolean paginated = false;
	public String pageLabel  = "PAGE ";
	/**
	 * Parsed from "NetOffAmount"; printFooter deducts it under amount format 2 and then sets it to
	 * zero.
	 */
	public double netOffAmount = 0;
	/**
	 * Item lines per page; buildReport adds 5 when GST is off, giving 20.
	 */
	public int linesPerPage = 15;
	
	/**
	 * Working list that buildReport fills with standard items first and free goods after, then
	 * passes to buildFullReport.
	 */
	public ArrayList<OrderItem> items = new ArrayList<OrderItem>();
	
	/**
	 * Returns the finished report text, or null if any step here throws, for example on a missing
	 * or non-numeric "NetOffAmount" entry; errors inside buildFullReport are logged there and
	 * still yield text.
	 */
	public String buildReport(Context context, ArrayList<OrderItem> items,
			Map<String, String> orderInfo, int printType) {
		
		StringBuilder reportText = null;
		try {
			this.context = context;
			this.taxGroups = new ArrayList<TaxGroup>();
			this.taxGroupKeys = new ArrayList<String>();
			
			// Init report data
			reportText = new StringBuilder();

			// Read net-off amount
			netOffAmount = Double.parseDouble(orderInfo.get("NetOffAmount"));
			
			// Verify flags
			String inflags = AppSettings.getInvoiceFlags();
			// An empty flag string leaves every switch at its default. A non-empty one needs at
			// least four characters, because positions 0 to 3 are read without a check; a shorter
			// string throws into the catch below and the report comes back null.
			if (inflags.length() > 0) {
				showCompanyHeader = String.valueOf(inflags.charAt(0)).equals("1");
				showCustomerDetails = String.valueOf(inflags.charAt(1)).equals("1");
				showFieldLabels = String.valueOf(inflags.charAt(2)).equals("1");
				showItemColumns = String.valueOf(inflags.charAt(3)).equals("1");
				
				if (inflags.length() > 6)
					gstEnabled = String.valueOf(inflags.charAt(6)).equals("1");
			}
			
			// Raises the 15-line page to 20 lines when GST is off.
			if (!gstEnabled)
				linesPerPage += 5;
			
			// Check pagination
			int ilines = getTotalLinesCount(items);
			// Example at 15 lines per page: 10 items, each with a barcode line, count as 20 lines,
			// so the report is paginated and pageCount is 2.
			if (ilines > linesPerPage)
				paginated = true;
			pageCount = getPageCount(ilines);

			switch (AppSettings.getSortOrder()) {
				case 1:
					Collections.sort(this.items, new LineOrderComparator());
					Collections.reverse(this.items);
					break;

				default:
					break;
			}

			// Sorts order based on item type, standard items first, free items last
			
			// Arraylist to hold free items until standard items are added
			ArrayList<OrderItem> freeitems = new ArrayList<OrderItem>();
			
			// Standard items go straight into this.items while free goods (isFreeGood 1) wait in
			// freeitems. Each group keeps its input order, and all free goods end up after the
			// standard items.
			for (int i = 0; i < items.size(); i++) {
				OrderItem orderItem = items.get(i);
				
				if (orderItem.getIsFreeGood() == 1)
					freeitems.add(orderItem);
				else
					this.items.add(orderItem);
			}
			
			// Check if there are free items...
			if (freeitems.size() > 0) {
				// Add free items last
				this.items.addAll(freeitems);
			}
			
			// Builds from the reordered field list rather than the items parameter.
			reportText = buildFullReport(this.items, orderInfo, printType);

		} catch (Exception e) {
			ErrorLogger.log("generateOrderReport", e, InvoiceReport2.class.getSimpleName());
			reportText = null;
		}
		if (reportText != null)
			return reportText.toString();
		else
			return null;
	}	
	
	/**
	 * Builds the page top, then nests printTopHeader inside printItemSection inside printFooter so
	 * all three append to the same builder in reading order. The header and item section must run
	 * before the footer, because they set balanceDue, comments, the tax groups and the quantity
	 * totals that the footer prints. Whatever was built before an exception is returned after the
	 * exception is logged.
	 */
	public final StringBuilder buildFullReport(ArrayList<OrderItem> items, Map<String, String> orderInfo, int printType) {
		StringBuilder reportText = null;
		try {
			reportText = new StringBuilder();
			
			// Load company-wise header if enabled
			StringBuilder payloadEntry;
			// With the company header on, the page label is written inside printCompanyHeader;
			// otherwise a block of blank lines carries the page label on its own.
			if (showCompanyHeader) {
				payloadEntry = printCompanyHeader(1, 1);
				payloadEntry = printTitle(payloadEntry);
			}
			else {
				payloadEntry = new StringBuilder();
				payloadEntry.append(newline);
				payloadEntry.append(newline);

				// 55 blank columns place the 25-wide page label in the last columns: 55 + 25 = 80.
				payloadEntry.append(AppUtils.pad(" ", 55, 'R'));
				payloadEntry.append(AppUtils.pad(pageLabel + ((1)) +
						"/" + (1), 25, 'R'));
				payloadEntry.append(newline);
				payloadEntry.append(AppUtils.repeat(newline, 5));

				payloadEntry = printTitle(payloadEntry);
			}
			
			reportText.append(printFooter(printItemSection(
				printTopHeader(payloadEntry, orderInfo, printType, items.size(), items), orderInfo, printType, items.size(), items)));
		} catch (Exception e) {
			ErrorLogger.log("getFullReport", e, InvoiceReport2.class.getSimpleName());
		}
		return reportText;
	}

	// Get total number of pages for this report
	public final int getPageCount(int count) {
		// Rounds up: 31 lines at 15 per page gives 31 / 15 = 2, plus 1 for the remainder, so 3.
		// Zero lines gives 0, and a linesPerPage of 0 throws before pc is assigned, which is
		// logged and returns 0.
		int pc = 0;
		try {
			pc = count / linesPerPage;
			
			if (count % this.linesPerPage > 0)
				pc += 1;
			
		} catch (Exception e) {
			ErrorLogger.log("getPageCount", e, InvoiceReport2.class.getSimpleName());
		}
		return pc;
	}
	
	/**
	 * Writes one 80-column row per item, plus a barcode row for some document types. As it goes it
	 * adds to the case and unit totals and to the per-rate tax groups in the fields, so calling it
	 * twice on one instance counts the items twice. An exception is logged, and the rows built so
	 * far are returned.
	 */
	public final String getOrderDetails(ArrayList<OrderItem> orderItems,
			String customerNo) {
		String ordersList = "";

		try {
			int orderCounter = 0;
			// Once there are at least 15 items, the rows are capped at 15 with GST or 20 without;
			// otherwise every item is taken. The check below lowers the cap to the list size, e.g.
			// 17 items without GST gives 20 and then 17. Items beyond the cap are not printed.
			int olimit = orderItems.size() >= 15 ? this.gstEnabled ? 15 : 20 : orderItems.size();
			if (olimit > orderItems.size())
				olimit = orderItems.size();
				
			for (int i = 0; i < olimit; ++i) {
				orderCounter++;
				// orderCounter counts printed lines, including the barcode lines added below, so
				// with pagination on the loop stops once the counter passes linesPerPage.
				if (paginated && (orderCounter > linesPerPage))
					break;
				itemCount++;
				
				OrderItem item = orderItems.get(i);
				
				String itemCode = item.getItemCode();
				String description = item.getDescription();
				int quantity = (int) item.getQuantity();
				double grossAmount = 0;
				// The formatted quantity is either "cases/units" or units alone: "2/5" gives cs 2
				// and unit 5, and "7" gives cs 0 and unit 7. A non-numeric part throws and ends
				// the list at the rows already built.
				String stringQuantity = UomHelper.formatQuantity(this.context, itemCode, item.getUnitsPerPack(), true);
				int cs;
				int unit;

				// Quantity comes as "cases/units" or as units only
				if (stringQuantity.contains("/")) {
					String[] rawCs = stringQuantity.split("/");
					
					cs = Integer.parseInt(rawCs[0]);
					// Takes the last element, so a value with more than one slash still reads its
					// final part as units.
					unit = Integer.parseInt(rawCs[rawCs.length - 1]);
				}
				else {
					unit = Integer.parseInt(stringQuantity);
					cs = 0;
				}
				
				totalQuantity += cs;
				totalPieces += unit;
				
				// Free goods keep a gross amount of 0. Example with unit price 1, discount 0.5 and
				// units per pack 4: gross is (1 + 0.5) × 4 = 6.
				if (item.getIsFreeGood() == 0) {
					grossAmount = (item.getUnitPrice() + item.getDiscountAmount())
							* item.getUnitsPerPack();
				}
				
				// Continuing the example with list price 10 and quantity 4: the net unit price is
				// 10 − 1 − 0.5 = 8.5, the net price is 8.5 × 4 = 34 and the list amount is 4 × 10
				// = 40.
				double netUnitPrice = item.getListPrice() - item.getUnitPrice()
						- item.getDiscountAmount();
				
				double netPrice = netUnitPrice *
						item.getUnitsPerPack();
				
				double orderListAmount = quantity * item.getListPrice();
				
				String orderListDisplay;
				String orderPriceDisplay;
				String orderTotalDisplay;
				String netUnitPriceStr;
				
				// Amount format 2 formats each figure with formatMoney and removes its commas; any
				// other format rounds to the currency's decimal places and prints a plain number.
				if (AppSettings.getAmountFormat() == 2) {
					orderListDisplay = PermissionUtils.formatMoney(orderListAmount).replace(",", "");
					orderPriceDisplay = PermissionUtils.formatMoney(grossAmount).replace(",", "");
					orderTotalDisplay = PermissionUtils.formatMoney(netPrice).replace(",", "");
					netUnitPriceStr = PermissionUtils.formatMoney(netUnitPrice).replace(",", "");
				}
				else {
					orderListDisplay = String.valueOf(AppUtils.toPlainNumber(AppUtils.roundAmount(
							orderListAmount, CurrencySettings.getDecimalPlaces()))); 
					orderPriceDisplay = String.valueOf(AppUtils.toPlainNumber(AppUtils.roundAmount(
							grossAmount, CurrencySettings.getDecimalPlaces())));
					orderTotalDisplay = String.valueOf(AppUtils.toPlainNumber(AppUtils.roundAmount(
							netPrice, CurrencySettings.getDecimalPlaces())));
					netUnitPriceStr = String.valueOf(AppUtils.toPlainNumber(AppUtils.roundAmount(
							netUnitPrice, CurrencySettings.getDecimalPlaces())));
				}
				
				// Set when the item's rate matches an existing group; otherwise a new group is
				// added after the search.
				boolean akan = false;
				// Populate Tax-Group
				
				// Check if taxGroup has items
				if (taxGroups.size() > 0) {
					// Walks the keys in order. A matching key adds netPrice to that group's amount
					// and, for a positive rate, unit tax times units per pack to its tax; a zero
					// rate sets the group's tax to 0. If the rate matches no key at all, the
					// search stops at once and a new group is added. Items at 6.0, 0.0 and 6.0
					// give two groups, and the second 6.0 item adds to the first.
					for (int g = 0; g < taxGroupKeys.size(); ++g) {
						TaxGroup grp = taxGroups.get(g);
						
						if (taxGroupKeys.get(g).equalsIgnoreCase(String.valueOf(item.getTaxRate()))) {
							grp.setAmount(grp.getAmount() + netPrice);
							
							// Check if tax-rate is zero, we don't calculate tax in this case
							if (item.getTaxRate() > 0)
								grp.setTax(grp.getTax() + (item.getUnitTax() * item.getUnitsPerPack()));
							else
								grp.setTax(0);
							
							taxGroups.set(g, grp);	// Update tax-group
							akan = true;			// Mark as found
							break;
						}
						else if (!taxGroupKeys.contains(String.valueOf(item.getTaxRate()))) {
							// Add new here...
							break;
						}
					}
					
					// A new group starts with this item's net amount and tax, and its key is added
					// to taxGroupKeys at the same index.
					if (!akan) {
						// Add new tax
						TaxGroup grp = new TaxGroup();
						grp.setRate(item.getTaxRate());
						grp.setAmount(netPrice);
						
						if (item.getTaxRate() > 0)
							grp.setTax(item.getUnitTax() * item.getUnitsPerPack());
						else
							grp.setTax(0);
		
						taxGroups.add(grp);
						
						taxGroupKeys.add(String.valueOf(item.getTaxRate()));
					}
				}
				else {
					// First tax-group - Add new tax
					TaxGroup grp = new TaxGroup();
					grp.setRate(item.getTaxRate());
					grp.setAmount(netPrice);
	
					if (item.getTaxRate() > 0)
						grp.setTax(item.getUnitTax() * item.getUnitsPerPack());
					else
						grp.setTax(0);
					
					taxGroups.add(grp);
					
					taxGroupKeys.add(String.valueOf(item.getTaxRate()));
				}
				
				// Add the missing leading zero to amounts
				if (orderPriceDisplay.equals(".00"))
					orderPriceDisplay = "0.00";
				else if (orderPriceDisplay.startsWith("."))
					orderPriceDisplay = "0" + orderPriceDisplay;
				
				// Each figure follows the same rule: exactly ".00" becomes "0.00", and any other
				// value starting with a dot gains a leading zero, so ".5" becomes "0.5".
				if (orderListDisplay.equals(".00"))
					orderListDisplay = "0.00";
				else if (orderListDisplay.startsWith("."))
					orderListDisplay = "0" + orderListDisplay;
				
				if (orderTotalDisplay.equals(".00"))
					orderTotalDisplay = "0.00";
				else if (orderTotalDisplay.startsWith("."))
					orderTotalDisplay = "0" + orderTotalDisplay;
				
				if (netUnitPriceStr.equals(".00"))
					netUnitPriceStr = "0.00";
				else if (netUnitPriceStr.startsWith("."))
					netUnitPriceStr = "0" + netUnitPriceStr;
				
				// Check item tax-status
				String taxline = " ";
				// An asterisk before the description marks a zero-rate, non-free item when GST is
				// on; the footer shows the zero rate as "*0.0" to match.
				if (item.getTaxRate() == 0 && item.getIsFreeGood() == 0) {
					if (gstEnabled)
						taxline = "*";
				}
				
				// Column widths 9, 31, 7, 3, 4, 7, 7 and 5 plus seven single spaces sum to 80. The
				// list amount starts at column 42, under the "List" heading written by
				// printItemSection.
				ordersList += AppUtils.pad((itemCode), 9, 'R');
				ordersList += AppUtils.spaces(1);
				ordersList += AppUtils.pad(taxline + (description), 31, 'R');
				ordersList += AppUtils.spaces(1);

				ordersList += AppUtils.pad((orderListDisplay), 7, 'L');
				ordersList += AppUtils.spaces(1);
				ordersList += AppUtils.pad(String.valueOf(cs), 3, 'L');
				ordersList += AppUtils.spaces(1);
				ordersList += AppUtils.pad(String.valueOf(unit), 4, 'L');
				ordersList += AppUtils.spaces(1);
				ordersList += AppUtils.pad((orderPriceDisplay), 7, 'L');
				ordersList += AppUtils.spaces(1);
			
				// Free goods show 0.00 in the last two columns in place of their computed net
				// figures.
				if (item.getIsFreeGood() == 1) {
					ordersList += AppUtils.pad(("0.00"), 7, 'L');
					ordersList += AppUtils.spaces(1);
					ordersList += AppUtils.pad(("0.00"), 5, 'L');
					ordersList += newline;
				}
				else {
					ordersList += AppUtils.pad((orderTotalDisplay), 7, 'L');
					ordersList += AppUtils.spaces(1);
					ordersList += AppUtils.pad((netUnitPriceStr), 5, 'L');
					ordersList += newline;
				}

				// Print item barcode
				if (AppSettings.getDocumentType().equalsIgnoreCase(AppConstants.H) &&
						CustomerTaxInfo.getGstStatus() == 1) {
					// Document type H with GST status 1 adds a barcode line; counting it keeps
					// orderCounter in step with getTotalLinesCount.
					orderCounter++;
					ordersList += AppUtils.repeat(" ", 11) +
						AppUtils.pad("BAR CODE: " + 
								(item.getBarcode()),
							30, 'R') + newline;
				}
				
				if (AppSettings.getDocumentType().equalsIgnoreCase(AppConstants.J) &&
						CustomerTaxInfo.getGstStatus() == 1) {
					// Document type J prints the barcode in a different layout and counts the
					// extra line the same way.
					orderCounter++;
					ordersList += AppUtils.pad("Barcode", 7, 'R');
					ordersList += AppUtils.repeat(" ", 4);
					ordersList += AppUtils.pad(item.getBarcode(), 20, 'R') + newline;
				}
			}

			// Pads the block with blank lines to a fixed height. With 15 lines per page and 6
			// lines written, 15 − 1 − 6 = 8 more line breaks bring the total to 14, and the line
			// break that printFooter writes first makes 15.
			if (orderCounter < linesPerPage) {
				ordersList += AppUtils.repeat(this.newline, ((linesPerPage - 1)
						- orderCounter));
			}

		} catch (Exception e) {
			ErrorLogger.log("getOrderDetails", e, InvoiceReport2.class.getSimpleName());
		}

		return ordersList;
	}
	
	/**
	 * Counts one line per item, plus one more for document type J or H when the customer's GST
	 * status is 1, matching the barcode rows of getOrderDetails. It counts every item, not only
	 * the first 15 or 20 that are printed. An exception is logged and the count reached so far is
	 * returned.
	 */
	public final int getTotalLinesCount(ArrayList<OrderItem> items) {
		int lineCount = 0;
		
		try {
			for (int i = 0; i < items.size(); ++i) {
				OrderItem item = items.get(i);
				lineCount += 1;
				
				if (AppSettings.getDocumentType().equalsIgnoreCase(AppConstants.J) ||
						AppSettings.getDocumentType().equalsIgnoreCase(AppConstants.H)) {
					if (CustomerTaxInfo.getGstStatus() == 1)
						lineCount += 1;
				}
			}
			
		} catch (Exception e) {
			ErrorLogger.log("getTotalLinesCount", e, InvoiceReport2.class.getSimpleName());
		}
		return lineCount;
	}

	/**
	 * Writes the company block from AppSettings: a centred title, then the name beside the page
	 * label, then the address, phone, fax, an optional GST registration row and the company
	 * registration row.
	 */
	public final StringBuilder printCompanyHeader(int pageNum, int pageCount) {
		StringBuilder reportText = null;

		try {
			reportText = new StringBuilder();
			// Top Header
			// ----------
			reportText.append(newline);
			String companyLine1 = "";
			String companyLine2 = null;
			// Names of 51 to 100 characters are split after the 50th character; names of 50 or
			// fewer, or over 100, stay on one line.
			if (AppSettings.getCompanyName().length() > 50 &&
					AppSettings.getCompanyName().length() <= 100) {
				// Break up to two lines
				companyLine1 = AppSettings.getCompanyName().substring(0, 50);
				companyLine2 = AppSettings.getCompanyName().substring(50);
			}
			else {
				companyLine1 = AppSettings.getCompanyName();
			}
			
			int totalLen = 80;
			int labelSize = AppSettings.getCompanyTitle().length();
			// startPos is the column where a centred title ends within 80 columns: a 20-character
			// title gives (80 − 20) / 2 = 30, plus 20, so 50.
			int startPos = (totalLen - labelSize) / 2;
			startPos = startPos + labelSize;
			
			reportText.append(AppUtils.pad(
				AppSettings.getCompanyTitle(), startPos, 'L') +
					newline);

			reportText.append(AppUtils.pad(" ", 10, 'R'));
			// The columns 10 + 50 + 5 + 11 use 76 of the 80, and a label such as "PAGE 1/1" takes
			// 8 of its 11 columns.
			reportText.append(AppUtils.pad(companyLine1, 50, 'R'));
			reportText.append(AppUtils.pad(" ", 5, 'R'));
			
			reportText.append(AppUtils.pad(pageLabel + pageNum + "/"
					+ pageCount, 11, 'R'));
			
			reportText.append(newline);
			
			// The second part of a split name is indented 25 columns, like the detail rows below
			// it.
			if (companyLine2 != null) {
				reportText.append(AppUtils.pad(" ", 25, 'R'));
				reportText.append(AppUtils.pad(companyLine2, 50, 'R'));
				reportText.append(newline);
			}
			
			// Company details
			reportText.append(AppUtils.pad(" ", 25, 'R'));
			reportText.append(AppUtils.pad(AppSettings.getCompanyAddress1() + " " +
					AppSettings.getCompanyAddress2(), 25, 'R'));
			reportText.append(newline);
			
			reportText.append(AppUtils.pad(" ", 25, 'R'));
			reportText.append(AppUtils.pad("TEL:", 5, 'R'));
			reportText.append(AppUtils.pad(AppSettings.getCompanyPhone(), 25, 'R'));
			reportText.append(newline);
			
			reportText.append(AppUtils.pad(" ", 25, 'R'));
			reportText.append(AppUtils.pad("FAX:", 5, 'R'));
			reportText.append(AppUtils.pad(AppSettings.getCompanyFax(), 25, 'R'));
			reportText.append(newline);
			
			// The GST registration row appears only for document type H when GST is on.
			if (AppSettings.getDocumentType().equals(AppConstants.H) &&
					this.gstEnabled) {
				reportText.append(AppUtils.pad(" ", 25, 'R'));
				reportText.append(AppUtils.pad("GST REG NO:", 12, 'R'));
				reportText.append(AppUtils.pad(AppSettings.getGstRegNo(), 20, 'R'));
				reportText.append(newline);
			}
			
			// Company registration
			reportText.append(AppUtils.pad(" ", 25, 'R'));
			reportText.append(AppUtils.pad("COMPANY REG NO:", 15, 'R'));
			reportText.append(AppUtils.pad(AppSettings.getCompanyRegNo(), 20, 'R'));
			reportText.append(newline);
		} catch (Exception e) {
			ErrorLogger.log("printTopHeader", e, InvoiceReport2.class.getSimpleName());
		}
		return reportText;
	}

	/**
	 * Appends the customer and invoice block. Each row holds a 14-column left label or blanks, a
	 * 35-column customer value, 3 spaces, a 16-column right label or blanks and a 12-column value,
	 * 80 columns in all. It also stores comments and balanceDue for printFooter, so it must run
	 * before the footer. A missing or non-numeric "BalanceDueAmount" throws, is logged, and leaves
	 * the block unfinished.
	 */
	public final StringBuilder printTopHeader(StringBuilder reportText,
			Map<String, String> orderInfo, int printType,
			int totalLines, ArrayList<OrderItem> orderitems) {
		try {
			String pONumber;
			
			reportText.append(newline);
			String docPrefix = orderInfo.get("DocumentPrefix");
			String invoiceNo, dateInvoice;

			comments = orderInfo.get("Comments");
			pONumber = orderInfo.get("PONumber");
			
			int docNumber = AppUtils.parseDocNumber(orderInfo.get("DocumentNumber"));

			balanceDue = Double.parseDouble(orderInfo.get("BalanceDueAmount"));

			// The printed date is today's date at build time, not a value taken from orderInfo.
			dateInvoice = AppUtils.formatCurrentDate("dd/MM/yyyy");

			// A missing PO number, or the literal text "null", prints as blank.
			if (pONumber == null || pONumber.equalsIgnoreCase("null"))
				pONumber = "";
			
			String payType;

			// Payment type 0 prints CASH, 1 prints CREDIT and anything else prints blank; type 1
			// also fills the TERM value.
			if (CustomerInfo.getPaymentType() == 0)
				payType = "CASH";
			else if (CustomerInfo.getPaymentType() == 1)
				payType = "CREDIT";
			else
				payType = "";
			
			String invoiceTitle;
			if (AppSettings.getDocumentType().equalsIgnoreCase(AppConstants.H) ||
					AppSettings.getDocumentType().equals(AppConstants.I)) {
				if (gstEnabled)
					invoiceTitle = "Tax Invoice No.:";
				else
					invoiceTitle = "Invoice No.:";
			}
			else {
				invoiceTitle = "Invoice No.    :";
			}
			
			String docNum = String.valueOf(docNumber);
			String zeros = "";
			String routeCode = RouteInfo.getRouteCode();
			int numberDigits = docNum.length();

			// A 4-character route code keeps only its last two characters, so "AB12" becomes "12";
			// codes of other lengths are used whole.
			if (routeCode.length() == 4)
				routeCode = 
					routeCode.substring(routeCode.length() - 2);
			
			// Left-pads the number with zeros to 9 digits, so 123 becomes "000000123". With a
			// 2-character route code, the printed "I12000000123" fills the 12-column field
			// exactly.
			if (numberDigits < 9) {
				int pad = 9 - numberDigits;
				
				for (int i = 0; i < pad; i++)
					zeros += "0";
				
				invoiceNo = zeros + docNumber;
			}
			else
				invoiceNo = docNum;

			
			// Customer details
			if (this.showCustomerDetails) {
				// showCustomerDetails decides only whether the left labels are printed; the
				// customer values sit in the same columns either way, and showFieldLabels does the
				// same for the right-hand labels.
				reportText.append(AppUtils.pad("CUSTOMER NO. :", 14, 'R'));
				reportText.append(AppUtils.pad(CustomerInfo.getCustomerNo(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));
				
				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("PAYMENT TYPE   :", 16, 'R'));
					reportText.append(AppUtils.pad(payType, 10, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(payType, 10, 'R'));
					reportText.append(newline);
				}
			}
			else {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad(CustomerInfo.getCustomerNo(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("PAYMENT TYPE   :", 16, 'R'));
					reportText.append(AppUtils.pad(payType, 10, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(payType, 10, 'R'));
					reportText.append(newline);
				}
			}
			
			// INVOICE NO
			if (this.showCustomerDetails) {
				reportText.append(AppUtils.pad("CUSTOMER NAME:", 14, 'R'));
				reportText.append(AppUtils.pad(CustomerInfo.getCustomerName(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad(invoiceTitle, 16, 'R'));
					reportText.append(AppUtils.pad(
						("I" + routeCode + invoiceNo), 12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(
						("I" + routeCode + invoiceNo), 12, 'R'));
					reportText.append(newline);
				}
			}
			else {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad(CustomerInfo.getCustomerName(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad(invoiceTitle, 16, 'R'));
					reportText.append(AppUtils.pad(
							("I" + routeCode + invoiceNo), 12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(
							("I" + routeCode + invoiceNo), 12, 'R'));
					reportText.append(newline);
				}
			}
			
			// DELIVERY ADDRESS
			if (this.showCustomerDetails) {
				reportText.append(AppUtils.pad("ADDRESS      :", 14, 'R'));
				reportText.append(AppUtils.pad(CustomerInfo.getAddressLine1(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					// With labels on, only a printType equal to AppFlags.enabled or 2 writes the
					// ORDER NO. label, an empty value and a line break. Any other printType
					// appends nothing more, so the next row continues on this line.
					if (printType ==  AppFlags.enabled) {
						reportText.append(AppUtils.pad("ORDER NO.      :", 16, 'R'));
						reportText.append(AppUtils.pad(" ", 12, 'R'));
						reportText.append(newline);						
					}
					else if (printType == 2) {
						reportText.append(AppUtils.pad("ORDER NO.      :", 16, 'R'));
						reportText.append(AppUtils.pad(" ", 12, 'R'));
						reportText.append(newline);
					}
				}
				else {
					// Without labels this branch fills 16 + 12 columns; the matching branch with
					// customer details off fills 16 + 18.
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(" ", 12, 'R'));
					reportText.append(newline);
				}
			}
			else {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad(CustomerInfo.getAddressLine1(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					if (printType ==  AppFlags.enabled) {
						reportText.append(AppUtils.pad("ORDER NO.      :", 16, 'R'));
						reportText.append(AppUtils.pad(" ", 12, 'R'));
						reportText.append(newline);						
					}
					else if (printType == 2) {
						reportText.append(AppUtils.pad("ORDER NO.      :", 16, 'R'));
						reportText.append(AppUtils.pad(" ", 12, 'R'));
						reportText.append(newline);
					}
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(" ", 18, 'R'));
					reportText.append(newline);
				}
			}
			
			// DATE
			if (this.showCustomerDetails) {
				// Both branches of this row, and of every later row, produce the same text; only
				// the customer number, name and address rows depend on showCustomerDetails.
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad(CustomerInfo.getAddressLine2(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {	
					reportText.append(AppUtils.pad("DATE           :", 16, 'R'));
					reportText.append(AppUtils.pad(dateInvoice, 12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(dateInvoice, 12, 'R'));
					reportText.append(newline);
				}
			}
			else {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad(CustomerInfo.getAddressLine2(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("DATE           :", 16, 'R'));
					reportText.append(AppUtils.pad(dateInvoice, 12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(dateInvoice, 12, 'R'));
					reportText.append(newline);
				}
			}	
			
			// ALT. CUSTOMER NO
			if (this.showCustomerDetails) {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad(CustomerInfo.getAddressLine3(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("ALT.CUSTOMER NO:",
							16, 'R'));
					reportText.append(AppUtils.pad(CustomerTaxInfo.getAltCustomerNo(),
							12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(CustomerTaxInfo.getAltCustomerNo(),
							12, 'R'));
					reportText.append(newline);
				}
			}
			else {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad(CustomerInfo.getAddressLine3(), 35,
						'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("ALT.CUSTOMER NO:",
							16, 'R'));
					reportText.append(AppUtils.pad(CustomerTaxInfo.getAltCustomerNo(),
							12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(CustomerTaxInfo.getAltCustomerNo(),
							12, 'R'));
					reportText.append(newline);
				}
			}
			
			String customerTerms = "";
			// Credit customers get a term such as "30 DAYS" from the credit-control day count; for
			// other customers the TERM value stays blank.
			if (CustomerInfo.getPaymentType() == 1)
				customerTerms = CreditControl.getDaysOfInvoices() + " DAYS";
			
			// TERM
			if (this.showCustomerDetails) {
				reportText.append(AppUtils.repeat(" ", 14));
				// The 19-column description, one space and the 15-column note take the same 35
				// columns as the other customer values.
				reportText.append(AppUtils.pad(CustomerInfo
						.getTermsDescription(), 19, 'R'));
				reportText.append(AppUtils.repeat(" ", 1));
				reportText.append(AppUtils.pad(CustomerInfo
						.getTermsNote(), 15, 'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("TERM           :", 16, 'R'));
					reportText.append(AppUtils.pad(customerTerms, 12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(customerTerms, 12, 'R'));
					reportText.append(newline);
				}
			}
			else {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad(CustomerInfo
						.getTermsDescription(), 19, 'R'));
				reportText.append(AppUtils.repeat(" ", 1));
				reportText.append(AppUtils.pad(CustomerInfo.getTermsNote(), 15, 'R'));
				reportText.append(AppUtils.repeat(" ", 3));

				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("TERM           :", 16, 'R'));
					reportText.append(AppUtils.pad(customerTerms, 12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(customerTerms, 12, 'R'));
					reportText.append(newline);
				}
			}
			
			// PO NUMBER
			if (this.showCustomerDetails) {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad("TEL:" + CustomerInfo
						.getPhone(), 35, 'R'));
				reportText.append(AppUtils.repeat(" ", 3));
				
				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("PO NUMBER      :", 16, 'R'));
					reportText.append(AppUtils.pad(pONumber, 12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(pONumber, 12, 'R'));
					reportText.append(newline);
				}
			}
			else {
				reportText.append(AppUtils.repeat(" ", 14));
				reportText.append(AppUtils.pad("TEL:" + CustomerInfo
						.getPhone(), 35, 'R'));
				reportText.append(AppUtils.repeat(" ", 3));
				
				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("PO NUMBER      :", 16, 'R'));
					reportText.append(AppUtils.pad(pONumber, 12, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(pONumber, 12, 'R'));
					reportText.append(newline);
				}
			}
			
			// SALESMAN
			if (this.showCustomerDetails) {
				// 52 blanks (14 + 35 + 3) line the salesman field up with the right-hand column;
				// the value is 18 wide with a label and 12 wide without.
				reportText.append(AppUtils.repeat(" ", 52));
				
				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("SALESMAN       :", 16, 'R'));
					reportText.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 18, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 12, 'R'));
					reportText.append(newline);
				}
			}
			else {
				reportText.append(AppUtils.repeat(" ", 52));
				
				if (this.showFieldLabels) {
					reportText.append(AppUtils.pad("SALESMAN       :", 16, 'R'));
					reportText.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 18, 'R'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(" ", 16));
					reportText.append(AppUtils.pad(SalesmanDao.getSalesmanCode(), 12, 'R'));
					reportText.append(newline);
				}
			}	

		} catch (Exception e) {
			ErrorLogger.log("printTopHeader", e, InvoiceReport2.class.getSimpleName());
		}
		return reportText;
	}
	
	public StringBuilder printTitle(StringBuilder payLoad) {
		payLoad.append(newline);

		String title;
		// Invoice title
		if (AppSettings.getDocumentType().equals(
				AppConstants.H)
				|| AppSettings.getDocumentType().equals(
						AppConstants.I)) {
			
			if (gstEnabled) {
				payLoad.append(AppUtils.pad(" ", 60, 'R'));
				title = AppUtils.pad("TAX INVOICE", 11, 'R');
				
				// Append title
				payLoad.append(title);
				payLoad.append(newline);
				
				if (PrintTransaction.printedCopyCount > 0) {
					payLoad.append(AppUtils.pad(" ", 60, 'R'));
					payLoad.append(AppUtils.pad("REPRINT", 10, 'R'));
					payLoad.append(newline);
				}
			}
			else {
				payLoad.append(AppUtils.pad(" ", 60, 'R'));
				title = AppUtils.pad("INVOICE", 11, 'R');
				
				// Append title
				payLoad.append(title);
				payLoad.append(newline);
				
				if (PrintTransaction.printedCopyCount > 0) {
					payLoad.append(AppUtils.pad(" ", 60, 'R'));
					payLoad.append(AppUtils.pad("REPRINT", 10, 'R'));
					payLoad.append(newline);
				}
			}
			
		}
		else {
			payLoad.append(AppUtils.pad(" ", 60, 'R'));
			title = AppUtils.pad("INVOICE", 10, 'R');
			
			// Append title
			payLoad.append(title);
			payLoad.append(newline);
			
			// Print reprint field
			if (PrintTransaction.printedCopyCount > 0) {
				payLoad.append(AppUtils.pad(" ", 60, 'R'));
				payLoad.append(AppUtils.pad("REPRINT", 10, 'R'));
				payLoad.append(newline);
			}
		}
		
		return payLoad;
	}
	
	/**
	 * Writes a three-row column heading when showItemColumns is on, or two blank lines otherwise,
	 * and then the item rows from getOrderDetails. Each heading row adds up to 80 columns, and the
	 * third row's CS, Unit, Disc and price headings sit over the matching columns of the item
	 * rows.
	 */
	public final StringBuilder printItemSection(StringBuilder reportText, 
		Map<String, String> orderInfo, int printType, int totlines, 
		ArrayList<OrderItem> orderitems) {
		
		try {
				// Check if item columns are enabled
				if (this.showItemColumns) {
					reportText.append(newline);	
					
					reportText.append(AppUtils.dashes(2));
					reportText.append(AppUtils.pad("Code", 6, 'R'));
					reportText.append(AppUtils.dashes(1));
					reportText.append(AppUtils.dashes(11));
					reportText.append(AppUtils.pad("Product Description", 20, 'R'));
					reportText.append(AppUtils.dashes(2));
					reportText.append(AppUtils.pad("List", 7, 'L'));
					reportText.append(AppUtils.dashes(1));
					
					reportText.append(AppUtils.pad("QTY", 6, 'L'));
					reportText.append(AppUtils.dashes(1));
					reportText.append(AppUtils.repeat(" ", 10));
					
					reportText.append(AppUtils.pad("Total", 7, 'L'));
					reportText.append(AppUtils.dashes(1));
					reportText.append(AppUtils.pad("Unit", 5, 'L'));
					reportText.append(newline);
					
					reportText.append(AppUtils.dashes(42));
					
					reportText.append(AppUtils.pad("Price", 7, 'L'));
					reportText.append(AppUtils.dashes(1));
					reportText.append(AppUtils.repeat(" ", 17));
					
					reportText.append(AppUtils.pad("Price", 7, 'L'));
					reportText.append(AppUtils.dashes(1));
					reportText.append(AppUtils.pad("Price", 5, 'L'));
					reportText.append(newline);
					
					reportText.append(AppUtils.dashes(42));
					reportText.append(AppUtils.pad(AppSettings.getPriceLabel(), 7, 'L'));
					reportText.append(AppUtils.dashes(1));
					
					reportText.append(AppUtils.pad("CS", 3, 'L'));
					reportText.append(AppUtils.spaces(1));
					reportText.append(AppUtils.pad("Unit", 4, 'L'));
					reportText.append(AppUtils.dashes(1));
					
					reportText.append(AppUtils.pad("Disc", 7, 'L'));
					reportText.append(AppUtils.dashes(1));
					reportText.append(AppUtils.pad(AppSettings.getPriceLabel(), 7, 'L'));
					reportText.append(AppUtils.dashes(1));
					
					reportText.append(AppUtils.pad(AppSettings.getPriceLabel(), 5, 'L'));
					reportText.append(newline);
				}
				else {
					reportText.append(AppUtils.repeat(newline, 2));
				}	
				
				// Order list!
				reportText.append(getOrderDetails(orderitems, orderInfo.get("CustomerID")));
		} catch (Exception e) {
			ErrorLogger.log("printItemSection", e, InvoiceReport2.class.getSimpleName());
		}
		return reportText;
	}
	
	/**
	 * Appends the GST summary, the totals, the tax lines, the delivery address and the comments.
	 * It reads state left by earlier steps: taxGroups, totalQuantity and totalPieces from
	 * getOrderDetails, balanceDue and comments from printTopHeader, and netOffAmount from
	 * buildReport.
	 */
	public final StringBuilder printFooter(StringBuilder reportText) {
		try {
			reportText.append(newline);
			
			// Sort tax-group
			Collections.sort(taxGroups, new TaxGroupComparator());
			
			// Calculates taxes
			double sumTax = 0;
			// For document types H and I, every group's tax goes into sumTax whether or not its
			// row prints; the sort above has already put the groups in ascending rate order.
			if (AppSettings.getDocumentType().equals(
				AppConstants.H) ||
				AppSettings.getDocumentType().equals(
					AppConstants.I)) {
				
				if (gstEnabled) {
					// Add taxation header
					reportText.append(AppUtils.pad("GST Summary", 11, 'R'));
					reportText.append(AppUtils.spaces(1));
					reportText.append(AppUtils.pad("Amount (RM)", 11, 'R'));
					reportText.append(AppUtils.spaces(1));
					reportText.append(AppUtils.pad("Tax (RM)", 10, 'L'));
					
					reportText.append(newline);
				}
				
				// With no groups, two blank lines take the place of the summary rows.
				if (taxGroups.size() == 0)
					reportText.append(AppUtils.repeat(newline, 2));
				
				for (int r = 0; r < taxGroups.size(); ++r) {
					TaxGroup grp = taxGroups.get(r);
					
					String rate = String.valueOf(grp.getRate());
					
					// A zero rate prints as "*0.0", matching the asterisk on zero-rate item
					// descriptions.
					if (rate.equalsIgnoreCase("0.0"))
						rate = "*" + rate;
					
					sumTax += grp.getTax();
					
					String amountStr, taxStr;
					if (AppSettings.getAmountFormat() == 2) {
						// Format 2 deducts the net-off amount once, from the first printed group's amount.
						amountStr = PermissionUtils.formatMoney(grp.getAmount() - netOffAmount);
						taxStr = "0.00"; 
						
						if (grp.getTax() != 0)
							taxStr = PermissionUtils.formatMoney(grp.getTax());
					}
					else {
						// Outside format 2 the amount is only rounded, and netOffAmount is not
						// deducted.
						amountStr = String.valueOf(AppUtils.toPlainNumber(
								AppUtils.roundAmount(grp.getAmount(), CurrencySettings.getDecimalPlaces())));
						taxStr = "0.00";
						
						if (grp.getTax() != 0)
							taxStr = String.valueOf(AppUtils.toPlainNumber(
									AppUtils.roundAmount(grp.getTax(), CurrencySettings.getDecimalPlaces())));
					}
					
					// Only groups with a positive amount print, and only when GST is on. Setting
					// netOffAmount to zero here is what limits the deduction to one row.
					if (grp.getAmount() > 0 && gstEnabled) {
						// Build summary
						reportText.append(AppUtils.pad(rate + "%", 11, 'L'));
						reportText.append(AppUtils.spaces(1));
						reportText.append(AppUtils.pad(amountStr, 11, 'L'));
						reportText.append(AppUtils.spaces(1));
						reportText.append(AppUtils.pad(taxStr, 10, 'L'));
						
						reportText.append(newline);
						netOffAmount = 0;
					}
				}
			}

			// Document type J adds the group taxes only when GST is on, so without GST sumTax
			// stays 0 and the pre-tax value equals balanceDue.
			if (AppSettings.getDocumentType().equalsIgnoreCase(AppConstants.J) && gstEnabled) {
				for (TaxGroup grp : taxGroups)
					sumTax += grp.getTax();
			}

			// Example: a balanceDue of 106 and a sumTax of 6 give a pre-tax value of 100.
			double totalValue = AppUtils.roundValue(balanceDue - sumTax,
					CurrencySettings.getDecimalPlaces());
			
			String taxLabel = "";
			String valueLabel = "";
			String totalLabel = "";
			
			if (AppSettings.getDocumentType().equalsIgnoreCase(
					AppConstants.H) ||
					AppSettings.getDocumentType().equalsIgnoreCase(
					AppConstants.I)) {
				if (gstEnabled) {
					valueLabel = "Total Value Excluding GST";
					taxLabel = "Add GST";
				}
				else
					valueLabel = "Total Value";
			}
			else if (AppSettings.getDocumentType().equalsIgnoreCase(
					AppConstants.J)) {
				valueLabel = "Sub Total";
				taxLabel = "GST Amount";
			}
			
			String netTotal;
			String totalAmount;
			
			if (AppSettings.getDocumentType().equalsIgnoreCase(
					AppConstants.H) ||
					AppSettings.getDocumentType().equalsIgnoreCase(
					AppConstants.I)) {
				if (this.gstEnabled)
					totalLabel = "Total Value Including GST";
			}
			else if (AppSettings.getDocumentType().equalsIgnoreCase(
					AppConstants.J)) {
				totalLabel = "Total";
			}
			
			if (AppSettings.getAmountFormat() == 2) {
				netTotal = PermissionUtils.formatMoney(totalValue);
				totalAmount = PermissionUtils.formatMoney(balanceDue);
			}
			else {
				netTotal = String.valueOf(AppUtils.toPlainNumber(
						AppUtils.roundAmount(totalValue,
								CurrencySettings.getDecimalPlaces())));
				totalAmount = String.valueOf(AppUtils.toPlainNumber(
						AppUtils.roundAmount(balanceDue,
								CurrencySettings.getDecimalPlaces())));
			}
			
			// Build Footer
			reportText.append(AppUtils.spaces(10));
			// 10 + 25 + 18 + 5 + 16 columns hold the label, the case total, the unit total and the
			// pre-tax value on one line.
			reportText.append(AppUtils.pad(valueLabel, 25, 'L'));
			reportText.append(AppUtils.pad(String.valueOf(totalQuantity), 18, 'L'));
			reportText.append(AppUtils.pad(String.valueOf(totalPieces), 5, 'L'));
			reportText.append(AppUtils.pad(netTotal, 16, 'L'));	
			reportText.append(newline);
			
			// Tax
			for (int y = 0; y < taxGroups.size(); ++y) {
				TaxGroup tax = taxGroups.get(y);
				
				String rate = String.valueOf(tax.getRate());
				String taxValue;
				
				if (AppSettings.getAmountFormat() == 2) {
					taxValue = PermissionUtils.formatMoney(tax.getTax());
				}
				else {
					taxValue = String.valueOf(AppUtils.toPlainNumber(
						AppUtils.roundAmount(tax.getTax(),
								CurrencySettings.getDecimalPlaces())));
				}
				
				// Prints one line per nonzero rate when GST is on, such as "Add GST6.0%" followed
				// by that group's tax; the label and the rate are joined with no space.
				if (!rate.equalsIgnoreCase("0.0") && gstEnabled) {
					reportText.append(AppUtils.spaces(10));
					reportText.append(AppUtils.pad(taxLabel + tax.getRate() + "%", 25, 'L'));
					reportText.append(AppUtils.spaces(25));
					reportText.append(AppUtils.pad(taxValue, 14, 'L'));
					reportText.append(newline);
				}
			}
			
			// Total
			if (gstEnabled) {
				// The grand total is balanceDue as read from orderInfo, printed only when GST is
				// on.
				reportText.append(AppUtils.spaces(10));
				reportText.append(AppUtils.pad(totalLabel, 25, 'L'));
				reportText.append(AppUtils.spaces(25));
				reportText.append(AppUtils.pad(totalAmount, 14, 'L'));
				reportText.append(newline);
				reportText.append(newline);
			}
			
			// Show delivery info
			if (AppSettings.getDocumentType().equalsIgnoreCase(
					AppConstants.H)) {
				// Document type H prints the three delivery address lines from CustomerTaxInfo
				// joined by spaces; other types repeat the customer's first address line.
				reportText.append(AppUtils
						.pad("Delivery Add:", 13, 'R'));
				reportText.append(AppUtils.pad(
						CustomerTaxInfo.getDeliveryAddressLine1() + " " +
						CustomerTaxInfo.getDeliveryAddressLine2() + " " +
						CustomerTaxInfo.getDeliveryAddressLine3()
						, 50, 'R'));
				reportText.append(newline);
			}
			else {
				reportText.append(AppUtils
						.pad("Delivery Add:", 13, 'R'));
				reportText.append(AppUtils.pad(CustomerInfo.getAddressLine1(), 50,
						'R'));
				reportText.append(newline);
			}
			
			reportText.append(AppUtils
					.pad("Explanation:", 12, 'R'));
			
			// Comments print only when present and not the literal text "null".
			if ((comments != null) && !comments.equalsIgnoreCase("null"))
				reportText.append(AppUtils.pad(comments, 50, 'R'));
			
			reportText.append(newline);
		} catch (Exception e) {
			ErrorLogger.log("printFooter", e, InvoiceReport2.class.getSimpleName());
		}
		return reportText;
	}
	
	// Compare item-line number
	public class LineOrderComparator implements Comparator<OrderItem> {
		
		@Override
		public int compare(OrderItem lhs, OrderItem rhs) {
			
			if (Integer.parseInt(lhs.getLineNo()) < Integer.parseInt(rhs.getLineNo()))
				return 1;
			else
				return -1;
		}
	}
	
	// Compare the rate of a tax-group
	public class TaxGroupComparator implements Comparator<TaxGroup> {

		/**
		 * Orders groups by ascending rate: comparing 6.0 with 0.0 returns 1, which places 0.0
		 * first.
		 */
		@Override
		public int compare(TaxGroup lhs, TaxGroup rhs) {
			if (lhs.getRate() > rhs.getRate())
				return 1;
			else
				return -1;
		}
		
	}
	
	// Tax rate with its accumulated amount and tax
	public class TaxGroup {
		/**
		 * The tax rate; its String.valueOf form is the group's key in taxGroupKeys.
		 */
		public double rate;
		/**
		 * Sum of the net prices of the items in this group.
		 */
		public double amount;
		/**
		 * Sum of unit tax times units per pack for the group's items, held at 0 when the rate is
		 * 0.
		 */
		public double tax;
		
		public double getAmount() {
			return amount;
		}
		
		public double getRate() {
			return rate;
		}
		
		public double getTax() {
			return tax;
		}
		
		public void setAmount(double _amount) {
			amount = _amount;
		}
		
		public void setRate(double _rate) {
			rate = _rate;
		}
		
		public void setTax(double _tax) {
			tax = _tax;
		}
	}
}
