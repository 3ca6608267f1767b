package com.evdenor.xnapppresales.forms;

import android.view.View;

import com.evdenor.xnappsales.ulth.R;

import model.CustomerDetails;

/**
 * Existing customers for layout version 1: the same list, with the target rows of
 * CustomerSelectionV2. existingCustomers is the field inherited from CustomerSelectionExisting.
 */
public class CustomerSelectionExistingV2 extends CustomerSelectionExisting {

    @Override
    public int getRowLayoutId() {
        return R.layout.customer_selection_v2;
    }

    @Override
    public void bindRow(View row, CustomerDetails customer) {
        CustomerSelectionV2.bindTargetRow(row, customer);
    }
}
