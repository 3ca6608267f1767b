/*
 * Builds a fixed-width, 80-column text order or invoice: title, branch, customer, route and
 * document lines, then two printed lines per item, a totals block, the invoice total in words and
 * a signature area. generateReport stores the context and orderType in fields, then calls
 * generateHeader and generateOrderDetails on one StringBuilder, which generateItemTrnDetails feeds
 * with the item lines. The public current* fields hold the item being printed, and the total
 * fields hold sums that generateItemTrnDetails rebuilds on each call. Every method logs its own
 * exceptions and returns whatever text it had built so far.
 */
package app.report;

import android.content.Context;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppConstants;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;

import java.util.ArrayList;
import java.util.Map;

/** @noinspection ALL*/

public class OrderReport3 {
	/**
	 * Read by generateHeader for the division lookup, so it must be set first; generateReport does
	 * this.
	 */
	public Context context = null;
	/**
	 * Sum of every line's gross amount, free lines included.
	 */
	public double totalValue 		= 0;
	
	/**
	 * The current* fields are overwritten for each item in generateItemTrnDetails and keep the
	 * last item's values afterwards.
	 */
	public String currentItemCode 	= null;
	public String currentLabel  	= null;
	public String currentDescription = null;
	/**
	 * The item quantity cast to int, so a fraction is dropped: 2.7 becomes 2 for every per-line
	 * product.
	 */
	public int currentQty 			= 0;
	public double currentNetPrice 	= 0;	
	public double currentTotalPrice= 0;
	/**
	 * Line discount, unit discount times quantity; zero on free lines.
	 */
	public double currentDiscount 	= 0;
	public double currentUnitDiscount = 0;
	/**
	 * From here down, the totals are reset at the start of generateItemTrnDetails, so reusing an
	 * instance starts each report from zero.
	 */
	public double totalNet 		= 0;
	public double totalDiscount 	= 0;
	public int totalQty 			= 0;
	/**
	 * Parsed from the map's PaymentType by generateHeader; the byte cast keeps only the low 8
	 * bits, so 256 becomes 0 and prints a cash title.
	 */
	public byte paymentType 		= 0;
	public int orderType 			= 0; // 2 = invoice report, AppFlags.enabled = order report
	/**
	 * Sum of quantity times CSD per unit, added before the free-line check, so free lines still
	 * count here.
	 */
	public double totalCsdTax 		= 0;
	public double totalVat 		= 0;
	/**
	 * Sum of gross amounts, printed as Total Invoice Value and spelled out in words.
	 */
	public double totalInvoiceValue= 0;
	public String newLine = "\r\n";// \r\n for new line
			

	
	/**
	 * Appends the header to sb and returns the same builder. It reads DocumentPrefix,
	 * DocumentNumber, DivisionID and PaymentType from map, and sets the paymentType field as a
	 * side effect.
	 */
	public final StringBuilder generateHeader(StringBuilder sb, Map<String, String> map) {
		try{
		 
		 String custName = CustomerInfo.getCustomerName();		  
		 String custCode = CustomerInfo.getCustomerCode();
		 String documentReference = map.get("DocumentPrefix");
		 int docNo = AppUtils.toInt(map.get("DocumentNumber"));			
		 // The date is taken when the report is printed, not from the map.
		 String docDate = AppUtils.getCurrentDate("dd/MM/yyyy");
		 
		 String divisionName = CategoryQueries.getDivisionName(context, AppUtils.toInt(map.get("DivisionID")));
		 paymentType = (byte) AppUtils.toInt(map.get("PaymentType"));

		 // PaymentType 0 prints a cash title and any other value a credit title. An orderType that
		 // is neither 2 nor AppFlags.enabled prints only the padding.
		 if (paymentType == 0) {
			sb.append(AppUtils.pad(" ", 35, 'R'));				 
			sb.append(orderType == 2 ? "CASH INVOICE" : orderType == AppFlags.enabled ? "CASH ORDER" : "");				 
			sb.append(AppUtils.pad(" ", 35, 'R'));				 
			sb.append(newLine);
			sb.append(newLine);
		 } else {
			// Credit titles are two characters longer than cash ones, so each side gets one column
			// less padding.
			sb.append(AppUtils.pad(" ", 34, 'R'));				 
			sb.append(orderType == 2 ? "CREDIT INVOICE" : orderType == AppFlags.enabled ? "CREDIT ORDER" : "");				 
			sb.append(AppUtils.pad(" ", 34, 'R'));				 
			sb.append(newLine);
			sb.append(newLine);
		 }	 	
		 // Single-item lines are padded to 80, the width of the dash rules.
		 sb.append(AppUtils.pad("Branch: "+ AppSettings.getBranchName(), 80, 'R'));
		 sb.append(newLine);
		 sb.append(AppUtils.pad("ACCBC Tax Reg Nbr: "+ AppSettings.getCompanyTaxRegNo(), 80, 'R'));				 
		 sb.append(newLine);	
		 sb.append(AppUtils.repeat("-", 80));
		 sb.append(newLine);		
		
		 // Later lines hold two 40-column halves; this one holds only the customer name and code.
		 sb.append(AppUtils.pad("Customer Details: "+ custName + " - "+ custCode, 40, 'R'));				 
		 sb.append(newLine);	
		 sb.append(AppUtils.pad("Customer Tax Reg Nbr: " + CustomerTaxInfo.getTaxRegNo(), 40, 'R'));				 
		 sb.append(AppUtils.pad("Contact Name: " + CustomerInfo.getContactName(), 40, 'R'));				 
		 sb.append(newLine);	
		 sb.append(AppUtils.repeat("-", 80));
		 sb.append(newLine);	

		 sb.append(AppUtils.pad("Route No: " + RouteInfo.getRouteNo(), 40, 'R'));				 
		 sb.append(AppUtils.pad("Salesman: " + SalesmanDao.getSalesmanCode() + " - "+ SalesmanDao.getSalesmanName(), 40, 'R'));				 
		 sb.append(newLine);	
		 sb.append(AppUtils.pad("Division: " + divisionName, 40, 'R'));
		 // Prefix and number are joined with no separator, so prefix INV and number 15 print
		 // INV15. The label reads Invoice No for orders too.
		 sb.append(AppUtils.pad("Invoice No: " + 	documentReference +docNo , 40, 'R'));				 
		 sb.append(newLine);	
		 sb.append(AppUtils.pad("Date: " + docDate, 40, 'R'));
		 sb.append(AppUtils.pad("Time: " + AppUtils.getTimePart(AppUtils.getCurrentDate("dd/MM/yyyy HH:mm:ss"), true), 40, 'R'));				 		  				  			
		 sb.append(newLine);					 
		 sb.append(AppUtils.repeat("-", 80));
		 sb.append(newLine);	
		 
		 // Two heading rows that match the two lines printed per item: code, quantity, unit price,
		 // value and excise, then description, discount, VAT and amount.
		 sb.append(AppUtils.pad("Item Code", 10, 'R'));		 
	 	 
		 sb.append(AppUtils.spaces( 6));
		 sb.append(AppUtils.spaces( 2));
		 sb.append(AppUtils.pad("Qty",9,'L'));		 
		 sb.append(AppUtils.spaces( 4));
	 	 sb.append(AppUtils.pad("Unit Price", 12, 'L'));	 	 
	 	 sb.append(AppUtils.spaces( 3));
	 	 sb.append(AppUtils.pad("Value", 10, 'L'));		 
	 	 sb.append(AppUtils.spaces( 2));
		 sb.append(AppUtils.pad("Excise Tax",10,'L'));		 
		 sb.append(newLine);
	 	 sb.append(AppUtils.pad("Item Description", 43, 'R'));
	 	 sb.append(AppUtils.spaces( 3));
		 sb.append(AppUtils.pad("Discount", 10, 'L'));		 
		 sb.append(AppUtils.spaces( 2));
		 sb.append(AppUtils.pad("VAT",10,'L'));		 
		 sb.append(AppUtils.spaces( 2));
		 sb.append(AppUtils.pad("Amount",10,'L'));		 
		 sb.append(newLine);
		 sb.append(AppUtils.repeat("-", 80));
		 sb.append(newLine);
 							  	  				  					 
		} catch (Exception e) {
			// On failure the header stays partly built and the same builder is still returned.
			ErrorLogger.logException("generateOrderHeader", e,
					OrderReport3.class.getSimpleName());
		}
		
		return sb;
	}
	

	
/**
 * Resets the totals, prints two lines for each item while adding to the totals, then appends the
 * total lines and the amount in words. If an exception is thrown partway, the text built so far is
 * returned.
 */
public final String generateItemTrnDetails(ArrayList<OrderItem> itemList) {
		
		String details = null;
		OrderItem orderItem ;	
		// These defaults are replaced after the loop by the country check.
		String currencySymbol = " SR ";
		String fractionSymbol =" HALALA ONLY ";
		double lineExcise   = 0;
		try {
			totalQty 			= 0 ;
			totalValue 			= 0;
			totalNet 			= 0;
			totalDiscount 		= 0;
			totalCsdTax 		= 0;
			totalVat 			= 0;
			totalInvoiceValue 	= 0;
			details = "";
			
			for (int i = 0; i < itemList.size(); i++) {
				orderItem = itemList.get(i);				
				orderItem.getLineNumber();
				currentItemCode 		= orderItem.getItemCode();
				currentDescription 		= orderItem.getDescription();
				// All line arithmetic uses this truncated quantity.
				currentQty 				= (int) orderItem.getQuantity();
				currentLabel 			= orderItem.getRemark();
				
				double csdAmt = orderItem.getCsdTax();
				double qty 		= 0;
				
				// VAT per unit: the tax amount without the CSD part
				if(orderItem.getTaxAmount() > 0){ 	
					qty		= orderItem.getTaxAmount() -orderItem.getCsdTax();
				} else {
					qty		= orderItem.getTaxAmount() ;
				}
				// From here qty holds the line VAT: 1.15 per unit times a quantity of 4 gives
				// 4.60.
				qty *= currentQty;
				double totalCost = 0;
				
				orderItem.getVatAmount();
				orderItem.getExciseAmount();
				
				currentUnitDiscount = orderItem.getDiscount();
				// The printed Amount is the stored gross amount, not recomputed from price and
				// quantity.
				currentTotalPrice = orderItem.getGrossAmount();
				
				currentNetPrice = orderItem.getUnitPrice();
			
				// Gross is added before the free-line check, so free lines count in both totals.
				totalValue = totalValue + currentTotalPrice ;
				totalInvoiceValue += currentTotalPrice;
				
				totalQty += currentQty;
				
				// Quantity 4 with CSD 0.50 gives 2.00. It is added to totalCsdTax before a free
				// line zeroes it, so the line prints 0 while the total keeps 2.00.
				lineExcise = currentQty * csdAmt;
				 
				
				currentDiscount = currentQty * currentUnitDiscount;
				totalCsdTax += lineExcise;
				
				// Quantity 4 at unit price 2.50 gives a value of 10.00, printed as Value and
				// summed into totalNet only for lines that are not free.
				totalCost = currentQty * currentNetPrice;							

				totalVat  += qty;
						
				// A free line prints label FOC and zero price, discount, value and excise, and is
				// left out of totalNet and totalDiscount. Its VAT, CSD and gross were already
				// added above.
				if(orderItem.getFocFlag() == 1 ) {
							
					currentLabel = "FOC";
					currentNetPrice = 0;
					currentDiscount = 0;
					totalCost = 0;
					lineExcise = 0;
					
				} else {
					currentLabel  = orderItem.getRemark();
								
					totalNet += totalCost;		
					
					totalDiscount += currentDiscount;
				} 
				
			
				// First line: code, remark or FOC in parentheses, quantity, unit price, value and
				// excise, each rounded to the currency's decimal places.
				details = details 
						+ AppUtils.pad(currentItemCode, 6, 'R') + AppUtils.spaces(3)
						+ AppUtils.pad("("+currentLabel+")", 6, 'L') + AppUtils.spaces(7)
						+ AppUtils.pad(String.valueOf(currentQty), 5, 'L') + AppUtils.spaces(9)		
						+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(currentNetPrice, CurrencySettings.getDecimalPlaces())),7, 'L') + AppUtils.spaces(4) 
						+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(totalCost, CurrencySettings.getDecimalPlaces())),10, 'L')+AppUtils.spaces(3)	
						+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(lineExcise, CurrencySettings.getDecimalPlaces())),8, 'L') + newLine;
				
				// Second line: description, line discount, line VAT and gross amount.
				details = details 
						+ AppUtils.pad(currentDescription, 43, 'R')+ AppUtils.spaces(7)
						+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(currentDiscount, CurrencySettings.getDecimalPlaces())),7, 'L') + AppUtils.spaces(3)
						+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(qty, CurrencySettings.getDecimalPlaces())),8, 'L') + AppUtils.spaces(2)
						+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(currentTotalPrice, CurrencySettings.getDecimalPlaces())),10, 'L') + newLine;
			}
			
			// UAE gets AED and Fills; any other country code keeps SR and HALALA ONLY.
			if (AppSettings.getCountryCode().equalsIgnoreCase(AppConstants.COUNTRY_UAE)) {
				currencySymbol = " AED ";
				fractionSymbol = " Fills ";
			} else {
				currencySymbol = " SR ";
				fractionSymbol = " HALALA ONLY ";
			}
			
			
			details = details
					  +  AppUtils.repeat("-", 80) +newLine;
							
			details = details
					  +  AppUtils.pad("Total Qty :",17, 'R') 
					  +  AppUtils.pad(String.valueOf(totalQty),10, 'L')	+ newLine + newLine;		
			
			
			// Invoice Value is the sum of price times quantity over lines that are not free, so it
			// can differ from Total Invoice Value, which sums gross amounts.
			details = details 
					+ AppUtils.repeat(" ",40)
					+ AppUtils.pad("Invoice Value :",25, 'L') 
					+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(totalNet, CurrencySettings.getDecimalPlaces())) + currencySymbol,15, 'L') + newLine;
				
			details = details 
					+ AppUtils.repeat(" ",40)
					+ AppUtils.pad("Total Discount :",25, 'L') 
					+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(totalDiscount, CurrencySettings.getDecimalPlaces())) + currencySymbol,15, 'L') + newLine;
			
			
			details = details 
					+ AppUtils.repeat(" ",40)
					+ AppUtils.pad("Total CSD Tax :",25, 'L') 
					+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(totalCsdTax, CurrencySettings.getDecimalPlaces())) + currencySymbol,15, 'L') + newLine;
			
			details = details 
					+ AppUtils.repeat(" ",40)
					+ AppUtils.pad("Total VAT :",25, 'L') 
					+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(totalVat, CurrencySettings.getDecimalPlaces())) + currencySymbol	,15, 'L') + newLine;
			
			details = details 
					+ AppUtils.repeat(" ",40)
					+ AppUtils.pad("Total Invoice Value :",25, 'L') 
					+ AppUtils.pad(AppUtils.formatAmount(AppUtils.round(totalInvoiceValue, CurrencySettings.getDecimalPlaces())) + currencySymbol,15, 'L') + newLine + newLine;
					
			
			// The total is rounded first, so the words match the printed Total Invoice Value.
			double amount = AppUtils.round(totalInvoiceValue, CurrencySettings.getDecimalPlaces());
		    // Splits the rounded total into whole units and hundredths: 125.75 gives wholeAmount
		    // 125 and fractionAmount 75. Any digit past the second is rounded off.
		    int wholeAmount = (int) Math.floor(amount);	
		    int fractionAmount = (int) Math.round(AppUtils.roundFraction((amount - Math.floor(amount)), CurrencySettings.getDecimalPlaces()) * 100);	
			
		    // For 125.75 under UAE this joins the words for 125, AED, an ampersand, the words for
		    // 75 and Fills.
		    String strAmount = NumberWords2.toWords(wholeAmount) + currencySymbol + " & "+  NumberWords2.toWords(fractionAmount) + fractionSymbol;		    		    
		    
		    // A 25-column label plus text wrapped at 55 fills the 80-column width.
		    details = details + AppUtils.pad("Total Amount(in words): ",25, 'R')
	                + AppUtils.wrapText(strAmount,55) + newLine+newLine +newLine+newLine;
			
		} catch (Exception e) {
			ErrorLogger.logException("generateItemTrnDetails", e,
					OrderReport3.class.getSimpleName());
		}
		
		return details;
	}
	


	/**
	 * Appends the item lines and totals, then the two signature labels and blank lines below them;
	 * the map argument is passed through unread.
	 */
	public final StringBuilder generateOrderDetails(StringBuilder sb,
			ArrayList<OrderItem> orderItems, Map<String, String> met) {

		try {
			sb.append(generateItemTrnDetails(orderItems));
			sb.append(newLine);			
			
			// The two signature labels sit side by side in 40-column halves.
			sb.append(AppUtils.pad("Customer Signature",40,'R'));
			sb.append(AppUtils.pad("Salesman Signature",40,'R'));
			sb.append(newLine);	
			
			sb.append(AppUtils.repeat(" ",80));
			sb.append(newLine);
			
			sb.append(newLine);		
			sb.append(newLine);	
			
			sb.append(newLine);
			sb.append(newLine);
			sb.append(newLine);
		} catch (Exception e) {
			ErrorLogger.logException("generateOrderDetails", e,
					OrderReport3.class.getSimpleName());
		}
		return sb;
	}
	
	/**
	 * Entry point. It stores context and orderType in fields before building, because
	 * generateHeader reads both. It returns the text built so far, or null if the builder was
	 * never created.
	 */
	public String generateReport(Context context, ArrayList<OrderItem> orderItems, Map<String, String> met, 
			int orderType) {		
		
		String documentBody = null;
		StringBuilder sb = null;
		
		try {
			
			this.context = context;
			this.orderType = orderType;

			sb = new StringBuilder();			
											
			sb = generateHeader(sb, met);
			sb = generateOrderDetails(sb, orderItems, met);													

		} catch (Exception e) {
            ErrorLogger.logException("generateOrderReport", e, OrderReport3.class.getSimpleName());
        }
		
		if (sb != null) {
			documentBody = sb.toString();
		}
				
		return documentBody;
	}
	
	/**
	 * Per-line data read by generateItemTrnDetails. As a non-static inner class, it needs an
	 * enclosing OrderReport3 instance to be created.
	 */
	public class OrderItem {

		public String getItemCode() {
			return itemCode;
		}

		public double getGrossAmount() {
			return grossAmount;
		}
		
		public double getCsdTax() {
			return csdTax;
		}
		
		public double getUnitPrice() {
			return unitPrice;
		}
		
		public double getQuantity() {
			return quantity;
		}
		
		public double getExciseAmount() {
			return exciseAmount;
		}
		
		public double getTaxAmount() {
			return taxAmount;
		}
		
		public double getDiscount() {
			return discount;
		}
		
		public int getFocFlag() {
			return focFlag;
		}
		
		public double getVatAmount() {
			return vatAmount;
		}
		
		public String getDescription() {
			return description;
		}

		public String getRemark() {
			return remark;
		}
		
		public int getLineNumber() {
			return lineNumber;
		}

		/**
		 * Tax, CSD and discount are per unit and multiplied by the truncated quantity; grossAmount
		 * is the whole line; focFlag 1 marks a free line.
		 */
		public int lineNumber;
		public String itemCode;
		public String description;
		public double csdTax;
		public double quantity;
		public double unitPrice;
		public double grossAmount;
		public double discount;
		public int focFlag;
		public double vatAmount;
		public String remark;
		public double exciseAmount;
		public double taxAmount;
		
		public void setRemark(String remark2) {
			remark = remark2;			
		}
		
		public void setQuantity(double qty) {
			quantity = qty;
		}
		
		public void setExciseAmount(double d) {
			exciseAmount = d;
		}
		
		public void setTaxAmount(double d) {
			taxAmount = d;
		}

		public void setCsdTax(double csdTax2) {
			csdTax = csdTax2;
		}

		public void setVatAmount(double vatAmount2) {
			vatAmount = vatAmount2;
		}

		public void setGrossAmount(double grossAmount2) {
			grossAmount = grossAmount2;
		}

		public void setFocFlag(int focFlag2) {
			focFlag = focFlag2;
		}

		public void setPlaceholder(double placeholder2) {
		}

		public void setDescription(String description2) {
			description = description2;
		}

		public void setUnitPrice(double unitPrice2) {
			unitPrice = unitPrice2;
		}

		public void setDiscount(double discount2) {
			discount = discount2;
		}

		public void setItemCode(String itemCode2) {
			itemCode = itemCode2;			
		}
		
		public void setLineNumber(int d) {
			lineNumber = d;
		}
	}
		
}
