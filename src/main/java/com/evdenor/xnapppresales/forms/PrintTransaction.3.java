package com.evdenor.xnapppresales.forms;

import android.os.Build;

import data.AppSettings;
import app.data.CustomerTaxInfo;
import app.data.RouteInfo;

import model.OrderData;

import report.AltQtyInvoiceReport;
import report.BasicInvoiceReport;
import report.BilingualInvoicePrinter;
import report.BilingualReceiptPrinter;
import report.CompactInvoiceReport;
import report.CompactReceiptReport;
import report.ConversionReceiptReport;
import report.DetailedInvoiceReport;
import report.DisplayQtyReceiptReport;
import report.DisplayReceiptReport;
import report.ExciseReceiptReport;
import report.ExtendedAmountReport;
import app.report.InvoicePrinter;
import app.report.InvoiceReportBuilder;
import report.ItemTaxReport;
import report.ItemTaxSummaryReport;
import report.LandscapeInvoiceReport;
import app.report.OrderReportGenerator;
import report.PagedInvoiceReport;
import app.report.PreOrderPdfWriter;
import report.PreviewInvoicePrinter;
import app.report.ReceiptReport;
import report.ReceiptTextBuilder;
import report.ReprintInvoicePrinter;
import report.SequencedInvoiceReport;
import report.SequencedOrderReport;
import report.StandardReceiptReport;
import report.SummaryReceiptReport;
import report.TaxAmountOrderReport;
import report.TaxInvoiceReport;
import report.TaxPercentInvoiceReport;
import report.TaxPercentReceiptReport;
import report.TinInvoiceReport;
import report.UnitCostInvoiceReport;
import report.UnitCostOrderReport;
import report.UnitCostTaxReport;
import report.VatInvoiceReport;
import report.WeightInvoiceReport;
import report.WeightedReceiptReport;
import report.WideDisplayQtyReceiptReport;

import app.util.AppConstants;
import app.util.ErrorLogger;
import util.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity that turns a stored transaction into printable report text. The format is chosen by
 * AppSettings.getRegion() and RouteInfo.getLanguage(), and the first matching branch wins.
 */
public class PrintTransaction extends XnappBaseActivity
{
	/**
	 * The copyCount parameter of buildTransactionReport shadows this field, and only the TIN
	 * branch changes it.
	 */
	public int copyCount;
	/**
	 * reprintMode and active decide, in the printer-invoice and bilingual regions, whether the
	 * normal printer or ReprintInvoicePrinter is used.
	 */
	public boolean reprintMode = false;
	public boolean active = true;
	/**
	 * Set from the report's getPrintMode in the paged and bilingual branches only; other branches
	 * leave it unchanged.
	 */
	public int printMode = 0;

