/*
 * Drives the collections screen for one customer. It loads open documents from InvoiceDatabase
 * into Invoice rows and shows them through CollectionsListViewAdapter. The user ties payments to
 * rows in one of two ways: by checking rows and entering payments on separate cash, cheque or MMT
 * screens, or by typing per-row amounts on the keypad. Payment screens are launched with
 * startActivityForResult, and onActivityResult then spreads the summed PaymentEntry amounts over
 * the rows with setBalCalculation or applyFifoCollectionsOnInvoices before rebinding the list. The
 * keypad path moves row by row through selectedRow and pendingRow, committing each row with
 * applyPaymentToInvoice before focus moves on. Shared state sits in static fields that initialize
 * resets on creation and resetAndFinish clears on leaving; filteredInvoices holds references into
 * invoices, and edits made through it are matched back by invoice number and prefix.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapters.BluetoothPrinterConnector;
import app.adapters.DebouncedDialogClickListener;
import app.bluetooth.ZebraLabelPrinter;
import app.data.AppSettings;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.RouteInfo;
import report.OutletBalancePdfWriter;
import report.OutletBalancePrintFormatter;
import report.OutstandingPrintFormatter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.database.InvoiceDatabase;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Several members used here are not declared in this class and come from CustomKeypad or its
 * ancestors: the keypad callbacks setValue, btnKeyPadOk and btnKeyPadBackSpace, and the fields
 * keypadLayout, keypadView, footerView, toolbar, headerToolbar, maxLength, clearOnNextInput and
 * valueEntered. The toolbar and search hooks are overridden here: setupToolbar, onSearchQuery,
 * onBackRequested, prepareToolbarFooterOptionsMenu and onMenuItemSelected. Anything that touches
 * those members must keep the base class's expectations in mind.
 */
public class CollectionsV2 extends CustomKeypad {
    /**
     * True once payment is taken on account rather than against rows. It is set by the
     * FIFO/on-account dialog, or by an open*Collection method in collection modes 0 and 2 when no
     * row is checked. onActivityResult clears it once no partial payment remains. While it is
     * true, setBalCalculation stops after updating the paid label, getTotalBalanceAmount sums
     * every row, and row clicks and select-all only show a toast.
     */
    public static boolean onAccount;
    /**
     * True when payments are to be spread over rows in list order, whether or not they are
     * checked. It is set in startCollectionByType, either in collection mode 1 or through the
     * dialog's FIFO button. onActivityResult reads it to choose applyFifoCollectionsOnInvoices
     * over setBalCalculation, and clears it together with onAccount once no partial payment
     * remains.
     */
    public static boolean fifoSelected;
    /**
     * Filled from AppSettings by setDenominations. Its length fixes the size of denominationCounts
     * and denominationValues, and clearPaymentEntryOnDeselect nulls and rebuilds all three
     * together after payments are wiped.
     */
    public static double[] denominations;
    /**
     * denominationCounts and denominationValues run parallel to denominations, with the same length and index.
     */
    public static int[] denominationCounts;
    public static double[] denominationValues;
    /**
     * Read from the ALLOCATION intent extra in onCreate. Combined with
     * RouteInfo.getAllocationEnabled() == 1, it switches the screen to allocation: the Allocation
     * invoice filter, the allocation label in the footer, the keypad path on row clicks, a reduced
     * footer menu, and the zero-sum and single-negative checks in btnAdd and selectInvoice.
     */
    public static boolean allocationMode;
    /**
     * Master list of this customer's rows, filled by loadInvoiceData. It is static, so it outlives
     * the activity instance; initialize replaces it with a new list and resetAndFinish sets it to
     * null, which is why filterInvoices checks for null before reading it.
     */
    public static ArrayList<Invoice> invoices;
    /**
     * Payments recorded for this screen. The distribution methods sum getPaymentAmount over it,
     * hasPartialPayments inspects it, and its size decides whether deselecting asks for
     * confirmation and whether Next opens the summary. Keypad edits in setValue and
     * btnKeyPadBackSpace clear it.
     */
    public static ArrayList<PaymentEntry> arrayListPayment;
    /**
     * First visible list position captured by restoreListPosition and moved one row in the
     * direction the keypad last scrolled; it stays -1 until the first capture.
     */
    public static int savedScrollPosition = -1;
    //Constants
    public static String paymentTypeKey = "PAYMENT_TYPE";
    /**
     * Intent extra name for the boolean that onCreate reads into allocationMode; callers that open
     * this screen for allocation must pass true under this key.
     */
    public static String allocationKey = "ALLOCATION";
    /**
     * Extra name under which openMmtCollectionWithCode passes the value 4 to MMTCollection.
     */
    public static String paymentTypeCodeKey = "PAYMENT_TYPE_CODE";
    public ListView list;
    /**
     * Opened by initialize and consumed then closed by loadInvoiceData, so onCreate must call
     * initialize before loadInvoiceData.
     */
    public Cursor invoiceCursor;
    /**
     * Rows whose number or prefix-plus-number matches the search text. They are the same Invoice
     * objects held in invoices, not copies. Methods that edit rows pick filteredInvoices when it
     * is non-empty and invoices otherwise, so its size stands for whether a search narrowed the
     * list.
     */
    public ArrayList<Invoice> filteredInvoices;
    public TextView tvBalance;
    public TextView tvPaid;
    /**
     * Gate for toggleSelectAll in collection mode 0. The distribution and clearing methods set it
     * to true when they finish.
     */
    public boolean allChecked;
    /**
     * Replaced on every setAdapter call; each new adapter's constructor repoints displayedInvoices
     * at the list being shown.
     */
    public CollectionsListViewAdapter adapter;
    /**
     * Current search text; an empty value means no filter. onSearchQuery updates it, and onKeyDown
     * empties it when it collapses the search view.
     */
    public CharSequence sbQuery = "";
    /**
     * Sent as the CCDId extra to the cash and MMT screens; no method in this class changes it from
     * 0.
     */
    public int ccdId = 0;
    /**
     * Position in displayedInvoices whose keypad entry has not been committed yet, or -1 when
     * there is none. Every path that moves focus to another row first runs the pending row through
     * applyPaymentToInvoice, so typed amounts are kept.
     */
    public int pendingRow = -1;
    /**
     * Position of the row the keypad edits, or -1 when none is selected. It doubles as a view id:
     * getView gives each row's collection TextView the id of its position, so
     * findViewById(selectedRow) reaches that row's amount text. getView also uses it to highlight
     * the row.
     */
    public int selectedRow = -1;
    /**
     * The list the adapter is currently showing. Keypad and row-click positions index into this
     * list, not into invoices, so the two differ while a search is active.
     */
    public ArrayList<Invoice> displayedInvoices = new ArrayList<>();
    /**
     * Set by onBtnKeyPadDown and onBtnKeyPadUp so restoreListPosition shifts savedScrollPosition
     * one row in that direction; restoreListPosition clears both afterwards.
     */
    public boolean scrollDown = false;
    public boolean scrollUp = false;
    /**
     * Follows the select-all menu icon (item 131): true shows the done icon. Paths that uncheck
     * rows reset it to false together with the icon.
     */
    public boolean headerChecked = false;

    /***
     * Method to apply collections on appropriate invoices
     *
     * */
    public final void setBalCalculation() {
        // In collection mode 2 the rows are left as they are and only the footer is refreshed.
        // Otherwise every payment is summed into one pool, and the pool is used up over the
        // checked rows in list order.
        Invoice objInv;
        try {
            // Example: checked rows with starting balances 300 and 200 and collection amounts 300
            // and 50 show Paid 350 and Balance 150, which is the checked starting balances minus
            // the collection amounts on those rows.
            if (RouteInfo.getCollectionMode() == 2) {

                // Both totals are rounded to the currency's decimal places before subtracting, so
                // the balance label does not pick up floating-point residue.
                double TotalPaidAmount = AppUtils.roundOff(getTotalPaidAmount(), CurrencySettings.getDecimalPlaces());
                double TotalCheckedAmount = AppUtils.roundOff(getCheckedBalanceAmount(), CurrencySettings.getDecimalPlaces());

                tvPaid.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(getTotalPaidAmount()));
                tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(TotalCheckedAmount - TotalPaidAmount));
            } else {
                // The pool starts at zero. With no payments recorded, the distribution passes
                // below find it empty and reset every checked row.
                double remainingAmount = 0.0;

                for (int x = 0; x < arrayListPayment.size(); x++) {
                    PaymentEntry objPaymentEntry = arrayListPayment.get(x);
                    if (!AppUtils.nullToEmpty(String.valueOf(objPaymentEntry.getPaymentAmount())).equals("")) {
                        remainingAmount += objPaymentEntry.getPaymentAmount();
                    }
                }

                // Propagate payment only if not on account
                if (onAccount)
                    tvPaid.setText(getString(R.string.LblText__OnAccount_Paid) + " : " + AppUtils.formatAmount(remainingAmount));
                else
                    tvPaid.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(remainingAmount));

                // On account, the money is not tied to rows, so the rows, the balance label and
                // the select-all state stay untouched.
                if (onAccount)
                    return;

