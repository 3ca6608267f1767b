/*
 * Lets the user set a filter value for each level of a product or customer hierarchy and returns
 * the choices to the screen that opened it. The top view shows one row per entry of the static
 * levels list, each labelled with that level's pick, and tapping a row drills into its items.
 * Levels 0 and 1, and the status level in status mode, take several picks kept in MultiFilter
 * lists; other levels take one. Each pick is stored in the selections map by level, and
 * btnReturnResponse turns that map into FilterResponse objects on the result intent. Picks at
 * level 0 rebuild level 1's list, and picks at level 1 rebuild level 0's.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppConfig;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import com.evdenor.xnappsales.ulth.R;

import app.util.AppUtils;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.NormDataSource;
import model.FilterSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Its working state lives in instance fields shared by the list click handler, the toolbar handler
 * and the adapter. The selections map is a LinkedHashMap keyed by level index, so
 * btnReturnResponse reports levels in the order their keys were first inserted.
 */
public class FilterHierarchyV3 extends Activity {

    /**
     * Extra names used with the caller: initialize reads the incoming values under these keys, and
     * btnReturnResponse writes the result list under responseDataKey.
     */
    public static String responseDataKey = "responseData", filterTypeKey = "iFilterType", screenTypeKey = "iScreenType", filterSizeKey = "filterSize",
            selectedFilterKey = "SelectedFilter", selectedIdKey = "selectedId", multiSelectedDescKey = "multiSelectedDesc", multiSelectedDescLevel1Key = "multiSelectedDescLevel1",
            multiSelectedDescLevel2Key = "multiSelectedDescLevel2";

    //UI Variables
    LinkedHashMap<Integer, FilterSelection> selections;
    /**
     * Parallel lists from the intent: entry i of selectedIds is the saved id for level i and entry
     * i of filterDescs is its label. loadSelectedIds walks both with the same index, so
     * filterDescs must be at least as long as the ids it is paired with.
     */
    ArrayList<String> selectedIds, filterDescs;
    /**
     * filteredItems is scratch space that loadAdvanceSpinner and loadParentSpinner fill and then
     * install into levels. currentItems holds the rows shown while drilled into a level. Its
     * entries are the same objects held in levels, so setActive and label changes made through it
     * also change the level lists.
     */
    ArrayList<DbCategoryBase> filteredItems, currentItems;
    /**
     * Pick lists for the status level, level 0 and level 1. Entries are matched by category number
     * ignoring case, so each entry stands for one category. The adapter highlights rows found
     * here, and the done action copies the matching list into selections.
     */
    ArrayList<MultiFilter> multiSelectedDesc, multiSelectedLevel1, multiSelectedLevel2;
    Toolbar toolbar;
    /**
     * Shows either the level rows or the items of one level; FilterAdapter.getCount chooses
     * between them from drilledIn.
     */
    ListView listView;

    // Define variables
    String normAllId = "0";

    // Filter levels and categories are supplied by the caller before the screen is opened
    public static ArrayList<ArrayList<DbCategoryBase>> levels;
    /**
     * Source pools for loadAdvanceSpinner. Screen type 0 reads productCategories and any other
     * screen type reads customerCategories, keeping only entries whose type id equals the
     * configured second level.
     */
    public static ArrayList<DbCategoryBase> productCategories, customerCategories;

    /**
     * Number of levels the caller passes in the intent. loadSelectedIds restores at most this
     * many, updateChildLevels acts only when it is at least 4, and the top-view clear writes keys
     * 4 to 6 only when it is above 4. Because it is static, the last value read is visible to
     * every instance.
     */
    public static int filterSize;
    /**
     * A filterType of 1 turns on hierarchy mode: the level 0 and level 1 lists are rebuilt from
     * each other, and level titles come from CategoryQueries. screenType 0 means products and 1
     * means customers. selectedIndex stays -1 for a full filter; any other value makes a single
     * pick at levels 2 and above return at once. drilledIn is 0 on the top view and 1 inside a
     * level, and selectedLevel is the row that was drilled into.
     */
    int filterType = 0, screenType = 0, selectedIndex = -1, selectedLevel = 0, drilledIn = 0;
    private DisplayMetrics displayMetrics;
    /**
     * Display height in pixels, read once in initialize. resizeWindow compares the measured list
     * height with it.
     */
    private int screenHeight;

    /**
     * Created in initialize after the first updateChildLevels call, so levels already has its
     * final size when the list first binds.
     */
    FilterAdapter adapter;
    /**
     * True when updateChildLevels has inserted a child list at index 3 under the picked level 2
     * item, which pushes the status list from index 3 to 4. The click handler, the adapter, the
     * done action and btnReturnResponse all use it to find which index holds the status list.
     */
    boolean childrenLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The theme is set before super.onCreate, and the no-title feature is requested before
        // setContentView, because the window only takes them into account at those points.
        setTheme(AppUtils.getThemeResId(AppConfig.theme));
        super.onCreate(savedInstanceState);

