/*
 * Formats an order receipt as fixed-width plain text, 64 characters wide with CRLF line ends, from
 * a list of order items and a map of header values. generateReport is the entry point:
 * generateOrderHeader copies header values into fields, calls computeTotals and
 * queryPromotionAmounts, then prints the totals block and column headings. generateOrderDetails
 * then appends one row per item through buildItemDetails, a summary line and a stored footer. The
 * steps share their results through instance fields, and several sums (itemsSubtotal,
 * volumeDiscount) are added to without being cleared, so a second report on the same instance
 * starts from the first report's sums. Each step catches its own exceptions, logs them, and
 * returns the text built so far.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
* This class is used to generate the Order Receipt report
*/
public class OrderReport {

	/**
	 * One order line as the report reads it. Price and quantity give the Disc column, lineTotal
	 * gives the Amount column, netPrice gives the Price column when tax is included, and the item
	 * code is printed and summed in the summary. Being a non-static inner class, it can only be
	 * created through an OrderReport instance, as report.new OrderItem().
	 */
	public class OrderItem{
		public String description;
		public String itemCode;
		public String name;
		public double quantity;
		public double price;
		public double netPrice;
		public double cost;
		public double lineTotal;
		public int itemType;
		public int priceType;
		
		public String getItemCode() {
			return itemCode;
		}
		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}
		public int getPriceType() {
			return priceType;
		}		
		public void setPriceType(int priceType) {
			this.priceType = priceType;
		}	
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public double getCost() {
			return cost;
		}
		
		public void setCost(double cost) {
			this.cost = cost;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public void setRemarks(String remarks) {
		}
		
		public void setDiscount(double discount) {
		}
		
		public void setBonus(double bonus) {
		}
		
		public double getNetPrice() {
			return netPrice;
		}
		
		public void setNetPrice(double netPrice) {
			this.netPrice = netPrice;
		}
		
		public double getQuantity() {
			return quantity;
		}
		
		public void setQuantity(double quantity) {
			this.quantity = quantity;
		}
		
		public double getPrice() {
			return price;
		}
		
		public void setPrice(double price) {
			this.price = price;
		}
		
		public void setTax(double tax) {
		}
		
		public void setRebate(double rebate) {
		}
		
		public double getLineTotal() {
			return lineTotal;
		}
		
		public void setLineTotal(double lineTotal) {
			this.lineTotal = lineTotal;
		}
		
		public int getItemType() {
			return itemType;
		}
		
		public void setItemType(int itemType) {
			this.itemType = itemType;
		}
	}
	
	public Context context = null;
		
	/**
	 * Every printed line ends with carriage return plus line feed, whatever the platform's own
	 * separator is.
	 */
	public String lineSeparator = "\r\n";
	
	/**
	 * itemAmount, lineAmount and itemType are per-item scratch values, overwritten for each item
	 * by computeTotals and again by buildItemDetails.
	 */
	public double itemAmount;
	public double lineAmount;
	public int itemType;
	public String currentDescription;
	/**
	 * Filled from the NetOffAmount header value in generateOrderHeader, before computeTotals
	 * subtracts it when deriving vatableSale.
	 */
	public double netOffAmount = 0;
	/**
	 * Printed as the MI Number line of the header.
	 */
	public String presoldOrderPrefix = "";
	
	//Order Amount
	public double unitPrice;
	/**
	 * computeTotals adds every item amount here, but buildItemDetails resets it to 0 and sums it
	 * again, so the printed summary uses the second sum.
	 */
	public double runningTotal;
	public double lastAdjustment;
	public double remainingBalance;	
	public double grossInvoice;
	public double invoiceTotal;
	public double offsetTotal;
	/**
	 * Sum of price times quantity over all items, built up by computeTotals. It is never reset, so
	 * it keeps growing if computeTotals runs again on this instance.
	 */
	public double itemsSubtotal = 0;
	public double grossInvoiceAmount;
	public double grossTotal;
	public double adjustedTotal;
	public double promoDeduction;
	public double dtPromotionAmount;
	public double pendingBalance;
	/**
	 * debitSales, otherItemSales and creditSales come from the header map and must be set before
	 * computeTotals runs, because vatableSale is derived from them.
	 */
	public double debitSales = 0;
	public double otherItemSales = 0;
	public double creditSales = 0;
	/**
	 * Both are set by computeTotals. vatAmount is vatableSale times the customer tax percentage,
	 * and is 0 when that percentage is not looked up.
	 */
	public double vatableSale;
	public double vatAmount;
	
