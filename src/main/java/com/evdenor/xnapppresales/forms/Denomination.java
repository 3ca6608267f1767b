package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.AppSettings;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

/**
 * End-of-day cash count: one row per configured denomination (AppSettings.getDenominations) with the
 * number of notes and their value, and the total. Done keeps the counts and values in
 * AppConstants.DENOMINATION_COUNTS / DENOMINATION_VALUES, the tables the collection screens start from.
 */
public class Denomination extends XnappBaseActivity {

    public double[] denominations;
    public EditText[] countEdits;
    public TextView[] valueViews;
    public TextView totalView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.shouldFinish(this)) {
            finish();
            return;
        }
        setContentView(R.layout.denomination);
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_done}, null, getString(R.string.LblTitle_Denomination));
        try {
            denominations = AppSettings.getDenominations();
            if (denominations == null) denominations = new double[0];
            LinearLayout rows = (LinearLayout) findViewById(R.id.linDenominations);
            totalView = (TextView) findViewById(R.id.tvDenominationTotal);
            int n = Math.min(denominations.length, AppConstants.DENOMINATION_COUNTS.length);
            countEdits = new EditText[n];
            valueViews = new TextView[n];
            for (int i = 0; i < n; i++) {
                LinearLayout row = new LinearLayout(this);
                TextView faceView = new TextView(this);
                faceView.setText(AppUtils.formatAmount(denominations[i]));
                countEdits[i] = new EditText(this);
                countEdits[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                countEdits[i].setText(String.valueOf(AppConstants.DENOMINATION_COUNTS[i]));
                valueViews[i] = new TextView(this);
                row.addView(faceView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                row.addView(countEdits[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                row.addView(valueViews[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                rows.addView(row);
                countEdits[i].addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    public void afterTextChanged(Editable s) {
                        computeTotal();
                    }
                });
            }
            computeTotal();
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }

    public final int getCount(int index) {
        return AppUtils.toInt(countEdits[index].getText().toString());
    }

    /**
     * Value of each row (face value times count) and the total.
     */
    public final double computeTotal() {
        double total = 0;
        for (int i = 0; i < countEdits.length; i++) {
            double value = denominations[i] * getCount(i);
            valueViews[i].setText(AppUtils.formatAmount(value));
            total += value;
        }
        totalView.setText(getString(R.string.LblText_Total) + " : " + AppUtils.formatAmount(total));
        return total;
    }

    @Override
    public void onDoneSelected() {
        for (int i = 0; i < countEdits.length; i++) {
            AppConstants.DENOMINATION_COUNTS[i] = getCount(i);
            AppConstants.DENOMINATION_VALUES[i] = denominations[i] * getCount(i);
        }
        finish();
    }
}
