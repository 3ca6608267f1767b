/*
 * Builds a paged, fixed-width price list: for each item it works out the price in a chosen unit,
 * scales it by a price factor, adds tax and prints it with 1%, 2% and 3% discounted columns.
 * printPriceList stores the factor and unit code, then buildPreOrderBody calls buildFullReport.
 * That method counts the lines, works out the page count and, for each page, appends
 * buildTopHeader and getReportDetails. Index and itemNumber carry the position from one page to
 * the next, and onePageReport turns on the 40-line page limit. The finished text is saved to a
 * file and returned.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnappsales.ulth.R;

import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.TaxSettings;
import order.OrderData;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.io.File;
import java.util.ArrayList;

/** @noinspection ALL*/

public class PriceListReport {
	public Context context = null;
	public String newLine = "\r\n";
	/**
	 * Printed serial number. It increases for every item, printed or not, and carries across
	 * pages.
	 */
	public int itemNumber = 1;
	// next item to print, carried over to the following page
	public int Index = 0;
	
	/**
	 * When true, getReportDetails stops a page after 40 counted lines; buildFullReport sets it
	 * only when the list needs more than 40.
	 */
	public boolean onePageReport = false;
	
		
	/**
	 * Ceiling of lines over 40: 85 lines give 2 pages with 5 lines left over, so 3 pages; 0 lines
	 * give 0 pages.
	 */
	public final int getPageCount(int linesCnt){
		int pages = 0;
		try{			
			pages = linesCnt / 40;
			if(linesCnt % 40 > 0 ){
				pages++;
			}
		} catch (Exception e) {
			ErrorLogger.logException("getPageCount", e, PriceListReport.class.getSimpleName());
		}
		return pages;
	}
	
	/**
	 * Builds one page: a column heading, then items from Index onward. It returns when a page
	 * limit is hit, with Index left at the first item that did not fit.
	 */
	public final StringBuilder getReportDetails(ArrayList<OrderData.OrderItem> itemList) {
		StringBuilder sb = null;
		String itemCode = null;
		try {
			
			sb = new StringBuilder();
			
			sb.append(AppUtils.repeat("-", 84));
			sb.append(newLine);
			sb.append(AppUtils.pad(context.getString(R.string.LblText_No), 3, 'R'));
			sb.append(AppUtils.blankSpaces(1));
			sb.append(AppUtils.pad(context.getString(R.string.LblText_Itemcode), 9, 'R'));
			sb.append(AppUtils.blankSpaces(1));
			sb.append(AppUtils.pad(context.getString(R.string.LblText_ItemDescription), 25, 'R'));
			sb.append(AppUtils.blankSpaces(1));
			sb.append(AppUtils.pad(context.getString(R.string.LblText_ZeroVoldisc), 10, 'R'));
			sb.append(AppUtils.blankSpaces(1));
			sb.append(AppUtils.pad(context.getString(R.string.LblText_OneVoldisc), 10, 'R'));
			sb.append(AppUtils.blankSpaces(1));
			sb.append(AppUtils.pad(context.getString(R.string.LblText_TwoVoldisc), 10, 'R'));
			sb.append(AppUtils.blankSpaces(1));
			sb.append(AppUtils.pad(context.getString(R.string.LblText_ThreeVoldisc), 10, 'R'));
			sb.append(newLine);
			sb.append(AppUtils.repeat("-", 84));
			sb.append(newLine);
			
			
		    String description = "";
		    String price1 = "";
		    String price2 = "";
		    String price3 = "";
		    String price4 = "";
		    double unitPrice = 0;
		    // lines printed on this page, promotion lines included
		    int count = 0;
		   
			for (int i = Index; i < itemList.size(); i++) {
				
				
				 // The counter goes up before the check, so the 41st item triggers the return
				 // before Index advances; that item opens the next page.
				 count++;
				if(onePageReport){					
					if(count > 40){
						return sb;
					}					
				}
				
				Index++;
				
				 OrderData.OrderItem orderItem = itemList.get(i);
				 itemCode = orderItem.getItemCode();
			  		  
			     ArrayList<OrderData.ItemUnit> units = orderItem.getUnitList();
			     double factor = 1;
			     unitPrice = 0;
			     
			     // With no explicit factor, the unit code comes from AppSettings, replacing the
			     // one passed in.
			     if(priceFactor == -1) {
				     calcUnitCode = AppSettings.getPriceUnitCode();
	  	    	}
			     
			     for(int u=0; u< units.size(); u++){				     
				    // Only a unit whose code matches, ignoring case, sets the price; with no match
				    // the price stays 0, and with several matches the last one wins.
				    if(calcUnitCode.equalsIgnoreCase(units.get(u).getUnitCode())){				    
					    // Price 10 with discount 1 and a conversion-to-base ratio of 12 gives 9
					    // times 12, which is 108.
					    factor = units.get(u).getConversionQty() / units.get(u).getBaseQty();
					    unitPrice = (orderItem.getPrice() - orderItem.getDiscountAmount());
					    unitPrice *= factor;
				    }
			    } 
			    
			     if(priceFactor == -1){
			      unitPrice  *= AppSettings.getPriceFactor();
			     } else {
			      unitPrice  *= priceFactor;
			     }
			     
			     double totalPrice = unitPrice;
				 // At a 15% tax rate, 108 becomes 124.20, which is the first price column.
				 double taxAmount = (totalPrice * TaxSettings.taxPercent) / 100;
				 totalPrice+= taxAmount;				 
				 price1 = AppUtils.formatPrice(AppUtils.round(totalPrice, CurrencySettings.getDecimalPlaces()), true);
				 
				 // 1%, 2% and 3% volume discounts, each taken from the full price
				 double disc = (totalPrice * 1) / 100;
				 price2  = AppUtils.formatPrice(AppUtils.round(totalPrice - disc, CurrencySettings.getDecimalPlaces()), true);
				 disc = (totalPrice * 2) / 100;
				 price3  = AppUtils.formatPrice(AppUtils.round(totalPrice - disc, CurrencySettings.getDecimalPlaces()), true);
				 disc = (totalPrice * 3) / 100;
				 price4  = AppUtils.formatPrice(AppUtils.round(totalPrice - disc, CurrencySettings.getDecimalPlaces()), true);
				
				// Items of any other status print nothing, yet they still count a line and advance
				// Index and itemNumber, matching getTotalLinesCount.
				if(orderItem.getStatus() == 0) {						
				  
				  //Product Line
				  description = orderItem.getDescription();
				  sb.append(AppUtils.pad(String.valueOf(itemNumber), 3, 'R'));
				  sb.append(AppUtils.blankSpaces(1));
				  sb.append(AppUtils.pad(String.valueOf(itemCode), 9, 'R'));
				  sb.append(AppUtils.blankSpaces(1));
				  sb.append(AppUtils.pad(description, 25, 'R'));
				  sb.append(AppUtils.blankSpaces(1));
				  sb.append(AppUtils.pad(price1, 10, 'L'));
				  sb.append(AppUtils.blankSpaces(1));
				  sb.append(AppUtils.pad(price2, 10, 'L'));
				  sb.append(AppUtils.blankSpaces(1));
				  sb.append(AppUtils.pad(price3, 10, 'L'));
				  sb.append(AppUtils.blankSpaces(1));
				  sb.append(AppUtils.pad(price4, 10, 'L'));
				  sb.append(newLine);					
				  				
				  if(orderItem.getPromoFlag().equals("1")){
					  count++;
					  // A promo id that is not numeric throws and ends this page early. The text
					  // built so far is returned, and Index has already moved past that item.
					  String discPromo = CategoryQueries.getPromotionDescription(context, Integer.parseInt(orderItem.getPromoId()));					
					  sb.append(AppUtils.blankSpaces(14));					
					  sb.append(AppUtils.pad(discPromo,40, 'R'));
					  sb.append(newLine);
				  }
				
				}
				
				itemNumber++;
			}
			
		
		} catch (Exception e) {
			ErrorLogger.logException("getReportDetails", e,
					PriceListReport.class.getSimpleName());
		}
		return sb;
	}
	
