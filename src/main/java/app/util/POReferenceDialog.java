package app.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.data.OrderCalculator;
import app.invoice.inventory.InvoiceManager;

import com.evdenor.xnappsales.ulth.R;

/**
 * Entry of the customer's PO reference for the transaction being summarised. An order
 * (transaction type 1) keeps it as the presold order prefix, an invoice (type 2) as the invoice's
 * fiscal code.
 */
public class POReferenceDialog extends Dialog {
    public int transactionType;
    public String label;

    public POReferenceDialog(Context context, int transactionType, String label) {
        super(context);
        this.transactionType = transactionType;
        this.label = label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(label);
        setContentView(R.layout.po_reference_popup);

        final EditText referenceText = findViewById(R.id.etPOReference);
        String current = transactionType == 2 ? InvoiceManager.getFiscalCode() : OrderCalculator.getPresoldOrderPrefix();
        referenceText.setText(current == null ? "" : current);

        findViewById(R.id.btnPOReferenceDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reference = referenceText.getText().toString().trim();
                if (transactionType == 2) {
                    InvoiceManager.setFiscalCode(reference);
                } else {
                    OrderCalculator.setPresoldOrderPrefix(reference);
                }
                dismiss();
            }
        });
    }
}