	/**
	 * Sum of the promotion amounts found by queryPromotionAmounts, taxed when the promo tax flag
	 * is 1. It is only ever added to.
	 */
	public double volumeDiscount = 0;
	/**
	 * Copied unchanged from BalanceDueAmount and printed in both the header block and the item
	 * summary.
	 */
	public double invoiceAfterDiscounts = 0;
	
	/**
	 * Collects each row's item code in order. sumStockQuantities later sums these codes into the
	 * summary line.
	 */
	public ArrayList<String> itemCodes;
	public String currentItemCode;

	public OrderReport(){
		
	}
	
	/**
	 * Generates the entire order receipt report
	 * @param context
	 * @param itemInfoList
	 * @param headerInfo
	 * @param documentType
	 * @return order report
	 */
	public String generateReport(Context context,ArrayList<OrderItem> itemInfoList, Map<String, String> headerInfo, int documentType) {
		StringBuilder reportString = null;
		try{
			this.context = context;
			// The header must come first. It runs computeTotals, which fills itemsSubtotal, and
			// the details summary line prints that value.
			reportString = new StringBuilder();
			
			/******* Order Header *******/
			reportString = this.generateOrderHeader(reportString, headerInfo, documentType, itemInfoList.size(),itemInfoList);
			
			/*************************************** Order Details *********************************************/
			reportString = this.generateOrderDetails(reportString, itemInfoList, headerInfo);
			
		}catch(Exception ex){
			// On any exception the log gets the message and the caller still gets whatever text
			// was appended before the failure.
			ErrorLogger.e("generateOrderReport", ex, OrderReport.class.getSimpleName());
		}
		return reportString.toString();
	}
	
