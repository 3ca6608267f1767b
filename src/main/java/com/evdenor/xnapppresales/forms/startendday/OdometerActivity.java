package com.evdenor.xnapppresales.forms.startendday;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.data.RouteSession;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulth.R;

/**
 * Odometer reading of a trip (start or end of the round, or the trip to a customer, mode 2):
 * stores the reading in RtOdometer with the trip's start position and scanned flag extras, then
 * returns RESULT_OK.
 */
public class OdometerActivity extends XnappBaseFragmentActivity {

    public static byte mode = 0;
    public static byte tripType = 0;

    public EditText readingEdit;

    public static void setMode(byte value) {
        mode = value;
    }

    public static void setTripType(byte value) {
        tripType = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_Odometer));
        ((TextView) findViewById(R.id.tvPrompt)).setText(getString(R.string.LblText_EnterOdometer));
        readingEdit = (EditText) findViewById(R.id.etValue);
        readingEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setResult(RESULT_CANCELED);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReading();
            }
        });
    }

    public void saveReading() {
        double reading;
        try {
            reading = Double.parseDouble(readingEdit.getText().toString());
        } catch (NumberFormatException ex) {
            Toast.makeText(this, getString(R.string.Msg_InvalidReading), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ((XnappPreSalesMain) getApplicationContext()).dbHelper.execSQL("INSERT INTO RtOdometer (RouteKey, TripType, Mode, Reading, StartGeoCodeX, "
                            + "StartGeoCodeY, ScannedFlag, ReadingTime) VALUES (?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))",
                    new Object[]{RouteSession.getRouteKey(), tripType, mode, reading,
                            getIntent().getDoubleExtra("INTENT_PARAM_START_GEOCODEX", 0), getIntent().getDoubleExtra("INTENT_PARAM_START_GEOCODEY", 0),
                            getIntent().getIntExtra("INTENT_PARAM_SCANNED_FLAG", 0)});
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("saveReading", ex, getClass().getSimpleName());
        }
    }
}
