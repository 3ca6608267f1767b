/*
 * Shows a read-only list of item promotions from the local database and lets the user narrow it
 * with two category selectors and a search text. onCreate binds the views and starts a background
 * thread that reads the promotion cursor into rows; a callback posted to the main thread then
 * fills the selectors, sets the list adapter, the item count and the header labels. Each selector
 * choice, search change or result from the filter screen updates selectedCategory1Code,
 * selectedCategory2Code or searchText and calls filterData, which rebuilds the adapter over all
 * rows or the matching subset. In category mode 0 rows are matched on exact category codes; in
 * mode 1 they are matched on a hierarchy code prefix, and selector 2 is reloaded whenever selector
 * 1 changes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.DatabaseHelper;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TPRInfo extends XnappBaseActivity {

    /**
     * Spinner positions index straight into categoryList1 and categoryList2, so each adapter and
     * its list must be filled in the same order, with the 'All' entry at position 0.
     */
    public Spinner spinnerCategory1;
    public Spinner spinnerCategory2;
    public ListView listView;
    public DatabaseHelper dataHelper;
    /**
     * Every row loaded by loadListView; each map holds ItemCode, ItemDescription,
     * ItemDescriptionA, CategoryCode1, CategoryCode2, HierarchyID1, HierarchyID2, HierarchyCode,
     * PromotionDescription and PromotionAmount.
     */
    public ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    /**
     * Keys at indexes 0 to 3 feed the four text views in getView; the key at index 4 decides the
     * separator colour between rows.
     */
    public String[] columnKeys = new String[]{"ItemCode", "ItemDescription", "PromotionDescription", "PromotionAmount", "HierarchyCode"};
    /**
     * Assigned by every ProductAdapter constructor, so the adapter built most recently decides
     * which list getCount and getView read.
     */
    public ArrayList<HashMap<String, String>> filteredRows;
    /**
     * Entry 0 of each list is the 'All' entry, whose category number is the 'All' string itself
     * rather than a real code.
     */
    public ArrayList<DbCategoryBase> categoryList1;
    public ArrayList<DbCategoryBase> categoryList2;
    public ProgressDialog progressDialog;
    /**
     * Both "0" and the 'All' string mean no category filter; filterData turns the 'All' string
     * into "0" before comparing.
     */
    public String selectedCategory1Code = "0";
    public String selectedCategory2Code = "0";
    public HashMap<String, String> currentRow;
    public TextView categoryLabel1;
    public TextView categoryLabel2;
    /**
     * An empty value means no text filter; any other value is split on spaces by wildCardFilter.
     */
    public CharSequence searchText = "";
    /**
     * Created while the activity is built, so runnables posted from the loader thread run on the
     * main thread and may touch views.
     */
    public Handler handler = new Handler();
    /**
     * Set by the loader thread and closed by loadListView after its rows are read, so every reload
     * needs a fresh cursor.
     */
    public Cursor cursor;
    public ArrayAdapter<String> categoryAdapter;
    /**
     * Stays null until the loader callback looks it up, so until then filterData changes the list
     * but not the count text.
     */
    public TextView itemCountLabel = null;
    public int itemCount = 0;


    /* Load All Category Lists From DB */
    public final void loadAdvanceSpinner() {
        try {
            // Mode 0 fills both selectors from flat category tables; mode 1 fills only selector 1
            // from hierarchies, and selector 2 is filled by loadAdvanceSpinnerForHierarchy once
            // selector 1 reports a selection.
            if (AppSettings.getCategoryMode() == 0) {
                loadCategoryAdvanceSpinner(AppSettings.getCategoryType1(), 0);
                loadCategoryAdvanceSpinner(AppSettings.getCategoryType2(), 0);

            } else {
                loadCategoryAdvanceSpinner(AppSettings.getCategoryType1(), 1);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner", ex, getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds selector 2 from the hierarchies under the current selector 1 code and replaces
     * categoryList2 and the shared categoryAdapter field with the new ones.
     */
    public final void loadAdvanceSpinnerForHierarchy() {
        try {
            // The list is built aside and assigned to categoryList2 only at the end, so
            // categoryList2 changes in one step.
            ArrayList<DbCategoryBase> categoryList2DescriptionsTemp = new ArrayList<>();// temp category List
            categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            DbCategoryBase tempCategoryB2 = new DbCategoryBase();
            tempCategoryB2.setCategoryNumber(getString(R.string.Msg_All));// marks the 'All' selection
            // When the label lookup returns text, the 'All' entry's description becomes that text
            // followed by the 'All' string in brackets, e.g. a label "Brand" gives "Brand (All)";
            // the adapter itself always shows the plain 'All' string.
            String languageCodeAll = CategoryQueries.getCategoryLabel(TPRInfo.this, "PRODUCT", AppSettings.getCategoryType2());
            if (languageCodeAll != null && languageCodeAll.length() > 0) {
                tempCategoryB2.setCategoryDescription(languageCodeAll + " (" + getString(R.string.Msg_All) + ")");
            } else {
                tempCategoryB2.setCategoryDescription(getString(R.string.Msg_All));
            }
            categoryAdapter.add(getString(R.string.Msg_All));// add All at index 0
            categoryList2DescriptionsTemp.add(tempCategoryB2);// add tempCategoryB2 to List at index 0
            /*Load Category2 according to Category1*/

            String selected_category1_code = selectedCategory1Code;
            // No selection on selector 1 is passed to getHierarchies as a null parent code instead
            // of "0" or the 'All' string.
            if (selected_category1_code.equals("0") || selected_category1_code.equals(getString(R.string.Msg_All)))
            {
                selected_category1_code = null;
            }
            Cursor categoryCursor2Hierarchy = CategoryQueries.getHierarchies(TPRInfo.this, AppSettings.getCategoryType2(), selected_category1_code);

            // For English or an unset language the primary name column is read first, with the
            // alternate column as fallback.
            String descriptionColumn = "Hierarchy_Name";
            String defaultColumn = "Hierarchy_NameA";
            // For a language other than English the alternate-language column is read first and
            // the other name column is the fallback.
            if (AppConfig.languageCode != null && AppConfig.languageCode.length() != 0 && !AppConfig.languageCode.equalsIgnoreCase(getString(R.string.LblText_English))) {
                descriptionColumn = "Hierarchy_NameA";
                defaultColumn = "Hierarchy_Name";
            }
            if (categoryCursor2Hierarchy != null) {
                if (categoryCursor2Hierarchy.moveToFirst()) {
                    do {
                        DbCategoryBase tempCategoryB2Hierarchy = new DbCategoryBase();
                        // The entry's number comes from Parent_Hierarchy; filterData later keeps
                        // rows whose HierarchyCode starts with this value.
                        tempCategoryB2Hierarchy.setCategoryNumber(categoryCursor2Hierarchy.getString(categoryCursor2Hierarchy.getColumnIndex("Parent_Hierarchy")));
                        tempCategoryB2Hierarchy.setCategoryDescription(categoryCursor2Hierarchy.getString(categoryCursor2Hierarchy.getColumnIndex(descriptionColumn)));

                        // A null or empty name falls back to the other language column; if both
                        // are empty the entry shows an empty or null text.
                        if (tempCategoryB2Hierarchy.getCategoryDescription() == null || tempCategoryB2Hierarchy.getCategoryDescription().length() == 0) {
                            tempCategoryB2Hierarchy.setCategoryDescription(categoryCursor2Hierarchy.getString(categoryCursor2Hierarchy.getColumnIndex(defaultColumn)));
                        }
                        categoryAdapter.add(tempCategoryB2Hierarchy.getCategoryDescription());
                        categoryList2DescriptionsTemp.add(tempCategoryB2Hierarchy);
                    } while (categoryCursor2Hierarchy.moveToNext());
                }
                // With a null cursor, or one with no rows, the selector holds only the 'All'
                // entry.
                categoryCursor2Hierarchy.close();
            }
            categoryList2 = categoryList2DescriptionsTemp;
            spinnerCategory2.setAdapter(categoryAdapter);
            // setAdvanceSpinner2 sets the same adapter again, updates categoryLabel2 from the
            // current position and reattaches the selection listener.
            setAdvanceSpinner2(categoryAdapter);

        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinnerForHierarchy", ex, getClass().getSimpleName());
        }
    }

    /**
     * CategoryType chooses which selector is filled; CategoryMode 0 reads flat categories, while
     * mode 1 reads hierarchies only for category type 1 and leaves the cursor null for any other
     * type.
     */
    public final void loadCategoryAdvanceSpinner(int CategoryType, int CategoryMode) {
        try {
            ArrayList<DbCategoryBase> categoryListTemp = new ArrayList<DbCategoryBase>();// temp category List
            Cursor categoryCursor = null;
            if (CategoryMode == 0) {
                categoryCursor = CategoryQueries.getCategories(TPRInfo.this, CategoryType);
            } else if (CategoryMode == 1) {
                if (CategoryType == AppSettings.getCategoryType1()) // handling only for category1
                    categoryCursor = CategoryQueries.getHierarchies(TPRInfo.this, CategoryType, null);
            }
            categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The 'All' entry is added only for modes 0 and 1; any other mode value adds nothing
            // here and assigns no list below.
            if (CategoryMode == 0 || CategoryMode == 1)
            {
                DbCategoryBase tempCategoryB = new DbCategoryBase();
                tempCategoryB.setCategoryNumber(getString(R.string.Msg_All));// marks the 'All' selection
                tempCategoryB.setCategoryDescription(getString(R.string.Msg_All));
                categoryAdapter.add(getString(R.string.Msg_All));// add All at index 0
                categoryListTemp.add(tempCategoryB);// add tempCategoryB to List at index 0
            }
            String descriptionColumn = "Hierarchy_Name";
            String defaultColumn = "Hierarchy_NameA";
            if (AppConfig.languageCode != null && AppConfig.languageCode.length() != 0 && !AppConfig.languageCode.equalsIgnoreCase(getString(R.string.LblText_English))) {
                descriptionColumn = "Hierarchy_NameA";
                defaultColumn = "Hierarchy_Name";
            }

            if (categoryCursor != null) {
                if (categoryCursor.moveToFirst()) {
                    do {
                        DbCategoryBase tempCategoryB2 = new DbCategoryBase();
                        if (CategoryMode == 0) {
                            // Mode 0 reads CategoryNumber and CategoryDescription directly, with
                            // no language choice or fallback.
                            tempCategoryB2.setCategoryNumber(categoryCursor.getString(categoryCursor.getColumnIndex("CategoryNumber")));
                            tempCategoryB2.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex("CategoryDescription")));
                        } else if (CategoryMode == 1) {
                            tempCategoryB2.setCategoryNumber(categoryCursor.getString(categoryCursor.getColumnIndex("Parent_Hierarchy")));
                            tempCategoryB2.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex(descriptionColumn)));
                            if (tempCategoryB2.getCategoryDescription() == null || tempCategoryB2.getCategoryDescription().length() == 0) {
                                tempCategoryB2.setCategoryDescription(categoryCursor.getString(categoryCursor.getColumnIndex(defaultColumn)));
                            }
                        }
                        categoryAdapter.add(tempCategoryB2.getCategoryDescription());
                        categoryListTemp.add(tempCategoryB2);
                    } while (categoryCursor.moveToNext());
                }
                categoryCursor.close();
            }
            // In mode 0 the target list is chosen by comparing the type with category type 1; any
            // other type fills categoryList2 and selector 2.
            if (CategoryMode == 0) {
                if (CategoryType == AppSettings.getCategoryType1()) {
                    categoryList1 = categoryListTemp;
                    setAdvanceSpinner1(categoryAdapter);

                } else {
                    categoryList2 = categoryListTemp;
                    setAdvanceSpinner2(categoryAdapter);
                }
            } else if (CategoryMode == 1) {

                if (CategoryType == AppSettings.getCategoryType1())// handling only for Category1
                {
                    categoryList1 = categoryListTemp;
                    setAdvanceSpinner1(categoryAdapter);
                    // categoryLabel2 gets the description of selector 1's current entry, which is
                    // the 'All' entry right after a fresh load.
                    categoryLabel2.setText(categoryList1.get(spinnerCategory1.getSelectedItemPosition()).getCategoryDescription());
                }
            }

        } catch (Exception ex) {
            ErrorLogger.logError("loadCategoryAdvanceSpinner", ex, getClass().getSimpleName());
        }
    }

    /**
     * Runs on the loader thread; a null cursor leaves rows untouched, otherwise rows is cleared
     * first so a reload does not duplicate entries.
     */
    public final void loadListView() {
        if (cursor != null) {
            rows.clear();
            try {
                // For English or an unset language, key ItemDescriptionA gets column
                // ItemDescriptionA and key ItemDescription gets column ItemDescription; for other
                // languages the columns are swapped, so key ItemDescription always holds the
                // preferred-language text shown in the list.
                String descriptionIfALang = "ItemDescriptionA";
                String descriptionIfOtherLang = "ItemDescription";

                if (AppConfig.languageCode != null && AppConfig.languageCode.length() != 0 && !AppConfig.languageCode.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    descriptionIfALang = "ItemDescription";
                    descriptionIfOtherLang = "ItemDescriptionA";
                }

                if (cursor.moveToFirst()) {
                    do {
                        currentRow = new HashMap<String, String>();
                        // A null value is stored as "", so key ItemDescriptionA is never null,
                        // which wildCardFilter needs for its toUpperCase calls.
                        currentRow.put("ItemDescriptionA", cursor.getString(cursor.getColumnIndex(descriptionIfALang)) != null ? cursor.getString(cursor.getColumnIndex(descriptionIfALang)) : "");
                        // An empty or null preferred text falls back to the value just stored
                        // under ItemDescriptionA.
                        currentRow.put("ItemDescription", cursor.getString(cursor.getColumnIndex(descriptionIfOtherLang)) != null && cursor.getString(cursor.getColumnIndex(descriptionIfOtherLang)).length() != 0 ? cursor.getString(cursor.getColumnIndex(descriptionIfOtherLang)) : currentRow.get("ItemDescriptionA"));
                        currentRow.put("ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                        // The column name is built from the configured type, e.g. category type 3
                        // reads column "CategoryCode3"; filterData strips ' characters from these
                        // quoted values before comparing.
                        currentRow.put("CategoryCode1", AppUtils.quote(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryType1()))));
                        currentRow.put("CategoryCode2", AppUtils.quote(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getCategoryType2()))));
                        currentRow.put("HierarchyID1", AppUtils.quote(cursor.getString(cursor.getColumnIndex("HierarchyID1"))));
                        currentRow.put("HierarchyID2", AppUtils.quote(cursor.getString(cursor.getColumnIndex("HierarchyID2"))));
                        currentRow.put("HierarchyCode", AppUtils.quote(cursor.getString(cursor.getColumnIndex("HierarchyCode"))));
                        currentRow.put("PromotionDescription", cursor.getString(cursor.getColumnIndex("PromotionDescription")));
                        // The amount is rounded to the configured number of currency decimal
                        // places and stored as formatted text, so the list never formats it again.
                        currentRow.put("PromotionAmount", AppUtils.formatAmount(AppUtils.round(cursor.getDouble(cursor.getColumnIndex("PromotionAmount")), CurrencySettings.getDecimalPlaces())));
                        rows.add(currentRow);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed once its rows are copied, so the cursor field is spent
                // after one load.
                cursor.close();
            } catch (Exception ex) {
                ErrorLogger.logError("loadListView", ex, getClass().getSimpleName());
            }
        }
    }

    public final void loadViewInThread() {
        try {
            // The dialog is indeterminate and cannot be cancelled; it stays up until the posted
            // callback dismisses it.
            progressDialog = ProgressDialog.show(TPRInfo.this, "", getString(R.string.Msg_Loading), true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The database read and row building run off the main thread; every step that
                    // touches views is posted to handler below.
                    cursor = dataHelper.getTprCursor();
                    loadListView();

                    try {
                        // this callback will be invoked after completion
                        handler.post(new Runnable() {
                            public void run() {
                                loadAdvanceSpinner();
                                listView.setAdapter(new ProductAdapter(TPRInfo.this, R.layout.tprinfo_listview_readonly, rows));
                                // The count label is looked up here for the first time, which is
                                // when filterData starts updating it too.
                                itemCount = rows.size();
                                itemCountLabel = (TextView) findViewById(R.id.ItemCount);
                                if (itemCountLabel != null)
                                    itemCountLabel.setText(": " + itemCount);

                                /* Prefix the 'All' headers with the category name, if one is set */
                                if (categoryLabel1.getText().toString().contains(getString(R.string.Msg_All))) {
                                    String languageCodeAll = CategoryQueries.getCategoryLabel(TPRInfo.this, "PRODUCT", AppSettings.getCategoryType1());
                                    if (languageCodeAll != null && languageCodeAll.length() > 0)
                                        categoryLabel1.setText(languageCodeAll + " (" + getString(R.string.Msg_All) + ")");
                                }
                                if (categoryLabel2.getText().toString().contains(getString(R.string.Msg_All))) {
                                    String languageCodeAll = CategoryQueries.getCategoryLabel(TPRInfo.this, "PRODUCT", AppSettings.getCategoryType2());
                                    if (languageCodeAll != null && languageCodeAll.length() > 0)
                                        categoryLabel2.setText(languageCodeAll + " (" + getString(R.string.Msg_All) + ")");
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ErrorLogger.logError("onCreate - run", ex, getClass().getSimpleName());
                    }

                }

            }).start();
        } catch (Exception ex) {
            ErrorLogger.logError("loadViewInThread", ex, getClass().getSimpleName());
        }
    }

    /**
     * Sets the adapter on selector 1, shows the current entry in categoryLabel1 and installs the
     * listener that stores the selection and refilters.
     */
    public void setAdvanceSpinner1(ArrayAdapter<String> Categoryadapter) {
        try {
            spinnerCategory1.setAdapter(Categoryadapter);

            // Labels use the entry at the spinner's current position, which is valid because
            // adapter and categoryList1 share the same order.
            if (categoryList1.get(spinnerCategory1.getSelectedItemPosition()) != null)
                categoryLabel1.setText(categoryList1.get(spinnerCategory1.getSelectedItemPosition()).getCategoryDescription());
            spinnerCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Choosing the 'All' entry stores the 'All' string, which filterData reads
                        // as no filter for category 1.
                        selectedCategory1Code = categoryList1.get(position).getCategoryNumber();
                        categoryLabel1.setText(categoryList1.get(position).getCategoryDescription());
                        // In mode 1 selector 2 is rebuilt for the new parent before filterData
                        // runs, so the second list always belongs to the current first choice.
                        if (AppSettings.getCategoryMode() == 1) {
                            // Reload Category 2 Spinner according to category 1
                            loadAdvanceSpinnerForHierarchy();
                        }
                        filterData();
                    } catch (Exception ex) {
                        ErrorLogger.logError("setAdvanceSpinner1 - onItemSelected", ex, getClass().getSimpleName());
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception ex) {
            ErrorLogger.logError("setAdvanceSpinner1", ex, getClass().getSimpleName());
        }
    }

    /**
     * Does for selector 2 and categoryList2 what setAdvanceSpinner1 does for selector 1, without
     * reloading any other selector.
     */
    public void setAdvanceSpinner2(ArrayAdapter<String> Categoryadapter) {
        try {

            spinnerCategory2.setAdapter(Categoryadapter);

            if (categoryList2.get(spinnerCategory2.getSelectedItemPosition()) != null)
                categoryLabel2.setText(categoryList2.get(spinnerCategory2.getSelectedItemPosition()).getCategoryDescription());

            spinnerCategory2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // The stored number is matched by filterData either exactly against
                        // CategoryCode2 (mode 0) or as a prefix of HierarchyCode (mode 1).
                        selectedCategory2Code = categoryList2.get(position).getCategoryNumber();
                        categoryLabel2.setText(categoryList2.get(position).getCategoryDescription());
                        filterData();
                    } catch (Exception ex) {
                        ErrorLogger.logError("setAdvanceSpinner2 - onItemSelected", ex, getClass().getSimpleName());
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception ex) {
            ErrorLogger.logError("setAdvanceSpinner2", ex, getClass().getSimpleName());
        }
    }
    /* Override Methods */

    @Override
    public void onSearchTextChanged(String searchText) {
        // The field is set before filterData because filterData and wildCardFilter read
        // searchText, not the argument; the text is then saved through AppUtils.
        this.searchText = searchText;
        filterData();
        AppUtils.saveSearchText(this, searchText);
    }

    /**
     * Caches the row's views in the recycled view's tag so getView does not look them up again for
     * reused rows.
     */
    public class ViewHolder {
        TextView codeView;
        TextView descriptionView;
        TextView promotionAmountView;
        TextView promotionDescriptionView;
        LinearLayout separatorView;

    }

    public final void setBackView() {
        try {

            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_header);

            // An open search view is collapsed and the search text cleared before the activity
            // finishes.
            if (mToolbar != null && mToolbar.hasExpandedActionView()) {
                mToolbar.collapseActionView();
                searchText = "";
            }
            finish();
            // handleFinish runs after finish() so it sees the activity already marked as
            // finishing.
            AppUtils.handleFinish(this);

        } catch (Exception ex) {
            ErrorLogger.logError("setBackView", ex, getClass().getSimpleName());
        }
    }

    /**
     * Returns true only when every space-separated term is found, ignoring case, in the
     * description, the code or the alternate description; e.g. "cola 500" matches "COLA 500ML" but
     * not "COLA 1L".
     */
    public final boolean wildCardFilter(HashMap<String, String> currentRow) {
        boolean isMatched = false;
        try {
            String[] SplittedSearchTerms;
            // An empty search gives one empty term, which every string contains, so the result is
            // true; repeated spaces give empty terms that also match every row.
            if (String.valueOf(searchText).contains(" "))
                SplittedSearchTerms = String.valueOf(searchText).split(" ");
            else
                SplittedSearchTerms = new String[]{String.valueOf(searchText)};// single search term

            // every term has to match the description, the code or the alternate description
            for (String word : SplittedSearchTerms) {
                // Upper-casing both sides makes the comparison case-insensitive; the first term
                // that matches none of the three values stops the loop with false.
                if (currentRow.get("ItemDescription").toUpperCase().contains(word.toUpperCase()) || currentRow.get("ItemCode").toUpperCase().contains(word.toUpperCase()) || currentRow.get("ItemDescriptionA").toUpperCase().contains(word.toUpperCase())) {
                    isMatched = true;
                } else {
                    isMatched = false;
                    break;
                }
            }
        } catch (Exception ex) {
            // On an exception the value reached so far is returned after logging.
            ErrorLogger.logError("wildCardFilter", ex, getClass().getSimpleName());
        }
        return isMatched;
    }

    /* Activity Override Methods*/

    @Override
    public void onBackClicked() {
        setBackView();
    }

    @Override
    public boolean onToolBarMenuItemSelected(MenuItem item) {
        try {
            // Id 1 is the filter item added in onToolBarMenuCreated; any other id returns false so
            // other handlers can take it.
            if (item.getItemId() != 1) {
                return false;
            }
            ErrorLogger.logInfo("CustomerSelction - onOptionsItemSelected Case 0", getClass().getSimpleName(), Log.DEBUG, "NAV");
            openFilter();
        } catch (Exception ex) {
            ErrorLogger.logError("onToolBarMenuItemSelected", ex, getClass().getSimpleName());
        }
        return true;
    }

    @Override
    public void onToolBarMenuCreated(Menu menu) {
        // The menu is cleared first so repeated creation leaves exactly one item, the filter entry
        // with group 1 and id 1.
        menu.clear();
        menu.add(1, 1, 0, R.string.TitleText_Filter);
        MenuItem menuFilter = menu.findItem(1);
        menuFilter.setIcon(R.drawable.action_filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 5 is the one used by openFilterHierarchy; results from any other request or
        // a cancelled result are ignored.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {

                // Each response carries a filter index and a code; index 0 sets category 1, index
                // 1 sets category 2, and any other index is ignored.
                ArrayList<FilterHierarchy.FilterResponse> filterResponseArray = data.getParcelableArrayListExtra(FilterHierarchy.EXTRA_FILTER_RESPONSES);

                for (FilterHierarchy.FilterResponse singleFilterResponse : filterResponseArray) {
                    switch (singleFilterResponse.getFilterIndex()) {
                        case 0:
                            selectedCategory1Code = singleFilterResponse.getCode();
                            // The label changes only if a list entry has the returned number; with
                            // no match the old label stays, and the spinner positions are never
                            // moved.
                            for (DbCategoryBase category : categoryList1) {

                                if (category.getCategoryNumber().equals(selectedCategory1Code)) {
                                    categoryLabel1.setText(category.getCategoryDescription());
                                    break;
                                }
                            }
                            // In mode 1 selector 2 is rebuilt under the new category 1 code before
                            // the next response is handled.
                            if (AppSettings.getCategoryMode() == 1) {
                                // Reload Category 2 Spinner according to category 1
                                loadAdvanceSpinnerForHierarchy();
                            }

                            break;

                        case 1:
                            selectedCategory2Code = singleFilterResponse.getCode();
                            // Selector 2 is rebuilt before the label lookup, so the search below
                            // runs over the hierarchy list for the current category 1 code.
                            if (AppSettings.getCategoryMode() == 1) {
                                // Reload Category 2 Spinner according to category 1
                                loadAdvanceSpinnerForHierarchy();
                            }
                            for (DbCategoryBase category : categoryList2) {

                                if (category.getCategoryNumber().equals(selectedCategory2Code)) {
                                    categoryLabel2.setText(category.getCategoryDescription());
                                    break;
                                }
                            }
                            break;
                    }
                }

                // Filtering runs once after all responses are applied, using the combined new
                // codes.
                filterData();

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity closes before inflating its layout when AppUtils asks it to finish.
        if (AppUtils.shouldFinish(this)) {
            finish();
            return;
        }
        setContentView(R.layout.tprinfo);
        setUpToolbar(true, true, true, true, true, new int[]{103},
                new int[]{102}, getString(R.string.TitleText_TPRInfo));

        try {
            // The views are looked up before loadViewInThread because the posted callback uses the
            // list, labels and spinners.
            dataHelper = new DatabaseHelper(this);
            listView = (ListView) findViewById(R.id.listView_ProductInfo);
            categoryLabel1 = (TextView) findViewById(R.id.tvSpnCategory1);
            categoryLabel2 = (TextView) findViewById(R.id.tvSpnCategory2);
            spinnerCategory1 = (Spinner) findViewById(R.id.spinnerCategory1);
            spinnerCategory2 = (Spinner) findViewById(R.id.spinnerCategory2);
            loadViewInThread();
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {

        AppUtils.handleDestroy(this, "TPRInfo - onDestroy");
        super.onDestroy();
    }

    /* Back button on Keypad Method */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled; repeats from a held key return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setBackView();
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.handleResume(this);
    }

    /* ListView Adapter */
    public class ProductAdapter extends BaseAdapter {
        public int layout = 0;

        public ProductAdapter(Context context, int resource, ArrayList<HashMap<String, String>> filteredList) {
            this.layout = resource;
            // Setting the shared outer field means building a new adapter also changes what any
            // earlier adapter reads.
            filteredRows = filteredList;
        }

        public int getCount() {
            return filteredRows.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;

                // A new view is inflated and its holder stored only when no recycled view is
                // given; otherwise the stored holder is reused.
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) TPRInfo.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layout, null);

                    holder.codeView = (TextView) convertView.findViewById(R.id.tv1);
                    holder.descriptionView = (TextView) convertView.findViewById(R.id.tv2);
                    holder.promotionDescriptionView = (TextView) convertView.findViewById(R.id.tv3);
                    holder.promotionAmountView = (TextView) convertView.findViewById(R.id.tv4);
                    holder.separatorView = (LinearLayout) convertView.findViewById(R.id.linBasePackSeparator);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (holder != null) {

                    holder.codeView.setText(filteredRows.get(position).get(columnKeys[0]));
                    holder.descriptionView.setText(filteredRows.get(position).get(columnKeys[1]));
                    holder.promotionDescriptionView.setText(filteredRows.get(position).get(columnKeys[2]));
                    holder.promotionAmountView.setText(filteredRows.get(position).get(columnKeys[3]));


                    // The current row is compared with the row above it, e.g. position 3 with
                    // position 2; position 0 is compared with itself and so gets the
                    // same-hierarchy colour.
                    int previousPosition = position;
                    if (previousPosition > 0)
                        previousPosition = position - 1;

                    // separator colour depends on whether the previous row has the same hierarchy code
                    if (filteredRows.get(previousPosition).get(columnKeys[4]) != null && filteredRows.get(position).get(columnKeys[4]) != null) {

                        boolean sameHierarchy = filteredRows.get(position).get(columnKeys[4]).equals(filteredRows.get(previousPosition).get(columnKeys[4]));

                        if (sameHierarchy) {
                            holder.separatorView.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
                        } else {
                            holder.separatorView.setBackgroundColor(getResources().getColor(R.color.color_lin_basepack_seperator));
                        }
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.logError("getView", ex, ProductAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

	/*OnClick methods*/

    public void ontvSpnCategoryClick(View v) {
        // Tapping category label 1, 2 or the third label opens the filter screen at level 1, 2 or
        // 3; any other view does nothing.
        int filterType = 0;
        switch (v.getId()) {
            case R.id.tvSpnCategory1:
                filterType = 1;
                break;
            case R.id.tvSpnCategory2:
                filterType = 2;
                break;
            case R.id.tvSpnCategoryRB:
                filterType = 3;
                break;

            default:
                return;
        }
        openFilterHierarchy(filterType);
    }

    public void spinnerCategory1Click(View view) {
        spinnerCategory1.performClick();
    }

    public void spinnerCategory2Click(View view) {
        spinnerCategory2.performClick();
    }

    public void openFilter() {
        // Level -1 is passed when the filter is opened from the toolbar rather than from a
        // category label.
        openFilterHierarchy(-1);
    }

    public void openFilterHierarchy(int FILTER_TYPE) {
        try {

            // Index 0 holds the category 1 code and index 1 the category 2 code; with no selection
            // the 'All' entry's number, the 'All' string, is sent instead.
            ArrayList<String> categoryCodes = new ArrayList<String>();
            if (selectedCategory1Code.equals("0") || selectedCategory1Code.equals(getString(R.string.Msg_All)))
            {
                if (categoryList1 != null)
                    categoryCodes.add(categoryList1.get(0).getCategoryNumber());
            } else
                categoryCodes.add(selectedCategory1Code);

            if (selectedCategory2Code.equals("0") || selectedCategory2Code.equals(getString(R.string.Msg_All))) {
                // build the category 2 list if it has not been loaded yet
                if (categoryList2 == null) {
                    selectedCategory1Code = categoryList1.get(0).getCategoryNumber();
                    if (AppSettings.getCategoryMode() == 1) {
                        loadAdvanceSpinnerForHierarchy();
                    }
                }
                categoryCodes.add(categoryList2.get(0).getCategoryNumber());
            } else
                categoryCodes.add(selectedCategory2Code);

            Intent filterIntent = new Intent(this, FilterHierarchy.class);
            // Both category lists are handed to the filter screen through its static field, while
            // the intent carries only the list count, mode, codes and level.
            FilterHierarchy.categoryLists = new ArrayList<ArrayList<DbCategoryBase>>();
            FilterHierarchy.categoryLists.add(categoryList1);
            FilterHierarchy.categoryLists.add(categoryList2);
            filterIntent.putExtra(FilterHierarchy.EXTRA_LIST_COUNT, FilterHierarchy.categoryLists.size());

            filterIntent.putExtra(FilterHierarchy.EXTRA_CATEGORY_MODE, AppSettings.getCategoryMode());
            filterIntent.putStringArrayListExtra(FilterHierarchy.EXTRA_SELECTED_CODES, categoryCodes);
            filterIntent.putExtra(FilterHierarchy.EXTRA_SELECTED_LEVEL, FILTER_TYPE);
            // Request code 5 is matched in onActivityResult, which reads the chosen codes back.
            startActivityForResult(filterIntent, 5);
        } catch (Exception e) {
            ErrorLogger.logError("btnCollapseExpandInfo", e, getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds the list from rows using the selected codes and searchText, then refreshes the
     * count and the 'All' headers; it must run on the main thread because it sets the list
     * adapter.
     */
    public final void filterData() {
        try {
            if (rows != null) {
                ArrayList<HashMap<String, String>> filteredLst = new ArrayList<HashMap<String, String>>();

                String filterCategory1Code = selectedCategory1Code;
                String filterCategory2Code = selectedCategory2Code;
                // Selecting the 'All' entry stores the 'All' string, so it is mapped to "0", the
                // value every check below treats as no filter.
                if (selectedCategory1Code.equals(getString(R.string.Msg_All)))// 'All' selected means no filter
                    filterCategory1Code = "0";
                if (selectedCategory2Code.equals(getString(R.string.Msg_All)))// 'All' selected means no filter
                    filterCategory2Code = "0";

                // Prepare filteredLst:
                for (int index = 0; index < rows.size(); index++) {
                    HashMap<String, String> currentRow = rows.get(index);
                    String categoryCodeForRow1 = "0";
                    String categoryCodeForRow2 = "0";
                    String HierarchyCodeForRow = "0";

                    // Mode 0 fills only the two category codes and mode 1 only the hierarchy code;
                    // the unused ones stay "0", and the checks below reject "0", so only one kind
                    // of match can succeed per mode.
                    if (AppSettings.getCategoryMode() == 0) {
                        if (currentRow != null && currentRow.get("CategoryCode1") != null)
                            categoryCodeForRow1 = currentRow.get("CategoryCode1").replace("'", "");

                        if (currentRow != null && currentRow.get("CategoryCode2") != null)
                            categoryCodeForRow2 = currentRow.get("CategoryCode2").replace("'", "");
                    } else {
                        // Example in mode 1: a row with HierarchyCode "A1B2" passes a filter code
                        // "A1" because the comparisons use startsWith.
                        if (currentRow != null && currentRow.get("HierarchyCode") != null)
                            HierarchyCodeForRow = currentRow.get("HierarchyCode").replace("'", "");
                    }

                    // With no text and no codes this block is skipped, filteredLst stays empty,
                    // and the full rows list is shown below instead.
                    if (!(searchText.equals("") && filterCategory1Code.equals("0") && filterCategory2Code.equals("0")))// no search text and no category means no filtering
                    {

                        boolean addMe = false;
                        // Branches from most to least specific: text with both codes, text with
                        // code 1, text with code 2, both codes, then the rest.
                        if (!searchText.equals("") && !filterCategory1Code.equals("0") && !filterCategory2Code.equals("0")) {
                            // Filter by Search Text and Category Code
                            if (wildCardFilter(currentRow) && ((categoryCodeForRow1.equals(filterCategory1Code) && !categoryCodeForRow1.equals("0") && categoryCodeForRow2.equals(filterCategory2Code) && !categoryCodeForRow2.equals("0")) || (HierarchyCodeForRow.startsWith(filterCategory1Code) && HierarchyCodeForRow.startsWith(filterCategory2Code) && !HierarchyCodeForRow.equals("0"))))
                                addMe = true;
                        } else if (!searchText.equals("") && !filterCategory1Code.equals("0")) {
                            // Filter by Search Text
                            if (wildCardFilter(currentRow) && ((categoryCodeForRow1.equals(filterCategory1Code) && !categoryCodeForRow1.equals("0")) || (HierarchyCodeForRow.startsWith(filterCategory1Code) && !HierarchyCodeForRow.equals("0"))))
                                addMe = true;
                        } else if (!searchText.equals("") && !filterCategory2Code.equals("0")) {
                            // Filter by Search Text
                            if (wildCardFilter(currentRow) && ((categoryCodeForRow2.equals(filterCategory2Code) && !categoryCodeForRow2.equals("0")) || (HierarchyCodeForRow.startsWith(filterCategory2Code) && !HierarchyCodeForRow.equals("0"))))
                                addMe = true;
                        } else if (!filterCategory1Code.equals("0") && !filterCategory2Code.equals("0")) {
                            // Filter by Category Code
                            if ((categoryCodeForRow1.equals(filterCategory1Code) && !categoryCodeForRow1.equals("0") && categoryCodeForRow2.equals(filterCategory2Code) && !categoryCodeForRow2.equals("0")) || (HierarchyCodeForRow.startsWith(filterCategory1Code) && !HierarchyCodeForRow.equals("0") && HierarchyCodeForRow.startsWith(filterCategory2Code)))
                                addMe = true;
                        } else {
                            // Filter by Search Text or Category Code
                            if (wildCardFilter(currentRow) && !searchText.equals("") || (categoryCodeForRow1.equals(filterCategory1Code) && !categoryCodeForRow1.equals("0")) || (HierarchyCodeForRow.startsWith(filterCategory1Code) && !HierarchyCodeForRow.equals("0")) || categoryCodeForRow2.equals(String.valueOf(filterCategory2Code)) && !categoryCodeForRow2.equals("0") || (HierarchyCodeForRow.startsWith(String.valueOf(filterCategory2Code)) && !HierarchyCodeForRow.equals("0")))
                                addMe = true;
                        }

                        if (addMe) {
                            filteredLst.add(currentRow);
                        }
                    }

                }
                // The full rows list is shown when nothing is filtered; otherwise the filtered
                // list is shown, and the count label follows whichever was used.
                if (searchText.equals("") && filterCategory1Code.equals("0") && filterCategory2Code.equals("0")) {
                    listView.setAdapter(new ProductAdapter(TPRInfo.this,
                            R.layout.tprinfo_listview_readonly, rows));
                    itemCount = rows.size();
                    if (itemCountLabel != null)
                        itemCountLabel.setText(": " + itemCount);
                } else {
                    listView.setAdapter(new ProductAdapter(TPRInfo.this,
                            R.layout.tprinfo_listview_readonly, filteredLst));
                    itemCount = filteredLst.size();
                    if (itemCountLabel != null)
                        itemCountLabel.setText(": " + itemCount);
                }

				/* Prefix the 'All' headers with the category name, if one is set */
                if (categoryLabel1.getText().toString().contains(getString(R.string.Msg_All))) {
                    String languageCodeAll = CategoryQueries.getCategoryLabel(TPRInfo.this, "PRODUCT", AppSettings.getCategoryType1());
                    if (languageCodeAll != null && languageCodeAll.length() > 0)
                        categoryLabel1.setText(languageCodeAll + " (" + getString(R.string.Msg_All) + ")");
                }
                if (categoryLabel2.getText().toString().contains(getString(R.string.Msg_All))) {
                    String languageCodeAll = CategoryQueries.getCategoryLabel(TPRInfo.this, "PRODUCT", AppSettings.getCategoryType2());
                    if (languageCodeAll != null && languageCodeAll.length() > 0)
                        categoryLabel2.setText(languageCodeAll + " (" + getString(R.string.Msg_All) + ")");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("filterdData", ex, getClass().getSimpleName());
        }
    }
}
