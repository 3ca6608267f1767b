/*
 * Shows the secondary display rows of the contract whose id comes from the host activity's intent,
 * with type, quantity, start and end dates, dimensions and remarks. onCreateView finds the list
 * view and calls loadContractDetails, which queries ContractDao and fills the items list. It then
 * binds a new adapter that reads items directly. Dates are formatted at load and formatted again
 * for display, both times with a fixed day/month/year pattern in an English locale.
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
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class SecondaryContractFragment extends Fragment {

    /**
     * Filled by loadContractDetails and read live by the adapter, which keeps the same index
     * order.
     */
    public ArrayList<SecondaryContractItem> items = new ArrayList<>();
    public ListView listView;
    public SecondaryContractAdapter adapter;
    public SecondaryContractFragment() {
        // Required empty public constructor
    }

    /**
     * Replaces items with the secondary contract rows for contractId, one item per row. A null or
     * empty cursor leaves the list empty, but an adapter is still bound. The cursor is closed
     * whether or not reading completes without an exception.
     */
    public final void loadContractDetails(String contractId) {

        try {
            // Cleared first, so a reload replaces the earlier rows instead of appending to them.
            items.clear();

            ContractDao dao = new ContractDao(getActivity());
            Cursor cursor = dao.getSecondaryContractDetails(contractId);
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        SecondaryContractItem item = new SecondaryContractItem();
                        item.displayType = cursor.getString(cursor.getColumnIndex("DisplayType"));
                        item.quantity = cursor.getString(cursor.getColumnIndex("Quantity"));
                        // The pattern uses an English locale, so the result does not depend on the
                        // device's default locale. A new formatter is built for each date.
                        item.startDate = AppUtils.formatDate(cursor.getString(cursor.getColumnIndex("StartDate")),
                            new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                        item.endDate = AppUtils.formatDate(cursor.getString(cursor.getColumnIndex("EndDate")),
                            new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true);
                        // Width, height and depth are joined with "x". For example, 200, 90 and 45
                        // give "200x90x45"; a null column is concatenated as the text "null".
                        item.dimensions = cursor.getString(cursor.getColumnIndex("Width")) + "x" +
                            cursor.getString(cursor.getColumnIndex("Height")) + "x" +
                            cursor.getString(cursor.getColumnIndex("Depth"));
                        item.remarks = cursor.getString(cursor.getColumnIndex("Remarks"));

                        items.add(item);
                    } while(cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }
            }
            // Bound even when there were no rows, so the list redraws as empty.
            adapter = new SecondaryContractAdapter(getActivity());
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            // Logged under the host activity's class name. This call needs the fragment to be
            // attached, because getActivity is used again here.
            ErrorLogger.logError("getContractDetails", ex, getActivity().getClass().getSimpleName());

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
        View rootView =  inflater.inflate(R.layout.fragment_contract_details_secondary_layout, container, false);
        // listView must exist before loadContractDetails binds the adapter to it.
        listView = (ListView) rootView.findViewById(R.id.listViewSecondaryContract);
        // The contract id comes from the activity's intent, so every fragment in that activity
        // loads the same contract.
        String contract = getActivity().getIntent().getStringExtra(Contracts.EXTRA_CONTRACT);
        loadContractDetails(contract);
        return rootView;
    }

    /**
     * Caches the seven text views of a row in the row's tag so recycled rows skip the lookups.
     */
    public class SecondaryContractRowHolder {
        public TextView srView, typeView, qtyView, startDateView, endDateView, dimensionView, remarksView;
    }

    public class SecondaryContractAdapter extends BaseAdapter {

        public LayoutInflater myInflater;

        public SecondaryContractAdapter(Context context) {

            try {
                myInflater = LayoutInflater.from(context);

            } catch (Exception e) {
                ErrorLogger.logError("ListViewAdapter", e, SecondaryContractAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            // Reads items live, so the count follows the most recent load.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // The position serves as both the item and its id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            SecondaryContractRowHolder holder = null;

            try{

                // Inflates and caches views only for new rows; recycled rows reuse the holder
                // stored in their tag.
                if (convertView == null)
                {
                    holder = new SecondaryContractRowHolder();
                    convertView = myInflater.inflate(
                        R.layout.contracts_secondary_child, null,true);

                    holder.srView = (TextView) convertView
                        .findViewById(R.id.tvSr);
                    holder.typeView = (TextView) convertView
                        .findViewById(R.id.tvType);
                    holder.qtyView = (TextView) convertView
                        .findViewById(R.id.tvQty);
                    holder.startDateView = (TextView) convertView
                        .findViewById(R.id.tvSd);
                    holder.endDateView = (TextView) convertView
                        .findViewById(R.id.tvEd);
                    holder.dimensionView = (TextView) convertView
                        .findViewById(R.id.tvDimension);
                    holder.remarksView = (TextView) convertView
                        .findViewById(R.id.tvRemarks);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (SecondaryContractRowHolder) convertView.getTag();
                }
                if(holder != null)
                {
                    SecondaryContractItem item = new SecondaryContractItem();
                    item = items.get(position);
                    // The serial number is the 1-based position in items.
                    holder.srView.setText(String.valueOf(position + 1));
                    holder.typeView.setText(item.displayType);
                    holder.qtyView.setText(item.quantity);
                    // The stored date string is formatted again with the same fixed pattern before
                    // it is shown.
                    holder.startDateView.setText(AppUtils.formatDisplayDate(item.startDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
                    holder.endDateView.setText(AppUtils.formatDisplayDate(item.endDate, new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
                    holder.dimensionView.setText(item.dimensions);
                    holder.remarksView.setText(item.remarks);
                }

            } catch(Exception ex) {
                ErrorLogger.logError("getView", ex, SecondaryContractAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

    /**
     * One secondary contract row. Every field starts as an empty string, though cursor values
     * assigned later may be null.
     */
    public class SecondaryContractItem {
        public String displayType ;
        public String quantity ;
        public String startDate ;
        public String endDate ;
        public String dimensions ;
        public String remarks ;

        public SecondaryContractItem() {
            super();
            displayType = "";
            quantity = "";
            startDate = "";
            endDate = "";
            dimensions = "";
            remarks = "";
        }
    }

}
