package com.evdenor.xnapppresales.forms.invoice;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one group row of the invoice item list (invoice_sale_main_v2).
 */
public class GroupRowHolder {
    public ImageView imgMoq;
    public ImageView imgOrderTaken;
    public ImageView imgPromo;
    public ImageView imgQtyAsStock;
    public ImageView imgSOAchieved;
    public ImageView imgStockStatus;
    public ImageView imgTrend;
    public LinearLayout linBottomLine;
    public LinearLayout linMainLayout;
    public LinearLayout linMiddleSeparator;
    public LinearLayout linTopRow;
    public LinearLayout llActOrd;
    public LinearLayout llCustStock;
    public LinearLayout llCustStockSeparator;
    public LinearLayout llInclvTaxLPAT;
    public LinearLayout llLOQBoarder;
    public LinearLayout llLOQty;
    public LinearLayout llLag;
    public LinearLayout llLagSeparator;
    public LinearLayout llMoq;
    public LinearLayout llMoqSeparator;
    public LinearLayout llPreOrder;
    public LinearLayout llPreOrderBoarder;
    public LinearLayout llRSP;
    public LinearLayout llRSPBoarder;
    public LinearLayout llTaxLPATBoarder;
    public LinearLayout llWeight;
    public LinearLayout llWeightBoarder;
    public RelativeLayout relRow2;
    public TextView tvActOrdTitle;
    public TextView tvActOrdValue;
    public TextView tvCustStock;
    public TextView tvDisplayLocation;
    public TextView tvDisplayLocationTitle;
    public TextView tvEndCapLocation;
    public TextView tvEndCapLocationTitle;
    public TextView tvGiftCount;
    public TextView tvInclvTaxLPAT;
    public TextView tvInclvTaxLPATTitle;
    public TextView tvItemCode;
    public TextView tvItemDesc;
    public TextView tvLOQty;
    public TextView tvLag;
    public TextView tvLagTitle;
    public TextView tvMoq;
    public TextView tvOrderQty;
    public TextView tvOrderSO;
    public TextView tvOrderValue;
    public TextView tvPreOrderTitle;
    public TextView tvPreOrderValue;
    public TextView tvRSP;
    public TextView tvRSPTitle;
    public TextView tvShelfLocation;
    public TextView tvShelfLocationTitle;
    public TextView tvStoreLocation;
    public TextView tvStoreLocationTitle;
    public TextView tvUnitPrice;
    public TextView tvWHStock;
    public TextView tvWeight;
}
