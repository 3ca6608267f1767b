/*
 * Builds a plain-text order report for a printer as fixed-width columns joined by CRLF line
 * breaks. generateReport is the entry point. It stores the context and prepares a DocumentLabels
 * instance, then calls appendOrderHeader, appendOrderDetails and appendFooter in that order on one
 * StringBuilder. The order matters because appendOrderHeader parses BalanceDueAmount, NetOffAmount
 * and TotalTaxes from the header map into instance fields, and generateItemDetails later prints
 * them in its totals block. Each stage catches and logs its own exceptions, so a failing stage
 * leaves its section partly written or empty while the later stages still run.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The context field comes from OrderReportBuilder8. generateReport assigns it before
 * appendOrderHeader uses it for the category lookup.
 */
public class InvoicePrinter3 extends OrderReportBuilder8
{	
	/**
	 * totalNetValue sums the line net values.
	 */
	public double totalNetValue = 0, totalTaxes = 0, balanceDueAmount = 0, netOffAmount = 0;
	public String newLine = "\r\n";
	/**
	 * Recreated on each generateItemDetails call, and filled with the getRemark value of each
	 * non-free line.
	 */
	public ArrayList<String> printedItemCodes;
	/**
	 * Sum of line quantities. Compound assignment to an int truncates each step, so 1 plus a
	 * quantity of 2.5 gives 3.
	 */
	public int itemsCount = 0;	
	
	/**
	 * Writes three signature rules and a label row under them. Each rule is 12 underscores with 3
	 * spaces between rules, 42 characters in all. The delivery, customer and salesman labels are
	 * padded to widths 20, 19 and 20. The returned builder is the same one passed in.
	 */
	public final StringBuilder appendFooter(StringBuilder str, DocumentLabels labels)
	{		
		try
		{	
			String horizontalLine = "_";
			int space = 3;
			int colWidth = 12;
			
			String lineRow = AppUtils.repeat(horizontalLine, colWidth);
			
			str.append(lineRow + AppUtils.spaces(space)
					+ lineRow + AppUtils.spaces(space)
					+ lineRow
					+ newLine);
			
			str.append(AppUtils.padString(labels.getDeliveryLabel(), (colWidth + 8), 'R') + AppUtils.spaces(space)
					+ AppUtils.padString(labels.getCustomerLabel(), (colWidth + 7), 'R') + AppUtils.spaces(2)
					+ AppUtils.padString(labels.getSalesmanLabel(), (colWidth + 8), 'R')
					+ newLine);
			
			str.append(newLine + newLine + newLine + newLine);
		}
		catch (Exception e)
		{
			ErrorLogger.log("generateFootersDetails", e, InvoicePrinter3.class.getSimpleName());
		}
		return str;
		
		
	}

