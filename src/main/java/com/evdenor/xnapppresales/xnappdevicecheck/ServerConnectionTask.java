/*
 * Runs on a background thread: it calls validateDeviceTime for the row, then posts
 * ServerConnectionResultTask through the activity's static uiHandler.
 */
package com.evdenor.xnapppresales.xnappdevicecheck;

import devicecheck.MenuItem;

public class ServerConnectionTask implements Runnable {
    public final DeviceCompatibilityActivity activity;
    public final MenuItem item;


    public ServerConnectionTask(DeviceCompatibilityActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.item = menuItem;
    }

    @Override
    public void run() {
        activity.validateDeviceTime(this.item);
        activity.uiHandler.post(new ServerConnectionResultTask(this));
    }
}