	/**
	 * Counts one line per item, plus one for each item of status 0 whose promo flag is "1".
	 */
	public final int getTotalLinesCount(ArrayList<OrderData.OrderItem> itemList){
		int totalLines = 0;
		try {
		    OrderData.OrderItem orderItem = null;		    
		    
			for (int i = 0; i < itemList.size(); i++) {
				totalLines++;
				orderItem = itemList.get(i);			
				if(orderItem.getStatus() == 0 && orderItem.getPromoFlag().equals("1")){
					totalLines++;
				}
			}
		}  catch (Exception e) {
			ErrorLogger.logException("getTotalLinesCount", e,
					PriceListReport.class.getSimpleName());
		}
		
		return totalLines;
	}
	
	/**
	 * Works out the pages and, for each page, appends a header and the next run of items.
	 */
	public final String buildFullReport(ArrayList<OrderData.OrderItem> orderItems){
		
		int numberOfPages = 1;
		StringBuilder sb = null;
		
		try {
			
			sb = new StringBuilder();	
			int pageNo = 0;
			int totalLinesCnt = getTotalLinesCount(orderItems);
			// Up to 40 lines print on one page with no limit.
			if(totalLinesCnt > 40){
				onePageReport = true;
			}
			
			numberOfPages = getPageCount(totalLinesCnt);
			
			// The loop runs at least once, so an empty list still gives one header, numbered page
			// 1 of 0.
			do {
				pageNo++;
				sb.append(buildTopHeader(pageNo, numberOfPages));
				sb.append(getReportDetails(orderItems));
			} while (pageNo < numberOfPages);
			
		} catch (Exception e) {
			ErrorLogger.logException("printFullReport", e,
					PriceListReport.class.getSimpleName());
		}		

		return sb != null ? sb.toString() : null;
	}
	
