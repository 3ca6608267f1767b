/*
 * Builds a four-row aging summary of invoice balances and shows it in a read-only list.
 * onCreateView runs three steps in a fixed order. initViews finds the list view and allocates the
 * empty 4x3 agingTable and rows list. computeAgingBuckets walks the shared CollectionsV2.invoices
 * list and writes a formatted count and sum for each day range into agingTable. populateAgingList
 * turns each table row into a map keyed by the column titles and binds the maps to a
 * ReadOnlyListAdapter. Both later steps fail, and only log the error, if agingTable or rows were
 * never allocated.
 */
package app.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapters.ReadOnlyListAdapter;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgingSummaryFragment extends Fragment {
    public ListView listView;
    public ArrayList<HashMap<String, String>> rows;
    /**
     * Passed unchanged to ReadOnlyListAdapter together with the three column titles; this class
     * never reads the weights itself.
     */
    public float[] bucketWeights = {7f, 3f, 1f, 3f};
    public ReadOnlyListAdapter adapter;
    /**
     * Row i holds bucket i in the order 0-10, 11-20, 21-30, 30+. The columns hold the label, the
     * count and the balance sum, all as strings. The table is null until initViews runs.
     */
    public String[][] agingTable;

    public final void computeAgingBuckets() {
        int count0To10 = 0, count11To20 = 0, count21To30 = 0, countOver30 = 0;
        double sum0To10 = 0, sum11To20 = 0, sum21To30 = 0, sumOver30 = 0;

        try {
            for (int i = 0; i < CollectionsV2.invoices.size(); i++) {
                CollectionsV2.Invoice invoice = CollectionsV2.invoices.get(i);
                // Null entries are skipped, so they add to neither a count nor a sum.
                if (invoice != null) {
                    // The absolute value puts a date N days ahead into the same bucket as one N
                    // days old. For example, 15 days either way lands in 11-20.
                    int days = (int) Math.abs(AppUtils.daysSince(invoice.getInvoiceDate()));
                    double amt = invoice.getBalanceAmount();

                    // Upper bounds are inclusive: 10 goes to 0-10, 11 to 11-20, 30 to 21-30 and 31
                    // to 30+.
                    if (days >= 0 && days <= 10) {
                        count0To10++;
                        sum0To10 += amt;
                    } else if (days > 10 && days <= 20) {
                        count11To20++;
                        sum11To20 += amt;
                    } else if (days > 20 && days <= 30) {
                        count21To30++;
                        sum21To30 += amt;
                    } else if (days > 30) {
                        countOver30++;
                        sumOver30 += amt;
                    }
                }
            }

            // The cells are written only after the loop finishes. If the loop throws, the table
            // keeps null cells, and populateAgingList puts those nulls into the row maps.
            agingTable[0][0] = "0-10";
            // The int count goes through the same amount formatter as the sums.
            agingTable[0][1] = AppUtils.formatAmount(count0To10);
            agingTable[0][2] = AppUtils.formatAmount(sum0To10);

            agingTable[1][0] = "11-20";
            agingTable[1][1] = AppUtils.formatAmount(count11To20);
            agingTable[1][2] = AppUtils.formatAmount(sum11To20);

            agingTable[2][0] = "21-30";
            agingTable[2][1] = AppUtils.formatAmount(count21To30);
            agingTable[2][2] = AppUtils.formatAmount(sum21To30);

            agingTable[3][0] = "30+";
            agingTable[3][1] = AppUtils.formatAmount(countOver30);
            agingTable[3][2] = AppUtils.formatAmount(sumOver30);

        } catch (Exception ex) {
            ErrorLogger.logError("createAgingData", ex, getClass().getSimpleName());
        }
    }

    public View rootView;

    public final void initViews() {
        try {
            listView = (ListView) rootView.findViewById(R.id.listView_aging);
            // A fresh list is made on each call, so running initViews again before
            // populateAgingList keeps rows from doubling.
            rows = new ArrayList<HashMap<String, String>>();
            agingTable = new String[4][3];
        } catch (Exception e) {
            ErrorLogger.logError("initialize", e, getClass().getSimpleName());
        }
    }

    public final void populateAgingList() {
        try {
            // These strings are both the map keys below and the titles handed to the adapter, so
            // the two always match.
            String[] titles = {"Aging", "Nos", "Values"};

            // The fixed 4 matches the first dimension allocated in initViews.
            for (int i = 0; i < 4; i++) {
                HashMap<String, String> item = new HashMap<>();
                String name = agingTable[i][0];
                String nos = agingTable[i][1];
                String val = agingTable[i][2];

                item.put(titles[0], name);
                item.put(titles[1], nos);
                item.put(titles[2], val);

                // rows is appended to and never cleared here; initViews is what resets it.
                rows.add(item);
            }

            adapter = new ReadOnlyListAdapter(getActivity(),
                    R.layout.common_listview_readonly, titles, rows,
                    bucketWeights, 3, -1);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            ErrorLogger.logError("loadAgingData", e, getClass().getSimpleName());
        }
    }



    public AgingSummaryFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_aging_collection_summary, container, false);

        // The order matters: the table must be allocated, then filled, then read.
        initViews();
        computeAgingBuckets();
        populateAgingList();
        return rootView;
    }


}
