package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.ReadOnlyListAdapter;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.RouteSession;
import app.data.VisitSession;
import app.reports.AgingSummaryFragment;
import app.report.DocumentRemover;
import app.reports.ChequeCollectionSummaryFragment;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Review of a collection before it is saved: the cash total, the cheques (ChequeCollectionSummaryFragment),
 * the invoices with the amounts applied to them and the ageing of the open balances
 * (AgingSummaryFragment). Done saves the collection: a header (RtCstTrnHeader), one RtCCD row per
 * payment, one RtARDetail row per invoice paid, and the new balances in RtPendingInvoice. The
 * caller's request ends with RESULT_OK.
 */
public class CollectionSummaryV1 extends XnappBaseFragmentActivity {

    // Extras
    public static String EXTRA_FROM_COLLECTION = "FROM_COLLECTION";
    public static String EXTRA_EDIT_MODE = "EDIT_MODE";
    public static String EXTRA_COLLECTION_MODE = "COLLECTION_MODE";
    public static String reviewModeKey = "REVIEW_MODE";
    public static String allocationModeKey = "ALLOCATION_MODE";

    // Transaction type of a saved collection header (the print screen's collection documents; 4 is a no-sale)
    public static final int COLLECTION_TRANSACTION_TYPE = 3;

    /**
     * Cheque total label, written by ChequeCollectionSummaryFragment.
     */
    public static TextView totalText;

