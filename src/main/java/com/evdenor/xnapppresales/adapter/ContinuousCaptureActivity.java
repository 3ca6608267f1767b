package com.evdenor.xnapppresales.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

/**
 * Barcode capture screen. The caller passes the scan mode in
 * "com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE"; the code read (typed, or given by a scanner
 * that types into the field) comes back as "SCAN_RESULT" with RESULT_OK, Back gives
 * RESULT_CANCELED.
 */
public class ContinuousCaptureActivity extends Activity {
    public static final String SCAN_MODE_KEY = "com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE";
    public int scanMode;
    public EditText barcodeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanMode = getIntent().getIntExtra(SCAN_MODE_KEY, 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        TextView label = new TextView(this);
        label.setText(getString(R.string.LblText_EnterBarcode));
        layout.addView(label);
        barcodeInput = new EditText(this);
        barcodeInput.setId(R.id.txtBarcode);
        barcodeInput.setSingleLine(true);
        barcodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null) {
                    returnResult(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        layout.addView(barcodeInput);
        Button done = new Button(this);
        done.setText(getString(R.string.Msg_Ok));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(barcodeInput.getText().toString());
            }
        });
        layout.addView(done);
        setContentView(layout);
    }

    /** Returns the code to the caller; an empty code cancels. */
    public void returnResult(String code) {
        code = code.trim();
        if (code.length() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("SCAN_RESULT", code);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
