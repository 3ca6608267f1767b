package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Replenishment after the merchandise pick list: the picked rows (Status 1) of the visit, items
 * then categories, to be placed on the shelves. Tapping a row shows its stock details (mode 2);
 * Done closes the screen.
 */
public class MerchandiseReplenish extends XnappBaseActivity {

    public static ArrayList<MerchandiseStockCheck.ItemRow> itemRows = new ArrayList<>();
    public static ArrayList<MerchandiseStockCheck.CategoryRow> categoryRows = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_stock_list);
        try {
            ((TextView) findViewById(R.id.tvListTitle)).setText(getString(R.string.TitleText_Replenish));
            MerchandiseStockCheck.loadRows(this, true, itemRows, categoryRows);
            ArrayList<String> rows = MerchandiseStockCheck.lines(itemRows, categoryRows);
            ((TextView) findViewById(R.id.tvListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ListView list = findViewById(R.id.lvItems);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean category = position >= itemRows.size();
                    MerchandiseStockDetailsMainV1.open(MerchandiseReplenish.this, category, 2,
                            category ? position - itemRows.size() : position);
                }
            });
            findViewById(R.id.btnListDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }
}