	/**
	 * Parses one transaction XML into a header map and a list of detail maps, then builds report
	 * text in the format chosen by region and route language. printerWidth and copyCount reach
	 * only the formats that take them. isTest matters only in REGION_PRINTER_INVOICE, where it can
	 * send output to the preview printer. Returns an empty string when no branch matches, when
	 * building throws, on preview, and for the TIN branch.
	 */
	public final String buildTransactionReport(String transactionXml, int printerWidth, int copyCount, boolean isTest)
	{
		String generatedReport = "";

		// Header values keyed by element name; the map is passed unchanged to every report.
		Map<String, String> hmOrderHeader = new HashMap<String, String>();
		Map<String, String> hmOrderDetail = new HashMap<String, String>();
		// One map per RtCstTrnDetail, in document order.
		ArrayList<Map<String, String>> alOrderDetails = new ArrayList<Map<String, String>>();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace processing on, getName returns the local name, so prefixed elements
			// still match the plain names in the lists below.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(transactionXml));
			int eventType = xpp.getEventType();

			String sCurrentTag = "";
			String sCurrentTagName = "";
			// Only elements named here are kept from the header; any other element is ignored. A
			// repeated element overwrites the earlier value.
			String[] arrHeader = {"LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix", "DocumentNumber",
					"DivisionID", "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber", "PresoldOrderPrefix",
					"PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute", "NoSaleReasonCode",
					"TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns",
					"TotalTaxes", "BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged",
					"VoidIndicator", "TransmitIndicator", "NetOffAmount", "Purpose", "LoyaltyPoints", "CostCenterID",
					"ProfitCenterID", "NetOffAmountWithTax", "Comments", "PONumber", "HeaderDiscountTaxOffset",
					"ONIPromotionAmount", "DTPromotionAmount", "HeaderLevelTax"};
			// Detail whitelist. Names that also appear in the header list, such as
			// TransactionType, go to whichever section was opened last.
			String[] arrDetail = {"LocationID", "RouteKey", "VisitKey", "TransactionKey", "TransactionType", "ItemNumber",
					"ItemCode", "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice", "ItemDeposit",
					"ItemTotalPromotion", "ItemExciseTax", "PriceChgIndicator", "IsFreeGood", "ItemDescription",
					"NetAmount", "UnitsOfMeasure", "ItemWeight", "DisplayItemQuantity", "ExtendedAmount",
					"PromotionType", "PromotionPercent", "TaxPercentage", "ConversionFactor", "EANNumber",
					"SequenceNumber", "ItemTransactionType", "HeaderPromotionComponent", "ItemTaxAmount1", "TaxID",
					"Category"};

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					// Set for every start tag, including the two section tags and any element
					// outside the lists. Such text is then ignored because it matches no list
					// entry.
					sCurrentTag = xpp.getName().trim();
					// sCurrentTagName changes only when one of these two sections opens, and it is
					// never reset on their end tags. Text after the header closes still counts as
					// header until the first detail opens. Once any detail has opened, every later
					// matching element goes to a detail map. Header fields are therefore captured
					// only if they come before the details.
					if(sCurrentTag.equals("RtCstTrnHeader"))
						sCurrentTagName = "RtCstTrnHeader";
					else if(sCurrentTag.equals("RtCstTrnDetail"))
						sCurrentTagName = "RtCstTrnDetail";
				}
				else if(eventType == XmlPullParser.TEXT)
				{
					// Whitespace-only text, such as indentation between elements, is skipped. An
					// empty element produces no TEXT event, so its key is left out of the map, and
					// later lookups for it return null.
					if (xpp.getText() != null	&& xpp.getText().trim().length()>0)
					{
						if(sCurrentTagName.equals("RtCstTrnHeader"))
						{
							for(int i=0;i<arrHeader.length;i++)
							{
								// The lists hold no duplicate names, so stopping at the first
								// match loses nothing.
								if(sCurrentTag.equals(arrHeader[i]))
								{
									//includes header elements.sends to logic below.
									hmOrderHeader.put(arrHeader[i], xpp.getText().trim());
									break;
								}
							}
						}
						else
							if(sCurrentTagName.equals("RtCstTrnDetail"))
							{
								for(int i=0;i<arrDetail.length;i++)
								{
									if(sCurrentTag.equals(arrDetail[i]))
									{
										hmOrderDetail.put(arrDetail[i], xpp.getText().trim());
										break;
									}
								}

							}
					}
				}
				else if(eventType==XmlPullParser.END_TAG)
				{
					// sCurrentTag is also set on end tags. Text that follows a closed element,
					// before the next start tag, is matched against that element's name.
					sCurrentTag = xpp.getName().trim();
					if(sCurrentTag.equals("RtCstTrnDetail"))
					{
						// A detail is recorded only when its end tag is seen. A fresh map is
						// started afterwards; reusing the old one would make every list entry the
						// same object.
						alOrderDetails.add(hmOrderDetail);
						hmOrderDetail = new HashMap<String, String>();
					}
				}
				eventType = xpp.next();
			}
		}
		catch (Exception e)
		{
			// Parse errors are only logged, and the method goes on to build a report. The maps
			// keep whatever was read before the failure. A detail whose end tag was never reached
			// is not in alOrderDetails, so a truncated document can still print a partial report.
			// A null transactionXml fails in the StringReader constructor and lands here with both
			// collections empty.
			ErrorLogger.e("createOrderReport", e, this.getClass().getSimpleName());
		}

		// Only one branch runs per call, so these lists, shared by several branches, never mix
		// items from two formats.
		ArrayList<OrderData.OrderItem> alItems = new ArrayList<OrderData.OrderItem>();
		ArrayList<ReceiptReport.ReceiptItem> alReceiptItems = new ArrayList<ReceiptReport.ReceiptItem>();
		try
		{
			// the report format is chosen by the configured region and the route's language
			if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_COMPACT))
			{
				// In this region route language 22 is handled by PreOrderPdfWriter from OrderItem
				// objects. Every other language gets the compact receipt below.
				if (RouteInfo.getLanguage() == 22)
				{
					PreOrderPdfWriter pdf = new PreOrderPdfWriter();
					for (Map<String, String> map : alOrderDetails)
					{
						// OrderItem is an inner class, so each item gets a new OrderData instance
						// as its enclosing object.
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));					//free
						orderItem.setItemCode(map.get("ItemCode"));												//item code
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));				//deposit
						orderItem.setItemDescription(map.get("ItemDescription"));									//description
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));					//item price
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));					//total
						// OrderItem keeps TransactionType as text, while the receipt and line-item
						// classes take it as an int.
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));									//units of measure
						orderItem.setHeaderPromotionComponent(Utils.convertStringtoDouble(map.get("HeaderPromotionComponent")));
						orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
						orderItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
						alItems.add(orderItem);
					}
					// The writer's result is returned directly; printerWidth and copyCount are not
					// passed to it.
					return pdf.createReport(this, alItems, hmOrderHeader);
				}
				CompactReceiptReport compactReport = new CompactReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					// Each ReceiptItem is created on the report instance that will render it.
					ReceiptReport.ReceiptItem receiptItem = compactReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));					//free
					receiptItem.setItemCode(map.get("ItemCode"));												//item code
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));			//deposit
					receiptItem.setItemDescription(map.get("ItemDescription"));								//description
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));				//item price
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));				//total
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));									//units of measure
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));		//Tax Amount
					receiptItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));						//Display Item Quantity
					alReceiptItems.add(receiptItem);
				}
				// The compact receipt takes no printer width.
				return compactReport.createReport(this, alReceiptItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_PERCENT)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_PERCENT_ALT))
			{
				ArrayList<TaxPercentReceiptReport.LineItem> alLineItems = new ArrayList<TaxPercentReceiptReport.LineItem>();
				TaxPercentReceiptReport taxPercentReport = new TaxPercentReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					TaxPercentReceiptReport.LineItem lineItem = taxPercentReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return taxPercentReport.createReport(this, alLineItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase("AUJAN_JOR")
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BASIC_INVOICE)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BASIC_INVOICE_ALT))
			{
				// In these regions route language 7 uses BasicInvoiceReport; any other language
				// uses the paged layout below.
				if (RouteInfo.getLanguage() == 7)
				{
					ArrayList<BasicInvoiceReport.LineItem> alLineItems = new ArrayList<BasicInvoiceReport.LineItem>();
					BasicInvoiceReport basicReport = new BasicInvoiceReport();
					for (Map<String, String> map : alOrderDetails)
					{
						BasicInvoiceReport.LineItem lineItem = basicReport.new LineItem();
						lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
						lineItem.setItemCode(map.get("ItemCode"));
						lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						lineItem.setItemDescription(map.get("ItemDescription"));
						lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
						lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						alLineItems.add(lineItem);
					}
					return basicReport.createReport(this, alLineItems, hmOrderHeader);
				}
				ArrayList<PagedInvoiceReport.LineItem> alLineItems = new ArrayList<PagedInvoiceReport.LineItem>();
				PagedInvoiceReport pagedReport = new PagedInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					PagedInvoiceReport.LineItem lineItem = pagedReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					alLineItems.add(lineItem);
				}
				generatedReport = pagedReport.createReport(this, alLineItems, hmOrderHeader);
				// printMode is read after createReport, so the field gets whatever the paged
				// report holds once it has built this document. Only this branch and the bilingual
				// ones set printMode; other branches leave the previous value in place.
				printMode = pagedReport.getPrintMode();
				return generatedReport;
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHT_RECEIPT))
			{
				ReceiptReport receiptReport = new ReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptItem receiptItem = receiptReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setItemCode(map.get("ItemCode"));
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setItemDescription(map.get("ItemDescription"));
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					receiptItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					receiptItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				return receiptReport.createReport(this, alReceiptItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase("IBFI"))
			{
				// Only route language 7 is handled for IBFI. Any other language leaves this branch
				// without a report, and the method returns an empty string.
				if (RouteInfo.getLanguage() == 7)
				{
					ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
					TaxInvoiceReport taxInvoiceReport = new TaxInvoiceReport();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						// Integer.valueOf throws when IsFreeGood is absent or not an integer. The
						// exception goes to the outer catch and the whole report is abandoned with
						// an empty result.
						orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));							//free
						orderItem.setItemCode(map.get("ItemCode"));												//item code
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));				//deposit
						orderItem.setItemDescription(map.get("ItemDescription"));									//description
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));					//item price
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));					//total
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));			//Tax amount
						orderItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
						orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
						orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
						alOrderItems.add(orderItem);
					}
					return taxInvoiceReport.createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
				}
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST_ALT))
			{
				// REGION_UNIT_COST picks its format by language: 7 gives the unit-cost invoice, 18
				// the unit-cost order report, and anything else the standard receipt.
				if (RouteInfo.getLanguage() == 7)
				{
					ArrayList<UnitCostInvoiceReport.LineItem> alLineItems = new ArrayList<UnitCostInvoiceReport.LineItem>();
					UnitCostInvoiceReport unitCostReport = new UnitCostInvoiceReport();
					for (Map<String, String> map : alOrderDetails)
					{
						UnitCostInvoiceReport.LineItem lineItem = unitCostReport.new LineItem();
						lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
						lineItem.setItemCode(map.get("ItemCode"));
						lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						lineItem.setItemDescription(map.get("ItemDescription"));
						lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
						lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						lineItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
						// The tax amount is filled from ItemExciseTax, the same value given to
						// setItemExciseTax above, while ItemTaxAmount1 goes to setItemTaxAmount.
						lineItem.setTaxAmount(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						lineItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
						alLineItems.add(lineItem);
					}
					return unitCostReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
				}
				if (RouteInfo.getLanguage() == 18)
				{
					ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
					UnitCostOrderReport unitCostOrderReport = new UnitCostOrderReport();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));
						orderItem.setItemCode(map.get("ItemCode"));
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						orderItem.setItemDescription(map.get("ItemDescription"));
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						orderItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
						orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
						alOrderItems.add(orderItem);
					}
					return unitCostOrderReport.createReport(this, alOrderItems, hmOrderHeader, printerWidth);
				}
				// Fallback for unit-cost regions on languages other than 7 and 18; this receipt
				// takes no printer width.
				StandardReceiptReport standardReport = new StandardReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptItem receiptItem = standardReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setItemCode(map.get("ItemCode"));
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setItemDescription(map.get("ItemDescription"));
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					alReceiptItems.add(receiptItem);
				}
				return standardReport.createReport(this, alReceiptItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TIN_INVOICE))
			{
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				TinInvoiceReport tinInvoiceReport = new TinInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();
					orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));
					orderItem.setItemCode(map.get("ItemCode"));
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					orderItem.setItemDescription(map.get("ItemDescription"));
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					// OrderItem takes ItemWeight as text, while the line-item classes take it as a
					// double.
					orderItem.setItemWeight(map.get("ItemWeight"));
					orderItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
					orderItem.setCategory(map.get("Category"));
					alOrderItems.add(orderItem);
				}
				// the report is produced from the dialog, nothing is returned here
				this.copyCount++;
				showTinSelectionDialog(this, tinInvoiceReport, alOrderItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase("GULF_INTERNATIONAL"))
			{
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				InvoiceReportBuilder gulfInvoicePrinter = new InvoiceReportBuilder();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();
					orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));							//free
					orderItem.setItemCode(map.get("ItemCode"));												//item code
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));				//deposit
					orderItem.setItemDescription(map.get("ItemDescription"));									//description
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));					//item price
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));					//total
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));			//Tax amount
					orderItem.setItemWeight(map.get("ItemWeight"));
					orderItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));		//Tax amount
					alOrderItems.add(orderItem);
				}
				// The GULF_INTERNATIONAL and DITRA branches fill the same fields, except that
				// DITRA also sets TaxPercentage.
				return gulfInvoicePrinter.createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
			}
			else if(AppSettings.getRegion().equalsIgnoreCase("DITRA"))
			{
				OrderReportGenerator gulfInvoicePrinter = new OrderReportGenerator();
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();

					orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));							//free
					orderItem.setItemCode(map.get("ItemCode"));												//item code
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));				//deposit
					orderItem.setItemDescription(map.get("ItemDescription"));									//description
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));					//item price
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));			//item quantity
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));					//total
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));			//Tax amount
					orderItem.setItemWeight(map.get("ItemWeight"));
					orderItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));		//Tax amount
					orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alOrderItems.add(orderItem);
				}
				return gulfInvoicePrinter.createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
			}
			else if(AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_PRINTER_INVOICE))
			{
				InvoicePrinter invoicePrinter = new InvoicePrinter();
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<>();
				// Only printer type 0 fills alOrderItems. For other types the list stays empty,
				// and the active paths pass null instead of it.
				if (AppSettings.payPrinterType() == 0)
				{
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();

						orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));						//free
						orderItem.setItemCode(map.get("ItemCode"));											//item code
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));			//deposit
						orderItem.setItemDescription(map.get("ItemDescription"));								//description
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));				//item price
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));		//item quantity
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));	//total promotion amount
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));				//total
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));		//Tax amount
						orderItem.setSequenceNumber(map.get("SequenceNumber"));
						// TaxID and TaxPercentage are required here. Integer.valueOf and
						// Double.valueOf throw on a missing value, and the report is abandoned
						// with an empty result.
						orderItem.setTaxId(Integer.valueOf(map.get("TaxID")));
						orderItem.setTaxPercentage(Double.valueOf(map.get("TaxPercentage")));					//Tax %
						alOrderItems.add(orderItem);
					}

					// Order of checks: an active, non-reprint print uses the normal invoice, or
					// the preview for a test. A non-reprint that is no longer active still uses
					// the normal invoice when CustomerTaxInfo.getTaxInvoiceMode() is 1. Everything
					// else, including every reprint, goes to ReprintInvoicePrinter.
					if(!this.reprintMode && this.active)
					{
						// Preview needs all three conditions: a test print, preview mode 1, and
						// API level 19 (KITKAT) or newer.
						if(isTest && AppSettings.getPreviewMode() == 1
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							// the preview printer handles the output itself
							new PreviewInvoicePrinter().createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
							// Whatever the preview printer returns is discarded, and the caller
							// gets an empty string.
							return "";
						}
						return invoicePrinter.createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
					}
					if(!this.reprintMode && CustomerTaxInfo.getTaxInvoiceMode() == 1)
					{
						return invoicePrinter.createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
					}
					return new ReprintInvoicePrinter().createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
				}
				else
				{
					// Same decision order as for printer type 0. Here the active paths pass null
					// items, and the tax-invoice and reprint paths pass the empty list.
					if(!this.reprintMode && this.active)
					{
						if(isTest && AppSettings.getPreviewMode() == 1
								&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							// the preview printer handles the output itself
							new PreviewInvoicePrinter().createReport(this, null, hmOrderHeader, printerWidth, copyCount);
							return "";
						}
						return invoicePrinter.createReport(this, null, hmOrderHeader, printerWidth, copyCount);
					}
					if(!this.reprintMode && CustomerTaxInfo.getTaxInvoiceMode() == 1)
					{
						return invoicePrinter.createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
					}
					return new ReprintInvoicePrinter().createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
				}
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BILINGUAL)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BILINGUAL_RECEIPT))
			{
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				BilingualInvoicePrinter invoicePrinter = new BilingualInvoicePrinter();
				BilingualReceiptPrinter receiptPrinter = new BilingualReceiptPrinter();
				if (AppSettings.payPrinterType() == 0)
				{
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
						orderItem.setItemCode(map.get("ItemCode"));
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						orderItem.setItemDescription(map.get("ItemDescription"));
						orderItem.setItemDescriptionA(map.get("ItemDescriptionA"));
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						// As in the printer-invoice branch, a missing TaxID or TaxPercentage
						// throws and abandons the report.
						orderItem.setTaxId(Integer.valueOf(map.get("TaxID")));
						orderItem.setEanNumber(map.get("EANNumber"));
						orderItem.setTaxPercentage(Double.valueOf(map.get("TaxPercentage")));
						alOrderItems.add(orderItem);
					}
					if (!this.reprintMode && this.active)
					{
						// REGION_BILINGUAL_RECEIPT gets the receipt printer only on the active
						// path. The tax-invoice and reprint paths below use the same printers in
						// both bilingual regions.
						if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BILINGUAL_RECEIPT))
						{
							// These bilingual printers take copyCount before printerWidth, the
							// reverse order of ReprintInvoicePrinter.
							generatedReport = receiptPrinter.createReport(this, alOrderItems, hmOrderHeader, copyCount, printerWidth);
							printMode = receiptPrinter.getPrintMode();
							return generatedReport;
						}
						generatedReport = invoicePrinter.createReport(this, alOrderItems, hmOrderHeader, copyCount, printerWidth);
						printMode = invoicePrinter.getPrintMode();
						return generatedReport;
					}
					if (!this.reprintMode && CustomerTaxInfo.getTaxInvoiceMode() == 1)
					{
						generatedReport = invoicePrinter.createReport(this, alOrderItems, hmOrderHeader, copyCount, printerWidth);
						printMode = invoicePrinter.getPrintMode();
						return generatedReport;
					}
					return new ReprintInvoicePrinter().createReport(this, alOrderItems, hmOrderHeader, printerWidth, copyCount);
				}
				// Printer types other than 0 build no items: every path below passes null.
				if (!this.reprintMode && this.active)
				{
					if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BILINGUAL_RECEIPT))
					{
						generatedReport = receiptPrinter.createReport(this, null, hmOrderHeader, copyCount, printerWidth);
						printMode = receiptPrinter.getPrintMode();
						return generatedReport;
					}
					generatedReport = invoicePrinter.createReport(this, null, hmOrderHeader, copyCount, printerWidth);
					printMode = invoicePrinter.getPrintMode();
					return generatedReport;
				}
				if (!this.reprintMode && CustomerTaxInfo.getTaxInvoiceMode() == 1)
				{
					generatedReport = invoicePrinter.createReport(this, null, hmOrderHeader, copyCount, printerWidth);
					printMode = invoicePrinter.getPrintMode();
					return generatedReport;
				}
				return new ReprintInvoicePrinter().createReport(this, null, hmOrderHeader, printerWidth, copyCount);
			}
			else if (RouteInfo.getLanguage() == 7 || !AppSettings.getRegion()
					.equalsIgnoreCase("ABBAR")
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHT_RECEIPT)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_AMOUNT)
					&& (RouteInfo.getLanguage() != 10
					|| !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_EXTENDED_AMOUNT))
					&& (RouteInfo.getLanguage() == 10
					|| !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_EXTENDED_AMOUNT))
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHTED)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_MULTI_FORMAT)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHT_INVOICE)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_CONVERSION)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_DISPLAY_QTY)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_DISPLAY)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_PERCENT_INVOICE)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ALT_QTY)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED_SECOND)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED_THIRD)
					&& !AppSettings.getRegion()
					.equalsIgnoreCase("AUJAN_JOR")
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_BASIC_INVOICE_ALT)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_VAT)
					&& !AppSettings.getRegion().contains(AppConstants.REGION_PRINTER_INVOICE)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST_TAX)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX)
					&& !AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX_SUMMARY))
			{
				// default receipt format
				ReceiptReport receiptReport = new ReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptItem receiptItem = receiptReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setItemCode(map.get("ItemCode"));
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setItemDescription(map.get("ItemDescription"));
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					receiptItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					receiptItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				return receiptReport.createReport(this, alReceiptItems, hmOrderHeader, printerWidth);
			}
			else if (RouteInfo.getLanguage() == 10
					&& AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_EXTENDED_AMOUNT))
			{
				ArrayList<ExtendedAmountReport.LineItem> alLineItems = new ArrayList<ExtendedAmountReport.LineItem>();
				ExtendedAmountReport extendedReport = new ExtendedAmountReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ExtendedAmountReport.LineItem lineItem = extendedReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setExtendedAmount(Utils.convertStringtoDouble(map.get("ExtendedAmount")));
					alLineItems.add(lineItem);
				}
				return extendedReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase("ABBAR"))
			{
				// The items are created on SummaryReceiptReport, but the text comes from
				// ReceiptTextBuilder, which receives neither this activity nor printerWidth.
				SummaryReceiptReport summaryReport = new SummaryReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptItem receiptItem = summaryReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setItemCode(map.get("ItemCode"));
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setItemDescription(map.get("ItemDescription"));
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					receiptItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					receiptItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				return new ReceiptTextBuilder().createReport(hmOrderHeader, alReceiptItems);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHTED))
			{
				ArrayList<WeightedReceiptReport.LineItem> alLineItems = new ArrayList<WeightedReceiptReport.LineItem>();
				WeightedReceiptReport weightedReport = new WeightedReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					WeightedReceiptReport.LineItem lineItem = weightedReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return weightedReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_MULTI_FORMAT)
					&& RouteInfo.getLanguage() == 11)
			{
				ArrayList<LandscapeInvoiceReport.LineItem> alLineItems = new ArrayList<LandscapeInvoiceReport.LineItem>();
				LandscapeInvoiceReport landscapeReport = new LandscapeInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					LandscapeInvoiceReport.LineItem lineItem = landscapeReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return landscapeReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_MULTI_FORMAT)
					&& RouteInfo.getLanguage() == 12)
			{
				ArrayList<CompactInvoiceReport.LineItem> alLineItems = new ArrayList<CompactInvoiceReport.LineItem>();
				CompactInvoiceReport compactInvoiceReport = new CompactInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					CompactInvoiceReport.LineItem lineItem = compactInvoiceReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return compactInvoiceReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_MULTI_FORMAT)
					&& RouteInfo.getLanguage() == 13)
			{
				ArrayList<DetailedInvoiceReport.LineItem> alLineItems = new ArrayList<DetailedInvoiceReport.LineItem>();
				DetailedInvoiceReport detailedReport = new DetailedInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					DetailedInvoiceReport.LineItem lineItem = detailedReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return detailedReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_AMOUNT))
			{
				// Language 15 gets the order-based tax report; any other language gets the excise
				// receipt below.
				if (RouteInfo.getLanguage() == 15)
				{
					ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
					TaxAmountOrderReport taxAmountReport = new TaxAmountOrderReport();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
						orderItem.setItemCode(map.get("ItemCode"));
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						orderItem.setItemDescription(map.get("ItemDescription"));
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
						alOrderItems.add(orderItem);
					}
					return taxAmountReport.createReport(this, alOrderItems, hmOrderHeader, printerWidth);
				}
				ExciseReceiptReport exciseReport = new ExciseReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptItem receiptItem = exciseReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setItemCode(map.get("ItemCode"));
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setItemDescription(map.get("ItemDescription"));
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					alReceiptItems.add(receiptItem);
				}
				return exciseReport.createReport(this, alReceiptItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_WEIGHT_INVOICE))
			{
				ArrayList<WeightInvoiceReport.LineItem> alLineItems = new ArrayList<WeightInvoiceReport.LineItem>();
				WeightInvoiceReport weightInvoiceReport = new WeightInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					WeightInvoiceReport.LineItem lineItem = weightInvoiceReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return weightInvoiceReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_DISPLAY_QTY))
			{
				DisplayQtyReceiptReport displayQtyReport = new DisplayQtyReceiptReport();
				WideDisplayQtyReceiptReport wideDisplayQtyReport = new WideDisplayQtyReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptItem receiptItem = displayQtyReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setItemCode(map.get("ItemCode"));
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setItemDescription(map.get("ItemDescription"));
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				// Language 24 renders the same items, created on displayQtyReport, with the wide
				// layout. Neither layout takes printerWidth.
				return RouteInfo.getLanguage() == 24
						? wideDisplayQtyReport.createReport(this, alReceiptItems, hmOrderHeader)
						: displayQtyReport.createReport(this, alReceiptItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_CONVERSION))
			{
				ConversionReceiptReport conversionReport = new ConversionReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptItem receiptItem = conversionReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setItemCode(map.get("ItemCode"));
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setItemDescription(map.get("ItemDescription"));
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					receiptItem.setConversionFactor(Utils.convertStringtoDouble(map.get("ConversionFactor")));
					alReceiptItems.add(receiptItem);
				}
				return conversionReport.createReport(this, alReceiptItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_DISPLAY))
			{
				DisplayReceiptReport displayReport = new DisplayReceiptReport();
				for (Map<String, String> map : alOrderDetails)
				{
					ReceiptReport.ReceiptItem receiptItem = displayReport.new ReceiptItem();
					receiptItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					receiptItem.setItemCode(map.get("ItemCode"));
					receiptItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					receiptItem.setItemDescription(map.get("ItemDescription"));
					receiptItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					receiptItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					receiptItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					receiptItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					receiptItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					receiptItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					receiptItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					receiptItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					alReceiptItems.add(receiptItem);
				}
				return displayReport.createReport(this, alReceiptItems, hmOrderHeader);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_TAX_PERCENT_INVOICE))
			{
				ArrayList<TaxPercentInvoiceReport.LineItem> alLineItems = new ArrayList<TaxPercentInvoiceReport.LineItem>();
				TaxPercentInvoiceReport taxPercentInvoiceReport = new TaxPercentInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					TaxPercentInvoiceReport.LineItem lineItem = taxPercentInvoiceReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return taxPercentInvoiceReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED_SECOND)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_SEQUENCED_THIRD))
			{
				// Language 23 uses OrderItem and keeps SequenceNumber as text. Other languages use
				// SequencedInvoiceReport, which needs it as an int.
				if (RouteInfo.getLanguage() == 23)
				{
					ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
					SequencedOrderReport sequencedOrderReport = new SequencedOrderReport();
					for (Map<String, String> map : alOrderDetails)
					{
						OrderData.OrderItem orderItem = new OrderData().new OrderItem();
						orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
						orderItem.setItemCode(map.get("ItemNumber"));
						orderItem.setItemCode(map.get("ItemCode"));
						orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
						orderItem.setItemDescription(map.get("ItemDescription"));
						orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
						orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
						orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
						orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
						orderItem.setTransactionType(map.get("TransactionType"));
						orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
						orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
						orderItem.setItemWeight(map.get("ItemWeight"));
						orderItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
						orderItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
						orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
						orderItem.setConversionFactor(Utils.convertStringtoDouble(map.get("ConversionFactor")));
						orderItem.setEanNumber(map.get("EANNumber"));
						// setSequenceNumber is not called when the element was absent.
						if (map.get("SequenceNumber") != null)
						{
							orderItem.setSequenceNumber(map.get("SequenceNumber"));
						}
						orderItem.setHeaderPromotionComponent(Utils.convertStringtoDouble(map.get("HeaderPromotionComponent")));
						alOrderItems.add(orderItem);
					}
					return sequencedOrderReport.createReport(this, alOrderItems, hmOrderHeader, printerWidth);
				}
				ArrayList<SequencedInvoiceReport.LineItem> alLineItems = new ArrayList<SequencedInvoiceReport.LineItem>();
				SequencedInvoiceReport sequencedInvoiceReport = new SequencedInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					SequencedInvoiceReport.LineItem lineItem = sequencedInvoiceReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemNumber"));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					lineItem.setConversionFactor(Utils.convertStringtoDouble(map.get("ConversionFactor")));
					lineItem.setEanNumber(map.get("EANNumber"));
					if (map.get("SequenceNumber") != null)
					{
						// The null check only covers an absent element. Text that is not an
						// integer still throws from parseInt and abandons the report.
						lineItem.setSequenceNumber(Integer.parseInt(map.get("SequenceNumber")));
					}
					lineItem.setHeaderPromotionComponent(Utils.convertStringtoDouble(map.get("HeaderPromotionComponent")));
					alLineItems.add(lineItem);
				}
				return sequencedInvoiceReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ALT_QTY))
			{
				ArrayList<AltQtyInvoiceReport.LineItem> alLineItems = new ArrayList<AltQtyInvoiceReport.LineItem>();
				AltQtyInvoiceReport altQtyReport = new AltQtyInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					AltQtyInvoiceReport.LineItem lineItem = altQtyReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return altQtyReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_VAT))
			{
				ArrayList<VatInvoiceReport.LineItem> alLineItems = new ArrayList<VatInvoiceReport.LineItem>();
				VatInvoiceReport vatReport = new VatInvoiceReport();
				for (Map<String, String> map : alOrderDetails)
				{
					VatInvoiceReport.LineItem lineItem = vatReport.new LineItem();
					lineItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					lineItem.setItemCode(map.get("ItemCode"));
					lineItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					lineItem.setItemDescription(map.get("ItemDescription"));
					lineItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					lineItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					lineItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					lineItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					lineItem.setTransactionType(Utils.convertStringtoInt(map.get("TransactionType")));
					lineItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					lineItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					lineItem.setItemWeight(Utils.convertStringtoDouble(map.get("ItemWeight")));
					lineItem.setAlternativeQty(Utils.convertStringtoDouble(map.get("AlternativeQty")));
					lineItem.setDisplayItemQuantity(map.get("DisplayItemQuantity"));
					lineItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alLineItems.add(lineItem);
				}
				return vatReport.createReport(this, alLineItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_UNIT_COST_TAX))
			{
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				UnitCostTaxReport unitCostTaxReport = new UnitCostTaxReport();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();
					orderItem.setIsFreeGood(Integer.valueOf(map.get("IsFreeGood")));
					orderItem.setItemCode(map.get("ItemCode"));
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					orderItem.setItemDescription(map.get("ItemDescription"));
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					orderItem.setUnitCost(Utils.convertStringtoDouble(map.get("UnitCost")));
					orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alOrderItems.add(orderItem);
				}
				return unitCostTaxReport.createReport(this, alOrderItems, hmOrderHeader, printerWidth);
			}
			else if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX)
					|| AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX_SUMMARY))
			{
				ArrayList<OrderData.OrderItem> alOrderItems = new ArrayList<OrderData.OrderItem>();
				for (Map<String, String> map : alOrderDetails)
				{
					OrderData.OrderItem orderItem = new OrderData().new OrderItem();
					orderItem.setIsFreeGood(Utils.convertStringtoInt(map.get("IsFreeGood")));
					orderItem.setItemCode(map.get("ItemCode"));
					orderItem.setItemDeposit(Utils.convertStringtoDouble(map.get("ItemDeposit")));
					orderItem.setItemDescription(map.get("ItemDescription"));
					orderItem.setItemPrice(Utils.convertStringtoDouble(map.get("ItemPrice")));
					orderItem.setItemQuantity(Utils.convertStringtoDouble(map.get("ItemQuantity")));
					orderItem.setItemTotalPromotion(Utils.convertStringtoDouble(map.get("ItemTotalPromotion")));
					orderItem.setNetAmount(Utils.convertStringtoDouble(map.get("NetAmount")));
					orderItem.setTransactionType(map.get("TransactionType"));
					orderItem.setUnitsOfMeasure(map.get("UnitsOfMeasure"));
					orderItem.setItemExciseTax(Utils.convertStringtoDouble(map.get("ItemExciseTax")));
					orderItem.setItemTaxAmount(Utils.convertStringtoDouble(map.get("ItemTaxAmount1")));
					orderItem.setTaxPercentage(Utils.convertStringtoDouble(map.get("TaxPercentage")));
					alOrderItems.add(orderItem);
				}
				// Both regions share one item list; only the report class differs.
				if (AppSettings.getRegion().equalsIgnoreCase(AppConstants.REGION_ITEM_TAX))
				{
					return new ItemTaxReport().createReport(this, alOrderItems, hmOrderHeader, printerWidth);
				}
				return new ItemTaxSummaryReport().createReport(this, alOrderItems, hmOrderHeader, printerWidth);
			}
		}
		catch (Exception e)
		{
			// Any exception while building ends here and the method returns an empty string. This
			// includes a missing or non-numeric field in the branches that use Integer.valueOf,
			// Double.valueOf or Integer.parseInt.
			ErrorLogger.e("createOrderReport", e, this.getClass().getSimpleName());
		}

		// Every branch that assigns generatedReport returns at once, so this always returns the
		// initial empty string. That happens when no branch matches, when building throws, and for
		// the TIN branch.
		return generatedReport;
	}
}
