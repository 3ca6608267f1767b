/*
 * Builds a fixed-width text order document as one string for printing. generateReport fills a
 * DocumentLabels object and then appends the header, the item lines with totals, and the signature
 * footer, in that order. The header must run before the item section, because it loads balanceDue,
 * netOffAmount and totalTaxes from the order parameters and buildItemDetails reads them. subTotal,
 * totalTaxes and runningQuantity are instance fields that keep growing across calls, so one
 * instance gives correct totals for one report. Each section catches and logs its own exceptions,
 * so a failure leaves that section cut short while later sections are still appended.
 */
package app.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

public class OrderReportBuilder3 extends OrderReportBuilder8 {

	/**
	 * balanceDue and netOffAmount are assigned from the order parameters by appendOrderHeader.
	 * subTotal is only ever added to by buildItemDetails, so a second report on the same instance
	 * starts from the previous sum.
	 */
	public double subTotal = 0, totalTaxes = 0, balanceDue = 0,
			netOffAmount = 0;

	/**
	 * CRLF ends every row of the document, including the blank padding rows.
	 */
	public String lineSeparator2 = "\r\n";

	/**
	 * Cleared at the start of each buildItemDetails call, then given the remark of each line not
	 * flagged as free.
	 */
	public ArrayList<String> taxableItemCodes;

	/**
	 * Sum of item quantities across all lines built so far; the totals row prints it as "0/"
	 * followed by this value.
	 */
	public int runningQuantity = 0;

	/**
	 * The sections are appended in a fixed order: header, then item details, then footer. Each
	 * append method returns the same builder it was given.
	 */
	public String generateReport(Context context,
			ArrayList<ItemLine> orderItems, Map<String, String> orderParams) {

		StringBuilder sb = null;

		try {

			this.context = context;

			sb = new StringBuilder();

			DocumentLabels labels = new DocumentLabels();

			// The salesman phone label is replaced only when the configured printer font equals
			// this exact value; otherwise the default from DocumentLabels stays.
			if (AppSettings.getPrinterFont()
					.equals("E:MMRLE01.TTF")) {
				labels.setSalesmanTelLabel("Salesman Ph:");
			}

			labels.setItemNetValueLabel("Net Value");

			// Header first, because it sets the totals fields that buildItemDetails prints and
			// adds to.
			sb = appendOrderHeader(sb, orderParams, orderItems.size(),
					orderItems, labels);

			sb = appendOrderDetails(sb, orderItems, orderParams, labels);

			sb = appendFooter(sb, labels);

		} catch (Exception ex) {
			// The exception is only logged, and whatever text was built before the failure is
			// still returned.
			ErrorLogger.logError("generateOrderReport", ex,
					OrderReportBuilder3.class.getSimpleName());
		}

		return sb.toString();
	}

	/**
	 * Appends the footer details.
	 */
	public final StringBuilder appendFooter(StringBuilder sb,
			DocumentLabels labels) {

		try {

			// Three 12-character underscore rules separated by 3 spaces (42 columns) act as
			// signature lines above the three labels on the next row.
			sb.append(AppUtils.repeat(
					"_",
					12)
					+ AppUtils.blankSpaces(3)
					+ AppUtils.repeat("_", 12)
					+ AppUtils.blankSpaces(3)
					+ AppUtils.repeat("_", 12) + lineSeparator2);

			sb.append(AppUtils
					.padText(labels
							.getDeliveryLabel(),
							15,
							'R')
					+ AppUtils.blankSpaces(1)
					+ AppUtils
							.padText(labels
									.getCustomerLabel(),
									15,
									'R')
					+ AppUtils.blankSpaces(2)
					+ AppUtils
							.padText(labels
									.getSalesmanLabel(),
									15,
									'R') + lineSeparator2);

			// Two blank rows after the footer.
			sb.append(lineSeparator2 + lineSeparator2);

		}

		catch (Exception ex) {
			ErrorLogger.logError("generateFootersDetails", ex,
					OrderReportBuilder3.class.getSimpleName());
		}

		return sb;

	}

	/**
	 * Appends the order details.
	 */
	public final StringBuilder appendOrderDetails(StringBuilder sb,
			ArrayList<ItemLine> itemList, Map<String, String> orderParams,
			DocumentLabels labels) {

		try {

			// The item section is built as a separate string and then appended whole.
			String itemDetails = buildItemDetails(itemList,
					orderParams.get("CustomerID"), labels);

			sb.append(itemDetails);

		} catch (Exception ex) {

			ErrorLogger.logError("generateOrderDetails", ex,
					OrderReportBuilder3.class.getSimpleName());
		}

		return sb;

	}

