package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerInfo;

import com.evdenor.xnappsales.ulth.R;

import data.LoyaltyProgramQueries;

import java.util.ArrayList;

/** The loyalty programmes of the customer (extra CUSTOMERLOYALTY) with its points. */
public class LoyaltyProgramsList extends XnappBaseFragmentActivity {

    public ArrayList<String> programs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_LoyaltyPrograms));
        ((TextView) findViewById(R.id.txtCustomerName)).setText(CustomerInfo.getCustomerCode() + " - " + CustomerInfo.getCustomerName());
        Cursor cursor = new LoyaltyProgramQueries(this).getLoyaltyPrograms(getIntent().getIntExtra("CUSTOMERLOYALTY", CustomerInfo.getCustomerId()));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    programs.add(getString(R.string.LblText_LoyaltyProgramRow, cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, programs));
    }
}
