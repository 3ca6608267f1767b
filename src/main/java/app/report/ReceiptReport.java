/*
 * Builds the text of a printed sales receipt as fixed-width lines joined by CRLF, with per-item
 * tax breakdowns and totals. generateOrderReport drives the flow: the header step reads the
 * payment type and net-off amount from the order map into fields, the detail step turns each
 * ReceiptLine into three printed rows and then adds totals and a sale summary, and the finished
 * content is emitted twice, each copy under a company banner. Running totals live in instance
 * fields shared by these methods and are never reset, so one instance is meant for one receipt.
 * Each step catches exceptions, logs them and returns whatever text it had built.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the receipt state across calls: generateOrderHeader must run before
 * generateItemTrnDetails, since it sets paymentType and netOffAmount, which the totals read.
 */
public class ReceiptReport {
	public Context context = null;

	/**
	 * Set to CRLF by the constructor and appended after every printed row.
	 */
	public String lineSeparator;
	/**
	 * Sum of each line's pre-tax base, then reduced by netOffAmount; these totals only grow with
	 * each call, as nothing sets them back to zero.
	 */
	public double totalAmount = 0;
	public double netOffAmount = 0;
	/**
	 * totalDiscount gathers getUnitPrice() times quantity for priced lines plus netOffAmount;
	 * totalPayable is overwritten with vatable plus non-vatable totals once all lines are
	 * processed.
	 */
	public double totalDiscount, totalPayable = 0;
	public double roundingAdjustment;

	/**
	 * Starts true so the first banner reads [Original]; generateOrderReport sets it false after
	 * building that banner, and it stays false for any later call on the same instance.
	 */
	public boolean original = true;
	/**
	 * Parsed from the order map; 0 puts the payable amount under Cash Collected, any other value
	 * under Outstanding Balance.
	 */
	public byte paymentType;

	public ReceiptReport() {
		super();
		lineSeparator = "\r\n";
	}

	/**
	 * Returns the item rows, tax totals, sale summary and footer as one string; customerId is not
	 * read. On an exception the text built so far is returned, and listOfItems must not be null or
	 * contain a null description.
	 */
	public final String generateItemTrnDetails(ArrayList<ReceiptLine> listOfItems, String customerId) {
		String orderDetails = null;
		try {
			orderDetails = "";
			double totalTaxRate = 0.0, totalVatAmount = 0.0,
					totalVatableAmount= 0.0, totalNonVatable = 0.0,
					totalCovidTax = 0.0, totalGetfundTax = 0.0;
			double amount = 0.0;
			double getFundRate, vatRate, covidRate;
			ArrayList<String> itemNames = null;
			itemNames = new ArrayList<String>();
			// Each item produces three rows: code, description and price; name, discount, VAT and
			// line total; then levy plus COVID amount and the pre-VAT amount.
			for (int i = 0; i < listOfItems.size(); i++) {
				ReceiptLine receiptLine = listOfItems.get(i);
				String itemCode = receiptLine.getItemCode();
				// The description is cut to at most 24 characters before it is padded to a 22-wide
				// column.
				int len = Math.min(receiptLine.getItemDescription().length(), 24);
				String itemDescription = receiptLine.getItemDescription().substring(
						0, len);
				String itemDesc = receiptLine.getItemName();
				itemNames.add(itemDesc);
				double lineDiscount = 0.0;
				double rate = 0.0;
				// kind 1: the line carries no price and no discount
				if (receiptLine.getKind() == 1) {
					rate = 0;
				} else {
					// Adds getUnitPrice() times quantity to totalDiscount, the same product used
					// as rate below.
					totalDiscount += receiptLine.getUnitPrice()* receiptLine.getQuantity();
					lineDiscount = receiptLine.getDiscount();

					AppUtils.roundAmount(receiptLine.getUnitPrice(), CurrencySettings.getCurrency());
					rate = receiptLine.getUnitPrice() * receiptLine.getQuantity();
				}
				double lineTotalAmount = AppUtils.roundAmount(receiptLine.getNetAmount(), CurrencySettings.getCurrency());
				amount = AppUtils.roundAmount(amount + lineTotalAmount, CurrencySettings.getCurrency());

				totalTaxRate = receiptLine.getTaxRate();
				if (totalTaxRate == 0.0) {
					vatRate = 0;
					getFundRate = 0;
					covidRate = 0;
				} else {
					covidRate = 1;
					double residualRate = totalTaxRate - AppSettings.getLevyRate() - 12.5;
					getFundRate = AppSettings.getLevyRate();
					vatRate = receiptLine.getTaxRate() - getFundRate - residualRate;
				}

				// The taxable base is quantity times discount minus rate; levy and COVID are
				// charged on it, and VAT is charged on the base plus both of those. Example:
				// quantity 2, discount 10, getUnitPrice 2 gives base 20 - 4 = 16, levy at 5% is
				// 0.8, COVID 0.16, pre-VAT 16.96, VAT 2.12, line total 19.08.
				double currentNetOfVatAmount = ((receiptLine.getQuantity() * lineDiscount) - rate)
						* (getFundRate) / 100;
				double currentCovidTax = ((receiptLine.getQuantity() * lineDiscount) - rate)
						* covidRate / 100;
				double currentNetOfOtherTaxAmount = ((receiptLine.getQuantity() * lineDiscount) -
						rate) + currentNetOfVatAmount + currentCovidTax;
				double currentVatAmount = currentNetOfOtherTaxAmount * vatRate / 100;

				double currentTotalAmount = currentNetOfOtherTaxAmount + currentVatAmount;
				totalVatAmount = totalVatAmount + currentVatAmount;
				totalGetfundTax += currentNetOfVatAmount;
				totalCovidTax = totalCovidTax + currentCovidTax;
				// A line with neither levy nor VAT, such as any line with tax rate 0 or a zero
				// base, counts as non-vatable; every other line counts as vatable. Both sums add
				// up to totalPayable.
				if (currentNetOfVatAmount == 0 && currentVatAmount == 0) {
					totalNonVatable += currentTotalAmount;
				} else {
					totalVatableAmount += currentTotalAmount;
				}
				amount = AppUtils.roundAmount(lineTotalAmount, CurrencySettings.getCurrency());

				// Column widths here, 8+1+22+1+5 on the first row, keep each row near the
				// 39-column ruled width used for separators.
				orderDetails += AppUtils.padText(itemCode, 8, 'R');
				orderDetails += AppUtils.spaces(1);
				orderDetails += AppUtils.padText(itemDescription, 22, 'R');
				orderDetails += AppUtils.spaces(1);
				orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),rate), 5, 'L');
				orderDetails += lineSeparator;

