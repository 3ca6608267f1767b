package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.data.FaultDbAdapter;
import app.util.ErrorLogger;

/**
 * Faults reported for one asset (extra EXTRA_ASSET_ID); a tap marks the fault repaired
 * (Status 1) through FaultDbAdapter.
 */
public class AssetFaultMain extends XnappBaseActivity {
    public static final String EXTRA_ASSET_ID = "AssetId";

    public ArrayList<String> faultIds = new ArrayList<>();
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_v2);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Assets));
        listView = (ListView) findViewById(R.id.lvSurveyQuestions);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Map<String, String>> statuses = new HashMap<>();
                Map<String, String> status = new HashMap<>();
                status.put("Status", "1");
                statuses.put(faultIds.get(position), status);
                if (new FaultDbAdapter(AssetFaultMain.this).updateFaultStatuses(statuses))
                    Toast.makeText(AssetFaultMain.this, getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT).show();
                loadFaults();
            }
        });
        loadFaults();
    }

    public void loadFaults() {
        ArrayList<String> rows = new ArrayList<>();
        faultIds.clear();
        try {
            Cursor cursor = new FaultDbAdapter(this).getFaultsByAssetId(getIntent().getIntExtra(EXTRA_ASSET_ID, 0));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        faultIds.add(cursor.getString(cursor.getColumnIndex("FaultID")));
                        rows.add(cursor.getString(cursor.getColumnIndex("Description")) + " - " + cursor.getString(cursor.getColumnIndex("StatusText")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadFaults", ex, getClass().getSimpleName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