	/**
	 * Unit code whose conversion scales each price; replaced from AppSettings for each item while
	 * priceFactor is -1.
	 */
	public String calcUnitCode = "";
	/**
	 * -1 means take the factor and unit from AppSettings; any other value multiplies every price.
	 */
	public int priceFactor = -1;
	
	/**
	 * factor -1 takes the price factor and unit code from AppSettings. Any other value is printed
	 * in the header and used together with unitCode. Both are stored before the body is built
	 * because the details and header read them.
	 */
	public String printPriceList(Context context,
			ArrayList<OrderData.OrderItem> orderItems, int factor, String unitCode) {

		this.context = context;
		String printDocumentBody = "";

		try {

			priceFactor = factor;
			calcUnitCode = unitCode;
			
			printDocumentBody = newLine;
			// The body begins with one extra line break.
			printDocumentBody += buildPreOrderBody(orderItems);											
							
			String docuname="PriceListDocument.txt";
			String sdpath=AppConstants.DOCUMENT_DIR+"/" + docuname;			 
			File file = new File(sdpath); 
			// Any earlier file with this name is deleted before the new body is saved; the body is
			// returned even if saving fails.
			if(file.exists()) {
			 		file.delete();
			 		ErrorLogger.logInfo("Already existing File Deleted "+file.getName(), PriceListReport.class.getName());
			 	}			 
			AppUtils.saveToFile(printDocumentBody, docuname);
		} catch (Exception e) {
			ErrorLogger.logException("printPriceList", e,
					PriceListReport.class.getSimpleName());
		}
		
		return printDocumentBody;
	}
	
	/**
	 * Wraps the full report with three trailing line breaks; returns null only if the builder was
	 * never created.
	 */
	public final String buildPreOrderBody(ArrayList<OrderData.OrderItem> orderItems) {
        
		String documentBody = null;
		StringBuilder sb = null;
		
		try {
			sb = new StringBuilder();	
			sb.append(buildFullReport(orderItems));									
			sb.append(newLine);	
			sb.append(newLine);	
			sb.append(newLine);
            
		} catch (Exception e) {
            ErrorLogger.logException("printPreOrderDocumentBody", e, PriceListReport.class.getSimpleName());
        }
		
		if (sb != null) {
			documentBody = sb.toString();
		}
		
		return documentBody;
	}
	
	/**
	 * Page header: title on page 1 only, the factor and unit used for the prices, the customer's
	 * CLS and CAT group names, the page number out of the total, and the date.
	 */
	public final StringBuilder buildTopHeader(int pageNo, int numberOfPages) {
		 StringBuilder sb = null;
			try {
				  
				sb = new StringBuilder();
				// buildFullReport always passes 1 or more, so every page starts with four blank
				// lines.
				if(pageNo > 0) {  
					 sb.append(newLine);
					 sb.append(newLine);
					 sb.append(newLine);
					 sb.append(newLine);
				}
				
				String clsName = CategoryQueries.getCustomerGroupName(context, CustomerInfo.getCustomerId(), String.valueOf(AppSettings.getClsGroupId()));
				String cat = CategoryQueries.getCustomerGroupName(context, CustomerInfo.getCustomerId(), String.valueOf(AppSettings.getCatGroupId()));
			    
				sb.append(AppUtils.repeat(" ", 40));	
				sb.append(pageNo > 1 ? "" : context.getString(R.string.LblText_PriceList));
				sb.append(newLine);	
				sb.append(newLine);
				if(priceFactor !=-1){
					sb.append(AppUtils.pad("* "+context.getString(R.string.LblText_AllCalculations) + " '"+priceFactor + " " + calcUnitCode+"'",80, 'R'));	
					sb.append(newLine);
				} else {
					sb.append(AppUtils.pad("* "+context.getString(R.string.LblText_AllCalculations) + " '"+AppSettings.getPriceFactor() + " " + AppSettings.getPriceUnitCode()+"'",80, 'R'));	
					sb.append(newLine);
				}
				sb.append(AppUtils.pad(context.getString(R.string.LblText_CLS), 13, 'R'));
				sb.append(AppUtils.pad(clsName, 53, 'R'));
				sb.append(context.getString(R.string.LblText_Page));
				sb.append(pageNo);
				sb.append("/");
				sb.append(numberOfPages);
				sb.append(newLine);	
				sb.append(AppUtils.pad(context.getString(R.string.LblText_CAT), 16, 'R'));
				sb.append(AppUtils.pad(cat, 50, 'R'));	
				sb.append(AppUtils.pad(context.getString(R.string.LblText_Date) + " :" + AppUtils.getCurrentDate("dd/MM/yyyy"), 18, 'R'));	
				sb.append(newLine);
				
			} catch (Exception e) {
				ErrorLogger.logException("printTopHeader", e, PriceListReport.class.getSimpleName());
			}
			return sb;
	}

}
