/*
 * Renders an order as an A4 PDF through Android's PdfDocument, writes it to a fixed file under the
 * document folder and returns that file's path. createDocument reads the header values from the
 * order map and sets up fonts, paints and column positions. It then calls printBody, which drives
 * printDocumentPages: each page gets its page number, a header, and up to 40 item rows drawn by
 * printItems, and the last page also gets the totals footer and an optional signature image. All
 * drawing goes through the shared canvas field and the yOffset cursor, which moves down 15 points
 * per line, so the steps must run in this order on one open page at a time. Running totals, the
 * item cursor and the row number live in fields that printItems fills and printFooter reads.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.data.TaxSettings;
import order.OrderData.OrderItem;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;
import app.util.UomHelper;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class PreOrderDocumentWriter {
	/**
	 * Set by printDocumentPages from getPageCount. It is also used as the last page number in the
	 * "Page :n/m" text.
	 */
	public int pageCount=1;

	/**
	 * Replaced by "Pre Order Document" in printTopHeader when the pre-order mode is active, and
	 * the field keeps that value afterwards.
	 */
	public String reportTitle = "ORDER REPORT";
	/**
	 * Index of the next list item to draw. It is kept across pages, so each printItems call
	 * resumes where the previous page stopped.
	 */
	public int itemIndex=0;

	/**
	 * Loaded from the app's font assets in createDocument. Both paints switch between these two
	 * typefaces.
	 */
	public Typeface regularTypeface;
	public Typeface boldTypeface;

	/**
	 * visitKey, routeKey, documentPrefix and documentNumber are bound into the signature lookup in
	 * getSignaturePath.
	 */
	public String visitKey;

	public String routeKey;

	public String documentPrefix;
	public int documentNumber;
	/**
	 * The value 12 selects EAN codes instead of item codes, shifts the description, pack and price
	 * columns right, and shortens descriptions to 30 characters.
	 */
	public int transactionType;
	/**
	 * Subtracted from totalAmount in the footer to give the net amount.
	 */
	public double promotionAmount;
	/** The document's own tax (its header's TotalTaxes). */
	public double taxAmount;
	/**
	 * Accumulated from item cost for rows with free flag 0.
	 */
	public double totalQuantity;
	/**
	 * Sum of the raw line amounts of rows with free flag 0. The footer rounds it, prints it, and
	 * spells it out in words.
	 */
	public double totalAmount;

	public Context context;
	/**
	 * Created anew by each createDocument call and closed at its end. pageInfo is the A4 size (595
	 * by 842 points) shared by every page.
	 */
	public PdfDocument pdfDocument;
	public PdfDocument.PageInfo pageInfo;
	/**
	 * Canvas of the page that is currently open. Every print method draws on it, and it is
	 * replaced whenever a new page starts.
	 */
	public Canvas canvas;
	/**
	 * Set when more than one page is needed. It selects the 40-rows-per-page loop in printItems.
	 */
	public boolean multiPage=false;
	public int lineNumber = 1; // starts with one, will increment by 1
	/**
	 * Vertical distance in points between text baselines.
	 */
	public float lineHeight = 15;
	/**
	 * Baseline y for the next drawText call. It is reset to 0 at the start of each page.
	 */
	public float yOffset = 0;

	/**
	 * createDocument resets these four lists and printItems appends one entry per drawn row.
	 * itemIndex, lineNumber and the totals are not reset, so a second call on the same instance
	 * starts from the previous values.
	 */
	public ArrayList<String> quantityTexts;
	public ArrayList<String> unitPrices;
	public ArrayList<String> lineTotals;
	public ArrayList<String> netAmounts;

	/**
	 * X positions in points. The price, order-taken and amount columns are right-aligned at their
	 * x, while the description and pack columns start at their x.
	 */
	public float rightColumnX = 475 + 5;
	public float descriptionX = 95;
	public float packX = 290;
	public float priceX = 410;
	public float orderTakenX = 505;

	/**
	 * textPaint draws left-aligned from x. amountPaint draws right-aligned, so its x is where the
	 * text ends, which lets labels at 110 and 470 sit just left of values at 120 and 480.
	 */
	public Paint textPaint = new Paint();
	public Paint amountPaint = new Paint();

	/**
	 * printPageFooter compares this count with 30 to choose between placing the footer on the
	 * current page or on a page of its own.
	 */
	public int totalItems = 0;

	@SuppressLint("NewApi")
	public String createDocument(Context context,
			ArrayList<OrderItem> orderItemInfoList,
			Map<String, String> orderInfo) {

		// One PdfDocument per call. It is written out and closed before the method returns.
		pdfDocument = new PdfDocument();
		this.context = context;

		quantityTexts = new ArrayList<String>();
		unitPrices = new ArrayList<String>();
		lineTotals = new ArrayList<String>();
		netAmounts = new ArrayList<String>();

		// With a null map the header fields keep their earlier values, which are 0 or null on a
		// fresh instance.
		if (orderInfo != null) {

			visitKey = orderInfo.get("VisitKey");

			routeKey = orderInfo.get("RouteKey");
			documentPrefix = orderInfo.get("DocumentPrefix");

			String transactionTypeStr = orderInfo.get("TransactionType");
			// Integer.parseInt and Double.parseDouble throw on a missing or non-numeric value, and
			// nothing in this method catches those exceptions. TotalTaxes and DocumentNumber go
			// through AppUtils helpers instead.
			transactionType = Integer.parseInt(transactionTypeStr);
			promotionAmount = Double.parseDouble(orderInfo
					.get("DTPromotionAmount"));
			taxAmount = AppUtils.toDouble(orderInfo.get("TotalTaxes"));

			String documentNumberStr = orderInfo.get("DocumentNumber");
			documentNumber = AppUtils.parseIntSafe(documentNumberStr);
		}

		regularTypeface = Typeface.createFromAsset(this.context.getAssets(),
				"Garuda.ttf");
		boldTypeface = Typeface.createFromAsset(this.context.getAssets(),
				"Garuda-Bold.ttf");

		// These column shifts give the wider EAN code column room. They are stored in fields, so
		// they also hold for later calls on this instance.
		if (transactionType == 12) {
			descriptionX = 110;
			packX = 300;
			priceX = 420;
		}

		// 595 by 842 points is A4. Page number 1 is given for every page because the same PageInfo
		// is reused.
		pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(9.0F);
		textPaint.setTypeface(regularTypeface);

		amountPaint.setColor(Color.BLACK);
		amountPaint.setTextSize(9.0F);
		amountPaint.setTextAlign(Align.RIGHT);
		amountPaint.setTypeface(regularTypeface);

		advanceLine();
		printBody(orderItemInfoList);
		String filePath="";		
		// Each mode writes to its own fixed file name, so each run replaces the previous document
		// of that mode.
		if(AppSettings.getOrderDocumentMode().equals(AppConstants.PRE_ORDER))
		{
			 filePath = AppConstants.DOCUMENT_PATH + "/"+"PreOrderDocument.pdf";

		}else
			 filePath = AppConstants.DOCUMENT_PATH + "/"+"OrderDocument.pdf";
		

		File file = new File(filePath);

		try {

			// FileOutputStream creates or truncates the file either way. An existing file is
			// removed first, and a missing one is created empty.
			if (file.exists()) {
				file.delete();
			} else {
				file.createNewFile();
			}

			FileOutputStream outputStream = new FileOutputStream(file);
			try {
				// If writing fails, the IOException is only printed and the same path is still
				// returned, so the file may be missing or incomplete.
				pdfDocument.writeTo(outputStream);
			} finally {
				outputStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// close the document
		pdfDocument.close();

		return filePath;
	}

	/**
	 * Draws the customer block in two columns. Each row puts a right-aligned label ending at x 110
	 * or 470 next to a value starting at x 120 or 480, and each row ends with a line advance.
	 */
	public final void printTopHeader(int pageNumber,
			int pageCount) {

		try {

			advanceLine();

			if (AppSettings.getOrderDocumentMode().equals(AppConstants.PRE_ORDER)) {
				reportTitle = "Pre Order Document";
			}

			// Only the first page gets the bold title, centred at x 297 (595/2 in integer
			// division), followed by a blank line.
			if (pageNumber == 1) {
				Paint pnt = new Paint();

				pnt.setTypeface(boldTypeface);
				pnt.setTextAlign(Align.CENTER);

				canvas.drawText(reportTitle, 595 / 2, yOffset, pnt);
				advanceLine();
				advanceLine();
			}

			canvas.drawText("  Customer Code:", 110, yOffset, amountPaint);
			canvas.drawText(CustomerInfo.getCustomerCode(), 120, yOffset,
					textPaint);

			canvas.drawText("Date:", 470, yOffset, amountPaint);
			canvas.drawText(AppUtils.currentDate("dd/MM/yyyy"), 480, yOffset,
					textPaint);
			advanceLine();

			String endOfMonth = AppUtils.currentDate("dd/MM/yyyy").substring(3,
					5);

			canvas.drawText("Customer Name:", 110, yOffset, amountPaint);
			canvas.drawText(CustomerInfo.getCustomerName(), 120, yOffset,
					textPaint);

			canvas.drawText("Sales Route:", 470, yOffset, amountPaint);
			canvas.drawText(RouteInfo.getRouteName(), 480, yOffset, textPaint);

			advanceLine();

			canvas.drawText("Address:", 110, yOffset, amountPaint);

			canvas.drawText(CustomerInfo.getAddress(), 120, yOffset, textPaint);

			canvas.drawText("Salesman Name:", 470, yOffset, amountPaint);
			String salesmanName = AppUtils.cleanText(SalesmanDao
					.getSalesmanName());
			// Cut to 26 characters so the name fits between x 480 and the page edge.
			if (salesmanName.length() > 26) {
				salesmanName = salesmanName.substring(0, 26);
			}
			canvas.drawText(salesmanName, 480, yOffset, textPaint);			

			advanceLine();
			
			if (CustomerInfo.getAddressLine2() != null && CustomerInfo.getAddressLine2().length() > 0) {

			 	canvas.drawText(CustomerInfo.getAddressLine2(), 120, yOffset, textPaint);

				advanceLine();
			}
			if (CustomerInfo.getAddressLine3() != null && CustomerInfo.getAddressLine3().length() > 0) {

			 	canvas.drawText(CustomerInfo.getAddressLine3(), 120, yOffset, textPaint);

				advanceLine();
			}
			
			canvas.drawText("Telephone:", 110, yOffset, amountPaint);
			canvas.drawText(CustomerInfo.getTelephone(), 120, yOffset,
					textPaint);
			advanceLine();
		} catch (Exception e) {

			// Any failure is logged. Whatever was drawn before it stays on the page, and the
			// caller continues.
			ErrorLogger.log("printTopHeader", e, PreOrderDocumentWriter.class
					.getSimpleName());
		}
	}

	public final void printBody(
			ArrayList<OrderItem> orderItemInfoList) {

		try {
			printDocumentPages(orderItemInfoList);
			// Three blank lines after the pages; they only move yOffset.
			advanceLine();
			advanceLine();
			advanceLine();
		} catch (Exception e) {
			ErrorLogger.log("printPreOrderDocumentBody",
					e, PreOrderDocumentWriter.class.getSimpleName());
		}
	}

	public final void printDocumentPages(
			ArrayList<OrderItem> orderItemInfoList) {

		try {
			// Only a count above 1 switches printItems to its 40-rows-per-page loop. With one
			// page, every item is drawn on it, together with the footer.
			pageCount = getPageCount(orderItemInfoList.size());

			if (pageCount > 1) {
				multiPage = true;
			}

			int pageNumber = 0;

			// A do-while loop, so at least one page is always opened. With an empty list pageCount
			// is 0: page 1 gets the header and column titles, 1 is not equal to 0 so no footer is
			// drawn, and the loop ends.
			do {

				// Each new page starts drawing from the top edge again.
				yOffset = 0;
				pageNumber++;
				PdfDocument.Page page = pdfDocument.startPage(pageInfo);

				canvas = page.getCanvas();

				if (pageNumber == 1) {
					printPageNo(pageNumber, pageCount);
					printTopHeader(pageNumber, pageCount);
				} else {
					printPageNo(pageNumber, pageCount);
					// Later pages skip the customer block. They leave two blank lines below the
					// page number before the column titles.
					advanceLines(2);
				}

				printItems(orderItemInfoList);				

				// Only the last page gets the totals footer and the signature.
				if(pageNumber==pageCount){

					printPageFooter();

					// The signature is drawn only when the lookup returns a non-null, non-blank
					// path to a file that exists.
					String signatureImagePathName =  getSignaturePath();

					if(null!=signatureImagePathName){

						if(signatureImagePathName.length()>0){
							if(signatureImagePathName.trim().equals("")){


							}
							else{
								File imgFile = new File(signatureImagePathName);

								if (imgFile.exists()){										

									Paint paint = new Paint();
									int width = 50;
									int height = 50;

									// Loaded and scaled to 50 by 50, then drawn two lines below
									// the footer with its left edge at the price column's x.
									Bitmap sigImage = AppUtils.loadScaledBitmap(signatureImagePathName, width, height);

									advanceLines(2);
									canvas.drawBitmap(sigImage, priceX, yOffset, paint);									
								}
							}
						}

					}


				}

				// PdfDocument allows only one open page, so this must run before the next
				// startPage.
				pdfDocument.finishPage(page);

			} while (pageNumber < pageCount);

		} catch (Exception e) {
			ErrorLogger.log("getHeaderSection", e, PreOrderDocumentWriter.class
					.getSimpleName());
		}
	}

	/**
	 * Draws the bold column titles, then the item rows starting at itemIndex. Each row advances
	 * yOffset by one line and increases lineNumber, so row numbers continue across pages.
	 */
	public final void printItems(ArrayList<OrderItem> orderItemInfoList)
	{
		try {

			advanceLine();

			textPaint.setTypeface(boldTypeface);
			canvas.drawText("No.", 20, yOffset, textPaint);

			String itemCode = "";

			if (transactionType == 12) {
				itemCode = "EAN No.";
			} else {
				itemCode = "Item Code";
			}

			canvas.drawText(itemCode, 40, yOffset, textPaint);
			canvas.drawText("Item Description", descriptionX, yOffset,
					textPaint);
			canvas.drawText("Pack/Case", packX, yOffset, textPaint);

			amountPaint.setTypeface(boldTypeface);

			canvas.drawText("Price/Case", priceX, yOffset, amountPaint);
			canvas.drawText("Order Taken", orderTakenX, yOffset, amountPaint);
			canvas.drawText("Total Amount", 580, yOffset, amountPaint);

			advanceLine();
			// Both paints are shared fields, so the regular typeface must be restored after the
			// bold titles or every row would be bold.
			textPaint.setTypeface(regularTypeface);
			amountPaint.setTypeface(regularTypeface);

			

			// The multi-page branch stops after 40 rows. With 75 items, page 1 draws indexes 0 to
			// 39, leaving itemIndex at 40, page 2 draws 40 to 74, and page 3 draws only titles.
			if(multiPage){
				int perPageItem=0;

				for (int i = itemIndex; i < orderItemInfoList.size(); i++) {

					perPageItem++;

					// at most 40 items per page
					if (perPageItem > 40) {
						break;
					}

					itemIndex++;

					OrderItem item = orderItemInfoList.get(i);

					// No
					String serial = String.valueOf(lineNumber);
					// A row number with four or more digits shows only its first three, so 1000
					// prints as 100.
					if (serial.length() > 3) {
						serial = serial.substring(0, 3);
					}

					// Code
					String code = "";

					// A null code stays empty. EANs are cut to 13 characters and item codes to 9
					// so they do not run into the description column.
					if (transactionType == 12) {
						if (item.getEan() != null) {
							code = item.getEan();
						}

						if (code.length() > 13) {
							code = code.substring(0, 13);
						}
					} else {

						if (item.getItemCode() != null) {
							code = item.getItemCode();
						}

						if (code.length() > 9) {
							code = code.substring(0, 9);
						}

					}

					// Description
					String description = item.getDescription();
					
					description = AppUtils.cleanText(description);
					
					// The description column is 5 points narrower with transaction type 12, so its
					// text is cut at 30 characters instead of 35.
					if (description.length() > 35 && transactionType != 12) {
						description = description.substring(0, 35);
					} else if (description.length() > 30 && transactionType == 12) {
						description = description.substring(0, 30);
					}

					// The cast drops any fraction of the pack size, and this integer is used both
					// as the printed pack and as the multiplier in the case price below.
					int packSize = (int) UomHelper.getPackSize(context,
							item.getItemCode());

					// packing size
					String packing = String.valueOf(packSize);
					if (packing.length() > 6) {
						packing = packing.substring(0, 6);
					}

					// Case Price
					String casePrice = String.valueOf(UomHelper.getUomAmount(
							context, item.getItemCode(), item.getUnit(), true));

					if (casePrice.length() > 7) {
						casePrice = casePrice.substring(0, 7);
					}

					// This first case price is only collected in unitPrices. The drawn case price
					// is recomputed below with VAT.
					unitPrices.add(casePrice);

					// Taken Qty
					String takenQuantity = String.valueOf(
							item.getCaseQuantity()
									+ item.getPieceQuantity()
									+ item.getFreeQuantity()
									+ item.getBonusQuantity()

					);

					String quantityString = String.valueOf(UomHelper
							.getUomAmount(context, item.getItemCode(),
									Double.parseDouble(takenQuantity), true));

					if (quantityString.length() > 8) {
						quantityString = quantityString.substring(0, 8);
					}

					lineTotals.add(quantityString);

					// Net

					double disPrice = UomHelper.getUomAmount(context,
							item.getItemCode(), item.getDiscountedPrice(), true);

					String netString = String.valueOf(disPrice);
					if (netString.length() > 8) {
						netString = netString.substring(0, 8);
					}

					netAmounts.add(netString);

					// Order Taken
					String orderTaken = String.valueOf(item.getOrderTaken());

					if (orderTaken.length() > 10) {
						orderTaken = orderTaken.substring(0, 10);
					}

					// Price including tax

					double lineAmount;
					String amount = "";

					double unitPrice = item.getUnitPrice();
					double netPrice = item.getNetPrice();
					double tax = item.getTax();
					double vatPercentage = TaxSettings.vatRate;

					// Case price including VAT. With pack 12, unit price 10 and vatRate 12: 12 ×
					// 10 = 120, plus 120 × 12 / 100 = 14.4, which gives 134.40 when rounded to the
					// currency's decimal places.
					lineAmount =packSize * unitPrice;

					lineAmount = AppUtils.roundAmount(lineAmount+vatPercentage*lineAmount/100,CurrencySettings.getDecimalPlaces());

					casePrice = AppUtils.formatPrice(lineAmount);

					if (casePrice.length() > 10) {
						casePrice = casePrice.substring(0, 10);
					}

					// for bottom amount

					lineAmount = AppUtils.roundAmount(item.getLineAmount(),CurrencySettings.getDecimalPlaces());

					amount = AppUtils.formatAmount(lineAmount, true);

					if (amount.length() > 12) {
						amount = amount.substring(0, 12);
					}

					// quantityTexts holds the order-taken strings. printFooter sums
					// them column by column through sumQuantityColumns.
					quantityTexts.add(item.getOrderTaken());

					// Only rows with free flag 0 add to the totals, and flag 1 replaces the
					// printed amount with **Free**. Any other flag value prints the amount but
					// leaves the totals unchanged.
					if (item.getFreeFlag() == 0) {

						totalAmount = totalAmount + item.getLineAmount();
						totalQuantity = totalQuantity + item.getCost(); // cost
						// use as quantity
					}

					if (item.getFreeFlag() == 1) {

						amount = "**Free**";
					}

					canvas.drawText(serial, 20, yOffset, textPaint);
					canvas.drawText(code, 40, yOffset, textPaint);
					canvas.drawText(description, descriptionX, yOffset,
							textPaint);
					canvas.drawText(packing, packX, yOffset, textPaint);

					canvas.drawText(casePrice, priceX, yOffset, amountPaint);
					canvas.drawText(orderTaken, orderTakenX, yOffset,
							amountPaint);
					canvas.drawText(amount, 580, yOffset, amountPaint);

					advanceLine();

					lineNumber++;
				}
			}else{

				for (int i = itemIndex; i < orderItemInfoList.size(); i++) {

					itemIndex++;

					OrderItem item = orderItemInfoList.get(i);

					// No
					String serial = String.valueOf(lineNumber);
					if (serial.length() > 3) {
						serial = serial.substring(0, 3);
					}

					// Code
					String code = "";

					if (transactionType == 12) {
						if (item.getEan() != null) {
							code = item.getEan();
						}

						if (code.length() > 13) {
							code = code.substring(0, 13);
						}
					} else {

						if (item.getItemCode() != null) {
							code = item.getItemCode();
						}

						if (code.length() > 9) {
							code = code.substring(0, 9);
						}

					}

					// Description
					String description = item.getDescription();
					description = AppUtils.cleanText(description);



					if (description.length() > 35 && transactionType != 12) {
						description = description.substring(0, 35);
					} else if (description.length() > 30 && transactionType == 12) {
						description = description.substring(0, 30);
					}

					int packSize = (int) UomHelper.getPackSize(context,
							item.getItemCode());

					// packing size
					String packing = String.valueOf(packSize);
					if (packing.length() > 6) {
						packing = packing.substring(0, 6);
					}

					// Case Price
					String casePrice = String.valueOf(UomHelper.getUomAmount(
							context, item.getItemCode(), item.getUnit(),true));

					if (casePrice.length() > 7) {
						casePrice = casePrice.substring(0, 7);
					}

					unitPrices.add(casePrice);

					// Taken Qty
					String takenQuantity = String.valueOf(item.getCaseQuantity()
							+ item.getPieceQuantity()
							+ item.getFreeQuantity()
							+ item.getBonusQuantity()

					);

					String quantityString = String.valueOf(UomHelper
							.getUomAmount(context, item.getItemCode(),
									Double.parseDouble(takenQuantity),true));

					if (quantityString.length() > 8) {
						quantityString = quantityString.substring(0, 8);
					}

					lineTotals.add(quantityString);

					// Net

					double disPrice = UomHelper.getUomAmount(context,
							item.getItemCode(), item.getDiscountedPrice(),true);

					String netString = String.valueOf(disPrice);
					if (netString.length() > 8) {
						netString = netString.substring(0, 8);
					}

					netAmounts.add(netString);

					// Order Taken
					String orderTaken = String.valueOf(item.getOrderTaken());

					if (orderTaken.length() > 10) {
						orderTaken = orderTaken.substring(0, 10);
					}

					// Price including tax

					double lineAmount;
					String amount = "";

					double unitPrice = item.getUnitPrice();
					double netPrice = item.getNetPrice();
					double tax = item.getTax();
					double vatPercentage = TaxSettings.vatRate;

					lineAmount =packSize * unitPrice;

					lineAmount = AppUtils.roundAmount(lineAmount+vatPercentage*lineAmount/100,CurrencySettings.getDecimalPlaces());

					casePrice = AppUtils.formatPrice(lineAmount);

					if (casePrice.length() > 10) {
						casePrice = casePrice.substring(0, 10);
					}

					// for bottom amount

					lineAmount = AppUtils.roundAmount(item.getLineAmount(),CurrencySettings.getDecimalPlaces());

					amount = AppUtils.formatAmount(lineAmount,true);

					if (amount.length() > 12) {
						amount = amount.substring(0, 12);
					}

					// The list gets the getter's value as it is, not the 10-character cut drawn in
					// the row, so the footer sum sees the whole value.
					quantityTexts.add(item.getOrderTaken());

					if (item.getFreeFlag() == 0) {

						totalAmount = totalAmount + item.getLineAmount();
						totalQuantity = totalQuantity + item.getCost(); // cost
																		// use
																		// as
																		// quantity
					}

					if (item.getFreeFlag() == 1) {

						amount = "**Free**";
					}

					canvas.drawText(serial, 20, yOffset, textPaint);
					canvas.drawText(code, 40, yOffset, textPaint);
					canvas.drawText(description, descriptionX, yOffset,
							textPaint);
					canvas.drawText(packing, packX, yOffset, textPaint);

					canvas.drawText(casePrice, priceX, yOffset, amountPaint);
					canvas.drawText(orderTaken, orderTakenX, yOffset,
							amountPaint);
					canvas.drawText(amount, 580, yOffset, amountPaint);

					advanceLine();

					lineNumber++;
				}
			}


		} catch (Exception e) {
			ErrorLogger.log("getItemHeaderLabels", e, PreOrderDocumentWriter.class
					.getSimpleName());
		}
	}

	/**
	 * With totalItems at 30 or below, the footer goes on the current page after two blank lines.
	 * Otherwise a new page is started, given the last page's number and the customer header, and
	 * the footer is drawn and finished there.
	 */
	public final void printPageFooter() {

		try {

			if (totalItems <= 30) {

				advanceLines(2);
				printFooter();

			} else if (totalItems > 30) {

				PdfDocument.Page page2 = pdfDocument.startPage(pageInfo);

				canvas = page2.getCanvas();

				printPageNo(pageCount, pageCount);
				printTopHeader(pageCount, pageCount);
				advanceLines(2);
				printFooter();
				pdfDocument.finishPage(page2);
			}

		} catch (Exception e) {

			ErrorLogger.log("getFooter", e, PreOrderDocumentWriter.class.getSimpleName());
		}

	}

	public final void printFooter() {

		try {

			advanceLine();
			advanceLine();

			// total of the ordered quantities
			canvas.drawText(String.valueOf(sumQuantityColumns(quantityTexts)), orderTakenX, yOffset, amountPaint);

			advanceLine();
			advanceLine();

			canvas.drawText("**Above Orders Are Subject To Availability And May Change Without Prior Notice**", 20,
					yOffset, textPaint);

			advanceLine();

			double roundAmount = AppUtils.roundAmount(totalAmount,
					CurrencySettings.getDecimalPlaces());

			// The rounded total is split into whole pesos and centavos. If the fraction's text is
			// 0.25, the part after the point becomes "25", giving 25 centavos. A fraction of
			// exactly "00" leaves 0.
			int baseValue = (int) Math.floor(roundAmount);
			int fractionValue = 0;

			String fraction = String
					.valueOf(AppUtils.getFractionPart(roundAmount));

			if (fraction.contains(".")) {
				fraction = fraction.substring(fraction.indexOf("."));
				fraction = fraction.replace(".", "");
			}

			if (!fraction.equalsIgnoreCase("00")) {
				fractionValue = Integer.parseInt(fraction.replace(",", ""));
			}

			String peso = "Peso";

			// Plural only above 1, so 0 and 1 both use the singular word.
			if (baseValue > 1)
				peso = "Pesos";

			String centavo = "Centavo";

			if (fractionValue > 1)
				centavo = "Centavos";

			String amountInWords = NumberWords2.toWords(baseValue) + " " + peso
					+ " And "
					+ NumberWords2.toWords(fractionValue) + " " + centavo;

			amountInWords = AppUtils.cleanText(amountInWords);

			// The wrapped text is split on CRLF breaks. The first line carries the "Amount in
			// Words:" label, and later lines are indented with 30 spaces to sit roughly under the
			// text.
			amountInWords = AppUtils.wrapText(amountInWords, 90);

			String lines[] = amountInWords.split("\r\n");

			int i = 0;
			for (String line : lines) {

				if (i == 0) {
					canvas.drawText("Amount in Words: " + line, 20, yOffset, textPaint);
					advanceLine();
					i++;
				} else {
					line = "                              " + line;

					canvas.drawText(line, 20, yOffset, textPaint);
					advanceLine();
					i++;
				}
			}

			advanceLines(2);

			// The summary labels end at rightColumnX (480) and the amounts end at 580. For a total
			// of 1000, a promotion of 50 and a tax of 114, the rows read 1000, 50, 950 net, 114
			// VAT, and 1064 total.
			canvas.drawText("Amount", rightColumnX, yOffset, amountPaint);

			int leftMarginLine = 580;

			String amount = AppUtils.formatAmount(AppUtils.roundAmount(
					totalAmount, CurrencySettings.getDecimalPlaces()), true);
			canvas.drawText(amount, leftMarginLine, yOffset, amountPaint);

			advanceLine();

			canvas.drawText("DT Discount", rightColumnX, yOffset, amountPaint);

			amount = AppUtils.formatAmount(AppUtils.roundAmount(promotionAmount,
					CurrencySettings.getDecimalPlaces()), true);
			canvas.drawText(amount, leftMarginLine, yOffset, amountPaint);

			advanceLine();

			double netAmount = totalAmount - promotionAmount;

			canvas.drawText("Net Amount", rightColumnX, yOffset, amountPaint);

			amount = AppUtils.formatAmount(AppUtils.roundAmount(netAmount,
					CurrencySettings.getDecimalPlaces()), true);
			canvas.drawText(amount, leftMarginLine, yOffset, amountPaint);

			advanceLine();

			// The label shows the configured rate, but the amount is the document's header tax,
			// not a value computed from that rate.
			canvas.drawText("VAT  "+TaxSettings.vatRate+" %", rightColumnX, yOffset, amountPaint);

			amount = AppUtils.formatAmount(AppUtils.roundAmount(taxAmount,
					CurrencySettings.getDecimalPlaces()), true);

			canvas.drawText(amount, leftMarginLine, yOffset, amountPaint);

			advanceLine();

			canvas.drawText("Total Amount", rightColumnX, yOffset, amountPaint);

			amount = AppUtils.formatAmount(AppUtils.roundAmount(netAmount + taxAmount,
					CurrencySettings.getDecimalPlaces()), true);
			canvas.drawText(amount, leftMarginLine, yOffset, amountPaint);

			advanceLine();

		} catch (Exception e) {
			ErrorLogger.log("getFooter", e, PreOrderDocumentWriter.class.getSimpleName());
		}
	}

	public final void printPageNo(int pageNumber, int pageCount) {

		try {

			// On a fresh page this puts the page number baseline at y 75. It is drawn left-aligned
			// starting at x 480.
			advanceLines(5);
			canvas.drawText("Page :" + pageNumber + "/" + pageCount,
					rightColumnX, yOffset, textPaint);

		} catch (Exception e) {

			ErrorLogger.log("printPageNo", e, PreOrderDocumentWriter.class.getSimpleName());
		}
	}

	// sums "a/b/c" quantities column by column, padding shorter entries with leading zeros
	public final String sumQuantityColumns(ArrayList<String> quantities){

		String returnString = "";

		try {

			// The first pass finds the largest number of slash-separated parts. An empty list
			// leaves it at 0, and the method returns an empty string.
			int maxParts = 0;
			int i;
			ArrayList<String[]> qtysList = new ArrayList<String[]>();

			for (i = 0; i < quantities.size(); i++) {

				String quantity = quantities.get(i);

				String[] qtyArray = quantity.split("/");

				if(maxParts < qtyArray.length)
				{
					maxParts = qtyArray.length;
				}

			}

			for (i = 0; i < quantities.size(); i++) {

				String quantity = quantities.get(i);

				String[] qtyArray = quantity.split("/");

				String[] quantityList = new String[maxParts];
				int position = 0;

				// Shorter entries are padded with "0" at the front so parts line up from the
				// right. With a maximum of 2 parts, "5" becomes 0 and 5, and summing it with "2/3"
				// gives "2/8".
				if(qtyArray.length<maxParts)
				{

					for (int j = 0; j < maxParts-qtyArray.length; j++) {
						quantityList[position++] = "0";	
					}

				}

				for (String qtys : qtyArray) {           	
					quantityList[position++] = qtys;				
				}

				qtysList.add(quantityList);
			}

			String[] elements = null;

			for (int j = 0; j < maxParts; j++) {

				int sum =0;
				for (int k = 0; k < qtysList.size(); k++) {

					elements = qtysList.get(k);
					// Each part is parsed with parseIntSafe. If any step throws, the error is
					// logged and the text built so far is returned.
					sum = sum + AppUtils.parseIntSafe(elements[j]);

				}

				if(j==0){
					returnString = String.valueOf(sum);
				}else{
					returnString = returnString + "/" + sum;
				}

			}

		} catch (Exception e) 
		{ErrorLogger.log("calculateDisplayQTY", e, PreOrderDocumentWriter.class.getSimpleName());}

		return returnString;
	}


	/**
	 * Pages hold up to 40 rows. A remainder above 30, or of 0 with items present, adds one more
	 * page, which gets no item rows and carries only headers and footer. 35 items give 2 pages,
	 * 75 give 3 (40, 35, then headers and footer), 80 give 3, and 0 gives 0.
	 */
	public final int getPageCount(int itemListSize){

		int pageCount=0;
		try {

			pageCount =itemListSize/40;

			int remainder =itemListSize%40;           
			if(remainder>0){
				pageCount=pageCount+1;
				if(remainder>30){
					pageCount=pageCount+1;
				}        
			}else if(itemListSize>0){
				pageCount=pageCount+1;
			}
		} catch (Exception e) {

			ErrorLogger.log("getPageCount", e, PreOrderDocumentWriter.class
					.getSimpleName());
		}

		return pageCount;
	}

	public final String getSignaturePath(){

		String signaturePath = "";

		try {
			// The subquery matches the order header by document prefix and number, and the four
			// values are bound in the order of the placeholders.
			String query = "SELECT SignaturePath FROM RtOrderComments WHERE RouteKey = ?"
					+ " AND VisitKey = ?"
					+ " AND TransactionKey IN(SELECT TransactionKey from RtCstTrnHeader where DocumentPrefix = ?"
					+ " and DocumentNumber = ?)";

			Cursor cursor = ((XnappPreSalesMain)context.getApplicationContext()).dbHelper.rawQuery(query,
					new String[] { routeKey, visitKey, documentPrefix, String.valueOf(documentNumber) });

			if (cursor != null) {
				// Only the first matching row is read. With no row, or on any error, the empty
				// string is returned, and printDocumentPages then skips the signature.
				if (cursor.moveToFirst()) {										
					signaturePath = cursor.getString(cursor.getColumnIndex("SignaturePath"));										
				}
				cursor.close();					}


		} catch (Exception e) {

			ErrorLogger.log("getSignaturePath", e, PreOrderDocumentWriter.class.getSimpleName());
		}

		return signaturePath;

	}

	/**
	 * Moves the drawing cursor down by one lineHeight, which is 15 points.
	 */
	public final void advanceLine() {
		// advances to next line
		yOffset = yOffset + lineHeight;
	}

	/**
	 * Moves the cursor down by several lines at once, so advanceLines(5) moves it 75 points.
	 */
	public final void advanceLines(int numerOfLines) {
		// advances by the given number of lines
		yOffset = yOffset + (numerOfLines * lineHeight);
	}
}
