/*
 * Shows one tab of van stock: the stock, damaged or spoiled list held statically in
 * VanStockBatch_MainV1, chosen by the int passed as param1 to newInstance (0, 1 or 2). onCreate
 * stores that argument in tabArg, and onCreateView inflates the layout. initViews then copies
 * tabArg into tabIndex and finds the views, and setTabData binds a StockListAdapter for the chosen
 * list and shows its size.
 */
package app.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.forms.inventory.VanStockBatch_MainV1;
import com.evdenor.xnappsales.ulth.R;

import app.adapters.StockListAdapter;
import app.util.ErrorLogger;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VanStockTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VanStockTabFragment extends Fragment {

    public View rootView;
    /**
     * Chooses the list in setTabData. It stays 0 until initViews copies tabArg into it.
     */
    public int tabIndex = 0;
    public ListView listView;
    public TextView countView;
    /**
     * Null when the fragment has no arguments. Unboxing it in initViews then throws before the
     * views are looked up, and the exception is logged.
     */
    public Integer tabArg;


    public VanStockTabFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VanStockTabFragment.
     */
    public static VanStockTabFragment newInstance(Integer param1, String param2) {
        // param1 is unboxed by putInt, so a null tab index throws here.
        VanStockTabFragment fragment = new VanStockTabFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public final void initViews() {

        try {
            // Runs first in the try block, so a null tabArg also leaves listView and countView
            // unset.
            tabIndex = tabArg;
            listView = (ListView) rootView.findViewById(R.id.listVanstock);
            countView = (TextView) rootView.findViewById(R.id.tvCount);

            // Relabels the third column header with the batch-number string.
            TextView tvBatch = (TextView) rootView.findViewById(R.id.tvItems3);
            tvBatch.setText(getString(R.string.LblText_BatchNo));

        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, this.getClass().getSimpleName());
        }
    }

    public final void setTabData() {
        try {
            // Any tabIndex other than 0, 1 or 2 binds no adapter and leaves the count text
            // unchanged.
            if (tabIndex == 0) {
                listView.setAdapter(new StockListAdapter(getActivity(), VanStockBatch_MainV1.stockItems, false, true));
                // Shows the count label, " : " and the list size. For example, 12 items show the
                // label followed by " : 12".
                countView.setText(getString(R.string.LblText_Count) + " : " + VanStockBatch_MainV1.stockItems.size());
            } else if (tabIndex == 1) {
                listView.setAdapter(new StockListAdapter(getActivity(), VanStockBatch_MainV1.damagedItems, false, true));
                countView.setText(getString(R.string.LblText_Count) + " : " + VanStockBatch_MainV1.damagedItems.size());
            } else if (tabIndex == 2) {
                listView.setAdapter(new StockListAdapter(getActivity(), VanStockBatch_MainV1.spoiledItems, false, true));
                countView.setText(getString(R.string.LblText_Count) + " : " + VanStockBatch_MainV1.spoiledItems.size());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("setData", ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabArg = getArguments().getInt("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_vanstock_tab_layout, container, false);
        // initViews must run before setTabData, which needs tabIndex and both views to be set.
        initViews();
        setTabData();
        return rootView;
    }
}