	/**
	 * Generates the header portion of the report
	 * @param reportString
	 * @param headerInfo
	 * @param documentType
	 * @param totalSKU
	 * @param itemInfoList
	 * @return reportString
	 */
	@SuppressLint("DefaultLocale")
	public final StringBuilder generateOrderHeader(StringBuilder reportString,Map<String, String> headerInfo,int documentType, int totalSKU,ArrayList<OrderItem> itemInfoList){
		try{
			
			// The customer code, name and address come from CustomerInfo, not from the header map.
			String customerName = CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName();
			String docPrefix= headerInfo.get("DocumentPrefix");
			int docNo = AppUtils.toInt(headerInfo.get("DocumentNumber"));
			String orderDate = "";
			String inventoryName = "";
			String deliveryDate = "";
			String deliveryRoute = "";
			String dsdNumber = "";
			int paymentType = 0;
			int divisionID = 0;
			// promoDeduction is cleared here and nothing in this code sets it again. So
			// grossInvoiceAmount equals itemsSubtotal, and the summary Amount equals runningTotal.
			promoDeduction= 0.0;
			offsetTotal = 0.0;

			// The order date is the device's current time when the report is built, formatted like
			// 25/12/2023 3:05 PM.
			orderDate = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
			divisionID = AppUtils.toInt(headerInfo.get("DivisionID"));
			inventoryName = CategoryQueries.getInventoryName(context,divisionID);
			paymentType = AppUtils.toInt(headerInfo.get("PaymentType"));
			deliveryDate = headerInfo.get("OrderDeliveryDate");
			deliveryRoute = headerInfo.get("OrderDeliveryRoute");
			dsdNumber = headerInfo.get("DSDNumber");
			// netOffAmount, and the sales totals read below, are consumed by computeTotals, so
			// these reads have to stay before that call.
			netOffAmount = AppUtils.toDouble(headerInfo.get("NetOffAmount"));
			presoldOrderPrefix = headerInfo.get("PresoldOrderPrefix");
			// The header map can hold the literal text "null", which is printed as a blank MI
			// Number. A missing key gives a real null, which is printed as a blank MI Number too.
			if(presoldOrderPrefix == null || presoldOrderPrefix.equals("null")){
				presoldOrderPrefix="";
			}
			debitSales = AppUtils.toDouble(headerInfo.get("TotalDebitSales"));
			otherItemSales = AppUtils.toDouble(headerInfo.get("TotalOtherItems"));
			creditSales = AppUtils.toDouble(headerInfo.get("TotalCreditSales"));
			double totalOtherIndDiscountPromotion = AppUtils.toDouble(headerInfo.get("ONIPromotionAmount"));
			dtPromotionAmount = AppUtils.toDouble(headerInfo.get("DTPromotionAmount"));
			String visitKey = headerInfo.get("VisitKey");
			String routeKey = headerInfo.get("RouteKey");
			docPrefix= headerInfo.get("DocumentPrefix");
			docNo = AppUtils.toInt(headerInfo.get("DocumentNumber"));
			// The header tax is parsed as a whole-number percentage and is used only to tax
			// promotion amounts.
			int headerTax = AppUtils.toInt(headerInfo.get("HeaderLevelTax"));
			invoiceAfterDiscounts = AppUtils.toDouble(headerInfo.get("BalanceDueAmount"));
			
			// Runs after the sales fields are filled and before any totals line is printed.
			// grossInvoiceAmount, itemsSubtotal, vatableSale and vatAmount are all set here.
			this.computeTotals(itemInfoList, headerInfo.get("CustomerID"));
			// Promotions of type 5 and 6 recorded for this route, visit and document.
			ArrayList<HashMap<String, String>> promoAmountList =  this.queryPromotionAmounts(context, routeKey, visitKey, docPrefix, docNo);
			if(promoAmountList.size() > 0){
				for (int promo = 0; promo < promoAmountList.size(); promo++) {
					double promoAmount = AppUtils.toDouble(promoAmountList.get(promo).get("PromotionAmount"));
					// With the promo tax flag at 1 and a header tax of 12, a promotion of 100
					// counts as 100 + 100*12/100 = 112.
					if(AppSettings.getPromoTaxFlag() == 1){
						promoAmount += (promoAmount*headerTax)/100;
					}
					// Added onto the field's current value, which starts at 0 only on a new
					// instance.
					volumeDiscount +=promoAmount;
				}
			}
		
			reportString.append(lineSeparator);
			// Each label is padded right and each value padded left, with widths chosen so most
			// lines total 64 characters.
			reportString.append(AppUtils.repeat("*", 64) + lineSeparator);
			reportString.append(AppUtils.pad("Salesman Name: ", 15, 'R') + AppUtils.pad(SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName(), 40, 'R') + lineSeparator);
			reportString.append(AppUtils.pad("Order No: ", 12, 'R')  + AppUtils.pad(docPrefix+docNo, 40, 'R') + lineSeparator);
			reportString.append(AppUtils.pad("Cust. Name: ", 14, 'R') + AppUtils.pad(customerName, 45, 'R') + lineSeparator);
			reportString.append(AppUtils.pad("Add : ", 7, 'R') + AppUtils.pad(CustomerInfo.getAddress(), 50, 'R') + lineSeparator);
			reportString.append(AppUtils.pad("Order Date: " + orderDate, 45, 'R') + lineSeparator);
			reportString.append(AppUtils.pad("Gross Invoice Amount: ", 22,  'R') + AppUtils.pad(AppUtils.formatCurrency(CurrencySettings.getDecimalPlaces(),grossInvoiceAmount), 42, 'L') + lineSeparator);
			// Line Discount is itemsSubtotal minus the DT promotion amount; for example, 1000 - 50
			// prints as 950.00.
			reportString.append(AppUtils.pad("Line Discount: ", 15, 'R') + AppUtils.pad(String.format("%,.02f", itemsSubtotal-dtPromotionAmount), 49, 'L') + lineSeparator);
			reportString.append(AppUtils.pad("DT Discount: ", 12,  'R') + AppUtils.pad(AppUtils.formatDiscount(dtPromotionAmount, false), 52, 'L') + lineSeparator);
			reportString.append(AppUtils.pad("Volume and SET/BASKET discounts: ",35,'R') + AppUtils.pad(AppUtils.formatDiscount(volumeDiscount, false), 29, 'L') + lineSeparator);		
			reportString.append(AppUtils.pad("Invoice Amount After Discounts: ", 32 ,'R') + AppUtils.pad(String.format("%,.02f",invoiceAfterDiscounts), 32, 'L') + lineSeparator);
			reportString.append(AppUtils.pad("Vatable Sale: ", 15,  'R') + AppUtils.pad(String.format("%,.02f",vatableSale), 49, 'L') + lineSeparator);
			reportString.append(AppUtils.pad("12% Vat: ", 10,  'R') + AppUtils.pad(String.format("%,.02f",vatAmount), 54, 'L') + lineSeparator);
			reportString.append(AppUtils.pad("MI Number: ", 13,  'R') + AppUtils.pad(this.presoldOrderPrefix, 51, 'L') + lineSeparator);
			// totalSKU is the number of item rows, so two rows with the same item code count as
			// two.
			reportString.append(AppUtils.pad("Total SKU: ", 13,  'R') + AppUtils.pad(String.valueOf(totalSKU), 51, 'L') + lineSeparator);
			reportString.append(lineSeparator);
			reportString.append(AppUtils.pad("Cus Sign:", 9, 'R') + AppUtils.repeat("_", 55) + lineSeparator);
			reportString.append(lineSeparator);
			reportString.append(AppUtils.pad("Salesman Sign:", 14, 'R') + AppUtils.repeat("_", 50) + lineSeparator);
			reportString.append(lineSeparator);
			reportString.append(AppUtils.repeat("*", 64) + lineSeparator);
			reportString.append(lineSeparator);

			// The column widths 28+2+7+8+1+7+1+10 add up to the 64-character rule lines. Each
			// detail row reuses these widths.
			reportString.append(AppUtils.pad("Description",28,'R')+ AppUtils.spaces(2) + AppUtils.pad("Qty",7,'R') + AppUtils.pad("Price", 8, 'L') + AppUtils.spaces(1) + AppUtils.pad("Disc", 7, 'L') + AppUtils.spaces(1) + AppUtils.pad("Amount", 10, 'L') + lineSeparator);
				
			reportString.append(AppUtils.repeat("-", 64) + lineSeparator);
						
		
		}catch(Exception ex){
			// A failure part way through leaves the header partly written, and the details are
			// still appended after it.
			ErrorLogger.e("generateOrderHeader", ex, OrderReport.class.getSimpleName());
		}
		return reportString;
	}

