/*
 * Shows one tab of the van stock list, with a count and total-lines footer, and offers printing,
 * PDF export and search. The tab index, 0 to 3, comes from the arguments and picks which static
 * VanStock_MainV1 list is used; refreshList, applyFilter, print and saveAsPdf each repeat that
 * choice. print builds a report string on a worker thread. It picks a builder by customer, branch
 * and group code, then a sending path by customer code and printer type. filter stores the search
 * text, and applyFilter then shows either the full tab list or a new list of items accepted by
 * matchesFilter.
 */
package app.reports;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1;
import com.evdenor.xnappsales.ulth.R;

import app.adapters.BluetoothPrinterConnector;
import app.adapters.DebouncedMenuItemClickListener;
import app.adapters.StockListAdapter;
import app.bluetooth.ZebraReceiptPrinter;
import app.bluetooth.PrintConnection;
import app.bluetooth.ZebraLabelPrinter2;
import app.bluetooth.ZebraLabelPrinter;
import app.data.AppSettings;
import app.data.RouteInfo;
import app.loadsheet.AlternateStockReport;
import app.loadsheet.BranchStockReport;
import app.loadsheet.GroupStockReport;
import app.loadsheet.PdfClientStockReport;
import app.loadsheet.SharedPrinterStockReport;
import app.loadsheet.StockPdfExporter;
import app.loadsheet.VanStockPrinter;
import app.loadsheet.VanStockReport;
import app.model.StockItem;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Locale;