	/**
	 * Generates an order header.
	 */
	public final StringBuilder appendOrderHeader(StringBuilder docHeader,
			Map<String, String> orderParams, int items,
			ArrayList<ItemLine> itemList, DocumentLabels labels) {

		try {

			String orderPrefix = orderParams.get("DocumentPrefix");

			int orderNum = AppUtils.toInt(orderParams
					.get("DocumentNumber"));

			// If BalanceDueAmount, NetOffAmount or TotalTaxes is missing or not numeric,
			// parseDouble throws before anything is appended, so the header stays empty and these
			// fields keep their earlier values.
			balanceDue = Double
					.parseDouble(orderParams.get("BalanceDueAmount"));

			netOffAmount = Double
					.parseDouble(orderParams.get("NetOffAmount"));

			String currentDate = AppUtils
					.getCurrentDate("dd-MMM-yy hh:mm aa");

			String planDate = AppUtils.getCurrentDate("dd-MMM-yy");

			totalTaxes = Double.parseDouble(orderParams
					.get("TotalTaxes"));

			String customerName = CustomerInfo.getCustomerName();

			// Looks up the category name for the customer's type id; the result is printed on the
			// type row below.
			String psType = CategoryQueries.getCategoryName(
					context,
					String.valueOf(CustomerInfo
							.getCustomerTypeId()), 3);

			String shopName = AppSettings.getShopName();

			String address = AppSettings.getAddress();

			String routeName = AppSettings.getRouteName();

			docHeader.append(lineSeparator2);

			docHeader.append(AppUtils.padText(labels
					.getDeliveryNoteTitle(), 15, 'R')
					+ AppUtils.spaces(2)
					+ AppUtils.padText(currentDate, 18, 'R')
					+ lineSeparator2);

			docHeader.append(AppUtils.padText(shopName, 23, 'R')
					+ lineSeparator2);

			// The shop address is cut to 50 characters and printed unpadded.
			String tempAddress = AppUtils.limitLength(address,
					50);

			docHeader.append(tempAddress + lineSeparator2);

			docHeader.append(AppUtils.padText(routeName, 40, 'R') + lineSeparator2);

			// Order row widths: 10 + 1 + 15 + 2 + 11 + 10 = 49 columns, holding the label,
			// "prefix-number", the date label and the short date.
			docHeader.append(AppUtils.padText(labels
					.getOrderNoLabel(), 10, 'R')
					+ AppUtils.padText(" ", 1, 'R')
					+ AppUtils.padText(orderPrefix
							+ "-" + orderNum, 15, 'R')
					+ AppUtils.spaces(2)
					+ AppUtils.padText(labels.getOrderDateLabel(),
							11, 'R')
					+ AppUtils.padText(planDate, 10, 'R') + lineSeparator2);

			docHeader.append(AppUtils.padText(labels
					.getSalesmanColonLabel(), 10, 'R')
					+ AppUtils.padText(SalesmanDao
							.getSalesmanName(), 15, 'R') + lineSeparator2);

			docHeader
					.append(AppUtils
							.padText(labels
									.getCustNoLabel(),
									7,
									'R')
							+ AppUtils
									.padText(CustomerInfo
											.getCustomerCode(),
											30,
											'R') + lineSeparator2);

			docHeader.append(AppUtils.padText(labels
					.getNameLabel(), 5, 'R')
					+ AppUtils.padText(" ", 1, 'R')
					+ AppUtils.padText(customerName, 40, 'R') + lineSeparator2);

			docHeader.append(AppUtils.padText(labels
					.getPsTypeLabel(), 8, 'R')
					+ AppUtils.padText(" ", 1, 'R')
					+ AppUtils.padText(psType, 35, 'R') + lineSeparator2);

			String address1 = AppUtils.limitLength(
					CustomerInfo.getAddress1(), 50);

			String address2 = AppUtils.limitLength(
					CustomerInfo.getAddress2(), 50);

			String address3 = AppUtils.limitLength(
					CustomerInfo.getAddress3(), 50);

			// The address label uses 4 + 1 = 5 columns, so each continuation line below is
			// indented by 5 spaces to line up with it.
			docHeader.append(AppUtils.padText(labels
					.getAddressLabel(), 4, 'R') + AppUtils.padText(" ", 1, 'R'));

			// address1 goes on the label row only when it is non-blank.
			if (address1 != null && address1.trim().length() > 0)
				docHeader.append(address1 + lineSeparator2);

			// address2 is indented only when both it and address1 are non-blank; otherwise it is
			// appended without the 5-space indent.
			if (address2 != null && address2.trim().length() > 0
					&& address1.trim().length() > 0)
				docHeader.append(AppUtils.padText(" ", 5, 'R') + address2
						+ lineSeparator2);
			else
				docHeader.append(address2 + lineSeparator2);

			// address3 is indented when it and address1 are non-blank, or when address2 is
			// non-blank; otherwise it is appended without the indent.
			if ((address3 != null && address3.trim().length() > 0 && address1
					.trim().length() > 0)
					|| address2.trim().length() > 0)
				docHeader.append(AppUtils.padText(" ", 5, 'R') + address3
						+ lineSeparator2);
			else
				docHeader.append(address3 + lineSeparator2);

			String remarks = CustomerInfo.getRemarks();

			// Remarks get their own indented row only when non-empty.
			if (remarks.length() > 0)
				docHeader.append(AppUtils.padText(" ", 5, 'R') + remarks
						+ lineSeparator2);

			String paymentTypeDisplay;

			paymentTypeDisplay = CustomerInfo
					.getPaymentTypeName();

			docHeader.append(AppUtils.padText(labels
					.getCashLabel(), 5, 'R')
					+ AppUtils.padText(paymentTypeDisplay,
							15, 'R')
					+ AppUtils.spaces(2)
					+ AppUtils.padText(labels.getCreditLabel(),
							15, 'R')
					+ AppUtils.padText(SalesmanDao.getPhone(),
							10,
							'R') + lineSeparator2);

			// A 48-dash rule closes the header; 48 is the rule width used throughout the document.
			docHeader.append(AppUtils.repeat("-", 48)
					+ lineSeparator2);

		} catch (Exception ex) {
			ErrorLogger.logError("generateOrderHeader", ex,
					OrderReportBuilder3.class.getSimpleName());
		}

		return docHeader;

	}

