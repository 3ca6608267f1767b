/*
 * Shows the primary display rows of the contract whose id comes from the host activity's intent.
 * onCreateView finds the list view and calls loadContractDetails. That method queries ContractDao,
 * turns each cursor row into a PrimaryContractItem in the items list and binds a new adapter. The
 * adapter reads items directly, numbers rows from 1 by position and shows type, percent of display
 * and dimensions.
 */
package app.reports;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.forms.Contracts;
import com.evdenor.xnappsales.ulth.R;

import app.data.ContractDao;
import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class PrimaryContractFragment extends Fragment {

    /**
     * Shared by the loader, which fills it, and the adapter, which reads it live on each redraw.
     */
    public ArrayList<PrimaryContractItem> items = new ArrayList<>();
    public ListView listView;
    public PrimaryContractAdapter adapter;

    public PrimaryContractFragment() {
        // Required empty public constructor
    }

    /**
     * Clears items first, so a repeated load replaces rather than appends. A null cursor leaves
     * the list empty, but an adapter is still bound.
     */
    public final void loadContractDetails(String contractId) {

        try {
            items.clear();

            ContractDao dao = new ContractDao(getActivity());
            Cursor cursor = dao.getPrimaryContractDetails(contractId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        PrimaryContractItem item = new PrimaryContractItem();
                        item.displayType = cursor.getString(cursor.getColumnIndex("DisplayType"));
                        item.percentOfDisplay = cursor.getString(cursor.getColumnIndex("PercentOfDisplay"));
                        // Joins three columns as width x height x depth. For example, 120, 60 and
                        // 40 give "120x60x40"; a null column becomes the text "null" through
                        // string concatenation.
                        item.dimensions = cursor.getString(cursor.getColumnIndex("Width")) + "x" +
                            cursor.getString(cursor.getColumnIndex("Height")) + "x" +
                            cursor.getString(cursor.getColumnIndex("Depth"));

                        items.add(item);
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }
            adapter = new PrimaryContractAdapter(getActivity());
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            ErrorLogger.logError("getContractDetails", ex, PrimaryContractFragment.this.getClass().getSimpleName());

        }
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
        View rootView = inflater.inflate(R.layout.fragment_contract_details_primary_layout, container, false);
        // listView must be set before loadContractDetails, which binds the adapter to it.
        listView = (ListView) rootView.findViewById(R.id.listViewPrimaryContract);
        // The contract id is null if the intent has no such extra, and it is passed through to the
        // query as is.
        String contract = getActivity().getIntent().getStringExtra(Contracts.EXTRA_CONTRACT);
        loadContractDetails(contract);
        return rootView;
    }

    public class PrimaryContractRowHolder {
        public TextView srView, typeView, qtyView, dimensionView;
    }

    public class PrimaryContractAdapter extends BaseAdapter {

        public LayoutInflater myInflater;

        public PrimaryContractAdapter(Context context) {

            try {
                myInflater = LayoutInflater.from(context);

            } catch (Exception e) {
                ErrorLogger.logError("ListViewAdapter", e, PrimaryContractAdapter.class.getSimpleName());
            }
        }

        /**
         * Reads items live, so the row count follows the latest load.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Both the item and its id are just the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            PrimaryContractRowHolder holder = null;

            try{

                if (convertView == null)
                {
                    holder = new PrimaryContractRowHolder();
                    convertView = myInflater.inflate(
                        R.layout.contracts_primary_child, null,true);

                    holder.srView = (TextView) convertView
                        .findViewById(R.id.tvSr);
                    holder.typeView = (TextView) convertView
                        .findViewById(R.id.tvType);
                    holder.qtyView = (TextView) convertView
                        .findViewById(R.id.tvQty);
                    holder.dimensionView = (TextView) convertView
                        .findViewById(R.id.tvDimension);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (PrimaryContractRowHolder) convertView.getTag();
                }
                if(holder != null)
                {
                    PrimaryContractItem item = new PrimaryContractItem();
                    item = items.get(position);
                    // Serial numbers are 1-based positions, not values from the query.
                    holder.srView.setText(String.valueOf(position + 1));
                    holder.typeView.setText(item.displayType);
                    // The quantity column shows the percent-of-display value.
                    holder.qtyView.setText(item.percentOfDisplay);
                    holder.dimensionView.setText(item.dimensions);
                }

            } catch(Exception ex) {
                ErrorLogger.logError("getView", ex, PrimaryContractAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

    /**
     * One primary contract row. displayType and dimensions start empty, while percentOfDisplay
     * starts null until the loader sets it.
     */
    public class PrimaryContractItem {
        public String displayType;
        public String percentOfDisplay;
        public String dimensions;

        public PrimaryContractItem() {
            super();
            displayType = "";
            dimensions = "";
        }
    }
}
