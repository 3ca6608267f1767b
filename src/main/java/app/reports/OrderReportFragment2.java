/*
 * Shows customer orders in an expandable list, turns the rows the user picks into a PDF file, and
 * prints a summary or daily sales report. onCreateView sets up the footer toolbar, builds one map
 * per order in loadCustomers, and preloads the summary and daily rows from CollectionDao. The
 * children of each group are item rows that loadOrderItems reads again from the database every
 * time they are asked for. In selection mode the group check boxes fill selectedRows, and the next
 * item passes them to createReportPdf, whose file path goes back to the host activity. The PDF is
 * drawn through shared fields (document, page, canvas, yPos, page counters): createReportPdf
 * resets them, and advanceLine, startNextPage and printPageNo move them forward in that order.
 */
package app.reports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evdenor.xnappsales.ulth.R;

import app.adapters.DebouncedMenuItemClickListener;
import app.adapters.ExpandableAdapterBase;
import app.bluetooth.ZebraLabelPrinter;
import app.data.AppSettings;
import app.data.CollectionDao;
import app.data.CurrencySettings;
import app.data.TaxSettings;
import order.OrderData;
import app.report.DailyReportPrinter;
import app.report.DailySalesReportBuilder;
import app.report.PdfSummaryReport;
import app.report.SummaryReportWriter;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.GlobalVariables;
import app.util.UomHelper;
import app.ui.MenuItemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generates order report
 *
 */
@SuppressWarnings("ALL")
public class OrderReportFragment2 extends Fragment {