	/**
	 * Returns the column headings, one block per item and a totals block as one string. On an
	 * exception it returns the text built up to that point.
	 */
	public final String generateItemDetails(ArrayList<ItemLine> items, String customerId, DocumentLabels labels)
	{
		String itemDetails = null;
		double qty = 0, amount = 0, price = 0;
				
		try
		{
			printedItemCodes = new ArrayList<String>();
			itemDetails = "";
			
			itemDetails = new StringBuilder().append(AppUtils.padColumn(labels.getItemNoLabel(), 15, 'R'))
					.append(AppUtils.spaces(2))
					.append(AppUtils.padColumn(labels.getItemDescriptionLabel(), 25, 'R'))
					.append(AppUtils.spaces(2))					
					.append(AppUtils.padColumn(labels.getLineDiscLabel(), 18, 'R'))
					.append(AppUtils.gap(2))
					.append(AppUtils.padColumn(labels.getItemNetValueLabel(), 24,'L'))
					.append(newLine)
					.toString();
			
			itemDetails = new StringBuilder().append(itemDetails)
					.append(AppUtils.padColumn(labels.getPcPriceLabel(), 21, 'R'))
					.append(AppUtils.gap(2))
					.append(AppUtils.padColumn(labels.getQtyLabel(), 50, 'R'))
					.append(AppUtils.gap(2))
					.append(AppUtils.padColumn("(Kyats)", 10, 'R'))
					.append(newLine)
					.toString();
			
			itemDetails = new StringBuilder().append(itemDetails)
					.append(AppUtils.repeat("-", 75)) // Add Line
					.toString();
			
			itemDetails += newLine;
			
			// Each item yields a row with its code and description, then a row with price, remark,
			// amount and net value, then a blank line.
			for (int i = 0; i < items.size(); i++) 
			{
				ItemLine data = items.get(i);
				
				String itemCode = data.getCode();
				String itemDescription = data.getDescription();
				String descriptionShort = data.getRemark();
				qty = data.getQuantity();
				price = data.getUnitPrice();
				int freeItemFlag = data.getFreeFlag();
								
				// Gross line amount is unit amount times quantity, e.g. 2.5 × 4 = 10. It is
				// printed in the value column.
				amount = data.getUnitAmount() * qty;				
				
				double taxAmount = data.getAmount();
				itemDescription = data.getDescription();
				
				// totalTaxes takes net amount × quantity from every line, free ones included.
				// totalNetValue skips free lines, so a free line with amount 50 adds 0.
				totalTaxes += data.getNetAmount()*qty;
				totalNetValue += freeItemFlag == 1 ? 0 : taxAmount;
				itemsCount += qty;
				
				String taxAmountStr;
				
				// Free items carry no amount
				if (freeItemFlag == 1)
				{
					amount = 0;
					taxAmountStr = "Free";
					
				}
				else
				{
					// Only non-free lines record their remark and print a formatted net value;
					// free lines print "Free" in that column.
					printedItemCodes.add(descriptionShort);
					taxAmountStr =  AppUtils.formatAmount(taxAmount, new Locale(AppSettings.getLanguage()));
				}
				 
				String priceStr = AppUtils.formatAmount(price, new Locale(AppSettings.getLanguage()));
				
				int valueLength = 0,priceLenght = 0;
				
				//Set width
				if(priceStr.contains(","))
				{
					// Column widths depend on whether the formatted price contains a comma. With a
					// comma the price is padded to 26 and the value to 21, or 19 when amount is 0.
					// Without one they are 24 and 22, or 20.
					valueLength =  amount == 0 ? 19 : 21;
					priceLenght = 26;
					
				}
				else
				{
					valueLength = amount == 0 ? 20 : 22;
					priceLenght = 24;
				}

				
				
				//item code and description
				itemDetails += new StringBuilder().append(AppUtils.padString(itemCode, 10, 'R'))
						.append(AppUtils.gap(2))
						.append(AppUtils.padString(itemDescription, 35, 'R'))
						.append(newLine)
						.toString();
				
				//price and short description
				if (price == 0)
				{
					// A zero price prints a literal "0.00", and the remark column widens to 23
					// instead of 21.
					itemDetails += new StringBuilder().append(AppUtils.padColumn("0.00", priceLenght,'R')).toString();
					itemDetails += new StringBuilder().append(AppUtils.padColumn(descriptionShort, 23, 'R')).toString();
					
				}
				else
				{
					itemDetails += new StringBuilder().append(AppUtils.padColumn(priceStr, priceLenght, 'R')).toString();
					itemDetails += new StringBuilder().append(AppUtils.padColumn(descriptionShort, 21, 'R')).toString();
				}
				

				// Amount is 0 for every free line because it was cleared above, so those lines
				// show "0.00" here.
				if (amount == 0)
				{
					itemDetails += new StringBuilder()
					.append(AppUtils.padColumn("0.00", valueLength,'R')).toString();
				}
				else
				{
					itemDetails += new StringBuilder()
					.append(AppUtils.padColumn(AppUtils.formatAmount(amount, new Locale(AppSettings.getLanguage())), valueLength,'R')).toString();
				}
				
				// A zero net value prints "0.00" even on a free line. A free line with a nonzero
				// value prints "Free".
				if (taxAmount == 0)
				{
					itemDetails = new StringBuilder().append(itemDetails)
							.append(AppUtils.padString("0.00", 10, 'L'))
							.append(newLine)
							.append(newLine)
							.toString();
				}
				else
				{
					itemDetails = new StringBuilder().append(itemDetails)
							.append(AppUtils.padString(taxAmountStr, 10, 'L'))
							.append(newLine)
							.append(newLine)
							.toString();
				}
			}
			itemDetails = new StringBuilder().append(itemDetails)
					.append(AppUtils.repeat("-", 75)) // Add Line
					.toString();
			
			itemDetails += newLine;
			
			// Quantity column widens when the net total reaches 1000, e.g. 1500 gives 20 and 999
			// gives 18. The quantity text reads like "0/12".
			int x = totalNetValue >= 1000 ? 20 : 18;
			String total = labels.getTotalLabel();
			itemDetails += AppUtils.padColumn(total, 29, 'R');			
			//Total Quantity
			itemDetails += AppUtils.padColumn("0/"+itemsCount, x, 'R');	
			//Total Net Amount
			itemDetails += AppUtils.padColumn(AppUtils.formatAmount(totalNetValue, new Locale(AppSettings.getLanguage())), 35, 'L');
			
			itemDetails += newLine;						
			// Discount label is padded to 36 when netOffAmount is at least 1000, else 39. A zero
			// discount prints "0.00".
			x = netOffAmount >= 1000 ? 36 : 39;
			itemDetails += AppUtils.padString(labels.getDocDiscLabel(), x, 'R');
			
			if (netOffAmount == 0) 
			{
				itemDetails += AppUtils.padString("0.00", 31,'L')+newLine;
			}
			else
			{
				itemDetails += AppUtils.padString(AppUtils.formatAmount(netOffAmount, new Locale(AppSettings.getLanguage())), 31,'L')+newLine;
			}

			
			
			itemDetails += AppUtils.repeat("-", 75)+newLine;
			
			// The tax line appears only for a positive rate. It extracts the tax share from the
			// tax-inclusive balance: rate 5 and balance 1050 give 1050 × 5 / 105 = 50.
			if (AppSettings.getTaxPercentage() > 0) 
			{
				double percentage = AppSettings.getTaxPercentage();
				double vatAmount = 0;
				
				double percentageBase = AppSettings.getTaxPercentage() + 100;
				vatAmount = balanceDueAmount * (percentage/ percentageBase);
				
				itemDetails += AppUtils.padString("Tax Amount", 28, 'R');
				itemDetails += AppUtils.padString(AppUtils.formatAmount(vatAmount, new Locale(AppSettings.getLanguage())),38, 'L')+newLine;
			}
			
			
			// Label width shrinks from 36 to 33 once the balance reaches 1000. Four line breaks
			// close the section.
			x = balanceDueAmount >= 1000 ? 33 : 36;
			itemDetails += AppUtils.padString("Total Amount(Tax Inc)", x, 'R');

			itemDetails += AppUtils.padString(AppUtils.formatAmount(balanceDueAmount, new Locale(AppSettings.getLanguage())), 33,'L')+newLine+newLine+newLine+newLine;
		} 
		catch (Exception e) 
		{
			ErrorLogger.log("generateItemTrnDetails", e, InvoicePrinter3.class.getSimpleName());			
		}
		
		return itemDetails;
	}
	
