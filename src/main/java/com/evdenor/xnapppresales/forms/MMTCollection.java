package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.data.CurrencySettings;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

/**
 * Mobile money (MMT) collection: a transfer reference and an amount. Done adds one payment entry
 * (type 3, or the type of the paymentTypeCodeKey extra) to CollectionsV2.arrayListPayment and
 * returns RESULT_OK. Extras: TotalBalanceAmount (shown), CCDId.
 */
public class MMTCollection extends XnappBaseActivity {

    public EditText referenceEdit, amountEdit, remarksEdit;
    public double totalBalanceAmount;
    public int paymentType = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.shouldFinish(this)) {
            finish();
            return;
        }
        setResult(RESULT_CANCELED, new Intent());
        setContentView(R.layout.mmt_collection);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_done}, null, getString(R.string.LblTitle_MMTCollection));
        try {
            totalBalanceAmount = getIntent().getDoubleExtra("TotalBalanceAmount", 0);
            paymentType = getIntent().getIntExtra(CollectionsV2.paymentTypeCodeKey, 3);
            referenceEdit = (EditText) findViewById(R.id.etMmtReference);
            amountEdit = (EditText) findViewById(R.id.etMmtAmount);
            remarksEdit = (EditText) findViewById(R.id.etMmtRemarks);
            ((TextView) findViewById(R.id.tvMmtBalance)).setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(totalBalanceAmount));
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onDoneSelected() {
        saveMmt();
    }

    /**
     * The amount must be above zero and the reference filled in.
     */
    public final void saveMmt() {
        try {
            double amount = AppUtils.roundAmount(AppUtils.parseAmount(amountEdit.getText().toString().replace(",", "")), CurrencySettings.getDecimalPlaces());
            if (amount <= 0) {
                Toast.makeText(this, getString(R.string.Msg_CollectAmtShouldNotZero), Toast.LENGTH_SHORT).show();
                return;
            }
            if (referenceEdit.getText().toString().trim().length() == 0) {
                Toast.makeText(this, getString(R.string.Msg_ReferenceNotEmpty), Toast.LENGTH_SHORT).show();
                return;
            }
            CollectionsV2.PaymentEntry entry = new CollectionsV2().new PaymentEntry();
            entry.setType(paymentType);
            entry.setName(referenceEdit.getText().toString().trim());
            entry.setCode(AppUtils.getCurrentDate("dd/MM/yyyy"));
            entry.setDescription("MMT");
            entry.setReference("");
            entry.setFlag('D');
            entry.setMode(0);
            entry.setPaymentAmount(amount);
            entry.setRemark(AppUtils.cleanText(remarksEdit.getText().toString()));
            CollectionsV2.arrayListPayment.add(entry);
            setResult(RESULT_OK, new Intent());
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("saveMmt", ex, getClass().getSimpleName());
        }
    }
}
