/*
 * Shows the orders as an expandable list and turns them into reports. Each group is one order and
 * its children are that order's item lines. onCreateView builds the footer menu, then
 * loadReportData reads the orders cursor into rows and binds OrderExpandableAdapter, whose child
 * methods query each order's items again through loadOrderItems. In selection mode the group check
 * boxes fill selectedRows, and the next action draws those rows into a multi-page PDF whose path
 * goes back to the host activity as its result. The PDF drawing keeps its position in shared
 * fields (yPos, page, canvas, pageNo, totalPages): createReportPdf resets them, and advanceLine,
 * startNextPage and printPageNumber move them forward. The print and save-as-PDF actions open a
 * dialog that hands summaryData or dailySalesData to other report classes instead.
 */
package app.reports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import app.report.DailyReportPrinter;
import app.report.DailySalesReportBuilder;
import app.report.PdfSummaryReport;
import app.report.SummaryReportWriter;
import app.ui.MenuItemUtils;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import order.OrderData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderReportFragment extends Fragment {

    /**
     * Replaced by CollectionDao at the end of onCreateView and read only by the Sales Summary
     * branch of the report dialog; when it is empty, that choice does nothing.
     */
    public ArrayList<HashMap<String, String>> summaryData;
    /**
     * Replaced at the end of onCreateView and read only by the Daily Sales branch of the report
     * dialog; when it is empty, that choice does nothing.
     */
    public ArrayList<OrderData.OrderLine> dailySalesData;
    View rootView;
    /**
     * Static, so the value from the arguments of the most recently created instance applies to
     * every instance; onCreate leaves it as it was when no arguments are set.
     */
    private static boolean selectionMode;
    /**
     * Read from the hosting activity's intent in initViews and passed to every DAO query; when
     * true, loadReportData and loadOrderItems also close the DAO's database after use.
     */
    private boolean callingFromRepair = false;
    ExpandableListView expandableList;
    /**
     * Group rows built by loadReportData; the adapter holds this same list, and its size decides
     * whether the next action shows the no-report message.
     */
    ArrayList<HashMap<String, String>> rows;
    TextView totalCountView;
    private OrderExpandableAdapter adapter;
    /**
     * Rows checked in selection mode. They are the same map objects as in rows, but contains and
     * remove compare HashMaps by content, so two rows with identical key/value pairs count as one
     * entry.
     */
    private ArrayList<HashMap<String, String>> selectedRows = new ArrayList<HashMap<String, String>>();
    /**
     * Index 0 holds the customer name, 1 the second column (TLSD or total quantity), 2 the
     * formatted amount, 3 the order's InternalDocumentNo that is parsed as an int for item
     * lookups, and 4 a discount.
     */
    private final String[] columnKeys = {"customerName", "TSLD", "amount", "transKey", "discount"};
    private Typeface regularFont, boldFont;
    /**
     * Document, page setup, current page and its canvas for the PDF being drawn; createReportPdf
     * creates them, and startNextPage swaps page and canvas for each new page.
     */
    private PdfDocument pdfDocument;
    private PdfDocument.PageInfo pageInfo;
    private PdfDocument.Page page;
    private Canvas canvas;
    /**
     * Tax percent of the order most recently loaded under tax type 1; each loadOrderItems call
     * overwrites it before pricing that order's items.
     */
    private double taxPercent = 0.0;
    private Paint textPaint = new Paint();
    private Paint rightTextPaint = new Paint();
    /**
     * Vertical drawing position in points from the page top; createReportPdf and startNextPage
     * reset it to 0, and printPageNumber then moves it to 105.
     */
    private float yPos = 0;
    private String pageLabel = "Page :";
    private int pageNo = 1;
    /**
     * Computed by countOrderPages before the first page is started, because every page header
     * prints pageNo/totalPages.
     */
    private int totalPages = 1;
    private int noOfLines = 0;
    /**
     * Line height in points; seven of these (105 points) are the header band that printPageNumber
     * reserves on every page.
     */
    private float heightIncrement = 15f;
    /**
     * Text x positions of the three PDF columns (20, 355 and 497 points); the vertical separators
     * drawn at 15, 310, 450 and 580 frame them.
     */
    private float leftContent = 20;
    private float rightContent = 355;
    private float amountContent = 497;
    private float pageNoPos = 480;
    /**
     * Threshold below which calculatePageCount reports a single page.
     */
    private int noOfLinesPerPage = 10;
    /**
     * Count of underscores in every horizontal rule, each drawn from x = 15.
     */
    int spaces = 113;
    private Paint headerPaint = new Paint();
    /**
     * Set by the single-choice listener of the report dialog and reset to an empty string each
     * time the dialog opens.
     */
    private String selectedReportName;

    /**
     * Stores param1 in the arguments; onCreate copies it into the static selectionMode, where true
     * shows the row check boxes and the next action.
     */
    public static OrderReportFragment newInstance(boolean param1) {
        OrderReportFragment fragment = new OrderReportFragment();
        Bundle args = new Bundle();
        args.putBoolean("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the static selectionMode keeps whatever value an earlier instance set.
        if (getArguments() != null) {
            selectionMode = getArguments().getBoolean("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_reports_order_layout, container, false);
        if (selectionMode) rootView.findViewById(R.id.cbSelectionTitle).setVisibility(View.INVISIBLE);   // the rows' check boxes' room

        // The footer menu is inflated first so that addMenuItems can find item_next in it before
        // it appends the print and PDF items with ids 1 and 2.
        Toolbar toolbar_footer = (Toolbar) rootView.findViewById(R.id.toolbar_footer);
        toolbar_footer.inflateMenu(R.menu.menu_toolbar_footer);
        addMenuItems(toolbar_footer.getMenu(), new int[]{R.id.item_next, 1, 2});
        toolbar_footer.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
            @Override
            public boolean handleMenuItem(MenuItem item) {
                // Every footer click is routed to onMenuItemSelected, whose return value tells the
                // toolbar whether the click was handled.
                return OrderReportFragment.this.onMenuItemSelected(item);
            }
        });



        // initViews must run before loadReportData, which uses expandableList, rows and
        // totalCountView. initViews also sets summaryData and dailySalesData to empty lists, which
        // the two DAO calls below then replace.
        initViews();
        loadReportData();
        CollectionDao collectionDao=new CollectionDao(getActivity());
        summaryData = collectionDao.getSummaryRows();
        dailySalesData = collectionDao.getDailySalesLines();
        return rootView;
    }

    private void initViews() {

        // Depends on the fragment being attached, since getActivity supplies the intent.
        callingFromRepair = getActivity().getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);

        expandableList = (ExpandableListView) rootView.findViewById(R.id.expandableListView_ReportsOrder);
        rows = new ArrayList<HashMap<String, String>>();
        totalCountView = (TextView) rootView.findViewById(R.id.txt_TotalCount);
        summaryData = new ArrayList<HashMap<String, String>>();
        dailySalesData = new ArrayList<OrderData.OrderLine>();
    }

    /**
     * Builds one row per order cursor record, accumulates the amount total (plus the line count in
     * report mode 1), binds the adapter and fills the footer total. Any exception is logged and
     * ends the load, leaving the list without an adapter.
     */
    private void loadReportData() {
        try {
            HashMap<String, String> row;
            Cursor cursor;
            double totalAmount = 0;
            int skus = 0;
            // When language is null, empty or equal to the English label, CustomerName is read
            // first and CustomerNameA is the fallback; any other language reverses the two.
            String custNameColumn = "CustomerNameA";
            String fallbackNameColumn = "CustomerName";
            CollectionDao collectionDao=new CollectionDao(getActivity());
            cursor = collectionDao.getOrdersCursor(callingFromRepair);
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                fallbackNameColumn = "CustomerNameA";
                custNameColumn = "CustomerName";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        row = new HashMap<String, String>();
                        String customerName = cursor.getString(cursor.getColumnIndex(custNameColumn));
                        // A null or empty primary name falls back to the other language's column.
                        if (customerName == null || customerName.length() == 0) {
                            customerName = cursor.getString(cursor.getColumnIndex(fallbackNameColumn));
                        }
                        String tlsd = cursor.getString(cursor.getColumnIndex("TLSD"));
                        String totalQty = cursor.getString(cursor.getColumnIndex("TotalQty"));
                        double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                        String transKey = cursor.getString(cursor.getColumnIndex("InternalDocumentNo"));
                        // The total sums the unrounded amounts; rounding happens only when values
                        // are displayed.
                        totalAmount = totalAmount + amount;

                        row.put(columnKeys[0], customerName);
                        // Report mode 1 shows the TLSD line count and sums it into skus. TLSD must
                        // parse as an int here; otherwise the exception stops the loop in the
                        // outer catch.
                        if (AppConfig.reportMode == 1) {
                            row.put(columnKeys[1], tlsd);
                            skus = skus + Integer.parseInt(tlsd);
                        } else { // This is Qty
                            row.put(columnKeys[1], totalQty);
                        }
                        row.put(columnKeys[2], AppUtils.formatValue(AppUtils.roundValue(amount, CurrencySettings.getDecimalPlaces())));
                        // InternalDocumentNo identifies the order for loadOrderItems, which parses
                        // it with Integer.valueOf, so it must be integer text.
                        row.put(columnKeys[3], transKey);
                        rows.add(row);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // rows.size() and a child count of 1 go to the base class; getChildrenCount below
                // computes the real child count per order.
                adapter = new OrderExpandableAdapter(rows.size(), rows, 1);
                expandableList.setAdapter(adapter);
                // In mode 1 the footer shows the total amount, the skus sum and the number of
                // orders. For example, two orders with TLSD 3 and 4 give sku 7 and size 2, and the
                // quantity column header becomes "#".
                if (AppConfig.reportMode == 1) {
                    TextView uomView = (TextView) rootView.findViewById(R.id.lstTitleTextQty);
                    uomView.setText("#");
                    totalCountView.setText(AppUtils.formatValue(AppUtils.roundValue(totalAmount, CurrencySettings.getDecimalPlaces())) + "     " + getString(R.string.LblText_sku) + skus + "     " + getString(R.string.LblText_Size) + rows.size());
                } else {
                    totalCountView.setText(AppUtils.formatValue(AppUtils.roundValue(totalAmount, CurrencySettings.getDecimalPlaces())));
                }
                // The DAO database is closed only in repair mode; otherwise it stays open.
                if(callingFromRepair){
                    collectionDao.database.close();
                }

            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadReportsOrderData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Adapter over the order rows: groups show customer, count and amount, and children are a
     * header row followed by the order's item lines, loaded from the database each time they are
     * asked for.
     */
    public class OrderExpandableAdapter extends ExpandableAdapterBase {


        private ArrayList<HashMap<String, String>> reportRows = new ArrayList<HashMap<String, String>>();

        /**
         * groupRows is kept as given, not copied, so rows added to that list later also appear here.
         */
        public OrderExpandableAdapter(int groupCount, ArrayList<HashMap<String, String>> groupRows, int childCount) {
            super(groupCount, childCount);
            try {
                reportRows = groupRows;
            } catch (Exception ex) {
                ErrorLogger.logError("OrderExpandableAdapter", ex, OrderExpandableAdapter.class.getSimpleName());
            }

        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Adds one child for the header row when items exist. For example, an order with 3
            // items gives 4 children (position 0 is the header, 1 to 3 are items), and an order
            // with no items gives 0, so it expands to nothing. Each call runs a query through
            // loadOrderItems.
            int itemSize = loadOrderItems(Integer.valueOf(reportRows.get(groupPosition).get(columnKeys[3]))).size();
            if (itemSize > 0) {
                itemSize++;
            }

            return itemSize;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            // Inflates a new view on every call without reusing the passed view, and reloads the
            // order's items to find the one for this position.
            View v = null;
            //Create a handle for each row component
            TextView codeHandle;
            TextView descHandle;
            TextView valHandle;
            TextView amountHandle;

            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.reports_order_expandable_childview, null);
                if (v != null) {
                    ArrayList _OLines = new ArrayList<>();
                    codeHandle = (TextView) v.findViewById(R.id.tvCode);
                    descHandle = (TextView) v.findViewById(R.id.tv1);
                    valHandle = (TextView) v.findViewById(R.id.tv2);
                    amountHandle = (TextView) v.findViewById(R.id.tv3);
                    amountHandle.requestFocus();
                    _OLines = loadOrderItems(Integer.valueOf(reportRows.get(groupPosition).get(columnKeys[3])));
                    if (_OLines.size() > 0) {
                        LinearLayout layoutRow1 = (LinearLayout) v.findViewById(R.id.lstRow1);
                        LinearLayout layoutRow2 = (LinearLayout) v.findViewById(R.id.lstRow2);
                        LinearLayout layoutRow3 = (LinearLayout) v.findViewById(R.id.lstRow3);
                        // Child position n shows item n - 1, because position 0 is taken by the
                        // header row.
                        if (childPosition > 0) {
                            String iCode;
                            // Code display mode 1 shows the short description in the code column
                            // instead of the item code.
                            if (AppSettings.getCodeDisplayMode() == 1) {
                                iCode = ((OrderItem) _OLines.get(childPosition - 1)).getShortDescription();
                            } else {
                                iCode = ((OrderItem) _OLines.get(childPosition - 1)).getItemCode();
                            }

                            codeHandle.setText(iCode);
                            descHandle.setText(((OrderItem) _OLines.get(childPosition - 1)).getDescription());
                            valHandle.setText(((OrderItem) _OLines.get(childPosition - 1)).getQty());

                            String amountValue = AppUtils.formatValue(AppUtils.roundValue(((OrderItem) _OLines.get(childPosition - 1)).getTotalValue(), CurrencySettings.getDecimalPlaces()));

                            // Suffix priority: a free good gets the free label; otherwise a
                            // transaction flag of "1" (TransactionType 5) gets "(P)"; otherwise a
                            // positive discount is added on a second line; with none of these, the
                            // plain amount is set and the method returns early.
                            if (((OrderItem) _OLines.get(childPosition - 1)).getFreeGood().equals("1")) {
                                amountValue = amountValue + "(" + getString(R.string.LblText_OrdSummaryF) + ")";
                            } else {
                                if (((OrderItem) _OLines.get(childPosition - 1)).getTransactionFlag().equals("1")) {
                                    amountValue = amountValue + "(P)";
                                } else {
                                    double itemDiscount = AppUtils.parseAmount(((OrderItem) _OLines.get(childPosition - 1)).getDiscount());
                                    String discountValue = AppUtils.formatValue(itemDiscount);
                                    if (itemDiscount > 0) {
                                        amountValue = amountValue + "\n(" + discountValue + ")";
                                    } else {
                                        amountHandle.setText(amountValue);
                                        return v;
                                    }
                                }
                            }
                            amountHandle.setText(amountValue);
                        } else {
                            // Position 0 is the header: it hides the third row and the description
                            // and bolds the code, quantity and amount cells, whose texts stay as
                            // the layout defines them.
                            layoutRow3.setVisibility(View.GONE);
                            descHandle.setVisibility(View.GONE);
                            codeHandle.setTypeface(null, Typeface.BOLD);
                            valHandle.setTypeface(null, Typeface.BOLD);
                            amountHandle.setTypeface(null, Typeface.BOLD);
                        }
                    }

                }
            } catch (Exception ex) {
                ErrorLogger.logError("getChildView", ex, OrderExpandableAdapter.class.getSimpleName());
            }
            return v;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            GroupViewHolder groupViewHolder;
            try {


                // New views get their cells looked up once and cached in a GroupViewHolder tag;
                // recycled views reuse that holder.
                if (view == null) {
                    groupViewHolder = new GroupViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.reports_order_expandablelist_layout, null);
                    groupViewHolder.titleView = (TextView) view.findViewById(R.id.tv1);
                    groupViewHolder.qtyView = (TextView) view.findViewById(R.id.tv2);
                    groupViewHolder.amountView = (TextView) view.findViewById(R.id.tv3);
                    groupViewHolder.selectionBox = (CheckBox) view.findViewById(R.id.cbSelection);
                    view.setTag(groupViewHolder);
                } else {
                    groupViewHolder = (GroupViewHolder) view.getTag();
                }
                if (selectionMode) {
                    groupViewHolder.selectionBox.setVisibility(View.VISIBLE);
                    // The listener is attached before setChecked, so the change event that
                    // setChecked fires acts on this groupPosition and not on the row a recycled
                    // view last showed. The checked state mirrors contains, so that fired event
                    // leaves selectedRows unchanged.
                    groupViewHolder.selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                            ArrayList<HashMap<String, String>> selectedRows = OrderReportFragment.this.selectedRows;
                            if (value) {
                                // a recycled checkbox may report the same row again
                                if (!selectedRows.contains(OrderExpandableAdapter.this.reportRows.get(groupPosition))) {
                                    selectedRows.add(OrderExpandableAdapter.this.reportRows.get(groupPosition));
                                }
                            } else {
                                selectedRows.remove(OrderExpandableAdapter.this.reportRows.get(groupPosition));
                            }
                        }
                    });
                    if (selectedRows.contains(reportRows.get(groupPosition))) {
                        groupViewHolder.selectionBox.setChecked(true);
                    } else {
                        groupViewHolder.selectionBox.setChecked(false);
                    }

                }
                if (groupViewHolder != null) {
                    groupViewHolder.titleView.setText(reportRows.get(groupPosition).get(columnKeys[0]));
                    groupViewHolder.qtyView.setText(reportRows.get(groupPosition).get(columnKeys[1]));
                    groupViewHolder.amountView.setText(reportRows.get(groupPosition).get(columnKeys[2]));
                    CharSequence amount;
                    // A positive discount is shown on a second line under the amount, as the
                    // amount followed by a new line and the discount in parentheses.
                    double itemDiscount = AppUtils.parseAmount(reportRows.get(groupPosition).get(columnKeys[4]));
                    if (itemDiscount > 0) {
                        amount = reportRows.get(groupPosition).get(columnKeys[2]) + "\n(" + AppUtils.formatValue(itemDiscount) + ")";
                        groupViewHolder.amountView.setText(amount);
                    } else {
                        amount = reportRows.get(groupPosition).get(columnKeys[2]);
                        groupViewHolder.amountView.setText(amount);

                    }

                }

            } catch (Exception ex) {
                ErrorLogger.logError("getGroupView", ex, OrderExpandableAdapter.class.getSimpleName());
            }

            return view;
        }


    }

    /**
     * Cached cell references of one group view, stored as the view's tag.
     */
    private class GroupViewHolder {
        TextView titleView;
        TextView qtyView;
        TextView amountView;
        CheckBox selectionBox;
    }

    /**
     * Loads one order's item lines through a new CollectionDao, applying tax in tax type 1 and
     * merging repeated free goods. Failures are logged, and the lines collected so far are
     * returned, possibly an empty list.
     */
    private ArrayList<OrderItem> loadOrderItems(int orderId) {
        Cursor oCursor;
        int InternalDocumentNo;
        OrderItem oItem;
        boolean itemExists;
        ArrayList<OrderItem> _oLines = new ArrayList<OrderItem>();
        CollectionDao collectionDao=null;
        try {
            collectionDao=new CollectionDao(getActivity());
            // In tax type 1 the order's tax id selects the percent, which is stored in taxPercent
            // before any item is priced.
            if (AppSettings.getTaxType() == 1) {
                InternalDocumentNo = collectionDao.getTaxId(orderId,callingFromRepair);
                this.taxPercent = new TaxSettings(getActivity()).getTaxPercent(InternalDocumentNo);
            }
            oCursor = collectionDao.getOrderItemsCursor(orderId,callingFromRepair);
            String descColumn = "ItemDescription";
            String localDescColumn = "ItemDescriptionA";
            // Only a non-empty, non-English language reads ItemDescriptionA first; null or empty
            // counts as English, as with the customer names.
            if (AppConfig.language != null && AppConfig.language.length() > 0) {
                if (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    descColumn = "ItemDescriptionA";
                    localDescColumn = "ItemDescription";
                }
            }
            if (oCursor != null) {
                if (oCursor.moveToFirst()) {
                    do {
                        oItem = new OrderItem();
                        itemExists = false;
                        oItem.setItemCode(oCursor.getString(oCursor.getColumnIndex("ItemCode")));
                        oItem.setDescription(oCursor.getString(oCursor.getColumnIndex(descColumn)));
                        oItem.setLocalDescription(oCursor.getString(oCursor.getColumnIndex(localDescColumn)));
                        oItem.setQty(oCursor.getString(oCursor.getColumnIndex("Qty")));
                        double TotalValue = oCursor.getDouble(oCursor.getColumnIndex("TotalValue"));
                        if (AppSettings.getTaxType() == 1) {
                            // add the tax percentage to the item's value
                            double taxValue = (this.taxPercent * TotalValue) / 100;
                            // For example, a TotalValue of 200 with taxPercent 5 gives a tax of 10
                            // and a stored value of 210.
                            double totalAmount = TotalValue + taxValue;
                            oItem.setTotalValue(totalAmount);
                        } else {
                            oItem.setTotalValue(TotalValue);
                        }
                        oItem.setShortDescription(oCursor.getString(oCursor.getColumnIndex("ShortDescription")));
                        oItem.setDiscount(oCursor.getString(oCursor.getColumnIndex("Discount")));
                        oItem.setFreeGood(oCursor.getString(oCursor.getColumnIndex("IsFreeGood")));
                        // TransactionType is read inside its own try, so a failed read leaves 0.
                        // Only type 5 sets the flag to "1", which getChildView shows as "(P)".
                        int transType = 0;
                        try {
                            transType = oCursor.getInt(oCursor.getColumnIndex("TransactionType"));
                        } catch (Exception ignore) {
                        }
                        if (transType == 5) {
                            oItem.setTransactionFlag("1");
                        } else {
                            oItem.setTransactionFlag("0");
                        }

                        // A null local description becomes an empty string, so the description
                        // fallback below never copies null from it.
                        if (oItem.getLocalDescription() == null) {
                            oItem.setLocalDescription("");
                        }
                        if (oItem.getDescription() == null || oItem.getDescription().length() == 0) {
                            oItem.setDescription(oItem.getLocalDescription());
                        }
                        // a repeated free good is merged into the existing free good line
                        try {
                            // A free-good record whose item code matches an earlier free-good line
                            // adds its quantity to that line and is not appended. For example, an
                            // existing quantity of 2 plus a cursor Qty of 3.0 (truncated to int)
                            // gives 5, which UomHelper.calculateQty turns into the stored quantity
                            // text. Paid lines are never merged.
                            if (oItem.getFreeGood().equals("1")) {
                                for (int i = 0; i < _oLines.size(); i++) {
                                    OrderItem _oItem = _oLines.get(i);
                                    if (_oItem.getItemCode().equals(oCursor.getString(oCursor.getColumnIndex("ItemCode")))
                                            && _oItem.getFreeGood().equals("1")) {
                                        itemExists = true;
                                        int iQty = (int) oCursor.getDouble(oCursor.getColumnIndex("Qty"));
                                        iQty += AppUtils.parseIntSafe(_oItem.getQty());
                                        // The item type from the current record is passed so
                                        // UomHelper can express the merged quantity in that item's
                                        // units.
                                        int itemType = oCursor.getInt(oCursor.getColumnIndex("ItemTypeCode"));
                                        _oItem.setQty(UomHelper.calculateQty(getActivity(), _oItem.getItemCode(), "", itemType, iQty, false));
                                        _oLines.set(i, _oItem);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ErrorLogger.logError("getOrderDesc-itemExists", ex, getClass().getSimpleName());
                        }
                        if (!itemExists) {
                            _oLines.add(oItem);
                        }
                    } while (oCursor.moveToNext());
                }
                oCursor.close();

            }
            // The database is closed only in repair mode, as in loadReportData.
            if(callingFromRepair){
                collectionDao.database.close();
            }

        } catch (Exception ex) {
            ErrorLogger.logError("getOrderDesc", ex, getClass().getSimpleName());
        }
        return _oLines;

    }

    /**
     * Plain holder for one item line; qty and shortDescription start as null, and the other
     * strings start empty.
     */
    class OrderItem {
        private String itemCode = "";
        private String description = "";
        private String localDescription = "";
        private String discount = "";
        private String freeGood = "";
        private String transactionFlag = "";
        private double totalValue;
        private String qty;
        private String shortDescription;

        public String getItemCode() {
            return itemCode;
        }

        public String getDescription() {
            return description;
        }

        public String getLocalDescription() {
            return localDescription;
        }

        public String getDiscount() {
            return discount;
        }

        public String getFreeGood() {
            return freeGood;
        }

        public String getTransactionFlag() {
            return transactionFlag;
        }

        public double getTotalValue() {
            return totalValue;
        }

        public String getQty() {
            return qty;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLocalDescription(String localDescription) {
            this.localDescription = localDescription;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public void setFreeGood(String freeGood) {
            this.freeGood = freeGood;
        }

        public void setTransactionFlag(String transactionFlag) {
            this.transactionFlag = transactionFlag;
        }

        public void setTotalValue(double totalValue) {
            this.totalValue = totalValue;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public void setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
        }
    }

    /**
     * Draws the given order rows, each with its item lines, into an A4 PDF named fileName under
     * the storage root's Chat/Report folder. It returns the full path, or null if drawing, writing
     * or closing the stream fails. The caller creates the folder first.
     */
    private String createReportPdf(ArrayList<HashMap<String, String>> reportData, String fileName) {
        String fullFileName ="";
        OutputStream outputStream = null;
        try {
            yPos = 0;
            pageNo = 1;

            fullFileName = AppConstants.storageRoot + "/Chat/" + "/Report/" + fileName + ".pdf";
            File pdfFile = new File(fullFileName);
            outputStream = new FileOutputStream(pdfFile);
            pdfDocument = new PdfDocument();

            // Both fonts are loaded from the app's assets on every call.
            regularFont = Typeface.createFromAsset(getActivity().getAssets(), "Garuda.ttf");
            boldFont = Typeface.createFromAsset(getActivity().getAssets(), "Garuda-Bold.ttf");
            //A4 Size.
            pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            // pageInfo must already exist, because countOrderPages reads its page height.
            totalPages = countOrderPages(reportData);

            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(9);
            textPaint.setTypeface(regularFont);

            rightTextPaint.setColor(Color.BLACK);
            rightTextPaint.setTextSize(9);
            rightTextPaint.setTextAlign(Paint.Align.RIGHT);
            rightTextPaint.setTypeface(regularFont);

            headerPaint.setColor(Color.BLACK);
            headerPaint.setTextSize(12);
            headerPaint.setTypeface(boldFont);

             // On the first page, printPageNumber moves yPos from 0 to 75 for the page label and
             // then to 105. The top rule is drawn at 105, the column headers at 120 with a rule at
             // the same y, and the first order row at 135.
             page = pdfDocument.startPage(pageInfo);
             canvas = page.getCanvas();
            printPageNumber();
            canvas.drawText(AppUtils.repeat("_", spaces), 15f, yPos, textPaint);
            advanceLine();

            String column2Header = "";
            if (AppConfig.reportMode == 1) {
                column2Header = "Total Lines";
            } else {
                column2Header = "Total Qty";
            }

            canvas.drawText("Customer Name", leftContent, yPos, headerPaint);
            canvas.drawText(column2Header, rightContent, yPos, headerPaint);
            canvas.drawText("Amount", amountContent, yPos, headerPaint);

            canvas.drawText(AppUtils.repeat("_", spaces), 15f, yPos, textPaint);

            advanceLine();
            // A new page is started whenever a line reaches the page bottom.
            for (int i = 0; i < reportData.size(); i++) {
                // Each order uses 2 + 2 × items line advances: its row, the rule before its
                // subheading, and a rule and a line for each item. countOrderPages counts the same
                // amount.
                canvas.drawText(reportData.get(i).get(columnKeys[0]), leftContent, yPos, textPaint);
                canvas.drawText(reportData.get(i).get(columnKeys[1]), rightContent, yPos, textPaint);
                canvas.drawText(reportData.get(i).get(columnKeys[2]), amountContent, yPos, textPaint);
                advanceLine();
                // The item list is queried again here, after countOrderPages already queried it
                // once per order.
                ArrayList<OrderItem> orderItemList = loadOrderItems(Integer.valueOf(reportData.get(i).get(columnKeys[3])));

                canvas.drawText(AppUtils.repeat("_", spaces), 15f, yPos, textPaint);
                advanceLine();
                canvas.drawText("Code/Desc", leftContent, yPos, headerPaint);
                canvas.drawText("Qty", rightContent, yPos, headerPaint);
                canvas.drawText("Value", amountContent, yPos, headerPaint);
                if (orderItemList.size() > 0) {
                    for (int oItem = 0; oItem < orderItemList.size(); oItem++) {
                        // Each item's rule is drawn at the y of the preceding line before
                        // advancing, so it sits under that line.
                        canvas.drawText(AppUtils.repeat("_", spaces), 15f, yPos, textPaint);
                        advanceLine();
                        canvas.drawText(orderItemList.get(oItem).getItemCode() + ",\n" + orderItemList.get(oItem).getDescription(), leftContent, yPos, textPaint);
                        canvas.drawText(orderItemList.get(oItem).getQty(), rightContent, yPos, textPaint);
                        double amount=AppUtils.roundValue(orderItemList.get(oItem).getTotalValue(), CurrencySettings.getDecimalPlaces());
                        String itemAmount = AppUtils.formatValue(amount);
                        canvas.drawText(itemAmount, amountContent, yPos, textPaint);
                        advanceLine();
                    }
                }
                // The closing rule is drawn without advancing, so the next order's row is drawn at
                // this same y.
                canvas.drawText(AppUtils.repeat("_", spaces), 15f, yPos, textPaint);
                orderItemList.clear();
            }
            // The vertical separators run from 106, just below the top rule at 105, to the end of
            // the content; startNextPage draws the same lines for every earlier page.
            yPos += 2;
            canvas.drawLine(15, 106, 15, yPos, textPaint);
            canvas.drawLine(310, 106, 310, yPos, textPaint);
            canvas.drawLine(450, 106, 450, yPos, textPaint);
            canvas.drawLine(580, 106, 580, yPos, textPaint);

            pdfDocument.finishPage(page);
            // Written only after the last page is finished; an exception on the way makes the
            // method return null.
            pdfDocument.writeTo(outputStream);

        } catch (Exception ex) {
            ErrorLogger.logError("createReportPDF", ex, getClass().getSimpleName());
            fullFileName = null;
        } finally {
            try {
                // A failed stream close also makes the result null, while a failed document close
                // is only logged.
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
                ErrorLogger.logError("createReportPDF", ex, getClass().getSimpleName());
                fullFileName = null;
            }
            try {
                if (pdfDocument != null) {
                    pdfDocument.close();
                }
            } catch (Exception ex) {
                ErrorLogger.logError("createReportPDF", ex, getClass().getSimpleName());
            }
        }
        // null is returned when writing failed.
        return fullFileName;
    }

    /**
     * Moves down one line and starts a new page once yPos passes 827 points (page height 842 minus
     * 15). With page null, it only moves yPos.
     */
    private void advanceLine() {
        yPos += heightIncrement;
        if (page != null && yPos > pageInfo.getPageHeight() - heightIncrement) {
            startNextPage();
        }
    }

    /**
     * The separators must be drawn before finishPage, since the old page's canvas cannot be drawn
     * on after it is finished. The new page then restarts at yPos 0, and printPageNumber leaves it
     * at 105.
     */
    private void startNextPage() {
        canvas.drawLine(15, 106, 15, yPos, textPaint);
        canvas.drawLine(310, 106, 310, yPos, textPaint);
        canvas.drawLine(450, 106, 450, yPos, textPaint);
        canvas.drawLine(580, 106, 580, yPos, textPaint);
        pdfDocument.finishPage(page);
        pageNo++;
        yPos = 0;
        page = pdfDocument.startPage(pageInfo);
        canvas = page.getCanvas();
        printPageNumber();
    }

    /**
     * Counts the lines createReportPdf will advance (2 for the headers plus 2 + 2 × items per
     * order) and replays them from y = 105 with the same 827-point limit. A new page starts on
     * every 49th line, since 105 + 49 × 15 = 840. For example, one order with 3 items gives 10
     * lines and 1 page.
     */
    private int countOrderPages(ArrayList<HashMap<String, String>> reportData) {
        int lineCount = 2;
        for (HashMap<String, String> row : reportData) {
            lineCount += 2 + 2 * loadOrderItems(Integer.valueOf(row.get(columnKeys[3]))).size();
        }
        int pages = 1;
        float y = heightIncrement * 7;
        for (int i = 0; i < lineCount; i++) {
            y += heightIncrement;
            if (y > pageInfo.getPageHeight() - heightIncrement) {
                pages++;
                y = heightIncrement * 7;
            }
        }
        return pages;
    }

    /**
     * Returns 0 when the calculation throws, and otherwise the result of calculatePageCount with
     * noOfLinesPerPage.
     */
    private int getTotalPageCount(int noOfLines) {
        int pageCount = 0;
        try {
            pageCount = calculatePageCount(noOfLines, noOfLinesPerPage);
        } catch (Exception ex) {
            ErrorLogger.logError("getTotalPageCount", ex, getClass().getSimpleName());
        }
        return pageCount;
    }

    /**
     * Counts 3 lines for each daily sales line whose detail is not the text "null" and 2 for the
     * rest. For example, four lines with one "null" detail give 11.
     */
    private int countLines() {
        int _noOfLines = 0;
        for (OrderData.OrderLine line : dailySalesData) {
            if (!line.getDetail().equalsIgnoreCase("null")) {
                _noOfLines += 3;
            } else {
                _noOfLines += 2;
            }
        }
        return _noOfLines;
    }

    /**
     * With fewer lines than noOfLinesPerPage the result is 1. Otherwise, after adding noOfLines,
     * it is a rounded-up division by 22. For example, 50 lines give 50 / 22 = 2 with remainder 6,
     * so 3 pages.
     */
    private int calculatePageCount(int totalNoOfLines, int noOfLinesPerPage) {
        int pageCount = 1;
        int totalPage = 22;
        if (totalNoOfLines >= noOfLinesPerPage) {
            totalNoOfLines = totalNoOfLines + noOfLines;

            pageCount = totalNoOfLines / totalPage;
            int remainder = totalNoOfLines % totalPage;
            if (remainder > 0) {
                pageCount = pageCount + 1;
                if (remainder > 22) {
                    pageCount = pageCount + 1;
                }
            }
        }
        return pageCount;
    }

    /**
     * Draws the label as, for example, "Page :2/3" at x 480, 75 points below the top, and leaves
     * yPos at 105 for the page content.
     */
    private void printPageNumber() {

        try {
            advanceLines(5);
            canvas.drawText(pageLabel + pageNo + "/" + totalPages, pageNoPos, yPos, textPaint);
            advanceLines(2);
        } catch (Exception ex) {
            ErrorLogger.logError("printPageNo", ex, getClass().getSimpleName());
        }
    }

    /**
     * Unlike advanceLine, this never starts a new page; it is used only inside the page header.
     */
    private void advanceLines(int noOfLines) {
        yPos += heightIncrement * noOfLines;
    }

    /**
     * Handles the footer actions: next builds the PDF of the selected orders and returns its path
     * to the host, id 1 prints and id 2 saves as PDF through the report dialog. Other ids return
     * false, so they stay unhandled here.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.item_next: {
                try {
                    Toast alert;
                    if (rows.size() == 0) {
                        alert = Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoReport), Toast.LENGTH_SHORT);
                        alert.show();
                    } else if (selectedRows.size() > 0) {
                        // The Report folder is created before createReportPdf opens its file
                        // stream there.
                        String path = AppConstants.storageRoot + "/Chat/" + "/Report";
                        File folder = new File(path);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // The file name is "Order_" followed by the current time formatted with
                        // the pattern as given.
                        String fileName = "Order" + "_" + AppUtils.formatNow("ddMMyyyHHmmss");
                        String filePath = createReportPdf(selectedRows, fileName);
                        // A failed PDF returns true without a message, and the activity stays
                        // open.
                        if (filePath == null) {
                            return true;
                        }
                        Intent resultIntent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("filePath", filePath);
                        resultIntent.putExtras(b);
                        // The host activity receives the path under the "filePath" extra and is
                        // finished at once.
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                        getActivity().finish();
                        return true;
                    } else {
                        alert = Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoSelectedReport), Toast.LENGTH_SHORT);
                        alert.show();
                    }
                }
                catch (Exception e){
                    ErrorLogger.logError("onToolBarMenuItemSelected", e, getClass().getSimpleName());
                }
                break;
            }
            case 1: {
                printReport(false);
                break;
            }
            case 2: {
                printReport(true);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Errors thrown while the dialog is built are logged instead of propagating to the menu
     * handler.
     */
    private void printReport(boolean printAsPDF) {
        try {
            showReportSelectionDialog(printAsPDF);
        } catch (Exception ex) {
            ErrorLogger.logError("btnPrint", ex, getClass().getSimpleName());
        }

    }
    /**
     * Offers the two report types. OK runs the chosen one with the current printAsPDF mode and
     * does nothing when no choice was made or the matching data list is empty.
     */
    private void showReportSelectionDialog(final boolean printAsPDF){


        final CharSequence[] list={"Sales Summary Report","Daily Sales Report"};
        selectedReportName="";
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.Msg_Select_Report))
                .setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedReportName=list[which].toString();
                    }
                })
                .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!selectedReportName.isEmpty()&&selectedReportName!=null){

                            if(selectedReportName.equals("Sales Summary Report")){
                                if(summaryData.size()>0) {
                                    String generatedSummaryReport = "";
                                    // The PDF path runs only when the report module is enabled,
                                    // PDF mode is 1 and the API level is at least KITKAT, which
                                    // introduced PdfDocument; otherwise nothing is produced. The
                                    // text path saves the report as a text file and sends it to
                                    // the Zebra label printer.
                                    if (printAsPDF) {
                                        if (AppSettings.getEnabledModules().contains(AppConstants.REPORT_MODULE)) {
                                            if (AppSettings.getPdfMode() == 1) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    new PdfSummaryReport().generateSummaryReport(getActivity(),summaryData);
                                                }
                                            }
                                        }
                                    } else {
                                        SummaryReportWriter summaryReportWriter = new SummaryReportWriter();
                                        generatedSummaryReport = summaryReportWriter.writeReport(getActivity(), summaryData);
                                        AppUtils.saveTextFile(generatedSummaryReport, "SummaryReport.txt");
                                        ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(getActivity());
                                        labelPrinter.printLabel(generatedSummaryReport, "", "");
                                    }
                                }
                            }
                            else if(selectedReportName.equals("Daily Sales Report")){
                                if(dailySalesData.size()>0) {
                                    String generatedDailyReport = "";
                                    // Same conditions as the summary report: the daily PDF needs
                                    // the report module, PDF mode 1 and KITKAT or later, while the
                                    // text path saves DailySalesReport.txt and sends it to the
                                    // label printer.
                                    if (printAsPDF) {
                                        if (AppSettings.getEnabledModules().contains(AppConstants.REPORT_MODULE)) {
                                            if (AppSettings.getPdfMode() == 1) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    DailyReportPrinter printer = new DailyReportPrinter();
                                                    printer.generateReport(getActivity(), dailySalesData);
                                                }
                                            }
                                        }

                                    } else {
                                        DailySalesReportBuilder dailySalesReportBuilder = new DailySalesReportBuilder();
                                        generatedDailyReport = dailySalesReportBuilder.buildReport(getActivity(), dailySalesData);
                                        AppUtils.saveTextFile(generatedDailyReport, "DailySalesReport.txt");
                                        ZebraLabelPrinter labelPrinter = new ZebraLabelPrinter(getActivity());
                                        labelPrinter.printLabel(generatedDailyReport, "", "");
                                    }

                            }
                            }
                            else {
                                dialog.dismiss();
                            }

                        }

                         dialog.dismiss();
                    }
                });
                builder.create().show();

    }

    /**
     * Appends the print item (id 1, report module enabled) and the PDF item (id 2, also PDF mode
     * 1), with the order counter rising only when an item is added. item_next is made visible only
     * in selection mode; otherwise it keeps the visibility the inflated menu gives it.
     */
    @SuppressLint("AlwaysShowAction")
    public void addMenuItems(Menu menu, int[] items) {
        int order = 0;
        try {

            for (int id : items) {
                switch (id) {
                    case 1: {

                        if (AppSettings.getEnabledModules().contains(AppConstants.REPORT_MODULE)) {
                            MenuItem item = menu.add(1, id, order, R.string.TitleText_Print);
                            item.setIcon(R.drawable.action_print);
                            MenuItemUtils.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
                            order++;
                        }
                        break;
                    }
                    case 2: {
                        if (AppSettings.getEnabledModules().contains(AppConstants.REPORT_MODULE)) {
                            if (AppSettings.getPdfMode() == 1) {
                                MenuItem item = menu.add(2, id, order, R.string.MenuBtnText_SaveAsPDF);
                                item.setIcon(R.drawable.action_pdf);
                                MenuItemUtils.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
                                order++;
                            }
                        }
                        break;
                    }
                    case R.id.item_next: {
                        if (selectionMode) {
                            MenuItem item = menu.findItem(R.id.item_next);
                            item.setVisible(true);
                        }
                        break;
                    }


                }


            }
        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, getClass().getSimpleName());
        }
    }

}
