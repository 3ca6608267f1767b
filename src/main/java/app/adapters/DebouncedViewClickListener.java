/*
 * Base for view click listeners that pass a click to handleClick only when at least
 * AppSettings.getDoubleClickInterval() has elapsed since the previous click. Every click, passed
 * or dropped, restarts the clock, and exceptions are only logged.
 */
package app.adapters;

import android.os.SystemClock;
import android.view.View;

import app.data.AppSettings;
import app.util.ErrorLogger;

public abstract class DebouncedViewClickListener implements View.OnClickListener {
    public long lastClickTime = 0;

    public abstract void handleClick(View view);

    @Override
    public void onClick(View view) {
        try{
            long timeElapsed = SystemClock.elapsedRealtime() - lastClickTime;
            if (timeElapsed < AppSettings.getDoubleClickInterval()) {
                ErrorLogger.i("Double Click Event. ButtonClickEvent - not clickable", this.getClass().getSimpleName(), 2, "NAV");
                lastClickTime = SystemClock.elapsedRealtime();
                return;
            }
            else
                lastClickTime = SystemClock.elapsedRealtime();

            handleClick(view);
        }
        catch (Exception ex){
            ErrorLogger.e("onItemClick",ex, this.getClass().getSimpleName());
        }
    }
}
