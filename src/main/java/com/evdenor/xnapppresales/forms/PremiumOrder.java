package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import app.util.ErrorLogger;
import order.OrderData;

import java.util.ArrayList;

/**
 * Marks lines of the summarised order as premium items. The caller hands over its listed lines
 * in orderItems; tapping a line switches its premium flag. Done returns OK when a flag changed,
 * so the summary reloads its lines and totals.
 */
public class PremiumOrder extends XnappBaseActivity {

    public static ArrayList<OrderData.OrderItem> orderItems = new ArrayList<>();

    public ArrayList<String> rows = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_list);
        try {
            ((TextView) findViewById(R.id.tvOrdersListTitle)).setText(getString(R.string.TitleText_PremiumItems));
            if (orderItems == null) {
                orderItems = new ArrayList<>();
            }
            for (int i = 0; i < orderItems.size(); i++) {
                rows.add(getRowText(orderItems.get(i)));
            }
            ((TextView) findViewById(R.id.tvOrdersListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ListView list = findViewById(R.id.lvOrdersList);
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    togglePremium(position);
                }
            });
            findViewById(R.id.btnOrdersListDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(changed ? RESULT_OK : RESULT_CANCELED);
                    finish();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }

    public final void togglePremium(int position) {
        OrderData.OrderItem item = orderItems.get(position);
        item.setPremium(!item.isPremium());
        changed = true;
        rows.set(position, getRowText(item));
        adapter.notifyDataSetChanged();
    }

    public final String getRowText(OrderData.OrderItem item) {
        return item.getItemCode() + " " + item.getDescription() + "   " + item.getQuantity()
                + (item.isPremium() ? " " + getString(R.string.LblText_PremiumMark) : "");
    }
}
