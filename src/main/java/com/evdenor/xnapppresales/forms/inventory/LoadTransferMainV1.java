/*
 * Runs the load-transfer screen: the user enters quantities on four tabbed lists kept in static
 * lists, splits them over item batches, then saves and prints. onCreate empties the static lists
 * on a fresh start, loads batch rows through dataHelper and builds a four-page pager, and keypad
 * buttons pass each value to the fragment on the current page. Done runs hasEnteredValues, then
 * checkMaxLoadLimit, then saveData, which checks each list's batch split before a confirm dialog
 * saves through dataHelper. After a save, Done only closes the screen once btnPrint has set
 * printed.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.CustomKeypadFragment;
import com.evdenor.xnapppresales.adapter.SlidingTabLayout;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.RouteInfo;

import app.loadsheet.LoadTransferReceipt;
import app.loadsheet.LoadTransferReceiptAlt;
import loadsheet.VisitContext;

import app.reports.LoadTransferTab;

import app.bluetooth.ZebraLabelPrinter;

import app.adapters.KeypadListener;
import app.adapters.LoadTransferPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for the four load-transfer lists (Off Load, Add On, Damages, Van Spoils). The lists and
 * batch rows are static, shared by the screen's tabs; a new screen empties them.
 */
public class LoadTransferMainV1 extends CustomKeypadFragment implements KeypadListener {
    public SlidingTabLayout tabLayout;
    public ViewPager pager;
    /**
     * Static, so tabs can read them; initTabPositions always sets them to 0, 1, 2 and 3, and -1
     * means no such tab.
     */
    public static int firstTabPosition;
    public static int secondTabPosition;
    public static int thirdTabPosition;
    public static int fourthTabPosition;
    /**
     * Number of pages given to the pager adapter; initTabPositions counts it up to 4.
     */
    public int tabCount = 0;
    /**
     * Set by btnPrint; once a save has cleared hasUnsavedChanges, handleDone will not finish until
     * this is true.
     */
    public boolean printed = false;
    /**
     * Starts true and is set false only by a successful saveLoadTransfer in saveData's Yes
     * handler.
     */
    public boolean hasUnsavedChanges = true;
    public VisitContext dataHelper;
    public static ArrayList<HashMap<String, String>> offLoadItems = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> addOnItems = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> damagesItems = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> vanSpoilsItems = new ArrayList<>();
    public int locationId;
    public byte locationType;
    /**
     * Amount by which the load passes the route limit; only checkMaxLoadLimit sets it, so it stays
     * 0 until a check finds an excess, and btnPrint copies it onto the receipt.
     */
    public double excessAmount;
    /**
     * One row per item batch, shared by all four lists and told apart by TransactionTypeCode. It
     * is cleared for a new screen and loaded in initTabPositions when empty.
     */
    public static ArrayList<HashMap<String, String>> batchDetails = new ArrayList<>();
    /**
     * Passed to the batch-code screen as its transaction type, so batch entry follows the page the
     * user is on.
     */
    public int transactionType = 2;
    /**
     * openBatchCodes treats an empty selectedItemNumber as no item chosen; the other three travel
     * with it as extras.
     */
    public static String selectedItemNumber = "";
    public static String selectedBatchCode = "";
    public static String selectedItemCode = "";
    public static String selectedItemDescription = "";
    /**
     * Holds the value-entry panel; onBackPressed reads its visibility to decide between closing
     * the panel and leaving the screen.
     */
    public LinearLayout linKeypad1 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_transfer_mainlayout_v1);

        // The ids 136, 107 and R.id.item_next are the ones handleMenuItem switches on.
        initActionBar(true, true, true, false, false,
                new int[] {136, 107, R.id.item_next}, null,
                getString(R.string.TitleText_Load_Transfer));

        try {
            // Must exist before initTabPositions, whose loadItemBatchDetails reads through it, and
            // before any save or batch check.
            dataHelper = new VisitContext(this);

            linKeypad1 = (LinearLayout) findViewById(R.id.linKeypad1);

            // Needs linKeypad1 found first; the entry panel starts hidden and btnKeyPadOk or a
            // back press hides it again.
            hideKeypadLayout();

            // a new transfer: its tabs load their rows afresh, with the van's current stock
            if (savedInstanceState == null) {
                offLoadItems.clear();
                addOnItems.clear();
                damagesItems.clear();
                vanSpoilsItems.clear();
                batchDetails.clear();
            }

            // Runs before the adapter is built because it sets tabCount, which the adapter takes;
            // on a restore the non-empty batchDetails is kept, not reloaded.
            initTabPositions();

            // Both default to 0 when the extra is absent; saveData passes them to
            // saveLoadTransfer.
            locationId = getIntent().getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_ID", 0);
            locationType = getIntent().getExtras().getByte("com.evdenor.xnapppresales.INTENT_DATA_LOCATION_TYPE", (byte) 0);

            pager = (ViewPager) findViewById(R.id.pager_loadtransfer);
            tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_loadtransfer);

            // The adapter gets this screen and tabCount, 4 here, so it builds four pages.
            pager.setAdapter(new LoadTransferPagerAdapter(getSupportFragmentManager(), this, tabCount));
            tabLayout.setViewPager(pager);
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int position) {
                    // Page index maps to the transaction codes checked in saveData (2, 3, 4, 12).
                    // transactionType starts at 2 (Off Load, the first page) until this listener
                    // sees a page selection.
                    switch (position) {
                        case 0:
                            transactionType = 2; // Off Load
                            break;
                        case 1:
                            transactionType = 3; // Add On
                            break;
                        case 2:
                            transactionType = 4; // Damages
                            break;
                        case 3:
                            transactionType = 12; // Van Spoils
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // do nothing
                }
            });

            // initTabPositions always sets firstTabPosition to 0, so this opens the Off Load page.
            setCurrentTab();
        } catch (Exception e) {
            // Any failure above is logged and the screen stays as far as it was set up.
            ErrorLogger.e("onCreate", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        // Unknown ids return false so other handlers can take them; a handled id returns true even
        // when its action throws, since the catch only logs.
        try {
            // 136: batch codes, 107: print
            switch (item.getItemId()) {
                case 136:
                    openBatchCodes();
                    break;
                case 107:
                    btnPrint(null);
                    break;
                case R.id.item_next:
                    handleDone();
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            ErrorLogger.e("onOptionsItemSelected2", e, this.getClass().getSimpleName());
        }

        return true;
    }

    public void openBatchCodes() {
        try {
            // Without a selected item a toast asks for one; otherwise LTItemBatchCodes opens with
            // the current transactionType and the selected item's number, batch code, code and
            // description.
            if (selectedItemNumber.equals("")) {
                Toast.makeText(this, R.string.Msg_SelectItem, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, LTItemBatchCodes.class);

                intent.putExtra(LTItemBatchCodes.EXTRA_TRANSACTION_TYPE, transactionType);
                intent.putExtra(LTItemBatchCodes.EXTRA_ITEM_NUMBER, selectedItemNumber);
                intent.putExtra(LTItemBatchCodes.EXTRA_BATCH_CODE, selectedBatchCode);
                // These two extras use plain string keys, unlike the first three, which use
                // LTItemBatchCodes constants.
                intent.putExtra("ItemCode", selectedItemCode);
                intent.putExtra("ItemDescription", selectedItemDescription);

                startActivity(intent);
            }
        } catch (Exception e) {
            ErrorLogger.e("btnBatchCode", e, this.getClass().getSimpleName());
        }
    }

    public void handleDone() {
        try {
            // Cases: unsaved with a positive quantity starts the limit check and stays; unsaved
            // with no quantity closes; saved but not printed shows a toast and stays; saved and
            // printed closes.
            if (hasUnsavedChanges) {
                if (hasEnteredValues()) {
                    checkMaxLoadLimit();

                    return;
                }
            } else if (!printed) {
                Toast.makeText(this, getString(R.string.Msg_LoadTransfer_Print), Toast.LENGTH_LONG).show();

                return;
            }

            finish();
        } catch (Exception e) {
            ErrorLogger.e("btnDone", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadMinus(View v) {
        try {
            EditText edtSimpleKeyPad = (EditText) findViewById(R.id.edtKeypadValue);

            // Reads the keypad field and subtracts one; when the field is missing the value is 0.
            // Example: "5" gives 4.0, "0" gives -1.0, "2.5" gives 1.5.
            double value = edtSimpleKeyPad != null ? AppUtils.toDouble(edtSimpleKeyPad.getText().toString()) - 1.0 : 0;

            String valueText = String.valueOf(value);

            // String.valueOf(4.0) is "4.0", so the trailing ".0" is cut to show "4"; "1.5" has no
            // ".0" ending and stays.
            if (valueText.endsWith(".0")) {
                valueText = valueText.substring(0,valueText.length() - 2);
            }

            // The new value goes both to the keypad display and, through setValue, to the row on
            // the current tab.
            setKeypadValue(valueText);
            setValue(valueText);
        } catch (Exception e) {
            ErrorLogger.e("btnKeyPadMinus", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadOk(View v) {
        try {
            // Closes the entry panel and shows the keypad, then switches the window to full
            // screen.
            hideKeypadLayout();

            showKeypad();

            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } catch (Exception e) {
            ErrorLogger.e("btnKeyPadOk", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadPlus(View v) {
        try {
            EditText edtSimpleKeyPad = (EditText) findViewById(R.id.edtKeypadValue);

            // Same as btnKeyPadMinus but adds one: "4" gives 5.0, shown as "5".
            double value = edtSimpleKeyPad != null ? AppUtils.toDouble(edtSimpleKeyPad.getText().toString()) + 1.0 : 0;

            String valueText = String.valueOf(value);

            if (valueText.endsWith(".0")) {
                valueText = valueText.substring(0,valueText.length() - 2);
            }

            setKeypadValue(valueText);
            setValue(valueText);
        } catch (Exception e) {
            ErrorLogger.e("btnKeyPadPlus", e, this.getClass().getSimpleName());
        }
    }

    public void btnPrint(View v) {
        try {
            // The app codes in this condition choose LoadTransferReceiptAlt; any other code uses
            // LoadTransferReceipt. Both get the same route limit, excess and loaded value.
            String mobileApp = AppSettings.getMobileApp();
            String printStr;

            if (mobileApp.equals("RSDN") || mobileApp.equals("07") || mobileApp.equals("14") || mobileApp.equals("01") || mobileApp.equals("19") || mobileApp.equals("17") || mobileApp.equals("AFIA")) {
                LoadTransferReceiptAlt receiptAlt = new LoadTransferReceiptAlt();

                receiptAlt.setMaxLoadLimit(RouteInfo.getMaxLoadLimit());
                receiptAlt.setExcessAmount(excessAmount);
                // Loaded value comes from the same CategoryQueries call that checkMaxLoadLimit
                // uses.
                receiptAlt.setLoadedValue(CategoryQueries.getLoadedValue(this,false));

                printStr = receiptAlt.getReceiptText();
            } else {
                LoadTransferReceipt receipt = new LoadTransferReceipt();

                receipt.setMaxLoadLimit(RouteInfo.getMaxLoadLimit());
                receipt.setExcessAmount(excessAmount);
                receipt.setLoadedValue(CategoryQueries.getLoadedValue(this,false));

                printStr = receipt.getReceiptText();
            }

            // The receipt text is saved to LoadTransfer.txt before it is sent to the label
            // printer.
            AppUtils.writeToFile(printStr, "LoadTransfer.txt");

            ZebraLabelPrinter zebraLabelPrinter = new ZebraLabelPrinter(this);

            zebraLabelPrinter.printLabel(printStr, "", "");

            // Reached only if building, writing and printing threw nothing; a failure leaves
            // printed false, so Done still blocks.
            printed = true;
        } catch (Exception e) {
            ErrorLogger.e("btnPrint", e, this.getClass().getSimpleName());
        }
    }

    public final boolean hasEnteredValues() {
        try {
            // Each getQtyCount returns 0 or 1, so totalQty counts lists with some quantity, 0 to
            // 4, not units; any count above 0 means values were entered.
            int totalQty = 0;

            totalQty = totalQty + getQtyCount(offLoadItems);
            totalQty = totalQty + getQtyCount(addOnItems);
            totalQty = totalQty + getQtyCount(damagesItems);
            totalQty = totalQty + getQtyCount(vanSpoilsItems);

            return (totalQty > 0);
        } catch (Exception e) {
            ErrorLogger.e("checkValueExists", e, this.getClass().getSimpleName());
        }

        // Reached only after an exception, which counts as nothing entered, so handleDone closes
        // the screen.
        return false;
    }

    public final int getQtyCount(ArrayList<HashMap<String, String>> itemsList) {
        try {
            // Stops at the first row whose EnteredQty is above 0 and returns 1; rows of 0, 3 and 5
            // give 1, not 8. An empty list or all zeros gives 0.
            for (int i = 0; i < itemsList.size(); i++) {
                HashMap<String, String> item = itemsList.get(i);

                if (AppUtils.toDouble(item.get("EnteredQty")) > 0) {
                    return 1;
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("getQtyCount", e, this.getClass().getSimpleName());
        }

        return 0;
    }

    public final double getAddOnLoadTotal() {
        double loadAmount = 0;

        try {
            String amountField = "A.DefaultDebitPrice";
            // Load unit type picks the row field: 0 price, 1 weight, 2 volume; any other type
            // keeps "A.DefaultDebitPrice" as the key.
            byte unitType = AppSettings.getLoadUnitType();

            switch (unitType) {
                case 0:
                    amountField = "DefaultDebitPrice";
                    break;

                case 1:
                    amountField = "Weight";
                    break;

                case 2:
                    amountField = "Volume";
                    break;
            }

            // Sums EnteredQty times the chosen field over Add On rows only. Example with weight: 2
            // at 1.5 plus 4 at 0.5 gives 5.0.
            for (int i = 0; i < addOnItems.size(); i++) {
                HashMap<String, String> productCodeInfo = addOnItems.get(i);
                loadAmount = loadAmount + (AppUtils.toDouble(productCodeInfo.get("EnteredQty")) * AppUtils.toDouble(productCodeInfo.get(amountField)));
            }
        } catch (Exception e) {
            ErrorLogger.e("getAddOnLoadQty", e, this.getClass().getSimpleName());
        }

        return  loadAmount;
    }

    public final void checkMaxLoadLimit() {
        try {
            // The limit covers what is already loaded plus this screen's Add On total; the other
            // three lists do not count.
            double maxLoadLimit = RouteInfo.getMaxLoadLimit();
            double loadedQty = CategoryQueries.getLoadedValue(this, false);
            double totalLoadQty = loadedQty + getAddOnLoadTotal();

            // Example: limit 1000, loaded 900, Add On 150 gives 1050, so excessAmount is 50 and
            // the user must confirm. A total equal to the limit saves with no prompt.
            if (totalLoadQty > maxLoadLimit) {
                excessAmount = totalLoadQty - maxLoadLimit;

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setTitle(getString(R.string.TitleText_StockCheck))
                        .setMessage(getString(R.string.Msg_AddOn_Check) + "\r\n" + getString(R.string.Msg_AddOn_proceed))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //YES
                                ErrorLogger.i("Maximum load limit check - Yes clicked", getClass().getSimpleName(), 3, "NAV");

                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                                saveData();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_No), null).show();
            } else {
                saveData();
            }
        } catch (Exception e) {
            ErrorLogger.e("maxLoadLimitCheck", e, this.getClass().getSimpleName());
        }
    }

    public final void saveData() {
        try {
            // Lists are checked in this order; the first list with a bad batch split shows its
            // dialog and ends saveData before the confirm dialog.
            if (validateBatchQuantities(addOnItems, (byte) 3, " Add On ")) {
                return;
            }
            if (validateBatchQuantities(offLoadItems, (byte) 2, " Off Load ")) {
                return;
            }
            if (validateBatchQuantities(damagesItems, (byte) 4, " Damages ")) {
                return;
            }
            if (validateBatchQuantities(vanSpoilsItems, (byte) 12, " Van Spoils ")) {
                return;
            }

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setTitle(getString(R.string.TitleText_AddItem))
                    .setMessage(getString(R.string.Msg_SaveChangesConfirmation))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //YES
                            ErrorLogger.i("save data - Yes clicked", getClass().getSimpleName(), 3, "NAV");

                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                            // A failed save shows a toast and leaves hasUnsavedChanges true, so
                            // Done runs the checks again.
                            if (!dataHelper.saveLoadTransfer(locationId, locationType)) {
                                Toast.makeText(LoadTransferMainV1.this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // From here handleDone asks for a print before it closes the screen.
                            hasUnsavedChanges = false;

                            Toast.makeText(LoadTransferMainV1.this, getString(R.string.Msg_LoadTransferSuccessfully), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //NO
                            ErrorLogger.i("save data - No clicked", getClass().getSimpleName(), 3, "NAV");

                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                        }
                    })
                    .show();
        } catch (Exception e) {
            ErrorLogger.e("saveData", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Returns true when it found a problem and showed a dialog, false when the list passes; the
     * label in msg is put into the dialog text.
     */
    public final boolean validateBatchQuantities(ArrayList<HashMap<String, String>> itemsList, byte tranType, String msg) {
        try {
            for (int i = 0; i < itemsList.size(); i++) {
                HashMap<String, String> productInfo = itemsList.get(i);

                double enteredQty = AppUtils.toDouble(productInfo.get("EnteredQty"));

                // Rows with no quantity need no batch split.
                if (enteredQty == 0) {
                    continue;
                }

                int itemNumber = AppUtils.toInt(productInfo.get("ItemNumber"));
                String productCode = productInfo.get("ItemCode");
                double loadedQty = AppUtils.toDouble(productInfo.get("EnteredQty"));

                // Items with no batch codes are skipped, so only batch-tracked items must be
                // split.
                boolean hasBatchCodes = dataHelper.getBatchCodeCount(itemNumber) != 0;

                if (!hasBatchCodes) {
                    continue;
                }

                boolean batchCodeFound = false;
                double batchEnteredQty = 0;

                // Adds EnteredQty of every batch row with this transaction code and item number.
                // Example: row quantity 10 with batches of 4 and 6 under code 3 passes; 4 and 5
                // give 9 and fail.
                for (int k = 0; k < batchDetails.size(); k++) {
                    HashMap<String, String> batch = batchDetails.get(k);

                    if (AppUtils.toInt(batch.get("TransactionTypeCode")) != tranType) {
                        continue;
                    }

                    if (AppUtils.toInt(batch.get("ItemNumber")) != itemNumber) {
                        continue;
                    }

                    batchCodeFound = true;

                    batchEnteredQty = batchEnteredQty + AppUtils.toDouble(batch.get("EnteredQty"));
                }

                // No batch row at all for this item and code gets the same message as a wrong
                // total.
                if (!batchCodeFound) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_LoadTransfer_Batch1) + " " + productCode + " " + getString(R.string.Msg_LoadTransfer_Batch2) + " " + msg + getString(R.string.Msg_LoadTransfer_Batch3))
                            .setNeutralButton(getString(R.string.Msg_Ok), null)
                            .show();

                    return true;
                }

                // Compares the row quantity with the batch total as doubles, with no tolerance.
                if (loadedQty != batchEnteredQty) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_LoadTransfer_Batch1) + " " + productCode + " " + getString(R.string.Msg_LoadTransfer_Batch2) + " " + msg + getString(R.string.Msg_LoadTransfer_Batch3))
                            .setNeutralButton(getString(R.string.Msg_Ok), null)
                            .show();

                    return true;
                }
            }
        } catch (Exception e) {
            // An exception is logged and the method returns false, so saveData carries on as if
            // the list had passed.
            ErrorLogger.e("isItemBatchQuantitiesAdjusted", e, this.getClass().getSimpleName());
        }

        return false;
    }

    /**
     * Appends to batchDetails without clearing it. The caller loads it only when it is empty, so a
     * second direct call would duplicate rows.
     */
    public final void loadItemBatchDetails() {
        try {
            // Each cursor row becomes one batch entry; a null cursor adds nothing.
            Cursor cursor = dataHelper.getItemBatchDetails();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> batchDetail = new HashMap<>();
                        batchDetail.put("ItemNumber", cursor.getString(cursor.getColumnIndex("ItemNumber")));
                        // New rows start with code 0 and quantity 0, so they match none of the
                        // codes 2, 3, 4 or 12 that validateBatchQuantities looks for until they
                        // are set.
                        batchDetail.put("TransactionTypeCode", "0");
                        batchDetail.put("Availability", "0");
                        batchDetail.put("BatchCode", cursor.getString(cursor.getColumnIndex("BatchCode")));
                        batchDetail.put("EnteredQty", "0");

                        batchDetails.add(batchDetail);
                    } while (cursor.moveToNext());
                }

                // Closed only when non-null; an exception while reading skips this close.
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.e("loadItemBatchDetails", e, this.getClass().getSimpleName());
        }
    }

    public final void initTabPositions() {
        try {
            // On a restore the rows already hold batch entries, so skipping the load keeps them
            // and avoids duplicates.
            if (batchDetails.isEmpty()) {
                loadItemBatchDetails();
            }

            // These -1 resets are overwritten below, since all four tabs are always added; the
            // result is positions 0 to 3 with tabCount 4.
            firstTabPosition = -1;
            secondTabPosition = -1;
            thirdTabPosition = -1;
            fourthTabPosition = -1;

            tabCount = 0;

            tabCount++;
            firstTabPosition = 0;

            tabCount++;
            secondTabPosition = tabCount - 1;

            tabCount++;
            thirdTabPosition = tabCount - 1;

            tabCount++;
            fourthTabPosition = tabCount - 1;
        } catch (Exception e) {
            ErrorLogger.e("loadTab", e, this.getClass().getSimpleName());
        }
    }

    public final void setCurrentTab() {
        try {
            // Goes to the first tab whose position is not -1.
            if (firstTabPosition != -1) {
                pager.setCurrentItem(firstTabPosition);

                return;
            }

            if (secondTabPosition != -1) {
                pager.setCurrentItem(secondTabPosition);

                return;
            }

            if (thirdTabPosition != -1) {
                pager.setCurrentItem(thirdTabPosition);

                return;
            }

            if (fourthTabPosition != -1) {
                pager.setCurrentItem(fourthTabPosition);
            }
        } catch (Exception e) {
            ErrorLogger.e("setCurrentTab", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void setValue(String v) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Finds the current page's fragment by the tag "android:switcher:" plus pager id plus
            // ":" plus position; if none is found the value is dropped.
            Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + pager.getCurrentItem());

            // The found fragment is cast to LoadTransferTab, which receives the keypad value for
            // its selected row.
            if (fragment != null) {
                ((LoadTransferTab) fragment).setValue(v);
            }
        } catch (Exception e) {
            ErrorLogger.e("setValue", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onKeypadValue(String s) {
        // Only updates the keypad display; unlike plus and minus it does not pass the value to the
        // tab.
        setKeypadValue(s);
    }

    @Override
    public void showKeypadLayout() {
        linKeypad1.setVisibility(View.VISIBLE);
        // Brought to the front so the panel sits over the pager.
        linKeypad1.bringToFront();
    }

    @Override
    public void hideKeypadLayout() {
        linKeypad1.setVisibility(View.GONE);
    }

    @Override
    public void hideKeypad() {
        keypadView.setVisibility(View.GONE);
    }

    @Override
    public void disableKeypad() {
        setKeypadEnabled(false);
    }

    public void showKeypad() {
        keypadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        try {
            // With the entry panel open, back closes it and shows the keypad like OK, without the
            // full-screen flags; otherwise the screen closes without handleDone's save and print
            // checks.
            if (linKeypad1.getVisibility() == View.VISIBLE) {
                hideKeypadLayout();
                showKeypad();
            } else {
                finish();
            }
        } catch (Exception e) {
            ErrorLogger.e("onBackPressed", e, this.getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadUp(View v) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Up and down find the current page's fragment the same way setValue does and move its
            // selection; nothing happens if none is found.
            Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + pager.getCurrentItem());

            if (fragment != null) {
                ((LoadTransferTab) fragment).moveUp();
            }
        } catch (Exception e) {
            ErrorLogger.e("onBtnKeyPadUp", e, this.getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadDown(View v) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.pager_loadtransfer + ":" + pager.getCurrentItem());

            if (fragment != null) {
                ((LoadTransferTab) fragment).moveDown();
            }
        } catch (Exception e) {
            ErrorLogger.e("onBtnKeyPadDown", e, this.getClass().getSimpleName());
        }
    }
}