	/**
	 * Generates the Details portion of the order report
	 * @param reportString
	 * @param itemInfoList
	 * @param headerInfo
	 * @return report string with details
	 */
	public final StringBuilder generateOrderDetails(StringBuilder reportString,ArrayList<OrderItem> itemInfoList,Map<String, String>headerInfo){
		try{
			// The customer ID is passed on so buildItemDetails can look up that customer's tax
			// percentage.
			String customerId= headerInfo.get("CustomerID");
			//Item Details
			reportString.append(this.buildItemDetails(itemInfoList,customerId));
			
			double netOffAmount = AppUtils.round(AppUtils.toDouble(headerInfo.get("NetOffAmount")), CurrencySettings.getDecimalPlaces());
			double balanceDueAmount = AppUtils.toDouble(headerInfo.get("BalanceDueAmount"));
			if(balanceDueAmount < 0){
				netOffAmount = netOffAmount*-1;
			}
			
			double grandTotalAmount = AppUtils.round(AppUtils.toDouble(headerInfo.get("BalanceDueAmount"))+netOffAmount, CurrencySettings.getDecimalPlaces());
			double totalDeductionAmount = grandTotalAmount - netOffAmount;
			totalDeductionAmount = AppUtils.round(totalDeductionAmount, CurrencySettings.getDecimalPlaces());
			
			reportString.append(lineSeparator);

			// The footer text is read from stored data through CategoryQueries. The extra blank
			// lines leave feed space after the receipt.
			reportString.append(CategoryQueries.getReportFooter(context) + lineSeparator + lineSeparator + lineSeparator);
		}catch(Exception ex){
			ErrorLogger.e("generateOrderDetails", ex, OrderReport.class.getSimpleName());
		}
		return reportString;
	}

