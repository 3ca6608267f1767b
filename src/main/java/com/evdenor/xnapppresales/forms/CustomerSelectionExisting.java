package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import app.util.AppConfig;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import model.CustomerDetails;

import java.util.ArrayList;

/**
 * Existing customers off the day's route. Picking one adds it to the day's route list
 * (RtRouteCustomer, IsExisting 1) and returns RESULT_OK with its CustomerID; the selection screen
 * then reloads its list.
 */
public class CustomerSelectionExisting extends CustomerSelection {

    /** The off-route customers; the filters of CustomerSelectionBase read it in existing mode. */
    public static ArrayList<CustomerDetails> existingCustomers = new ArrayList<>();

    public static final String EXISTING_CUSTOMERS_SQL = "SELECT C.*, 0 AS SequenceNumber, 0 AS ServiceStatus, 0 AS IsChecked, "
            + "NULL AS OldestDate, C.CustomerID AS CstID FROM RtCustomer AS C "
            + "WHERE C.CustomerID NOT IN (SELECT CustomerID FROM RtRouteCustomer) ORDER BY C.CustomerName";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        existingMode = true;
        weekNumber = getIntent().getIntExtra("WeekNumber", -1);
        dayNumber = getIntent().getIntExtra("DayNumber", -1);
        workingDay = getIntent().getIntExtra("WorkingDay", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.Msg_Existing);
    }

    /**
     * Loads the off-route customers through loadCustomers, which appends to the shared
     * allCustomers; they are moved to existingCustomers so the route list is left as it was.
     */
    @Override
    public void loadRouteCustomers() {
        try {
            ArrayList<CustomerDetails> routeCustomers = new ArrayList<>(allCustomers);
            int routeTotal = totalCount;
            allCustomers.clear();
            Cursor cursor = app.dbHelper.rawQuery(EXISTING_CUSTOMERS_SQL, null);
            loadCustomers(cursor, true);
            existingCustomers = new ArrayList<>(allCustomers);
            allCustomers.clear();
            allCustomers.addAll(routeCustomers);
            totalCount = routeTotal;
            filterCustomers(existingCustomers);
        } catch (Exception ex) {
            ErrorLogger.logError("loadExistingCustomers", ex, getClass().getSimpleName());
        }
    }

    /**
     * Adds the customer at the end of the day's route list and counts it against the route's
     * maximum of existing customers.
     */
    @Override
    public void selectCustomer(CustomerDetails customer) {
        try {
            app.dbHelper.execSQL("INSERT INTO RtRouteCustomer (CustomerID, SequenceNumber, ServiceStatus, IsChecked, IsExisting, WeekNumber, DayNumber) "
                            + "SELECT ?, COALESCE(MAX(SequenceNumber), 0) + 1, 0, 0, 1, ?, ? FROM RtRouteCustomer",
                    new Object[]{customer.getCustomerId(), weekNumber, dayNumber});
            AppConfig.existingCustomerCount++;
            Intent result = new Intent();
            result.putExtra("CustomerID", customer.getCustomerId());
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("addExistingCustomer", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_filter) {
            showFilterScreen();
            return true;
        }
        return false;
    }
}
