/*
 * Lets the user enter a new cheque payment or edit one already in the shared
 * CollectionsV2.arrayListPayment list, then reports RESULT_OK to the calling screen. onCreate
 * reads the balance and edit state from the intent. initializeViews fills the amount, balance and
 * bank and branch spinners, and in edit mode loadChequeDetails copies the stored entry into the
 * fields. btnAdd is reached from the button, the next menu item or onNextClick; it validates the
 * form, compares the amount with dMaxBalAmount and may ask for confirmation before calling
 * saveCheque. saveCheque applies the post-date rule and duplicate checks against both the database
 * and the list, then adds or updates the list entry and finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.invoice.inventory.InvoiceManager;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import com.evdenor.xnapppresales.database.InvoiceDatabase;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Form state lives in public fields shared by the UI callbacks, and the static CollectionsV2
 * members are read and changed directly, so this screen and CollectionsV2 share one payment list
 * and one on-account flag.
 */
public class ChequeCollection extends XnappBaseActivity {
    public EditText etRemarks, etChequeNo, etAmount, etBank, etBranch;
    public Button btnDate, btnBank, btnBranch;
    /**
     * dMaxBalAmount is the amount above which a collection counts as overpayment; it starts as the
     * rounded dTotalBillAmount and is raised in edit mode by the cheque's own amount.
     * dCollectAmount is kept as a field so the dialog callbacks can read it after btnAdd has
     * returned.
     */
    public double dTotalBillAmount,dMaxBalAmount, dCollectAmount,dCHKTotalAmount=0;
    public Spinner spinnerBank, spinnerBranch;
    /**
     * iState is 0 for a new cheque and 1 for an edit. editIndex is the list position of the edited
     * entry, or -1. iDateButton records which button opened the date picker so the listener writes
     * to it. iPostDateLimit is how many days ahead a cheque may be dated before it is flagged 'P'.
     */
    public int iState, editIndex,iSelectedBankId,iSelectedBranchId,iEditChqNo, iDateButton,iPostDateLimit;
    /**
     * Kept in the same order as the spinner adapters, so index i here is the row shown at position
     * i; this lets a spinner position map back to an id and a stored name map to a position.
     */
    public ArrayList<SpinnerItem> bankItems = new ArrayList<>(), branchItems = new ArrayList<>();
	/**
	 * Both strings use yyyy-MM-dd so daysBetween compares them in one format. sCurrentDate is
	 * fixed when the activity is created, and chequeDate stays null until the date picker or
	 * loadChequeDetails sets it.
	 */
	public String chequeDate, sCurrentDate = AppUtils.getFormattedDate("yyyy-MM-dd");
    /**
     * Set by btnAdd from whichever bank input is showing, then passed to saveCheque, including
     * from dialog callbacks that run later.
     */
    public String selectedBankName = "";

