/*
 * Builds a fixed-width plain-text transaction document for printing: a tax invoice, a tax order,
 * or a damage or return stock note. generateOrderReport is the entry point. It stores the context
 * and report type, picks the item list, sets paymentType and title, then appends the header, the
 * item section and eight trailing line breaks. In print mode 0 the item list is the caller's list;
 * in other modes loadTransactionItems reloads rows from the database. appendOrderHeader reads the
 * title field, so the title must be chosen first. Instance fields such as items, title,
 * paymentType and companyName keep their values between calls on the same instance.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppSettings;
import app.data.CreditControl;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import data.ItemDbHelper;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.AppFlags;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulth.R;

import order.OrderData;
import order.OrderData.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransactionPrinter 
{
	
	/**
	 * Set by generateOrderReport in print mode 0, or replaced by loadTransactionItems otherwise.
	 */
	public ArrayList<order.OrderData.OrderItem> items;
	/**
	 * itemCode, itemDescription and unitOfMeasure are overwritten for each row. companyName is
	 * replaced by the division description when a division code is set, and that value stays for
	 * later calls on this instance. title and paymentType keep their previous values when no
	 * branch sets them.
	 */
	public String itemCode, itemDescription, unitOfMeasure, newLine = "\r\n", companyName = "NORTHWIND TRADING COMPANY", companyAddress = "Example City, EX. ", title = "", paymentType = "";
	/**
	 * Compared with 2 for invoices and with AppFlags.enabled for orders, both when choosing the
	 * title and the number label.
	 */
	public int reportType;
	/**
	 * Created in generateOrderReport before loadTransactionItems can use it.
	 */
	public ItemDbHelper itemQuery;
	public Context context = null;

	/** Generates the string values (row wise) for the Transaction item details. */
	public final String generateItemDetails(ArrayList<OrderItem> items)
	{
		// Any exception returns the rows built so far.
		String itemDetails = null;
			
		try
		{
			Map<String, String> itemsMap = new HashMap<String,String>();
			
			itemDetails = "";
			int j = 0;
			double Quantity = 0;
			int freeQty = 0;

			// Each row is code (15), space, description (48), space, quantity (10), space and UOM
			// (4), 80 characters that line up with the headings in appendItemSection.
			for (int i = 0; i < items.size(); i++) 
			{				
				order.OrderData.OrderItem data = items.get(i);
				itemCode = data.getItemCode();
				itemDescription = data.getItemDescription();
				unitOfMeasure = data.getUnitOfMeasure();
				
				// Print mode 0 keeps the decimal quantity. Other modes cast it to int, so 3.7
				// prints as 3.
				if (AppSettings.getPrintMode() == 0)
				{
					Quantity = data.getItemQuantity();
				}
				else
				{
					freeQty = (int)data.getItemQuantity();
				}
				
				if (j == 0) 
				{
					j = 1;
				}
					
				// A null or empty code becomes an empty string before padding.
				if (itemCode == null || itemCode.length() == 0) 
				{
					itemCode = "";
				}
				
				itemDetails += new StringBuilder().append(AppUtils.padString(itemCode, 15, 'R'))
						.append(AppUtils.gap(1))
						.append(AppUtils.padString(itemDescription, 48, 'R'))
						.append(AppUtils.gap(1))
						.toString();
					
				if (AppSettings.getPrintMode() == 0)
				{
					// Short quantities are reformatted, longer ones keep the plain digits
					String qty = AppUtils.formatDecimal(AppUtils.round(Quantity, CurrencySettings.getDecimalPlaces()));
					// Commas are stripped so Double.parseDouble can read the string.
					qty = qty.replace(",", "");
					int intQty = (int) Math.floor(Double.parseDouble(qty));
					// Reformatting applies only when the text has at most 7 characters and the
					// integer part has at most 4 digits. "1234.50" qualifies; "12345.5" keeps its
					// digits.
					if (qty.length() <= 7 && String.valueOf(intQty).length() <= 4)
					{
						qty = AppUtils.formatDecimal(Double.parseDouble(qty));
					}
					
					itemDetails += new StringBuilder().append(AppUtils.padString(String.valueOf(qty), 10, 'L'))
							.append(AppUtils.gap(1))
							.append(AppUtils.padString(unitOfMeasure, 4, 'L'))
							.append(newLine)
							.toString();
				}
				else
				{					
					itemDetails += new StringBuilder().append(AppUtils.padString(String.valueOf(freeQty), 10, 'L'))
							.append(AppUtils.gap(1))
							.append(AppUtils.padString(unitOfMeasure, 4, 'L'))
							.append(newLine)
							.toString();
				}
			}
			 
		}
		catch (Exception e) 
		{
			ErrorLogger.log("generateItemTrnDetails", e, TransactionPrinter.class.getSimpleName());
		}
		
		return itemDetails;
	}

	/**
	 * reportType 2 prints a tax invoice and AppFlags.enabled a tax order. In print mode 0
	 * the given items are used. Otherwise items are reloaded, with the visitKey argument passed as
	 * the transaction type and the header's VisitKey as the visit key.
	 */
	public String generateOrderReport(Context mContext, ArrayList<OrderItem> prmOrderItems, Map<String, String> orderHeaderData, int reportType, int visitKey)
	{
		// Returns null only if an exception occurs before the builder is created. Otherwise it
		// returns whatever text was built, possibly partial or empty.
		String orderReport = null;
		StringBuilder str = null;
		
		try 
		{
			this.context = mContext;
			this.reportType = reportType;
			itemQuery = new ItemDbHelper(this.context);
			str = new StringBuilder();			
			
			if (AppSettings.getPrintMode() == 0)
			{
				items = prmOrderItems;
			}
			else
			{
				// A missing or non-numeric VisitKey throws, which is caught, and the result is an
				// empty string.
				loadTransactionItems(visitKey, Integer.parseInt(orderHeaderData.get("VisitKey")));
			}
			
			// Set payment type
			int transPaymentType = Integer.parseInt(orderHeaderData.get("PaymentType"));
			if (transPaymentType == 1)
			{
				paymentType = "CREDIT";
			}
			else if (transPaymentType == 0)
			{
				paymentType = "CASH";
			}
			
			// Set Title depending upon transaction type
			String qty = orderHeaderData.get("TotalQuantity");
			// A negative total quantity makes a stock note. The first item's transaction type
			// picks the note: "3" for damage, "2" for return. An empty item list throws here, and
			// the exception is logged. A non-negative total gives a title such as "TAX INVOICE -
			// CASH".
			if (this.reportType == 2)
			{
				if (Double.parseDouble(qty) < 0)
				{
					// Damages
					if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3)))
					{
						title = "DAMAGE STOCK NOTE";
					}
					// Returns
					else if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2)))
					{
						title = "RETURN STOCK NOTE";
					}
				}
				else
				{
					title = "TAX INVOICE - " + paymentType;
				}
			}
			else if (this.reportType == AppFlags.enabled)
			{
				if (Double.parseDouble(qty) < 0)
				{
					// Damages
					if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3)))
					{
						title = "DAMAGE STOCK NOTE";
					}
					// Returns
					else if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2)))
					{
						title = "RETURN STOCK NOTE";
					}
				}
				else
				{
					title = "TAX ORDER - " + paymentType;
				}
			}				
			
			// Generate Header
			str = appendOrderHeader(str, orderHeaderData);
			// Generate Items section
			str = appendItemSection(str, items);
			// Eight CRLF pairs end the document after the items.
			str.append(AppUtils.repeat(newLine, 8));
		} 
		catch (Exception e) 
		{
			ErrorLogger.log("generateOrderReport", e, TransactionPrinter.class.getSimpleName());
		}
		
		if (str != null)
		{
			orderReport = str.toString();
		}
		
		return orderReport;
	}
	
	// Append item details
	public final StringBuilder appendItemSection(StringBuilder str, ArrayList<order.OrderData.OrderItem> items) 
	{
		try
		{
			str.append(AppUtils.repeat("-", 80));
			str.append(newLine);
			
			str.append(AppUtils.padString("Item Code", 15, 'R'));
			str.append(AppUtils.spaces(1));
			str.append(AppUtils.padString("Item Description", 48, 'R'));
			str.append(AppUtils.spaces(1));
			str.append(AppUtils.padString("Qty", 10, 'L'));
			str.append(AppUtils.spaces(1));
			str.append(AppUtils.padString("UOM", 4, 'L'));
			str.append(newLine);
			
			str.append(AppUtils.repeat("-", 80)); // Add Line 
			str.append(newLine);
			
			str.append(generateItemDetails(items));
		} 
		catch (Exception e) 
		{
			ErrorLogger.log("generateOrderHeader", e, TransactionPrinter.class.getSimpleName());
		}
		
		return str;
	}
	
	// Append Order Header details
	public final StringBuilder appendOrderHeader(StringBuilder str, Map<String, String> orderHeaderData) 
	{
		try 
		{
			String orderPrefix = orderHeaderData.get("DocumentPrefix");
			String refText = orderHeaderData.get("Comments");
			// A null Comments value, or the literal text "null", prints as an empty reference.
			if (refText == null || refText.equalsIgnoreCase("null"))
			{
				refText = "";
			}
			
			int orderNumber = AppUtils.toInt(orderHeaderData.get("DocumentNumber"));
			
			String orderDate = orderHeaderData.get("OrderDeliveryDate");
			
			// A non-blank division code switches the heading to the division description and its
			// remarks. Otherwise the fixed company lines print, ending with the address and the
			// formatted tax number.
			if (!AppSettings.getDivisionCode().trim().equals(""))
			{
				companyName = CreditControl.getDivisionDescription();
				str.append(AppUtils.padString(companyName, (83 - companyName.length()) / 2 + companyName.length(), 'L'));
				str.append(newLine);
				
				if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty())
				{
					// Remarks split on CRLF, CR or LF, and each piece is centred on its own line.
					String split[] = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
					int i = 1;
					for (String line : split) 
					{
						if (i == split.length)
						{
							str.append(AppUtils.padString(line, (83 - line.length()) / 2 + line.length(), 'L'));
							str.append(newLine);
						}
						else
						{
							str.append(AppUtils.padString(line, (83 - line.length()) / 2 + line.length(), 'L'));
							str.append(newLine);
						}
						
						i++;
					}
				}
			}
			else
			{
				str.append(AppUtils.padString(companyName, (83 - companyName.length()) / 2 + companyName.length(), 'L'));
				str.append(newLine);
				
				String companyPOBox = "PO Box: 1000, PH: 00-5550100, Fax:00-5550101";
				str.append(AppUtils.padString(companyPOBox, (83 - companyPOBox.length()) / 2 + companyPOBox.length(), 'L'));
				str.append(newLine);

				String companyRegOff = "Reg off : PO Box 20000, PH 00-5550102 Fax :00-5550103/5550104";
				str.append(AppUtils.padString(companyRegOff, (83 - companyRegOff.length()) / 2 + companyRegOff.length(), 'L'));
				str.append(newLine);
				
				String addressLine = companyAddress + "TIN:" + AppUtils.formatTaxNumber(AppSettings.getTaxNumber());
				str.append(AppUtils.padString(addressLine, (83 - addressLine.length()) / 2 + addressLine.length(), 'L'));
				str.append(newLine);
			}
			str.append(newLine); 
			
			
			str.append(AppUtils.padString(title, (83 - title.length()) / 2 + title.length(), 'L'));
			str.append(newLine);
			
			str.append(newLine);
			
			// add duplicate copy text
			if (PrintTransaction.printedCopyCount > 0)
			{
				str.append(AppUtils.spaces(21));
				str.append(AppUtils.repeat("*", 42));
				str.append(newLine);
				str.append(AppUtils.padString("DUPLICATE COPY", 48, 'L'));
				str.append(newLine);
				str.append(AppUtils.spaces(21));
				str.append(AppUtils.repeat("*", 42));
				str.append(newLine);
				str.append(newLine);
			}
			
			String customerName = CustomerInfo.getCustomerName();
			// The name is cut at its last hyphen, so "Store A-12" prints as "Store A".
			if (customerName.contains("-"))
			{
				customerName = customerName.substring(0, customerName.lastIndexOf('-'));
			}
			
			// Orders and invoices differ only in this label; both are padded to 12.
			if (reportType == AppFlags.enabled)
			{
				str.append(AppUtils.padString("Order NO: ", 12, 'R'));
			}
			else
			{
				str.append(AppUtils.padString("Invoice NO: ", 12, 'R'));
			}
			
			str.append(AppUtils.padString(orderPrefix + "-" + orderNumber, 68, 'R'));
			str.append(newLine);

			str.append(AppUtils.padString("DATE      : ", 12, 'R'));
			str.append(AppUtils.padString(orderDate + "", 68, 'R'));
			str.append(newLine);

			str.append(AppUtils.padString("SALESMAN  : ", 12, 'R'));
			str.append(AppUtils.padString(SalesmanDao.getSalesmanCode() + "," + SalesmanDao.getSalesmanName(), 49, 'R'));
			str.append(AppUtils.spaces(1));
			str.append(AppUtils.padString("Ph: " + AppUtils.formatPhone(SalesmanDao.getPhone()), 17, 'R'));
			str.append(newLine);
			
			str.append(AppUtils.padString("ROUTE     : ", 12, 'R'));
			str.append(AppUtils.padString(RouteInfo.getRouteCode() + "," + RouteInfo.getRouteName(), 68, 'R'));
			str.append(newLine);

			str.append(AppUtils.padString("CUSTOMER  : ", 12, 'R'));
			str.append(AppUtils.padString(customerName, 68, 'R'));
			str.append(newLine);
			
			str.append(AppUtils.repeat(" ", 12));
			str.append(AppUtils.padString(CustomerInfo.getCustomerNumber() + "," + CustomerInfo.getAddress1() + " " + CustomerInfo.getAddress2() + " " + CustomerInfo.getAddress3(), 68, 'R'));
			str.append(newLine);
			

			str.append(AppUtils.padString("CUST TRN  : ", 12, 'R'));
			str.append(AppUtils.padString(CustomerTaxInfo.getTaxRegistrationNumber(), 68, 'R'));
			str.append(newLine);
			
			str.append(AppUtils.padString("Reference : ", 11, 'R'));
			str.append(AppUtils.padString(refText, 68, 'R'));
			str.append(newLine);
			
		} 
		catch (Exception e) 
		{
			ErrorLogger.log("generateOrderHeader", e, TransactionPrinter.class.getSimpleName());
		}
		
		return str;
	}
	
	/**
	 * Reads the stored rows for a transaction type and visit key into a new items list.
	 */
	public final void loadTransactionItems(int transType, int visitKey)
	{	
		Cursor itemCursor = null;
		
		String deviceLanguage = AppConfig.deviceLanguage;								
		String strDescription = "ItemDescriptionA";
		String strAlternateDesc = "ItemDescription";
								
		// An empty language or the English label makes ItemDescription the primary column and
		// ItemDescriptionA the alternate. Any other language swaps them.
		if (deviceLanguage == null || deviceLanguage.length() == 0)
		{
			strDescription = "ItemDescription";
			strAlternateDesc = "ItemDescriptionA";
		}
		else if (deviceLanguage.equalsIgnoreCase(context.getString(R.string.LblText_English)))
		{
			strDescription = "ItemDescription";
			strAlternateDesc = "ItemDescriptionA";
		}
		try
		{			
			
			itemCursor = itemQuery.getTransactionItems(transType, visitKey);
			// A null cursor leaves items as it was. A cursor with no rows gives an empty list.
			if (itemCursor != null)
			{
				items = new ArrayList<OrderItem>();
				
				if (itemCursor.moveToFirst())
				{
					// Loop through each row
					do
					{
						OrderData data = new OrderData();
						OrderItem item = data.new OrderItem();
						String tempData = "";
						
						tempData = itemCursor.getString(itemCursor.getColumnIndex("ItemCode"));
						item.setItemCode(tempData);
						
						tempData = itemCursor.getString(itemCursor.getColumnIndex(strDescription));
						item.setItemDescription(tempData);
						
						tempData = itemCursor.getString(itemCursor.getColumnIndex(strAlternateDesc));
						item.setAlternateDescription(tempData);
						
						// Quantity is read as an int, so decimals from the database are dropped
						// here.
						item.setItemQuantity(itemCursor.getInt(itemCursor.getColumnIndex("ItemQuantity")));
						
						tempData = itemCursor.getString(itemCursor.getColumnIndex("TransactionType"));
						item.setTransactionType(tempData);
						
						tempData = itemCursor.getString(itemCursor.getColumnIndex("UnitsOfMeasure"));
						item.setUnitOfMeasure(tempData);
						
						
						items.add(item);					
					}
					while (itemCursor.moveToNext());
				}
				
				itemCursor.close();				
			}
		}
		catch (Exception e) 
		{
			ErrorLogger.log("getTransactionDetailsData", e, TransactionPrinter.class.getSimpleName());
		}
	}
}
