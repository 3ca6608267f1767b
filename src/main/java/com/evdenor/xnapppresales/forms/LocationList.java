package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.util.AppConstants;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Location choice of a multi-location sync: lists the locations the server sent
 * (MultiLocation/MultiLocation.json, an array of {LocationID, LocationName}); picking one keeps
 * it in selectedLocationId / selectedLocationName and returns RESULT_OK, back returns
 * RESULT_CANCELED.
 */
public class LocationList extends XnappBaseFragmentActivity {

    public static int selectedLocationId = -1;
    public static String selectedLocationName = "";

    public ArrayList<Integer> locationIds = new ArrayList<>();
    public ArrayList<String> locationNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_LocationList));
        findViewById(R.id.txtCustomerName).setVisibility(View.GONE);
        loadLocations(new File(AppConstants.rootDir + "/MultiLocation/", "MultiLocation.json"));
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, locationNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedLocationId = locationIds.get(position);
                selectedLocationName = locationNames.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });
        setResult(RESULT_CANCELED);
    }

    public void loadLocations(File file) {
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            JSONArray locations = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                locationIds.add(location.optInt("LocationID"));
                locationNames.add(location.optString("LocationName"));
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadLocations", ex, getClass().getSimpleName());
        }
    }
}
