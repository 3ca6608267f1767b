/*
 * Runs a checklist of device checks and shows each one as a list row whose status is -1 for
 * untested, 0 for failed and 1 for passed. A press of the button in start mode calls autoCheck,
 * which walks the rows in list order and runs the untested ones. Checks that need another screen,
 * a permission dialog or a background thread end the walk. Their results come back through
 * onActivityResult or ServerConnectionResultTask, which update the row and call autoCheck again.
 * Once no row is untested, the button text switches to the done string, and the next press shows a
 * pass or fail toast and runs DeviceCheckTask.
 */
package com.evdenor.xnapppresales.xnappdevicecheck;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapters.DebouncedDialogClickListener;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulth.R;

import webservice.SoapService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import soap.SoapProperty;

import devicecheck.DeviceCheckTask;
import devicecheck.GpsCaptureTask;
import devicecheck.MenuAdapter;
import devicecheck.MenuItem;

public class DeviceCompatibilityActivity extends XnappBaseActivity {
    /**
     * Rows in the fixed order built by populateMenuList. onActivityResult addresses rows by
     * position (2 GPS, 3 Wi-Fi, 4 mobile data, 6 barcode, 7 map), so reordering the list breaks
     * those updates.
     */
    public ArrayList<MenuItem> menuItems = new ArrayList<>();
    public ListView listView;
    public MenuAdapter menuAdapter;

    /**
     * Its text is also the screen's mode flag: the start string means autoCheck is still driving
     * the checks, and the done string means a press reports the final verdict.
     */
    public Button doneButton;

    /**
     * Static handler through which ServerConnectionTask hands the server result back from its
     * worker thread. It is built with the no-argument constructor at class load, so it posts to
     * the looper of the thread that loaded this class.
     */
    public static Handler uiHandler = new Handler();
    public DeviceCheckTask deviceCheckTask;
    /**
     * Reassigned by isWifiConnected and isMobileDataConnected on every call; no other method reads
     * these four fields.
     */
    public WifiManager wifiManager;
    public ConnectivityManager connectivityManager;
    public NetworkInfo networkInfo;
    public TelephonyManager telephonyManager;
    /**
     * Codes passed only to permission requests. They are separate from the activity request codes
     * 1, 2, 3, 4 and 6 that onActivityResult handles.
     */
    public int locationPermissionRequestCode = 1;
    public int cameraPermissionRequestCode = 0;
    /**
     * Reply of the last ValidateDeviceTime call. validateDeviceTime writes it on the worker thread
     * and ServerConnectionResultTask reads it on the handler thread, where any reply other than
     * "1" or "99" fails the check.
     */
    public String serverTime = "";
    /**
     * Shown by loadServerConnection. It is dismissed there when no network is connected, and
     * otherwise by ServerConnectionResultTask.
     */
    public ProgressDialog progressDialog;

    /**
     * Tests the any-camera system feature, so a device with only a front camera still counts as
     * having a camera.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.any");
    }

    /**
     * Requests the permissions that are not granted yet.
     * Returns true only when all of them are already granted.
     */
    public static boolean checkPermissions(Activity m_Activity, String[] permissions, int requestCode) {

        try {
            // Before API 23, permissions are granted at install time, so the loop is skipped and
            // true is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> ListPermissionsNeeded = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    if (m_Activity.checkCallingOrSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        ListPermissionsNeeded.add(permissions[i]);
                    }
                }