                // While a search narrows the list, only filtered rows are walked and each change
                // is copied onto the entry in invoices with the same number and prefix; otherwise
                // invoices is walked directly.
                if (filteredInvoices.size() > 0) {
                    for (int ii = 0; ii < filteredInvoices.size(); ii++) { // for each filtered invoice
                        Invoice filteredInvoice = filteredInvoices.get(ii);
                        boolean isInvoiceChecked = filteredInvoice.isChecked();
                        // A checked row takes as much of the pool as it needs. Example: pool 150
                        // and checked rows with balances 100 then 80: the first takes 100 and
                        // reaches 0, leaving 50; the second takes 50 and keeps 30, leaving the
                        // pool at 0.
                        if (isInvoiceChecked && remainingAmount > 0.0) { // is checked and has payment
                            double invoiceBalanceAmount = filteredInvoice.getAmountBalance();
                            double appliedAmount = remainingAmount;
                            double newBalance = 0.0;

                            // When the pool covers the row's starting balance the row is settled
                            // in full and its new balance is 0; otherwise the whole pool goes to
                            // it and the difference stays as its balance.
                            if (invoiceBalanceAmount <= remainingAmount) {
                                appliedAmount = invoiceBalanceAmount;
                            } else {
                                newBalance = invoiceBalanceAmount - remainingAmount;
                            }

                            filteredInvoices.get(ii).setBalanceAmount(AppUtils.roundAmount(newBalance, CurrencySettings.getDecimalPlaces()));
                            // The applied amount is stored as text with the thousands separators
                            // removed, so later code can parse it back into a number.
                            filteredInvoices.get(ii).setCollectionAmountText(AppUtils.formatAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces())).replace(",", ""));

                            // paidAmount is the figure paid before this screen plus what was
                            // applied now; with nothing paid before, it is just the rounded
                            // applied amount.
                            if (filteredInvoice.getAlreadyPaid() != 0) {
                                filteredInvoices.get(ii).setPaidAmount(filteredInvoice.getAlreadyPaid() + appliedAmount);
                            } else {
                                filteredInvoices.get(ii).setPaidAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces()));
                            }
                            filteredInvoices.get(ii).setAmountPaid(appliedAmount);

                            // The entry in invoices is found by number and prefix, and the loop
                            // stops at the first match.
                            for (int jj = 0; jj < invoices.size(); jj++) {
                                // Mirror the values on the matching unfiltered invoice
                                if (filteredInvoices.get(ii).getInvoiceNumber() == invoices.get(jj).getInvoiceNumber() && filteredInvoices.get(ii).getInvoicePrefix().equals(invoices.get(jj).getInvoicePrefix())) {
                                    invoices.get(jj).setBalanceAmount(AppUtils.roundAmount(newBalance, CurrencySettings.getDecimalPlaces()));
                                    invoices.get(jj).setCollectionAmountText(AppUtils.formatAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces())).replace(",", ""));

                                    if (filteredInvoice.getAlreadyPaid() != 0) {
                                        invoices.get(jj).setPaidAmount(filteredInvoice.getAlreadyPaid() + appliedAmount);
                                    } else {
                                        invoices.get(jj).setPaidAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces()));
                                    }
                                    invoices.get(jj).setAmountPaid(appliedAmount);
                                    break;
                                }
                            }
                            // Shrinks the pool by what this row took. Once it is exactly zero,
                            // later checked rows fall into the reset branch below.
                            remainingAmount -= appliedAmount;
                        } else if (isInvoiceChecked && remainingAmount == 0.0) {
                            filteredInvoices.get(ii).setBalanceAmount(filteredInvoice.getAmountBalance());
                            filteredInvoices.get(ii).setAmountPaid(0);
                            filteredInvoices.get(ii).setPaidAmount(filteredInvoice.getAlreadyPaid());
                            filteredInvoices.get(ii).setCollectionAmountText("0");
                            filteredInvoices.get(ii).setChecked(false);

                            headerChecked = false;
                            // Item 131 is the select-all entry on the header toolbar; its icon is
                            // set back to the unselected image.
                            toolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                            for (int xx = 0; xx < invoices.size(); xx++) {
                                Invoice objInv1 = filteredInvoices.get(ii);
                                Invoice objInv2 = invoices.get(xx);

                                if (objInv1.getInvoiceNumber() == objInv2.getInvoiceNumber() && objInv1.getInvoicePrefix().equals(objInv2.getInvoicePrefix())) {
                                    invoices.get(xx).setBalanceAmount(filteredInvoice.getAmountBalance());
                                    invoices.get(xx).setAmountPaid(0);
                                    invoices.get(xx).setCollectionAmountText("0");
                                    invoices.get(xx).setPaidAmount(filteredInvoice.getAlreadyPaid());
                                    invoices.get(xx).setChecked(false);
                                }
                            }
                        }
                    }
                } else {
                    // Unfiltered pass applying the same rule directly to invoices, with no
                    // mirroring needed.
                    for (int ii = 0; ii < invoices.size(); ii++) {
                        objInv = invoices.get(ii);
                        boolean isInvoiceChecked = objInv.isChecked();
                        if (isInvoiceChecked && remainingAmount > 0.0) {
                            double invoiceBalanceAmount = objInv.getAmountBalance();
                            double appliedAmount = remainingAmount;
                            double newBalance = 0.0;
                            if (invoiceBalanceAmount <= remainingAmount) {
                                appliedAmount = invoiceBalanceAmount;
                            } else {
                                newBalance = invoiceBalanceAmount - remainingAmount;
                            }

                            invoices.get(ii).setBalanceAmount(AppUtils.roundAmount(newBalance, CurrencySettings.getDecimalPlaces()));
                            invoices.get(ii).setCollectionAmountText(AppUtils.formatAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces())).replace(",", ""));
                            if (objInv.getAlreadyPaid() != 0) {
                                invoices.get(ii).setPaidAmount(objInv.getAlreadyPaid() + appliedAmount);
                            } else {
                                invoices.get(ii).setPaidAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces()));
                            }
                            invoices.get(ii).setAmountPaid(appliedAmount);
                            remainingAmount -= appliedAmount;
                        } else if (isInvoiceChecked && remainingAmount == 0.0) {
                            invoices.get(ii).setBalanceAmount(objInv.getAmountBalance());
                            invoices.get(ii).setAmountPaid(0);
                            invoices.get(ii).setPaidAmount(objInv.getAlreadyPaid());
                            invoices.get(ii).setCollectionAmountText("0");
                            invoices.get(ii).setChecked(false);

                            allChecked = false;
                            headerChecked = false;
                            toolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        }
                    }
                }

                // allChecked ends true after every pass, so toggleSelectAll can act again.
                allChecked = true;

                // The balance label sums balanceAmount over checked rows, or over all rows when
                // FIFO or on account is in effect.
                tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getTotalBalanceAmount()));
            }
        } catch (Exception Ex) {
            // Exceptions are logged and not thrown; rows updated before the failure keep their new
            // values.
            ErrorLogger.logError("applyCollectionsOnInvoices", Ex, getClass().getSimpleName());
        }
    }

    /***
     * Applies the collected payments on invoices in order (FIFO)
     *
     * */
    public final void applyFifoCollectionsOnInvoices() {
        // Only collection modes other than 0 and 2 distribute here, and they fill rows in list
        // order regardless of the checkboxes. Modes 0 and 2 only refresh the footer from the
        // checked rows.
        Invoice objInv;
        try {
            if (RouteInfo.getCollectionMode() != 0 && RouteInfo.getCollectionMode() != 2) {
                double remainingAmount = 0.0;

                for (int x = 0; x < arrayListPayment.size(); x++) {
                    PaymentEntry objPaymentEntry = arrayListPayment.get(x);
                    if (!AppUtils.nullToEmpty(String.valueOf(objPaymentEntry.getPaymentAmount())).equals("")) {
                        remainingAmount += objPaymentEntry.getPaymentAmount();
                    }
                }

                // The paid label shows the whole pool, with the on-account wording when that flag
                // is set, before any of it is placed on rows.
                if (onAccount)
                    tvPaid.setText(getString(R.string.LblText__OnAccount_Paid) + " : " + AppUtils.formatAmount(remainingAmount));
                else
                    tvPaid.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(remainingAmount));

                if (filteredInvoices.size() > 0) {
                    for (int ii = 0; ii < filteredInvoices.size(); ii++) {
                        objInv = filteredInvoices.get(ii);
                        // Each row draws from the pool in list order, checked or not. Example:
                        // pool 120 and balances 50, 100, 40: the first takes 50, the second takes
                        // 70 and keeps 30, and the third finds the pool empty and is reset and
                        // unchecked.
                        if (remainingAmount > 0.0) {
                            double invoiceBalanceAmount = objInv.getAmountBalance();
                            double appliedAmount = remainingAmount;
                            double newBalance = 0.0;
                            if (invoiceBalanceAmount <= remainingAmount) {
                                appliedAmount = invoiceBalanceAmount;
                            } else {
                                newBalance = invoiceBalanceAmount - remainingAmount;
                            }

                            // Rounded balance and separator-free amount text are written the same
                            // way as in setBalCalculation, so both paths leave rows in one format.
                            filteredInvoices.get(ii).setBalanceAmount(AppUtils.roundAmount(newBalance, CurrencySettings.getDecimalPlaces()));
                            filteredInvoices.get(ii).setCollectionAmountText(AppUtils.formatAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces())).replace(",", ""));
                            if (objInv.getAlreadyPaid() != 0) {
                                filteredInvoices.get(ii).setPaidAmount(objInv.getAlreadyPaid() + appliedAmount);
                            } else {
                                filteredInvoices.get(ii).setPaidAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces()));
                            }
                            filteredInvoices.get(ii).setAmountPaid(appliedAmount);

                            // The same values go onto the entry in invoices with equal number and
                            // prefix; the loop stops at the first match.
                            for (int jj = 0; jj < invoices.size(); jj++) {
                                if (filteredInvoices.get(ii).getInvoiceNumber() == invoices.get(jj).getInvoiceNumber() && filteredInvoices.get(ii).getInvoicePrefix().equals(invoices.get(jj).getInvoicePrefix())) {
                                    invoices.get(jj).setBalanceAmount(AppUtils.roundAmount(newBalance, CurrencySettings.getDecimalPlaces()));
                                    invoices.get(jj).setCollectionAmountText(AppUtils.formatAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces())).replace(",", ""));
                                    if (objInv.getAlreadyPaid() != 0) {
                                        invoices.get(jj).setPaidAmount(objInv.getAlreadyPaid() + appliedAmount);
                                    } else {
                                        invoices.get(jj).setPaidAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces()));
                                    }
                                    invoices.get(jj).setAmountPaid(appliedAmount);
                                    break;
                                }
                            }
                            remainingAmount -= appliedAmount;
                        } else if (remainingAmount == 0.0) {
                            filteredInvoices.get(ii).setBalanceAmount(objInv.getAmountBalance());
                            filteredInvoices.get(ii).setAmountPaid(0);
                            filteredInvoices.get(ii).setCollectionAmountText("0");
                            filteredInvoices.get(ii).setPaidAmount(objInv.getAlreadyPaid());
                            filteredInvoices.get(ii).setChecked(false);

                            allChecked = false;
                            headerChecked = false;
                            toolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                            for (int xx = 0; xx < invoices.size(); xx++) {
                                Invoice objInv1 = filteredInvoices.get(ii);
                                Invoice objInv2 = invoices.get(xx);

                                if (objInv1.getInvoiceNumber() == objInv2.getInvoiceNumber() && objInv1.getInvoicePrefix().equals(objInv2.getInvoicePrefix())) {
                                    invoices.get(xx).setBalanceAmount(objInv.getAmountBalance());
                                    invoices.get(xx).setAmountPaid(0);
                                    invoices.get(xx).setCollectionAmountText("0");
                                    invoices.get(xx).setPaidAmount(objInv.getAlreadyPaid());
                                    invoices.get(xx).setChecked(false);
                                }
                            }
                        }
                    }
                } else {
                    // Unfiltered pass applying the same list-order rule to invoices.
                    for (int ii = 0; ii < invoices.size(); ii++) {
                        objInv = invoices.get(ii);
                        if (remainingAmount > 0.0) {
                            double invoiceBalanceAmount = objInv.getAmountBalance();
                            double appliedAmount = remainingAmount;
                            double newBalance = 0.0;
                            if (invoiceBalanceAmount <= remainingAmount) {
                                appliedAmount = invoiceBalanceAmount;
                            } else {
                                newBalance = invoiceBalanceAmount - remainingAmount;
                            }

                            invoices.get(ii).setBalanceAmount(AppUtils.roundAmount(newBalance, CurrencySettings.getDecimalPlaces()));
                            invoices.get(ii).setCollectionAmountText(AppUtils.formatAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces())).replace(",", ""));
                            if (objInv.getAlreadyPaid() != 0) {
                                invoices.get(ii).setPaidAmount(objInv.getAlreadyPaid() + appliedAmount);
                            } else {
                                invoices.get(ii).setPaidAmount(AppUtils.roundAmount(appliedAmount, CurrencySettings.getDecimalPlaces()));
                            }
                            invoices.get(ii).setAmountPaid(appliedAmount);
                            remainingAmount -= appliedAmount;
                        } else if (remainingAmount == 0.0) {
                            invoices.get(ii).setBalanceAmount(objInv.getAmountBalance());
                            invoices.get(ii).setAmountPaid(0);
                            invoices.get(ii).setCollectionAmountText("0");
                            invoices.get(ii).setPaidAmount(objInv.getAlreadyPaid());
                            invoices.get(ii).setChecked(false);

                            allChecked = false;
                        }
                    }
                }

                allChecked = true;

                tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getTotalBalanceAmount()));
            } else {
                // Modes 0 and 2: the paid label sums collection amounts on checked rows and the
                // balance label sums their starting balances, with no row changed.
                tvPaid.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(getTotalPaidAmount()));
                tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getCheckedBalanceAmount()));
            }
        } catch (Exception Ex) {
            // Errors are logged under the same tag as setBalCalculation, so log entries from the
            // two methods look alike.
            ErrorLogger.logError("applyCollectionsOnInvoices", Ex, getClass().getSimpleName());
        }
    }

    /**
     * Reads balanceAmount, the running balance that the distribution and keypad code update, not
     * the fixed starting figure in amountBalance. Exceptions are logged, and the sum reached so
     * far is returned.
     */
    public double getTotalBalanceAmount() {
        double totalBalance = 0;
        try {
            // If on-account or FIFO-applied, then checkbox is not relevant, simply grab all
            if (!onAccount && !fifoSelected) {
                for (int ii = 0; ii < invoices.size(); ii++) {
                    Invoice objInv = invoices.get(ii);
                    if (objInv.isChecked()) {
                        totalBalance += objInv.getBalanceAmount();
                    }
                }
            } else {
                for (int ii = 0; ii < invoices.size(); ii++) {
                    Invoice objInv = invoices.get(ii);
                    totalBalance += objInv.getBalanceAmount();
                }
            }

        } catch (Exception Ex) {
            ErrorLogger.logError("getTotalBalanceAmt", Ex, getClass().getSimpleName());
        }
        return totalBalance;
    }

    /**
     * Sums collectionAmount over checked rows only, so an amount left on an unchecked row is not
     * counted. It always reads invoices, even while a search is active.
     */
    public double getTotalPaidAmount() {
        double totalPaid = 0;
        try {
            for (int ii = 0; ii < invoices.size(); ii++) {
                Invoice objInv = invoices.get(ii);
                if (objInv.isChecked()) {
                    totalPaid += objInv.getCollectionAmount();
                }
            }
        } catch (Exception Ex) {
            ErrorLogger.logError("getTotalPaidAmt", Ex, getClass().getSimpleName());
        }
        return totalPaid;
    }

    /**
     * Sums the starting balance (amountBalance, from the AmountBal column) of checked rows, so the
     * result does not move as payments are applied, only as rows are checked or unchecked.
     */
    public double getCheckedBalanceAmount() {
        double checkedBalance = 0;
        try {
            for (int i = 0; i < invoices.size(); i++) {
                Invoice objInvoiceEliteModel = invoices.get(i);
                if (objInvoiceEliteModel.isChecked()) {
                    checkedBalance += objInvoiceEliteModel.getAmountBalance();
                }
            }
        } catch (Exception Ex) {
            ErrorLogger.logError("getCheckedBalanceAmt", Ex, getClass().getSimpleName());
        }
        return checkedBalance;
    }

    /**
     * Counts checked rows across the full list, whatever the search shows. The open*Collection
     * methods treat a count of zero as an on-account payment in collection modes 0 and 2.
     */
    public final int countCheckedInvoices() {
        int count = 0;
        for (int ii = 0; ii < invoices.size(); ii++) {
            if (invoices.get(ii).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when any payment's current amount is positive and differs from its original amount.
     * Example: an entry with original 100 and payment 60 counts; one with original 100 and payment
     * 100, or with payment 0, does not. The comparison is on exact double values.
     */
    public final boolean hasPartialPayments() {
        boolean boolPartial = false;
        for (int ii = 0; ii < arrayListPayment.size(); ii++) {
            PaymentEntry objPaymentEntry = arrayListPayment.get(ii);
            if (objPaymentEntry.getOriginalAmount() != objPaymentEntry.getPaymentAmount()) {
                if (objPaymentEntry.getPaymentAmount() > 0) {
                    boolPartial = true;
                }
            }
        }
        return boolPartial;
    }

    /****
     * General confirmation before deselect invoice and erase the payment(s)
     *
     * @param state
     * @param pos
     */
    public final void confirmDeselect(final boolean state, final int pos) {
        // Asks only when payments exist, because confirming wipes every payment and resets every
        // checked row, not just the clicked one. With no payments the clicked row is simply
        // unchecked.
        try {
            if (arrayListPayment.size() > 0 ) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CollectionsV2.this);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setTitle(getString(R.string.TitleText_Collections));
                alertDialogBuilder.setMessage(getString(R.string.Msg_DeselectResetData));
                alertDialogBuilder.setPositiveButton(getString(R.string.Msg_Yes),
                        new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                // The positive button is disabled once pressed, so a quick second
                                // tap cannot run the reset again.
                                ErrorLogger.logInfo("Reset data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                // Wipes payments and checked rows, then rebinds whichever list is
                                // in use so the reset balances and checkboxes are drawn.
                                clearPaymentEntryOnDeselect(pos);
                                if (filteredInvoices.size() > 0) {// If filtered, refresh invoices and scroll
                                    setAdapter(filteredInvoices);
                                } else {
                                    setAdapter(invoices); // otherwise just refresh
                                }
                            }
                        }
                );

                alertDialogBuilder.setNegativeButton(getString(R.string.Msg_No),
                        new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick (DialogInterface dialog,int which){
                                // Choosing No leaves the row checked and the payments in place.
                                ErrorLogger.logInfo("Reset data - No clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                            }
                        }
                );

                alertDialogBuilder.show();
            } else {
                // With nothing to lose, the clicked row is unchecked straight away, without a
                // dialog.
                setCheckBoxData(pos, false, null);
            }
        } catch (Exception Ex) {
            ErrorLogger.logError("setOnCheckboxClick", Ex, getClass().getSimpleName());
        }
    }

    public void btnAdd() {
        try {
            // In allocation mode, Next goes on only if at least one row has both a paid amount and
            // a collection amount, the collection amounts sum to exactly zero, and exactly one row
            // is negative. Example: +50, +30 and -80 pass; +50 and -30 fail the zero-sum check.
            if(RouteInfo.getAllocationEnabled() == 1 && allocationMode) {
                double allocationValue = 0.0d;
                int hasAllocationEntry = 0;
                int negativeCount = 0;

                for (Invoice invoice : invoices) {

                    if (invoice.getCollectionAmount() < 0) {
                        negativeCount += 1;
                    }

                    if(invoice.getPaidAmount() != 0 && invoice.getCollectionAmount() != 0) {
                        hasAllocationEntry = 1;
                    }

                    // Each amount is rounded and added through BigDecimal, so totals such as 0.1 +
                    // 0.2 - 0.3 come out as exactly zero for the test below.
                    allocationValue = sumTwoDoubleValues(allocationValue, AppUtils.roundOff(invoice.getCollectionAmount(), CurrencySettings.getDecimalPlaces()));
                }
                if(hasAllocationEntry != 0) {
                    // The checks run in this order, so a non-zero total is reported before a wrong
                    // count of negative rows.
                    if(allocationValue != 0.0) {
                        Toast.makeText(this, getString(R.string.Msg_Amount_Zero_For_Allocation), Toast.LENGTH_SHORT).show();
                    } else if(negativeCount != 1) {
                        Toast.makeText(this, getString(R.string.Msg_One_NegativeInvoice_Allocation), Toast.LENGTH_SHORT).show();
                    } else {
                        showContinueDialog(true);
                    }

                } else {
                    Toast.makeText(this, getString(R.string.Msg_No_Allocation_Entry), Toast.LENGTH_SHORT).show();
                }
            } else if (arrayListPayment.size() != 0) {
                showContinueDialog(false);

            } else {
                Toast.makeText(this, getString(R.string.Msg_No_Collection_entry), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("btnAdd", ex, getClass().getSimpleName());
        }
    }

    /**
     * Clears the static lists and allocation flag so the next opening starts fresh. Code that runs
     * after this must not expect invoices or arrayListPayment to be non-null.
     */
    public final void resetAndFinish() {
        allocationMode = false;
        invoices = null;
        arrayListPayment = null;
        finish();
        AppUtils.applyExitTransition(this);
    }

    public final void showContinueDialog(boolean isAllocation) {
        // Confirms before opening the summary with request code 3; onActivityResult finishes this
        // screen when that returns RESULT_OK. The dialog cannot be dismissed by tapping outside.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.LblText_Exit));
        alertDialogBuilder.setMessage(getString(R.string.Msg_DoUWantToContinue)).setCancelable(false).setPositiveButton(getString(R.string.LblText_Ok),
                new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int id) {
                        ErrorLogger.logInfo("Do you want to continue - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                        // The summary opens in edit rather than review mode and is told whether
                        // this pass is an allocation.
                        Intent intent = new Intent(CollectionsV2.this, CollectionSummaryV1.class);
                        intent.putExtra(CollectionSummaryV1.reviewModeKey, false);
                        intent.putExtra(CollectionSummaryV1.allocationModeKey, isAllocation);
                        startActivityForResult(intent, 3);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ErrorLogger.logInfo("Do you want to continue - No clicked", getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns true so onKeyDown can report the back key as consumed. Leaving happens only when OK
     * is pressed, through resetAndFinish; Cancel keeps the screen as it is.
     */
    public final boolean showBackConfirmation() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.LblText_Exit));
        // set dialog message
        alertDialogBuilder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(false).setPositiveButton(getString(R.string.LblText_Ok),
                new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int id) {
                        ErrorLogger.logInfo("Do you want to go back - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                        ((android.app.AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                        dialog.dismiss();
                        resetAndFinish();
                    }
                }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ErrorLogger.logInfo("Do you want to go back - No clicked", getClass().getSimpleName(), 3, "NAV");
                ((android.app.AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                dialog.dismiss();
            }
        });

        // create alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        return true;
    }

    /**
     * paymentType 1 to 4 selects cash, cheque, MMT, or MMT with code. In collection mode 1 with
     * on-account enabled, the first payment asks whether to apply it by FIFO or on account; once
     * either flag is set, later payments skip the question and keep the earlier choice.
     */
    public final void startCollectionByType(final int paymentType) {
        if(RouteInfo.getCollectionMode() == 1 && RouteInfo.getOnAccountEnabled() == 1 && !onAccount && !fifoSelected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CollectionsV2.this);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.TitleText_Collections))
                    .setMessage(getString(R.string.Msg_FIFOOrOnAccountPayment))
                    .setPositiveButton(
                            getString(R.string.Msg_FIFO),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface dialog, int which) {
                                    ErrorLogger.logInfo("Account payment - FIFO clicked", getClass().getSimpleName(), 3, "NAV");
                                    ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                    // The choice is stored before the payment screen opens, so
                                    // onActivityResult knows which distribution to run when it
                                    // returns.
                                    fifoSelected = true;

                                    if(paymentType == 1) {
                                        openCashCollection(); //Cash Collection
                                    } else if(paymentType == 2) {
                                        openChequeCollection();
                                    } else if(paymentType == 3) {
                                        openMmtCollection();
                                    } else if(paymentType == 4) {
                                        openMmtCollectionWithCode();
                                    }
                                }
                            }
                    )
                    .setNegativeButton(
                            getString(R.string.Msg_OnAccount),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface dialog, int which) {
                                    ErrorLogger.logInfo("Account payment - OnAccount clicked", getClass().getSimpleName(), 3, "NAV");
                                    ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                                    // On account here means the money is not spread over rows;
                                    // setBalCalculation and the footer treat it that way.
                                    onAccount = true;

                                    if(paymentType == 1) {
                                        openCashCollection(); //Cash Collection
                                    } else if(paymentType == 2) {
                                        openChequeCollection();
                                    } else if(paymentType == 3) {
                                        openMmtCollection();
                                    } else if(paymentType == 4) {
                                        openMmtCollectionWithCode();
                                    }

                                }
                            }
                    ).show();
        } else {
            // Collection mode 1 without the prompt defaults to FIFO; other modes leave both flags
            // as they are.
            if(RouteInfo.getCollectionMode() == 1) {
                fifoSelected = true;
            }
            if(paymentType == 1) {
                openCashCollection();
            } else if(paymentType == 2) {
                openChequeCollection();
            } else if(paymentType == 3) {
                openMmtCollection();
            } else if(paymentType == 4) {
                openMmtCollectionWithCode();
            }
        }
    }

    @Override
    public void onSearchQuery(String sbQuery) {
        // Stored before filtering because filterInvoices reads sbQuery, not its argument.
        this.sbQuery = sbQuery;
        filterInvoices();
        AppUtils.onSearchTextChanged(this, sbQuery);
    }

    public final void filterInvoices() {
        try {
            // filteredInvoices is emptied first, so after a null invoices list the filter is
            // simply empty.
            filteredInvoices.clear();
            if (invoices == null) {
                return;
            }
            try {
                for (int i = 0; i < invoices.size(); i++) {
                    Invoice objInvoice = invoices.get(i);
                    String strInvoiceNo = objInvoice.getInvoicePrefix() + objInvoice.getInvoiceNumber();
                    // A row matches when its number equals the query exactly, or when prefix plus
                    // number contains the query ignoring case. Example: query "a12" matches prefix
                    // "A" with number 1203, since "A1203" contains "A12".
                    if (!sbQuery.equals("") && (String.valueOf(objInvoice.getInvoiceNumber()).equals(sbQuery)
                            || strInvoiceNo.toUpperCase().contains(sbQuery.toString().toUpperCase()))) {
                        filteredInvoices.add(objInvoice);
                    }
                }
                // An empty query shows the full list again; a query with no match shows the empty
                // filtered list.
                setAdapter(!sbQuery.equals("") ? filteredInvoices : invoices);
            } catch (Exception ex) {
                ErrorLogger.logError("filterdData", ex, getClass().getSimpleName());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("filteredData", ex, getClass().getSimpleName());
        }
    }

    public final void clearPendingInvoiceEntries() {
        // Unchecks each checked row and restores its starting balance and already-paid figure,
        // with a zero collection. While a search narrows the list, only filtered rows are reset,
        // each mirrored onto its match in invoices.
        try {
            //If data is filtered, edit filtered object as well
            if(filteredInvoices.size() > 0) {
                for(int x = 0; x < filteredInvoices.size(); x++) {
                    if (filteredInvoices.get(x).isChecked()) {
                        // Any unchecked row means select-all is no longer true, so the flag and
                        // icon are cleared.
                        allChecked = false;
                        headerChecked = false;
                        toolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        filteredInvoices.get(x).setChecked(false);
                        filteredInvoices.get(x).setBalanceAmount(filteredInvoices.get(x).getAmountBalance());
                        filteredInvoices.get(x).setPaidAmount(filteredInvoices.get(x).getAlreadyPaid());
                        filteredInvoices.get(x).setAmountPaid(0);
                        filteredInvoices.get(x).setCollectionAmountText("0");

                        for(int xx = 0; xx < invoices.size(); xx++) {
                            Invoice objInv1 = filteredInvoices.get(x);
                            Invoice objInv2 = invoices.get(xx);

                            if(objInv1.getInvoiceNumber() == objInv2.getInvoiceNumber() && objInv1.getInvoicePrefix().equals(objInv2.getInvoicePrefix())) {
                                invoices.get(xx).setChecked(false);
                                invoices.get(xx).setBalanceAmount(invoices.get(xx).getAmountBalance());
                                invoices.get(xx).setPaidAmount(invoices.get(xx).getAlreadyPaid());
                                invoices.get(xx).setCollectionAmountText("0");
                                invoices.get(xx).setAmountPaid(0);
                                break;
                            }
                        }
                    }
                }
            } else {
                for(int x = 0; x < invoices.size(); x++) {
                    Invoice objInv = invoices.get(x);
                    if (objInv.isChecked()) {
                        allChecked = false;
                        headerChecked = false;
                        toolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                        invoices.get(x).setChecked(false);
                        invoices.get(x).setBalanceAmount(objInv.getAmountBalance());
                        invoices.get(x).setPaidAmount(objInv.getAlreadyPaid());
                        invoices.get(x).setCollectionAmountText("0");
                        invoices.get(x).setAmountPaid(0);
                    }
                }
            }
            // allChecked ends true, so toggleSelectAll acts again after the reset.
            allChecked = true;
        } catch (Exception ex) {
            ErrorLogger.logError("clearPaymentEntryForPendingInvoice", ex, getClass().getSimpleName());
        }
    }

    /**
     * Back requests routed through the base class use the same confirmation as the hardware back
     * key.
     */
    @Override
    public void onBackRequested() {
        //Handle on back pressed
        showBackConfirmation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Finishes before setting any layout when AppUtils says the activity should not run.
            if(AppUtils.shouldFinishActivity(this)) {
                finish();
                return;
            }

            // The keypad setting picks the screen layout here; the same flag later picks the row
            // layout in setAdapter and getView.
            if (RouteInfo.getKeypadEnabled() != 0) {
                setContentView(R.layout.collectionsv1);
            } else {
                setContentView(R.layout.collections);
            }

            // Read before initialize, which uses allocationMode to choose the invoice filter.
            allocationMode = getIntent().getBooleanExtra(allocationKey, false);

            //Set toolbar title and menu resource id
            setupToolbar(true, true, true, true, true,
                    new int[]{103, R.id.item_next},
                    new int[]{131, 102}, getString(R.string.LblText_Collection));
            // the select-all item (131) is on the header toolbar
            toolbar = headerToolbar;

            //Register controls and initialize data
            initialize();

            //Get invoice data
            loadInvoiceData();

            // maxLength is a CustomKeypad field, set before any row takes keypad input.
            maxLength = 10.0;

            //Balance Amount
            tvBalance.setText(getString(R.string.LblText_Bal) + " : " + AppUtils.formatAmount(getTotalBalanceAmount()));
            //Paid Amount
            if (RouteInfo.getCollectionMode() == 2 || (RouteInfo.getAllocationEnabled() == 1 && allocationMode)) {
                tvPaid.setText(getString(R.string.LblText_Alloc));
            } else {
                tvPaid.setText(getString(R.string.LblText_Paid));
            }
            // The footer starts at zero because nothing has been applied yet.
            tvPaid.append(": " + "0");

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Row clicks work two ways. Outside collection mode 2 and allocation they
                    // toggle the row's checkbox; in either of those modes they select the row for
                    // keypad entry.
                    Invoice objInvoice;
                    // If not a collection payment and if not allocation, then toggle the checkbox
                    if ((RouteInfo.getCollectionMode() != 2) && !((RouteInfo.getAllocationEnabled() == 1) && allocationMode)) {
                        // In collection mode 1, or while on account with that option enabled, a
                        // click only forces the row unchecked and shows a toast naming the mode,
                        // because distribution there does not follow the checkboxes.
                        if ((RouteInfo.getOnAccountEnabled() != 0 || RouteInfo.getCollectionMode() != 0)
                                && (onAccount || RouteInfo.getCollectionMode() != 0)) {
                            setCheckBoxData(position, false, null);
                            if (onAccount) {
                                Toast.makeText(CollectionsV2.this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
                            } else if (RouteInfo.getCollectionMode() == 1) {
                                Toast.makeText(CollectionsV2.this, getString(R.string.Msg_FIFO), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        // Reads the state from the list on screen. Unchecking goes through
                        // confirmDeselect because it may wipe payments; checking is direct.
                        boolean chkBoxState = filteredInvoices.size() > 0 ? filteredInvoices.get(position).isChecked() : invoices.get(position).isChecked();
                        if (chkBoxState) {
                            confirmDeselect(false, position);
                        } else {
                            setCheckBoxData(position, true, null);
                        }
                    } else {
                        // Keypad path: the position indexes displayedInvoices.
                        objInvoice = displayedInvoices.get(position);

                        //Enable keypad if positive amount, else hide keypad
                        if (keypadLayout != null && objInvoice.getTotalInvoiceAmount() > 0) {
                            // The keypad is shown for rows with a positive total and hidden, with
                            // the footer brought back, for negative ones. A zero total leaves both
                            // as they are.
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.GONE);
                        } else if (keypadLayout != null && objInvoice.getTotalInvoiceAmount() < 0) {
                            keypadLayout.setVisibility(View.GONE);
                            footerView.setVisibility(View.VISIBLE);
                        }

                        // Apply the previous row's value
                        if (pendingRow != -1) {
                            // Commits the previously edited row before focus moves, so its typed
                            // amount is not lost.
                            final Invoice objInvoicePending = displayedInvoices.get(pendingRow);
                            applyPaymentToInvoice(objInvoicePending);
                        }

                        //Fill current row with the full amount when selected
                        if (
                                (RouteInfo.getKeypadEnabled() != 0) &&
                                (objInvoice.getTotalInvoiceAmount() > 0) // only when receivable
                        ) {
                            // The keypad display is reset, the row's amount text is found through
                            // its position id, and applyPaymentToInvoice commits the full balance
                            // at once.
                            setKeypadValue("0");
                            Double fullAmount = objInvoice.getOriginalBalance();
                            objInvoice.setCollectionAmount(fullAmount);
                            TextView tvCollAmt = ((android.widget.TextView) findViewById(position));
                            tvCollAmt.setText(AppUtils.toAmountString(fullAmount));

                            applyPaymentToInvoice(objInvoice);
                        }

                        // Set current row as pending
                        selectedRow = position;
                        // The clicked row becomes both selected and pending. selectionState 1
                        // marks it as awaiting a commit until applyPaymentToInvoice sets it back
                        // to 0.
                        pendingRow = position;
                        final Invoice objInvoicePending = displayedInvoices.get(pendingRow);
                        objInvoicePending.setSelectionState(1); // tagged pending

                        //Load selected invoice details
                        if (objInvoice.getTotalInvoiceAmount() > 0) {
                            // Receivable rows only reposition the list. For a negative row, an
                            // amount already entered is cleared; otherwise selectInvoice fills it,
                            // applying the single-negative rule in allocation.
                            restoreListPosition(position);
                        } else {
                            // if credit note
                            if (objInvoice.getCollectionAmount() < 0) {
                                clearInvoiceAmount(objInvoice);
                            } else {
                                selectInvoice(objInvoice);
                            }
                        }
                    }

                    // Redraws so the checkbox images, selection highlight and amounts reflect the
                    // changes above.
                    adapter.notifyDataSetChanged();
                }
            });

        } catch (Exception Ex) {
            ErrorLogger.logError("onCreate", Ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a held key is handled; repeats return false and are left to
        // the system.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //Condition to check whether keypad layout is visible
            if(keypadLayout != null){
                // While the keypad is visible, back only hides it, commits and clears the pending
                // row, and returns the window to full screen, without leaving.
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    ErrorLogger.logInfo("onKeyDown - keyPadLayout hide", getClass().getSimpleName(), 4, "NAV");
                    keypadLayout.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);

                    if (pendingRow != -1) {
                        final Invoice objInvoicePending = displayedInvoices.get(pendingRow);
                        applyPaymentToInvoice(objInvoicePending);
                        pendingRow = -1;
                        selectedRow = -1;
                        adapter.notifyDataSetChanged();
                    }

                    // The fullscreen flag is added and the force-not-fullscreen flag cleared
                    // together, so the window goes back to full screen.
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    return true;
                }

                // Close the search view first if it is open
                Toolbar toolbarSearch = (Toolbar) findViewById(R.id.toolbar_header);
                // Next, an expanded search view is collapsed and sbQuery emptied. These checks run
                // only when the keypad layout exists.
                if(toolbarSearch != null) {
                    if(toolbarSearch.hasExpandedActionView()) {
                        toolbarSearch.collapseActionView();
                        sbQuery = "";
                        return true;
                    }
                }
            }

            // Otherwise the exit confirmation is shown and the key is reported as handled.
            return showBackConfirmation();
        }
        return false;
    }

    @Override
    public void prepareToolbarFooterOptionsMenu(Menu menu) {
        try {

            // The menu is rebuilt from scratch each time. Ids 1 to 8 match the cases in
            // onMenuItemSelected; allocation mode keeps only Print and, where the client code
            // qualifies, the outlet balance report.
            menu.clear();

            if(!allocationMode)
            {
                // Cash collection is offered only outside allocation mode.
                menu.add(1, 1, 0, R.string.TitleText_CashCollection);

            }
            menu.add(1, 2, 1, R.string.TitleText_Print);
            if(!allocationMode) {
                menu.findItem(1).setIcon(R.drawable.action_cash);
            }
            menu.findItem(2).setIcon(R.drawable.action_print);
            // If collections-by-cheque is enabled on customer
            if(!allocationMode) {
                // Cheque collection appears only when the customer allows cheques; MMT appears
                // whenever the config enables it, with or without cheques.
                if (CustomerInfo.getChequeAllowed() != 0) {
                    menu.add(1, 3, 2, R.string.TitleText_ChequeCollection);
                    menu.findItem(3).setIcon(R.drawable.action_cheque);

                    if(AppConfig.mmtCollectionEnabled == 1) {
                        menu.add(1, 4, 3, R.string.TitleText_MMTCollection);
                        menu.findItem(4).setIcon(R.drawable.action_cash);
                    }

                } else if(AppConfig.mmtCollectionEnabled == 1) {
                    menu.add(1, 4, 3, R.string.TitleText_MMTCollection);
                    menu.findItem(4).setIcon(R.drawable.action_cash);
                }
            }
            if(!allocationMode) {
                // Credit notes and payments entries open the same screen with different type
                // codes.
                menu.add(1, 5, 4, R.string.LblText_CreditNotes);
                menu.findItem(5).setIcon(R.drawable.btn_icon_edit);

                menu.add(1, 6, 5, R.string.LblText_Payments);
                menu.findItem(6).setIcon(R.drawable.btn_icon_edit);
            }
            // The outlet balance report is offered whenever the client code contains the report
            // constant, in allocation mode as well.
            if (AppSettings.getClientCode().contains(AppConstants.OUTLET_REPORT_CODE)) {

                menu.add(1, 7, 6, R.string.TitleText_OutletBalanceReport);
                menu.findItem(7).setIcon(R.drawable.action_print);
            }
            if (!allocationMode) {
                // MQR collection needs the customer's tax settings to enable it and is hidden in
                // allocation mode.
                if(CustomerTaxInfo.getMqrEnabled() == 1) {
                    menu.add(1, 8, 7, R.string.TitleText_MQRCollection);
                    menu.findItem(8).setIcon(R.drawable.action_cash);
                }
            }


        } catch (Exception ex) {
            ErrorLogger.logError("prepareToolbarFooterOptionsMenu", ex, getClass().getSimpleName());
        }
    }

    public final void clearPaymentEntryOnHeaderDeselect() {
        // Called from the select-all uncheck dialog. It drops all payments, resets checked rows
        // and refreshes the footer. Unlike clearPaymentEntryOnDeselect it leaves the denomination
        // arrays and the select-all flags alone.
        try {
            //Clear payments, paid amount and balance on screen
            arrayListPayment.clear();

            clearPendingInvoiceEntriesOnHeader();

            tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getTotalBalanceAmount()));
            tvPaid.setText(getString(R.string.LblText_Paid) + " : " + "0");
        } catch (Exception ex) {
            ErrorLogger.logError("clearPaymentEntryOnHeaderDeselect", ex, getClass().getSimpleName());
        }
    }

    public final void clearPendingInvoiceEntriesOnHeader() {
        // Same reset as clearPendingInvoiceEntries, except that allChecked, headerChecked and the
        // select-all icon are left to the caller.
        try {
            //If data is filtered, edit filtered object as well
            if(filteredInvoices.size() > 0) {
                for(int x = 0; x < filteredInvoices.size(); x++) {
                    if (filteredInvoices.get(x).isChecked()) {
                        filteredInvoices.get(x).setChecked(false);
                        filteredInvoices.get(x).setBalanceAmount(filteredInvoices.get(x).getAmountBalance());
                        filteredInvoices.get(x).setPaidAmount(filteredInvoices.get(x).getAlreadyPaid());
                        filteredInvoices.get(x).setAmountPaid(0);
                        filteredInvoices.get(x).setCollectionAmountText("0");

                        for(int xx = 0; xx < invoices.size(); xx++) {
                            Invoice objInv1 = filteredInvoices.get(x);
                            Invoice objInv2 = invoices.get(xx);

                            if(objInv1.getInvoiceNumber() == objInv2.getInvoiceNumber() && objInv1.getInvoicePrefix().equals(objInv2.getInvoicePrefix())) {
                                invoices.get(xx).setChecked(false);
                                invoices.get(xx).setBalanceAmount(invoices.get(xx).getAmountBalance());
                                invoices.get(xx).setPaidAmount(invoices.get(xx).getAlreadyPaid());
                                invoices.get(xx).setAmountPaid(0);
                                invoices.get(xx).setCollectionAmountText("0");
                                break;
                            }
                        }
                    }
                }
            } else {
                for(int x = 0; x < invoices.size(); x++) {
                    Invoice objInv = invoices.get(x);
                    if (objInv.isChecked()) {
                        invoices.get(x).setChecked(false);
                        invoices.get(x).setBalanceAmount(objInv.getAmountBalance());
                        invoices.get(x).setPaidAmount(objInv.getAlreadyPaid());
                        invoices.get(x).setAmountPaid(0);
                        invoices.get(x).setCollectionAmountText("0");
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("clearPaymentEntryForPendingInvoiceOnHeaderChkBox", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        Intent intent;
        // The toolbar's Next item is checked first, since its id is a resource id rather than one
        // of the small footer ids below.
        if (item.getItemId() == R.id.item_next) {
            btnAdd();
            return true;
        }
        // Footer items 1 to 8 come from prepareToolbarFooterOptionsMenu; 131 is select-all on the
        // header toolbar.
        switch (item.getItemId()) {
            case 1: {
                onCashClick();
                return true;
            }

            case 2: {
                printInvoices();
                return true;
            }

            // If customer allows cheque collection
            case 3: {
                if(CustomerInfo.getChequeAllowed() != 0) {
                    onChequeClick();
                    return true;
                }
            }
            case 4: {
                onMmtClick();
                return true;
            }

            case 5: {
                // Credit notes and payments both open CollectionCreditNotesV2, told apart by
                // PAYMENT_TYPE 5 or 1.
                intent = new Intent(CollectionsV2.this, CollectionCreditNotesV2.class).putExtra(paymentTypeKey, 5);
                startActivity(intent);
                return true;
            }

            case 6: {
                intent = new Intent(this, CollectionCreditNotesV2.class).putExtra(paymentTypeKey, 1);
                startActivity(intent);
                return true;
            }

            case 7: {
                // Outlet balance report: the positive button formats all invoices and prints them
                // on the label printer; the negative button saves a PDF.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoUWantToContinue))
                        .setPositiveButton(getString(R.string.TitleText_Print), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                String strMessage = new OutletBalancePrintFormatter().format(CollectionsV2.this, invoices);
                                ZebraLabelPrinter objZebraLabelPrinter = new ZebraLabelPrinter(CollectionsV2.this);
                                objZebraLabelPrinter.printLabel(strMessage, "", "");
                            }
                        }).setNegativeButton(getString(R.string.MenuBtnText_SaveAsPDF), new DialogInterface.OnClickListener() {
                    /**This action will save the outlet balance report in PDF format*/
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The PDF is written only when the client code qualifies, PDF reports are
                        // enabled, and the device runs KitKat or later.
                        if(AppSettings.getClientCode().contains(AppConstants.OUTLET_REPORT_CODE) && AppSettings.getPdfReportEnabled() == 1) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                new OutletBalancePdfWriter().write(CollectionsV2.this, invoices);
                            }
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            }

            case 8: {
                onMqrClick();
                return true;
            }

            case 131: {
                // Select-all toggle; see toggleSelectAll for the modes in which it acts.
                toggleSelectAll();
                return true;
            }
        }
        return false;
    }

    public final void toggleSelectAll() {
        // On account, selection is refused with a toast. Otherwise the toggle acts only in
        // collection mode 0 while allChecked is true: it flips headerChecked and its icon, applies
        // the new state to the rows, and rebinds.
        if(!onAccount) {
            if(RouteInfo.getCollectionMode() == 0 && allChecked) {
                if (headerChecked) { // uncheck
                    headerChecked = false;
                    toolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all);
                } else { // check
                    headerChecked = true;
                    toolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all_done);
                }
                setHeaderCheckbox(headerChecked);
                setAdapter(filteredInvoices.size() > 0 ? filteredInvoices : invoices);
            }
        } else {
            Toast.makeText(this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Menu item 1. The other three click handlers below differ only in the payment type they pass,
     * and each logs exceptions instead of throwing them.
     */
    public void onCashClick() {
        try {
            startCollectionByType(1);
        } catch(Exception ex) {
            ErrorLogger.logError("btncash", ex, getClass().getSimpleName());
        }
    }

    public void onChequeClick() {
        try {
            startCollectionByType(2);
        } catch(Exception ex) {
            ErrorLogger.logError("btncheque", ex, getClass().getSimpleName());
        }
    }

    public void onMmtClick() {
        try {
            startCollectionByType(3);
        } catch(Exception ex) {
            ErrorLogger.logError("btnMMT", ex, getClass().getSimpleName());
        }
    }

    public void onMqrClick() {
        try {
            startCollectionByType(4);
        } catch(Exception ex) {
            ErrorLogger.logError("btnMQR", ex, getClass().getSimpleName());
        }
    }

    public final void openCashCollection() {
        // Stops when single-payment mode already holds a payment of type 2; the cheque path checks
        // type 1.
        if (!hasPaymentModeConflict(2)) {
            // In collection modes 0 and 2, the on-account flag follows the checkboxes, so with no
            // row checked the payment goes on account. pendingRow is cleared either way.
            if (RouteInfo.getCollectionMode() == 0 || RouteInfo.getCollectionMode() == 2) {
                pendingRow = -1;
                onAccount = countCheckedInvoices() <= 0;
            }
            if (onAccount && RouteInfo.getOnAccountEnabled() == 1) {
                Toast.makeText(this, getResources().getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(this, CashCollection.class);
            // Java's && binds tighter than ||, so this reads (on-account enabled && onAccount) ||
            // !onAccount. When on account is not allowed, the user is asked to select invoices and
            // the flag is reset.
            if (RouteInfo.getOnAccountEnabled() == 1 && onAccount || !onAccount) {
                // The three totals give the cash screen the current balance, the collection on
                // checked rows and their starting balance. Request code 1 sends the result back
                // into distribution.
                intent.putExtra("TotalBalanceAmount", getTotalBalanceAmount());
                intent.putExtra("TotalPaidAmount", getTotalPaidAmount());
                intent.putExtra("TotalCheckedAmount", getCheckedBalanceAmount());
                intent.putExtra("CCDId", ccdId);
                startActivityForResult(intent, 1);
            } else if (RouteInfo.getOnAccountEnabled() == 0) {
                Toast.makeText(this, getString(R.string.Msg_SelectInvoiceForCash), Toast.LENGTH_SHORT).show();
                onAccount = false;
            }
        }
    }

    public final void openChequeCollection() {
        // Same flow as cash for cheques: conflict check on type 1, ChequeEditState 0, request code
        // 2.
        if (!hasPaymentModeConflict(1)) {
            if (RouteInfo.getCollectionMode() == 0 || RouteInfo.getCollectionMode() == 2) {
                pendingRow = -1;
                onAccount = countCheckedInvoices() <= 0;
            }
            if (onAccount && RouteInfo.getOnAccountEnabled() == 1) {
                Toast.makeText(this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(this, ChequeCollection.class);
            if (RouteInfo.getOnAccountEnabled() == 1 && onAccount || !onAccount) {
                intent.putExtra("ChequeEditState", 0);
                intent.putExtra("TotalBalanceAmount", getTotalBalanceAmount());
                intent.putExtra("TotalPaidAmount", getTotalPaidAmount());
                intent.putExtra("TotalCheckedAmount", getCheckedBalanceAmount());
                startActivityForResult(intent, 2);
            } else if (RouteInfo.getOnAccountEnabled() == 0) {
                Toast.makeText(this, getString(R.string.Msg_SelectInvoiceForChq), Toast.LENGTH_SHORT).show();
                onAccount = false;
            }
        }
    }

    public final void openMmtCollection() {
        // Passes only the total balance and CCDId. It shares request code 1 with cash, so
        // onActivityResult handles both alike.
        if (!hasPaymentModeConflict(2)) {
            if (RouteInfo.getCollectionMode() == 0 || RouteInfo.getCollectionMode() == 2) {
                pendingRow = -1;
                onAccount = countCheckedInvoices() <= 0;
            }
            if (onAccount && RouteInfo.getOnAccountEnabled() == 1) {
                Toast.makeText(this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(this, MMTCollection.class);
            if (RouteInfo.getOnAccountEnabled() == 1 && onAccount || !onAccount) {
                intent.putExtra("TotalBalanceAmount", getTotalBalanceAmount());
                intent.putExtra("CCDId", ccdId);
                startActivityForResult(intent, 1);
            } else if (RouteInfo.getOnAccountEnabled() == 0) {
                Toast.makeText(this, getString(R.string.Msg_SelectInvoiceForCash), Toast.LENGTH_SHORT).show();
                onAccount = false;
            }
        }
    }

    public final void openMmtCollectionWithCode() {
        // Same MMT screen as openMmtCollection. It is reached through the MQR menu item and is
        // marked by PAYMENT_TYPE_CODE 4.
        if (!hasPaymentModeConflict(2)) {
            if (RouteInfo.getCollectionMode() == 0 || RouteInfo.getCollectionMode() == 2) {
                pendingRow = -1;
                onAccount = countCheckedInvoices() <= 0;
            }
            if (onAccount && RouteInfo.getOnAccountEnabled() == 1) {
                Toast.makeText(this, getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(this, MMTCollection.class);
            intent.putExtra(paymentTypeCodeKey, 4);
            if (RouteInfo.getOnAccountEnabled() == 1 && onAccount || !onAccount) {
                intent.putExtra("TotalBalanceAmount", getTotalBalanceAmount());
                intent.putExtra("CCDId", ccdId);
                startActivityForResult(intent, 1);
            } else if (RouteInfo.getOnAccountEnabled() == 0) {
                Toast.makeText(this, getString(R.string.Msg_SelectInvoiceForCash), Toast.LENGTH_SHORT).show();
                onAccount = false;
            }
        }
    }

    public final void setHeaderCheckbox(final boolean state) {
        try {
            // Checking all marks every row in use (the filtered ones while a search narrows the
            // list) and copies the flag onto invoices; nothing is lost, so no confirmation is
            // needed.
            if(state) {
                //if filtered, update filtered object as well and vice versa
                if (filteredInvoices.size() > 0) {
                    for (int i = 0; i < filteredInvoices.size(); i++) {
                        filteredInvoices.get(i).setChecked(true);
                        for (int ii = 0; ii < invoices.size(); ii++) {
                            Invoice objInv1 = filteredInvoices.get(i);
                            Invoice objInv2 = invoices.get(ii);

                            if (objInv1.getInvoiceNumber() == objInv2.getInvoiceNumber() && objInv1.getInvoicePrefix().equals(objInv2.getInvoicePrefix())) {
                                invoices.get(ii).setChecked(true);
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < invoices.size(); i++)
                        invoices.get(i).setChecked(true);
                }
            } else {
                // Outside on account and FIFO, unchecking asks first when payments exist, because
                // they are wiped with the rows. In on-account or FIFO mode rows are unchecked
                // without asking, since distribution there does not read the checkboxes.
                if (!onAccount && !fifoSelected) {

                    // If invoice with payment is already selected
                    if(arrayListPayment.size() > 0) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CollectionsV2.this);
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialogBuilder.setTitle(getString(R.string.TitleText_Collections));
                        alertDialogBuilder.setMessage(getString(R.string.Msg_DeselectResetData));
                        alertDialogBuilder.setPositiveButton(getString(R.string.Msg_Yes),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick (DialogInterface dialog,int which){
                                        ErrorLogger.logInfo("Reset Data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                                        // Yes wipes the payments and resets checked rows, then
                                        // rebinds the list in use.
                                        clearPaymentEntryOnHeaderDeselect();
                                        if (filteredInvoices.size() > 0) {// If filtered, refresh invoices and scroll
                                            setAdapter(filteredInvoices);
                                        } else {
                                            setAdapter(invoices); // otherwise just refresh
                                        }
                                    }
                                }
                        );
                        alertDialogBuilder.setNegativeButton(getString(R.string.Msg_No),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick (DialogInterface dialog,int which){
                                        ErrorLogger.logInfo("Reset Data - No clicked", getClass().getSimpleName(), 3, "NAV");
                                        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

                                        // No keeps the selection: the icon and headerChecked go
                                        // back to the checked state that toggleSelectAll had just
                                        // flipped away from.
                                        toolbar.getMenu().findItem(131).setIcon(R.drawable.action_select_all_done);
                                        headerChecked = true;
                                    }
                                }
                        );
                        alertDialogBuilder.show();
                    } else {
                        // With no payments the rows are only unchecked; their balances and amounts
                        // are left as they are.
                        if (filteredInvoices.size() > 0) {
                            for (int i = 0; i < filteredInvoices.size(); i++) {
                                filteredInvoices.get(i).setChecked(false);
                                for (int ii = 0; ii < invoices.size(); ii++) {
                                    Invoice objInv1 = filteredInvoices.get(i);
                                    Invoice objInv2 = invoices.get(ii);

                                    if (objInv1.getInvoiceNumber() == objInv2.getInvoiceNumber() && objInv1.getInvoicePrefix().equals(objInv2.getInvoicePrefix())) {
                                        invoices.get(ii).setChecked(false);
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < invoices.size(); i++) {
                                invoices.get(i).setChecked(false);
                            }
                        }
                    }
                } else {
                    if (filteredInvoices.size() > 0) {
                        for (int i = 0; i < filteredInvoices.size(); i++) {
                            filteredInvoices.get(i).setChecked(false);
                            for (int ii = 0; ii < invoices.size(); ii++) {
                                Invoice objInv1 = filteredInvoices.get(i);
                                Invoice objInv2 = invoices.get(ii);

                                if (objInv1.getInvoiceNumber() == objInv2.getInvoiceNumber() && objInv1.getInvoicePrefix().equals(objInv2.getInvoicePrefix())) {
                                    invoices.get(ii).setChecked(false);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < invoices.size(); i++) {
                            invoices.get(i).setChecked(false);
                        }
                    }
                }
            }
        } catch (Exception Ex) {
            ErrorLogger.logError("setCheckBoxOnCheckkBoxHeaderClick", Ex, getClass().getSimpleName());
        }
    }

    /***
     * setCheckBoxOnListViewItemClick
     *
     * @param pos
     * @param state
     */
    public final void setCheckBoxData(final int pos, final boolean state, final CompoundButton v) {
        try {
            // pos indexes the list on screen: filteredInvoices while a search narrows the list,
            // otherwise invoices. The state is written to that row and, for a filtered row, to its
            // match in invoices.
            if(filteredInvoices.size() > 0) {
                filteredInvoices.get(pos).setChecked(state);
                for(int i = 0; i < invoices.size(); i++) {
                    Invoice objInv1 = filteredInvoices.get(pos);
                    Invoice objInv2 = invoices.get(i);

                    if(objInv1.getInvoiceNumber() == objInv2.getInvoiceNumber() && objInv1.getInvoicePrefix().equals(objInv2.getInvoicePrefix())) {
                        invoices.get(i).setChecked(state);
                        break;
                    }
                }
            } else {
                Invoice objInvoiceElite = invoices.get(pos);
                objInvoiceElite.setChecked(state);
            }
        } catch (Exception Ex) {
            ErrorLogger.logError("setCheckBoxData", Ex, getClass().getSimpleName());
        }
    }

    public final void loadInvoiceData() {
        try {
            // Rebuilds invoices from the cursor opened in initialize, closes the cursor after the
            // last row, then binds the full list. With a null cursor the list stays empty.
            invoices.clear();
            if(invoiceCursor != null) {
                if (invoiceCursor.moveToFirst()) {
                    do {
                        Invoice objInvoiceelite = new Invoice();
                        // Column indexes are looked up by name for each row. Cursor.getColumnIndex
                        // returns -1 for an absent column, which is why DueDate and DocumentType
                        // are checked before reading.
                        objInvoiceelite.setCustomerId(invoiceCursor.getInt(invoiceCursor.getColumnIndex("CustomerID")));
                        objInvoiceelite.setInvoiceNumber(invoiceCursor.getInt(invoiceCursor.getColumnIndex("InvoiceNumber")));
                        objInvoiceelite.setInvoicePrefix(invoiceCursor.getString(invoiceCursor.getColumnIndex("InvoicePrefix")));
                        objInvoiceelite.setInvoiceDate(invoiceCursor.getString(invoiceCursor.getColumnIndex("InvoiceDate")));
                        objInvoiceelite.setTotalInvoiceAmount(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("TotalInvoiceAmount")));
                        // BalanceAmount seeds both the running balance and originalBalance, the
                        // limit for keypad entries. AmountBal below seeds amountBalance, the
                        // starting figure the checkbox path resets to.
                        objInvoiceelite.setBalanceAmount(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("BalanceAmount")));
                        objInvoiceelite.setOriginalBalance(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("BalanceAmount")));
                        objInvoiceelite.setPaidAmount(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("PaidAmount")));
                        // PaidAmount seeds both the paid figure that distribution updates and the
                        // fixed one the keypad row layout shows.
                        objInvoiceelite.setDisplayedPaidAmount(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("PaidAmount")));
                        objInvoiceelite.setAlreadyPaid(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("AlreadyPaid")));
                        objInvoiceelite.setAmountPaid(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("AmountPaid")));
                        objInvoiceelite.setSapNo(invoiceCursor.getString(invoiceCursor.getColumnIndex("SAPNo")));
                        objInvoiceelite.setDivisionId(invoiceCursor.getInt(invoiceCursor.getColumnIndex("DivisionID")));
                        objInvoiceelite.setLoyaltyPoints(invoiceCursor.getInt(invoiceCursor.getColumnIndex("LoyaltyPoints")));
                        objInvoiceelite.setAmountBalance(invoiceCursor.getDouble(invoiceCursor.getColumnIndex("AmountBal")));
                        // Each row starts with no collection entry, not pending and, below,
                        // unchecked.
                        objInvoiceelite.setCollectionAmountText("0");
                        objInvoiceelite.setCollectionAmount(0);
                        objInvoiceelite.setSelectionState(0);
                        objInvoiceelite.setOrderStatus(invoiceCursor.getString(invoiceCursor.getColumnIndex("OrderStatus")));
                        objInvoiceelite.setDocumentSource(invoiceCursor.getInt(invoiceCursor.getColumnIndex("DocumentSource")));

                        int dueDateIndex = invoiceCursor.getColumnIndex("DueDate");
                        if(dueDateIndex != -1) {
                            objInvoiceelite.setDueDate(invoiceCursor.getString(dueDateIndex));
                        } else {
                            // A missing DueDate column becomes an empty string, which getView
                            // shows as no due date.
                            objInvoiceelite.setDueDate(""); // does not exist
                        }

                        int invoiceTypeIndex = invoiceCursor.getColumnIndex("DocumentType");
                        if(invoiceTypeIndex != -1) {
                            int invoiceType = invoiceCursor.getInt(invoiceTypeIndex);
                            objInvoiceelite.setDocumentType(invoiceType);
                            String strLabel = "";
                            // Types 0 and 2 both get the invoice label and unknown types an empty
                            // one. Without the column, documentType keeps its default 0 and no
                            // label is set.
                            if(invoiceType == 1) {
                                strLabel = getString(R.string.LblText_DocType_Payment);
                                objInvoiceelite.setInvoiceTypeLabel(strLabel);
                            } else if(invoiceType == 2) {
                                strLabel = getString(R.string.LblText_DocType_Invoice);
                                objInvoiceelite.setInvoiceTypeLabel(strLabel);
                            } else if(invoiceType == 0) {
                                strLabel = getString(R.string.LblText_DocType_Invoice);
                                objInvoiceelite.setInvoiceTypeLabel(strLabel);
                            } else if(invoiceType == 3) {
                                strLabel = getString(R.string.LblText_DocType_SalesReturn);
                                objInvoiceelite.setInvoiceTypeLabel(strLabel);
                            } else if(invoiceType == 5) {
                                strLabel = getString(R.string.LblText_DocType_CreditNotes);
                                objInvoiceelite.setInvoiceTypeLabel(strLabel);
                            } else if(invoiceType == 4) {
                                strLabel = getString(R.string.LblText_DocType_DebitNotes);
                                objInvoiceelite.setInvoiceTypeLabel(strLabel);
                            } else {
                                objInvoiceelite.setInvoiceTypeLabel("");
                            }
                        }

                        objInvoiceelite.setChecked(false);
                        invoices.add(objInvoiceelite);
                    } while (invoiceCursor.moveToNext());
                }
                invoiceCursor.close();
            }
            setAdapter(invoices);
        } catch (Exception Ex) {
            ErrorLogger.logError("loadInvoiceData", Ex, getClass().getSimpleName());
        }
    }

    public final void setAdapter(ArrayList<Invoice> list) {
        try {
            int layoutId;
            // Builds a new adapter on every call. Its constructor points displayedInvoices at the
            // given list, so positions from then on index that list.
            if (RouteInfo.getKeypadEnabled() != 0) {
                layoutId = R.layout.collection_mainv2;
            } else {
                layoutId = R.layout.collection_main;
            }

            adapter = new CollectionsListViewAdapter(CollectionsV2.this, layoutId, list);
            this.list.setAdapter(adapter);
        } catch (Exception Ex) {
            ErrorLogger.logError("setAdapter", Ex, getClass().getSimpleName());
        }
    }

    public final boolean hasPaymentModeConflict(int currentMode) {
        boolean blnConflict = false;
        // Applies only in single payment mode: returns true when any recorded payment's type
        // equals currentMode, and tells the user.
        if (AppConfig.singlePaymentMode == 1) {
            for (int ii = 0; ii < arrayListPayment.size(); ii++) {
                if (arrayListPayment.get(ii).getType() == currentMode) {
                    blnConflict = true;

                    Toast.makeText(this, getString(R.string.Msg_OneModeOfPayment), Toast.LENGTH_SHORT).show();
                }
            }
        }
        return blnConflict;
    }

    public final void initialize() {
        try {

            // Resets the static mode flags and allocates new lists, so state left by an earlier
            // instance does not carry over. It must run before loadInvoiceData, which reads the
            // cursor opened here.
            fifoSelected = false;
            onAccount = false;
            allChecked = true;


            invoices = new ArrayList<>();
            arrayListPayment = new ArrayList<>();
            filteredInvoices = new ArrayList<>();
            tvBalance = (TextView) findViewById(R.id.tvBalance);
            tvPaid = (TextView) findViewById(R.id.tvPaidFooter);
            // Hide the keypad when the keypad layout is enabled
            if (RouteInfo.getKeypadEnabled() != 0) {
                // keypadView, inherited from the base class, is pointed at the same layout before
                // it is hidden.
                keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
                keypadView = keypadLayout;
                keypadLayout.setVisibility(View.GONE);
            }

            // Select-all is shown only in collection mode 0, the only mode in which
            // toggleSelectAll acts.
            if(RouteInfo.getCollectionMode() == 0) {
                toolbar.getMenu().findItem(131).setVisible(true);
            } else {
                toolbar.getMenu().findItem(131).setVisible(false);
            }

            list = (ListView) findViewById(R.id.list);

            //Query from db with appropriate filter
            InvoiceDatabase objDbInterface = new InvoiceDatabase(this);

            // The filter is set as a static value on InvoiceDatabase just before getInvoices. With
            // allocation enabled, normal collection loads positive invoices and allocation mode
            // loads its own set; otherwise all invoices are loaded.
            if(RouteInfo.getAllocationEnabled() == 1) {
                if(!allocationMode) {// Collection payment only
                    InvoiceDatabase.setInvoiceFilter(InvoiceDatabase.InvoiceFilter.PositiveInvoices);
                    invoiceCursor = objDbInterface.getInvoices();
                } else { // Allocation only
                    InvoiceDatabase.setInvoiceFilter(InvoiceDatabase.InvoiceFilter.Allocation);
                    invoiceCursor = objDbInterface.getInvoices();
                }
            } else {
                InvoiceDatabase.setInvoiceFilter(InvoiceDatabase.InvoiceFilter.AllInvoices);
                invoiceCursor = objDbInterface.getInvoices();
            }

            // Initialize denomination config
            setDenominations();

        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request codes 1 (cash and MMT) and 2 (cheque) returning OK trigger distribution:
            // list order when fifoSelected, otherwise the checkbox rules in setBalCalculation. The
            // list in use is then rebound.
            if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
                if (fifoSelected) {
                    applyFifoCollectionsOnInvoices();
                } else {
                    setBalCalculation();
                }
                setAdapter(filteredInvoices.size() > 0 ? filteredInvoices : invoices);
                // The mode flags stay set while a partial payment exists, so further payments go
                // the same way; otherwise both are cleared for the next choice.
                if (!hasPartialPayments()) {
                    onAccount = false;
                    fifoSelected = false;
                }
                // On account there is no per-row balance to show, so the balance label is hidden.
                if (onAccount) {
                    tvBalance.setVisibility(View.GONE);
                }
            } else if (requestCode == 3 && resultCode == RESULT_OK) {
                // OK from the summary (request 3) ends this screen and clears its static state.
                resetAndFinish();
            } else if (!hasPartialPayments()) {
                onAccount = false;
                fifoSelected = false;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onActivityResult", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.onActivityResumed(this);
    }


    /**
     * Clears all payments and the payment entries on the checked invoices
     */
    public final void clearPaymentEntryOnDeselect(final int i) {
        // Clears every payment, rebuilds the denomination arrays from settings, and resets every
        // checked row, not only the one being deselected.
        try {
            //Clear payments, paid amount and balance on screen
            arrayListPayment.clear();
            denominations = null;
            denominationCounts = null;
            denominationValues = null;
            // The arrays are nulled first, so a failure in setDenominations leaves them null
            // rather than holding old counts.
            setDenominations();

            clearPendingInvoiceEntries();

            tvBalance.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(getTotalBalanceAmount()));
            tvPaid.setText(getString(R.string.LblText_Paid) + " : " + "0");
        } catch (Exception ex) {
            ErrorLogger.logError("clearPaymentEntryOnDeselect", ex, getClass().getSimpleName());
        }
    }

    public final void setDenominations() {
        try {
            // Sizes both arrays from the configured denominations and fills them index by index
            // from the AppConstants tables. Those tables need at least as many entries, or the
            // loop throws and is logged with the arrays partly filled.
            denominations = AppSettings.getDenominations();

            denominationCounts = new int[denominations.length];// availability
            denominationValues = new double[denominations.length];// denominations

            for (int ii = 0; ii < denominations.length; ii++) {
                denominationCounts[ii] = AppConstants.DENOMINATION_COUNTS[ii];
                denominationValues[ii] = AppConstants.DENOMINATION_VALUES[ii];
            }

        } catch (Exception Ex) {
            ErrorLogger.logError("setDenomination", Ex, getClass().getSimpleName());
        }
    }

    /**
     * In allocation, only one negative entry may carry an amount.
     */
    public final void selectInvoice(Invoice objInvoice) {

        if ((RouteInfo.getAllocationEnabled() == 1) && allocationMode) {
            boolean blnNegativeConfirmed = false;
            for (Invoice invoice : invoices) {
                // Another row with a negative amount blocks this one, unless it shares this row's
                // non-zero number or its prefix. Example: row A-7 already holds -50; selecting B-9
                // is refused with a toast, while selecting A-7 again passes.
                if (invoice.getCollectionAmount() < 0) {
                    //if same prefix no on both, then continue
                    if((objInvoice.getInvoiceNumber() == invoice.getInvoiceNumber()
                        && objInvoice.getInvoiceNumber() != 0
                        && invoice.getInvoiceNumber() != 0) || objInvoice.getInvoicePrefix().equals(invoice.getInvoicePrefix())) {
                        continue;
                    }

                    blnNegativeConfirmed = true;
                    break;
                }
            }

            if (blnNegativeConfirmed) {
                Toast.makeText(this, getString(R.string.Msg_One_NegativeInvoice_Allocation), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Otherwise the row is filled with its full balance and committed.
        fillFullBalance(objInvoice);
    }

    /**
     * The row is filled with its full balance rounded to the currency's decimal places. Example:
     * with 2 places, 99.999 becomes 100.0.
     * Parsing the formatted string keeps collectionAmount equal to what the row shows.
     */
    public final void fillFullBalance(Invoice objInvoiceElite) {
        double fullAmount = AppUtils.roundOff(objInvoiceElite.getOriginalBalance(), CurrencySettings.getDecimalPlaces());
        String strAmt = AppUtils.formatAmount(fullAmount, CurrencySettings.getDecimalPlaces());
        objInvoiceElite.setCollectionAmount(AppUtils.parseAmount(strAmt));
        // The amount text is reached through selectedRow as a view id, so selectedRow must already
        // point at this row.
        TextView tvCollAmt = ((android.widget.TextView) findViewById(selectedRow));

        tvCollAmt.setText(strAmt);

        applyPaymentToInvoice(objInvoiceElite);
    }

    /**
     * Commits one row's keypad entry against its original balance.
     */
    public final void applyPaymentToInvoice(Invoice objInvoice) {
        try {
            // Both figures are rounded to the currency's decimals before comparing, so an entry
            // equal to the balance after rounding counts as full payment.
            double enteredPayment = AppUtils.roundOff(objInvoice.getCollectionAmount(), CurrencySettings.getDecimalPlaces());
            double unpaid = AppUtils.roundOff(objInvoice.getOriginalBalance(), CurrencySettings.getDecimalPlaces());

            // Example: balance 200, entry 75, already paid 25 gives paidAmount 100, balance 125,
            // and the row checked. An entry above the balance changes none of these; an entry of 0
            // unchecks the row and restores its original balance and paid figure.
            if(enteredPayment != 0) {
                if(enteredPayment <= unpaid) {
                    objInvoice.setPaidAmount(objInvoice.getAlreadyPaid() + enteredPayment);
                    objInvoice.setBalanceAmount(unpaid - enteredPayment);
                    objInvoice.setCollectionAmountText(AppUtils.toAmountString(enteredPayment));
                    objInvoice.setChecked(true);
                }
            } else {
                objInvoice.setChecked(false);
                objInvoice.setBalanceAmount(objInvoice.getOriginalBalance());
                objInvoice.setCollectionAmountText("0");
                objInvoice.setPaidAmount(objInvoice.getAlreadyPaid());
            }
            // Either way the row is no longer pending (selectionState 0), and the list is redrawn.
            objInvoice.setSelectionState(0); // tagged not pending
            adapter.notifyDataSetChanged();

            // In collection mode 2 or allocation, the footer shows the sum of collection amounts
            // on checked rows and the running balance. Example: checked +100 and -100 sum to
            // exactly 0 through sumTwoDoubleValues.
            if (RouteInfo.getCollectionMode() == 2 || (RouteInfo.getAllocationEnabled() == 1 && allocationMode)) {
                double allocationValue = 0;
                for (int ii = 0; ii < invoices.size(); ii++) {
                    Invoice invoice = invoices.get(ii);
                    if (invoice.isChecked()) {
                        allocationValue = sumTwoDoubleValues(allocationValue, AppUtils.roundOff(invoice.getCollectionAmount(), CurrencySettings.getDecimalPlaces()));

                    }
                }

                tvPaid.setText(getString(R.string.LblText_Alloc));
                tvPaid.append(": " + AppUtils.formatAmount(allocationValue));
                tvBalance.setText(getString(R.string.LblText_Bal) + " : " + AppUtils.formatAmount(getTotalBalanceAmount()));
            }
        } catch (Exception ex) {
            ErrorLogger.logError("setBalCalculation", ex, getClass().getSimpleName());
        }
    }

    /**
     * Sets the selected row's amount to zero and commits it, which unchecks the row and restores
     * its balance. It is used for credit rows that already hold an amount.
     */
    public final void clearInvoiceAmount(Invoice objInvoiceElite) {
        String strAmt = "0";
        objInvoiceElite.setCollectionAmount(AppUtils.parseAmount(strAmt));
        TextView tvCollAmt = ((android.widget.TextView) findViewById(selectedRow));
        tvCollAmt.setText(strAmt);

        applyPaymentToInvoice(objInvoiceElite);
    }

    /**
     * Adds two doubles through BigDecimal.
     */
    public final double sumTwoDoubleValues(double firstValue, double secondValue) {
        double value = 0;
        try {
            // BigDecimal.valueOf goes through each double's decimal string, so 0.1 + 0.2 gives 0.3
            // rather than 0.30000000000000004. NaN or infinity makes valueOf throw; the error is
            // logged and 0 is returned.
            BigDecimal first = BigDecimal.valueOf(firstValue);
            BigDecimal second = BigDecimal.valueOf(secondValue);
            BigDecimal amountSum = first.add(second);
            value = amountSum.doubleValue();

        } catch (Exception ex) {
            ErrorLogger.logError("sumTwoDoubleValues", ex, getClass().getSimpleName());
        }
        return value;
    }

    public void restoreListPosition(int position) {
        // Records the first visible row, moved one step in the keypad's scroll direction within
        // the list bounds, then rebinds and clears both scroll flags.
        savedScrollPosition = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        @SuppressWarnings("unused")
        int top = (v == null) ? 0 : v.getTop();

        if(scrollUp && savedScrollPosition != 0) {
            savedScrollPosition--;
        }

        if(scrollDown && savedScrollPosition < (adapter.getCount() - 1)) {
            savedScrollPosition++;
        }

        // Rebinding on displayedInvoices keeps the same rows but makes a new adapter, so every row
        // view is redrawn with the new selection.
        setAdapter(displayedInvoices);

        scrollDown = false;
        scrollUp = false;

        // Brings the target row into view; the offset -1 puts its top one pixel above the list's
        // top edge.
        list.setSelectionFromTop(position, -1);

        //Update current payment and balance on footer
        if (RouteInfo.getCollectionMode() == 2 || (RouteInfo.getAllocationEnabled() == 1 && allocationMode) || (RouteInfo.getAllocationEnabled() == 0)) {
            // In collection mode 2, in allocation, or with allocation disabled, landing on a
            // negative row fills it automatically: a row already holding a negative amount is
            // cleared, and any other goes through selectInvoice.
            Invoice objInvoice = displayedInvoices.get(position);
            if (objInvoice.getTotalInvoiceAmount() < 0) {
                //If customer is payment for collections, or allocation is ON and payment is allocation only, or all invoices,
                // then enable app to auto-fill credit notes with its balance amount
                if (objInvoice.getCollectionAmount() < 0) {
                    clearInvoiceAmount(objInvoice);
                } else {
                    selectInvoice(objInvoice);
                }
            }
        }
    }

    public void onBtnKeyPadUp(View v) {
        try {

            // Moves the selection up only when above row 0. The keypad display is cleared and any
            // pending row committed before the move, and the new row becomes pending only if one
            // was pending before.
            if(selectedRow > 0) {
                --selectedRow;
            }

            scrollUp = true;

            // clear value
            setKeypadValue("0");

            // if pending invoice, save entry
            if(pendingRow != -1) {
                final Invoice pendingInvoice = displayedInvoices.get(pendingRow);
                applyPaymentToInvoice(pendingInvoice);
                adapter.notifyDataSetChanged();
                pendingRow = selectedRow;
            }

            restoreListPosition(selectedRow);


        } catch (Exception ex) {
            ErrorLogger.logError("onBtnKeyPadUp", ex, getClass().getSimpleName());
        }
    }

    public void onBtnKeyPadDown(View v) {
        try {
            // Moves down one row unless already on the adapter's last row; otherwise it works like
            // the up button.
            if(selectedRow < (adapter.getCount() - 1 )) {
                selectedRow = selectedRow + 1;
            }
            scrollDown = true;

            // clear value
            setKeypadValue("0");

            // if pending invoice, save entry
            if(pendingRow != -1) {
                //apply last row's value
                final Invoice pendingInvoice = displayedInvoices.get(pendingRow);
                applyPaymentToInvoice(pendingInvoice);
                adapter.notifyDataSetChanged();
                pendingRow = selectedRow;
            }
            restoreListPosition(selectedRow);
        } catch (Exception ex) {
            ErrorLogger.logError("onBtnKeyPadDown", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadBackSpace(View v) {
        try
        {
            // Editing a row's amount clears all recorded payments.
            arrayListPayment.clear();

            String strAmt;
            Invoice objInvoiceElite = displayedInvoices.get(selectedRow);
            String strTxt = objInvoiceElite.getCollectionAmountText();

            // Drops the last character, and an emptied text becomes "0". Example: "125" becomes
            // "12", and "5" becomes "0".
            strTxt = strTxt.substring(0, strTxt.length() -1);

            if (strTxt.length() == 0) {
                strAmt = "0";
            } else {
                strAmt = strTxt;
            }

            TextView tvCollAmt = ((android.widget.TextView) findViewById(selectedRow));
            tvCollAmt.setText(strAmt);
            // Text and parsed amount are updated together, so the row and its numeric value agree.
            objInvoiceElite.setCollectionAmountText(strAmt);
            objInvoiceElite.setCollectionAmount(AppUtils.parseAmount(strAmt));

            // The keypad display is synced to the row's new text.
            setKeypadValue(objInvoiceElite.getCollectionAmountText());
        }
        catch (Exception Ex)
        {
            ErrorLogger.logError("btnKeyPadBackSpace", Ex, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadOk(View v) {
        try {
            // The base class handles the key first; then the selected row is committed and
            // deselected, so its highlight goes away on the redraw.
            super.btnKeyPadOk(v);
            if (selectedRow >= 0) {
                applyPaymentToInvoice(displayedInvoices.get(selectedRow));
                selectedRow = -1;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("btnKeyPadOk", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.logActivityDestroyed(this, "Collections - onDestroy");
        super.onDestroy();
    }

    @Override
    public void setValue(String paramString) {
        try {
            /************Check Collection Amount*****************/
            ErrorLogger.logInfo("setValue - " + paramString, getClass().getSimpleName(), 2, "NAV");
            // Receives the keypad's text for the selected row.
            String strAmount = paramString;

            Invoice objInvoiceElite = displayedInvoices.get(selectedRow);

            if(strAmount != null) {
                double amountToCollect = AppUtils.parseAmount(strAmount);
                // An amount above the row's original balance, rounded to two places, is replaced
                // by that balance and a toast is shown. Example: balance 80.45; typing 100 leaves
                // 80.45 in the row.
                double rowBalance = AppUtils.roundOff(objInvoiceElite.getOriginalBalance(), 2);

                // Entered amount may not exceed the invoice balance
                if(amountToCollect > rowBalance) {
                    Toast.makeText(CollectionsV2.this, getString(R.string.Msg_GreaterThanCollectionAmount), Toast.LENGTH_SHORT).show();
                    strAmount = AppUtils.toAmountString(rowBalance);
                }

                // The text and the parsed amount are written from the possibly replaced string.
                objInvoiceElite.setCollectionAmountText(strAmount);
                objInvoiceElite.setCollectionAmount(AppUtils.parseAmount(strAmount));

                objInvoiceElite.setPaidAmount(objInvoiceElite.getAlreadyPaid() + amountToCollect);

                setKeypadValue(objInvoiceElite.getCollectionAmountText());

                clearOnNextInput = false;

                valueEntered = true;

                // Updates the on-screen amount directly through its position id, without waiting
                // for a redraw.
                android.widget.TextView tvCollAmt = ((android.widget.TextView) findViewById(selectedRow));
                tvCollAmt.setText(strAmount);

                // As with backspace, typed input clears the recorded payments.
                arrayListPayment.clear();
            }

        } catch (Exception ex) {
            ErrorLogger.logError("setValue", ex, getClass().getSimpleName());
        }
    }

    public final void printInvoices() {
        HashMap<String, String> table;
        ArrayList<HashMap<String, String>> arrayListOutstanding = new ArrayList<HashMap<String, String>>();
        try {

            // Builds one string map per invoice with amount, current balance, prefix, number, date
            // and due date. A failure part way leaves a shorter list, which is still printed.
            for (Invoice objInvoiceElite : invoices) {

                table = new HashMap<String, String>();
                table.put("Amount", String.valueOf(objInvoiceElite.getTotalInvoiceAmount()));
                table.put("Balance", String.valueOf(objInvoiceElite.getBalanceAmount()));
                table.put("InvoicePrefix", AppUtils.nullToEmpty(objInvoiceElite.getInvoicePrefix()));
                table.put("InvocieNo", String.valueOf(objInvoiceElite.getInvoiceNumber()));
                table.put("Date", String.valueOf(objInvoiceElite.getInvoiceDate()));
                table.put("DueDate", String.valueOf(objInvoiceElite.getDueDate()));
                arrayListOutstanding.add(table);
            }

        } catch (Exception ex) {
            ErrorLogger.logError("btnPrint", ex, getClass().getSimpleName());
        }
        final OutstandingPrintFormatter printFormatter = new OutstandingPrintFormatter();
        String strHeader = "";
        String printText = printFormatter.format(arrayListOutstanding);
        String strPhoneNumber = "";
        // Printer types 7 and 10, or any client code other than the one named here, print through
        // the label printer class; otherwise the text goes to the Bluetooth connector, sent in the
        // background.
        if (RouteInfo.getPrinterType() == 7 || RouteInfo.getPrinterType() == 10 || !AppSettings.getClientCode().equalsIgnoreCase("ABBAR")) {
            ZebraLabelPrinter oZebralabel = new ZebraLabelPrinter(CollectionsV2.this);
            oZebralabel.printLabel(printText, strHeader, strPhoneNumber);
        } else {
            BluetoothPrinterConnector objPrinterConnector = new BluetoothPrinterConnector(CollectionsV2.this);
            objPrinterConnector.sendInBackground(printText, "");
        }
    }

    /**
     * Caches a row's child views, so getView looks them up only when a row view is first inflated.
     * The keypad layout sets collection, selectImg, ll, dueDate, documentType and orderStatus; the
     * checkbox layout sets cb.
     */
    public class RowHolder {
        public TextView invoiceId;
        public TextView amount;
        public TextView pay;
        public TextView balance;
        public TextView date;
        public TextView type1;
        public TextView collection;
        public ImageView selectImg;
        public LinearLayout ll;
        public ImageView documentType;
        public ImageView orderStatus;
        public ImageView img_phone;
        public TextView dueDate;
        public CheckBox cb;
    }

    /**
     * Binds displayedInvoices to the list view.
     */
    public class CollectionsListViewAdapter extends BaseAdapter {
        public CollectionsListViewAdapter(Context context, int groupId, ArrayList<Invoice> values) {
            try {
                // Only repoints the activity's displayedInvoices at values, and the adapter reads
                // that field, so a later setAdapter also changes what an older adapter reports.
                displayedInvoices = values;
            } catch (Exception ex) {
                ErrorLogger.logError("CollectionsListViewAdapter", ex, CollectionsListViewAdapter.class.getSimpleName());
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder = null;
            View row = convertView;
            try {
                // A recycled view keeps its holder in its tag; new rows are inflated from the
                // layout that matches the keypad setting.
                if (row == null) {
                    holder = new RowHolder();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (RouteInfo.getKeypadEnabled() != 0) {
                        row = inflater.inflate(R.layout.collection_mainv2, null);
                    } else {
                        row = inflater.inflate(R.layout.collection_main, null);
                    }

                    if (RouteInfo.getKeypadEnabled() != 0) {
                        holder.invoiceId = (TextView) row.findViewById(R.id.tvInvNo);
                        holder.amount = (TextView) row.findViewById(R.id.tvAmountRow);
                        holder.pay = (TextView) row.findViewById(R.id.tvPaidRow);
                        holder.balance = (TextView) row.findViewById(R.id.tvBalRow);
                        holder.date = (TextView) row.findViewById(R.id.tvInvDate);
                        holder.type1 = (TextView) row.findViewById(R.id.tvTypeRow);
                        holder.selectImg = (ImageView) row.findViewById(R.id.imgSelectInvoice);
                        holder.collection = (TextView) row.findViewById(R.id.tvCollRow);
                        holder.ll = (LinearLayout) row.findViewById(R.id.linCollectionMainV2);
                        holder.dueDate = (TextView) row.findViewById(R.id.tvDueDate);
                        holder.documentType = (ImageView) row.findViewById(R.id.imgInvoiceType);
                        holder.orderStatus = (ImageView) row.findViewById(R.id.imgOrderStatus);
                    } else {
                        holder.invoiceId = (TextView) row.findViewById(R.id.tvInvNo);
                        holder.amount = (TextView) row.findViewById(R.id.tvAmountRow);
                        holder.pay = (TextView) row.findViewById(R.id.tvPaidRow);
                        holder.balance = (TextView) row.findViewById(R.id.tvBalRow);
                        holder.date = (TextView) row.findViewById(R.id.tvInvDate);
                        holder.type1 = (TextView) row.findViewById(R.id.tvTypeRow);
                        holder.cb = (CheckBox) row.findViewById(R.id.ChkIcon);
                    }

                    holder.img_phone = (ImageView) row.findViewById(R.id.img_phone);

                    row.setTag(holder);
                } else {
                    holder = (RowHolder) row.getTag();
                }

                if (holder == null) {
                    return row;
                }

                final Invoice objList = displayedInvoices.get(position);

                if (RouteInfo.getKeypadEnabled() != 0) {
                    // The collection text view takes the row position as its id, reassigned on
                    // every bind, so the id follows whichever position the view currently shows.
                    holder.collection.setId(position);
                    holder.invoiceId.setText(objList.getInvoicePrefix() + "-" + objList.getInvoiceNumber());
                    holder.amount.setText(AppUtils.formatAmount(AppUtils.roundOff(objList.getTotalInvoiceAmount(), CurrencySettings.getDecimalPlaces())));
                    holder.pay.setText(AppUtils.formatAmount(objList.getDisplayedPaidAmount()));
                    holder.balance.setText(AppUtils.formatAmount(objList.getBalanceAmount()));
                    holder.type1.setText(objList.getInvoiceTypeLabel());

                    // The stored text is parsed and formatted again for display.
                    holder.collection.setText(AppUtils.formatAmount(AppUtils.parseAmount(objList.getCollectionAmountText())));
                    holder.collection.setTypeface(null, objList.getSelectionState());

                    try {
                        // Dates are shown as dd/MM/yyyy with an English locale. A parse failure is
                        // logged and leaves the previous text in a recycled view.
                        String strFormattedDate = AppUtils.formatDate(objList.getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                        holder.date.setText(strFormattedDate);

                        String strDueDate = "";
                        // An empty due date shows nothing.
                        if (!objList.getDueDate().equals("")) {
                            strDueDate = AppUtils.formatDate(objList.getDueDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                        }
                        holder.dueDate.setText(strDueDate);

                    } catch (Exception exc) {
                        ErrorLogger.logError("getView: format date", exc, CollectionsListViewAdapter.class.getSimpleName());
                    }

                    holder.selectImg.setTag(Integer.valueOf(position));

                    // Filled circle for checked rows, empty circle otherwise.
                    if (objList.checked) {
                        holder.selectImg.setBackgroundResource(R.drawable.lv_circle_1);
                    } else {
                        holder.selectImg.setBackgroundResource(R.drawable.lv_circle_untickv1);
                    }

                    // The keypad's current row gets bold amount text and the selected background;
                    // every other row gets the normal style.
                    if (position == selectedRow) {
                        holder.collection.setTypeface(null, Typeface.BOLD);
                        holder.ll.setBackgroundResource(R.drawable.lv_bg_sel_v2);
                    } else {
                        holder.collection.setTypeface(null, Typeface.NORMAL);
                        holder.ll.setBackgroundResource(R.drawable.lv_bg_v2);
                    }

                    // Order status "1" shows the green icon, any other value red, and a null
                    // status the default icon.
                    if (objList.getOrderStatus() != null) {
                        if (objList.getOrderStatus().trim().equals("1")) {
                            holder.orderStatus.setBackgroundResource(R.drawable.icon_perfect_green);
                        } else {
                            holder.orderStatus.setBackgroundResource(R.drawable.icon_perfect_red);
                        }
                    } else {
                        holder.orderStatus.setBackgroundResource(R.drawable.icon_perfect_default);
                    }

                    holder.documentType.setVisibility(View.VISIBLE);
                    // Document types 1 to 5 each get an icon; any other type, including 0, hides
                    // it but keeps its space (INVISIBLE).
                    switch (objList.getDocumentType()) {
                        case 1: {
                            holder.documentType.setBackgroundResource(R.drawable.lv_icon_payment);
                            break;
                        }
                        case 2: {
                            holder.documentType.setBackgroundResource(R.drawable.lv_icon_pending_invoice);
                            break;
                        }
                        case 3: {
                            holder.documentType.setBackgroundResource(R.drawable.lv_icon_sales_return);
                            break;
                        }
                        case 4: {
                            holder.documentType.setBackgroundResource(R.drawable.lv_icon_debit_note);
                            break;
                        }
                        case 5: {
                            holder.documentType.setBackgroundResource(R.drawable.lv_icon_credit_note);
                            break;
                        }
                        default: {
                            holder.documentType.setVisibility(View.INVISIBLE);
                        }
                    }

                } else {

                    holder.invoiceId.setText(objList.getInvoicePrefix() + "-" + objList.getInvoiceNumber());
                    holder.amount.setText(AppUtils.formatAmount(objList.getTotalInvoiceAmount()));
                    // The checkbox layout shows paidAmount, which changes as payments apply, while
                    // the keypad layout shows the fixed displayedPaidAmount.
                    holder.pay.setText(AppUtils.formatAmount(objList.getPaidAmount()));
                    holder.balance.setText(AppUtils.formatAmount(objList.getBalanceAmount()));
                    holder.type1.setText(objList.getInvoiceTypeLabel());

                    try {
                        String strFormattedDate = AppUtils.formatDate(objList.getInvoiceDate(), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                        holder.date.setText(strFormattedDate);
                    } catch (Exception exc) {
                        ErrorLogger.logError("getView: format date", exc, CollectionsListViewAdapter.class.getSimpleName());
                    }

                    holder.cb.setTag(position);

                    holder.cb.setChecked(objList.isChecked());
                    // The checkbox is not focusable, so taps on the row still reach the list's
                    // item click listener.
                    holder.cb.setFocusable(false);
                    holder.cb.setFocusableInTouchMode(false);
                }

                // A phone icon marks documents whose source is 1 when the route enables the
                // indicator.
                if (RouteInfo.getPhoneOrderIndicator() == 1 && objList.getDocumentSource() == 1) {
                    holder.img_phone.setVisibility(View.VISIBLE);
                } else {
                    holder.img_phone.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ErrorLogger.logError("getView", ex, CollectionsListViewAdapter.class.getSimpleName());
            }

            return row;
        }
    }

    // Payment entry collected on this screen
    public class PaymentEntry {
        /**
         * In this class only paymentAmount, originalAmount and type are read: the amounts feed
         * distribution and the partial check, and type feeds the single-mode conflict check.
         */
        public int id;
        public int type;
        public String name;
        public String code;
        public String description;
        public String reference;
        /**
         * Summed over all entries into the pool that distribution draws from.
         */
        public double paymentAmount;
        public char flag;
        public int mode;
        public String remark;
        /**
         * Compared with paymentAmount in hasPartialPayments.
         */
        public double originalAmount;

        public double getOriginalAmount() {
            return originalAmount;
        }

        public double getPaymentAmount() {
            return paymentAmount;
        }

        public String getDescription() {
            return description;
        }

        public String getReference() {
            return reference;
        }

        public int getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public char getFlag() {
            return flag;
        }

        public int getType() {
            return type;
        }

        public int getMode() {
            return mode;
        }

        public void setPaymentAmount(double paymentAmount) {
            this.paymentAmount = paymentAmount;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setFlag(char flag) {
            this.flag = flag;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    // Invoice row model
    public class Invoice {
        /**
         * Rows are matched between filteredInvoices and invoices by invoiceNumber together with
         * invoicePrefix.
         */
        public int invoiceNumber;
        public String invoicePrefix;
        public String invoiceDate;
        /**
         * Its sign decides the keypad path: positive rows show the keypad and take their full
         * balance, negative ones are handled as credits.
         */
        public double totalInvoiceAmount;
        /**
         * Running balance after payments are applied; it is what the footer totals and the
         * printout use.
         */
        public double balanceAmount;
        /**
         * Already-paid figure plus what this screen applied.
         */
        public double paidAmount;
        /**
         * From the AlreadyPaid column; resets restore paidAmount to it, and new payments add to
         * it.
         */
        public double alreadyPaid;
        /**
         * Amount the distribution applied on this screen, zeroed on reset.
         */
        public double amountPaid;
        public String sapNo;
        public int loyaltyPoints;
        /**
         * AmountBal column, the starting balance used by checkbox distribution and resets; nothing
         * in this class changes it after loading.
         */
        public double amountBalance;
        /**
         * getView reads this field directly as well as through isChecked.
         */
        public boolean checked;
        public String invoiceTypeLabel;
        /**
         * Amount as typed or formatted, kept next to the parsed collectionAmount; keypad code
         * updates the two together.
         */
        public String collectionAmountText;
        public double collectionAmount;
        /**
         * Copy of BalanceAmount at load. It is the limit for keypad entries and the value restored
         * when an entry is zeroed.
         */
        public double originalBalance;
        /**
         * PaidAmount at load, shown in the keypad layout's paid column and not updated afterwards.
         */
        public double displayedPaidAmount;
        /**
         * 1 while the row is pending on the keypad, 0 otherwise. getView passes it as a typeface
         * style, where 1 is Typeface.BOLD.
         */
        public int selectionState;
        public String orderStatus;
        public int documentSource;
        public String dueDate;
        /**
         * Values 0 to 5 map to labels in loadInvoiceData and icons in getView.
         */
        public int documentType;

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setCollectionAmount(double collectionAmount) {
            this.collectionAmount = collectionAmount;
        }

        public void setCustomerId(int customerID) {
        }

        public void setDisplayedPaidAmount(double displayedPaidAmount) {
            this.displayedPaidAmount = displayedPaidAmount;
        }

        public void setCollectionAmountText(String collectionAmountText) {
            this.collectionAmountText = collectionAmountText;
        }

        public void setDivisionId(int divisionID) {
        }

        public void setDocumentSource(int documentSource) {
            this.documentSource = documentSource;
        }

        public void setDueDate(String dueDate) {
            this.dueDate = dueDate;
        }

        public void setInvoiceDate(String invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public void setInvoiceNumber(int invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public void setInvoicePrefix(String invoicePrefix) {
            this.invoicePrefix = invoicePrefix;
        }

        public void setDocumentType(int documentType) {
            this.documentType = documentType;
        }

        public void setLoyaltyPoints(int loyaltyPoints) {
            this.loyaltyPoints = loyaltyPoints;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setPaidAmount(double paidAmount) {
            this.paidAmount = paidAmount;
        }

        public void setOriginalBalance(double originalBalance) {
            this.originalBalance = originalBalance;
        }

        public void setSapNo(String sapNo) {
            this.sapNo = sapNo;
        }

        public void setTotalInvoiceAmount(double totalInvoiceAmount) {
            this.totalInvoiceAmount = totalInvoiceAmount;
        }

        public void setInvoiceTypeLabel(String invoiceTypeLabel) {
            this.invoiceTypeLabel = invoiceTypeLabel;
        }

        public void setSelectionState(int selectionState) {
            this.selectionState = selectionState;
        }

        public double getAlreadyPaid() {
            return alreadyPaid;
        }

        public double getAmountBalance() {
            return amountBalance;
        }

        public double getAmountPaid() {
            return amountPaid;
        }

        public double getBalanceAmount() {
            return balanceAmount;
        }

        public double getCollectionAmount() {
            return collectionAmount;
        }

        public double getDisplayedPaidAmount() {
            return displayedPaidAmount;
        }

        public String getCollectionAmountText() {
            return collectionAmountText;
        }

        public int getDocumentSource() {
            return documentSource;
        }

        public String getDueDate() {
            return dueDate;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public int getInvoiceNumber() {
            return invoiceNumber;
        }

        public String getInvoicePrefix() {
            return invoicePrefix;
        }

        public int getDocumentType() {
            return documentType;
        }

        public int getLoyaltyPoints() {
            return loyaltyPoints;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public double getPaidAmount() {
            return paidAmount;
        }

        public double getOriginalBalance() {
            return originalBalance;
        }

        public String getSapNo() {
            return sapNo;
        }

        public double getTotalInvoiceAmount() {
            return totalInvoiceAmount;
        }

        public String getInvoiceTypeLabel() {
            return invoiceTypeLabel;
        }

        public int getSelectionState() {
            return selectionState;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setAlreadyPaid(double alreadyPaid) {
            this.alreadyPaid = alreadyPaid;
        }

        public void setAmountBalance(double amountBalance) {
            this.amountBalance = amountBalance;
        }

        public void setAmountPaid(double amountPaid) {
            this.amountPaid = amountPaid;
        }

        /**
         * The distribution paths round the value before storing it; applyPaymentToInvoice stores
         * the difference of two rounded values.
         */
        public void setBalanceAmount(double balanceAmount) {
            this.balanceAmount = balanceAmount;
        }
    }
}
