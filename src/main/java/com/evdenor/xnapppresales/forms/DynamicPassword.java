package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.data.RouteInfo;

import com.evdenor.xnappsales.ulth.R;

/**
 * Password asked after repeated GPS distance mismatches before a visit may go on: the route
 * password (RouteInfo) gives RESULT_OK; a wrong one keeps the screen open.
 */
public class DynamicPassword extends XnappBaseFragmentActivity {

    /** Added to the RouteDeviation setting to form a visit's route flag. */
    public static final int ROUTE_OFFSET = 0;
    /** The same offset under the name CustomerProfileV1 reads. */
    public static int scannedFlag = ROUTE_OFFSET;

    public EditText passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_screen);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_DynamicPassword));
        ((TextView) findViewById(R.id.tvPrompt)).setText(getString(R.string.LblText_EnterPassword));
        passwordEdit = (EditText) findViewById(R.id.etValue);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setResult(RESULT_CANCELED);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = RouteInfo.getPassword();
                if (password != null && password.length() > 0 && password.equals(passwordEdit.getText().toString())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(DynamicPassword.this, getString(R.string.Msg_WrongPassword), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