	/**
	 * Looks up CustomerID from the header map, passes it to generateItemDetails and appends the
	 * returned text to the builder.
	 */
	public final StringBuilder appendOrderDetails(StringBuilder str, ArrayList<ItemLine> items, Map<String, String> orderHeader, DocumentLabels labels)
	{
		try
		{
			String generateItemDetails = generateItemDetails(items, orderHeader.get("CustomerID"), labels);
			
			str.append(generateItemDetails);	
		}
		catch (Exception e)
		{
			ErrorLogger.log("generateOrderDetails", e, InvoicePrinter3.class.getSimpleName());
		}
		
		return str;		
	}
	
	/**
	 * Parsing the three amounts happens before anything is appended. A missing or malformed value
	 * throws, is logged, and leaves the header empty.
	 */
	public final StringBuilder appendOrderHeader(StringBuilder str, Map<String, String> orderHeaderData, int itemsCount, ArrayList<ItemLine> orderItems, DocumentLabels labels)
	{
		try 
		{
			String documentPrefix = orderHeaderData.get("DocumentPrefix");
			int documentNumber = AppUtils.toInt(orderHeaderData.get("DocumentNumber"));
			// These fields must be set before generateItemDetails runs, since its totals block
			// prints them.
			balanceDueAmount = Double.parseDouble(orderHeaderData.get("BalanceDueAmount"));
			netOffAmount = Double.parseDouble(orderHeaderData.get("NetOffAmount"));
			
			// Both dates come from the current clock, not from the header map.
			String currentDateTime = AppUtils.formatCurrentDate("dd-MMM-yy hh:mm aa");
			String currentDate = AppUtils.formatCurrentDate("dd-MMM-yy");			
			//Order Total Tax Amount
			totalTaxes = Double.parseDouble(orderHeaderData.get("TotalTaxes"));
			
			String customerName = CustomerInfo.getCustomerName();
			// Uses the inherited context, so generateReport must assign it first.
			String priceScheme = CategoryQueries.getCategoryName(context,String.valueOf(CustomerInfo.getCustomerKey()), 3);
			
						
			//Date and Time
			str.append(newLine);
			
			String deliveryNote = labels.getDeliveryNoteTitle();
			str.append(AppUtils.padString(deliveryNote, 15, 'R'))
			.append(AppUtils.gap(2))
			.append(AppUtils.padString(currentDateTime, 18, 'R'))
			.append(newLine);
			
			//Company Name
			str.append(AppUtils.padString(AppSettings.getCompanyName(), 23, 'R'))
			.append(newLine);
			
			//Address
			str.append(AppUtils.truncate(AppSettings.getCompanyAddress(), 50))
			.append(newLine);
			
			//Phone Number
			str.append(AppUtils.padString(AppSettings.getCompanyPhone(), 40, 'R'))
			.append(newLine);		
			
			str.append(newLine);
			//Order No and Order Date
			str.append(AppUtils.padString(labels.getOrderNoLabel(), 10, 'R'))
			.append(AppUtils.padString(" ", 1, 'R'))
			.append(AppUtils.padString(documentPrefix + "-" + documentNumber, 15, 'R'))
			.append(AppUtils.gap(2))
			.append(AppUtils.padString(labels.getOrderDateLabel(), 11, 'R'))
			.append(AppUtils.padString(currentDate, 10, 'R'))
			.append(newLine)
			.append(newLine);
			
			
			//Salesman Name
			str.append(AppUtils.padString(labels.getSalesmanColonLabel(), (10 + 0), 'R'))
			.append(AppUtils.padString(SalesmanDao.getSalesmanName(), (15 + 0), 'R'))
			.append(newLine)
			.append(newLine);
			
			//Customer Number
			str.append(AppUtils.padString(labels.getCustNoLabel(), 7, 'R'))
			.append(AppUtils.padString(CustomerInfo.getCustomerNumber(), 30, 'R'))
			.append(newLine)
			.append(newLine);
			
			//Name 
			str.append(AppUtils.padString(labels.getNameLabel(), 5, 'R'))
			.append(AppUtils.padString(" ", 1, 'R'))
			.append(AppUtils.padString(customerName, 40, 'R'))
			.append(newLine);
			
			str.append(newLine);
			//PS Type
			str.append(AppUtils.padString(labels.getPsTypeLabel(), 8, 'R'))
			.append(AppUtils.padString(" ", 1, 'R'))
			.append(AppUtils.padString(priceScheme, 40, 'R'))
			.append(newLine);
			
			//Address
			str.append(newLine);
			String address1 = AppUtils.truncate(CustomerInfo.getAddress1(), 50);
			String address2 = AppUtils.truncate(CustomerInfo.getAddress2(), 50);
			String address3 = AppUtils.truncate(CustomerInfo.getAddress3(), 50);
			str.append(AppUtils.padString(labels.getAddressLabel(), 4, 'R')).append(AppUtils.padString(" ", 1, 'R'));
			if (address1 != null && address1.trim().length() > 0) 
			{
				str.append(address1).append(newLine);
				str.append(newLine);
			}
			
			if ((address2 != null && address2.trim().length() > 0) && address1.trim().length() > 0)
			{
				str.append(AppUtils.padString(" ", 5, 'R')).append(address2).append(newLine);
			}
			else
			{
				str.append(address2).append(newLine);
			}
			str.append(newLine);
			

			if ((address3 != null && address3.trim().length() > 0) && address1.trim().length() > 0 || address2.trim().length() > 0)
			{
				str.append(AppUtils.padString(" ", 5, 'R')).append(address3).append(newLine);
			}
			else
			{
				str.append(address3).append(newLine);
			}
			str.append(newLine);
			
			String branchPhone = CustomerInfo.getBranchPhone();
			// The branch phone line is written, indented, only when it is non-empty.
			if (branchPhone.length() > 0)
			{
				str.append(AppUtils.padString(" ", 5, 'R')).append(branchPhone).append(newLine);
			}
			
			//Credit Days & Phone
			str.append(AppUtils.padString(labels.getCreditLabel(), 5, 'R'))
			.append(AppUtils.padString(CustomerInfo.getCreditDays(), 20, 'R'))
			.append(AppUtils.gap(2))
			.append(AppUtils.padString(labels.getSalesmanTelLabel(), 15, 'R'))
			.append(AppUtils.padString(SalesmanDao.getPhone(), 10, 'R'))
			.append(newLine);
			
			str.append(AppUtils.repeat("-", 75)).append(newLine);//Add Line
		} 
		catch (Exception e) 
		{
			ErrorLogger.log("generateOrderHeader", e, InvoicePrinter3.class.getSimpleName());
		}
		
		return str;
	}

	/**
	 * Builds and returns the whole report text. Header, details and footer are appended in a fixed
	 * order because the details read values the header stores.
	 */
	public String generateReport(Context context, ArrayList<ItemLine> orderItems,
			Map<String, String> orderHeaderData) 
	{
		StringBuilder str = null; 
		this.context = context;
				
		try 
		{
			str = new StringBuilder();
			DocumentLabels labels = new DocumentLabels();
			// For this one configured printer font name the salesman phone label is replaced. The
			// net value label below is overridden for every font.
			if (AppSettings.getPrinterFont().equals("E:MMRLE01.TTF")) //if MMRLE01 Text
			{
				labels.setSalesmanTelLabel("Salesman Ph:");
			}
			labels.setItemNetValueLabel("Net Value");
			
			//Generate Header
			str = appendOrderHeader(str, orderHeaderData, orderItems.size(), orderItems, labels);
			//Generate Details
			str = appendOrderDetails(str, orderItems, orderHeaderData, labels);
			//Generate Footers
			str = appendFooter(str, labels);
			
		} 
		catch (Exception e) 
		{
			ErrorLogger.log("generateOrderReport", e, InvoicePrinter3.class.getSimpleName());
		}
		
		return str.toString();
	}
}