public class VanStockTabFragment2 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments in onCreate and copied into tab by initViews; tab is what the rest
     * of the class reads.
     */
    private Integer initialTab;
    private TextView countView, totalView;
    private ProgressDialog progressDialog;
    private ListView stockList;
    /**
     * Values outside 0 to 3 make refreshList do nothing and applyFilter return early, and they
     * give print and saveAsPdf an empty list.
     */
    private int tab = 0;
    private StockListAdapter stockAdapter;
    private View rootView;
    /**
     * One connection per fragment, created in onCreate and disconnected in onDestroy.
     */
    private PrintConnection printer;
    /**
     * Empty text means no filter, and applyFilter then shows the whole tab list.
     */
    private CharSequence filterText = "";
    /**
     * Written by the print thread from VanStockPrinter, then handed to ZebraReceiptPrinter later on the
     * same thread.
     */
    private int printCount = 0;

    public VanStockTabFragment2() {
        // Required empty public constructor
    }

    public static VanStockTabFragment2 newInstance(Integer param1, String param2) {
        VanStockTabFragment2 fragment = new VanStockTabFragment2();
        Bundle args = new Bundle();
        // param1 is unboxed by putInt, so it must be non-null.
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialTab = getArguments().getInt(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        printer = new PrintConnection(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vanstock_tab_layout, container, false);
        initViews();
        // initViews must run first, since it sets tab and finds the list and footer views that
        // refreshList writes to.
        refreshList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (printer != null) {
                printer.disconnect();
            }
        } catch (Exception e) {
            ErrorLogger.logError("onDestroy", e, getClass().getSimpleName());
        }
    }

    private void initViews() {
        // Initialize the UI elements
        try {
            tab = initialTab;

            stockList = (ListView) rootView.findViewById(R.id.listVanstock);

            countView = (TextView) rootView.findViewById(R.id.tvCount);
            totalView = (TextView) rootView.findViewById(R.id.tvTotalQty);
            TextView tvMsg = (TextView) rootView.findViewById(R.id.tvItems3);
            ImageView img_total = (ImageView) rootView.findViewById(R.id.imageView3);
            // These two footer views are hidden on this screen.
            tvMsg.setVisibility(View.GONE);
            img_total.setVisibility(View.GONE);

            Toolbar toolbarFooter = (Toolbar) rootView.findViewById(R.id.toolbar_footer);
            toolbarFooter.inflateMenu(R.menu.menu_toolbar_footer);
            // The print and PDF items live in the one-click submenu, which is rebuilt here;
            // showOneClickItem then makes that submenu's parent item visible.
            prepareToolbarMenu(toolbarFooter.getMenu().findItem(R.id.item_one_click).getSubMenu());
            showOneClickItem(toolbarFooter.getMenu(), new int[]{103});

            // Clicks go through DebouncedMenuItemClickListener, which calls back into
            // handleMenuItem on this fragment.
            toolbarFooter.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean handleMenuItem(MenuItem item) {
                    return VanStockTabFragment2.this.handleMenuItem(item);
                }
            });

            // Sets full-screen mode on the host activity's window, so it affects the whole
            // activity, not only this fragment.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, getClass().getSimpleName());
        }
    }

    public boolean handleMenuItem(MenuItem item) {
        try {
            // Ids 1 and 2 are the ones prepareToolbarMenu gives the Print and Save as PDF items.
            // Handled ids return true even when their action throws; any other id returns false.
            switch (item.getItemId()) {
                case 1:
                    print();
                    break;
                case 2:
                    saveAsPdf();
                    break;
                default:
                    return false;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onOptionsItemSelected2", ex, getClass().getSimpleName());

        }
        return true;
    }

    public void showOneClickItem(Menu menu, int[] enabledOptions) {
        try {
            // Option 103 makes the one-click item visible
            for (int i : enabledOptions) {
                if (i == 103) {
                    MenuItem subMenuItem = menu.findItem(R.id.item_one_click);
                    if (subMenuItem != null) {
                        subMenuItem.setVisible(true);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, getClass().getSimpleName());
        }
    }

    public void prepareToolbarMenu(Menu menu) {
        try {
            // Clearing first keeps repeated calls from adding the items twice. Items are added as
            // group, id, order and title, and handleMenuItem switches on these ids.
            menu.clear();
            menu.add(1,1,0, R.string.TitleText_Print);
            menu.findItem(1).setIcon(R.drawable.action_print);

            // The PDF item appears only when the customer code contains the export code (contains,
            // not equals) and the export flag is 1; saveAsPdf checks the same two conditions.
            if (AppSettings.getCustomerCode().contains(AppConstants.CLIENT_PDF_EXPORT)) {
                if (AppSettings.getPdfExportFlag() == 1) {
                    menu.add(2,2,2, R.string.MenuBtnText_SaveAsPDF);
                    menu.findItem(2).setIcon(R.drawable.action_pdf);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("prepareToolbarFooterOptionsMenu", ex, getClass().getSimpleName());
        }
    }

    private void print() {
        try {

            // For the reconnecting customer, an open connection is dropped before each print.
            if (printer != null) {
                if (printer.connected) {
                    if (AppSettings.getCustomerCode().equals(AppConstants.CLIENT_RECONNECT_PRINTER)) {
                        printer.disconnect();
                    }
                }
            }

            // The dialog is indeterminate and can't be cancelled, so it stays up until the worker
            // thread dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.LblText_Printing), true, false);

            new Thread(new Runnable() {
                public void run() {
                    // a potentially time consuming task
                    Looper.prepare();

                    String reportData = "";
                    ArrayList<StockItem> printList = new ArrayList<StockItem>();

                    // The same four-way tab choice as in saveAsPdf and applyFilter; any other tab
                    // prints an empty list.
                    if (tab == 0) {
                        printList = VanStock_MainV1.firstTabItems;
                    } else if (tab == 1) {
                        printList = VanStock_MainV1.secondTabItems;
                    } else if (tab == 2) {
                        printList = VanStock_MainV1.thirdTabItems;
                    } else if (tab == 3) {
                        printList = VanStock_MainV1.fourthTabItems;
                    }


                    // Builders are tried in this order and the first match wins. For example, the
                    // reconnecting and shared customers use SharedPrinterStockReport only with
                    // printer type 15; with any other type they fall through to the later checks.
                    if (AppSettings.getCustomerCode().equalsIgnoreCase(AppConstants.CLIENT_COUNTED_PRINT)) {

                        // This local printer hides the printer field only inside this block; the
                        // later printer.print call uses the PrintConnection field.
                        VanStockPrinter printer = new VanStockPrinter(getActivity());

                        reportData = printer.printVanStock(tab, printList);
                        // printCount is refreshed only in this branch, and the sending step below
                        // reads it under the same customer check.
                        printCount = printer.getPrintCount();

                    } else if ((AppSettings.getCustomerCode().equalsIgnoreCase(AppConstants.CLIENT_RECONNECT_PRINTER) || AppSettings.getCustomerCode().equalsIgnoreCase(AppConstants.CLIENT_SHARED_PRINTER))
                            && RouteInfo.getPrinterType() == 15) {
                        reportData = new SharedPrinterStockReport().build(tab, printList);
                    } else if (AppSettings.getCustomerCode().contains(AppConstants.CLIENT_PDF_EXPORT)) {

                        // Uses contains, like the menu check, so any customer code that holds the
                        // export code reaches this builder.
                        reportData = new PdfClientStockReport().build(getActivity(), printList);

                    } else if (AppSettings.getBranchCode().equals("RSDN") || AppSettings.getBranchCode().equals("07") ||
                            AppSettings.getBranchCode().equals("14") || AppSettings.getBranchCode().equals("01") ||
                            AppSettings.getBranchCode().equals("19") || AppSettings.getBranchCode().equals("17") || AppSettings.getBranchCode().equals("AFIA")) {
                        // Reached for any listed branch code when none of the customer checks
                        // above matched.
                        reportData = new BranchStockReport().build(tab, printList);


                    } else {
                        // The group and customer checks below run only when no listed branch code
                        // matched.
                        if (AppSettings.getGroupCode().equals("ORC")) {
                            reportData = new GroupStockReport().build(tab, printList);
                        } else if (AppSettings.getCustomerCode().equalsIgnoreCase("DITRA")) {
                            reportData = new AlternateStockReport().build(tab, printList);
                        } else {
                            reportData = new VanStockReport().exportVanStockReport(tab, printList);
                        }
                    }

                    // The sending path is chosen apart from the builder, by customer code and
                    // printer type. For this one customer, a printer type other than 7 sends
                    // through BluetoothPrinterConnector in the background.
                    if (RouteInfo.getPrinterType() != 7 && AppSettings.getCustomerCode().equalsIgnoreCase("ABBAR")) {

                        new BluetoothPrinterConnector(getActivity()).sendInBackground(reportData, "");

                    } else if (AppSettings.getCustomerCode().equalsIgnoreCase(AppConstants.CLIENT_RECONNECT_PRINTER) || AppSettings.getCustomerCode().equalsIgnoreCase(AppConstants.CLIENT_SHARED_PRINTER)) {

                        // Reconnecting and shared customers print over the fragment's connection
                        // unless the printer type is 15, the same type that chose
                        // SharedPrinterStockReport above.
                        if (RouteInfo.getPrinterType() != 15) {
                            printer.print("", reportData, "");
                        } else {
                            new ZebraLabelPrinter(getActivity()).printLabel(reportData, "", "");
                        }
                    } else if (AppSettings.getCustomerCode().equalsIgnoreCase(AppConstants.CLIENT_COUNTED_PRINT)) {

                        new ZebraReceiptPrinter(
                                getActivity(),
                                printCount).printLabel(
                                reportData, "", "");
                    } else if (AppSettings.getCustomerCode().equalsIgnoreCase("AUJAN_JOR")) {
                        if (RouteInfo.getPrinterType() != 7) {
                            new ZebraLabelPrinter2(getActivity()).printZpl("", reportData, "");
                        } else {
                            new ZebraLabelPrinter(getActivity()).printLabel(reportData, "", "");
                        }
                    } else {
                        new ZebraLabelPrinter(getActivity()).printLabel(reportData, "", "");
                    }

                    // Closed once the sending call returns.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Calling quitSafely before loop makes loop handle the messages already due on
                    // this thread's queue and then return, so the thread ends instead of waiting.
                    Looper.myLooper().quitSafely();
                    Looper.loop();

                }
            }).start();
        } catch (Exception ex) {
            // Only errors thrown while starting the work reach this catch; exceptions inside the
            // worker thread are not caught here.
            ErrorLogger.logError("btnPrint", ex, getClass().getSimpleName());
        }
    }

    private void saveAsPdf() {
        try {
            // Uses the same conditions as the menu item; the export also needs API level 19
            // (KITKAT) or above and does nothing below it.
            if (AppSettings.getCustomerCode().contains(AppConstants.CLIENT_PDF_EXPORT) && AppSettings.getPdfExportFlag() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    ArrayList<StockItem> printList = new ArrayList<StockItem>();

                    if (tab == 0) {
                        printList = VanStock_MainV1.firstTabItems;
                    } else if (tab == 1) {
                        printList = VanStock_MainV1.secondTabItems;
                    } else if (tab == 2) {
                        printList = VanStock_MainV1.thirdTabItems;
                    } else if (tab == 3) {
                        printList = VanStock_MainV1.fourthTabItems;
                    }

                    new StockPdfExporter().export(
                            getActivity(),
                            printList);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("createPDF", ex, getClass().getSimpleName());
        }
    }

    /**
     * text is the search text; it is stored before applyFilter reads it.
     */
    public void filter(String text) {
        filterText = text;
        applyFilter();
        AppUtils.onSearchTextApplied(getActivity(), text);
    }

    private void applyFilter() {
        try {
            // filterText holds the String passed to filter, so equals("") is true only for empty
            // text; text made only of spaces still goes through matchesFilter.
            if (filterText.equals("")) {
                refreshList();
            } else {
                ArrayList<StockItem> items;
                if (tab == 0) {
                    items = VanStock_MainV1.firstTabItems;
                } else if (tab == 1) {
                    items = VanStock_MainV1.secondTabItems;
                } else if (tab == 2) {
                    items = VanStock_MainV1.thirdTabItems;
                } else if (tab == 3) {
                    items = VanStock_MainV1.fourthTabItems;
                } else {
                    // An unknown tab leaves the current list as it is.
                    return;
                }
                displayList(items);
            }
        } catch (Exception ex){
            ErrorLogger.logError("filteredData",ex,getClass().getSimpleName());
        }
    }

    private void displayList(ArrayList<StockItem> items){
        // A null list leaves the adapter and footer unchanged.
        if(items!=null){
            try{
                // Matches go into a new list, so the shared tab list is not changed.
                ArrayList<StockItem> filteredItems = new ArrayList<>();
                for (StockItem item : items) {
                    if (matchesFilter(item)) {
                        filteredItems.add(item);
                    }
                }
                stockAdapter = new StockListAdapter(getActivity(), filteredItems, true, false);
                stockList.setAdapter(stockAdapter);
                countView.setText(getString(R.string.LblText_Count) + " : " + filteredItems.size());
                // The total is read from the last matching item's getTotalLines, not counted here;
                // with no matches the footer shows 0.
                if (filteredItems.size() > 0)
                    totalView.setText(getString(R.string.FooterText_TotalLines) + filteredItems.get(filteredItems.size() - 1).getTotalLines());
                else
                    totalView.setText(getString(R.string.FooterText_TotalLines) + " 0");
            } catch (Exception ex){
                ErrorLogger.logError("filteredData2",ex,getClass().getSimpleName());
            }
        }
    }

    // Every search term has to be found in the code, the name or the short name
    private boolean matchesFilter(StockItem item) {
        // matched turns true once a term passes and is returned after every term has passed; a
        // term found in none of the three fields returns false at once.
        boolean matched = false;
        try {
            // Terms are split on single spaces. A run of spaces gives empty terms, which contains
            // finds in any text, so "cola  can" works like "cola can". Trailing spaces are dropped
            // by split, while text made only of spaces splits into no terms and matches nothing.
            String[] filterTerms = String.valueOf(filterText).contains(" ") ? String.valueOf(filterText).split(" ") : new String[]{String.valueOf(filterText)};
            for (String term : filterTerms) {
                String product = item.getShortName();
                // Both sides are upper-cased in the default locale, so matching ignores case. For
                // example, the term "330" matches code "x-330" and "cola" matches name "Cola Can".
                // A null short name only means that field can't match.
                if (!item.getProductCode().toUpperCase(Locale.getDefault()).contains(term.toUpperCase(Locale.getDefault())) &&
                        !item.getProductName().toUpperCase(Locale.getDefault()).contains(term.toUpperCase(Locale.getDefault()))) {
                    if (product == null || !product.toUpperCase(Locale.getDefault()).contains(term.toUpperCase(Locale.getDefault()))) {
                        return false;
                    }
                }
                matched = true;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("wildCardFilter", ex, getClass().getSimpleName());
        }
        return matched;
    }

    private void refreshList(){
        try{
            if (tab == 0) {
                // Each branch gives the adapter the static tab list object and shows its size as
                // the count. The total comes from the last item's getTotalLines, or 0 when the
                // list is empty.
                stockList.setAdapter(new StockListAdapter(getActivity(), VanStock_MainV1.firstTabItems, true, false));
                countView.setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.firstTabItems.size());
                if (VanStock_MainV1.firstTabItems != null && VanStock_MainV1.firstTabItems.size() > 0)
                    totalView.setText("  " + getString(R.string.FooterText_TotalLines) + VanStock_MainV1.firstTabItems.get(VanStock_MainV1.firstTabItems.size() - 1).getTotalLines());
                else
                    totalView.setText("  " +getString(R.string.FooterText_TotalLines) + " 0");
            } else if (tab == 1) {
                stockList.setAdapter(new StockListAdapter(getActivity(), VanStock_MainV1.secondTabItems, true, false));
                countView.setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.secondTabItems.size());
                if (VanStock_MainV1.secondTabItems != null && VanStock_MainV1.secondTabItems.size() > 0)
                    totalView.setText("  " +getString(R.string.FooterText_TotalLines) + VanStock_MainV1.secondTabItems.get(VanStock_MainV1.secondTabItems.size() - 1).getTotalLines());
                else
                    totalView.setText("  " +getString(R.string.FooterText_TotalLines) + " 0");
            } else if (tab == 2) {
                stockList.setAdapter(new StockListAdapter(getActivity(), VanStock_MainV1.thirdTabItems, true, false));
                countView.setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.thirdTabItems.size());
                if (VanStock_MainV1.thirdTabItems != null && VanStock_MainV1.thirdTabItems.size() > 0)
                    totalView.setText("  " +getString(R.string.FooterText_TotalLines) + VanStock_MainV1.thirdTabItems.get(VanStock_MainV1.thirdTabItems.size() - 1).getTotalLines());
                else
                    totalView.setText( "  " +getString(R.string.FooterText_TotalLines) + " 0");
            } else if (tab == 3) {
                stockList.setAdapter(new StockListAdapter(getActivity(), VanStock_MainV1.fourthTabItems, true, false));
                countView.setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.fourthTabItems.size());
                if (VanStock_MainV1.fourthTabItems != null && VanStock_MainV1.fourthTabItems.size() > 0)
                    totalView.setText("  " +getString(R.string.FooterText_TotalLines)
                            + VanStock_MainV1.fourthTabItems.get(VanStock_MainV1.fourthTabItems.size() - 1).getTotalLines());
                else
                    totalView.setText("  " +getString(R.string.FooterText_TotalLines) + " 0");
            }
        } catch (Exception ex){
            ErrorLogger.logError("setAdapter",ex,getClass().getSimpleName());
        }

    }
}
