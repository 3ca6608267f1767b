/*
 * Base for list item listeners that ignore taps closer together than
 * AppSettings.getDoubleClickInterval(). Accepted taps go to handleItemClick, whose exceptions are
 * logged and swallowed.
 */
package app.adapters;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import app.data.AppSettings;
import app.util.ErrorLogger;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Starts at 0 and is compared with time since boot, so the first tap passes unless it comes
     * within one interval of boot.
     */
    public long lastClickTime = 0;

    public abstract void handleItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            long timeElapsed = SystemClock.elapsedRealtime() - lastClickTime;
            if (timeElapsed < AppSettings.getDoubleClickInterval()) {
                ErrorLogger.i("Double Click Event. ListviewClickEvent - not clickable", this.getClass().getSimpleName(), 2, "NAV");
                // Refused taps move the clock too, so steady tapping faster than the interval is
                // refused every time after the first.
                lastClickTime = SystemClock.elapsedRealtime();
                return;
            }
            else
                lastClickTime = SystemClock.elapsedRealtime();

            handleItemClick(parent, view, position, id);
        }
        catch (Exception ex){
            ErrorLogger.e("onItemClick",ex, this.getClass().getSimpleName());
        }
    }
}
