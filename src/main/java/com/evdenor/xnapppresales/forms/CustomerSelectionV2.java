package com.evdenor.xnapppresales.forms;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import model.CustomerDetails;

import java.util.ArrayList;

/**
 * Customer selection for beat version 1: the same route list, with rows that also show the
 * customer's first two sales targets (loaded by loadCustomers with layout version 1).
 */
public class CustomerSelectionV2 extends CustomerSelection {

    @Override
    public int getRowLayoutId() {
        return R.layout.customer_selection_v2;
    }

    @Override
    public void bindRow(View row, CustomerDetails customer) {
        bindTargetRow(row, customer);
    }

    /** Fills a customer_selection_v2 row; also used by CustomerSelectionExistingV2. */
    public static void bindTargetRow(View row, CustomerDetails customer) {
        ((TextView) row.findViewById(R.id.tvCustomerCode)).setText(customer.getCustomerCode());
        ((TextView) row.findViewById(R.id.tvCustomerName)).setText(customer.getCustomerName());
        ((TextView) row.findViewById(R.id.tvAddress)).setText(customer.getAddress1() + " " + (customer.getCity() != null ? customer.getCity() : ""));
        ((ImageView) row.findViewById(R.id.imgVisitStatus)).setImageResource(getStatusIcon(customer.getServiceStatus()));
        int[][] targetViews = {{R.id.tvTarget1, R.id.tvAchieved1, R.id.tvAchPercentage1}, {R.id.tvTarget2, R.id.tvAchieved2, R.id.tvAchPercentage2}};
        ArrayList<?> targets = customer.salesTargets;
        for (int i = 0; i < targetViews.length; i++) {
            String target = "", achieved = "", percentage = "";
            if (targets != null && i < targets.size()) {
                CustomerSelectionBase.SalesTarget salesTarget = (CustomerSelectionBase.SalesTarget) targets.get(i);
                target = salesTarget.getName() + ": " + salesTarget.getTarget();
                achieved = String.valueOf(salesTarget.getTargetAchieved());
                percentage = salesTarget.getPercentageAchieved() + "%";
            }
            ((TextView) row.findViewById(targetViews[i][0])).setText(target);
            ((TextView) row.findViewById(targetViews[i][1])).setText(achieved);
            ((TextView) row.findViewById(targetViews[i][2])).setText(percentage);
        }
    }
}
