/*
 * Renders an order as a multi-copy A4 PDF with Android's PdfDocument and saves it as
 * InvoicePrint.pdf in the app folder. generatePdf prepares the fonts, the payment type and the tax
 * rate, then hands off to printPages. printPages draws two copies for cash orders and three for
 * other payment types, and each copy spans as many pages as its 24-row item blocks need. Every
 * page runs printTitle, printTopHeader and printItems in that order, and the last page of a copy
 * also gets printFooter, which calls drawFooterSummary. These methods share the current page,
 * canvas, vertical cursor and running totals through public fields, so they only work when called
 * in that sequence.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.SalesmanDao;
import order.OrderData;
import app.util.AmountInWords;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.NumberWords2;
import app.util.UomHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class PreOrderPdfWriter
{
	/**
	 * Set by generatePdf. It is needed for assets, string resources and pack-size lookups.
	 */
	public Context context;
	/**
	 * Document that receives every page of every copy. It is written out and closed at the end of
	 * generatePdf.
	 */
	public PdfDocument document;
	public PdfDocument.PageInfo pageInfo;
	/**
	 * Page currently being drawn. printPages starts and finishes it, and printFooter can replace
	 * it with an extra summary page.
	 */
	public PdfDocument.Page page;
	public Canvas canvas;
	public Typeface regularFont, boldFont;
	
	/**
	 * Sum of the case counts parsed from each item's quantity text. It is printed in the footer
	 * and reset for each copy.
	 */
	public int totalQuantity = 0;
	/**
	 * Sum of the per-line leftover piece counts computed in printItems. It is printed beside
	 * totalQuantity in the footer.
	 */
	public int totalDiscount = 0;
	/**
	 * Holds the copy's total page count. printFooter passes it to the header of its extra page.
	 */
	public int pageCount = 1;
	/**
	 * Index of the next cart item to draw. It carries over between pages so that each page resumes
	 * where the previous one stopped, and printPages resets it to 0 for each copy.
	 */
	public int itemIndex = 0;
	/**
	 * True when a copy needs more than one page. Only then does printItems stop after 24 rows.
	 */
	public boolean paginated = false;
	/**
	 * Running row number printed in the first item column. It continues across the pages of one
	 * copy.
	 */
	public int lineNumber = 1;
	public float lineHeight = 15f;
	/**
	 * Baseline of the next text row in points from the top of the page. It is reset to 0 at the
	 * start of each page.
	 */
	public float yPosition = 0f;
	/**
	 * leftX starts the left column, and midX and rightX anchor the pack-size and quantity columns.
	 * The quantity sub-columns sit at rightX-20 (330) and at rightX+20 or +30 (370 or 380),
	 * depending on language.
	 */
	public float leftX = 30f, midX = 300f, rightX = 350f; // column positions
	public Paint leftPaint  = new Paint(); // for left-aligned text
	public Paint rightPaint = new Paint(); // for right-aligned text
	/**
	 * 0 means cash. It selects the copy labels, the copy count (2 for cash, 3 otherwise) and the
	 * payment terms text.
	 */
	public byte paymentType;
	/**
	 * itemTotal collects the line amounts of paid items, which are those with item type 0. The
	 * footer derives subtotal and grandTotal from itemTotal, netOffAmount and vatTotal.
	 */
	public double grandTotal, vatTotal, subtotal, itemTotal, itemDiscountSum;
	/**
	 * Whole-number VAT percentage taken from the header. It is used for the net column of each
	 * line and for the VAT label in the footer.
	 */
	public int taxRate;
	/**
	 * Counts item rows, but only while the last page is being drawn. printFooter uses it to pad
	 * down to the summary position or to move the summary onto a new page.
	 */
	public int rowsOnPage = 0;
	public boolean lastPage = false;
	/**
	 * Set once from the app language. It switches every label to Thai and shifts a few columns.
	 */
	public boolean thai = false;
	/**
	 * Receives every drawn item's raw quantity text. It is recreated for each copy and must exist
	 * before printItems runs.
	 */
	public ArrayList<String> quantityTexts;
	
	// App totals
	public double netOffAmount = 0;
	
	/**
	 * Builds every copy and page, writes them to a fixed file in the app folder, and returns that
	 * path. When writing fails, the IOException is printed and null is returned.
	 */
	public String generatePdf(Context context, ArrayList<OrderData.OrderItem> cartItems, Map<String, String> orderHeader)
	{
		// Must be stored before anything else, since the fonts, the Thai check and printItems all
		// read context.
		this.context = context;
		document = new PdfDocument();
		
		// Fonts
		regularFont = Typeface.createFromAsset(this.context.getAssets(),"Garuda.ttf");
		// Both typefaces load from bundled assets. printItems switches the shared paints between
		// them for its header row.
		boldFont = Typeface.createFromAsset(this.context.getAssets(),"Garuda-Bold.ttf");
		
		leftPaint.setColor(Color.BLACK);
		leftPaint.setTextSize(9f);
		leftPaint.setTypeface(regularFont);
		
		rightPaint.setColor(Color.BLACK);
		rightPaint.setTextSize(9f);
		// Right alignment makes the x coordinate the end of the text. This lets labels end just
		// before their values and lets amounts line up on their right edge.
		rightPaint.setTextAlign(Paint.Align.RIGHT);
		rightPaint.setTypeface(regularFont);
		
		// Missing or non-numeric header values become whatever AppUtils.toInt returns for them.
		// The cast keeps only the low byte.
		paymentType = (byte)AppUtils.toInt(orderHeader.get("PaymentType"));
		taxRate = AppUtils.toInt(orderHeader.get("HeaderLevelTax"));
		
		// Compared case-insensitively against the localized Thai label resource.
		if (AppConfig.language.equalsIgnoreCase(this.context.getString(R.string.LblText_Thai)))
			thai = true;
		
		// Page setup: A4 at 595x842 points
		pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
		
		// printPages resets yPosition to 0 at each page start, so this step leaves the drawn
		// layout unchanged.
		advanceLine();
		// All pages and copies are added to the document here, before the file is opened.
		printBody(cartItems, orderHeader);
		
		String pdfPath = AppConstants.appFolderPath + "/InvoicePrint.pdf";
		
		File pdfFile = new File(pdfPath);
		
		try
		{
			// An existing file is deleted and otherwise an empty one is created. Either way,
			// FileOutputStream creates or truncates the file before writing.
			if (pdfFile.exists())
				pdfFile.delete();
			else
				pdfFile.createNewFile();
			// try-with-resources closes the stream even when writeTo throws. That exception
			// reaches the catch below, and null is returned.
			try (FileOutputStream outputStream = new FileOutputStream(pdfFile))
			{
				document.writeTo(outputStream);
			}
		}catch (IOException e)
		{
			e.printStackTrace();
			pdfPath = null;
		}
		// Closed on both success and failure, so this document object cannot be reused after the
		// call.
		document.close();
		return pdfPath;
	}
	
	public final void printBody(ArrayList<OrderData.OrderItem> cartItems, Map<String, String> orderHeader)
	{
		try
		{
			// Any exception from page drawing is logged here and not rethrown. The partly built
			// document is still saved by generatePdf.
			printPages(cartItems, orderHeader);
			advanceLines(1);
			
		}catch (Exception ex)
		{
			ErrorLogger.log("printPreOrderDocumentBody", ex,PreOrderPdfWriter.class.getSimpleName());
		}
	}
	
	public final void printTitle(String title)
	{
		// New paint with only bold and centered set, so it keeps the default color and size rather
		// than the 9-point paints.
		Paint p = new Paint();
		p.setTypeface(boldFont);
		p.setTextAlign(Paint.Align.CENTER);
		// Five lines (75 points) from the page top leave a blank band above the title. The title
		// is centered at x=297, about half of the 595-point width.
		advanceLines(5);
		canvas.drawText(title, 297f, yPosition, p);
		advanceLine();
	}
	
	/**
	 * Draws seven header rows in three columns: distributor details on the left, outlet details in
	 * the middle and document details on the right. Labels are right-aligned ending at 100, 230 or
	 * 465, and values start 10 points further right.
	 */
	public final void printTopHeader(int currentPageNo, int totalPageCount, Map<String, String> orderHeader)
	{
		try
		{
			//region // variable declaration

			//region // Langauge Labels
			String page = "Page", invoiceDate = "Invoice Date :", terms = "Terms :", salesmanCode = "Salesman Code :",
					salesmanName = "Salesman Name:", tel = "Tel :", DTTel = "DT Tel :", taxRegID = "Tax Reg ID :",
					period = "Period :", taxID = "Tax ID :", postCode = "Post Code :", outletName = "Outlet Name :",
					outletCode = "Outlet Code :", orderNo = "Order No :", invoiceNo = "Invoice No :", address = "Address :";

			if (thai)
			{
				page = "หน้า";
				terms = "ประเภทการชำระ :";
				salesmanCode = "รหัสพนักงาน :";
				salesmanName = "ชื่อพนักงาน :";
				DTTel = "โทร :";
				tel = "โทร :";
				taxID = "เลขประจำตัวผู้เสียภาษีร้านค้า :";
				postCode = "รหัสไปรษณีย์ :";
				outletName = "ชื่อร้านค้า :";
				outletCode = "รหัสร้านค้า :";
				orderNo = "เลขที่ใบสั่งซื้อ :";
				invoiceNo = "เลขที่ใบแจ้งหนี้ :";
				address = "ที่อยู่ :";
				invoiceDate = "วันที่ใบแจ้งหนี้:";
				period = "รอบ :";
				taxRegID = "เลขประจำตัวผู้เสียภาษี :";
			}

			//endregion

			String documentPrefix = orderHeader.get("DocumentPrefix");
			int documentNumber = AppUtils.toInt(orderHeader.get("DocumentNumber"));
			String date = AppUtils.getCurrentDate("dd.MM.yyyy");
			// Totals are refreshed from the header on every page. printPages zeroes them for each
			// copy, and the footer reads them afterwards, so the footer relies on this header
			// having run first.
			vatTotal = AppUtils.toDouble(orderHeader.get("TotalTaxes"));
			netOffAmount = AppUtils.toDouble(orderHeader.get("NetOffAmount"));

			//endregion

			canvas.drawText(page + ": " + currentPageNo + "/" + totalPageCount, 500, yPosition, leftPaint);
			advanceLine();

			//region // first column
			canvas.drawText(AppSettings.getDistributorName(), leftX, yPosition, leftPaint);

			//FYI middle column
			canvas.drawText(outletCode, 230f, yPosition, rightPaint);
			canvas.drawText(CustomerInfo.getOutletCode(), 240f, yPosition, leftPaint);
			canvas.drawText(invoiceNo, 465f, yPosition, rightPaint);
			// The invoice number is the app's invoice prefix followed by the order's prefix and
			// number. The order number row on the next line omits the app prefix.
			canvas.drawText(AppSettings.getInvoicePrefix() + documentPrefix + documentNumber, 475f, yPosition, leftPaint);
			advanceLine();

			canvas.drawText(AppSettings.getDistributorAddress(), leftX, yPosition, leftPaint);

			//FYI middle column
			canvas.drawText(outletName, 230f, yPosition, rightPaint);
			canvas.drawText(CustomerInfo.getOutletName(), 240f, yPosition, leftPaint);
			canvas.drawText(orderNo, 465f, yPosition, rightPaint);
			canvas.drawText(documentPrefix + documentNumber, 475f, yPosition, leftPaint);
			advanceLine();

			canvas.drawText(AppSettings.getDistributorAddress2(), leftX, yPosition, leftPaint);

			//FYI middle column
			canvas.drawText(address, 230f, yPosition, rightPaint);
			canvas.drawText(CustomerInfo.getAddress1() + " " + CustomerInfo.getAddress2() + " " + CustomerInfo.getAddress3(), 240f, yPosition, leftPaint);
			canvas.drawText(invoiceDate, 465f, yPosition, rightPaint);
			canvas.drawText(date, 475f, yPosition, leftPaint);
			advanceLine();

			canvas.drawText(DTTel, 100f, yPosition, rightPaint);
			canvas.drawText(AppSettings.getDistributorPhone(), 110f, yPosition, leftPaint);

			//FYI middle column
			canvas.drawText(postCode, 230f, yPosition, rightPaint);
			canvas.drawText(CustomerInfo.getPostCode(), 240f, yPosition, leftPaint);

			// With the dd.MM.yyyy pattern, characters 3 and 4 are the month, so the period shows a
			// two-digit month.
			String periodMonth = date.substring(3, 5);

			canvas.drawText(period, 465f, yPosition, rightPaint);
			canvas.drawText(periodMonth, 475f, yPosition, leftPaint);
			advanceLine();

			canvas.drawText(taxRegID, 100f, yPosition, rightPaint);
			canvas.drawText(AppUtils.formatTaxId(AppSettings.getDistributorTaxId()), 110f, yPosition, leftPaint);

			//FYI middle column
			canvas.drawText(tel, 230f, yPosition, rightPaint);
			canvas.drawText(CustomerInfo.getPhone(), 240f, yPosition, leftPaint);
			canvas.drawText(salesmanCode, 465f, yPosition, rightPaint);
			canvas.drawText(SalesmanDao.getSalesmanCode(), 475f, yPosition, leftPaint);
			advanceLine();

			String salesmanNameValue = SalesmanDao.getSalesmanName();

			canvas.drawText(salesmanName, 465f, yPosition, rightPaint);
			canvas.drawText(salesmanNameValue, 475f, yPosition, leftPaint);

			canvas.drawText(taxID, 230f, yPosition, rightPaint);
			canvas.drawText(CustomerTaxInfo.getTaxId(), 240f, yPosition, leftPaint);
			advanceLine();

			String termTypeValue = "Immediate";

			// Any non-zero payment type shows "Due net", and zero shows "Immediate".
			if (paymentType != 0)
				termTypeValue = "Due net";

			canvas.drawText(terms, 465f, yPosition, rightPaint);
			canvas.drawText(termTypeValue, 475f, yPosition, leftPaint);
			//endregion
		}catch (Exception ex)
		{
			ErrorLogger.log("printTopHeader", ex,PreOrderPdfWriter.class.getSimpleName());
		}
	}
	
	/**
	 * Places the totals block on the last page of a copy. The printPages caller finishes the
	 * current page after this returns.
	 */
	public final void printFooter(Map<String, String> orderHeader)
	{
		try
		{
			// Pads down to a fixed summary position. With 10 rows this advances 25-10-2 = 13
			// lines, and with 24 rows the count is -1, so the cursor moves up one line.
			if(rowsOnPage <= 25)
			{
				int neededLines = 25 - rowsOnPage - 2;
				advanceLines(neededLines);
				drawFooterSummary();
			}
			else if(rowsOnPage > 25)
			{
				// Closes the current page and draws the header and summary on a fresh page that
				// this branch also finishes.
				document.finishPage(page);
				
				PdfDocument.Page newPage = document.startPage(pageInfo);
				Canvas newCanvas = newPage.getCanvas();
				this.canvas = newCanvas;
				
				// Passes pageCount as both the current and total page number.
				printTopHeader(pageCount, pageCount, orderHeader);
				advanceLines(2);
				
				drawFooterSummary();
				
				document.finishPage(newPage);
			}
		}catch (Exception ex)
		{
			ErrorLogger.log("getFooter", ex, PreOrderPdfWriter.class.getSimpleName());
		}
	}
	
	public final void drawFooterSummary()
	{
		try
		{
			//region // variable declaration

			//region // Langauge Labels
			String amount = "Amount", total = "Total", value = "Value", totalDiscountLabel = "Total discount",
					totalTotalDiscount = "Total after discount", vat = "Vat", totalAmount = "Total Amount",
					issueBy = "Signature Issue by", remark = "Remark", receivedBy = "Signature received by";

			if (thai)
			{
				amount = "ยอดรวม";
				total = "จำนวนรวม";
				value = "มูลค่าสินค้า";
				totalDiscountLabel = "ส่วนลด";
				totalTotalDiscount = "ยอดรวมหลังหักส่วนลด";
				vat = "ภาษีมูลค่าเพิ่ม";
				totalAmount = "ยอดรวมสุทธิ";
				issueBy = "ลงชื่อผู้ส่งสินค้า";
				receivedBy = "ลงชื่อผู้รับสินค้า";
				remark = "หมายเหตุ:";
			}

			//endregion

			//endregion

			advanceLine();
			// A run of 113 underscores drawn from x=15 serves as the horizontal rule across the
			// page.
			canvas.drawText(AppUtils.repeat("_", 113), 15, yPosition, leftPaint);
			advanceLine();
			canvas.drawText(amount, leftX, yPosition, leftPaint);
			canvas.drawText(total, midX - 50f, yPosition, leftPaint);
			// Case and piece totals are drawn under the same x positions that printItems uses for
			// its per-line quantity columns.
			canvas.drawText(String.valueOf(totalQuantity), rightX - 20f, yPosition, rightPaint);
			
			if (thai)
			{
				canvas.drawText(String.valueOf(totalDiscount), rightX + 20f, yPosition, rightPaint);
			} else
			{
				canvas.drawText(String.valueOf(totalDiscount), rightX + 30f, yPosition, rightPaint);
			}
			
			//region // Begin Total section
			advanceLine();
			advanceLine();
			
			// Example: itemTotal 1000, netOffAmount 50 and vatTotal 66.5 give a subtotal of 950
			// and a grandTotal of 1016.5.
			subtotal = itemTotal - netOffAmount;
			grandTotal = subtotal + vatTotal;
			
			// Rounded to the currency's decimal places. Only this rounded value is spelled out in
			// words.
			double roundedGrandTotal = AppUtils.round(grandTotal, CurrencySettings.getDecimalPlaces());
			
			// The amount in words is printed only for Thai or English. For any other language this
			// block is skipped, but the VAT, total and signature lines below are still drawn.
			if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_Thai)))
			{
				AmountInWords amountInWords = new AmountInWords(context);
				roundedGrandTotal = AppUtils.roundAmount(roundedGrandTotal, CurrencySettings.getDecimalPlaces());
				
				String amountInText = amountInWords.toText(roundedGrandTotal, false);
				
				// Spaces are removed before splitting into at most three lines of 100 characters.
				// Each line is drawn only if it exists, beside the value, discount and
				// after-discount rows.
				amountInText = amountInText.replace(" ", "");
				String[] lines = AppUtils.splitIntoLines(amountInText, 100, 3);
				
				if(lines.length > 0)
					canvas.drawText(AppUtils.trimLine(lines[0]), leftX, yPosition, leftPaint);
				canvas.drawText(value, 500, yPosition, rightPaint);
				
				String itemsTotalLabel = AppUtils.formatAmount(AppUtils.round(itemTotal, CurrencySettings.getDecimalPlaces()), true);
				canvas.drawText(itemsTotalLabel, 580, yPosition, rightPaint);
				
				advanceLine();
				
				if(lines.length > 1)
					canvas.drawText(AppUtils.trimLine(lines[1]), leftX, yPosition, leftPaint);
				canvas.drawText(totalDiscountLabel, 500, yPosition, rightPaint);
				
				String netOffLabel = AppUtils.formatAmount(AppUtils.round(netOffAmount, CurrencySettings.getDecimalPlaces()), true);
				canvas.drawText(netOffLabel, 580, yPosition, rightPaint);
				
				advanceLine();
				
				if(lines.length > 2)
					canvas.drawText(AppUtils.trimLine(lines[2]), leftX, yPosition, leftPaint);
				canvas.drawText(totalTotalDiscount, 500, yPosition, rightPaint);
				
				String subtotalLabel = AppUtils.formatAmount(AppUtils.round(subtotal, CurrencySettings.getDecimalPlaces()), true);
				canvas.drawText(subtotalLabel, 580, yPosition, rightPaint);
				
				advanceLine();
				
			}else if(AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English)))
			{
				
				// Whole units come from the floor of the rounded total. The satang part comes from
				// the digits after the '.' in the formatted number.
				int baht = (int) Math.floor(AppUtils.toTwoDecimals(roundedGrandTotal));
				String decimalValue = AppUtils.formatNumber(roundedGrandTotal);
				String decimalText = decimalValue.substring(decimalValue.indexOf(".")).replace(".", "");
				
				int satang = 0;
				
				// "00" leaves satang at 0. Otherwise, for example, "50" becomes 50 satang.
				if(!decimalText.equalsIgnoreCase("00"))
				{
					satang = Integer.parseInt(decimalText);
				}
				
				String wordsText = NumberWords2.toWords(baht) + " Baht " + NumberWords2.toWords(satang) + " Satang";
				
				wordsText = AppUtils.cleanText(wordsText);
				
				// The text is wrapped at 90 characters. The wrapped text is then split on CRLF, so
				// it is drawn over up to three lines that pair with the three total rows.
				wordsText = AppUtils.wrapText(wordsText, 90);
				
				String[] lines = wordsText.split("\r\n");
				
				if(lines.length > 0)
					canvas.drawText(AppUtils.trimLine(lines[0]), leftX, yPosition, leftPaint);
				canvas.drawText(value, 500, yPosition, rightPaint);
				
				String itemsTotalLabel = AppUtils.formatAmount(AppUtils.round(itemTotal, CurrencySettings.getDecimalPlaces()), true);
				canvas.drawText(itemsTotalLabel, 580, yPosition, rightPaint);
				
				advanceLine();
				
				if(lines.length > 1)
					canvas.drawText(AppUtils.trimLine(lines[1]), leftX, yPosition, leftPaint);
				canvas.drawText(totalDiscountLabel, 500, yPosition, rightPaint);
				
				String netOffLabel = AppUtils.formatAmount(AppUtils.round(netOffAmount, CurrencySettings.getDecimalPlaces()), true);
				canvas.drawText(netOffLabel, 580, yPosition, rightPaint);
				advanceLine();
				
				if(lines.length > 2)
					canvas.drawText(AppUtils.trimLine(lines[2]), leftX, yPosition, leftPaint);
				canvas.drawText(totalTotalDiscount, 500, yPosition, rightPaint);
				
				String subtotalLabel = AppUtils.formatAmount(AppUtils.round(subtotal, CurrencySettings.getDecimalPlaces()), true);
				canvas.drawText(subtotalLabel, 580, yPosition, rightPaint);
				advanceLine();
			}
			
			//endregion
			advanceLine();

			canvas.drawText(issueBy + "   " + AppUtils.repeat("_", 40), leftX, yPosition, leftPaint);

			// Example: a tax rate of 7 gives the label "Vat 7 %".
			String vatPercentageValue = vat + " " + taxRate + " %";

			canvas.drawText(vatPercentageValue, 500, yPosition, rightPaint);

			String vatTotalPrint = AppUtils.formatAmount(AppUtils.round(vatTotal, CurrencySettings.getDecimalPlaces()), true);

			canvas.drawText(vatTotalPrint, 580, yPosition, rightPaint);
			advanceLine();

			String last = AppUtils.repeat("_", 15);
			canvas.drawText(last, 580, yPosition, rightPaint);
			advanceLine();

			// The grand total is formatted without the rounding applied to the other footer
			// amounts.
			String amTotal = AppUtils.formatAmount(grandTotal, true);

			canvas.drawText(totalAmount, 500, yPosition, rightPaint);
			canvas.drawText(amTotal, 580, yPosition, rightPaint);
			advanceLine();

			String receiver = remark + "   " + AppUtils.repeat("_", 20) + "   " + receivedBy + "   " + AppUtils.repeat("_", 20);
			canvas.drawText(receiver, leftX, yPosition, leftPaint);

			last = AppUtils.repeat("_", 15);
			canvas.drawText(last, 580, yPosition, rightPaint);
			
		}catch (Exception ex)
		{
			ErrorLogger.log("getFooter", ex, PreOrderPdfWriter.class.getSimpleName());
		}
	}
	
	/**
	 * Draws a bold column header, then item rows starting at itemIndex. It also adds to the copy's
	 * running totals as it goes. When the copy is paginated, it stops after 24 rows so the next
	 * page can continue.
	 */
	public final void printItems(ArrayList<OrderData.OrderItem> items)
	{
		try
		{
			//region // variable declaration

			//region // Language labels
			String itemNo = "No.", product = "Product", productDesc = "Product Desc", packSize = "Pack size",
					quantity = "Quantitiy", ctn = "case", pieces = "pieces", priceCtn = "Price/case", discountByLine = "Discount by line",
					netPrice = "Net price";

			if (thai)
			{
				itemNo = "เลขที่";
				product = "รหัสสินค้า";
				productDesc = "ชื่อสินค้า";
				packSize = "ขนาดบรรจุ";
				quantity = "จำนวน";
				ctn = "หีบ";
				pieces = "ชิ้น";
				priceCtn = "ราคาต่อหีบ";
				discountByLine = "ส่วนลดตามรายการ";
				netPrice = "มูลค่าสินค้า";
			}

			//endregion

			double vatAmount;
			double netAmount;
			double totalCaseDiscount;
			int pieceCountInt;
			String pieceCountText;
			double priceMultiplication;
			String priceText;
			int itemCountPerPage = 0;
			String totalCaseDiscountLabel;

			//endregion

			advanceLine();
			
			// The header row is drawn bold, and the following rows switch back to regular. The two
			// paints are shared, so this switch affects every later text.
			leftPaint.setTypeface(boldFont);
			rightPaint.setTypeface(boldFont);
			canvas.drawText(AppUtils.repeat("_", 113), 15, yPosition, leftPaint);
			advanceLine();
			canvas.drawText(itemNo, leftX, yPosition, rightPaint);
			canvas.drawText(product, 45f, yPosition, leftPaint);
			canvas.drawText(productDesc, 95f, yPosition, leftPaint);
			canvas.drawText(packSize, midX, yPosition, rightPaint);
			canvas.drawText(quantity, 360f, yPosition, rightPaint);
			canvas.drawText(priceCtn, 430f, yPosition, rightPaint);
			canvas.drawText(discountByLine, 520f, yPosition, rightPaint);
			canvas.drawText(netPrice, 580f, yPosition, rightPaint);
			advanceLine();
			
			if(thai)
			{
				canvas.drawText(ctn, 320f, yPosition, leftPaint);
				canvas.drawText(pieces, 360f, yPosition, leftPaint);
			}
			else
			{
				canvas.drawText(ctn, 310f, yPosition, leftPaint);
				canvas.drawText(pieces, 350f, yPosition, leftPaint);
			}
			
			advanceLine();
			canvas.drawText(AppUtils.repeat("_", 113), 15, yPosition, leftPaint);
			advanceLine();
			leftPaint.setTypeface(regularFont);
			rightPaint.setTypeface(regularFont);

			//region // Item loop begin
			for(int index = itemIndex; index < items.size(); index++)
			{
				// Counted before the break test. On a paginated copy, the 25th pass breaks before
				// reading an item, so itemIndex still points at the first item of the next page.
				itemCountPerPage += 1;

				if(lastPage)
				{
					// Counted only on the last page, and before the break test. The footer uses it
					// to position the summary.
					rowsOnPage += 1;
				}

				if(paginated && itemCountPerPage > 24)
					break;

				OrderData.OrderItem item = items.get(index);
				itemIndex += 1;
				OrderData.OrderItem itemData = item;

				//region // Item number
				String lineNo = String.valueOf(lineNumber);

				// Fields are cut to a fixed width so that long values do not run into the next
				// column.
				if (lineNo.length() > 3)
					lineNo = lineNo.substring(0, 3);
				//endregion

				//region // Item code
				String itemCode = itemData.getProductCode();

				if (itemCode.length() > 9)
					itemCode = itemCode.substring(0, 9);
				//endregion

				//region // Item description
				String descriptionLabel = AppUtils.cleanText(itemData.getProductDescription());

				if (descriptionLabel.length() > 35)
					descriptionLabel = descriptionLabel.substring(0, 35);
				//endregion

				//region // Piece count
				pieceCountInt = (int) UomHelper.getPackSize(context, itemData.getProductCode());
				pieceCountText = String.valueOf(pieceCountInt);

				if (pieceCountText.length() > 6)
					pieceCountText = pieceCountText.substring(0, 6);
				//endregion

				//region // Price
				priceMultiplication = itemData.getUnitPrice() * pieceCountInt;
				priceText = AppUtils.formatAmount(AppUtils.round(priceMultiplication, CurrencySettings.getDecimalPlaces()), true);
				if (priceText.length() > 10)
					priceText = priceText.substring(0, 10);
				//endregion

				//region // Piece count
				String pieceCount = itemData.getQuantityText().split("/")[0];
				double casePrice = itemData.getQuantity();
				int caseCount = Integer.parseInt(pieceCount);
				// Pieces beyond whole cases. For example, a quantity of 27 with text "2/3" and a
				// pack size of 12 gives 27 - 2*12 = 3.
				totalCaseDiscount = (int) (casePrice - caseCount * pieceCountInt);

				totalCaseDiscountLabel = String.valueOf((int) totalCaseDiscount);
				totalQuantity += Integer.parseInt(pieceCount);
				totalDiscount += (int) totalCaseDiscount;

				if (pieceCount.length() > 10)
					pieceCount = pieceCount.substring(0, 10);

				if (totalCaseDiscountLabel.length() > 10)
					totalCaseDiscountLabel = totalCaseDiscountLabel.substring(0, 10);
				//endregion

				//region // Net price
				double vatTaxRate = itemData.getLineAmount();
				// The net value of one unit is the selling price minus the unit and scheme
				// discounts. VAT is then added at taxRate percent.
				vatTaxRate = itemData.getSellingPrice() - itemData.getUnitDiscount() - itemData.getUnitSchemeDiscount();

				vatAmount = vatTaxRate * taxRate / 100;
				netAmount = vatTaxRate + vatAmount;
				// Example: selling price 100 with discounts of 5 and 5 gives 90. At 7% this
				// becomes 96.3, and a quantity of 2 gives 192.6.
				double priceByRate = netAmount * itemData.getQuantity();
				String priceByRateText = AppUtils.formatAmount(AppUtils.round(priceByRate, CurrencySettings.getDecimalPlaces()), true);

				if (priceByRateText.length() > 12)
					priceByRateText = priceByRateText.substring(0, 12);

				quantityTexts.add(itemData.getQuantityText());
				//endregion

				//region // ItemsInProductGroup total values loop -

				if (AppUtils.toInt(itemData.getItemType()) == 0)
				{
					itemTotal += itemData.getLineAmount();
					itemDiscountSum += itemData.getLineDiscount();
				}

				if (AppUtils.toInt(itemData.getItemType()) == 1)
					priceByRateText = context.getString(R.string.LabelFree);

				double finalUnitPrice = 0;

				// The per-unit discount is any markdown from unit price to selling price plus the
				// unit discount. For example, a unit price of 110, a selling price of 100 and a
				// unit discount of 5 give 15, which times a quantity of 2 is 30.
				if (itemData.getUnitPrice() > itemData.getSellingPrice())
					finalUnitPrice = itemData.getUnitPrice() - itemData.getSellingPrice();

				finalUnitPrice = finalUnitPrice + itemData.getUnitDiscount(); // Add total discount for 1 unit

				//          ##### Text for drawing

				double amount = finalUnitPrice * itemData.getQuantity();
				String amountAfterDiscount = AppUtils.formatAmount(AppUtils.round(amount, CurrencySettings.getDecimalPlaces()), true);

				canvas.drawText(lineNo, 30f, yPosition, rightPaint);
				canvas.drawText(itemCode, 45f, yPosition, leftPaint);
				canvas.drawText(descriptionLabel, 95f, yPosition, leftPaint);
				canvas.drawText(pieceCountText, 290f, yPosition, rightPaint);
				canvas.drawText(priceText, 430f, yPosition, rightPaint);
				canvas.drawText(amountAfterDiscount, 520f, yPosition, rightPaint);
				canvas.drawText(priceByRateText, 580f, yPosition, rightPaint);
				canvas.drawText(pieceCount, rightX - 20f, yPosition, rightPaint);
				
				if(thai)
				{
					canvas.drawText(totalCaseDiscountLabel, rightX + 20f, yPosition, rightPaint);
				}
				else
				{
					canvas.drawText(totalCaseDiscountLabel, rightX + 30f, yPosition, rightPaint);
				}
				
				advanceLine();
				lineNumber += 1;
			}
			
			// The "Next page" note is added on every page except the last when there are more than
			// 24 items.
			if (items.size() > 24 && !lastPage)
			{
				advanceLines(2);
				
				String nextPage = "Next page";
				
				if (thai)
					nextPage = "หน้าถัดไป";
				
				canvas.drawText(nextPage, 20, yPosition, leftPaint);
				advanceLine();
			}
			
			//endregion
		}catch (Exception ex)
		{
			ErrorLogger.log("getItemHeaderLabels", ex, PreOrderPdfWriter.class.getSimpleName());
		}
	}
	
	/**
	 * For each copy, this picks the title text and resets all per-copy state. It then draws pages
	 * until the computed page count is reached.
	 */
	@SuppressLint("NewApi")
	public final void printPages(ArrayList<OrderData.OrderItem> cartItems, Map<String, String> orderHeader)
	{
		try
		{
			int numberOfExecution = 2;
			
			// Cash orders get the original and one copy. Other payment types get a third receipt
			// copy.
			if(paymentType != 0)
				numberOfExecution = 3;
			
			for(int i = 1; i <= numberOfExecution; i++)
			{
				//first case is for cash customer and second is for credit customer
				String infoLabel = "Original Tax invoice/Receipt/Delivery";
				
				switch (i)
				{
					case 1:
					{
						if (paymentType == 0) //CASH
						{
							infoLabel = "Original Tax invoice/Receipt/Delivery";
							
							if (thai)
								infoLabel = "ต้นฉบับใบกำกับภาษี/ใบเสร็จรับเงิน/ใบส่งของ (ส่วนของร้านค้า)";
						} else //Credit
						{
							infoLabel = "Original invoice/Receipt/Delivery (keep for Outlet)";
							
							if (thai)
								infoLabel = "ต้นฉบับใบกำกับภาษี/ใบส่งของ  (ส่วนของร้านค้า)";
						}
					}
					break;
					
					case 2:
					{
						if (paymentType == 0) //CASH
						{
							infoLabel = "Copy of Tax invoice/receipt/delivery slip";
							
							if (thai)
								infoLabel = "สำเนาใบกำกับภาษี/ใบเสร็จรับเงิน/ใบส่งของ (ส่วนของศูนย์ฯ)";
						} else //Credit
						{
							infoLabel = "Copy of tax invoice/receipt/delivery slip (keep for DT)";
							
							if (thai)
								infoLabel = "สำเนาใบกำกับภาษี/ในเสร็จรับเงิน/ใบส่งของ (ส่วนของศูนย์ฯ)";
						}
					}
					break;
					
					case 3:
					{
						infoLabel = "Receipt/Delivery (When the store to keep the center. Until it gets paid Please keep the store.)";
						
						if (thai)
							infoLabel = "ใบเสร็จรับเงิน/ใบส่งของ (เมื่อส่งของให้ศูนย์เก็บไว้ จนกว่าจะได้รับเงิน จึงให้ให้ร้านค้าเก็บไว้)";
					}
					break;
				}

				// Example: 30 items give 30/24 = 1 full page plus a remainder of 6, so 2 pages. An
				// empty cart gives 0 pages.
				int totalPageCount = getPageCount(cartItems.size());
				int pages = 0;
				// The item position, numbering, totals and flags must be reset here. Otherwise the
				// second and third copies would continue from where the first copy stopped.
				itemIndex = 0;
				lineNumber = 1;

				quantityTexts = new ArrayList<>();

				//region // App totals
				netOffAmount = 0;
				grandTotal = 0;
				vatTotal = 0;
				itemTotal = 0;
				itemDiscountSum = 0;
				subtotal = 0;
				totalQuantity = 0;
				totalDiscount = 0;
				lastPage = false;
				paginated = false;
				rowsOnPage = 0;

				pageCount = totalPageCount;

				if (totalPageCount > 1)
					paginated = true;

				//endregion

				//region // Execute for every page

				do
				{
					yPosition = 0f;

					//region // Page initialization loop
					pages += 1;
					page = document.startPage(pageInfo);
					canvas = page.getCanvas();

					// lastPage must be set before printItems so that rows on the final page are
					// counted for the footer layout.
					if (pages == totalPageCount)
					{
						lastPage = true;
					}

					printTitle(infoLabel);

					printTopHeader(pages, totalPageCount, orderHeader);

					printItems(cartItems);

					// Only the final page of a copy gets the totals and signature block.
					if (pages == totalPageCount)
						printFooter(orderHeader);

					document.finishPage(page);

					//endregion

				}while (pages < totalPageCount);

				//endregion
			}

		}catch (Exception ex)
		{
			ErrorLogger.log("getHeaderSection", ex, PreOrderPdfWriter.class.getSimpleName());
		}
	}

	/**
	 * Splits the item count into pages of 24 rows and rounds any partial page up. Any exception is
	 * logged and 0 is returned.
	 */
	public final int getPageCount(int itemCount)
	{
		try
		{
			int rowsPerPage = 24;

			int pageCount = 0;
			pageCount = itemCount / rowsPerPage;

			int remainder = (itemCount % rowsPerPage);

			if (remainder > 0)
			{
				pageCount = pageCount + 1;

				if (remainder > rowsPerPage)
				{
					pageCount = pageCount + 1;
				}
			}

			return pageCount;
		}
		catch (Exception ex)
		{
			ErrorLogger.log("getPageCount", ex, PreOrderPdfWriter.class.getSimpleName());
			return 0;
		}
	}

	/**
	 * Moves the Y position down by one line.
	 */
	public final void advanceLine() {
		// Each line is 15 points, so one A4 page of 842 points holds about 56 lines.
		yPosition += lineHeight;
	}

	/**
	 * Moves the Y position down by a custom number of lines.
	 *
	 * @param lines number of lines to advance
	 */
	public final void advanceLines(int lines) {
		// A negative count moves the cursor up. printFooter can pass one when the last page holds
		// 24 rows.
		yPosition += lines * lineHeight;
	}
}
