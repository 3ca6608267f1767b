/*
 * Runs a cash collection screen where the user enters a cash amount either directly or as counts
 * of each denomination, using the on-screen keypad from CustomKeypad. setValue sends each keypad
 * value to the view whose id is in targetViewId, and the touch listeners on the amount field and
 * on each denomination row set that id. Static state in CollectionsV2 holds the denomination face
 * values, the per-row counts and amounts, the on-account flag and the payment list; this screen
 * reads and writes all of them. onCreate reads the balance from the intent and calls initViews,
 * which loads any existing cash entry and computes the starting total. btnAdd then checks the
 * total against balanceAmount, creates or updates a type-1 payment entry and finishes with
 * RESULT_OK.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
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

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import app.adapters.DebouncedDialogClickListener;

import app.data.CurrencySettings;
import app.data.RouteInfo;

import app.invoice.inventory.InvoiceManager;

import com.evdenor.xnapppresales.adapter.CustomKeypad;
import com.evdenor.xnappsales.ulth.R;

import java.text.DecimalFormat;

public class CashCollection extends CustomKeypad {


    /**
     * totalBalance is the balance passed in by the intent, totalAmount is the cash being
     * collected, and previousAmount is the original amount of an existing cash entry, read only in
     * on-account mode.
     */
    public double totalBalance = 0d, totalAmount = 0d, previousAmount = 0;
    /**
     * Caches the three text views of a denomination row in the row's tag, so recycled rows skip
     * the findViewById lookups.
     */
    public class ViewHolder {
        public TextView denominationText, amountText, countText;
    }

    /**
     * Stays true until loadRtccdData finds a type-1 entry in the payment list; updateRtccd uses it
     * to choose between adding a new entry and editing the existing one.
     */
    public boolean isNewRecord = true;
    /**
     * rtccdIndex is the position in CollectionsV2.arrayListPayment of the entry being edited (-1
     * for none), selectedDenominationIndex is the row whose count the keypad edits (-1 for none),
     * and amountLabelId is that row's amount label; a nonzero hasPriorCheck adds previousAmount to
     * on-account totals.
     */
    public int rtccdIndex,selectedDenominationIndex = -1,amountLabelId, hasPriorCheck;
    // id of the view that keypad input goes to (amount field or a denomination count)
    public int targetViewId;
    /**
     * Upper reference that btnAdd compares the rounded totalAmount against to decide between the
     * overpay prompt, the underpay prompt and a direct save.
     */
    public double balanceAmount;
    /**
     * Makes only the first computeTotalAmount call take the total from the stored payment entry
     * instead of from the screen.
     */
    public boolean isFirstLoad=true;
    public TextView totalAmountText, paidCashText;
    public EditText amountEdit, remarksEdit;
    public DecimalFormat amountFormat = new DecimalFormat("0.00");

    /**
     * Face value of each denomination, assigned by the adapter constructor from
     * CollectionsV2.denominations; it is a different array from CollectionsV2.denominationValues,
     * which holds each row's face value times count.
     */
    public double[] denominationValues;
    /**
     * Builds one row per denomination, showing its face value, the count entered and the resulting
     * amount, and ties each row's count field to the keypad.
     */
    public class DenominationAdapter extends BaseAdapter {

        public boolean firstRender = true;
        public int rowLayoutId;

        public DenominationAdapter(Context context, int rowLayoutId, double[] denominationValues) {
            // Constructor
            try {
                // Writes into the enclosing activity's field, so resetDenominationCounts and
                // setValue use the same face values the list displays; until an adapter is built
                // that field is unset.
                CashCollection.this.denominationValues = denominationValues;
                this.rowLayoutId = rowLayoutId;
            } catch (Exception ex) {
                ErrorLogger.e("CashCollectionsListViewAdapter", ex, DenominationAdapter.class.getSimpleName());
            }
        }

        public int getCount() {
            // The row count comes from the face-value array, so the CollectionsV2 count and amount
            // arrays must be at least as long.
            return denominationValues.length;
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    LayoutInflater vi = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(rowLayoutId, null);

                    viewHolder.denominationText = (TextView) convertView
                            .findViewById(R.id.tvDenominationRow);
                    viewHolder.countText = (TextView) convertView.findViewById(R.id.tvCount);
                    viewHolder.amountText = (TextView) convertView
                            .findViewById(R.id.tvAmountRow);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                if (null != viewHolder) {
                    final ViewHolder finalViewHolder = viewHolder;
                    // Gives each row's count and amount views ids in separate ranges based on the
                    // position, so setValue can find them again with findViewById through
                    // targetViewId and amountLabelId; a recycled view is re-labelled for its
                    // current position.
                    viewHolder.countText.setId(position+100);
                    viewHolder.amountText.setId(position+30000);

                    viewHolder.countText.setOnTouchListener(
                            new View.OnTouchListener() {
                                @SuppressLint("ClickableViewAccessibility")
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    ((EditText) findViewById(R.id.edtKeypadValue))
                                            .setText("0");
                                    // Sends later keypad values to this row's count instead of the
                                    // amount field; the keypad display is first reset to "0".
                                    targetViewId = finalViewHolder.countText.getId();

                                    // The keypad and the footer are never shown together; the same
                                    // swap happens in the amount and remarks listeners and on
                                    // back.
                                    keypadLayout.setVisibility(View.VISIBLE);
                                    footerView.setVisibility(View.GONE);

                                    finalViewHolder.countText.requestFocus();

                                    targetViewId = finalViewHolder.countText.getId();
                                    // Stores the row position and its amount label id so setValue
                                    // knows which CollectionsV2 entries and which label to update.
                                    selectedDenominationIndex = position;
                                    amountLabelId = finalViewHolder.amountText.getId();
                                    // Returning true consumes the touch, so the count view takes
                                    // no default touch handling of its own.
                                    return true;
                                }
                            });

                    // The count and amount come from the shared CollectionsV2 arrays, so values
                    // entered earlier survive scrolling and calls to notifyDataSetChanged.
                    viewHolder.denominationText.setText(AppUtils.formatAmount(denominationValues[position]));

                    viewHolder.countText.setText(AppUtils.formatAmount(CollectionsV2.denominationCounts[position]));

                    viewHolder.amountText.setText(AppUtils.formatAmount(CollectionsV2.denominationValues[position]));

                    if (position == 0) {
                        if(firstRender) firstRender = false;
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.e("getView", ex, DenominationAdapter.class.getSimpleName());
            }
            return convertView;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        try {
            // Calls into the CustomKeypad base with 14 before the keypad is used.
            enableDecimalNumbers(14);
            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadLayout.setVisibility(View.GONE);
            // No stored entry is selected until loadRtccdData finds one whose id matches the
            // intent extra.
            rtccdIndex = -1;
            totalAmountText = (TextView) findViewById(R.id.tvTotalAmountCash);
            TextView amountText = (TextView) findViewById(R.id.tvAmountCash);
            paidCashText = (TextView) findViewById(R.id.tvPaidCash);
            LinearLayout linAmount = (LinearLayout) findViewById(R.id.linAmount);
            // In on-account mode the layout with the amount row is hidden.
            if (CollectionsV2.onAccount) {
                linAmount.setVisibility(View.GONE);
            }
            amountEdit = (EditText) findViewById(R.id.etAmount);
            amountEdit.requestFocus();
            remarksEdit = (EditText) findViewById(R.id.etRemarksData);
            // The amount field is the default keypad target, so keypad input before any row is
            // touched goes to the amount.
            targetViewId = amountEdit
                    .getId();
            keypadLayout.setVisibility(View.VISIBLE);

            amountEdit.setOnTouchListener(
                    new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Under route type 2 the amount is fixed unless the collection is on
                            // account, so touches are ignored; this matches the field being made
                            // non-focusable below.
                            if (RouteInfo.getRouteType() != 2 || CollectionsV2.onAccount) {
                                ((EditText) findViewById(R.id.edtKeypadValue))
                                        .setText("0");
                                targetViewId = amountEdit.getId();

                                keypadLayout.setVisibility(View.VISIBLE);
                                footerView.setVisibility(View.GONE);

                                amountEdit.requestFocus();
                                // Hide keyboard, just in case it's visible
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                // Only the custom keypad is used for the amount, so any soft
                                // keyboard that is open is closed.
                                imm.hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(), 0);
                            }
                            // The touch is consumed even when ignored, which keeps the read-only
                            // amount field from getting focus.
                            return true;
                        }
                    });
            remarksEdit.setOnTouchListener(
                    new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // Remarks need free text, so the numeric keypad is hidden and the soft
                            // keyboard is requested.
                            keypadLayout.setVisibility(View.GONE);
                            footerView.setVisibility(View.VISIBLE);

                            remarksEdit.requestFocus();
                            // Show the soft keyboard for remarks entry
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(remarksEdit,
                                    InputMethodManager.SHOW_IMPLICIT);
                            // Returning false lets the EditText handle the touch as usual, for
                            // example to place the cursor.
                            return false;
                        }
                    });

            amountText.setText(amountFormat.format(totalBalance));
            ListView lv = (ListView) findViewById(R.id.list);
            // Builds the adapter with the shared denomination list; this also sets this activity's
            // denominationValues field.
            DenominationAdapter adapter = new DenominationAdapter(this, R.layout.cash_main_collection, CollectionsV2.denominations);

            lv.setAdapter(adapter);

            paidCashText.setVisibility(View.GONE);
            findViewById(R.id.tvPaidTxt).setVisibility(View.GONE);

            // Route type 2 shows the amount passed in by onCreate as TotalPaidAmount and compares
            // it against TotalCheckedAmount, with the keypad and the title/body sections hidden.
            if (RouteInfo.getRouteType() == 2) {

                if(!CollectionsV2.onAccount) {
                    amountEdit.setFocusable(false);
                    amountEdit.setFocusableInTouchMode(false);
                }
                amountEdit.setText(AppUtils.formatAmount(totalAmount));
                totalAmountText.setText(AppUtils.formatAmount(totalAmount));

                amountText.setText(amountFormat.format(totalBalance));
                keypadLayout.setVisibility(View.GONE);
                findViewById(R.id.linTitle).setVisibility(View.GONE);
                findViewById(R.id.linBody2).setVisibility(View.GONE);

                // Here balanceAmount is only the checked amount; in the other branch it also
                // includes the amount already recorded.
                balanceAmount = totalBalance;
            } else {
                // With titleLayoutMode 0 the title and second body sections are hidden outside
                // route type 2 as well.
                if (AppConfig.titleLayoutMode == 0) {
                    findViewById(R.id.linTitle).setVisibility(View.GONE);
                    findViewById(R.id.linBody2).setVisibility(View.GONE);
                }
                // Must run before computeTotalAmount, because the first-load path reads rtccdIndex
                // and previousAmount, which are set here. Example: a stored entry of 150 with a
                // previousAmount of 50 gives totalAmount 100.
                loadRtccdData();
                computeTotalAmount(false);

                amountText.setText(AppUtils.formatAmount(totalBalance
                        + totalAmount));

                // Adds the amount already recorded to the remaining balance; for example, a
                // balance of 200 with 100 already recorded allows up to 300 before btnAdd treats
                // the amount as an overpayment.
                balanceAmount = totalBalance + totalAmount;
            }
            // paidCashText is hidden above, but when its text is not empty it is parsed as a
            // number and added to the displayed total; the same rule is repeated in setValue.
            if(paidCashText.getText().toString().equals(""))
                totalAmountText.setText(amountFormat.format(totalAmount));
            else {
                float paidCash = Float.valueOf(paidCashText.getText().toString());
                totalAmountText.setText(amountFormat.format(totalAmount + paidCash));
            }
            // Keeps the keypad and footer exclusive after the layout set-up.
            if(keypadLayout.getVisibility() == View.VISIBLE){
                footerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.e("initialize", e, getClass().getSimpleName());
        }
    }

    /**
     * Sets every shared count and row amount to zero, stepping over the face-value array; it runs
     * when the amount is typed directly, after certain saves, and when leaving with back.
     */
    public final void resetDenominationCounts() {
        try {
            for (int i = 0; i < denominationValues.length; i++) {
                CollectionsV2.denominationCounts[i] = 0;
                CollectionsV2.denominationValues[i] = 0;
            }
        } catch (Exception ex) {
            ErrorLogger.e("resetDenomination", ex, getClass().getSimpleName());
        }
    }

    /**
     * Writes the current total and sanitized remark into the entry at rtccdIndex; an index that
     * does not point into the list throws, and the exception is only logged, leaving the list
     * unchanged.
     */
    public final void updateExistingRtccd() {
        try {
            CollectionsV2.arrayListPayment.get(rtccdIndex)
                    .setPaymentAmount(totalAmount);
            CollectionsV2.arrayListPayment.get(rtccdIndex)
                    .setRemark(AppUtils.sanitizeText(remarksEdit.getText().toString()));
        } catch (Exception ex) {
            ErrorLogger.e("setEditRTCCDData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Builds a cash entry (type 1, the same type loadRtccdData searches for) with empty
     * descriptive fields, flag 'D', mode 0, the current total and the sanitized remark.
     */
    public final void createNewRtccd() {
        try {
            // PaymentEntry is created through an instance of CollectionsV2, as the inner-class
            // creation syntax requires.
            CollectionsV2 c = new CollectionsV2();
            CollectionsV2.PaymentEntry rtccd = c.new PaymentEntry();

            rtccd.setType(1);
            rtccd.setName("");
            rtccd.setCode("");
            rtccd.setDescription("");
            rtccd.setReference("");
            rtccd.setFlag('D');
            rtccd.setMode(0);
            rtccd.setPaymentAmount(totalAmount);

            rtccd.setRemark(AppUtils.sanitizeText(remarksEdit.getText().toString()));
            // Under route type 2 the list is cleared first, so the cash entry becomes its only
            // payment; otherwise the entry is appended to any others.
            if (RouteInfo.getRouteType() == 2) {
                CollectionsV2.arrayListPayment.clear();
                CollectionsV2.arrayListPayment.add(rtccd);
            } else {
                CollectionsV2.arrayListPayment.add(rtccd);
            }
        } catch (Exception ex) {
            ErrorLogger.e("setNewRTCCDData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Recomputes totalAmount from scratch. The first call uses the stored entry, later calls use
     * either the typed amount (isAmountText true) or the sum of the denomination row amounts. On a
     * parse failure the exception is only logged and totalAmount stays at the 0 it was reset to.
     */
    public void computeTotalAmount(boolean isAmountText) {
        try {
            totalAmount = 0;
            // On first load, take the amount from the existing cash entry;
            // afterwards, use the entered amount or the sum of the denominations.
            if (isFirstLoad) {
                isFirstLoad = false;
                // previousAmount is subtracted whenever the list is not empty, even if no entry
                // was matched, so the result can be negative.
                if(CollectionsV2.arrayListPayment.size() > 0) {
                    if(rtccdIndex >= 0) {
                        if (CollectionsV2.arrayListPayment.get(rtccdIndex).getPaymentAmount() > 0) {
                            totalAmount = CollectionsV2.arrayListPayment.get(rtccdIndex).getPaymentAmount();
                        }
                    }
                    totalAmount -= previousAmount;
                }
            } else {
                if(isAmountText) {
                    totalAmount = Double.valueOf(amountEdit.getText().toString());
                } else {
                    // Sums the per-row amounts; for example, denominations 50 and 10 with counts 2
                    // and 3 give 100 + 30 = 130.
                    for (int i = 0; i < denominationValues.length; i++) {
                        totalAmount = totalAmount + CollectionsV2.denominationValues[i];
                    }
                }
                // In on-account mode with hasPriorCheck set, previousAmount is added back to the
                // newly entered amount.
                if(CollectionsV2.onAccount) {
                    if (hasPriorCheck != 0) {
                        totalAmount = totalAmount + previousAmount;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("setTotalAmount", ex, getClass().getSimpleName());
        }
    }

    /**
     * Single save point used by btnAdd and its dialog handlers; isNewRecord, set by loadRtccdData,
     * decides whether an entry is added or edited.
     */
    public final void updateRtccd() {
        try {
            if (isNewRecord)
                createNewRtccd();
            else
                updateExistingRtccd();
        } catch (Exception ex) {
            ErrorLogger.e("updateRTCCD", ex, getClass().getSimpleName());
        }
    }
    @Override
    public void onCancel() {
        // The result was set to RESULT_CANCELED in onCreate, so cancelling reports that nothing
        // was collected.
        finish();
    }

    @Override
    public void onNext() {
        // The keypad's next action behaves exactly like the Add button.
        btnAdd(null);
    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        try {
            // Only the next item is handled here; returning false lets other items go to other
            // handlers.
            if (item.getItemId() != R.id.item_next) {
                return false;
            }
            btnAdd(null);
        } catch (Exception ex) {
            ErrorLogger.e("onToolBarMenuItemSelected", ex, getClass().getSimpleName());
        }
        return true;
    }

    /**
     * Validates and saves the collected cash. Zero or negative totals are rejected; outside
     * on-account mode the total is compared with balanceAmount; and each accepted path saves
     * through updateRtccd with RESULT_OK.
     */
    public void btnAdd(View v) {
        try {
            // Rounds to the currency's decimal places before comparing, so tiny floating-point
            // differences from summing denominations do not count as over- or underpayments.
            totalAmount = AppUtils.roundAmount(totalAmount, CurrencySettings.getDecimalPlaces());
            if(totalAmount > 0 && totalAmount!= 0) {
                if (!CollectionsV2.onAccount) {
                    if (totalAmount > balanceAmount) {
                        // With overpayPromptMode 1 an overpayment may be accepted after
                        // confirmation; otherwise the toast below rejects it.
                        if (AppConfig.overpayPromptMode == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.Msg_Prompt));
                            builder.setMessage(getString(R.string.Msg_AmtGreaterBalAmt) + ". "
                                    + getString(R.string.Msg_DoUWantToContinue))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Msg_Yes),
                                            new DebouncedDialogClickListener() {
                                                @Override
                                                public void handleDialogClick(DialogInterface dialog, int id) {
                                                    // Records the excess as the rounding amount; for
                                                    // example, a balance of 100 and a collection of 120
                                                    // records 20, and only then does the save happen.
                                                    InvoiceManager.setRoundingAmount(totalAmount - balanceAmount);
                                                    dialog.dismiss();
                                                    updateRtccd();
                                                    Intent intent = new Intent();
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }
                                            }).setNegativeButton(getString(R.string.Msg_No),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog,
                                                            final int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                            // Returns at once; the save and finish happen only in the Yes handler,
                            // and No only closes the dialog.
                            return;
                        } else if (RouteInfo.getRouteState() == 1
                                && CollectionsV2.onAccount){
                            InvoiceManager.setRoundingAmount(0.0d);
                            updateRtccd();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                        }else {
                            // Show validation message
                            Toast.makeText(this,
                                    getString(R.string.Msg_AmtGreaterBalAmt),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (totalAmount != balanceAmount
                            && amountEdit.getText().toString().length() != 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.Msg_Prompt));
                        builder.setMessage(
                                        getString(R.string.Msg_AmtLessBalAmt) + ". "
                                                + getString(R.string.Msg_DoUWantToContinue))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.Msg_Yes),
                                        new DebouncedDialogClickListener() {
                                            @Override
                                            public void handleDialogClick(DialogInterface dialog, int id) {
                                                // An accepted underpayment clears any rounding
                                                // amount and the shared denomination counts before
                                                // closing.
                                                InvoiceManager.setRoundingAmount(0.0d);
                                                dialog.dismiss();
                                                updateRtccd();
                                                Intent intent = new Intent();
                                                setResult(RESULT_OK, intent);
                                                resetDenominationCounts();
                                                finish();
                                            }
                                        }).setNegativeButton(getString(R.string.Msg_No),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog,
                                                        final int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    } else {
                        // Reached when the total equals the balance, or when the amount field is
                        // empty and the total is not more than the balance.
                        InvoiceManager.setRoundingAmount(0.0d);
                        updateRtccd();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    // On-account collections skip the balance checks and are saved as entered.
                    updateRtccd();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    resetDenominationCounts();
                }
            } else {
                // Shows the rejected amount in the field so the user can see why the collection
                // was refused.
                amountEdit.setText(AppUtils.formatAmount(totalAmount));
                Toast.makeText(this,
                        getString(R.string.Msg_CollectAmtShouldNotZero),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only by paths that saved without showing a dialog; the dialog paths return
            // earlier and finish from their Yes handlers.
            finish();
        } catch (Exception ex) {
            ErrorLogger.e("btnAdd", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void setValue(String value) {
        try {
            TextView displayText;
            displayText = (TextView) findViewById(targetViewId);
            // A target id with no matching view, such as a row that is no longer in the layout, is
            // ignored.
            if (displayText == null)
                return;
            displayText.setText(value);
            if (targetViewId == amountEdit.getId()) {
                double num = 0d;
                // An empty string counts as 0 here, which sets the total to zero instead of
                // raising a parse error.
                if ( !value.equals("")) {
                    num = Double.valueOf(value);
                }
                if (num > 0) {
                    // The old counts are cleared and the list is redrawn before the total is taken
                    // from the typed amount.
                    resetDenominationCounts();
                    ((BaseAdapter) ((ListView) findViewById(R.id.list)).getAdapter()).notifyDataSetChanged();
                    computeTotalAmount(true);
                    if(paidCashText.getText().toString().equals(""))
                        totalAmountText.setText(amountFormat.format(totalAmount));
                    else {
                        float paidCash = Float.valueOf(paidCashText.getText().toString());
                        totalAmountText.setText(amountFormat.format(totalAmount + paidCash));
                    }
                } else {
                    totalAmount = 0d;
                    totalAmountText.setText("0");
                }
            } else {
                // Counts are parsed as integers, so a value that is not a whole number throws and
                // is only logged, and nothing else changes.
                int num = Integer.valueOf(value);
                if (num > 0 && selectedDenominationIndex != -1) {
                    amountEdit.setText("0");
                    CollectionsV2.denominationCounts[selectedDenominationIndex] = num;
                    // The row amount is face value times count; for example, a face value of 20
                    // with a count of 5 stores 100 and shows it in the row's label.
                    CollectionsV2.denominationValues[selectedDenominationIndex] = denominationValues[selectedDenominationIndex]
                            * CollectionsV2.denominationCounts[selectedDenominationIndex];
                    ((TextView) findViewById(amountLabelId)).setText(AppUtils.formatAmount(CollectionsV2.denominationValues[selectedDenominationIndex]));


                    // The total is recomputed from all rows, not only the edited one, so the other
                    // rows' amounts still count.
                    computeTotalAmount(false);

                    if(paidCashText.getText().toString().equals(""))
                        totalAmountText.setText(amountFormat.format(totalAmount));
                    else {
                        float paidCash = Float.valueOf(paidCashText.getText().toString());
                        totalAmountText.setText(amountFormat.format(totalAmount + paidCash));
                    }

                } else if (num == 0 && selectedDenominationIndex != -1) {
                    CollectionsV2.denominationCounts[selectedDenominationIndex] = num;
                    CollectionsV2.denominationValues[selectedDenominationIndex] = denominationValues[selectedDenominationIndex]
                            * CollectionsV2.denominationCounts[selectedDenominationIndex];
                    ((TextView) findViewById(amountLabelId)).setText(AppUtils.formatAmount(CollectionsV2.denominationValues[selectedDenominationIndex]));

                    computeTotalAmount(false);

                    if(paidCashText.getText().toString().equals(""))
                        totalAmountText.setText(AppUtils.formatAmount(totalAmount));
                    else {
                        float paidCash = Float.valueOf(paidCashText.getText().toString());
                        totalAmountText.setText(AppUtils.formatAmount(totalAmount + paidCash));
                    }

                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("setValue", ex, getClass().getSimpleName());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppUtils.isBlocked reports true the screen closes before any layout is set.
        if (AppUtils.isBlocked(this)) {
            finish();
            return;
        }
        setContentView(R.layout.cash_collection);
        setupToolbar(true, false, true, false, false,
                new int[]{R.id.item_next}, null, getString(R.string.TitleText_CashCollection));

        try {
            Intent intent = new Intent();
            // Sets a cancelled result first, so every exit that does not save reports
            // RESULT_CANCELED to the caller.
            setResult(RESULT_CANCELED, intent);
            totalBalance = getIntent().getDoubleExtra("TotalBalanceAmount", 0);
            totalBalance = AppUtils.roundToDecimals(totalBalance, CurrencySettings.getDecimalPlaces());
            // Under route type 2 the checked amount takes the place of the balance, and the paid
            // amount becomes the starting total.
            if (RouteInfo.getRouteType() == 2) {
                double extraAmount = getIntent().getDoubleExtra("TotalPaidAmount", 0);
                double tempAmount = getIntent().getDoubleExtra("TotalCheckedAmount", 0);
                extraAmount = AppUtils.roundToDecimals(extraAmount, CurrencySettings.getDecimalPlaces());
                tempAmount = AppUtils.roundToDecimals(tempAmount, CurrencySettings.getDecimalPlaces());
                totalAmount = extraAmount;
                totalBalance = tempAmount;
            }
            initViews();
        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.logEvent(this, "BeatSelection - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back first hides the keypad; a second back clears the shared denomination counts and
            // closes without saving.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Repeated events from a held key are consumed without action, so holding back
                    // does not close the screen.
                    if (event.getRepeatCount() == 0) {
                        if(keypadLayout.getVisibility() == View.VISIBLE){
                            keypadLayout.setVisibility(View.GONE);
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            resetDenominationCounts();
                            finish();
                        }
                    }
                    return true;
            }
        } catch (Exception ex) {
            ErrorLogger.e("onKeyDown", ex, getClass().getSimpleName());
        }
        // Other keys are passed on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        try {
            // Runs after onCreate and initViews, so the values set here replace the ones initViews
            // showed.
            if (AppConfig.resumeMode == 1) {
                if (RouteInfo.getRouteType() != 2) {
                    // When the route state is not 0, or the collection is on account, the fields
                    // start empty with a zero total; otherwise they are filled with the full
                    // balance, for example 250 when totalBalance is 250.
                    if (RouteInfo.getRouteState() != 0
                            || CollectionsV2.onAccount) {
                        amountEdit.setText("");
                        totalAmountText.setText("");
                        totalAmount = 0d;
                    } else {
                        amountEdit.setText(AppUtils.formatAmount(totalBalance));
                        totalAmountText.setText(AppUtils.formatAmount(totalBalance));
                        totalAmount = totalBalance;
                    }
                } else {
                    // Route type 2 always shows the fixed paid amount with the keypad hidden, in
                    // both resume modes.
                    amountEdit.setText(AppUtils.formatAmount(totalAmount));
                    totalAmountText.setText(AppUtils.formatAmount(totalAmount));
                    keypadLayout.setVisibility(View.GONE);
                }
            } else {
                if (RouteInfo.getRouteType() == 2) {
                    amountEdit.setText(AppUtils.formatAmount(totalAmount));
                    totalAmountText.setText(AppUtils.formatAmount(totalAmount));
                    keypadLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("onResume", ex, getClass().getSimpleName());
        }
        super.onResume();
    }


    /**
     * Scans the shared payment list for cash entries (type 1). Any cash entry marks this as an
     * edit, and rtccdIndex is set to the entry whose id matches the CCDId extra (0 when the extra
     * is absent).
     */
    public final void loadRtccdData() {
        try {
            int dataId = getIntent().getIntExtra("CCDId", 0);
            for (int i = 0; i < CollectionsV2.arrayListPayment.size(); ++i) {
                final CollectionsV2.PaymentEntry ccd = CollectionsV2.arrayListPayment.get(i);
                if (ccd.getType() == 1) {
                    isNewRecord = false;
                    // With several cash entries, previousAmount ends up holding the original
                    // amount of the last one in the list.
                    if(CollectionsV2.onAccount){
                        previousAmount = ccd.getOriginalAmount();
                    }
                    if (dataId == ccd.getId()) {
                        rtccdIndex = i;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("getRTCCDData", ex, getClass().getSimpleName());
        }
    }
}
