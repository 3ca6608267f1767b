/*
 * Shows a read-only list of the promotions applied to the current customer's order or invoice, and
 * closes with RESULT_OK from Next or RESULT_CANCELED from cancelAndExit. onCreate sets up the
 * layout and toolbar, then loadDataInThread picks the promotion list on a background thread and
 * hands it to populateSummary, which builds the display rows on the UI thread and attaches a
 * PromotionAdapter. summaryRows and rowPromotions are filled in step, so a list position maps to
 * the promotion behind it, and a long click on a row uses that mapping to open the promotion
 * details screen.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.CustomerInfo;
import app.data.OrderCalculator;
import app.data.RouteSession;
import app.data.TaxSettings;
import app.invoice.inventory.InvoiceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionSummary extends XnappBaseActivity {

    /**
     * Display rows keyed by the names in columnNames; only populateSummary fills it, and the
     * adapter reads the same list through displayRows.
     */
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<HashMap<String, String>>();
    /**
     * Keys used in every row map; index 3 holds the formatted value and index 4 the item code,
     * which getView shows in swapped text views.
     */
    public String[] columnNames = {"Code", "Description", "Type", "Value", "Cond.Type"};

    public ListView listView;
    public ArrayList<HashMap<String, String>> displayRows;
    /**
     * Source list chosen in loadDataInThread and assigned from the background thread.
     */
    public ArrayList<OrderCalculator.OrderLine> promotions;
    /**
     * Kept index-aligned with summaryRows: every add to one is paired with an add to the other, so
     * row position N belongs to rowPromotions.get(N).
     */
    private ArrayList<OrderCalculator.OrderLine> rowPromotions = new ArrayList<OrderCalculator.OrderLine>();
    public ProgressDialog loadingDialog;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the main
     * thread; used to dismiss loadingDialog.
     */
    public Handler handler = new Handler();

    @Override
    public void cancelAndExit() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onToolBarMenuItemSelected(MenuItem item) {

        try {
            // Only the Next item is handled here, finishing like btnDone; any other item returns
            // false to report it as not handled.
            switch (item.getItemId())
            {
                case R.id.item_next:
                    btnDone(null);
                    break;
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.e("onToolBarMenuItemSelected", e, this.getClass().getSimpleName());
            return true;
        }
    }

    /**
     * The View argument is not read, so the toolbar can pass null.
     */
    public void btnDone(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Passes each argument under its own extra key plus the current customer id; a failure to
     * start the screen is logged, not thrown.
     */
    public void openPromotionDetails(int promoPlanNumber, String quotaCode, int allowQuota, int promoTypeCode, int allowCapQuota) {

        try {

            Intent intent = new Intent(this, PromotionDetailsMainV1.class);
            intent.putExtra("PromoPlanNumber", promoPlanNumber);
            intent.putExtra("QuotaCode", quotaCode);
            intent.putExtra("AllowQuota", allowQuota);
            intent.putExtra("PromoTypeCode", promoTypeCode);
            intent.putExtra("CallingClass", "PromotionSummary");
            intent.putExtra("CustomerID", CustomerInfo.getCustomerId());
            intent.putExtra("AllowCapQuota", allowCapQuota);
            startActivity(intent);


        } catch (Exception e) {
            ErrorLogger.e("btnPromoDetails", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Maps codes 1 to 9 to labels; any other code returns the empty string, so the Type column is
     * blank for it.
     */
    public final String getPromotionTypeDescription(int typeCode) {
        String description = "";
        try {
            switch (typeCode) {
                case 1:
                    description = "Amount Off Line Item";
                    break;
                case 2:
                    description = "Percent Off Line Item";
                    break;
                case 3:
                    description = "Net Price Line Item";
                    break;
                case 4:
                    description = "Free Goods Exclusive";
                    break;
                case 5:
                    description = "Amount Off Invoice";
                    break;
                case 6:
                    description = "Percent Off Invoice";
                    break;
                case 7:
                    description = "Free Goods Invclusive";
                    break;
                case 8:
                    description = "Loyalty Promotion";
                    break;
                case 9:
                    description = "Scratch Card";
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.e("getPromotionTypeDescription", e, this.getClass().getSimpleName());
        }

        return description;
    }

    public final void initializeViews() {
        try {
            listView = (ListView) findViewById(R.id.listView_PromoSummary);
        } catch (Exception e) {
            ErrorLogger.e("initialize", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Stops before any layout or loading work when a restart is needed, so nothing below runs
        // on a finishing activity.
        if (AppUtils.isRestartRequired(this)) {
            finish();
            return;
        }
        ErrorLogger.i("OnCreate", this.getClass().getSimpleName(), 4, "NAV");
        setContentView(R.layout.promotionsummary);

        // The title joins the summary label and the customer name with a hyphen.
        setupToolbar(true, true, true, false, false, new int[] { R.id.item_next }, null,
                getString(R.string.TitleText_OdrPromoSummary) + "-" + CustomerInfo.getCustomerName());
        // listView must be found before loadDataInThread, since populateSummary sets its adapter
        // on it.
        initializeViews();

        loadDataInThread();


    }

    @Override
    public void onDestroy() {
        // Reports the teardown to AppUtils before the framework's own cleanup runs.
        AppUtils.onActivityDestroyed(this, "PromotionSummary - onDestroy");
        super.onDestroy();

    }

    /**
     * Can be called from any thread: all work is posted to the UI thread, where both lists are
     * rebuilt from scratch and a new adapter is attached, replacing any earlier one.
     */
    public final void populateSummary(ArrayList<OrderCalculator.OrderLine> promotions) {
        try {

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        boolean duplicate = false;

                        // Both lists are cleared together so their index alignment restarts from
                        // zero.
                        summaryRows.clear();
                        rowPromotions.clear();

                        for (final OrderCalculator.OrderLine promotion : promotions) {

                            HashMap<String, String> row = new HashMap<>();
                            duplicate = false;
                            row.put(columnNames[0], promotion.getReasonCode());
                            row.put(columnNames[1], promotion.getManufactureCode());
                            row.put(columnNames[2], getPromotionTypeDescription(promotion.getPromotionTypeCode()));

                            String value;
                            // Types 4 and 7 show a quantity, formatted through UomHelper from the
                            // item group, the fulfilled quantity and the quantity.
                            if (promotion.getPromotionTypeCode() == 4 || promotion.getPromotionTypeCode() == 7) {
                                value = UomHelper.formatQuantity(PromotionSummary.this,
                                        promotion.getItemGroupCode(),
                                        promotion.getFulfilledQuantity(),
                                        promotion.getQuantity(), true);
                            } else if (promotion.getPromotionTypeCode() == 1 ||
                                    promotion.getPromotionTypeCode() == 2 ||
                                    promotion.getPromotionTypeCode() == 3) {
                                // Line item types show the per-unit amount times quantity, with
                                // tax added for display only when ShowAmountWithTax is 1. Example:
                                // amount 2.50, quantity 4 and a rate of 10 give 10.00, then 10.00
                                // + 1.00 = 11.00 with tax, or 10.00 without.
                                double amount = promotion.getAmount() * promotion.getQuantity();
                                // The rate is the default tax rate when UseDefaultTaxRate is 1,
                                // otherwise the promotion's own percentage.
                                double tax =
                                        (AppSettings.getUseDefaultTaxRate() == 1) ?
                                                TaxSettings.defaultTaxRate : promotion.getPercentage();
                                amount = amount + (amount * tax / 100);
                                if (AppSettings.getShowAmountWithTax() == 1) {
                                    value = AppUtils.formatAmount(amount);
                                } else {
                                    value = AppUtils.formatAmount(promotion.getAmount() * promotion.getQuantity());
                                }
                            } else {
                                // All other types, invoice level or unknown, use the amount once
                                // rather than times quantity and add tax only at the default rate;
                                // when UseDefaultTaxRate is not 1 the plain amount is shown either
                                // way.
                                double amount = promotion.getAmount();
                                if (AppSettings.getUseDefaultTaxRate() == 1) {
                                    double tax = TaxSettings.defaultTaxRate;
                                    amount = amount + (amount * tax / 100);
                                }
                                if (AppSettings.getShowAmountWithTax() == 1) {
                                    value = AppUtils.formatAmount(amount);
                                } else {
                                    value = AppUtils.formatAmount(promotion.getAmount());
                                }
                            }

                            row.put(columnNames[3], value);
                            // Cond.Type is set only for a non-empty item code; otherwise the key
                            // is absent and the row map returns null for it.
                            String subCode = promotion.getItemCode();
                            if (subCode != null && subCode.length() > 0) {
                                row.put(columnNames[4], subCode);
                            }


                            // a code already listed is only added again when it carries a value
                            for (final HashMap<String, String> listedRow : summaryRows) {
                                // Listed rows with no code never match, and a promotion with a
                                // null code is never treated as a duplicate, so it is always
                                // added.
                                if (listedRow.get(columnNames[0]) != null) {
                                    if (promotion.getReasonCode() != null && listedRow.get(columnNames[0]).equals(promotion.getReasonCode())) {

                                        if (promotion.getPromotionTypeCode() != 4 && promotion.getPromotionTypeCode() != 7) {

                                            if (promotion.getAmount() > 0) {
                                                summaryRows.add(row);
                                                rowPromotions.add(promotion);
                                            }
                                        } else {
                                            if (promotion.getPromotionTypeCode() == 4 || promotion.getPromotionTypeCode() == 7) {

                                                if (promotion.getQuantity() > 0) {
                                                    summaryRows.add(row);
                                                    rowPromotions.add(promotion);
                                                }
                                            }
                                        }

                                        // Setting duplicate stops the add below from running a
                                        // second time, and the break ends the loop at once after
                                        // summaryRows may have just grown. Example: code A is
                                        // listed; a second type 2 promotion with code A and amount
                                        // 0 adds nothing.
                                        duplicate = true;
                                        break;
                                    }
                                }
                            }

                            // A code not seen before is always added, even with a zero amount or
                            // quantity.
                            if (!duplicate) {
                                summaryRows.add(row);
                                rowPromotions.add(promotion);
                            }
                        }

                        // The adapter is given summaryRows itself, which becomes displayRows.
                        listView.setAdapter
                                (new PromotionAdapter(PromotionSummary.this,
                                        R.layout.promotionsummary_listview_readonly, summaryRows));
                    } catch (Exception e) {
                        ErrorLogger.e("loadPromoSummaryData->runOnUiThread", e, PromotionSummary.class.getSimpleName());
                    }
                }
            });

        } catch (Exception e) {
            ErrorLogger.e("loadOrderSummaryData", e, this.getClass().getSimpleName());
        }
    }

    public final void loadDataInThread() {
        try {

            // Indeterminate and not cancelable, so the user waits until the background load
            // dismisses it.
            loadingDialog = ProgressDialog.show(PromotionSummary.this, "", getString(R.string.Msg_Loading), true, false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Module type 4 reads the order calculator's lines; any other module type
                        // reads the invoice manager's promotions.
                        if (RouteSession.getModuleType() != 4) {
                            promotions = InvoiceManager.promotions;

                        } else {

                            promotions = OrderCalculator.orderLines;
                        }

                        // Returns right after posting the list build to the UI thread.
                        populateSummary(promotions);

                        // Posted after populateSummary's runnable onto the same main queue, so the
                        // dialog closes once the list has been filled.
                        handler.post(new Runnable() {
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger.e("onCreate - run", e, getClass().getSimpleName());

                    }
                }
            }).start();


        } catch (Exception e) {
            ErrorLogger.e("loadViewInThread", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Holds a row's looked-up views; stored as the view's tag so a recycled row skips the lookups.
     */
    public class ViewHolder {

        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
        public TextView fourthText;
        public TextView fifthText;
        public LinearLayout titleLayout;
    }

    /**
     * Reads rows through the activity's displayRows field, which its constructor points at the
     * given list; getItem returns null and getItemId returns 0 for every position, so callers go
     * through displayRows.
     */
    public class PromotionAdapter extends BaseAdapter {

        public int layout;

        public PromotionAdapter(Context mContext, int layout, ArrayList<HashMap<String, String>> rows) {
            displayRows = rows;
            this.layout = layout;
        }

        @Override
        public int getCount() {
            return displayRows.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            try {

                ViewHolder holder = null;

                // Inflates and looks up views only for a new row; a recycled row reuses its tagged
                // holder.
                if (view == null) {

                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(layout, null);

                    // Locate the TextViews in the row layout
                    holder.firstText = (TextView) view.findViewById(R.id.tv1);
                    holder.secondText = (TextView) view.findViewById(R.id.tv2);
                    holder.thirdText = (TextView) view.findViewById(R.id.tv3);
                    holder.fourthText = (TextView) view.findViewById(R.id.tv4);
                    holder.fifthText = (TextView) view.findViewById(R.id.tv5);
                    //Locate Linear Layout
                    holder.titleLayout = (LinearLayout) view.findViewById(R.id.linTitle);

                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView2);

                    // remember the holder so that the views are not looked up again
                    view.setTag(holder);

                } else {
                    holder = (ViewHolder) view.getTag();
                }

                if (holder != null) {
                    // Value (index 3) goes to the fifth text view and Cond.Type (index 4) to the
                    // fourth.
                    holder.firstText.setText(displayRows.get(position).get(columnNames[0]));
                    holder.secondText.setText(displayRows.get(position).get(columnNames[1]));
                    holder.thirdText.setText(displayRows.get(position).get(columnNames[2]));
                    holder.fourthText.setText(displayRows.get(position).get(columnNames[4]));
                    holder.fifthText.setText(displayRows.get(position).get(columnNames[3]));
                }

                // The listener is set again on every bind, so a recycled view always opens the
                // details for its current position. The details come from the promotion that
                // produced the row at that position.
                holder.titleLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // open the promotion details on long click
                        openPromotionDetails(rowPromotions.get(position).getPromotionPlanNumber(),
                                rowPromotions.get(position).getQuotaCode(),
                                rowPromotions.get(position).getPromotionQuotaId(),
                                rowPromotions.get(position).getPromotionTypeCode(),
                                rowPromotions.get(position).getLineSequence());

                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
            } catch (Exception e) {
                ErrorLogger.e("getView", e, PromotionAdapter.class.getSimpleName());

            }
            return view;
        }

    }
}
