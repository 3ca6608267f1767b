/*
 * Lists a customer's open documents from the invoice database and lets the user tick rows, or type
 * an amount per row on a keypad, before opening cash, cheque or MMT collection screens. Payment
 * entries sit in the static lstMode list. When a collection screen returns OK, their total is
 * spread over the ticked rows, or over every row in list order in FIFO, and the result is shown in
 * the footer totals. Most row changes are made on the filtered ResultData list when a search is
 * active and copied to the full lstCustomerInvoices list by matching prefix and number. initViews
 * resets the static lists and flags, and exitCollections drops them. A confirmed summary screen
 * that returns OK closes this screen.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.adapters.BluetoothPrinterConnector;
import app.adapters.DebouncedDialogClickListener;
import app.bluetooth.ZebraLabelPrinter;
import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import report.ReportJsonWriter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.ToastMessage;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.database.InvoiceDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("Registered")
public class Collections extends CustomKeypad {
    /**
     * Current search text. It is stored before FilterData runs, and an empty value makes
     * FilterData show the full list.
     */
    public CharSequence strSearch = "";
    /**
     * Invoices matching the search. While it is non-empty, row positions, ticks and payment
     * spreading refer to it instead of lstCustomerInvoices. It stays empty both when there is no
     * search and when nothing matches.
     */
    public ArrayList<Invoice> ResultData;
    /**
     * Query result opened in initViews, read once by loadInvoiceData and closed there, so a reload
     * needs a new query.
     */
    public Cursor cursor;
    /**
     * Sent as the CCDId extra to the cash and MMT collection screens.
     */
    public int ccdId = 0;
    /**
     * Position of the row whose typed amount still has to be committed by setBalCalculation, or -1
     * when there is none. The keypad arrows and the back key commit it before moving on.
     */
    public int iTextChanged = -1;
    /**
     * Row the keypad writes into. getView bolds and highlights it, and its position doubles as the
     * view id of that row's collection text. -1 means no row is targeted.
     */
    public int iRowClick = -1;
    public TextView tvTotalBalance, tvTotalPaid;
    /**
     * First visible list position, moved up or down by one in refreshAfterSelection according to
     * the scroll flags.
     */
    public static int iNoOfVisibleFullRows = -1;
    /**
     * Payment entries, one per collection taken. Its size decides whether unticking asks to reset
     * data, and its amounts are summed when payments are spread over invoices.
     */
    public static ArrayList<PaymentEntry> lstMode;

    /**
     * Configured denominations from AppSettings. The two arrays below are sized to match and
     * rebuilt by setDenominations.
     */
    public static double[] arDenomination;
    /**
     * Quantity for each denomination, copied by index from AppConstants.
     */
    public static int[] arDenominationQuantity;
    /**
     * Value for each denomination, copied by index from AppConstants.
     */
    public static double[] arDenominationValue;
    /**
     * Gates the header select-all action in toggleHeaderCheck. The apply and reset methods lower
     * it while unticking rows and set it back to true when they finish.
     */
    public boolean isSelectAll;
    /**
     * Set when no invoice is ticked or the user picks on account. While set, payments are not
     * spread over invoices, row taps cannot tick, and getTotalBalance sums every row.
     */
    public static boolean isOnAccountPayment;
    /**
     * Set for collection mode 1 or when the user picks FIFO. It routes returned payments to
     * applyFifoPayments and makes getTotalBalance sum every row.
     */
    public static boolean isFifoPayment;
    public ListView lvCustomerInvoices;
    /**
     * List the current adapter shows. Each refreshList repoints it through the adapter
     * constructor, and the keypad methods index it by row position.
     */
    public ArrayList<Invoice> displayedInvoices = new ArrayList<>();
    /**
     * Every loaded document. Totals, tick counts and printing always read this list, whatever the
     * search shows.
     */
    public static ArrayList<Invoice> lstCustomerInvoices;
    /**
     * Replaced by every refreshList call, so only the latest adapter gets notifyDataSetChanged.
     */
    public InvoiceListViewAdapter invAdapter;
    /**
     * Set by the keypad arrows, then read and cleared by refreshAfterSelection.
     */
    public boolean scrollDown = false, scrollUp = false;
    /**
     * Select-all state of the header. The icon of menu item 131 is switched together with it to
     * show the state.
     */
    public boolean bHdrSelectAll = false;

    /* Starts an MMT collection. */
    public void onMmtClicked() {
        try {
            // Any mode value other than 1 or 2 opens the MMT screen, so 3 selects MMT.
            startPaymentMode(3);
        } catch (Exception e) {
            ErrorLogger.e("btnMMT", e, getClass().getSimpleName());
        }
    }

    /* Starts a cash collection. */
    public void onCashClicked() {
        try {
            startPaymentMode(1);
        } catch (Exception e) {
            ErrorLogger.e("btncash", e, getClass().getSimpleName());
        }
    }

    /* Starts a cheque collection. */
    public void onChequeClicked() {
        try {
            startPaymentMode(2);
        } catch (Exception e) {
            ErrorLogger.e("btncheque", e, getClass().getSimpleName());
        }
    }

    /**
     * The text is stored first because FilterData reads strSearch rather than taking a parameter.
     */
    @Override
    public void onSearchTextChanged(String strText) {
        this.strSearch = strText;
        FilterData();
        AppUtils.onSearch(this, strText);
    }

    /**
     * Cancelling leaves the same way as a confirmed back press, clearing the static lists.
     */
    @Override
    public void onCancel() { exitCollections(); }

    /**
     * Needs at least one payment entry; with none it only shows a toast. OK opens
     * CollectionSummaryV1 with request code 3, and an OK result from it makes onActivityResult
     * finish this screen.
     */
    public void confirmAndShowSummary() {
        try {
            if (lstMode.size() == 0) {
                ToastMessage.create(Collections.this, getString(R.string.Msg_No_Collection_entry), ToastMessage.longDuration).show();
            } else {
                AlertDialog.Builder clickActionBuilder = new AlertDialog.Builder(Collections.this);
                clickActionBuilder.setTitle(getString(R.string.LblText_Exit));
                clickActionBuilder.setMessage(getString(R.string.Msg_DoUWantToContinue))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                // The positive button is disabled before the summary starts, so a
                                // second tap while the dialog closes cannot start it twice.
                                ErrorLogger.i("Do you want to continue - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                Intent i = new Intent(Collections.this, CollectionSummaryV1.class);
                                // Tells the summary screen it was not opened from the collection
                                // flow flag path that uses true.
                                i.putExtra(CollectionSummaryV1.EXTRA_FROM_COLLECTION, false);
                                startActivityForResult(i, 3);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ErrorLogger.i("Do you want to continue - No clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                                dialog.dismiss();
                            }
                        });

                // The dialog cannot be cancelled from outside, so only its two buttons close it.
                AlertDialog clickAction = clickActionBuilder.create();
                clickAction.show();
            }
        } catch (Exception e) {
            ErrorLogger.e("btnAdd", e, getClass().getSimpleName());
        }
    }

    /**
     * Acts only in collection mode 0 while isSelectAll holds, and when not on account. It flips
     * bHdrSelectAll with its icon, applies the state to the shown rows, then rebuilds the adapter
     * over the filtered list, or the full list when there is no filter.
     */
    public final void toggleHeaderCheck() {
        if (isOnAccountPayment) {
            ToastMessage.create(this, getString(R.string.Msg_OnAccount), ToastMessage.longDuration).show();
        } else if (RouteInfo.getCollectionMode() == 0 && isSelectAll) {
            if (bHdrSelectAll) {
                bHdrSelectAll = false;
                headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
            } else {
                bHdrSelectAll = true;
                headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all_done);

            }
            // When unticking with payment entries this opens a dialog and returns at once. The
            // rebuild below therefore shows unchanged rows, and the Yes handler rebuilds again
            // after the reset.
            setCheckBoxOnHeaderClick(bHdrSelectAll);
            refreshList(ResultData.size() > 0 ? ResultData : lstCustomerInvoices);
        }
    }



    /**
     * The static lists are dropped before finish, so any later reader sees null until initViews
     * runs again in a new instance.
     */
    public final void exitCollections() {
        lstCustomerInvoices = null;
        lstMode = null;
        finish();
        AppUtils.onActivityFinish(this);
    }

    /**
     * Rebuilds the footer every time: cash (id 1) and print (id 2) always, cheque (id 3) only when
     * the customer's cheque mode is non-zero, MMT (id 4) when mmtCollection is 1. The ids must
     * match the cases in onToolbarItemSelected.
     */
    @Override
    public void prepareToolbarFooterOptionsMenu(Menu m) {
        try {
            m.clear();
            m.add(1, 1, 0, R.string.TitleText_CashCollection);
            m.add(1, 2, 1, R.string.TitleText_Print);

            m.findItem(1).setIcon(R.drawable.action_cash);
            m.findItem(2).setIcon(R.drawable.action_print);

            // MMT is added in either branch, with the same id and order, so it appears after
            // cheque when cheque is shown.
            if(CustomerInfo.getChequeMode() != 0){
                m.add(1, 3, 2, R.string.TitleText_ChequeCollection);
                m.findItem(3).setIcon(R.drawable.action_cheque);
               if(AppConfig.mmtCollection == 1) {
                   m.add(1, 4, 3, R.string.TitleText_MMTCollection);
                   m.findItem(4).setIcon(R.drawable.action_cash);
               }
           } else if(AppConfig.mmtCollection == 1) {
               m.add(1, 4, 3, R.string.TitleText_MMTCollection);
               m.findItem(4).setIcon(R.drawable.action_cash);
            }

        } catch (Exception e) {
            ErrorLogger.e("prepareToolbarFooterOptionsMenu", e, getClass().getSimpleName());
        }
    }

    /**
     * Returns true for handled ids. Unknown ids return false so the caller can handle them.
     */
    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                onCashClicked();
                break;
            case 2:
                printInvoices();
                break;
            case 3:
                if(CustomerInfo.getChequeMode() != 0) {
                    onChequeClicked();
                    break;
                }
                // without cheque collection this item starts an MMT collection
            case 4:
                onMmtClicked();
                break;
            case 131:
                toggleHeaderCheck();
                break;
            default:
                // item_next is a resource id rather than a fixed number, so it cannot be a case
                // label here and is checked in default.
                if (item.getItemId() == R.id.item_next) {
                    confirmAndShowSummary();
                    break;
                }
                return false;
        }
        return true;
    }

    /**
     * Always prints the full list, not the search result. Each invoice becomes a map whose keys,
     * including InvocieNo as spelled, become the JSON field names that the printer receives.
     */
    public final void printInvoices() {
        ArrayList<HashMap<String, String>> invoiceList = new ArrayList<>();
        try {
            for (Invoice invoice : lstCustomerInvoices) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Amount", String.valueOf(invoice.getTotalAmount()));
                map.put("Balance", String.valueOf(invoice.getBalance()));
                map.put("InvoicePrefix", AppUtils.normalizeText(invoice.getInvoicePrefix()));
                map.put("InvocieNo", String.valueOf(invoice.getInvoiceNumber()));
                map.put("Date", String.valueOf(invoice.getDate()));
                invoiceList.add(map);
            }
        } catch (Exception e) {
            ErrorLogger.e("btnPrint", e, getClass().getSimpleName());
        }

        ReportJsonWriter jsonWriter = new ReportJsonWriter();
        String receiptData = jsonWriter.write(invoiceList);
        // ZebraLabelPrinter is used for printer types 7 and 10 and for every other client code.
        // Only the one client code compared here, with another printer type, goes through
        // BluetoothPrinterConnector in the background.
        if( RouteInfo.getPrinterType() == 7 || RouteInfo.getPrinterType() == 10 || !AppSettings.getClientCode().equalsIgnoreCase("ABBAR")) {
            new ZebraLabelPrinter(this).printLabel(receiptData, "", "");
        } else {
            BluetoothPrinterConnector printer = new BluetoothPrinterConnector(this);
            printer.sendInBackground(receiptData, "");
        }



    }

    /**
     * Order matters: initViews creates the lists, finds the views and opens the cursor that
     * loadInvoiceData reads, and the footer labels need the loaded list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When AppUtils says the activity should not run, it finishes before any layout is
            // set.
            if (AppUtils.shouldFinish(this)) {
                finish();
                return;
            }
            setContentView(R.layout.collectionsv1);
            // 131 in the header items is the select-all action that toggleHeaderCheck handles.
            setupToolbars(true, true, true, true, true, new int[]{103, R.id.item_next}, new int[]{131, 102}, getString(R.string.LblText_Collection));
            initViews();
            loadInvoiceData();
            // Sets the inherited keypad maxLength to 10 before any row can be edited.
            maxLength = 10;
            // Right after loading, no row is ticked and neither flag is set, so getTotalBalance
            // sums only ticked rows and the label shows 0.
            tvTotalBalance.setText(getString(R.string.LblText_Bal) + " : " + AppUtils.formatAmount(getTotalBalance()));
            tvTotalPaid.setText(getString(R.string.LblText_Paid));
            tvTotalPaid.append(": 0");
            // In collection mode 2 a tap opens the keypad for that row. In the other modes a tap
            // ticks or unticks the row, unless on account or the mode blocks manual ticking.
            lvCustomerInvoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (RouteInfo.getCollectionMode() == 2) {
                        // The keypad replaces the footer while editing; the back key in onKeyDown
                        // swaps them back.
                        keypadLayout.setVisibility(View.VISIBLE);
                        footerLayout.setVisibility(View.GONE);


                        if (iTextChanged != -1) {  // commit the previously edited row
                            Invoice editedInvoice = displayedInvoices.get(iTextChanged);
                            setBalCalculation(editedInvoice);
                        }

                        // Clears the keypad display so the new row starts from 0 rather than the
                        // previous row's amount.
                        setKeypadText("0");

                        // Both indexes point at the new row, so the OK key, the arrows and back
                        // all commit this row's amount later.
                        iRowClick = position;
                        iTextChanged = position;

                        // marks the newly selected row for editing
                        displayedInvoices.get(position).setRowState(1);
                        // Rebuilds the adapter so getView bolds and highlights the new row, then
                        // scrolls it to the top.
                        refreshAfterSelection(position);
                    } else {
                        // Manual ticks are always allowed only with on-account option 0 in mode 0.
                        // Otherwise, being on account or any mode other than 0 forces the row
                        // unticked. For example, mode 1 unticks the row and shows the FIFO toast.
                        boolean tickAlwaysAllowed = RouteInfo.getOnAccountOption() == 0 && RouteInfo.getCollectionMode() == 0;
                        if (!tickAlwaysAllowed && (isOnAccountPayment || RouteInfo.getCollectionMode() != 0)) {
                            setCheckBoxData(position, false, null);

                            if (isOnAccountPayment) {
                                ToastMessage.create(Collections.this, getString(R.string.Msg_OnAccount), ToastMessage.longDuration).show();
                            } else if (RouteInfo.getCollectionMode() == 1) {
                                ToastMessage.create(Collections.this, getString(R.string.Msg_FIFO), ToastMessage.longDuration).show();
                            }
                            return;
                        }

                        // The position refers to whichever list the adapter shows, so the filtered
                        // list is used while a search has results.
                        Invoice invoice = ResultData.size() > 0 ? ResultData.get(position) : lstCustomerInvoices.get(position);
                        if (!invoice.isSelected()) {
                            setCheckBoxData(position, true, null);
                        } else {
                            // Unticking goes through onCheckboxClick, which asks before dropping
                            // payment entries.
                            onCheckboxClick(false, position);
                        }
                    }

                    // Redraws the tick images; setCheckBoxData changes only the data.
                    invAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, getClass().getSimpleName());
        }
    }

    /**
     * Static flags and lists outlive any one screen, so they are reset here before loading. The
     * select-all item 131 is shown only in collection mode 0. The invoice filter is set before
     * getInvoices because the query reads that static filter.
     */
    public final void initViews() {
        try {
            isFifoPayment = false;
            isOnAccountPayment = false;
            isSelectAll = true;

            lstCustomerInvoices = new ArrayList<>();
            lstMode = new ArrayList<>();
            ResultData = new ArrayList<>();

            tvTotalBalance = (TextView) findViewById(R.id.tvBalance);
            tvTotalPaid = (TextView) findViewById(R.id.tvPaidFooter);
            // The keypad stays hidden until a row is tapped in mode 2.
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            if(RouteInfo.getCollectionMode() == 0)
                headerToolbar.getMenu().findItem(131).setVisible(true);
            else
                headerToolbar.getMenu().findItem(131).setVisible(false);
            lvCustomerInvoices = (ListView) findViewById(R.id.list);

            InvoiceDatabase invoiceDb = new InvoiceDatabase(this);
            InvoiceDatabase.setInvoiceFilter(InvoiceDatabase.InvoiceFilter.AllInvoices);
            cursor =  invoiceDb.getInvoices();
            setDenominations();
        } catch (Exception e) {
            ErrorLogger.e("initialize", e, getClass().getSimpleName());
        }
    }

    /* Copies the configured denominations into the static denomination arrays. */
    public final void setDenominations() {
        // The loop reads AppConstants.denominationQuantities and denominationValues by the same
        // index. Both must be at least as long as the configured denominations; a shorter one
        // throws inside the loop and the exception is only logged.
        try {
            arDenomination = AppSettings.getDenominations();
            arDenominationQuantity = new int[arDenomination.length];
            arDenominationValue = new double[arDenomination.length];
            for (int i = 0; i < arDenomination.length; i++) {
                arDenominationQuantity[i] = AppConstants.denominationQuantities[i];
                arDenominationValue[i] = AppConstants.denominationValues[i];
            }
        } catch (Exception e) {
            ErrorLogger.e("setDenomination", e, getClass().getSimpleName());
        }
    }

    /* Reads the invoices from the cursor into the invoice list and shows them. */
    public final void loadInvoiceData() {
        // Clearing first lets a reload replace the list instead of appending. Each required column
        // must exist, because a missing one makes getColumnIndex return -1 and the read throws;
        // that stops the load and is only logged.
        try {
            lstCustomerInvoices.clear();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Invoice invoiceInfo = new Invoice();
                        invoiceInfo.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                        invoiceInfo.setInvoiceNumber(cursor.getInt(cursor.getColumnIndex("InvoiceNumber")));
                        invoiceInfo.setPrefix(cursor.getString(cursor.getColumnIndex("InvoicePrefix")));
                        invoiceInfo.setDate(cursor.getString(cursor.getColumnIndex("InvoiceDate")));
                        invoiceInfo.setTotalAmount(cursor.getDouble(cursor.getColumnIndex("TotalInvoiceAmount")));
                        // Balance and open balance both start from BalanceAmount. Balance then
                        // changes with payments, while openBalance stays as the limit and starting
                        // point for typed amounts.
                        invoiceInfo.setBalance(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        invoiceInfo.setOpenBalance(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        invoiceInfo.setPaidTotal(cursor.getDouble(cursor.getColumnIndex("PaidAmount")));
                        invoiceInfo.setPaidAmount(cursor.getDouble(cursor.getColumnIndex("PaidAmount")));
                        invoiceInfo.setPreviousPaid(cursor.getDouble(cursor.getColumnIndex("AlreadyPaid")));
                        invoiceInfo.setAmountPaid(cursor.getDouble(cursor.getColumnIndex("AmountPaid")));
                        invoiceInfo.setSapNo(cursor.getString(cursor.getColumnIndex("SAPNo")));
                        invoiceInfo.setDivisionId(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                        invoiceInfo.setLoyaltyPoints(cursor.getInt(cursor.getColumnIndex("LoyaltyPoints")));
                        // AmountBal becomes the allocated amount that payments are spread against
                        // and that every reset restores as the balance.
                        invoiceInfo.setAllocatedAmount(cursor.getDouble(cursor.getColumnIndex("AmountBal")));

                        // Each row starts with a collection text of 0, no typed payment, and
                        // rowState 0. getView uses rowState as the typeface style, so 0 is normal
                        // and 1 is bold.
                        invoiceInfo.setAmountText("0");
                        invoiceInfo.setPaymentAmount(0);
                        invoiceInfo.setRowState(0);
                        // DueDate is optional. A missing column gives an empty string, which
                        // getView shows as an empty due date.
                        int iDueDateIx = cursor.getColumnIndex("DueDate");
                        if (iDueDateIx != -1) {
                            invoiceInfo.setDueDate(cursor.getString(iDueDateIx));
                        } else
                            invoiceInfo.setDueDate("");

                        // DocumentType is optional. Codes 0 and 2 are both labelled as invoices,
                        // and unknown codes get an empty name. Without the column the type stays 0
                        // and the name stays null.
                        int iDocTypeIx = cursor.getColumnIndex("DocumentType");
                        if (iDocTypeIx != -1) {
                            int iDocumentTypeId = cursor.getInt(iDocTypeIx);
                            invoiceInfo.setDocumentType(iDocumentTypeId);
                            if (iDocumentTypeId == 1)
                                invoiceInfo.setTypeName(getString(R.string.LblText_DocType_Payment));
                            else if (iDocumentTypeId == 2 || iDocumentTypeId == 0)
                                invoiceInfo.setTypeName(getString(R.string.LblText_DocType_Invoice));
                            else if (iDocumentTypeId == 3)
                                invoiceInfo.setTypeName(getString(R.string.LblText_DocType_SalesReturn));
                            else if (iDocumentTypeId == 5)
                                invoiceInfo.setTypeName(getString(R.string.LblText_DocType_CreditNotes));
                            else if (iDocumentTypeId == 4)
                                invoiceInfo.setTypeName(getString(R.string.LblText_DocType_DebitNotes));
                            else
                                invoiceInfo.setTypeName("");
                        }

                        invoiceInfo.setSelected(false);
                        lstCustomerInvoices.add(invoiceInfo);
                    } while (cursor.moveToNext());
                }
                // Closed after reading, so the cursor cannot be read again.
                cursor.close();
            }
            // The first display always shows the full list, since no search has run yet.
            refreshList(lstCustomerInvoices);
        } catch (Exception e) {
            ErrorLogger.e("loadInvoiceData", e, getClass().getSimpleName());
        }
    }

    /* Spreads the entered payments over the selected invoices. */
    public final void applyPaymentsToInvoices() {
        try {
            // Outside mode 2, the amounts of all payment entries are summed and shown as paid.
            // Unless on account, that total is then spread over the ticked rows in list order.
            // Each ticked row takes the smaller of its allocated amount and what is left.
            if (RouteInfo.getCollectionMode() != 2) {
                double dTotalPaidFooter = 0;
                double dAmountEntered = 0;
                for (int i = 0; i < lstMode.size(); i++) {
                    PaymentEntry paymentEntry = lstMode.get(i);
                    String amountPaidText = AppUtils.normalizeText(String.valueOf(paymentEntry.getAmountPaid()));
                    if (!amountPaidText.equals("")) {
                        dTotalPaidFooter = dTotalPaidFooter + paymentEntry.getAmountPaid();
                        int paymentMethod = paymentEntry.getPaymentMode();

                        double amountReceived = paymentEntry.getAmountPaid();
                    }
                }
                // The paid label is set before the on-account return, so on account still shows
                // the collected total.
                if (isOnAccountPayment) {
                    tvTotalPaid.setText(getString(R.string.LblText__OnAccount_Paid) + " : " + AppUtils.formatAmount(dTotalPaidFooter));
                } else
                    tvTotalPaid.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(dTotalPaidFooter));

                // an on-account payment is not applied to the invoices
                if (isOnAccountPayment) {
                    return;
                }
                // Example: 150 collected, ticked rows allocated 100 and 80. The first gets 100
                // with balance 0, leaving 50. The second gets 50 with balance 30, leaving 0. A
                // third ticked row finds nothing left and is reset and unticked.
                if (ResultData.size() > 0) {
                    for (int i = 0; i < ResultData.size(); i++) {
                        Invoice data = ResultData.get(i);
                        boolean isSelected  = data.isSelected();
                        if(isSelected && dTotalPaidFooter > 0)
                        {
                            double dBalance = data.getAllocatedAmount();
                            if(dBalance <= dTotalPaidFooter){
                                dAmountEntered = dBalance;
                                dTotalPaidFooter = dTotalPaidFooter - dAmountEntered;
                                dBalance = 0;
                            } else {
                                dAmountEntered = dTotalPaidFooter;
                                dBalance = dBalance - dAmountEntered;
                                dTotalPaidFooter = 0;
                            }
                            // Amounts are rounded to the currency's decimal places before being
                            // stored and shown.
                            ResultData.get(i).setBalance(AppUtils.roundAmount(dBalance, CurrencySettings.getDecimalPlaces()));
                            ResultData.get(i).setAmountText(AppUtils.toAmountText(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces())));
                            if(data.getPreviousPaid() != 0) {
                                ResultData.get(i).setPaidTotal(data.getPreviousPaid() + dAmountEntered);

                            } else {
                                ResultData.get(i).setPaidTotal(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces()));
                            }
                            ResultData.get(i).setAmountPaid(dAmountEntered);

                            // Copies the result to the same invoice in the full list, matched by
                            // number and prefix. The break stops at the first match.
                            for (int j = 0; j < lstCustomerInvoices.size(); j++) {
                                if (ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix())) {
                                    lstCustomerInvoices.get(j).setBalance(AppUtils.roundAmount(dBalance, CurrencySettings.getDecimalPlaces()));
                                    lstCustomerInvoices.get(j).setAmountText(AppUtils.toAmountText(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces())));
                                    if(data.getPreviousPaid() != 0) {
                                        lstCustomerInvoices.get(j).setPaidTotal(data.getPreviousPaid() + dAmountEntered);

                                    } else {
                                        lstCustomerInvoices.get(j).setPaidTotal(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces()));
                                    }
                                    lstCustomerInvoices.get(j).setAmountPaid(dAmountEntered);
                                    break;
                                }
                            }
                        } else if(isSelected && dTotalPaidFooter == 0) {
                            ResultData.get(i).setBalance(data.getAllocatedAmount());
                            ResultData.get(i).setAmountPaid(0);
                            ResultData.get(i).setPaidTotal(data.getPreviousPaid());
                            ResultData.get(i).setAmountText(AppUtils.toAmountText(0));
                            ResultData.get(i).setSelected(false);
                            bHdrSelectAll = false;
                            headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                            // This copy has no break, so every full-list entry with the same
                            // number and prefix is reset.
                            for(int j=0; j<lstCustomerInvoices.size(); j++){
                                if(ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix())){
                                    lstCustomerInvoices.get(j).setBalance(data.getAllocatedAmount());
                                    lstCustomerInvoices.get(j).setAmountPaid(0);
                                    lstCustomerInvoices.get(j).setAmountText(AppUtils.toAmountText(0));
                                    lstCustomerInvoices.get(j).setPaidTotal(data.getPreviousPaid());
                                    lstCustomerInvoices.get(j).setSelected(false);

                                }
                            }
                        }

                    }
                } else {
                    for (int i = 0; i < lstCustomerInvoices.size(); i++) {
                        Invoice data = lstCustomerInvoices.get(i);
                        boolean isSelected  = data.isSelected();
                        if(isSelected && dTotalPaidFooter > 0)
                        {
                            double dBalance = data.getAllocatedAmount();
                            if(dBalance <= dTotalPaidFooter){
                                dAmountEntered = dBalance;
                                dTotalPaidFooter = dTotalPaidFooter - dAmountEntered;
                                dBalance = 0;
                            } else {
                                dAmountEntered = dTotalPaidFooter;
                                dBalance = dBalance - dAmountEntered;
                                dTotalPaidFooter = 0;
                            }
                            lstCustomerInvoices.get(i).setBalance(AppUtils.roundAmount(dBalance, CurrencySettings.getDecimalPlaces()));
                            lstCustomerInvoices.get(i).setAmountText(AppUtils.toAmountText(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces())));
                            if(data.getPreviousPaid() != 0) {
                                lstCustomerInvoices.get(i).setPaidTotal(data.getPreviousPaid() + dAmountEntered);

                            } else {
                                lstCustomerInvoices.get(i).setPaidTotal(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces()));
                            }
                            lstCustomerInvoices.get(i).setAmountPaid(dAmountEntered);
                        } else if(isSelected && dTotalPaidFooter == 0) {
                            lstCustomerInvoices.get(i).setBalance(data.getAllocatedAmount());
                            lstCustomerInvoices.get(i).setAmountPaid(0);
                            lstCustomerInvoices.get(i).setPaidTotal(data.getPreviousPaid());
                            lstCustomerInvoices.get(i).setAmountText(AppUtils.toAmountText(0));
                            lstCustomerInvoices.get(i).setSelected(false);
                            isSelectAll = false;
                            bHdrSelectAll = false;
                            headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        }
                    }
                }
                // The method ends with isSelectAll true, so the header toggle stays available
                // after this branch.
                isSelectAll = true;
                // getTotalBalance sums only ticked rows here unless a flag is set. Rows unticked
                // above therefore drop out of the balance.
                tvTotalBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getTotalBalance()));
            } else {
                // In mode 2 nothing is spread; totals come from typed amounts. Example: ticked
                // rows allocated 200 and 50 with typed 120 and 50 give paid 170 and balance 80.
                double dPaid = AppUtils.roundTo(getTotalPaid(), CurrencySettings.getDecimalPlaces());
                double dChecked = AppUtils.roundTo(getCheckedBalance(), CurrencySettings.getDecimalPlaces());
                tvTotalPaid.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(getTotalPaid()));
                tvTotalBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(dChecked - dPaid));
            }
        } catch (Exception e) {
            ErrorLogger.e("applyCollectionsOnInvoices", e, getClass().getSimpleName());
        }
    }

    /* Spreads the entered payments over the invoices in list order (FIFO). */
    public final void applyFifoPayments() {
        try {
            // Runs the spreading only when the mode is neither 0 nor 2. Unlike
            // applyPaymentsToInvoices, ticks are ignored: every row, in list order, takes the
            // smaller of its allocated amount and what remains, and the on-account flag does not
            // stop the spreading.
            if (RouteInfo.getCollectionMode() != 0 && RouteInfo.getCollectionMode() != 2) {
                double dTotalPaidFooter = 0;
                double dAmountEntered = 0;
                for (int i = 0; i < lstMode.size(); i++) {
                    PaymentEntry paymentEntry = lstMode.get(i);
                    String amountPaidText = AppUtils.normalizeText(String.valueOf(paymentEntry.getAmountPaid()));
                    if (!amountPaidText.equals("")) {
                        dTotalPaidFooter = dTotalPaidFooter + paymentEntry.getAmountPaid();
                        int paymentMethod = paymentEntry.getPaymentMode();
                        double amountReceived = paymentEntry.getAmountPaid();
                    }
                }
                if (isOnAccountPayment) {
                    tvTotalPaid.setText(getString(R.string.LblText__OnAccount_Paid) + " : " + AppUtils.formatAmount(dTotalPaidFooter));
                } else
                    tvTotalPaid.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(dTotalPaidFooter));

                // Example: 100 collected, rows allocated 60, 70 and 40. The first takes 60 with
                // balance 0. The second takes 40 with balance 30. The third finds nothing left and
                // is reset and unticked.
                if (ResultData.size() > 0) {
                    for (int i = 0; i < ResultData.size(); i++) {
                        Invoice  data= ResultData.get(i);
                        if(dTotalPaidFooter > 0)
                        {
                            double dBalance = data.getAllocatedAmount();
                            if(dBalance <= dTotalPaidFooter){
                                dAmountEntered = dBalance;
                                dTotalPaidFooter = dTotalPaidFooter - dAmountEntered;
                                dBalance = 0;
                            } else {
                                dAmountEntered = dTotalPaidFooter;
                                dBalance = dBalance - dAmountEntered;
                                dTotalPaidFooter = 0;
                            }
                            // Paid rows keep their tick state; only rows that get nothing are
                            // explicitly unticked.
                            ResultData.get(i).setBalance(AppUtils.roundAmount(dBalance, CurrencySettings.getDecimalPlaces()));
                            ResultData.get(i).setAmountText(AppUtils.toAmountText(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces())));
                            if(data.getPreviousPaid() != 0) {
                                ResultData.get(i).setPaidTotal(data.getPreviousPaid() + dAmountEntered);

                            } else {
                                ResultData.get(i).setPaidTotal(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces()));
                            }
                            ResultData.get(i).setAmountPaid(dAmountEntered);

                            // Copies the row's result to the matching full-list invoice. The break
                            // stops at the first match on number and prefix.
                            for (int j = 0; j < lstCustomerInvoices.size(); j++) {
                                if (ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix())) {
                                    lstCustomerInvoices.get(j).setBalance(AppUtils.roundAmount(dBalance, CurrencySettings.getDecimalPlaces()));
                                    lstCustomerInvoices.get(j).setAmountText(AppUtils.toAmountText(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces())));
                                    if(data.getPreviousPaid() != 0) {
                                        lstCustomerInvoices.get(j).setPaidTotal(data.getPreviousPaid() + dAmountEntered);
                                    } else {
                                        lstCustomerInvoices.get(j).setPaidTotal(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces()));
                                    }
                                    lstCustomerInvoices.get(j).setAmountPaid(dAmountEntered);
                                    break;
                                }
                            }
                        } else if(dTotalPaidFooter == 0) {
                            ResultData.get(i).setBalance(data.getAllocatedAmount());
                            ResultData.get(i).setAmountPaid(0);
                            ResultData.get(i).setAmountText(AppUtils.toAmountText(0));
                            ResultData.get(i).setPaidTotal(data.getPreviousPaid());
                            ResultData.get(i).setSelected(false);
                            isSelectAll = false;
                            bHdrSelectAll = false;
                            headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                            for(int j=0; j<lstCustomerInvoices.size(); j++){
                                if(ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix())){
                                    lstCustomerInvoices.get(j).setBalance(data.getAllocatedAmount());
                                    lstCustomerInvoices.get(j).setAmountPaid(0);
                                    lstCustomerInvoices.get(j).setAmountText(AppUtils.toAmountText(0));
                                    lstCustomerInvoices.get(j).setPaidTotal(data.getPreviousPaid());
                                    lstCustomerInvoices.get(j).setSelected(false);

                                }
                            }
                        }

                    }
                }else {
                    for (int i = 0; i < lstCustomerInvoices.size(); i++) {
                        Invoice data = lstCustomerInvoices.get(i);
                        if(dTotalPaidFooter > 0)
                        {
                            double dBalance = data.getAllocatedAmount();
                            if(dBalance <= dTotalPaidFooter){
                                dAmountEntered = dBalance;
                                dTotalPaidFooter = dTotalPaidFooter - dAmountEntered;
                                dBalance = 0;
                            } else {
                                dAmountEntered = dTotalPaidFooter;
                                dBalance = dBalance - dAmountEntered;
                                dTotalPaidFooter = 0;
                            }
                            lstCustomerInvoices.get(i).setBalance(AppUtils.roundAmount(dBalance, CurrencySettings.getDecimalPlaces()));
                            lstCustomerInvoices.get(i).setAmountText(AppUtils.toAmountText(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces())));
                            if(data.getPreviousPaid() != 0) {
                                lstCustomerInvoices.get(i).setPaidTotal(data.getPreviousPaid() + dAmountEntered);

                            } else {
                                lstCustomerInvoices.get(i).setPaidTotal(AppUtils.roundAmount(dAmountEntered, CurrencySettings.getDecimalPlaces()));
                            }
                            lstCustomerInvoices.get(i).setAmountPaid(dAmountEntered);
                        } else if(dTotalPaidFooter == 0) {
                            lstCustomerInvoices.get(i).setBalance(data.getAllocatedAmount());
                            lstCustomerInvoices.get(i).setAmountPaid(0);
                            lstCustomerInvoices.get(i).setAmountText(AppUtils.toAmountText(0));
                            lstCustomerInvoices.get(i).setPaidTotal(data.getPreviousPaid());
                            lstCustomerInvoices.get(i).setSelected(false);
                            isSelectAll = false;
                        }
                    }
                }

                // As in applyPaymentsToInvoices, isSelectAll ends true whatever the loop set.
                isSelectAll = true;
                // In FIFO state getTotalBalance sums every row, so the label shows everything
                // still unpaid.
                tvTotalBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getTotalBalance()));
            } else {
                // In modes 0 and 2 the paid label shows the ticked rows' typed amounts, and the
                // balance label shows the ticked rows' allocated total without subtracting those
                // amounts.
                tvTotalPaid.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(getTotalPaid()));
                tvTotalBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getCheckedBalance()));
            }
        } catch (Exception e) {
            ErrorLogger.e("applyCollectionsOnInvoices", e, getClass().getSimpleName());
        }
    }

    /* Opens the collection screen of the given mode: 1 cash, 2 cheque, otherwise MMT. */
    public final void startPaymentMode(int iModeIx) {
        // In mode 1 with on-account option 1, before either flag is set, the user must choose FIFO
        // or on account. The choice sets the matching flag and then opens the screen. Once a flag
        // is set the question is skipped until onActivityResult clears the flags.
        if (RouteInfo.getCollectionMode() == 1 && RouteInfo.getOnAccountOption() == 1 && !isOnAccountPayment && !isFifoPayment) {
            new AlertDialog.Builder(Collections.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.TitleText_Collections))
                    .setMessage(getString(R.string.Msg_FIFOOrOnAccountPayment))
                    .setPositiveButton(getString(R.string.Msg_FIFO), new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {
                            ErrorLogger.i("Account payment - FIFO clicked", getClass().getSimpleName(), 3, "NAV");
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            isFifoPayment = true;
                            if (iModeIx == 1) {
                                startCashCollection();
                            } else if (iModeIx == 2) {
                                startChequeCollection();
                            } else {
                                startMmtCollection();
                            }
                        }
                    }).setNegativeButton(getString(R.string.Msg_OnAccount), new DebouncedDialogClickListener() {
                @Override
                public void handleDialogClick(DialogInterface dialog, int which) {
                    ErrorLogger.i("Account payment - OnAccount clicked", getClass().getSimpleName(), 3, "NAV");
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                    isOnAccountPayment = true;
                    if (iModeIx == 1) {
                        startCashCollection();
                    } else if (iModeIx == 2) {
                        startChequeCollection();
                    } else {
                        startMmtCollection();
                    }
                }
            }).show();
        } else {
            // Without the question, mode 1 still always becomes FIFO before the screen opens.
            if(RouteInfo.getCollectionMode() == 1)
                isFifoPayment = true;
            if (iModeIx == 1) {
                startCashCollection();
            } else if (iModeIx == 2) {
                startChequeCollection();
            } else {
                startMmtCollection();
            }
        }
    }

    /* Opens the CashCollection screen. */
    public final void startCashCollection() {

        // Checks for an existing entry with payment mode 2 before opening the cash screen. With
        // single-payment mode on, a match only shows a toast.
        if (!hasModeConflict(2))
        {
            // In modes 0 and 2 the pending keypad row is dropped, so a later arrow or back press
            // does not commit it. The payment is on account exactly when no row of the full list
            // is ticked.
            if (RouteInfo.getCollectionMode() == 0 || RouteInfo.getCollectionMode() == 2) {
                iTextChanged = -1;
                // with no invoice ticked the payment goes on account
                isOnAccountPayment = countCheckedInvoices() <= 0;
            }

            if (isOnAccountPayment && RouteInfo.getOnAccountOption() == 1) {
                ToastMessage.create(Collections.this, getString(R.string.Msg_OnAccount), ToastMessage.longDuration).show();
            }

            Intent i = new Intent(Collections.this, CashCollection.class);
            // The screen opens unless the payment is on account and the on-account option is not
            // 1. Example: option 0, mode 0, nothing ticked gives on account, so the screen stays
            // closed, a select-invoice toast shows, and the flag is cleared.
            if ((RouteInfo.getOnAccountOption() == 1 && isOnAccountPayment) || !isOnAccountPayment) {
                // Sends the balance per getTotalBalance, the ticked rows' typed amounts and their
                // allocated total. Request code 1 makes onActivityResult spread the result.
                i.putExtra("TotalBalanceAmount", getTotalBalance());
                i.putExtra("TotalPaidAmount", getTotalPaid());
                i.putExtra("TotalCheckedAmount", getCheckedBalance());
                i.putExtra("CCDId", ccdId);
                startActivityForResult(i, 1);
            } else {
                if (RouteInfo.getOnAccountOption() == 0) {
                    ToastMessage.create(Collections.this, getString(R.string.Msg_SelectInvoiceForCash), ToastMessage.longDuration).show();
                    isOnAccountPayment = false;
                }
            }
        }
    }

    /* Opens the MMTCollection screen. */
    public final void startMmtCollection() {
        // Same gate as the cash screen, checking payment mode 2 for conflicts.
        if (!hasModeConflict(2))
        {
            if (RouteInfo.getCollectionMode() == 0 || RouteInfo.getCollectionMode() == 2) {
                iTextChanged = -1;
                // with no invoice ticked the payment goes on account
                isOnAccountPayment = countCheckedInvoices() <= 0;
            }

            if (isOnAccountPayment && RouteInfo.getOnAccountOption() == 1) {
                ToastMessage.create(Collections.this, getString(R.string.Msg_OnAccount), ToastMessage.longDuration).show();
            }

            // Unlike the cash screen, only the balance and CCDId are sent. Request code 1 shares
            // the cash result handling.
            Intent i = new Intent(Collections.this, MMTCollection.class);
            if ((RouteInfo.getOnAccountOption() == 1 && isOnAccountPayment) || !isOnAccountPayment) {
                i.putExtra("TotalBalanceAmount", getTotalBalance());
                i.putExtra("CCDId", ccdId);
                startActivityForResult(i, 1);
            } else {
                if (RouteInfo.getOnAccountOption() == 0) {
                    ToastMessage.create(Collections.this, getString(R.string.Msg_SelectInvoiceForCash), ToastMessage.longDuration).show();
                    isOnAccountPayment = false;
                }
            }
        }
    }

    /**
     * Counts ticks in the full list, so ticked rows hidden by a search still count and keep the
     * payment off account.
     */
    public final int countCheckedInvoices() {
        int total = 0;
        for (int j = 0; j < lstCustomerInvoices.size(); j++) {
            if (lstCustomerInvoices.get(j).isSelected()) {
                total++;
            }
        }
        return total;
    }

    /* Opens the ChequeCollection screen. */
    public final void startChequeCollection() {
        // The cheque screen checks payment mode 1 for conflicts and otherwise follows the same
        // on-account gate as cash.
        if (!hasModeConflict(1))
        {
            if (RouteInfo.getCollectionMode() == 0 || RouteInfo.getCollectionMode() == 2) {
                iTextChanged = -1;
                // with no invoice ticked the payment goes on account
                isOnAccountPayment = countCheckedInvoices() <= 0;
            }

            if (isOnAccountPayment && RouteInfo.getOnAccountOption() == 1) {
                ToastMessage.create(Collections.this, getString(R.string.Msg_OnAccount), ToastMessage.longDuration).show();
            }

            Intent i = new Intent(Collections.this, ChequeCollection.class);
            if ((RouteInfo.getOnAccountOption() == 1 && isOnAccountPayment) || !isOnAccountPayment) {
                // Opens the cheque screen in edit state 0 with the same totals as cash. Request
                // code 2 gets its own branch in onActivityResult.
                i.putExtra("ChequeEditState", 0);
                i.putExtra("TotalBalanceAmount", getTotalBalance());
                i.putExtra("TotalPaidAmount", getTotalPaid());
                i.putExtra("TotalCheckedAmount", getCheckedBalance());
                startActivityForResult(i, 2);
            } else {
                if (RouteInfo.getOnAccountOption() == 0) {
                    ToastMessage.create(Collections.this, getString(R.string.Msg_SelectInvoiceForChq), ToastMessage.longDuration).show();
                    isOnAccountPayment = false;
                }
            }
        }
    }

    /* Returns true (and warns) when only one entry per mode is allowed and the mode is already used. */
    public final boolean hasModeConflict(int iMode) {
        // Only matters when singlePaymentMode is 1; otherwise no conflict is reported. The loop
        // does not stop at a match, so the toast is shown once for each matching entry.
        boolean bConflict = false;
        if (AppConfig.singlePaymentMode == 1) {
            for (int i = 0; i < lstMode.size(); i++) {
                PaymentEntry paymentEntry = lstMode.get(i);
                int paymentMode = paymentEntry.getPaymentMode();
                if (paymentMode == iMode) {
                    bConflict = true;
                    ToastMessage.create(Collections.this, getString(R.string.Msg_OneModeOfPayment), ToastMessage.longDuration).show();
                }
            }
        }
        return bConflict;
    }

    /**
     * Runs AppUtils resume handling after the platform's own onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.onActivityResume(this);
    }

    /**
     * The app hook runs before super.onDestroy, while the activity is still intact.
     */
    @Override
    public void onDestroy() {
        AppUtils.onActivityDestroy(this, "Collections - onDestroy");
        super.onDestroy();
    }

    /**
     * Requests 1 (cash and MMT) and 2 (cheque) spread the payments on OK and rebuild the list. The
     * flags are then cleared unless some entry is only partly paid. Request 3 with OK closes this
     * screen. Any other result, such as a cancel, also clears the flags unless something is partly
     * paid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // In FIFO the new total is spread over the list in order,
            // otherwise over the ticked invoices.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                if(isFifoPayment) {
                    applyFifoPayments();
                } else {
                    applyPaymentsToInvoices();
                }
                refreshList(ResultData.size() > 0 ? ResultData : lstCustomerInvoices);
                // the on-account and FIFO state is kept while a payment is only partly used
                if (!hasPartialPayments()) {
                    isOnAccountPayment = false;
                    isFifoPayment = false;
                }
                // The total-balance label is hidden only while the payment is still on account;
                // otherwise the method returns here.
                if (!isOnAccountPayment) return;
                tvTotalBalance.setVisibility(View.GONE);

            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                if(isFifoPayment) {
                    applyFifoPayments();
                } else {
                    applyPaymentsToInvoices();
                }
                refreshList(ResultData.size() > 0 ? ResultData : lstCustomerInvoices);
                // the on-account and FIFO state is kept while a payment is only partly used
                if (!hasPartialPayments()) {
                    isOnAccountPayment = false;
                    isFifoPayment = false;
                }
                if (!isOnAccountPayment) return;
                tvTotalBalance.setVisibility(View.GONE);
            } else if (requestCode == 3 && resultCode == RESULT_OK) {
                finish();
            } else if (!hasPartialPayments()) {
                isOnAccountPayment = false;
                isFifoPayment = false;
            }
        } catch (Exception e) {
            ErrorLogger.e("onActivityResult", e, getClass().getSimpleName());
        }
    }

    /**
     * True when any entry has a positive paid amount that differs from its due amount. Example:
     * due 100 and paid 40 gives true; paid 100 or paid 0 gives false. The comparison is exact on
     * doubles.
     */
    public final boolean hasPartialPayments() {
        boolean bPartialPayment = false;
        for (int i = 0; i < lstMode.size(); i++) {
            PaymentEntry data = lstMode.get(i);
            if (data.getAmountDue() != data.getAmountPaid() && data.getAmountPaid() > 0)
                bPartialPayment = true;
        }
        return bPartialPayment;
    }

    /* Keeps the invoices whose number or prefix and number match the search text. */
    public final void FilterData() {
        // A row matches when its number equals the text exactly, or when prefix plus number
        // contains the text ignoring case. Example: prefix INV and number 123 give INV123, which
        // contains v12. An empty search leaves ResultData empty and shows the full list; a search
        // with no matches shows an empty list.
        try {
            ResultData.clear();
            if(lstCustomerInvoices == null)
            {
                return;
            }
            try {
                for (int i = 0; i < lstCustomerInvoices.size(); i++) {
                    Invoice data = lstCustomerInvoices.get(i);
                    String _sInvNo;
                    _sInvNo = data.getInvoicePrefix() + data.getInvoiceNumber();
                    if (!strSearch.equals("") && (String.valueOf(data.getInvoiceNumber()).equals(strSearch)
                            || _sInvNo.toUpperCase().contains(strSearch.toString().toUpperCase()))) {
                        ResultData.add(data);
                    }
                }
                refreshList(strSearch.equals("")?lstCustomerInvoices:ResultData);
            }
            catch (Exception e){
                ErrorLogger.e("filterdData", e, getClass().getSimpleName());
            }
        } catch (Exception e) {
            ErrorLogger.e("filteredData", e, getClass().getSimpleName());
        }
    }

    // views of one invoice row
    public class InvoiceRowHolder {
        /**
         * Row views looked up once per inflated row and kept in the row's tag by getView.
         */
        public TextView invoiceNoText;
        public TextView amountText, paidText, balanceText;
        public TextView dateText, typeText, collectionText;
        public LinearLayout rowLayout;
        public ImageView checkImage, typeIcon;
        public TextView dueDateText;
    }

    /**
     * Ticking marks every shown row and copies it to the full list. Unticking with no flag set and
     * payment entries present asks first: Yes clears entries and resets ticked rows, No restores
     * the header tick. Otherwise rows are unticked without changing their amounts.
     */
    public final void setCheckBoxOnHeaderClick(boolean bHdrChecked)
    {
        try {
            if(bHdrChecked)  // ticked
            {
                if(ResultData.size() > 0)  // searched data
                {
                    for (int i = 0; i < ResultData.size(); i++) {
                        ResultData.get(i).setSelected(true);
                        // Copies the tick to the first full-list invoice with the same number and
                        // prefix.
                        for(int j=0; j<lstCustomerInvoices.size(); j++)
                        {
                            if(ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix()))
                            {
                                lstCustomerInvoices.get(j).setSelected(true);
                                break;
                            }
                        }
                    }
                }
                else {
                    for (int i = 0; i < lstCustomerInvoices.size(); i++)
                        lstCustomerInvoices.get(i).setSelected(true);
                }
            }
            else {  // unticked
                if (!isOnAccountPayment && !isFifoPayment) {
                    // with payments entered, ask before resetting them
                    if (lstMode.size() > 0) {
                        new AlertDialog.Builder(Collections.this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.TitleText_Collections))
                                .setMessage(getString(R.string.Msg_DeselectResetData))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        ErrorLogger.i("Reset Data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                        clearPaymentEntryOnHeaderDeselect();
                                        refreshList(ResultData.size() > 0 ? ResultData : lstCustomerInvoices);
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            // keeps the header ticked when the reset is declined
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                ErrorLogger.i("Reset Data - No clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                                headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all_done);
                                bHdrSelectAll = true;
                            }
                        }).show();
                    } else {
                        if (ResultData.size() > 0) {  // searched data
                            for (int i = 0; i < ResultData.size(); i++) {
                                ResultData.get(i).setSelected(false);
                                for(int j=0; j<lstCustomerInvoices.size(); j++)
                                {
                                    if(ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix())){
                                        lstCustomerInvoices.get(j).setSelected(false);
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < lstCustomerInvoices.size(); i++)
                                lstCustomerInvoices.get(i).setSelected(false);
                        }
                    }
                } else {
                    if (ResultData.size() > 0) {  // searched data
                        for (int i = 0; i < ResultData.size(); i++) {
                            ResultData.get(i).setSelected(false);
                            for (int j = 0; j < lstCustomerInvoices.size(); j++) {
                                if (ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix())) {
                                    lstCustomerInvoices.get(j).setSelected(false);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < lstCustomerInvoices.size(); i++)
                            lstCustomerInvoices.get(i).setSelected(false);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("setCheckBoxOnCheckkBoxHeaderClick", e, getClass().getSimpleName());
        }
    }

    /**
     * iProdId is a row position in ResultData while it has entries, otherwise in
     * lstCustomerInvoices. When a search is active the change is copied to the first full-list
     * match.
     */
    public final void setCheckBoxData(int iProdId, boolean isChecked, final CompoundButton buttonView)
    {
        try {
            if(ResultData.size() > 0)
            {
                ResultData.get(iProdId).setSelected(isChecked);
                for(int i=0; i<lstCustomerInvoices.size(); i++)
                {
                    if(ResultData.get(iProdId).getInvoiceNumber() == lstCustomerInvoices.get(i).getInvoiceNumber() && ResultData.get(iProdId).getInvoicePrefix().equals(lstCustomerInvoices.get(i).getInvoicePrefix())){
                        lstCustomerInvoices.get(i).setSelected(isChecked);
                        break;
                    }
                }
            } else {
                lstCustomerInvoices.get(iProdId).setSelected(isChecked);
            }
        }catch (Exception e) {
            ErrorLogger.e("setCheckBoxData", e, getClass().getSimpleName());
        }
    }

    /**
     * When payment entries exist this asks before unticking. Yes drops every entry and resets all
     * ticked invoices, not only this one. No keeps the row ticked, the opposite of isChecked, which
     * the row click passes as false, and keeps the entries. With no entries the row is simply
     * unticked.
     */
    public final void onCheckboxClick(boolean isChecked, int iProdId) {
        try {
           if(lstMode.size() > 0)
            {
                new AlertDialog.Builder(Collections.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.TitleText_Collections))
                        .setMessage(getString(R.string.Msg_DeselectResetData))
                        .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                ErrorLogger.i("Reset data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                clearPaymentEntryOnDeselect(iProdId);
                                refreshList(ResultData.size() > 0 ? ResultData : lstCustomerInvoices);
                            }
                        }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ErrorLogger.i("Reset data - No clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        setCheckBoxData(iProdId, !isChecked, null);
                    }
                }).show();
            } else {
                setCheckBoxData(iProdId, false, null);
            }
        } catch (Exception e) {
            ErrorLogger.e("setOnCheckboxClick", e, getClass().getSimpleName());
        }
    }

    /**
     * Drops every payment entry, rebuilds the denomination arrays from settings, and resets every
     * ticked row, not only the one tapped. Afterwards nothing is ticked, so the balance label
     * shows 0 unless a flag makes getTotalBalance sum every row.
     */
    public final void clearPaymentEntryOnDeselect(int iProdId)
    {
        try {
            lstMode.clear();
            arDenomination=null;
            arDenominationQuantity=null;
            arDenominationValue=null;
            setDenominations();
            clearPaymentEntryForPendingInvoice();
            tvTotalBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getTotalBalance()));
            tvTotalPaid.setText(getString(R.string.LblText_Paid)+" : 0");
        }
        catch (Exception e)
        {
            ErrorLogger.e("clearPaymentEntryOnDeselect", e, getClass().getSimpleName());
        }
    }

    /**
     * Each ticked row gets back its allocated amount as balance and its previous paid, with a zero
     * collection text, and is unticked. The header select-all turns off as soon as one ticked row
     * is found.
     */
    public final void clearPaymentEntryForPendingInvoice()
    {
        try {
            if (ResultData.size() > 0) {
                for (int i = 0; i < ResultData.size(); i++) {
                    if (ResultData.get(i).isSelected()) {
                        isSelectAll = false;
                        bHdrSelectAll = false;
                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        ResultData.get(i).setSelected(false);
                        ResultData.get(i).setBalance(ResultData.get(i).getAllocatedAmount());
                        ResultData.get(i).setPaidTotal(ResultData.get(i).getPreviousPaid());
                        ResultData.get(i).setAmountPaid(0);
                        ResultData.get(i).setAmountText(AppUtils.toAmountText(0));
                        for (int j = 0; j < lstCustomerInvoices.size(); j++) {
                            if (ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix())) {
                                lstCustomerInvoices.get(j).setSelected(false);
                                lstCustomerInvoices.get(j).setBalance(lstCustomerInvoices.get(j).getAllocatedAmount());
                                lstCustomerInvoices.get(j).setPaidTotal(lstCustomerInvoices.get(j).getPreviousPaid());
                                lstCustomerInvoices.get(j).setAmountText(AppUtils.toAmountText(0));
                                lstCustomerInvoices.get(j).setAmountPaid(0);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < lstCustomerInvoices.size(); i++) {
                    Invoice info = lstCustomerInvoices.get(i);
                    if (info.isSelected()) {
                        isSelectAll = false;
                        bHdrSelectAll = false;
                        headerToolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        lstCustomerInvoices.get(i).setSelected(false);
                        lstCustomerInvoices.get(i).setBalance(info.getAllocatedAmount());
                        lstCustomerInvoices.get(i).setPaidTotal(info.getPreviousPaid());
                        lstCustomerInvoices.get(i).setAmountText(AppUtils.toAmountText(0));
                        lstCustomerInvoices.get(i).setAmountPaid(0);
                    }
                }
            }
            // Set back to true even though the loop lowered it, matching the apply methods.
            isSelectAll = true;
        }
        catch (Exception e)
        {
            ErrorLogger.e("clearPaymentEntryForPendingInvoice", e, getClass().getSimpleName());
        }
    }

    /**
     * Used when the header is unticked. It clears entries and resets rows but keeps the
     * denomination arrays, and leaves the header state to the caller.
     */
    public final void clearPaymentEntryOnHeaderDeselect()
    {
        try {
            lstMode.clear();
            clearPaymentEntryOnHeaderChkBox();
            tvTotalBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getTotalBalance()));
            tvTotalPaid.setText(getString(R.string.LblText_Paid)+" : 0");
        }
        catch (Exception e)
        {
            ErrorLogger.e("clearPaymentEntryOnHeaderDeselect", e, getClass().getSimpleName());
        }
    }

    /**
     * Same row reset as clearPaymentEntryForPendingInvoice but without touching isSelectAll or the
     * header icon, which the header toggle has already set.
     */
    public final void clearPaymentEntryOnHeaderChkBox()
    {
        try {
            if (ResultData.size() > 0) {
                for (int i = 0; i < ResultData.size(); i++) {
                    if (ResultData.get(i).isSelected()) {
                        ResultData.get(i).setSelected(false);
                        ResultData.get(i).setBalance(ResultData.get(i).getAllocatedAmount());
                        ResultData.get(i).setPaidTotal(ResultData.get(i).getPreviousPaid());
                        ResultData.get(i).setAmountPaid(0);
                        ResultData.get(i).setAmountText(AppUtils.toAmountText(0));
                        for (int j = 0; j < lstCustomerInvoices.size(); j++) {
                            if (ResultData.get(i).getInvoiceNumber() == lstCustomerInvoices.get(j).getInvoiceNumber() && ResultData.get(i).getInvoicePrefix().equals(lstCustomerInvoices.get(j).getInvoicePrefix())) {
                                lstCustomerInvoices.get(j).setSelected(false);
                                lstCustomerInvoices.get(j).setBalance(lstCustomerInvoices.get(j).getAllocatedAmount());
                                lstCustomerInvoices.get(j).setPaidTotal(lstCustomerInvoices.get(j).getPreviousPaid());
                                lstCustomerInvoices.get(j).setAmountPaid(0);
                                lstCustomerInvoices.get(j).setAmountText(AppUtils.toAmountText(0));
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < lstCustomerInvoices.size(); i++) {
                    Invoice info = lstCustomerInvoices.get(i);
                    if (info.isSelected()) {
                        lstCustomerInvoices.get(i).setSelected(false);
                        lstCustomerInvoices.get(i).setBalance(info.getAllocatedAmount());
                        lstCustomerInvoices.get(i).setPaidTotal(info.getPreviousPaid());
                        lstCustomerInvoices.get(i).setAmountPaid(0);
                        lstCustomerInvoices.get(i).setAmountText(AppUtils.toAmountText(0));
                    }
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.e("clearPaymentEntryForPendingInvoiceOnHeaderChkBox", e, getClass().getSimpleName());
        }
    }

    /**
     * Sums the typed amounts of ticked rows in the full list. Example: ticked rows with 30 and 20
     * typed and an unticked row with 50 give 50.
     */
    public double getTotalPaid()
    {
        double dTotPaid=0.0;
        try {
            for(int i=0; i<lstCustomerInvoices.size(); i++)
            {
                Invoice data=lstCustomerInvoices.get(i);
                if(data.isSelected())
                {
                    dTotPaid=dTotPaid+data.getPaymentAmount();
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.e("getTotalPaidAmt", e, getClass().getSimpleName());
        }
        return dTotPaid;
    }

    /**
     * With a flag set every row's current balance counts; otherwise only ticked rows count.
     * Example: balances 100 (ticked) and 50 give 100 normally and 150 on account or in FIFO.
     */
    public double getTotalBalance()
    {
        double dTotBal=0.0;
        try {
            if(isOnAccountPayment || isFifoPayment)
            {
                for (int i = 0; i < lstCustomerInvoices.size(); i++) {
                    Invoice data = lstCustomerInvoices.get(i);
                    dTotBal = dTotBal + data.getBalance();
                }
            } else {
                for (int i = 0; i < lstCustomerInvoices.size(); i++) {
                    Invoice data = lstCustomerInvoices.get(i);
                    if (data.isSelected())
                        dTotBal = dTotBal + data.getBalance();
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.e("getTotalBalanceAmt", e, getClass().getSimpleName());
        }
        return dTotBal;
    }

    /**
     * Sums allocated amounts, not current balances, so the result does not change as payments are
     * spread over the ticked rows.
     */
    public double getCheckedBalance(){
        double dTotBal=0.0;
        try {
            for(int i=0; i<lstCustomerInvoices.size(); i++)
            {
                Invoice data=lstCustomerInvoices.get(i);
                if(data.isSelected())
                {
                    dTotBal=dTotBal+data.getAllocatedAmount();
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.e("getCheckedBalanceAmt", e, getClass().getSimpleName());
        }
        return dTotBal;
    }

    /**
     * Builds a new adapter on every call. Its constructor repoints displayedInvoices to ret, so
     * after this the keypad indexes the list just shown. Setting a new adapter loses the scroll
     * position, which refreshAfterSelection restores afterwards.
     */
    public final void refreshList(ArrayList<Invoice> ret) {
        try {
            invAdapter = new InvoiceListViewAdapter(this, R.layout.collection_mainv2, ret);
            lvCustomerInvoices.setAdapter(invAdapter);
        } catch (Exception e) {
            ErrorLogger.e("setAdapter", e, getClass().getSimpleName());
        }
    }

    /* Rebuilds the list and scrolls to the given row after the keypad moved the selection. */
    public void refreshAfterSelection(int position) {
        // The position must be valid in displayedInvoices; the lookup throws before any view
        // changes otherwise.
        displayedInvoices.get(position);
        iNoOfVisibleFullRows = lvCustomerInvoices.getFirstVisiblePosition();
        View firstRow = lvCustomerInvoices.getChildAt(0);
        if (firstRow != null) {
            firstRow.getTop();
        }
        // The arrow flags shift the first-visible index by one, never below 0 and never past the
        // last row.
        if (scrollUp) {
            if (iNoOfVisibleFullRows != 0) {
                iNoOfVisibleFullRows--;
            }
        }
        if (scrollDown && iNoOfVisibleFullRows < invAdapter.getCount() - 1) {
            iNoOfVisibleFullRows++;
        }
        refreshList(displayedInvoices);
        scrollDown = false;
        scrollUp = false;
        // Puts the target row at the top of the list, one pixel above the edge.
        lvCustomerInvoices.setSelectionFromTop(position, -1);
    }

    /* Applies the typed payment of an invoice to its balance and selection. */
    public final void setBalCalculation(Invoice data) {
        // Both amounts are rounded to the currency's decimals. A non-zero payment up to the open
        // balance updates the balance and ticks the row. Zero unticks the row and restores the
        // open balance. Example: open 250 with 100 typed gives balance 150, ticked. Typing 300
        // changes nothing except the row state.
        try {
            double iPayment = AppUtils.roundTo(data.getPaymentAmount(), CurrencySettings.getDecimalPlaces());
            double dBalAmt = AppUtils.roundTo(data.getOpenBalance(), CurrencySettings.getDecimalPlaces());
            String sText="";
            if(iPayment!=0) {
                // a payment above the open balance is ignored
                if(iPayment<=dBalAmt) {
                    data.setPaidTotal(data.getPreviousPaid() + iPayment);
                    data.setBalance(dBalAmt-iPayment);
                    sText=AppUtils.toAmountText(iPayment);
                    data.setAmountText(sText);
                    data.setSelected(true);
                }
            }
            else {
                data.setSelected(false);
                data.setBalance(data.getOpenBalance());
                sText="0";

                data.setAmountText(sText);
            }


            // rowState 0 is the normal typeface, clearing the bold mark set when the row was
            // chosen for editing.
            data.setRowState(0);

            invAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.e("setBalCalculation", e, getClass().getSimpleName());
        }
    }

    /**
     * The base keypad handling runs first. Clearing iRowClick removes the highlight, but
     * iTextChanged stays set, so a later arrow or back press commits the row again.
     */
    @Override
    public void btnKeyPadOk(View view) {
        try {
            super.btnKeyPadOk(view);
            if (iRowClick >= 0) {
                setBalCalculation(displayedInvoices.get(iRowClick));
                iRowClick = -1;
                invAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            ErrorLogger.e("btnKeyPadOk", e, getClass().getSimpleName());
        }
    }

    /**
     * Removes the last character of the row's amount text and shows 0 once it is empty. Example:
     * 125 becomes 12, and 5 becomes 0. iRowClick must point at a row, since it indexes the list
     * and is the id of the row's text view.
     */
    @Override
    public void btnKeyPadBackSpace(View view) {
        try {
            Invoice data = displayedInvoices.get(iRowClick);

            String sText=data.getAmountText();
            sText = sText.substring(0, sText.length() - 1);
            if(sText.length()==0)
                sText="0";
            ((TextView) (findViewById(iRowClick))).setText(sText);

            data.setAmountText(sText);
            // The payment amount is re-parsed from the shortened text, so setBalCalculation sees
            // the edited value.
            data.setPaymentAmount(AppUtils.parseAmount(sText));

            setKeypadText(data.getAmountText());

        } catch (Exception e) {
            ErrorLogger.e("btnKeyPadBackSpace", e, getClass().getSimpleName());
        }
    }

    /**
     * Amounts above the open balance, rounded to two decimals, are replaced by that balance with a
     * toast. Example: open 80.456 becomes 80.46, so typing 100 gives 80.46. Any typed amount also
     * clears every payment entry in lstMode.
     */
    @Override
    public void setValue(String value) {
        try {
            ErrorLogger.i("setValue - " + value, getClass().getSimpleName(), 2, "NAV");
            Invoice data = displayedInvoices.get(iRowClick);
            if (value != null) {
                double dValue = AppUtils.parseAmount(value);
                double dBalAmt = AppUtils.roundTo(data.getOpenBalance(), 2);
                // the entered amount is capped at the open balance
                if (dValue > dBalAmt) {
                    ToastMessage.create(this, getString(R.string.Msg_GreaterThanCollectionAmount), ToastMessage.longDuration).show();
                    value = AppUtils.toAmountText(dBalAmt);
                }
                // Text and numeric amount are stored together, so the shown text and the value
                // used by setBalCalculation stay in step.
                data.setAmountText(value);
                data.setPaymentAmount(AppUtils.parseAmount(value));
                setKeypadText(data.getAmountText());
                // Clears the inherited flag so the next keypad press continues this value.
                clearOnNextInput = false;
                ((TextView) (findViewById(iRowClick))).setText(value);
                lstMode.clear();
            }
        } catch (Exception e) {
            ErrorLogger.e("setValue", e, getClass().getSimpleName());
        }
    }

    /**
     * Moves down one row unless already on the last one. The previously edited row is committed
     * before the new row becomes pending. When nothing was pending, the new row is not marked
     * pending.
     */
    public void onBtnKeyPadDown(View view) {
        try {
            if (iRowClick < invAdapter.getCount() - 1) {
                iRowClick++;
            }
            scrollDown = true;
            setKeypadText("0");
            if (iTextChanged != -1) {
                setBalCalculation(displayedInvoices.get(iTextChanged));
                invAdapter.notifyDataSetChanged();
                iTextChanged = iRowClick;
            }
            refreshAfterSelection(iRowClick);
        } catch (Exception e) {
            ErrorLogger.e("onBtnKeyPadDown", e, getClass().getSimpleName());
        }
    }

    /**
     * Mirror of onBtnKeyPadDown: stops at row 0, commits the pending row, then scrolls the new row
     * into place.
     */
    public void onBtnKeyPadUp(View view) {
        try {

            if (iRowClick > 0) {
                iRowClick--;
            }
            scrollUp = true;
            setKeypadText("0");
            if (iTextChanged != -1) {
                setBalCalculation(displayedInvoices.get(iTextChanged));
                invAdapter.notifyDataSetChanged();
                iTextChanged = iRowClick;
            }

            refreshAfterSelection(iRowClick);
        } catch (Exception e) {
            ErrorLogger.e("onBtnKeyPadUp", e, getClass().getSimpleName());
        }
    }

    /**
     * Only the first back event counts; held-key repeats are ignored. Back first hides the keypad
     * and commits the pending row, then collapses an open search, and only then asks whether to
     * leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
            if (keypadLayout.getVisibility() == View.VISIBLE) {  // back first hides the keypad
                ErrorLogger.i("onKeyDown - keyPadLayout hide", getClass().getSimpleName(), 4, "NAV");
                keypadLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);

                if (iTextChanged != -1) {
                    setBalCalculation(displayedInvoices.get(iTextChanged));
                    iTextChanged = -1;
                    iRowClick = -1;
                    invAdapter.notifyDataSetChanged();
                }
                // Returns to full-screen once the keypad is gone.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                return true;
            } else {
                Toolbar ToolBar = (Toolbar) findViewById(R.id.toolbar_header);
                if (ToolBar != null && ToolBar.hasExpandedActionView()) {
                    ToolBar.collapseActionView();
                    // Clears the stored search text without running FilterData, so ResultData
                    // keeps the last matches.
                    strSearch = "";
                    return true;
                } else
                    return showBackConfirm();
            }
        }
        return false;
    }

    /**
     * Always returns true, so back is consumed and the screen exits only through the dialog's OK
     * button.
     */
    public final boolean showBackConfirm() {
        AlertDialog.Builder clickActionBuilder = new AlertDialog.Builder(Collections.this);
        clickActionBuilder.setTitle(getString(R.string.LblText_Exit));
        clickActionBuilder.setMessage(getString(R.string.Msg_DoUWantGoBack))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        ErrorLogger.i("Do you want to go back - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        dialog.dismiss();
                        exitCollections();
                    }
                })
                .setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ErrorLogger.i("Do you want to go back - No clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = clickActionBuilder.create();
        alert.show();
        return true;
    }

    /**
     * Shows the outer displayedInvoices list. getItem and getItemId return placeholders, so rows
     * are looked up by position in the outer lists instead.
     */
    public class InvoiceListViewAdapter extends BaseAdapter {
        /**
         * Only points the outer displayedInvoices at data; the context and layout id are not kept.
         */
        public InvoiceListViewAdapter(Context context, int text, ArrayList<Invoice> data) {
            try {
                displayedInvoices = data;
            } catch (Exception e) {
                ErrorLogger.e("CollectionsListViewAdapter", e, InvoiceListViewAdapter.class.getSimpleName());
            }
        }
        @Override
        public int getCount() {
            return displayedInvoices.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Inflates a row and caches its views in an InvoiceRowHolder tag on first use, then reuses
         * the holder for recycled rows. Every field is set again for each position so recycled
         * rows show no stale values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                InvoiceRowHolder holder = null;
                if (convertView == null) {
                    holder = new InvoiceRowHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.collection_mainv2, null);
                    holder.invoiceNoText = (TextView) convertView.findViewById(R.id.tvInvNo);
                    holder.amountText = (TextView) convertView.findViewById(R.id.tvAmountRow);
                    holder.paidText = (TextView) convertView.findViewById(R.id.tvPaidRow);
                    holder.balanceText = (TextView) convertView.findViewById(R.id.tvBalRow);
                    holder.dateText = (TextView) convertView.findViewById(R.id.tvInvDate);
                    holder.typeText = (TextView) convertView.findViewById(R.id.tvTypeRow);
                    holder.checkImage = (ImageView) convertView.findViewById(R.id.imgSelectInvoice);
                    holder.collectionText = (TextView) convertView.findViewById(R.id.tvCollRow);
                    holder.rowLayout = (LinearLayout)convertView.findViewById(R.id.linCollectionMainV2);
                    holder.dueDateText = (TextView) convertView.findViewById(R.id.tvDueDate);
                    holder.typeIcon = (ImageView) convertView.findViewById(R.id.imgInvoiceType);

                    convertView.setTag(holder);
                } else {
                    holder = (InvoiceRowHolder) convertView.getTag();
                }
                if (holder != null) {
                    Invoice data = displayedInvoices.get(position);

                    // the row position is the view id that the keypad looks up
                    holder.collectionText.setId(position);

                    // Number is shown as prefix-number, and the amount is rounded to the
                    // currency's decimals.
                    holder.invoiceNoText.setText(data.getInvoicePrefix() + "-" + data.getInvoiceNumber());
                    holder.amountText.setText(AppUtils.formatAmount(AppUtils.roundTo(data.getTotalAmount(), CurrencySettings.getDecimalPlaces())));
                    holder.paidText.setText(AppUtils.formatAmount(data.getPaidAmount()));
                    holder.balanceText.setText(AppUtils.formatAmount(data.getBalance()));
                    holder.typeText.setText(data.getTypeName());

                    holder.collectionText.setText(data.getAmountText());
                    // The rowState style is replaced below by the iRowClick check, which sets the
                    // typeface again.
                    holder.collectionText.setTypeface(null, data.getRowState());

                    try {
                        // Dates are shown as dd/MM/yyyy with an English locale. A formatting
                        // failure is only logged and leaves the date views as they were.
                        String dateText = AppUtils.formatDate(data.getDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                        holder.dateText.setText(dateText);

                        // An empty due date is shown as empty without formatting.
                        dateText = data.getDueDate().equals("") ? "" : AppUtils.formatDate(data.getDueDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                        holder.dueDateText.setText(dateText);
                    } catch (Exception e) {
                        ErrorLogger.e("getView: format date", e, InvoiceListViewAdapter.class.getSimpleName());
                    }

                    holder.checkImage.setTag(position);
                    if (data.selected) {
                        holder.checkImage.setBackgroundResource(R.drawable.lv_circle_1);//selected
                    } else {
                        holder.checkImage.setBackgroundResource(R.drawable.lv_circle_untickv1);//unselected
                    }
                    // Bolds and highlights the row the keypad is writing into.
                    if (position == iRowClick) {
                        holder.collectionText.setTypeface(null, Typeface.BOLD);
                        holder.rowLayout.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                    } else {
                        holder.collectionText.setTypeface(null, Typeface.NORMAL);
                        holder.rowLayout.setBackgroundResource(R.drawable.lv_bg_v2);
                    }


                    // Icons follow the document type. Type 0, labelled as an invoice, and any
                    // unknown type hide the icon but keep its space.
                    int docType = data.getDocumentType();
                    holder.typeIcon.setVisibility(View.VISIBLE);

                    switch(docType) {
                        case 2: // invoice
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_pending_invoice);
                            break;
                        case 1: // payment
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_payment);
                            break;
                        case 3: // sales return
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_sales_return);
                            break;
                        case 4: // debit note
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_debit_note);
                            break;
                        case 5: // credit note
                            holder.typeIcon.setBackgroundResource(R.drawable.lv_icon_credit_note);
                            break;
                        default:
                            holder.typeIcon.setVisibility(View.INVISIBLE);
                            break;

                    }

                }

            } catch (Exception e) {
                ErrorLogger.e("getView", e, InvoiceListViewAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    // payment entered for one collection mode
    public class PaymentEntry {
        /**
         * hasModeConflict compares paymentMode, and hasPartialPayments compares amountPaid with
         * amountDue.
         */
        public int paymentMode;
        public double amountPaid;
        public double amountDue;

        public double getAmountDue() {
            return this.amountDue;
        }

        public double getAmountPaid() {
            return this.amountPaid;
        }

        public int getPaymentMode() {
            return this.paymentMode;
        }
    }

    // class for invoices
    public class Invoice {
        /**
         * Invoice number; together with the prefix it identifies a row when copying changes
         * between the filtered and full lists.
         */
        public int invoiceNumber;
        public String prefix;
        public String date;
        public String invoiceType;
        /**
         * Current balance, lowered as payments are applied and restored from the allocated amount
         * on reset.
         */
        public double balance;
        /**
         * Amount typed on the keypad; getTotalPaid sums it for ticked rows.
         */
        public double paymentAmount;
        public double totalAmount;
        /**
         * Amount payments are applied against. Resets restore the balance to it, and
         * getCheckedBalance sums it.
         */
        public double allocatedAmount;
        public double paidAmount;
        /**
         * Limit for typed amounts and the base that setBalCalculation subtracts from.
         */
        public double openBalance;
        /**
         * Earlier payment amount, read back through getPreviousPaid.
         */
        public double alreadyPaid;
        /**
         * Text shown in the collection column and edited by the keypad.
         */
        public String amountText;
        /**
         * Typeface style for the collection text; 0 normal, 1 bold.
         */
        public int rowState;
        public String dueDate;
        public int documentType;


        /**
         * Tick state, drawn by getView as the filled or empty circle.
         */
        public boolean selected;

        public void setDueDate(String dueDate) {
            this.dueDate = dueDate;
        }

        public double getPreviousPaid() {
            return this.alreadyPaid;
        }

        public double getAllocatedAmount() {
            return this.allocatedAmount;
        }

        public double getBalance() {
            return this.balance;
        }

        public double getPaymentAmount() {
            return this.paymentAmount;
        }

        public String getDate() {
            return this.date;
        }

        public String getAmountText() {
            return this.amountText;
        }

        public int getInvoiceNumber() {
            return this.invoiceNumber;
        }

        public String getInvoicePrefix() {
            return this.prefix;
        }

        public double getOpenBalance() {
            return this.openBalance;
        }

        public double getPaidAmount() {
            return this.paidAmount;
        }

        public double getTotalAmount() {
            return this.totalAmount;
        }

        public String getTypeName() {
            return this.invoiceType;
        }

        public int getRowState() {
            return this.rowState;
        }

        public String getDueDate() {
            return this.dueDate;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setRowState(int rowState) {
            this.rowState = rowState;
        }

        public void setAllocatedAmount(double allocatedAmount) {
            this.allocatedAmount = allocatedAmount;
        }

        public void setPreviousPaid(double previousPaid) {
            this.alreadyPaid = previousPaid;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;

        }

        public void setInvoiceNumber(int invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public void setPaidAmount(double paidAmount) {
            this.paidAmount = paidAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setPaymentAmount(double paymentAmount) {
            this.paymentAmount = paymentAmount;
        }

        public void setTypeName(String invoiceType) {
            this.invoiceType = invoiceType;
        }

        public void setOpenBalance(double openBalance) {
            this.openBalance = openBalance;
        }

        public void setAmountText(String amountText) {
            this.amountText = amountText;
        }

        public void setDocumentType(int docType) { this.documentType = docType; }

        public int getDocumentType() { return this.documentType; }

        // the following setters keep no value
        public void setCustomerId(int id) {

        }

        public void setDivisionId(int id) {

        }

        public void setSapNo(String sapNo) {

        }

        public void setLoyaltyPoints(int loyaltypoints) {

        }

        public void setPaidTotal(double paidTotal) {

        }

        public void setAmountPaid(double amountPaid) {

        }

        public void setBalance(double balance) {
            this.balance = balance;
        }
    }
}
