package com.evdenor.xnapppresales.forms.invoice;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.reports.ChequeCollectionSummaryFragment;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Payment of the invoice just saved for the current customer (its last RtCstTrnHeader row): cash
 * (CashCollectionInvoice) and cheques (ChequeCollectionInvoice, listed by
 * ChequeCollectionSummaryFragment) go to CollectionsV2.arrayListPayment against that one invoice.
 * Done opens CollectionSummaryV1, which saves the collection; its RESULT_OK closes this screen.
 */
public class PayInvoice extends XnappBaseFragmentActivity {

    // Invoice total, cash paid and cheques of the payment under way
    public static double totalAmount;
    public static double paidAmount;
    public static double chequeTotal;

    public TextView totalView, paidView, balanceView;
    public ChequeCollectionSummaryFragment chequeFragment;
    public CollectionsV2.Invoice invoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.shouldFinish(this)) {
            finish();
            return;
        }
        setContentView(R.layout.pay_invoice);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_done}, null, getString(R.string.LblTitle_PayInvoice));
        try {
            // the cheque list opens the invoice cheque screen
            getIntent().putExtra(CollectionSummaryV1.EXTRA_EDIT_MODE, true);
            totalView = (TextView) findViewById(R.id.tvPayTotal);
            paidView = (TextView) findViewById(R.id.tvPayPaid);
            balanceView = (TextView) findViewById(R.id.tvPayBalance);
            // cheque total label written by the cheque list
            CollectionSummaryV1.totalText = (TextView) findViewById(R.id.tvPayCheques);
            loadInvoice();
            findViewById(R.id.btnPayCash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PayInvoice.this, CashCollectionInvoice.class);
                    intent.putExtra("TotalBalanceAmount", totalAmount - paidAmount - chequeTotal);
                    startActivityForResult(intent, 1);
                }
            });
            findViewById(R.id.btnPayCheque).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PayInvoice.this, ChequeCollectionInvoice.class);
                    intent.putExtra("ChequeEditState", 0);
                    intent.putExtra("TotalBalanceAmount", totalAmount - paidAmount - chequeTotal);
                    startActivityForResult(intent, 2);
                }
            });
            chequeFragment = new ChequeCollectionSummaryFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frameCheques, chequeFragment).commitNow();
            refreshTotals();
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }

    /**
     * The customer's last saved transaction becomes the one invoice of CollectionsV2.invoices,
     * with no payment yet.
     */
    public final void loadInvoice() {
        XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
        CollectionsV2.onAccount = false;
        CollectionsV2.arrayListPayment = new ArrayList<>();
        CollectionsV2.invoices = new ArrayList<>();
        invoice = new CollectionsV2().new Invoice();
        totalAmount = 0;
        Cursor cursor = app.dbHelper.rawQuery("SELECT DocumentPrefix, DocumentNumber, COALESCE(BalanceDueAmount, 0), COALESCE(FiscalDate, '') "
                        + "FROM RtCstTrnHeader WHERE CustomerID = ? AND TransactionType <> ? ORDER BY TransactionKey DESC LIMIT 1",
                new String[]{String.valueOf(CustomerInfo.getCustomerId()), String.valueOf(CollectionSummaryV1.COLLECTION_TRANSACTION_TYPE)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                invoice.setInvoicePrefix(cursor.getString(0));
                invoice.setInvoiceNumber(cursor.getInt(1));
                totalAmount = cursor.getDouble(2);
                invoice.setInvoiceDate(cursor.getString(3));
            }
            cursor.close();
        }
        invoice.setTotalInvoiceAmount(totalAmount);
        invoice.setAmountBalance(totalAmount);
        invoice.setOriginalBalance(totalAmount);
        invoice.setBalanceAmount(totalAmount);
        invoice.setChecked(true);
        CollectionsV2.invoices.add(invoice);
    }

    /**
     * Cash and cheque totals of the payments, applied to the invoice.
     */
    public final void refreshTotals() {
        paidAmount = 0;
        chequeTotal = 0;
        for (CollectionsV2.PaymentEntry entry : CollectionsV2.arrayListPayment) {
            if (entry.getType() == 2) chequeTotal += entry.getPaymentAmount();
            else paidAmount += entry.getPaymentAmount();
        }
        double paid = Math.min(totalAmount, paidAmount + chequeTotal);
        invoice.setPaidAmount(paid);
        invoice.setAmountPaid(paid);
        invoice.setBalanceAmount(AppUtils.roundOff(totalAmount - paid, CurrencySettings.getDecimalPlaces()));
        totalView.setText(getString(R.string.LblText_Total) + " : " + AppUtils.formatAmount(totalAmount));
        paidView.setText(getString(R.string.LblText_Paid) + " : " + AppUtils.formatAmount(paidAmount + chequeTotal));
        balanceView.setText(getString(R.string.AdvList_Balance) + " : " + AppUtils.formatAmount(invoice.getBalanceAmount()));
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.item_done) {
            return false;
        }
        if (CollectionsV2.arrayListPayment.size() == 0) {
            Toast.makeText(this, getString(R.string.Msg_No_Collection_entry), Toast.LENGTH_SHORT).show();
            return true;
        }
        Intent intent = new Intent(this, CollectionSummaryV1.class);
        intent.putExtra(CollectionSummaryV1.EXTRA_EDIT_MODE, true);
        startActivityForResult(intent, 3);
        return true;
    }

    @Override
    public void onDestroy() {
        if (CollectionSummaryV1.totalText != null && CollectionSummaryV1.totalText.getContext() == this) CollectionSummaryV1.totalText = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) finish();
            return;
        }
        CollectionSummaryV1.totalText = (TextView) findViewById(R.id.tvPayCheques);
        if (chequeFragment != null) {
            chequeFragment.editPending = false;
            chequeFragment.loadChequeData();
        }
        refreshTotals();
    }
}
