package com.evdenor.xnapppresales;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * The prospects recorded on this device (RtProspect); prospectOutlets also feeds the prospect
 * markers of the store map (StoreDataOverlay mode 3).
 */
public class ProspectScreen extends XnappBaseFragmentActivity {

    public static ArrayList<ProspectOutlet> prospectOutlets = new ArrayList<>();

    public static class ProspectOutlet {
        public String entryKey = "", name = "", addressLine1 = "", addressLine3 = "", latitude = "0.0", longitude = "0.0";
        public int channelId;

        public String getEntryKey() {
            return entryKey;
        }

        public String getName() {
            return name;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getAddressLine3() {
            return addressLine3;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public int getChannelId() {
            return channelId;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_Prospect));
        findViewById(R.id.txtCustomerName).setVisibility(View.GONE);
        loadProspects((XnappPreSalesMain) getApplicationContext());
        ArrayList<String> names = new ArrayList<>();
        for (ProspectOutlet outlet : prospectOutlets) {
            names.add(outlet.entryKey + " - " + outlet.name);
        }
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    public static void loadProspects(XnappPreSalesMain app) {
        prospectOutlets = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = app.dbHelper.rawQuery("SELECT ProspectCode, CustomerName, Address1, Address3, GeoCodeY, GeoCodeX FROM RtProspect ORDER BY ProspectCode", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProspectOutlet outlet = new ProspectOutlet();
                    outlet.entryKey = cursor.getString(0);
                    outlet.name = cursor.getString(1);
                    outlet.addressLine1 = cursor.getString(2);
                    outlet.addressLine3 = cursor.getString(3);
                    outlet.latitude = Double.toString(cursor.getDouble(4));
                    outlet.longitude = Double.toString(cursor.getDouble(5));
                    prospectOutlets.add(outlet);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadProspects", ex, ProspectScreen.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
