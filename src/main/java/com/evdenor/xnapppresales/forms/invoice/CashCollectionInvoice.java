/*
 * Lets the user enter a cash collection against an outstanding balance, either as one typed amount
 * or as note counts per denomination, using the in-app keypad inherited from CustomKeypad.
 * onCreate reads and rounds the balance. initializeViews then loads the denominations into arrays
 * shared with CollectionsV2's static fields, binds them to a list, finds any existing type-1
 * payment entry and seeds totalAmount from it. Keypad input arrives through setValue, which writes
 * to the view named by activeViewId and recomputes totalAmount; typing an amount clears the
 * counts, and entering a count sets the amount text to 0. On confirm the total is checked against
 * balanceAmount before the payment list is changed, and onResume can replace the amount with the
 * full balance.
 */
package com.evdenor.xnapppresales.forms.invoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AppSettings;
import app.data.CurrencySettings;
import app.invoice.inventory.InvoiceManager;
import app.util.AppConstants;
import app.util.ErrorLogger;
import app.util.AppUtils;
import util.LanguageSettings;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnapppresales.forms.CollectionsV2;

/**
 * Screen for entering a cash collection either as one amount or as counts per denomination. On
 * confirm it adds or updates the type-1 entry in CollectionsV2.arrayListPayment.
 */
public class CashCollectionInvoice extends CustomKeypad {

    /**
     * amountEdit takes a typed total; remarksEdit's text is saved, sanitized, as the entry's
     * remark by addRtccdData or editRtccdData.
     */
    public EditText amountEdit, remarksEdit;
    /**
     * Per-row note counts, index-aligned with denominationTable; the same array object is
     * published as CollectionsV2.denominationCounts, so writes here are seen there.
     */
    public int[] denominationCounts;
    /**
     * denominationValues is the face-value table, assigned by the adapter constructor;
     * denominationAmounts holds count times face value per row and is the same array as
     * CollectionsV2.denominationValues, which recalculateTotal sums.
     */
    public double[] denominationValues, denominationAmounts;
    public TextView totalAmountView, paidView;
    /**
     * totalBalanceAmount is the rounded intent extra; totalAmount is what is being collected now;
     * previousAmount is an existing type-1 entry's original amount in on-account mode;
     * balanceAmount is the ceiling confirmCollection compares against.
     */
    public double totalBalanceAmount = 0, totalAmount = 0, previousAmount = 0, balanceAmount;
    public double[] denominationTable;
    /**
     * hasRtccdEntry makes saveRtccd edit instead of add; isFirstLoad makes only the first
     * recalculateTotal call read the stored entry instead of the screen.
     */
    public boolean hasRtccdEntry = false, isFirstLoad = true;
    /**
     * selectedEntryIndex is the list position of the entry whose id equals targetEntryId, or -1;
     * selectedDenomIndex and selectedAmountViewId name the row a keypad count goes to, with -1
     * meaning no row has been touched yet.
     */
    public int targetEntryId, selectedEntryIndex, selectedAmountViewId, selectedDenomIndex = -1;
    // View that the keypad value goes to
    public int activeViewId;

    /**
     * Caches a row's three views and is stored as the row view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public class RowHolder {
        public TextView countText, denominationText, amountText;
    }

    /**
     * Draws one row per denomination straight from the activity's arrays; it holds no data of its
     * own, so changed arrays only show after notifyDataSetChanged or a rebind.
     */
    public class CashCollectionsListAdapter extends BaseAdapter {
        public int layoutResId;
        public boolean isFirstRender = true;

        /**
         * Assigns the outer denominationValues, which getCount, clearDenominations and the count
         * math in setValue all read, so the adapter must exist before any of them run.
         */
        public CashCollectionsListAdapter(Context context, int layoutResId, double[] dv) {
            try {
                denominationValues = dv;
                this.layoutResId = layoutResId;
            } catch (Exception e) {
                ErrorLogger.e("CashCollectionsListViewAdapter", e, this.getClass().getSimpleName());
            }
        }