	/**
	 * Builds the Item details for the entire order report
	 * @param itemInfoList
	 * @param customerID
	 * @return string with entire item details
	 */
	public final String buildItemDetails(ArrayList<OrderItem> itemInfoList, String customerID){
		String itemDetailString=null;
		try{
			// The code list and runningTotal are reset here, so each call rebuilds both from the
			// item list alone.
			itemCodes = new ArrayList<String>();
			runningTotal = 0;
			itemDetailString="";
			double taxPercentage = 0;
			// The tax percentage stays 0 unless both flags are 1, so the include-tax branches
			// below then add nothing.
			if(AppSettings.getIncludeTaxFlag() == 1 && CustomerInfo.getTaxApplicable() == 1){
				TaxSettings taxSettings =  new TaxSettings(context);
				taxPercentage = taxSettings.customerTaxPercentage(customerID);
			}
			double totalVolumeAmount = 0;
			int firstItemDone = 0;
			for(int orderItemSize = 0; orderItemSize < itemInfoList.size(); orderItemSize++){
				OrderItem orderItemObj = itemInfoList.get(orderItemSize);	
				itemType = orderItemObj.getItemType();
				orderItemObj.getName();
				// The description is cut to 25 characters so that the row number, a space and the
				// text fit the 28-character column for row numbers up to two digits. Math.min
				// keeps shorter descriptions whole.
				currentDescription = orderItemObj.getDescription().substring(0, Math.min(orderItemObj.getDescription().length(), 25));
				currentItemCode = orderItemObj.getItemCode();
				itemCodes.add(currentItemCode);
				if(AppSettings.getIncludeTaxFlag() == 1){
					// With price 50, tax 12 and quantity 3, unitPrice becomes 56 and lineAmount
					// becomes 168.
					unitPrice = orderItemObj.getPrice() + ((orderItemObj.getPrice()*taxPercentage)/100);
					lineAmount = unitPrice * orderItemObj.getQuantity();
				}else{
					unitPrice = orderItemObj.getPrice();
					lineAmount = unitPrice * orderItemObj.getQuantity();
				}
				
				// A priceType of 1 prints the Price column as 0.00, because the taxed price is
				// derived from remainingBalance.
				if (orderItemObj.getPriceType() == 1) {
					remainingBalance = unitPrice = 0;
				}else{
					remainingBalance = orderItemObj.getNetPrice();
					// unitPrice is replaced by the rounded untaxed price. The non-tax branch below
					// subtracts this value from remainingBalance.
					unitPrice = AppUtils.round(orderItemObj.getPrice(), CurrencySettings.getDecimalPlaces());
				}

				orderItemObj.getCost();
				if(AppSettings.getIncludeTaxFlag() == 1){
					// The Amount column is lineTotal grossed up by the tax percentage: 200 at 12
					// percent gives 224.
					itemAmount = orderItemObj.getLineTotal()+(orderItemObj.getLineTotal()*taxPercentage)/100;	
					itemAmount = AppUtils.round(itemAmount, CurrencySettings.getDecimalPlaces());
				}else{
					itemAmount = orderItemObj.getLineTotal();
					itemAmount = AppUtils.round(itemAmount, CurrencySettings.getDecimalPlaces());
				}
				// The total is rounded after every item, so it matches the sum of the rounded
				// amounts printed in the rows.
				runningTotal += itemAmount;
				runningTotal = AppUtils.round(runningTotal, CurrencySettings.getDecimalPlaces());
				if(itemType == 5){
					totalVolumeAmount += itemAmount;
					totalVolumeAmount = AppUtils.round(totalVolumeAmount, CurrencySettings.getDecimalPlaces());
				}
				if(firstItemDone == 0){
					firstItemDone = 1;
				}
				
				int itemIndex = orderItemSize+1;
				// Rows are numbered from 1 in list order.
				itemDetailString = itemDetailString + AppUtils.pad(itemIndex+" "+currentDescription, 28,'R')+ AppUtils.spaces(2) ;
							
				// The 7-character column after the description holds the item code.
				itemDetailString = itemDetailString + AppUtils.pad(currentItemCode, 7,'R');

				if(AppSettings.getIncludeTaxFlag() == 1){
					// The Price column shows netPrice with tax, for example 50 at 12 percent gives
					// 56.00.
					double withTax = remainingBalance + ((remainingBalance*taxPercentage)/100);
					withTax = AppUtils.round(withTax, CurrencySettings.getDecimalPlaces());
					itemDetailString = itemDetailString + AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(),withTax), 8,'L')+ AppUtils.spaces(1);
						
					itemDetailString = itemDetailString + AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(),lineAmount), 7,'L')+ AppUtils.spaces(1);
						