                if (!ListPermissionsNeeded.isEmpty()) {
                    // Only the missing permissions are requested. The request is asynchronous, so
                    // false tells the caller to leave its row untouched for now.
                    ActivityCompat.requestPermissions(m_Activity, ListPermissionsNeeded.toArray(new String[ListPermissionsNeeded.size()]), requestCode);
                    return false;
                }
            }
        } catch (Exception e) {
            ErrorLogger.error("checkForConnectionStatus", e, DeviceCompatibilityActivity.class.getSimpleName());
            // An exception also reports false, so callers treat it like an ungranted permission.
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ErrorLogger.info("onCreate ", this.getClass().getSimpleName(), 1, "NAV");
            setContentView(R.layout.activity_main);
            setupHeader(false, false, true, false, false, null, null, getResources().getString(R.string.MenuBtnText_Device_Compatibility));

            // The rows must exist before the adapter is built, because the adapter holds this same
            // list and later updates rely on notifyDataSetChanged.
            populateMenuList();
            listView = (ListView) findViewById(R.id.lv_MainMenu);
            doneButton = (Button) findViewById(R.id.btnDone);
            // Starting in start mode makes the first press run autoCheck rather than report a
            // verdict.
            doneButton.setText(getString(R.string.Msg_start));
            menuAdapter = new MenuAdapter(this, menuItems);
            listView.setAdapter(menuAdapter);

            String[] arrPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Asks up front for location, camera and storage under code 0 without waiting for the
            // answer. Each check later asks again for what it needs.
            checkPermissions(this, arrPermissions, 0);

        } catch (Exception e) {
            ErrorLogger.error("onCreate", e, this.getClass().getSimpleName());
        }

        doneButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In done mode, only each row's passed flag counts, not its status. A Wi-Fi row
                // with status 0 still counts when mobile data connected, because the two
                // connectivity rows flag each other passed.
                if (doneButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.Msg_done))) {
                    boolean bFlgAllPassed = true;

                    for (MenuItem menuItem : menuItems) {

                        if (!menuItem.isPassed()) {
                            bFlgAllPassed = false;
                        }
                    }

                    if (bFlgAllPassed) {
                        // Any row left unpassed, such as a barcode the user rejected, selects the
                        // oops layout instead.
                        showToast(R.layout.congrats_dialog);
                    } else {
                        showToast(R.layout.oops_dialog);
                    }
                    // Runs after the verdict toast with the same row list. Every press in done
                    // mode starts a new task, because the text stays in done mode.
                    deviceCheckTask = new DeviceCheckTask(DeviceCompatibilityActivity.this, menuItems);
                    deviceCheckTask.execute();
                    ErrorLogger.info("btnDone-onclick ", getClass().getSimpleName(), 1, "NAV");
                } else {
                    ErrorLogger.info("btnDone-onclick-autoCheck ", getClass().getSimpleName(), 1, "NAV");
                    // In start mode a press only resumes autoCheck, which skips rows already at
                    // status 0 or 1.
                    autoCheck();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final MenuItem menuItem = menuItems.get(position);
                // Dispatches on the icon resource, whereas autoCheck dispatches on the id. A tap
                // reruns the check even when the row already has a result.
                switch (menuItem.getIconRes()) {
                    case R.drawable.gps:
                        ErrorLogger.info("gps ", getClass().getSimpleName(), 1, "NAV");
                        startGpsCapturing(menuItem);
                        break;
                    case R.drawable.wifi:
                        ErrorLogger.info("wifi ", getClass().getSimpleName(), 1, "NAV");
                        loadWifi(menuItem);
                        break;
                    case R.drawable.mobile_data:
                        ErrorLogger.info("mobile_data ", getClass().getSimpleName(), 1, "NAV");
                        loadMobileData(menuItem);
                        break;
                    case R.drawable.server_connection:
                        ErrorLogger.info("server_connection ", getClass().getSimpleName(), 1, "NAV");
                        loadServerConnection(menuItem);
                        break;
                    case R.drawable.map:
                        ErrorLogger.info("map ", getClass().getSimpleName(), 1, "NAV");
                        loadMap(menuItem);
                        break;
                    case R.drawable.ic_barcode:
                        ErrorLogger.info("ic_barcode ", getClass().getSimpleName(), 1, "NAV");
                        loadBarCode();
                        break;
                    case R.drawable.ic_android_os:
                        ErrorLogger.info("Android OD ", getClass().getSimpleName(), 1, "NAV");
                        DeviceCheckTask deviceCheckTask = new DeviceCheckTask(DeviceCompatibilityActivity.this, menuItems);
                        // A fresh task is created only to run the version check against this row.
                        deviceCheckTask.checkAndroidVersion(Build.VERSION.SDK_INT, menuItem);
                        break;
                    case R.drawable.flash:
                        ErrorLogger.info("falsh ", getClass().getSimpleName(), 1, "NAV");
                        checkFlashMemory(menuItem);
                        break;
                    case R.drawable.ram:
                        ErrorLogger.info("ram ", getClass().getSimpleName(), 1, "NAV");
                        checkRamSize(menuItem);
                        break;

                }
                // Refreshes after every tap, since several check methods change row fields without
                // refreshing the list themselves.
                menuAdapter.notifyDataSetChanged();
            }
        });


    }

    public final void populateMenuList() {
        // Clearing first keeps a repeated call from duplicating the nine rows.
        menuItems.clear();

        // List order (RAM, flash, GPS, Wi-Fi, mobile data, server, barcode, map, version) is the
        // order autoCheck tries the checks. Ids are what autoCheck dispatches on, and they differ
        // from positions; for example, RAM sits at position 0 with id 7.
        MenuItem ramMenuItem = new MenuItem();
        ramMenuItem.setTitle(getResources().getString(R.string.LblText_Ram));
        ramMenuItem.setIconRes(R.drawable.ram);
        ramMenuItem.setMessage(getString(R.string.Msg_MapRam));
        // Status -1 marks the row untested, which is the only state in which autoCheck will run
        // its check.
        ramMenuItem.setStatus(-1);
        ramMenuItem.setPassed(false);
        ramMenuItem.setId(7);
        menuItems.add(ramMenuItem);

        MenuItem flashMenuItem = new MenuItem();
        flashMenuItem.setTitle(getResources().getString(R.string.LblText_FlashMemory));
        flashMenuItem.setIconRes(R.drawable.flash);
        flashMenuItem.setMessage(getString(R.string.Msg_MapMemory));
        flashMenuItem.setStatus(-1);
        flashMenuItem.setPassed(false);
        flashMenuItem.setId(8);
        menuItems.add(flashMenuItem);

        MenuItem gpsMenuItem = new MenuItem();
        gpsMenuItem.setTitle(getResources().getString(R.string.LblText_GPS));
        gpsMenuItem.setIconRes(R.drawable.gps);
        gpsMenuItem.setMessage(getString(R.string.Msg_Gps_NotTested));
        gpsMenuItem.setStatus(-1);
        gpsMenuItem.setPassed(false);
        gpsMenuItem.setId(1);
        menuItems.add(gpsMenuItem);

        MenuItem wifiMenuItem = new MenuItem();
        wifiMenuItem.setTitle(getResources().getString(R.string.LblText_WIFI));
        wifiMenuItem.setIconRes(R.drawable.wifi);
        wifiMenuItem.setMessage(getString(R.string.Msg_wifi_NotTested));
        wifiMenuItem.setStatus(-1);
        wifiMenuItem.setPassed(false);
        wifiMenuItem.setId(2);
        menuItems.add(wifiMenuItem);

        MenuItem mobileDataMenuItem = new MenuItem();
        mobileDataMenuItem.setTitle(getResources().getString(R.string.LblText_MobileData));
        mobileDataMenuItem.setIconRes(R.drawable.mobile_data);
        mobileDataMenuItem.setMessage(getString(R.string.Msg_mobile_NotTested));
        mobileDataMenuItem.setStatus(-1);
        mobileDataMenuItem.setPassed(false);
        mobileDataMenuItem.setId(3);
        menuItems.add(mobileDataMenuItem);

        MenuItem serverConnectionMenuItem = new MenuItem();
        serverConnectionMenuItem.setTitle(getResources().getString(R.string.LblText_Server_Connection));
        serverConnectionMenuItem.setIconRes(R.drawable.server_connection);
        serverConnectionMenuItem.setMessage(getString(R.string.Msg_server_NotTested));
        serverConnectionMenuItem.setStatus(-1);
        serverConnectionMenuItem.setPassed(false);
        serverConnectionMenuItem.setId(4);
        menuItems.add(serverConnectionMenuItem);

        MenuItem barcodeMenuItem = new MenuItem();
        barcodeMenuItem.setTitle(getResources().getString(R.string.barCodeModuleName).toUpperCase());
        barcodeMenuItem.setIconRes(R.drawable.ic_barcode);
        barcodeMenuItem.setMessage(getString(R.string.Msg_barcode_NotTested));
        barcodeMenuItem.setStatus(-1);
        barcodeMenuItem.setPassed(false);
        barcodeMenuItem.setId(5);
        menuItems.add(barcodeMenuItem);

        MenuItem mapMenuItem = new MenuItem();
        mapMenuItem.setTitle(getResources().getString(R.string.LblText_Maps));
        mapMenuItem.setIconRes(R.drawable.map);
        mapMenuItem.setMessage(getString(R.string.Msg_map_NotTested));
        mapMenuItem.setStatus(-1);
        mapMenuItem.setPassed(false);
        mapMenuItem.setId(6);
        menuItems.add(mapMenuItem);

        MenuItem androidVersionMenuItem = new MenuItem();
        androidVersionMenuItem.setTitle(getResources().getString(R.string.LblText_Android_version));
        androidVersionMenuItem.setIconRes(R.drawable.ic_android_os);
        androidVersionMenuItem.setMessage(getString(R.string.Msg_AndroidosVersion));
        androidVersionMenuItem.setStatus(-1);
        androidVersionMenuItem.setPassed(false);
        androidVersionMenuItem.setId(9);
        menuItems.add(androidVersionMenuItem);

        ErrorLogger.info("addMenuList ", this.getClass().getSimpleName(), 1, "NAV");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ErrorLogger.info("onActivityResult ", this.getClass().getSimpleName(), 1, "NAV");


        // Request codes 1 (location settings), 2 (Wi-Fi settings), 3 (wireless settings), 4
        // (scanner) and 6 (map screen) come from this class. Each branch updates its row by
        // position and calls autoCheck to resume the checklist.
        switch (requestCode) {

            case 4:
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    // The scanned text goes into the title and the user judges whether it matches.
                    // The dialog is not cancelable, so one of the two answers always replaces row
                    // 6.
                    new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.titlt_capturebarcode) + result)
                            .setMessage(getString(R.string.titltBarcodeCorrect))
                            .setPositiveButton(getResources().getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The replacement row gets no setId call, unlike the row built
                                    // in populateMenuList. autoCheck still skips it because its
                                    // status is no longer -1, and taps route it by icon.
                                    MenuItem menuItem = new MenuItem();
                                    menuItem.setTitle(getString(R.string.barCodeModuleName));
                                    menuItem.setIconRes(R.drawable.ic_barcode);
                                    menuItem.setMessage(getResources().getString(R.string.LblText_Barcode_is_correct));
                                    menuItem.setStatus(1);
                                    menuItem.setPassed(true);
                                    menuItems.set(6, menuItem);
                                    autoCheck();
                                    menuAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(getResources().getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MenuItem menuItem = new MenuItem();
                            menuItem.setTitle(getString(R.string.barCodeModuleName));
                            menuItem.setIconRes(R.drawable.ic_barcode);
                            menuItem.setMessage(getString(R.string.barCodeIncorrect));
                            menuItem.setStatus(0);
                            menuItem.setPassed(false);
                            menuItems.set(6, menuItem);
                            autoCheck();
                            menuAdapter.notifyDataSetChanged();
                        }
                    }).show();
                    ErrorLogger.info("onActivityResult - REQUESTCODE_BARCODE", this.getClass().getSimpleName(), 1, "NAV");

                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled scan fails the row, so the next autoCheck walk moves past it
                    // instead of relaunching the scanner. Result codes other than OK and CANCELED
                    // leave the row untouched.
                    MenuItem menuItem = new MenuItem();
                    menuItem.setTitle(getString(R.string.barCodeModuleName));
                    menuItem.setIconRes(R.drawable.ic_barcode);
                    menuItem.setMessage(getString(R.string.barCodeTimedOut));
                    menuItem.setStatus(0);
                    menuItem.setPassed(false);
                    menuItems.set(6, menuItem);

                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    Toast.makeText(this, getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT).show();
                    ErrorLogger.info("onActivityResult -BARCODE-RESULT_CANCELED", this.getClass().getSimpleName(), 1, "NAV");
                }
                break;
            case 6:
                // The map screen reports through the MAP_LOADED extra; a missing extra counts as
                // not loaded.
                boolean bMapLoaded = data.getBooleanExtra("MAP_LOADED", false);
                // The map row is changed in place, so the later set call stores the same object
                // back.
                MenuItem menuItem = menuItems.get(7);
                ErrorLogger.info("onActivityResult-cREQUEST_MAP", this.getClass().getSimpleName(), 1, "NAV");
                if (bMapLoaded) {
                    menuItem.setMessage(getString(R.string.Msg_MapWorking));
                    menuItem.setStatus(1);
                    menuItem.setPassed(true);
                    ErrorLogger.info("onActivityResult-bMapLoaded - true", this.getClass().getSimpleName(), 1, "NAV");
                } else {
                    menuItem.setMessage(getString(R.string.Msg_MapNotWorking));
                    menuItem.setStatus(0);
                    menuItem.setPassed(false);
                    ErrorLogger.info("onActivityResult-bMapLoaded - false", this.getClass().getSimpleName(), 1, "NAV");
                }
                menuItems.set(7, menuItem);

                autoCheck();
                menuAdapter.notifyDataSetChanged();
                break;
            case 2:
                ErrorLogger.info("onActivityResult-REQUESTCODE_WIFI", this.getClass().getSimpleName(), 1, "NAV");
                // A connected Wi-Fi also flags the mobile row passed but leaves its status alone,
                // so either connection satisfies both rows in the done verdict.
                if (isWifiConnected() == true) {
                    menuItems.get(3).setStatus(1);
                    menuItems.get(3).setPassed(true);
                    menuItems.get(4).setPassed(true);
                    menuItems.get(3).setMessage(getString(R.string.Msg_WifiConnected));
                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    ErrorLogger.info("onActivityResult-REQUESTCODE_WIFI-checkWifiAvailability-true", this.getClass().getSimpleName(), 1, "NAV");
                } else {
                    // Status 0 records a failed Wi-Fi test, yet the row still passes when mobile
                    // data has passed. For example, with mobile passed and Wi-Fi off, the Wi-Fi
                    // row ends with status 0 and passed true.
                    menuItems.get(3).setStatus(0);
                    if (menuItems.get(4).isPassed() == true) {
                        menuItems.get(3).setPassed(true);
                    }
                    menuItems.get(3).setMessage(getString(R.string.Msg_WifiNotConnected));
                    Toast.makeText(DeviceCompatibilityActivity.this, getResources().getString(R.string.Msg_WifiNotConnected), Toast.LENGTH_SHORT).show();
                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    ErrorLogger.info("onActivityResult-REQUESTCODE_WIFI-checkWifiAvailability-false", this.getClass().getSimpleName(), 1, "NAV");
                }
                break;
            case 3:
                ErrorLogger.info("onActivityResult-REQUESTCODE_MOBILEDATA", this.getClass().getSimpleName(), 1, "NAV");
                // Mirror of the Wi-Fi branch, with rows 3 and 4 swapped.
                if (isMobileDataConnected() == true) {
                    menuItems.get(3).setPassed(true);
                    menuItems.get(4).setPassed(true);
                    menuItems.get(4).setStatus(1);
                    menuItems.get(4).setMessage(getString(R.string.Msg_MobileDataConnected));
                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    ErrorLogger.info("onActivityResult-checkMobileDataAvailability - true", this.getClass().getSimpleName(), 1, "NAV");
                } else {
                    menuItems.get(4).setStatus(0);
                    if (menuItems.get(3).isPassed() == true) {
                        menuItems.get(4).setPassed(true);
                    }
                    menuItems.get(4).setMessage(getString(R.string.Msg_MobileDataNotConnected));
                    Toast.makeText(DeviceCompatibilityActivity.this, getResources().getString(R.string.Msg_MobileDataNotConnected), Toast.LENGTH_SHORT).show();
                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    ErrorLogger.info("onActivityResult-checkMobileDataAvailability - false", this.getClass().getSimpleName(), 1, "NAV");
                }
                break;
            case 1:
                // On any other result, the GPS provider is read again, so switching location on in
                // settings still passes row 2.
                if (resultCode == RESULT_OK) {
                    MenuItem gpsMenuItem = new MenuItem();
                    gpsMenuItem.setMessage(getString(R.string.Msg_GpsConnected));
                    gpsMenuItem.setTitle(getResources().getString(R.string.LblText_GPS));
                    gpsMenuItem.setIconRes(R.drawable.gps);
                    gpsMenuItem.setStatus(1);
                    gpsMenuItem.setPassed(true);
                    menuItems.set(2, gpsMenuItem);
                    autoCheck();
                    menuAdapter.notifyDataSetChanged();
                    ErrorLogger.info("onActivityResult-GPSREQUESTCODED", this.getClass().getSimpleName(), 1, "NAV");
                } else {
                    boolean bGpsEnabled = isGpsEnabled();
                    if (bGpsEnabled) {
                        MenuItem gpsMenuItem = new MenuItem();
                        gpsMenuItem.setMessage(getString(R.string.Msg_GpsConnected));
                        gpsMenuItem.setTitle(getResources().getString(R.string.LblText_GPS));
                        gpsMenuItem.setIconRes(R.drawable.gps);
                        gpsMenuItem.setStatus(1);
                        gpsMenuItem.setPassed(true);
                        menuItems.set(2, gpsMenuItem);
                        autoCheck();
                        menuAdapter.notifyDataSetChanged();
                    } else {
                        // The row is left as it was. After startGpsCapturing's prompt it is
                        // already at status 0, so this walk skips it.
                        autoCheck();
                    }
                }
                break;
        }
    }

    public final boolean isWifiConnected() {
        ErrorLogger.info("checkMobileDataAvailability", this.getClass().getSimpleName(), 1, "NAV");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi must be switched on and also be the active, connected network. When mobile data is
        // the active network, this returns false.
        if (wifiManager.isWifiEnabled() == true) {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;

        }
    }

    public final boolean isMobileDataConnected() {
        ErrorLogger.info("checkMobileDataAvailability", this.getClass().getSimpleName(), 1, "NAV");
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // Needs a ready SIM and an active, connected network of mobile type. Only the active
        // network is read, so mobile data reports false while Wi-Fi is active; the rows' mutual
        // passed flags make up for that.
        if (simState == TelephonyManager.SIM_STATE_READY) {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()
                    && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final void autoCheck() {
        ErrorLogger.info("autoCheck", this.getClass().getSimpleName(), 1, "NAV");
        // Does nothing in done mode, so results that arrive after the verdict no longer start
        // further checks.
        if (doneButton.getText().toString().equalsIgnoreCase(getString(R.string.Msg_start))) {
            boolean bFlgAllTestsCompleted = true;
            // Runs the untested checks in order and stops at the first one that did not pass, except the map check
            for (MenuItem menuItem : menuItems) {
                // Tested rows (0 or 1) are skipped, so a failed check is never rerun here; only a
                // tap reruns it.
                if (menuItem.getStatus() != -1) {
                    continue;
                }
                if (menuItem.getId() == 1) {
                    startGpsCapturing(menuItem);
                    // A synchronous check that passes moves on to the next row. A failure, or a
                    // pending result (status still -1 while a settings screen or permission dialog
                    // is up), reaches the break and ends the walk.
                    if (menuItem.getStatus() > 0) {
                        continue;
                    }
                } else if (menuItem.getId() == 2) {
                    loadWifi(menuItem);
                    if (menuItem.getStatus() > 0) {
                        continue;
                    }
                } else if (menuItem.getId() == 3) {
                    loadMobileData(menuItem);
                    if (menuItem.getStatus() > 0) {
                        continue;
                    }
                } else if (menuItem.getId() == 4) {
                    // The server check always ends the walk, because its result comes from a
                    // worker thread and ServerConnectionResultTask calls autoCheck again.
                    loadServerConnection(menuItem);
                } else if (menuItem.getId() == 5) {
                    // The barcode check always ends the walk. The scanner result resumes it
                    // through onActivityResult, but if only the camera permission was requested,
                    // the row stays -1 and the walk stops here.
                    loadBarCode();
                } else if (menuItem.getId() == 6) {
                    // The map result arrives later under code 6, so the walk goes on to the
                    // version row while the map screen is open.
                    loadMap(menuItem);
                    continue;
                } else if (menuItem.getId() == 7) {
                    checkRamSize(menuItem);
                    if (menuItem.getStatus() > 0) {
                        continue;
                    }
                } else if (menuItem.getId() == 8) {
                    checkFlashMemory(menuItem);
                    if (menuItem.getStatus() > 0) {
                        continue;
                    }
                } else if (menuItem.getId() == 9) {
                    DeviceCheckTask deviceCheckTask = new DeviceCheckTask(DeviceCompatibilityActivity.this, menuItems);
                    deviceCheckTask.checkAndroidVersion(Build.VERSION.SDK_INT, menuItem);
                    if (menuItem.getStatus() > 0) {
                        continue;
                    }
                } else {
                    // Rows with an unrecognised id are passed over.
                    continue;
                }
                break;
            }

            // Completion is counted separately because the walk may stop early. For example, if
            // the first press finds Wi-Fi off, the Wi-Fi settings open, every row from Wi-Fi
            // onward stays -1, and the text remains the start string.
            for (MenuItem menuItem : menuItems) {
                if (menuItem.getStatus() == -1)
                    bFlgAllTestsCompleted = false;
            }

            menuAdapter.notifyDataSetChanged();
            if (bFlgAllTestsCompleted == true) {
                doneButton.setText(getString(R.string.Msg_done));
            }
        }
    }

    public final void startGpsCapturing(MenuItem menuItem) {
        try {
            ErrorLogger.info("startGpsCapturing", this.getClass().getSimpleName(), 1, "NAV");
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Without GPS hardware the row fails at once. With hardware but no fine-location
            // permission, the request is made and the row keeps status -1.
            boolean bhasGps = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            if (bhasGps) {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                if (checkPermissions(DeviceCompatibilityActivity.this, permissions, 0)) {
                    boolean bgpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (bgpsEnable) {
                        // The row passes as soon as the provider is enabled. GpsCaptureTask is
                        // started, but nothing it produces feeds this row here.
                        GpsCaptureTask gpsCaptureTask = new GpsCaptureTask(this);
                        gpsCaptureTask.start();
                        menuItem.setMessage(getString(R.string.Msg_GpsConnected));
                        menuItem.setStatus(1);
                        menuItem.setPassed(true);
                    } else {
                        menuItem.setMessage(getString(R.string.Msg_Location_Disabled));
                        menuItem.setStatus(0);
                        menuItem.setPassed(false);
                        // Yes opens location settings under code 1, whose result onActivityResult
                        // applies to row 2. No restates the failure and refreshes the list.
                        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.Msg_Prompt)).setCancelable(false)
                                .setMessage(getString(R.string.Msg_Gpsturnon))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 1);
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                menuItem.setMessage(getString(R.string.Msg_Location_Disabled));
                                menuItem.setStatus(0);
                                menuItem.setPassed(false);
                                menuAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
                ErrorLogger.info("bhasGps - true", this.getClass().getSimpleName(), 1, "NAV");
            } else {
                ErrorLogger.info("gps not supported", this.getClass().getSimpleName(), 1, "NAV");
                menuItem.setMessage(getString(R.string.Msg_Gpsnotsupport));
                menuItem.setStatus(0);
                menuItem.setPassed(false);
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the row keeps whatever was set before the failure.
            Log.e("startGpsCapturing", "" + e);
        }
    }

    /**
     * Same gate as startGpsCapturing without touching any row. A missing permission triggers a
     * request and returns false.
     */
    public final boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean bhasGps = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (bhasGps) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (checkPermissions(DeviceCompatibilityActivity.this, permissions, 0)) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        return false;
    }

    /**
     * Launches the scanner, and the row is only updated from its result (request code 4). A
     * permission still to be granted leaves the row untested, and a missing camera fails it.
     */
    public final void loadBarCode() {
        try {
            ErrorLogger.info("loadBarCode", this.getClass().getSimpleName(), 1, "NAV");
            boolean bhasCamera = hasCamera(this);
            if (bhasCamera) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(this, permissions, cameraPermissionRequestCode);
                } else {
                    Intent intent = new Intent(this, ContinuousCaptureActivity.class);
                    // The capture screen's reply comes back under code 4, with the scanned text in
                    // SCAN_RESULT.
                    intent.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
                    startActivityForResult(intent, 4);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } else {
                Toast.makeText(this, "Device has no camera", Toast.LENGTH_LONG).show();
                // The barcode row is found by icon, because this method receives no row.
                for (MenuItem menuItem : menuItems) {
                    if (menuItem.getIconRes() == R.drawable.ic_barcode) {
                        menuItem.setMessage("Device has no camera");
                        menuItem.setStatus(0);
                        menuItem.setPassed(false);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.error("loadBarCode", e, this.getClass().getSimpleName());
        }
    }


    public final void loadMap(MenuItem menuItem) {
        try {
            ErrorLogger.info("loadMap", this.getClass().getSimpleName(), 1, "NAV");
            // Throws NameNotFoundException when the named maps package is not installed. The catch
            // turns that into a failed row with the not-supported message.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            boolean bhasGps = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
            if (bhasGps) {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                // Asks for fine and coarse location under code 1. Without them the row is left
                // unchanged.
                if (checkPermissions(this, permissions, locationPermissionRequestCode)) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gpsEnable) {
                        // The map outcome is set only when MapsActivity returns under code 6.
                        Intent intent = new Intent(this, MapsActivity.class);
                        startActivityForResult(intent, 6);
                    } else {
                        menuItem.setMessage(getString(R.string.Msg_Location_Disabled));
                        menuItem.setStatus(0);
                        menuItem.setPassed(false);
                        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.Msg_Prompt)).setCancelable(false)
                                .setMessage(getString(R.string.Msg_Gpsturnon))
                                .setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 1);
                                        // Resetting to -1 lets a later autoCheck walk try the map
                                        // again. The settings result comes back under code 1,
                                        // which updates the GPS row rather than this one.
                                        menuItem.setMessage("");
                                        menuItem.setStatus(-1);
                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int which) {
                                menuItem.setMessage(getString(R.string.Msg_Location_Disabled));
                                menuItem.setStatus(0);
                                menuItem.setPassed(false);
                                menuAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            } else {
                ErrorLogger.info("loadMap-gps is not supported", this.getClass().getSimpleName(), 1, "NAV");
                menuItem.setMessage(getString(R.string.Msg_Gpsnotsupport));
                menuItem.setStatus(0);
                menuItem.setPassed(false);
            }
            menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.error("checkForConnectionStatus", e, this.getClass().getSimpleName());
            menuItem.setStatus(0);
            menuItem.setPassed(false);
            menuItem.setMessage(getString(R.string.Msg_MapNotSupport));
            menuAdapter.notifyDataSetChanged();
        }
    }

    public final void checkFlashMemory(MenuItem menuItem) {
        try {
            ErrorLogger.info("checkFlashMemory", this.getClass().getSimpleName(), 1, "NAV");
            long availableStorageMb = AppUtils.getAvailableStorageMb();
            String message = "";
            // Strictly more than 500 MB passes: 501 passes and 500 fails.
            if (availableStorageMb > 500) {
                menuItem.setStatus(1);
                menuItem.setPassed(true);
                message = getResources().getString(R.string.LblText_Flash_Memory_check_passed);
            } else {
                menuItem.setStatus(0);
                menuItem.setPassed(false);
                message = getResources().getString(R.string.LblText_Flash_Memory_check_failed);
            }
            menuItem.setMessage(message);
        } catch (Exception e) {
            // The row is left unchanged; during an autoCheck walk it is still -1, which ends the
            // walk at this row.
            ErrorLogger.error("checkFlashMemory", e, this.getClass().getSimpleName());
        }

    }

    public final void checkRamSize(MenuItem menuItem) {
        try {
            ErrorLogger.info("checkRamSize", this.getClass().getSimpleName(), 1, "NAV");
            double totalRamGb = AppUtils.getTotalRamGb(this);
            String message = "";
            // Strictly more than 1.5 GB passes: exactly 1.5 fails and 1.6 passes.
            if (totalRamGb > 1.5) {
                menuItem.setStatus(1);
                menuItem.setPassed(true);
                message = getResources().getString(R.string.LblText_Ram_Memory_check_passed);
            } else {
                menuItem.setStatus(0);
                menuItem.setPassed(false);
                message = getResources().getString(R.string.LblText_Ram_Memory_check_failed);
            }
            menuItem.setMessage(message);
        } catch (Exception e) {
            ErrorLogger.error("checkRamSize", e, this.getClass().getSimpleName());
        }

    }

    public final void loadMobileData(MenuItem menuItem) {
        try {
            ErrorLogger.info("loadMobileData", this.getClass().getSimpleName(), 1, "NAV");
            // A connection passes this row and also flags the Wi-Fi row passed. That row is found
            // by id 2, since no position is passed in.
            if (isMobileDataConnected()) {
                menuItem.setStatus(1);
                menuItem.setPassed(true);
                menuItem.setMessage(getResources().getString(R.string.Msg_MobileDataConnected));
                for (MenuItem item : menuItems) {
                    if (item.getId() == 2) {
                        item.setPassed(true);
                        break;
                    }
                }
            } else {
                // The row stays as it was until onActivityResult re-tests it under code 3.
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivityForResult(intent, 3);
            }

        } catch (Exception e) {
            ErrorLogger.error("loadMobileData", e, this.getClass().getSimpleName());
        }
    }

    public final void loadServerConnection(MenuItem menuItem) {
        ErrorLogger.info("loadServerConnection", this.getClass().getSimpleName(), 1, "NAV");
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.MsgText_Dialog_Server_Connection));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        // The dialog is shown before the connectivity test so that it also covers the worker
        // thread's network call.
        progressDialog.show();
        // With neither network connected, the row stays untested and no worker starts.
        if (!isWifiConnected() && !isMobileDataConnected()) {
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.LblText_No_Internet), Toast.LENGTH_LONG).show();
        } else {
            // The network call runs on a new thread, and ServerConnectionTask posts the outcome
            // back through uiHandler.
            new Thread(new ServerConnectionTask(this, menuItem)).start();
        }
    }


    public final void validateDeviceTime(MenuItem menuItem) {
        try {

            ErrorLogger.info("checkForConnectionStatus", this.getClass().getSimpleName(), 1, "NAV");
            // Runs on the worker thread. The device clock is formatted in GMT; for example,
            // 14:05:09 on a device at GMT+2 is sent as 12:05:09, preceded by the yyyy-MM-dd date.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String deviceTime = simpleDateFormat.format(calendar.getTime());
            SoapService soapService = new SoapService("http://rt6.example/", "http://rt6.example/",
                    AppConfig.timeCheckUrl);
            SoapProperty[] props = {new SoapProperty()};
            props[0].setName("DeviceGMTTime");
            props[0].setValue(deviceTime);
            // The reply is stored for ServerConnectionResultTask to judge. On an exception,
            // serverTime keeps its previous value.
            serverTime = soapService.call("ValidateDeviceTime", props);
        } catch (Exception e) {
            ErrorLogger.error("checkForConnectionStatus", e, this.getClass().getSimpleName());
        }
    }

    public final void loadWifi(MenuItem menuItem) {
        ErrorLogger.info("loadWifi", this.getClass().getSimpleName(), 1, "NAV");
        // Unlike loadMobileData, a pass here does not flag the other connectivity row. Otherwise
        // Wi-Fi settings open under code 2, and the row stays untested until onActivityResult
        // re-tests it.
        if (isWifiConnected() == true) {
            menuItem.setStatus(1);
            menuItem.setPassed(true);
            menuItem.setMessage(getResources().getString(R.string.Msg_WifiConnected));
        } else {
            Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(i, 2);
        }
    }

    public final void showToast(int layoutId) {
        ErrorLogger.info("showToast", this.getClass().getSimpleName(), 1, "NAV");
        LayoutInflater inflater = getLayoutInflater();
        // The given layout becomes a custom-view toast placed at the bottom, offset 10 px across
        // and 70 px up.
        View layout = inflater.inflate(layoutId, (ViewGroup) findViewById(R.id.lint));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 10, 70);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
