package app.invoice.inventory;

import android.content.Context;
import android.content.Intent;

import com.evdenor.xnapppresales.forms.GRNEntry;

/**
 * Leads from a finished invoice or return to the GRN entry of the current visit and transaction.
 */
public class GrnNavigator {

    public Context context;

    public GrnNavigator(Context context) {
        this.context = context;
    }

    // GRNEntry without keys reads the current visit and transaction
    public void open() {
        context.startActivity(new Intent(context, GRNEntry.class));
    }

    // Clears the invoice totals and the shared line lists of the finished invoice
    public void clearSessions() {
        InvoiceManager.reset();
    }
}
