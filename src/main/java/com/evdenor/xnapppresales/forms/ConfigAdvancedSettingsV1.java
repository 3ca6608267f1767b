/*
 * Lets the user view and edit the app's advanced connection settings and run a database repair, a
 * restore and a restart. onCreate binds the views and fills them from the "AppConfig" shared
 * preferences. The done item validates the input and rebuilds the full service URL from the
 * entered root, then hands the values to AppConfig.saveItems as an array of SettingItem. Repair
 * copies a backup database, then checks it on a worker thread, and restore is allowed only after a
 * repair succeeds. The worker threads for repair and the web check share fields with their
 * handlers, which update a progress dialog on the UI thread.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;

import app.data.DataSync;
import app.data.RepairDbAdapter;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import util.DbRepair;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulth.R;

import network.ConnectionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import model.SettingItem;

/**
 * Settings screen built on XnappBaseActivity; toolbar item ids 1 to 4 come from
 * onPrepareToolBarMenu, while 121 and R.id.item_next are among the ids passed to setupToolBar in
 * onCreate.
 */
public class ConfigAdvancedSettingsV1 extends XnappBaseActivity {

    /**
     * Labels for the three screen-size choices; the array index is the value stored under
     * FORCESCREENSIZE and compared with AppConfig.selectedIndex. It stays null until bindViews
     * runs.
     */
    public String[] screenSizes;
    public EditText etRootURL, etConnectionName, etReportEmailId;
    public Button btnScreenSize;
    public Switch swAutoEmail, swAllowMultiDistributor, swAllowBlankDownload;

    /**
     * Created by checkWebService and closed by handlerWebCheck once the worker thread posts what
     * 1.
     */
    public ProgressDialog webCheckDialog;
    public ProgressDialog repairDialog;
    /**
     * Set by the repair worker thread when DbRepair reports status 1. It gates the restore item
     * and stops repair from running a second time, and it is passed to the reports screen.
     */
    public boolean repaired = false;
    /**
     * Status from DbRepair.getStatus; only 1 counts as success.
     */
    public int repairResult;
    /**
     * Written on the worker threads just before an empty message is sent, so each handler shows
     * the newest text.
     */
    public String messageWebCheck, messageRepair;
    /**
     * Set once a valid save starts; returnToConfig reads it to skip the cancel toast.
     */
    public boolean isConfigUpdated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can close before any layout is set, so nothing below may assume the views
        // exist after an early finish.
        if (AppUtils.shouldFinish(this)) {
            finish();
            return;
        }
        setContentView(R.layout.config_advanced_settings_v1);
        ErrorLogger.logInfo("ConfigAdvancedSettingsV1 - onCreate ", getClass().getSimpleName(), 3, "NAV");

        setupToolBar(true, true, true, false, false, new int[]{103, 121, R.id.item_next}, new int[]{},
                getString(R.string.TitleText_AdvancedSettings));
        // bindViews must run before loadSettings, because loadSettings writes into the views and
        // reads screenSizes.
        try {
            bindViews();
            loadSettings();
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.logLifecycle(this, "ConfigAdvancedSettingsV1 - onDestroy");
        super.onDestroy();
    }

    /**
     * Returns false when either the root URL or the connection name is empty; the report email is
     * not checked. If reading the fields throws, the exception is logged and the method still
     * returns true.
     */
    public final boolean validateInput() {
        try {
            if (etRootURL.getText().toString().equals("")) {
                return false;
            }
            if (etConnectionName.getText().toString().equals("")) {
                return false;
            }
        } catch (Exception e) {
            ErrorLogger.logMessage("Exception in checkValidation :" + e.getMessage(), "AppConfig");
        }
        return true;
    }