        @Override
        public int getCount() {
            // Row count follows the denomination table: a table of 8 values gives 8 rows.
            return denominationValues.length;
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
        @SuppressLint("ClickableViewAccessibility")
        public View getView(final int position, View convertView, ViewGroup parent) {
            RowHolder holder;

            try {
                if (convertView == null) {
                    holder = new RowHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, so the list sizes the row itself.
                    convertView = inflater.inflate(layoutResId, null);

                    holder.denominationText = convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.tvDenominationRow);
                    holder.countText = convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.tvCount);
                    holder.amountText = convertView.findViewById(com.evdenor.xnappsales.ulth.R.id.tvAmountRow);

                    convertView.setTag(holder);
                } else holder = (RowHolder) convertView.getTag();

                if (holder != null) {
                    // Row-specific ids let the keypad find this row's count and amount views
                    holder.countText.setId(position + 100);
                    // The two offsets keep count and amount ids apart: row 2 gets 102 and 30002.
                    holder.amountText.setId(position + 30000);

                    // The listener needs a final reference; it is reattached on every bind, so a
                    // recycled view always reports its current position.
                    final RowHolder captured = holder;

                    holder.countText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        @SuppressLint("ClickableViewAccessibility")
                        public boolean onTouch(View v, MotionEvent event) {
                            EditText keypadValue = findViewById(com.evdenor.xnappsales.ulth.R.id.edtKeypadValue);

                            // Resetting to "0" makes the keypad start fresh instead of building on
                            // the last number entered.
                            keypadValue.setText("0");
                            // setValue writes to whichever view activeViewId names. The
                            // two fields below tell it which denomination row and amount view to
                            // update.
                            activeViewId = captured.countText.getId();
                            keypadLayout.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.GONE);
                            captured.countText.requestFocus();
                            selectedDenomIndex = position;
                            selectedAmountViewId = captured.amountText.getId();

                            // Returning true consumes the touch, so the TextView does no default
                            // handling.
                            return true;
                        }
                    });
                    // Texts come from the arrays on every bind, so a row scrolled back into view
                    // shows the latest count and amount, including zeros after clearDenominations.
                    holder.denominationText.setText(String.valueOf(denominationValues[position]));
                    holder.countText.setText(String.valueOf(denominationCounts[position]));
                    holder.amountText.setText(String.valueOf(denominationAmounts[position]));
                    if (position == 0 && isFirstRender) isFirstRender = false;
                }
            } catch (Exception e) {
                ErrorLogger.e("getView", e, this.getClass().getSimpleName());
            }

            return convertView;
        }
    }

    /**
     * Takes one of three paths. Over the balance needs allowExcessCollection and a Yes. Under the
     * balance asks for a Yes when the amount field has text. Equal saves at once. Every saving
     * path sets RESULT_OK and finishes.
     */
    public void confirmCollection() {
        try {
            // Rounded to the currency's decimals, as balanceAmount was, so the equality test below
            // compares like with like.
            totalAmount = AppUtils.roundAmount(totalAmount, CurrencySettings.getDecimalPlaces());
            if (totalAmount > balanceAmount) {
                if (LanguageSettings.allowExcessCollection == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    
                    builder.setTitle(getString(com.evdenor.xnappsales.ulth.R.string.Msg_Prompt)).setMessage(getString(com.evdenor.xnappsales.ulth.R.string.Msg_AmtGreaterBalAmt) + ". " + getString(com.evdenor.xnappsales.ulth.R.string.Msg_DoUWantToContinue)).setCancelable(false)
                            .setPositiveButton(getString(com.evdenor.xnappsales.ulth.R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // The excess is passed on as a rounding amount: collecting
                                    // 1050 against a balance of 1000 passes 50.
                                    InvoiceManager.setRoundingAmount(totalAmount - balanceAmount);
                                    dialog.dismiss();
                                    CashCollectionInvoice.this.saveRtccd();
                                    setResult(Activity.RESULT_OK, new Intent());
                                    finish();
                                }
                            }).setNegativeButton(getString(com.evdenor.xnappsales.ulth.R.string.Msg_No), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // No leaves the screen open with the entered values so they
                                    // can be corrected.
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    // Excess not allowed: the rounding amount is reset and only a toast is shown;
                    // nothing is saved and the screen stays open.
                    InvoiceManager.setRoundingAmount(0);
                    
                    Toast.makeText(this, getString(com.evdenor.xnappsales.ulth.R.string.Msg_AmtGreaterBalAmt), Toast.LENGTH_SHORT).show();
                }
            } else if (totalAmount != balanceAmount && !(amountEdit.getText().toString().length() == 0)) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(com.evdenor.xnappsales.ulth.R.string.Msg_Prompt))
                        .setMessage(getString(com.evdenor.xnappsales.ulth.R.string.Msg_AmtLessBalAmt) + ". " + getString(com.evdenor.xnappsales.ulth.R.string.Msg_DoUWantToContinue))
                        .setCancelable(false)
                        .setPositiveButton(getString(com.evdenor.xnappsales.ulth.R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                InvoiceManager.setRoundingAmount(0);
                                dialog.dismiss();
                                saveRtccd();
                                setResult(Activity.RESULT_OK, new Intent());
                                finish();
                            }
                        }).setNegativeButton(getString(com.evdenor.xnappsales.ulth.R.string.Msg_No), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                // Reached when the total equals the balance, e.g. 1000 against 1000, or in the
                // empty-field case above.
                InvoiceManager.setRoundingAmount(0);
                saveRtccd();
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        } catch (Exception e) {
            ErrorLogger.e("btnAdd", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Any type-1 entry sets hasRtccdEntry, and the one whose id matches sets selectedEntryIndex.
     * Must run after initializeViews resets the index to -1 and before the first recalculateTotal,
     * which reads both results.
     */
    public final void loadRtccdData() {
        try {
            for (int i = 0; i < CollectionsV2.arrayListPayment.size(); i++) {
                CollectionsV2.PaymentEntry entry = CollectionsV2.arrayListPayment.get(i);
                
                if (entry.getType() == 1) {
                    hasRtccdEntry = true;
                    
                    // With several type-1 entries, the last one's original amount wins.
                    if (CollectionsV2.onAccount)
                        previousAmount = entry.getOriginalAmount();
                    
                    if (targetEntryId == entry.getId()) {
                        selectedEntryIndex = i;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("getRTCCDData", e, this.getClass().getSimpleName());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initializeViews() {
        try {
            enableDecimalNumbers(14);
            keypadLayout = findViewById(com.evdenor.xnappsales.ulth.R.id.linKeypad);
            // Hidden here and shown again below, so the screen opens with the keypad up for the
            // amount field.
            keypadLayout.setVisibility(View.GONE);
            selectedEntryIndex = -1;
            totalAmount = 0;
            totalAmountView = findViewById(com.evdenor.xnappsales.ulth.R.id.tvTotalAmountCash);
            TextView amountView = findViewById(com.evdenor.xnappsales.ulth.R.id.tvAmountCash);

            paidView = findViewById(com.evdenor.xnappsales.ulth.R.id.tvPaidCash);

            LinearLayout linAmount = findViewById(com.evdenor.xnappsales.ulth.R.id.linAmount);

            amountEdit = findViewById(com.evdenor.xnappsales.ulth.R.id.etAmount);
            amountEdit.requestFocus();
            remarksEdit = findViewById(com.evdenor.xnappsales.ulth.R.id.etRemarksData);

            // The amount field is the keypad target until a denomination row is touched.
            activeViewId = amountEdit.getId();
            keypadLayout.setVisibility(View.VISIBLE);
            amountEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    EditText keypadValue = findViewById(com.evdenor.xnappsales.ulth.R.id.edtKeypadValue);

                    keypadValue.setText("0");
                    activeViewId = amountEdit.getId();
                    keypadLayout.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                    amountEdit.requestFocus();

                    // The in-app keypad replaces the soft keyboard for the amount
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    // Consuming the touch keeps the EditText from its own touch handling, so the
                    // amount is entered only through the in-app keypad.
                    return true;
                }
            });
            remarksEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    // Remarks use the system keyboard, so the in-app keypad is hidden and the
                    // footer comes back.
                    keypadLayout.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    remarksEdit.requestFocus();

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    inputMethodManager.showSoftInput(remarksEdit, InputMethodManager.SHOW_IMPLICIT);
                    // Returning false lets the EditText handle the touch as usual, such as placing
                    // the cursor.
                    return false;
                }
            });

            if (LanguageSettings.showCollectionDetails == 0) {
                findViewById(com.evdenor.xnappsales.ulth.R.id.linTitle).setVisibility(View.GONE);
                findViewById(com.evdenor.xnappsales.ulth.R.id.linBody2).setVisibility(View.GONE);
            }

            // Must come before the adapter, which is given denominationTable, and before any count
            // is entered.
            loadDenominations();
            // Overwritten below once the stored entry's amount is known.
            amountView.setText(AppUtils.formatAmount(totalBalanceAmount));

            ListView collectionsList = findViewById(com.evdenor.xnappsales.ulth.R.id.list);

            // Constructing the adapter also sets denominationValues to denominationTable.
            collectionsList.setAdapter(new CashCollectionsListAdapter(this, com.evdenor.xnappsales.ulth.R.layout.cash_main_collection, denominationTable));
            loadRtccdData();
            // First call, so it takes the isFirstLoad path: a stored entry of 300 with
            // previousAmount 0 gives totalAmount 300.
            recalculateTotal(false);
            paidView.setVisibility(View.GONE);

            findViewById(com.evdenor.xnappsales.ulth.R.id.tvPaidTxt).setVisibility(View.GONE);
            // The later INVISIBLE calls win over GONE, so the paid views stay hidden but keep
            // their space in the layout.
            paidView.setVisibility(View.INVISIBLE);
            findViewById(com.evdenor.xnappsales.ulth.R.id.tvPaidTxt).setVisibility(View.INVISIBLE);
            // Adding the stored entry back gives the balance before this cash entry: a remaining
            // 700 with a stored 300 shows, and allows, 1000.
            amountView.setText(AppUtils.formatAmount(totalBalanceAmount + totalAmount));
            balanceAmount = AppUtils.roundAmount(totalBalanceAmount + totalAmount, CurrencySettings.getDecimalPlaces());

            // paidView's text comes from the layout; when it is non-empty, it is parsed as a Float
            // and added to the shown total.
            if (paidView.getText().toString().equals("")) {
                totalAmountView.setText(AppUtils.formatAmount(totalAmount));
            } else {
                totalAmountView.setText(AppUtils.formatAmount(totalAmount + Float.valueOf(paidView.getText().toString())));
            }

            // The keypad was made visible above, so the footer starts hidden.
            if (keypadLayout.getVisibility() == View.VISIBLE) {
                footerView.setVisibility(View.GONE);
            }
        }catch(Exception e){
            ErrorLogger.e("initialize", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Zeroes counts and amounts in place, keeping the arrays shared with CollectionsV2; the loop
     * length comes from denominationValues, so the adapter must already exist.
     */
    public final void clearDenominations() {
        try {
            for (int i = 0; i < denominationValues.length; i++) {
                denominationCounts[i] = 0;
                denominationAmounts[i] = 0;
            }
        } catch (Exception e) {
            ErrorLogger.e("resetDenomination", e, this.getClass().getSimpleName());
        }
    }

    public final void loadDenominations() {
        try {
            denominationTable = AppSettings.getDenominations();
            denominationCounts = new int[denominationTable.length];
            denominationAmounts = new double[denominationTable.length];
            // The rows' counts and amounts are the collection's own (read back as CollectionsV2's, as
            // CashCollection does).
            CollectionsV2.denominations = denominationTable;
            CollectionsV2.denominationCounts = denominationCounts;
            CollectionsV2.denominationValues = denominationAmounts;

            // Defaults are read by index, so they must be at least as long as the table; a shorter
            // default array throws, is logged and leaves the remaining rows at 0.
            for (int i = 0; i < denominationTable.length; i++) {
                denominationCounts[i] = AppConstants.defaultDenominationCounts[i];
                denominationAmounts[i] = AppConstants.defaultDenominationAmounts[i];
            }
        } catch (Exception e) {
            ErrorLogger.e("setDenomination", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Overwrites only the amount and remark of the entry at selectedEntryIndex, which
     * loadRtccdData must have set; the entry's other fields keep their values.
     */
    public final void editRtccdData() {
        try {
            CollectionsV2.arrayListPayment.get(selectedEntryIndex).setPaymentAmount(totalAmount);
            CollectionsV2.arrayListPayment.get(selectedEntryIndex).setRemark(AppUtils.sanitizeText(CashCollectionInvoice.this.remarksEdit.getText().toString()));
        } catch (Exception e) {
            ErrorLogger.e("setEditRTCCDData", e, this.getClass().getSimpleName());
        }
    }

    public final void addRtccdData() {
        try {
            // PaymentEntry is an inner class of CollectionsV2, so an outer instance is needed just
            // to create it.
            CollectionsV2 collections = new CollectionsV2();
            CollectionsV2.PaymentEntry entry = collections.new PaymentEntry();
            
            // Type 1 is what loadRtccdData looks for, so on a later visit this entry is found and
            // edited rather than added again.
            entry.setType(1);
            entry.setName("");
            entry.setCode("");
            entry.setDescription("");
            entry.setReference("");
            entry.setFlag('D');
            entry.setMode(0);
            entry.setPaymentAmount(totalAmount);
            entry.setRemark(AppUtils.sanitizeText(CashCollectionInvoice.this.remarksEdit.getText().toString()));
            CollectionsV2.arrayListPayment.add(entry);
        } catch (Exception e) {
            ErrorLogger.e("setNewRTCCDData", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Picks totalAmount from the stored entry on the first call, from the amount field when
     * fromAmount is true, and otherwise from the sum of row amounts. Zeroing before the try means
     * a failed parse leaves the total at 0.
     */
    public void recalculateTotal(boolean fromAmount) {

        totalAmount = 0;
        try {
            if (isFirstLoad) {
                isFirstLoad = false;

                if (CollectionsV2.arrayListPayment.size() > 0) {
                    if (selectedEntryIndex >= 0 && CollectionsV2.arrayListPayment.get(selectedEntryIndex).getPaymentAmount() > 0) {
                        totalAmount = CollectionsV2.arrayListPayment.get(selectedEntryIndex).getPaymentAmount();
                    }
                    // Stored 500 with previousAmount 200 gives 300; with no matched entry the
                    // result is 0 minus previousAmount.
                    totalAmount -= previousAmount;
                }
            } else if (fromAmount) {
                // Parses the raw field text, so it must be a plain number; a comma would throw and
                // leave the total at 0, which is why onResume strips commas.
                totalAmount = Double.valueOf(amountEdit.getText().toString());
            } else {
                // Sums CollectionsV2.denominationValues, the same array as denominationAmounts: 3
                // × 50 plus 2 × 100 gives 350.
                for (int i = 0; i < denominationValues.length; i++) {
                    totalAmount += CollectionsV2.denominationValues[i];
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("setTotalAmount", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Adds a new type-1 entry when loadRtccdData found none; otherwise edits the found one.
     */
    public final void saveRtccd() {
        try {
            if (!hasRtccdEntry)
                addRtccdData();
            else
                editRtccdData();
        } catch (Exception e) {
            ErrorLogger.e("updateRTCCD", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onBackRequested() {
        // Leaves without saving; the result stays the RESULT_CANCELED set in onCreate.
        finish();
    }

    @Override
    public void onDoneRequested() {
        confirmCollection();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem mi) {
        if (mi.getItemId() == com.evdenor.xnappsales.ulth.R.id.item_done) {
            confirmCollection();
            
            return true;
        }
        return false;
    }

    @Override
    public void setValue(String value) {

        try {
            TextView textView = findViewById(activeViewId);

            if (textView == null)
                return;
            textView.setText(value);
            if (activeViewId == amountEdit.getId()) {
                double amount = value.equals("") ? 0 : Double.valueOf(value);
                
                // A positive amount switches to amount mode: counts are cleared and the list
                // redrawn to show zeros. Zero, negative or empty input sets the total to 0 and
                // keeps the counts.
                if (amount > 0) {
                    clearDenominations();
                    ((BaseAdapter) ((ListView) findViewById(com.evdenor.xnappsales.ulth.R.id.list)).getAdapter()).notifyDataSetChanged();
                    // isFirstLoad is already false here, so this reads the amount field, which now
                    // holds value.
                    recalculateTotal(true);

                    if (paidView.getText().toString().equals("")) {
                        totalAmountView.setText(AppUtils.formatAmount(totalAmount));
                    } else {
                        totalAmountView.setText(AppUtils.formatAmount(totalAmount + Float.valueOf(paidView.getText().toString())));
                    }
                } else {
                    totalAmount = 0;
                    totalAmountView.setText("0");
                }
            } else {
                // Counts are whole numbers; a value with a decimal point throws and is logged
                // after the text above has already been set.
                int count = Integer.valueOf(value);
                
                if (count > 0 && selectedDenomIndex != -1) {
                    // Entering a count switches to count mode by showing 0 in the amount field;
                    // the total is then rebuilt from the rows only.
                    amountEdit.setText("0");
                    denominationCounts[selectedDenomIndex] = count;
                    // The row amount is face value times count: 3 notes of 50 give 150.
                    denominationAmounts[selectedDenomIndex] = denominationValues[selectedDenomIndex] * denominationCounts[selectedDenomIndex];
                    ((TextView) findViewById(selectedAmountViewId)).setText(String.valueOf(CollectionsV2.denominationValues[selectedDenomIndex]));
                    recalculateTotal(false);

                    if (paidView.getText().toString().equals("")) {
                        totalAmountView.setText(AppUtils.formatAmount(totalAmount));
                    } else {
                        totalAmountView.setText(AppUtils.formatAmount(totalAmount + Float.valueOf(paidView.getText().toString())));
                    }
                } else if (count == 0) {
                    if (selectedDenomIndex == -1) {
                        return;
                    }
                    denominationCounts[selectedDenomIndex] = count;
                    denominationAmounts[selectedDenomIndex] = denominationValues[selectedDenomIndex] * denominationCounts[selectedDenomIndex];
                    ((TextView) findViewById(selectedAmountViewId)).setText(String.valueOf(CollectionsV2.denominationValues[selectedDenomIndex]));
                    recalculateTotal(false);

                    if (paidView.getText().toString().equals("")) {
                        totalAmountView.setText(AppUtils.formatAmount(totalAmount));
                    } else {
                        totalAmountView.setText(AppUtils.formatAmount(totalAmount + Float.valueOf(paidView.getText().toString())));
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("setValue", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evdenor.xnappsales.ulth.R.layout.cash_collection);
        setupActionBar(true, true, true, false, false, new int[]{com.evdenor.xnappsales.ulth.R.id.item_done}, new int[0], getString(com.evdenor.xnappsales.ulth.R.string.TitleText_CashCollection));
        try {
            // Set first, so any exit other than a saving path reports RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED, new Intent());
            totalBalanceAmount = getIntent().getDoubleExtra("TotalBalanceAmount", 0);
            totalBalanceAmount = AppUtils.roundAmount(totalBalanceAmount, CurrencySettings.getDecimalPlaces());
            initializeViews();
        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the first back event is acted on; repeats from a held key do nothing, though
            // they are still consumed below.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                // Back first closes the keypad and brings the footer back; a second back finishes.
                if (keypadLayout.getVisibility() == View.VISIBLE) {
                    keypadLayout.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("onKeyDown", e, this.getClass().getSimpleName());
        }
        // Back is handled above; other keys are passed on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        try {
            // Runs after onCreate and on every return to the screen, so when enabled it replaces
            // whatever was entered or loaded with the full balance.
            if (LanguageSettings.autoFillBalance == 1) {
                // Commas are removed so that recalculateTotal(true) can later parse the text as a
                // number.
                amountEdit.setText(AppUtils.formatAmount(getIntent().getDoubleExtra("TotalBalanceAmount", 0)).replace(",", ""));
                totalAmountView.setText(AppUtils.formatAmount(getIntent().getDoubleExtra("TotalBalanceAmount", 0)));
                totalAmount = totalBalanceAmount;
            }
        } catch (Exception e) {
        }
        // Exceptions above are dropped without logging, and the base onResume still runs.
        super.onResume();
    }
}
