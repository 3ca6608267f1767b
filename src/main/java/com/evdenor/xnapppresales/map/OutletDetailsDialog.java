package com.evdenor.xnapppresales.map;

import android.app.AlertDialog;
import android.content.Context;

import com.evdenor.xnappsales.ulth.R;

/**
 * Details of a tapped map marker: the outlet (customer or prospect) text and its primary and
 * secondary outlet types.
 */
public class OutletDetailsDialog extends AlertDialog {

    /** A customer marker: name, address snippet, customer code and id. */
    public OutletDetailsDialog(Context context, String title, String snippet, String customerCode, int outletId,
                               StoreDataOverlay.OutletType outletType) {
        super(context);
        setTitle(title);
        setMessage(customerCode + "\n" + snippet + "\n" + outletType.primaryType + " " + outletType.secondaryType);
        setButton(BUTTON_NEUTRAL, context.getString(R.string.Msg_Ok), (OnClickListener) null);
    }

    /** A prospect marker (overlay mode 3): its snippet and channel. */
    public OutletDetailsDialog(Context context, String snippet, int overlayMode, StoreDataOverlay.OutletType outletType, int index) {
        super(context);
        setTitle(context.getString(R.string.TitleText_Prospect));
        setMessage(snippet + "\n" + outletType.secondaryType);
        setButton(BUTTON_NEUTRAL, context.getString(R.string.Msg_Ok), (OnClickListener) null);
    }
}