    /**
     * Fills the views from the "AppConfig" preferences. When nothing is stored, every field is
     * cleared and every switch is turned off. Each stored value is read with toString, so a
     * missing key throws a NullPointerException, which is caught and logged, and the views after
     * that point keep their layout values.
     */
    public final void loadSettings() {
        try {
            Map<String, ?> storedSettings = getSharedPreferences("AppConfig", Activity.MODE_PRIVATE).getAll();

            if (storedSettings == null || storedSettings.size() == 0) {
                etRootURL.setText("");
                etConnectionName.setText("");
                etReportEmailId.setText("");
                swAutoEmail.setChecked(false);
                swAllowBlankDownload.setChecked(false);
                swAllowMultiDistributor.setChecked(false);
            } else {
                String rootUrl = "", storedUrl;
                String reportEmailId = AppConfig.defaultReportEmail;
                int multiDistributor, autoEmail;

                storedUrl = storedSettings.get("WEBSERVICEURL").toString();

                // Keep the stored URL only up to its third slash (scheme and host)
                int count = 0;
                for (int i = 0; i < storedUrl.length() && count != 3; i++) {
                    rootUrl += storedUrl.charAt(i);
                    if (rootUrl.endsWith("/")) {
                        count++;
                    }
                }
                if (rootUrl.endsWith("/")) {
                    rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
                }

                etRootURL.setText(rootUrl);
                etConnectionName.setText(storedSettings.get("SQLCONNECTIONNAME").toString());
                // The field shows AppConfig.defaultReportEmail, which loadConfig reads from the stored REPORTEMAILID.
                etReportEmailId.setText(reportEmailId);

                // The stored value must parse as an integer, or NumberFormatException ends the
                // load. Only 1 turns the switch on.
                autoEmail = Integer.valueOf(storedSettings.get("AUTOEMAIL").toString());
                if (autoEmail == 1) {
                    swAutoEmail.setChecked(true);
                } else {
                    swAutoEmail.setChecked(false);
                }

                multiDistributor = Integer.valueOf(storedSettings.get("ISMULTIDISTRIBUTOR").toString());
                if (multiDistributor == 1) {
                    swAllowMultiDistributor.setChecked(true);
                } else {
                    swAllowMultiDistributor.setChecked(false);
                }

                // The button shows the label whose index equals AppConfig.selectedIndex. An index
                // outside 0 to 2 leaves the button text unchanged.
                for (int index = 0; index < screenSizes.length; index++) {
                    if (AppConfig.selectedIndex == index) {
                        btnScreenSize.setText(screenSizes[index]);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logMessage("Exception in readSharedPreferences :" + e.getMessage(), "AppConfig");
        }
    }

    /**
     * Builds the six key/value settings from the views and passes them to AppConfig.saveItems
     * through the application's xmlDataSets list. Any exception is only printed, so a failed save
     * still lets saveAndFinish show its success toast.
     */
    public final void saveSettings() {
        try {

            int selectedScreenSize = 0;
            String value, autoEmail, multiDistributor;

            autoEmail = (swAutoEmail.isChecked()) ? "1" : "0";

            // The blank-download switch is not saved as a key. When checked it only sets the
            // application's retryCount to 1, and when unchecked it leaves retryCount as it was.
            if (swAllowBlankDownload.isChecked()) {
                ErrorLogger.logMessage("Config chkBlankDownload - checked", this.getClass().getName());
                ((XnappPreSalesMain) getApplicationContext()).retryCount = 1;
            }
            multiDistributor = (swAllowMultiDistributor.isChecked()) ? "1" : "0";

            value = btnScreenSize.getText().toString();
            // Maps the button label back to its index. When no label matches, 0 (the default
            // screen) is kept.
            for (int index = 0; index < screenSizes.length; index++) {
                if (value.equals(screenSizes[index])) {
                    selectedScreenSize = index;
                }
            }

            String rootURL = etRootURL.getText().toString();
            if (rootURL.endsWith("/")) {
                rootURL = rootURL.substring(0, rootURL.length() - 1);
            }
            // Append the path part of the default service URL to the entered root
            String servicePath = AppConfig.defaultUrl;
            servicePath = servicePath.substring(servicePath.indexOf("//") + 2);
            servicePath = servicePath.substring(servicePath.indexOf("/"));

            String webService = rootURL + servicePath;
            String connectionName = etConnectionName.getText().toString();
            String reportEmail = etReportEmailId.getText().toString();

            String[] keys = {"WEBSERVICEURL", "SQLCONNECTIONNAME", "REPORTEMAILID", "ISMULTIDISTRIBUTOR", "AUTOEMAIL", "FORCESCREENSIZE"};
            // values must stay in the same order as keys, index for index. Each pair becomes one
            // SettingItem.
            String[] values = {webService, connectionName, reportEmail, multiDistributor, autoEmail, String.valueOf(selectedScreenSize)};

            SettingItem[] items = new SettingItem[keys.length];

            for (int i = 0; i < items.length; i++) {
                items[i] = new SettingItem();
                items[i].key = keys[i];
                items[i].value = values[i];
            }

            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            // The list is cleared first, so the only entry read back below is the array just
            // built.
            app.xmlDataSets.clear();
            app.xmlDataSets.add(items);

            if (app.xmlDataSets != null && app.xmlDataSets.size() != 0) {
                AppConfig.saveItems((SettingItem[]) app.xmlDataSets.get(0), this);
            }

            // Logs the raw field text rather than the combined service URL, together with the
            // current retryCount.
            ErrorLogger.logInfo("Web ServiceURL -> " + etRootURL.getText().toString() + ", SQL Connection -> " + etConnectionName.getText().toString() + ", Report Email ID -> " + etReportEmailId.getText().toString() + ", Is Multi Distributor -> " + multiDistributor + ", Auto Email -> " + autoEmail + ", Allow Black Download -> " + app.retryCount, getClass().getSimpleName(), 2, "TRACE");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On valid input, sets isConfigUpdated and saves, then closes this screen directly rather than
     * going through returnToConfig. On invalid input, it only shows a toast and stays open.
     */
    public void saveAndFinish() {
        try {
            if (validateInput()) {
                isConfigUpdated = true;
                saveSettings();
                Toast.makeText(this, getString(R.string.LblText_ConfigUpdated), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, getString(R.string.LblText_EnterDetails), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ErrorLogger.logMessage("Exception in btnDone :" + e.getMessage(), "AppConfig");
        }
    }

    /**
     * Looks up every view and builds the localized screen-size labels. The auto-sync row is shown
     * only when the application's currentRoute is not empty, and it displays that route.
     */
    public final void bindViews() {
        try {
            etRootURL = findViewById(R.id.etUrl);
            etConnectionName = findViewById(R.id.etConnName);
            etReportEmailId = findViewById(R.id.etReportEmailId);

            swAutoEmail = findViewById(R.id.swAutoEmail);
            swAllowMultiDistributor = findViewById(R.id.swIsMulti);
            swAllowBlankDownload = findViewById(R.id.swBlankDownload);
            btnScreenSize = findViewById(R.id.btnScreenSize);

            LinearLayout linAutoSyncTime = findViewById(R.id.linAutoSyncTime);
            TextView tvAutoSyncTime = findViewById(R.id.tvAutoSyncTime);

            if (!((XnappPreSalesMain) getApplicationContext()).currentRoute.equals("")) {
                linAutoSyncTime.setVisibility(View.VISIBLE);
                tvAutoSyncTime.setText(((XnappPreSalesMain) getApplicationContext()).currentRoute);
            }
            screenSizes = new String[]{
                    getString(R.string.LblText_DefaultScreen),
                    getString(R.string.LblText_NormalScreen),
                    getString(R.string.LblText_LargeScreen)};
        } catch (Exception e) {
            ErrorLogger.logError("initialize", e, getClass().getSimpleName());
        }
    }

    /**
     * Opens ConfigV1 and passes on the CallingActivity extra this screen was started with, so that
     * screen can still tell where the flow began. It then closes this one.
     */
    public final void returnToConfig() {
        Intent i = new Intent(this, ConfigV1.class);
        i.putExtra("CallingActivity", getIntent().getStringExtra("CallingActivity"));
        startActivity(i);

        if (!isConfigUpdated) {
            Toast.makeText(this, getString(R.string.LblText_Advanced_Settings_Cancel), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public void onPrepareToolBarMenu(Menu menu) {
        try {
            menu.clear();

            menu.add(1, 1, 0, R.string.MenuBtnText_Repair);
            menu.findItem(1).setIcon(R.drawable.action_repair);

            menu.add(2, 2, 0, R.string.MenuBtnText_Reports);
            menu.findItem(2).setIcon(R.drawable.action_reports);

            menu.add(3, 3, 0, R.string.MenuBtnText_RestoreAndRestart);
            menu.findItem(3).setIcon(R.drawable.action_restore_restart);

            menu.add(4, 4, 0, R.string.TitleText_MoreSettings);
            menu.findItem(4).setIcon(R.drawable.action_repair);

            // Repair and restore are only offered while the sync state is 0
            if (DataSync.getSyncState() != 0) {
                menu.removeItem(1);
                menu.removeItem(3);
            }

        } catch (Exception e) {
            ErrorLogger.logError("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onToolBarMenuItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            switch (itemId) {
                case 1:
                    // Repair refreshes the working copy of the repair database from its "_bk"
                    // backup in the Repair folder, then checks it on a worker thread.
                    if (!repaired) {
                        String path;
                        ErrorLogger.logInfo("ConfigAdvancedSettingsV1 - MENU_OPTIONS_ITEM_REPAIR", getClass().getSimpleName(), 3, "NAV");
                        path = AppConstants.basePath + "/Repair/";
                        copyBackupDb(this, path, path + "XnappPresalesDB_Repair_bk.s3db", "XnappPresalesDB_Repair.s3db");
                        startRepair();
                    } else {
                        ErrorLogger.logInfo("ConfigAdvancedSettingsV1 - MENU_OPTIONS_ITEM_REPAIR - Toast", getClass().getSimpleName(), 3, "NAV");
                        Toast.makeText(this, "Already Repaired", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    ErrorLogger.logInfo("ConfigAdvancedSettingsV1 - MENU_OPTIONS_ITEM_REPORTS", getClass().getSimpleName(), 3, "NAV");
                    Intent intentReport;
                    intentReport = new Intent(this, ReportsMainV1.class);
                    intentReport.putExtra("CALLING_FROM_REPAIR", repaired);
                    startActivity(intentReport);
                    break;
                case 3:
                    // Restore needs a successful repair in this activity instance, because
                    // repaired is held in memory and starts false.
                    if (repaired) {
                        ErrorLogger.logInfo("ConfigAdvancedSettingsV1 - MENU_OPTIONS_ITEM_RESTORE_RESTART", getClass().getSimpleName(), 3, "NAV");
                        confirmRestoreAndRestart();
                    } else {
                        Toast.makeText(this, "Perform repair first", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    ErrorLogger.logInfo("ConfigAdvancedSettingsV1 - MENU_OPTIONS_MORE_SETTINGS", getClass().getSimpleName(), 3, "NAV");
                    Intent intentSettings;
                    intentSettings = new Intent(this, MoreSettings.class);
                    startActivity(intentSettings);
                    break;
                case 121:
                    checkWebService();
                    break;
                default:
                    // R.id.item_next is a resource id, not a compile-time constant, so it cannot
                    // be a case label and is matched here instead.
                    if (itemId == R.id.item_next) {
                        saveAndFinish();
                    }
                    return false;
            }
        } catch (Exception e) {
            ErrorLogger.logError("onToolBarMenuItemSelected", e, getClass().getSimpleName());
        }
        return true;
    }

    /**
     * Opens a single-choice dialog with the current label preselected, falling back to index 0 if
     * none matches. A pick changes only the button text and tag; it is not stored until
     * saveSettings runs.
     */
    public void onBtnSpnScreenSizeClick(View view) {
        try {
            if (screenSizes == null) {
                return;
            }
            int selectedIndex = 0;
            for (int index = 0; index < screenSizes.length; index++) {
                if (screenSizes[index].equals(btnScreenSize.getText().toString())) {
                    selectedIndex = index;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select ScreenSize");

            builder.setSingleChoiceItems(screenSizes, selectedIndex, new DebouncedDialogClickListener() {
                @Override
                public void handleDialogClick(DialogInterface dialog, int item) {
                    btnScreenSize.setText(screenSizes[item]);
                    btnScreenSize.setTag(screenSizes[item]);
                    ErrorLogger.logInfo("Screen Size change " + screenSizes[item], getClass().getSimpleName(), 2, "TRACE");
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            ErrorLogger.logError("onBtnSpnScreenSizeClick", e, getClass().getSimpleName());
        }
    }

    /**
     * Shows the status bar by leaving fullscreen, then restores fullscreen after
     * AppConstants.statusBarDelay milliseconds. The timer cancels itself on its first run, so its
     * thread ends, and the window change is posted to the UI thread.
     */
    public void onToggleStatusbar(View view) {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                    });
                }
            }, AppConstants.statusBarDelay);
        } catch (Exception e) {
            ErrorLogger.logError("onToggleStatusbar", e, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToConfig();
        }
        return false;
    }

    /**
     * Shows a dialog that cannot be cancelled, then runs the repair check off the UI thread. The
     * worker posts what 0, then 2 to show the result toast, then 1 to close the dialog.
     */
    public void startRepair() {
        try {
            repairDialog = ProgressDialog.show(this, "Repair", "In Progress...", true, false);
            Thread repairThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    messageRepair = "In Progress...";
                    handlerRepair.sendEmptyMessage(0);
                    checkRepairStatus();
                    if (repairResult == 1) {
                        repaired = true;
                        messageRepair = "" + getString(R.string.Msg_Repair_Completed);
                    } else {
                        repaired = false;
                        messageRepair = "" + getString(R.string.Msg_Repair_Failed);
                    }
                    handlerRepair.sendEmptyMessage(2);
                    handlerRepair.sendEmptyMessage(1);
                }
            });
            repairThread.start();
        } catch (Exception e) {
            ErrorLogger.logMessage("Exception in launchRingDialogForRepair " + e.getMessage(), getClass().getSimpleName());
        }
    }

    /**
     * Resets repairResult to -1 before asking DbRepair, so a stale 1 from an earlier run cannot be
     * mistaken for success.
     */
    public final void checkRepairStatus() {
        final DbRepair customerContext = new DbRepair(this);
        repairResult = -1;
        repairResult = customerContext.getStatus();
    }

    // what: 0 updates the dialog text, 1 closes it, 2 shows the message as a toast
    public final Handler handlerRepair = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        repairDialog.setMessage(messageRepair);
                        break;
                    case 1:
                        if (repairDialog != null && repairDialog.isShowing()) {
                            repairDialog.dismiss();
                        }
                        break;
                    case 2:
                        // Uses the outer activity as the context, because inside the handler
                        // "this" is the Handler.
                        Toast.makeText(ConfigAdvancedSettingsV1.this, messageRepair, Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e) {
                ErrorLogger.logError("handlerRepair", e, getClass().getSimpleName());
            }
        }
    };

    /**
     * Builds the service URL the same way saveSettings does, but from the current field text, and
     * tests it on a worker thread. The worker posts what 0, 2 and 1 in order, as the repair flow
     * does.
     */
    public void checkWebService() {
        try {
            webCheckDialog = ProgressDialog.show(this, getResources().getString(R.string.TitleText_AppName), getString(R.string.LblText_CheckingInternet), true, false);
            Thread webCheckThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String rootUrl = "", webService = "";
                    rootUrl = etRootURL.getText().toString();
                    if (rootUrl.endsWith("/")) {
                        rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
                    }
                    String servicePath = AppConfig.defaultUrl;
                    servicePath = servicePath.substring(servicePath.indexOf("//") + 2);
                    servicePath = servicePath.substring(servicePath.indexOf("/"));

                    webService = rootUrl + servicePath;

                    if (webService != null && webService.length() > 0) {
                        messageWebCheck = getString(R.string.LblText_CheckingWebservice);
                        handlerWebCheck.sendEmptyMessage(0);
                        // ConnectionChecker.check returns a status string, and a pass is
                        // recognised by matching the LblText_InternetPassed text.
                        if (ConnectionChecker.check(webService, ConfigAdvancedSettingsV1.this).equals(getString(R.string.LblText_InternetPassed))) {
                            messageWebCheck = "" + getString(R.string.LblText_WebservicePassed);
                        } else {
                            messageWebCheck = "" + getString(R.string.LblText_WebserviceFailed);
                        }
                        handlerWebCheck.sendEmptyMessage(2);
                        handlerWebCheck.sendEmptyMessage(1);
                    }
                }
            });
            webCheckThread.start();
        } catch (Exception e) {
            ErrorLogger.logMessage("Exception in btnWebCheck :" + e.getMessage(), "AppConfig");
        }
    }

    /**
     * Same message codes as handlerRepair: 0 updates the dialog text, 1 closes the dialog, 2 shows
     * a toast.
     */
    public final Handler handlerWebCheck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        webCheckDialog.setMessage(messageWebCheck);
                        break;
                    case 1:
                        webCheckDialog.dismiss();
                        break;
                    case 2:
                        Toast.makeText(ConfigAdvancedSettingsV1.this, messageWebCheck, Toast.LENGTH_LONG).show();
                        break;
                    default:
                }
            } catch (Exception e) {
                ErrorLogger.logError("timerHandler", e, getClass().getSimpleName());
            }
        }
    };

    /**
     * On Yes, the app's database helper and the repair adapter are closed before the file is
     * replaced. The repair database is then copied over XnappPresalesDB.s3db and the process
     * restarts. No does nothing.
     */
    public final void confirmRestoreAndRestart() {
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(getString(R.string.Msg_RestoreAndRestart))

                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {

                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        XnappPreSalesMain gc = (XnappPreSalesMain) getApplicationContext();
                        RepairDbAdapter repairDbAdapter = new RepairDbAdapter(ConfigAdvancedSettingsV1.this);
                        gc.dbHelper.release();
                        repairDbAdapter.close();
                        AppUtils.restoreDbFile(ConfigAdvancedSettingsV1.this, AppConstants.basePath + "/", AppConstants.basePath + "/Repair/XnappPresalesDB_Repair.s3db", "XnappPresalesDB.s3db");
                        doRestart(ConfigAdvancedSettingsV1.this);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), null).show();
    }

    /**
     * Schedules the app's launch intent to fire 100 ms later through AlarmManager, then ends the
     * process with System.exit, so the app comes back in a fresh process. If the context, package
     * manager or launch intent is null, nothing happens and the process keeps running.
     */
    public final void doRestart(Context c) {
        try {
            if (c != null) {
                PackageManager pm = c.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(
                            c.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent = PendingIntent
                                .getActivity(c, mPendingIntentId, mStartActivity,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                                mPendingIntent);
                        System.exit(0);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("doRestart:", e, getClass().getSimpleName());
        }
    }

    /**
     * Copies the file at driverFrom into the driverTo directory under outputFileName. The
     * directory is created when missing. Errors are logged and not rethrown, so callers continue
     * even if no copy was made.
     */
    public static void copyBackupDb(Context context, String driverTo, String driverFrom, String outputFileName) {
        try {
            ErrorLogger.logInfo("ConfigAdvancedSettingsV1 - copyBackUpDBToOriginal Start:", context.getClass().getSimpleName(), 3, "NAV");
            File fileFrom = new File(driverFrom);
            File dirTo = new File(driverTo);

            if (!dirTo.isDirectory() || !dirTo.exists()) {
                dirTo.mkdirs();
            }

            File fileTo = new File(driverTo + outputFileName);

            File fileToJournal = new File(driverTo + outputFileName + "-journal");

            // A leftover SQLite "-journal" file next to the target could be applied to the fresh
            // copy when it is opened, so it is deleted first.
            if (fileToJournal.exists()) {
                fileToJournal.delete();
            }
            // When the source file is missing, the target is left as it was.
            if (fileFrom.exists()) {

                if (!fileTo.exists()) {
                    fileTo.createNewFile();
                }
                try (InputStream in = new FileInputStream(fileFrom);
                     OutputStream out = new FileOutputStream(fileTo)) {

                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                }
            }
            ErrorLogger.logInfo("ConfigAdvancedSettingsV1 - copyBackUpDBToOriginal End:", context.getClass().getSimpleName(), 3, "NAV");
        } catch (Exception e) {
            ErrorLogger.logError("copyBackUpDBToOriginal", e, context.getClass().getSimpleName());
        }
    }
}
