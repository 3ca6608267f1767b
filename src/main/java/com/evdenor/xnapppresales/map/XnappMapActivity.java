package com.evdenor.xnapppresales.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import model.CustomerDetails;

import java.util.ArrayList;

/**
 * Map of a list of customers (mapCustomers, set by the screen that opens it): one store marker
 * per customer, styled by its service status (StoreDataOverlay mode 1).
 */
public class XnappMapActivity extends XnappBaseFragmentActivity implements OnMapReadyCallback {

    public static ArrayList<CustomerDetails> mapCustomers = new ArrayList<>();

    public GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.LblText_Maps));
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        try {
            Drawable defaultMarker = getResources().getDrawable(R.drawable.map_store);
            new StoreDataOverlay(defaultMarker, R.drawable.map_sales_visited, R.drawable.map_store_unserviced, R.drawable.map_nosales_visited,
                    1, this, R.drawable.map_sales_notvisited, R.drawable.map_nosales_notvisited).addAllMarkers(map);
        } catch (Exception ex) {
            ErrorLogger.logError("onMapReady", ex, getClass().getSimpleName());
        }
    }
}
