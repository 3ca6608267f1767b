/*
 * Activity that closes as soon as it is created, and reapplies the app's configuration through
 * AppUtils whenever the configuration changes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import app.util.AppUtils;

public class RefreshScreen extends Activity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.applyConfiguration(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once, without setting any layout.
        finish();
    }
}
