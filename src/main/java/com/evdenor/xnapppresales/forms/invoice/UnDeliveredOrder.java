package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import app.data.CategoryQueries;
import app.data.UndeliveredOrderDao;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Presold orders not delivered, of the customer in the "CustomerID" extra (a customer code) or of
 * the whole route. Tapping an order asks for its reason (list 25) and stores it; Done returns OK.
 */
public class UnDeliveredOrder extends XnappBaseActivity {

    public static final int REASON_LIST = 25;

    public UndeliveredOrderDao dao;
    public ArrayList<String[]> orders = new ArrayList<>();
    public ArrayList<String> rows = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    private final HashMap<Integer, String> baseRows = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_stock_list);
        try {
            dao = new UndeliveredOrderDao(this);
            ((TextView) findViewById(R.id.tvListTitle)).setText(getString(R.string.Msg_SelectUndeliveredReason));
            Cursor c = dao.getUndeliveredOrders(getIntent().getStringExtra("CustomerID"));
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        orders.add(new String[]{c.getString(c.getColumnIndex("OrderPrefix")), c.getString(c.getColumnIndex("OrderNumber"))});
                        rows.add(c.getString(c.getColumnIndex("CustomerCode")) + "   " + c.getString(c.getColumnIndex("OrderPrefix"))
                                + "-" + c.getString(c.getColumnIndex("OrderNumber")) + "   " + c.getString(c.getColumnIndex("DeliveryDate")));
                    } while (c.moveToNext());
                }
                c.close();
            }
            ((TextView) findViewById(R.id.tvListCount)).setText(getString(R.string.LblText_Count) + " : " + rows.size());
            ListView list = findViewById(R.id.lvItems);
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    askReason(position);
                }
            });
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

    public final void askReason(final int position) {
        final ArrayList<Integer> codes = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        Cursor c = CategoryQueries.getListItems(this, REASON_LIST);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    codes.add(Integer.valueOf(c.getString(c.getColumnIndex("ListIDCode"))));
                    names.add(c.getString(c.getColumnIndex("Description")));
                } while (c.moveToNext());
            }
            c.close();
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.LblText_SelectReason))
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveReason(position, codes.get(which), names.get(which));
                    }
                }).show();
    }

    public final void saveReason(int position, int reasonCode, String reasonName) {
        String[] order = orders.get(position);
        dao.setReason(order[0], order[1], reasonCode);
        if (!baseRows.containsKey(position)) {
            baseRows.put(position, rows.get(position));
        }
        rows.set(position, baseRows.get(position) + "   " + reasonName);
        adapter.notifyDataSetChanged();
    }
}
