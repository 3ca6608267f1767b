/*
 * Writes one XML voucher file for an order under the app's external files directory. The file name
 * is built from the document prefix, the document number and a compact timestamp. An XmlSerializer
 * then streams a VoucherXml root holding the voucher header with the customer, one LineItem per
 * order item, the voucher-level totals, and an Activity block naming the device and the salesman.
 * Most amounts are rounded to the currency's configured decimal places. The instance fields hold
 * the values from the last run, and totalDiscount and subTotal add onto earlier calls.
 */
package app.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import order.OrderData.OrderItem;
import app.util.AppUtils;

public class VoucherXmlGenerator {
	/**
	 * These fields are set during generateXml; none of the totals is reset between calls.
	 */
	public String dateStamp, shortDate, fileName, voucherDefinition;
	public String itemName, documentPrefix;
	public int documentNumber;
	public double balanceDue = 0;
	public double totalDiscount = 0;
	public double subTotal = 0;
	public double unitPrice = 0;

	public void generateXml(Context context, ArrayList<OrderItem> itemList,
			Map<String, String> parms, int itemCount, int totalItems,
			String customerTin) {

		FileOutputStream fos = null;
		try {
			documentPrefix = parms.get("DocumentPrefix").trim();
			documentNumber = AppUtils.toInt(parms.get("DocumentNumber")
					.trim());

			// The pattern "yyyy-MM-dd HH:mm:ss" loses its dashes, colons and space, leaving 14
			// digits (yyyyMMddHHmmss). shortDate drops the first two digits, leaving yyMMddHHmmss.
			dateStamp = AppUtils
					.getCurrentDate("yyyy-MM-dd HH:mm:ss");

			if (dateStamp != null) {
				if (dateStamp.contains("-")) {
					dateStamp = dateStamp.replaceAll("-", "");
				}

				if (dateStamp.contains(":")) {
					dateStamp = dateStamp.replaceAll(":", "");
				}

				if (dateStamp.contains(" ")) {
					dateStamp = dateStamp.replaceAll("\\s", "");
				}

				shortDate = dateStamp;

				shortDate = shortDate.substring(2);
			}

			// Example: prefix "SO" and number 15 give "VOU_SO15_" followed by the 12-digit short
			// date and ".xml".
			fileName = "VOU_" + documentPrefix + documentNumber + "_"
					+ shortDate + ".xml";

			String filePath = context.getExternalFilesDir("") + "/" + fileName;

			File f = new File(filePath);

			// An existing file is opened and overwritten. Only a missing file
			// is created fresh.
			if (f.exists()) {
				// Opening with append set to false truncates an existing file, so a repeated
				// voucher name replaces the old content.
				fos = new FileOutputStream(f, false);
				fos.flush();
			} else {
				f.createNewFile();
				fos = new FileOutputStream(f);
			}

		} catch (Exception ex) {
			// A failure here is logged, and execution still goes on to the serializer block.
			Log.e("Exception", "generateXML");

		}
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fos, "UTF-8");
			// Starts the document with UTF-8 encoding and standalone set to true, then turns on
			// indented output.
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			serializer.startTag(null, "VoucherXml");
			balanceDue = AppUtils.toDouble(parms.get("BalanceDueAmount"));
			// Transaction types 2, 0, 1 and 4 each map to their own definition code; every other
			// type gets "109".
			if (RouteSession.getTransactionType() == 2) {
				voucherDefinition = "106";
			} else if (RouteSession.getTransactionType() == 0) {
				voucherDefinition = "102";
			} else if (RouteSession.getTransactionType() == 1) {
				voucherDefinition = "108";
			} else if (RouteSession.getTransactionType() == 4) {
				voucherDefinition = "101";
			} else {
				voucherDefinition = "109";
			}

			String salesmode = "CREDIT";

			// Only a PaymentType of 0 is written as CASH; any other value is written as CREDIT.
			if (AppUtils.toInt(parms.get("PaymentType")) == 0) {
				salesmode = "CASH";
			}

			// Names and values are parallel arrays paired by index; writeElements receives both
			// along with the serializer, which is still inside the open Voucher tag.
			String[] vouNames = new String[] { "code", "voucherDefnition",
					"date", "grandTotal", "salesmode" };

			String[] vouValues = new String[] {
					documentPrefix + documentNumber, voucherDefinition,
					dateStamp,
					String.valueOf(AppUtils.round(balanceDue, CurrencySettings.getDecimalPlaces())),
					salesmode };

			serializer.startTag(null, "Voucher");
			serializer = AppUtils.writeElements(serializer,
					vouNames, vouValues);

			// The customer element is nested inside Voucher and closed before Voucher ends.
			serializer.startTag(null, "customer");

