/*
 * Provides the shared list, filter, keypad and quantity logic for product transaction screens
 * built on CustomKeypad. Static fields hold data that all such screens share: the norm category
 * list, the per-item norm stock rows and the cached items. applyFilters narrows a given item list
 * in three stages: first by sub norm or norm category through getNormsDataList, then by primary
 * and secondary hierarchy codes together with the status rules of filterByStatus, and last by the
 * word search in filterSearchResults. Each stage sets visibleItems and rewrites the count in
 * summaryLabel. Subclasses react through the empty hooks onDataFiltered, onSummaryUpdated,
 * onAdvanceFilterSelected, onGoBack and onKeypadNavigationGroupChanged. Static helpers compute
 * tax, norm achievement counts and unit-of-measure quantity text for single items.
 */
package com.evdenor.xnapppresales.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.DataLoader;
import app.data.ItemRecord;
import app.data.NormDataSource;
import app.data.OrderCalculator;
import app.data.TaxHelper;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.UomHelper;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterHierarchy;

import order.NormCatalog;
import order.OrderData;

import java.util.ArrayList;

/**
 * Uses keypadLayout, footerLayout and btnKeyPadOk from CustomKeypad. Filter and navigation methods
 * read the static hierarchyList and normEntries, so those must be filled before the category
 * filters run. Otherwise the resulting exceptions are caught and logged, and the method keeps
 * whatever state it had reached.
 */
public class TransactionBase extends CustomKeypad {

    // category (norms) list shown in the category filter
    public static ArrayList<DbCategoryBase> hierarchyList;
    /**
     * Read only in the sub-norm path of getNormsDataList, which looks up one sub category by id.
     * If this is null there, the exception is caught and that call returns an empty list.
     */
    public static NormDataSource achievementStore;
    public static ArrayList<ItemRecord> itemRecords = new ArrayList<>();
    // promotions of the current customer, read by the promotion details screen
    public static ArrayList<ItemRecord> priceDetails = new ArrayList<>();
    /**
     * One row per item and norm, holding a norm code string of '0'/'1' flags together with stock,
     * price, availability, min/max and sequence. getNormsDataList and applyFilters copy these
     * values onto matching items by item number.
     */
    public static ArrayList<NormCatalog.ItemStockRow> normEntries = new ArrayList<>();
    public static int selectedGroupIndex = -1;
    public static int selectedChildIndex = -1;
    /**
     * Set to true by filterByScan when a scanned code matches a visible item. Nothing in this
     * class clears it.
     */
    public static boolean scanMatched = false;
    /**
     * Searched instead of filteredItems when showCachedItems is true. See filterSearchResults.
     */
    public static ArrayList<OrderData.OrderItem> cachedItems = new ArrayList<>();
    /**
     * When true, applyDozenConversion returns the entered quantity unchanged even while the unit
     * button shows the dozen label.
     */
    public static boolean dozenOverride = false;
    /**
     * Scanned in list order by getNormsColorInfo. The first category whose flag is '1' in an
     * item's norm code supplies the colour code and rank, so list order decides which category
     * wins.
     */
    public static ArrayList<DbCategoryBase> normsCategories = new ArrayList<>();

    public DataLoader dataLoader;
    /**
     * Each item is one group. Group indexes here are positions in visibleItems.
     */
    public ExpandableListView expandableList;
    // master level hierarchy list
    public ArrayList<DbCategoryBase> primaryCategories;
    // sub level hierarchy list
    public ArrayList<DbCategoryBase> secondaryCategories;
    public int itemPosition;
    /**
     * Dismissed in onDestroy if it is still showing.
     */
    public ProgressDialog progressDialog;
    // holds all levels of the hierarchy together
    public ArrayList<DbCategoryBase> allCategories;
    /**
     * Shows the selected primary hierarchy entry. applyFilters rewrites it as "<level name> (All)"
     * when it contains the "All" text.
     */
    public TextView primaryLabel;
    public TextView secondaryLabel;
    /**
     * Holds "<name> (<count>)". Each filter pass cuts the text at the first "(" minus one
     * character and appends a fresh count, so a name that itself contains "(" is shortened there.
     */
    public TextView summaryLabel;
    // intent request codes
    public int filterRequestCode = -1;
    public int scanRequestCode = -1;
    /**
     * An empty value means no search. updateSummary compares it with equals(""), while the filter
     * methods test its length.
     */
    public CharSequence searchText = "";
    /**
     * applyDozenConversion reads its text. If it is still null there, the exception is caught and
     * an empty quantity string is returned.
     */
    public Button unitButton = null;
    // dozen/unit switch of the keypad (R.id.btnKeyPadDozen)
    public Button dozenButton;
    // currently visible list
    public ArrayList<OrderData.OrderItem> visibleItems = null;
    // filtered list before the search is applied
    public ArrayList<OrderData.OrderItem> filteredItems = new ArrayList<>();
    public boolean isDataLoaded = false;
    public boolean isDataChanged = false;
    /**
     * "0" and "ALL" both mean no filter at this level. applyFilters maps "ALL" to "0" before
     * comparing, and loadSubHierarchyFilterData treats both as "all masters".
     */
    public String primaryCode = "0";
    public String secondaryCode = "0";
    /**
     * Id of the selected entry in hierarchyList. Zero means no norm category is selected, which
     * skips the getNormsDataList stage in applyFilters.
     */
    public int categoryId = 0;
    /**
     * A non-zero value makes applyFilters take getFilteredSubNormsList instead of the category
     * path. That method then branches on subNormName, not on this id.
     */
    public int subNormId = 0;
    /**
     * -1 means no group is open. collapseExpandedGroup acts only when this holds a real index.
     */
    public int expandedGroup = -1;
    /**
     * Group that the keypad up button and btnKeyPadOk operate on. onBtnKeyPadUp never moves it
     * below 0.
     */
    public int keypadGroupIndex = 0;
    /**
     * -1 means no group was opened through the keypad. The back key and btnKeyPadOk reset it to -1
     * after collapsing.
     */
    public int lastExpandedGroup = -1;
    /**
     * Compared against localized status labels in filterByStatus and applyFilters, while
     * categoryNumber is compared against fixed codes such as "PromoProducts" and "StkTake".
     */
    public String categoryName = "ALL";
    public String categoryNumber = "0";
    public String subNormName = "";
    /**
     * Created with the no-argument constructor during field initialization, so it posts to the
     * looper of the thread that constructs the activity.
     */
    public Handler handler = new Handler();
    public boolean isLoading = false;
    public boolean keypadNavigated = false;
    public String categoryCode = "";
    /**
     * The four entry counters are reset to zero together by onBtnKeyPadUp and by the back key
     * while the keypad is open.
     */
    public int caseInputCount = 0;
    public boolean caseInputEdited = false;
    public int boxInputCount = 0;
    public boolean boxInputEdited = false;
    public int unitInputCount = 0;
    public boolean unitInputEdited = false;
    public int freeInputCount = 0;
    public boolean freeInputEdited = false;
    /**
     * When true, filterSearchResults searches cachedItems. The next/previous filter buttons and
     * the tvSpnCategoryRB click set it back to false.
     */
    public boolean showCachedItems = false;
    /**
     * Second comma-separated field of the lookup result in filterByScan.
     */
    public String scannedLocation = "";
    /**
     * Selects the stock-take wording of the go-back question.
     */
    public boolean stockTakeMode = false;
    public String selectedValue = "";
    // list, keypad and filter state shared by the transaction screens
    public int expandedGroupIndex = -1;
    public int focusedGroup = -1;
    // slot of the "a/b/c" quantity text the keypad edits, and the other unit slots
    public int keypadPartA = 0;
    public int keypadPartB = 0;
    public int keypadPartC = 0;
    public String keypadText = "";
    public boolean keypadUsed = false;
    public boolean pendingRefresh = false;
    public boolean pendingSearch = false;
    public boolean filterActive = false;
    public boolean busy = false;
    // first visible row and its offset, kept to restore the list position
    public int selectedNormIndex = 0;
    public int selectedSubIndex = 0;
    /**
     * loadAdvanceSpinner points these at the same list objects as primaryCategories and
     * secondaryCategories, not at copies.
     */
    public ArrayList<DbCategoryBase> primaryFilters = new ArrayList<>();
    public ArrayList<DbCategoryBase> secondaryFilters = new ArrayList<>();
    public int selectedCategoryId = 0;
    public String selectedCategoryCode = "";
    public String selectedCategoryName = "";
    public String selectedCategoryDescription = "";
    public int selectedSubCategoryId = 0;
    public String selectedSubCategoryName = "";

