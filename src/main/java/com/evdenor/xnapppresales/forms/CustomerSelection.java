package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.map.XnappMapActivity;
import com.evdenor.xnapppresales.structures.FilterResponse;
import com.evdenor.xnappsales.ulth.R;

import model.CustomerDetails;

import util.FilterViewHelper;

import java.util.ArrayList;

/**
 * Customer selection of the day's route (route type 6): lists the route's customers with the
 * filters of CustomerSelectionBase; a tap opens the customer's profile, which starts the visit.
 * Add opens the new, existing (off-route) or prospect customer screens; Map shows the listed
 * customers on a map.
 */
public class CustomerSelection extends CustomerSelectionBase {

    /**
     * Set when a customer is picked here; CustomerProfile gives the visit it opens type 6 and
     * clears the flag.
     */
    public static boolean visitFromSelection = false;

    /** Rows of the day's route list: the customer, its route order, status and check flag. */
    public static final String ROUTE_CUSTOMERS_SQL = "SELECT C.*, RC.SequenceNumber AS SequenceNumber, RC.ServiceStatus AS ServiceStatus, "
            + "RC.IsChecked AS IsChecked, RC.OldestDate AS OldestDate FROM RtRouteCustomer AS RC "
            + "INNER JOIN RtCustomer AS C ON C.CustomerID = RC.CustomerID ORDER BY RC.SequenceNumber";

    public ArrayList<CustomerDetails> shownCustomers = new ArrayList<>();
    public CustomerListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.shouldCloseActivity(this)) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        setupToolbar(true, false, true, false, true, new int[]{101, 102, 109, R.id.item_filter}, null,
                getScreenTitle());
        initialize();
        // The beat's week and day (BeatSelection) go on to the existing-customer screen.
        if (!existingMode && !RouteSession.store.getString("WeekNumber").isEmpty()) {
            weekNumber = RouteSession.store.getInt("WeekNumber");
            dayNumber = RouteSession.store.getInt("DayNumber");
        }
        filterBar = (LinearLayout) findViewById(R.id.linFilterLayout);
        activeFilters = new ArrayList<>();
        adapter = new CustomerListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCustomer(shownCustomers.get(position));
            }
        });
        loadRouteCustomers();
        loadSpinners();
    }

    public int getLayoutId() {
        return R.layout.customer_selection;
    }

    public String getScreenTitle() {
        return getString(R.string.MenuBtnText_Customer);
    }

    /**
     * Reloads the day's route list into allCustomers and shows it through the current filters.
     */
    public void loadRouteCustomers() {
        try {
            allCustomers.clear();
            totalCount = 0;
            servicedCount = 0;
            Cursor cursor = app.dbHelper.rawQuery(ROUTE_CUSTOMERS_SQL, null);
            loadCustomers(cursor, false);
            filterCustomers(allCustomers);
        } catch (Exception ex) {
            ErrorLogger.logError("loadRouteCustomers", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onListFiltered(ArrayList<CustomerDetails> filteredCustomers) {
        shownCustomers = new ArrayList<>(filteredCustomers);
        visibleCustomers = shownCustomers;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the profile of the chosen customer (CustomerProfileV1 with layout version 1); the
     * profile's Next starts the visit.
     */
    public void selectCustomer(CustomerDetails customer) {
        try {
            if (app.initialized) {
                AppUtils.showBusyMessage();
                return;
            }
            visitFromSelection = true;
            // The profile reads the picked customer from CustomerInfo (status and credit first).
            new CustomerInfo(this).load(customer.getCustomerId());
            Intent intent = new Intent(this, RouteInfo.getLayoutVersion() == 1 ? CustomerProfileV1.class : CustomerProfile.class);
            intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customer);
            startActivity(intent);
        } catch (Exception ex) {
            ErrorLogger.logError("selectCustomer", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                applyAddOptions();
                return true;
            case R.id.item_filter:
                showFilterScreen();
                return true;
            case 109:
                XnappMapActivity.mapCustomers = new ArrayList<>(shownCustomers);
                startActivity(new Intent(this, XnappMapActivity.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * 1 (new) and 3 (existing) change the route list, so it is reloaded; 5 is the filter screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 || requestCode == 3) {
            loadRouteCustomers();
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<FilterResponse> responses = data.getParcelableArrayListExtra(FilterHierarchyV3.responseDataKey);
            if (responses != null) {
                activeFilters = responses;
                applySelectedFilters();
                FilterViewHelper.applyFilters(this, filterBar, activeFilters);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(filterReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"),
                "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(filterReceiver);
        } catch (Exception ex) {
            // not registered
        }
    }

    public class CustomerListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownCustomers.size();
        }

        @Override
        public Object getItem(int position) {
            return shownCustomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(getRowLayoutId(), parent, false);
            }
            bindRow(convertView, shownCustomers.get(position));
            return convertView;
        }
    }

    public int getRowLayoutId() {
        return R.layout.customerlist_main;
    }

    public void bindRow(View row, CustomerDetails customer) {
        TextView code = (TextView) row.findViewById(R.id.tvCustCode);
        TextView name = (TextView) row.findViewById(R.id.tvCustName);
        TextView address = (TextView) row.findViewById(R.id.tvCustAddr);
        code.setText(customer.getCustomerCode());
        name.setText(customer.getCustomerName());
        name.setTextColor(customer.getColorSource() != null ? customer.getColorValue() : Color.parseColor("#222222"));
        address.setText(customer.getAddress1() + " " + (customer.getCity() != null ? customer.getCity() : ""));
        ((ImageView) row.findViewById(R.id.imgIndicator)).setImageResource(getStatusIcon(customer.getServiceStatus()));
    }

    /** Same icons as the customer information list: 1 and 5 sale, 2 and 4 no sale, else unserviced. */
    public static int getStatusIcon(int serviceStatus) {
        switch (serviceStatus) {
            case 1:
                return R.drawable.sale_visited;
            case 5:
                return R.drawable.sale_not_visited;
            case 2:
                return R.drawable.nosale_not_visited;
            case 4:
                return R.drawable.nosale_visited;
            default:
                return R.drawable.lv_unserviced;
        }
    }
}
