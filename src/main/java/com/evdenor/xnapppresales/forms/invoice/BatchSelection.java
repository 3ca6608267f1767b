package com.evdenor.xnapppresales.forms.invoice;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import app.invoice.inventory.InvoiceManager;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Splits the invoice quantity of one item over its route inventory batches. The chosen batch
 * quantities go to InvoiceManager.batchItems; the result carries "ItemNo" and the total "qty".
 */
public class BatchSelection extends XnappBaseActivity {

    /**
     * Quantity of one item taken from one batch.
     */
    public static class BatchItem {
        public int itemNumber;
        public String batchNumber = "";
        public double quantity;
        public double stock;

        public int getItemNumber() { return itemNumber; }
        public String getBatchNumber() { return batchNumber; }
        // The batch number is stored as the manufacture code of the transaction rows
        public String getManufactureCode() { return batchNumber; }
        public double getQuantity() { return quantity; }
    }

    public int itemNumber;
    public ArrayList<BatchItem> batches = new ArrayList<>();
    public ArrayList<EditText> qtyFields = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_selection);
        try {
            Intent intent = getIntent();
            itemNumber = intent.getIntExtra("ItemNumber", 0);
            ((TextView) findViewById(R.id.tvBatchItem)).setText(
                    intent.getStringExtra("ItemCode") + " - " + intent.getStringExtra("ItemDesc"));
            loadBatches();
            findViewById(R.id.btnBatchDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
        } catch (Exception e) {
            ErrorLogger.e("onCreate", e, getClass().getSimpleName());
        }
    }

    // One row per batch with its stock; quantities chosen earlier for the item are shown again
    public final void loadBatches() {
        LinearLayout rows = findViewById(R.id.linBatchRows);
        LayoutInflater inflater = LayoutInflater.from(this);
        Cursor cursor = new InvoiceManager(this).getBatchDetails(itemNumber);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    BatchItem batch = new BatchItem();
                    batch.itemNumber = itemNumber;
                    batch.batchNumber = cursor.getString(cursor.getColumnIndex("BatchNumber"));
                    batch.stock = cursor.getDouble(cursor.getColumnIndex("StockValue"));
                    for (BatchItem chosen : InvoiceManager.batchItems) {
                        if (chosen.itemNumber == itemNumber && chosen.batchNumber.equals(batch.batchNumber)) {
                            batch.quantity = chosen.quantity;
                        }
                    }
                    View row = inflater.inflate(R.layout.batch_selection_row, rows, false);
                    ((TextView) row.findViewById(R.id.tvBatchNumber)).setText(batch.batchNumber);
                    ((TextView) row.findViewById(R.id.tvBatchStock)).setText(String.valueOf(batch.stock));
                    EditText qty = row.findViewById(R.id.etBatchQty);
                    if (batch.quantity > 0) {
                        qty.setText(String.valueOf(batch.quantity));
                    }
                    rows.addView(row);
                    batches.add(batch);
                    qtyFields.add(qty);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Refuses a batch quantity above the batch stock. Otherwise replaces the item's batch lines in
     * InvoiceManager.batchItems and returns the total.
     */
    public final void done() {
        double total = 0;
        for (int i = 0; i < batches.size(); i++) {
            BatchItem batch = batches.get(i);
            batch.quantity = AppUtils.toDouble(qtyFields.get(i).getText().toString());
            if (batch.quantity > batch.stock) {
                Toast.makeText(this, getString(R.string.Msg_Batch_Qty_Exceeds_Stock, batch.batchNumber,
                        String.valueOf(batch.stock)), Toast.LENGTH_SHORT).show();
                return;
            }
            total += batch.quantity;
        }
        for (int i = InvoiceManager.batchItems.size() - 1; i >= 0; i--) {
            if (InvoiceManager.batchItems.get(i).itemNumber == itemNumber) {
                InvoiceManager.batchItems.remove(i);
            }
        }
        for (BatchItem batch : batches) {
            if (batch.quantity > 0) {
                InvoiceManager.batchItems.add(batch);
            }
        }
        Intent result = new Intent();
        result.putExtra("ItemNo", itemNumber);
        result.putExtra("qty", total);
        setResult(RESULT_OK, result);
        finish();
    }
}
