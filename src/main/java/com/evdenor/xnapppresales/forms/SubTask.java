package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulth.R;

/**
 * One audit step of a task (extra "SubTaskDetails"): remarks and done; Save returns the step in
 * the same extra with RESULT_OK.
 */
public class SubTask extends XnappBaseActivity {
    public SubTaskDefinition definition;
    public EditText remarksInput;
    public CheckBox completedBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_task);
        setupToolbars(false, false, true, false, false, null, null, getString(R.string.LblText_Audit));
        definition = getIntent().getParcelableExtra("SubTaskDetails");
        if (definition == null)
            definition = new SubTaskDefinition();
        ((TextView) findViewById(R.id.tvSubTaskDescription)).setText(definition.getDescription());
        remarksInput = (EditText) findViewById(R.id.etSubTaskRemarks);
        remarksInput.setText(definition.getRemarks());
        completedBox = (CheckBox) findViewById(R.id.cbSubTaskCompleted);
        completedBox.setChecked(definition.isCompleted());
        findViewById(R.id.btnSubTaskSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        definition.setRemarks(remarksInput.getText().toString());
        definition.setCompleted(completedBox.isChecked());
        Intent result = new Intent();
        result.putExtra("SubTaskDetails", definition);
        setResult(RESULT_OK, result);
        finish();
    }
}
