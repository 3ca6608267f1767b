package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.CreditControl;
import app.data.CustomerInfo;
import app.data.NoSaleTransaction;
import app.data.VisitKeyManager;
import app.data.VisitSession;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * No-sale reason of the visited customer: lists the reasons (RtListSelection, ListTypeCode 70);
 * picking one records a no-sale transaction (type 4) on the visit and marks the customer
 * visited without sale (service status 4) in the day's route list.
 */
public class NoSales extends XnappBaseFragmentActivity {

    public static final int LIST_NO_SALE_REASONS = 70;

    public XnappPreSalesMain app;
    public ArrayList<String> reasonCodes = new ArrayList<>();
    public ArrayList<String> reasonNames = new ArrayList<>();
    public ListView reasonList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (XnappPreSalesMain) getApplicationContext();
        setContentView(R.layout.no_sales);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_NoSales));
        ((TextView) findViewById(R.id.txtCustomerName)).setText(CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName());
        loadReasons();
        reasonList = (ListView) findViewById(R.id.listView_NoSales);
        reasonList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, reasonNames));
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveNoSale(reasonCodes.get(position));
            }
        });
    }

    public void loadReasons() {
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT ListIDCode, Description FROM RtListSelection WHERE ListTypeCode = ? ORDER BY ListIDCode",
                    new String[]{String.valueOf(LIST_NO_SALE_REASONS)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    reasonCodes.add(cursor.getString(0));
                    reasonNames.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadReasons", ex, getClass().getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void saveNoSale(String reasonCode) {
        try {
            NoSaleTransaction noSale = new NoSaleTransaction(this);
            noSale.setTransactionType(4);
            noSale.setDivisionId(CreditControl.getDivisionId());
            noSale.setVisitKey(VisitSession.getVisitKey());
            noSale.setCustomerId(CustomerInfo.getCustomerId());
            noSale.setNoSaleReasonCode(reasonCode);
            noSale.save("");
            new VisitKeyManager(this).setVisitStatus(CustomerInfo.getCustomerId(), 4);
            Toast.makeText(this, getString(R.string.Msg_NoSaleSaved), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("saveNoSale", ex, getClass().getSimpleName());
        }
    }
}