			String[] customerNames = new String[] { "code", "name", "TIN" };
			String[] customerValues = new String[] { CustomerInfo.getCustomerCode(),
					CustomerInfo.getCustomerName(), customerTin };

			serializer = AppUtils.writeElements(serializer,
					customerNames, customerValues);

			serializer.endTag(null, "customer");

			serializer.endTag(null, "Voucher");

			String[] itemNames = new String[] { "unitAmount", "quantity",
					"totalAmount", "taxType", "taxAmount" };

			String[] itemInfoName = new String[] { "code", "name", "category" };

			String[] lineItemNames = new String[] { "discount",
					"additionalCharge" };

			String[] lineItemValues = null;

			for (int i = 0; i < itemList.size(); i++) {
				OrderItem item = itemList.get(i);

				itemName = item.getItemName();

				// Item names longer than 38 characters are cut to their first 38.
				if (itemName.length() > 38) {
					itemName = itemName.substring(0, 38);
				}

				// Free items report a unit price of 0, while totalAmount still comes from the
				// item.
				if (item.getFreeFlag() == 1) {
					unitPrice = 0;
				} else {
					unitPrice = item.getUnitPrice();
				}

				// taxType is always "1", and taxAmount is the item's tax amount times its
				// quantity, rounded like the other amounts.
				String[] itemValues = new String[] {
						String.valueOf(AppUtils.round(unitPrice, CurrencySettings.getDecimalPlaces())),
						String.valueOf(AppUtils.round(item.getQuantity(), CurrencySettings.getDecimalPlaces())),
						String.valueOf(AppUtils.round(item.getTotalAmount(),CurrencySettings.getDecimalPlaces())),
						"1",
						String.valueOf(AppUtils.round(item.getTaxAmount()
								* item.getQuantity(), CurrencySettings.getDecimalPlaces())) };

				serializer.startTag(null, "LineItem");
				serializer = AppUtils
						.writeElements(serializer, itemNames,
								itemValues);

				serializer.startTag(null, "item");

				serializer = AppUtils.writeElements(
						serializer, itemInfoName, new String[] {
								String.valueOf(item.getItemCode()), itemName,
								item.getCategory() });

				serializer.endTag(null, "item");

				serializer.startTag(null, "lineItemValues");

				// The line discount is the per-unit discount times the quantity and is not
				// rounded; additionalCharge is always "0".
				lineItemValues = new String[] {
						String.valueOf(item.getDiscount() * item.getQuantity()), "0" };// -->
																			// discount,
																			// additional
																			// charges

				serializer = AppUtils.writeElements(
						serializer, lineItemNames, lineItemValues);

				serializer.endTag(null, "lineItemValues");

				serializer.endTag(null, "LineItem");

				// Voucher totals are summed from the same per-line discount and total amount
				// written above.
				totalDiscount = totalDiscount + item.getDiscount() * item.getQuantity();

				subTotal = subTotal + item.getTotalAmount();

			}

			serializer.startTag(null, "voucherValues");

			String[] names = new String[] { "discount", "additionalCharge",
					"subTotal" };
			String[] values = new String[] {
					String.valueOf(AppUtils.round(totalDiscount, CurrencySettings.getDecimalPlaces())),
					"0",
					String.valueOf(AppUtils.round(subTotal, CurrencySettings.getDecimalPlaces())) };

			serializer = AppUtils.writeElements(serializer, names, values);

			serializer.endTag(null, "voucherValues");

			serializer.startTag(null, "Activity");

			serializer.startTag(null, "deviceName");

			// The device model string is taken from Build.MODEL.
			serializer.text("" + Build.MODEL);

			serializer.endTag(null, "deviceName");

			serializer.startTag(null, "user");

			names = new String[] { "employeeCode", "fullName", "userName" };

			values = new String[] {
					String.valueOf(SalesmanDao.getSalesmanId()),
					SalesmanDao.getSalesmanName(),
					SalesmanDao.getSalesmanCode() };

			serializer = AppUtils.writeElements(serializer, names, values);

			serializer.endTag(null, "user");

			serializer.endTag(null, "Activity");

			serializer.endTag(null, "VoucherXml");

			serializer.endDocument();

			serializer.flush();

			fos.close();

		    // The document reference "prefix-number|" is saved under type 2 only when itemCount
		    // equals totalItems.
		    if (itemCount == totalItems)
			{
		        AppUtils.saveDocumentReference(context, 2,
		        		documentPrefix + "-" + documentNumber+"|");
			}

		} catch (Exception ex) {
			Log.e("Exception", "generateXML", ex);

		} finally {
			// Closes the stream when an earlier step threw before the close above.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("Exception", "generateXML close", e);
				}
			}
		}

	}
}
