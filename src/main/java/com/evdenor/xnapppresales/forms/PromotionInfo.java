/*
 * Shows the promotion plans stored on the device as a list with scheme code, qualification and,
 * when any plan carries a quota, the remaining quota, and lets the user narrow it by category
 * filter and keyword search. onCreate calls initViews, which reads the promotions cursor;
 * loadPromotions turns each row into an ItemRecord held in irFields, lets loadQuotaByPlan or
 * loadQuotaByCustomer fill its quota, adds it to the static allPromotions, then binds the list. A
 * result from FilterOrderRequestStatus runs applyFilter, which fills filteredPromotions, and
 * search text runs applySearch and matchesSearch over whichever of the two lists matches filterId.
 * Tapping or long-pressing a row opens PromotionDetailsMainV1 with that plan's keys.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.orderrequest.FilterOrderRequestStatus;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.DatabaseHelper2;
import app.data.ItemRecord;
import app.data.MessageHelper;

import java.util.ArrayList;

public class PromotionInfo extends XnappBaseActivity {
    /**
     * Promotions cursor from getPromotions; loadPromotions closes it in its finally block, so it
     * cannot be read again afterwards.
     */
    public Cursor cursor;
    /**
     * Current search query; an empty value means no search, and handleBackPress resets it to empty
     * when it collapses the search view.
     */
    public CharSequence searchText = "";

    public DatabaseHelper2 dataAccess;
    /**
     * Record being built for the current cursor row; loadQuotaByPlan and loadQuotaByCustomer write
     * into this field rather than taking a parameter, so it must be assigned before either is
     * called.
     */
    public ItemRecord irFields = null;

    /**
     * Header views for the list columns; getView changes their visibility and weights from inside
     * the adapter.
     */
    public TextView filterView, remQuotaView, schemeCodeView, qualificationView;
    public ImageView remQuotaImageView;
    public TextView itemCountView;

    public ListView listView;

    /**
     * Static, so the full promotion list belongs to the class rather than one screen;
     * loadPromotions clears it before refilling when the cursor is not null.
     */
    public static ArrayList<ItemRecord> allPromotions = new ArrayList<ItemRecord>();
    /**
     * Rows matching the chosen category; replaced with a new list on each applyFilter call and
     * still null before the first one.
     */
    public static ArrayList<ItemRecord> filteredPromotions;
    public int resultCount = 0;
    /**
     * Chosen category id: 0 shows everything, 1 to 3 match the categories built in
     * loadFilterCategories, and onActivityResult stores -1 when the result carries no id.
     */
    public int filterId = 0;
    public ArrayList<DbCategoryBase> filterCategories;

    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        public TextView schemeDescView;
        public TextView qualificationView;
        public TextView schemeCodeView;
        public TextView remQuotaView;
        public ImageView remQuotaImageView;
        public LinearLayout rowLayout;
    }

    /**
     * Adapter over a list of promotion records; bindAdapter creates a fresh one on each filter,
     * search or load.
     */
    public class PromoInfoListViewAdapter extends BaseAdapter {
        public ArrayList<ItemRecord> items = new ArrayList<>();

        /**
         * The context argument is not used; the adapter inflates through the enclosing activity's
         * getSystemService.
         */
        public PromoInfoListViewAdapter(Context context, ArrayList<ItemRecord> lst) {

            try {
                // Keeps the caller's list itself, not a copy, so changes later made to that list
                // show up in getCount and getView.
                items = lst;
            } catch (Exception ex) {
                ErrorLogger.log("PromoInfoListViewAdapter", ex, PromoInfoListViewAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds or reuses a row, fills its texts from the record at position, and also toggles
         * the header's quota column, so binding any row can change the header.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {

                ViewHolder holder;

                // A null view means no row is available for reuse, so a new one is inflated and
                // its children cached in a ViewHolder.
                if (view == null) {
                    holder = new ViewHolder();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so the row's own root layout parameters are not
                    // applied from the ListView.
                    view = inflater.inflate(R.layout.promotion_info_main, null);

                    holder.schemeDescView = view.findViewById(R.id.tvSchemeDesc);
                    holder.qualificationView = view.findViewById(R.id.tvQualification);
                    holder.schemeCodeView = view.findViewById(R.id.tvSchemeCode);
                    holder.remQuotaView = view.findViewById(R.id.tvRemQuota);
                    holder.remQuotaImageView = view.findViewById(R.id.imageViewRemQuotaMain);
                    holder.rowLayout = view.findViewById(R.id.lstRowPromotionMain);

                    view.setTag(holder);

                } else {
                    holder = (ViewHolder) view.getTag();
                }

                if (holder != null) {
                    double dblPromoQuota, dblPromoAchieved, dblRemQuota;
                    boolean hasQuota = false;
                    dblPromoQuota = items.get(position).getPromotionQuota();
                    dblPromoAchieved = items.get(position).getPromotionAchieved();
                    dblRemQuota = dblPromoQuota - dblPromoAchieved;
                    // Difference is clamped to zero only for a real positive quota; for example
                    // quota 10 and achieved 12 gives -2 and shows 0, while quota -1 (no quota
                    // rows) with achieved 0 stays -1.
                    if (dblPromoQuota > 0 && dblRemQuota < 0) {
                        dblRemQuota = 0;
                    }

                    // Scans the whole list on each row bind: one item with a positive quota or the
                    // -1 marker is enough to turn on the quota column for every row.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getPromotionQuota() > 0 || items.get(i).getPromotionQuota() == -1) {
                            hasQuota = true;
                            break;
                        }
                    }

                    String promoPlan = String.valueOf(items.get(position).getPromotionDescription());
                    holder.schemeDescView.setText(promoPlan);

                    String qualification = String.valueOf(items.get(position).getQualification());
                    holder.qualificationView.setText(qualification);

                    // Scheme code and qualification take weight 4 each and remaining quota weight
                    // 3, set identically on the header and the row so the columns line up.
                    if (hasQuota) {
                        // show the remaining quota column in the header and in the row
                        remQuotaView.setVisibility(View.VISIBLE);
                        schemeCodeView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f));
                        qualificationView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f));
                        remQuotaView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
                        holder.remQuotaView.setVisibility(View.VISIBLE);
                        holder.schemeCodeView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f));
                        holder.qualificationView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f));
                        holder.remQuotaView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
                        holder.remQuotaImageView.setVisibility(View.VISIBLE);
                        remQuotaImageView.setVisibility(View.VISIBLE);

                        // A remaining value of exactly -1, as from the no-quota marker above, is
                        // shown blank instead of as a number.
                        String remainingQuotaText = dblRemQuota == -1 ? "" : AppUtils.formatNumber(dblRemQuota);

                        holder.remQuotaView.setText(remainingQuotaText);
                    }

                    // The quota code wins when present and non-empty; otherwise the plain
                    // promotion code is shown.
                    if (items.get(position).getPromotionQuotaCode() != null && items.get(position).getPromotionQuotaCode().length() > 0) {

                        String schemeCode = String.valueOf(items.get(position).getPromotionQuotaCode());
                        holder.schemeCodeView.setText(schemeCode);
                    } else {
                        String schemeCode = String.valueOf(items.get(position).getPromotionCode());
                        holder.schemeCodeView.setText(schemeCode);
                    }

                    // Listeners are set again on each bind, so a recycled row always opens the
                    // record now at its position.
                    holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            openPromoDetails(items.get(position).getPromotionPlanNumber(),
                                    items.get(position).getPromotionQuotaCode(),
                                    items.get(position).getAllowPromotionQuota(),
                                    items.get(position).getPromotionTypeCode(),
                                    items.get(position).getQualificationGroup(),
                                    items.get(position).getAllowCapQuota());
                        }
                    });
                    holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            openPromoDetails(items.get(position).getPromotionPlanNumber(),
                                    items.get(position).getPromotionQuotaCode(),
                                    items.get(position).getAllowPromotionQuota(),
                                    items.get(position).getPromotionTypeCode(),
                                    items.get(position).getQualificationGroup(),
                                    items.get(position).getAllowCapQuota());
                            // Returning true consumes the long press, so it does not also fire the
                            // click listener.
                            return true;
                        }
                    });
                }

            } catch (Exception ex) {
                ErrorLogger.log("getView", ex, PromoInfoListViewAdapter.class.getSimpleName());
            }
            return view;
        }
    }

    /**
     * Setup order matters: initViews creates filterCategories, which loadFilterCategories then
     * clears and fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaves before inflating anything when AppUtils reports that this activity should not
        // continue.
        if (AppUtils.shouldFinishActivity(this)) {
            finish();
            return;
        }

        setContentView(R.layout.promotion_info);
        setupHeader(true, false, true, true, true, new int[0], new int[]{102}, getString(R.string.TitleText_PromotionInfo));

        initViews();
        loadFilterCategories();
    }

    @Override
    public void onDestroy() {
        AppUtils.logActivityEvent(this, "PromotionInfo - onDestroy");
        super.onDestroy();
    }

    /**
     * A first Back press (repeat count 0) goes through handleBackPress; every other key returns
     * false and is reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collapses an open search view before closing so the toolbar is not left expanded, then
     * finishes and notifies AppUtils.
     */
    public final void handleBackPress() {
        try {
            Toolbar toolbarHeader = findViewById(R.id.toolbar_header);

            if (toolbarHeader != null && toolbarHeader.hasExpandedActionView()) {
                toolbarHeader.collapseActionView();
                searchText = "";
            }
            finish();
            AppUtils.onActivityClosed(this);
        } catch (Exception ex) {
            ErrorLogger.log("setBackView", ex, getClass().getSimpleName());
        }
    }

    /**
     * Search runs on the full list when no category is chosen and on the filtered list otherwise,
     * so a query narrows within the current filter.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        searchText = query;
        applySearch(filterId == 0 ? allPromotions : filteredPromotions);
        AppUtils.handleSearchText(this, query);
    }

    @Override
    public void onCancel() {
        finish();
    }

    /**
     * Builds the four filter choices sent to the filter screen; their ids 0 to 3 are the values
     * onActivityResult and applyFilter switch on.
     */
    public final void loadFilterCategories() {
        try {
            // Throws if filterCategories was never created by initViews; the catch below only logs
            // it and the list stays empty.
            filterCategories.clear();
            DbCategoryBase category = new DbCategoryBase();
            category.setCategoryNumber("0");
            category.setCategoryId(0);
            category.setCategoryDescription(getString(R.string.Msg_All));
            filterCategories.add(category);

            category = new DbCategoryBase();
            category.setCategoryNumber("1");
            category.setCategoryId(1);
            category.setCategoryDescription(getString(R.string.Filter_LblText_LP));
            filterCategories.add(category);

            category = new DbCategoryBase();
            category.setCategoryNumber("2");
            category.setCategoryId(2);
            category.setCategoryDescription(getString(R.string.Filter_LblText_DT));
            filterCategories.add(category);

            category = new DbCategoryBase();
            category.setCategoryNumber("3");
            category.setCategoryId(3);
            category.setCategoryDescription(getString(R.string.Filter_LblText_ONI));
            filterCategories.add(category);
        } catch (Exception ex) {
            ErrorLogger.log("loadAdvanceSpinner", ex, getClass().getSimpleName());
        }
    }

    /**
     * Finds the views, reads the promotions for the launching intent and shows the total count.
     */
    public final void initViews() {
        try {

            dataAccess = new DatabaseHelper2(this);
            listView = findViewById(R.id.listView_PromotionInfo);
            filterView = findViewById(R.id.tvFilter);
            remQuotaView = findViewById(R.id.lstTitleRemQuota);
            schemeCodeView = findViewById(R.id.lstTitleTextSchemeCode);
            qualificationView = findViewById(R.id.lstTitleTextQualification);

            remQuotaImageView = findViewById(R.id.imageViewRemQuota);

            // The quota header column starts hidden; getView reveals it once a bound row finds any
            // quota in the list.
            remQuotaView.setVisibility(View.GONE);
            remQuotaImageView.setVisibility(View.GONE);
            filterCategories = new ArrayList<>();

            // Both extras default to 0 when absent; CUSTOMERPROMOTION is read again in
            // loadPromotions for the remaining quota lookup.
            int fromServingPromo = getIntent().getIntExtra("CUSTOMERPROMOTION", 0);
            int customerSegmentId = getIntent().getIntExtra("CUSTOMER_SEGMENT_ID", 0);

            cursor = dataAccess.getPromotions(fromServingPromo, customerSegmentId);
            // Fills allPromotions and binds the list before resultCount is read on the next line,
            // so the count reflects the loaded rows.
            loadPromotions();

            resultCount = allPromotions.size();
            itemCountView = findViewById(R.id.ItemCount);

            if (itemCountView != null) {
                itemCountView.setText(String.valueOf(resultCount));
            }

        } catch (Exception ex) {
            ErrorLogger.log("initialize", ex, getClass().getSimpleName());
        }
    }

    /**
     * Opens the filter screen with no preselected row (-1).
     */
    public void onBtnFilter(View view) {
        openFilterOrderRequest(-1);
    }

    /**
     * Sends the categories under KEY_CATEGORY_LIST with suffix "1", matching the filter level of 1
     * passed below, plus the first category's number "0" as the only category column.
     */
    public final void openFilterOrderRequest(int selectedPosition) {
        try {
            ArrayList<String> categoryColumns = new ArrayList<>();
            categoryColumns.add(filterCategories.get(0).getCategoryNumber());
            Intent intent = new Intent(PromotionInfo.this, FilterOrderRequestStatus.class);
            Bundle activityParams = new Bundle();
            activityParams.putParcelableArrayList(FilterOrderRequestStatus.KEY_CATEGORY_LIST + "1", filterCategories);
            intent.putExtra(FilterOrderRequestStatus.KEY_BUNDLE, activityParams);
            intent.putExtra(FilterOrderRequestStatus.KEY_FILTER_MODE, AppSettings.getFilterMode());
            intent.putExtra(FilterOrderRequestStatus.KEY_FILTER_LEVEL, 1);
            intent.putExtra(FilterOrderRequestStatus.KEY_CALLER, "PROMOTIONINFO");
            intent.putExtra(FilterOrderRequestStatus.KEY_SELECTED_POSITION, selectedPosition);
            intent.putStringArrayListExtra(FilterOrderRequestStatus.KEY_CATEGORY_COLUMNS, categoryColumns);
            // Request code 10 is the one onActivityResult checks before reading the chosen id.
            startActivityForResult(intent, 10);
        } catch (Exception ex) {
            ErrorLogger.log("btnCollapseExpandInfo", ex, getClass().getSimpleName());
        }
    }

    /**
     * Handles only request 10 with RESULT_OK; any other id, including the -1 default, leaves the
     * label and list unchanged but still stores the id in filterId.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                filterId = data.getIntExtra(FilterOrderRequestStatus.KEY_SELECTED_ID, -1);
                switch (filterId) {
                    case 0:
                        filterView.setText(getString(R.string.Msg_All));
                        // Each case filters from allPromotions, not from the current search
                        // result, so the rebound list ignores searchText until the query changes
                        // again.
                        applyFilter(allPromotions, 0);
                        break;
                    case 1:
                        filterView.setText(getString(R.string.Filter_LblText_LP));
                        applyFilter(allPromotions, 1);
                        break;
                    case 2:
                        filterView.setText(getString(R.string.Filter_LblText_DT));
                        applyFilter(allPromotions, 2);
                        break;
                    case 3:
                        filterView.setText(getString(R.string.Filter_LblText_ONI));
                        applyFilter(allPromotions, 3);
                        break;
                }
            }
        }
    }

    /**
     * Filters by category name against the same label string the filter screen shows, then rebinds
     * and updates the count; a null list does nothing.
     */
    public final void applyFilter(ArrayList<ItemRecord> lst, int filterId) {
        try {
            // A fresh list each call, so results from an earlier filter are dropped; for id 0 it
            // stays empty because the full list is bound directly.
            filteredPromotions = new ArrayList<ItemRecord>();

            if (lst != null) {
                if (filterId == 0) {
                    bindAdapter(lst);
                    resultCount = lst.size();
                } else if (filterId == 1) {
                    filteredPromotions.clear();
                    for (int i = 0; i < lst.size(); i++) {
                        ItemRecord item = lst.get(i);
                        // Match is case-insensitive and skips records with no category name; for
                        // example with filter 2, only records whose category equals the
                        // Filter_LblText_DT text are kept.
                        if (item.getCategoryName() != null && item.getCategoryName().toUpperCase().equalsIgnoreCase(getString(R.string.Filter_LblText_LP))) {
                            filteredPromotions.add(item);
                        }
                    }
                    resultCount = filteredPromotions.size();
                    bindAdapter(filteredPromotions);
                } else if (filterId == 2) {
                    filteredPromotions.clear();
                    for (int i = 0; i < lst.size(); i++) {
                        ItemRecord item = lst.get(i);
                        if (item.getCategoryName() != null && item.getCategoryName().toUpperCase().equalsIgnoreCase(getString(R.string.Filter_LblText_DT))) {
                            filteredPromotions.add(item);
                        }
                    }
                    resultCount = filteredPromotions.size();
                    bindAdapter(filteredPromotions);
                } else if (filterId == 3) {
                    filteredPromotions.clear();
                    for (int i = 0; i < lst.size(); i++) {
                        ItemRecord item = lst.get(i);
                        if (item.getCategoryName() != null && item.getCategoryName().toUpperCase().equalsIgnoreCase(getString(R.string.Filter_LblText_ONI))) {
                            filteredPromotions.add(item);
                        }
                    }
                    resultCount = filteredPromotions.size();
                    bindAdapter(filteredPromotions);
                }
                itemCountView.setText(String.valueOf(resultCount));
            }
        } catch (Exception ex) {
            ErrorLogger.log("filteredData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Reads every cursor row into a record, loads its quota when the row calls for one, keeps it
     * if it passes the item check, and always closes the cursor and binds whatever was collected.
     */
    public final void loadPromotions() {
        if (cursor != null) {
            allPromotions.clear();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // A new record per row is needed because the list keeps references;
                        // reusing one would make every entry the last row.
                        irFields = new ItemRecord();
                        irFields.setPromotionPlanNumber(cursor.getInt(cursor.getColumnIndex("PromotionPlanNumber")));
                        irFields.setPromotionDescription(cursor.getString(cursor.getColumnIndex("PromotionDescription")));
                        irFields.setConditionType(cursor.getString(cursor.getColumnIndex("ConditionType")));
                        irFields.setPromotionType(cursor.getString(cursor.getColumnIndex("PromotionType")));
                        irFields.setPromotionTypeCode(cursor.getInt(cursor.getColumnIndex("PromotionTypeCode")));
                        irFields.setRangeBasis(cursor.getInt(cursor.getColumnIndex("RangeBasis")));
                        irFields.setQualification(cursor.getString(cursor.getColumnIndex("Qualification")));
                        irFields.setQualificationGroup(cursor.getInt(cursor.getColumnIndex("QualificationGroup")));
                        irFields.setAssignmentGroup(cursor.getInt(cursor.getColumnIndex("AssignmentGroup")));
                        irFields.setPromotionCode(cursor.getString(cursor.getColumnIndex("PromotionCode")));
                        // These columns may be missing from the cursor; a failure here is printed
                        // and the row continues with the fields set so far.
                        try {
                            irFields.setPromotionQuotaCode(cursor.getString(cursor.getColumnIndex("PromotionQuotaCode")));
                            irFields.setAllowPromotionQuota(cursor.getInt(cursor.getColumnIndex("AllowPromotionQuota")));
                            irFields.setDisplayType(cursor.getInt(cursor.getColumnIndex("DisplayType")));
                            irFields.setMinimumSku(cursor.getInt(cursor.getColumnIndex("MinimumSKU")));
                            irFields.setPromotionMechanics(cursor.getString(cursor.getColumnIndex("PromotionMechanics")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // A failure reading these columns falls to the outer catch. That skips the
                        // remaining rows.
                        irFields.setAllowCapQuota(cursor.getInt(cursor.getColumnIndex("AllowCapQuota")));
                        irFields.setAllowLocationQuota(cursor.getInt(cursor.getColumnIndex("AllowLocationQuota")));

                        // AllowPromotionQuota values 2 and 3 mark the promotion as a display type
                        // for the quota rule below.
                        boolean isDisplay = irFields.getAllowPromotionQuota() == 2 || irFields.getAllowPromotionQuota() == 3;

                        double dRemQuota = MessageHelper.getRemainingQuota(this, irFields.getPromotionPlanNumber(), getIntent().getIntExtra("CUSTOMERPROMOTION", 0), irFields.getPromotionQuotaCode());

                        // Plan-level quota applies when location quota is on and either quota mode
                        // is 0, or mode is 1 and the row is not a display type or has a remaining
                        // quota of -1; for example location 1, mode 1, AllowPromotionQuota 2 and
                        // remaining 5 fails this test and drops to the customer branch.
                        if (irFields.getAllowLocationQuota() == 1 && (AppSettings.getQuotaMode() == 0 || (AppSettings.getQuotaMode() == 1 && (!isDisplay || (isDisplay && dRemQuota == -1))))) {
                            loadQuotaByPlan(irFields.getPromotionPlanNumber(), irFields.getPromotionQuotaCode(), irFields.getAssignmentGroup());
                            if (CategoryQueries.hasPromotionItems(this, irFields.getPromotionPlanNumber(), irFields.getPromotionQuota(), irFields.getPromotionAchieved(), irFields.getPromotionQuotaCode())) {
                                allPromotions.add(irFields);
                            }
                        } else if (irFields.getAllowPromotionQuota() != 0) {
                            loadQuotaByCustomer(irFields.getPromotionPlanNumber(), irFields.getPromotionQuotaCode(), irFields.getAssignmentGroup());
                            if (CategoryQueries.hasPromotionItems(this, irFields.getPromotionPlanNumber(), irFields.getPromotionQuota(), irFields.getPromotionAchieved(), irFields.getPromotionQuotaCode())) {
                                allPromotions.add(irFields);
                            }
                        } else {
                            // Promotions without quota are always kept, with no item check.
                            allPromotions.add(irFields);
                        }
                    } while (cursor.moveToNext());
                }

            } catch (Exception ex) {
                ErrorLogger.log("loadListView", ex, getClass().getSimpleName());
            } finally {
                // Runs even after an exception, so the list shows the rows read before the
                // failure.
                cursor.close();
                bindAdapter(allPromotions);
            }
        }
    }

    /**
     * Sets quota and achieved on irFields from the plan quota rows, then looks up its quota detail
     * text; errors are printed and not passed on.
     */
    public final void loadQuotaByPlan(int promotionPlanNumber, String promotionCode, int promotionAssignmentGroup) {
        Cursor quotaCursor = dataAccess.getPlanQuota(promotionPlanNumber, promotionCode, promotionAssignmentGroup);
        try {
            if (quotaCursor != null) {
                if (quotaCursor.moveToFirst()) {
                    // Every row overwrites the previous values, so with several rows the last
                    // one's quota and achieved remain.
                    do {
                        irFields.setPromotionQuota(quotaCursor.getDouble(quotaCursor.getColumnIndex("PromotionQuota")));
                        irFields.setPromotionAchieved(quotaCursor.getDouble(quotaCursor.getColumnIndex("PromotionAchieved")));
                    } while (quotaCursor.moveToNext());
                }
                // No rows marks the quota as -1, the value getView and the hasQuota scan treat as
                // quota present with no number to show.
                if (quotaCursor.getCount() == 0) {
                    irFields.setPromotionQuota(-1);
                }
                quotaCursor.close();
            } else {
                irFields.setPromotionQuota(-1);
            }

            // Uses the quota key held on irFields, so the detail lookup depends on what the quota
            // step left in the record.
            Cursor detailCursor = dataAccess.getQuotaDetails(irFields.getQuotaKey(), false);
            if (detailCursor != null) {
                if (detailCursor.moveToFirst()) {
                    // Takes the seventh column (index 6) of the first detail row only.
                    irFields.setQuotaDetail(detailCursor.getString(6));
                }
                detailCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as loadQuotaByPlan but reads the customer quota rows; with several rows the last
     * one's values remain, and none marks the quota -1.
     */
    public final void loadQuotaByCustomer(int promotionPlanNumber, String promotionCode, int promotionAssignmentGroup) {
        Cursor quotaCursor = dataAccess.getCustomerQuota(promotionPlanNumber, promotionCode, promotionAssignmentGroup);
        try {
            if (quotaCursor != null) {
                if (quotaCursor.moveToFirst()) {
                    do {
                        irFields.setPromotionQuota(quotaCursor.getDouble(quotaCursor.getColumnIndex("PromotionQuota")));
                        irFields.setPromotionAchieved(quotaCursor.getDouble(quotaCursor.getColumnIndex("PromotionAchieved")));
                    } while (quotaCursor.moveToNext());
                }
                if (quotaCursor.getCount() == 0) {
                    irFields.setPromotionQuota(-1);
                }
                quotaCursor.close();
            } else {
                irFields.setPromotionQuota(-1);
            }

            Cursor detailCursor = dataAccess.getQuotaDetails(irFields.getQuotaKey(), false);
            if (detailCursor != null) {
                if (detailCursor.moveToFirst()) {
                    irFields.setQuotaDetail(detailCursor.getString(6));
                }
                detailCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the whole list when searchText is empty, otherwise only the records matchesSearch
     * accepts, and updates the count either way; a null list changes nothing.
     */
    public final void applySearch(ArrayList<ItemRecord> lst) {
        try {
            if (lst != null) {
                // if no search.. reload the existing..
                if (searchText.equals("")) {
                    bindAdapter(lst);
                    resultCount = lst.size();
                    if (itemCountView != null) {
                        itemCountView.setText(String.valueOf(resultCount));
                    }
                } else {
                    // Results go into a new list, so the list passed in, possibly allPromotions,
                    // is left unchanged.
                    ArrayList<ItemRecord> resLst = new ArrayList<>();

                    try {
                        for (int i = 0; i < lst.size(); i++) {
                            ItemRecord item = lst.get(i);
                            if (matchesSearch(item)) {
                                resLst.add(item);
                            }
                        }

                        // update adapter..
                        bindAdapter(resLst);
                        resultCount = resLst.size();
                        if (itemCountView != null) {
                            itemCountView.setText(String.valueOf(resultCount));
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log("searchText", ex, getClass().getSimpleName());
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log("searchText", ex, getClass().getSimpleName());
        }
    }

    /**
     * Opens the detail screen for one plan; the customer id is fixed at 0 and the current filterId
     * is passed along.
     */
    public void openPromoDetails(int planNumber, String quotaCode, int allowQuota, int promoTypeCode, int promoQualification, int allowCapQuota) {
        try {
            Intent intent = new Intent(this, PromotionDetailsMainV1.class);
            intent.putExtra("PromoPlanNumber", planNumber);
            intent.putExtra("QuotaCode", quotaCode);
            intent.putExtra("AllowQuota", allowQuota);
            intent.putExtra("PromoTypeCode", promoTypeCode);
            intent.putExtra("PromoQualification", promoQualification);
            intent.putExtra("CallingClass", "PromotionInfo");
            intent.putExtra("CustomerID", 0);
            intent.putExtra("FilterID", filterId);
            intent.putExtra("AllowCapQuota", allowCapQuota);
            startActivity(intent);
        } catch (Exception ex) {
            ErrorLogger.log("btnPromoDetails", ex, getClass().getSimpleName());
        }
    }

    /**
     * A new adapter per call resets the ListView to the top of the given list and shares that
     * list's reference.
     */
    public final void bindAdapter(ArrayList<ItemRecord> lst) {
        PromoInfoListViewAdapter adapter = new PromoInfoListViewAdapter(this, lst);
        listView.setAdapter(adapter);
    }

    // every space-separated word must occur in the description or the code
    public final boolean matchesSearch(ItemRecord item) {
        // Stays false only when a word fails or an exception occurs before any word matched.
        boolean foundMatch = false;
        try {
            // Splits on single spaces, so a doubled or leading space yields an empty word that
            // every text contains; for example "cash 10" gives CASH and 10, which match a
            // description "Cash Discount" with code "P10".
            String[] searchValues = String.valueOf(searchText).contains(" ") ? String.valueOf(searchText).split(" ") : new String[]{String.valueOf(searchText)};

            // Stops at the first word found in neither field, so all words must match, in any
            // order and either field.
            for (String findMatch : searchValues) {
                if (item.getPromotionDescription().toUpperCase().contains(findMatch.toUpperCase()) || item.getPromotionCode().toUpperCase().contains(findMatch.toUpperCase())) {
                    foundMatch = true;
                } else {
                    foundMatch = false;
                    break;
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log("wildCardFilter", ex, getClass().getSimpleName());
            // A null description or code throws here; the result is whatever foundMatch held when
            // it failed.
            return foundMatch;
        }
        return foundMatch;
    }
}