    public TextView cashTotalText;
    public ListView invoiceListView;
    public ChequeCollectionSummaryFragment chequeFragment;
    public boolean reviewMode;
    public int savedTransactionKey = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.shouldFinish(this) || CollectionsV2.arrayListPayment == null || CollectionsV2.invoices == null) {
            finish();
            return;
        }
        setContentView(R.layout.collection_summary_v1);
        reviewMode = getIntent().getBooleanExtra(reviewModeKey, false);
        setupToolbars(true, false, true, false, false, reviewMode ? new int[]{} : new int[]{R.id.item_done}, null,
                getString(R.string.LblTitle_CollectionSummary));
        try {
            totalText = (TextView) findViewById(R.id.tvChequeTotal);
            ((TextView) findViewById(R.id.tvChequeTotalLabel)).setText(getString(R.string.LblText_ChequeTotal));
            cashTotalText = (TextView) findViewById(R.id.tvCashTotal);
            invoiceListView = (ListView) findViewById(R.id.listView_invoices);
            loadSummary();
            if (savedInstanceState == null) {
                chequeFragment = new ChequeCollectionSummaryFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frameCheques, chequeFragment)
                        .add(R.id.frameAging, new AgingSummaryFragment())
                        .commitNow();
            } else {
                chequeFragment = (ChequeCollectionSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.frameCheques);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }

    /**
     * Cash total and the invoices that take a part of this collection.
     */
    public final void loadSummary() {
        double cash = 0;
        for (CollectionsV2.PaymentEntry entry : CollectionsV2.arrayListPayment) {
            if (entry.getType() != 2) cash += entry.getPaymentAmount();
        }
        cashTotalText.setText(getString(R.string.LblText_Cash) + " : " + AppUtils.formatAmount(cash));

        String[] keys = {"Invoice", "Paid", "Balance"};
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (CollectionsV2.Invoice invoice : CollectionsV2.invoices) {
            double paidNow = getPaidNow(invoice);
            if (paidNow == 0) continue;
            HashMap<String, String> row = new HashMap<>();
            row.put(keys[0], AppUtils.nullToEmpty(invoice.getInvoicePrefix()) + "-" + invoice.getInvoiceNumber());
            row.put(keys[1], AppUtils.formatAmount(paidNow));
            row.put(keys[2], AppUtils.formatAmount(invoice.getBalanceAmount()));
            rows.add(row);
        }
        invoiceListView.setAdapter(new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, keys, rows,
                new float[]{10f, 4f, 3f, 3f}, keys.length, -1));
    }

    /**
     * Part of this collection applied to the invoice: the balance as loaded less the working
     * balance. On-account collections apply nothing.
     */
    public static double getPaidNow(CollectionsV2.Invoice invoice) {
        if (CollectionsV2.onAccount) return 0;
        return AppUtils.roundOff(invoice.getAmountBalance() - invoice.getBalanceAmount(), CurrencySettings.getDecimalPlaces());
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_done) {
            if (saveCollection()) {
                Toast.makeText(this, getString(R.string.Msg_CollectionSaved), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, new Intent());
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the collection in one database transaction. Returns false (nothing written) when
     * there is no payment (an allocation has none) or the write fails.
     */
    public final boolean saveCollection() {
        XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
        // an allocation sets documents against each other, with no payment
        if (CollectionsV2.arrayListPayment.size() == 0 && !getIntent().getBooleanExtra(allocationModeKey, false)) return false;
        try {
            app.dbHelper.beginTransaction();
            int routeKey = RouteSession.getRouteKey();
            int visitKey = VisitSession.getVisitKey();
            int customerId = CustomerInfo.getCustomerId();
            int transactionKey = 1;
            Cursor cursor = app.dbHelper.rawQuery("SELECT COALESCE(MAX(TransactionKey), 0) + 1 FROM RtCstTrnHeader", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) transactionKey = cursor.getInt(0);
                cursor.close();
            }
            double total = 0;
            for (CollectionsV2.PaymentEntry entry : CollectionsV2.arrayListPayment) {
                total += entry.getPaymentAmount();
            }
            String now = AppUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
            app.dbHelper.execSQL("INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, "
                            + "CustomerID, CustomerCode, FiscalDate, TransactionDateTime, BalanceDueAmount, TransmitIndicator) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                    new Object[]{routeKey, visitKey, transactionKey, COLLECTION_TRANSACTION_TYPE, "COL", transactionKey,
                            customerId, CustomerInfo.getCustomerCode(), now.substring(0, 10), now, total});

            int ccdId = 1;
            for (CollectionsV2.PaymentEntry entry : CollectionsV2.arrayListPayment) {
                app.dbHelper.execSQL("INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, "
                                + "BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?)",
                        new Object[]{routeKey, visitKey, transactionKey, ccdId++, entry.getType(), AppUtils.nullToEmpty(entry.getName()),
                                AppUtils.nullToEmpty(entry.getCode()), AppUtils.nullToEmpty(entry.getDescription()),
                                AppUtils.nullToEmpty(entry.getReference()), entry.getPaymentAmount(), String.valueOf(entry.getFlag()),
                                AppUtils.nullToEmpty(entry.getRemark())});
            }

            for (CollectionsV2.Invoice invoice : CollectionsV2.invoices) {
                double paidNow = getPaidNow(invoice);
                if (paidNow == 0) continue;
                String prefix = AppUtils.nullToEmpty(invoice.getInvoicePrefix());
                String number = String.valueOf(invoice.getInvoiceNumber());
                app.dbHelper.execSQL("INSERT INTO RtARDetail (RouteKey, VisitKey, TransactionKey, InvoicePrefix, InvoiceNumber, InvoiceDate, "
                                + "TotalInvoiceAmount, AlreadyPaid, PaidAmount, BalanceAmount, SAPNo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{routeKey, visitKey, transactionKey, prefix, invoice.getInvoiceNumber(), invoice.getInvoiceDate(),
                                invoice.getTotalInvoiceAmount(), invoice.getAlreadyPaid(), paidNow, invoice.getBalanceAmount(),
                                invoice.getSapNo()});
                app.dbHelper.execSQL("UPDATE RtPendingInvoice SET BalanceAmount = ? WHERE CustomerID = ? AND (InvoiceNumber = ? OR InvoiceNumber = ?)",
                        new Object[]{invoice.getBalanceAmount(), customerId, prefix + "-" + number, number});
            }
            // its receipt for the Print screen
            new DocumentRemover(this).saveDocument("COL-" + transactionKey, COLLECTION_TRANSACTION_TYPE,
                    CategoryQueries.buildCollectionWriter(transactionKey).toString());
            app.dbHelper.setTransactionSuccessful();
            savedTransactionKey = transactionKey;
            return true;
        } catch (Exception ex) {
            ErrorLogger.logError("saveCollection", ex, getClass().getSimpleName());
            return false;
        } finally {
            try {
                app.dbHelper.endTransaction();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        if (totalText != null && totalText.getContext() == this) totalText = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cheque edited from the cheque list (request 2)
        if (requestCode == 2 && chequeFragment != null) {
            chequeFragment.editPending = false;
            chequeFragment.refreshData();
            loadSummary();
        }
    }
}
