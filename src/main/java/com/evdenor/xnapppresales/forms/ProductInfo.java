/*
 * Shows a read-only, searchable list of products with code, description, unit and price, narrowed
 * by two category levels. On create, a background thread copies the product cursor into itemList
 * as string maps, then a post back to the main thread builds the category lists, installs a
 * ProductAdapter and dismisses the loading dialog. Category choices are made in FilterHierarchy,
 * which receives the lists through its static fields and returns a code per level to
 * onActivityResult. Those codes and the search text feed applyFilter, which rebuilds the adapter.
 * Filter mode 0 matches two flat category codes, while other modes match prefixes of one hierarchy
 * code.
 */
package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.DatabaseHelper2;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductInfo extends XnappBaseActivity {

    public DatabaseHelper2 dbHelper;
    /**
     * Rows the current adapter displays. Each ProductAdapter constructor overwrites this field, so
     * getCount and getView always read the list of the most recently created adapter.
     */
    public ArrayList<HashMap<String, String>> filteredItems;
    /**
     * Every product loaded from the cursor, one map per row, filled on the loader thread.
     * applyFilter shows it whole when no filter is active.
     */
    public ArrayList<HashMap<String, String>> itemList = new ArrayList();
    /**
     * Map keys the adapter binds. The first four fill the row's text views, and the fifth
     * (hierarchy code) decides the separator color between neighbouring rows.
     */
    public String[] from =  new String[] {"ItemCode", "ItemDescription", "UnitsOfMeasure","DefaultDebitPrice", "HierarchyCode" };
    public ListView lv;
    public HashMap<String, String> map;
    public int itemCount = 0;
    public TextView itemCountView;
    /**
     * Selected level-one code. Both "0" and the localized All text mean no restriction. It is set
     * from FilterHierarchy results or by openFilterActivity.
     */
    public String Category1 = "0";
    public String Category2 = "0";
    public ArrayAdapter<String> arrayAdapter;
    public CharSequence filterText = "";
    /**
     * Category entries last loaded. In hierarchy mode it holds every hierarchy entry that has
     * children, with its level stored as type id; loadHierarchySpinner filters these to build
     * CategoryList2.
     */
    public ArrayList<DbCategoryBase> allHierarchy;
    /**
     * Choices for each level, always starting with an All entry whose number is ALL. They are
     * handed to FilterHierarchy and used to turn a returned code back into a description.
     */
    public ArrayList<DbCategoryBase> CategoryList1, CategoryList2;
    public TextView Category1View, Category2View;
    public ProgressDialog dialog;
    /**
     * Created with the activity on the main thread, so posts from the loader thread run on the UI
     * thread.
     */
    public Handler myhandler = new Handler();
    /**
     * Product cursor opened by the loader thread; loadItemList consumes it and closes it.
     */
    public Cursor cs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves at once when the app says this screen must not stay open; nothing below is set up
        // in that case.
        if (AppUtils.shouldCloseScreen(ProductInfo.this)) {
            finish();
            return;
        }
        setContentView(R.layout.productinfo);
        int[] hideMenuItem = new int[]{102};
        int[] showMenuItem = new int[]{103};
        setupToolbar(true, true, true, true, true, showMenuItem, hideMenuItem, getString(R.string.TitleText_ProductInfo));
        try {
            dbHelper = new DatabaseHelper2(this);
            lv = (ListView) findViewById(R.id.listView_ProductInfo);
            Category1View = (TextView) findViewById(R.id.tvSpnCategory1);
            Category2View = (TextView) findViewById(R.id.tvSpnCategory2);
            // The views and dbHelper must be assigned before this call, because the loader thread
            // and its UI post use them.
            loadItemsInThread();
        } catch (Exception ex) {
            ErrorLogger.e("onCreate", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onToolbarBack() {
        goBack();
    }

    @Override
    public void onDestroy() {
        AppUtils.onScreenDestroyed(this, "ProductInfo - onDestroy");
        // Dismissing here keeps the loading dialog window from outliving the activity if it is
        // destroyed before loading ends.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Caches the views of one inflated row, stored as the row's tag so recycled rows skip the
     * lookups.
     */
    public class ViewHolder {
        public TextView itemCodeView;
        public TextView descriptionView;
        public TextView unitsView;
        public TextView priceView;
        public LinearLayout linBasePackSeperator;

    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {

        // Id 1 is the Filter item that onPrepareToolbarMenu adds; any other id is reported as not
        // handled.
        switch (item.getItemId()) {
            case 1: //Filter
                ErrorLogger.i("Product Info - onOptionsItemSelected Case 0", getClass().getSimpleName(), 3, "NAV");
                openFilter();
                break;
            default:
                return false;
        }
        return true;
    }

    public void openFilter() {
        openFilterActivity(-1);
    }

    /**
     * Opens FilterHierarchy under request code 5 with the current selections. openFor is -1 from
     * the toolbar and 1 or 2 from tapping a category view, and is passed through unchanged.
     */
    public void openFilterActivity(int openFor) {

        try {
            ArrayList<String> NameList = new ArrayList<>();

            // First preselected code: the chosen level-one code, or else the ALL entry at the head
            // of CategoryList1. If CategoryList1 is still null, nothing is added for this level.
            if (!Category1.equals("0") && !Category1.equals(getString(R.string.Msg_All)))
                NameList.add(Category1);
            else if (CategoryList1 != null)
                NameList.add(CategoryList1.get(0).getCategoryNumber());

            // With no level-two choice, the head of CategoryList2 is preselected. If that list was
            // never built, Category1 is reset to the head code (ALL) and, in hierarchy mode, the
            // list is first built from allHierarchy.
            if (Category2.equals("0") || Category2.equals(getString(R.string.Msg_All))) {
                if (CategoryList2 == null) {
                    Category1 = CategoryList1.get(0).getCategoryNumber();
                    if (AppSettings.getFilterMode() == 1)
                        loadHierarchySpinner();
                }
                // If CategoryList2 is still null here, the exception is caught below and the
                // filter screen does not open.
                NameList.add(CategoryList2.get(0).getCategoryNumber());
            } else
                NameList.add(Category2);

            Intent openHier = new Intent(ProductInfo.this, FilterHierarchy.class);

            // FilterHierarchy reads its lists from static fields, which are set fresh before each
            // launch; the level count sent is therefore always two.
            FilterHierarchy.categoryLists = new ArrayList<>();
            FilterHierarchy.allHierarchy = allHierarchy;
            FilterHierarchy.categoryLists.add(CategoryList1);
            FilterHierarchy.categoryLists.add(CategoryList2);

            openHier.putExtra(FilterHierarchy.EXTRA_LEVEL_COUNT, FilterHierarchy.categoryLists.size());
            openHier.putExtra(FilterHierarchy.EXTRA_FILTER_MODE, AppSettings.getFilterMode());
            openHier.putStringArrayListExtra(FilterHierarchy.EXTRA_SELECTED_CODES, NameList);
            openHier.putExtra(FilterHierarchy.EXTRA_OPEN_FOR,openFor);
            startActivityForResult(openHier, 5);
        } catch (Exception ex)
        {
            ErrorLogger.e("btnCollapseExpandInfo", ex, getClass().getSimpleName());
        }
    }

    /**
     * Click handler for the two category views. It maps each view to its level number and opens
     * the filter for that level; other views are ignored.
     */
    public void ontvSpnCategoryClick(View view){

        int requestCode;
        switch (view.getId()) {
            case R.id.tvSpnCategory1:
                requestCode = 1;
                break;
            case R.id.tvSpnCategory2:
                requestCode = 2;
                break;

            default:
                return;
        }

        openFilterActivity(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only confirmed results from the filter screen are processed; any other result leaves the
        // selections unchanged.
        if (requestCode == 5  && resultCode == RESULT_OK) {
            ArrayList<FilterHierarchy.FilterResponse> result = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_RESPONSES);

            for (FilterHierarchy.FilterResponse fr : result) {

                // Level 0 sets the level-one code and level 1 sets the level-two code; other
                // levels are ignored.
                switch (fr.getLevel()) {

                    case 0:

                        Category1 = fr.getCode();

                        // Shows the description of the entry whose number matches the code; if
                        // none matches, the view keeps its old text.
                        for (DbCategoryBase ct : CategoryList1) {
                            if (ct.getCategoryNumber().equals(Category1)) {
                                Category1View.setText(ct.getCategoryDescription());
                                break;
                            }
                        }

                        // In hierarchy mode, the level-two choices are narrowed to children of the
                        // new level-one code.
                        if (AppSettings.getFilterMode() == 1)
                        {
                            loadHierarchySpinner();
                        }
                        break;
                    case 1:

                        Category2 = fr.getCode();

                        // Rebuilding first makes the lookup below search the level-two list
                        // narrowed to the current level-one prefix.
                        if (AppSettings.getFilterMode() == 1)
                        {
                            loadHierarchySpinner();
                        }

                        for (DbCategoryBase ct : CategoryList2) {
                            if (ct.getCategoryNumber().equals(Category2)) {
                                Category2View.setText(ct.getCategoryDescription());
                                break;
                            }
                        }

                        break;
                }
            }
            // Runs once after all returned levels are applied, so the list reflects the combined
            // selection.
            applyFilter();
        }
    }

    @Override
    public void onSearchTextChanged(String queryText) {

        // Each change refilters the whole itemList from scratch.
        filterText = queryText;
        applyFilter();
        AppUtils.onSearchQueryChanged(ProductInfo.this, queryText);
    }

    public final void applyFilter() {

        if (null == itemList)
            return;

        String filterCategory1;
        String filterCategory2 = null;

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // The localized All text counts as no selection, the same as "0".
        filterCategory1 = Category1.equals(getString(R.string.Msg_All)) ? "0": Category1;

        try {
            filterCategory2 = Category2.equals(getString(R.string.Msg_All)) ? "0": Category2;

            for (int i = 0; i < itemList.size(); i++) {

                HashMap<String, String> filteredItem = itemList.get(i);
                String itemCategory1 = "0";
                String itemCategory2 = "0";
                String itemSubCategory = "0";
                // Mode 0 compares flat category codes, and any other mode compares the hierarchy
                // code. The codes of the mode not in use stay at "0".
                if (AppSettings.getFilterMode() == 0) {

                    // Single quotes are stripped before comparing. A missing map or key gives "0",
                    // the same value used for no selection.
                    itemCategory1 = (null != filteredItem && null != filteredItem.get("CategoryCode1")) ? filteredItem.get("CategoryCode1").replace("'", "") : "0";
                    itemCategory2 = (null != filteredItem && null != filteredItem.get("CategoryCode2")) ? filteredItem.get("CategoryCode2").replace("'", "") : "0";
                } else {

                    itemSubCategory = (null != filteredItem && null != filteredItem.get("HierarchyCode")) ? filteredItem.get("HierarchyCode").replace("'", "") : "0";
                }

                // With no search text and no category, every item is skipped here, and the full
                // itemList is shown below instead.
                if (
                        ((filterText.equals("")) && (filterCategory1.equals("0")) && (filterCategory2.equals("0")))
                )
                {
                    continue;
                }

                // the first combination of search text and category filters that applies decides the match
                boolean matches;
                // All three are set, so the text must match and the item must sit in both
                // categories. In hierarchy mode the code must start with both prefixes; for
                // example, code 010305 passes filters 01 and 0103.
                if ((!filterText.equals("")) && (!filterCategory1.equals("0")) && (!filterCategory2.equals("0"))) {
                    matches = wildCardFilter(filteredItem)
                            && ((itemCategory1.equals(filterCategory1) && (!itemCategory1.equals("0"))
                                    && itemCategory2.equals(filterCategory2) && (!itemCategory2.equals("0")))
                            || (itemSubCategory.startsWith(filterCategory1) && itemSubCategory.startsWith(filterCategory2)
                                    && (!itemSubCategory.equals("0"))));
                } else if ((!filterText.equals("")) && (!filterCategory1.equals("0"))) {
                    matches = wildCardFilter(filteredItem)
                            && ((itemCategory1.equals(filterCategory1) && (!itemCategory1.equals("0")))
                            || (itemSubCategory.startsWith(filterCategory1) && (!itemSubCategory.equals("0"))));
                } else if ((!filterText.equals("")) && (!filterCategory2.equals("0"))) {
                    matches = wildCardFilter(filteredItem)
                            && ((itemCategory2.equals(filterCategory2) && (!itemCategory2.equals("0")))
                            || (itemSubCategory.startsWith(filterCategory2) && (!itemSubCategory.equals("0"))));
                } else if ((!filterCategory1.equals("0")) && (!filterCategory2.equals("0"))) {
                    matches = (itemCategory1.equals(filterCategory1) && (!itemCategory1.equals("0"))
                            && itemCategory2.equals(filterCategory2) && (!itemCategory2.equals("0")))
                            || (itemSubCategory.startsWith(filterCategory1) && (!itemSubCategory.equals("0"))
                            && itemSubCategory.startsWith(filterCategory2));
                } else {
                    // Reached with text alone, or with exactly one category and no text. Each
                    // clause only counts when its own filter is set.
                    matches = (wildCardFilter(filteredItem) && (!filterText.equals("")))
                            || ((!filterCategory1.equals("0")) && itemCategory1.equals(filterCategory1))
                            || ((!filterCategory2.equals("0")) && itemCategory2.equals(filterCategory2))
                            || ((!filterCategory1.equals("0")) && itemSubCategory.startsWith(filterCategory1))
                            || ((!filterCategory2.equals("0")) && itemSubCategory.startsWith(filterCategory2));
                }

                if (matches)
                    list.add(filteredItem);

            }

            // Same test as the skip above. Without a filter all items are shown, otherwise only
            // the matches; the count label is refreshed either way.
            if ((filterText.equals("")) && (filterCategory1.equals("0")) && (filterCategory2.equals("0"))) {
                lv.setAdapter(new ProductAdapter(this, R.layout.productinfo_listview_readonly, itemList));
                itemCount = itemList.size();
                if (itemCountView != null)
                    itemCountView.setText(": " + itemCount);
            } else {
                lv.setAdapter(new ProductAdapter(this, R.layout.productinfo_listview_readonly, list));
                itemCount = list.size();
                if (itemCountView != null)
                    itemCountView.setText(": " + itemCount);
            }

            String HeaderAll;
            // A view still showing an All entry gets the category type name in front, as name
            // followed by the All text in brackets, when that name is known.
            if (Category1View.getText().toString().contains(getString(R.string.Msg_All))) {
                HeaderAll = CategoryQueries.getCategoryTypeName(this, "PRODUCT", AppSettings.getCategoryType1());
                if (null != HeaderAll && HeaderAll.length() > 0)
                    Category1View.setText(HeaderAll + " (" + getString(R.string.Msg_All) + ")");
            }

            if (Category2View.getText().toString().contains(getString(R.string.Msg_All))) {
                HeaderAll = CategoryQueries.getCategoryTypeName(this, "PRODUCT", AppSettings.getCategoryType2());
                if (null != HeaderAll && HeaderAll.length() > 0)
                    Category2View.setText(HeaderAll + " (" + getString(R.string.Msg_All) + ")");
            }

        } catch (Exception ex) {
            ErrorLogger.e("filterdData", ex, getClass().getSimpleName());
        }
    }

    /**
     * Splits the search text on single spaces and requires every word to occur, ignoring case, in
     * the description, code or alternate description. For example, "cola 330" matches "COCA COLA
     * 330ML". The first word that is missing returns false.
     */
    public final boolean wildCardFilter(HashMap<String, String> item) {
        boolean matched = false;
        try {
            // Consecutive spaces yield empty words, which occur in any string and so never reject
            // an item.
            String[] searchItem =  String.valueOf(filterText).contains(" ") == true ? String.valueOf(filterText).split(" ")
                    : new String[] { String.valueOf(filterText)};

            for (String st : searchItem)
            {
                if (item.get("ItemDescription").toUpperCase().contains(st.toUpperCase()) ||
                        item.get("ItemCode").toUpperCase().contains(st.toUpperCase()) ||
                        item.get("ItemDescriptionA").toUpperCase().contains(st.toUpperCase()))
                {
                    matched = true;
                    continue;
                }

                return false;
            }

        }catch (Exception ex){
            // An exception, such as a null value for one of the keys, is logged and returns the
            // result so far: false if it happens on the first word, true if it happens after
            // earlier words matched.
            ErrorLogger.e("wildCardFilter", ex, getClass().getSimpleName());
            return matched;

        }

        return matched;
    }

    public final void loadAdvanceSpinner() {
        try {
            // Mode 0 loads two flat lists, level one and then level two; afterwards allHierarchy
            // is the same list as CategoryList2.
            if (AppSettings.getFilterMode() == 0) {
                loadCategorySpinner(AppSettings.getCategoryType1(), 0);
                loadCategorySpinner(AppSettings.getCategoryType2(), 0);
            } else {
                loadAllCategorySpinner();
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadAdvanceSpinner", ex, getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds CategoryList2 from allHierarchy. It starts with an All entry labelled with the
     * level-two type name, then adds every entry at the level-two type, limited to numbers
     * starting with Category1 when one is chosen. For example, Category1 01 keeps 0101 and 0102
     * but not 0201. arrayAdapter and allHierarchy must already be loaded, otherwise the exception
     * is logged.
     */
    public final void loadHierarchySpinner(){
        try {

            arrayAdapter.clear();
            CategoryList2 = new ArrayList<>();

            DbCategoryBase ct = new DbCategoryBase();
            ct.setCategoryNumber("ALL");

            String HeaderAll = CategoryQueries.getCategoryTypeName(this, "PRODUCT", AppSettings.getCategoryType2());

            if (null != HeaderAll && HeaderAll.length() > 0)
                ct.setCategoryDescription(HeaderAll + " (" + getString(R.string.Msg_All) + ")");
            else
                ct.setCategoryDescription(getString(R.string.Msg_All));

            arrayAdapter.add(getString(R.string.Msg_All));
            CategoryList2.add(ct);

            String HCode = Category1.equals("0") || Category1.equals(getString(R.string.Msg_All)) ? null : Category1;

            for (int i = 0;i<allHierarchy.size(); i++) {

                DbCategoryBase cat = allHierarchy.get(i);

                if (null == HCode) {

                    if (cat.getTypeId() == AppSettings.getCategoryType2()) {
                        arrayAdapter.add(cat.getCategoryDescription());
                        CategoryList2.add(cat);
                    }

                } else {

                    if (cat.getTypeId() == AppSettings.getCategoryType2() && cat.getCategoryNumber().startsWith(HCode)) {
                        arrayAdapter.add(cat.getCategoryDescription());
                        CategoryList2.add(cat);
                    }
                }
            }

        } catch (Exception ex) {
            ErrorLogger.e("loadAdvanceSpinnerForHierarchy", ex, getClass().getSimpleName());
        }
    }

    /**
     * Loads one category type into a new allHierarchy and a new arrayAdapter, both starting with
     * an All entry. advanceFilter 0 reads flat categories. advanceFilter 1 reads the hierarchy,
     * but only for the level-one type, and leaves just the All entry otherwise.
     */
    public final void loadCategorySpinner(int typeCode, int advanceFilter) {
        try {
            allHierarchy = new ArrayList<DbCategoryBase>();

            Cursor cat = null;
            if (advanceFilter == 0){
                cat  =	CategoryQueries.getCategoryCursor(this, typeCode);
            }
            else if(advanceFilter==1)
            {
                if (typeCode == AppSettings.getCategoryType1())
                    cat  =	CategoryQueries.getHierarchyCursor(this, typeCode,null);
            }

            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (advanceFilter == 0 || advanceFilter == 1)
            {
                DbCategoryBase ct = new DbCategoryBase();
                ct.setCategoryNumber("ALL");
                ct.setCategoryDescription(getString(R.string.Msg_All));

                arrayAdapter.add(getString(R.string.Msg_All));
                allHierarchy.add(ct);
            }

            // In English, or with no language set, the English name column is read first and the
            // other name is the fallback; in other languages the order is reversed.
            String Hierarchy_NameCol = "Hierarchy_NameA";
            String Hierarchy_NameColEN = "Hierarchy_Name";

            if (AppConfig.language == null
                    || AppConfig.language.length() == 0
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                Hierarchy_NameCol = Hierarchy_NameColEN;
                Hierarchy_NameColEN = "Hierarchy_NameA";
            }

            if(cat!=null){
                if(cat.moveToFirst()){

                    do{
                        DbCategoryBase category = new DbCategoryBase();

                        if (advanceFilter == 0)
                        {
                            category.setCategoryNumber(cat.getString(cat.getColumnIndex("CategoryNumber")));
                            category.setCategoryDescription(cat.getString(cat.getColumnIndex("CategoryDescription")));

                        }else if (advanceFilter == 1)
                        {
                            category.setCategoryNumber(cat.getString(cat.getColumnIndex("Parent_Hierarchy")));
                            category.setCategoryDescription(cat.getString(cat.getColumnIndex(Hierarchy_NameCol)));

                            // An empty name in the preferred language falls back to the other
                            // column.
                            if(category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0)
                                category.setCategoryDescription(cat.getString(cat.getColumnIndex(Hierarchy_NameColEN)));
                        }
                        arrayAdapter.add(category.getCategoryDescription());
                        allHierarchy.add(category);
                    }while(cat.moveToNext());
                }
                cat.close();
            }

            // The loaded list becomes CategoryList1 for the level-one type and CategoryList2 for
            // any other type. The view shows the list's first entry, which is the All entry.
            if(advanceFilter == 0)
            {
                if (typeCode == AppSettings.getCategoryType1())
                {
                    CategoryList1 = allHierarchy;
                    Category1View.setText(CategoryList1.get(0).getCategoryDescription());
                }
                else
                {
                    CategoryList2 = allHierarchy;
                    Category2View.setText(CategoryList2.get(0).getCategoryDescription());
                }
            }
            else if(advanceFilter == 1)
            {
                if (typeCode == AppSettings.getCategoryType1()) {
                    CategoryList1 = allHierarchy;
                    Category2View.setText(CategoryList1.get(0).getCategoryDescription());
                }
            }

        } catch (Exception ex) {
            ErrorLogger.e("loadCategoryAdvanceSpinner", ex, getClass().getSimpleName());
        }
    }

    /**
     * Builds CategoryList1 and allHierarchy from the whole hierarchy table for the non-flat filter
     * mode. Both views start on All, and level two is filled later by loadHierarchySpinner.
     */
    public final void loadAllCategorySpinner() {
        try {
            ArrayList<String> ChildsHier = CategoryQueries.getChildHierarchyCodes(this);

            allHierarchy = new ArrayList<DbCategoryBase>();

            CategoryList1 = new ArrayList<DbCategoryBase>();

            Cursor cat = CategoryQueries.getAllHierarchyCursor(this);

            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            DbCategoryBase ct = new DbCategoryBase();
            ct.setCategoryNumber("ALL");
            ct.setCategoryDescription(getString(R.string.Msg_All));

            arrayAdapter.add(getString(R.string.Msg_All));
            CategoryList1.add(ct);
            allHierarchy.add(ct);

            String Hierarchy_NameCol = "Hierarchy_NameA";
            String Hierarchy_NameColEN = "Hierarchy_Name";

            if (AppConfig.language == null
                    || AppConfig.language.length() == 0
                    || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                Hierarchy_NameCol = Hierarchy_NameColEN;
                Hierarchy_NameColEN = "Hierarchy_NameA";
            }


            if (cat != null) {
                if (cat.moveToFirst()) {

                    do {
                        DbCategoryBase category = new DbCategoryBase();

                        String categoryCode =  cat.getString(cat.getColumnIndex("Parent_Hierarchy"));
                        category.setCategoryNumber(categoryCode);
                        category.setCategoryDescription(cat.getString(cat.getColumnIndex(Hierarchy_NameCol)));
                        // The hierarchy level is stored as the type id, which loadHierarchySpinner
                        // compares with the level-two type.
                        int categoryLevel = cat.getInt(cat.getColumnIndex("Hierarchy_Level"));
                        category.setTypeId(categoryLevel);

                        if(category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0)
                            category.setCategoryDescription(cat.getString(cat.getColumnIndex(Hierarchy_NameColEN)));

                        // keep only hierarchy entries that have at least one child code
                        for (int i=0;i<ChildsHier.size();i++){
                            // This is a prefix test: a code counts if any child code starts with
                            // it, so 01 matches child 0103. Entries at the level-one type also go
                            // into the choice list, and every kept entry goes into allHierarchy.
                            if (ChildsHier.get(i).startsWith(categoryCode)){
                                if (categoryLevel == AppSettings.getCategoryType1()){

                                    arrayAdapter.add(category.getCategoryDescription());
                                    CategoryList1.add(category);
                                }
                                allHierarchy.add(category);

                                break;
                            }
                        }

                    }

                    while (cat.moveToNext());

                }
                cat.close();
            }

            Category1View.setText(CategoryList1.get(0).getCategoryDescription());
            Category2View.setText(CategoryList1.get(0).getCategoryDescription());
        } catch (Exception ex) {
            ErrorLogger.e("loadCategoryAllAdvanceSpinner", ex, getClass().getSimpleName());
        }
    }

    /**
     * Clears itemList, copies every row of cs into a new map, then closes the cursor. It does
     * nothing when cs is null.
     */
    public final void loadItemList()
    {
        if (cs != null) {
            itemList.clear();
            try {

                // ItemDescription holds the text in the display language, falling back to the
                // other language when empty. ItemDescriptionA holds the other language, or an
                // empty string.
                String alternateDescriptionColumn = "ItemDescription";
                String descriptionColumn = "ItemDescriptionA";

                if (AppConfig.language == null
                        || AppConfig.language.length() == 0
                        || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    alternateDescriptionColumn = "ItemDescriptionA";
                    descriptionColumn = "ItemDescription";
                }

                if (cs.moveToFirst()) {
                    do {
                        map = new HashMap<String, String>();

                        map.put("ItemDescriptionA", cs.getString(cs.getColumnIndex(alternateDescriptionColumn)) != null ? cs.getString(cs.getColumnIndex(alternateDescriptionColumn)) : "");

                        map.put("ItemDescription",
                                (cs.getString(cs.getColumnIndex(descriptionColumn)) != null && cs.getString(cs.getColumnIndex(descriptionColumn)).length() != 0)
                                        ? cs.getString(cs.getColumnIndex(descriptionColumn)) : map.get("ItemDescriptionA"));

                        map.put("ItemCode", cs.getString(cs.getColumnIndex("ItemCode")));
                        // Category columns are picked by type number, so type 3 reads
                        // CategoryCode3.
                        map.put("CategoryCode1", AppUtils.formatCode(cs.getString(cs.getColumnIndex("CategoryCode" + AppSettings.getCategoryType1()))));
                        map.put("CategoryCode2", AppUtils.formatCode(cs.getString(cs.getColumnIndex("CategoryCode" + AppSettings.getCategoryType2()))));
                        map.put("HierarchyID1", AppUtils.formatCode(cs.getString(cs.getColumnIndex("HierarchyID1"))));
                        map.put("HierarchyID2", AppUtils.formatCode(cs.getString(cs.getColumnIndex("HierarchyID2"))));

                        map.put("HierarchyCode", AppUtils.formatCode(cs.getString(cs.getColumnIndex("HierarchyCode"))));
                        map.put("UnitsOfMeasure", cs.getString(cs.getColumnIndex("UnitsOfMeasure")));
                        // The price is rounded to the currency's decimal places and stored as
                        // text.
                        map.put("DefaultDebitPrice", String.valueOf(AppUtils.round(cs.getDouble(cs.getColumnIndex("DefaultDebitPrice")),
                                CurrencySettings.getDecimalPlaces())));
                        itemList.add(map);

                    } while (cs.moveToNext());
                }
                cs.close();
            } catch (Exception ex) {
                ErrorLogger.e("loadListView", ex, getClass().getSimpleName());
            }
        }

    }

    /**
     * Shows a non-cancelable loading dialog, reads the products on a new thread, then posts the UI
     * work to myhandler.
     */
    public final void loadItemsInThread(){
        try {
            dialog = ProgressDialog.show(ProductInfo.this, "", getString(R.string.Msg_Loading), true, false);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reading and copying happen off the main thread, and the views are only
                    // touched inside the post below.
                    cs = dbHelper.getProductCursor();
                    loadItemList();

                    try {
                        myhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have been destroyed during loading; in that
                                // case the views are left alone.
                                if (isDestroyed())
                                    return;
                                // The category lists must exist before the header texts below run,
                                // because those read the view texts this call sets.
                                loadAdvanceSpinner();

                                lv.setAdapter(new ProductAdapter(ProductInfo.this, R.layout.productinfo_listview_readonly, itemList));

                                itemCount = itemList.size();
                                itemCountView = (TextView)findViewById(R.id.ItemCount);
                                if (itemCountView != null)
                                    itemCountView.setText(": " + itemCount);

                                String HeaderAll;
                                if (Category1View.getText().toString().contains(getString(R.string.Msg_All))) {
                                    HeaderAll = CategoryQueries.getCategoryTypeName(ProductInfo.this, "PRODUCT", AppSettings.getCategoryType1());
                                    if (null != HeaderAll && HeaderAll.length() > 0)
                                        Category1View.setText(HeaderAll + " (" + getString(R.string.Msg_All) + ")");
                                }

                                if (Category2View.getText().toString().contains(getString(R.string.Msg_All))) {
                                    HeaderAll = CategoryQueries.getCategoryTypeName(ProductInfo.this, "PRODUCT", AppSettings.getCategoryType2());
                                    if (null != HeaderAll && HeaderAll.length() > 0)
                                        Category2View.setText(HeaderAll + " (" + getString(R.string.Msg_All) + ")");
                                }

                                // The dialog was shown as non-cancelable, so this dismissal and the
                                // one in onDestroy are the only ways it closes.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger.e("onCreate - run", e, getClass().getSimpleName());
                    }
                }
            });
            t.start();
        }catch (Exception ex){
            ErrorLogger.e("loadViewInThread", ex, getClass().getSimpleName());
        }
    }

    /**
     * Collapses an expanded search view, then closes the screen and reports it closed.
     */
    public final void goBack() {
        try {
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
            if (mToolbar != null) {
                if (mToolbar.hasExpandedActionView()) {
                    mToolbar.collapseActionView();
                    // When an action view is expanded, the search text is reset as it collapses.
                    filterText = "";
                }
            }
            finish();
            AppUtils.onScreenClosed(ProductInfo.this);
        } catch (Exception ex) {
            ErrorLogger.e("setBackView", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled; held-key repeats and other keys return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goBack();
            return true;
        } else
            return false;
    }

    @Override
    public void onPrepareToolbarMenu(Menu menu) {
        menu.clear();
        // Group 1 and id 1, matching the case in onToolbarItemSelected.
        menu.add(1, 1, 0, R.string.TitleText_Filter);
// To set icon for menu item
        menu.findItem(1).setIcon(R.drawable.action_filter);
    }

    /**
     * Adapter over the outer filteredItems list. Its constructor replaces that list, so a new
     * adapter is created whenever the shown rows change.
     */
    public class ProductAdapter extends BaseAdapter {

        public int layoutId = 0;

        public ProductAdapter(Context context, int resource,
                              ArrayList<HashMap<String, String>> datalist) {
            super();
            layoutId = resource;
            filteredItems = datalist;

        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            try {

                // A row is inflated and its views are looked up only for a new row; recycled rows
                // reuse the holder stored in the tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutId, null);

                    holder.itemCodeView = (TextView) convertView.findViewById(R.id.tv1);
                    holder.descriptionView = (TextView) convertView.findViewById(R.id.tv2);
                    holder.unitsView = (TextView) convertView.findViewById(R.id.tv3);
                    holder.priceView = (TextView) convertView.findViewById(R.id.tv4);
                    holder.linBasePackSeperator = (LinearLayout) convertView.findViewById(R.id.linBasePackSeparator);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (null != holder) {
                    holder.itemCodeView.setText(filteredItems.get(position).get(from[0]));
                    holder.descriptionView.setText(filteredItems.get(position).get(from[1]));
                    holder.unitsView.setText(filteredItems.get(position).get(from[2]));
                    holder.priceView.setText(filteredItems.get(position).get(from[3]));

                    // Row 0 is compared with itself, so it always gets the same-group color.
                    int previousPosition = position > 0 ? position - 1 : 0;

                    // A row in the same hierarchy group as the row above gets the plain separator,
                    // and a change of group gets the base-pack color. When either code is null,
                    // the color is left as it is.
                    if (null != filteredItems.get(previousPosition).get(from[4])
                            && null != filteredItems.get(position).get(from[4])) {
                        if (filteredItems.get(position).get(from[4])
                                .equals(filteredItems.get(previousPosition).get(from[4]))) {
                            holder.linBasePackSeperator.setBackgroundColor(getResources()
                                    .getColor(R.color.color_lin_seperator));
                        } else {

                            holder.linBasePackSeperator.setBackgroundColor(getResources()
                                    .getColor(R.color.color_lin_basepack_seperator));
                        }
                    }
                }
            } catch (Exception ex) {

                ErrorLogger.e("getView", ex, ProductAdapter.class.getSimpleName());
            }
            return convertView;
        }

    }

}
