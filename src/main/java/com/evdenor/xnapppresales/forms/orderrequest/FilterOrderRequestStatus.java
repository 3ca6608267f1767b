package com.evdenor.xnapppresales.forms.orderrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * A picker over one list of categories passed in a Bundle under KEY_CATEGORY_LIST + level. It
 * returns RESULT_OK with KEY_SELECTED_ID set to the chosen category id, or 0 (all) for clear and
 * back.
 */
public class FilterOrderRequestStatus extends Activity {

    public static final String KEY_BUNDLE = "FilterBundle";
    public static final String KEY_CATEGORY_LIST = "CategoryList";
    public static final String KEY_CATEGORY_COLUMNS = "CategoryColumns";
    public static final String KEY_FILTER_MODE = "FilterMode";
    public static final String KEY_FILTER_LEVEL = "FilterLevel";
    public static final String KEY_CALLER = "Caller";
    public static final String KEY_SELECTED_POSITION = "SelectedPosition";
    public static final String KEY_SELECTED_ID = "SelectedID";

    public ArrayList<DbCategoryBase> categories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(AppUtils.getThemeResId(AppConfig.theme));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtersingle_listview);
        try {
            int level = getIntent().getIntExtra(KEY_FILTER_LEVEL, 1);
            Bundle params = getIntent().getBundleExtra(KEY_BUNDLE);
            if (params != null && params.getParcelableArrayList(KEY_CATEGORY_LIST + level) != null) {
                categories = params.getParcelableArrayList(KEY_CATEGORY_LIST + level);
            }

            Toolbar toolbar = findViewById(R.id.toolbar_header);
            toolbar.inflateMenu(R.menu.menu_toolbar_header_filter_v2);
            toolbar.getMenu().findItem(R.id.item_done).setVisible(false);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.item_clear) {
                        finishWithId(0);
                    }
                    return false;
                }
            });

            ListView listView = findViewById(R.id.listViewDetails);
            listView.setAdapter(new CategoryAdapter());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    finishWithId(categories.get(position).getCategoryId());
                }
            });
        } catch (Exception ex) {
            ErrorLogger.log("onCreate", ex, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithId(0);
            return true;
        }
        return false;
    }

    public void finishWithId(int selectedId) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SELECTED_ID, selectedId);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int i) {
            return categories.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(FilterOrderRequestStatus.this).inflate(R.layout.filtersingle_row, viewGroup, false);
            }
            ((TextView) convertView.findViewById(R.id.tvFilterName)).setText(categories.get(pos).getCategoryDescription());
            return convertView;
        }
    }
}
