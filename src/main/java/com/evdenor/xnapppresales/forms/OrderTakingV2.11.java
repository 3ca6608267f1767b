package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.mypidion.BI300SDK.BI300Service;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;
import data.AppSettings;
import app.data.CategoryQueries;
import app.data.CollectionDbHelper;
import app.data.MessageHelper;
import app.data.OrderCalculator;
import app.data.RouteInfo;
import app.adapters.ExpandableAdapterBase;
import net.ConnectionChecker;
import sync.LogSender;

import order.OrderData;
import order.OrderItemData;
import java.util.ArrayList;

public class OrderTakingV2 extends TransactionBaseV2 {

    public static boolean preOrder;

    public static boolean dataLoaded = false;

    public int childIndex;

    public OrderData orderData;

    public CollectionDbHelper collectionDbHelper;

    public boolean filtered = false;

    public int selectedChild = 0;

    public int selectedPosition = -1;

    public String digitalPhotoFileName = "";

    public OrderCalculator capQuotaQuery = null;

    public int itemCount = 0;

    public String statusMessage = "";

    public boolean busy = false;

    public BluetoothAdapter bluetoothAdapter = null;

    public BI300Service bi300Service = null;

    public void onDoneClicked() {
        try {
            //tidy up front
            if (scanner.isActive()) {
                scanner.release();
                barcodeText = "";
            }
            // In location quota mode 1 the server is checked on a worker thread behind a progress
            // dialog; every other mode continues at once on the calling thread.
            if (AppSettings.getLocationQuotaMode() == 1) {
                progressDialog = ProgressDialog.show(OrderTakingV2.this, "", getString(R.string.LblText_Location_QuotaLoading));
                //call the server in the background
                new Thread(new Runnable() {
                    public void run() {
                        String internetStatus = ConnectionChecker.checkInternet(AppConfig.serverUrl, OrderTakingV2.this);
                        Message message = Message.obtain();
                        // Only a status equal to the passed text counts as online; any other text
                        // takes the network-error branch with what = 31.
                        if (internetStatus.equals(getString(R.string.LblText_InternetPassed))) {

                            LogSender logSender = new LogSender(OrderTakingV2.this,
                                    AppConfig.userName,
                                    AppConfig.password,
                                    AppConfig.serverUrl);
                            OrderTakingV2.setLastError(OrderTakingV2.this, logSender.getResult());

                            // An empty result, or the text "null" in any letter case, is handled
                            // as a failed download: what = -1 and the download error code is
                            // stored.
                            if (OrderTakingV2.getLastError(OrderTakingV2.this).isEmpty()
                                    || OrderTakingV2.getLastError2(OrderTakingV2.this).equalsIgnoreCase("Null")){
                                message.what = -1;
                                OrderTakingV2.setLastError2(OrderTakingV2.this, "SYNCERROR_DOWNLOAD_ERROR");

                            }
                            else{

                                MessageHelper.showMessage(OrderTakingV2.this, OrderTakingV2.getLastError3(OrderTakingV2.this));

                                message.what = 1;

                            }

                        } else {
                            message.what = 31;

                            OrderTakingV2.setLastError3(OrderTakingV2.this, "SYNCERROR_NETWORKERROR");

                        }


                        // The status message is sent before the dialog runnable is posted, so the
                        // handler gets the outcome even if the runnable fails.
                        OrderTakingV2.getMessageHandler(OrderTakingV2.this).sendMessage(message);
                        // on the main thread: dismiss the dialog and continue
                        OrderTakingV2.getHandler3(OrderTakingV2.this).post(new Runnable() {
                            public void run() {
                                // The dialog may be missing or already closed by the time this
                                // runs, so it is dismissed only when present and showing.
                                if (OrderTakingV2.getProgressDialog7(OrderTakingV2.this) != null && OrderTakingV2.getProgressDialog8(OrderTakingV2.this).isShowing()) {
                                    OrderTakingV2.getProgressDialog9(OrderTakingV2.this).dismiss();
                                }

                                // In route mode 1 without fractional quantities the orders are
                                // reloaded; in every other case only the totals are recalculated.
                                if (RouteInfo.getRouteMode() == 1 && !OrderTakingV2.isFractionalQty())
                                    OrderTakingV2.reloadOrders(OrderTakingV2.this);
                                else
                                    OrderTakingV2.recalculateTotals(OrderTakingV2.this);

                            }
                        });

                    }
                }).start();
            } else {
                // Without a quota check, route mode 1 outside pre-order goes to stock completion,
                // and everything else goes to order tracking.
                if (RouteInfo.getRouteMode() == 1 && !preOrder)
                    processStockDone();
                else
                    proceedOrderTracking();
            }
        } catch (Exception ex) {
            // Only the synchronous part is covered here; an exception thrown inside the worker
            // thread is not caught by this block.
            ErrorLogger.logError("btnDone", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Holds the view references of one week summary row so they can be looked up once and reused.
     */
    public static class WeekSummaryHolder {
        public TextView textUpperA;
        public ImageView imageUpperB;
        public TextView textUpperC, textUpperD, textUpperE, textUpperF, textUpperG, textUpperH, textUpperI, textUpperJ;
        public LinearLayout layoutUpperK, layoutUpperL, layoutUpperM, layoutUpperN, layoutUpperO, layoutUpperP,
                layoutUpperQ, layoutUpperR, layoutUpperS, layoutUpperT, layoutUpperU, layoutUpperV, layoutUpperW,
                layoutUpperX, layoutUpperY, layoutUpperZ;

        public TextView textLowerA;
        public LinearLayout layoutLowerAAlt;

        public TextView textLowerB;
        public LinearLayout layoutLowerBAlt;

        public TextView textLowerC;
        public RelativeLayout relativeLayoutLowerCAlt;
        public TextView textLowerD;
        public LinearLayout layoutLowerDAlt;
        public TextView textLowerE;
        public LinearLayout layoutLowerEAlt;
        public ImageView imageLowerF;
        public LinearLayout layoutLowerFAlt;
        public TextView textLowerG;
        public LinearLayout layoutLowerGAlt;
        public TextView textLowerH;
        public LinearLayout layoutLowerHAlt;
        public ImageView imageLowerI;
        public LinearLayout layoutLowerIAlt;
        public ImageView imageLowerJ;
        public LinearLayout layoutLowerJAlt;
        public ImageView imageLowerK;
        public LinearLayout layoutLowerKAlt;
        public TextView textLowerL, textLowerLAlt;
        public TextView textLowerM, textLowerMAlt;
        public TextView textLowerN, textLowerNAlt;
        public TextView textLowerO, textLowerOAlt;
        public TextView textLowerP;
        public ImageView imageLowerPAlt;
        public TextView textLowerQ;
        public ImageView imageLowerQAlt;
        public TextView textLowerR, textLowerRAlt;
        public TextView textLowerS;
        public LinearLayout layoutLowerSAlt;
        public TextView textLowerT;
        public LinearLayout layoutLowerTAlt;
        public TextView textLowerU;
        public ImageView imageLowerUAlt;
        public TextView textLowerV, textLowerW, textLowerX, textLowerY, textLowerZ;
    }

    public class GroupViewAdapter extends ExpandableAdapterBase {

        public GroupViewAdapter(ArrayList<OrderItemData.WeekItem> weekItems) {
            //each item is its own group
            super(weekItems.size(), 1);
            OrderTakingV2.this.weekItems = weekItems;
            // The selected child is set to the item count, e.g. 5 items give 5, one past the last
            // group index.
            OrderTakingV2.setSelectedChild(OrderTakingV2.this, weekItems.size());
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Expand mode 1 gives each group one child, the week summary; any other mode returns
            // 0, so groups do not expand.
            if (AppSettings.getExpandMode() == 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View v = null;
            LayoutInflater inflater;
            try {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new view is inflated on every call and convertView is never reused.
                v = inflater.inflate(R.layout.week_summary_v2, null);

                if (v != null) {
                    // Binding a child also records its group as the child index and scrolls the
                    // list to it.
                    OrderTakingV2.setChildIndex(OrderTakingV2.this, groupPosition);
                    OrderTakingV2.getExpandableList(OrderTakingV2.this).smoothScrollToPosition(groupPosition);

                    OrderItemData.WeekItem weekItem = weekItems.get(groupPosition);

                    View linearLayoutMain = v.findViewById(R.id.linWeekSummaryMain);
                    // The cast requires the parent of linWeekSummaryMain to be a LinearLayout;
                    // otherwise the ClassCastException is logged and an unbound view is returned.
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayoutMain.getLayoutParams();

                    Resources resources = OrderTakingV2.this.getResources();
                    // getDimension returns pixels as a float, and the cast truncates, e.g. 7.9
                    // becomes 7.
                    int margin = (int) resources.getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                    linearLayoutParams.setMargins(margin, 0, margin, 0);

                    //fill the upper part
                    bindWeekItem(weekItem, weekItem.getWeekLabel());

                    //lower part
                    TextView tvWeek1Sales = (TextView) v.findViewById(R.id.tvWeek1);
                    // Ids with a doubled digit hold quantities, and ids with a single digit hold
                    // sales.
                    TextView tvWeek1Qty = (TextView) v.findViewById(R.id.tvWeek11);
                    TextView tvWeek2Sales = (TextView) v.findViewById(R.id.tvWeek2);
                    TextView tvWeek2Qty = (TextView) v.findViewById(R.id.tvWeek22);

                    TextView tvWeek3Sales = (TextView) v.findViewById(R.id.tvWeek3);
                    TextView tvWeek3Qty = (TextView) v.findViewById(R.id.tvWeek33);
                    TextView tvWeek4Sales = (TextView) v.findViewById(R.id.tvWeek4);
                    TextView tvWeek4Qty = (TextView) v.findViewById(R.id.tvWeek44);

                    TextView tvWeek5Sales = (TextView) v.findViewById(R.id.tvWeek5);
                    TextView tvWeek5Qty = (TextView) v.findViewById(R.id.tvWeek55);
                    TextView tvWeek6Sales = (TextView) v.findViewById(R.id.tvWeek6);
                    TextView tvWeek6Qty = (TextView) v.findViewById(R.id.tvWeek66);

                    TextView tvWeek7Sales = (TextView) v.findViewById(R.id.tvWeek7);
                    TextView tvWeek7Qty = (TextView) v.findViewById(R.id.tvWeek77);
                    TextView tvWeek8Sales = (TextView) v.findViewById(R.id.tvWeek8);
                    TextView tvWeek8Qty = (TextView) v.findViewById(R.id.tvWeek88);


                    tvWeek1Qty.setText(String.valueOf(weekItem.getWeek1Qty()));
                    tvWeek2Qty.setText(String.valueOf(weekItem.getWeek2Qty()));
                    tvWeek3Qty.setText(String.valueOf(weekItem.getWeek3Qty()));
                    tvWeek4Qty.setText(String.valueOf(weekItem.getWeek4Qty()));
                    tvWeek5Qty.setText(String.valueOf(weekItem.getWeek5Qty()));
                    tvWeek6Qty.setText(String.valueOf(weekItem.getWeek6Qty()));
                    tvWeek7Qty.setText(String.valueOf(weekItem.getWeek7Qty()));
                    tvWeek8Qty.setText(String.valueOf(weekItem.getWeek8Qty()));

                    tvWeek1Sales.setText(String.valueOf(weekItem.getWeek1Sales()));
                    tvWeek2Sales.setText(String.valueOf(weekItem.getWeek2Sales()));
                    tvWeek3Sales.setText(String.valueOf(weekItem.getWeek3Sales()));
                    tvWeek4Sales.setText(String.valueOf(weekItem.getWeek4Sales()));
                    tvWeek5Sales.setText(String.valueOf(weekItem.getWeek5Sales()));
                    tvWeek6Sales.setText(String.valueOf(weekItem.getWeek6Sales()));
                    tvWeek7Sales.setText(String.valueOf(weekItem.getWeek7Sales()));
                    tvWeek8Sales.setText(String.valueOf(weekItem.getWeek8Sales()));

                }
            } catch (Exception ex) {
                ErrorLogger.logError("getChildView", ex, GroupViewAdapter.class.getSimpleName());
            }
            // If inflation failed this is null; after a later exception the view comes back partly
            // filled.
            return v;
        }

        /**
         * Returns two strings: [0] is the day count since the first row's sales date and [1] is
         * the average quantity per row. Both are "0" when there is no cursor or no rows.
         */
        public final String[] getSalesAvgAndLag(String articleCode) {
            String[] salesValues = new String[2];
            Cursor salesHistory = null;

            try {

                salesHistory = CategoryQueries.querySalesHistory(OrderTakingV2.this, articleCode);
                int counter = 0;

                if (null == salesHistory) {
                    salesValues[0] = "0";
                    salesValues[1] = "0";
                    return salesValues;
                }

                if (salesHistory.moveToFirst()) {

                    String sumValue = "0";

                    // days since the sale date of the first row
                    String salesDate = salesHistory.getString(salesHistory.getColumnIndex("SalesDate"));
                    // The absolute value keeps the count positive for dates on either side of
                    // today, and only the first row in the query's order is used.
                    salesValues[0] = String.valueOf(Math.abs(AppUtils.daysSince(salesDate)));

                    // append each row's quantity
                    do {
                        sumValue += salesHistory.getString(salesHistory.getColumnIndex("SalesQty"));
                        counter++;
                    } while (salesHistory.moveToNext());

                    if (counter > 0) {
                        // The parsed sum is divided by the row count as a double, e.g. 12 over 3
                        // rows gives "4.0".
                        salesValues[1] = String.valueOf(AppUtils.parseSum(sumValue) / (double) counter);
                    } else {
                        salesValues[1] = "0";
                    }

                } else {
                    salesValues[0] = "0";
                    salesValues[1] = "0";
                }

                salesHistory.close();
                return salesValues;

            } catch (Exception ex) {
                ErrorLogger.logError("getSalesAvgQtyAndSalesLag", ex, GroupViewAdapter.class.getSimpleName());
                // If the exception comes before a value is set, an element of the returned array
                // may still be null.
                return salesValues;
            }
        }
    }
}