				orderDetails += AppUtils.padText(itemDesc, 14, 'R');
				orderDetails += AppUtils.spaces(1);
				orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),lineDiscount), 6, 'L');
				orderDetails += AppUtils.spaces(1);
				orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),currentVatAmount), 7, 'L');
				orderDetails += AppUtils.tabs(1);
				orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),currentTotalAmount), 9, 'L');
				orderDetails += lineSeparator;

				orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),currentNetOfVatAmount+currentCovidTax), 23, 'R');
				orderDetails += AppUtils.spaces(1);
				orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),currentNetOfOtherTaxAmount), 10, 'L');
				orderDetails += lineSeparator;
				if (i == (listOfItems.size() - 1)) {
					if (roundingAdjustment > 0.0) {
						amount = AppUtils.roundAmount(amount + roundingAdjustment, CurrencySettings.getCurrency());
					}
				}
				// Accumulates the same base used for the taxes, so Total Amount excludes all
				// taxes.
				totalAmount += (receiptLine.getQuantity() * lineDiscount) - rate;
			}
			// netOffAmount is added to the discount and subtracted from the total after the loop,
			// so it is applied once per call rather than per line.
			totalDiscount +=netOffAmount;
			orderDetails += AppUtils.repeatText("-", 39);
			orderDetails += lineSeparator;

			totalAmount -= netOffAmount;
			// The payable sum includes levy, COVID and VAT for every line; a negative base yields
			// a negative payable.
			totalPayable= totalNonVatable+totalVatableAmount;
			double totalCreditAmount = 0;
			double totalCashAmount = 0;
			// payment type 0: the payable amount is collected as cash, otherwise it stays outstanding
			if (paymentType == 0) {
				totalCashAmount = totalPayable;
			} else {
				totalCreditAmount = totalPayable;
			}
			orderDetails += AppUtils.padText("Total Amount", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(
					CurrencySettings.getCurrency(), totalAmount), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("Total Discount", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalDiscount), 25, 'R');
			orderDetails += lineSeparator;

			// The combined levy total is printed as two equal halves under the two labels; the
			// summary below prints the same total undivided.
			orderDetails += AppUtils.padText("GETFUND @ 2.5 %", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),
					totalGetfundTax / 2), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("NHIL @ 2.5 %", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),
					totalGetfundTax / 2), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("COVID @ 1 %", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalCovidTax), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("VAT @ 12.5 %", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalVatAmount), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("Total Amount Payable", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),
							totalPayable),
					25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.repeatText("-", 39);
			orderDetails += lineSeparator;


			// Pads the title with blank space so Sale Summary sits roughly centered within the
			// 39-column rule.
			orderDetails += AppUtils.padText(" ", 14, 'L');
			orderDetails += "Sale Summary";
			orderDetails += AppUtils.padText(" ", 10, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.repeatText("-", 39);
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("Total Amount", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(
					CurrencySettings.getCurrency(), totalAmount), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("Total Discount", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalDiscount), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("GETFUND&NHIL @ 5.0 %", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalGetfundTax), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("COVID @ 1 %", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalCovidTax), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("VAT @ 12.5 %", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalVatAmount), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("Amount Payable", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(
					CurrencySettings.getCurrency(), totalPayable), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("Cash Collected", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalCashAmount), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("Outstanding Balance", 21, 'R');
			orderDetails += AppUtils.padText(":", 2, 'R');
			orderDetails += AppUtils.padText(AppUtils.formatAmount(CurrencySettings.getCurrency(),totalCreditAmount), 25, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.repeatText("-", 39);
			orderDetails += lineSeparator;
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("This receipt has been authorized by the ", 48, 'R');
			orderDetails += lineSeparator;

			orderDetails += AppUtils.padText("GHANA REVENUE AUTHORITY ", 48, 'R');
			orderDetails += lineSeparator;

			// Printing time is taken from the clock when this runs, not from any order data.
			String DateTime = AppUtils.formatNow("h:mm a");
			orderDetails += AppUtils.padText("Printing Time: " + DateTime, 48, 'R');

		} catch (Exception e) {
			ErrorLogger.logError("generateItemTrnDetails", e,ReceiptReport.class.getSimpleName());
		}
		return orderDetails;
	}

	/**
	 * Appends the item details, the category text for the current context and three blank rows to
	 * orderBuilder, then returns that same builder. The context field must be set first, which
	 * generateOrderReport does.
	 */
	public final StringBuilder generateOrderDetails(StringBuilder orderBuilder,
											   ArrayList<ReceiptLine> listOfItems, Map<String, String> orderData) {
		try {
			// Only the CustomerID entry of orderData is read here.
			String itemTrnDetails = generateItemTrnDetails(listOfItems, orderData.get("CustomerID"));
			orderBuilder.append(itemTrnDetails);
			orderBuilder.append(lineSeparator);

			orderBuilder.append(CategoryQueries.getCategoryText(context));
			orderBuilder.append(lineSeparator);
			orderBuilder.append(lineSeparator);
			orderBuilder.append(lineSeparator);

		} catch (Exception e) {
			ErrorLogger.logError("generateOrderDetails", e,ReceiptReport.class.getSimpleName());
		}
		return orderBuilder;
	}

	/**
	 * Appends the contact block, outlet, invoice and route rows and the column headings to
	 * headerBuilder and returns it; invoiceNumber, numberOfItemsOnInvoice and receiptLines are not
	 * read. Its side effects on paymentType and netOffAmount are what later totals depend on.
	 */
	public final StringBuilder generateOrderHeader(StringBuilder headerBuilder,
											  Map<String, String> orderData, int invoiceNumber,
											  int numberOfItemsOnInvoice,
											  ArrayList<ReceiptLine> receiptLines) {
		try {
			String outletName = CustomerInfo.getOutletName();
			String orderDocPrefix = orderData.get("DocumentPrefix");
			int docNumber = AppUtils.parseInt(orderData
					.get("DocumentNumber"));
			String docDate = AppUtils.formatNow("dd/MM/yyyy");
			// The parsed int is narrowed to a byte, so only values in byte range keep their
			// meaning.
			paymentType = (byte)AppUtils.parseInt(orderData.get("PaymentType"));
			netOffAmount = AppUtils.parseDouble(orderData.get("NetOffAmount"));
			"null".equals(orderData.get("PresoldOrderPrefix"));

			headerBuilder.append(lineSeparator);
			headerBuilder.append(AppUtils.repeatText("-", 39));
			headerBuilder.append(lineSeparator);
			headerBuilder.append(AppUtils.padText("TEL", 10, 'R'));
			headerBuilder.append(AppUtils.padText(":", 1, 'R'));
			headerBuilder.append(AppUtils.padText(AppSettings.getPhoneNumber(), 14, 'R'));
			headerBuilder.append(lineSeparator);
			headerBuilder.append(AppUtils.padText("TIN NUMBER", 10, 'R'));
			headerBuilder.append(AppUtils.padText(":", 1, 'R'));
			headerBuilder.append(AppUtils.padText(AppSettings.getTinNumber(), 28, 'R'));
			headerBuilder.append(lineSeparator);
			headerBuilder.append(AppUtils.padText("LOCATION", 10, 'R'));
			headerBuilder.append(AppUtils.padText(":", 1, 'R'));
			headerBuilder.append(AppUtils.padText(AppSettings.getLocation(), 28, 'R'));
			headerBuilder.append(lineSeparator);
			headerBuilder.append(AppUtils.repeatText("-", 39));
			headerBuilder.append(lineSeparator);

			headerBuilder.append(AppUtils.padText("Outlet Name : ", 13, 'R'));
			headerBuilder.append(AppUtils.padText(outletName, 34, 'R'));
			headerBuilder.append(lineSeparator);

			headerBuilder.append(AppUtils.padText("Invoice No : ",12, 'R'));
			// The invoice number printed is the document prefix followed by the parsed
			// DocumentNumber, not the invoiceNumber argument.
			headerBuilder.append(AppUtils.padText(orderDocPrefix + docNumber,34, 'R'));
			headerBuilder.append(lineSeparator);

			headerBuilder.append(AppUtils.padText("Date : ", 6, 'R'));
			headerBuilder.append(AppUtils.padText(docDate, 34, 'R'));

			headerBuilder.append(lineSeparator);

			headerBuilder.append(AppUtils.padText("PJP Code :", 10,'R'));
			headerBuilder.append(AppUtils.padText(RouteInfo.getPjpCode(),8, 'R'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText("Section :", 9, 'R'));
			headerBuilder.append(AppUtils.padText(RouteInfo.getSectionName(), 11, 'R'));

			headerBuilder.append(lineSeparator);

			headerBuilder.append(AppUtils.padText("DSR Name : ", 10,'R'));
			headerBuilder.append(AppUtils.padText(SalesmanDao.getSalesmanName(),34, 'R'));

			headerBuilder.append(lineSeparator);
			headerBuilder.append(AppUtils.repeatText("-", 39));
			headerBuilder.append(lineSeparator);

			headerBuilder.append(AppUtils.padText("SKU CODE", 8, 'R'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText("DESCRIPTION", 21, 'R'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText("DISC AMT", 8, 'L'));
			headerBuilder.append(lineSeparator);

			headerBuilder.append(AppUtils.padText("QTY", 3, 'R'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText(" ", 10, 'R'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText("UNIT", 6, 'L'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText("12.5%", 7, 'L'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText("TOTAL AMT", 9, 'L'));
			headerBuilder.append(lineSeparator);

			headerBuilder.append(AppUtils.padText("CS/HF/QT/ST/PC", 14,	'R'));
			headerBuilder.append(AppUtils.tabs(2));
			headerBuilder.append(AppUtils.padText("PRICE", 6, 'R'));
			headerBuilder.append(AppUtils.tabs(3));
			headerBuilder.append(AppUtils.padText("VAT", 7, 'R'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText("(GHS)", 5, 'R'));
			headerBuilder.append(lineSeparator);

			// The cast truncates before adding 1, so a levy of 5.0 labels the column 6% and a levy
			// of 2.5 labels it 3%.
			int levyRate= (int) AppSettings.getLevyRate()+1;

			headerBuilder.append(AppUtils.padText(levyRate+"% GETFUND, COVID & NHIL",24, 'R'));
			headerBuilder.append(AppUtils.tabs(1));
			headerBuilder.append(AppUtils.padText("AMT", 9, 'L'));
			headerBuilder.append(lineSeparator);
			headerBuilder.append(AppUtils.repeatText("-", 39));
			headerBuilder.append(lineSeparator);
		} catch (Exception e) {
			ErrorLogger.logError("generateOrderHeader", e,ReceiptReport.class.getSimpleName());
		}
		return headerBuilder;
	}

	/**
	 * Returns two copies of header plus details, each under its own banner, or an empty string
	 * when an exception occurs before the first banner is appended. The text is built once, so
	 * both copies show identical figures and printing time.
	 */
	public String generateOrderReport(Context cntx, ArrayList<ReceiptLine> listOfItems,Map<String, String> orderData, int invoiceNumber) {
		String formattedInvoice = null;
		StringBuilder formattedDupInvoice = null;
		try {
			context = cntx;
			StringBuilder header = new StringBuilder();
			formattedDupInvoice = new StringBuilder();
			final int numberOfItemsOnInvoice = listOfItems.size();
			StringBuilder headerBuilder = generateOrderHeader(header,orderData, invoiceNumber, numberOfItemsOnInvoice,listOfItems);
			// generateOrderDetails appends to the header builder and returns it, so orderContent
			// holds header followed by details.
			StringBuilder orderContent = generateOrderDetails(headerBuilder,listOfItems, orderData);
			int noOfCopies=2;
			for (int print = 0; print < noOfCopies; print++) {
				if (print == 0) {
				// The banner is built before original is cleared, so the first copy is marked
				// [Original] and the second [Duplicate].
				formattedDupInvoice.append(buildCompanyBanner());
				original=false;
				} else {
					formattedDupInvoice.append(buildCompanyBanner());
				}
				formattedDupInvoice.append(orderContent);
			}
		} catch (Exception e) {
			ErrorLogger.logError("generateOrderReport", e,ReceiptReport.class.getSimpleName());
		}
		return (formattedDupInvoice != null) ? formattedDupInvoice.toString():formattedInvoice;

	}
	/**
	 * Builds the blank lines, company name, address, receipt title and copy marker that open each
	 * copy. It has no try block, so a null address throws to the caller.
	 */
	public final StringBuilder buildCompanyBanner() {
		StringBuilder companyBanner = null;
		companyBanner = new StringBuilder();
		String compAddress = AppSettings.getCompanyAddress();
		companyBanner.append(lineSeparator);
		companyBanner.append(lineSeparator);
		companyBanner.append(AppUtils.padText("Sample Goods Company", 30, 'L'));
		companyBanner.append(lineSeparator);
		// Width is the address length plus half the space left on a 39-column line: a 19-character
		// address gets width 19 + 10 = 29. Addresses over 39 characters give a width below their
		// length.
		companyBanner.append(AppUtils.padText(compAddress, compAddress.length() + ((39 - compAddress.length()) / 2), 'L'));

		companyBanner.append(lineSeparator);
		companyBanner.append(AppUtils.padText("VAT Receipt", 25, 'L'));

		companyBanner.append(lineSeparator);
		if (original) {
			companyBanner.append(AppUtils.padText("[Original]", 24, 'L'));
		} else {
			companyBanner.append(AppUtils.padText("[Duplicate]", 25, 'L'));
		}
		companyBanner.append(lineSeparator);
		return companyBanner;
	}

	/**
	 * Inner class, so instances are created through a ReceiptReport instance. Setters and getters
	 * cross fields: getItemCode returns what setItemCode stored, via the itemName field.
	 */
	public class ReceiptLine {
		public String itemCode;
		public String itemName;
		public String itemDescription;
		public double unitPrice;
		public double quantity;
		public double discount;
		public double netAmount;
		public double taxRate;
		public int kind;

		public ReceiptLine() {
		}

		/**
		 * Stores into itemName, which getItemCode reads back.
		 */
		public void setItemCode(String itemCode) {
			this.itemName = itemCode;
		}

		/**
		 * Stores into itemCode, which getItemName reads back.
		 */
		public void setItemName(String itemName) {
			this.itemCode = itemName;
		}

		public void setNetAmount(double netAmount) {
			this.netAmount = netAmount;
		}

		public void setRebate(double rebate) {
		}

		public void setDiscount(double discount) {
			this.discount = discount;
		}

		public void setSurcharge(double surcharge) {
		}

		public void setLevy(double levy) {
		}

		public void setCharge(double charge) {
		}

		public void setTaxRate(double taxRate) {
			this.taxRate = taxRate;
		}

		public void setUnitPrice(double rate) {
			this.unitPrice = rate;
		}

		public void setQuantity(double cQty) {
			this.quantity = cQty;
		}

		public void setNote(String note) {
		}

		public void setItemDescription(String itemDescription) {
			this.itemDescription = itemDescription;
		}

		public void setKind(int kind) {
			this.kind = kind;
		}

		public int getKind() {
			return kind;
		}

		public void setFlag(int flag) {
		}

		public String getItemCode() {
			return itemName;
		}

		public String getItemName() {
			return itemCode;
		}

		/**
		 * Returns the value given to setUnitPrice, since both use unitPrice.
		 */
		public double getNetAmount() {
			return unitPrice;
		}

		public double getTaxRate() {
			return taxRate;
		}

		/**
		 * Returns the value given to setNetAmount, since both use netAmount;
		 * generateItemTrnDetails multiplies it by quantity to get rate.
		 */
		public double getUnitPrice() {
			return netAmount;
		}

		public double getQuantity() {
			return quantity;
		}

		public double getDiscount() {
			return discount;
		}

		public String getItemDescription() {
			return itemDescription;
		}
	}

}
