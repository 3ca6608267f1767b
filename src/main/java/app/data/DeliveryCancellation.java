package app.data;

import android.content.Context;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.invoice.inventory.InvoiceManager;
import app.util.ErrorLogger;

/**
 * Marks the presold order being delivered (OrderPrefix = InvoiceManager customer code,
 * OrderNumber = its document sequence) as rejected in RtCstOrderHeader.
 */
public class DeliveryCancellation {

    public Context context;

    public DeliveryCancellation(Context context) {
        this.context = context;
    }

    public void setStatus(int status) {
        update("DeliveryStatus", status);
    }

    public void setCancelReason(int reasonCode) {
        update("CancelReasonCode", reasonCode);
    }

    public final void update(String column, int value) {
        try {
            ((XnappPreSalesMain) context.getApplicationContext()).dbHelper.execSQL(
                    "UPDATE RtCstOrderHeader SET " + column + " = ? WHERE OrderPrefix = ? AND OrderNumber = ?",
                    new Object[]{value, InvoiceManager.getCustomerCode(), String.valueOf(InvoiceManager.getDocumentSequence())});
        } catch (Exception e) {
            ErrorLogger.logError("update", e, DeliveryCancellation.class.getSimpleName());
        }
    }
}