					itemDetailString = itemDetailString + AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(),itemAmount), 10,'L')+ lineSeparator;
				}else{
						remainingBalance -= unitPrice;
						remainingBalance = AppUtils.round(remainingBalance, CurrencySettings.getDecimalPlaces());
						// Without included tax, the Price column always prints a zero amount.
						itemDetailString = itemDetailString + AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(),0.0), 8,'L')+ AppUtils.spaces(1);
						
						itemDetailString = itemDetailString + AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(),lineAmount), 7,'L')+ AppUtils.spaces(1);
						
						itemDetailString = itemDetailString + AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(),itemAmount), 10,'L')+ lineSeparator;
				}
				
				// Add the adjustment to the running total after the last item
				if (orderItemSize == itemInfoList.size()-1 && lastAdjustment > 0) {
					// lastAdjustment defaults to 0, so nothing is added unless a caller sets that
					// field beforehand.
					runningTotal += lastAdjustment;
					runningTotal = AppUtils.round(runningTotal, CurrencySettings.getDecimalPlaces());
				}
			}
			itemDetailString = itemDetailString + AppUtils.repeat("-", 64) + lineSeparator;
			
			// The summary shows the summed item codes, itemsSubtotal as computed in the header
			// step (0 on a new instance if the header never ran), and runningTotal less
			// promoDeduction.
			itemDetailString = itemDetailString + AppUtils.pad("Summary:", 8,'R')+ AppUtils.pad(sumStockQuantities(itemCodes),28,'L')+ AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(),itemsSubtotal), 17,'L') + AppUtils.pad(AppUtils.formatAmount(CurrencySettings.getDecimalPlaces(),runningTotal-promoDeduction), 11,'L') + lineSeparator + lineSeparator;
			
			itemDetailString = itemDetailString + AppUtils.pad("Volume and SET/BASKET discounts: ",35,'R') + AppUtils.pad(AppUtils.formatDiscount(volumeDiscount, false), 29,'L') + lineSeparator;
			itemDetailString = itemDetailString + AppUtils.pad("Invoice Amount After Discounts: ",32,'R') + AppUtils.pad(String.format("%,.02f",invoiceAfterDiscounts), 32,'L')  + lineSeparator;
			itemDetailString = itemDetailString + AppUtils.repeat("-", 64) + lineSeparator;
			
			pendingBalance =  AppUtils.round(invoiceTotal-offsetTotal, CurrencySettings.getDecimalPlaces());
			
			adjustedTotal = AppUtils.round((grossInvoice-promoDeduction), CurrencySettings.getDecimalPlaces());	
				
		}catch(Exception ex){
			ErrorLogger.e("generateItemTrnDetails", ex, OrderReport.class.getSimpleName());
		}
		
		return itemDetailString;
	}
	
	/** 
	 * Calculates the total quantity in the correct format
	 *  
	 * @param stockList
	 * @return the quantities summed per "/" separated part
	 */
	public final String sumStockQuantities (ArrayList<String> stockList){
		// An empty list leaves the result as an empty string, because no column is ever summed.
		String stockTotal = "";
		try {
			ArrayList<String[]> listOfStock = new ArrayList<String[]>();
		
			// The first pass finds the largest number of slash-separated parts, so every entry can
			// be aligned to that count.
			int highestStockFormat = 0;
			for (int val = 0; val < stockList.size(); val++) {
				String[] newStockFormat = stockList.get(val).split("/");
				if (newStockFormat.length > highestStockFormat) {
					highestStockFormat = newStockFormat.length;
				}
			}
			
			for (int val = 0; val < stockList.size(); val++) {
				String[] newStockFormat = stockList.get(val).split("/");
				int x = 0;
				// Missing leading parts become "0", which right-aligns the parts. With "2/3" and
				// "1/4/5", "2/3" becomes 0, 2, 3.
				String[] newStock = new String[highestStockFormat];
				// Shorter formats are padded with leading zeros
				if (newStockFormat.length < highestStockFormat) {
					for (int inc = 0; inc < (highestStockFormat-newStockFormat.length);
							inc++) {
						newStock[x] = "0";
						x++;
					}
				}
				for (int inc = 0; inc < newStockFormat.length; inc++) {
					newStock[x] = newStockFormat[inc];
					x++;
				}
				listOfStock.add(newStock);
			}
			
			// Each position is summed across all entries and the sums are joined with "/". The
			// example above gives 1/6/8.
			for (int t = 0; t < highestStockFormat; t++) {
				int holder = 0;
				for (int k = 0; k < listOfStock.size(); k++) {
					holder = holder + AppUtils.toInt
							((listOfStock.get(k)[t]));
				}
				if (t == 0) {
					stockTotal = String.valueOf(holder);
				}
				else {
					stockTotal = stockTotal + "/" + holder;
				}
			}
		} catch (Exception e){
			ErrorLogger.e("calculateStockTotalQty", e, OrderReport.class
				.getSimpleName());
		}
		return stockTotal;
	}

	/**
	 * Sums the items into itemsSubtotal and runningTotal, then derives the gross amounts and the
	 * VAT figures from the header sales fields. Tax is applied only when both the include-tax flag
	 * and the customer's tax flag are 1.
	 */
	public void computeTotals(ArrayList<OrderItem> itemInfoList, String customerID) {
		double taxPercentage=0;
		if (AppSettings.getIncludeTaxFlag()==1) {
			if (CustomerInfo.getTaxApplicable()==1) {
				TaxSettings taxSettings= new TaxSettings(context);
				taxPercentage=taxSettings.customerTaxPercentage(customerID);
			}
		}
		
		for (int i = 0; i < itemInfoList.size(); i++) {
			OrderItem orderItemObj = itemInfoList.get(i);
			
			if(AppSettings.getIncludeTaxFlag() == 1){
				double taxedPrice = orderItemObj.getPrice() + ((orderItemObj.getPrice()*taxPercentage)/100);
				lineAmount = taxedPrice * orderItemObj.getQuantity();
			}else{
				lineAmount = orderItemObj.getPrice() * orderItemObj.getQuantity();
			}
			
			// Added onto the existing field value, with no reset at the start of this method.
			itemsSubtotal += lineAmount;
			
			if(AppSettings.getIncludeTaxFlag() == 1){
				itemAmount = orderItemObj.getLineTotal()+(orderItemObj.getLineTotal()*taxPercentage)/100;
			}else{
				itemAmount = orderItemObj.getLineTotal();
			}
			runningTotal += itemAmount;
		}
		// With debit 1000, other items 200, credit 100 and net-off 50, the vatable sale is 1200 -
		// 150 = 1050.
		vatableSale = (debitSales+otherItemSales)-(creditSales+netOffAmount);
		grossTotal = itemsSubtotal+netOffAmount;
		grossInvoiceAmount = AppUtils.round(itemsSubtotal-promoDeduction, CurrencySettings.getDecimalPlaces());
		grossTotal = AppUtils.round(grossTotal, CurrencySettings.getDecimalPlaces());
		AppUtils.round(runningTotal-promoDeduction, CurrencySettings.getDecimalPlaces());
		// VAT is computed before vatableSale itself is rounded. With 1050 at 12 percent it is
		// 126.00, and with no tax lookup it is 0.
		vatAmount = AppUtils.round((vatableSale * taxPercentage) / 100, CurrencySettings.getDecimalPlaces());
		vatableSale =  AppUtils.round(vatableSale, CurrencySettings.getDecimalPlaces());

	}
	
	/**
	 * Returns one map per matching row, each holding only PromotionAmount as text. The list is
	 * empty when nothing matches or when an exception occurs.
	 */
	public final ArrayList<HashMap<String, String>> queryPromotionAmounts(Context context, String routeKey, String visitKey, String docPrefix, int docNo){
		ArrayList<HashMap<String,String>> contents = new ArrayList<HashMap<String,String>>();
		try{
			// The application object must be XnappPreSalesMain to reach its dbHelper. Any other
			// type throws, which is logged, and an empty list is returned.
			XnappPreSalesMain mApp = ((XnappPreSalesMain) context.getApplicationContext());
			
			// The document number is written into the SQL text as an int, while the route key,
			// visit key and prefix are bound as parameters.
			String query = "SELECT A.PromotionAmount "+
					"FROM RtPromoDetail AS A "+
					"INNER JOIN RtPromotionControl AS B "+
					"ON A.PromotionPlanNumber = B.PromotionPlanNumber "+
					" WHERE A.RouteKey = ? AND A.VisitKey = ?" +
					 "  AND A.PromotionTypeCode in(5,6) AND A.TransactionKey IN(SELECT TransactionKey FROM RtCstTrnHeader WHERE DocumentPrefix = ? AND DocumentNumber = "+docNo+") ";
			
			if(query != null && !(query.equals(""))){
				// String.valueOf on a null key yields the text "null", so a missing key is bound
				// as that literal and matches no real key.
				Cursor cur = mApp.dbHelper.rawQuery(query, new String[]{String.valueOf(routeKey), String.valueOf(visitKey), String.valueOf(docPrefix)});
				
				if(cur != null){
					if(cur.moveToFirst()){
						do{
							HashMap<String,String> item = new HashMap<String, String>();
							item.put("PromotionAmount", cur.getString(cur.getColumnIndex("PromotionAmount")));
							contents.add(item);
						}while(cur.moveToNext());
					}
					// The cursor is closed only after all rows have been copied out. An exception
					// before this point skips the close.
					cur.close();
				}
			}
			
		} catch (Exception ex){
			// The error is logged under the tag "DbCommon", and any rows already copied are still
			// returned.
			ErrorLogger.e("getPromotionDetails", ex, "DbCommon");
		}
		return contents;
	}
}
