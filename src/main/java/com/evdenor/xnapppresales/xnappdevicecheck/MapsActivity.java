package com.evdenor.xnapppresales.xnappdevicecheck;

import android.content.Intent;
import android.os.Bundle;

import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map check of the device compatibility screen: opens a map and returns MAP_LOADED true once it
 * is ready; leaving before that returns MAP_LOADED false.
 */
public class MapsActivity extends XnappBaseFragmentActivity implements OnMapReadyCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.LblText_Maps));
        setResult(RESULT_CANCELED, new Intent().putExtra("MAP_LOADED", false));
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setResult(RESULT_OK, new Intent().putExtra("MAP_LOADED", true));
        finish();
    }
}