	/**
	 * Builds the item lines and the totals.
	 */
	public final String buildItemDetails(ArrayList<ItemLine> orderItems,
			String customerID, DocumentLabels labels) {

		String detailsTemplate = "";
		String separator = "-";

		// Reset on every call, unlike subTotal and runningQuantity.
		taxableItemCodes = new ArrayList<String>();

		try {

			// Two heading rows: item number, description, line-discount and net-value labels, then
			// the price and quantity labels and the currency caption.
			detailsTemplate = AppUtils
					.fitText(labels
							.getItemNoLabel(),
							13,
							'R') + AppUtils.blankSpaces(2)
					+ AppUtils.fitText(labels
							.getItemDescriptionLabel(),
							25, 'R')
					+ AppUtils.blankSpaces(2)
					+ AppUtils.fitText(labels
							.getLineDiscLabel(), 15,
							'R') + AppUtils.spaces(2)
					+ AppUtils.fitText(labels.getItemNetValueLabel(),
							15, 'L') + lineSeparator2;

			detailsTemplate += AppUtils.fitText(
					labels.getPcPriceLabel(), 17, 'R')
					+ AppUtils.spaces(1)
					+ AppUtils
							.fitText(labels
									.getQtyLabel(),
									12,
									'R')
					+ AppUtils
							.spaces(18)
					+ AppUtils
							.fitText("(Kyats)",
									8, 'R')
					+ lineSeparator2;

			detailsTemplate += AppUtils.repeat(separator, 48);

			detailsTemplate += lineSeparator2;

			for (int i = 0; i < orderItems.size(); i++) {
				ItemLine oi = orderItems.get(i);

				String itemNo = oi.getCode();
				oi.getUom();
				String barCode = oi.getRemark();
				double quantity = oi.getQuantity();
				double unitPrice = oi.getUnitPrice();
				double lineAmount = quantity
						* oi.getUnitAmount();
				double netAmount = oi.getAmount();
				// Compound assignment adds the double quantity to an int. Example: runningQuantity
				// 3 and quantity 2.0 give 5, which is written back to runningQuantity.
				int totalQuantity = runningQuantity;
				totalQuantity += quantity;

				String itemDescription = oi
						.getDescription();

				// Adds each line's getNetAmount() times quantity on top of the TotalTaxes value
				// parsed in the header.
				totalTaxes += oi.getNetAmount()
						* quantity;

				subTotal += netAmount;

				runningQuantity = totalQuantity;
				String netPrice;

				int netPriceIndex = 21;
				int netAmtIndex = 13;

				// Free lines print "Free" in the net column unless netAmount is 0, force the line
				// amount to 0, and are left out of taxableItemCodes.
				if (oi.getFreeFlag() == 1) {
					netPrice = "Free";
					lineAmount = 0;

				} else {
					taxableItemCodes
							.add(barCode);
					netPrice = AppUtils
							.formatAmount(netAmount,
									new Locale(
											AppSettings
													.getLanguageCode()));
				}

				String unitAmt = AppUtils.formatAmount(unitPrice,
						new Locale(AppSettings
								.getLanguageCode()));

				// Column widths shift when the price contains a thousands separator
				if (unitAmt.contains(",")) {

					if (lineAmount == 0) {
						netAmtIndex = 12;
					} else {
						netAmtIndex = 13;
					}
					netPriceIndex = 23;
				} else {
					if (lineAmount != 0) {
						netAmtIndex = 14;
						netPriceIndex = 21;
					}
				}

				detailsTemplate += AppUtils
						.padText(itemNo, 10, 'R') + AppUtils.spaces(2)
						+ AppUtils.padText(itemDescription, 35, 'R')
						+ lineSeparator2;

				// A zero unit price prints "0.00" and gives the remark 17 columns instead of 15.
				if (unitPrice == 0) {
					detailsTemplate += AppUtils.fitText(
							"0.00", netPriceIndex, 'R');

					detailsTemplate += AppUtils.fitText(barCode,
							17, 'R');
				} else {
					detailsTemplate += AppUtils.fitText(unitAmt,
							netPriceIndex, 'R');

					detailsTemplate += AppUtils.fitText(barCode,
							15, 'R');
				}

				if (lineAmount == 0) {
					detailsTemplate += AppUtils
							.fitText("0.00",
									netAmtIndex, 'R');
				} else {
					detailsTemplate += AppUtils.fitText(
							AppUtils.formatAmount(lineAmount,
									new Locale(AppSettings
											.getLanguageCode())), netAmtIndex, 'R');
				}

				// The last column on each line is padded to 10 with 'L'; a zero net amount prints
				// "0.00" instead of netPrice.
				if (netAmount == 0) {
					detailsTemplate += AppUtils.padText("0.00",
							10, 'L') + lineSeparator2;

				} else {
					detailsTemplate += AppUtils.padText(netPrice,
							10, 'L') + lineSeparator2;
				}

			}

			detailsTemplate += AppUtils.repeat(separator,
					48);

			detailsTemplate += lineSeparator2;

			// Totals row: label, "0/" plus the running quantity, and the summed net amounts in
			// subTotal.
			detailsTemplate += AppUtils
					.fitText(labels.getTotalLabel(), 20, 'R')
					+ AppUtils.fitText(
							"0/" + runningQuantity, 17, 'R')
					+ AppUtils
							.fitText(AppUtils
									.formatAmount(subTotal,
											new Locale(
													AppSettings
															.getLanguageCode())),
									29,
									'L') + lineSeparator2;

			detailsTemplate += AppUtils
					.padText(labels.getDocDiscLabel(), 24, 'R');

			// The document discount row shows "0.00" when netOffAmount is exactly 0.
			if (netOffAmount == 0) {

				detailsTemplate += AppUtils
						.padText("0.00", 24, 'L')
						+ lineSeparator2;
			} else {
				detailsTemplate += AppUtils
						.padText(AppUtils
								.formatAmount(netOffAmount,
										new Locale(
												AppSettings
														.getLanguageCode())),
								24, 'L')
						+ lineSeparator2;
			}

			detailsTemplate += AppUtils.repeat(separator,
					48) + lineSeparator2;

			if (AppSettings.getTaxRate() > 0) {
				// Tax portion contained in the tax-inclusive total
				double taxAmount = balanceDue
						* (AppSettings
								.getTaxRate() / (AppSettings
										.getTaxRate() + 100.0));

				detailsTemplate += AppUtils.padText(
						"Tax Amount", 21, 'R')
						+ AppUtils
								.padText(AppUtils
										.formatAmount(taxAmount,
												new Locale(
														AppSettings
																.getLanguageCode())),
										27, 'L')
						+ lineSeparator2;
			}

			// The row is printed even when no tax rate is set, showing balanceDue as parsed from
			// the parameters.
			detailsTemplate += AppUtils.padText(
					"Total Amount(Tax Inc)", 21, 'R')
					+ AppUtils.padText(AppUtils.formatAmount(
							balanceDue,
							new Locale(AppSettings
									.getLanguageCode())), 27,
							'L') + lineSeparator2;

			// Four blank rows after the totals block.
			detailsTemplate += lineSeparator2
					+ lineSeparator2 + lineSeparator2
					+ lineSeparator2;

		} catch (Exception ex) {
			ErrorLogger.logError("generateItemTrnDetails", ex,
					OrderReportBuilder3.class.getSimpleName());
		}

		// After an exception this still returns the text built up to the failing step, or "" if it
		// failed at once.
		return detailsTemplate;

	}

}
