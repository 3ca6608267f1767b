package app.util;

import android.widget.AbsListView;

/**
 * Releases what a list view holds when its screen is destroyed.
 */
public class ViewCleaner {

    public static void clear(AbsListView listView) {
        if (listView == null) {
            return;
        }
        listView.setOnItemClickListener(null);
        listView.setOnScrollListener(null);
        listView.setAdapter(null);
    }
}
