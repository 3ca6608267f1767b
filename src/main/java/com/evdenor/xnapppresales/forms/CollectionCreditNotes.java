/*
 * Shows a read-only, searchable list of invoices for collection. onCreate sets the layout, then
 * initializeViews creates the invoice lists, opens an invoice cursor for type 0 and copies the
 * denomination data, and loadInvoices turns each cursor row into an Invoice and binds the full
 * list. Each change of the search text runs filterInvoices, which rebuilds filteredInvoices and
 * rebinds either it or the full list through a new CreditNotesAdapter. The back key opens a
 * confirmation dialog that finishes the activity only when OK is pressed.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.database.InvoiceDatabase;
import com.evdenor.xnappsales.ulth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CollectionCreditNotes extends XnappBaseActivity {

    /**
     * Row model for one cursor row; the values it keeps in fields are prefix, date, total, number,
     * balance and paid amount, which are the values the adapter shows.
     */
    public class Invoice {
        public String prefix;
        public String date;
        public double totalAmount;
        public int invoiceNumber;
        public double balance;
        public double paidAmount;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setSelected(boolean selected) {
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getDate() {
            return this.date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getInvoiceNumber() {
            return this.invoiceNumber;
        }

        public void setInvoiceNumber(int invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public double getTotalAmount() {
            return this.totalAmount;
        }

        public double getPaidAmount() {
            return paidAmount;
        }

        public void setPaidAmount(double paidAmount) {
            this.paidAmount = paidAmount;
        }

        public void setAlreadyPaid(double alreadyPaid) {
        }

        public void setAmountPaid(double amountPaid) {
        }

        public void setCustomerId(int customerId) {
        }

        public void setSapNo(String sapNo) {
        }

        public void setDivisionId(int divisionId) {
        }

        public void setLoyaltyPoints(int loyaltyPoints) {
        }

        public void setAmountBal(float amountBal) {
        }
    }

    /**
     * Caches a row's child views so a recycled row can be rebound without repeating findViewById;
     * one instance is attached to each inflated row as its tag.
     */
    public class ViewHolder {
        public TextView invoiceNumberView;
        public TextView dateView;
        public TextView paidView;
        public TextView balanceView;
        public TextView amountView;
        public CheckBox checkBox;
        public ImageView separatorView;
    }

    public ListView listView;
    public CharSequence searchText = "";
    /**
     * Static, so one list is shared by every instance of this activity; initializeViews replaces
     * it with a new empty list on each creation and loadInvoices fills it.
     */
    public static ArrayList<Invoice> invoices;
    /**
     * Holds only the search matches and stays empty while the search text is empty.
     */
    public ArrayList<Invoice> filteredInvoices;
    /**
     * Sized to the configured denominations by loadDenominations and filled from AppConstants.
     */
    public static int[] denominationCounts;
    public static double[] denominationAmounts;
    public static double[] denominations;
    /**
     * Opened in initializeViews and closed by loadInvoices after one pass, so it serves one load
     * per initializeViews call.
     */
    public Cursor cursor;

    @Override
    public void onBack() {
        finishActivity();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Static helper the dialog's OK listener calls to finish the given activity instance.
     */
    public static void closeActivity(CollectionCreditNotes collectionCreditNotes) {
        collectionCreditNotes.finishActivity();
    }

    @Override
    public void onSearchTextChanged(String text) {
        // Stored before filtering because filterInvoices reads this field rather than taking the
        // text as a parameter.
        searchText = text;
        filterInvoices();
        AppUtils.handleSearchText(this, text);
    }

    /**
     * Filters data
     */
    public final void filterInvoices() {
        try {
            // Cleared first so matches from the previous search text do not carry over; the list
            // is rebuilt from scratch on each call.
            filteredInvoices.clear();
            // Returning here skips binding, so the list view keeps whatever adapter it already
            // had.
            if (invoices == null) return;
            try {
                for (int i = 0; i < invoices.size(); i++) {
                    Invoice invoice = invoices.get(i);
                    // The search key joins prefix and number with no dash, unlike the row label;
                    // for prefix "CN" and number 120 the key is "CN120".
                    String invNo = invoice.getPrefix() + invoice.getInvoiceNumber();
                    // A row matches when the text equals the bare number or, ignoring case, is
                    // contained in the key: "n12" upper-cases to "N12", which "CN120" contains,
                    // while "CN-120" is not contained. An empty search text adds no rows.
                    if (!searchText.equals("") && (String.valueOf(invoice.getInvoiceNumber()).equals(searchText)
                            || invNo.toUpperCase().contains(searchText.toString().toUpperCase()))) {
                        filteredInvoices.add(invoice);
                    }
                }

                // An empty search shows the full list rather than the empty filtered one;
                // otherwise only the matches are shown, and with no matches the list view becomes
                // empty.
                bindAdapter(!searchText.equals("") ? filteredInvoices : invoices);
            } catch (Exception e) {
                ErrorLogger.e("filterdData", e, getClass().getSimpleName());
            }
        } catch (Exception e) {
            ErrorLogger.e("filteredData", e, getClass().getSimpleName());
        }
    }

    /**
     * Method to initialize controls
     */
    public final void initializeViews() {
        try {
            // Fresh lists are created here, so filterInvoices and loadInvoices depend on this
            // method running first.
            invoices = new ArrayList<>();
            filteredInvoices = new ArrayList<>();
            TextView totalPayableView = (TextView) findViewById(R.id.tvBalance);
            TextView cashCollectedView = (TextView) findViewById(R.id.tvPaidFooter);
            // Needs setContentView to have run; without the layout findViewById gives null and the
            // setAdapter call in bindAdapter fails inside its own try.
            listView = (ListView) findViewById(R.id.list);

            // Document type 0 is passed to the invoice database; the cursor is only read later, in
            // loadInvoices.
            cursor = new InvoiceDatabase(this).getInvoiceCursor(0);
            loadDenominations();
        } catch (Exception e) {
            ErrorLogger.e("initialize", e, getClass().getSimpleName());
        }
    }

    /**
     * Loads invoice data from cursor
     */
    public final void loadInvoices() {
        Invoice invoice;
        try {
            // Cleared before reading so a reload does not duplicate rows.
            invoices.clear();
            // A null cursor skips reading but still reaches bindAdapter, giving an empty list.
            if (cursor != null) {
                // moveToFirst is false for an empty result, which skips the loop and binds an
                // empty list.
                if (cursor.moveToFirst()) {
                    do {
                        invoice = new Invoice();
                        // Each column is looked up by name on every row; if any read throws, the
                        // catch below logs it and bindAdapter is skipped, leaving the rows added
                        // so far in invoices but none shown.
                        invoice.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                        invoice.setInvoiceNumber(cursor.getInt(cursor.getColumnIndex("InvoiceNumber")));
                        invoice.setPrefix(cursor.getString(cursor.getColumnIndex("InvoicePrefix")));
                        invoice.setDate(cursor.getString(cursor.getColumnIndex("InvoiceDate")));
                        invoice.setTotalAmount(cursor.getDouble(cursor.getColumnIndex("TotalInvoiceAmount")));
                        invoice.setBalance(cursor.getDouble(cursor.getColumnIndex("BalanceAmount")));
                        invoice.setPaidAmount(cursor.getDouble(cursor.getColumnIndex("PaidAmount")));
                        invoice.setAlreadyPaid(cursor.getDouble(cursor.getColumnIndex("AlreadyPaid")));
                        invoice.setAmountPaid(cursor.getDouble(cursor.getColumnIndex("AmountPaid")));
                        invoice.setSapNo(cursor.getString(cursor.getColumnIndex("SAPNo")));
                        invoice.setDivisionId(cursor.getInt(cursor.getColumnIndex("DivisionID")));
                        invoice.setLoyaltyPoints(cursor.getInt(cursor.getColumnIndex("LoyaltyPoints")));
                        invoice.setAmountBal(cursor.getFloat(cursor.getColumnIndex("AmountBal")));


                        invoice.setSelected(false);
                        invoices.add(invoice);
                    } while (cursor.moveToNext());
                }
                // Closed after the single pass over the rows.
                cursor.close();
            }
            bindAdapter(invoices);
        } catch (Exception e) {
            ErrorLogger.e("loadInvoiceData", e, getClass().getSimpleName());
        }
    }

    /**
     * Prompts user to confirm exit
     *
     * @return true, the key event is consumed
     */
    public final boolean confirmExit() {
        // Returns true right after showing the dialog, before the user answers, so the back key is
        // consumed whichever button is pressed later.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.LblText_Exit));
        // Not cancelable, so the back key or a touch outside cannot dismiss it; one of the two
        // buttons has to be pressed.
        builder.setMessage(getString(R.string.Msg_DoUWantGoBack))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed before the activity finishes so it is not left
                        // showing over a finishing activity.
                        dialog.dismiss();
                        closeActivity(CollectionCreditNotes.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    /**
     * Method to set data in listview
     */
    public final void bindAdapter(ArrayList<Invoice> invoices) {
        try {
            // A new adapter is built on every call and wraps the given list itself, so the list
            // view shows whichever list was passed last.
            CreditNotesAdapter adapter = new CreditNotesAdapter(CollectionCreditNotes.this,
                    R.layout.collection_main, invoices);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            ErrorLogger.e("setAdapter", e, getClass().getSimpleName());
        }
    }

    /**
     * Closes activity
     */
    public final void finishActivity() {
        finish();
    }

    /**
     * Copies the configured denominations and their stored counts and amounts
     */
    public final void loadDenominations() {
        try {
            // The copy loop is bounded by the configured denominations length, so
            // AppConstants.denominationCounts and denominationAmounts need at least that many
            // entries; a shorter one throws, the catch logs it and the remaining slots keep their
            // default zeros.
            denominations = AppSettings.getDenominations();
            denominationCounts = new int[denominations.length];
            denominationAmounts = new double[denominations.length];

            for (int i = 0; i < denominations.length; i++) {
                denominationCounts[i] = AppConstants.denominationCounts[i];
                denominationAmounts[i] = AppConstants.denominationAmounts[i];
            }
        } catch (Exception e) {
            ErrorLogger.e("setDenomination", e, getClass().getSimpleName());
        }
    }

    /**
     * Binds each Invoice to a collection_main row showing number, total, paid, balance and
     * formatted date.
     */
    public class CreditNotesAdapter extends BaseAdapter {

        /**
         * The same list object the activity passed in, not a copy, so getCount and getView read
         * its current contents.
         */
        public ArrayList<Invoice> invoices;

        public CreditNotesAdapter(Context c, int id, ArrayList<Invoice> data) {
            try {
                invoices = data;
            } catch (Exception e) {
                ErrorLogger.e("CollectionsListViewAdapter", e, CreditNotesAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            // Row count follows the bound list; an empty list yields an empty ListView.
            return invoices.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View selectedEntry, ViewGroup parent) {
            try {
                ViewHolder holder;
                // A null convert view means there is no row to recycle, so a new row is inflated
                // and its views cached in a holder; otherwise the holder stored as the tag is
                // reused.
                if (selectedEntry == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent, so the row is not attached here; the ListView
                    // adds it after getView returns.
                    selectedEntry = inflater.inflate(R.layout.collection_main, null);
                    holder.invoiceNumberView = (TextView) selectedEntry.findViewById(R.id.tvInvNo);
                    holder.amountView = (TextView) selectedEntry.findViewById(R.id.tvAmountRow);
                    holder.paidView = (TextView) selectedEntry.findViewById(R.id.tvPaidRow);
                    holder.balanceView = (TextView) selectedEntry.findViewById(R.id.tvBalRow);
                    holder.dateView = (TextView) selectedEntry.findViewById(R.id.tvInvDate);
                    holder.checkBox = (CheckBox) selectedEntry.findViewById(R.id.ChkIcon);
                    // The checkbox and the separator are hidden once at inflation; recycled rows
                    // keep that state, so binding does not reset them.
                    holder.checkBox.setVisibility(View.GONE);
                    holder.separatorView = (ImageView) selectedEntry.findViewById(R.id.imageViewseprator);
                    // hide seprartor
                    holder.separatorView.setVisibility(View.GONE);
                    selectedEntry.setTag(holder);
                } else {
                    holder = (ViewHolder) selectedEntry.getTag();
                }
                // Guards against a recycled view without a holder tag; such a row is returned as
                // it is.
                if (holder != null) {
                    // Bind data
                    Invoice invoice = invoices.get(position);
                    // The row label puts a dash between prefix and number, e.g. "CN-120".
                    holder.invoiceNumberView.setText(invoice.getPrefix() + "-" + invoice.getInvoiceNumber());
                    holder.amountView.setText(AppUtils.formatAmount(invoice.getTotalAmount()));
                    holder.paidView.setText(AppUtils.formatAmount(invoice.getPaidAmount()));
                    holder.balanceView.setText(AppUtils.formatAmount(invoice.getBalance()));
                    // Date formatting has its own try, so a bad date leaves the amounts already
                    // set and only the date text unchanged.
                    try {
                        String date;
                        // Built per row with an English locale so the dd/MM/yyyy output does not
                        // depend on the device language.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                        date = AppUtils.formatDate(invoice.getDate(), sdf, true);
                        holder.dateView.setText(date);
                    } catch (Exception e) {
                        ErrorLogger.e("getView: format date", e, CreditNotesAdapter.class.getSimpleName());
                    }
                }

            } catch (Exception e) {
                ErrorLogger.e("getView", e, CreditNotesAdapter.class.getSimpleName());
            }
            // Returned even after an exception so the ListView gets a row view, possibly partly
            // bound; it can still be null if inflation itself failed.
            return selectedEntry;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any layout or database work when AppUtils reports the activity should
        // finish.
        if (AppUtils.shouldFinish(this)) {
            finish();
            return;
        }
        // The layout must be set before initializeViews looks up the list view.
        setContentView(R.layout.activity_collection_credit_notes);
        initActionBar(true, false, true, true, true, null, new int[]{102}, getString(R.string.LblText_CreditNotes));
        try {
            // initializeViews must run first: it creates the lists and opens the cursor that
            // loadInvoices reads.
            initializeViews();
            loadInvoices();
        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.logLifecycleEvent(this, "CollectionCreditNotes - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back shows the exit confirmation and consumes the event; every other key returns
            // false, without calling the superclass handler.
            case KeyEvent.KEYCODE_BACK: {
                return confirmExit();
            }
        }
        return false;
    }
}
