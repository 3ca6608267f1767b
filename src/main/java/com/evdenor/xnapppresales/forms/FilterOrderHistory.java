/*
 * Shows the filter choices held in OrderHistoryList.filterItems and returns the choice to the
 * caller through setResult. Tapping a row returns that item's ID under the key SELECTEDID; the
 * toolbar clear item and the back key both return -2 through finishWithAll. Each row label uses
 * the item's English name when the configured language is null, empty or equal to the English
 * label, and its translated name otherwise.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import app.adapters.DebouncedItemClickListener;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

public class FilterOrderHistory extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorLogger.i("oncreate : start", "FilterOrderHistory", Log.VERBOSE, "TRACE");
        // requestWindowFeature has to be called before setContentView, and the theme is set before
        // the layout is inflated so the views use it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(AppUtils.getThemeResId(AppConfig.theme));
        setContentView(R.layout.filtersingle_listview);

        ListView listView = findViewById(R.id.listViewDetails);
        //Header clear button
        final Toolbar toolbar = findViewById(R.id.toolbar_header);
        toolbar.inflateMenu(R.menu.menu_toolbar_header_filter_v2);
        // The done item is hidden; only the clear item is acted on.
        toolbar.findViewById(R.id.item_done).setVisibility(View.GONE);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.item_clear) {
                    ErrorLogger.i("Filter Cleared", "FilterOrderHistory", Log.VERBOSE, "TRACE");
                    finishWithAll();

                }
                return false;
            }
        });

        // The adapter is set only when there are filter items, so an empty list leaves the list
        // view without an adapter.
        if (OrderHistoryList.filterItems.size() > 0) {
            ErrorLogger.i("Setting Adapter", "FilterOrderHistory", Log.VERBOSE, "TRACE");
            FilterAdapter adapter = new FilterAdapter(OrderHistoryList.filterItems);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
                ErrorLogger.i("Filter Selected", "FilterOrderHistory", Log.VERBOSE, "TRACE");
                // position indexes the same filterItems list the adapter wraps, so the tapped
                // row's ID is returned.
                int selectedId = OrderHistoryList.filterItems.get(position).getId();
                Intent intent = new Intent();
                intent.putExtra("SELECTEDID", selectedId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the -2 result with RESULT_OK, not a cancelled result; every key, back
        // included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ErrorLogger.i("Back Press", "FilterOrderHistory", Log.VERBOSE, "TRACE");
            finishWithAll();
        }
        return false;
    }

    /**
     * Returns -2 under SELECTEDID with RESULT_OK, the same result for the clear item and the back
     * key.
     */
    public void finishWithAll() {
        try {
            ErrorLogger.i("setBackView", "FilterOrderHistory", Log.VERBOSE, "TRACE");
            Intent intent = new Intent();
            intent.putExtra("SELECTEDID", -2);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
            ErrorLogger.e("setBackView", ex, getClass()
                    .getSimpleName());
        }
    }


    public class FilterAdapter extends BaseAdapter {
        /**
         * Set to the list passed in, which is OrderHistoryList.filterItems itself, not a copy.
         */
        public ArrayList<OrderHistoryList.FilterItem> items = new ArrayList<>();

        public FilterAdapter(ArrayList<OrderHistoryList.FilterItem> itemList) {
            try {
                items = itemList;
            }catch (Exception ex) {
                ErrorLogger.e("SingleTextFilter", ex, FilterAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row ID is simply the position.
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            FilterViewHolder holder;
            try {
                if (convertView == null) {
                    holder = new FilterViewHolder();

                    LayoutInflater inflater = (LayoutInflater) FilterOrderHistory.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.filtersingle_row, null);
                    holder.nameView = convertView
                            .findViewById(R.id.tvFilterName);

                    convertView.setTag(holder);
                } else {
                    holder = (FilterViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    OrderHistoryList.FilterItem filterItem = items.get(pos);
                    // A null or empty language setting falls back to the English name, as does a
                    // setting matching the English label.
                    if( AppConfig.language==null || AppConfig.language.length()==0
                            || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)) )
                        holder.nameView.setText(filterItem.getName());
                    else
                        holder.nameView.setText(filterItem.getTranslatedName());
                }
            } catch (Exception ex) {
                ErrorLogger.e("getView", ex, FilterAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    public class FilterViewHolder {
        public TextView nameView;
    }
}
