/*
 * Lists the cheque payments held in the shared CollectionsV2.arrayListPayment, shows their total
 * in CollectionSummaryV1.totalText and, in app mode 4, first spreads the collected money over the
 * invoices in CollectionsV2.invoices. onCreateView runs initViews and then loadChequeData, and
 * refreshData runs the same load again, calling applyCollectionsOnInvoices first when the app mode
 * is 4. Tapping a row starts an edit activity for result with request code 2. The invoiceMode
 * flag, read from the host activity's intent, decides which activity opens. editPending blocks
 * further taps once an edit has started, and this class only ever sets it to true.
 */
package app.reports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.forms.ChequeCollection;
import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnapppresales.forms.invoice.ChequeCollectionInvoice;
import com.evdenor.xnapppresales.forms.invoice.PayInvoice;
import com.evdenor.xnappsales.ulth.R;

import app.util.AppUtils;
import app.util.ErrorLogger;
import data.AppMode;
import app.data.CurrencySettings;
import data.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChequeCollectionSummaryFragment extends Fragment {

    public ListView listView;
    /**
     * Row maps keyed by the entries of headers. loadChequeData clears and refills this list, so
     * initViews must have created it first.
     */
    public ArrayList<HashMap<String, String>> mylist;
    public ChequeListAdapter adapter;
    /**
     * Keys for each row map. The value under index 1, the cheque number, is parsed as an int when
     * a row is tapped.
     */
    public String[] headers = { "Sr.", "ChequeNo", "Date", "Amount"};
    public View rootView;
    /**
     * True once a row tap has started an edit activity. Later taps return early while it stays
     * true.
     */
    public boolean editPending = false;
    /**
     * Read from the activity intent in initViews, with a default of false. It picks the invoice
     * edit screen and its balance formula.
     */
    public boolean invoiceMode = false;


    public ChequeCollectionSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Sums every payment whose cleaned amount text is non-empty, whatever its type, and then
     * spends that sum over the invoices in list order. An invoice takes part if it is checked or
     * if the collection mode is 1. Mode 2 takes each invoice's own collection amount; any other
     * mode takes the smaller of its balance and what is left. Example: 150 collected with balances
     * 100 and 80 gives the first invoice 100 (balance 0, 50 left) and the second 50 (balance 30, 0
     * left). Exceptions are logged, and invoices already updated keep their new values.
     */
    public final void applyCollectionsOnInvoices() {

        try {
            double collectedAmount = 0.00;
            for (int loop = 0; loop < CollectionsV2.arrayListPayment.size(); loop++) {
                CollectionsV2.PaymentEntry entry = CollectionsV2.arrayListPayment.get(loop);
                if (!AppUtils.cleanAmount(String.valueOf(entry.getPaymentAmount())).equals("")) {
                    collectedAmount += entry.getPaymentAmount();
                    entry.getType();
                    entry.getPaymentAmount();
                }
            }
            // An on-account collection leaves every invoice unchanged.
            if (!CollectionsV2.onAccount) {
                for (int i = 0; i < CollectionsV2.invoices.size(); i++) {

                    CollectionsV2.Invoice inv = CollectionsV2.invoices.get(i);
                    if (inv.isChecked() || FeatureFlags.getCollectionMode() == 1) {
                        // Once the remaining sum is zero or below, the later invoices are skipped.
                        if (collectedAmount > 0) {
                            double remAmt = inv.getAmountBalance();
                            inv.getAmountPaid();

                            double payAmount = 0.00;

                            // In mode 2 the invoice's preset collection amount is applied even if
                            // it exceeds what is left, so the remaining sum can go negative.
                            if (FeatureFlags.getCollectionMode() == 2) {
                                payAmount = inv.getCollectionAmount();
                                remAmt = remAmt - inv.getCollectionAmount();
                                collectedAmount -= inv.getCollectionAmount();

                            } else if (remAmt <= collectedAmount) {
                                // The remaining money covers the whole balance, so the invoice is
                                // settled and the balance is subtracted from the pool.
                                payAmount = remAmt;
                                remAmt = 0;
                                collectedAmount -= payAmount;
                            } else {
                                // Partial payment: the invoice takes everything left, and the pool
                                // drops to zero.
                                payAmount = collectedAmount;
                                remAmt -= payAmount;
                                collectedAmount = 0.00;
                            }

                            CollectionsV2.invoices.get(i).setBalanceAmount(AppUtils.roundTo(remAmt, CurrencySettings.getDecimalPlaces()));
                            // An invoice with an earlier payment gets the new share added
                            // unrounded. Otherwise the share is rounded to the configured decimal
                            // places.
                            if (inv.getAlreadyPaid() != 0) {
                                CollectionsV2.invoices.get(i).setPaidAmount(inv.getAlreadyPaid() + payAmount);
                            } else {
                                CollectionsV2.invoices.get(i).setPaidAmount(AppUtils.roundTo(payAmount, CurrencySettings.getDecimalPlaces()));
                            }
                            // Records only this pass's share, unrounded, separately from the
                            // running paid total set above.
                            CollectionsV2.invoices.get(i).setAmountPaid(payAmount);

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("applyCollectionsOnInvoicesOnChkEdit", ex, this.getClass().getSimpleName());
        }
    }


    /**
     * Must run after rootView is inflated, because it looks the list view up on rootView.
     */
    public final void initViews() {

        try {

            invoiceMode = getActivity().getIntent().getBooleanExtra(CollectionSummaryV1.EXTRA_EDIT_MODE, false);
            listView = (ListView) rootView.findViewById(R.id.listView_cheque);

            mylist = new ArrayList<HashMap<String, String>>();


        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, this.getClass().getSimpleName());
        }
    } //initViews



    /**
     * Rebuilds the rows from the payments of type 2 only, numbering them from 1 in list order. It
     * sums their amounts, binds a new adapter on each call and writes the rounded, formatted total
     * into the summary's total text. With no cheques the list is empty and the total shown is a
     * rounded zero.
     */
    public final void loadChequeData() {
        try {

            mylist.clear();
            int counter = 1;
            double total = 0;
            for (int loop = 0; loop < CollectionsV2.arrayListPayment.size(); loop++) {
                CollectionsV2.PaymentEntry entry = CollectionsV2.arrayListPayment.get(loop);
                if (entry.getType() == 2) {
                    HashMap<String, String> chequeItem = new HashMap<String, String>();
                    chequeItem.put(headers[0], String.valueOf(counter));
                    chequeItem.put(headers[1], String.valueOf(entry.getName())); //cheque #
                    chequeItem.put(headers[2], String.valueOf(entry.getCode())); //cheque date
                    chequeItem.put(headers[3], String.valueOf(entry.getPaymentAmount())); //amount
                    total += entry.getPaymentAmount();
                    mylist.add(chequeItem);
                    counter ++;
                }
            }

            adapter = new ChequeListAdapter(getActivity(), R.layout.cheque_collection_main, mylist);
            listView.setAdapter(adapter);
            // totalText is a static view on CollectionSummaryV1, so that screen must have set it
            // before this runs.
            CollectionSummaryV1.totalText.setText(AppUtils.formatAmount(AppUtils.roundAmount(total, CurrencySettings.getDecimalPlaces())));

            // Outside mode 4 the cheque total is published to PayInvoice.chequeTotal, which the
            // invoice-mode tap handler subtracts when it computes the remaining balance.
            if (AppMode.getAppMode() != 4) {
                PayInvoice.chequeTotal = total;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadChequeData", ex, this.getClass().getSimpleName());
        }
    }

    public void refreshData() {
        if (AppMode.getAppMode() == 4) {
            applyCollectionsOnInvoices();
        }
        loadChequeData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cheque_collection_summary, container, false);
        // initViews must come first so that listView and mylist exist before loadChequeData uses
        // them.
        initViews();
        loadChequeData();
        return rootView;
    }
    /**
     * Binds the rows of mylist. The constructor stores a reference to the list it is given, so
     * later changes to that list show up on the next redraw.
     */
    public class ChequeListAdapter extends BaseAdapter {

        public ArrayList<HashMap<String, String>> chequelist;
        public int ListRowTemplate; // specified template


        public ChequeListAdapter(Context context, int ListRowTemplate, ArrayList<HashMap<String, String>> chequeRows) {

            try {

                this.chequelist = chequeRows;
                this.ListRowTemplate = ListRowTemplate;

            } catch (Exception e) {
                ErrorLogger.logError("CollectionsListViewAdapter", e, ChequeListAdapter.class.getSimpleName());
            }
        }


        @Override
        public int getCount() {
            return chequelist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ChequeRowHolder holder = null;
            try {
                if (convertView == null)
                {
                    holder = new ChequeRowHolder();
                    convertView = LayoutInflater.from(getActivity()).inflate(ListRowTemplate, null,true);
                    holder.srNoView = (TextView) convertView.findViewById(R.id.tvSrNo);
                    holder.chequeNoView = (TextView) convertView.findViewById(R.id.tvChqNo);
                    holder.dateView = (TextView) convertView.findViewById(R.id.tvChkDate);
                    holder.amountView = (TextView) convertView.findViewById(R.id.tvChqAmount);
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ChequeRowHolder) convertView.getTag();
                }

                if(holder != null) {

                    final HashMap<String, String> chequeItem = chequelist.get(position);

                    holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View Arg0) {
                            try {
                                // While an edit is pending, taps are ignored and no
                                // second edit screen is started.
                                if (editPending) {
                                    return;
                                }
                                String checkNo = chequeItem.get(headers[1]);
                                // A cheque number that is not a whole number throws here. The
                                // exception is caught and logged, and editPending stays false.
                                int checkNumber = Integer.valueOf(checkNo);
                                // Collection mode: passes both the total balance and the balance
                                // of the checked invoices, both taken from a new CollectionsV2
                                // instance.
                                if (invoiceMode == false) {
                                    CollectionsV2 col = new CollectionsV2();
                                    double balAmt = col.getTotalBalanceAmount();
                                    double checkedAmt = col.getCheckedBalanceAmount();
                                    Intent intent = new Intent(getActivity(), ChequeCollection.class);
                                    intent.putExtra("ChequeEditState", 1);
                                    intent.putExtra("ChequeNumber", checkNumber);
                                    intent.putExtra("TotalBalanceAmount", balAmt);
                                    intent.putExtra("TotalCheckedAmount", checkedAmt);
                                    getActivity().startActivityForResult(intent, 2);
                                } else {
                                    // Example: totalAmount 500, paidAmount 200 and chequeTotal 100
                                    // give a balance of 200.
                                    double balAmt = PayInvoice.totalAmount - (PayInvoice.paidAmount + PayInvoice.chequeTotal);
                                    Intent intent = new Intent(getActivity(), ChequeCollectionInvoice.class);
                                    intent.putExtra("ChequeEditState", 1);
                                    intent.putExtra("ChequeNumber", checkNumber);
                                    intent.putExtra("TotalBalanceAmount", balAmt);
                                    getActivity().startActivityForResult(intent, 2);
                                }
                                // Set only after startActivityForResult returns without throwing,
                                // so a failed launch leaves rows tappable.
                                editPending = true;
                            } catch (Exception ex) {
                                ErrorLogger.logError("getView - onTouch", ex, getClass().getSimpleName());
                            }
                        }
                    });

                    holder.srNoView.setText(String.valueOf(chequeItem.get(headers[0]))); //sr no
                    holder.chequeNoView.setText(String.valueOf(chequeItem.get(headers[1])));//cheque No
                    holder.dateView.setText(AppUtils.formatDate(chequeItem.get(headers[2]), CurrencySettings.getDateFormat(), false));//date
                    // The amount was stored as text, so it is parsed back before it is formatted
                    // for display.
                    holder.amountView.setText(AppUtils.formatAmount(AppUtils.parseAmount(chequeItem.get(headers[3]))));//amount
                }

            } catch (Exception e) {
                ErrorLogger.logError("getView", e, ChequeListAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

    /**
     * Caches the row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    public class ChequeRowHolder
    {
        public TextView srNoView, chequeNoView, dateView, amountView;
        public LinearLayout rowLayout;
    }
}
