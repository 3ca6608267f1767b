package com.evdenor.xnapppresales.forms.inventory;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;

import app.adapters.StockListAdapter;
import app.util.ErrorLogger;

/**
 * Stock check before the end-of-day physical inventory: shows the van stock on hand; Done
 * confirms it (RESULT_OK), back leaves without confirming.
 */
public class Checker extends XnappBaseFragmentActivity {

    // Screen that opened the check (1: end-of-day menu)
    public static byte caller;

    public void setCaller(byte caller) {
        Checker.caller = caller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_stock_list);
        try {
            ((TextView) findViewById(R.id.tvListTitle)).setText(getString(R.string.TitleText_StockChecker));
            VanStock_MainV1.loadStock(this);
            ((ListView) findViewById(R.id.lvItems)).setAdapter(new StockListAdapter(this, VanStock_MainV1.firstTabItems, true, false));
            ((TextView) findViewById(R.id.tvListCount)).setText(getString(R.string.LblText_Count) + " : " + VanStock_MainV1.firstTabItems.size());
            findViewById(R.id.btnListDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }
}
