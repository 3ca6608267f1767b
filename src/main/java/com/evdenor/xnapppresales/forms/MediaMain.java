package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.data.CategoryQueries;
import app.util.AppConstants;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The media files on the device (CategoryQueries.getAllMediaFiles, in the Media folder); a tap
 * opens the file in a viewer.
 */
public class MediaMain extends XnappBaseFragmentActivity {

    public ArrayList<String> mediaFiles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_Media));
        findViewById(R.id.txtCustomerName).setVisibility(View.GONE);
        try {
            mediaFiles = CategoryQueries.getAllMediaFiles();
        } catch (Exception ex) {
            ErrorLogger.logError("getAllMediaFiles", ex, getClass().getSimpleName());
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mediaFiles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent viewer = new Intent(Intent.ACTION_VIEW);
                    viewer.setData(Uri.fromFile(new File(AppConstants.rootDir + "/Media", mediaFiles.get(position))));
                    startActivity(viewer);
                } catch (Exception ex) {
                    ErrorLogger.logError("openMedia", ex, getClass().getSimpleName());
                }
            }
        });
    }
}