    //region Field Declaration
    private static boolean selectionMode;
    /**
     * Inflated layout; initViews and the list code look up their views through it, so it must be
     * set before either runs.
     */
    private View rootView;
    private ExpandableListView orderList;
    private OrderExpandableAdapter adapter;
    /**
     * One map per order, keyed by columnKeys, in the order the DAO cursor returned them; filled
     * once by loadCustomers.
     */
    private ArrayList<HashMap<String, String>> customerRows;
    private TextView totalCountView;
    /**
     * Holds references to maps that are also in customerRows. contains and remove compare HashMaps
     * by content, so two rows with identical values count as one selection.
     */
    private ArrayList<HashMap<String, String>> selectedRows = new ArrayList<HashMap<String, String>>();
    /**
     * Label of the report picked in the dialog, or empty when no choice has been made; compared
     * against the same literals the dialog offers.
     */
    private String selectedReport;
    private ArrayList<HashMap<String, String>> summaryRows;
    private ArrayList<OrderData.OrderLine> dailyRows;
    /**
     * Keys shared by every row map: name, quantity column, formatted amount, transaction key and
     * net-off amount. The second key holds TLSD when SKU mode is on and TotalQty otherwise.
     */
    private final String[] columnKeys = new String[]{"customerName", "TSLD",
            "amount", "transKey", "discount"};
    /**
     * Read from the host intent and passed to every DAO query; when it is true the DAO's database
     * is also closed after each load.
     */
    private boolean callingFromRepair;
    /**
     * Set by loadOrderItems only in tax mode 1 and kept between calls, so each order's items are
     * priced with the rate looked up for that order's head id.
     */
    private double discountRate = 0;
    private Paint textPaint = new Paint();
    private Paint rightPaint = new Paint();
    /**
     * Baseline y of the next PDF line, in points from the page top; advanceLine and advanceLines
     * move it and startNextPage resets it.
     */
    private float yPos = 0.0f;
    private float lineHeight = 15.0f;
    /**
     * Threshold passed to computePageCount by getTotalPageCount; a line total below it yields one
     * page.
     */
    private int linesPerPage = 10;
    /**
     * Added to the line total in computePageCount before dividing; zero here.
     */
    private int extraLines = 0;
    private String pageLabel = "Page :";
    private int pageNumber = 1;
    private int totalPages = 1;
    /**
     * Number of underscores in each separator string, drawn from x 15 in the 9 point text paint.
     */
    private int separatorWidth = 113;
    /**
     * x positions for the name, quantity and amount columns and the page label; the amount column
     * is left-aligned with textPaint even though rightPaint exists.
     */
    private float nameX = 20, qtyX = 355f, amountX = 497f, pageNoX = 480f;
    private Paint headerPaint = new Paint();
    /**
     * PDF state owned by one createReportPdf call: startNextPage swaps currentPage and canvas, and
     * the document is closed once written.
     */
    private PdfDocument pdfDocument;
    private PdfDocument.Page currentPage;
    private PdfDocument.PageInfo pageInfo;
    private Canvas canvas;
    private Typeface regularFont, boldFont;
    //endregion

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param selectionModeEnabled Parameter 1.
     * @return A new instance of fragment OrderReportFragment2.
     */
    public static OrderReportFragment2 newInstance(boolean selectionModeEnabled) {
        // The flag is stored under "param1", the same key onCreate reads back.
        OrderReportFragment2 fragment = new OrderReportFragment2();
        Bundle args = new Bundle();
        args.putBoolean("param1", selectionModeEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cunstructor
     */
    public OrderReportFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // selectionMode is static, so it holds the value from the most recent instance created
            // with arguments, and every instance sees it.
            selectionMode = getArguments().getBoolean("param1");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_reports_order_layout, container, false);
        if (selectionMode) rootView.findViewById(R.id.cbSelectionTitle).setVisibility(View.INVISIBLE);   // the rows' check boxes' room
        Toolbar orderToolbar = rootView.findViewById(R.id.toolbar_footer);
        orderToolbar.inflateMenu(R.menu.menu_toolbar_footer);
        // R.id.item_next already exists in the inflated menu; 1 and 2 are plain ids that
        // onPrepareMenu adds and onToolbarMenuItemSelected switches on.
        onPrepareMenu(orderToolbar.getMenu(), new int[]{R.id.item_next, 1, 2});
        orderToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
            @Override
            public boolean handleMenuItem(MenuItem menuItem) {
                // Toolbar clicks go through the debounced wrapper into the same handler that
                // decides on next, print and PDF.
                return onToolbarMenuItemSelected(menuItem);
            }
        });
        // initViews must run first: it creates customerRows and finds orderList and
        // totalCountView, all of which loadCustomers writes to.
        initViews();
        loadCustomers();
        final CollectionDao collectionDao = new CollectionDao(getActivity());
        // Loaded up front so the report dialog can check whether the lists are empty; this
        // replaces the empty lists that initViews assigned.
        summaryRows = collectionDao.getSummaryReport();
        dailyRows = collectionDao.getDailySalesReport();
        return rootView;
    }

    /**
     * Initializing the views
     */
    private void initViews() {
        // Assumes the fragment is attached, because getActivity() is dereferenced directly.
        callingFromRepair = getActivity().getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);
        orderList = (ExpandableListView) rootView.findViewById(R.id.expandableListView_ReportsOrder);
        customerRows = new ArrayList<HashMap<String, String>>();
        totalCountView = (TextView) rootView.findViewById(R.id.txt_TotalCount);
        summaryRows = new ArrayList<>();
        dailyRows = new ArrayList<>();
    }

    /**
     * Loads the order details.
     */
    private void loadCustomers() {
        // Any exception, such as a non-numeric TLSD, skips straight to the log call, so no adapter
        // is set and the list stays empty.
        try {
            double collectTot = 0;
            int totalQty = 0;
            CollectionDao collectionDao = new CollectionDao(getActivity());
            Cursor customersOrderReport = collectionDao.getCustomerOrders(callingFromRepair);
            String colName = "CustomerNameA";
            String fallbackColName = "CustomerName";
            // When the system language is unset, empty, or equal to the English label, the plain
            // name column is preferred and the column ending in A is the fallback; otherwise the
            // order is swapped.
            if (GlobalVariables.sysLang == null || GlobalVariables.sysLang.length() == 0 ||
                    GlobalVariables.sysLang.equalsIgnoreCase(getString(R.string
                            .LblText_English))) {
                colName = "CustomerName";
                fallbackColName = "CustomerNameA";
            }
            if (customersOrderReport != null) {
                if (customersOrderReport.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<String, String>();
                        String customerName = (customersOrderReport.getString(customersOrderReport
                                .getColumnIndex(colName)));
                        // The fallback column is used only when the preferred name is null or
                        // empty.
                        if (customerName == null || customerName.length() == 0) {
                            customerName = customersOrderReport.getString(customersOrderReport
                                    .getColumnIndex(fallbackColName));
                        }
                        String tlsd = (customersOrderReport.getString(customersOrderReport
                                .getColumnIndex("TLSD")));
                        String rowTotalQty = (customersOrderReport.getString(customersOrderReport
                                .getColumnIndex("TotalQty")));
                        double amount = customersOrderReport.getDouble(customersOrderReport
                                .getColumnIndex("Amount"));
                        String transKey = (customersOrderReport.getString(customersOrderReport
                                .getColumnIndex("TransactionKey")));
                        String discount = customersOrderReport.getString(customersOrderReport
                                .getColumnIndex("NetOffAmount"));
                        // The total adds up the raw amounts; each row stores its own amount
                        // already rounded and formatted, so the sum shown can differ slightly from
                        // the sum of the displayed values.
                        collectTot = collectTot + amount;
                        row.put(columnKeys[0], customerName);
                        if (GlobalVariables.IS_SKU_ENABLED == 1) {
                            row.put(columnKeys[1], tlsd);
                            // Only SKU mode sums quantities: for TLSD values 2, 3 and 4 totalQty
                            // becomes 9.
                            totalQty = totalQty + (Integer.parseInt(tlsd));
                        } else {
                            row.put(columnKeys[1], rowTotalQty);
                        }
                        row.put(columnKeys[2], AppUtils.formatAmount(AppUtils.round(amount,
                                CurrencySettings.getDecimalPlaces())));
                        row.put(columnKeys[3], transKey);
                        row.put(columnKeys[4], discount);
                        customerRows.add(row);
                    } while (customersOrderReport.moveToNext());
                }
                customersOrderReport.close();
                // The group count equals the number of rows; the child count passed here is
                // overridden by getChildrenCount.
                adapter = new OrderExpandableAdapter(customerRows.size(), customerRows, 1);
                orderList.setAdapter(adapter);
                if (GlobalVariables.IS_SKU_ENABLED == 1) {
                    TextView qtyTitleView = (TextView) rootView.findViewById(R.id.lstTitleTextQty);
                    qtyTitleView.setText("#");
                    // With three rows whose TLSD values total 9, this reads: formatted total, five
                    // spaces, the SKU label followed by 9, five spaces, the size label followed by
                    // 3.
                    totalCountView.setText(AppUtils.formatAmount(AppUtils.round(collectTot, CurrencySettings
                            .getDecimalPlaces())) + "     " + getString(R.string.LblText_sku) + totalQty + "     " + getString(R
                            .string.LblText_Size) + customerRows.size());
                } else {
                    totalCountView.setText(AppUtils.formatAmount(AppUtils.round(collectTot, CurrencySettings
                            .getDecimalPlaces())));
                }
                if (callingFromRepair)
                    collectionDao.database.close();
            }
        } catch (Exception ex) {
            ErrorLogger.log("loadReportsOrderData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Creating the report pdf
     *
     * @param orderList order details.
     * @return pdf file path
     */
    private String createReportPdf(ArrayList<HashMap<String, String>> orderList, String reportName) {
        // On success the full path is returned; any exception inside the try is logged and null is
        // returned instead.
        String pdfPath = "";
        String iValue, nValue, df;
        try {
            yPos = 0;
            pageNumber = 1;
            // The directory must already exist: creating the empty file here throws if it does
            // not, so onToolbarMenuItemSelected makes the folder first.
            pdfPath = AppConstants.ROOT_PATH + "/Chat//Report/" + reportName + ".pdf";
            File pdfFile = new File(pdfPath);
            // Creates or truncates the target file before any drawing starts, so an unwritable
            // path fails fast.
            new FileOutputStream(pdfFile).close();
            pdfDocument = new PdfDocument();
            regularFont = Typeface.createFromAsset(getActivity().getAssets(), "Garuda.ttf");
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "Garuda-Bold.ttf");
            // A single page size of 595 by 842 points, the A4 size, is reused for every page.
            pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            // pageInfo must be built first, because countOrderPages reads its height; this also
            // loads every order's items once just to count lines.
            totalPages = countOrderPages(orderList);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);
            textPaint.setTypeface(regularFont);
            rightPaint.setColor(Color.BLACK);
            rightPaint.setTextSize(9);
            rightPaint.setTextAlign(Paint.Align.RIGHT);
            rightPaint.setTypeface(regularFont);
            headerPaint.setColor(Color.BLACK);
            headerPaint.setTextSize(12);
            headerPaint.setTypeface(boldFont);
            // A new page is started whenever a line reaches the page bottom.
            currentPage = pdfDocument.startPage(pageInfo);
            canvas = currentPage.getCanvas();
            // printPageNo moves yPos from 0 to 105, the row where the first separator is drawn.
            printPageNo();
            df = AppUtils.repeat("_", separatorWidth);
            canvas.drawText(df, 15f, yPos, textPaint);
            advanceLine();
            String qtyHeader = "Total Qty";
            if (GlobalVariables.IS_SKU_ENABLED == 1)
                qtyHeader = "Total Lines";
            canvas.drawText("Customer Name", nameX, yPos, headerPaint);
            canvas.drawText(qtyHeader, qtyX, yPos, headerPaint);
            canvas.drawText("Amount", amountX, yPos, headerPaint);
            df = AppUtils.repeat("_", separatorWidth);
            // Drawn at the same y as the header text, so the underscores run along that row's
            // baseline.
            canvas.drawText(df, 15f, yPos, textPaint);
            advanceLine();
            for (int i = 0; i < orderList.size(); i++) {
                canvas.drawText(orderList.get(i).get(columnKeys[0]), nameX, yPos, textPaint);
                canvas.drawText(orderList.get(i).get(columnKeys[1]), qtyX, yPos, textPaint);
                canvas.drawText(orderList.get(i).get(columnKeys[2]), amountX, yPos, textPaint);
                // Each order takes two advanced lines (its summary row and the separator) plus two
                // per item; countOrderPages assumes the same counts.
                advanceLine();
                ArrayList<OrderItem> itemsData = loadOrderItems(Integer.valueOf(orderList.get(i)
                        .get(columnKeys[3])));
                df = AppUtils.repeat("_", separatorWidth);
                canvas.drawText(df, 15f, yPos, textPaint);
                advanceLine();
                canvas.drawText("Code/Desc", nameX, yPos, headerPaint);
                canvas.drawText("Qty", qtyX, yPos, headerPaint);
                canvas.drawText("Value", amountX, yPos, headerPaint);
                // With no items only the item header row is drawn, and the next order starts at
                // this same y.
                if (itemsData.size() > 0) {
                    for (int j = 0; j < itemsData.size(); j++) {
                        df = AppUtils.repeat("_", separatorWidth);
                        canvas.drawText(df, 15f, yPos, textPaint);
                        advanceLine();
                        // Canvas.drawText draws a single line, so the code, comma and description
                        // stay on one baseline.
                        iValue = itemsData.get(j).getItemCode() + ",\n"+itemsData.get(j).getDescription();
                        nValue = iValue;
                        canvas.drawText(nValue, nameX, yPos, textPaint);
                        nValue = itemsData.get(j).getQty();
                        canvas.drawText(nValue, qtyX, yPos, textPaint);
                        canvas.drawText(AppUtils.formatAmount(AppUtils.round(itemsData.get(j).getValue(),
                                CurrencySettings.getDecimalPlaces())), amountX, yPos, textPaint);
                        advanceLine();
                    }
                }
                df = AppUtils.repeat("_", separatorWidth);
                // Not followed by an advance, so the next order's summary row is drawn on the same
                // baseline and this separator underlines it.
                canvas.drawText(df, 15f, yPos, textPaint);
                // Clearing only empties the temporary list returned by loadOrderItems;
                // customerRows is left unchanged.
                itemsData.clear();
            }
            // Column rules run from y 106, one point below the first separator, down to two points
            // below the last separator. Each report starts yPos at 0, so that first
            // separator sits at 105 (five lines plus two lines of 15). x 15 and 580 frame the
            // table; 310 and 450 fall between the name (20), quantity (355) and amount (497)
            // columns.
            yPos = yPos + 2;
            canvas.drawLine(15, 106, 15, yPos, textPaint);
            canvas.drawLine(310, 106, 310, yPos, textPaint);
            canvas.drawLine(450, 106, 450, yPos, textPaint);
            canvas.drawLine(580, 106, 580, yPos, textPaint);
            pdfDocument.finishPage(currentPage);
            FileOutputStream out = new FileOutputStream(pdfPath);
            // The finally block closes both the stream and the document even if writeTo throws;
            // that exception then reaches the outer catch, and null is returned.
            try {
                pdfDocument.writeTo(out);
            } finally {
                out.close();
                pdfDocument.close();
            }
            return pdfPath;
        } catch (Exception ex) {
            ErrorLogger.log("createReportPDF", ex, getClass().getSimpleName());
        }
        // null is returned when writing failed.
        return null;
    }

    /**
     * Reading the order details.
     *
     * @param key transaction key
     * @return order
     */
    private ArrayList<OrderItem> loadOrderItems(int key) {
        // Builds one OrderItem per cursor row of the transaction, merging repeated free goods; on
        // an exception the items gathered so far are returned.
        int transactionType = 0;
        boolean isItemExist = false;
        ArrayList<OrderItem> order = new ArrayList<OrderItem>();
        Cursor cur;
        CollectionDao collectionDao;
        try {
            collectionDao = new CollectionDao(getActivity());
            int headId;
            // Tax mode 1 looks up the rate for this order's head id and keeps it in discountRate,
            // where the price step below reads it.
            if (AppSettings.getTaxMode() == 1) {
                headId = collectionDao.getHeadId(key, callingFromRepair);
                TaxSettings taxSetup = new TaxSettings(getActivity());
                discountRate = taxSetup.getRate(headId);
            }
            cur = collectionDao.getOrderItems(key, callingFromRepair);
            String colName = "ItemDescriptionA";
            String altColName = "ItemDescription";
            // The item description column is chosen by the same language rule as the customer
            // name.
            if (GlobalVariables.sysLang == null || GlobalVariables.sysLang.length() == 0 ||
                    GlobalVariables.sysLang.equalsIgnoreCase(getString(R.string
                            .LblText_English))) {
                colName = "ItemDescription";
                altColName = "ItemDescriptionA";
            }
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        OrderItem item = new OrderItem();
                        item.setItemCode(cur.getString(cur.getColumnIndex("ItemCode")));
                        item.setDescription(cur.getString(cur.getColumnIndex(colName)));
                        item.setAltDescription(cur.getString(cur.getColumnIndex(altColName)));
                        item.setQty(cur.getString(cur.getColumnIndex("Qty")));
                        double itemPrice = cur.getDouble(cur.getColumnIndex("TotalValue"));
                        if (AppSettings.getTaxMode() == 1) {
                            // Adds the rate as a percentage of the line value: a TotalValue of 200
                            // at rate 5 becomes 200 + 10 = 210.
                            itemPrice = itemPrice + (discountRate * itemPrice) / 100;
                        }
                        item.setValue(itemPrice);
                        item.setShortDescription(cur.getString(cur.getColumnIndex("ShortDescription")));
                        item.setDiscount(cur.getString(cur.getColumnIndex("Discount")));
                        item.setIsFreeGood(cur.getString(cur.getColumnIndex("IsFreeGood")));
                        isItemExist = false;
                        transactionType = 0;
                        // Any failure reading TransactionType leaves transactionType at 0, so the item is
                        // not marked as promo; only type 5 sets the promo flag.
                        try {
                            transactionType = (cur.getInt(cur.getColumnIndex("TransactionType")));
                        } catch (Exception ex) {

                        }
                        if (transactionType == 5)
                            item.setIsPromo("1");
                        else
                            item.setIsPromo("0");
                        // Null alternate text becomes empty, so the description fallback below
                        // never stores null from that source.
                        if (item.getAltDescription() == null)
                            item.setAltDescription("");
                        // An empty or null preferred description is replaced by the alternate one.
                        if (item.getDescription() == null || (item.getDescription() != null && item.getDescription().length()==0) )
                            item.setDescription(item.getAltDescription());
                        try {
                            // A free good whose flag is null throws here; the catch logs it and
                            // the item is added as a new row.
                            if (item.getIsFreeGood().equals("1")) {
                                for (int i = 0; i < order.size(); i++) {
                                    OrderItem existing = order.get(i);
                                    if (existing.getItemCode().equals(cur.getString(cur.getColumnIndex
                                            ("ItemCode"))) && existing.getIsFreeGood().equals("1")) {
                                        // a matching free good is merged, even if the merge fails
                                        isItemExist = true;
                                        // The merged quantity is the existing quantity read as an
                                        // int plus this row's Qty truncated to an int: "2" plus
                                        // 3.0 gives 5, which UomHelper.calculateQty turns into the
                                        // stored quantity text for the item type.
                                        int total = AppUtils.toInt(existing.getQty()) + ((int) cur
                                                .getDouble(cur.getColumnIndex("Qty")));
                                        existing.setQty(UomHelper.calculateQty(getActivity(), existing.getItemCode(), "",
                                                cur.getInt(cur.getColumnIndex("ItemTypeCode")), total, false));
                                        order.set(i, existing);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log("getOrderDesc-itemExists", ex,
                                    getClass().getSimpleName());
                        }
                        // Rows that are not free goods, and free goods with no earlier match, are
                        // always appended in cursor order.
                        if (!isItemExist)
                            order.add(item);
                    } while (cur.moveToNext());
                }
                cur.close();
            }
            if (callingFromRepair)
                collectionDao.database.close();
            return order;
        } catch (Exception ex) {
            ErrorLogger.log("getOrderDesc", ex, getClass().getSimpleName());
        }
        return order;
    }

    /**
     * Advances the printing word in pdf by one line.
     */
    private void advanceLine() {
        // A break happens once yPos passes 827 (842 minus 15). With currentPage null, yPos only
        // grows and no page is started.
        yPos = yPos + lineHeight;
        if (currentPage != null && yPos > pageInfo.getPageHeight() - lineHeight) {
            startNextPage();
        }
    }

    /**
     * Closes the current page by drawing its column rules from 106 down to the overflowing yPos,
     * then starts a fresh page whose header printPageNo draws, leaving yPos at 105. The new page
     * does not repeat the column titles.
     */
    private void startNextPage() {
        canvas.drawLine(15, 106, 15, yPos, textPaint);
        canvas.drawLine(310, 106, 310, yPos, textPaint);
        canvas.drawLine(450, 106, 450, yPos, textPaint);
        canvas.drawLine(580, 106, 580, yPos, textPaint);
        pdfDocument.finishPage(currentPage);
        pageNumber++;
        yPos = 0;
        currentPage = pdfDocument.startPage(pageInfo);
        canvas = currentPage.getCanvas();
        printPageNo();
    }

    /**
     * Simulates advanceLine without drawing: 2 lines for the table header, then 2 per order plus 2
     * per item. Each page starts at y 105, and 49 advances pass 827, so 48 lines fit on one page,
     * 50 need two, and an empty list gives one page.
     */
    private int countOrderPages(ArrayList<HashMap<String, String>> orderList) {
        int lineCount = 2;
        for (HashMap<String, String> row : orderList) {
            lineCount += 2 + 2 * loadOrderItems(Integer.valueOf(row.get(columnKeys[3]))).size();
        }
        int pages = 1;
        float y = lineHeight * 7;
        for (int i = 0; i < lineCount; i++) {
            y += lineHeight;
            if (y > pageInfo.getPageHeight() - lineHeight) {
                pages++;
                y = lineHeight * 7;
            }
        }
        return pages;
    }

    /**
     * Advances the printing word in pdf by n lines.
     *
     * @param n number of lines
     */
    private void advanceLines(int n) {
        // No page-break check: it is used only by printPageNo at the top of a page, where yPos is
        // small.
        yPos = yPos + (lineHeight * n);
    }

    /**
     * Calculate the total number of lines in the report
     *
     * @return number of lines
     */
    private int getLineCount() {
        // Counts the daily-sales rows, not the orders being printed: 3 lines for a row with a
        // remark and 2 when the remark is the text "null". A null remark throws here.
        int totalLines = 0;
        // Reads dailyRows, so the result depends on what onCreateView loaded, not on the list
        // passed to createReportPdf.
        for (OrderData.OrderLine orderLine : dailyRows) {
            if (!orderLine.getRemark().equalsIgnoreCase("null"))
                totalLines = totalLines + 3;
            else
                totalLines = totalLines + 2;
        }
        return totalLines;
    }

    /**
     * Function to get the total number of pages
     *
     * @param totalLineCount: total lines count;
     * @param perPageItemCount: Total number of item(s) in a page
     * @return Total number of pages
     */
    private int computePageCount(
            final int totalLineCount,
            final int perPageItemCount) {
        // Works on a copy so that extraLines can be added without changing the argument.
        int tempTotalLineCount = totalLineCount;
        int pageCount = 1;
        // This local 22 is used as the page size; the linesPerPage field is only the threshold
        // passed in as perPageItemCount.
        int linesPerPage = 22;
        // Below the threshold the answer is one page, zero lines included. Otherwise it rounds up:
        // 50 lines gives 50 / 22 = 2 with remainder 6, so 3 pages.
        if (tempTotalLineCount >= perPageItemCount) {
            tempTotalLineCount = tempTotalLineCount + extraLines;
            pageCount = tempTotalLineCount / linesPerPage;
            int rem = tempTotalLineCount % linesPerPage;
            if (rem > 0) {
                pageCount = pageCount + 1;
                if (rem > linesPerPage) {
                    pageCount = pageCount + 1;
                }
            }
        }
        return pageCount;
    }

    /**
     * Returns the total number of pages
     *
     * @param lineCount Total line count--Qty=1
     * @return page count
     */
    private int getTotalPageCount(final int lineCount) {
        int ret = 0;
        try {
            // Uses the linesPerPage field (10) as the one-page threshold: 5 lines gives 1 page and
            // 50 gives 3. On an exception, 0 is returned.
            ret = computePageCount(lineCount, linesPerPage);
        } catch (Exception ex) {
            ErrorLogger.log("getTotalPageCount", ex, getClass().getSimpleName());
        }
        return ret;
    }

    /**
     * Print page no in the pdf
     */
    private void printPageNo() {
        String page = "";
        try {
            // Five lines (75 points) down from the page top the label reads, for example, "Page
            // :2/3"; two more lines bring yPos to 105, where the column rules start.
            advanceLines(5);
            // totalPages comes from countOrderPages, worked out before the first page, so every
            // page shows the same total.
            page = pageLabel + pageNumber + "/" + totalPages;
            canvas.drawText(page, pageNoX, yPos, textPaint);
            advanceLines(2);
        } catch (Exception ex) {
            ErrorLogger.log("printPageNo", ex, getClass().getSimpleName());
        }
    }

    /**
     * Show the Reports List in a dialog
     */
    private void showReportDialog(final boolean isPdf) {
        // The strings in this array are also the values matched in the OK handler, so any renamed
        // entry must be changed in both places.
        final CharSequence[] reportList = {"Sales Summary Report", "Daily Sales Report"};
        // Reset each time so that pressing OK without picking anything falls through the empty
        // check and only dismisses.
        selectedReport = "";
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string
                .Msg_Select_Report)).setSingleChoiceItems(
                reportList, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedReport = reportList[which].toString();
                    }
                }).setPositiveButton(getString(R.string.Msg_Ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!selectedReport.isEmpty() && selectedReport != null) {
                            if (selectedReport.equals("Sales Summary Report")) {
                                // An empty report list does nothing and just dismisses the dialog.
                                if (summaryRows.size() > 0) {
                                    // PDF output needs the print option, PDF option 1, and API 19
                                    // or later, where PdfDocument exists; if any check fails,
                                    // nothing is produced.
                                    if (isPdf) {
                                        if (AppSettings.getPrinterOptions().contains
                                                (AppConstants.PRINT_OPTION)) {
                                            if (AppSettings.getPdfOption() == 1) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    PdfSummaryReport report = new
                                                            PdfSummaryReport();
                                                    report.generateSummaryReport(getActivity(),
                                                            summaryRows);
                                                }
                                            }
                                        }
                                    } else {
                                        // The text path saves the report to a file, then sends the
                                        // same text to the Zebra printer.
                                        String reportText = new SummaryReportWriter().writeReport(getActivity(),
                                                summaryRows);
                                        AppUtils.writeToFile(reportText, "SummaryReport.txt");
                                        ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter
                                                (getActivity());
                                        labelPrinter.printLabel(reportText, "", "");
                                    }
                                }
                            } else if (selectedReport.equals("Daily Sales Report")) {
                                if (dailyRows.size() > 0) {
                                    if (isPdf) {
                                        if (AppSettings.getPrinterOptions().contains
                                                (AppConstants.PRINT_OPTION)) {
                                            if (AppSettings.getPdfOption() == 1) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    DailyReportPrinter report = new
                                                            DailyReportPrinter();
                                                    report.generateReport(getActivity(), dailyRows);
                                                }
                                            }
                                        }
                                    } else {
                                        String reportText = new DailySalesReportBuilder()
                                                .buildReport(getActivity(), dailyRows);
                                        AppUtils.writeToFile(reportText, "DailySalesReport.txt");
                                        ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter
                                                (getActivity());
                                        labelPrinter.printLabel(reportText, "", "");
                                    }
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void printReport(final boolean isPdf) {
        try {
            // Exceptions thrown while building or showing the dialog are logged here; work done
            // later in the dialog's OK handler is not covered by this catch.
            showReportDialog(isPdf);
        } catch (Exception ex) {
            ErrorLogger.log("btnPrint", ex, getClass().getSimpleName());
        }
    }

    /**
     * OrderItem Data
     */
    private class OrderItem {
        /**
         * Description and code default to empty strings; qty and shortDescription stay null until
         * loadOrderItems sets them.
         */
        private String description = "";
        private String altDescription = "";
        private String qty;
        private double value;
        private String itemCode = "";
        private String discount = "";
        private String isFreeGood = "";
        private String isPromo = "";
        private String shortDescription;

        String getItemCode() {
            return itemCode;
        }

        String getDescription() {
            return description;
        }

        String getAltDescription() {
            return altDescription;
        }

        String getDiscount() {
            return discount;
        }

        String getIsFreeGood() {
            return isFreeGood;
        }

        String getIsPromo() {
            return isPromo;
        }

        double getValue() {
            return value;
        }

        String getQty() {
            return qty;
        }

        String getShortDescription() {
            return shortDescription;
        }

        void setItemCode(String s) {
            itemCode = s;
        }

        void setDescription(String s) {
            description = s;
        }

        void setAltDescription(String s) {
            altDescription = s;
        }

        void setDiscount(String s) {
            discount = s;
        }

        void setIsFreeGood(String s) {
            isFreeGood = s;
        }

        void setIsPromo(String s) {
            isPromo = s;
        }

        void setValue(double d) {
            this.value = d;
        }

        void setQty(String s) {
            qty = s;
        }

        void setShortDescription(String s) {
            shortDescription = s;
        }
    }

    /**
     * Adapter class for expandable list.
     */
    private class OrderExpandableAdapter extends ExpandableAdapterBase {

        /**
         * Holds the same list object that the fragment holds in customerRows, not a copy.
         */
        private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        /**
         * OrderExpandableAdapter constructor
         *
         * @param groupCount Number of rows
         * @param data       Item data
         * @param childCount     number list item
         */
        OrderExpandableAdapter(int groupCount, ArrayList<HashMap<String, String>> data, int childCount) {
            super(groupCount, childCount);
            try {
                this.rows = data;
            } catch (Exception ex) {
                ErrorLogger.log("OrderExpandableAdapter", ex, OrderExpandableAdapter.class
                        .getSimpleName());
            }
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View view, final ViewGroup parent) {
            // A new child view is inflated on every call, and the items are read from the database
            // again each time.
            View child = null;
            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                child = inflater.inflate(R.layout.reports_order_expandable_childview, null);
                if (child != null) {
                    ArrayList<String> rowDetails = new ArrayList<String>();
                    TextView cCode = (TextView) child.findViewById(R.id.tvCode);
                    TextView cDesc = (TextView) child.findViewById(R.id.tv1);
                    TextView cQty = (TextView) child.findViewById(R.id.tv2);
                    TextView cValue = (TextView) child.findViewById(R.id.tv3);
                    cValue.requestFocus();
                    // The transaction key is parsed with Integer.valueOf; a key that is not
                    // numeric throws, and the catch returns whatever child view was inflated.
                    String transKey = rows.get(groupPosition).get(columnKeys[3]);
                    ArrayList<OrderItem> itemsData = loadOrderItems(Integer.valueOf(transKey));
                    if (itemsData.size() > 0) {
                        LinearLayout lstRow1 = (LinearLayout) child.findViewById(R.id.lstRow1);
                        LinearLayout lstRow2 = (LinearLayout) child.findViewById(R.id.lstRow2);
                        LinearLayout lstRow3 = (LinearLayout) child.findViewById(R.id.lstRow3);
                        // Child 0 is the column header row; child n shows item n - 1, so
                        // getChildrenCount adds one.
                        if (childPosition > 0) {
                            String iValue = itemsData.get(childPosition - 1).getItemCode();
                            // Short description mode shows the short description in the code
                            // column instead of the item code.
                            if (AppSettings.getShortDescriptionMode() == 1)
                                iValue = itemsData.get(childPosition - 1).getShortDescription();
                            String nValue = iValue;
                            cCode.setText(nValue);
                            nValue = itemsData.get(childPosition - 1).getDescription();
                            cDesc.setText(nValue);
                            nValue = itemsData.get(childPosition - 1).getQty();
                            cQty.setText(nValue);
                            nValue = AppUtils.formatAmount(AppUtils.round(itemsData.get(childPosition - 1)
                                    .getValue(), CurrencySettings.getDecimalPlaces()));
                            String freeGoodFlag = itemsData.get(childPosition - 1).getIsFreeGood();
                            String promoFlag = itemsData.get(childPosition - 1).getIsPromo();
                            // Free goods get the summary label in parentheses and promo items get
                            // "(P)". Only other items show a positive discount, on a second line
                            // in parentheses.
                            if (freeGoodFlag.equals("1")) {
                                nValue = nValue + "(" + getString(R.string.LblText_OrdSummaryF) +
                                        ")";
                            } else if (promoFlag.equals("1")) {
                                nValue = nValue + "(P)";
                            } else {
                                double discount = AppUtils.toDouble(itemsData.get(childPosition - 1).getDiscount());
                                String discountText = AppUtils.formatAmount(discount);
                                if (discount > 0)
                                    nValue = nValue + "\n" + "(" + discountText + ")";
                            }
                            cValue.setText(nValue);
                        } else {
                            // The header row hides the third row and the description, and bolds
                            // the remaining fields, whose text comes from the layout.
                            lstRow3.setVisibility(View.GONE);
                            cDesc.setVisibility(View.GONE);
                            cCode.setTypeface(null, Typeface.BOLD);
                            cQty.setTypeface(null, Typeface.BOLD);
                            cValue.setTypeface(null, Typeface.BOLD);
                        }
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log("getChildView", ex, OrderExpandableAdapter.class.getSimpleName());
            }
            return child;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String transKey = rows.get(groupPosition).get(columnKeys[3]);
            // Three items give four children (one header plus three rows); no items give zero, so
            // the group has nothing to expand.
            ArrayList<OrderItem> itemsData = loadOrderItems(Integer.valueOf(transKey));
            if (itemsData.size() > 0)
                return itemsData.size() + 1;
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean b, View view, final
        ViewGroup parent) {
            try {
                OrderViewHolder holder;
                // Reuses the holder stored in the recycled view's tag, so one check box can serve
                // different groups over time.
                if (view == null) {
                    holder = new OrderViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.reports_order_expandablelist_layout, null);
                    holder.nameView = (TextView) view.findViewById(R.id.tv1);
                    holder.qtyView = (TextView) view.findViewById(R.id.tv2);
                    holder.amountView = (TextView) view.findViewById(R.id.tv3);
                    holder.selectionBox = (CheckBox) view.findViewById(R.id.cbSelection);
                    view.setTag(holder);
                } else {
                    holder = (OrderViewHolder) view.getTag();
                }
                if (selectionMode) {
                    holder.selectionBox.setVisibility(View.VISIBLE);
                    // The listener must be replaced before setChecked: otherwise the recycled
                    // box's old listener would fire for its previous group and add or remove the
                    // wrong row.
                    holder.selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener
                            () {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                if (!selectedRows.contains(rows.get(groupPosition)))
                                    selectedRows.add(rows.get(groupPosition));
                            } else
                                selectedRows.remove(rows.get(groupPosition));
                        }
                    });
                    // Syncing the box with selectedRows fires the new listener, which only re-adds
                    // or removes the row it already reflects.
                    if (selectedRows.contains(rows.get(groupPosition)))
                        holder.selectionBox.setChecked(true);
                    else
                        holder.selectionBox.setChecked(false);
                }
                if (holder != null) {
                    holder.nameView.setText(rows.get(groupPosition).get(columnKeys[0]));
                    holder.qtyView.setText(rows.get(groupPosition).get(columnKeys[1]));
                    holder.amountView.setText(rows.get(groupPosition).get(columnKeys[2]));
                    // A positive net-off amount adds a second line showing it in parentheses under
                    // the amount.
                    double netOffAmount = AppUtils.toDouble(rows.get(groupPosition).get(columnKeys[4]));
                    if (netOffAmount > 0) {
                        holder.amountView.setText(rows.get(groupPosition).get(columnKeys[2]) + "\n" + "(" +
                                AppUtils.formatAmount(netOffAmount) + ")");
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log("getGroupView", ex, OrderExpandableAdapter.class.getSimpleName());
            }
            return view;
        }
    }

    /**
     * Data Holder for Customer name, amount and total quantity for each customer
     */
    private class OrderViewHolder {
        /**
         * Views of one group row, kept in the view's tag so they are found only once per inflated
         * view.
         */
        TextView nameView;
        TextView qtyView;
        TextView amountView;
        CheckBox selectionBox;
    }

    /**
     * A simple onToolbarMenuItemSelected() for Toolbar
     *
     * @param item The MenuItem that was selected
     * @return True if the click was handled.
     */
    public boolean onToolbarMenuItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_next:
                    // With no orders a toast is shown. With orders but no selection another toast
                    // is shown, and the activity stays open.
                    String path = "";
                    if(customerRows.size()==0)
                        Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoReport), Toast
                                .LENGTH_SHORT).show();
                    else{
                        if(selectedRows.size()>0) {
                            // Creates the report folder that createReportPdf expects to exist
                            // before it opens its file.
                            File f = new File(AppConstants.ROOT_PATH + "/Chat//Report");
                            if (!f.exists())
                                f.mkdirs();
                            String reportPrefix = "Order";
                            // The stamp is added to the name, so each export gets its own file
                            // name.
                            String dateStamp = AppUtils.getDateTime("ddMMyyyHHmmss");
                            path = createReportPdf(selectedRows, reportPrefix + "_" + dateStamp);
                            // A failed PDF leaves the activity open and sets no result.
                            if (path == null)
                                return true;
                            Intent resultIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("filePath", path);
                            resultIntent.putExtras(bundle);
                            // The caller receives the PDF path under "filePath" with RESULT_OK,
                            // and the activity is closed.
                            getActivity().setResult(getActivity().RESULT_OK, resultIntent);
                            getActivity().finish();
                        }
                        else
                            Toast.makeText(getActivity(), getString(R.string
                                    .Chat_Msg_NoSelectedReport), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                // Ids 1 and 2 are the menu items that onPrepareMenu added: text print and PDF.
                case 1:
                    printReport(false);
                    return true;
                case 2:
                    printReport(true);
                    return true;
                default:
                    // Unknown ids return false, so other handlers can process them.
                    return false;
            }
        } catch (Exception ex) {
            ErrorLogger.log("onToolBarMenuItemSelected", ex, getClass().getSimpleName());
        }
        // Reached only after a logged exception, which still reports the click as handled.
        return true;
    }

    /**
     * Prepare and setup the menu when it is displayed
     * Add menu items to the toolbar menu.
     *
     * @param menu    Menu object
     * @param itemArr Array of menu item
     */
    @SuppressLint("AlwaysShowAction")
    public void onPrepareMenu(Menu menu, int[] itemArr) {
        try {
            MenuItem menuItem;
            // Counts only the items actually added, so PDF gets order 0 when print is not added.
            int menuItemOrder = 0;
            for (int i : itemArr) {
                switch (i) {
                    case R.id.item_next:
                        // Outside selection mode this branch changes nothing, so the item keeps
                        // the visibility set by the inflated menu.
                        if (selectionMode)
                            menu.findItem(R.id.item_next).setVisible(true);
                        break;
                    case 1:
                        // The print item needs the print option; PDF further requires PDF option
                        // 1. The item id is the same 1 or 2 that the click handler switches on.
                        if (AppSettings.getPrinterOptions().contains
                                (AppConstants.PRINT_OPTION)) {
                            menuItem = menu.add(1, i, menuItemOrder, R.string
                                    .TitleText_Print);
                            menuItem.setIcon(R.drawable.action_print);
                            // The always-show flag is what the lint suppression above allows.
                            MenuItemUtils.setShowAsAction(
                                    menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
                            menuItemOrder++;
                        }
                        break;
                    case 2:
                        if (AppSettings.getPrinterOptions().contains
                                (AppConstants.PRINT_OPTION)) {
                            if (AppSettings.getPdfOption() == 1) {
                                menuItem = menu.add(2, i, menuItemOrder, R.string
                                        .MenuBtnText_SaveAsPDF);
                                menuItem.setIcon(R.drawable.action_pdf);
                                MenuItemUtils.setShowAsAction(
                                        menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
                                menuItemOrder++;
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log("onPrepareOptionsMenu", ex, getClass().getSimpleName());
        }
    }
}
