package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Single-select filter screen of the item lists (stock take, returns, product info, pick list,
 * TPR info, warehouse stock). The caller puts its category lists, one per level, in a static
 * field and the current code of each level in the intent; the screen lists the levels with their
 * current pick, lets the user drill into one level and pick an entry, and returns one
 * FilterResponse per level (level index and code) under responseData. Opened for one level
 * (position 1 to n), a pick returns at once.
 * On the transaction screens (screen type 0 given) level 2 is the norm hierarchy, keyed by
 * category id, and the last level holds the sub norms of the level 2 pick ("0" for all). The
 * other screens get "0" for a level left on its "ALL" entry.
 * In hierarchy mode 1, level 1 lists only the codes that start with the level 0 code.
 */
public class FilterHierarchy extends Activity {

    // Intent keys; the callers name them differently, the values are the ones FilterHierarchyV3 uses.
    public static final String filterSizeKey = "filterSize", levelCountKey = filterSizeKey,
            EXTRA_LIST_COUNT = filterSizeKey, EXTRA_LEVEL_COUNT = filterSizeKey;
    public static final String filterTypeKey = "iFilterType", hierarchyModeKey = filterTypeKey,
            EXTRA_MODE = filterTypeKey, EXTRA_FILTER_MODE = filterTypeKey, EXTRA_CATEGORY_MODE = filterTypeKey,
            EXTRA_FILTER_TYPE = filterTypeKey;
    public static final String selectedIdKey = "selectedId", filterValuesKey = selectedIdKey,
            EXTRA_SELECTED = selectedIdKey, EXTRA_SELECTED_CODES = selectedIdKey;
    public static final String selectedFilterKey = "SelectedFilter", pageKey = selectedFilterKey,
            EXTRA_POSITION = selectedFilterKey, EXTRA_OPEN_FOR = selectedFilterKey, EXTRA_SELECTED_LEVEL = selectedFilterKey;
    public static final String screenTypeKey = "iScreenType", modeKey = screenTypeKey;
    public static final String responseDataKey = "responseData", EXTRA_RESPONSES = responseDataKey,
            EXTRA_RESULTS = responseDataKey, EXTRA_FILTERS = responseDataKey, FILTER_RESULTS_EXTRA = responseDataKey,
            hierarchyExtra = responseDataKey, EXTRA_HIERARCHY_FILTERS = responseDataKey,
            EXTRA_FILTER_RESPONSES = responseDataKey;

    // Level lists set by the caller before the screen opens (each caller uses one of these names)
    public static ArrayList<ArrayList<DbCategoryBase>> categoryLists, hierarchyLists, levels;
    // All categories of the hierarchy, set by some callers beside the level lists
    public static ArrayList<DbCategoryBase> allCategories, hierarchyItems, allHierarchy, customerCategories;

