/*
 * Shows the route's load sheet as a list, prints it, exports it to PDF and, on Done, saves the
 * final load-out. onCreate sets up the toolbar, then initViews creates the item list that
 * loadItems fills from QueryFilter. The print, PDF and Done actions all read that same list.
 * Printing runs exportText on a worker thread and posts back to the UI thread through handler, and
 * printed is set only when the user taps OK on the completion dialog. When the route requires a
 * printed sheet, printed gates both the load-out save in handleDone and leaving the screen through
 * finishOrWarn.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.RouteInfo;

import app.loadsheet.CustomLoadSheetFormatter;
import app.loadsheet.LoadOutManager;
import app.loadsheet.PdfLoadSheetWriter;
import app.data.QueryFilter;
import app.loadsheet.StandardLoadSheetFormatter;
import app.loadsheet.AlternateLoadSheetFormatter;
import app.loadsheet.FallbackLoadSheetFormatter;

import app.report.LoadSheetReportFormatter;

import app.bluetooth.ZebraLabelPrinter;

import app.adapters.BluetoothPrinterConnector;
import app.adapters.ExtendedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadSheet extends XnappBaseActivity {

    /**
     * Source of the rows that loadItems lists; created in initViews.
     */
    public QueryFilter database;
    public ListView listView;
    /**
     * One map per listed item, keyed by the names in loadItems' cols. The formatters, the PDF
     * writer and getLoadOutItems all read this list, so it must be filled before any toolbar
     * action runs.
     */
    public ArrayList<HashMap<String, String>> items;
    /**
     * Set only when the user acknowledges the print-completed dialog, never by a failed print, and
     * never reset while this screen lives.
     */
    public boolean printed = false;
    public ProgressDialog progressDialog;
    /**
     * Created with the activity on the main thread, so posts through it run on the UI thread.
     */
    public Handler handler = new Handler();

    public LoadSheet() {
        super();
    }

    @Override
    public void onBackAction() {
        // Unlike onKeyDown, this leaves without a confirmation prompt, but it still blocks on an
        // unprinted required sheet.
        finishOrWarn();
    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        try {
            // The numeric ids match those passed to setupToolbar in onCreate: 107 prints and 137
            // makes the PDF.
            switch (item.getItemId()) {
                case R.id.item_next:
                    handleDone();
                    break;
                case 107:
                    printSheet();
                    break;
                case 137:
                    createPdf();
                    break;
                default:
                    // Unknown ids are left to other handlers.
                    return false;
            }
        } catch (Exception e) {
            ErrorLogger.e("onOptionsItemSelected2", e, getClass().getSimpleName());
        }

        // Also reached after a logged exception, so a failed action still counts as handled.
        return true;
    }

    public void handleDone() {
        try {
            // Done loads the listed quantities onto the van as the screen closes
            if (RouteInfo.getLoadSheetPrintRequired() != 1 || printed) {
                // The save runs only when no print is required or the sheet has been printed.
                // Otherwise nothing is saved, and finishOrWarn below shows the print reminder.
                LoadOutManager loadOut = new LoadOutManager(this);
                loadOut.saveFinalLoadOut(getLoadOutItems(loadOut));
            }
            finishOrWarn();
        } catch (Exception e) {
            ErrorLogger.e("btnDone", e, getClass().getSimpleName());
        }
    }

    /**
     * The load-out of each item, keyed by item number: the van's items with the stock that the load-out carries
     * into the next inventory key (LoadOutManager.getLoadSheetCursor), and the listed items with their load
     * quantity.
     */
    public final HashMap<String, HashMap<String, String>> getLoadOutItems(LoadOutManager loadOut) {
        HashMap<String, HashMap<String, String>> loadOutItems = new HashMap<>();
        Cursor c = loadOut.getLoadSheetCursor();
        // A null cursor gives an empty map before the listed items are merged in. If a later row
        // has the same item number, it replaces the earlier one.
        while (c != null && c.moveToNext()) {
            HashMap<String, String> item = loadOutItem(c.getString(c.getColumnIndex("ItemNumber")), c.getString(c.getColumnIndex("ItemCode")));
            item.put("EndStockQty", String.valueOf(c.getDouble(c.getColumnIndex("EndStockQty"))));
            item.put("PrevStockQty", String.valueOf(c.getDouble(c.getColumnIndex("PrevStockQty"))));
            loadOutItems.put(item.get("ItemNumber"), item);
        }
        if (c != null) {
            c.close();
        }
        // Listed items missing from the cursor get zero stock, and cursor items that are not
        // listed keep LoadQty "0". Example: cursor row 12 with EndStockQty 5.0 and listed item 12
        // with LoadQuantity "3.0" give LoadQty "3.0" and EndStockQty "5.0".
        for (HashMap<String, String> listed : items) {
            HashMap<String, String> item = loadOutItems.get(listed.get("ItemNumber"));
            if (item == null) {
                item = loadOutItem(listed.get("ItemNumber"), listed.get("ItemCode"));
                loadOutItems.put(listed.get("ItemNumber"), item);
            }
            // LoadQuantity is the raw number that loadItems stored with String.valueOf, not the
            // formatted display text.
            item.put("LoadQty", listed.get("LoadQuantity"));
        }
        return loadOutItems;
    }

    // The fields that saveFinalLoadOut writes, nothing loaded yet
    private static HashMap<String, String> loadOutItem(String itemNumber, String itemCode) {
        HashMap<String, String> item = new HashMap<>();
        item.put("ItemNumber", itemNumber);
        item.put("ItemCodeINV", itemCode);
        item.put("LoadQty", "0");
        item.put("LoadWeight", "0");
        item.put("LOPICount", "0");
        item.put("EndStockQty", "0");
        item.put("PrevStockQty", "0");
        return item;
    }

    public void printSheet() {
        try {
            // Shown on the UI thread before the worker starts; both exits of the worker dismiss
            // it.
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.TitleText_Print),
                    getString(R.string.LblText_Printing));
            // Made here on the UI thread, so the posts below run there.
            handler = new Handler();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Formatting, file writing and printer output all run off the UI thread.
                        // Any exception ends the job after the progress dialog is dismissed, and
                        // printed stays false.
                        exportText();
                    } catch (Exception e) {
                        ErrorLogger.e("btnPrint", e, LoadSheet.this.getClass().getSimpleName());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            new AlertDialog.Builder(LoadSheet.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.TitleText_Load_Sheet))
                                    .setMessage(getString(R.string.Msg_PrintCompleted))
                                    .setNeutralButton(getString(R.string.Msg_Ok),
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                    // Once set, this lets Done save the load-out and
                                                    // lets the screen close.
                                                    printed = true;
                                                }
                                            }).show();
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            ErrorLogger.e("btnPrint", e, getClass().getSimpleName());
        }
    }

    // Picks the text layout and the printer by client code and print format
    public final void exportText() {

        String loadSheet;

        // All client checks ignore case. Example choices: IFFCO takes the custom layout, and ABBAR
        // with format 10 takes the fallback layout. ABBAR with any other format except 7 takes the
        // report layout. ABBAR with format 7, and every other client, take the standard layout
        // unless the format is 15 with an alternate-format client.
        if (AppSettings.getClientCode().equalsIgnoreCase("IFFCO"))
            loadSheet = new CustomLoadSheetFormatter().format(this, items);
        else if (RouteInfo.getPrintFormat() == 7 ||
                !AppSettings.getClientCode().equalsIgnoreCase("ABBAR")) {
            if (RouteInfo.getPrintFormat() == 15 && (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.ALT_FORMAT_CLIENT_PRIMARY) ||
                    AppSettings.getClientCode().equalsIgnoreCase(AppConstants.ALT_FORMAT_CLIENT_SECONDARY)))
                loadSheet = new AlternateLoadSheetFormatter().format(items);
            else {
                loadSheet = new StandardLoadSheetFormatter().format(items);
            }

        } else {
            if (RouteInfo.getPrintFormat() != 10 && AppSettings.getClientCode().equalsIgnoreCase("ABBAR"))
                loadSheet = new LoadSheetReportFormatter().format(items);
            else if (RouteInfo.getPrintFormat() == 15 && (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.ALT_FORMAT_CLIENT_PRIMARY) ||
                    AppSettings.getClientCode().equalsIgnoreCase(AppConstants.ALT_FORMAT_CLIENT_SECONDARY)))
                loadSheet = new AlternateLoadSheetFormatter().format(items);
            else
                loadSheet = new FallbackLoadSheetFormatter().format(items);
        }

        // The text is written before printing, so the file exists even if the printer call then
        // fails.
        AppUtils.writeToFile(loadSheet, "LoadSheet.txt");

        // Like the layout choice, this client test ignores case. Format 7 or any other
        // client goes to the Zebra printer; the rest go to the generic Bluetooth connector.
        if (RouteInfo.getPrintFormat() == 7 ||
                !AppSettings.getClientCode().equalsIgnoreCase("ABBAR")) {
            ZebraLabelPrinter printer;
            if (RouteInfo.getPrintFormat() == 15 &&
                    (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.ALT_FORMAT_CLIENT_PRIMARY) ||
                            AppSettings.getClientCode().equalsIgnoreCase(AppConstants.ALT_FORMAT_CLIENT_SECONDARY)))
                printer = new ZebraLabelPrinter(this);
            else
                printer = new ZebraLabelPrinter(this);

            // IFFCO also prints here, since it is not ABBAR.
            printer.printLabel(loadSheet, "", "");
            return;
        }

        new BluetoothPrinterConnector(this).sendInBackground(loadSheet, "");
    }

    public final void createPdf() {
        try {
            // This needs the same client and setting that make the menu item visible in onCreate,
            // plus API 19 (KitKat) or later. On older devices, the visible item does nothing.
            if (AppSettings.getClientCode().contains(AppConstants.PDF_CLIENT_CODE) &&
                    AppSettings.getPdfEnabled() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                new PdfLoadSheetWriter().write(this, this.items);
        } catch (Exception e) {
            ErrorLogger.e("createPDF", e, getClass().getSimpleName());
        }
    }

    public final void finishOrWarn() {
        // A print requirement other than 1 lets the screen close at once. With 1, the user stays
        // here until a print has been acknowledged.
        if (RouteInfo.getLoadSheetPrintRequired() == 1 && !printed) {
            Toast.makeText(this,
                    getString(R.string.Msg_Print_Load_Sheet),
                    Toast.LENGTH_SHORT).show();
        } else
            finish();
    }

    public final void initViews() {
        try {
            this.database = new QueryFilter(this);
            this.listView = findViewById(R.id.listView_loadsheet);
            this.items = new ArrayList<HashMap<String, String>>();
        } catch (Exception e) {
            ErrorLogger.e("initialize", e, getClass().getSimpleName());
        }
    }

    public final void loadItems() {
        try {
            int i = -1;
            items.clear();

            String descCol = "ItemDescription", altCol = "ItemDescriptionA";

            // Any language other than English, compared ignoring case, prefers ItemDescriptionA.
            // Each row falls back to the other column when the preferred one is null or empty.
            if (AppConfig.language != null && AppConfig.language.length() != 0
                    && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {

                descCol = "ItemDescriptionA";
                altCol = "ItemDescription";
            }

            // Four weights, one for each leading entry in cols. The remaining cols are data fields
            // carried in each row's map, such as the ItemNumber and LoadQuantity that
            // getLoadOutItems reads.
            float[] weights = {
                    3,
                    1, 1, 1};

            String[] cols = {
                    "Desc",
                    "ItemCode", "LoadQuantityDisplay", "AlternativeQtyDisplay",
                    "ItemNumber", "LoadQuantity", "AlternativeQty", "UnitsOfMeasure"};

            final Cursor c = database.getLoadSheetCursor();

            if (c != null) {

                if (c.moveToFirst()) {
                    do {

                        HashMap<String, String> item = new HashMap<>();
                        String code = c.getString(c.getColumnIndex("ItemCode"));
                        item.put(cols[1], code);
                        // Read as an integer, so the key is its plain decimal text.
                        item.put(cols[4], Integer.toString(c.getInt(c.getColumnIndex("ItemNumber"))));

                        if (c.getString(c.getColumnIndex(descCol)) != null &&
                                c.getString(c.getColumnIndex(descCol)).length() != 0)
                            item.put(cols[0], c.getString(c.getColumnIndex(descCol)));
                        else
                            item.put(cols[0], c.getString(c.getColumnIndex(altCol)));

                        int itemTypeCode = 0;
                        // If ItemTypeCode is missing or unreadable, the type stays at 0 and the
                        // row is still listed.
                        try {
                            itemTypeCode = c.getInt(c.getColumnIndex("ItemTypeCode"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        item.put(cols[7], c.getString(c.getColumnIndex("UnitsOfMeasure")));

                        // Each quantity is kept twice: formatted with units for display, and as
                        // String.valueOf of the parsed double, for example "3.0".
                        double quantity = AppUtils.toDouble(c.getString(c.getColumnIndex("LoadQuantity")));
                        item.put(cols[2], UomHelper.formatQuantity(LoadSheet.this, code, itemTypeCode, quantity, false));
                        item.put(cols[5], String.valueOf(quantity));

                        quantity = AppUtils.toDouble(c.getString(c.getColumnIndex("AlternativeQty")));
                        item.put(cols[3], UomHelper.formatQuantity(LoadSheet.this, code, itemTypeCode, quantity, false));
                        item.put(cols[6], String.valueOf(quantity));

                        items.add(item);
                    } while (c.moveToNext());
                }
                c.close();
            }

            ExtendedListAdapter adapter = new ExtendedListAdapter(
                    this, R.layout.common_listview_extend, cols, items, weights,
                    5, i, new int[]{2, 3});

            adapter.notifyDataSetChanged();
            // A null or empty cursor still sets the adapter and shows a count of 0.
            listView.setAdapter(adapter);
            ((TextView) findViewById(R.id.tvCount)).setText(
                    "# : " + String.valueOf(items.size()));

        } catch (Exception e) {
            ErrorLogger.e("loadSheet", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loadsheet);

        setupToolbar(true,
                true,
                true,
                false,
                false,
                new int[]{137, 107, R.id.item_next},
                new int[]{},
                getString(R.string.TitleText_Load_Sheet));

        // The API level is not checked here; createPdf checks it when the item is tapped.
        if (AppSettings.getClientCode().contains(AppConstants.PDF_CLIENT_CODE)
                && AppSettings.getPdfEnabled() == 1) {
            toolbar.getMenu().findItem(137)
                    .setVisible(true);
        } else {
            toolbar.getMenu().findItem(137)
                    .setVisible(false);
        }

        // initViews must run first, since loadItems clears and fills the list it creates.
        initViews();
        loadItems();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press opens the prompt; held-key repeats return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(LoadSheet.this);
            builder.setTitle(getString(R.string.Msg_Prompt));
            builder.setMessage(getString(R.string.Msg_DoUWantGoBack))
                    .setCancelable(false).setPositiveButton(getString(R.string.Msg_Yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ErrorLogger.i("Quit - Yes clicked", getClass()
                                    .getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog)
                                    .getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setEnabled(false);
                            // Both buttons disable themselves before dismissing, so a second tap
                            // does nothing. Yes still goes through finishOrWarn, so an unprinted
                            // required sheet shows the reminder and the screen stays open.
                            finishOrWarn();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ErrorLogger.i("Quit - No clicked", getClass()
                                            .getSimpleName(), 3, "NAV");
                                    ((AlertDialog) dialog)
                                            .getButton(DialogInterface.BUTTON_NEGATIVE)
                                            .setEnabled(false);
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Consumed here, so the default back handling never finishes the screen directly.
            return true;
        }
        return false;
    }
}
