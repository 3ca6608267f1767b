/*
 * Builds a Thai plain-text delivery document for an order as fixed-width lines. buildOrderReport
 * stores the Context, switches to the configured locale, then runs appendOrderHeader and
 * appendOrderFooter2, and restores the saved language in a finally block. The header reads the
 * company, customer and route from settings and reads the tax, balance-due and net-off totals from
 * the order map into fields. The footer calls buildItemDetails, which prints each item and, after
 * the last item, a summary using those header fields and the amount in words. That shared field
 * state means the header must run before the item details, and context must be set first.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.util.AmountInWords;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Map;

public class OrderReportBuilder5 extends OrderReportBuilder8
{
	/**
	 * Set by buildOrderReport; used for the division lookup and for AmountInWords, so both need it
	 * set first.
	 */
	public Context context = null;

	/**
	 * Fields shared between the header and item builders: the header fills totalTaxes, balanceDue,
	 * netOffAmount and the openings, and buildItemDetails fills the running totals and the cash
	 * and credit net figures.
	 */
	public double totalQuantity3, totalValue, quantity3;
	public double taxAmount, grossPrice, netPrice, unitRate, cashValue, creditValue;
	public double totalTaxes, balanceDue, netOffAmount, creditNet, cashNet;
	public double creditTotal, cashTotal, cashOpening, creditOpening;
	public String description, itemCode3;

	public int itemType3;

	public String lineSeparator3 = "\r\n";

	/**
	 * Appends the item table and summary, then the payment-method checkboxes and two signature
	 * lines.
	 */
	private StringBuilder appendOrderFooter2(StringBuilder report, ArrayList<ItemLine> items, Map<String, String> order)
	{
		try {
			report.append(buildItemDetails(items));

			double discountAmount = AppUtils.parseAmount(order.get("NetOffAmount"));
			discountAmount = AppUtils.round(discountAmount, 2);

			// A negative balance due flips the net-off sign: balance -50 with net-off 5 gives a
			// discount of -5 and totalAmount -55.
			if (AppUtils.parseAmount(order.get("BalanceDueAmount")) < 0) {
				discountAmount = discountAmount * -1;
			}

			double totalAmount = AppUtils.round(AppUtils.parseAmount(order.get("BalanceDueAmount")) + discountAmount, 2);

			AppUtils.round(totalAmount - discountAmount, 2);

			report.append(lineSeparator3 + lineSeparator3);
			// Three checkbox labels for payment method, then two underscored signature lines with
			// their captions and trailing blank lines.
			report.append("[ ] เงินสด" + AppUtils.spaces(17) + "[ ] เงินเชื่อ" + AppUtils.spaces(17) + "[ ] บัตรเครดิต" + lineSeparator3 + lineSeparator3 + lineSeparator3 + AppUtils.repeat("_", 25) + AppUtils.repeat(" ", 4) + AppUtils.repeat("_", 25) + lineSeparator3 + lineSeparator3 + AppUtils.padText("ผู้รับสินค้า", 46, 'R') + AppUtils.padText("พนักงานขาย/ผู้รับเงิน", 23, 'R') + lineSeparator3 + lineSeparator3 + AppUtils.repeat(" ", 82) + lineSeparator3 + lineSeparator3 + lineSeparator3 + lineSeparator3);
		} catch (Exception e) {
			ErrorLogger.logError("generateOrderDetails", e, OrderReportBuilder5.class.getSimpleName());
		}
		return report;
	}

	/**
	 * Each call resets totalQuantity3, totalValue, cashTotal and creditTotal. An empty list returns "" with no summary
	 * block, since that block is only written on the last item.
	 */
	public final String buildItemDetails(ArrayList<ItemLine> items)
	{
		String itemTrnDetails = null;
		try {
			itemTrnDetails = "";
			boolean isFirstItem = false;
			totalQuantity3 = 0;
			totalValue = 0;
			cashTotal = 0;
			creditTotal = 0;

			// Each item prints two lines: code and description, then price difference, remark,
			// line cost and the item amount.
			for (int i = 0; i < items.size(); i++) {
				ItemLine item = items.get(i);

				itemType3 = item.getType();
				itemCode3 = item.getCode();
				description = item.getDescription();
				quantity3 = item.getQuantity();
				String remark = item.getRemark();
				item.getUom();
				quantity3 = AppUtils.round(quantity3, 3);
				// A missing remark prints as blank.
				remark = remark == null ? "" : remark.replace("#", "/");
				double costPrice = 0;

				// Free items print zero prices, and the free label replaces the line cost.
				if (item.getFreeFlag() == 1) {
					grossPrice = 0.00;
					netPrice = 0.00;
				} else {
					grossPrice = item.getUnitPrice();
					netPrice = item.getUnitAmount();
					netPrice = AppUtils.round(netPrice, 2);
				}

				// Line cost is net unit price times the unrounded quantity, rounded to two places:
				// 10.00 times 3 gives 30.
				costPrice = AppUtils.round(netPrice * item.getQuantity(), 2);
				unitRate = item.getDiscount();
				taxAmount = item.getAmount();

				totalQuantity3 = totalQuantity3 + quantity3;
				totalValue = totalValue + taxAmount;

				// cashTotal and creditTotal add up only items of their own type. Types 1 (amount
				// 10) then 2 (amount 20) give cashTotal 10 and creditTotal 20.
				if (itemType3 == 1) {
					cashTotal = cashTotal + taxAmount;
					cashValue = cashValue + (unitRate * quantity3);
				}

				// Types 2 and 3 both count as credit.
				if (itemType3 == 2 | itemType3 == 3) {
					creditTotal = creditTotal + taxAmount;
					creditValue = creditValue + (unitRate * quantity3);
				}

				if (!isFirstItem) isFirstItem = true;

				itemTrnDetails += AppUtils.padText(itemCode3, 12, 'R') + AppUtils.spaces(2) + AppUtils.padText(description, 32, 'R') + lineSeparator3;
				// First column of the second line is gross minus net unit price: 12.50 and 10.00
				// print 2.50.
				itemTrnDetails += AppUtils.padText(AppUtils.formatDecimal(grossPrice - netPrice, 2), 17, 'R');

				if (item.getFreeFlag() == 1)
					itemTrnDetails += AppUtils.spaces(2) + AppUtils.padText(remark, 18, 'R') + AppUtils.spaces(2) + AppUtils.padText("แถมฟรี", 25, 'R');
				else itemTrnDetails += AppUtils.spaces(2) + AppUtils.padText(remark, 18, 'R') + AppUtils.spaces(2) + AppUtils.padText(String.valueOf(AppUtils.round(costPrice, CurrencySettings.getDecimalPlaces())), 26, 'R');

				itemTrnDetails += AppUtils.spaces(2) + AppUtils.padText(String.valueOf(AppUtils.round(taxAmount, CurrencySettings.getDecimalPlaces())), 14, 'L') + lineSeparator3;

				// The summary block runs only once, after the last item, so its totals cover every
				// line.
				if (i == items.size() - 1) {
					itemTrnDetails += AppUtils.repeat("-", 82) + lineSeparator3;
					// Fractional quantities are kept. For example, 2.5 + 1 prints 3.5.
					itemTrnDetails += AppUtils.padText("มูลค่า", 16, 'R') + AppUtils.padText(AppUtils.toPlainString(AppUtils.round(totalQuantity3, 3)), 7, 'L') + AppUtils.repeat(" ", 38) + AppUtils.padText(String.valueOf(AppUtils.round(totalValue, 2)), 21, 'L') + lineSeparator3;
					// Net-off, tax and balance due come from the fields set by appendOrderHeader,
					// not from the items.
					itemTrnDetails += AppUtils.padText("ส่วนลดตามปริมาณ", 36, 'R') + AppUtils.repeat(" ", 18) + AppUtils.padText(String.valueOf(AppUtils.round(netOffAmount, 2)), 20, 'L') + lineSeparator3;
					itemTrnDetails += AppUtils.padText("ภาษีมูลค่าเพิ่ม", 26, 'R') + AppUtils.repeat(" ", 35) + AppUtils.padText(String.valueOf(AppUtils.round(totalTaxes, CurrencySettings.getDecimalPlaces())), 20, 'L') + lineSeparator3;
					itemTrnDetails += AppUtils.padText("ทั้งหมด(รวมภาษีมูลค่าเพิ่มแล้ว)", 50, 'R') + AppUtils.padText(String.valueOf(AppUtils.round(balanceDue, CurrencySettings.getDecimalPlaces())), 20, 'L') + lineSeparator3;
					itemTrnDetails += AppUtils.repeat("-", 82) + lineSeparator3;

					// The amount in words uses the stored context, so it needs buildOrderReport to
					// have set it.
					AmountInWords aiw = new AmountInWords(context);
					itemTrnDetails += aiw.toWords(AppUtils.round(balanceDue, CurrencySettings.getDecimalPlaces()), false);
				}
			}

			// Openings are zeroed by the header, so these nets equal the cash and credit totals
			// rounded to two places.
			creditNet = AppUtils.round(creditTotal - creditOpening, 2);
			cashNet = AppUtils.round(cashTotal - cashOpening, 2);
		} catch (Exception e) {
			ErrorLogger.logError("generateItemTrnDetails", e, OrderReportBuilder5.class.getSimpleName());
		}
		return itemTrnDetails;
	}

	/**
	 * TotalTaxes, BalanceDueAmount and NetOffAmount must be numeric strings; otherwise parsing
	 * throws, the rest of the header is skipped and the error is logged.
	 */
	public final StringBuilder appendOrderHeader(StringBuilder report, Map<String, String> order)
	{
		try {
			String customerName = CustomerInfo.getCustomerName();
			String customerCode = CustomerInfo.getCustomerCode();

			totalTaxes = Double.parseDouble(order.get("TotalTaxes"));
			balanceDue = Double.parseDouble(order.get("BalanceDueAmount"));
			netOffAmount = Double.parseDouble(order.get("NetOffAmount"));
			String orderPrefix = order.get("DocumentPrefix");
			int orderNumber = AppUtils.parseInt(order.get("DocumentNumber"));
			cashOpening = 0;
			creditOpening = 0;
			// Both header dates are the current time, not a date from the order.
			String orderDateTime = AppUtils.formatNow("dd-MMM-yy h:mm:ss a");
			String orderDate = AppUtils.formatNow("dd-MMM-yy");
			CategoryQueries.selectDivision(context, AppUtils.parseInt(order.get("DivisionID")));
			int headerPaymentType = AppUtils.parseInt(order.get("PaymentType"));
			String deliveryDate = order.get("OrderDeliveryDate");
			String deliveryRoute = order.get("OrderDeliveryRoute");
			String deliveryReturnNumber = order.get("DSDNumber");

			//Header Section//
			report.append(AppUtils.padText("ใบส่งสินค้า", 43, 'R') + AppUtils.padText(orderDateTime, 30, 'L') + lineSeparator3);

			report.append(AppUtils.padText(AppSettings.getCompanyName(), 50, 'R') + lineSeparator3);

			String address1 = AppSettings.getAddressLine1();
			String address2 = AppSettings.getAddressLine2();
			String address3 = AppSettings.getAddressLine3();

			String phNo = AppSettings.getPhone();

			// Blank company address and phone lines are left out rather than printed empty.
			if (!address1.equals("")) report.append(AppUtils.padText(address1, 50, 'R') + lineSeparator3);

			if (!address2.equals("")) report.append(AppUtils.padText(address2, 50, 'R') + lineSeparator3);

			if (!address3.equals("")) report.append(AppUtils.padText(address3, 50, 'R') + lineSeparator3);

			if (!phNo.equals("")) report.append(AppUtils.padText(phNo, 50, 'R') + lineSeparator3);

			report.append(lineSeparator3);
			// The order number is CI followed by prefix and number: prefix A and number 15 print
			// CIA15.
			report.append(AppUtils.padText("เลขที่ใบสั่ง", 16, 'R') + AppUtils.padText("CI" + orderPrefix + orderNumber, 36, 'R'));
			report.append(AppUtils.padText(orderDate, 12, 'L') + lineSeparator3);

			report.append(AppUtils.padText("สายวิ่ง", 10, 'R') + AppUtils.padText(RouteInfo.getRouteName(), 22, 'R') + lineSeparator3);

			report.append(AppUtils.padText("รหัสร้านค้า", 15, 'R') + AppUtils.padText(customerName, 15, 'R') + AppUtils.padText(customerCode, 22, 'R') + lineSeparator3);

			String cAddress1 = CustomerInfo.getAddressLine1();
			String cAddress2 = CustomerInfo.getAddressLine2();
			String cAddress3 = CustomerInfo.getAddressLine3();
			String cAddress4 = CustomerInfo.getAddressLine4();

			if (!cAddress1.equals("")) report.append(AppUtils.padText(cAddress1, 55, 'R') + lineSeparator3);

			if (!cAddress2.equals("")) report.append(AppUtils.padText(cAddress2, 55, 'R') + lineSeparator3);

			if (!cAddress3.equals("")) report.append(AppUtils.padText(cAddress3, 55, 'R') + lineSeparator3);

			// This line has no separator of its own; the separator below ends it, or ends the
			// address block when it is blank.
			if (!cAddress4.equals("")) report.append(AppUtils.padText(CustomerInfo.getAddressLine4(), 55, 'R'));

			report.append(lineSeparator3);

			report.append(AppUtils.repeat("-", 82) + lineSeparator3);

			report.append(AppUtils.padText("รหัสสินค้า", 12, 'R') + AppUtils.spaces(2) + AppUtils.padText("รายละเอียด", 38, 'R') + lineSeparator3);

			report.append(AppUtils.padText("ราคาต่อชิ้น", 14, 'R') + AppUtils.spaces(2) + AppUtils.padText("ปริมาณ", 14, 'R') + AppUtils.spaces(2) + AppUtils.padText("ส่วนลดรวม", 13, 'R') + AppUtils.spaces(2) + AppUtils.padText("จำนวนเงิน", 20, 'L') + lineSeparator3);
			report.append(AppUtils.repeat("-", 82) + lineSeparator3);

		} catch (Exception e) {
			ErrorLogger.logError("generateOrderHeader", e, OrderReportBuilder5.class.getSimpleName());
		}

		return report;
	}

	/**
	 * Returns the header, items, summary and footer as one string.
	 */
	public String buildOrderReport(Context oContext, ArrayList<ItemLine> items, Map<String, String> order)
	{
		StringBuilder orderDetails = null;

		String savedLanguage = AppConfig.language;

		try {
			context = oContext;
			// The locale is switched only when the saved language differs from the configured
			// locale code.
			if (!savedLanguage.equalsIgnoreCase(AppSettings.getLocaleCode())) AppUtils.setLocale(context, AppSettings.getLocaleCode());

			orderDetails = new StringBuilder();

			orderDetails = appendOrderHeader(orderDetails, order);
			orderDetails = appendOrderFooter2(orderDetails, items, order);

		} catch (Exception e) {
			ErrorLogger.logError("generateOrderReport", e, OrderReportBuilder5.class.getSimpleName());
		} finally {
			// The saved language is restored even when building fails, so the device locale does
			// not stay switched.
			AppUtils.setLocale(context, savedLanguage);
		}
		return orderDetails.toString();
	}
}
