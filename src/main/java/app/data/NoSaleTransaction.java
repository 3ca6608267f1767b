package app.data;

import android.content.Context;

/**
 * A no-sale record of a visit: an RtCstTrnHeader row of transaction type 4 carrying the
 * no-sale reason.
 */
public class NoSaleTransaction extends TransactionHeader {

    public NoSaleTransaction(Context context) {
        super(context);
        put("VoidIndicator", 0);
        put("TransmitIndicator", 0);
    }

    public void setVisitKey(int value) {
        put("VisitKey", value);
    }

    public void setNoSaleReasonCode(String value) {
        put("NoSaleReasonCode", value);
    }
}
