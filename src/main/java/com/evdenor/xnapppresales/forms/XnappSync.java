/*
 * Runs the sync screen. A menu built from the stored session state starts downloads, end-of-day
 * and midday uploads, and load sheet, real-time, media, stock and smart syncs. A tap flows through
 * handleMenuClick and confirmSync into a SyncTask. Its processSync takes the shared locks, checks
 * the web service, moves the stored EOD state to its execute value, gets a server transaction key,
 * polls waitForTransactionKeyStatus and runs the matching step. Background code reports by setting
 * shared fields such as errorMessage and statusText and posting numbered messages to mainHandler
 * or webCheckHandler. syncDisabled blocks a second request until a result dialog clears it.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.JsonReader;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppConstants;
import app.util.AppConfig;
import app.util.ErrorLogger;
import app.util.AppUtils;
import app.util.ZipArchiver;
import app.util.ZipExtractor;
import app.util.PermissionUtils;
import app.util.LogUploader;

import app.adapters.DebouncedDialogClickListener;
import app.adapters.DebouncedItemClickListener;
import app.adapters.MenuAdapter;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.DataSync;
import app.data.DatabaseHelper;
import app.data.MessageHelper;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SalesmanDao;
import app.data.TableDataReader;
import app.data.UndeliveredChecker;

import app.data2.DuplicateChecker;

import app.model.MenuEntry;
import app.model.TableMeta;

import network.ConnectionChecker;
import app.network.NetworkSettings;

import app.stock.StockDataImporter;

import app.sync.BackupCreator;
import app.sync.LogSender;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.inventory.LoadSheet;
import com.evdenor.xnapppresales.forms.inventory.LoadSheetBatch;
import com.evdenor.xnapppresales.forms.invoice.UnDeliveredOrder;
import com.evdenor.xnapppresales.forms.orderrequest.OrderRequestStatus;
import com.evdenor.xnapppresales.xnappdevicecheck.DeviceCompatibilityActivity;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class XnappSync extends XnappBaseActivity {
    /**
     * Preference key for the stock version last imported by startStockUpdate. The stored value is
     * sent to getStockUpdates as the point to fetch changes from. Handler message 18 also
     * overwrites it with the current date-time after a completed download.
     */
    public static String WEBCHECK_LAST_SYNC_TIME = "LASTMODIFIEDTIME_CUSTOMERSTOCK";
    /**
     * Preference key for the stock version the server just reported. startStockUpdate copies it
     * into WEBCHECK_LAST_SYNC_TIME only after the import succeeds, so a failed import is fetched
     * again on the next request.
     */
    public static String WEBCHECK_CURRENT_SYNC_TIME = "LASTMODIFIEDTIME_CUSTOMERSTOCKTEMP";
    /**
     * Static so the download helpers can report progress through it: processFullDownload and
     * processLoadSheetDownload both pass it on. A new SyncTask replaces it each time a sync
     * starts, from confirmSync or from handler message 22 after a fresh auth key.
     */
    public static SyncTask syncTask;
    /**
     * Preference key written with the local date-time when processFullUpload finishes.
     */
    public static String EODUPLOADTIME_KEY = "EODUPLOADTIME_XNAPPSYNC";
    /**
     * Preference key written with the local date-time when handler message 18 reports a finished
     * download.
     */
    public static String SODDOWNLOADTIME_KEY = "SODDOWNLOADTIME_XNAPPSYNC";
    /**
     * CallingClass extra that makes onCreate start the end-of-day upload with no confirmation.
     * showExitDialog checks it to ignore back when the upload prompt mode is 2. On exit it also
     * sets presalesApp.locked instead of logging out.
     */
    public static String eodUploadWithoutPromptKey = "EODUPLOAD_WITHOUTPROMPT"; //calling from menuInventory
    /**
     * Preference key written with the local date-time when processMidDayUpload finishes.
     */
    public static String MIDDAYUPLOADTIME_KEY = "MIDDAYUPLOADTIME_XNAPPSYNC";
    /**
     * Web service client used for every upload, key, status and download call in the sync path.
     * onResume rebuilds it from the AppConfig credentials and URL. handleMenuClick rebuilds it
     * again after license authentication supplies a new service URL.
     */
    public LogSender webClient;
    /**
     * One progress dialog shared by the handler, SyncTask and MediaDownloadTask. Several places
     * create a new one and overwrite this field, so later messages always act on the most recent
     * instance. Messages 0 and 1 dismiss the old one first.
     */
    public ProgressDialog progressDialog;
    public ListView listView;
    /**
     * Backing list of the MenuAdapter. loadMenu clears and refills this same instance and then
     * invalidates the list view, so the adapter never needs to be replaced.
     */
    public ArrayList<MenuEntry> menuItems;
    /**
     * Set by waitForTransactionKeyStatus when a download status response contains '/'.
     * processFullDownload splits it at the last ':' into the download URL and the expected byte
     * length.
     */
    public String dbPath;
    /**
     * Text handed from the web check thread to webCheckHandler. It is set before each message 0 or
     * 2 is posted.
     */
    public String webCheckMessage;
    public ProgressDialog webCheckDialog;
    /**
     * Application object shared with other screens. It holds the database helper, the four locks,
     * the login and lock flags, the mode, and the retry and warning counters used in this file.
     */
    public XnappPreSalesMain presalesApp;
    /**
     * Set in showMediaDownloadPrompt just before execute. downloadMediaFiles reports progress
     * through it, so it must be set whenever downloadMediaFiles runs.
     */
    public MediaDownloadTask mediaDownloadTask;
    /**
     * Created in onCreate only when multiLocationMode is 1. Each later use tests that mode first,
     * so it is only dereferenced in that mode.
     */
    public File multiLocationFile;
    /**
     * Text shown by the result dialogs (messages 19, 30, 34, 36 and 42). It also works as a status
     * flag: processSync treats a non-empty value after prepareFullUpload or a key lookup as
     * failure. Success texts are stored here too, for example by processFullUpload.
     */
    public String errorMessage = "";
    /**
     * Two-digit countdown parts built in waitForTransactionKeyStatus; for example, 75 seconds left
     * gives "01" and "15".
     */
    public String remainingMinutes = "00";
    public String remainingSeconds = "00";
    /**
     * Type of the sync in progress, as set by processSync: 1 end-of-day upload, 2 midday upload, 3
     * download, 6 load sheet, 8 smart online, 9 real-time download. Handler message 18,
     * processFullDownload and the upload helpers read it.
     */
    public int syncType = 0;
    /**
     * Progress text passed from worker threads to the UI through messages 23 and 40.
     */
    public String statusText = "";
    /**
     * True when the media prompt follows a completed download. Finishing or declining the media
     * download then closes the screen with RESULT_OK instead of rebuilding the menu. The media
     * menu entry sets it back to false.
     */
    public boolean mediaDownloadPending = false;
    /**
     * URL taken from the load sheet status check. processLoadSheetDownload does nothing while it
     * is empty.
     */
    public String loadSheetUrl = "";
    /**
     * CallingClass intent extra. "InventoryMenu" starts a load sheet download on open and routes
     * several failures to message 36, which closes the screen after OK.
     */
    public String callingClass = "";
    /**
     * Set by lockReentrantLocks and checked by handleMenuClick, which refuses menu taps while it
     * is true.
     */
    public boolean syncDisabled = false;
    /**
     * When true, processFullDownload posts message 18 after a good download whatever the update
     * mode is.
     */
    public boolean refreshOnSync = true;
    /**
     * Menu position that handleMenuClick replays after the user accepts explore mode in message
     * 46; it is also logged there.
     */
    public int selectedIndex = 0;

    /**
     * Handles the three web check messages on the UI thread. 0 updates the spinner text, 2 shows
     * the pass or fail toast, and 1 dismisses the spinner. runWebCheck's thread always posts 1
     * last.
     */
    public final Handler webCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        // No null check is needed here: runWebCheck creates webCheckDialog before
                        // it starts the thread that posts this message.
                        webCheckDialog.setMessage(webCheckMessage);
                        break;
                    case 1:
                        if ((webCheckDialog != null) && (webCheckDialog.isShowing())) {
                            webCheckDialog.dismiss();
                        }
                        break;
                    case 2:
                        Toast.makeText(XnappSync.this, webCheckMessage, Toast.LENGTH_LONG).show();
                        break;
                } // end of switch
            } catch (Exception ex) {
                ErrorLogger.logError("handlerWebCheck", ex, this.getClass().getSimpleName());
            }
        }
    };
    /**
     * Central UI dispatcher for worker threads; the message number picks the action. 0 and 1 open
     * a fresh spinner or a 0–100 bar. 23 and 40 show statusText. 24–27, 44, 48 and 49 show fixed
     * upload step texts. The others report outcomes and decide whether to rebuild the menu, open
     * another screen or finish. Any exception is logged so a stale dialog cannot stop the handler.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        // The old dialog is dismissed before the field is replaced, so only one
                        // dialog is on screen and later messages reach the visible one.
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        progressDialog = new ProgressDialog(XnappSync.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.show();
                        break;
                    case 1:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        progressDialog = new ProgressDialog(XnappSync.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(false);
                        progressDialog.show();
                        // The 0–100 range matches the percentages sent by downloadMediaFiles and
                        // the download helpers through reportProgress.
                        progressDialog.setMax(100);
                        break;
                    // Posted by processFullDownload after a good non-real-time download.
                    // finishDownloadProcess reconnects to the new database and stores its session
                    // state. Two copies of the database are then written to the Repair folder.
                    case 13:
                        finishDownloadProcess();
                        AppUtils.copyDatabase(XnappSync.this, AppConstants.rootDir + "/Repair/", AppConstants.databaseFileName,
                                "XnappPresalesDB_Repair.s3db");
                        AppUtils.copyDatabase(XnappSync.this, AppConstants.rootDir + "/Repair/", AppConstants.databaseFileName,
                                "XnappPresalesDB_Repair_bk.s3db");
                        break;
                    case 18:
                        // The saved location list has served its purpose once the download
                        // finishes. Deleting it stops onCreate and onKeyDown from reopening
                        // LocationList.
                        if (AppConfig.multiLocationMode == 1 && multiLocationFile.exists()) {
                            multiLocationFile.delete();
                        }
                        AppUtils.saveStringSetting(SODDOWNLOADTIME_KEY, AppUtils.formatNow("dd/MM/yyyy HH:mm:ss"), XnappSync.this);
                        new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.Msg_Sync)).setCancelable(false)
                                .setMessage(getString(R.string.Msg_DownloadCompleteSuccess))
                                .setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        // For a real-time sync (type 9) OK only closes the
                                        // progress dialog and the screen stays open. For a full
                                        // download it records the route and sync times and then
                                        // offers media or closes.
                                        if (syncType != 9) {
                                            syncDisabled = false;

                                            ErrorLogger.logEvent("Download completed successfully clicked", getClass().getSimpleName(), 3, "NAV");

                                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                                            // The same timestamp is stored as the active route
                                            // time and as the stock since-marker, and today's date
                                            // becomes the sync date.
                                            AppUtils.saveStringSetting(NetworkSettings.ACTIVE_ROUTE_KEY, CategoryQueries.getCurrentDateTime(XnappSync.this), XnappSync.this);
                                            AppUtils.saveStringSetting(WEBCHECK_LAST_SYNC_TIME, CategoryQueries.getCurrentDateTime(XnappSync.this), XnappSync.this);
                                            CategoryQueries.saveSyncDate(CategoryQueries.getCurrentDate(XnappSync.this), CategoryQueries.getDateFormat());

                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            // getDownloadState returns 1, 2 or 3 when end-of-day
                                            // or media work is pending. That code is passed on as
                                            // the media type to download.
                                            int nCheckStatus = getDownloadState();
                                            if (nCheckStatus > 0) {
                                                mediaDownloadPending = true;
                                                showMediaDownloadPrompt(String.valueOf(nCheckStatus));
                                            } else {
                                                // Returns RESULT_OK to the caller and clears
                                                // presalesApp.loggedIn, which onCreate had set.
                                                XnappSync.this.setResult(RESULT_OK);
                                                presalesApp.loggedIn = false;
                                                XnappSync.this.finish();
                                            }
                                        } else {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }

                                    }
                                })
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                                        // Returning true for back consumes the key, so the dialog
                                        // can only be closed with OK.
                                        return arg1 == KeyEvent.KEYCODE_BACK;
                                    }
                                }).show();
                        break;
                    // Generic end-of-sync report. It closes the progress dialog, rebuilds the menu
                    // from the state now stored, then shows errorMessage. That text can be an
                    // error or a success message such as the upload-complete text.
                    case 19:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        loadMenu();
                        showMessageDialog(XnappSync.this, getString(R.string.Msg_Sync), errorMessage, false);
                        break;
                    case 22:
                        // Posted after a fresh auth key was stored. It waits two seconds on the UI
                        // thread, then starts a new SyncTask for the same syncType.
                        Thread.sleep(2000);
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        loadMenu();
                        syncTask = new SyncTask();
                        syncTask.execute(syncType);
                        break;
                    case 23:
                        // No null check: this relies on a dialog already opened by
                        // SyncTask.onPreExecute or by message 0 or 1.
                        progressDialog.setMessage(statusText);
                        break;
                    case 24:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingPODProgress));
                        break;
                    case 25:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingDigitalPhotoProgress));
                        break;
                    case 26:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingAssetProgress));
                        break;
                    case 27:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingSurveyProgress));
                        break;
                    // Media download succeeded. The pending-media flag is cleared so loadMenu
                    // drops the media entry unless the database still lists media. The sync date
                    // is also refreshed.
                    case 28:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Only the success path clears this preference; message 29 leaves it set
                        // so the entry stays offered.
                        AppUtils.saveIntSetting("PENDINGMEDIADOWNLOAD", 0, XnappSync.this);
                        CategoryQueries.saveSyncDate(CategoryQueries.getCurrentDate(XnappSync.this), CategoryQueries.getDateFormat());
                        Toast.makeText(XnappSync.this, getString(R.string.Msg_Media_Download_success), Toast.LENGTH_LONG).show();
                        // After a download the screen closes with RESULT_OK. From the media menu
                        // entry it stays open and the menu is rebuilt.
                        if (mediaDownloadPending) {
                            XnappSync.this.setResult(RESULT_OK);
                            presalesApp.loggedIn = false;
                            XnappSync.this.finish();
                        } else {
                            loadMenu();
                        } // if
                        break;
                    // Media download had at least one failure. It closes or rebuilds the menu
                    // exactly like message 28 but keeps the pending flag.
                    case 29:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(XnappSync.this, getString(R.string.Msg_Media_Download_Failed), Toast.LENGTH_LONG).show();
                        if (mediaDownloadPending) {
                            XnappSync.this.setResult(RESULT_OK);
                            presalesApp.loggedIn = false;
                            XnappSync.this.finish();
                        } else {
                            loadMenu();
                        } // if
                        break;

                    // Result of a smart online sync (type 8), posted by processMidDayUpload with
                    // the smart sync title.
                    case 30:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        loadMenu();
                        showMessageDialog(XnappSync.this, getString(R.string.Msg_Smart_Online_Sync), errorMessage, false);
                        break;
                    // Smart offline sync outcome from handleOptionsItem's thread: 31 means success
                    // and 32 means failure.
                    case 31:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        showMessageDialog(XnappSync.this, getString(R.string.Msg_Prompt),
                                getString(R.string.Msg_Smart_Sync_Success), false);
                        break;
                    case 32:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        showMessageDialog(XnappSync.this, getString(R.string.Msg_Prompt),
                                getString(R.string.Msg_Smart_Sync_Failed), false);
                        break;
                    case 33:
                        progressDialog.dismiss();
                        showMessageDialog(XnappSync.this, getString(R.string.Msg_Prompt),
                                getString(R.string.Msg_NoWebResponse), false);
                        break;
                    // Load sheet download failed. OK only rebuilds the menu; the EOD state is not
                    // changed here.
                    case 34:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.TitleText_Load_Sheet))
                                .setMessage(errorMessage).setNeutralButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        loadMenu();
                                    }
                                })
                                .show();
                        break;
                    // Load sheet downloaded. OK closes this screen and opens the batch or plain
                    // load sheet screen.
                    case 35:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.TitleText_Load_Sheet))
                                .setMessage(getString(R.string.Msg_Load_Sheet_Downloaded)).setNeutralButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        ErrorLogger.logEvent("load sheet downloaded clicked", getClass().getSimpleName(), 3, "NAV");

                                        // Finishing before startActivity removes this screen from
                                        // the back stack, so leaving the load sheet does not
                                        // return here.
                                        dialog.dismiss();
                                        XnappSync.this.finish();
                                        Intent i;
                                        // Change activity based on batch count
                                        if (AppSettings.getBatchCount() > 0) {
                                            i = new Intent(XnappSync.this, LoadSheetBatch.class);
                                        } else {
                                            i = new Intent(XnappSync.this, LoadSheet.class);
                                        } // if

                                        XnappSync.this.startActivity(i);
                                    }
                                }).show();
                        break;
                    // Failure reported for a caller such as InventoryMenu. The finish flag makes
                    // OK close the screen instead of leaving it on the sync menu.
                    case 36:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        showMessageDialog(XnappSync.this, getString(R.string.TitleText_Load_Sheet),
                                errorMessage, true);
                        break;
                    // Stock update results from startStockUpdate: 37 import succeeded, 38 fetch or
                    // import failed, 39 no new stock or no data.
                    case 37:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        showMessageDialog(XnappSync.this, getString(R.string.Msg_Prompt),
                                getString(R.string.Msg_Stock_Sync_Success), false);
                        break;
                    case 38:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        showMessageDialog(XnappSync.this, getString(R.string.Msg_Prompt),
                                getString(R.string.Msg_Stock_Sync_Failed), false);
                        break;
                    case 39:
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        } // if
                        showMessageDialog(XnappSync.this, getString(R.string.Msg_Prompt),
                                getString(R.string.Msg_Stock_Not_Available), false);
                        break;
                    case 40:
                        progressDialog.setMessage(statusText);
                        break;
                    // Multi-location list saved. syncDisabled is cleared because processSync has
                    // returned, and LocationList opens with request code 2; onActivityResult then
                    // starts the download or closes.
                    case 41:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        syncDisabled = false;
                        startActivityForResult(new Intent(XnappSync.this, LocationList.class), 2);
                        break;
                    // Server returned error text for the location list instead of data;
                    // errorMessage holds it.
                    case 42:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.Msg_DownloadFailed))
                                .setMessage(errorMessage).setNeutralButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        syncDisabled = false;
                                        loadMenu();
                                    }
                                })
                                .show();
                        break;
                    // An empty location response ("anyType{}") is reported as the device not being
                    // assigned.
                    case 43:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.Msg_DownloadFailed))
                                .setMessage(getString(R.string.Msg_DeviceNotAssigned)).setNeutralButton(getString(R.string.Msg_Ok),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        syncDisabled = false;
                                        loadMenu();
                                    }
                                })
                                .show();
                        break;
                    case 44:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingTaskProgress));
                        break;
                    // License authentication succeeded and the settings were stored. onSodClick
                    // runs instead of the tapped entry and picks download or upload from the EOD
                    // state.
                    case 45:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        onSodClick();
                        break;
                    // License authentication failed. When explore mode is off, the dialog adds an
                    // Explore button. Accepting it turns explore mode on, saves it and replays
                    // handleMenuClick for selectedIndex. If the failure happens while exploring,
                    // explore mode is switched off and saved instead.
                    case 46:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String authFailureMessage = getString(R.string.msg_Authenticate_failed);

                        if (AppConfig.exploreMode != 0) {
                            authFailureMessage = getString(R.string.Msg_Explore_Failed);
                            ErrorLogger.logInfo("Explore Mode 1 on authenticate failure ", AppConstants.logTag);
                        } // if

                        AlertDialog.Builder alert = new AlertDialog.Builder(XnappSync.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(getString(R.string.Msg_Prompt))
                                .setMessage(authFailureMessage)
                                .setPositiveButton(getString(R.string.Msg_Ok),
                                        new DebouncedDialogClickListener() {
                                            @Override
                                            public void handleDialogClick(DialogInterface d, int which) {
                                                d.dismiss();
                                            }
                                        });

                        if (AppConfig.exploreMode == 0) {
                            alert.setNegativeButton(getString(R.string.Msg_Explore), new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface d, int which) {
                                    d.dismiss();

                                    // Show explore prompt
                                    new AlertDialog.Builder(XnappSync.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                                            .setTitle(getString(R.string.Msg_Prompt))
                                            .setMessage(getString(R.string.Msg_Continue_Explore)).setPositiveButton(getString(R.string.Msg_Ok),
                                            new DebouncedDialogClickListener() {
                                                @Override
                                                public void handleDialogClick(DialogInterface exploreDialog, int exploreWhich) {

                                                    // Set in memory and in preferences so the mode
                                                    // survives a restart. handleMenuClick then skips
                                                    // saving the returned service settings.
                                                    AppConfig.exploreMode = 1;

                                                    AppUtils.saveIntPreference(XnappSync.this, "EXPLOREMODE", 1);
                                                    ErrorLogger.logInfo("Setting Explore Mode 1 with selectedIndex " + selectedIndex, AppConstants.logTag);

                                                    // Now dispatch the requested action
                                                    handleMenuClick(selectedIndex);
                                                }
                                            }).setNegativeButton(getString(R.string.Msg_Cancel), new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface exploreDialog, int exploreWhich) {
                                            exploreDialog.dismiss();
                                        }
                                    }).show();
                                }
                            });
                        } else {
                            // A failure while already exploring leaves explore mode, so loadMenu
                            // shows entries again.
                            AppConfig.exploreMode = 0;

                            AppUtils.saveIntPreference(XnappSync.this, "EXPLOREMODE", 0);
                            ErrorLogger.logInfo("Resetting Explore Mode 0 with selectedIndex " + selectedIndex, AppConstants.logTag);
                        } // if
                        alert.create().show();
                        break;
                    case 48:
                        progressDialog.setMessage(getString(R.string.LblText_Location_QuotaUpdated));
                        break;
                    case 49:
                        progressDialog.setMessage(getString(R.string.Msg_UploadingGRNProgress));
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ErrorLogger.logError("handler", ex, getClass().getName());
            }
        } // handleMessage

    };

    /**
     * OK-only dialog used for result messages. OK clears syncDisabled so menu taps work again, and
     * closes the activity when finish is true. Back is consumed, so OK is the only way out.
     */
    public final void showMessageDialog(final Context context, final String title, final String message, final boolean finish) {

        //Show the dialog with the message
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);

        // Button OK
        dialog.setButton(context.getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The deprecated setButton registers the positive button, which is why the
                // positive button is looked up and disabled against a second tap.
                ErrorLogger.logEvent("OK Clicked for " + message, getClass().getSimpleName(), 3, "NAV");
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                syncDisabled = false;

                if (dialog != null) {
                    dialog.dismiss();
                } // if - dialog != null

                if (finish) {
                    XnappSync.this.finish();
                } // if
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                return arg1 == KeyEvent.KEYCODE_BACK;
            } // onKey

        });
        dialog.show();
    }

    /**
     * Downloads every media row of the given type and reports progress through mediaDownloadTask, so it
     * must run inside MediaDownloadTask. Returns true when at least one download failed, and the
     * loop keeps going after a failure.
     */
    public final boolean downloadMediaFiles(int type) {
        // Starts false, so an empty or null cursor reports no failure and the task posts message
        // 28.
        boolean downloadfileerror = false;
        Cursor mediaCur = null;
        try {
            mediaCur = CategoryQueries.getMediaCursor(this, type);

            // The cursor's row count is the progress denominator for the whole loop.
            if (mediaCur != null && mediaCur.moveToFirst()) {
                int currentProgress = 0;
                String Downloadpath, Extn, FileName;
                do {
                    Downloadpath = mediaCur.getString(mediaCur.getColumnIndex("DownloadPath"));
                    // Rows without a DownloadPath are skipped and not counted, so the bar ends
                    // below 100 when such rows exist.
                    if (Downloadpath != null && Downloadpath.length() != 0) {
                        // The extension includes the dot and is taken after the last one; for
                        // example a path ending "photo.png" gives ".png", and a path with no dot
                        // gives "".
                        if (Downloadpath.contains(".")) {
                            int dotIndex = Downloadpath.lastIndexOf(".");
                            Extn = Downloadpath.substring(dotIndex);
                        } else {
                            Extn = "";
                        }
                        FileName = mediaCur.getString(mediaCur.getColumnIndex("FileName"));

                        long contentLength;
                        // Task rows are saved under Merchandising_Inbound with the name after the
                        // last '/'. They are downloaded only when that file is missing, so
                        // repeated runs skip them. Other rows always download as FileName plus
                        // extension.
                        if (FileName.equalsIgnoreCase("Task")) {
                            int lastIndex = Downloadpath.lastIndexOf("/");
                            String filename = Downloadpath.substring(lastIndex + 1);
                            File file = new File(AppConstants.rootDir + "/Images/Merchandising_Inbound/" + filename);
                            if (!file.exists()) {
                                contentLength = AppUtils.downloadFile(Downloadpath, filename, true);
                                // Only -1 and -2 from downloadFile count as failures. The loop
                                // continues so later files are still tried.
                                if ((contentLength == -1) || (contentLength == -2)) {
                                    downloadfileerror = true;
                                } // if
                            }
                        } else {
                            contentLength = AppUtils.downloadFile(Downloadpath, FileName + Extn, false);
                            if ((contentLength == -1) || (contentLength == -2)) {
                                downloadfileerror = true;
                            } // if
                        } // if
                        currentProgress++;
                        // Float division keeps the fraction; for example the 3rd of 4 rows gives
                        // (3 / 4) * 100 = 75.
                        int percent = (int) (((float) currentProgress / mediaCur.getCount()) * 100);
                        // reportProgress calls publishProgress, so onProgressUpdate sets the bar
                        // on the UI thread.
                        mediaDownloadTask.reportProgress(percent);
                    }   // when download path have value
                } while (mediaCur.moveToNext());
            } // if to check cursor has line items
        } catch (Exception e) {
            // Any exception marks the whole run as failed. finally still closes the cursor.
            ErrorLogger.logError("Exception in downloadMediaFile ", e, "");
            downloadfileerror = true;
        } finally {
            if (mediaCur != null) {
                mediaCur.close();
            }
        }
        // true means at least one failure; MediaDownloadTask turns it into message 29, otherwise
        // 28.
        return downloadfileerror;
    }

    /**
     * Runs on the UI thread from message 13 after the database file was replaced. It reconnects
     * the helper, and stores EOD state 5 with initial download 0. It reloads currency settings,
     * clears the download-complete flag and the load request print count, and stamps the promotion
     * quota time when quota is enabled.
     */
    public final void finishDownloadProcess() {
        try {
            if (presalesApp != null) {
                ErrorLogger.logInfo("finishDownloadProcess ", "UpdateApp");
                // Closing and reopening makes the helper read the freshly extracted database file.
                presalesApp.dbHelper.closeConnection();
                presalesApp.dbHelper.openConnection();

                DataSync dbSessionControl = new DataSync(this);
                // The static setters only change memory. save() writes them to session control, so
                // they must precede it.
                DataSync.setEodState((byte) 5);
                DataSync.setInitialDownload((byte) 0);
                dbSessionControl.save();

                ErrorLogger.logInfo("Download completed with session status - " + (int) DataSync.getEodState(),
                        getClass().getName());
                CurrencySettings activeCurrency = new CurrencySettings(this);
                activeCurrency.refresh();

                AppUtils.setDownloadComplete(false, this);

                AppUtils.saveStringSetting("LoadRequestCopyPrinted", String.valueOf(0), this);

                if (AppSettings.isPromotionQuotaEnabled() == 1)
                    AppUtils.saveStringSetting("LAST_PROMOTIONQUOTA_SYNC_TIME", AppUtils.formatNowIso("yyyy-MM-dd HH:mm:ss"), this);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("finishSyncProcess", ex, AppConstants.logTag);
        }
    }

    public final void showVersionInfo() {
        try {
            findViewById(R.id.linOutletName).setVisibility(View.VISIBLE);

            // The version name is split around ".B"; for example "2.4.1.B37" shows version "2.4.1"
            // and build "37". A name without ".B" throws, and the catch leaves the labels
            // unchanged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String version = versionName.substring(0, versionName.indexOf(".B"));
            String build = versionName.substring(versionName.indexOf("B") + 1);

            ((TextView) findViewById(R.id.tvVersionNo)).setText(getString(R.string.LblText_Version) + " : " + version);
            ((TextView) findViewById(R.id.tvBuildNo)).setText(getString(R.string.LblText_Build) + " : " + build);

            // The outlet label is set only when both salesman code and name exist.
            if ((SalesmanDao.getSalesmanCode() != null) && (SalesmanDao.getSalesmanName() != null))
                ((TextView) findViewById(R.id.tvOutletName)).setText(SalesmanDao.getSalesmanCode() + " - " + SalesmanDao.getSalesmanName());
        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, this.getClass().getSimpleName());
        }
    }

    public final void loadMenu() {

        try {
            // Clearing first makes each call rebuild the list from scratch. In explore mode the
            // list stays empty.
            menuItems.clear();

            // Skip the menu items if in explore mode
            if (AppConfig.exploreMode != 0) {
                ErrorLogger.logInfo("Skipping load menu due to explore mode", AppConstants.logTag);
                Toast.makeText(XnappSync.this, "In Explore Mode", Toast.LENGTH_LONG).show();
                return;
            } // if


            // Each action number is matched by handleMenuClick: 0 start or end of day, 2 midday, 4
            // settlement, 5 media, 6 load sheet, 7 on-the-go, which runs sync type 9.
            MenuEntry sodItem = new MenuEntry();
            sodItem.iconRes = R.drawable.menu_icon_download;
            sodItem.label = getString(R.string.MenuBtnText_StartOfDay);
            sodItem.action = 0;

            MenuEntry midDayItem = new MenuEntry();
            midDayItem.iconRes = R.drawable.menu_icon_mid_day;
            midDayItem.label = getString(R.string.MenuBtnText_Midday);
            midDayItem.action = 2;

            MenuEntry settlementItem = new MenuEntry();
            settlementItem.iconRes = R.drawable.menu_icon_settlement;
            settlementItem.label = getString(R.string.MenuBtnText_Endday_Settlement);
            settlementItem.action = 4;

            MenuEntry mediaSyncItem = new MenuEntry();
            mediaSyncItem.iconRes = R.drawable.menu_icon_media_sync;
            mediaSyncItem.label = getString(R.string.MenuBtnText_Media_Sync);
            mediaSyncItem.action = 5;

            MenuEntry onTheGoSyncItem = new MenuEntry();
            onTheGoSyncItem.iconRes = R.drawable.menu_icon_download;
            onTheGoSyncItem.label = getString(R.string.MenuBtnText_OnTheGo_Sync);
            onTheGoSyncItem.action = 7;

            // With a route, route status 3 or 4 always offers the start/end entry. The midday
            // entry appears when the data lock has unconfirmed orders or midday is enabled.
            if (RouteSession.getRouteId() > 0) {
                if (RouteSession.getRouteStatus() == 4 || RouteSession.getRouteStatus() == 3) {

                    menuItems.add(sodItem);

                    if (AppConfig.dataLockEnabled == 1 && AppSettings.getUnconfirmedOrders() > 0) {
                        menuItems.add(midDayItem);
                    } // if
                    else if (AppConfig.middayEnabled == 1) {
                        menuItems.add(midDayItem);
                    } // if
                } else {
                    // Initial download 5 or 0 offers only the start/end entry. Any other non-zero
                    // value offers the midday entry under the same two conditions.
                    if (DataSync.getInitialDownload() == 5) {
                        menuItems.add(sodItem);
                    } // if
                    else if (DataSync.getInitialDownload() != 0) {
                        if (AppConfig.dataLockEnabled == 1 && AppSettings.getUnconfirmedOrders() > 0) {
                            menuItems.add(midDayItem);
                        } // if
                        else if (AppConfig.middayEnabled == 1) {
                            menuItems.add(midDayItem);
                        } // if
                    } else {
                        menuItems.add(sodItem);
                    } // if

                    // EOD state 11 is the execute state processSync stores during a load sheet
                    // download, so the load sheet entry appears only then.
                    if (DataSync.getEodState() == 11) {
                        MenuEntry loadSheetItem = new MenuEntry();
                        loadSheetItem.iconRes = R.drawable.menu_icon_load_sheet;
                        loadSheetItem.label = getString(R.string.MenuBtnText_LoadSheet);
                        loadSheetItem.action = 6;

                        menuItems.add(loadSheetItem);
                    } // if
                } // if

                // The end-day settlement (EndDayMenu) is offered when end day is enabled, as on the
                // main menu.
                if (AppSettings.isEndDayEnabled() == 1) {
                    // Settlement is added after the route-specific entries, whatever the route
                    // status.
                    menuItems.add(settlementItem);
                } // if

            } else {
                // Without a route only the start/end entry is offered.
                menuItems.add(sodItem);

            } // if

            // Offered when an earlier media download failed or the database still lists media.
            if (AppUtils.getIntSetting("PENDINGMEDIADOWNLOAD", this) == 1 || CategoryQueries.hasPendingMedia(this)) {
                menuItems.add(mediaSyncItem);
            } // if

            // Add on the go download only when the day is started and promotion quota is enabled
            if ((DataSync.getEodState() == 5) && (AppSettings.isPromotionQuotaEnabled() == 1)) {
                menuItems.add(onTheGoSyncItem);
            }
            // Enable and disable menu items
            switch (DataSync.getEodState()) {
                // Entries are mutated after being added. The list holds the same objects, so the
                // changes show after invalidateViews. For example state 2 turns the start entry
                // into the end-of-day upload and disables midday. State 11 disables start, midday
                // and media.
                case 0:  // Blank database
                case 3:
                    sodItem.iconRes = R.drawable.menu_icon_download;
                    sodItem.label = getString(R.string.MenuBtnText_StartOfDay);
                    midDayItem.enabled = false;
                    mediaSyncItem.enabled = false;
                    break;
                case 2:
                    sodItem.iconRes = R.drawable.menu_icon_upload;
                    sodItem.label = getString(R.string.MenuBtnText_EndOfDay);
                    midDayItem.enabled = false;
                    break;
                case 4:
                    sodItem.iconRes = R.drawable.menu_icon_download;
                    sodItem.label = getString(R.string.MenuBtnText_StartOfDay);
                    midDayItem.enabled = false;
                    break;
                case 5:
                    sodItem.iconRes = R.drawable.menu_icon_upload;
                    sodItem.label = getString(R.string.MenuBtnText_EndOfDay);
                    break;
                case 6:
                    sodItem.iconRes = R.drawable.menu_icon_upload;
                    sodItem.label = getString(R.string.MenuBtnText_EndOfDay);
                    sodItem.enabled = false;
                    break;
                case 9:
                    sodItem.iconRes = R.drawable.menu_icon_upload;
                    sodItem.label = getString(R.string.MenuBtnText_EndOfDay);
                    sodItem.enabled = false;
                    midDayItem.enabled = false;
                    break;
                case 11:
                    sodItem.enabled = false;
                    midDayItem.enabled = false;
                    mediaSyncItem.enabled = false;
                    break;
                case 12:
                    sodItem.iconRes = R.drawable.menu_icon_upload;
                    sodItem.label = getString(R.string.MenuBtnText_EndOfDay);
                    sodItem.enabled = false;
                    midDayItem.enabled = false;
                    break;
                default:
                    break;
            } // switch -- DataSync.getEodState()
            // Logs the resulting label and midday flag to help trace menu choices against the
            // stored state.
            ErrorLogger.logInfo("Sync Screen Loaded with sync state: " + AppUtils.eodStateName(DataSync.getEodState()) +
                    " EOD: " + sodItem.label + " MidDay Upload: " + midDayItem.enabled, this.getClass().getSimpleName());

            // Redraws rows from the changed list; the adapter keeps its reference to menuItems.
            listView.invalidateViews();

        } catch (Exception ex) {
            ErrorLogger.logError("loadMenu", ex, this.getClass().getSimpleName());
        } // try
    } // loadMenu

    public final boolean checkLocationQuota() {
        try {
            // Shows the quota step on the progress dialog before the blocking quota call.
            mainHandler.sendEmptyMessage(48);
            Message message = CategoryQueries.updateLocationQuota(this, CustomerInfo.getCustomerCode());
            // A code is accepted when errorMessage maps it to empty text. Code 1 also clears
            // stored messages.
            String errorMsg = AppUtils.errorMessage(message.what);
            if (errorMsg.isEmpty() && message.what == 1) {
                MessageHelper.clearMessages(this);
                return true;
            }
            if (errorMsg.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.logError("locationQuotaUpdate", e, this.getClass().getName());
        }
        // Reached on an exception or on a code with error text. prepareFullUpload then aborts with
        // the quota error.
        return false;
    }

    /**
     * Blocks further sync requests, then takes each lock whose setting is enabled.
     * unlockReentrantLocks uses the same conditions, except for the data lock, which it releases
     * when held; the two must change together so every lock taken is released.
     */
    public final void lockReentrantLocks() {
        try {
            // Set first so handleMenuClick refuses new taps even while the lock calls below are
            // blocking.
            syncDisabled = true;
            ErrorLogger.logInfo("Disabled - " + AppUtils.syncTypeName(syncType), this.getClass().getSimpleName());

            // The data lock is taken only when unconfirmed orders exist at this moment.
            // unlockReentrantLocks releases it by ownership instead, because the count may differ
            // by the end.
            if (AppConfig.dataLockEnabled == 1 && AppSettings.getUnconfirmedOrders() > 0) {
                // Lock the datalock before sync
                if (presalesApp.dataLock != null)
                    presalesApp.dataLock.lock();
            } // if

            // lock() blocks until the lock is free, so this method must run off the UI thread. All
            // shown callers run on SyncTask or worker threads.
            if (AppSettings.isCacheLockEnabled() > 0) {
                if (presalesApp.cacheLock != null)
                    presalesApp.cacheLock.lock();
            } // if

            if (AppSettings.isSyncLockEnabled() > 0) {
                if (presalesApp.syncLock != null)
                    presalesApp.syncLock.lock();
            } // if

            if (AppSettings.isNetworkLockEnabled() > 0) {
                if (presalesApp.networkLock != null)
                    presalesApp.networkLock.lock();
            } // if
        } catch (Exception ex) {
            ErrorLogger.logError("lockReentrant", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Encodes pending work as 1 for both, 2 for end-of-day only, 3 for media only and 0 for
     * nothing. The number is later used as the media type in downloadMediaFiles.
     */
    public final int getDownloadState() {
        boolean bEODPending, bMediaDownload;
        // Pending end-of-day work is checked for today's date.
        bEODPending = CategoryQueries.isEodPending(CategoryQueries.getCurrentDate(this));
        bMediaDownload = CategoryQueries.hasPendingMedia(this);
        if (bEODPending && bMediaDownload) {
            return 1;
        } else if (bEODPending) {
            return 2;
        } else if (bMediaDownload) {
            return 3;
        }
        return 0;
    }

    public final void showMediaDownloadPrompt(final String downloadState) {
        // Yes starts MediaDownloadTask with the pending-work code. No closes the screen only when
        // the prompt followed a download; otherwise the menu stays.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(getString(R.string.Msg_Continue_Media_Download))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        // A new task each time, because an AsyncTask can execute only once.
                        mediaDownloadTask = new MediaDownloadTask();
                        mediaDownloadTask.execute(downloadState);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int which) {
                        if (mediaDownloadPending) {
                            XnappSync.this.setResult(RESULT_OK);
                            presalesApp.loggedIn = false;
                            XnappSync.this.finish();
                        }
                    }
                }).show();
    }

    public final void runWebCheck() {
        try {

            // The spinner is created on the UI thread before the worker starts, since the worker's
            // first message updates it.
            webCheckDialog = ProgressDialog.show(this, getResources().getString(R.string.TitleText_AppName),
                    getString(R.string.LblText_CheckingInternet), true, false);

            Thread webCheckThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no service URL configured the thread skips the check and only dismisses
                    // the spinner.
                    String webServiceUrl = AppConfig.webServiceUrl;
                    if ((webServiceUrl != null) && webServiceUrl.length() > 0) {
                        webCheckMessage = getString(R.string.LblText_CheckingWebservice);
                        webCheckHandler.sendEmptyMessage(0);
                        // The response text is compared with the internet-passed label to pick the
                        // toast text.
                        String webCheckResponse = ConnectionChecker.checkWebService(webServiceUrl, XnappSync.this);
                        ErrorLogger.logEvent("XnappSync - WebCheckResponse " + webCheckResponse, getClass().getSimpleName(),
                                2, "TRACE");
                        if (webCheckResponse.equals(getString(R.string.LblText_InternetPassed)))
                            webCheckMessage = "" + getString(R.string.LblText_WebservicePassed);
                        else
                            webCheckMessage = "" + getString(R.string.LblText_WebserviceFailed);

                        webCheckHandler.sendEmptyMessage(2);
                    } // if
                    // Always posted last, so the spinner is dismissed whether or not a check ran.
                    webCheckHandler.sendEmptyMessage(1);
                }
            });
            webCheckThread.start();

        } catch (Exception ex) {
            ErrorLogger.logInfo("Exception in menuWebCheck :" + ex, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onBackClicked() {
        // The toolbar back action shares the exit rules of the hardware back key, without the
        // multi-location shortcut.
        showExitDialog();
    }

    /**
     * Runs on the UI thread for menu taps and for the replay after explore mode. Missing service
     * settings come first, then auto upload (state 9), then a running sync. Only then does the
     * tapped entry's action run.
     */
    public final void handleMenuClick(int position) {
        // Authenticate the device license key when the service details are missing
        if (((AppConfig.sqlConnection.isEmpty()) && (AppConfig.webServiceUrl.isEmpty())) || (!CategoryQueries.hasSessionControl(this))) {
            // Both connection settings empty, or no session control data: the license key is
            // authenticated on a worker thread and the tap is not run. Success posts 45 and
            // failure posts 46.
            ErrorLogger.logEvent("XnappSync - Authenticate Device License Key ", this.getClass().getSimpleName(), 2, "NAV");
            progressDialog = new ProgressDialog(XnappSync.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.msg_AuthenticateDeviceLicenseKey));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            Thread uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ErrorLogger.logInfo("Calling AuthenticateDeviceLicenseKey:" + AppConfig.licenseUrl,
                            getClass().getSimpleName());
                    // The client is built against the license URL, not the service URL, which may
                    // be empty here.
                    String strReturnJson = new LogSender(XnappSync.this, AppConfig.authUser, AppConfig.authPassword,
                            AppConfig.licenseUrl).execute();
                    ErrorLogger.logInfo("strReturnJson:" + strReturnJson, getClass().getSimpleName());
                    // Empty text means the response is data; any other text skips parsing and
                    // falls through to message 46.
                    String strMessage = AppUtils.serverErrorText(strReturnJson);
                    ErrorLogger.logInfo("strMessage:" + strMessage, getClass().getSimpleName());
                    if (strMessage.equals("")) {
                        try {
                            // Only the first entry of LicenseKeyDetails is used.
                            JSONObject LicenseKeyObject = new JSONObject(strReturnJson).getJSONArray("LicenseKeyDetails")
                                    .getJSONObject(0);
                            AppConfig.webServiceUrl = LicenseKeyObject.getString("XnappSalesServiceURL");
                            AppConfig.sqlConnection = LicenseKeyObject.getString("XnappSalesSQLConnection");
                            // In explore mode the returned settings apply in memory only and are
                            // not saved to preferences.
                            if (AppConfig.exploreMode == 0) {
                                SharedPreferences.Editor customEditor = getSharedPreferences("AppConfig", 0).edit();
                                customEditor.putString("WEBSERVICEURL", AppConfig.webServiceUrl);
                                customEditor.putString("SQLCONNECTIONNAME", AppConfig.sqlConnection);
                                customEditor.putString("DEVICEID", LicenseKeyObject.getString("IMEINo"));
                                customEditor.apply();
                            }
                            // Rebuilt so later sync calls use the service URL just received.
                            webClient = new LogSender(XnappSync.this, AppConfig.authUser, AppConfig.authPassword, AppConfig.webServiceUrl);
                            mainHandler.sendEmptyMessage(45);
                            // Returning here skips the failure message; a JSON parse error instead
                            // falls through to message 46.
                            return;
                        } catch (Exception e) {
                            ErrorLogger.logError("startEndOfDaySync", e, this.getClass().getSimpleName());
                        }
                    } // if
                    mainHandler.sendEmptyMessage(46);
                }
            });
            uploadThread.start();
            return;
        } // if
        // State 9 only shows a notice and runs no action.
        if (DataSync.getEodState() == 9) {
            ErrorLogger.logEvent("auto upload started - setOnItemClickListener clicked",
                    this.getClass().getSimpleName(), 2, "NAV");
            try {
                new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_AutoUploadProgess))
                        .setPositiveButton(getString(R.string.Msg_Ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }

                                })
                        .show();

            } catch (Exception e) {
                ErrorLogger.logError("startEndOfDaySync", e, this.getClass().getSimpleName());
            }
            return;
        }
        ErrorLogger.logEvent("XnappSync - setOnItemClickListener clicked", this.getClass().getSimpleName(), 2, "NAV");
        // A sync in progress keeps syncDisabled set, so extra taps are dropped silently.
        if (syncDisabled) {
            ErrorLogger.logInfo("secound sync request not allowed", this.getClass().getSimpleName());
            return;
        }

        // The position indexes the same list the adapter shows; disabled entries are ignored
        // without feedback.
        MenuEntry entry = menuItems.get(position);
        int selectedAction = entry.action;
        if (!entry.enabled) {
            return;
        } // if
        switch (selectedAction) {
            case 0:
                onSodClick();
                break;
            case 2:
                ErrorLogger.logEvent("XnappSync - setListViewData-setOnItemClickListener Case 2: SYNCTYPE_MIDDAY_UPLOAD ", getClass().getSimpleName(), 2, "NAV");
                startSyncWithConfirm(2);
                break;
            case 4:
                ErrorLogger.logEvent("XnappSync - setListViewData-setOnItemClickListener Case 4", getClass().getSimpleName(), 2, "NAV");
                startEndDayMenu();
                break;
            case 5:
                // Cleared so finishing the media download from the menu rebuilds the menu instead
                // of closing the screen.
                mediaDownloadPending = false;
                int nCheckStatus = getDownloadState();
                if (nCheckStatus > 0)
                    showMediaDownloadPrompt(String.valueOf(nCheckStatus));
                break;
            case 6:
                startSyncWithConfirm(6);
                break;
            case 7:
                // The on-the-go entry (action 7) runs sync type 9, the real-time download.
                startSyncWithConfirm(9);
                break;
        } // switch
    } // handleMenuClick

    @Override
    public void onRefreshMenu() {
        // Nothing to do
    } // onRefreshMenu

    /**
     * Creates the server job for a sync and returns its transaction key, which is the raw
     * response. It returns empty on exception and null when an upload step fails. With
     * clearTransactionKey it first stores newEODStartedState and a fresh device time key, so a
     * restart can look up the job with that key. Upload types push each attachment section first
     * and stop at the first failure, restoring orgEODInitialState. Callers check errorMessage, not
     * the return value.
     */
    @SuppressWarnings("UnusedReturnValue")
    public final String prepareFullUpload(int uploadType, byte orgEODInitialState, byte newEODStartedState, boolean clearTransactionKey) {

        String transactionKey = "";

        try {

            // Device details are refreshed for each job because every request below sends them.
            AppConfig.deviceInfo = AppUtils.getDeviceInfo();
            ErrorLogger.logInfo("Prepare Sync with Sync Type " + AppUtils.syncTypeName(uploadType), this.getClass().getSimpleName());

            // resetEodState clears the saved device time key, so the new key must be generated and
            // saved after it.
            if (clearTransactionKey) {
                // Reset the state in order to upload the data without processing.
                resetEodState(newEODStartedState);

                // Generate unique time key for the new transaction
                AppConfig.deviceTimeSyncKey = String.valueOf(System.currentTimeMillis());
                AppUtils.saveDeviceTimeKey(AppConfig.deviceTimeSyncKey);
            } else {
                // Reached when processSync rebuilds a job the server did not find. The existing
                // device time key is reused, so the state is unchanged.
                ErrorLogger.logInfo("Prepare Sync For Existing DeviceTimeSyncKey :" +
                        AppConfig.deviceTimeSyncKey, this.getClass().getSimpleName());
            } // if

            String syncResponse;
            // Setup the prepare sync data
            switch (uploadType) {
                case 1:
                    // Upload order for end-of-day: location quota, POD, digital photo, asset,
                    // survey, task and GRN. Each failure restores the initial state, sets its
                    // error text, posts 19 and returns null.
                    if (AppSettings.getLocationQuotaMode() == 1) {
                        if (!checkLocationQuota()) {
                            resetEodState(orgEODInitialState);
                            errorMessage = getString(R.string.Msg_SyncError_Location_Quota);
                            mainHandler.sendEmptyMessage(19);
                            return null;
                        }
                    } // if

                    // Processing POD upload
                    if (AppConfig.podEnabled != 0) {
                        // POD and digital photo run only when enabled in configuration. Asset,
                        // survey and task always run, and GRN only when GRN rows exist.
                        if (!uploadPod()) {
                            resetEodState(orgEODInitialState);
                            errorMessage = getString(R.string.Msg_SyncError_UploadingPOD);
                            mainHandler.sendEmptyMessage(19);
                            return null;
                        } // if
                    } // if

                    // Processing Digital Photo upload
                    if (AppConfig.digitalPhotoEnabled != 0) {
                        if (!uploadDigitalPhoto()) {
                            resetEodState(orgEODInitialState);
                            errorMessage = getString(R.string.Msg_SyncError_UploadingDigitalPhoto);
                            mainHandler.sendEmptyMessage(19);
                            return null;
                        } // if
                    } // if

                    // Processing Asset upload
                    if (!uploadAsset()) {
                        resetEodState(orgEODInitialState);
                        errorMessage = getString(R.string.Msg_SyncError_UploadingAsset);
                        mainHandler.sendEmptyMessage(19);
                        return null;
                    } // if

                    // Processing Survey upload
                    if (!uploadSurvey()) {
                        resetEodState(orgEODInitialState);
                        errorMessage = getString(R.string.Msg_SyncError_UploadingSurvey);
                        mainHandler.sendEmptyMessage(19);
                        return null;
                    } // if

                    // Processing Task upload
                    if (!processTaskUpload()) {
                        resetEodState(orgEODInitialState);
                        errorMessage = getString(R.string.Msg_SyncError_UploadingTask);
                        mainHandler.sendEmptyMessage(19);
                        return null;
                    } // if

                    // Processing GRN upload
                    if (CategoryQueries.getGrnCount(this) > 0) {
                        if (!uploadGrn()) {
                            resetEodState(orgEODInitialState);
                            errorMessage = getString(R.string.Msg_SyncError_UploadingGRN);
                            mainHandler.sendEmptyMessage(19);
                            return null;
                        }
                    } // if

                    // Requested only after every attachment section succeeded, so the server job
                    // sees the uploaded sections.
                    syncResponse = webClient.getEodUploadData(AppConfig.sqlConnection, AppConfig.deviceInfo,
                            AppConfig.deviceTimeSyncKey);
                    break;

                case 2:
                    // Midday upload repeats the quota, POD, photo and GRN steps but skips asset,
                    // survey and task.
                    if (AppSettings.getLocationQuotaMode() == 1) {
                        if (!checkLocationQuota()) {
                            resetEodState(orgEODInitialState);
                            errorMessage = getString(R.string.Msg_SyncError_Location_Quota);
                            mainHandler.sendEmptyMessage(19);
                            return null;
                        }
                    } // if

                    // Processing POD upload
                    if (AppConfig.podEnabled != 0) {
                        if (!uploadPod()) {
                            resetEodState(orgEODInitialState);
                            errorMessage = getString(R.string.Msg_SyncError_UploadingPOD);
                            mainHandler.sendEmptyMessage(19);
                            return null;
                        } // if
                    } // if

                    // Processing Digital Photo upload
                    if (AppConfig.digitalPhotoEnabled != 0) {
                        if (!uploadDigitalPhoto()) {
                            resetEodState(orgEODInitialState);
                            errorMessage = getString(R.string.Msg_SyncError_UploadingDigitalPhoto);
                            mainHandler.sendEmptyMessage(19);
                            return null;
                        } // if
                    } // if

                    // Upload the GRN
                    if (CategoryQueries.getGrnCount(this) > 0) {
                        if (!uploadGrn()) {
                            resetEodState(orgEODInitialState);
                            errorMessage = getString(R.string.Msg_SyncError_UploadingGRN);
                            mainHandler.sendEmptyMessage(19);
                            return null;
                        } // if
                    } // if

                    syncResponse = webClient.getMidDayUploadData(AppConfig.sqlConnection, AppConfig.deviceInfo,
                            AppConfig.deviceTimeSyncKey);
                    break;

                case 3:
                    // Download type 3 asks for the multi-location package or the route package,
                    // depending on multiLocationMode.
                    if (AppConfig.multiLocationMode == 1) {
                        syncResponse = webClient.getMultiLocationDownload(AppConfig.sqlConnection, AppConfig.deviceInfo,
                                AppConfig.deviceTimeSyncKey);
                    } else {
                        syncResponse = webClient.getRouteDownload(AppConfig.sqlConnection, AppConfig.deviceInfo,
                                AppConfig.deviceTimeSyncKey);
                    } // if
                    break;

                case 6:
                    // The load sheet job is tied to the current route id.
                    syncResponse = webClient.getLoadSheetData(AppConfig.sqlConnection, RouteSession.getRouteId(), AppConfig.deviceInfo, AppConfig.deviceTimeSyncKey);
                    break;

                case 8:
                    // Smart online sync (type 8) sends the route number, route type and device
                    // time key instead of the connection details.
                    syncResponse = webClient.getRouteSyncData(AppSettings.getRouteNumber(),
                            RouteInfo.getRouteType(), AppConfig.deviceTimeSyncKey);
                    break;

                case 9:
                    syncResponse = webClient.getRealTimeSyncData(10);
                    break;

                default:
                    // No data will be set up for prepare sync
                    syncResponse = "";
                    break;
            } // switch

            // Saved before the result is checked, so even a failed request starts the interval
            // that processSync enforces with the sync interval setting.
            AppUtils.saveLongSetting("LASTSYNCTIME", System.currentTimeMillis(), this); // save last sync time
            errorMessage = AppUtils.serverErrorText(syncResponse);
            // isErrorResponse separates connection failures. For other responses serverErrorText
            // maps known server codes to text, and empty text means the response is the key.
            if (!AppUtils.isErrorResponse(syncResponse)) {
                if (errorMessage.equals("")) {
                    ErrorLogger.logInfo("Prepare Sync Success with transaction key: " + syncResponse,
                            this.getClass().getSimpleName());
                    // Load sheet keys are stored apart from the main transaction key, so a load
                    // sheet job does not overwrite an upload or download job.
                    if (uploadType == 6) {
                        AppConfig.loadsheetTransactionKey = syncResponse;
                        AppUtils.saveLoadsheetKey(syncResponse);
                    } else {
                        AppConfig.transactionKey = syncResponse;
                        AppUtils.saveTransactionKey(syncResponse);
                    } // if
                } else {
                    ErrorLogger.logInfo("Prepare Sync Server Error: " +
                                    AppUtils.describeError(syncResponse),
                            this.getClass().getSimpleName());
                    // Response "12" triggers a new auth key request. On success the key is saved,
                    // the initial state restored and messages 23 and 22 posted. processSync sees
                    // errorMessage set, releases its locks and returns, and message 22 starts a
                    // new SyncTask two seconds later.
                    if (syncResponse.equals(String.valueOf(12))) {
                        statusText = getString(R.string.Msg_SyncError_Generate_Auth_Key);
                        mainHandler.sendEmptyMessage(23);
                        ErrorLogger.logInfo("Requesting for Authentication key", this.getClass().getSimpleName());
                        String strKey = webClient.requestAuthKey();
                        if (!AppUtils.isErrorResponse(strKey) && !strKey.equals("-1")) {
                            ErrorLogger.logInfo("Authentication key returned success", this.getClass().getSimpleName());
                            AppUtils.saveAuthKey(strKey);
                            resetEodState(orgEODInitialState);
                            statusText = getString(R.string.Msg_Sync_Auth_Key_Received);
                            presalesApp.mode = 1;
                            mainHandler.sendEmptyMessage(23);
                            mainHandler.sendEmptyMessage(22);
                        } // if
                        else {
                            ErrorLogger.logInfo("Authentication key Request returned error  " +
                                            AppUtils.describeError(strKey),
                                    this.getClass().getSimpleName());
                            resetEodState(orgEODInitialState);
                            // Callers other than InventoryMenu get message 19; InventoryMenu gets
                            // 36, which closes the screen after OK.
                            if (!callingClass.equals("InventoryMenu"))
                                mainHandler.sendEmptyMessage(19);
                            else
                                mainHandler.sendEmptyMessage(36);
                        } // if
                    } // end of checking invalid key
                    else {
                        ErrorLogger.logInfo("Prepare Sync Server Error  " +
                                AppUtils.describeError(syncResponse), this.getClass().getSimpleName());
                        resetEodState(orgEODInitialState);
                        // Message 36 is used only when InventoryMenu called and the response is
                        // "19"; every other case gets message 19.
                        if (!callingClass.equals("InventoryMenu") || (!syncResponse.equals(String.valueOf(19))))
                            mainHandler.sendEmptyMessage(19);
                        else
                            mainHandler.sendEmptyMessage(36);
                    }
                }
            } else {
                // Connection errors post 19 without changing the stored EOD state.
                ErrorLogger.logInfo("Prepare Sync Connection Error  " +
                        AppUtils.describeError(syncResponse), this.getClass().getSimpleName());
                mainHandler.sendEmptyMessage(19);
            } // end of checking
            // The raw response is returned whatever its content; callers rely on errorMessage
            // instead.
            transactionKey = syncResponse;
        } catch (Exception ex) {
            // Setting errorMessage makes processSync treat the exception as failure and stop.
            errorMessage = this.getString(R.string.Msg_UploadFailed);
            ErrorLogger.logError("prepareFullUpload", ex, this.getClass().getName());
        }

        return transactionKey;
    }

    public final boolean uploadAsset() {
        boolean assetDataResponse;
        try {
            // errorMessage holds the asset error text during the call. On success
            // prepareFullUpload later overwrites it with the mapped server response.
            errorMessage = this.getString(R.string.Msg_SyncError_UploadingAsset);
            mainHandler.sendEmptyMessage(26);
            // Section 4 is the asset section in the uploadSection numbering: 1 POD, 2 digital
            // photo, 3 survey, 4 asset, 5 and 6 task, 7 GRN.
            assetDataResponse = webClient.uploadSection(4, syncType);
        } catch (Exception e) {
            ErrorLogger.logError("processAssetUpload", e, this.getClass().getName());
            assetDataResponse = false;
        }
        return assetDataResponse;
    }

    @Override
    public boolean handleOptionsItem(MenuItem item) {

        Intent intent;
        // Item ids match those added in prepareOptionsMenu. Cases that return true do their own
        // work. Cases that break open the chosen screen through the startActivity call at the end.
        switch (item.getItemId()) {
            case 1:
                // Request code 1 brings the config result back to onActivityResult, which reloads
                // settings and language.
                intent = new Intent(this, ConfigV1.class);
                intent.putExtra("CallingActivity", "Sync");
                startActivityForResult(intent, 1);
                return true;
            case 2:
                ErrorLogger.logEvent("XnappSync - onOptionsItemSelected Case 2", this.getClass().getSimpleName(), 2, "NAV");
                intent = new Intent(this, UploadLogsActivity.class);
                break;
            case 3:
                runWebCheck();
                ErrorLogger.logEvent("XnappSync - onOptionsItemSelected Case 1", this.getClass().getSimpleName(), 2, "NAV");
                return true;
            case 4:
                ErrorLogger.logEvent("XnappSync - onOptionsItemSelected Case 3", this.getClass().getSimpleName(), 2, "NAV");
                intent = new Intent(this, ReportsMenu.class);
                break;
            case 5:
                ErrorLogger.logEvent("XnappSync - onOptionsItemSelected Case 4", this.getClass().getSimpleName(), 2, "NAV");
                // Smart online sync goes through the normal confirmation and SyncTask path as sync
                // type 8.
                startSyncWithConfirm(8);
                return true;
            case 6:
                ErrorLogger.logEvent("XnappSync - onOptionsItemSelected Case 5", this.getClass().getSimpleName(), 2, "NAV");
                // Smart offline sync runs on its own thread with its own spinner and does not use
                // SyncTask.
                progressDialog = new ProgressDialog(XnappSync.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.Msg_UploadingTransactionData));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.show();

                Thread uploadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Locks are taken on this worker thread because lock() may block. The same
                        // thread releases them after the result is posted.
                        lockReentrantLocks();
                        // Checks the smart offline URL, not the main service URL.
                        String webCheckResponse = ConnectionChecker.checkWebService(AppSettings.getSmartOfflineUrl(), XnappSync.this);

                        if (!(webCheckResponse.equals(getString(R.string.LblText_InternetPassed)))) {
                            errorMessage = webCheckResponse;
                            mainHandler.sendEmptyMessage(19);
                        } // if
                        else {
                            // Uses the separate smart credentials. isSuccessful decides between
                            // messages 31 and 32.
                            LogSender smartOfflineSync = new LogSender(XnappSync.this, AppConfig.smartUser,
                                    AppConfig.smartPassword, AppSettings.getSmartOfflineUrl());
                            if (smartOfflineSync.isSuccessful()) {
                                mainHandler.sendEmptyMessage(31);
                            } else {
                                mainHandler.sendEmptyMessage(32);
                            } // if - else
                        } // if - webCheckResponse
                        // Reached on both the web check failure and the sync paths, so the locks
                        // are always released.
                        unlockReentrantLocks();
                    }
                }); // uploadThread
                uploadThread.start();

                return true;
            case 7:
                intent = new Intent(this, About.class);
                break;
            case 8:
                // Stock update runs on its own thread; see startStockUpdate.
                startStockUpdate();
                return true;
            case 9:
                intent = new Intent(this, SyncStatus.class);
                break;
            case 10:
                intent = new Intent(this, DeviceCompatibilityActivity.class);
                break;
            default:
                // Unknown ids return false so the base activity can handle them.
                return false;
        } // menu options
        startActivity(intent);
        return true;
    }

    public final boolean uploadDigitalPhoto() {
        boolean digitalPhotoDataResponse;
        try {
            // Shows the photo step, then uploads section 2 for the current sync type. Any
            // exception counts as failure.
            mainHandler.sendEmptyMessage(25);
            digitalPhotoDataResponse = webClient.uploadSection(2, syncType);
        } catch (Exception e) {
            ErrorLogger.logError("processDIgitalPhotoUpload", e, this.getClass().getName());
            digitalPhotoDataResponse = false;
        }
        return digitalPhotoDataResponse;
    }

    /**
     * Downloads the job's zip, checks its size and contents, extracts it and finishes the session.
     * Each failure deletes the zip, stores error text, restores EOD state 3 and posts 19.
     */
    public final void processFullDownload() {
        String locationJsonPath = AppConstants.rootDir + "/Common", downloadUrl, contentLength;
        try {
            // The last colon separates the URL from the expected byte length, since the URL's
            // scheme also contains a colon. For example a dbPath ending in "/db.zip:20480" gives
            // length "20480" and everything before that colon as the URL.
            int nDlmIndex = dbPath.lastIndexOf(":");
            contentLength = dbPath.substring(nDlmIndex + 1);
            downloadUrl = dbPath.substring(0, nDlmIndex);
        } catch (Exception e) {
            ErrorLogger.logError("processFullDownload:Parsing DB Path String " + dbPath, e, this.getClass().getName());
            // A dbPath with no colon gives index -1 and a length equal to the whole string. Only a
            // null dbPath reaches this catch.
            errorMessage = AppUtils.errorMessage(-1);
            resetEodState((byte) 3);
            mainHandler.sendEmptyMessage(19);
            return;
        } // try

        ErrorLogger.logInfo("Process full download with DB Path  " + downloadUrl + " File Length " + contentLength, this.getClass().getSimpleName());
        // Switches to the 0–100 bar so downloadZip can report percentages through syncTask.
        mainHandler.sendEmptyMessage(1);
        statusText = getString(R.string.TitleText_DownloadingData);
        mainHandler.sendEmptyMessage(23);
        // Returns the downloaded byte count as text, or "-1" or "-2" on failure.
        String decompressResponse = AppUtils.downloadZip(downloadUrl, "XnappPresales.zip", syncTask);
        // Back to a spinner once the byte transfer is over.
        mainHandler.sendEmptyMessage(0);

        // Download errors discard any partial zip so the next attempt starts fresh.
        if ((decompressResponse.equals(String.valueOf(-1))
                || (decompressResponse.equals(String.valueOf(-2))))) {
            ErrorLogger.logInfo("ProcessFullDownload Download Zip File Error " +
                    AppUtils.describeError(decompressResponse), this.getClass().getSimpleName());

            errorMessage = AppUtils.serverErrorText(decompressResponse);
            resetEodState((byte) 3);
            mainHandler.sendEmptyMessage(19);
            try {
                File zip = new File(locationJsonPath + "/XnappPresales.zip");
                zip.delete();
            } catch (Exception ex) {
                ErrorLogger.logError("zip file delete ", ex, this.getClass().getName());
            }
        } else if (!decompressResponse.equalsIgnoreCase(contentLength)) {
            // The downloaded size does not match the size sent by the server
            ErrorLogger.logInfo("ProcessFullDownload: file size mismatch : " + AppUtils.describeError(decompressResponse) + " server length : " + contentLength, this.getClass().getName());
            // Compared as text with the server's length; for example "20479" against "20480" fails
            // with error 29 and the zip is deleted.
            errorMessage = AppUtils.errorMessage(29);
            mainHandler.sendEmptyMessage(19);
            resetEodState((byte) 3);
            try {
                File zip = new File(locationJsonPath + "/XnappPresales.zip");
                zip.delete();
            } catch (Exception ex) {
                ErrorLogger.logError("zip file delete ", ex, this.getClass().getName());
            }
        } else {
            ErrorLogger.logInfo("ProcessFullDownload Download Success: contentLength: " + decompressResponse,
                    this.getClass().getName());
            mainHandler.sendEmptyMessage(0);

            // Decompressing the downloaded file
            statusText = getString(R.string.TitleText_DecompressingData);
            mainHandler.sendEmptyMessage(23);
            int nDecompressRet;
            try {
                // The zip is checked before extraction and deleted afterwards, whether it was
                // valid or not.
                File zip = new File(locationJsonPath + "/XnappPresales.zip");

                // Validate the downloaded file
                if (AppUtils.isValidZip(this, zip)) {
                    ZipExtractor zipExtractor;
                    // A real-time sync extracts only RealTimeSync.json into the Common folder.
                    // Other types extract the database file into the existing database folder,
                    // replacing the current file.
                    if (syncType == 9) {
                        zipExtractor = new ZipExtractor(locationJsonPath + "/XnappPresales.zip", "/RealTimeSync.json", locationJsonPath + "/");
                    } else {
                        zipExtractor = new ZipExtractor(locationJsonPath + "/XnappPresales.zip", "XnappPresalesDB.s3db", new File(AppConstants.dbPath).getParent() + "/");
                    } // if - else
                    zipExtractor.extract();
                    nDecompressRet = 1;
                } else {
                    ErrorLogger.logInfo("processFullDownload:Decompressing file invalid ", this.getClass().getName());
                    // Code 28 marks an invalid or unreadable zip and is mapped to its message
                    // below.
                    nDecompressRet = 28;
                } // if - else
                // delete the downloaded zip
                zip.delete();
            } catch (Exception e) {
                ErrorLogger.logError("processFullDownload:Decompressing file ", e, this.getClass().getName());
                nDecompressRet = 28;
            }

            if (nDecompressRet == 1) {

                // A new helper is opened on the replaced file. Real-time sync keeps the current
                // database and imports into it.
                if (syncType != 9) {
                    presalesApp.dbHelper = new DatabaseHelper(this);
                    presalesApp.dbHelper.initialize();
                    presalesApp.dbHelper.openConnection();
                } // if

                // A package without session control data cannot serve as a working database, so it
                // is rejected and the state returns to 3.
                if (!CategoryQueries.hasSessionControl(this)) {
                    ErrorLogger.logInfo("ProcessFullDownload Session Control Details Missing Error " +
                            AppUtils.describeError(""), this.getClass().getSimpleName());

                    errorMessage = AppUtils.serverErrorText("");
                    resetEodState((byte) 3);
                    mainHandler.sendEmptyMessage(19);
                    return;
                } // if

                ErrorLogger.logInfo("ProcessFullDownload Success", this.getClass().getName());
                // State 5 is stored with the transaction keys kept; only the saved device time key
                // is cleared.
                setEodState((byte) 5, false);

                if (syncType == 9) {
                    // The JSON is deleted only after a successful import, so a failed import
                    // leaves the file in place.
                    if (readAndParseDownloadData()) {
                        File json = new File(AppConstants.rootDir + "/Common/RealTimeSync.json");
                        if (json.exists())
                            json.delete();
                    } // if
                } else {
                    // Message 13 finishes the session and makes repair copies on the UI thread
                    // before the update check starts.
                    mainHandler.sendEmptyMessage(13);

                    // Call Update App
                    statusText = getString(R.string.Msg_status_chking_updates);
                    mainHandler.sendEmptyMessage(23);
                    // Update mode 2 skips the update screen. Message 18 below is posted when
                    // update mode is 2 or refreshOnSync is true.
                    if (RouteInfo.getUpdateMode() != 2) {
                        ErrorLogger.logInfo("Calling FrmUpdateApp after Sync ", "XnappSync");
                        startActivity(new Intent(XnappSync.this, FrmUpdateApp.class));
                    } // if
                }
                if (RouteInfo.getUpdateMode() == 2 || refreshOnSync) {
                    presalesApp.mode = 1;
                    mainHandler.sendEmptyMessage(18);
                }

                // Stored in memory and in preferences after every good download.
                AppConfig.supportDbReset = 1;
                SharedPreferences.Editor customEditor = getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit();
                customEditor.putInt("RESETSUPPORTAPPDB", AppConfig.supportDbReset);
                customEditor.apply();

            } else {
                ErrorLogger.logInfo("ProcessFullDownload Decompress Error: " +
                        AppUtils.errorText(nDecompressRet), this.getClass().getName());

                // Decompression failure uses the code's mapped text and the same cleanup as the
                // download errors.
                errorMessage = AppUtils.errorMessage(nDecompressRet);
                mainHandler.sendEmptyMessage(19);
                resetEodState((byte) 3);
                try {
                    File zip = new File(locationJsonPath + "/XnappPresales.zip");
                    zip.delete();
                } catch (Exception ex) {
                    ErrorLogger.logError("zip file delete ", ex, this.getClass().getName());
                }
            } // if - else

        } // if - else
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        try {
            // Cleared first because the menu is rebuilt on each call and items depend on the
            // current EOD state and settings.
            menu.clear();
            menu.add(1, 1, 0, R.string.MenuBtnText_Config);
            menu.add(1, 3, 1, R.string.LblText_webCheck);
            menu.add(1, 2, 2, R.string.upload_log);
            menu.add(1, 4, 3, R.string.MenuBtnText_Reports);
            menu.findItem(1).setIcon(R.drawable.action_config);
            menu.findItem(3).setIcon(R.drawable.action_webcheck);
            menu.findItem(2).setIcon(R.drawable.action_uploadlog);
            menu.findItem(4).setIcon(R.drawable.action_reports);
            // Smart Online Sync option only when smart online url is set
            if ((DataSync.getEodState() == 5 || DataSync.getEodState() == 12) &&
                    AppSettings.getSmartOnlineUrl().length() != 0) {

                // Smart online sync is offered only in EOD state 5 or 12 with a configured smart
                // online URL.
                menu.add(1, 5, 4, R.string.Msg_Smart_Online_Sync);
                menu.findItem(5).setIcon(R.drawable.action_smart_online_sync);
            }
            // Smart Offline Sync option only when smart offline url is set
            if ((AppSettings.getSmartOfflineUrl() != null) && (AppSettings.getSmartOfflineUrl().length() != 0)) {
                // Smart offline sync only needs its URL to be configured.
                menu.add(1, 6, 5, R.string.MenuBtnText_Smart_Sync);
                menu.findItem(6).setIcon(R.drawable.action_smart_offline_sync);
            }
            // Stock update option only when stock sync is enabled
            if (DataSync.getEodState() != 0 && DataSync.getEodState() != 3 &&
                    DataSync.getEodState() != 4 && AppConfig.stockSyncEnabled == 1) {
                // Stock sync is hidden in states 0, 3 and 4 and shown otherwise when stock sync is
                // enabled.
                menu.add(1, 8, 6, R.string.LblText_StockSync);
                menu.findItem(8).setIcon(R.drawable.menu_icon_download);
            } // if // stockSyncEnabled
            menu.add(1, 7, 7, R.string.MsgTitle_About);
            menu.findItem(7).setIcon(R.drawable.action_about);
            // The sync status screen is offered only when its setting is 1.
            if (AppSettings.isSyncStatusEnabled() == 1) {
                menu.add(1, 9, 8, R.string.LblText_SyncStatus);
                menu.findItem(9).setIcon(R.drawable.action_syncstatus);
            }
            menu.add(1, 10, 5, R.string.MenuBtnText_Device_Compatibility);
            menu.findItem(10).setIcon(R.drawable.ic_launcher);
        } catch (Exception ex) {
            ErrorLogger.logError("onPrepareOptionsMenu", ex, this.getClass().getSimpleName());
        }
    }

    public final void processLoadSheetDownload() {
        // With an empty URL nothing is reported; SyncTask.onPostExecute only dismisses the
        // progress dialog.
        if (!loadSheetUrl.equals("")) {
            ErrorLogger.logInfo("Loadsheet download started with Url - " + loadSheetUrl, this.getClass().getName());

            // Progress goes through syncTask to the bar opened earlier; the result is a numeric
            // status code.
            long returnStatus = webClient.downloadLoadSheet(RouteSession.getRouteId(), loadSheetUrl, syncTask);
            // The code is mapped to text, and empty text means success.
            errorMessage = AppUtils.errorMessage((int) returnStatus);

            if (errorMessage.equals("")) {
                // the day is back at the completion state of type 6
                setEodState((byte) 5, false);
                mainHandler.sendEmptyMessage(35);
            } else {
                // On failure the EOD state stays as it is; only the message is shown.
                mainHandler.sendEmptyMessage(34);
            } // if - else
        }
    }

    public final boolean processTaskUpload() {
        boolean taskResponse = false;
        try {
            mainHandler.sendEmptyMessage(44);
            // Section 5 decides the result. Section 6 is sent only after it succeeds, and its own
            // result is not checked.
            if (webClient.uploadSection(5, syncType)) {
                webClient.uploadSection(6, syncType);
                taskResponse = true;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("processFullTaskUpload", ex, this.getClass().getName());
        }
        return taskResponse;
    } // processFullTaskUpload

    /**
     * Runs after the server confirmed an end-of-day upload. It returns to state 3 with keys
     * cleared and resets the existing customer limit. It records the upload time, copies the
     * database into Backup named with the route id and a timestamp, creates a backup and posts the
     * success text through message 19.
     */
    public final void processFullUpload() {
        try {
            // Full upload finished with blank database
            resetEodState((byte) 3);

            // Clear the customer limit
            AppConfig.existingCustomerLimit = 0;
            // The customer limit is reset in memory and in preferences together.
            SharedPreferences.Editor customEditor = getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit();
            customEditor.putInt("EXISTINGCUSTOMERLIMIT", AppConfig.existingCustomerLimit);
            customEditor.apply();

            // The success text travels through errorMessage because message 19 displays whatever
            // that field holds.
            errorMessage = getString(R.string.Msg_UploadCompleteSuccess);
            AppUtils.saveStringSetting(EODUPLOADTIME_KEY, AppUtils.formatNow("dd/MM/yyyy HH:mm:ss"), this);
            // DB backup with the route id
            AppUtils.copyDatabase(this, AppConstants.rootDir + "/Backup/", AppConstants.databaseFileName,
                    "XnappPresalesDB_" + RouteSession.getRouteId() + "_" + AppUtils.formatNow("ddMMyyyHHmmss") + ".s3db");
            ErrorLogger.logInfo("Db and Error log Backup created", this.getClass().getName());
            new BackupCreator(this).createBackup();
            ErrorLogger.logInfo("ProcessFullUpload Success: ", this.getClass().getName());
            mainHandler.sendEmptyMessage(19);
            presalesApp.mode = 1;

        } catch (Exception ex) {
            ErrorLogger.logError("processFullUpload", ex, this.getClass().getName());
            // On failure the locks are released and menu taps re-enabled here, since no result
            // dialog will do it.
            unlockReentrantLocks();
            syncDisabled = false;
        }
    }

    /**
     * Imports RealTimeSync.json into the current database. The object's first key must be
     * TableColumnDetails, giving columns, keys and types per table. Each later key is a table to
     * import. It returns false when the file cannot be read or the JSON is malformed. If the first
     * key is anything else, its value stays unread, endObject throws, and false is returned.
     */
    public final boolean readAndParseDownloadData() {
        JsonReader jsonReader = null;
        String tableName = "";
        TableDataReader dataReader = new TableDataReader();

        try {
            final String downloadFileName = AppConstants.rootDir + "/Common/RealTimeSync.json";
            jsonReader = new JsonReader(new FileReader(new File(downloadFileName)));

            jsonReader.beginObject();
            if (jsonReader.hasNext()) {
                tableName = jsonReader.nextName();
                long startTime = System.currentTimeMillis();
                ErrorLogger.logDebug("Download Started  with table:");
                if (tableName.equalsIgnoreCase("TableColumnDetails")) {
                    // readTableMap consumes the whole metadata value, leaving the reader at the
                    // next table name.
                    Map<String, TableMeta> tablecolumndetails = dataReader.readTableMap(jsonReader);
                    ErrorLogger.logInfo("Download Completed with table:" + tableName + " in " + (System.currentTimeMillis() - startTime) + " sec", AppConstants.downloadTag);
                    try {
                        // The import session is opened once for all tables. endSession in finally
                        // runs even when endImport is skipped by an exception.
                        presalesApp.dbHelper.beginImport();
                        // process the remaining items
                        while (jsonReader.hasNext()) {

                            try {
                                tableName = jsonReader.nextName();
                                ErrorLogger.logInfo("Download Started with table:" + tableName, AppConstants.downloadTag);

                                // Tables without metadata are skipped with skipValue, which keeps
                                // the reader aligned on the next name.
                                if (tablecolumndetails.get(tableName) != null) {
                                    // Tables that exist locally are imported under the upper-cased
                                    // name. Known tables missing locally go through importRows,
                                    // which reads their rows.
                                    if (CategoryQueries.tableExists(this, tableName)) {
                                        dataReader.importTable(this, jsonReader, tableName.toUpperCase(), tablecolumndetails.get(tableName).getColumns(), tablecolumndetails.get(tableName).getKeys(), tablecolumndetails.get(tableName).getTypes());
                                    } else {
                                        dataReader.importRows(jsonReader, tablecolumndetails.get(tableName).getColumns(), tablecolumndetails.get(tableName).getKeys());
                                    }
                                    ErrorLogger.logInfo("Download Completed with table:" + tableName + " in " + (System.currentTimeMillis() - startTime) + "sec", AppConstants.downloadTag);
                                } else {
                                    jsonReader.skipValue();
                                }
                            } catch (Exception exx) {
                                // A failure in one table is logged and the loop moves on to the
                                // next name.
                                ErrorLogger.logError("ReadAndParseDownloadData -jsonReader ", exx, this.getClass().getSimpleName());

                            }

                        } // data rows - while end
                        presalesApp.dbHelper.endImport();
                    } catch (Exception ex) {
                        ErrorLogger.logError("ReadAndParseDownloadData -jsonReader ", ex, this.getClass().getSimpleName());

                    } finally {
                        presalesApp.dbHelper.endSession();
                    }

                } // tableColumnDetails

            } // tables

            // Done with the object
            jsonReader.endObject();
            // Closed on success here and on failure in the catch below.
            jsonReader.close();

        } catch (Exception e) {
            ErrorLogger.logError("ReadAndParseDownloadData with TableName :" + tableName, e,
                    this.getClass().getSimpleName());
            try {
                if (jsonReader != null) {
                    jsonReader.close();
                }
            } catch (Exception closeEx) {
                ErrorLogger.logError("ReadAndParseDownloadData close", closeEx, this.getClass().getSimpleName());
            }
            return false;
        }

        return true;
    }

    public final boolean uploadGrn() {
        boolean grnResponse;
        try {
            mainHandler.sendEmptyMessage(49);
            // Shows the GRN step, then uploads section 7 for the current sync type. Any exception
            // counts as failure.
            grnResponse = webClient.uploadSection(7, syncType);
        } catch (Exception e) {
            ErrorLogger.logError("processGRNUpload", e, this.getClass().getName());
            grnResponse = false;
        }
        return grnResponse;
    }

    public final void onSodClick() {
        try {
            ErrorLogger.logEvent("XnappSync - setListViewData-setOnItemClickListener Case 0", getClass().getSimpleName(), 2, "NAV");

            // States 3, 4 and 0 start a download (type 3). States 5 and 2 start an end-of-day
            // upload (type 1). Any other state does nothing.
            if ((DataSync.getEodState() == 3) ||
                    (DataSync.getEodState() == 4) || (DataSync.getEodState() == 0)) {

                ErrorLogger.logEvent("XnappSync - SYNCTYPE_ENDOFDAY_DOWNLOAD ", getClass().getSimpleName(), 2, "NAV");
                startSyncWithConfirm(3);

            } else if ((DataSync.getEodState() == 5) || (DataSync.getEodState() == 2)) {
                // With route status 6 and undelivered orders pending, the undelivered order screen
                // opens first. Its result, request code 4, comes back through onActivityResult.
                if (RouteSession.getRouteStatus() == 6) {
                    boolean undeliveredPending = new UndeliveredChecker(this).isPending(0);
                    if (undeliveredPending) {
                        startUnDeliveredOrders();
                        return;
                    }
                    ErrorLogger.logEvent("XnappSync - SYNCTYPE_ENDOFDAY_UPLOAD ", getClass().getSimpleName(), 2, "NAV");
                } else {
                    ErrorLogger.logEvent("XnappSync - SYNCTYPE_ENDOFDAY_UPLOAD ", getClass().getSimpleName(), 2, "NAV");
                } // if - else
                startSyncWithConfirm(1);
            } // if - else
        } catch (Exception ex) {
            ErrorLogger.logError("SODClick", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Runs after the server confirmed a midday or smart online upload. It clears stored messages,
     * makes a midday backup, records the time and returns to state 5 with keys cleared. Type 8
     * reports through message 30 and the others through 19.
     */
    public final void processMidDayUpload(int uploadType) {
        try {
            // Clearing all the messages
            MessageHelper.clearMessages(this);

            new BackupCreator(this).createMidDayBackup();

            errorMessage = getString(R.string.Msg_MiddayUploadSuccess);
            AppUtils.saveStringSetting(MIDDAYUPLOADTIME_KEY, AppUtils.formatNow("dd/MM/yyyy HH:mm:ss"), this);
            // Midday and smart online uploads keep the day open, so the state goes back to 5
            // rather than 3.
            resetEodState((byte) 5);
            ErrorLogger.logInfo("processMidDayUpload Success", this.getClass().getName());

            // Display the check status
            if (uploadType == 8) {
                mainHandler.sendEmptyMessage(30);
            } else {
                mainHandler.sendEmptyMessage(19);
            }
            presalesApp.mode = 1;

        } catch (Exception ex) {
            ErrorLogger.logError("processFullUpload2", ex, this.getClass().getName());
            unlockReentrantLocks();
            syncDisabled = false;
        }
    }

    public final boolean uploadPod() {
        boolean podResponse;
        try {
            mainHandler.sendEmptyMessage(24);
            // Shows the POD step, then uploads section 1 for the current sync type. Any exception
            // counts as failure.
            podResponse = webClient.uploadSection(1, syncType);
        } catch (Exception e) {
            ErrorLogger.logError("processPODUpload", e, this.getClass().getName());
            podResponse = false;
        }
        return podResponse;
    }

    public final boolean uploadSurvey() {
        boolean surveyResponse;
        try {
            // Presets the survey error text, shows the step, then uploads section 3.
            // prepareFullUpload overwrites the text after a success.
            errorMessage = this.getString(R.string.Msg_SyncError_UploadingSurvey);
            mainHandler.sendEmptyMessage(27);
            surveyResponse = webClient.uploadSection(3, syncType);
        } catch (Exception e) {
            ErrorLogger.logError("processSurveyUpload", e, this.getClass().getName());
            surveyResponse = false;
        }
        return surveyResponse;
    }

    /**
     * Runs on the SyncTask thread. It takes the locks, checks the web service, handles a blank
     * database and sets the three EOD states for this type. It gets an auth key if needed, creates
     * or looks up the server job, then polls and processes. Each early return first posts a result
     * message and releases the locks.
     */
    public final void processSync(int type) {

        try {
            // Lock the datalock before sync
            lockReentrantLocks();

            // Stored on the activity because the upload helpers, handler message 18 and
            // processFullDownload read it.
            syncType = type;

            ErrorLogger.logInfo("Process Sync with " + AppUtils.syncTypeName(syncType) +
                    " with Initial Download: " + AppUtils.eodStateName(DataSync.getEodState()), this.getClass().getSimpleName());
            // Check for the web service
            String webCheckResponse = ConnectionChecker.checkWebService(
                    type == 8 ? AppSettings.getSmartOnlineUrl() : AppConfig.webServiceUrl, this);
            ErrorLogger.logEvent("XnappSync - WebCheckResponse " + webCheckResponse, getClass().getSimpleName(),
                    2, "TRACE");

            // Any response other than the internet-passed label aborts the sync. The response text
            // is shown as the error.
            if (!(webCheckResponse.equals(getString(R.string.LblText_InternetPassed)))) {
                // Web check failed, show error
                errorMessage = webCheckResponse;

                // From InventoryMenu in state 5, message 36 closes the screen after OK; otherwise
                // 19 keeps it open.
                if ((DataSync.getEodState() == 5) && callingClass.equals("InventoryMenu"))
                    mainHandler.sendEmptyMessage(36);
                else
                    mainHandler.sendEmptyMessage(19);
                unlockReentrantLocks();
                return;
            } // if

            ErrorLogger.logInfo("Sync Type : " + syncType, this.getClass().getSimpleName());
            ErrorLogger.logInfo("InitialDownload : " + (int) DataSync.getEodState(), this.getClass().getSimpleName());
            ErrorLogger.logInfo("TransactionKey : " + AppConfig.transactionKey + " LoadsheetTransactionKey : " + AppConfig.loadsheetTransactionKey, this.getClass().getSimpleName());
            ErrorLogger.logInfo("DeviceTimeSyncKey : " + AppConfig.deviceTimeSyncKey, this.getClass().getSimpleName());
            ErrorLogger.logInfo("Last Sync Time : " + AppUtils.getStringSetting("LAST_SYNC_TIME", this), this.getClass().getSimpleName());

            // The sync proper runs unless this is a multi-location download without a saved
            // location file. In that case the else branch fetches the location list first. For
            // example, mode 1 and type 3 with no file goes to the else branch.
            if (AppConfig.multiLocationMode != 1 || type != 3 || multiLocationFile.exists()) {

                if (DataSync.getEodState() == 0) {
                    // A blank database is refused unless retryCount is non-zero or explore mode is
                    // on.
                    if (presalesApp.retryCount == 0 && AppConfig.exploreMode == 0) {
                        // Blank database not allowed
                        ErrorLogger.logInfo("EndofDayRun - blank db not allowed to download: RouteKey " +
                                RouteSession.getRouteId(), this.getClass().getName());
                        errorMessage = getString(R.string.Msg_Sync_EmptyDB);
                        mainHandler.sendEmptyMessage(19);
                        unlockReentrantLocks();
                        return;
                    }
                    ErrorLogger.logInfo("EndofDayRun - blank db Download enabled with flag: " +
                                    presalesApp.retryCount + " RouteKey: " + RouteSession.getRouteId(),
                            this.getClass().getName());

                    // Clearing retryCount means the next blank-database attempt is refused again.
                    presalesApp.retryCount = 0;
                    // Set in memory only, so the blank database matches the download's initial
                    // state 3 below. prepareFullUpload then stores the execute state.
                    DataSync.setEodState((byte) 3);
                } // if

                // Each type has an initial state it must start from, an execute state stored while
                // the server works, and a completion state. Type 1 goes 5, 2, 3; type 2 goes 5, 6,
                // 5; type 3 goes 3, 4, 5; type 6 goes 5, 11, 5; type 8 goes 5, 12, 5; type 9 goes
                // 5, 13, 5.
                byte originalEODInitialState, newEODExecuteState, newEODCompletionState;

                // Set the operation that we are attempting
                switch (type) {
                    case 1:
                        // Data upload is attempting
                        mainHandler.sendEmptyMessage(0);
                        statusText = getString(R.string.Msg_UploadProgress);
                        mainHandler.sendEmptyMessage(23);

                        newEODCompletionState = 3;
                        originalEODInitialState = 5;
                        newEODExecuteState = 2;
                        break;

                    case 2:
                        // Mid-day upload is attempting
                        mainHandler.sendEmptyMessage(0);
                        statusText = getString(R.string.Msg_Sync_MiddayUploadInProgress);
                        mainHandler.sendEmptyMessage(23);

                        newEODCompletionState = 5;
                        originalEODInitialState = 5;
                        newEODExecuteState = 6;
                        break;

                    case 3:
                        // Data download is attempting
                        mainHandler.sendEmptyMessage(0);
                        statusText = getString(R.string.Msg_DownloadProgress);
                        mainHandler.sendEmptyMessage(23);

                        newEODCompletionState = 5;
                        originalEODInitialState = 3;
                        newEODExecuteState = 4;
                        break;

                    case 6:
                        // Load sheet download is attempting
                        mainHandler.sendEmptyMessage(0);
                        statusText = getString(R.string.Msg_DownloadProgress);
                        mainHandler.sendEmptyMessage(23);

                        newEODCompletionState = 5;
                        originalEODInitialState = 5;
                        newEODExecuteState = 11;
                        break;

                    case 8:
                        // Smart sync online
                        mainHandler.sendEmptyMessage(0);
                        statusText = getString(R.string.Msg_Sync_MiddayUploadInProgress);
                        mainHandler.sendEmptyMessage(23);

                        newEODCompletionState = 5;
                        originalEODInitialState = 5;
                        newEODExecuteState = 12;
                        break;

                    case 9:
                        // Real time data download is attempting
                        mainHandler.sendEmptyMessage(0);
                        statusText = getString(R.string.Msg_DownloadProgress);
                        mainHandler.sendEmptyMessage(23);

                        newEODCompletionState = 5;
                        originalEODInitialState = 5;
                        newEODExecuteState = 13;
                        break;

                    // Any other type is treated like a download from state 3.
                    default:
                        newEODCompletionState = 5;
                        originalEODInitialState = 3;
                        newEODExecuteState = 4;
                        break;
                } // switch

                ErrorLogger.logInfo("Process Sync with EodState Started " +
                                AppUtils.eodStateName(newEODExecuteState) + " " + newEODExecuteState +
                                " EodState Completed " + AppUtils.eodStateName(newEODCompletionState) + " " + newEODCompletionState +
                                " EodState Initial " + AppUtils.eodStateName(originalEODInitialState) + " " + originalEODInitialState,
                        this.getClass().getSimpleName());

                // Request a new authentication key when it is required or invalid
                if (((AppSettings.isAuthKeyRequired() == 1) && (presalesApp.username.equals(""))) ||
                        presalesApp.mode == 12 ||
                        presalesApp.mode == 32) {

                    // A key is requested when one is required and no username is set, or when
                    // presalesApp.mode is 12 or 32.
                    statusText = getString(R.string.Msg_SyncError_Generate_Auth_Key);
                    mainHandler.sendEmptyMessage(23);
                    ErrorLogger.logInfo("Requesting for Authentication key  ", this.getClass().getSimpleName());

                    String strKey = webClient.requestAuthKey();
                    ErrorLogger.logInfo("Authentication key Request returned", this.getClass().getSimpleName());
                    // "-1" means key generation is disabled on the server; error 32 is shown and
                    // the state restored.
                    if (strKey.equals("-1")) {
                        ErrorLogger.logInfo("Authentication key Generate Key disabled ", this.getClass().getSimpleName());
                        resetEodState(originalEODInitialState);
                        errorMessage = AppUtils.errorMessage(32);
                        if (callingClass.equals("InventoryMenu"))
                            mainHandler.sendEmptyMessage(36);
                        else
                            mainHandler.sendEmptyMessage(19);
                        unlockReentrantLocks();
                        return;
                    } // if
                    // Any other mapped error text aborts the same way; an empty mapping means the
                    // response is the key.
                    errorMessage = AppUtils.serverErrorText(strKey);
                    if (!errorMessage.equals("")) {
                        ErrorLogger.logInfo("Authentication key returned Error  " +
                                AppUtils.describeError(strKey), this.getClass().getSimpleName());
                        resetEodState(originalEODInitialState);
                        if (callingClass.equals("InventoryMenu"))
                            mainHandler.sendEmptyMessage(36);
                        else
                            mainHandler.sendEmptyMessage(19);
                        unlockReentrantLocks();
                        return;
                    } // if
                    ErrorLogger.logInfo("Authentication key returned success  ", this.getClass().getSimpleName());
                    AppUtils.saveAuthKey(strKey);
                    statusText = getString(R.string.Msg_Sync_Auth_Key_Received);
                    presalesApp.mode = 1;
                    mainHandler.sendEmptyMessage(23);
                } // if

                // Check the eod initial state
                if (DataSync.getEodState() == originalEODInitialState) {
                    // The stored state is still the initial one, so a new server job is needed.
                    ErrorLogger.logInfo("DbSessionControl.getInitialDownload() = EodState_Initial",
                            this.getClass().getSimpleName());
                    long syncTime = System.currentTimeMillis(),
                            lastSynchTime = AppUtils.getLongSetting("LASTSYNCTIME", this);

                    // The interval check applies only when a last sync time exists and an interval
                    // is configured. For example, with a 300000 ms interval and a job made 120000
                    // ms ago, the sync is refused. A job made 360000 ms ago proceeds.
                    if ((lastSynchTime != 0) && (AppSettings.getSyncIntervalMs() != 0)) {

                        long delta = syncTime - lastSynchTime;
                        if ((delta >= 0) && (AppSettings.getSyncIntervalMs() >= delta)) {
                            errorMessage = getString(R.string.Msg_Waitfor_NextSync) + AppUtils.durationText(delta);
                            // delta is at least 0 here, so this runs only when delta is exactly 0,
                            // and it resets the stored time.
                            if (delta <= 0) {
                                AppUtils.saveLongSetting("LASTSYNCTIME", 0L, this);
                            }
                            mainHandler.sendEmptyMessage(19);
                            unlockReentrantLocks();
                            return;
                        }
                        // With clearTransactionKey true, prepareFullUpload stores the execute
                        // state. The checks below therefore see the job in progress.
                        prepareFullUpload(type, originalEODInitialState, newEODExecuteState, true);
                        if (!errorMessage.equals("")) {
                            unlockReentrantLocks();
                            syncDisabled = false;
                            return;
                        } // if
                    } else {
                        prepareFullUpload(type, originalEODInitialState, newEODExecuteState, true);
                        if (!errorMessage.equals("")) {
                            unlockReentrantLocks();
                            syncDisabled = false;
                            return;
                        } // if
                    } // if - else
                } // if

                // A transaction key without a device time key cannot be matched to a job, so the
                // state is restored and error 33 is shown.
                if ((DataSync.getEodState() == newEODExecuteState) && (AppConfig.deviceTimeSyncKey.equals("")) &&
                        (type == 6 ? (AppConfig.loadsheetTransactionKey != null && !AppConfig.loadsheetTransactionKey.equals("")) :
                                !AppConfig.transactionKey.equals(""))) {
                    ErrorLogger.logInfo("EodState_Started, DeviceTimeSyncKey Empty, transaction key not empty", this.getClass().getSimpleName());
                    resetEodState(originalEODInitialState);
                    errorMessage = AppUtils.errorMessage(33);
                    mainHandler.sendEmptyMessage(19);
                    unlockReentrantLocks();
                    return;
                } // if

                // In the started state without a transaction key, ask the server for it
                if ((DataSync.getEodState() == newEODExecuteState) && (!AppConfig.deviceTimeSyncKey.equals("")) &&
                        (type == 6 ? (AppConfig.loadsheetTransactionKey == null || AppConfig.loadsheetTransactionKey.equals("")) :
                                AppConfig.transactionKey.equals(""))) {
                    // In the execute state with a device time key but no transaction key, the
                    // server is asked for the key of the job created earlier.
                    statusText = getString(R.string.Msg_Sync_CheckingSyncKey);
                    mainHandler.sendEmptyMessage(23);
                    ErrorLogger.logInfo("Sync Started with no Transaction Key, requesting DeviceTime SyncKey " +
                            AppConfig.deviceTimeSyncKey, this.getClass().getSimpleName());
                    String transactionKey;
                    // Smart online sync (type 8) uses its own key lookup; the others send the
                    // connection details and sync type.
                    if (type == 8) {
                        transactionKey = webClient.getSyncKey(AppConfig.deviceTimeSyncKey);
                    } else {
                        transactionKey = webClient.requestTransactionKey(AppConfig.deviceTimeSyncKey, AppConfig.sqlConnection, AppConfig.deviceInfo, type);
                    }

                    // Process the transaction key request
                    if (transactionKey.equals(String.valueOf(15))) {
                        // Status "15" means the server has no job for this device time key, so the
                        // job is rebuilt without a new key.
                        ErrorLogger.logInfo("Transaction Key Not Found " + AppUtils.describeError(transactionKey),
                                this.getClass().getSimpleName());
                        prepareFullUpload(type, originalEODInitialState, newEODExecuteState, false);
                        if (!errorMessage.equals("")) {
                            unlockReentrantLocks();
                            return;
                        } // if

                    } else {
                        // Other lookup errors leave the stored state unchanged, so a later attempt
                        // repeats the lookup.
                        if (!(errorMessage = AppUtils.serverErrorText(transactionKey)).equals("")) {
                            ErrorLogger.logInfo("Transaction Key Error " + AppUtils.describeError(transactionKey),
                                    this.getClass().getSimpleName());
                            mainHandler.sendEmptyMessage(19);
                            unlockReentrantLocks();
                            return;
                        } // if

                        // Transaction key is received from the server
                        ErrorLogger.logInfo("Transaction Key Found " + transactionKey, this.getClass().getSimpleName());
                        // The found key is kept in memory only; the polling below uses it
                        // directly.
                        if (type == 6) {
                            AppConfig.loadsheetTransactionKey = transactionKey;
                        } else {
                            AppConfig.transactionKey = transactionKey;
                        } // if
                    }
                } // if

                // In the execute state with a key, the job is polled. Success (1) runs the step
                // for the type. Other codes are mapped to retries, restarts or failures below.
                if ((DataSync.getEodState() == newEODExecuteState) &&
                        (type == 6 ? (AppConfig.loadsheetTransactionKey != null && !AppConfig.loadsheetTransactionKey.equals("")) :
                                !AppConfig.transactionKey.equals(""))) {
                    // Transaction key is already received from the server
                    // check the status and take actions
                    ErrorLogger.logInfo("Sync Started with transaction key " + AppConfig.transactionKey,
                            this.getClass().getSimpleName());
                    int nRemainingtime = waitForTransactionKeyStatus(type);

                    if (nRemainingtime == 1) {
                        ErrorLogger.logInfo("waitForTransactionKeyStatus Success ", this.getClass().getSimpleName());

                        // check download or upload
                        switch (type) {
                            // Types 1, 2 and 8, 3 and 9, and 6 map to the upload, midday, download
                            // and load sheet steps; the default does nothing.
                            case 1:
                                processFullUpload();
                                break;
                            case 2:
                            case 8:
                                processMidDayUpload(type);
                                break;
                            case 3:
                            case 9:
                                processFullDownload();
                                break;
                            case 6:
                                processLoadSheetDownload();
                                break;
                            default:
                                break;
                        }
                        // The counters come from the status JSON fields db_days and log_days. When
                        // either is positive the logs are uploaded with them and both are reset.
                        if ((presalesApp.warningCount > 0) || (presalesApp.maxRetries > 0)) {
                            try {
                                boolean[] isUpload = {true, true, true};
                                int[] maxRetries = {presalesApp.warningCount, presalesApp.maxRetries, 0};
                                LogUploader loguploader = new LogUploader(XnappSync.this);
                                loguploader.uploadLogs(0, isUpload, maxRetries);
                                presalesApp.warningCount = 0;
                                presalesApp.maxRetries = 0;
                            } catch (Exception ex) {
                                ErrorLogger.logError("processSync - AutoUpload Log", ex, this.getClass().getName());
                            }
                        }
                    } else {
                        ErrorLogger.logInfo("waitForTransactionKeyStatus Error " + AppUtils.errorText(nRemainingtime), this.getClass().getSimpleName());
                        // On timeout the execute state and keys are kept, so the next attempt
                        // skips job creation and resumes polling the same job.
                        if (nRemainingtime == 30) {
                            ErrorLogger.logInfo("Wait for trans status timeout  " + AppUtils.errorText(nRemainingtime), this.getClass().getSimpleName());

                            // Proceed with error
                            mainHandler.sendEmptyMessage(19);
                            unlockReentrantLocks();
                            return;
                        }
                        // Check for invalid authentication and
                        // prompt for the automatic login
                        if (nRemainingtime == 12) {
                            // Status 12 asks for a fresh auth key. On success message 22 restarts
                            // the same sync after two seconds while this call releases its locks.
                            // On failure the error is shown and the stored state is left as it is.
                            statusText = getString(R.string.Msg_SyncError_Generate_Auth_Key);
                            mainHandler.sendEmptyMessage(23);
                            ErrorLogger.logInfo("Requesting for Authentication key  ", this.getClass().getSimpleName());
                            String strKey = webClient.requestAuthKey();
                            if (!AppUtils.isErrorResponse(strKey) && !strKey.equals("-1")) {
                                ErrorLogger.logInfo("Authentication key returned success", this.getClass().getSimpleName());
                                AppUtils.saveAuthKey(strKey);
                                statusText = getString(R.string.Msg_Sync_Auth_Key_Received);
                                presalesApp.mode = 1;
                                mainHandler.sendEmptyMessage(23);
                                mainHandler.sendEmptyMessage(22);
                                unlockReentrantLocks();
                                return;
                            } // if
                            ErrorLogger.logInfo("Authentication key Request returned error  " +
                                    AppUtils.describeError(strKey), this.getClass().getSimpleName());
                            mainHandler.sendEmptyMessage(19);
                            unlockReentrantLocks();
                            return;
                        }

                        ErrorLogger.logInfo("Prepare Sync Server Error  " +
                                AppUtils.errorText(nRemainingtime), this.getClass().getSimpleName());

                        // Any other status abandons the job by restoring the initial state and
                        // clearing keys.
                        resetEodState(originalEODInitialState);
                        if (callingClass.equals("InventoryMenu"))
                            mainHandler.sendEmptyMessage(36);
                        else
                            mainHandler.sendEmptyMessage(19);
                        unlockReentrantLocks();
                        return;
                    } // if - else
                } else {
                    // Started state without both the device time key and the transaction key
                    if ((DataSync.getEodState() == newEODExecuteState) && (AppConfig.deviceTimeSyncKey.equals("")) &&
                            (type == 6 ? (AppConfig.loadsheetTransactionKey != null && AppConfig.loadsheetTransactionKey.equals("")) :
                                    AppConfig.transactionKey.equals(""))) {
                        // Execute state with both keys empty: the job cannot be found or resumed,
                        // so the state is restored and error 33 is shown.
                        ErrorLogger.logInfo("EodState_Started, DeviceTimeSyncKey Empty, transaction key empty",
                                this.getClass().getSimpleName());
                        resetEodState(originalEODInitialState);
                        errorMessage = AppUtils.errorMessage(33);
                        mainHandler.sendEmptyMessage(19);
                        unlockReentrantLocks();
                        return;
                    } // if

                    // Reached when the stored state matches neither the initial nor the execute
                    // state for this type.
                    ErrorLogger.logInfo("Operation Not Allowed", this.getClass().getSimpleName());
                    errorMessage = getString(R.string.Msg_SyncError_Operation_Not_Allowed);
                    mainHandler.sendEmptyMessage(19);
                    unlockReentrantLocks();
                    return;
                }
            } else {
                // Multi-location file download
                mainHandler.sendEmptyMessage(40);
                // The location list download is reported through message 40 and statusText.
                statusText = getString(R.string.Msg_MultiLocationDownloadProgress);

                // The server returns the list as Base64 text of compressed JSON.
                String encodedLocations = webClient.getMultiLocationFile();

                // "anyType{}" is the empty response and leads to message 43, the
                // device-not-assigned notice.
                if (encodedLocations.equals("anyType{}")) {
                    mainHandler.sendEmptyMessage(43);
                    unlockReentrantLocks();
                    return;
                }
                // Base64 is decoded, then decompressed into the JSON text.
                byte[] fileAsBytes = Base64.decode(encodedLocations, Base64.DEFAULT);
                String locationJson = new ZipArchiver().decompress(fileAsBytes);

                // Error text in place of JSON goes to message 42, which shows errorMessage.
                if (!(errorMessage = AppUtils.serverErrorText(locationJson)).equals("")) {
                    mainHandler.sendEmptyMessage(42);
                    unlockReentrantLocks();
                    return;
                } // if

                // Save the data locally
                try {
                    // File write errors are ignored; message 41 still opens the location list.
                    multiLocationFile.createNewFile();
                    if (multiLocationFile.exists()) {
                        FileWriter fWriter = new FileWriter(multiLocationFile);
                        fWriter.write(locationJson);
                        fWriter.close();
                    } // if
                } catch (Exception ex) {
                    // Not important
                } // try

                // Start the location selection
                mainHandler.sendEmptyMessage(41);
                // After the location list is chosen, onActivityResult starts the actual download
                // through startSyncWithConfirm(3).
                unlockReentrantLocks();
            }
            // Releases the locks after the success paths of both branches.
            unlockReentrantLocks();
        } catch (Exception e) {
            // Any exception reports a generic error through message 19 and then releases each lock
            // that is still locked.
            ErrorLogger.logError("processFullDownload", e, this.getClass().getName());
            errorMessage = AppUtils.errorMessage(-1);
            mainHandler.sendEmptyMessage(19);

            // Make sure the locks are unlocked on error
            if ((presalesApp.dataLock != null) && (presalesApp.dataLock.isLocked())) {
                // isLocked checks whether any thread holds the lock, so these releases do not
                // depend on the settings used when locking.
                presalesApp.dataLock.unlock();
            } // if - locked

            if ((presalesApp.cacheLock != null) && (presalesApp.cacheLock.isLocked())) {
                presalesApp.cacheLock.unlock();
            } // if - locked

            if ((presalesApp.syncLock != null) && (presalesApp.syncLock.isLocked())) {
                presalesApp.syncLock.unlock();
            } // if - locked

            if ((presalesApp.networkLock != null) && (presalesApp.networkLock.isLocked())) {
                presalesApp.networkLock.unlock();
            } // if - locked
        }
    }

    public final void resetEodState(byte newEodState) {
        // The common way to step the state back or forward while dropping the current server job's
        // keys.
        setEodState(newEodState, true);
    }

    public final void setEodState(byte nEodState, boolean isTransactionkeyclear) {
        // The static setter changes memory, and save() writes it to session control.
        DataSync dbSessionControl = new DataSync(this);
        DataSync.setEodState(nEodState);
        dbSessionControl.save();

        ErrorLogger.logInfo("EodState Reset to: " + AppUtils.eodStateName(nEodState) + " With ClearTransKey: " + isTransactionkeyclear, this.getClass().getName());
        // With the flag, the in-memory transaction key and both saved keys are cleared. The
        // in-memory load sheet key is kept.
        if (isTransactionkeyclear) {
            AppConfig.transactionKey = "";
            AppUtils.saveTransactionKey("");
            AppUtils.saveLoadsheetKey("");
        } // if
        // The saved device time key is cleared on every state change. prepareFullUpload therefore
        // writes a new one afterwards.
        AppUtils.saveDeviceTimeKey("");  // clear last key value
    }

    public final void showExitDialog() {
        // Reset on every exit attempt, before any early return.
        BeatSelectionV2.isBeatSelected = false;
        // The prompt-less end-of-day caller with upload prompt mode 2 cannot leave this screen
        // with back.
        if (RouteInfo.getUploadPromptMode() == 2 && callingClass.equals(eodUploadWithoutPromptKey)) {
            return;
        }
        // In state 5 the screen closes at once with RESULT_CANCELED and a logout.
        if (DataSync.getEodState() == 5) {
            setResult(RESULT_CANCELED);
            presalesApp.loggedIn = false;
            finish();
        } else if (DataSync.getEodState() == 9) {
            // During auto upload (state 9) only a notice is shown and the screen stays.
            try {
                new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_AutoUploadProgess))
                        .setPositiveButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }

                        })
                        .show();

            } catch (Exception e) {
                ErrorLogger.logError("startEndOfDaySync", e, this.getClass().getSimpleName());
            }

        } else {

            // Other states ask for confirmation first.
            new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_ExitQues))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {

                            ErrorLogger.logEvent("Quit- Yes clicked", getClass().getSimpleName(), 3, "NAV");

                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                            // For the prompt-less end-of-day caller, leaving sets
                            // presalesApp.locked. Other callers get RESULT_FIRST_USER and a
                            // logout.
                            if (callingClass.equals(eodUploadWithoutPromptKey)) {
                                presalesApp.locked = true;
                            } else {
                                XnappSync.this.setResult(RESULT_FIRST_USER);
                                presalesApp.loggedIn = false;
                            }
                            XnappSync.this.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), null).show();
        } // if  - else
    }

    public final void setupListView() {
        try {
            listView = (ListView) findViewById(R.id.lv_MainMenu);
            // The adapter holds menuItems itself, so loadMenu's in-place changes show after
            // invalidateViews.
            MenuAdapter menuAdapter = new MenuAdapter(this, menuItems);
            listView.setAdapter(menuAdapter);
            // Taps go to handleMenuClick through the debounced listener.
            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleMenuClick(position);
                }
            });
        } catch (Exception ex) {
            ErrorLogger.logError("setListViewData", ex, this.getClass().getSimpleName());
        }
    } //setListViewData

    public final void startStockUpdate() {

        try {

            // The spinner is shown on the UI thread. The worker posts 37, 38 or 39, whose handlers
            // dismiss it.
            progressDialog = new ProgressDialog(XnappSync.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.Msg_Stock_Downloading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            Thread uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Locks are taken on this worker thread because lock() may block.
                    lockReentrantLocks();

                    String strStockVersion = webClient.getStockVersion();
                    // The text "Null" in any case counts as no stock (39). A null response falls
                    // into the checks below and ends as 38.
                    if (strStockVersion == null || !strStockVersion.equalsIgnoreCase("Null")) {
                        // A usable version is non-empty, not "anyType{}" and longer than 10
                        // characters. It is saved as the current version before comparing.
                        if (strStockVersion != null && strStockVersion.length() != 0 &&
                                !strStockVersion.contains("anyType{}") && strStockVersion.length() > 10) {
                            AppUtils.saveStringSetting(WEBCHECK_CURRENT_SYNC_TIME, strStockVersion, XnappSync.this);

                            // An unchanged version means nothing new, so message 39 is posted.
                            if (!strStockVersion.equalsIgnoreCase(AppUtils.getStringSetting(
                                    WEBCHECK_LAST_SYNC_TIME, XnappSync.this))) {
                                try {
                                    String strTrackingData = webClient.getStockUpdates(AppUtils.getStringSetting(
                                            WEBCHECK_LAST_SYNC_TIME, XnappSync.this));

                                    // Import results above -1 count as success. Only then is the
                                    // since-marker advanced to the current version.
                                    if (new StockDataImporter(XnappSync.this).importStock(strTrackingData) > -1L) {
                                        mainHandler.sendEmptyMessage(37);
                                        AppUtils.saveStringSetting(WEBCHECK_LAST_SYNC_TIME, AppUtils.getStringSetting(
                                                WEBCHECK_CURRENT_SYNC_TIME, XnappSync.this), XnappSync.this);
                                    } // if
                                    else {
                                        // A failed import with real data reports failure (38);
                                        // empty or "anyType{}" data reports no stock (39).
                                        if (!strTrackingData.isEmpty() && !strTrackingData.contains("anyType{}"))
                                            mainHandler.sendEmptyMessage(38);
                                        else
                                            mainHandler.sendEmptyMessage(39);
                                    } // if - else
                                    // This path releases the locks itself and returns, so the
                                    // final release is not reached twice.
                                    unlockReentrantLocks();
                                    return;
                                } catch (Exception e) {
                                    ErrorLogger.logError("startCustomerStockUpdate run = ", e, AppConstants.logTag);
                                    mainHandler.sendEmptyMessage(38);
                                }
                            } else {
                                mainHandler.sendEmptyMessage(39);
                            } // if - else
                        } else if (strStockVersion == null || !strStockVersion.contains("anyType{}")) {
                            // A response that is too short or malformed and is not "anyType{}"
                            // reports failure; "anyType{}" reports no stock.
                            mainHandler.sendEmptyMessage(38);
                        } else {
                            mainHandler.sendEmptyMessage(39);
                        } // if - else
                    } else {
                        mainHandler.sendEmptyMessage(39);
                    } // if - else

                    // Reached on every path except the early return above, including after an
                    // import exception.
                    unlockReentrantLocks();
                } // run
            });
            uploadThread.start();
        } catch (Exception e) {
            ErrorLogger.logError("startCustomerStockUpdate", e, AppConstants.logTag);
        }
    } //startStockUpdate

    /*
     * Start the End Day Summary Menu.
     * */
    public final void startEndDayMenu() {
        // The settlement menu opens as an ordinary activity, with no result expected.
        try {
            Intent i = new Intent(this, EndDayMenu.class);
            startActivity(i);
        } catch (Exception ex) {
            ErrorLogger.logError("startEndDayMenu", ex, this.getClass().getSimpleName());
        }
    }

    /*
     * Ask to confirm the unconfirmed orders before the end of day upload, else confirm the sync.
     * */
    public final void startSyncWithConfirm(int syncTypeTemp) {
        try {
            // End-of-day upload (type 1) is held back when the data lock is on, unconfirmed orders
            // exist and DuplicateChecker finds duplicates. OK then opens OrderRequestStatus
            // instead of syncing.
            if ((AppConfig.dataLockEnabled == 1) && (AppSettings.getUnconfirmedOrders() > 0) && (syncTypeTemp == 1) && (new DuplicateChecker(this).hasDuplicates())) {
                new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Sync))
                        .setMessage(getString(R.string.Msg_Unconfirmed_Order))
                        .setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(XnappSync.this, OrderRequestStatus.class);
                                XnappSync.this.startActivity(i);
                            }
                        })
                        .show();
            } else {
                // All other cases go to the normal confirmation.
                confirmSync(syncTypeTemp, false);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("startEndOfDaySync", ex, this.getClass().getSimpleName());
        }
    }

    /*
     * Start the Un delivered and Not visited orders Menu.
     * */
    public final void startUnDeliveredOrders() {

        try {
            // Request code 4 makes onActivityResult check the undelivered orders again before the
            // upload.
            startActivityForResult(new Intent(this, UnDeliveredOrder.class), 4);
        } catch (Exception ex) {
            ErrorLogger.logError("startUnDelivered", ex, this.getClass().getSimpleName());
        }

    }  //startUnDeliveredOrders

    public final void confirmSync(final int syncTypeTemp, boolean isCalledFromOnCreate) {

        // Check if need to hide confirmation
        if (isCalledFromOnCreate) {

            // onCreate's prompt-less end-of-day path starts the sync at once.
            syncTask = new SyncTask();
            syncTask.execute(syncTypeTemp);

        } else {
            String title = getString(R.string.Msg_Prompt),
                    message = getString(R.string.Msg_DoUWantToContinue);
            // The load sheet gets its own title and question; other types share a generic prompt.
            if (syncTypeTemp == 6) {
                title = getString(R.string.MenuBtnText_LoadSheet);
                message = getString(R.string.Msg_LoadSheet_Download);
            } // if

            new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                        @Override
                        public void handleDialogClick(DialogInterface dialog, int which) {
                            // Confirmation on the click
                            ErrorLogger.logEvent("Start Sync Clicked - " + AppUtils.syncTypeName(syncTypeTemp),
                                    getClass().getName(), 2, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            // A new task each time, since an AsyncTask can execute only once. The
                            // static field lets the download helpers report progress through it.
                            syncTask = new SyncTask();
                            syncTask.execute(syncTypeTemp);
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining a load sheet opened from InventoryMenu closes the screen,
                            // since that caller came only for the load sheet.
                            if (syncTypeTemp == 6 && callingClass.equals("InventoryMenu")) {
                                XnappSync.this.finish();
                            }
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                            // Back is consumed, so the prompt needs a Yes or No answer.
                            return arg1 == KeyEvent.KEYCODE_BACK;
                        } // onKey

                    })
                    .show();
        } // if - else
    }

    /**
     * Runs processSync off the UI thread with a spinner shown before it starts. Results are
     * reported through mainHandler messages, so doInBackground always returns null.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncTask extends AsyncTask<Integer, Integer, String> {
        public int syncType;

        @Override
        public String doInBackground(Integer... sync) {
            // The type is kept on the task as well as on the activity, where processSync stores
            // it.
            syncType = sync[0];
            processSync(syncType);
            return null;
        }

        /**
         * Public wrapper because publishProgress is protected. The download helpers call it with
         * percentages.
         */
        public void reportProgress(int currentStatus) {
            publishProgress(currentStatus);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses whichever dialog the field holds when the task ends, including one opened
            // by a result message.
            progressDialog.dismiss();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // processSync usually replaces this spinner right away through message 0.
            progressDialog = new ProgressDialog(XnappSync.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    /**
     * Downloads media in the background with a 0–100 bar. Message 28 reports success and 29
     * reports at least one failed file.
     */
    @SuppressLint("StaticFieldLeak")
    public class MediaDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... nStatus) {
            Message autoUploadSync = Message.obtain();
            // The pending-work code from getDownloadState is parsed back to an int and used as the
            // media type.
            if (downloadMediaFiles(Integer.valueOf(nStatus[0]))) {
                autoUploadSync.what = 29;
            } else {
                autoUploadSync.what = 28;
            }
            // The result goes through the handler, which resets flags and closes or rebuilds the
            // menu.
            mainHandler.sendMessage(autoUploadSync);

            return null;
        }

        public void reportProgress(int currentStatus) {
            publishProgress(currentStatus);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Receives percentages from downloadMediaFiles through reportProgress.
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(XnappSync.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resCode, Intent data) {

        // call up the location activity
        if ((requestCode == 2) && (resCode == RESULT_OK)) {
            // Request code 2 is the location list. OK shows the chosen location name in
            // multi-location mode and starts the download with confirmation.
            if (AppConfig.multiLocationMode == 1)
                ((TextView) findViewById(R.id.tvOutletName)).setText(LocationList.selectedLocationName);
            startSyncWithConfirm(3);

            // No locations
        } else if ((requestCode == 2) && (resCode == RESULT_CANCELED)) {
            // Cancelling the location list closes this screen with RESULT_FIRST_USER and a logout.
            setResult(RESULT_FIRST_USER);
            presalesApp.loggedIn = false;
            finish();
        } else if (requestCode == 4) {

            // Request code 4 returns from the undelivered order screen. If orders are still
            // pending, the user is told and the screen closes; otherwise the end-of-day upload is
            // confirmed.
            boolean undeliveredPending = new UndeliveredChecker(this).isPending(0);
            if (undeliveredPending) {
                new AlertDialog.Builder(XnappSync.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_UndeliveredOrderReasonUpdate))
                        .setNeutralButton(getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                XnappSync.this.finish();
                            }
                        })
                        .show();
            } else {
                ErrorLogger.logEvent("XnappSync - SYNCTYPE_ENDOFDAY_UPLOAD (REQUEST_CODE_UNDELIVERY_REASON_UPDATE) ", getClass().getSimpleName(), 2, "NAV");
                confirmSync(1, false);
            } // if - else

        } else if ((requestCode == 1) && (resCode == RESULT_OK)) {
            try {
                // Request code 1 returns from configuration. Settings are reloaded, then the
                // language preference picks the English or Thai locale.
                AppUtils.refreshSettings(this);
                SharedPreferences appconfig = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
                String xLanguage = appconfig.getAll().get("LANGUAGE").toString();
                // An empty language, or one equal to the English label, switches to English; the
                // Thai label switches to Thai.
                if ((xLanguage == null || xLanguage.length() == 0 || xLanguage.equals(getString(R.string.LblText_English)))) {
                    Locale locale = new Locale("en", "EN");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                } // if
                else if (xLanguage.equals(getString(R.string.LblText_Thai))) {
                    Locale locale = new Locale("th", "TH");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                } // else if
                // The title and menu are rebuilt so they use the newly applied locale.
                toolbar.setTitle(getString(R.string.MenuBtnText_Sync));
                loadMenu();
            } catch (Exception ex) {
                ErrorLogger.logError("REQUEST_CODE_CONFIG", ex, this.getClass().getSimpleName());
            }
        } // if
    }// onActivityResult

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Permission results come back through onRequestPermissionsResult with request code 1.
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};
            PermissionUtils.checkPermissions(this, permissions, 1);
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate - Permission check", ex, getClass().getSimpleName());
        }
        try {
            // When shouldExit reports true the activity closes before any layout is set.
            if (AppUtils.shouldExit(this)) {
                finish();
                return;
            }
            setContentView(R.layout.xnappsync);

            presalesApp = (XnappPreSalesMain) getApplicationContext();

            setupBaseLayout(true, true, true, false, false, new int[]{103}, null, getString(R.string.MenuBtnText_Sync));

            // Item 134 is hidden when configuration is hidden in the settings.
            if (AppSettings.isConfigHidden() == 1) {
                toolbar.getMenu().findItem(134).setVisible(false);
            } // if

            showVersionInfo();

            ErrorLogger.logEvent("XnappSync - onCreate", this.getClass().getSimpleName(), 2, "NAV");
            // Created before setupListView, because the adapter keeps this list.
            menuItems = new ArrayList<>();

            setupListView();
            // Marks the session as logged in. The exit paths clear this flag again.
            presalesApp.loggedIn = true;

            // Find the calling class
            callingClass = getIntent().getExtras().getString("CallingClass");
            // InventoryMenu opens straight into a load sheet download prompt. The prompt-less
            // end-of-day key starts the upload at once.
            if ((callingClass != null && callingClass.equals("InventoryMenu"))) {
                startSyncWithConfirm(6);
            } else if (callingClass != null && (callingClass.equals(eodUploadWithoutPromptKey)))
                confirmSync(1, true);

            // In multi-location mode the folder is created if missing. A saved location list opens
            // LocationList immediately with request code 2.
            if (AppConfig.multiLocationMode == 1) {
                String jsonPath = AppConstants.rootDir + "/MultiLocation/";
                File folder = new File(jsonPath);
                if (!folder.exists()) {
                    folder.mkdir();
                } // if
                multiLocationFile = new File(folder, "MultiLocation.json");
                if (multiLocationFile.exists()) {
                    startActivityForResult(new Intent(this, LocationList.class), 2);
                } // if
            } // if

            loadMenu();
        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.logEvent(this, "XnappSync - onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a saved location list reopens LocationList and marks that it came from here.
        // Otherwise the exit dialog decides.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if ((AppConfig.multiLocationMode == 1) && multiLocationFile.exists()) {
                Intent i = new Intent(this, LocationList.class);
                i.putExtra("IsfromXnappSync", true);
                startActivityForResult(i, 2);
            } // if
            else {
                showExitDialog();
            } // if

        } // if - KEYCODE_BACK
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && requestCode == 1) {

                for (int i = 0; i < grantResults.length; i++) {
                    // Any denied permission closes the screen with RESULT_FIRST_USER.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                }

            }
        } catch (Exception e) {
            ErrorLogger.logError("onRequestPermissionsResult", e, AppConstants.logTag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume so configuration changes made elsewhere apply to the next sync.
        webClient = new LogSender(this, AppConfig.authUser, AppConfig.authPassword, AppConfig.webServiceUrl);
        // Fills the toolbar's one-click submenu with the state-dependent options.
        prepareOptionsMenu(actionToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu());
    }

    /**
     * Mirror of lockReentrantLocks. The data lock is released when this thread holds it, as the
     * unconfirmed orders count may change during the sync (e.g. with a new database); each other
     * condition must stay identical to the one used when locking. syncDisabled is not cleared
     * here; the result dialogs do that.
     */
    public final void unlockReentrantLocks() {
        try {
            // The cache, sync and network locks are released when their settings are on. These are
            // ReentrantLocks, and unlock throws IllegalMonitorStateException if the calling thread
            // does not hold them. The catch then skips the remaining unlocks, so locking and
            // unlocking must happen on the same thread.
            ErrorLogger.logInfo("Enabled - " + AppUtils.syncTypeName(syncType), this.getClass().getSimpleName());

            //Unlock the data lock if this thread took it
            if (presalesApp.dataLock != null && presalesApp.dataLock.isHeldByCurrentThread()) {
                // The data lock is released only when this thread holds it, whatever the
                // unconfirmed order count is now.
                presalesApp.dataLock.unlock();
            } // if

            //Unlock the cache lock if applicable
            if (AppSettings.isCacheLockEnabled() > 0) {
                if (presalesApp.cacheLock != null)
                    presalesApp.cacheLock.unlock();
            } // if

            //Unlock the sync lock if applicable
            if (AppSettings.isSyncLockEnabled() > 0) {
                if (presalesApp.syncLock != null)
                    presalesApp.syncLock.unlock();
            } // if

            //Unlock the network lock if applicable
            if (AppSettings.isNetworkLockEnabled() > 0) {
                if (presalesApp.networkLock != null)
                    presalesApp.networkLock.unlock();
            } // if

        } catch (Exception ex) {
            ErrorLogger.logError("unLockReentrant", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Polls the server for the job's status until it finishes, fails or runs out of time. It
     * returns 1 on success and then sets dbPath or loadSheetUrl. It returns 5 when there is no key
     * or an exception occurs, 30 on timeout, or another server status code. Downloads (type 3)
     * allow pauses up to 180 seconds and 900 seconds in total. Other types allow 60 and 300.
     */
    public final int waitForTransactionKeyStatus(int uploadType) {
        String checkingResponse = "";
        try {
            // Without a key for the type there is nothing to poll.
            if (uploadType == 6) {
                if ((AppConfig.loadsheetTransactionKey == null) || AppConfig.loadsheetTransactionKey.equals("")) {
                    return 5;
                } // if
            } else if (AppConfig.transactionKey.equals("")) {
                return 5;
            } // if - else

            int maxInterval, maxWaitTime;
            if (uploadType == 3) {
                maxInterval = 180;
                maxWaitTime = 900;
            } else {
                maxInterval = 60;
                maxWaitTime = 300;
            } // if - else

            // Back-dated by six seconds so the first check runs immediately: 6 is already greater
            // than the starting pause of 5.
            long startTime = System.currentTimeMillis() - 6000L;
            ErrorLogger.logInfo("waitForTransactionKeyStatus with maxInterval " + maxInterval +
                    " MaxWaitTime " + maxWaitTime, this.getClass().getName());
            int nRetry = 0;
            // Seconds to wait before the next check. It grows, resets or follows the server's
            // remaining time after each check.
            int extraPause = 5;
            long totalTimeWaited = 0L;
            while (true) {
                long nCurTime = System.currentTimeMillis();
                // Whole seconds since the last check. Pauses are compared in seconds.
                long deltaTime = (nCurTime - startTime) / 1000L;
                long newTotalTimeWaited;
                if (deltaTime > extraPause) {
                    newTotalTimeWaited = totalTimeWaited + deltaTime;
                    int retry = nRetry + 1;

                    // Only the status texts differ by type; the checks below pick the server call.
                    if (uploadType != 1 && uploadType != 2 && uploadType != 8) {
                        if (uploadType == 6) {
                            statusText = getString(R.string.msg_server_retry) + retry;
                        } else {
                            statusText = getString(R.string.MSG_SERVERRETRY) + retry;
                        }
                    } else {
                        statusText = getString(R.string.Msg_Sync_WaitingforUpload) + retry;
                    } // if - else
                    mainHandler.sendEmptyMessage(23);

                    // Load sheets poll their own status call, and type 8 uses the midday status
                    // call.
                    if (uploadType == 6) {
                        checkingResponse = webClient.getLoadSheetStatus(AppConfig.loadsheetTransactionKey,
                                AppConfig.sqlConnection, AppConfig.deviceInfo, uploadType);
                    } else if (uploadType == 8) {
                        checkingResponse = webClient.getMidDayStatus(AppConfig.transactionKey);
                    } else if (uploadType != 3 && uploadType != 9) {
                        // Upload types read a JSON status. On status 1, db_days and log_days are
                        // kept for processSync's log upload. The status code becomes the response.
                        checkingResponse = webClient.getTransactionStatus(AppConfig.transactionKey,
                                AppConfig.sqlConnection, AppConfig.deviceInfo, uploadType);
                        // jsonObject parsing for fetching reply
                        try {
                            JSONObject jsonObj = new JSONObject(checkingResponse);
                            int statusCode = jsonObj.optInt("status");
                            if (statusCode == 1) {
                                presalesApp.warningCount = Integer.valueOf(jsonObj.optString("db_days"));
                                presalesApp.maxRetries = Integer.valueOf(jsonObj.optString("log_days"));
                            }
                            checkingResponse = String.valueOf(statusCode);
                        } catch (Exception e) {
                            ErrorLogger.logError("waitForTransactionKeyStatus - jsonObject- Case default. ", e,
                                    this.getClass().getSimpleName());
                        }
                    } else if (AppSettings.isPromotionQuotaEnabled() == 1) {
                        // Downloads with promotion quota use the location status. On status 1 both
                        // sync times are saved and data_path becomes the response.
                        String locationStatus = webClient.getLocationStatus(AppConfig.transactionKey);
                        // jsonObject parsing for fetching reply
                        try {
                            JSONObject jsonObj = new JSONObject(locationStatus);
                            int statusCode = jsonObj.optInt("status");
                            if (statusCode == 1) {
                                AppUtils.saveStringSetting("LAST_SYNC_TIME", jsonObj.optString("last_sync_time"), this);
                                AppUtils.saveStringSetting("LAST_PROMOTIONQUOTA_SYNC_TIME", jsonObj.optString("last_sync_time"), this);
                                checkingResponse = jsonObj.optString("data_path");
                            } else {
                                checkingResponse = String.valueOf(statusCode);
                            } // if - else
                        } catch (Exception e) {
                            ErrorLogger.logError("waitForTransactionKeyStatus - jsonObject", e,
                                    this.getClass().getSimpleName());
                            checkingResponse = locationStatus;
                        }
                    } else {
                        // Other downloads read the transaction status. On status 1 they keep the
                        // log counters, and data_path becomes the response. Otherwise the status
                        // code is used, or the raw text when the JSON cannot be parsed.
                        String transactionStatus = webClient.getTransactionStatus(AppConfig.transactionKey,
                                AppConfig.sqlConnection, AppConfig.deviceInfo, uploadType);
                        // jsonObject parsing for fetching reply
                        try {
                            JSONObject jsonObj = new JSONObject(transactionStatus);
                            int statusCode = jsonObj.optInt("status");
                            if (statusCode == 1) {
                                presalesApp.warningCount = Integer.valueOf(jsonObj.optString("db_days"));
                                presalesApp.maxRetries = Integer.valueOf(jsonObj.optString("log_days"));
                                checkingResponse = jsonObj.optString("data_path");
                            } else {
                                checkingResponse = String.valueOf(statusCode);
                            } // if - else
                        } catch (Exception e) {
                            ErrorLogger.logError("waitForTransactionKeyStatus - jsonObject- Case 3 and 9. ", e,
                                    this.getClass().getSimpleName());
                            checkingResponse = transactionStatus;
                        }
                    } // if - else

                    int remainingTime;
                    // "0" means still working, and polling continues with no remaining time known.
                    if (!checkingResponse.equals("0")) {
                        // A "P0" prefix carries the server's remaining time; for example "P012"
                        // becomes 12, used as seconds.
                        if (!checkingResponse.startsWith("P0")) {
                            if (uploadType != 3 && uploadType != 9) {
                                // For a load sheet a response containing "http" is the file URL
                                // and counts as success.
                                if (uploadType == 6 && checkingResponse.contains("http")) {
                                    loadSheetUrl = checkingResponse;
                                    return 1;
                                }
                                if (checkingResponse.equals("1")) {
                                    return 1;
                                }
                                // Upload statuses with error text end polling: load sheets return
                                // 30 at once, and other types leave the loop for the final code
                                // check.
                                if (!(errorMessage = AppUtils.statusErrorText(checkingResponse)).equals("")) {
                                    if (uploadType == 6) {
                                        return 30;
                                    }
                                    break;
                                } // if
                            } else if (!checkingResponse.trim().equals("")) {
                                // A download response containing '/' is the dbPath, in
                                // "url:length" form, and counts as success.
                                if (checkingResponse.contains("/")) {
                                    dbPath = checkingResponse;
                                    return 1;
                                }
                                if (!(errorMessage = AppUtils.statusErrorText(checkingResponse)).equals("")) {
                                    try {
                                        // Download error statuses are returned as numbers; text
                                        // that is not a number returns 5.
                                        return Integer.parseInt(checkingResponse);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return 5;
                                    }
                                } // if
                            } // if - else
                            // Any other response keeps polling with no remaining time known.
                            remainingTime = -1;
                        } else {
                            // The server sent the remaining time
                            String mins = checkingResponse.replace("P0", "");
                            if (mins != null && !mins.equals("")) {
                                try {
                                    remainingTime = Integer.parseInt(mins);
                                } catch (Exception e) {
                                    remainingTime = -1;
                                }
                            } else {
                                remainingTime = -1;
                            } // if - else
                        } // if - else
                    } else {
                        remainingTime = -1;
                    } // if - else

                    // Determine the interval time
                    Thread.sleep(2000L);

                    // A server remaining time sets the next pause, capped at the maximum interval;
                    // for example 200 during a download becomes 180.
                    if ((remainingTime != -1) && (remainingTime != 0)) {
                        if (remainingTime > maxInterval) {
                            extraPause = maxInterval;
                        } else {
                            extraPause = remainingTime;
                        } // if - else
                    } else if (extraPause >= maxInterval) {
                        // Without a remaining time the pause grows by 10 from 5 and drops back to
                        // 5 once it reaches the cap. For uploads that gives 15, 25, 35, 45, 55,
                        // 65, then 5.
                        extraPause = 5;
                    } else {
                        extraPause += 10;
                    } // if - else
                    // startTime is taken before the two-second sleep, so the sleep counts towards
                    // the next pause.
                    nRetry = retry;
                    startTime = nCurTime;
                } else {
                    // Show the countdown till the next status check
                    long remainingWait = extraPause - deltaTime;
                    // Between checks only the countdown text is refreshed, from the seconds left
                    // until the pause ends.
                    if (remainingWait < 0L) {
                        remainingWait = 0L;
                    }
                    // Minutes and seconds of the countdown as two digits; for example 75 seconds
                    // gives "01:15".
                    remainingMinutes = String.format("%02d", remainingWait / 60L);
                    remainingSeconds = String.format("%02d", remainingWait % 60L);
                    if (uploadType != 1 && uploadType != 2) {
                        if (uploadType != 3 && uploadType != 9) {
                            statusText = getString(R.string.MSG_RETRYUPLOADSTATUSFROMSERVER) + remainingMinutes + ":" + remainingSeconds;
                        } else {
                            statusText = getString(R.string.LblText_RetrDownloadStatusFromServer) + remainingMinutes + ":" + remainingSeconds;
                        }
                    } else {
                        statusText = getString(R.string.Msg_Sync_RetryingforUpload) + remainingMinutes + ":" + remainingSeconds;
                        mainHandler.sendEmptyMessage(23);
                    } // if - else
                    mainHandler.sendEmptyMessage(23);
                    newTotalTimeWaited = totalTimeWaited;
                } // if - else

                // check for the wait time with the received remaining time
                if (newTotalTimeWaited > maxWaitTime) {
                    // The total counts only the seconds between checks. For an upload with no
                    // server estimate the total passes 300 after about 11 checks, and code 30 is
                    // returned.
                    ErrorLogger.logInfo("waitForTransactionKeyStatus Max wait time " + newTotalTimeWaited, this.getClass().getName());
                    errorMessage = AppUtils.errorMessage(30);
                    return 30;
                } // if
                // The total is carried over only after the cap check, so it grows only when a
                // check ran.
                totalTimeWaited = newTotalTimeWaited;
            } // while
        } catch (Exception e) {
            ErrorLogger.logError("waitForTransactionKeyStatus", e, this.getClass().getSimpleName());
            e.printStackTrace();
            // Any exception during polling returns 5, the generic failure processSync reports.
            return 5;
        }
        try {
            // After the loop the last response should be a status number. Codes 26, 27 and 31
            // become 30, which processSync handles as a timeout and keeps the job.
            int statusCode = Integer.parseInt(checkingResponse);
            if (statusCode != 26 && statusCode != 27 && statusCode != 31) {
                return statusCode;
            }
            return 30;
        } catch (Exception e) {
        }
        // A last response that is not a number returns 5.
        return 5;
    }
}
