package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

/**
 * Enrols a customer (extra CustomerId) in the spider web programme (TypeCode 4) or the perfect
 * store programme (other type codes): OK sets its enrolment status to 1 (enrolled).
 */
public class SpiderWebOrPerfectStore extends XnappBaseFragmentActivity {

    public int typeCode;
    public int customerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeCode = getIntent().getIntExtra("TypeCode", 4);
        customerId = getIntent().getIntExtra("CustomerId", 0);
        setContentView(R.layout.entry_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_Enrollment));
        ((TextView) findViewById(R.id.tvPrompt)).setText(getString(typeCode == 4 ? R.string.LblText_EnrollSpiderWeb : R.string.LblText_EnrollPerfectStore));
        findViewById(R.id.etValue).setVisibility(View.GONE);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enroll();
            }
        });
    }

    public void enroll() {
        try {
            String column = typeCode == 4 ? "SPWEnrollStatus" : "PerfectStoreEnrollStatus";
            ((XnappPreSalesMain) getApplicationContext()).dbHelper.execSQL("UPDATE RtCustomer SET " + column + " = 1, IsModified = 1 WHERE CustomerID = ?",
                    new Object[]{customerId});
            Toast.makeText(this, getString(R.string.Msg_Enrolled), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logError("enroll", ex, getClass().getSimpleName());
        }
    }
}