    public ArrayList<ArrayList<DbCategoryBase>> levelLists = new ArrayList<>();
    public ArrayList<DbCategoryBase> picks = new ArrayList<>();
    public ArrayList<DbCategoryBase> shownItems = new ArrayList<>();
    public int levelCount, filterMode, openLevel = -1, drilledLevel = -1;
    public boolean normLevels;
    public ListView listView;
    public FilterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(AppUtils.getThemeResId(AppConfig.theme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtersingle_listview);
        try {
            // a recreated screen (turned or restored) takes back the level lists that it kept
            for (int level = 0; savedInstanceState != null && savedInstanceState.containsKey("level" + level); level++) {
                if (level == 0) categoryLists = new ArrayList<>();
                categoryLists.add(savedInstanceState.<DbCategoryBase>getParcelableArrayList("level" + level));
            }
            initialize();
        } catch (Exception e) {
            ErrorLogger.log("onCreate", e, getClass().getSimpleName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the static lists are taken once, so the screen keeps its level lists for a recreation
        for (int level = 0; level < levelLists.size(); level++) {
            outState.putParcelableArrayList("level" + level, levelLists.get(level));
        }
    }

    public final void initialize() {
        Intent intent = getIntent();
        ArrayList<ArrayList<DbCategoryBase>> lists = categoryLists != null ? categoryLists
                : hierarchyLists != null ? hierarchyLists : levels;
        if (lists != null) {
            for (ArrayList<DbCategoryBase> list : lists) {
                levelLists.add(list != null ? list : new ArrayList<DbCategoryBase>());
            }
        }
        levelCount = Math.max(intent.getIntExtra(filterSizeKey, levelLists.size()), levelLists.size());
        filterMode = intValue(intent.getExtras() != null ? intent.getExtras().get(filterTypeKey) : null);
        normLevels = intent.hasExtra(screenTypeKey) && intent.getIntExtra(screenTypeKey, 0) == 0;
        ArrayList<String> selected = intent.getStringArrayListExtra(selectedIdKey);

        // the sub norm level has no list of its own: it is built from the level 2 pick
        while (levelLists.size() < levelCount) {
            levelLists.add(new ArrayList<DbCategoryBase>());
        }
        for (int level = 0; level < levelCount; level++) {
            if (normLevels && level == 3) {
                levelLists.set(3, subNorms());
            }
            DbCategoryBase pick = null;
            String code = selected != null && level < selected.size() ? selected.get(level) : null;
            for (DbCategoryBase entry : levelLists.get(level)) {
                if (code != null && code.equals(codeOf(level, entry))) {
                    pick = entry;
                    break;
                }
            }
            if (pick == null && levelLists.get(level).size() > 0) {
                pick = levelLists.get(level).get(0);
            }
            picks.add(pick);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_header);
        toolbar.inflateMenu(R.menu.menu_toolbar_header_filter_v2);
        toolbar.setTitle(R.string.TitleText_Filter);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.item_clear) {
                    clearAll();
                } else if (item.getItemId() == R.id.item_done) {
                    returnResponses();
                }
                return true;
            }
        });

        listView = findViewById(R.id.listViewDetails);
        adapter = new FilterAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (drilledLevel == -1) {
                    drillInto(position);
                } else {
                    pickEntry(shownItems.get(position));
                }
            }
        });

        // callers count positions from 1; -1 or 0 opens the level list
        int position = intent.getIntExtra(selectedFilterKey, -1);
        if (position >= 1 && position <= levelCount) {
            openLevel = position - 1;
            drillInto(openLevel);
        }
        // the static lists are taken once
        categoryLists = null;
        hierarchyLists = null;
        levels = null;
    }

    public static int intValue(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    // Levels 2 and 3 of a transaction screen are keyed by category id, the others by number.
    public final String codeOf(int level, DbCategoryBase entry) {
        if (entry == null) return "ALL";
        if (normLevels && level >= 2) return String.valueOf(entry.getCategoryId());
        return entry.getCategoryNumber();
    }

    // Levels 0 and 1 are named as the screens' level labels name them (TransactionBase.applyFilters), 2 and 3 are the status levels.
    public final String levelName(int level) {
        if (level >= 2) return getString(level == 2 ? R.string.AdvList_Status : R.string.AdvList_SubStatus);
        int type = level == 0 ? AppSettings.getMasterLevel() : AppSettings.getSubLevel();
        return AppSettings.getHierarchyMode() == 0 ? AppSettings.getHierarchyName(type) : CategoryQueries.getLevelName(this, "PRODUCT", type);
    }

    public final ArrayList<DbCategoryBase> subNorms() {
        ArrayList<DbCategoryBase> list = new ArrayList<>();
        DbCategoryBase all = new DbCategoryBase();
        all.setCategoryNumber("ALL");
        all.setCategoryId(0);
        all.setCategoryDescription(getString(R.string.Msg_All));
        list.add(all);
        DbCategoryBase norm = picks.size() > 2 ? picks.get(2) : null;
        if (norm != null && norm.getChildren() != null) {
            list.addAll(norm.getChildren());
        }
        return list;
    }

    public final void drillInto(int level) {
        drilledLevel = level;
        shownItems.clear();
        String parentCode = null;
        if (filterMode == 1 && level == 1 && picks.size() > 0 && picks.get(0) != null
                && levelLists.get(0).indexOf(picks.get(0)) > 0) {
            parentCode = picks.get(0).getCategoryNumber();
        }
        ArrayList<DbCategoryBase> list = levelLists.get(level);
        for (int i = 0; i < list.size(); i++) {
            DbCategoryBase entry = list.get(i);
            // index 0 is the "All" entry of the level and always stays
            if (i == 0 || parentCode == null || (entry.getCategoryNumber() != null
                    && entry.getCategoryNumber().startsWith(parentCode))) {
                shownItems.add(entry);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public final void pickEntry(DbCategoryBase entry) {
        int level = drilledLevel;
        DbCategoryBase old = picks.get(level);
        picks.set(level, entry);
        if (old != entry) {
            // a new parent pick resets the levels that depend on it
            if (filterMode == 1 && level == 0 && levelCount > 1 && levelLists.get(1).size() > 0) {
                picks.set(1, levelLists.get(1).get(0));
            }
            if (normLevels && level == 2 && levelCount > 3) {
                levelLists.set(3, subNorms());
                picks.set(3, levelLists.get(3).get(0));
            }
        }
        if (openLevel != -1) {
            returnResponses();
        } else {
            drilledLevel = -1;
            adapter.notifyDataSetChanged();
        }
    }

    public final void clearAll() {
        for (int level = 0; level < levelCount; level++) {
            if (normLevels && level == 3) {
                levelLists.set(3, subNorms());
            }
            picks.set(level, levelLists.get(level).size() > 0 ? levelLists.get(level).get(0) : null);
        }
        returnResponses();
    }

    public final void returnResponses() {
        ArrayList<FilterResponse> responses = new ArrayList<>();
        for (int level = 0; level < levelCount; level++) {
            DbCategoryBase pick = picks.get(level);
            String code = codeOf(level, pick);
            // the sub norm "All" entry is sent as "0"
            if (normLevels && level == 3 && pick != null && pick.getCategoryId() == 0) code = "0";
            // the item screens take "0" as no filter for their "All" entry
            if (!normLevels && pick != null && "ALL".equalsIgnoreCase(pick.getCategoryNumber())) code = "0";
            FilterResponse response = new FilterResponse(level, code,
                    pick != null ? pick.getCategoryDescription() : getString(R.string.Msg_All));
            // levels 0 and 1 also go as a list (as FilterHierarchyV3 hands them; none for All), which the customer screens read
            if (!normLevels && level < 2 && !"0".equals(code)) {
                MultiFilter filter = new MultiFilter();
                filter.setCategoryNumber(code);
                filter.setCategoryDescription(response.getDescription());
                filter.setActive(true);
                response.setFilters(new ArrayList<>(java.util.Collections.singletonList(filter)));
            }
            responses.add(response);
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(responseDataKey, responses);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back leaves a level for the level list; from the level list it cancels
            if (drilledLevel != -1 && openLevel == -1) {
                drilledLevel = -1;
                adapter.notifyDataSetChanged();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return drilledLevel == -1 ? levelCount : shownItems.size();
        }

        @Override
        public Object getItem(int i) {
            return drilledLevel == -1 ? picks.get(i) : shownItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(FilterHierarchy.this).inflate(R.layout.filtersingle_row, viewGroup, false);
            }
            DbCategoryBase entry = (DbCategoryBase) getItem(pos);
            String text = entry != null ? entry.getCategoryDescription() : getString(R.string.Msg_All);
            // the level list of a transaction screen names each level beside its pick
            String name = drilledLevel == -1 && normLevels ? levelName(pos) : null;
            ((TextView) convertView.findViewById(R.id.tvFilterName)).setText(
                    name != null && name.length() > 0 ? name + ": " + text : text);
            // within a level its pick is marked, as FilterHierarchyV3 marks it
            convertView.setBackgroundColor(drilledLevel != -1 && entry == picks.get(drilledLevel)
                    ? getResources().getColor(R.color.beige_v2) : Color.TRANSPARENT);
            return convertView;
        }
    }

    /**
     * The response of one level as the item screens read it: the level index (type, filter type,
     * filter index) and the code picked (value, code, filter value).
     */
    public static class FilterResponse extends com.evdenor.xnapppresales.structures.FilterResponse {

        public FilterResponse(int level, String id, String description) {
            super(level, id, description);
        }

        public FilterResponse(Parcel source) {
            super(source);
        }

        public int getFilterType() {
            return getLevel();
        }

        public int getFilterIndex() {
            return getLevel();
        }

        public String getCode() {
            return getId();
        }

        public String getFilterValue() {
            return getId();
        }

        public static final Creator<FilterResponse> CREATOR = new Creator<FilterResponse>() {
            @Override
            public FilterResponse createFromParcel(Parcel source) {
                return new FilterResponse(source);
            }

            @Override
            public FilterResponse[] newArray(int size) {
                return new FilterResponse[size];
            }
        };
    }
}
