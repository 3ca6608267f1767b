package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsales.ulth.R;

import app.data.CustomerInfo;
import app.data.ReminderDatabase;
import app.util.ErrorLogger;

/**
 * Details of a field reminder or check list entry (extra KEY_DETAILS). Unless KEY_READ_ONLY (read only)
 * is true, the remarks can be entered and Save stores them on the customer's entry.
 */
public class CheckListDetails extends XnappBaseActivity {
    public static final String KEY_DETAILS = "ReminderDetails";
    public static final String KEY_READ_ONLY = "IsReadOnly";

    public FieldReminder.ReminderDetails details;
    public boolean editable;
    public EditText remarksInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_details);
        setupToolbars(false, false, true, false, false, null, null, getString(getIntent().getIntExtra("Type", 1) == 2 ? R.string.TabPage_CheckList : R.string.LblText_FieldReminder));
        Bundle extras = getIntent().getExtras();
        details = extras != null ? (FieldReminder.ReminderDetails) extras.getParcelable(KEY_DETAILS) : null;
        editable = extras == null || !extras.getBoolean(KEY_READ_ONLY, false);
        if (details == null)
            details = new FieldReminder.ReminderDetails();
        ((TextView) findViewById(R.id.tvReminderDescription)).setText(details.description);
        ((TextView) findViewById(R.id.tvReminderReason)).setText(details.reason);
        ((TextView) findViewById(R.id.tvReminderDate)).setText(details.responseDate);
        remarksInput = (EditText) findViewById(R.id.etReminderRemarks);
        remarksInput.setText(details.remarks);
        remarksInput.setEnabled(editable);
        View save = findViewById(R.id.btnReminderSave);
        save.setVisibility(editable ? View.VISIBLE : View.GONE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDetails();
            }
        });
    }

    public void saveDetails() {
        try {
            new ReminderDatabase(this).saveReminder(CustomerInfo.getCustomerId(), details.description, details.reason,
                    remarksInput.getText().toString());
            Toast.makeText(this, getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.e("saveDetails", ex, getClass().getSimpleName());
        }
    }
}