        try {
            // When AppUtils.shouldFinish reports true, the activity closes without inflating its
            // layout or reading its extras. Any exception during setup is logged and the screen
            // stays open.
            if (AppUtils.shouldFinish(this)) {
                finish();
            } else {
                setContentView(R.layout.activity_filter_v2);

                initialize();
            }
        } catch (Exception e) {
            ErrorLogger.log("onCreate", e, getClass().getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        AppUtils.trackLifecycle(this, "FilterHierarchy - onDestroy");
        super.onDestroy();
    }

    // Initialize required variables and check for passed parameters
    private void initialize() {
        try {

            // Views are looked up first because initViews attaches the toolbar listener and
            // listView receives its adapter further down.
            initViews();

            selectedIds = new ArrayList<String>();
            // The map is created before loadSelectedIds runs, because that method, and the
            // loadAdvanceSpinner call inside it, write into it.
            selections = new LinkedHashMap<Integer, FilterSelection>();

            // Check for passed parameters and assign to local variables
            Intent intent = getIntent();
            selectedIds = intent.getStringArrayListExtra(selectedIdKey);
            // Pick lists arrive as parcelable lists. Absent ones are null here and are replaced
            // with empty lists after loadSelectedIds.
            multiSelectedDesc = intent.getParcelableArrayListExtra(multiSelectedDescKey);
            multiSelectedLevel1= intent.getParcelableArrayListExtra(multiSelectedDescLevel1Key);
            multiSelectedLevel2= intent.getParcelableArrayListExtra(multiSelectedDescLevel2Key);
            // The filter type is read as a byte extra, so the caller must put it as a byte; a
            // value of another type under this key falls back to 0.
            filterType = intent.getByteExtra(filterTypeKey, (byte) 0);
            screenType = intent.getIntExtra(screenTypeKey, 0);
            filterSize = intent.getIntExtra(filterSizeKey, 0);
            filterDescs = intent.getStringArrayListExtra("com.evdenor.xnapppresales.INTENT_DATA_FILTER_DESC");
            normAllId = intent.getStringExtra("com.evdenor.xnapppresales.INTENT_DATA_NORM_ALL_ID");
            currentItems = new ArrayList<DbCategoryBase>();
            selectedIndex = intent.getIntExtra(selectedFilterKey, -1);
            // Runs only after filterType, screenType, filterSize, selectedIds and filterDescs have
            // been read, because it uses all of them to rebuild the saved picks.
            loadSelectedIds();

            // Missing pick lists become empty lists so that later size checks, adds and highlights
            // can use them. loadSelectedIds has already attached whatever lists the intent
            // supplied.
            if (multiSelectedDesc == null) {
                multiSelectedDesc = new ArrayList<>();
            }
            if (multiSelectedLevel1 == null) {
                multiSelectedLevel1 = new ArrayList<>();
            }
            if (multiSelectedLevel2 == null) {
                multiSelectedLevel2 = new ArrayList<>();
            }

            // Get device display height to adjust window size
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;

            // Before the adapter exists, the child level under the saved level 2 pick is inserted
            // or removed, so the first layout already has the right number of rows. The id saved
            // for level 2 must parse as an int for this step to complete.
            updateChildLevels(2);

            // Initialize list view with custom adapter
            adapter = new FilterAdapter();
            listView.setAdapter(adapter);

            // Sizes the window for the first set of rows; the click and toolbar handlers call it
            // again after every change.
            resizeWindow();


            // Add event to list view click
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Check if user already drilled into values
                        if (drilledIn != 0) {

                            // Set to 1 when the tapped item was already picked and has just been
                            // removed, so that it is not added back.
                            int reset = 0;

                            // The status list sits at index 3 when no child level was inserted and
                            // at index 4 when one was, which is why the level tested depends on
                            // childrenLoaded. Status multi-select applies only on the product
                            // screen with status filter mode 1.
                            if (AppSettings.getStatusFilterMode() == 1 && screenType == 0
                                    && ((!childrenLoaded && selectedLevel == 3) || (childrenLoaded && selectedLevel == 4))) {
                                // Add multi-select functionality on dropdown
                                MultiFilter filter = new MultiFilter();
                                DbCategoryBase category = currentItems.get(position);

                                // Promo products are always active
                                if (category.getCategoryNumber().equals("PromoProducts")) {
                                    filter.setActive(true);
                                } else {
                                    filter.setActive(category.isActive());
                                }
                                filter.setCategoryDescription(category.getCategoryDescription());
                                filter.setCategoryNumber(category.getCategoryNumber());
                                filter.setCategoryId(category.getCategoryId());

                                // A second tap on a picked status item removes it, marks it
                                // inactive and switches its label to the negative wording for the
                                // known status numbers; other numbers keep their label. The loop
                                // stops at the first match, so one tap removes at most one entry.
                                for (int i = 0; i < multiSelectedDesc.size(); i++) {
                                    if (multiSelectedDesc.get(i).getCategoryNumber().equalsIgnoreCase(category.getCategoryNumber())) {
                                        multiSelectedDesc.remove(i);

                                        switch (category.getCategoryNumber()) {
                                            case "OrderTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_OrderNotTaken));
                                                break;
                                            case "InvoiceTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_InvoiceNotTaken));
                                                break;
                                            case "StkTakeOrder":
                                            case "StkTake":
                                                category.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
                                                break;
                                            case "AchievedAssortment":
                                                category.setCategoryDescription(getString(R.string.LblText_AssortmentNotAchieved));
                                                break;
                                            case "PreOrderTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_PreOrderNotTaken));
                                                break;
                                            case "WarehouseStock":
                                                category.setCategoryDescription(getString(R.string.LblText_StockNotAvailable));
                                                break;
                                        }

                                        category.setActive(false);
                                        reset = 1;
                                        break;
                                    }
                                }

                                if (reset == 0) {
                                    multiSelectedDesc.add(filter);
                                }

                            } else if (selectedLevel == 0) {
                                // Add multi-select functionality on dropdown
                                MultiFilter filter = new MultiFilter();
                                DbCategoryBase category = currentItems.get(position);

                                filter.setActive(category.isActive());
                                filter.setCategoryDescription(category.getCategoryDescription());
                                filter.setCategoryNumber(category.getCategoryNumber());
                                filter.setCategoryId(category.getCategoryId());

                                for (int i = 0; i < multiSelectedLevel1.size(); i++) {
                                    if (multiSelectedLevel1.get(i).getCategoryNumber().equalsIgnoreCase(category.getCategoryNumber())) {
                                        multiSelectedLevel1.remove(i);
                                        reset = 1;
                                        category.setActive(false);
                                        break;
                                    }
                                }

                                // A new level 0 pick is stored as active even if the item was
                                // inactive. A repeat tap removes the pick and marks the item
                                // inactive instead.
                                if (reset == 0) {
                                    filter.setActive(true);
                                    multiSelectedLevel1.add(filter);
                                }

                                // Re-Load filtered second level list on first level selection
                                loadAdvanceSpinner();

                            } else if (selectedLevel == 1) {
                                // Add multi-select functionality on dropdown
                                MultiFilter filter = new MultiFilter();
                                DbCategoryBase category = currentItems.get(position);

                                filter.setActive(category.isActive());
                                filter.setCategoryDescription(category.getCategoryDescription());
                                filter.setCategoryNumber(category.getCategoryNumber());
                                filter.setCategoryId(category.getCategoryId());

                                for (int i = 0; i < multiSelectedLevel2.size(); i++) {
                                    if (multiSelectedLevel2.get(i).getCategoryNumber().equalsIgnoreCase(category.getCategoryNumber())) {
                                        multiSelectedLevel2.remove(i);
                                        reset = 1;
                                        category.setActive(false);
                                        break;
                                    }
                                }

                                // The same toggle applies at level 1. loadParentSpinner then
                                // rebuilds the level 0 list and the level 0 picks from the new
                                // level 1 picks.
                                if (reset == 0) {
                                    filter.setActive(true);
                                    multiSelectedLevel2.add(filter);
                                }

                                // Re-Load filtered parent spinner for hierarchy on second level selection
                                loadParentSpinner();

                            } else {

                                DbCategoryBase category;

                                // The tap position counts rows of currentItems, which leaves out
                                // the ALL and Selected entries, so the item is looked up again by
                                // category number in the full level list. For example, if level 2
                                // holds [ALL, A, B] and currentItems holds [A, B], tapping B gives
                                // position 1; the loop finds B at index 2 and position becomes 2.
                                ArrayList<DbCategoryBase> tempCategories = levels.get(selectedLevel);
                                category = tempCategories.get(position);

                                for (int i = 0; i < tempCategories.size(); i++) {
                                    if (tempCategories.get(i).getCategoryNumber().equals((currentItems.get(position)).getCategoryNumber())) {
                                        category = tempCategories.get(i);
                                        position = i;
                                        break;
                                    }
                                }

                                // The stored pick for this level. The new tap is compared against
                                // it to decide between clearing the level and replacing the pick.
                                FilterSelection fsSelectedCategory = selections.get(selectedLevel);

                                // Items with a positive id are compared by id, taken from the tag
                                // the adapter put on the row label; items with id 0 are compared
                                // by category number. Tapping the current pick again resets the
                                // level to its all value (normAllId at level 2, ALL elsewhere) and
                                // keeps the user inside the level.
                                if (category.getCategoryId() > 0) {

                                    // If filter selected is same as previously selected, need to clear
                                    if (fsSelectedCategory.getId().equals(view.findViewById(R.id.tvFilterName).getTag().toString())) {

                                        if (selectedLevel == 2) {
                                            selections.put(selectedLevel, new FilterSelection(normAllId, getString(R.string.Msg_All), null));
                                        } else {
                                            selections.put(selectedLevel, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                                        }
                                    } else {
                                        // In status mode without a child level, a single pick on
                                        // the status row is stored one key up, at 4, together with
                                        // the status pick list; the adapter and btnReturnResponse
                                        // read it from that key.
                                        if (AppSettings.getStatusFilterMode() == 1 && screenType == 0
                                                && !childrenLoaded && selectedLevel == 3) {
                                            selections.put(selectedLevel + 1, new FilterSelection(view.findViewById(R.id.tvFilterName).getTag().toString(),
                                                    ((TextView) view.findViewById(R.id.tvFilterName)).getText().toString(),
                                                    multiSelectedDesc));
                                        } else {
                                            selections.put(selectedLevel, new FilterSelection(view.findViewById(R.id.tvFilterName).getTag().toString(),
                                                    ((TextView) view.findViewById(R.id.tvFilterName)).getText().toString(),
                                                    null));
                                        }

                                        // Setting drilledIn to 0 returns to the top view, so a new
                                        // pick closes the level while a cleared pick leaves it
                                        // open.
                                        drilledIn = 0;
                                    }
                                } else {
                                    if (category.getCategoryNumber() != null && category.getCategoryNumber().length() > 0) {
                                        // If filter selected is same as previously selected, need to clear
                                        if (fsSelectedCategory.getId().equals(tempCategories.get(position).getCategoryNumber())) {
                                            selections.put(selectedLevel, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                                        } else {
                                            selections.put(selectedLevel, new FilterSelection(tempCategories.get(position).getCategoryNumber(),
                                                    tempCategories.get(position).getCategoryDescription(),
                                                    null));

                                            drilledIn = 0;
                                        }
                                    }
                                }

                                // A new level 2 pick changes which children exist, so the child
                                // level is rebuilt. Any pick at key 3 is reset to ALL so that it
                                // does not point into the replaced child list.
                                if (selectedLevel == 2) {
                                    // Update values of Category3 dropdown
                                    updateChildLevels(selectedLevel);

                                    if (selections.containsKey(3)) {
                                        selections.put(3, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                                    }
                                }
                                // When opened for a single filter, return the selection right away
                                if (selectedIndex != -1) {
                                    // Pass selected values back to main screen
                                    btnReturnResponse(null);
                                }
                            }
                        } else {
                            // Allow user to drill into values
                            drilledIn = 1;
                            // The tapped row's position is used as the level index, because the
                            // top view shows one row per entry of levels.
                            selectedLevel = position;

                            currentItems.clear();

                            // Each shown item is first marked inactive and then given the active
                            // flag and label saved in the matching pick list, so reopening a level
                            // shows the earlier picks. ALL, Selected and items without a number
                            // are left out of currentItems.
                            for (DbCategoryBase dbCategoryBase : levels.get(selectedLevel)) {
                                if (dbCategoryBase.getCategoryNumber() != null && !dbCategoryBase.getCategoryNumber().equals("ALL") && !dbCategoryBase.getCategoryNumber().equals("Selected")) {
                                    dbCategoryBase.setActive(false);

                                    if (selectedLevel == 0) {
                                        applyFilterState(multiSelectedLevel1, dbCategoryBase);
                                    } else if (selectedLevel == 1) {
                                        applyFilterState(multiSelectedLevel2, dbCategoryBase);
                                    } else {
                                        applyFilterState(multiSelectedDesc, dbCategoryBase);
                                    }

                                    currentItems.add(dbCategoryBase);
                                }
                            }
                        }
                        // Update list view
                        adapter.notifyDataSetChanged();
                        // Re-size window based on data size
                        resizeWindow();

                    } catch (Exception ex) {
                        // Errors in tap handling are printed rather than logged through
                        // ErrorLogger, and the list refresh and window resize that follow the
                        // failing step are skipped.
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            ErrorLogger.log("intialize", e, getClass().getSimpleName());
        }

    }

    /**
     * Exact, case-sensitive match on category number. loadParentSpinner uses it to keep each
     * parent number only once in the level 0 pick list.
     */
    private boolean containsFilter(ArrayList<MultiFilter> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategoryNumber().equals(name)) {
                return true;
            }
        }
        return false;
    }

    // Filters the second level list by the multi-selected first level items
    private void loadAdvanceSpinner() {
        try {
            // With a single level there is no level 1 list to rebuild, so nothing changes.
            if (levels.size() == 1) return;

            // Create temp array list object
            filteredItems = new ArrayList<DbCategoryBase>();
            filteredItems.clear();

            // The ALL entry is given id 0 and placed first, so the adapter's search for the
            // current pick finds it and the level row shows its all label.
            DbCategoryBase category = new DbCategoryBase();
            category.setCategoryId(0);
            category.setCategoryNumber("ALL");
            category.setCategoryDescription(getString(R.string.Msg_All));
            filteredItems.add(category);

            if (screenType == 0) {
                // Read all the filtered item names from product categories list array
                for (int i = 0; i < productCategories.size(); i++) {
                    category = productCategories.get(i);

                    // With no level 0 picks, every second-level category is listed. Otherwise a
                    // category is kept when its number starts with a picked level 0 number; for
                    // example, picks 10 and 12 keep 1001 and 1205 but drop 1100.
                    if (multiSelectedLevel1 == null || multiSelectedLevel1.size() == 0) {
                        if (category.getTypeId() == AppSettings.getProductLevel2()) {
                            filteredItems.add(category);
                        }
                    } else {
                        // Loop through all selected products and match with hierarchy and add accordingly.
                        for (MultiFilter multiFilter : multiSelectedLevel1) {
                            if (category.getTypeId() == AppSettings.getProductLevel2() &&

                                    category.getCategoryNumber().startsWith(multiFilter.getCategoryNumber())) {
                                filteredItems.add(category);
                            }
                        }
                    }
                }
            } else {
                // Read all the filtered item names from customer categories list array
                for (int i = 0; i < customerCategories.size(); i++) {
                    category = customerCategories.get(i);

                    if (multiSelectedLevel1 == null || multiSelectedLevel1.size() == 0) {
                        if (category.getTypeId() == AppSettings.getCustomerLevel2()) {
                            filteredItems.add(category);
                        }
                    } else {
                        // Loop through all selected customers and match with hierarchy and add accordingly.
                        for (MultiFilter multiFilter : multiSelectedLevel1) {
                            if (category.getTypeId() == AppSettings.getCustomerLevel2() &&

                                    category.getCategoryNumber().startsWith(multiFilter.getCategoryNumber())) {
                                filteredItems.add(category);
                            }
                        }
                    }
                }
            }
            // Set filtered array list to HashMap and refresh the parent spinner
            levels.set(1, filteredItems);
            // Level 1 is replaced in the shared levels list and its pick is reset to ALL, because
            // the old pick may not be in the new list. The level 1 picks in multiSelectedLevel2
            // are left as they are.
            selections.put(1, new FilterSelection("ALL", getString(R.string.Msg_All), null));

        } catch (Exception ex) {
            ErrorLogger.log("loadAdvanceSpinnerForHierarchy", ex, getClass().getSimpleName());
        }
    }

    // This method will filter the first level based on the multi-selected second level
    private void loadParentSpinner() {
        try {
            // Create temp array list object
            filteredItems = new ArrayList<DbCategoryBase>();

            // Get previous selections
            ArrayList<MultiFilter> tempFilters;
            // The previous level 0 picks are copied aside and the live list is emptied. It is
            // refilled first with parents derived from the level 1 picks and then with any earlier
            // picks not already present.
            tempFilters = new ArrayList<>(multiSelectedLevel1);
            multiSelectedLevel1.clear();

            // Pick the description column and its fallback by language
            String hName, hDesc;
            // Row labels are read from hDesc and fall back to hName when empty. With English or no
            // language set, the order is Hierarchy_Name then Hierarchy_NameA; any other language
            // uses the reverse order.
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                hName = "Hierarchy_NameA";
                hDesc = "Hierarchy_Name";
            } else {
                hName = "Hierarchy_Name";
                hDesc = "Hierarchy_NameA";
            }

            DbCategoryBase category = new DbCategoryBase();
            category.setCategoryNumber("ALL");
            category.setCategoryDescription(getString(R.string.Msg_All));
            filteredItems.add(category);

            // Read the configured hierarchy levels
            ArrayList<HierarchyLevel> hierarchyLevelList = readLevelConfig();

            // Each level 1 pick is cut to its level 0 prefix with getParentHierarchy, and the
            // matching level 0 rows are queried. Every returned parent becomes an active level 0
            // pick and a row of the new list, once per parent number. Each cursor is closed after
            // it has been read.
            Cursor cursor = null;
            if (multiSelectedLevel2 != null && multiSelectedLevel2.size() > 0) {
                for (MultiFilter multiFilter : multiSelectedLevel2) {
                    String parentHierarchy = getParentHierarchy(hierarchyLevelList, multiFilter.getCategoryNumber());

                    if (screenType == 0) {
                        cursor = CategoryQueries.getProductHierarchy(this, AppSettings.getProductLevel1(), parentHierarchy);
                    } else {
                        cursor = CategoryQueries.getCustomerHierarchy(this, AppSettings.getCustomerLevel1(), parentHierarchy, true);
                    }
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {

                                MultiFilter filter = new MultiFilter();
                                category = new DbCategoryBase();
                                category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(hDesc)));

                                if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
                                    category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(hName)));
                                }

                                filter.setActive(true);
                                filter.setCategoryDescription(category.getCategoryDescription());
                                filter.setCategoryNumber(category.getCategoryNumber());
                                filter.setCategoryId(category.getCategoryId());

                                if(!containsFilter(multiSelectedLevel1, category.getCategoryNumber())) {
                                    multiSelectedLevel1.add(filter);
                                    filteredItems.add(category);
                                }

                            } while (cursor.moveToNext());
                        }

                        cursor.close();
                    }
                }

                // Earlier level 0 picks that no level 1 pick led back to are kept, each rebuilt as
                // a list row from its saved number and label.
                for (int i = 0; i < tempFilters.size(); i++) {
                    MultiFilter filter = tempFilters.get(i);
                    if(!containsFilter(multiSelectedLevel1, filter.getCategoryNumber())) {
                        multiSelectedLevel1.add(filter);
                        category = new DbCategoryBase();
                        category.setCategoryNumber(filter.getCategoryNumber());
                        category.setCategoryDescription(filter.getCategoryDescription());
                        filteredItems.add(category);
                    }
                }
            } else {
                // With no level 1 picks, getParentHierarchy returns null; every returned row is
                // listed and the level 0 picks stay empty.
                String parentHierarchy = getParentHierarchy(hierarchyLevelList, null);

                if (screenType == 0) {
                    cursor = CategoryQueries.getProductHierarchy(this, AppSettings.getProductLevel1(), parentHierarchy);
                } else {
                    cursor = CategoryQueries.getCustomerHierarchy(this, AppSettings.getCustomerLevel1(), parentHierarchy, true);
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            category = new DbCategoryBase();
                            category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                            category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(hDesc)));

                            if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(hName)));
                            }

                            filteredItems.add(category);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            // Set filtered array list to HashMap and refresh the parent spinner
            if (multiSelectedLevel1 != null && multiSelectedLevel1.size() != 0) {
                // With level 0 picks, the level shows the multi-selected label and carries the
                // pick list. Otherwise its pick is the first list entry, which is the ALL row
                // added above.
                levels.set(0, filteredItems);
                selections.put(0, new FilterSelection("ALL", getString(R.string.Msg_MultiSelected), multiSelectedLevel1));
            } else {
                levels.set(0, filteredItems);
                selections.put(0, new FilterSelection(String.valueOf(filteredItems.get(0).getCategoryNumber()), filteredItems.get(0).getCategoryDescription(), null));
            }

        } catch (Exception ex) {
            ErrorLogger.log("loadParentSpinnerForHierarchy", ex, getClass().getSimpleName());
        }

    }

    /**
     * Reads the first row of the level config for the current screen type and returns one
     * HierarchyLevel per configured level, in order, each carrying that level's code length. A
     * No_Of_Levels above 9 is treated as 9. A value of 0 or less, an empty cursor or a null cursor
     * gives an empty list.
     */
    public ArrayList<HierarchyLevel> readLevelConfig() {
        ArrayList<HierarchyLevel> response = new ArrayList<>();
        String tblName;
        if (screenType == 0) {
            tblName = "PRODUCT";
        } else {
            tblName = "CUSTOMER";
        }
        Cursor cursor = CategoryQueries.getLevelConfig(this, tblName);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                HierarchyLevel hierarchyLevel = new HierarchyLevel();
                int noOflevels = cursor.getInt(cursor.getColumnIndex("No_Of_Levels"));
                if (noOflevels > 0) {
                    hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level1_Name")));
                    hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level1_Size")));
                    response.add(hierarchyLevel);
                    if (noOflevels > 1) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level2_Name")));
                        hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level2_Size")));
                        response.add(hierarchyLevel);
                    }
                    if (noOflevels > 2) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level3_Name")));
                        hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level3_Size")));
                        response.add(hierarchyLevel);
                    }
                    if (noOflevels > 3) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level4_Name")));
                        hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level4_Size")));
                        response.add(hierarchyLevel);
                    }
                    if (noOflevels > 4) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level5_Name")));
                        hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level5_Size")));
                        response.add(hierarchyLevel);
                    }
                    if (noOflevels > 5) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level6_Name")));
                        hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level6_Size")));
                        response.add(hierarchyLevel);
                    }
                    if (noOflevels > 6) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level7_Name")));
                        hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level7_Size")));
                        response.add(hierarchyLevel);
                    }
                    if (noOflevels > 7) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level8_Name")));
                        hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level8_Size")));
                        response.add(hierarchyLevel);
                    }
                    if (noOflevels > 8) {
                        hierarchyLevel = new HierarchyLevel();
                        hierarchyLevel.setName(cursor.getString(cursor.getColumnIndex("Level9_Name")));
                        hierarchyLevel.setSize(cursor.getInt(cursor.getColumnIndex("Level9_Size")));
                        response.add(hierarchyLevel);
                    }
                }
            }
            cursor.close();
        }
        return response;
    }

    // Function to generate hierarchy to display data of parent
    private String getParentHierarchy(ArrayList<HierarchyLevel> hierarchyLevels, String parentHierarchy) {
        // Returns the leading part of a hierarchy code that covers levels 1 up to the configured
        // first level, by adding up those levels' sizes. For example, sizes 2, 3 and 4 with a
        // first level of 2 give length 5, so "AB123XY" becomes "AB123". A null code gives null. A
        // first level outside 1 to 9, too few configured levels or a code shorter than the length
        // leaves the result empty.
        String result = "";
        try {
            int hierarchyLength = 0;

            int levelSize = 0;
            if (screenType == 0) {
                levelSize = AppSettings.getProductLevel1();
            } else {
                levelSize = AppSettings.getCustomerLevel1();
            }

            // ADD THE PARENT HIERARCHY TO GET THE DATA
            if (parentHierarchy == null) return null;

            // The case number is the first level minus one, and each higher case adds one more
            // level size to the prefix length.
            switch (levelSize - 1) {
                case 0: {
                    hierarchyLength = hierarchyLevels.get(0).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
                case 1: {
                    hierarchyLength = hierarchyLevels.get(0).getSize() + hierarchyLevels.get(1).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
                case 2: {
                    hierarchyLength = hierarchyLevels.get(0).getSize() + hierarchyLevels.get(1).getSize() + hierarchyLevels.get(2).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
                case 3: {
                    hierarchyLength = hierarchyLevels.get(0).getSize() + hierarchyLevels.get(1).getSize() + hierarchyLevels.get(2).getSize() + hierarchyLevels.get(3).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
                case 4: {
                    hierarchyLength = hierarchyLevels.get(0).getSize() + hierarchyLevels.get(1).getSize() + hierarchyLevels.get(2).getSize() + hierarchyLevels.get(3).getSize() + hierarchyLevels.get(4).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
                case 5: {
                    hierarchyLength = hierarchyLevels.get(0).getSize() + hierarchyLevels.get(1).getSize() + hierarchyLevels.get(2).getSize() + hierarchyLevels.get(3).getSize() + hierarchyLevels.get(4).getSize() +
                            hierarchyLevels.get(5).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
                case 6: {
                    hierarchyLength = hierarchyLevels.get(0).getSize() + hierarchyLevels.get(1).getSize() + hierarchyLevels.get(2).getSize() + hierarchyLevels.get(3).getSize() + hierarchyLevels.get(4).getSize() +
                            hierarchyLevels.get(5).getSize() + hierarchyLevels.get(6).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
                case 7: {
                    hierarchyLength = hierarchyLevels.get(0).getSize() + hierarchyLevels.get(1).getSize() + hierarchyLevels.get(2).getSize() + hierarchyLevels.get(3).getSize() + hierarchyLevels.get(4).getSize() +
                            hierarchyLevels.get(5).getSize() + hierarchyLevels.get(6).getSize() + hierarchyLevels.get(7).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
                case 8: {
                    hierarchyLength = hierarchyLevels.get(0).getSize() + hierarchyLevels.get(1).getSize() + hierarchyLevels.get(2).getSize() + hierarchyLevels.get(3).getSize() + hierarchyLevels.get(4).getSize() +
                            hierarchyLevels.get(5).getSize() + hierarchyLevels.get(6).getSize() + hierarchyLevels.get(7).getSize() + hierarchyLevels.get(8).getSize();

                    result = parentHierarchy.substring(0, hierarchyLength);
                }
                break;
            }
        } catch (Exception ex) {
            ErrorLogger.log("getLevel1ParentHierarchy", ex, getClass().getSimpleName());
        }
        return result;
    }

    private void loadSelectedIds() {
        // Apply previous selections
        try {
            // In hierarchy mode the level 1 list is rebuilt first. That call resets key 1 to ALL,
            // and the loop below overwrites it with the saved level 1 pick when one was passed.
            if (filterType == 1) {
                // Load Level2 filtered spinner for hierarchy
                loadAdvanceSpinner();
            }

            for (int i = 0; i < filterSize; i++) {
                // The loop stops at the shorter of filterSize and the id list, so a short list
                // leaves later levels without a key.
                if (i >= selectedIds.size()) break;
                ArrayList<MultiFilter> multiDesc = null;
                // An id equal to the multi-selected label marks a level saved with several picks.
                // Index 0 takes the level 0 list, index 1 the level 1 list, and index 4 on the
                // product screen the status list; other indices get no pick list.
                if (selectedIds.get(i).equals(getString(R.string.Msg_MultiSelected))) {
                    if (i == 0) {
                        multiDesc = multiSelectedLevel1;
                    } else if (i == 1) {
                        multiDesc = multiSelectedLevel2;
                    } else if (screenType == 0 && i == 4) {
                        multiDesc = multiSelectedDesc;
                    }
                }

                selections.put(i, new FilterSelection(String.valueOf(selectedIds.get(i)), filterDescs.get(i), multiDesc));
            }
        } catch (Exception ex) {
            ErrorLogger.log("selectedIdsChange", ex, getClass().getSimpleName());
        }
    }

    private void initViews() {
        listView = findViewById(R.id.expandablelistView_Dashboard);
        toolbar = findViewById(R.id.toolbar_header);

        // The menu gives two actions: item_clear resets picks, and item_done confirms the picks of
        // the open level or, on the top view, closes the screen with the result.
        toolbar.inflateMenu(R.menu.menu_toolbar_header_filter_v2);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.item_clear) {
                    // On the top view, clear resets every level to its all value and returns the
                    // result at once. Level 2 uses normAllId and level 3 the Msg_IQAll text; keys
                    // 4 to 6 are written only when the caller passed more than four levels.
                    if (drilledIn == 0) {
                        selections.clear();
                        selections.put(0, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                        selections.put(1, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                        selections.put(2, new FilterSelection(normAllId, getString(R.string.Msg_All), null));
                        selections.put(3, new FilterSelection("ALL", getString(R.string.Msg_IQAll), null));
                        if (filterSize > 4) {
                            selections.put(4, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                            selections.put(5, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                            selections.put(6, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                        }
                        // Pass selected values back to main screen
                        btnReturnResponse(null);
                    } else {

                        // Clearing level 0 also drops the level 1 picks. In hierarchy mode both
                        // lists are then rebuilt: level 1 from the now empty level 0 picks, which
                        // lists every second-level category, and then level 0 from the now empty
                        // level 1 picks.
                        if(selectedLevel == 0) {
                            if (multiSelectedLevel1 != null && multiSelectedLevel1.size() > 0) {
                                // Clear multi-selected items
                                multiSelectedLevel1.clear();
                            }

                            if (multiSelectedLevel2 != null && multiSelectedLevel2.size() > 0) {
                                // Clear multi-selected items
                                multiSelectedLevel2.clear();
                            }
                            // Removing the key before putting it again moves it to the end of the
                            // LinkedHashMap, so btnReturnResponse reports it after the other
                            // levels.
                            selections.remove(0);
                            // Reset selection to All
                            selections.put(0, new FilterSelection("ALL", getString(R.string.Msg_All), null));

                            // Re-Load the first and second level lists
                            if (filterType == 1) {
                                loadAdvanceSpinner();
                                loadParentSpinner();
                            }
                        }else if(selectedLevel == 1){
                            if (multiSelectedLevel2 != null && multiSelectedLevel2.size() > 0) {
                                // Clear multi-selected items
                                multiSelectedLevel2.clear();
                            }
                            selections.remove(1);
                            // Reset selection to All
                            selections.put(1, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                            // Re-Load filtered parent spinner for hierarchy
                            if (filterType == 1) {
                                loadParentSpinner();
                            }
                        }else {

                            // Clearing level 2 resets key 3 as well and rebuilds the child level;
                            // normAllId must parse as an int for updateChildLevels.
                            if (selectedLevel == 2) {
                                selections.remove(2);
                                selections.put(2, new FilterSelection(normAllId, getString(R.string.Msg_All), null));
                                selections.put(3, new FilterSelection("ALL", getString(R.string.Msg_IQAll), null));
                                updateChildLevels(selectedLevel);

                            } else if (selectedLevel == 3) {
                                // Clearing the status level empties its pick list and restores the
                                // negative wording on the known status items. Their active flags
                                // are left as they are here and are reset from the empty pick list
                                // the next time the level is opened.
                                if (multiSelectedDesc != null && multiSelectedDesc.size() > 0) {
                                    multiSelectedDesc.clear();
                                    // Reset status descriptions to their not-taken text
                                    for (DbCategoryBase category : levels.get(selectedLevel)) {
                                        switch (category.getCategoryNumber()) {
                                            case "StkTakeOrder":
                                            case "StkTake":
                                                category.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
                                                break;
                                            case "InvoiceTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_InvoiceNotTaken));
                                                break;
                                            case "OrderTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_OrderNotTaken));
                                                break;
                                            case "AchievedAssortment":
                                                category.setCategoryDescription(getString(R.string.LblText_AssortmentNotAchieved));
                                                break;
                                            case "PreOrderTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_PreOrderNotTaken));
                                                break;
                                            case "WarehouseStock":
                                                category.setCategoryDescription(getString(R.string.LblText_StockNotAvailable));
                                                break;
                                        }
                                    }
                                }
                                selections.remove(3);
                                selections.put(3, new FilterSelection("ALL", getString(R.string.Msg_IQAll), null));

                            } else if (selectedLevel >= 3) {
                                selections.remove(selectedLevel);

                                if (multiSelectedDesc != null && multiSelectedDesc.size() > 0) {
                                    multiSelectedDesc.clear();
                                    // Reset status descriptions to their not-taken text
                                    for (DbCategoryBase category : levels.get(selectedLevel)) {
                                        switch (category.getCategoryNumber()) {
                                            case "StkTakeOrder":
                                            case "StkTake":
                                                category.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
                                                break;
                                            case "InvoiceTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_InvoiceNotTaken));
                                                break;
                                            case "OrderTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_OrderNotTaken));
                                                break;
                                            case "AchievedAssortment":
                                                category.setCategoryDescription(getString(R.string.LblText_AssortmentNotAchieved));
                                                break;
                                            case "PreOrderTaken":
                                                category.setCategoryDescription(getString(R.string.LblText_PreOrderNotTaken));
                                                break;
                                            case "WarehouseStock":
                                                category.setCategoryDescription(getString(R.string.LblText_StockNotAvailable));
                                                break;
                                        }
                                    }
                                }
                                selections.put(selectedLevel, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                            }
                        }

                        // Every clear made inside a level returns to the top view.
                        drilledIn = 0;
                    }
                    // Update list view & Re-size window based on data size
                    adapter.notifyDataSetChanged();
                    resizeWindow();
                } else if(item.getItemId() == R.id.item_done) {
                    // Inside a level, done stores the level's pick list under its key and returns
                    // to the top view. The status list goes to key 4 in both layouts, and any
                    // other single-pick level is set to ALL. On the top view, done sends the
                    // result and closes.
                    if (drilledIn != 0) {
                        if (AppSettings.getStatusFilterMode() == 1 && screenType == 0
                                && !childrenLoaded && selectedLevel == 3) {
                            selections.put(selectedLevel + 1, new FilterSelection("Selected", getString(R.string.Msg_MultiSelected), multiSelectedDesc));
                        } else if (AppSettings.getStatusFilterMode() == 1 && screenType == 0
                                && childrenLoaded && selectedLevel == 4) {
                            selections.put(selectedLevel, new FilterSelection("Selected", getString(R.string.Msg_MultiSelected), multiSelectedDesc));
                        } else if (selectedLevel == 0) {
                            selections.put(selectedLevel, new FilterSelection("ALL", getString(R.string.Msg_MultiSelected), multiSelectedLevel1));
                        } else if (selectedLevel == 1) {
                            selections.put(selectedLevel, new FilterSelection("ALL", getString(R.string.Msg_MultiSelected), multiSelectedLevel2));
                        } else {
                            selections.put(selectedLevel, new FilterSelection("ALL", getString(R.string.Msg_All), null));
                        }
                    } else {
                        // Pass selected values back to main screen
                        btnReturnResponse(null);
                        // Returning false after finishing skips the refresh below.
                        return false;
                    }

                    drilledIn = 0;
                    // Update list view
                    adapter.notifyDataSetChanged();
                    toolbar.setTitle(getString(R.string.LblText_Select));
                    // Re-size window based on data size
                    resizeWindow();
                    return true;
                }
                return false;
            }
        });
    }

    // This method will return current screen title
    private String getLevelTitle(int selectedLevel) {
        // Only levels 0 and 1 have titles. In hierarchy mode they come from the database through
        // CategoryQueries; otherwise they come from AppSettings. Any other level, or a screen type
        // other than 0 or 1, gets an empty title, and the adapter then shows the first item's
        // label instead.
        if (screenType == 0) {
            // Return product level titles
            switch (selectedLevel) {
                case 0:
                    if (filterType != 1) {
                        return AppSettings.getProductLevelName(AppSettings.getProductLevel1());
                    } else {
                        return CategoryQueries.getLevelName(this, "PRODUCT", AppSettings.getProductLevel1());
                    }
                case 1:
                    if (filterType != 1) {
                        return AppSettings.getProductLevelName(AppSettings.getProductLevel2());
                    } else {
                        return CategoryQueries.getLevelName(this, "PRODUCT", AppSettings.getProductLevel2());
                    }

                default:
                    return "";
            }
        } else if (screenType == 1) {
            // Return customer level titles
            switch (selectedLevel) {
                case 0:
                    if (filterType != 1) {
                        return AppSettings.getCustomerLevelName(AppSettings.getCustomerLevel1());
                    } else {
                        return CategoryQueries.getLevelName(this, "CUSTOMER", AppSettings.getCustomerLevel1());
                    }

                case 1:
                    if (filterType != 1) {
                        return AppSettings.getCustomerLevelName(AppSettings.getCustomerLevel2());
                    } else {
                        return CategoryQueries.getLevelName(this, "CUSTOMER", AppSettings.getCustomerLevel2());
                    }

                default:
                    return "";
            }
        }
        return "";
    }

    /**
     * Adds up the measured heights of every row the adapter would show. Each row is built fresh
     * without a recycled view and measured with no size limit, so the cost grows with the number
     * of rows.
     */
    private int measureListHeight() {
        int totalHeight = 0;

        // Measure List view after setting number of items available
        for (int i = 0; i < adapter.getCount(); i++) {
            View rowView = adapter.getView(i, null, listView);

            rowView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += rowView.getMeasuredHeight();
        }

        return totalHeight;
    }

    /**
     * When the rows together are taller than the screen, the window is capped at 80 percent of the
     * display height (1600 pixels on a 2000 pixel display) and the list scrolls inside it;
     * otherwise the window wraps its content.
     */
    private void resizeWindow() {
        // Re-size window based on data size
        if (measureListHeight() > screenHeight) {
            // Limit the window to 80% of the screen height
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (displayMetrics.heightPixels * 0.8));
        } else {
            // Resize window
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Paints the row beige when the category number is in the pick list, compared without case,
     * and white otherwise. Every bound row gets one of the two colours, so a recycled row does not
     * keep an old highlight.
     */
    private void highlightRow(ArrayList<MultiFilter> picks, DbCategoryBase category, ViewHolder holder) {
        boolean isExists = false;

        Iterator<MultiFilter> iterator = picks.iterator();

        while (iterator.hasNext()) {
            MultiFilter multiFilter = iterator.next();

            if (multiFilter.getCategoryNumber().equalsIgnoreCase(category.getCategoryNumber())) {
                isExists = true;
                break;
            }
        }

        if (isExists) {
            // Set background color
            holder.container.setBackgroundColor(getResources().getColor(R.color.beige_v2));
        } else {
            // Clear selection style from other rows
            holder.container.setBackgroundColor(getResources().getColor(R.color.white_v2));
        }
    }

    /**
     * Replaces the pick for this category with newFilter: entries with the same number are removed
     * and the new one is appended. PromoProducts is appended only while the item is active, so
     * switching it off leaves it out of the list.
     */
    private void updateFilterList(ArrayList<MultiFilter> picks, DbCategoryBase category, MultiFilter newFilter) {
        for (int i = 0; i < picks.size(); i++) {
            if (picks.get(i).getCategoryNumber().equalsIgnoreCase(category.getCategoryNumber())) {
                // Remove from multi filter list
                picks.remove(i);
            }
        }

        // Add/update from multi select list
        if (!category.getCategoryNumber().equalsIgnoreCase("PromoProducts") || (category.getCategoryNumber().equalsIgnoreCase("PromoProducts") && category.isActive())) {
            picks.add(newFilter);
        }
    }

    /**
     * Inserts or removes the child level under the picked level 2 item, on the product screen with
     * at least four levels. The children come from the level item whose id equals the pick's id
     * and whose item count is 0. When there are children, they are placed after a new ALL entry at
     * index 3. Returns false only when no children were found; it returns true when children were
     * loaded, when the level count matched no known layout, or when the screen does not qualify.
     */
    private boolean updateChildLevels(int level) {
        if (screenType == 0 && filterSize >= 4) {
            // Load children of level3 in 4th dropdown
            ArrayList<DbCategoryBase> level3Children = new ArrayList<>();

            for (int i = 0; i < levels.get(level).size(); i++) {
                DbCategoryBase categoryBase = levels.get(level).get(i);

                // The pick's id is parsed as an int, so the key must exist and hold a numeric
                // string. If several items match, the children of the last match are used.
                if (categoryBase.getCategoryId() == Integer.parseInt(selections.get(level).getId()) &&
                        categoryBase.getItemCount() == 0) {
                    level3Children = categoryBase.getChildren();
                }
            }

            // Check if there are children below the selected level 3 item
            ArrayList<DbCategoryBase> level4Categories = new ArrayList<>();
            if (level3Children != null && level3Children.size() > 0) {
                childrenLoaded = true;
                // Add 'All' as the first element
                DbCategoryBase category = new DbCategoryBase();
                category.setCategoryId(0);
                category.setCategoryNumber("ALL");
                category.setCategoryDescription(this.getString(R.string.Msg_IQAll));
                level4Categories.add(category);

                for (DbCategoryBase categoryBase : level3Children) {
                    level4Categories.add(categoryBase);
                }

                // In status mode 0, levels has 3 entries without a child level and 4 with one, so
                // the child list is appended or replaces index 3. In status mode 1, the status
                // list sits at index 3 or 4 and is taken out and appended again after the new
                // child list. Any other size is left untouched.
                if (AppSettings.getStatusFilterMode() == 0) {
                    if (levels.size() == 3) {
                        levels.add(level4Categories);
                    } else if (levels.size() == 4) {
                        levels.remove(3);
                        levels.add(level4Categories);
                    } else {
                        return true;
                    }
                } else {
                    ArrayList<DbCategoryBase> level5Categories;
                    if (levels.size() == 4) {
                        level5Categories = levels.get(3);
                    } else if (levels.size() == 5) {
                        level5Categories = levels.get(4);
                        levels.remove(4);
                    } else {
                        return true;
                    }

                    levels.remove(3);
                    levels.add(level4Categories);
                    levels.add(level5Categories);
                }

                return true;
            } else {
                // With no children, the child level at index 3 is removed; in status mode 1 the
                // status list moves back from index 4 to 3.
                childrenLoaded = false;
                if (AppSettings.getStatusFilterMode() == 0) {
                    if (levels.size() == 4) {
                        levels.remove(3);
                    }
                } else {
                    if (levels.size() == 5) {
                        ArrayList<DbCategoryBase> level5Categories = levels.get(4);
                        levels.remove(4);
                        levels.remove(3);
                        levels.add(level5Categories);
                    }
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the active flag and label of the matching pick, compared without case, onto the item.
     * With several matches the last one wins, and with none the item is left unchanged.
     */
    private static void applyFilterState(ArrayList<MultiFilter> picks, DbCategoryBase category) {
        if (picks.size() > 0) {
            for (int i = 0; i < picks.size(); i++) {
                MultiFilter pick = picks.get(i);

                if (pick.getCategoryNumber().equalsIgnoreCase(category.getCategoryNumber())) {
                    category.setActive(pick.isActive());
                    category.setCategoryDescription(pick.getCategoryDescription());
                }
            }
        }
    }

    // Return values back to caller
    public void btnReturnResponse(View view) {
        try {
            // Builds one FilterResponse per selections key, in map order. On the product screen in
            // status mode 1 the status pick is read from key 4. Without a child level, key 3 is
            // reported as ALL and key 4 carries the pick list with an empty description. With a
            // child level, key 4 carries the id and pick list but no description. Keys 0 and 1
            // always carry their pick lists.
            ArrayList<FilterResponse> responses = new ArrayList<>();

            for (Integer level : selections.keySet()) {
                FilterResponse response = new FilterResponse();
                response.setLevel(level);

                if (screenType == 0 && AppSettings.getStatusFilterMode() == 1) {
                    if (!childrenLoaded) {
                        if (response.getLevel() == 3) {
                            response.setId(String.valueOf("ALL"));
                            response.setDescription(getString(R.string.Msg_All));
                        } else {
                            if (level == 4) {
                                response.setId(selections.get(level).getId());
                                response.setFilters(selections.get(level).getFilters());
                                response.setDescription("");
                            } else {
                                response.setId(selections.get(level).getId());
                                response.setDescription(selections.get(level).getDescription());
                            }
                        }
                    } else {
                        if (level == 4) {
                            response.setId(selections.get(level).getId());
                            response.setFilters(selections.get(level).getFilters());
                        } else {
                            response.setId(selections.get(level).getId());
                            response.setDescription(selections.get(level).getDescription());
                        }
                    }
                } else {
                    response.setId(selections.get(level).getId());
                    response.setDescription(selections.get(level).getDescription());
                }

                if (level == 0) {
                    response.setFilters(selections.get(level).getFilters());
                }
                if (level == 1) {
                    response.setFilters(selections.get(level).getFilters());
                }

                responses.add(response);
            }


            // Initialize result intent
            Intent resultIntent = getIntent();
            // The result is written onto the intent that started this screen, so the returned
            // intent also carries every incoming extra.
            resultIntent.putParcelableArrayListExtra(responseDataKey, responses);

            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (Exception e) {
            ErrorLogger.log("btnReturnResponse", e, getClass().getSimpleName());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for configuration changes the activity handles itself, and applies the app
        // language again on each one.
        AppUtils.setLanguage(this);
    }

    // Custom adapter to display data as per selections
    private class FilterAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call to the holder of the row being bound, then passed to
         * highlightRow.
         */
        ViewHolder holder = null;

        @Override
        public int getCount() {
            // One row per level on the top view and one per item inside a level. drilledIn and
            // currentItems must be updated together before notifyDataSetChanged.
            return drilledIn == 0 ? levels.size() : currentItems.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {

                // A recycled row brings its holder in its tag. A new row is inflated, and its
                // holder is filled once and stored in the tag.
                if (convertView != null) {
                    holder = (ViewHolder) v.getTag();
                } else {
                    holder = new ViewHolder();

                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.filter_main_v2, null);

                    holder.label = (TextView) v.findViewById(R.id.tvFilterName);
                    holder.arrow = (ImageView) v.findViewById(R.id.imgRightArrow);
                    holder.container = (LinearLayout) v.findViewById(R.id.linFilterMain);
                    holder.toggle = (Switch) v.findViewById(R.id.sOnOff);

                    v.setTag(holder);
                }

                if (holder == null) return v;

                if (drilledIn != 0) {
                    // Hide right arrow as user already drilled in
                    holder.arrow.setVisibility(View.GONE);
                    holder.toggle.setVisibility(View.GONE);

                    DbCategoryBase category = currentItems.get(position);
                    // The label's tag holds the category id as an Integer; the click handler
                    // compares its string form with the stored pick id.
                    holder.label.setTag(category.getCategoryId());
                    holder.label.setText(category.getCategoryDescription());

                    // Levels 0 and 1 and the status level highlight from their pick lists. Level 2
                    // in status mode, and every level outside status mode, compare the stored
                    // single pick by id for items with a positive id and by category number
                    // otherwise.
                    if (selectedLevel == 0) {
                        highlightRow(multiSelectedLevel1, category, holder);
                    } else if (selectedLevel == 1) {
                        highlightRow(multiSelectedLevel2, category, holder);
                    } else if (AppSettings.getStatusFilterMode() == 1 && screenType == 0) {
                        if ((!childrenLoaded && selectedLevel == 3) || (childrenLoaded && selectedLevel == 4)) {
                            if (AppSettings.getHideStatusToggle() == 1) {
                                holder.toggle.setVisibility(View.GONE);
                            } else {
                                holder.toggle.setVisibility(View.VISIBLE);
                                // Set previous state
                                holder.toggle.setOnCheckedChangeListener(null);
                                holder.toggle.setChecked(category.isActive());
                            }
                            highlightRow(multiSelectedDesc, category, holder);
                        } else if (selectedLevel == 2) {
                            FilterSelection filterSelected = selections.get(selectedLevel);

                            if (category.getCategoryId() > 0) {
                                if (filterSelected.getId().equals(Integer.toString(category.getCategoryId()))) {
                                    holder.container.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                                } else {
                                    holder.container.setBackgroundColor(getResources().getColor(R.color.white_v2));
                                }
                            } else {
                                if (filterSelected.getId().equals(category.getCategoryNumber())) {
                                    holder.container.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                                } else {
                                    holder.container.setBackgroundColor(getResources().getColor(R.color.white_v2));
                                }
                            }
                        }
                    } else {
                        holder.toggle.setVisibility(View.GONE);
                        FilterSelection filterSelected = selections.get(selectedLevel);

                        if (category.getCategoryId() > 0) {
                            if (filterSelected.getId().equals(Integer.toString(category.getCategoryId()))) {
                                holder.container.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                            } else {
                                holder.container.setBackgroundColor(getResources().getColor(R.color.white_v2));
                            }
                        } else {
                            if (filterSelected.getId().equals(category.getCategoryNumber())) {
                                holder.container.setBackgroundColor(getResources().getColor(R.color.beige_v2));
                            } else {
                                holder.container.setBackgroundColor(getResources().getColor(R.color.white_v2));
                            }
                        }
                    }
                    // A listener is attached to every row inside a level. It flips the item's
                    // active flag, switches its label between the positive and negative wording
                    // for the known status numbers, and stores the item in the current level's
                    // pick list.
                    holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            try {
                                // The app language is applied again before the new label is read
                                // from resources.
                                AppUtils.setLanguage(FilterHierarchyV3.this);
                            } catch (Exception e) {
                                ErrorLogger.log("setLanguage", e, getClass().getSimpleName());
                            }

                            MultiFilter filter = new MultiFilter();
                            filter.setCategoryNumber(category.getCategoryNumber());
                            filter.setCategoryId(category.getCategoryId());

                            if (category.isActive()) {
                                category.setActive(false);
                                filter.setActive(category.isActive());

                                switch (category.getCategoryNumber()) {
                                    case "OrderTaken":
                                        category.setCategoryDescription(getString(R.string.LblText_OrderNotTaken));
                                        break;
                                    case "InvoiceTaken":
                                        category.setCategoryDescription(getString(R.string.LblText_InvoiceNotTaken));
                                        break;
                                    case "StkTakeOrder":
                                    case "StkTake":
                                        category.setCategoryDescription(getString(R.string.Msg_StockNotTaken));
                                        break;
                                    case "AchievedAssortment":
                                        category.setCategoryDescription(getString(R.string.LblText_AssortmentNotAchieved));
                                        break;
                                    case "PreOrderTaken":
                                        category.setCategoryDescription(getString(R.string.LblText_PreOrderNotTaken));
                                        break;
                                    case "WarehouseStock":
                                        category.setCategoryDescription(getString(R.string.LblText_StockNotAvailable));
                                        break;
                                }
                            } else {
                                category.setActive(true);
                                filter.setActive(category.isActive());

                                switch (category.getCategoryNumber()) {
                                    case "OrderTaken":
                                        category.setCategoryDescription(getString(R.string.LblText_OrderTaken));
                                        break;
                                    case "InvoiceTaken":
                                        category.setCategoryDescription(getString(R.string.LblText_InvoiceTaken));
                                        break;
                                    case "StkTakeOrder":
                                    case "StkTake":
                                        category.setCategoryDescription(getString(R.string.Msg_StockTaken));
                                        break;
                                    case "AchievedAssortment":
                                        category.setCategoryDescription(getString(R.string.LblText_AssortmentAchieved));
                                        break;
                                    case "PreOrderTaken":
                                        category.setCategoryDescription(getString(R.string.LblText_PreOrderTaken));
                                        break;
                                    case "WarehouseStock":
                                        category.setCategoryDescription(getString(R.string.LblText_StockAvailable));
                                        break;
                                }
                            }

                            filter.setCategoryDescription(category.getCategoryDescription());

                            if (selectedLevel == 0) {
                                updateFilterList(multiSelectedLevel1, category, filter);
                            } else if (selectedLevel == 1) {
                                updateFilterList(multiSelectedLevel2, category, filter);
                            } else {
                                updateFilterList(multiSelectedDesc, category, filter);
                            }

                            // Rebinding redraws the label and highlight of the changed item.
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // On the top view each row shows the level's current pick and an arrow, with
                    // the toggle hidden.
                    holder.container.setBackgroundColor(getResources().getColor(R.color.white_v2));
                    // Show and show default texts
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.toggle.setVisibility(View.GONE);

                    if (selections.size() > 0) {
                        // Check if the data is added or not
                        if (selections.containsKey(position)) {
                            String itemId = "";
                            // In status mode without a child level, the status row sits at
                            // position 3 but its pick is kept under key 4.
                            if(screenType == 0 && AppSettings.getStatusFilterMode() == 1 && !childrenLoaded && position == 3) {
                                FilterSelection filterSelection = selections.get(position + 1);
                                itemId = filterSelection.getId();
                            } else {
                                FilterSelection filterSelection = selections.get(position);
                                itemId = filterSelection.getId();
                            }

                            ArrayList<DbCategoryBase> dbCategoryBases;
                            dbCategoryBases = levels.get(position);
                            int index = -1;
                            boolean found = false;

                            // Finds the index of the level item matching the pick, by positive id
                            // or by non-empty category number; index is set back to -1 when
                            // nothing matches.
                            for (DbCategoryBase base : dbCategoryBases) {
                                index = index + 1;
                                if ((base.getCategoryId() > 0 && String.valueOf(base.getCategoryId()).equals(itemId)) ||
                                        (base.getCategoryNumber() != null && base.getCategoryNumber().length() > 0 && base.getCategoryNumber().equals(itemId))) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                index = -1;
                            }

                            if(index > -1) {
                                // When a match is found, levels 0 and 1 with picks show the
                                // multi-selected label. An item whose label contains the all text
                                // shows the level title with the all text in brackets, or the
                                // first item's label when the level has no title. Any other item
                                // shows its own label.
                                if((position == 0 && multiSelectedLevel1.size() > 0)) {
                                    holder.label.setText(getResources().getString(R.string.Msg_MultiSelected));
                                } else if((position == 1 && multiSelectedLevel2.size() > 0)) {
                                    holder.label.setText(getResources().getString(R.string.Msg_MultiSelected));
                                } else if (dbCategoryBases.get(index).getCategoryDescription().contains(getString(R.string.Msg_All))) {
                                    String levelTitle = getLevelTitle(position);
                                    if (levelTitle != null && levelTitle.length() > 0) {
                                        holder.label.setText(levelTitle + " (" + getString(R.string.Msg_All) + ")");
                                    } else {
                                        holder.label.setText(dbCategoryBases.get(0).getCategoryDescription());
                                    }
                                } else {
                                    holder.label.setText(dbCategoryBases.get(index).getCategoryDescription());
                                }
                            } else {
                                // When no match is found, levels 0 and 1 with picks still show the
                                // multi-selected label. A level 2 pick other than normAllId is
                                // looked up by its id in NormDataSource; key 2 then gets the found
                                // item's id, key 3 the looked-up id, and the child level is
                                // rebuilt, all while the row is being bound.
                                if((position == 0 && multiSelectedLevel1.size() > 0)) {
                                    holder.label.setText(getResources().getString(R.string.Msg_MultiSelected));
                                } else if((position == 1 && multiSelectedLevel2.size() > 0)) {
                                    holder.label.setText(getResources().getString(R.string.Msg_MultiSelected));
                                } else if (position == 2 && !selections.get(2).getId().equals(normAllId)) {
                                    NormDataSource normDataSource = new NormDataSource(FilterHierarchyV3.this);
                                    DbCategoryBase categoryBase = normDataSource.getSubCategoryData(itemId);

                                    holder.label.setText(categoryBase.getCategoryDescription());
                                    selections.put(2, new FilterSelection(String.valueOf(categoryBase.getCategoryId()), categoryBase.getCategoryDescription(), null));
                                    selections.put(3, new FilterSelection(itemId, categoryBase.getCategoryDescription(), null));
                                    updateChildLevels(position);
                                }
                                // The status row shows the pick's description when it has picks,
                                // and the all text otherwise.
                                if(screenType == 0 && AppSettings.getStatusFilterMode() == 1) {
                                    if(!childrenLoaded && position == 3) {
                                        FilterSelection filterSelection = selections.get(position + 1);

                                        if(filterSelection.getFilters() != null && selections.get(position + 1).getFilters().size() > 0) {
                                            holder.label.setText(filterSelection.getDescription());
                                        } else {
                                            holder.label.setText(getString(R.string.Msg_All));
                                        }
                                    } else if(childrenLoaded && position == 4) {
                                        FilterSelection filterSelection = selections.get(position);

                                        if(filterSelection.getFilters() != null && filterSelection.getFilters().size() > 0) {
                                            holder.label.setText(filterSelection.getDescription());
                                        } else {
                                            holder.label.setText(getString(R.string.Msg_All));
                                        }
                                    }
                                }
                            }
                        } else {
                            try {
                                // A level without a key shows its first item: the level title with
                                // the all text when that item's label contains the all text and a
                                // title exists, otherwise the item's own label.
                                ArrayList<DbCategoryBase> dbCategoryBases = levels.get(position);

                                if (dbCategoryBases.get(0).getCategoryDescription().contains(getString(R.string.Msg_All))) {
                                    String levelTitle = getLevelTitle(position);
                                    if (levelTitle != null && levelTitle.length() > 0) {
                                        holder.label.setText(levelTitle + " (" + getString(R.string.Msg_All) + ")");
                                    } else {
                                        holder.label.setText(dbCategoryBases.get(0).getCategoryDescription());
                                    }
                                } else {
                                    holder.label.setText(dbCategoryBases.get(0).getCategoryDescription());
                                }
                            } catch (Exception e) {
                                // Label stays as it is when the level has no items
                                return v;
                            }
                        }
                    }
                }
                return v;
            } catch (Exception e) {
                ErrorLogger.log("getView", e, this.getClass().getSimpleName());
                return v;
            }
        }
    }

    // Class level for view holder
    private class ViewHolder {
        /**
         * One holder per inflated row, kept in the row's tag so the view lookups run only when the
         * row is created.
         */
        TextView label;
        ImageView arrow;
        LinearLayout container;
        Switch toggle;
    }

    private class HierarchyLevel {

        /**
         * Code length of one configured level; readLevelConfig fills it and getParentHierarchy
         * adds the lengths together.
         */
        private int size;

        public void setName(String name) {

        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
