package com.evdenor.xnapppresales.forms.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Quantities per batch of one load transfer item: the item's rows of
 * LoadTransferMainV1.batchDetails with a field each. Done marks the rows with a quantity with the
 * transaction type (2 off load, 3 add on, 4 damages, 12 van spoils).
 */
public class LTItemBatchCodes extends XnappBaseActivity {

    public static final String EXTRA_TRANSACTION_TYPE = "com.evdenor.xnapppresales.EXTRA_TRANSACTION_TYPE";
    public static final String EXTRA_ITEM_NUMBER = "com.evdenor.xnapppresales.EXTRA_ITEM_NUMBER";
    public static final String EXTRA_BATCH_CODE = "com.evdenor.xnapppresales.EXTRA_BATCH_CODE";

    public int transactionType;
    public ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    public ArrayList<EditText> fields = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_selection);
        try {
            transactionType = getIntent().getIntExtra(EXTRA_TRANSACTION_TYPE, 0);
            String itemNumber = getIntent().getStringExtra(EXTRA_ITEM_NUMBER);
            ((TextView) findViewById(R.id.tvBatchItem)).setText(getIntent().getStringExtra("ItemCode") + " - "
                    + getIntent().getStringExtra("ItemDescription"));
            LinearLayout list = findViewById(R.id.linBatchRows);
            for (HashMap<String, String> batch : LoadTransferMainV1.batchDetails) {
                if (!String.valueOf(batch.get("ItemNumber")).equals(itemNumber)) {
                    continue;
                }
                View row = LayoutInflater.from(this).inflate(R.layout.batch_selection_row, list, false);
                ((TextView) row.findViewById(R.id.tvBatchNumber)).setText(batch.get("BatchCode"));
                EditText qty = row.findViewById(R.id.etBatchQty);
                if (AppUtils.toInt(batch.get("TransactionTypeCode")) == transactionType) {
                    qty.setText(batch.get("EnteredQty"));
                }
                list.addView(row);
                rows.add(batch);
                fields.add(qty);
            }
            findViewById(R.id.btnBatchDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }

    public final void save() {
        for (int i = 0; i < rows.size(); i++) {
            double qty = AppUtils.toDouble(fields.get(i).getText().toString());
            if (qty > 0) {
                rows.get(i).put("TransactionTypeCode", String.valueOf(transactionType));
                rows.get(i).put("EnteredQty", String.valueOf(qty));
            } else if (AppUtils.toInt(rows.get(i).get("TransactionTypeCode")) == transactionType) {
                rows.get(i).put("TransactionTypeCode", "0");
                rows.get(i).put("EnteredQty", "0");
            }
        }
        finish();
    }
}
