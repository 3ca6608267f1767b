/*
 * Shows stored orders as an expandable list, with one group per order and, under each, a header
 * child plus one child per item line, and turns them into printed or PDF reports. onCreateView
 * sets up the footer toolbar, resets the lists in initControls, fills the group rows in loadData,
 * and then loads the summary and daily lists that showReportChooser prints or shares. Child rows
 * are queried again through loadOrderDetails each time the adapter counts or draws them. In
 * selection mode the ticked rows collect in _SelectedItems, and the next action draws them into a
 * multi-page PDF. createReportPdf, countPages, ensurePageSpace and page_Number share yCurrent,
 * _PageNo, pageInfo and canvas for that drawing, and the file path is handed back to the calling
 * activity.
 */
package app.reports;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import app.ui.MenuItemUtils;
import app.report.DailyReportPrinter;
import app.report.DailySalesReportBuilder;
import app.report.PdfSummaryReport;
import app.report.SummaryReportWriter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import order.OrderData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class ReportsOrderFragment extends Fragment  {


    /**
     * Static, so its value is shared by every instance of this fragment and keeps whatever the
     * last onCreate with arguments stored; isSelectionMode and the adapter read it from here.
     */
    public static boolean selectionMode;
    public View _Rootview;
    /**
     * Map keys for one group row, used by index everywhere: 0 name, 1 lines or quantity, 2
     * formatted amount, 3 transaction key, 4 formatted net-off amount, 5 customer id. Keys 3 and 5
     * must hold integer text, because callers of loadOrderDetails parse them with Integer.valueOf.
     */
    public final String[] _FieldName = { "customerName", "TSLD","amount","transKey","discount","CustomerID" };
    public ExpandableListView _lstReportsOrder;
    public OrderExpandableAdapter _OrderAdapter;
    /**
     * One map per order, in cursor order; the adapter holds this same list, so group positions
     * index it directly.
     */
    public ArrayList<HashMap<String,String>> _lstHashMapReportsOrder;
    /**
     * Read from the hosting activity's intent in initControls and passed to the DAO queries; when
     * true, the helper's database is closed after each read.
     */
    public boolean fromRepair = false;
    /**
     * Rows ticked in selection mode. It holds the same map objects as the adapter's list, and
     * contains and remove match them by map equality.
     */
    public ArrayList<HashMap<String, String>> _SelectedItems = new ArrayList<HashMap<String, String>>();
    public TextView _TxtNoOfReport;
    public Paint myPaint = new Paint();
    public Paint rightPaint = new Paint();
    public Paint grayPaint = new Paint();

    /**
     * Baseline of the next PDF text line in points, moved by advanceLine and advanceLines and
     * reset to 0 at the start of each page.
     */
    public float yCurrent = 0;
    /**
     * Height of one PDF text line in points; the page layout and countPages both measure in
     * multiples of it.
     */
    public float lineHeight= 15;
    /**
     * Smallest line total for which calculatePages counts more than one page.
     */
    public int linesPerPage= 10;
    /**
     * Extra lines added to the total before calculatePages divides it by 22.
     */
    public int additionPaging = 0;
    public String PageCaption = "Page :";
    public int _PageNo =1;
    /**
     * Printed after the slash in each page caption; createReportPdf sets it from countPages before
     * the first caption is drawn.
     */
    private int totalPages = 1;

    /**
     * Number of underscores in each horizontal rule drawn across a PDF page.
     */
    public int total_Line =113;

    /**
     * PDF drawing state shared by createReportPdf, ensurePageSpace and page_Number; canvas belongs
     * to currentPage, and pageInfo describes that page.
     */
    public PdfDocument pdfDocument;
    public PdfDocument.PageInfo pageInfo;
    public PdfDocument.Page currentPage;
    public Canvas canvas;
    public Typeface normalTB;
    public Typeface TB;

    /**
     * Left x of the name, quantity and amount columns in points; the vertical rules at 310 and 450
     * fall between them.
     */
    public float firstXCoordinate = 20;
    public float secondXCoordinate = 355;
    public float thirdXCoordinate = 497;
    /**
     * x of the page caption.
     */
    public float pageX = 480;
    /**
     * Report name picked in the chooser dialog, empty until an option is clicked.
     */
    public String _Report;
    /**
     * Filled from the DAO at the end of onCreateView and used only when a report is printed or
     * shared.
     */
    public ArrayList<HashMap<String,String>> _lstSummaryReport;
    public ArrayList<OrderData.OrderLine> _lstDailyOrderList;

    public ReportsOrderFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the selection flag in the arguments; onCreate copies it into the static
     * selectionMode, so it takes effect only once the fragment is created.
     */
    public static ReportsOrderFragment newInstance(boolean isSelectionmode) {
        ReportsOrderFragment fragment = new ReportsOrderFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isSelectionmode);
        fragment.setArguments(args);
        return fragment;
    }
    private static final String ARG_PARAM1 = "param1";

    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, such as after the empty constructor, selectionMode keeps its previous
        // value.
        if (getArguments() != null) {
            selectionMode = getArguments().getBoolean(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _Rootview = inflater.inflate(R.layout.fragment_reports_order_layout, container, false);
        if (selectionMode) _Rootview.findViewById(R.id.cbSelectionTitle).setVisibility(View.INVISIBLE);   // the rows' check boxes' room

        Toolbar footerToolbar = _Rootview.findViewById(R.id.toolbar_footer);
        footerToolbar.inflateMenu(R.menu.menu_toolbar_footer);
        // Asks for the next item and for the print (1) and PDF (2) items; setupMenuItems adds the
        // last two only when their features are on.
        setupMenuItems(footerToolbar.getMenu(),new int[] {R.id.item_next, 1, 2});
        // Taps go through the debounced listener, and onToolbarItemSelected decides by item id.
        footerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
            @Override
            public boolean handleMenuItem(android.view.MenuItem item) {
                return onToolbarItemSelected(item);
            }
        });

        // initControls must run before loadData, which writes into the list, the views and the
        // flag that initControls sets up.
        initControls();
        loadData();
        // These two loads come after initControls, which resets both lists to empty; loading them
        // earlier would lose the data.
        CollectionDao customerOrderDao= new CollectionDao(getActivity());
        _lstSummaryReport = customerOrderDao.getSummaryReport();
        _lstDailyOrderList = customerOrderDao.getDailyOrderList();

        return _Rootview;
    }


    public final void initControls() {
        fromRepair = getActivity().getIntent().getBooleanExtra("CALLING_FROM_REPAIR",false);
        _lstReportsOrder = (ExpandableListView) _Rootview.findViewById(R.id.expandableListView_ReportsOrder);
        _lstHashMapReportsOrder = new ArrayList<HashMap<String, String>>();
        _TxtNoOfReport = (TextView) _Rootview.findViewById(R.id.txt_TotalCount);
        // Both start empty; onCreateView replaces them right after loadData.
        _lstSummaryReport = new ArrayList<>();
        _lstDailyOrderList = new ArrayList<>();
    }

    /**
     * Reads one summary row per order from the DAO, builds the group maps, installs the adapter
     * and writes the footer totals. Any exception is logged and ends the load; if it happens
     * before the adapter is set, the list stays without one.
     */
    public final void loadData() {
        try {
            String entityName,entityNameA;
            Cursor dbCursor;
            CollectionDao customerOrderDao= new CollectionDao(getActivity());
            double dblTotalInvoiceSales=0;
            dbCursor = customerOrderDao.getOrderSummary(fromRepair);
            // English, or no language set, reads the plain name column first with the A column as
            // fallback when it is empty; any other language reverses the pair.
            if(AppConfig.language == null || AppConfig.language.length()==0 ||
                    AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))){
                entityName = "CustomerName";
                entityNameA = "CustomerNameA";
            }else {
                entityName = "CustomerNameA";
                entityNameA = "CustomerName";
            }


            String name;
            String _strTotalQty;
            if (dbCursor != null) {
                int totalSkuInCart=0;
                if (dbCursor.moveToFirst()) {
                    do  {
                        HashMap<String, String> hmReportOrder = new HashMap<String, String>();

                        name=  dbCursor.getString(dbCursor.getColumnIndex(entityName));
                        if (name ==null || name.length()==0){
                            name = dbCursor.getString(dbCursor.getColumnIndex(entityNameA));
                        }

                        String sTLSD=   dbCursor.getString(dbCursor.getColumnIndex("TLSD"));
                        _strTotalQty = dbCursor.getString(dbCursor.getColumnIndex("TotalQty"));

                        double amount = dbCursor.getDouble(dbCursor.getColumnIndex("Amount"));
                        String strTransKey = dbCursor.getString(dbCursor.getColumnIndex("TransactionKey"));
                        String strNetOffAmount =  AppUtils.formatNumber(
                                dbCursor.getDouble(dbCursor.getColumnIndex("NetOffAmount")),
                                CurrencySettings.getDecimalDigits());
                        String strCustomerId = dbCursor.getString(dbCursor.getColumnIndex("CustomerID"));
                        // Raw amounts are summed before formatting, so the footer total carries no
                        // per-row rounding.
                        dblTotalInvoiceSales = dblTotalInvoiceSales + amount;
                        hmReportOrder.put(_FieldName[0], name);

                        // In line mode 1 the column shows the TLSD count, and the counts are
                        // summed for the footer; rows with 3 and 5 give 8. Text that is not an
                        // integer makes parseInt throw, which stops the load in the catch. Other
                        // modes show the total quantity and sum nothing.
                        if(AppConfig.reportLineMode == 1){
                            hmReportOrder.put(_FieldName[1], sTLSD);
                            totalSkuInCart+=Integer.parseInt(sTLSD);

                        }else{
                            hmReportOrder.put(_FieldName[1], _strTotalQty);
                        }


                        hmReportOrder.put(_FieldName[2], AppUtils.formatNumber(
                                amount,
                                CurrencySettings.getDecimalDigits())
                        );

                        hmReportOrder.put(_FieldName[3], strTransKey);
                        hmReportOrder.put(_FieldName[4], strNetOffAmount);
                        hmReportOrder.put(_FieldName[5], strCustomerId);
                        _lstHashMapReportsOrder.add(hmReportOrder);

                    } while (dbCursor.moveToNext());
                }
                dbCursor.close();
                // The group count is the number of rows; the child count passed here is 1, but
                // getChildrenCount computes each group's real count.
                _OrderAdapter = new OrderExpandableAdapter(_lstHashMapReportsOrder.size(), _lstHashMapReportsOrder, 1);
                _lstReportsOrder.setAdapter(_OrderAdapter);

                // Line mode relabels the quantity header as "#" and shows the total amount, the
                // summed line count and the order count; other modes show the amount only.
                if(AppConfig.reportLineMode == 1){
                    TextView lstTitleTextQty= _Rootview.findViewById(R.id.lstTitleTextQty);
                    lstTitleTextQty.setText("#");
                    _TxtNoOfReport.setText(
                            AppUtils.formatAmount(dblTotalInvoiceSales)
                                    + "     "+ getString(R.string.LblText_sku)+totalSkuInCart
                                    +"     "+getString(R.string.LblText_Size)+_lstHashMapReportsOrder.size());

                }else{

                    _TxtNoOfReport.setText(AppUtils.formatAmount(dblTotalInvoiceSales));
                }
                // In repair mode the helper's database is closed once reading is done, as
                // loadOrderDetails also does.
                if (fromRepair){
                    customerOrderDao.dbHelper.closeDb();
                }

            }
        } catch (Exception e) {
            ErrorLogger.logError("loadReportsOrderData", e,getClass().getSimpleName());
        }
    }

    /**
     * Moves yCurrent down one lineHeight, 15 points by default.
     */
    public final void advanceLine() {
        yCurrent += lineHeight;
    }

    public final void advanceLines(int count) {
        yCurrent += lineHeight*count;
    }

    /**
     * Ids 1 and 2 are the print and PDF items added in setupMenuItems, and both open the report
     * chooser; item_next exports the selected rows. Any other id returns false, so that tap is not
     * consumed.
     */
    public boolean onToolbarItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case 1:
                runReportAction(false);
                return true;
            case 2:
                runReportAction(true);
                return true;
            case R.id.item_next: {
                try {
                    Toast toast;
                    // Three outcomes: no rows at all, some rows selected, or none selected; the
                    // two toasts cover the first and the last.
                    if (_lstHashMapReportsOrder.size() == 0) {
                        toast = Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoReport), Toast.LENGTH_SHORT);
                    } else if (_SelectedItems.size() > 0) {
                        // This path must stay the same as the one built in createReportPdf.
                        File pdfDir = new File(AppConstants.appFolderPath  + "/Chat//Report");
                        // Creates the folder so the FileOutputStream in createReportPdf can open
                        // the file there.
                        if (!pdfDir.exists()){
                            pdfDir.mkdirs();
                        }
                        // The timestamp gives each export its own file name.
                        String filename = "Invoice_" + AppUtils.getFormattedDateTime("ddMMyyyHHmmss");
                        String pdfPath = createReportPdf(_SelectedItems, filename);
                        // A failed write was already logged inside createReportPdf; the screen
                        // stays open with no message.
                        if (pdfPath == null) {
                            return true;
                        }
                        // The path goes back to the activity that started this screen under the
                        // key filePath with RESULT_OK, and then the activity finishes.
                        Intent data = new Intent();
                        Bundle extras = new Bundle();
                        extras.putString("filePath", pdfPath);
                        data.putExtras(extras);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                        return true;
                    } else {
                        toast = Toast.makeText(getActivity(), getString(R.string.Chat_Msg_NoSelectedReport), Toast.LENGTH_SHORT);
                    }
                    toast.show();
                } catch (Exception ex) {
                    ErrorLogger.logError("onToolBarMenuItemSelected", ex, getClass().getSimpleName());
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Adds the print and PDF items only when their features are enabled. The sort order grows only
     * for items actually added, so print comes before PDF. The items
     * are always shown as actions, which the lint suppression covers.
     */
    @SuppressLint({"AlwaysShowAction"})
    public void setupMenuItems(Menu menu, int[] menuIdList) {
        try {
            int menuItemSortOrder=0;
            for (int iMenu : menuIdList) {
                switch (iMenu) {
                    case 1:
                        // The print item needs only the printer feature.
                        if(AppSettings.getEnabledFeatures().contains(AppConstants.printerModule)) {
                            android.view.MenuItem mnuItemPrint = menu.add(1, 1,
                                    menuItemSortOrder, R.string.TitleText_Print);

                            mnuItemPrint.setIcon(R.drawable.action_print);
                            MenuItemUtils.setShowAsAction(mnuItemPrint, MenuItem.SHOW_AS_ACTION_ALWAYS);
                            menuItemSortOrder++;
                        }
                        break;
                    case 2:
                        // The PDF item also needs the sharing flag at 1, so it can be absent while
                        // print is shown.
                        if(AppSettings.getEnabledFeatures().contains(AppConstants.printerModule)
                                && AppSettings.getPdfSharingFlag()==1 ) {
                            android.view.MenuItem mnuItemSaveAsPdf = menu.add(2, 2,
                                    menuItemSortOrder, R.string.MenuBtnText_SaveAsPDF);

                            mnuItemSaveAsPdf.setIcon(R.drawable.action_pdf);
                            MenuItemUtils.setShowAsAction(mnuItemSaveAsPdf, MenuItem.SHOW_AS_ACTION_ALWAYS);
                            menuItemSortOrder++;
                        }
                        break;
                    // The next item is made visible only in selection mode; otherwise it keeps
                    // whatever visibility the menu resource gives it. As the last case it needs no
                    // break.
                    case R.id.item_next: {
                        if (selectionMode) {
                            menu.findItem(R.id.item_next).setVisible(true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, getClass().getSimpleName());
        }
    }
    /**
     * Expandable adapter over the order maps. Each group is one order, and its children are a
     * header row plus one row per item line read from the database.
     */
    public class OrderExpandableAdapter extends ExpandableAdapterBase {

        public ArrayList<HashMap<String, String>> Orderlist = new ArrayList<HashMap<String, String>>();

        public OrderExpandableAdapter(int groupCount, ArrayList<HashMap<String, String>> orderRows, int childCount) {
            super(groupCount, childCount);
            try {
                Orderlist = orderRows;
            } catch (Exception ex) {
                ErrorLogger.logError("OrderExpandableAdapter", ex,
                        OrderExpandableAdapter.class.getSimpleName());
            }
        }

        /**
         * Inflates a new child row on each call and fills it from loadOrderDetails for the group's
         * transaction key and customer id. Child 0 is the header row, and child n shows item line
         * n-1. If the order has no lines, the inflated row is returned unfilled.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPos, final int childPos, boolean arg2, View view,
                                 ViewGroup parent) {
            TextView descriptionView;
            TextView quantityView;
            TextView amountView;
            TextView tvCode;
            LinearLayout lstRow1, lstRow2, lstRow3;
            View v = null;
            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.reports_order_expandable_childview, null);
                if (v != null) {
                    ArrayList<OrderLine> orderList = new ArrayList<OrderLine>();


                    tvCode = (TextView) v.findViewById(R.id.tvCode);
                    descriptionView = (TextView) v.findViewById(R.id.tv1);
                    quantityView = (TextView) v.findViewById(R.id.tv2);
                    amountView = (TextView) v.findViewById(R.id.tv3);
                    amountView.requestFocus();



                    // Reloaded for each child drawn, so every visible child row costs one query.
                    orderList = loadOrderDetails(Integer.valueOf(Orderlist.get(groupPos).get(_FieldName[3])),
                            Integer.valueOf(Orderlist.get(groupPos).get(_FieldName[5])));
                    if (orderList.size() > 0) {
                        lstRow1 = (LinearLayout) v.findViewById(R.id.lstRow1);
                        lstRow2 = (LinearLayout) v.findViewById(R.id.lstRow2);
                        lstRow3 = (LinearLayout) v.findViewById(R.id.lstRow3);

                        // The code column shows the short description when its flag is 1,
                        // otherwise the item code.
                        if (childPos > 0) {
                            tvCode.setText(
                                    AppSettings.getShowShortDescriptionFlag() == 1 ?
                                            orderList.get(childPos - 1).getShortDescription() :
                                            orderList.get(childPos - 1).getItemCode()
                            );
                            descriptionView.setText(orderList.get(childPos - 1).getDescription());
                            quantityView.setText(orderList.get(childPos - 1).getQuantity());
                            String strFormatedAmount = AppUtils.formatAmount(
                                    orderList.get(childPos - 1).getAmount());
                            // The amount suffix follows a fixed priority: the free-good label
                            // first, then P for transaction type 5, then the discount only when it
                            // is above zero. An unflagged line with discount 2 shows the amount
                            // followed by 2 in parentheses, both formatted as amounts.
                            if(orderList.get(childPos - 1).getFreeGoodFlag().
                                    equals("1")){
                                amountView.setText(strFormatedAmount+"("+
                                        getString(R.string.LblText_OrdSummaryF)+")");
                            }
                            else if (orderList.get(childPos - 1).getTransactionFlag().
                                    equals("1")){
                                amountView.setText(strFormatedAmount+"("+
                                        "P"+")");
                            }
                            else {
                                double discount = AppUtils.toDouble(
                                        orderList.get(childPos - 1).getDiscount());
                                String discountAmt = AppUtils.formatAmount(discount);
                                if(discount>0) {
                                    String strOrder = strFormatedAmount + "(" + discountAmt + ")";
                                    amountView.setText(strOrder);
                                }else{
                                    amountView.setText(strFormatedAmount);
                                }
                            }

                        } else {
                            // Header child: hides the third row and the description and bolds the
                            // code, quantity and amount views, whose texts are not set here.
                            lstRow3.setVisibility(View.GONE);
                            descriptionView.setVisibility(View.GONE);
                            tvCode.setTypeface(null, Typeface.BOLD);
                            quantityView.setTypeface(null, Typeface.BOLD);
                            amountView.setTypeface(null, Typeface.BOLD);

                        }

                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError("getChildView", e,
                        OrderExpandableAdapter.class.getSimpleName());
            }
            return v;
        }

        /**
         * Queries the order lines for the group and adds one child for the header when there is at
         * least one line, so 4 lines give 5 children. An order with no lines has no children at
         * all, header included.
         */
        @Override
        public int getChildrenCount(int groupPos) {
            ArrayList<OrderLine> orderLines = loadOrderDetails(Integer.valueOf(Orderlist.get(groupPos).get(_FieldName[3])),
                    Integer.valueOf(Orderlist.get(groupPos).get(_FieldName[5])));
            int children = orderLines.size();
            if (children > 0) {
                children += 1;
            }
            return children;
        }

        /**
         * Reuses the passed view with its OrderHeader tag when one is given; otherwise inflates
         * and tags a new one.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(final int groupPos, boolean b, View view,
                                 ViewGroup parent) {
            OrderHeader holder;
            try {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.reports_order_expandablelist_layout, null);
                    holder = new OrderHeader();
                    holder.txtName = (TextView) view.findViewById(R.id.tv1);
                    holder.txtTls = (TextView) view.findViewById(R.id.tv2);
                    holder.txtAmount = (TextView) view.findViewById(R.id.tv3);
                    holder.cbSelection = (CheckBox) view.findViewById(R.id.cbSelection);
                    view.setTag(holder);
                } else {
                    holder = (OrderHeader) view.getTag();
                }
                // The check-box listener is bound to this position before the checked state is
                // restored from _SelectedItems, so later toggles add or remove this row's map.
                if (isSelectionMode()) {
                    holder.cbSelection.setVisibility(View.VISIBLE);
                    holder.cbSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ArrayList<HashMap<String, String>> selectedItems = _SelectedItems;
                            if (isChecked) {
                                selectedItems.add(Orderlist.get(groupPos));
                            } else {
                                selectedItems.remove(Orderlist.get(groupPos));
                            }
                        }
                    });
                    if (_SelectedItems.contains(Orderlist.get(groupPos))) {
                        holder.cbSelection.setChecked(true);
                    } else {
                        holder.cbSelection.setChecked(false);
                    }
                }

                String amountText;
                if (holder != null) {
                    holder.txtName.setText(Orderlist.get(groupPos).get(_FieldName[0]));
                    holder.txtTls.setText(Orderlist.get(groupPos).get(_FieldName[1]));
                    amountText = Orderlist.get(groupPos).get(_FieldName[2]);
                    holder.txtAmount.setText(amountText);
                    // Net-off amount from loadData; when it is above zero it is shown in
                    // parentheses on a second line under the amount.
                    String discountText = Orderlist.get(groupPos).get(_FieldName[4]);
                    double discount = AppUtils.toDouble(discountText);
                    String discountAmt = AppUtils.formatAmount(discount);
                    if(discount>0){
                        holder.txtAmount.setText(amountText+"\n("+discountAmt+")");
                    }else{
                        holder.txtAmount.setText(amountText);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError("getGroupView", e,
                        OrderExpandableAdapter.class.getSimpleName());
            }
            return view;
        }

    }

    /**
     * View holder kept as the group view's tag, so getGroupView can skip the view lookups on
     * reuse.
     */
    public class OrderHeader {
        public CheckBox cbSelection;
        public TextView txtName;
        public TextView txtTls;
        public TextView txtAmount;
    }

    /**
     * One item line of an order as loadOrderDetails fills it. amount may already include tax, and
     * freeGoodFlag and transactionFlag are compared with the text "1".
     */
    public class OrderLine {

        public double amount;
        public String description="";
        public String _DescriptionA="";
        public String ItemCode = "";
        public String discount ="";
        public String freeGoodFlag ="";
        public String quantity;
        public String transactionFlag ="";
        public String shortDescription;

        public String getItemCode() {
            return ItemCode;
        }

        public String getDescription() {
            return description;
        }

        public String get_DescriptionA() {
            return _DescriptionA;
        }

        public String getDiscount() {
            return discount;
        }

        public String getFreeGoodFlag() {
            return freeGoodFlag;
        }
        public String getTransactionFlag() {
            return transactionFlag;
        }
        public double getAmount() {
            return amount;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public void setItemCode(String itemCode) {
            ItemCode = itemCode;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void set_DescriptionA(String _DescriptionA) {
            this._DescriptionA = _DescriptionA;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public void setFreeGoodFlag(String freeGoodFlag) {
            this.freeGoodFlag = freeGoodFlag;
        }

        public void setTransactionFlag(String transactionFlag) {
            this.transactionFlag = transactionFlag;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public void setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
        }
    }
    /**
     * Reads the lines of one order through the DAO and builds OrderLine objects; customerId is
     * used only to look up the tax percent. Any exception is logged and the lines read so far are
     * returned, so callers get a list, possibly empty, and never null.
     */
    public final ArrayList<OrderLine> loadOrderDetails(int transKey,int customerId) {
        Cursor cursor = null;
        OrderLine orderLine;
        ArrayList<OrderLine> orderList = new ArrayList<OrderLine>();
        try {
            CollectionDao orderDAO = new CollectionDao(getActivity());
            cursor = orderDAO.getOrderLines(transKey, fromRepair);
            String entityName,entityNameA;
            // Same language rule as loadData: the plain description column first, or the A column
            // first for any language other than English.
            if(AppConfig.language == null || AppConfig.language.length()==0 ||
                    AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                entityName = "ItemDescription";
                entityNameA = "ItemDescriptionA";
            }else{
                entityName = "ItemDescriptionA";
                entityNameA = "ItemDescription";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        orderLine = new OrderLine();
                        orderLine.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        orderLine.setDescription(cursor.getString(cursor.getColumnIndex(entityName)));
                        orderLine.set_DescriptionA(cursor.getString(cursor.getColumnIndex(entityNameA)));
                        orderLine.setQuantity(cursor.getString(cursor.getColumnIndex("Qty")));
                        orderLine.setShortDescription(cursor.getString(cursor.getColumnIndex("ShortDescription")));

                        // With the tax-inclusive flag at 1, the customer's tax percent is added on
                        // top, so 200 at 5 percent becomes 200 + 10 = 210; otherwise the stored
                        // value is used as is. Double.valueOf throws on null or non-numeric text,
                        // which ends the read in the catch.
                        double TotalValue = Double.valueOf(cursor.getString(cursor.getColumnIndex("TotalValue")));
                        if(AppSettings.getTaxInclusiveFlag()==1){
                            double dblTaxPercent = new TaxSettings(getActivity()).getTaxPercent(customerId);
                            double TaxValue = TotalValue * dblTaxPercent/100;
                            TotalValue+=TaxValue;
                            orderLine.setAmount(TotalValue);
                        }else{
                            orderLine.setAmount(TotalValue);
                        }
                        orderLine.setDiscount(cursor.getString(cursor.getColumnIndex("Discount")));
                        orderLine.setFreeGoodFlag(cursor.getString(cursor.getColumnIndex("IsFreeGood")));
                        // If TransactionType cannot be read the flag stays 0; only type 5 marks
                        // the line with "1", which the child row shows as P.
                        int intTransactionFlg = 0;
                        try{
                            intTransactionFlg =cursor.getInt(cursor.getColumnIndex("TransactionType"));
                        }catch (Exception ex){}
                        orderLine.setTransactionFlag(intTransactionFlg==5 ? "1":"0");
                        // A null second description becomes empty, and an empty main description
                        // then falls back to it, so description is never null after these steps.
                        if (orderLine.get_DescriptionA() == null) {
                            orderLine.set_DescriptionA("");
                        }
                        if (orderLine.getDescription() == null || orderLine.getDescription().length()==0) {
                            orderLine.setDescription(orderLine.get_DescriptionA());
                        }
                        orderList.add(orderLine);
                    } while (cursor.moveToNext());
                }
                // Make sure to close the cursor
                cursor.close();
                if (fromRepair) {
                    orderDAO.dbHelper.closeDb();
                }
            }

        } catch (Exception e) {
            ErrorLogger.logError("getOrderDesc", e,
                    getClass().getSimpleName());
        }
        return orderList;
    }

    /**
     * Draws the selected rows and each row's order lines onto as many pages as needed and writes it under
     * the Chat/Report folder. null is returned when writing fails.
     */
    public final String createReportPdf(ArrayList<HashMap<String, String>> list, String filename) {
        FileOutputStream fos;
        String reportPath="";
        try {
            // Resets the shared baseline and page number so each export starts at the top of page
            // 1.
            yCurrent = 0;
            _PageNo = 1;
            reportPath = AppConstants.appFolderPath  + "/Chat//Report/"+filename+".pdf";
            File pdfFile = new File(reportPath);

            // The stream is opened first, so a missing folder fails here and the method returns
            // null.
            fos = new FileOutputStream(pdfFile);
            pdfDocument = new PdfDocument();
            // Both typefaces load from the app's assets; a missing font file throws, and the
            // method then returns null.
            normalTB = Typeface.createFromAsset(getActivity().getAssets(), "Garuda.ttf");
            TB = Typeface.createFromAsset(getActivity().getAssets(), "Garuda-Bold.ttf");
            // 595 by 842 points is A4 size, page number 1; ensurePageSpace starts further pages.
            pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            // Must come after pageInfo, whose height countPages reads, and before page_Number,
            // which prints totalPages.
            totalPages = countPages(list);

            // 9-point regular text for cells and rules; grayPaint is the 12-point bold used for
            // headers.
            myPaint.setColor(Color.BLACK);
            myPaint.setTextSize(9);

            myPaint.setTypeface(normalTB);

            rightPaint.setColor(Color.BLACK);
            rightPaint.setTextSize(9);
            rightPaint.setTextAlign(Paint.Align.RIGHT);
            rightPaint.setTypeface(normalTB);

            grayPaint.setColor(Color.BLACK);
            grayPaint.setTextSize(12);
            grayPaint.setTypeface(TB);

            currentPage = pdfDocument.startPage(pageInfo);
            canvas = currentPage.getCanvas();

            // page_Number leaves yCurrent at 105, so the top rule is drawn there and the header
            // row at 120.
            page_Number();

            canvas.drawText(AppUtils.repeatString("_", total_Line), 15, yCurrent, myPaint);
            advanceLine();

            String total = AppConfig.reportLineMode == 1 ? "Total Lines" : "Total Qty";

            // The header text and the rule under it share one baseline, so together they take a
            // single line.
            canvas.drawText("Customer Name", firstXCoordinate, yCurrent, grayPaint);
            canvas.drawText(total, secondXCoordinate, yCurrent, grayPaint);
            canvas.drawText("Amount", thirdXCoordinate, yCurrent, grayPaint);

            canvas.drawText(AppUtils.repeatString("_", total_Line), 15, yCurrent, myPaint);
            advanceLine();

            // Each selected row uses two lines, its values and then a rule, and each order line
            // uses two more, a rule and then its values; countPages assumes the same.
            for (int i = 0; i < list.size(); i++) {
                // Three lines are reserved so that the row, its rule and the detail header are not
                // split across the bottom edge.
                ensurePageSpace(3);

                canvas.drawText(list.get(i).get(_FieldName[0]), firstXCoordinate, yCurrent, myPaint);
                canvas.drawText(list.get(i).get(_FieldName[1]), secondXCoordinate, yCurrent, myPaint);
                String amountText = list.get(i).get(_FieldName[2]);

                canvas.drawText(amountText, thirdXCoordinate, yCurrent, myPaint);
                advanceLine();

                ArrayList<OrderLine> orderLines = loadOrderDetails(Integer.valueOf(list.get(i).get(_FieldName[3])),
                        Integer.valueOf(list.get(i).get(_FieldName[5])));
                canvas.drawText(AppUtils.repeatString("_", total_Line), 15, yCurrent, myPaint);

                advanceLine();
                // The detail header shares its baseline with the next rule and takes no line of
                // its own.
                canvas.drawText("Code/Desc", firstXCoordinate, yCurrent, grayPaint);
                canvas.drawText("Qty", secondXCoordinate, yCurrent, grayPaint);
                canvas.drawText("Value", thirdXCoordinate, yCurrent, grayPaint);

                if (orderLines.size() > 0) {
                    for (int j = 0; j < orderLines.size(); j++) {
                        ensurePageSpace(1);
                        canvas.drawText(AppUtils.repeatString("_", total_Line), 15, yCurrent, myPaint);
                        advanceLine();

                        String itmCode = orderLines.get(j).getItemCode()+","+"\n"+orderLines.get(j).getDescription();
                        canvas.drawText(itmCode, firstXCoordinate, yCurrent, myPaint);

                        String qty = orderLines.get(j).getQuantity();
                        canvas.drawText(qty, secondXCoordinate, yCurrent, myPaint);

                        String strFormatedAmount = AppUtils.formatAmount(AppUtils.roundValue(
                                orderLines.get(j).getAmount(), CurrencySettings.getDecimalDigits()));
                        canvas.drawText(strFormatedAmount, thirdXCoordinate, yCurrent, myPaint);
                        advanceLine();
                    }
                }

                // Closing rule of the group, drawn without advancing; the next row's text starts
                // on the same y.
                canvas.drawText(AppUtils.repeatString("_", total_Line), 15, yCurrent, myPaint);
                orderLines.clear();
            }
            // Column rules at x 15, 310, 450 and 580 run from just below the top rule at 105 to 2
            // points under the last line; ensurePageSpace draws the same set when it closes a
            // page.
            yCurrent += 2;
            canvas.drawLine(15, 106, 15, yCurrent, myPaint);
            canvas.drawLine(310, 106, 310, yCurrent, myPaint);
            canvas.drawLine(450, 106, 450, yCurrent, myPaint);
            canvas.drawLine(580, 106, 580, yCurrent, myPaint);


            // The last page must be finished before writeTo, and the stream is closed even if
            // writing fails.
            pdfDocument.finishPage(currentPage);
            try {
                pdfDocument.writeTo(fos);
            } finally {
                fos.close();
            }
            pdfDocument.close();
        } catch (Exception ex) {

            ErrorLogger.logError("createReportPDF", ex ,
                    getClass().getSimpleName());
            reportPath = null;
        }
        return reportPath;
    }

    /**
     * Pages that createReportPdf draws for list: ensurePageSpace's breaks, each row and each order
     * line taking two lines.
     */
    private int countPages(ArrayList<HashMap<String, String>> list) {
        // Simulates createReportPdf's baseline: rows start at 135 on page 1 and at 120 after a
        // break. k = -1 stands for the row itself, checked for 3 lines like ensurePageSpace(3),
        // and each order line is checked for 1. A single row with 23 lines fits 22 on page 1,
        // since y is then 825 and 825 + 15 exceeds 842 - 15 = 827; the 23rd starts page 2, and the
        // result is 2.
        int pages = 1;
        float y = lineHeight * 9;
        for (HashMap<String, String> row : list) {
            int lines = loadOrderDetails(Integer.valueOf(row.get(_FieldName[3])), Integer.valueOf(row.get(_FieldName[5]))).size();
            for (int k = -1; k < lines; k++) {
                if (y + lineHeight * (k < 0 ? 3 : 1) > pageInfo.getPageHeight() - lineHeight) {
                    pages++;
                    y = lineHeight * 8;
                }
                y += lineHeight * 2;
            }
        }
        return pages;
    }

    /**
     * Starts a new page when the next lines would pass the limit of page height minus one line,
     * 827 points on A4. The closing page gets its bottom rule and column rules, and the new page
     * gets its caption and top rule, leaving yCurrent at 120.
     */
    private void ensurePageSpace(int lines) {
        if (yCurrent + lineHeight * lines <= pageInfo.getPageHeight() - lineHeight) {
            return;
        }
        canvas.drawText(AppUtils.repeatString("_", total_Line), 15, yCurrent, myPaint);
        yCurrent += 2;
        canvas.drawLine(15, 106, 15, yCurrent, myPaint);
        canvas.drawLine(310, 106, 310, yCurrent, myPaint);
        canvas.drawLine(450, 106, 450, yCurrent, myPaint);
        canvas.drawLine(580, 106, 580, yCurrent, myPaint);
        pdfDocument.finishPage(currentPage);
        _PageNo++;
        // The page number in PageInfo follows _PageNo, and the size stays A4.
        pageInfo = new PdfDocument.PageInfo.Builder(595, 842, _PageNo).create();
        currentPage = pdfDocument.startPage(pageInfo);
        canvas = currentPage.getCanvas();
        yCurrent = 0;
        page_Number();
        canvas.drawText(AppUtils.repeatString("_", total_Line), 15, yCurrent, myPaint);
        advanceLine();
    }

    /**
     * Puts the caption five lines down, at 75 points and x pageX, for example "Page :2/3", then
     * moves two more lines to 105 for the top rule.
     */
    public final void page_Number() {
        try {
            advanceLines(5);

            String pageNumber = PageCaption + _PageNo + "/" + totalPages;
            canvas.drawText(pageNumber, pageX, yCurrent, myPaint);
            advanceLines(2);
        } catch (Exception e) {
            ErrorLogger.logError("printPageNo", e, getClass().getSimpleName());
        }
    }
    /**
     * Counts lines from the daily order list, not from the rows being exported. A line whose note
     * is anything but the text "null" counts 3, otherwise 2. A note that is null itself throws
     * here.
     */
    public final int countLines() {
        int total = 0;
        for (OrderData.OrderLine line : _lstDailyOrderList) {
            if (!line.getNote().equalsIgnoreCase("null")) {
                total += 3;
            } else {
                total += 2;
            }
        }
        return total;
    }


    /**
     * Turns a line total into pages with calculatePages, using linesPerPage as the threshold;
     * returns 0 only if that call throws.
     */
    public final int getPageCount(int total) {

        int totalPage = 0;
        try {

            totalPage = calculatePages(total, linesPerPage);
        } catch (Exception e) {
            ErrorLogger.logError("getTotalPageCount", e, getClass().getSimpleName());
        }
        return totalPage;
    }
    /**
     * Totals under linePerPage are one page; otherwise the total is split into pages of 22 lines,
     * rounding up. 45 lines with additionPaging 0 give 45 / 22 = 2 with remainder 1, so 3 pages,
     * and 44 gives exactly 2.
     */
    public final int calculatePages(int totalLine, int linePerPage) {
        int pages= 1;
        if (totalLine >= linePerPage) {
            int remainder = (totalLine + additionPaging) % 22;
            long pageNo = (totalLine + additionPaging) / 22;


            if (remainder > 0) {
                pages = (int) (pageNo + 1);

                if (remainder > 22) {
                    pages += 1;
                }
            } else {
                pages = (int) (pageNo);
            }
        }
        return pages;
    }

    /**
     * Reads the static flag, so it reflects the value the last onCreate stored.
     */
    public static boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Wraps the chooser so that a failure while building it is logged instead of thrown; isShare
     * true means PDF and false means print.
     */
    public final void runReportAction(boolean isShare) {
        try{
            showReportChooser(isShare);

        }catch(Exception ex) {
            ErrorLogger.logError("btnPrint", ex, getClass().getSimpleName());
        }
    }
    /**
     * Lets the user pick one of two reports, then on OK prints it or shares it as a PDF, using the
     * lists loaded in onCreateView. Nothing happens when the chosen list is empty or no option was
     * picked.
     */
    public final void showReportChooser(final boolean isForSharing) {
        final CharSequence[] listOptions = {"Sales Summary Report", "Daily Sales Report"};
        // Cleared each time so a pick from an earlier dialog is not reused.
        _Report = "";

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.Msg_Select_Report));
        // -1 starts with nothing checked; each click only records the name, and the work waits for
        // OK.
        alert.setSingleChoiceItems(listOptions, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                _Report=listOptions[index].toString();

            }
        });

        alert.setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                if (!_Report.isEmpty() && _Report != null) {
                    if (_Report.equals("Sales Summary Report")) {
                        if (_lstSummaryReport.size() > 0) {
                           if(isForSharing){
                               // Sharing needs the printer feature, the PDF sharing flag at 1 and
                               // API level 19 or higher, where PdfDocument was added; otherwise
                               // nothing happens.
                               if(AppSettings.getEnabledFeatures().contains(AppConstants.printerModule) && AppSettings.getPdfSharingFlag()==1 ){
                                   if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                       PdfSummaryReport pdfSummaryReport =new PdfSummaryReport( );
                                       pdfSummaryReport.generateSummaryReport(getActivity(), _lstSummaryReport);
                                   }

                               }
                           }else{ // for printing
                               // Printing builds the text report, saves a copy to
                               // SummaryReport.txt and sends the same text to the label printer.
                               String reportText = new SummaryReportWriter().writeReport(getActivity(), _lstSummaryReport);
                                   AppUtils.saveToFile(reportText,"SummaryReport.txt");
                               ZebraLabelPrinter printer = new ZebraLabelPrinter(getActivity());
                               printer.printLabel(reportText,"","");
                           }

                        }
                    } else if (_Report.equals("Daily Sales Report")) {
                        if (_lstDailyOrderList.size() > 0) {
                            // Same rules as the summary branch, with the daily builders and
                            // DailySalesReport.txt.
                            if(isForSharing){//for PDF Sharing
                                if(AppSettings.getEnabledFeatures().contains(AppConstants.printerModule) && AppSettings.getPdfSharingFlag()==1 ){
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        DailyReportPrinter pdfSalesDailyReport =new DailyReportPrinter( );
                                        pdfSalesDailyReport.generateReport(getActivity(), _lstDailyOrderList);
                                    }

                                }
                            }else{
                                String reportText = new DailySalesReportBuilder().buildReport(getActivity(), _lstDailyOrderList);
                                AppUtils.saveToFile(reportText,"DailySalesReport.txt");
                                ZebraLabelPrinter printer = new ZebraLabelPrinter(getActivity());
                                printer.printLabel(reportText,"","");
                            }

                        }
                    } else {
                        dialog.dismiss();
                    }

                }
                // Dismissed on every OK path, including an empty or unknown choice.
                dialog.dismiss();
            }
        });
        alert.create().show();
    }
}