    //region Event Overrides;
    @Override
    public void onNextClick() {
        // The next action and the menu item both route to btnAdd, so every save passes through the
        // same validation.
        btnAdd(null);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_next:
                    btnAdd(null);
                    return true;
            }
        }
        catch (Exception e) {
            // Returns true after logging, so the failed click still counts as handled.
            ErrorLogger.logError("onOptionsItemSelected2", e, getClass().getSimpleName());
            return true;
        }

        // Other menu ids are left to the default handling.
        return false;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Stops before any layout or intent reading when the session has run out.
        if (AppUtils.checkSessionExpired(this)) {
            finish();
            return;
        }

        setContentView(R.layout.cheque_collection);
        setupActionBar(true, false, true, false, false, new int[] { R.id.item_next }, null, getString(R.string.TitleText_ChequeCollection));

		try {
			// Set first so that leaving without saving reports a cancel to the caller; a
			// successful save replaces it with RESULT_OK.
			setResult(RESULT_CANCELED, new Intent());

            // Must come before loadChequeDetails, which uses the views, the spinner item lists and
            // dTotalBillAmount that are set here.
            initializeViews();

            // An absent extra defaults to 0, which is the new-cheque path.
            iState = getIntent().getIntExtra("ChequeEditState", 0);

            if (iState == 1) {
                // The number of the cheque to edit; loadChequeDetails matches it against the names
                // of the cheque entries in the list.
                iEditChqNo = getIntent().getIntExtra("ChequeNumber", 0);

                loadChequeDetails(iEditChqNo);
            }
		}
        catch (Exception e) {
			ErrorLogger.logError("onCreate",e,getClass().getSimpleName());
		}
	}

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the session alive each time the screen comes back to the foreground, which pairs
        // with the expiry check in onCreate.
        AppUtils.refreshSession(this);
    }

    @Override
    public void onDestroy() {
        AppUtils.logScreen(this, "ChequeCollection - onDestroy");

        super.onDestroy();
    }
	//endregion

	//region Buttons Click;
	public void btnAdd(View v) {
		try {
            if (validateData()) {
                // The bank button is hidden when no bank rows were loaded; in that case the
                // free-text field holds the bank name instead of the spinner.
                if (btnBank.getVisibility() == View.VISIBLE)
                    selectedBankName = spinnerBank.getSelectedItem().toString();
                else
                    selectedBankName = etBank.getText().toString();

                // On-account collections skip every amount check against the balance and save
                // directly.
                if (!CollectionsV2.onAccount) {
                    // Thousands separators are removed before parsing, and the value is rounded to
                    // the currency's decimal places so the comparisons below work at the same
                    // precision as dMaxBalAmount.
                    dCollectAmount = AppUtils.parseAmount(etAmount.getText().toString().replace(",", ""));
                    dCollectAmount = AppUtils.roundAmount(dCollectAmount, CurrencySettings.getDecimalPlaces());

                    // A rounded zero is written back to the field so the user sees the value that
                    // was parsed.
                    if (dCollectAmount == 0.0) {
                        etAmount.setText(AppUtils.formatAmount(dCollectAmount));
                        Toast.makeText(ChequeCollection.this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //Over Payment
                    if (dCollectAmount > dMaxBalAmount) {
                        if (AppConfig.overpaymentPrompt == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChequeCollection.this);
                            builder.setTitle(getString(R.string.Msg_Prompt));
                            builder.setMessage(getString(R.string.Msg_AmtGreaterBalAmt) + ". " + getString(R.string.Msg_DoUWantToContinue)).setCancelable(false)
                                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dlg, int whichButton) {
                                            // Records the excess as the rounding amount, 50 in the
                                            // 1050 against 1000 example, before saving.
                                            InvoiceManager.setRoundingAmount(dCollectAmount - dMaxBalAmount);

                                            dlg.dismiss();

                                            saveCheque(selectedBankName);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dlg, int whichButton) {
                                            dlg.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            // Returns here because the save happens only in the dialog callback.
                            return;
                        }
                        else if (RouteInfo.getPaymentState() == 1 && CollectionsV2.onAccount) {
                            InvoiceManager.setRoundingAmount(0.0D);
                            saveCheque(selectedBankName);
                        }
                        else {
                            // Without the prompt setting, the overpayment is refused and the
                            // rounding amount is cleared.
                            InvoiceManager.setRoundingAmount(0.0D);
                            Toast.makeText(ChequeCollection.this, getString(R.string.Msg_AmtGreaterBalAmt), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    //Under Payment
                    else if (dCollectAmount == dMaxBalAmount || etAmount.getText().toString().length() == 0) {
                        InvoiceManager.setRoundingAmount(0.0D);
                        saveCheque(selectedBankName);
                    }
                    else {
                        // Any amount below the balance, for example 400 against 1000, needs
                        // confirmation before saving, and the rounding amount stays 0.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChequeCollection.this);
                        builder.setTitle(getString(R.string.Msg_Prompt));
                        builder.setMessage(getString(R.string.Msg_AmtLessBalAmt) + ". " + getString(R.string.Msg_DoUWantToContinue)).setCancelable(false)
                                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dlg, int whichButton) {
                                        InvoiceManager.setRoundingAmount(0.0D);
                                        dlg.dismiss();

                                        saveCheque(selectedBankName);
                                    }
                                })
                                .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int whichButton) {
                                        dlg.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                }
                else {
                    saveCheque(selectedBankName);
                }
            }
		}
		catch (Exception e) {
            ErrorLogger.logError("btnAdd", e, getClass().getSimpleName());
		}
	}
	//endregion

    //region Dialogs;
    @Override
    public Dialog onCreateDialog(int id) {
        // The dialog id is not used: every id yields a date picker that starts at today's date,
        // and getDateDialog has already recorded which button it will update.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(this, dateSetListener, year, month, day);
    }

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The picker's month is zero-based, so 1 is added and indexes below 9 get a leading
            // zero: index 8 gives 09 and index 9 gives 10. Days up to 9 are padded the same way,
            // so 7 becomes 07.
            String sMonth = selectedMonth < 9 ? "0" + (selectedMonth + 1) : String.valueOf(selectedMonth + 1);
            String sDay = selectedDay <= 9 ? "0" + selectedDay : String.valueOf(selectedDay);

            Calendar cal = Calendar.getInstance();
            cal.get(Calendar.WEEK_OF_YEAR);
            // Writes to the button recorded by getDateDialog rather than to the btnDate field.
            Button btnDate = findViewById(iDateButton);
            // The button shows dd/MM/yyyy, while chequeDate keeps yyyy-MM-dd for daysBetween and
            // for storage in the payment entry's code.
            btnDate.setText(sDay + "/" + sMonth + "/" + selectedYear);
            chequeDate = selectedYear + "-" + sMonth + "-" + sDay;
        }
    };
    //endregion

	//region Methods;
	public final void saveCheque(String bankName) {
        Intent resultIntent = new Intent();

		String errMsg = "";

		// validateData treats a negative daysBetween result as a past date, so a positive one here
		// is a date ahead of today. A cheque more than iPostDateLimit days ahead is refused when
		// the customer status is 0 with restrictCurrentDate off, or when the customer flag is 0.
		// Otherwise it is saved and flagged 'P'. With a limit of 0, a cheque dated tomorrow gives
		// 1, which exceeds it.
		if ((AppUtils.daysBetween(chequeDate, sCurrentDate) > iPostDateLimit) && ((CustomerInfo.getCustomerStatus() == 0 && AppConfig.restrictCurrentDate == 0) || CustomerInfo.getCustomerFlag() == 0)) {
			errMsg = getString(R.string.Msg_CurrentDateChq);
            Toast.makeText(ChequeCollection.this, errMsg, Toast.LENGTH_SHORT).show();
		} else {
            boolean showError = true;

			// Used only for the database duplicate check during this save.
			InvoiceDatabase invoiceDb = new InvoiceDatabase(ChequeCollection.this);

			switch (iState) {
				case 0:
                    // A new cheque must match neither a cheque in the database nor an entry
                    // already in the payment list; both checks compare the number together with
                    // the bank name.
                    if (!invoiceDb.hasDuplicateCheque(etChequeNo.getText().toString(), bankName)) {
                        if (!chequeNoExists(etChequeNo.getText().toString(), bankName)) {
                            addNewChequeData();
                            // RESULT_OK replaces the cancel result set in onCreate before the
                            // screen closes.
                            setResult(RESULT_OK, resultIntent);
                            finish();
                            showError = false;
                        }
                    }
					break;
				case 1:
					// When the number is unchanged, both duplicate checks are skipped, because the
					// list entry being edited would otherwise match itself. A changed number must
					// be free in both the list and the database.
					if (String.valueOf(iEditChqNo).equals(etChequeNo.getText().toString())
							|| !chequeNoExists(etChequeNo.getText().toString(), bankName)) {

                        if (String.valueOf(iEditChqNo).equals(etChequeNo.getText().toString())
                            || !invoiceDb.hasDuplicateCheque(etChequeNo.getText().toString(), bankName)) {
						    setEditChequeData();
						    setResult(RESULT_OK, resultIntent);
							finish();
                            showError = false;
					    }
					}
					break;
                // Any other state returns without saving or showing an error.
                default:
                    return;
			}

            // Reached only when a duplicate check failed, because every successful path clears the
            // flag.
            if (showError) {
                Toast.makeText(ChequeCollection.this, getString(R.string.Msg_ChequeNoExists), Toast.LENGTH_SHORT).show();
            }
        }
	}
	//endregion

	//region Helper Methods;
    public final boolean validateData() {
		try {
			// An empty amount is rejected first. A non-numeric amount parses to 0 below and, like
			// any negative value, is rejected with the zero-amount message.
			if (etAmount.getText().toString().equals("")
					&& !etAmount.getText().toString().equals("0")) {
				Toast.makeText(ChequeCollection.this,getString(R.string.Msg_AmtNotEmpty),Toast.LENGTH_SHORT).show();
				return false;
			}
			else {
                double amount;

                try {
                    amount = Double.valueOf(etAmount.getText().toString().replace(",", ""));
                }
                catch (Exception ee) {
                    amount = 0.0;
                }

                if (amount <= 0.0) {
					Toast.makeText(ChequeCollection.this, getString(R.string.Msg_CollectAmtShouldNotZero) ,Toast.LENGTH_SHORT).show();
					return false;
				}
			}

			if (etChequeNo.getText().toString().equals("")) {
				Toast.makeText(ChequeCollection.this, getString(R.string.Msg_ChqNoNotEmpty), Toast.LENGTH_SHORT).show();
				return false;
			}

			// btnDate's text is set only by the date listener or loadChequeDetails, so empty text
			// means no date was chosen.
			if (btnDate.getText().toString().equals("")) {
				Toast.makeText(ChequeCollection.this,getString(R.string.Msg_ChqDateNotEmpty),Toast.LENGTH_SHORT).show();
				return false;
			}

			// Fails only when all four bank and branch inputs are empty; a single spinner
			// selection or a single typed name is enough to pass.
			if (spinnerBank.getSelectedItem() == null
					&& spinnerBranch.getSelectedItem() == null
					&& etBank.getText().toString().equals("")
					&& etBranch.getText().toString().equals("")) {
				Toast.makeText(ChequeCollection.this ,getString(R.string.Msg_BankNotEmpty) ,Toast.LENGTH_SHORT).show();
				return false;
			}

            // A negative result means a date before today. Past dates are allowed only when a
            // positive previous-date limit is set and the cheque is no older than that many days:
            // with a limit of 3, a cheque 2 days old passes and one 4 days old is refused.
            if (AppUtils.daysBetween(chequeDate, sCurrentDate) < 0) {
                int previousDateLimit = AppSettings.getPreviousDateLimit();

                if (previousDateLimit <= 0) {
                    Toast.makeText(ChequeCollection.this, getString(R.string.Msg_NotAllowPreviousDate), Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if (AppUtils.daysBetween(sCurrentDate, chequeDate) > previousDateLimit) {
                    Toast.makeText(ChequeCollection.this, getString(R.string.Msg_NotAllowPreviousDate), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // When a cheque number format is configured, only its length is enforced: a
            // 6-character format requires exactly 6 characters after trimming.
            if (AppSettings.getChequeNoFormat().length() != 0) {
                if (etChequeNo.getText().toString().trim().length() != AppSettings.getChequeNoFormat().length()){
                    Toast.makeText(ChequeCollection.this, getString(R.string.Msg_ChequeNoFormatNotMatch), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
		}
		catch (Exception e) {
			ErrorLogger.logError("validateData", e, getClass().getSimpleName());
		}

		// Reached when every check passes, and also after an exception has been logged.
		return true;
	}

    /**
     * Fills the bank and branch spinners from the two cursors, keeping each adapter and its
     * SpinnerItem list in the same order. When a cursor has no rows, the matching button is hidden
     * and its free-text field is shown, which switches btnAdd, addNewChequeData and
     * setEditChequeData to the typed name. Both cursors are closed here, either after their rows
     * are read or in the finally block.
     */
    public final void loadBankData(final Cursor curBank, final Cursor curBranch) {
        try {
            String bankItem;

            spinnerBank = findViewById(R.id.spinnerBank);
            bankItems = new ArrayList<>();

            ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (curBank.moveToFirst()) {
                do {
                    SpinnerItem item = new SpinnerItem();
                    // Column 0 is parsed as the id and column 3 supplies the displayed name. A
                    // non-numeric id throws, and loading then ends through the catch below.
                    item.setId(Integer.valueOf(curBank.getString(0)));
                    item.setName(curBank.getString(3));
                    bankItem = curBank.getString(3);

                    bankAdapter.add(bankItem);
                    bankItems.add(item);
                } while (curBank.moveToNext());

                // Closed as soon as the rows are read; the finally block closes it in every other
                // case, including when there are no rows or an exception occurs.
                curBank.close();
            }

            if (bankItems.size() == 0) {
                btnBank.setVisibility(View.GONE);
                etBank.setVisibility(View.VISIBLE);
            }
            else {
                spinnerBank.setAdapter(bankAdapter);

                spinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Keeps the selected id and copies the chosen name onto the bank button so
                        // the button shows the current choice.
                        iSelectedBankId = bankItems.get(spinnerBank.getSelectedItemPosition()).getId();
                        Button btnBank = findViewById(R.id.btnSpinnerBank);
                        btnBank.setText(spinnerBank.getItemAtPosition(i).toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            spinnerBranch = findViewById(R.id.spinnerBranch);
            branchItems = new ArrayList<>();

            ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (curBranch.moveToFirst()) {
                do {
                    SpinnerItem item = new SpinnerItem();
                    item.setId(Integer.valueOf(curBranch.getString(0)));
                    item.setName(curBranch.getString(3));
                    // Branch rows use the same column layout as bank rows, and the bankItem
                    // variable is reused to hold the branch name.
                    bankItem = curBranch.getString(3);

                    branchAdapter.add(bankItem);
                    branchItems.add(item);
                } while (curBranch.moveToNext());

                curBranch.close();
            }

            if (branchItems.size() == 0) {
                btnBranch.setVisibility(View.GONE);
                etBranch.setVisibility(View.VISIBLE);
            }
            else {
                spinnerBranch.setAdapter(branchAdapter);

                spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        iSelectedBranchId = branchItems.get(spinnerBranch.getSelectedItemPosition()).getId();
                        Button btnBranch = findViewById(R.id.btnSpinnerBranch);
                        btnBranch.setText(spinnerBranch.getItemAtPosition(i).toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        }
        catch (Exception e) {
            ErrorLogger.logError("loadBankData", e, getClass().getSimpleName());
        }
        finally {
            if (curBank != null && !curBank.isClosed()) curBank.close();
            if (curBranch != null && !curBranch.isClosed()) curBranch.close();
        }
    }

    public final void initializeViews() {
        try {
            // Read before the intent extras; saveCheque, addNewChequeData and setEditChequeData
            // all compare dates against it.
            iPostDateLimit = AppSettings.getPostDateDays();
            // -1 means no list entry is being edited until loadChequeDetails finds one.
            editIndex = -1;
            double dBalanceAmount = getIntent().getDoubleExtra("TotalBalanceAmount", 0.0);

            // Collection mode 2 takes the paid total as the amount
            if (RouteInfo.getCollectionMode() == 2) {
                double dTotalPaidAmount = getIntent().getDoubleExtra("TotalPaidAmount", 0.0);
                dCHKTotalAmount = getIntent().getDoubleExtra("TotalCheckedAmount", 0.0);
                // In mode 2 the paid total, not the balance extra, becomes dBalanceAmount, and the
                // checked total is kept for the displayed balance and the overpayment limit.
                dBalanceAmount = AppUtils.roundToDecimals(dTotalPaidAmount, CurrencySettings.getDecimalPlaces());
                dCHKTotalAmount = AppUtils.roundToDecimals(dCHKTotalAmount, CurrencySettings.getDecimalPlaces());
            }

            etRemarks = findViewById(R.id.etRemarksData);
            etChequeNo = findViewById(R.id.etChequeNoData);
            etAmount = findViewById(R.id.etAmountData);
            btnDate = findViewById(R.id.btnDate);
            etBank = findViewById(R.id.etBank);
            etBranch = findViewById(R.id.etBranch);
            TextView tvBalanceAmount = findViewById(R.id.tvBalAmount);
            TextView tvBalAmountTitle = findViewById(R.id.textView2);

            // On-account collections have no balance to show, so the balance and its title are
            // hidden but still keep their space in the layout.
            if (CollectionsV2.onAccount) {
                tvBalanceAmount.setVisibility(View.INVISIBLE);
                tvBalAmountTitle.setVisibility(View.INVISIBLE);
            }

            // Outside on-account collections, mode 2 fixes the cheque amount at the paid total:
            // the field is filled and can't be edited by touch or long press.
            if (RouteInfo.getCollectionMode() == 2) {
                if (!CollectionsV2.onAccount) {
                    etAmount.setFocusable(false);
                    etAmount.setFocusableInTouchMode(false);
                    etAmount.setLongClickable(false);

                    etAmount.setText(AppUtils.formatAmount(dBalanceAmount));
                }
            }

            // Payment state 0 also prefills the amount with the balance.
            if (RouteInfo.getPaymentState() == 0 && !CollectionsV2.onAccount) {
                etAmount.setText(AppUtils.formatAmount(dBalanceAmount));
            }

            btnBank = findViewById(R.id.btnSpinnerBank);
            btnBranch = findViewById(R.id.btnSpinnerBranch);

            // The first cursor fills the bank list and the second fills the branch list.
            Cursor curBank = CategoryQueries.getCategoryCursor(this, 28);
            Cursor curBranch = CategoryQueries.getCategoryCursor(this, 29);
            loadBankData(curBank, curBranch);

            // Mode 2 measures against the checked total and other modes against the balance; the
            // result becomes both the shown balance and dMaxBalAmount.
            if (RouteInfo.getCollectionMode() == 2) {
                dTotalBillAmount = dCHKTotalAmount;
            }
            else {
                dTotalBillAmount = dBalanceAmount;
            }

            tvBalanceAmount.setText(AppUtils.formatAmount(dTotalBillAmount));

            dTotalBillAmount = AppUtils.roundToDecimals(dTotalBillAmount, CurrencySettings.getDecimalPlaces());
            // In edit mode, loadChequeDetails may later raise this limit.
            dMaxBalAmount = dTotalBillAmount;

            if (AppConfig.prefillAmount == 1) {
                if (RouteInfo.getPaymentState() == 0 && !CollectionsV2.onAccount)
                    etAmount.setText(AppUtils.formatAmount(dBalanceAmount));
            }

            // Without a configured format, the number is capped at 13 characters; with one,
            // validateData enforces the exact length instead.
            if (AppSettings.getChequeNoFormat().length() == 0) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(13);
                etChequeNo.setFilters(filterArray);
            }
        }
        catch (Exception e) {
            ErrorLogger.logError("initialize", e, getClass().getSimpleName());
        }
    }

    /**
     * Finds the first cheque entry in the shared list whose number equals chequeNo, copies its
     * fields into the form and stores its index in editIndex for setEditChequeData. The entry
     * keeps the bank name in description, the branch in reference and the date in code. Names
     * found in the spinner lists select that row; any other name goes into the text fields. If no
     * entry matches, the form stays empty and editIndex stays -1.
     */
    public final void loadChequeDetails(int chequeNo) {
        try {
            for (int i = 0; i < CollectionsV2.arrayListPayment.size(); i++) {
                CollectionsV2.PaymentEntry payment = CollectionsV2.arrayListPayment.get(i);

                // payment type 2 is a cheque
                if (payment.getType() == 2
                    && Integer.valueOf(payment.getName()) == chequeNo) {
                    editIndex = i;

                    etRemarks.setText(payment.getRemark());
                    etChequeNo.setText(String.valueOf(chequeNo));
                    etAmount.setText(AppUtils.formatAmount(payment.getPaymentAmount()));

                    if (RouteInfo.getCollectionMode() == 2) {
                        dMaxBalAmount = dTotalBillAmount;
                    }
                    else {
                        // Outside mode 2, the cheque's own amount is added back because it is
                        // being replaced: with a balance of 300 and a stored cheque of 200, up to
                        // 500 can be entered, and 500 takes the exact-match path.
                        dMaxBalAmount = dTotalBillAmount + payment.getPaymentAmount();
                    }

                    int pos = getBankNamePosition(payment.getDescription());

                    if (pos != -1) {
                        spinnerBank.setSelection(pos);
                    }
                    else{
                        etBank.setText(payment.getDescription());
                    }

                    pos = getBranchNamePosition(payment.getReference());

                    if (pos != -1) {
                        spinnerBranch.setSelection(pos);
                    }
                    else{
                        etBranch.setText(payment.getReference());
                    }

                    // The stored date is already in yyyy-MM-dd, so it serves both as the button
                    // text and as chequeDate.
                    btnDate.setText(payment.getCode());
                    chequeDate = payment.getCode();

                    iState = 1;

                    break;
                }
            }
        }
        catch (Exception e) {
            ErrorLogger.logError("loadChequeDetails",e,getClass().getSimpleName());
        }
    }

    public void getDateDialog(View v) {
        // Stores the tapped button's id for dateSetListener before the dialog is requested with
        // that same id.
        iDateButton = v.getId();
        showDialog(v.getId());
    }

    public void spinnerBankClick(View v) {
        // Opens the spinner's dropdown as if the spinner itself had been tapped; a selection then
        // updates the button through the listener set in loadBankData.
        spinnerBank.performClick();
    }

    public void spinnerBranchClick(View v) {
        spinnerBranch.performClick();
    }

    /**
     * Overwrites the list entry at editIndex with the form values, reading the bank and branch
     * from the spinner or text field in the same way as addNewChequeData. The amount is parsed
     * with separators removed, and the flag is recomputed, so changing the date can move a cheque
     * between 'P' and 'C'. The entry's type and mode stay as stored.
     */
    public final void setEditChequeData() {
        try {
            CollectionsV2.arrayListPayment.get(editIndex).setName(etChequeNo.getText().toString());

            CollectionsV2.arrayListPayment.get(editIndex).setCode(chequeDate);

            if (btnBank.getVisibility() == View.VISIBLE) {
                CollectionsV2.arrayListPayment.get(editIndex).setDescription(spinnerBank.getSelectedItem().toString());
            }
            else {
                CollectionsV2.arrayListPayment.get(editIndex).setDescription(etBank.getText().toString());
            }

            if (btnBranch.getVisibility() == View.VISIBLE) {
                CollectionsV2.arrayListPayment.get(editIndex).setReference(spinnerBranch.getSelectedItem().toString());
            }
            else {
                CollectionsV2.arrayListPayment.get(editIndex).setReference(etBranch.getText().toString());
            }

            CollectionsV2.arrayListPayment.get(editIndex).setPaymentAmount(Double.valueOf(etAmount.getText().toString().replace(",", "")));
            CollectionsV2.arrayListPayment.get(editIndex).setRemark(AppUtils.cleanText(etRemarks.getText().toString()));

            // 'P' when the cheque date is more than iPostDateLimit days ahead, otherwise 'C';
            // saveCheque has already refused such dates for restricted customers.
            if (AppUtils.daysBetween(chequeDate, sCurrentDate) > iPostDateLimit) {
                CollectionsV2.arrayListPayment.get(editIndex).setFlag('P');
            }
            else {
                CollectionsV2.arrayListPayment.get(editIndex).setFlag('C');
            }
        }
        catch (Exception e) {
            ErrorLogger.logError("setEditCustomerData", e, getClass().getSimpleName());
        }
    }

    /**
     * Builds a new cheque entry of type 2 and mode 0 from the form and appends it to the shared
     * list. PaymentEntry is an inner class and needs an enclosing CollectionsV2 instance, so one
     * is created here just for that; the list itself is static.
     */
    public final void addNewChequeData() {
        try {
            CollectionsV2 collectionsV2 = new CollectionsV2();
            CollectionsV2.PaymentEntry chequePayment = collectionsV2.new PaymentEntry();

            chequePayment.setType(2);
            chequePayment.setName(etChequeNo.getText().toString());

            chequePayment.setCode(chequeDate);

            if (btnBank.getVisibility() == View.VISIBLE) {
                chequePayment.setDescription(spinnerBank.getSelectedItem().toString());
            }
            else {
                chequePayment.setDescription(etBank.getText().toString());
            }

            if (btnBranch.getVisibility() == View.VISIBLE) {
                chequePayment.setReference(spinnerBranch.getSelectedItem().toString());
            }
            else {
                chequePayment.setReference(etBranch.getText().toString());
            }

            // Uses the same 'P' or 'C' rule as setEditChequeData: with a limit of 2, a cheque 3
            // days ahead is 'P' and one 2 days ahead is 'C'.
            if (AppUtils.daysBetween(chequeDate, sCurrentDate) > iPostDateLimit) {
                chequePayment.setFlag('P');
            }
            else {
                chequePayment.setFlag('C');
            }

            chequePayment.setMode(0);
            chequePayment.setPaymentAmount(Double.valueOf(etAmount.getText().toString().replace(",", "")));
            chequePayment.setRemark(AppUtils.cleanText(etRemarks.getText().toString()));

            // In mode 2 the list is emptied first, so the new cheque becomes its only payment.
            if (RouteInfo.getCollectionMode() == 2) {
                CollectionsV2.arrayListPayment.clear();
            }

            CollectionsV2.arrayListPayment.add(chequePayment);
        }
        catch (Exception e) {
            ErrorLogger.logError("setNewRTCCDData", e, getClass().getSimpleName());
        }
    }

    /**
     * Returns true when a cheque entry in the shared list has the same bank name and the same
     * number, compared as long values so leading zeros do not matter. A number that fails to
     * parse, in the list or in the argument, ends the search, and the method returns false after
     * logging.
     */
    public final boolean chequeNoExists(String chequeNo, String bankName) {
        boolean bReturn;

        try {
            for (int i = 0; i < CollectionsV2.arrayListPayment.size(); i++) {
                CollectionsV2.PaymentEntry payment = CollectionsV2.arrayListPayment.get(i);

                if (payment.getType() == 2
                        && Long.valueOf(payment.getName()).longValue() == Long.valueOf(chequeNo)) {

                    if (payment.getDescription().equals(bankName)) {
                        return true;
                    }
                }
            }

            bReturn = false;
        }
        catch (Exception e) {
            bReturn = false;
            ErrorLogger.logError("chequeNoExists", e, getClass().getSimpleName());
        }

        return bReturn;
    }

    /**
     * Returns the index of the first bank whose name matches exactly, or -1. The index is valid
     * for spinnerBank because bankItems and its adapter share the same order.
     */
    public final int getBankNamePosition(String bankName) {
        int position = -1;

        try {
            for (int i = 0; i < bankItems.size(); i++) {
                if (bankItems.get(i).getName().equals(bankName)) {
                    position = i;
                    break;
                }
            }
        }
        catch (Exception e) {
            ErrorLogger.logError("getBankNamePosition", e, getClass().getSimpleName());
        }

        return position;
    }

    /**
     * Branch counterpart of getBankNamePosition, searching branchItems, whose order matches
     * spinnerBranch.
     */
    public final int getBranchNamePosition(String branchName) {
        int position = -1;

        try {
            for (int i = 0; i < branchItems.size(); i++) {
                if (branchItems.get(i).getName().equals(branchName)) {
                    position = i;
                    break;
                }
            }
        }
        catch (Exception e) {
            ErrorLogger.logError("getBranchNamePosition", e, getClass().getSimpleName());
        }

        return position;
    }
    //endregion

    //region SpinnerItem;
    public class SpinnerItem {
        public String name;
        public Integer id;

        public String getName() {
            return name;
        }

        public Integer getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(Integer id) {
            this.id = id;
        }
    }
    //endregion
}
