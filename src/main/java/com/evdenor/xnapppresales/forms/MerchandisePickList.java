/*
 * Shows a customer's merchandise pick list, either as category rows at brand or line level or as
 * item rows, and lets the user mark each row done, flag it for reorder, filter the rows, and save
 * both lists before moving on to replenishment. onCreate loads both row lists from
 * PickListRepository into string maps keyed by columnKeys. PickListAdapter binds whichever list is
 * current and writes status and reorder changes straight into those shared maps. The level field
 * decides which list and which filter method apply, and toolbar items 125 and 126 switch it and
 * reset the filters. Filter choices come back from FilterHierarchy under request code 2 as
 * category1Code, category2Code and status (a merchandising location ID), after which filterItems
 * or filterCategories sets a new adapter and saveAndNavigate later writes both lists and opens
 * MerchandiseReplenish.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.EditTextBackEvent;
import com.evdenor.xnapppresales.common.HierarchyLevel;
import com.evdenor.xnapppresales.common.ProductLevel;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.LocationDao;
import app.data.PickListRepository;
import app.data.RouteInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchandisePickList extends XnappBaseActivity {
    /**
     * Item-level rows built by loadItemData, one map per cursor row with all twelve columnKeys
     * filled. Filtered lists and adapters hold these same map objects, so edits made in any view
     * land here, and saveAndNavigate passes this list with the false flag.
     */
    public ArrayList<HashMap<String, String>> itemRows;
    /**
     * Brand- or line-level rows built by loadCategoryData. Only keys 0 to 5 are filled, so looking
     * up keys 6 to 11 on these maps gives null. saveAndNavigate passes this list with the true
     * flag.
     */
    public ArrayList<HashMap<String, String>> categoryRows;
    /**
     * Map keys shared by every row and addressed by index throughout: 0 code, 1 shown name, 2 pick
     * quantity, 3 done status "0" or "1", 4 reorder flag "0" or "1", 5 merchandising location ID,
     * 6 and 7 category codes, 8 and 9 hierarchy IDs, 10 ItemDescriptionA, 11 hierarchy code.
     * Reordering the array changes what every reader and writer below touches.
     */
    public static String[] columnKeys = new String[]{
            "Cat/item code",
            "Items",
            "Qty",
            "Status",
            "IsReordered",
            "MerchLocationID",
            "CategoryCode1",
            "CategoryCode2",
            "HierarchyID1",
            "HierarchyID2",
            "ItemDescriptionA",
            "HierarchyCode"
    };

    public ListView listView;
    public TextView category1TextView, category2TextView, txtStatus;
    /**
     * Which rows are on screen. Brand or Line means categoryRows and filterCategories, and Item
     * means itemRows and filterItems. initToggleLevel sets it first, and setItemHeader and
     * setBrandHeader switch it.
     */
    public HierarchyLevel level;
    /**
     * Category depth for this route, set by initToggleLevel: Brand when RouteInfo.getToggleLevel()
     * is 0, otherwise Line. It picks productLevelIndex in loadCategoryData and the level that
     * setBrandHeader restores.
     */
    public ProductLevel toggleLevel;

    /**
     * Choice lists handed to FilterHierarchy. Each list built here starts with an "All" entry
     * whose number and description are both the Msg_All string, and the labels read index 0 for
     * that reason.
     */
    public ArrayList<DbCategoryBase> category1List;
    public ArrayList<DbCategoryBase> category2List;
    /**
     * Filled by loadMerchLocations with "All" and then one entry per merchandising location
     * (number MerchLocationID, description MerchLocationName), so the status value chosen from it
     * is matched against row key 5.
     */
    public ArrayList<DbCategoryBase> statusList;
    /**
     * Current filter selections, where "0" means no filter. FilterHierarchy may also return the
     * Msg_All string, which filterItems and filterCategories treat the same as "0".
     */
    public String category1Code = "0";
    public String category2Code = "0";
    public String status = "0";
    /**
     * Current search text, where the empty string means no text filter. It is tested with
     * equals(""), so it counts as empty only while it holds a String.
     */
    public CharSequence filterText = "";

    @Override
    public void onSearchTextChanged(String text) {
        // The new text is stored first and then combined with the chosen categories and location
        // by whichever filter matches the current level.
        filterText = text;
        if (level == HierarchyLevel.Brand || level == HierarchyLevel.Line) {
            filterCategories();
        } else if (level == HierarchyLevel.Item) {
            filterItems();
        }
    }

    @Override
    public void onNavigateBack() {
        // Closes the screen without calling PickListRepository, so changes in the row maps are not
        // written on this path.
        finish();
    }

    @Override
    public void onNextClicked() {
        // Same save-then-navigate path as the done toolbar item.
        saveAndNavigate();
    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        // Id 1 is the filter item added by onCreateToolbarMenu, and 125 and 126 are the footer
        // switches that setBrandHeader and setItemHeader show and hide. Any other id returns false
        // and is left unhandled here.
        int itemId = item.getItemId();
        if (itemId == 1) {
            openFilter();
        } else if (itemId == R.id.item_done) {
            saveAndNavigate();
        } else if (itemId == 125) {
            resetToBrands();
        } else if (itemId == 126) {
            resetToItems();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onCreateToolbarMenu(Menu menu) {
        // Clearing first means repeated calls leave a single filter item with id 1, which
        // onToolbarItemSelected maps to openFilter.
        menu.clear();
        menu.add(1, 1, 1, R.string.TitleText_Filter);
        menu.findItem(1).setIcon(R.drawable.menu_icon_filter);
    }

    /**
     * Binds one row map per list entry. The constructor keeps the given list by reference, so the
     * click and check listeners write into the maps that itemRows or categoryRows also hold.
     */
    public class PickListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        public PickListAdapter(ArrayList<HashMap<String, String>> rows) {
            this.rows = rows;
            inflater = LayoutInflater.from(MerchandisePickList.this);
        }

        @Override
        public int getCount() {
            // A null rows list throws inside the try and yields 0, so the list view shows nothing
            // instead of failing.
            try {
                return rows.size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Rows are reached through the adapter's own list, so getItem gives null and getItemId
            // gives 0 for every position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder stored in convertView's tag when a view is recycled, then
            // rebinds name, quantity, status image and checkbox from the row at position. Any
            // exception, such as a null Status or IsReordered value, is logged and the view is
            // returned as far as it was bound.
            try {
                final ViewHolder viewHolder;
                // A new view looks up its four child views once and keeps them in the tag, so
                // later binds skip findViewById.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.merchandise_picklist_child, null, true);
                    viewHolder.textName = convertView.findViewById(R.id.tvItems);
                    viewHolder.textQty = convertView.findViewById(R.id.tvQty);
                    viewHolder.imgStatus = convertView.findViewById(R.id.ivStatus);
                    viewHolder.chkIcon = convertView.findViewById(R.id.ChkIcon);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                if (viewHolder != null) {
                    viewHolder.textName.setText(rows.get(position).get(columnKeys[1]));
                    viewHolder.textQty.setText(rows.get(position).get(columnKeys[2]));
                    // Status "0" shows the not-done image, and any other value shows the done
                    // image.
                    if (rows.get(position).get(columnKeys[3]).equals("0"))
                        viewHolder.imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.gi_notdone));
                    else
                        viewHolder.imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.gi_done));
                    // The old listener is removed before setChecked because a recycled checkbox
                    // still carries the listener bound to its previous position, and that listener
                    // would otherwise write this row's check state into the earlier row.
                    if (rows.get(position).get(columnKeys[4]).equals("0")) {
                        viewHolder.chkIcon.setOnCheckedChangeListener(null);
                        viewHolder.chkIcon.setChecked(false);
                    } else {
                        viewHolder.chkIcon.setOnCheckedChangeListener(null);
                        viewHolder.chkIcon.setChecked(true);
                    }
                    // A tap flips the row status between "1" and "0". The current state is read
                    // from the drawable's constant state compared with gi_done. The row map at
                    // this position in the adapter's rows is changed in place, and the same map is
                    // held by itemRows or categoryRows.
                    viewHolder.imgStatus.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (viewHolder.imgStatus.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.gi_done).getConstantState())) {
                                    // Done to not-done: key 3 of this row becomes "0", and both
                                    // level branches write the same value.
                                    viewHolder.imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.gi_notdone));
                                    HashMap<String, String> updateRows = new HashMap<>();
                                    HashMap<String, String> rowItem;
                                    if (MerchandisePickList.this.level == HierarchyLevel.Item) {
                                        rowItem = rows.get(position);
                                        rowItem.put(columnKeys[3], "0");
                                        rows.set(position, rowItem);
                                    } else {
                                        rowItem = rows.get(position);
                                        rowItem.put(columnKeys[3], "0");
                                        rows.set(position, rowItem);
                                    }
                                } else {
                                    // Not-done to done: key 3 becomes "1", which saveAndNavigate
                                    // later passes on inside the row list.
                                    viewHolder.imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.gi_done));
                                    HashMap<String, String> updateRows = new HashMap<>();
                                    HashMap<String, String> rowItem;
                                    if (MerchandisePickList.this.level == HierarchyLevel.Item) {
                                        rowItem = rows.get(position);
                                        rowItem.put(columnKeys[3], "1");
                                        rows.set(position, rowItem);
                                    } else {
                                        rowItem = rows.get(position);
                                        rowItem.put(columnKeys[3], "1");
                                        rows.set(position, rowItem);
                                    }
                                }
                            } catch (Resources.NotFoundException ex) {
                                ErrorLogger.e("getView,setOnClickListener", ex, getClass().getSimpleName());
                            }
                        }
                    });
                    // The reorder flag (key 4) is written as "1" or "0" into the row at this
                    // position in the adapter's rows.
                    viewHolder.chkIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            HashMap<String, String> updateRows;
                            // Checked stores "1" and unchecked stores "0" in key 4. The branches
                            // on level write the same value either way, so level does not change
                            // the outcome.
                            if (viewHolder.chkIcon.isChecked()) {
                                updateRows = new HashMap<>();
                                HashMap<String, String> rowItem;
                                if (MerchandisePickList.this.level != HierarchyLevel.Item) {
                                    rowItem = rows.get(position);
                                    rowItem.put(columnKeys[4], "1");
                                    rows.set(position, rowItem);
                                } else {
                                    rowItem = rows.get(position);
                                    rowItem.put(columnKeys[4], "1");
                                    rows.set(position, rowItem);
                                }
                            } else {
                                updateRows = new HashMap<>();
                                HashMap<String, String> rowItem;
                                if (MerchandisePickList.this.level != HierarchyLevel.Item) {
                                    rowItem = rows.get(position);
                                    rowItem.put(columnKeys[4], "0");
                                    rows.set(position, rowItem);
                                } else {
                                    rowItem = rows.get(position);
                                    rowItem.put(columnKeys[4], "0");
                                    rows.set(position, rowItem);
                                }
                            }
                        }
                    });
                }

            } catch (Exception ex) {
                ErrorLogger.e("getView", ex, getClass().getSimpleName());
            }
            return convertView;
        }

    }

    /**
     * Child views of one merchandise_picklist_child row, kept in the row view's tag so getView
     * looks them up only when it inflates a new view.
     */
    public class ViewHolder {
        public CheckBox chkIcon;
        public ImageView imgStatus;
        public TextView textName;
        public TextView textQty;
    }

    public void openFilter() {
        // Position -1 marks an opening from the toolbar, as opposed to 1, 2 or 3 from the three
        // filter labels.
        openFilterHierarchy(-1);
    }

    /**
     * Builds the three preselected values, publishes the lists through the static
     * FilterHierarchy.hierarchyLists, and starts FilterHierarchy with request code 2, which
     * onActivityResult handles. position is passed as EXTRA_POSITION. Any failure, such as a null
     * or empty list, is logged and no screen opens.
     */
    public final void openFilterHierarchy(int position) {
        try {
            ArrayList<String> selectedValues = new ArrayList<>();
            // A code of "0" or Msg_All is sent as the first list entry's number, the "All" entry,
            // and any other code is sent as stored. For example, category1Code "0" sends Msg_All
            // and category1Code "05" sends "05".
            selectedValues.add((category1Code.equals("0") || category1Code.equals(getString(R.string.Msg_All))) ? category1List.get(0) .getCategoryNumber() : category1Code);
            if (category2Code.equals("0") || category2Code.equals(getString(R.string.Msg_All))) {
                // category2List is null after a reset in hierarchy mode until a level-1 choice
                // rebuilds it. Here category1Code is set to the first entry's number, and in mode
                // 1 loadHierarchySpinner builds category2List from that code before its first
                // entry is read below.
                if (category2List == null)
                {
                    category1Code=category1List.get(0).getCategoryNumber();
                    if (AppSettings.getFilterMode() == 1)
                        loadHierarchySpinner();
                }
                selectedValues.add(category2List.get(0).getCategoryNumber());

            } else {
                selectedValues.add(category2Code);
            }
            selectedValues.add((status.equals("0") || status.equals(getString(R.string.Msg_All))) ? statusList.get(0).getCategoryNumber() : status);
            Intent intent = new Intent(this, FilterHierarchy.class);
            // The lists travel through this static field rather than the intent, so
            // FilterHierarchy works on the same list objects this screen holds. The order is
            // category 1, category 2, location, the same order as response types 0, 1 and 2 in
            // onActivityResult.
            FilterHierarchy.hierarchyLists = new ArrayList<>();
            FilterHierarchy.hierarchyLists.add(category1List);
            FilterHierarchy.hierarchyLists.add(category2List);
            FilterHierarchy.hierarchyLists.add(statusList);
            intent.putExtra(FilterHierarchy.EXTRA_LIST_COUNT, FilterHierarchy.hierarchyLists.size());
            intent.putExtra(FilterHierarchy.EXTRA_MODE, AppSettings.getFilterMode());
            intent.putStringArrayListExtra(FilterHierarchy.EXTRA_SELECTED, selectedValues);
            intent.putExtra(FilterHierarchy.EXTRA_POSITION, position);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            ErrorLogger.e("btnCollapseExpandInfo", e, getClass().getSimpleName());
        }

    }


    /**
     * Writes category rows with the flag true and item rows with false through PickListRepository,
     * then opens replenishment. If either save throws, the error is logged and the screen stays
     * open, so navigation happens only after both calls return.
     */
    public void saveAndNavigate() {
        try {
            PickListRepository pickListRepository = new PickListRepository(MerchandisePickList.this);
            pickListRepository.savePickList(true, categoryRows);
            pickListRepository.savePickList(false, itemRows);
            navigateToReplenish();

        } catch (Exception e) {
            ErrorLogger.e("btnNext", e, getClass().getSimpleName());
        }

    }

    /**
     * Rebuilds the visible item list from itemRows under the current text, category and location
     * filters and sets a new adapter. Returns at once when itemRows is null. Any exception is
     * logged and the adapter already on screen stays.
     */
    public final void filterItems() {
        if (itemRows == null) return;
        ArrayList<HashMap<String, String>> filterRows = new ArrayList<>();

        try {
            ArrayList<HashMap<String, String>> source = itemRows;
            String selectedCategoryCode1 = category1Code;
            String selectedCategoryCode2 = category2Code;
            String selectedStatus = status;

            // Msg_All from FilterHierarchy means no filter and is turned into "0" here. For status
            // the field itself is also reset, so later calls see "0" directly.
            if (selectedCategoryCode1.equals(getString(R.string.Msg_All)))
                selectedCategoryCode1 = "0";
            if (selectedCategoryCode2.equals(getString(R.string.Msg_All)))
                selectedCategoryCode2 = "0";
            if (selectedStatus.equals(getString(R.string.Msg_All)))
                selectedStatus = status = "0";

            boolean hasText = !filterText.equals("");
            // Each flag marks one filter as active, and the chain below picks its branch from
            // these four flags alone.
            boolean hasCategory1 = !selectedCategoryCode1.equals("0");
            boolean hasCategory2 = !selectedCategoryCode2.equals("0");
            boolean hasStatus = !selectedStatus.equals("0");

            for (int i = 0; i < source.size(); i++) {
                HashMap<String, String> row = source.get(i);
                String category1 = "";
                String category2 = "";
                String hierarchyCode = "";

                // Filter mode 0 matches categories by exact code from keys 6 and 7, and mode 1
                // matches by prefix of the hierarchy code in key 11; single quotes are stripped
                // before comparing. The unused value stays "", so an active selection can only
                // match through equals in mode 0 and through startsWith in mode 1. Example in mode
                // 1: hierarchy code "0102" matches a selected "01" by prefix.
                if (AppSettings.getFilterMode() == 0) {
                    if (row.get(columnKeys[6]) != null)
                        category1 = row.get(columnKeys[6]).replace("'", "");
                    if (row.get(columnKeys[7]) != null)
                        category2 = row.get(columnKeys[7]).replace("'", "");
                } else {
                    if (row.get(columnKeys[11]) != null)
                        hierarchyCode = row.get(columnKeys[11]).replace("'", "");
                }

                // The first combination of active filters that applies decides the match
                boolean matches;
                // No active filter gives false for every row, and the adapter choice at the end
                // then shows the full itemRows list instead.
                if (!hasText && !hasCategory1 && !hasCategory2 && !hasStatus) {
                    matches = false;
                } else if (hasText && hasCategory1 && hasCategory2 && hasStatus) {
                    // Text matches the item name, item code or ItemDescriptionA, ignoring case
                    // through toUpperCase. A null name or code throws, the catch below logs it, and
                    // the current adapter stays in place.
                    matches = (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[10]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            (category1.equals(selectedCategoryCode1) || hierarchyCode.startsWith(selectedCategoryCode1)) &&
                            (category2.equals(selectedCategoryCode2) || hierarchyCode.startsWith(selectedCategoryCode2)) &&
                            row.get(columnKeys[5]).equals(selectedStatus);
                } else if (hasText && hasCategory2 && hasCategory1) {
                    // Text with both categories. Status is off here because the case with all four
                    // active is caught by the branch above.
                    matches = (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[10]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            (category2.equals(selectedCategoryCode2) || hierarchyCode.startsWith(selectedCategoryCode2)) &&
                            (category1.equals(selectedCategoryCode1) || hierarchyCode.startsWith(selectedCategoryCode1));
                } else if (hasText && hasCategory1 && hasStatus) {
                    // Text, category 1 and location, with category 2 off.
                    matches = (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[10]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            (category1.equals(selectedCategoryCode1) || hierarchyCode.startsWith(selectedCategoryCode1)) &&
                            row.get(columnKeys[5]).equals(selectedStatus);
                } else if (hasText && hasCategory2 && hasStatus) {
                    // Text, category 2 and location, with category 1 off.
                    matches = (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[10]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            (category2.equals(selectedCategoryCode2) || hierarchyCode.startsWith(selectedCategoryCode2)) &&
                            row.get(columnKeys[5]).equals(selectedStatus);
                } else if (hasCategory1 && hasCategory2 && hasStatus) {
                    // Both categories and location, with text off.
                    matches = (category1.equals(selectedCategoryCode1) || hierarchyCode.startsWith(selectedCategoryCode1)) &&
                            (category2.equals(selectedCategoryCode2) || hierarchyCode.startsWith(selectedCategoryCode2)) &&
                            row.get(columnKeys[5]).equals(status);
                } else if (hasCategory1 && hasCategory2) {
                    // The two-filter cases follow, each reached only with the other two filters
                    // off.
                    matches = (category1.equals(selectedCategoryCode1) || hierarchyCode.startsWith(selectedCategoryCode1)) &&
                            (category2.equals(selectedCategoryCode2) || hierarchyCode.startsWith(selectedCategoryCode2));
                } else if (hasCategory1 && hasStatus) {
                    matches = (category1.equals(selectedCategoryCode1) || hierarchyCode.startsWith(selectedCategoryCode1)) &&
                            row.get(columnKeys[5]).equals(selectedStatus);
                } else if (hasCategory2 && hasStatus) {
                    matches = (category2.equals(selectedCategoryCode2) || hierarchyCode.startsWith(selectedCategoryCode2)) &&
                            row.get(columnKeys[5]).equals(selectedStatus);
                } else if (hasText && hasCategory1) {
                    matches = (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[10]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            (category1.equals(selectedCategoryCode1) || hierarchyCode.startsWith(selectedCategoryCode1));
                } else if (hasText && hasCategory2) {
                    matches = (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[10]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            (category2.equals(selectedCategoryCode2) || hierarchyCode.startsWith(selectedCategoryCode2));
                } else if (hasText && hasStatus) {
                    matches = (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[10]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            row.get(columnKeys[5]).equals(selectedStatus);
                } else {
                    // Reached only when exactly one of the four filters is active. The result is
                    // the text test (counted only when hasText) or'ed with the category and
                    // location comparisons, where the inactive selections hold "0". Example: with
                    // only location "7" active, a row whose key 5 is "7" matches through the last
                    // test.
                    matches = (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[10]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            hasText ||
                            category1.equals(selectedCategoryCode1) || hierarchyCode.startsWith(selectedCategoryCode1) ||
                            category2.equals(selectedCategoryCode2) || hierarchyCode.startsWith(selectedCategoryCode2) ||
                            row.get(columnKeys[5]).equals(selectedStatus);
                }

                if (matches) {
                    filterRows.add(row);
                }
            }

            // Any active filter shows filterRows, even when it is empty; with none active the full
            // itemRows list is shown. The test uses the normalised values, so Msg_All counts as
            // inactive.
            if (!filterText.equals("") || !selectedCategoryCode1.equals("0") || !selectedCategoryCode2.equals("0") || !selectedStatus.equals("0"))
                listView.setAdapter(new PickListAdapter(filterRows));
            else
                listView.setAdapter(new PickListAdapter(itemRows));

        } catch (Exception e) {
            ErrorLogger.e("filteredDataItem", e, getClass().getSimpleName());
        }
    }

    /**
     * Filters categoryRows by search text on name and code and by location ID in key 5. Category
     * selections are not used at this level, and category rows have no ItemDescriptionA key to
     * search.
     */
    public final void filterCategories() {
        if (categoryRows == null) return;
        ArrayList<HashMap<String, String>> filterRows = new ArrayList<>();

        try {
            ArrayList<HashMap<String, String>> source = categoryRows;
            String selectedStatus = status;

            if (selectedStatus.equals(getString(R.string.Msg_All)))
                selectedStatus = status = "0";

            for (int i = 0; i < source.size(); i++) {
                HashMap<String, String> row = source.get(i);


                // With no text and no location every row is skipped, and the full categoryRows
                // list is shown below instead.
                if (filterText.equals("") && selectedStatus.equals("0")) continue;
                if (!filterText.equals("") && selectedStatus.equals("0")) {
                    // Text only: case-insensitive substring of name or code. Example: text "ab"
                    // matches the name "Cable" because "CABLE" contains "AB".
                    if (row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase()))
                        filterRows.add(row);
                } else if (filterText.equals("") && !selectedStatus.equals("0")) {
                    // Location only: the row's MerchLocationID must equal the chosen location
                    // exactly.
                    if (row.get(columnKeys[5]).equals(status))
                        filterRows.add(row);
                } else if (!filterText.equals("") && !selectedStatus.equals("0")) {

                    // Both the text test and the location test must hold.
                    if ((row.get(columnKeys[1]).toUpperCase().contains(filterText.toString().toUpperCase()) ||
                            row.get(columnKeys[0]).toUpperCase().contains(filterText.toString().toUpperCase())) &&
                            row.get(columnKeys[5]).equals(selectedStatus))
                        filterRows.add(row);
                }
            }

            // An active filter shows filterRows even when empty; otherwise the full categoryRows
            // list is shown.
            if (!filterText.equals("") || !selectedStatus.equals("0"))
                listView.setAdapter(new PickListAdapter(filterRows));
            else
                listView.setAdapter(new PickListAdapter(categoryRows));
        } catch (Exception e) {
            ErrorLogger.e("filteredDataCategory", e, getClass().getSimpleName());

        }
    }

    /**
     * Refills itemRows from the items cursor for the current customer. itemRows must already
     * exist, which initViews ensures; a null list makes clear throw, and the error is logged. A
     * null or empty cursor leaves itemRows empty.
     */
    public final void loadItemData() {
        try {
            itemRows.clear();
            PickListRepository pickListRepository = new PickListRepository(MerchandisePickList.this);
            Cursor cursor = pickListRepository.getItemsCursor(CustomerInfo.getCurrent());
            String itemDescColumnName = "ItemDescriptionA";
            String itemDescAColumnName = "ItemDescription";
            HashMap<String, String> insertRow;
            // For English or an unset language, ItemDescription is shown and ItemDescriptionA is
            // the fallback when it is null or empty. Other languages use the reverse order. Key 10
            // always holds ItemDescriptionA, or "" when it is null, for the text search.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                itemDescColumnName = "ItemDescription";
                itemDescAColumnName = "ItemDescriptionA";
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        insertRow = new HashMap<>();
                        insertRow.put(columnKeys[0], cursor.getString(cursor.getColumnIndex("ItemNumber")));
                        // The shown name is the preferred description column when it is non-null
                        // and non-empty, and otherwise the other column.
                        if (cursor.getString(cursor.getColumnIndex(itemDescColumnName)) != null && cursor.getString(cursor.getColumnIndex(itemDescColumnName)).length() != 0)
                            insertRow.put(columnKeys[1], cursor.getString(cursor.getColumnIndex(itemDescColumnName)));
                        else
                            insertRow.put(columnKeys[1], cursor.getString(cursor.getColumnIndex(itemDescAColumnName)));
                        insertRow.put(columnKeys[2], cursor.getString(cursor.getColumnIndex("PickQty")));
                        insertRow.put(columnKeys[3], cursor.getString(cursor.getColumnIndex("Status")));
                        insertRow.put(columnKeys[4], cursor.getString(cursor.getColumnIndex("IsReordered")));
                        insertRow.put(columnKeys[5], cursor.getString(cursor.getColumnIndex("MerchLocationID")));

                        // The category code columns are picked by index. For example, with
                        // getCategory1Index() returning 3, key 6 is read from column
                        // CategoryCode3.
                        insertRow.put(columnKeys[6], cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategory1Index())));

                        insertRow.put(columnKeys[7], cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategory2Index())));
                        insertRow.put(columnKeys[8], cursor.getString(cursor.getColumnIndex("HierarchyID1")));
                        insertRow.put(columnKeys[9], cursor.getString(cursor.getColumnIndex("HierarchyID2")));
                        insertRow.put(columnKeys[10], cursor.getString(cursor.getColumnIndex("ItemDescriptionA")) != null ? cursor.getString(cursor.getColumnIndex("ItemDescriptionA")) : "");
                        insertRow.put(columnKeys[11], cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                        itemRows.add(insertRow);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.e("getPickListDataByItems", e, getClass().getSimpleName());
        }
    }

    /**
     * Refills categoryRows for the current customer at the route's category depth.
     * productLevelIndex is 1 for Brand and 2 for Line; it stays 0 only if toggleLevel is unset.
     */
    public final void loadCategoryData() {
        try {
            categoryRows.clear();
            int productLevelIndex = 0;
            if (toggleLevel == ProductLevel.Brand) productLevelIndex = 1;
            else if (toggleLevel == ProductLevel.Line) productLevelIndex = 2;
            Cursor cursor = new PickListRepository(MerchandisePickList.this).getCategoriesCursor(productLevelIndex, CustomerInfo.getCurrent());
            HashMap<String, String> insertRow;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        insertRow = new HashMap<>();
                        // Category rows carry the same first six keys as item rows (code,
                        // description, quantity, status, reorder flag, location), so
                        // PickListAdapter and filterCategories can read either list.
                        insertRow.put(columnKeys[0], cursor.getString(cursor.getColumnIndex("CategoryNumber")));
                        insertRow.put(columnKeys[1], cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                        insertRow.put(columnKeys[2], cursor.getString(cursor.getColumnIndex("PickQty")));
                        insertRow.put(columnKeys[3], cursor.getString(cursor.getColumnIndex("Status")));
                        insertRow.put(columnKeys[4], cursor.getString(cursor.getColumnIndex("IsReordered")));
                        insertRow.put(columnKeys[5], cursor.getString(cursor.getColumnIndex("MerchLocationID")));
                        categoryRows.add(insertRow);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.e("getPicklistDataByCategory", e, getClass().getSimpleName());
        }
    }

    public final void navigateToReplenish() {
        startActivity(new Intent(MerchandisePickList.this, MerchandiseReplenish.class));
        // Finishing after the new activity starts means back from replenishment does not return to
        // this screen.
        MerchandisePickList.this.finish();
    }

    public final void hideInfoHeader() {
        // Hides the linInfo block. A missing view ends up in the catch and is logged.
        try {
            ((LinearLayout) findViewById(R.id.linInfo)).setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorLogger.e("hideHeaders", e, getClass().getSimpleName());
        }
    }

    /**
     * Must run before loadCategoryData and loadItemData, which clear the lists created here, and
     * before anything sets the three filter labels.
     */
    public final void initViews() {
        listView = findViewById(R.id.lv_picklist);
        itemRows = new ArrayList<>();
        categoryRows = new ArrayList<>();
        category1TextView = findViewById(R.id.tvSpnCategory1);
        category2TextView = findViewById(R.id.tvSpnCategory2);
        txtStatus = findViewById(R.id.tvSpnStatus);
    }

    public final void loadAdvanceFilters() {
        // Errors are logged here, although loadCategoryFilter also catches and logs its own.
        try {
            // In mode 0, the category types at category1Index and category2Index are loaded, and
            // loadCategoryFilter decides which list each fills by comparing with category1Index.
            // In mode 1 only the top hierarchy
            // level is loaded into category1List. category2List is then built by
            // loadHierarchySpinner once a level-1 code is chosen.
            if (AppSettings.getFilterMode() == 0) {
                loadCategoryFilter(AppSettings.getCategory1Index(), 0);
                loadCategoryFilter(AppSettings.getCategory2Index(), 0);
            } else
                loadCategoryFilter(AppSettings.getCategory1Index(), 1);
        } catch (Exception e) {
            ErrorLogger.e("loadAdvanceFilter", e, getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds statusList on each call with "All" first and then the customer's locations in
     * cursor order. Unlike the category lists, it has no level check, so locations are listed at
     * every level.
     */
    public final void loadMerchLocations() {
        statusList = new ArrayList<>();
        DbCategoryBase category = new DbCategoryBase();
        category.setCategoryNumber(getString(R.string.Msg_All));
        category.setCategoryDescription(getString(R.string.Msg_All));
        statusList.add(category);
        LocationDao locationsDao = new LocationDao(MerchandisePickList.this);
        Cursor cursor = locationsDao.getLocationsByCustId(CustomerInfo.getCurrent());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    category = new DbCategoryBase();
                    category.setCategoryNumber(cursor.getString(cursor
                            .getColumnIndex("MerchLocationID")));
                    category.setCategoryDescription(cursor.getString(cursor
                            .getColumnIndex("MerchLocationName")));
                    statusList.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Handles only request code 2 from openFilterHierarchy with RESULT_OK. Each response
        // updates one selection by type: 0 sets category1Code, 1 sets category2Code, 2 sets
        // status. A label shows the description of the entry whose number equals the new value and
        // keeps its old text when none matches. After all responses, the filter for the current
        // level runs once.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    ArrayList<FilterHierarchy.FilterResponse> responses = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_RESPONSES);
                    for (FilterHierarchy.FilterResponse response : responses) {
                        switch (response.getType()) {
                            case 0:
                                category1Code = response.getValue();
                                for (DbCategoryBase category : category1List) {
                                    if (category.getCategoryNumber().equals(category1Code)) {
                                        category1TextView.setText(category.getCategoryDescription());
                                        break;
                                    }
                                }
                                // In hierarchy mode the second list depends on the first, so a new
                                // level-1 code rebuilds category2List before any type 1 response
                                // that follows looks it up.
                                if (AppSettings.getFilterMode() == 1)
                                    loadHierarchySpinner();
                                break;
                            case 1:
                                category2Code = response.getValue();
                                for (DbCategoryBase category : category2List) {
                                    if (category.getCategoryNumber().equals(category2Code)) {
                                        category2TextView.setText(category.getCategoryDescription());
                                        break;
                                    }
                                }
                                break;
                            case 2:
                                status = response.getValue();
                                for (DbCategoryBase category : statusList) {
                                    if (category.getCategoryNumber().equals(status)) {
                                        txtStatus.setText(category.getCategoryDescription());
                                        break;
                                    }
                                }
                                break;
                        }
                    }
                    if (level == HierarchyLevel.Brand || level == HierarchyLevel.Line) {
                        filterCategories();
                    } else if (level == HierarchyLevel.Item) {
                        filterItems();
                    }
                }
                break;
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Returns right after finish if the session has expired. The order below matters: views
        // and row lists exist before loading, level is set before the headers and category
        // loading, and the filter lists are loaded before the labels read category1List's first
        // entry.
        super.onCreate(savedInstanceState);
        if (AppUtils.isSessionExpired(this)) {
            finish();
            return;
        }
        setContentView(R.layout.merchandise_picklist);
        // Footer item ids. setBrandHeader and setItemHeader later show and hide 125 and 126.
        int[] items = new int[]{125, 126, 103, R.id.item_done};
        setupToolbar(true, true, true, true, true, items, new int[]{102}, getString(R.string.LblText_Merchandise));
        initViews();
        initToggleLevel();
        hideInfoHeader();
        setBrandHeader();
        // Category rows are loaded and shown first because initToggleLevel leaves level at Brand
        // or Line.
        loadCategoryData();
        loadItemData();
        showCategoryAdapter();
        // Level is still Brand or Line here, so loadCategoryFilter puts only the "All" entry into
        // each list.
        loadAdvanceFilters();
        loadMerchLocations();
        // All three labels start with category1List's first entry, which is the "All" description.
        category1TextView.setText(category1List.get(0).getCategoryDescription());
        category2TextView.setText(category1List.get(0).getCategoryDescription());
        txtStatus.setText(category1List.get(0).getCategoryDescription());
    }

    @Override
    public void onDestroy() {
        AppUtils.logEvent(this, "MerchandisePickList - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is consumed: it shows the title bar again, clears the search field
        // and filterText, and returns true, so this press does not close the activity. The method
        // itself does not call a filter method. Repeats, other keys and exceptions return false.
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0)) {
                findViewById(R.id.linTitle).setVisibility(View.VISIBLE);
                ((EditTextBackEvent) findViewById(R.id.etSearchText)).setText("");
                filterText = "";
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.e("onKeyDown", e, getClass().getSimpleName());
        }
        return false;
    }

    public void ontvSpnCategoryClick(View v) {
        // Handler for the three filter labels. Each label passes a position of 1, 2 or 3 as
        // EXTRA_POSITION, and any other view does nothing.
        switch (v.getId()) {
            case R.id.tvSpnCategory1:
                openFilterHierarchy(1);
                break;
            case R.id.tvSpnCategory2:
                openFilterHierarchy(2);
                break;
            case R.id.tvSpnStatus:
                openFilterHierarchy(3);
                break;
        }
    }

    /**
     * Rebuilds category2List from the hierarchy at category2Index below category1Code. "All" comes
     * first, then one entry per cursor row with number Parent_Hierarchy and the language-preferred
     * name, falling back to the other name column when empty. With category1Code "0" the list
     * holds only "All". On an exception the old category2List stays, since it is replaced only at
     * the end.
     */
    public final void loadHierarchySpinner() {
        try {
            ArrayList<DbCategoryBase> categories = new ArrayList<>();
            DbCategoryBase category = new DbCategoryBase();
            category.setCategoryNumber(getString(R.string.Msg_All));
            category.setCategoryDescription(getString(R.string.Msg_All));
            categories.add(category);
            String nameColumn = "Hierarchy_NameA";
            String altNameColumn = "Hierarchy_Name";

            // Same language rule as the item descriptions: English or an unset language prefers
            // Hierarchy_Name, and other languages prefer Hierarchy_NameA.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                nameColumn = "Hierarchy_Name";
                altNameColumn = "Hierarchy_NameA";
            }


            if (!category1Code.equals("0")) {
                Cursor cursor = CategoryQueries.getHierarchyCursor(MerchandisePickList.this, AppSettings.getCategory2Index(), category1Code);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            category = new DbCategoryBase();
                            category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                            category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(nameColumn)));
                            if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0)
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(altNameColumn)));
                            categories.add(category);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            category2List = categories;
        } catch (Exception e) {
            ErrorLogger.e("loadAdvanceSpinnerForHierarchy", e, getClass().getSimpleName());
        }
    }

    /**
     * Builds one filter list with "All" first. Mode 0 reads the category types at categoryIndex,
     * and mode 1 reads the top hierarchy level by passing a null parent. Cursor rows are added
     * only while level is Item; at Brand or Line the cursor is closed unread and the list holds
     * just "All". Any other mode gives an empty list that is not stored.
     */
    public final void loadCategoryFilter(int categoryIndex, int mode) {
        try {
            ArrayList<DbCategoryBase> categories = new ArrayList<>();
            // 0 for category types, 1 for hierarchy
            Cursor cursor = null;
            if (mode == 0)
                cursor = CategoryQueries.getCategoriesCursor(MerchandisePickList.this, categoryIndex);
            else if (mode == 1)
                cursor = CategoryQueries.getHierarchyCursor(MerchandisePickList.this, categoryIndex, null);

            if (mode == 0 || mode == 1) {
                DbCategoryBase category = new DbCategoryBase();
                category.setCategoryNumber(getString(R.string.Msg_All));
                category.setCategoryDescription(getString(R.string.Msg_All));
                categories.add(category);
            }
            if (level == HierarchyLevel.Item) {
                String nameColumn = "Hierarchy_NameA";
                String altNameColumn = "Hierarchy_Name";
                if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    nameColumn = "Hierarchy_Name";
                    altNameColumn = "Hierarchy_NameA";
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            DbCategoryBase category = new DbCategoryBase();
                            if (mode == 0) {
                                category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                            } else if (mode == 1) {
                                category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(nameColumn)));
                                if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0)
                                    category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(altNameColumn)));
                            }
                            categories.add(category);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
            // Mode 0 stores by index: category1Index fills category1List and any other index fills
            // category2List. If both settings hold the same index, both calls from
            // loadAdvanceFilters fill category1List.
            if (mode == 0) {
                if (categoryIndex == AppSettings.getCategory1Index())
                    category1List = categories;
                else
                    category2List = categories;
            } else if (mode == 1) {
                // Mode 1 stores only the level-1 list and copies the category 1 label text into
                // the category 2 label.
                if (categoryIndex == AppSettings.getCategory1Index()) {
                    category1List = categories;
                    category2TextView.setText(category1TextView.getText().toString());
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("loadCategoryAdvanceFilter", e, getClass().getSimpleName());
        }
    }

    /**
     * Switches back to category rows and clears all filters. The labels are reset from
     * category1List's first entry before the lists are nulled, because those get(0) calls need the
     * old list. loadAdvanceFilters then rebuilds the lists, at Brand or Line level with only the
     * "All" entry. An exception is logged and the later steps are skipped.
     */
    public void resetToBrands() {
        try {
            setBrandHeader();
            category1Code = category2Code = status = "0";
            category1TextView.setText(category1List.get(0).getCategoryDescription());
            category2TextView.setText(category1List.get(0).getCategoryDescription());
            txtStatus.setText(category1List.get(0).getCategoryDescription());
            category1List = null;
            category2List = null;
            showCategoryAdapter();
            loadAdvanceFilters();
        } catch (Exception e) {
            ErrorLogger.e("onBtnBrands", e, getClass().getSimpleName());
        }
    }

    /**
     * Same reset for item rows. setItemHeader runs first, so level is already Item when
     * loadAdvanceFilters runs, and loadCategoryFilter therefore reads the cursor rows. The header
     * text that setItemHeader sets is then replaced with the LblText_Items string.
     */
    public void resetToItems() {
        try {
            TextView txtHeaderText = (TextView) findViewById(R.id.txtItems);
            setItemHeader();
            category1Code = category2Code = "0";
            status = "0";
            category1TextView.setText(category1List.get(0).getCategoryDescription());
            category2TextView.setText(category1List.get(0).getCategoryDescription());
            txtStatus.setText(category1List.get(0).getCategoryDescription());
            category1List = null;
            category2List = null;
            showItemAdapter();
            txtHeaderText.setText(getText(R.string.LblText_Items));
            loadAdvanceFilters();
        } catch (Exception e) {
            ErrorLogger.e("onBtnItems", e, getClass().getSimpleName());
        }
    }

    /**
     * Maps level back from Item to Brand or Line by toggleLevel and leaves any other level
     * unchanged. It then sets the header text, shows footer item 126 and hides 125, so only the
     * switch to items is offered.
     */
    public final void setBrandHeader() {
        try {
            if (level == HierarchyLevel.Item) {
                if (toggleLevel == ProductLevel.Brand)
                    level = HierarchyLevel.Brand;
                else if (toggleLevel == ProductLevel.Line)
                    level = HierarchyLevel.Line;
            }
            TextView txtHeaderText = (TextView) findViewById(R.id.txtItems);
            if (level == HierarchyLevel.Brand)
                txtHeaderText.setText("Brand");
            else if (level == HierarchyLevel.Line)
                txtHeaderText.setText("Line");
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(126)
                    .setVisible(true);
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(125)
                    .setVisible(false);
        } catch (Exception e) {
            ErrorLogger.e("setHeaderTextForBrand", e, getClass().getSimpleName());
        }
    }

    /**
     * Reverse of setBrandHeader: level becomes Item, the header reads "Item", 125 is shown and 126
     * hidden. If findItem finds no item, setVisible throws, and the catch logs it and skips the
     * remaining steps.
     */
    public final void setItemHeader() {
        try {
            if (level == HierarchyLevel.Brand || level == HierarchyLevel.Line)
                level = HierarchyLevel.Item;
            ((TextView) findViewById(R.id.txtItems)).setText("Item");
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(126)
                    .setVisible(false);
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(125)
                    .setVisible(true);
        } catch (Exception e) {
            ErrorLogger.e("setHeaderTextForItem", e, getClass().getSimpleName());
        }
    }

    public final void showCategoryAdapter() {
        // Each call makes a fresh adapter over the full list, which drops any filtered view until
        // the next filter call.
        PickListAdapter adapter = new PickListAdapter(categoryRows);
        listView.setAdapter(adapter);
    }

    public final void showItemAdapter() {
        // Fresh adapter over all itemRows. Current filters are not applied until filterItems runs
        // again.
        PickListAdapter adapter = new PickListAdapter(itemRows);
        listView.setAdapter(adapter);
    }

    public final void initToggleLevel() {
        try {
            // If this throws, toggleLevel and level keep their previous values, which are null on
            // the first run from onCreate.
            toggleLevel = RouteInfo.getToggleLevel() == 0 ? ProductLevel.Brand : ProductLevel.Line;
            if (toggleLevel == ProductLevel.Brand)
                level = HierarchyLevel.Brand;
            else if (toggleLevel == ProductLevel.Line)
                level = HierarchyLevel.Line;
        } catch (Exception e) {
            ErrorLogger.e("setToggleLevel", e, getClass().getSimpleName());
        }
    }
}
