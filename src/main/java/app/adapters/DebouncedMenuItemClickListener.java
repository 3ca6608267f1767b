/*
 * Base for toolbar menu listeners with a looser guard than the other debounced listeners. Within
 * the double-click interval a tap is refused only when it repeats the last item, and an accepted
 * tap returns whatever handleMenuItem returns.
 */
package app.adapters;

import android.os.SystemClock;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.data.AppSettings;
import app.util.ErrorLogger;

public abstract class DebouncedMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

    public long lastClickTime = 0;

    public int lastMenuItemId =0;

    public abstract boolean handleMenuItem(MenuItem item);

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        try {
            long timeElapsed = SystemClock.elapsedRealtime() - lastClickTime;
            if (timeElapsed < AppSettings.getDoubleClickInterval()) {
                // Repeated taps on the same item are ignored; item 301 is always allowed
                if ((lastMenuItemId == 0) || (lastMenuItemId == item.getItemId())) {
                    if (item.getItemId() != 301){
                        ErrorLogger.i("Double Click Event. ButtonClickEvent - not clickable", this.getClass().getSimpleName(), 2, "NAV");
                        lastMenuItemId = item.getItemId();

                        // A refused tap returns false and records the item id, but does not
                        // restart the clock.
                        return false;
                    }
                }
            }

            // Only accepted taps restart the clock. With 500 ms: item A at 1000 passes, B at 1200
            // passes as a different item, B at 1400 is refused, and B at 1800 passes because 600
            // ms have gone by since 1200.
            lastClickTime = SystemClock.elapsedRealtime();
            lastMenuItemId = item.getItemId();

            return handleMenuItem(item);
        }
        catch (Exception ex){
            ErrorLogger.e("onMenuItemClick",ex, this.getClass().getSimpleName());
        }

        // Reached only after an exception, which is then reported as handled.
        return true;
    }
}
