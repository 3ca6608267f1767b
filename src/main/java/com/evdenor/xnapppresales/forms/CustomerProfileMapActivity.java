package com.evdenor.xnapppresales.forms;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.map.StoreDataOverlay;
import com.evdenor.xnappsales.ulth.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Full-screen map of the visited customer: its store marker, styled by the service status (or
 * marker type) given, centred on the latitude and longitude extras.
 */
public class CustomerProfileMapActivity extends XnappBaseFragmentActivity implements OnMapReadyCallback {

    public static final String EXTRA_LATITUDE = "com.evdenor.xnapppresales.EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "com.evdenor.xnapppresales.EXTRA_LONGITUDE";
    public static final String EXTRA_SERVICE_STATUS = "com.evdenor.xnapppresales.EXTRA_SERVICE_STATUS";
    public static final String EXTRA_MARKER_TYPE = "com.evdenor.xnapppresales.EXTRA_MARKER_TYPE";

    public GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_CustomerMap));
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        try {
            double latitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0);
            double longitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0);
            int markerType = getIntent().getIntExtra(EXTRA_MARKER_TYPE, getIntent().getIntExtra(EXTRA_SERVICE_STATUS, 0));
            Drawable defaultMarker = getResources().getDrawable(R.drawable.map_store);
            StoreDataOverlay overlay = new StoreDataOverlay(defaultMarker, R.drawable.map_sales_visited, R.drawable.map_store_unserviced,
                    R.drawable.map_nosales_visited, markerType, Boolean.FALSE, this, R.drawable.map_sales_notvisited, R.drawable.map_nosales_notvisited);
            overlay.addAllMarkers(map);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f));
        } catch (Exception ex) {
            ErrorLogger.logError("onMapReady", ex, getClass().getSimpleName());
        }
    }
}