    public static ArrayList<OrderData.OrderItem> loadPreviousItems(int pType,
                                                                   Context context) {
        ArrayList<OrderData.OrderItem> nItemList = new ArrayList<>();

        try {
            Cursor _nCursor = null;
            OrderCalculator _nOrderCalculator = new OrderCalculator(context);
            _nCursor = _nOrderCalculator.getPreviousTransactionItems(pType);
            OrderData _nOrderData = new OrderData();
            OrderData.OrderItem _nItem;
            if (_nCursor != null) {
                if (_nCursor.moveToFirst()) {
                    do {
                        // OrderItem is an inner class, so every row needs an enclosing OrderData.
                        // A single instance serves all rows.
                        _nItem = _nOrderData.new OrderItem();
                        _nItem.setItemNumber(_nCursor.getString(_nCursor
                                .getColumnIndex("ItemNumber")));
                        _nItem.setHierarchyCode(_nCursor.getString(_nCursor
                                .getColumnIndex("HierarchyCode")));
                        _nItem.setQuantity(AppUtils.toDouble
                                (_nCursor.getString(_nCursor.getColumnIndex("ItemQuantity"))));
                        nItemList.add(_nItem);
                    } while (_nCursor.moveToNext());
                }
                _nCursor.close();
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("loadPreviousData", _ex, context.getClass().getSimpleName());
        }
        return nItemList;
    }

    /**
     * Sets total and tax-inclusive amount to the same value: amount plus tax. A tax code of 0
     * leaves tax at 0, so the total equals the amount. Rates are looked up only when the item
     * carries neither a percentage nor a fixed amount. The looked-up values are then stored on the
     * item, so later calls skip the query.
     */
    public static void computeTax(OrderData.OrderItem pOrderItem,
                                Context pContext) {
        int _nTaxCode = pOrderItem.getTaxCode();
        double _nAmount = pOrderItem.getAmount();
        TaxHelper _nTaxHelper = TaxHelper.getInstance(pContext);
        double _nTaxAmount = 0;

        if (_nTaxCode != 0) {
            // Stays 0 whenever the item already carried a rate, so such items always use the
            // amount-less-discount-and-charge base.
            int _nApplyTax = 0;

            if (pOrderItem.getTaxPercentage() == 0 && pOrderItem.getFixedAmount() == 0) {
                Cursor _nCursor = _nTaxHelper.getTaxRateCursor(_nTaxCode,
                        pOrderItem.getTaxGroupId());
                if (_nCursor != null) {
                    if (_nCursor.moveToFirst()) {
                        pOrderItem.setTaxPercentage(_nCursor.getDouble
                                (_nCursor.getColumnIndex("TaxPercentage")));
                        pOrderItem.setFixedAmount(_nCursor.getDouble
                                (_nCursor.getColumnIndex("FixedAmount")));
                        _nApplyTax = _nCursor.getInt(_nCursor.getColumnIndex("ApplyTaxOn"));
                    }
                    _nCursor.close();
                }
            }
            // A percentage takes precedence. The fixed amount applies only when the percentage is
            // 0. Example with ApplyTaxOn 0: amount 100, discount 10, charge 5 and 15% give base
            // 85, tax 12.75 and total 112.75.
            if (pOrderItem.getTaxPercentage() > 0) {
                double _nTaxableAmount;
                switch (_nApplyTax) {
                    case 0:// amount less discount and charge
                        _nTaxableAmount = _nAmount - pOrderItem.getDiscountAmount() -
                                pOrderItem.getChargeAmount();
                        break;
                    case 1:// fixed tax base replaces the amount
                        // Cases 1 and 2 replace the amount itself, so the total is the new base
                        // plus tax. Example: base amount 80 at 15% gives 92, whatever the item
                        // amount was. Integer.valueOf throws for a non-numeric item number.
                        _nAmount = _nTaxHelper.getFixedTax(Integer.valueOf(
                                pOrderItem.getItemNumber()));
                        _nTaxableAmount = _nAmount;
                        break;
                    case 2:// base amount replaces the amount
                        _nAmount = pOrderItem.getBaseAmount();
                        _nTaxableAmount = _nAmount;
                        break;
                    case 3:
                        _nTaxableAmount = _nAmount;
                        break;
                    default:
                        // An ApplyTaxOn value outside 0 to 3 gives no tax even with a percentage,
                        // so the total is just the amount.
                        _nTaxableAmount = 0;
                        break;
                }
                _nTaxAmount = (_nTaxableAmount * (pOrderItem.getTaxPercentage() / 100));
            } else if (pOrderItem.getFixedAmount() > 0) {
                _nTaxAmount = pOrderItem.getFixedAmount();
            }
        }

        double _nTotalAmount = _nTaxAmount + _nAmount;
        pOrderItem.setTotalAmount(_nTotalAmount);
        pOrderItem.setAmountInclTax(_nTotalAmount);
    }

    // pOldOrderTypeId != -1 also recalculates the achievement of the previously booked items
    public static void updateAchievements(Context context,
                                          ArrayList<OrderData.OrderItem> pNewItems, int pOldOrderTypeId) {
        try {
            NormDataSource _nNormDataSource = new NormDataSource(context);
            ArrayList<Integer> _nNormList = _nNormDataSource.getRealTimeTargetNorms();
            int _nNormID;

            for (int i = 0; i < _nNormList.size(); i++) {
                _nNormID = _nNormList.get(i);
                if (pOldOrderTypeId != -1) {
                    ArrayList<OrderData.OrderItem> _nBookedItems = loadPreviousItems(pOldOrderTypeId,
                            context);
                    int _nAchievement = countAchievements(context, _nBookedItems, _nNormID);
                    _nNormDataSource.updateCustomerDailyAchievement(_nNormID, _nAchievement, true,
                            CustomerInfo.getCustomerId());
                    _nNormDataSource.updateIqDailyAchievement(_nNormID, _nAchievement, true);
                }
                if (pNewItems != null) {
                    int _nAchievement = countAchievements(context, pNewItems, _nNormID);
                    _nNormDataSource.updateCustomerDailyAchievement(_nNormID, _nAchievement, false,
                            CustomerInfo.getCustomerId());
                    _nNormDataSource.updateIqDailyAchievement(_nNormID, _nAchievement, false);
                }
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("updateIQAchievement", _ex, context.getClass().getSimpleName());
        }
    }

    /**
     * Restricts the items to one norm through getNormsDataList in sub-norm mode, which also stamps
     * norm data onto them. In display mode 0 each restricted item with quantity above 0 counts
     * once. In other modes each distinct group key counts once when the summed quantity reaches
     * its threshold. On an exception the count reached so far is returned.
     */
    public static int countAchievements(Context _ctx, ArrayList<OrderData.OrderItem> _nItems,
                                        int _nNormID) {
        int _nCount = 0;

        try {
            ArrayList<OrderData.OrderItem> _nFilteredItems = getNormsDataList(_ctx, _nNormID,
                    true, _nItems, false);

            if (AppSettings.getDisplayMode() == 0) {
                for (OrderData.OrderItem item : _nFilteredItems) {
                    if (item.getQuantity() > 0) {
                        _nCount++;
                    }
                }
            } else {
                String _nCounted = "";

                for (OrderData.OrderItem _nItem : _nFilteredItems) {

                    double _nQty = 0;
                    // Sums over all given items with the same group key, not only the
                    // norm-filtered ones. Example: a filtered item in group G1 with threshold 10,
                    // plus items in G1 of quantity 4 and 7, gives 11, so G1 counts once.
                    for (OrderData.OrderItem item : _nItems) {
                        if (_nItem.getGroupKey() != null && item.getGroupKey() != null &&
                                _nItem.getGroupKey().equals(item.getGroupKey())) {
                            _nQty += item.getQuantity();
                        }
                    }

                    // Threshold type 1 compares against getThreshold; any other type compares
                    // against getValueThreshold. A threshold of 0 or less never counts, even
                    // though 0 is always reached.
                    if (AppSettings.getThresholdType() == 1) {
                        // _nCounted is a comma-prefixed list of counted keys. Wrapping both sides
                        // in commas makes the test exact: ",G12," does not contain ",G1,", so G1
                        // still counts after G12.
                        if (_nItem.getGroupKey() != null && !(_nCounted + ",").contains("," + _nItem.getGroupKey() + ",")
                                && _nQty >= _nItem.getThreshold()) {
                            if (_nItem.getThreshold() > 0) {
                                _nCount++;
                                _nCounted = _nCounted + "," + _nItem.getGroupKey();
                            }
                        }
                    } else {
                        if (_nItem.getGroupKey() != null && !(_nCounted + ",").contains("," + _nItem.getGroupKey() + ",")
                                && _nQty >= _nItem.getValueThreshold()) {
                            if (_nItem.getValueThreshold() > 0) {
                                _nCount++;
                                _nCounted = _nCounted + "," + _nItem.getGroupKey();
                            }
                        }
                    }
                }
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("getIQAchievements", _ex, _ctx.getClass().getSimpleName());
        }

        return _nCount;
    }

    /**
     * Returns [category code, rank as text] for the first category in normsCategories whose flag
     * is '1' in pNormCode. The flag position comes from AppUtils.getCodeIndex of the category
     * title. Returns an empty list when pNormCode is null or no flag matches. An index past the
     * end of the code throws, is logged, and also yields the empty list.
     */
    public static ArrayList<String> getNormsColorInfo(String pNormCode, Context _ctx) {
        ArrayList<String> _nColorCode = new ArrayList<>();

        try {
            for (DbCategoryBase _nCategory : normsCategories) {
                String _nCode = _nCategory.getCategoryTitle();

                if (pNormCode != null) {
                    if (pNormCode.charAt(AppUtils.getCodeIndex(_nCode)) == '1') {
                        _nColorCode.add(_nCategory.getCategoryCode());
                        _nColorCode.add(String.valueOf(_nCategory.getRank()));
                        break;
                    }
                }
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("getNormsColorCode", _ex, _ctx.getClass().getSimpleName());
        }

        return _nColorCode;
    }

    /**
     * Finds the norm categories for pCategoryID and stamps norm data from normEntries onto every
     * item whose norm code flags one of them. It returns the matched items once each. With "select
     * all" it returns the whole stamped input list. With pIsFilterApplied it rebuilds the matched
     * items in the input order. The static hierarchyList, normEntries and, for sub norms,
     * achievementStore must be loaded. On an exception it returns what it had collected so far.
     */
    public static ArrayList<OrderData.OrderItem> getNormsDataList(Context pContext,
                                                                  int pCategoryID, boolean pIsSubNormFilter,
                                                                  ArrayList<OrderData.OrderItem> pItemList,
                                                                  boolean pIsFilterApplied) {
        String _nCategoryNo = "";
        ArrayList<OrderData.OrderItem> _nFilteredItems = new ArrayList<>();

        try {

            int i = 0, j = 0, k = 0;
            ArrayList<DbCategoryBase> _nCategoryList = new ArrayList<>();
            ArrayList<String> _nProcessedItems = new ArrayList<>();
            // Category mode: a parent norm expands to its children; a leaf is used alone. An id
            // not in hierarchyList leaves the category list empty and _nCategoryNo blank, so an
            // empty list is returned.
            if (!pIsSubNormFilter) {
                for (i = 0; i < hierarchyList.size(); i++) {
                    DbCategoryBase _nCategory = hierarchyList.get(i);
                    if (_nCategory.getCategoryId() == pCategoryID) {
                        _nCategoryNo = _nCategory.getCategoryNumber();
                        if (_nCategory.getChildren() != null
                                && _nCategory.getChildren().size() != 0) {
                            _nCategoryList = _nCategory.getChildren();
                            break;
                        } else if (_nCategoryNo.equalsIgnoreCase("ALL")) {
                            // An "ALL" entry with no children returns the input list without
                            // stamping any norm data onto it.
                            return pItemList; // returns complete list
                        } else {
                            _nCategoryList.add(_nCategory);
                            break;
                        }
                    }
                }
            } else {
                // In sub-norm mode _nCategoryNo stays blank, so the result always goes through the
                // non-"ALL" branch below.
                DbCategoryBase _nCategory = achievementStore
                        .getSubCategoryData(String.valueOf(pCategoryID));
                _nCategoryList.add(_nCategory);
            }

            for (i = 0; i < _nCategoryList.size(); i++) {
                DbCategoryBase _nCategory = _nCategoryList.get(i);
                if (_nCategory == null)
                    continue;

                String _nCode = _nCategory.getCategoryTitle();
                // A blank title or "-1" marks a category without a flag position, so it matches
                // nothing.
                if (_nCode != null && !_nCode.equals("-1")) {
                    for (j = 0; j < normEntries.size(); j++) {
                        NormCatalog.ItemStockRow _nEntry = normEntries.get(j);
                        if (_nEntry.getNormCode() != null) {
                            // The flag for this category is the character at the position
                            // AppUtils.getCodeIndex gives for its title. The entry belongs to the
                            // category only when that character is '1'.
                            if (_nEntry.getNormCode().charAt(AppUtils.getCodeIndex(_nCode)) == '1') {
                                for (k = 0; k < pItemList.size(); k++) {
                                    OrderData.OrderItem _nItem = pItemList.get(k);
                                    if (_nItem.getItemNumber().equals(_nEntry.getItemNumber())) {
                                        _nItem.setStockAmount(_nEntry.getStockAmount());
                                        _nItem.setNormApplied(true);
                                        _nItem.setSequence(_nEntry.getSequence());
                                        _nItem.setPrice(_nEntry.getPrice());
                                        _nItem.setAvailable(_nEntry.getAvailable());
                                        _nItem.setMinimum(_nEntry.getMinimum());
                                        _nItem.setMaximum(_nEntry.getMaximum());
                                        ArrayList<String> _nColorCode = getNormsColorInfo(_nEntry.getNormCode(),
                                                pContext);
                                        // A colour from normsCategories always overrides.
                                        // Otherwise the first category in this pass to reach an
                                        // item sets its code and rank, and _nProcessedItems stops
                                        // later categories from replacing them.
                                        if (_nColorCode.size() > 0) {
                                            _nItem.setCategoryCode(_nColorCode.get(0));
                                            _nItem.setRank(Integer.valueOf(_nColorCode.get(1)));
                                        } else {
                                            if (!_nProcessedItems.contains(_nItem.getItemNumber())) {
                                                _nItem.setCategoryCode(_nCategory.getCategoryCode());
                                                _nItem.setRank(_nCategory.getRank());

                                                if (_nCategoryNo.equalsIgnoreCase("ALL")) {
                                                    // avoids duplication in same collection during select all
                                                    _nProcessedItems.add(_nItem.getItemNumber());
                                                }
                                            }
                                        }
                                        if (_nCategoryNo.equalsIgnoreCase("ALL")) {
                                            pItemList.set(k, _nItem);
                                        } else {
                                            //avoids duplication with other category
                                            if (!_nProcessedItems.contains(_nItem.getItemNumber())) {
                                                _nProcessedItems.add(_nItem.getItemNumber());
                                                _nFilteredItems.add(_nItem);
                                            }
                                        }
                                        // no break: an item can be available in multiple norms
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!_nCategoryNo.equalsIgnoreCase("ALL")) {
                // Rebuilds the result in input-list order. Each input item is added once for every
                // result item with the same number, so duplicate numbers in the input stay
                // duplicated.
                if (pIsFilterApplied) {
                    ArrayList<OrderData.OrderItem> _nTempList = new ArrayList<>();
                    for (i = 0; i < pItemList.size(); i++) {
                        OrderData.OrderItem _nItem = pItemList.get(i);
                        for (OrderData.OrderItem _nFilteredItem : _nFilteredItems) {
                            if (_nItem.getItemNumber().equals(_nFilteredItem.getItemNumber())) {
                                _nTempList.add(_nItem);
                            }
                        }
                    }
                    _nFilteredItems = _nTempList;
                }
            } else {// select all
                // Returns the caller's own list object, with its items already stamped in place.
                _nFilteredItems = pItemList; // uses modified list
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("getNormsDataList", _ex, pContext.getClass().getSimpleName());
        }

        return _nFilteredItems;
    }

    /**
     * Sets the item's quantity and its "a/b/c" per-unit text from qty, loading units first when
     * the item has none. In UOM mode 0 a positive qty is first raised to the smallest sellable
     * size. Units are filled in list order, each taking the whole number of its size and passing
     * the remainder on. The result is a largest-first breakdown only when the unit list is ordered
     * that way.
     */
    public static OrderData.OrderItem applyUomConversion(OrderData.OrderItem pOrderItem,
                                                         double qty, Context pContext) {
        try {
            if (pOrderItem.getUnits() == null ||
                    pOrderItem.getUnits().size() == 0) {
                pOrderItem.setUnits(UomHelper.getUnits(pContext,
                        pOrderItem.getItemCode(), true));
            }

            ArrayList<OrderData.ItemUnit> _nUnits = pOrderItem.getUnits();
            String[] _nUnitCounts = new String[_nUnits.size()];

            double _nNum = qty;
            String _nQty = "";
            // Only units with code "0" lower the minimum. The search starts from the first unit's
            // raw value, not divided by its ratio. Example: sizes 24 and 1 give a minimum of 1, so
            // qty 0.5 becomes 1.
            if (_nNum > 0 && (AppSettings.getUomMode() == 0)) {//convert by smallest qty
                _nNum = _nUnits.get(0).getUnitValue();
                for (int _lIndex = 0; _lIndex < _nUnits.size(); _lIndex++) {
                    OrderData.ItemUnit _lUnit = _nUnits.get(_lIndex);
                    if (_lUnit.getUnitCode().equals("0") &&
                            ((_lUnit.getUnitValue() / _lUnit.getUnitRatio()) < _nNum)) {
                        _nNum = _lUnit.getUnitValue() / _lUnit.getUnitRatio();
                    }
                }

                if (!(qty < _nNum)) {
                    _nNum = qty;
                }
            }

            pOrderItem.setQuantity(_nNum);

            // Example in mode 1 with sizes 24 and 1 and qty 50: the first unit gets 2 with
            // remainder 2, the second gets 2 with remainder 0, giving "2/2". Once the remainder is
            // 0, every later unit gets "0".
            for (int _nIndex = 0; _nIndex < _nUnits.size(); _nIndex++) {
                OrderData.ItemUnit _nUnit = _nUnits.get(_nIndex);

                if (_nNum == 0) {
                    _nUnitCounts[_nIndex] = "0";
                    if(AppSettings.getUomMode() == 0) {
                        if(_nUnit.getUnitCode().equals("0")) {
                            if (_nIndex == 0) {
                                _nQty = _nUnitCounts[_nIndex];
                            } else {
                                _nQty = _nQty + "/" + _nUnitCounts[_nIndex];
                            }
                        }
                    }else {
                        if (_nIndex == 0) {
                            _nQty = _nUnitCounts[_nIndex];
                        } else {
                            _nQty = _nQty + "/" + _nUnitCounts[_nIndex];
                        }
                    }
                    continue;
                } else if (_nNum >=
                        (_nUnit.getUnitValue() / _nUnit.getUnitRatio())) {
                    if (AppSettings.getUomMode() == 1) {//Actual Conversion Enabled
                        _nUnitCounts[_nIndex] = String.valueOf((int) (_nNum / (_nUnit.getUnitValue() /
                                _nUnit.getUnitRatio())));
                    } else {
                        // Mode 0 formats the whole count with no decimals through
                        // AppUtils.formatNumber. The remainder is taken with % in both modes.
                        _nUnitCounts[_nIndex] = AppUtils.formatNumber(Math.floor(_nNum / (_nUnit.getUnitValue() /
                                _nUnit.getUnitRatio())), 0);
                    }
                    _nNum = (_nNum % (_nUnit.getUnitValue() / _nUnit.getUnitRatio()));
                } else {
                    _nUnitCounts[_nIndex] = "0";
                }

                // Mode 0 puts only code-"0" units into the text. Mode 1 puts every unit in, so the
                // text has one part per unit.
                if(AppSettings.getUomMode() == 0) {//Selling Unit Base Conversion enabled
                    if (_nUnit.getUnitCode().equals("0")) {
                        if (_nIndex == 0) {
                            _nQty = _nUnitCounts[_nIndex];
                        } else {
                            _nQty = _nQty + "/" + _nUnitCounts[_nIndex];
                        }
                    }
                }else {//Actual Conversion Enabled

                    if (_nIndex == 0) {
                        _nQty = _nUnitCounts[_nIndex];
                    } else {
                        _nQty = _nQty + "/" + _nUnitCounts[_nIndex];
                    }
                }

            }

            // The same text goes into display, weight, box and unit quantity.
            pOrderItem.setDisplayQty(_nQty);
            pOrderItem.setWeightText(_nQty);
            pOrderItem.setBoxQty(_nQty);
            pOrderItem.setUnitQty(_nQty);

            // Converts the text back into base units by pairing part i with unit i. Example: "2/2"
            // with sizes 24 and 1 gives 2×24 + 2×1 = 50. Single-part text keeps the quantity set
            // above.
            if (pOrderItem.getDisplayQty().contains("/")) {
                String[] _nQtyValues = pOrderItem.getDisplayQty().split("/");

                int i = 0;
                double _nTotalQty = 0;
                while (i < _nQtyValues.length) {
                    OrderData.ItemUnit _nUnit = _nUnits.get(i);
                    _nTotalQty = _nTotalQty + ((AppUtils.toDouble
                            (_nQtyValues[i]) * _nUnit.getUnitValue()) / _nUnit.getUnitRatio());
                    i++;
                }

                pOrderItem.setQuantity(_nTotalQty);
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("getUOMForSellingBUOM", _ex, pContext.getClass().getSimpleName());
        }

        return pOrderItem;
    }

    /**
     * Returns the largest category id, or 0 for an empty list or when every id is 0 or below. A
     * null list throws inside the try and also yields 0.
     */
    public int getMaxId(ArrayList<DbCategoryBase> pCategoryData) {
        int _nMaxID = 0;
        try {
            for (DbCategoryBase _nCategory : pCategoryData) {
                if (_nMaxID < _nCategory.getCategoryId()) {
                    _nMaxID = _nCategory.getCategoryId();
                }
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("getmaxId", _ex, getClass().getSimpleName());
        }
        return _nMaxID;
    }

    /**
     * Not cancelable, so the dialog closes only through its buttons. OK runs the onGoBack hook,
     * which is empty here, so a subclass must override it for anything to happen. Cancel just
     * closes the dialog.
     */
    public void showGoBackDialog() {
        ErrorLogger.logEvent("Alert:Go Back?", getClass().getSimpleName(), Log.INFO, "NAV");
        String _nMsg = getString((stockTakeMode) ? R.string.Msg_Stock_Take_DoUWantGoBack :
                R.string.Msg_DoUWantGoBack);
        AlertDialog.Builder _nBuilder = new AlertDialog.Builder(this);
        _nBuilder.setTitle(getString(R.string.LblText_Exit));
        _nBuilder.setMessage(_nMsg).setCancelable(false).setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
            @Override
            public void handleDialogClick(DialogInterface dialog, int id) {
                ErrorLogger.logEvent("Yes Pressed on Go Back", getClass().getSimpleName(), Log.INFO, "NAV");
                onGoBack();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.Msg_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog _nAlert = _nBuilder.create();
        _nAlert.show();
    }

    /**
     * Hides the R.id.linInfo header. A layout without that view throws, and the error is only
     * logged.
     */
    public void hideHeaders() {
        try {

            LinearLayout headerInfo = (LinearLayout) findViewById(R.id.linInfo);
            headerInfo.setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorLogger.logError("hideHeaders", e, getClass().getSimpleName());
        }

    }

    /**
     * Hides the soft keyboard using the focused view's window token, then clears focus. Does
     * nothing when no view has focus.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * Mode 0 loads master and sub level lists straight from DbCategoryBase, selects the first
     * entry of each, and joins both into allCategories. Any other mode builds the lists from the
     * product hierarchy tables. An empty list makes get(0) throw, leaving the fields set before
     * that point in place.
     */
    public void loadAdvanceSpinner() {
        try {
            int _nMode = AppSettings.getHierarchyMode();

            if (_nMode == 0) {
                allCategories = new ArrayList<>();

                primaryCategories = DbCategoryBase.loadCategories(this, AppSettings.getMasterLevel());
                secondaryCategories = DbCategoryBase.loadCategories(this, AppSettings
                        .getSubLevel());

                allCategories.addAll(primaryCategories);
                allCategories.addAll(secondaryCategories);
                primaryFilters = primaryCategories;            // the lists that name the picks
                secondaryFilters = secondaryCategories;

                primaryCode = primaryCategories.get(0).getCategoryNumber();
                secondaryCode = secondaryCategories.get(0).getCategoryNumber();

                primaryLabel.setText(primaryCategories.get(0).getCategoryDescription());
                secondaryLabel.setText(secondaryCategories.get(0).getCategoryDescription());
            } else {
                loadHierarchyFilterData();
            }

        } catch (Exception _ex) {
            ErrorLogger.logError("loadAdvanceSpinner", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Builds primaryCategories as a leading "ALL" entry followed by master-level rows, and
     * allCategories from the same entry plus rows of every level. Only rows that prefix at least
     * one product hierarchy code are kept. Both codes and labels are then reset to the "ALL"
     * entry. secondaryCategories is left to loadSubHierarchyFilterData.
     */
    public void loadHierarchyFilterData() {
        try {
            int _nHierarchyId = 0;
            ArrayList<String> _nHierarchyCodes = CategoryQueries.getHierarchyCodes(this);

            allCategories = new ArrayList<>();

            primaryCategories = new ArrayList<>();
            Cursor _nCursor = CategoryQueries.getHierarchyCursor(this);

            DbCategoryBase _nCategory = new DbCategoryBase();
            _nCategory.setCategoryNumber("ALL");
            _nCategory.setCategoryDescription(getString(R.string.Msg_All));
            primaryCategories.add(_nCategory);
            allCategories.add(_nCategory);

            String _nLang = AppConfig.language;
            String _nHierCol = "Hierarchy_NameA";
            String _nHierFailSafeCol = "Hierarchy_Name";
            // No language, or English, reads Hierarchy_Name with Hierarchy_NameA as the fallback
            // when the name is empty. Any other language reverses the two columns.
            if (_nLang == null || _nLang.length() == 0 ||
                    AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                _nHierCol = "Hierarchy_Name";
                _nHierFailSafeCol = "Hierarchy_NameA";
            }

            String _nHierarchyCode;
            if (_nCursor != null) {

                if (_nCursor.moveToFirst()) {

                    do {
                        _nCategory = new DbCategoryBase();

                        _nHierarchyCode = _nCursor.getString
                                (_nCursor.getColumnIndex("Parent_Hierarchy"));
                        _nCategory.setCategoryNumber(_nHierarchyCode);
                        _nCategory.setCategoryDescription(_nCursor.getString
                                (_nCursor.getColumnIndex(_nHierCol)));
                        _nHierarchyId = _nCursor.getInt(_nCursor.getColumnIndex("Hierarchy_Level"));
                        _nCategory.setTypeId(_nHierarchyId);
                        if (_nCategory.getCategoryDescription() == null ||
                                _nCategory.getCategoryDescription().length() == 0) {
                            _nCategory.setCategoryDescription(_nCursor.getString
                                    (_nCursor.getColumnIndex(_nHierFailSafeCol)));
                        }

                        // only hierarchies that have products are added
                        for (int k = 0; k < _nHierarchyCodes.size(); k++) {
                            // Prefix match against product codes. Example: row "01" is kept when
                            // some product code is "0103". The first match adds the row once and
                            // stops the search.
                            if (_nHierarchyCodes.get(k).trim().startsWith(_nHierarchyCode.trim())) {
                                if (_nHierarchyId == AppSettings.getMasterLevel()) {
                                    primaryCategories.add(_nCategory);
                                }
                                allCategories.add(_nCategory);
                                break;
                            }
                        }
                    } while (_nCursor.moveToNext());
                }
                _nCursor.close();
            }

            secondaryCode = primaryCode = primaryCategories.get(0).getCategoryNumber();

            primaryLabel.setText(primaryCategories.get(0).getCategoryDescription());
            secondaryLabel.setText(primaryCategories.get(0).getCategoryDescription());

        } catch (Exception _ex) {
            ErrorLogger.logError("loadHierarchyMasterFilterData", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Rebuilds secondaryCategories from allCategories, headed by an "ALL" entry labelled "<sub
     * level name> (All)", or just "All" when the level has no name. allCategories must already be
     * built.
     */
    public void loadSubHierarchyFilterData() {
        try {

            secondaryCategories = new ArrayList<>();
            DbCategoryBase _nCategory = new DbCategoryBase();
            _nCategory.setCategoryNumber("ALL");
            String _nHierarchyLevel = CategoryQueries.getLevelName(this, "PRODUCT",
                    AppSettings.getSubLevel());
            if (_nHierarchyLevel != null && _nHierarchyLevel.length() > 0) {
                _nHierarchyLevel += " (" + getString(R.string.Msg_All) + ")";
            } else {
                _nHierarchyLevel = getString(R.string.Msg_All);
            }

            _nCategory.setCategoryDescription(_nHierarchyLevel);
            secondaryCategories.add(_nCategory);

            String _nMasterCode = primaryCode;
            // "0" and "ALL" both mean no master filter, so every sub-level entry is listed.
            if (_nMasterCode.equals("0") || primaryCode.equals("ALL")) {
                _nMasterCode = null;
            }

            for (int j = 0; j < allCategories.size(); j++) {
                _nCategory = allCategories.get(j);

                if (_nMasterCode == null) {
                    if (_nCategory.getTypeId() == AppSettings.getSubLevel()) {
                        secondaryCategories.add(_nCategory);
                    }
                } else {
                    if (_nCategory.getTypeId() == AppSettings.getSubLevel()) {
                        // same codes may exist on different levels
                        if (_nCategory.getCategoryNumber().startsWith(_nMasterCode)) {
                            secondaryCategories.add(_nCategory);
                        }
                    }
                }
            }

        } catch (Exception _ex) {
            ErrorLogger.logError("loadSubHierarchyMasterFilterData", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Advances to the next entry of hierarchyList after the current categoryId, wrapping from the
     * last entry to the first. If several entries share the id, the last one is used as the
     * current position. An id that is not found gives position -1, which becomes 0.
     */
    public void showNextFilter() {
        try {
            ErrorLogger.logEvent("OnBtnNextFilter", getClass().getSimpleName(),
                    Log.INFO, "NAV");
            showCachedItems = false;
            keypadLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            resetSubNormsFilter();

            int _nFilterPos = -1;

            for (int i = 0; i < hierarchyList.size(); i++) {
                DbCategoryBase _nCategory = hierarchyList.get(i);
                if (_nCategory.getCategoryId() == categoryId) {
                    _nFilterPos = i;
                }
            }
            if (_nFilterPos < hierarchyList.size() - 1) {
                _nFilterPos += 1;
                onItemCategorySelected(_nFilterPos);
            } else {
                onItemCategorySelected(0);
            }

        } catch (Exception _ex) {
            ErrorLogger.logError("onBtnNextFilter", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Fills blank, null or exactly "0" quantity texts with one zero per unit. Example: three units
     * give "0/0/0". Texts that already hold a value are left alone. The order quantity is tested
     * through getOrderQtyText but written with setOrderQty.
     */
    public OrderData.OrderItem resetDisplayQty(OrderData.OrderItem pOrderItem) {
        try {
            if (pOrderItem.getUnits() == null ||
                    pOrderItem.getUnits().size() == 0) {
                pOrderItem.setUnits(UomHelper.getUnits(this,
                        pOrderItem.getItemCode(), true));
            }
            String _nDefaultQty = "0";
            for (int i = 0; i < pOrderItem.getUnits().size(); i++) {
                if (i > 0) {
                    _nDefaultQty += "/0";
                }
            }
            if (pOrderItem.getDisplayQty() == null || pOrderItem.getDisplayQty().length() == 0 ||
                    pOrderItem.getDisplayQty().equals("0")) {
                pOrderItem.setDisplayQty(_nDefaultQty);
                pOrderItem.setWeightText(_nDefaultQty);
            }

            if (pOrderItem.getOrderQtyText() == null || pOrderItem.getOrderQtyText().length() == 0 ||
                    pOrderItem.getOrderQtyText().equals("0")) {
                pOrderItem.setOrderQty(_nDefaultQty);
            }

            if (pOrderItem.getReturnQty() == null || pOrderItem.getReturnQty().length() == 0 ||
                    pOrderItem.getReturnQty().equals("0")) {
                pOrderItem.setReturnQty(_nDefaultQty);
            }

            if (pOrderItem.getDamageQty() == null || pOrderItem.getDamageQty().length() == 0 ||
                    pOrderItem.getDamageQty().equals("0")) {
                pOrderItem.setDamageQty(_nDefaultQty);
            }
            if (pOrderItem.getFreeQty() == null || pOrderItem.getFreeQty().length() == 0 ||
                    pOrderItem.getFreeQty().equals("0")) {
                pOrderItem.setFreeQty(_nDefaultQty);
            }

        } catch (Exception _ex) {
            ErrorLogger.logError("resetDisplayQty", _ex, getClass().getSimpleName());
        }

        return pOrderItem;
    }

    /**
     * Also hides the keypad and brings back the footer, so the screen returns to list mode only
     * when a group was actually open.
     */
    public void collapseExpandedGroup() {
        if (expandedGroup != -1) {
            expandableList.collapseGroup(expandedGroup);
            keypadLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            lastExpandedGroup = -1;
            expandedGroup = -1;
        }
    }

    // used when filter change done.
    public void resetSubNormsFilter() {
        try {
            subNormId = 0;
            subNormName = "";
            categoryNumber = "";
        } catch (Exception _ex) {
            ErrorLogger.logError("resetSubNormsFilter", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Collapses any open group first so no row is left open under the scanner screen. The
     * scan-mode extra 0 is read by ContinuousCaptureActivity. The result arrives under
     * scanRequestCode.
     */
    public void scanBarcode() {
        ErrorLogger.logEvent("ScanBarcode", getClass().getSimpleName(),
                Log.INFO, "NAV");
        collapseExpandedGroup();
        Intent intent = new Intent(this, ContinuousCaptureActivity.class);
        intent.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        startActivityForResult(intent, scanRequestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Called with each list just before it becomes visibleItems, so a subclass can refresh its
     * adapter here.
     */
    public void onDataFiltered(ArrayList<OrderData.OrderItem> pFilteredData) {
    }

    /**
     * Same selection as onItemCategorySelected(0) but without the onAdvanceFilterSelected hook, so
     * no re-filter follows. With an empty hierarchyList the values come from a blank
     * DbCategoryBase.
     */
    public void selectFirstCategory() {
        try {
            DbCategoryBase _nFilter = getCategoryAt(0);
            categoryId = _nFilter.getCategoryId();
            categoryNumber = _nFilter.getCategoryNumber();
            categoryName = _nFilter.getCategoryDescription();
            categoryCode = _nFilter.getCategoryCode();
            summaryLabel.setText(categoryName);
        } catch (Exception _ex) {
            ErrorLogger.logError("setAdvanceSpinner3", _ex, getClass().getSimpleName());
        }
    }

    public void onGoBack() {
    }

    /**
     * With a search active, only matching items become visible; otherwise the given list becomes
     * visibleItems itself. The count written to the label is taken from pFilteredItems before the
     * search. In display modes other than 0 it counts distinct group keys instead of items. The
     * label is set before onSummaryUpdated runs.
     */
    public void updateSummary(ArrayList<OrderData.OrderItem> pFilteredItems) {

        if (pFilteredItems == null)
            return;
        try {
            ArrayList<OrderData.OrderItem> _nSearchItems = pFilteredItems;
            if (!searchText.equals("")) {
                _nSearchItems = new ArrayList<>();
            }

            for (int t = 0; t < pFilteredItems.size(); t++) {
                OrderData.OrderItem _nItem = pFilteredItems.get(t);
                if (!searchText.equals("") && matchesSearch(_nItem)) {
                    _nSearchItems.add(_nItem);
                }
            }

            visibleItems = new ArrayList<>();
            if (!searchText.equals("")) {
                onDataFiltered(_nSearchItems);
                visibleItems = _nSearchItems;
            } else {
                onDataFiltered(pFilteredItems);

                visibleItems = pFilteredItems;
            }

            if (AppSettings.getDisplayMode() == 0) {
                if (subNormId == 0) {
                    summaryLabel.setText(categoryName + " (" + pFilteredItems.size() + ")");
                } else {
                    summaryLabel.setText(subNormName + " (" + pFilteredItems.size() + ")");
                }
            } else {
                ArrayList<String> _nCollection = new ArrayList<>();
                for (OrderData.OrderItem _nItem : pFilteredItems) {
                    if (_nItem.getGroupKey() != null && !_nCollection.contains(_nItem.getGroupKey())) {
                        _nCollection.add(_nItem.getGroupKey());
                    }
                }

                if (subNormId == 0) {
                    summaryLabel.setText(categoryName + " (" + _nCollection.size() + ")");
                } else {
                    summaryLabel.setText(subNormName + " (" + _nCollection.size() + ")");
                }
            }

            onSummaryUpdated();
        } catch (Exception _ex) {
            ErrorLogger.logError("setDataOrderSummary", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Re-filters from filteredItems, or cachedItems in cached mode, before AppUtils.startSearch is
     * called.
     */
    @Override
    public void onSearchSubmitted(String pSearchString) {
        ErrorLogger.logEvent("OnBtnSearch:"+pSearchString, getClass().getSimpleName(),
                Log.INFO, "NAV");
        searchText = pSearchString;
        filterSearchResults();
        AppUtils.startSearch(this,
                pSearchString);
    }

    public void onSummaryUpdated() {
    }

    @Override
    public void onBtnKeyPadPrevious() {
        // The keypad's previous and next buttons step through norm categories exactly as the
        // footer buttons do.
        onBtnPrevFilter(null);
    }

    @Override
    public void onBtnKeyPadNext() {
        showNextFilter();
    }

    // every search word must match the name or code, barcode or alternate name
    public boolean matchesSearch(OrderData.OrderItem pOrderItem) {
        boolean _nHasMatch = false;
        try {

            String[] _nItems = null;
            if (String.valueOf(searchText).contains(" ")) {
                _nItems = String.valueOf(searchText).split(" ");
            } else {
                _nItems = new String[]{String.valueOf(searchText)};
            }

            for (String _nSearchText : _nItems) {
                String _nTerm = "";
                String _nFieldText = "";

                if (AppSettings.getSearchField() == 1) {
                    _nFieldText = pOrderItem.getItemName().toUpperCase();
                    _nTerm = _nSearchText.toUpperCase();
                } else {
                    _nFieldText = pOrderItem.getItemCode().toUpperCase();
                    _nTerm = _nSearchText.toUpperCase();
                }

                boolean _nInclude = _nFieldText.contains(_nTerm);

                if (pOrderItem.getBarcode().toUpperCase().contains(
                        _nSearchText.toUpperCase()) || pOrderItem.getAlternateName().toUpperCase()
                        .contains(_nSearchText.toUpperCase())) {
                    _nInclude = true;
                }

                if (!_nInclude) {
                    return false;
                }
                _nHasMatch = true;
            }

            // On an exception the current value is returned: false if the failure came on the
            // first word, true if earlier words had matched.
            return _nHasMatch;
        } catch (Exception _ex) {
            ErrorLogger.logError("wildCardFilter", _ex, getClass().getSimpleName());
        }

        return _nHasMatch;
    }

    /**
     * The empty body replaces the keypad's minus action, so the button does nothing on these
     * screens unless a subclass overrides it again.
     */
    @Override
    public void btnKeyPadMinus(View v) {
    }

    /**
     * After the keypad's own OK handling, collapses the group the keypad was editing and clears
     * lastExpandedGroup. expandedGroup is left as it was.
     */
    @Override
    public void btnKeyPadOk(View view) {
        try {
            super.btnKeyPadOk(view);
            if (keypadGroupIndex >= 0) {
                lastExpandedGroup = -1;
                expandableList.collapseGroup(keypadGroupIndex);
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("btnKeyPadOk", _ex, getClass().getSimpleName());
        }
    }

    @Override
    public void btnKeyPadPlus(View v) {
    }

    /**
     * Called by onBtnKeyPadUp with the new group index, before that group is expanded.
     */
    public void onKeypadNavigationGroupChanged(int pGroupNum) {
    }

    /**
     * Copies id, number, name and code of the hierarchyList entry at position into the selection
     * fields and shows the name without a count. It then calls the onAdvanceFilterSelected hook.
     * An out-of-range position gives a blank DbCategoryBase.
     */
    public void onItemCategorySelected(int position) {

        try {
            DbCategoryBase _nFilter = getCategoryAt(position);
            categoryId = _nFilter.getCategoryId();
            categoryNumber = _nFilter.getCategoryNumber();
            categoryName = _nFilter.getCategoryDescription();
            categoryCode = _nFilter.getCategoryCode();
            summaryLabel.setText(categoryName);
            onAdvanceFilterSelected();

        } catch (Exception _ex) {
            ErrorLogger.logError("setAdvanceSpinner3 - onItemSelected", _ex,
                    getClass().getSimpleName());
        }
    }

    public void openFilterScreen() {
        openFilterHierarchy(-1);
    }

    /**
     * Passes the current selection to FilterHierarchy as four values: primary code, secondary
     * code, norm category id and sub norm id. "0", "ALL" and zero ids are replaced by the first
     * entry of the matching list, except that the sub norm id stays 0. The category lists
     * themselves travel through FilterHierarchy's static fields, not through the Intent.
     */
    public void openFilterHierarchy(int pType) {

        try {
            // current filter values passed to the filter screen
            ArrayList<String> _nFilterValues = new ArrayList<>();

            _nFilterValues.add((!primaryCode.equals("0") && !primaryCode.equals("ALL")) ?
                    primaryCode : primaryCategories.get(0).getCategoryNumber());
            String _nTag;

            if (!secondaryCode.equals("0") && !secondaryCode.equals("ALL")) {
                _nTag = secondaryCode;
                _nFilterValues.add(_nTag);
            } else {
                // primaryCode is overwritten with the value being sent. In hierarchy mode 1 the
                // secondary list is rebuilt from it before its first entry is read.
                primaryCode = _nFilterValues.get(0);
                // secondary list is not initialized when primary is "ALL"
                if (AppSettings.getHierarchyMode() == 1) {
                    loadSubHierarchyFilterData();
                }
                if (secondaryCategories != null) {
                    _nTag = secondaryCategories.get(0).getCategoryNumber();
                    _nFilterValues.add(_nTag);
                }
            }

            if (categoryId == 0) {
                _nFilterValues.add(String.valueOf(hierarchyList.get(0).getCategoryId()));
            } else {
                _nFilterValues.add(String.valueOf(categoryId));
            }

            if (subNormId == 0) {
                _nFilterValues.add(String.valueOf(0));
            } else {
                _nFilterValues.add(String.valueOf(subNormId));
            }

            Intent _nFilterScreen = new Intent(this, FilterHierarchy.class);
            FilterHierarchy.categoryLists = new ArrayList<>();
            FilterHierarchy.allCategories = allCategories;
            FilterHierarchy.categoryLists.add(primaryCategories);
            FilterHierarchy.categoryLists.add(secondaryCategories);
            FilterHierarchy.categoryLists.add(hierarchyList);
            // Three lists are stored, so the level count sent is 4.
            _nFilterScreen.putExtra(FilterHierarchy.levelCountKey,
                    FilterHierarchy.categoryLists.size() + 1);
            _nFilterScreen.putExtra(FilterHierarchy.hierarchyModeKey,
                    AppSettings.getHierarchyMode());

            _nFilterScreen.putStringArrayListExtra(FilterHierarchy.filterValuesKey,
                    _nFilterValues);

            _nFilterScreen.putExtra(FilterHierarchy.pageKey, pType);
            _nFilterScreen.putExtra(FilterHierarchy.modeKey, 0);
            startActivityForResult(_nFilterScreen, filterRequestCode);

        } catch (Exception _ex) {
            ErrorLogger.logError("btnCollapseExpandInfo", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Multiplies the entered whole number by 12 only while the unit button shows the dozen label
     * and dozenOverride is false. Example: "3" becomes "36". Otherwise the input is returned as
     * is. Non-integer text such as "2.5" or "" throws and returns an empty string. Values above
     * 178956970 wrap in int arithmetic.
     */
    public String applyDozenConversion(String pQuantity) {
        String _nQty;
        try {
            if (!(unitButton.getText().toString()
                    .equalsIgnoreCase(getResources().getString(R.string.LblText_Dozen)))
                    || dozenOverride) {
                return pQuantity;
            }

            _nQty = String.valueOf(Integer.parseInt(pQuantity) * 12);// dozen qty

        } catch (Exception _ex) {
            ErrorLogger.logError("dozenCalculation", _ex, getClass().getSimpleName());
            _nQty = "";
        }
        return _nQty;
    }

    /**
     * Resolves a scanned or typed code to "SKU,location". It finds that SKU among visibleItems by
     * item code, then selects and clicks its group, using the group index as both position and id.
     * A blank result or no visible match shows the no-match toast. A result without a comma throws
     * when reading the location and is only logged, so no toast appears.
     */
    public void filterByScan(String pItemCode, boolean pSearchByEAN) {
        try {
            boolean _nMatched = false;

            String _nResult = CategoryQueries.findItemByScan(this,
                    pItemCode, pSearchByEAN);
            int p = -1;
            if (_nResult.trim().length() > 0) {
                String[] _nResultData = _nResult.split(",");
                String _nSKUCode = _nResultData[0];
                scannedLocation = _nResultData[1];

                if (visibleItems != null) {
                    for (OrderData.OrderItem _nItem : visibleItems) {
                        p++;
                        if (_nItem.getItemCode() != null &&
                                _nItem.getItemCode().equals(_nSKUCode)) {
                            _nMatched = true;
                            break;
                        }
                    }
                }
            }

            if (_nMatched) {
                expandableList.setSelectedGroup(p);
                View targetView = expandableList.getSelectedView();
                expandableList.performItemClick(targetView, p, p);
                scanMatched = true;
            } else {
                Toast.makeText(this, getString(R.string.Msg_EanNoMatch)
                        , Toast.LENGTH_SHORT).show();
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("filterScannedResult", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Moves the keypad up one group, stopping at 0, and clears the entry counters. It collapses
     * the previously opened group and tracks the new one only when a group was already open
     * through the keypad. The hook runs before the new group is expanded.
     */
    public void onBtnKeyPadUp(View v) {
        try {
            if (keypadGroupIndex > 0) {
                keypadGroupIndex--;
            }

            keypadNavigated = true;

            if (lastExpandedGroup != -1) {
                expandableList.collapseGroup(lastExpandedGroup);
                lastExpandedGroup = keypadGroupIndex;
            }

            // reset quantities.
            caseInputCount = 0;
            boxInputCount = 0;
            unitInputCount = 0;
            freeInputCount = 0;
            onKeypadNavigationGroupChanged(keypadGroupIndex);
            expandableList.expandGroup(keypadGroupIndex);
        } catch (Exception _ex) {
            ErrorLogger.logError("onBtnKeyPadUp", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Steps back through hierarchyList from the current categoryId. The first entry, or an id that
     * is not found, wraps to the last entry.
     */
    public void onBtnPrevFilter(View sb) {
        try {
            ErrorLogger.logEvent("onBtnPrevFilter", getClass().getSimpleName(),
                    Log.INFO, "NAV");
            showCachedItems = false;
            keypadLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            resetSubNormsFilter();

            int _nFilterPos = -1;
            for (int i = 0; i < hierarchyList.size(); i++) {
                DbCategoryBase _nCategory = hierarchyList.get(i);
                if (_nCategory.getCategoryId() == categoryId) {
                    _nFilterPos = i;
                }
            }
            if (_nFilterPos > 0) {
                _nFilterPos -= 1;
                onItemCategorySelected(_nFilterPos);
            } else {
                onItemCategorySelected(hierarchyList.size() - 1);
            }

        } catch (Exception _ex) {
            ErrorLogger.logError("onBtnPrevFilter", _ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // destroy loading screen if open
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ErrorLogger.logEvent("TransactionBase-OnDestroy", getClass().getSimpleName(),
                    Log.INFO, "NAV");
        } catch (Exception _ex) {
            ErrorLogger.logError("onDestroy", _ex, getClass().getSimpleName());
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the keypad open, back closes it, collapses the group
        // and resets the entry counters instead of leaving. Otherwise it collapses an open search,
        // or else asks before going back, and the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keypadLayout.getVisibility() == View.VISIBLE) {
                ErrorLogger.logEvent("onKeyDown - keyPadLayout hide",
                        getClass().getSimpleName(), Log.INFO, "NAV");
                keypadLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                if (lastExpandedGroup != -1) {
                    expandableList.collapseGroup(lastExpandedGroup);
                    lastExpandedGroup = -1;
                    keypadGroupIndex = 0;
                }

                caseInputCount = 0;
                boxInputCount = 0;
                unitInputCount = 0;
                freeInputCount = 0;
                // Restores full-screen mode once the keypad is hidden.
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                // if the search view is expanded, back press collapses it and clears the search
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);

                if (toolbar.hasExpandedActionView()) {
                    toolbar.collapseActionView();
                    searchText = "";
                } else {
                    showGoBackDialog();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // The dialog is shown, but the key is not consumed, so
            // false is returned.
            showGoBackDialog();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) // volume keys start scanning
        {
            // The volume keys are consumed so the volume does
            // not change.
            scanBarcode();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume so the activity is fully resumed first.
        AppUtils.refreshState(this);
    }

    public void onlinKeypad(View v) {
    }

    /**
     * Maps the three category views to filter pages 1, 2 and 3. Page 3 also leaves cached-item
     * mode. Clicks from any other view are ignored.
     */
    public void ontvSpnCategoryClick(View view) {
        int _nPageID;
        switch (view.getId()) {
            case R.id.tvSpnCategory1:
                _nPageID = 1;
                break;
            case R.id.tvSpnCategory2:
                _nPageID = 2;
                break;
            case R.id.tvSpnCategoryRB:
                showCachedItems = false;
                _nPageID = 3;
                break;
            default:
                return;
        }
        openFilterHierarchy(_nPageID);
    }

    // returns the item when it passes the selected status filter, else null
    public OrderData.OrderItem filterByStatus(OrderData.OrderItem pOrderItem) {
        try {
            // Any category that is not one of the status categories passes every item. The status
            // categories are recognised by localized name or fixed number, and the first test that
            // matches below decides.
            if (!categoryName.equals(getString(R.string.LblText_OrderTaken))
                    && !categoryNumber.equals("PromoProducts")
                    && !categoryNumber.equals("SpecialItems")
                    && !categoryName.equals(getString(R.string.TitleText_Ret_Dam))
                    && !categoryNumber.equals("StkTake")
                    && !categoryName.equals(getString(R.string.Msg_StockHistory))
                    && !categoryName.equals(getString(R.string.Lbl_StockMandatory))
                    && !categoryName.equals(getString(R.string.LblText_InvoiceTaken))
                    && !categoryName.equals(getString(R.string.LblText_NoStock))
                    && !categoryName.equals(getString(R.string.LblText_MSTCK))
                    && !categoryNumber.equals("Regular")
                    && !categoryNumber.equals("StkTakeOrder")) {
                return pOrderItem;
            }
            // Ordered, return/damage and invoiced views keep items with quantity above 0. In
            // invoice mode 1 the invoiced view also keeps items that have an invoice amount.
            if (categoryName.equals(getString(R.string.LblText_OrderTaken))
                    || categoryName.equals(getString(R.string.TitleText_Ret_Dam))
                    || categoryName.equals(getString(R.string.LblText_InvoiceTaken))) {
                if (pOrderItem.getQuantity() > 0) {
                    return pOrderItem;
                }
                if (AppSettings.getInvoiceMode() == 1
                        && categoryName.equals(getString(R.string.LblText_InvoiceTaken))
                        && pOrderItem.getInvoiceAmount() > 0) {
                    return pOrderItem;
                }
            } else if (categoryNumber.equals("PromoProducts")) {
                if (pOrderItem.getPromoFlag() != null && pOrderItem.getPromoFlag().equals("1")) {
                    return pOrderItem;
                }
            } else if (categoryNumber.equals("SpecialItems")) {
                return pOrderItem;
            } else if (categoryNumber.equals("StkTakeOrder")) {
                // Stock-take order mode 1 keeps counted-actual items or items flagged with stock
                // flag 1. Other modes need a counted quantity above 0.
                if (AppSettings.getStkTakeOrderMode() == 1) {
                    if (pOrderItem.getActualQty() > 0 || pOrderItem.getStockFlag() == 1) {
                        return pOrderItem;
                    }
                } else if (pOrderItem.getCountedQty() > 0) {
                    return pOrderItem;
                }
            } else if (categoryNumber.equals("StkTake")) {
                // Stock take keeps items with system quantity 0 or more and status neither -1 nor
                // 3. Stock history keeps exactly the status-3 items.
                int _nStatus = pOrderItem.getStatus();
                if (pOrderItem.getSystemQty() >= 0 && _nStatus != -1 && _nStatus != 3) {
                    return pOrderItem;
                }
            } else if (categoryName.equals(getString(R.string.Msg_StockHistory))) {
                int _nStatus = pOrderItem.getStatus();
                if (pOrderItem.getSystemQty() >= 0 && _nStatus == 3) {
                    return pOrderItem;
                }
            } else if (categoryName.equals(getString(R.string.Lbl_StockMandatory))) {
                if (pOrderItem.getMandatoryFlag() == 2) {
                    return pOrderItem;
                }
            } else if (categoryName.equals(getString(R.string.LblText_NoStock))) {
                if (pOrderItem.getNoStockQty() == 0) {
                    return pOrderItem;
                }
            } else if (categoryName.equals(getString(R.string.LblText_MSTCK))) {
                if (pOrderItem.getMstckFlag() == 1) {
                    return pOrderItem;
                }
            } else if (categoryNumber.equals("Regular") && !"1".equals(pOrderItem.getPromoFlag())) {
                return pOrderItem;
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("filterStatusData", _ex, getClass().getSimpleName());
        }

        // Also reached after a logged exception, so such an item is dropped.
        return null;
    }

    public void onAdvanceFilterSelected() {
    }

    // applies the sub norm, category and hierarchy filters, then the search filter
    public void applyFilters(ArrayList<OrderData.OrderItem> pFilteredItems) {
        if (pFilteredItems == null)
            return;

        try {
            ArrayList<OrderData.OrderItem> _nNewList = pFilteredItems;
            if (subNormId != 0) {
                _nNewList = getFilteredSubNormsList(pFilteredItems);
            } else {
                if (categoryId != 0 &&
                        !categoryName.equals(getString(R.string.LblText_OrderTaken))
                        && !categoryNumber.equals("PromoProducts") && !categoryNumber.equals("SpecialItems")
                        && !categoryName.equals(getString(R.string.TitleText_Ret_Dam))
                        && !categoryNumber.equals("StkTake")
                        && !categoryName.equals(getString(R.string.Msg_StockHistory))
                        && !categoryName.equals(getString(R.string.Lbl_StockMandatory))
                        && !categoryName.equals(getString(R.string.LblText_InvoiceTaken))
                        && !categoryName.equals(getString(R.string.LblText_NoStock))
                        && !categoryName.equals(getString(R.string.LblText_MSTCK))
                        && !categoryNumber.equals("Regular")
                        && !categoryNumber.equals("StkTakeOrder")) {
                    _nNewList = getNormsDataList(this, categoryId, false, pFilteredItems, true);
                } else {
                    // Status categories and "no category" keep every item. Items with norm rows
                    // get sequence, price and stock values from them, so an item with several rows
                    // ends with the values of the last row. Norm flag and colour are set only when
                    // the norm code is non-empty.
                    for (int _lIndex = 0; _lIndex < pFilteredItems.size(); _lIndex++) {
                        OrderData.OrderItem _nItem = pFilteredItems.get(_lIndex);
                        for (int _nItemIndex = 0; _nItemIndex < normEntries.size(); _nItemIndex++) {
                            NormCatalog.ItemStockRow _nEntry = normEntries.get(_nItemIndex);

                            String _nItemNumber = _nEntry.getItemNumber();
                            if (_nItem.getItemNumber().equals(_nItemNumber)) {
                                _nItem.setSequence(_nEntry.getSequence());
                                _nItem.setPrice(_nEntry.getPrice());
                                _nItem.setAvailable(_nEntry.getAvailable());
                                _nItem.setMinimum(_nEntry.getMinimum());
                                _nItem.setStockAmount(_nEntry.getStockAmount());
                                _nItem.setMaximum(_nEntry.getMaximum());

                                if (_nEntry.getNormCode() != null &&
                                        _nEntry.getNormCode().length() > 0) {
                                    _nItem.setNormApplied(true);
                                    ArrayList<String> _nColorCode = getNormsColorInfo(_nEntry.getNormCode(), this);
                                    if (_nColorCode.size() > 0) {
                                        _nItem.setCategoryCode(_nColorCode.get(0));
                                        _nItem.setRank(Integer.valueOf(_nColorCode.get(1)));
                                    }
                                }
                                pFilteredItems.set(_lIndex, _nItem);
                            }
                        }
                    }
                }
            }

            ArrayList<OrderData.OrderItem> _nListItems = new ArrayList<>();

            String _nPrimaryCode = primaryCode;
            if (_nPrimaryCode.equals("ALL")) {
                _nPrimaryCode = "0";
            }

            String _nSecondaryCode = secondaryCode;
            if (_nSecondaryCode.equals("ALL")) {
                _nSecondaryCode = "0";
            }

            for (int _nIndex = 0; _nIndex < _nNewList.size(); _nIndex++) {
                OrderData.OrderItem _nOrderItem = _nNewList.get(_nIndex);
                String _nCategoryCode = "";
                String _nSubCategoryCode = "";
                String _nKey = "";
                // Hierarchy mode 0 compares the item's category and sub category codes exactly.
                // Other modes test whether the group key starts with the code. Single quotes are
                // removed first.
                if (AppSettings.getHierarchyMode() == 0) {

                    if (_nOrderItem.getCategoryCode() != null) {
                        _nCategoryCode = _nOrderItem.getCategoryCode();
                        _nCategoryCode = _nCategoryCode.replace("'", "");
                    }

                    if (_nOrderItem.getSubCategoryCode() != null) {
                        _nSubCategoryCode = _nOrderItem.getSubCategoryCode();
                        _nSubCategoryCode = _nSubCategoryCode.replace("'", "");
                    }
                } else {

                    if (_nOrderItem.getGroupKey() != null) {
                        _nKey = _nOrderItem.getGroupKey();
                        _nKey = _nKey.replace("'", "");
                    }
                }

                // Because "0" has length 1, this test passes whenever primaryCode or secondaryCode
                // is non-empty.
                if (_nPrimaryCode.length() > 0 || _nSecondaryCode.length() > 0 || categoryId != 0 ||
                        subNormId != 0 || _nKey.length() > 0) {
                    // With both codes set, an item stays if both its codes match, or if its key
                    // starts with both. Example: primary "01", secondary "0103" and key "010305"
                    // pass on the key. Survivors then go through filterByStatus.
                    if (!_nPrimaryCode.equals("0") && !_nSecondaryCode.equals("0")) {//both level filters
                        if ((!_nCategoryCode.equals(_nPrimaryCode) || !_nSubCategoryCode.equals(_nSecondaryCode))
                                && (!_nKey.startsWith(_nSecondaryCode) || !_nKey.startsWith(_nPrimaryCode))) {
                            continue;
                        }
                        _nOrderItem = filterByStatus(_nOrderItem);
                        if (_nOrderItem == null) {
                            continue;
                        }
                    } else if (!_nPrimaryCode.equals("0")) {// master only
                        if (!_nCategoryCode.equals(_nPrimaryCode) && !_nKey.startsWith(_nPrimaryCode)) {
                            continue;
                        }
                        _nOrderItem = filterByStatus(_nOrderItem);
                        if (_nOrderItem == null) {
                            continue;
                        }
                    } else if (!_nSecondaryCode.equals("0")) {// sub only
                        if (!_nSubCategoryCode.equals(_nSecondaryCode)
                                && !_nKey.startsWith(_nSecondaryCode)) {
                            continue;
                        }
                        _nOrderItem = filterByStatus(_nOrderItem);
                        if (_nOrderItem == null) {
                            continue;
                        }
                    } else if (!_nPrimaryCode.equals("0") && !_nSecondaryCode.equals("0")) {
                        if ((!_nCategoryCode.equals(_nPrimaryCode) || !_nSubCategoryCode.equals(_nSecondaryCode))
                                && (!_nKey.startsWith(_nSecondaryCode) || !_nKey.startsWith(_nPrimaryCode))) {
                            continue;
                        }
                    } else {
                        matchesSearch(_nOrderItem);
                        // With both codes "0", this reduces to skipping every item when no
                        // category and no sub norm is selected. In that case the whole list is
                        // used below. Otherwise each item goes through filterByStatus; for
                        // example, a PromoProducts category keeps only promo-flagged items.
                        if ((_nPrimaryCode.equals("0") || !_nCategoryCode.equals(_nPrimaryCode))
                                && (_nSecondaryCode.equals("0") || !_nSubCategoryCode.equals(_nSecondaryCode))
                                && categoryId == 0 && subNormId == 0
                                && (_nPrimaryCode.equals("0") || !_nKey.startsWith(_nPrimaryCode))
                                && (_nSecondaryCode.equals("0") || !_nKey.startsWith(_nSecondaryCode))) {
                            continue;
                        }
                        if (categoryId != 0) {
                            _nOrderItem = filterByStatus(_nOrderItem);
                            if (_nOrderItem == null) {
                                continue;
                            }
                        } else if (subNormId != 0) {
                            _nOrderItem = filterByStatus(_nOrderItem);
                            if (_nOrderItem == null) {
                                continue;
                            }
                        }
                    }
                    _nListItems.add(_nOrderItem);
                }
            }

            if (_nPrimaryCode.equals("0") && _nSecondaryCode.equals("0") && categoryId == 0 &&
                    subNormId == 0) {
                // With no filter at all, the norm-stage list is used as is, which may be the
                // caller's own list object.
                _nListItems = _nNewList;
            }

            filteredItems = _nListItems;

            onDataFiltered(_nListItems);
            visibleItems = new ArrayList<>();
            visibleItems = _nListItems;
            onSummaryUpdated();

            String _nSummary = summaryLabel.getText().toString();
            if (_nSummary.contains("(")) {
                _nSummary = _nSummary.substring(0, _nSummary.indexOf("(") - 1);
            }

            if (AppSettings.getDisplayMode() == 0) {
                summaryLabel.setText(_nSummary + " (" + _nListItems.size() + ")");
            } else {
                ArrayList<String> _nCollection = new ArrayList<>();
                for (OrderData.OrderItem _nItem : _nListItems) {
                    if (_nItem.getGroupKey() != null && !_nCollection.contains(_nItem.getGroupKey())) {
                        _nCollection.add(_nItem.getGroupKey());
                    }
                }
                summaryLabel.setText(_nSummary + " (" + _nCollection.size() + ")");
            }

            String _nDisplayValue = primaryLabel.getText().toString();
            // A label that still shows "All" is rewritten as "<level name> (All)". In hierarchy
            // mode 0 the name comes from AppSettings; otherwise it comes from the product
            // hierarchy tables. An empty name leaves the label unchanged.
            if (_nDisplayValue.contains(getString(R.string.Msg_All))) {

                if (AppSettings.getHierarchyMode() == 0) {
                    _nDisplayValue = AppSettings
                            .getHierarchyName(AppSettings.getMasterLevel());
                } else {
                    _nDisplayValue = CategoryQueries.getLevelName(this,
                            "PRODUCT", AppSettings.getMasterLevel());
                }

                if (_nDisplayValue != null && _nDisplayValue.length() > 0) {
                    primaryLabel.setText(_nDisplayValue + " (" + getString
                            (R.string.Msg_All) + ")");
                }
            }

            _nDisplayValue = secondaryLabel.getText().toString();
            if (_nDisplayValue.contains(getString(R.string.Msg_All))) {

                if (AppSettings.getHierarchyMode() == 0) {
                    _nDisplayValue = AppSettings
                            .getHierarchyName(AppSettings.getSubLevel());
                } else {
                    _nDisplayValue = CategoryQueries.getLevelName(this,
                            "PRODUCT", AppSettings.getSubLevel());
                }

                if (_nDisplayValue != null && _nDisplayValue.length() > 0) {
                    secondaryLabel.setText(_nDisplayValue + " (" + getString
                            (R.string.Msg_All) + ")");
                }
            }

            // The search stage replaces visibleItems and the count set just above, so the final
            // count reflects the search.
            filterSearchResults();
        } catch (Exception _ex) {
            ErrorLogger.logError("filterdData", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Applies the current search to filteredItems, or to cachedItems in cached mode. It sets
     * visibleItems, calls the hooks and rewrites the count. An empty search passes the list object
     * itself through.
     */
    public void filterSearchResults() {

        try {
            if (showCachedItems) {
                applySearchFilter(cachedItems);
            } else {

                ArrayList<OrderData.OrderItem> _nListItems = new ArrayList<>();
                if (filteredItems != null) {
                    filteredItems.size();
                }

                if (searchText == null || searchText.length() == 0) {
                    _nListItems = filteredItems;
                } else {
                    for (OrderData.OrderItem _nItem : filteredItems) {

                        if (matchesSearch(_nItem)) {
                            _nListItems.add(_nItem);
                        }
                    }
                }

                onDataFiltered(_nListItems);
                visibleItems = new ArrayList<>();
                visibleItems = _nListItems;
                onSummaryUpdated();

                String _nSummary = summaryLabel.getText().toString();
                if (_nSummary.contains("(")) {
                    _nSummary = _nSummary.substring(0, _nSummary.indexOf("(") - 1);
                }
                if (AppSettings.getDisplayMode() == 0) {
                    summaryLabel.setText(_nSummary + " (" + _nListItems.size() + ")");
                } else {
                    ArrayList<String> _nCollection = new ArrayList<>();
                    for (OrderData.OrderItem _nItem : _nListItems) {
                        if (_nItem.getGroupKey() != null && !_nCollection.contains(_nItem.getGroupKey())) {
                            _nCollection.add(_nItem.getGroupKey());
                        }
                    }
                    summaryLabel.setText(_nSummary + " (" + _nCollection.size() + ")");
                }
            }

        } catch (Exception _ex) {
            ErrorLogger.logError("filteredDataForSearch", _ex, getClass().getSimpleName());
        }
    }

    /**
     * Same search, hook and count steps as filterSearchResults, applied to the given list.
     */
    public void applySearchFilter(ArrayList<OrderData.OrderItem> pFilterData) {
        try {
            ArrayList<OrderData.OrderItem> _nListItems = new ArrayList<>();
            if (searchText == null || searchText.length() == 0) {
                _nListItems = pFilterData;
            } else {
                for (OrderData.OrderItem _nItem : pFilterData) {
                    if (matchesSearch(_nItem)) {
                        _nListItems.add(_nItem);
                    }
                }
            }

            onDataFiltered(_nListItems);
            visibleItems = new ArrayList<>();
            visibleItems = _nListItems;
            onSummaryUpdated();

            String _nSummary = summaryLabel.getText().toString();
            if (_nSummary.contains("(")) {
                _nSummary = _nSummary.substring(0, _nSummary.indexOf("(") - 1);
            }

            if (AppSettings.getDisplayMode() == 0) {
                summaryLabel.setText(_nSummary + " (" + _nListItems.size() + ")");
            } else {
                ArrayList<String> _nCollection = new ArrayList<>();
                for (OrderData.OrderItem _nItem : _nListItems) {
                    if (_nItem.getGroupKey() != null && !_nCollection.contains(_nItem.getGroupKey())) {
                        _nCollection.add(_nItem.getGroupKey());
                    }
                }
                summaryLabel.setText(_nSummary + " (" + _nCollection.size() + ")");
            }

        } catch (Exception _ex) {
            ErrorLogger.logError("filteredDataForSearch", _ex, getClass().getSimpleName());
        }
    }

    /**
     * An empty subNormName keeps every item; when the hierarchyList entry described "All" has rank
     * 1, every item is given rank 1. PromoProducts keeps promo-flagged items with rank 1 or 0,
     * depending on that entry's rank. Other sub norms go through getNormsDataList. An exception
     * before a sub norm is chosen returns the input list; after that it returns the partial
     * result.
     */
    public ArrayList<OrderData.OrderItem> getFilteredSubNormsList(ArrayList<OrderData.OrderItem> pItemList) {

        ArrayList<OrderData.OrderItem> _nFilteredResult = new ArrayList<>();
        boolean _nSubNormSelected = false;

        try {
            if (subNormName == null || subNormName.equals("")) {
                for (DbCategoryBase _nCategory : hierarchyList) {
                    if (_nCategory.getCategoryDescription().equals(getString(R.string.Msg_All))) {
                        if (_nCategory.getRank() == 1) {
                            int _nRank = _nCategory.getRank();
                            for (int _nIndex = 0; _nIndex < pItemList.size(); _nIndex++) {
                                OrderData.OrderItem _nItem = pItemList.get(_nIndex);
                                _nItem.setRank(_nRank);
                            }
                            break;
                        }
                    }
                }

                return pItemList;
            }

            _nSubNormSelected = true;
            if (categoryNumber.equals("PromoProducts")) {
                int _nRank = 0;
                // sets ranking for promo products
                for (DbCategoryBase _nCategory : hierarchyList) {
                    if (_nCategory.getCategoryNumber().equals("PromoProducts")) {
                        if (_nCategory.getRank() == 1) {
                            _nRank = 1;
                            break;
                        }
                    }
                }

                for (OrderData.OrderItem _nItem : pItemList) {
                    if (_nItem.getPromoFlag() != null && _nItem.getPromoFlag().equals("1")) {
                        _nItem.setRank(_nRank);
                        _nFilteredResult.add(_nItem);
                    }
                }
            } else {
                _nFilteredResult = getNormsDataList(this, subNormId, true, pItemList, true);
            }
        } catch (Exception _ex) {
            ErrorLogger.logError("getFilteredSubNormsList", _ex, getClass().getSimpleName());
            if (!_nSubNormSelected) {
                _nFilteredResult = pItemList;
            }
        }

        return _nFilteredResult;
    }

    /**
     * Returns the hierarchyList entry at pPageID. An out-of-range index or a null list is logged
     * and yields a new blank DbCategoryBase instead of throwing.
     */
    public DbCategoryBase getCategoryAt(int pPageID) {
        DbCategoryBase _nFilter = new DbCategoryBase();
        try {
            _nFilter = hierarchyList.get(pPageID);
        } catch (Exception _ex) {
            ErrorLogger.logError("getNormsDetails", _ex, getClass().getSimpleName());
        }
        return _nFilter;
    }


    /** Spreads count (in base units) over the item's units: its display text per unit, and count as the ordered quantity. */
    public static OrderData.OrderItem distributeQuantity(OrderData.OrderItem item, int count, Context context) {
        // UomHelper.calculateQty builds the per-unit text from count and the item type parsed as
        // an int. Unlike the other helpers here there is no try block, so a failure in UomHelper
        // or AppUtils.toInt reaches the caller.
        item.setDisplayQty(UomHelper.calculateQty(context, item.getItemCode(), "", app.util.AppUtils.toInt(item.getItemType()), count, true));
        item.setOrderedQty(count);
        return item;
    }
}
