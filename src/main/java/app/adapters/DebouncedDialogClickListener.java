/*
 * Base for dialog button listeners that drop a click arriving sooner than
 * AppSettings.getDoubleClickInterval() after the previous one. Subclasses put their work in
 * handleDialogClick, and an exception from it is logged, not thrown.
 */
package app.adapters;

import android.content.DialogInterface;
import android.os.SystemClock;

import app.data.AppSettings;
import app.util.ErrorLogger;

public abstract class DebouncedDialogClickListener implements DialogInterface.OnClickListener {

    public long lastClickTime = 0;

    public abstract void handleDialogClick(DialogInterface dialog, int which);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            long timeElapsed = SystemClock.elapsedRealtime() - lastClickTime;
            if (timeElapsed < AppSettings.getDoubleClickInterval()) {
                ErrorLogger.i("Double Click Event. ButtonClickEvent - not clickable", this.getClass().getSimpleName(), 2, "NAV");
                // A dropped click also restarts the clock, so a rapid series stays blocked until a
                // full interval passes: with 500 ms, taps at 0, 300 and 700 ms let only the first
                // through.
                lastClickTime = SystemClock.elapsedRealtime();
                return;
            }
            else
                lastClickTime = SystemClock.elapsedRealtime();

            handleDialogClick(dialog, which);
        }
        catch (Exception ex){
            ErrorLogger.e("onCustomDialogClick",ex, this.getClass().getSimpleName());
        }
    }
}
