/*
 * Shows the collection entries with per-mode totals, adds print and PDF actions to a footer
 * toolbar, and lets unsent entries be deleted after a long press. onCreateView calls initViews to
 * bind views, create the database helper and build the toolbar, then calls loadCollectionData to
 * fill dataList from the DAO and set the totals. The delete listener is registered only for route
 * modes 1 or 2 when delete is allowed. Toolbar taps go through handleMenuItem to printReport,
 * which rebuilds printRows with loadPrintData and sends them either to the PDF printer or through
 * the text formatter to a saved file and the label printer. Deleting reads keys from the dataList
 * map at the pressed position, so dataList must keep the adapter's row order.
 */
package app.reports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.adapters.DebouncedMenuItemClickListener;
import app.adapters.ReadOnlyListAdapter;
import app.bluetooth.ZebraLabelPrinter;
import app.data.AppSettings;
import app.data.CollectionDao;
import app.data.CollectionDbHelper;
import app.data.CustomerInfo;
import app.data.MessageHelper;
import app.data.RouteInfo;
import app.report.DocumentRemover;
import app.report.ReportPdfPrinter;
import app.report.ReportTextFormatter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import app.ui.MenuItemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportsCollectionFragment extends Fragment {
    public View rootView;
    public CollectionDbHelper collectionDb = null;
    public ListView listView;
    /**
     * Read from the launching intent. It selects which rows the DAO returns and whether the DAO
     * database is closed after loading.
     */
    public boolean callingFromRepair;
    /**
     * Which of the total views is filled depends on AppConfig.paymentMode, matching the visibility
     * set in initViews.
     */
    public TextView cashCountView, chequeCountView, totalCountView, mmtCountView, totalCountMmtView;
    public ArrayList<HashMap<String, String>> dataList;
    public ArrayList<HashMap<String, String>> printRows;
    /**
     * Passed unchanged to ReadOnlyListAdapter with the three display keys.
     */
    public float[] barWeights = {7f, 3.5f, 1.5f, 2f};
    public ReadOnlyListAdapter adapter;

    public final void printReport(boolean isZpl) {
        try {
            // Without the print permission the call does nothing, the same gate addFooterMenuItems
            // uses to add the menu items.
            if (AppSettings.getPermissions().contains(AppConstants.PRINT_PERMISSION)) {
                // This allocation is required because loadPrintData starts by clearing printRows.
                // On the first call, a null field would throw there.
                printRows = new ArrayList<HashMap<String, String>>();
                printRows = loadPrintData();
                ErrorLogger.logEvent("btnPrint", this.getClass().getSimpleName(), 2, "NAV");

                // isZpl is true only for the PDF menu item. The PDF path also needs print format 1
                // and API 19 (KitKat) or later; otherwise even the PDF button falls through to the
                // text path.
                if (isZpl && AppSettings.getPrintFormat() == 1 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ReportPdfPrinter pdfPrinter = new ReportPdfPrinter();
                    pdfPrinter.print(getActivity(), printRows);
                } else {
                    ReportTextFormatter formatter = new ReportTextFormatter();
                    String labelBody = formatter.format(getActivity(), printRows);
                    // The formatted text is written to a file before it is sent to the label
                    // printer, so a printer failure still leaves the file.
                    AppUtils.saveTextToFile(labelBody, "DailyCollectionReport.txt");
                    ZebraLabelPrinter zebraLabelPrinter = new ZebraLabelPrinter(getActivity());
                    zebraLabelPrinter.printLabel(labelBody, "", "");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("btnPrint", ex, getClass().getSimpleName());
        }
    }

    public final void deleteTransaction(int position) {
        try {
            // Every key is stored as a cursor string. A null or non-numeric value makes valueOf
            // throw, and the catch below then logs it without deleting anything.
            Integer transactionKey = Integer.valueOf(dataList.get(position).get("TransactionKey"));
            Integer divisionID = Integer.valueOf(dataList.get(position).get("DivisionID"));
            Integer loyaltyPoints = Integer.valueOf(dataList.get(position).get("LoyaltyPoints"));
            Integer customerId = Integer.valueOf(dataList.get(position).get("customerID"));

            // The DAO helper decides whether this entry may go. When it refuses, nothing is shown
            // or removed.
            if (collectionDb.canDelete(transactionKey, divisionID, loyaltyPoints, customerId)) {
                // The message is shown before the collection row and its document are removed.
                MessageHelper.showMessage(getActivity(), AppUtils.parseValue(dataList.get(position).get("TransactionKey")), CustomerInfo.getCustomerCode());

                transactionKey = Integer.valueOf(dataList.get(position).get("TransactionKey"));
                collectionDb.removeCollection(transactionKey);

                DocumentRemover remover = new DocumentRemover(getActivity());
                // The related document is removed by the DocumentNumber kept as a hidden key in
                // the row map.
                remover.removeDocument(dataList.get(position).get("DocumentNumber"));


            }
        } catch (Exception ex) {
            ErrorLogger.logError("deletePreviousData", ex, getClass().getSimpleName());
        }
    }

    public final void initViews() {
        // Called from Repair? Default set to false!
        callingFromRepair = getActivity().getIntent().getBooleanExtra("CALLING_FROM_REPAIR", false);

        listView = (ListView) rootView.findViewById(R.id.listView_ReportsColln);
        dataList = new ArrayList<HashMap<String, String>>();

        cashCountView = (TextView) rootView.findViewById(R.id.txt_cashCount);
        chequeCountView = (TextView) rootView.findViewById(R.id.txt_ChequeCount);
        totalCountView = (TextView) rootView.findViewById(R.id.txt_TotalCount);
        // This helper is what deleteTransaction relies on, so deleting works only after initViews.
        collectionDb = new CollectionDbHelper(getActivity());
        mmtCountView = (TextView) rootView.findViewById(R.id.txt_MMTCount);
        TextView txt_Total = (TextView) rootView.findViewById(R.id.txt_Total);
        LinearLayout ll_MMT = (LinearLayout) rootView.findViewById(R.id.layputMMT);
        totalCountMmtView = (TextView) rootView.findViewById(R.id.txt_TotalCountMMT);

        // With paymentMode 1 the MMT block shows its own total. Otherwise that block is hidden and
        // the plain total views are made visible.
        if (AppConfig.paymentMode == 1)
            ll_MMT.setVisibility(View.VISIBLE);
        else {
            ll_MMT.setVisibility(View.GONE);
            txt_Total.setVisibility(View.VISIBLE);
            totalCountView.setVisibility(View.VISIBLE);
        }

        // Setup Footer Toolbar for Print
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_footer);
        toolbar.inflateMenu(R.menu.menu_toolbar_footer);
        // Both ids are requested, but addFooterMenuItems adds each one only when its permission
        // and format checks pass.
        addFooterMenuItems(toolbar.getMenu(), new int[]{Menu.FIRST + 0, Menu.FIRST + 1});
        toolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
            @Override
            public boolean handleMenuItem(MenuItem item) {
                // The inner class's own handleMenuItem is overridden, so the outer method must be
                // named explicitly.
                return ReportsCollectionFragment.this.handleMenuItem(item);
            }
        });
    }

    public final void loadCollectionData() {
        try {
            // Cleared so that reloading after a delete does not repeat rows. The adapter is
            // rebuilt below in any case.
            dataList.clear();
            Cursor curCollection;
            HashMap<String, String> collectionRow;
            String[] keys = new String[]{"customerName", "mode", "amount"};
            String nameColumn = "CustomerNameA";
            String nameAltColumn = "CustomerName";

            // With no language set, an empty one, or English, the English name column is read
            // first and the A column is the fallback; any other language reverses the order.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                nameColumn = "CustomerName";
                nameAltColumn = "CustomerNameA";
            }

            CollectionDao dao = new CollectionDao(getActivity());
            // The repair flag chooses which collections the DAO returns.
            curCollection = dao.getCollections(callingFromRepair);

            if (curCollection != null) {
                double cash = 0;
                double cheque = 0;
                double mmt = 0;
                if (curCollection.moveToFirst()) {
                    do {
                        collectionRow = new HashMap<String, String>();
                        String name = curCollection.getString(curCollection.getColumnIndex(nameColumn));
                        String mode = curCollection.getString(curCollection.getColumnIndex("Mode"));
                        // The amount is formatted only for display. The totals below read the raw
                        // double again, so rounding in the formatter never builds up in the sums.
                        String amount = AppUtils.formatAmount(curCollection.getDouble(curCollection.getColumnIndex("Amount")));
                        // An empty or null primary name falls back to the other name column.
                        if (name == null || name.length() == 0)
                            name = curCollection.getString(curCollection.getColumnIndex(nameAltColumn));

                        // Rows with no mode are left out of both the list and every total.
                        if (mode != null) {
                            collectionRow.put(keys[0], name);
                            collectionRow.put(keys[1], mode);
                            collectionRow.put(keys[2], amount);

                            // These keys are not among the three display keys, so they stay hidden
                            // while deleteTransaction and the long-press check read them.
                            collectionRow.put("DocumentNumber", curCollection.getString(curCollection.getColumnIndex("DocumentNumber")));
                            collectionRow.put("TransactionKey", curCollection.getString(curCollection.getColumnIndex("TransactionKey")));
                            collectionRow.put("DivisionID", curCollection.getString(curCollection.getColumnIndex("DivisionID")));
                            collectionRow.put("LoyaltyPoints", curCollection.getString(curCollection.getColumnIndex("LoyaltyPoints")));
                            collectionRow.put("customerID", curCollection.getString(curCollection.getColumnIndex("CustomerID")));

                            collectionRow.put("TransmitIndicator", curCollection.getString(curCollection.getColumnIndex("TransmitIndicator")));

                            // Modes compare case-insensitively. Any mode other than Cash or Chq
                            // adds to MMT only when paymentMode is 1. For example, with
                            // paymentMode 0 and rows Cash 100, Chq 50 and another mode 20, the
                            // list shows three rows but the total is 150.
                            if (mode.compareToIgnoreCase("Cash") == 0)
                                cash += curCollection.getDouble(curCollection.getColumnIndex("Amount"));
                            else if (mode.compareToIgnoreCase("Chq") == 0) {
                                cheque += curCollection.getDouble(curCollection.getColumnIndex("Amount"));
                            } else {
                                if (AppConfig.paymentMode == 1)
                                    mmt += curCollection.getDouble(curCollection.getColumnIndex("Amount"));
                            }
                            dataList.add(collectionRow);
                        }
                    } while (curCollection.moveToNext());
                }

                curCollection.close();

                adapter = new ReadOnlyListAdapter(getActivity(),
                        R.layout.common_listview, keys, dataList, barWeights, 3, -1);
                // A new adapter is built on each load, so the list always reflects the current
                // dataList.
                listView.setAdapter(adapter);

                cashCountView.setText(AppUtils.formatAmount(cash));
                chequeCountView.setText(AppUtils.formatAmount(cheque));
                // The MMT total is written even when its layout is hidden.
                mmtCountView.setText(AppUtils.formatAmount(mmt));
                // With paymentMode 1 the MMT total view gets cash + cheque + mmt; otherwise the
                // plain total gets cash + cheque.
                if (AppConfig.paymentMode == 1)
                    totalCountMmtView.setText(AppUtils.formatAmount(cash + cheque + mmt));
                else
                    totalCountView.setText(AppUtils.formatAmount(cash + cheque));
            }

            if (callingFromRepair) {
                // The DAO database is closed here only in repair mode.
                dao.database.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadReportsCollnData", ex, getClass().getSimpleName());
        }
    }

    public final ArrayList<HashMap<String, String>> loadPrintData() {
        try {
            // This relies on printRows being non-null, which printReport ensures before calling.
            printRows.clear();
            Cursor curCollection;
            HashMap<String, String> collectionRow;
            String[] keys = new String[]{"customerName", "mode", "amount"};
            String nameColumn = "CustomerNameA";
            String nameAltColumn = "CustomerName";

            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                nameColumn = "CustomerName";
                nameAltColumn = "CustomerNameA";
            }

            CollectionDao dao = new CollectionDao(getActivity());
            // A separate print query supplies the extra columns read below.
            curCollection = dao.getPrintCollections(callingFromRepair);

            if (curCollection != null) {
                if (curCollection.moveToFirst()) {
                    do {
                        collectionRow = new HashMap<String, String>();
                        String name = curCollection.getString(curCollection.getColumnIndex(nameColumn));
                        String mode = curCollection.getString(curCollection.getColumnIndex("Mode"));

                        if (name == null || name.length() == 0)
                            name = curCollection.getString(curCollection.getColumnIndex(nameAltColumn));

                        // In a do-while, continue jumps to the moveToNext() condition, so a
                        // null-mode row is skipped and the loop still advances.
                        if (mode == null) continue;

                        // No formatted amount key is stored. The print rows carry the raw
                        // AmountPaid and BalanceDueAmount strings instead.
                        collectionRow.put(keys[0], name);
                        collectionRow.put(keys[1], mode);

                        collectionRow.put("DocumentNumber", curCollection.getString(curCollection.getColumnIndex("DocumentNumber")));
                        collectionRow.put("TransactionKey", curCollection.getString(curCollection.getColumnIndex("TransactionKey")));
                        collectionRow.put("DivisionID", curCollection.getString(curCollection.getColumnIndex("DivisionID")));
                        collectionRow.put("LoyaltyPoints", curCollection.getString(curCollection.getColumnIndex("LoyaltyPoints")));
                        collectionRow.put("customerID", curCollection.getString(curCollection.getColumnIndex("CustomerID")));

                        collectionRow.put("TransmitIndicator", curCollection.getString(curCollection.getColumnIndex("TransmitIndicator")));

                        // These columns exist only in the print query and are read by the PDF
                        // printer and the text formatter.
                        collectionRow.put("DocumentPrefix", curCollection.getString(curCollection.getColumnIndex("DocumentPrefix")));
                        collectionRow.put("InvoicePrefix", curCollection.getString(curCollection.getColumnIndex("InvoicePrefix")));
                        collectionRow.put("InvoiceNumber", curCollection.getString(curCollection.getColumnIndex("InvoiceNumber")));
                        collectionRow.put("BankDetails", curCollection.getString(curCollection.getColumnIndex("BankDetails")));
                        collectionRow.put("CheckNumber", curCollection.getString(curCollection.getColumnIndex("CheckNumber")));
                        collectionRow.put("CheckDate", curCollection.getString(curCollection.getColumnIndex("CheckDate")));
                        collectionRow.put("BalanceDueAmount", curCollection.getString(curCollection.getColumnIndex("BalanceDueAmount")));
                        collectionRow.put("AmountPaid", curCollection.getString(curCollection.getColumnIndex("AmountPaid")));


                        printRows.add(collectionRow);

                    } while (curCollection.moveToNext());
                }

                curCollection.close();
            }

            if (callingFromRepair) {
                dao.database.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadReportsCollnDataPrint", ex, getClass().getSimpleName());
        }

        // This returns the printRows field itself. After an exception it holds whatever rows were
        // added before the failure.
        return printRows;
    }

    public boolean handleMenuItem(MenuItem item) {
        try {
            int itemId = item.getItemId();
            // The ids match the ones addFooterMenuItems gives each item.
            switch (itemId) {
                // Print
                case Menu.FIRST + 0:
                    printReport(false);
                    break;

                // Print PDF
                case Menu.FIRST + 1:
                    printReport(true);

                    break;

                default:
                    // Unknown ids are not consumed. Handled ids return true, even when printing
                    // threw.
                    return false;
            }
        } catch (Exception e) {
            ErrorLogger.logError("onOptionsItemSelected2", e, getClass().getSimpleName());
        }

        return true;
    }

    /**
     * The items are always shown as actions, which the lint suppression allows.
     */
    @SuppressLint("AlwaysShowAction")
    public void addFooterMenuItems(Menu menu, int[] menuItems) {
        try {
            int order = 0;
            // order grows only when an item is actually added. The PDF item also needs the print
            // permission, so when both appear, print gets order 0 and PDF gets order 1.
            for (int item : menuItems) {
                switch (item) {
                    // Print
                    case Menu.FIRST:
                        if (AppSettings.getPermissions().contains(AppConstants.PRINT_PERMISSION)) {
                            // The group id and the item id are the same value.
                            MenuItem printItem = menu.add(Menu.FIRST, item, order++, R.string.TitleText_Print);
                            printItem.setIcon(R.drawable.action_print);
                            MenuItemUtils.setShowAsAction(printItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                        break;

                    // Print PDF
                    case Menu.FIRST + 1:
                        if (AppSettings.getPermissions().contains(AppConstants.PRINT_PERMISSION) && AppSettings.getPrintFormat() == 1) {
                            MenuItem pdfItem = menu.add(Menu.FIRST + 1, item, order++, R.string.MenuBtnText_SaveAsPDF);
                            pdfItem.setIcon(R.drawable.action_pdf);
                            MenuItemUtils.setShowAsAction(pdfItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }

                        break;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, getClass().getSimpleName());
        }
    }

    public final void registerDeleteListener() {
        try {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    // Only rows whose TransmitIndicator parses to 0 offer the delete prompt; for
                    // any other value the long press does nothing.
                    int transmitIndicator = Integer.valueOf(dataList.get(position).get("TransmitIndicator"));

                    if (transmitIndicator == 0) {
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.Msg_DelPrevVisit))
                                .setMessage(getString(R.string.Msg_DelPrevVisitMSG))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position was captured at long-press time.
                                        // loadCollectionData then clears and rebuilds dataList and
                                        // the adapter, so later presses index the new rows.
                                        deleteTransaction(position);
                                        listView.invalidate();
                                        loadCollectionData();
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .show();
                    }

                    // Returning false leaves the long press unconsumed even when the dialog was
                    // shown.
                    return false;
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("setOnClickProperty", e, getClass().getSimpleName());
        }
    }

    public ReportsCollectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_reports_colln_layout, container, false);

        initViews();
        loadCollectionData();

        // Deleting is offered only for route modes 1 and 2, and only when the AllowDelete setting
        // is 1.
        if ((RouteInfo.getRouteMode() == 1 || RouteInfo.getRouteMode() == 2)
                                                                && AppSettings.getAllowDelete() == 1) {
            registerDeleteListener();
        }

        return rootView;
    }


}
