/*
 * Serves as the app's entry screen and main menu, and drives the chain of screens that run before
 * the menu is usable. onCreate makes sure an encryption key exists, sets the global file paths and
 * drops duplicate launcher instances, then calls fetchFcmToken, which calls processInitMainMenu
 * once an instance key is stored. processInitMainMenu initializes the shared application object
 * and database, opens either the sync screen or Login, starts background threads and registers
 * receivers. onActivityResult then chains sync, Login, an optional forced update, and the
 * dashboard or beat selection, and most cancellations end the process. onResume rebuilds either
 * the pre-sales or the van-sales menu from the route type and route state, which are read from
 * static session classes shared with the rest of the app.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import util.CrashHandler;
import util.EncryptionKeys;
import app.util.ErrorLogger;
import util.HashUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.BeatTargetDao;
import com.evdenor.xnapppresales.forms.menu.InventoryMenu;
import com.evdenor.xnapppresales.forms.orderrequest.NotificationMenu;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnapppresales.forms.startendday.StartRound;
import com.evdenor.xnapppresales.print.PrintBroadcastReciever;
import com.evdenor.xnappsales.ulth.R;

import tasks.AutoUploadLauncher;
import tasks.DataSyncThread;
import tasks.DownloadLauncher;
import tasks.SheetAutoLoader;
import tasks.SyncWorkerThread;
import tasks.WebServiceClient;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.CustomerInfo;
import app.data.DataSync;
import app.data.DatabaseHelper;
import data.DbHelper;
import data.GeoValidator;
import app.data.RouteInfo;
import app.data.RouteSession;
import data.RoundStarter;
import app.data.SalesmanDao;
import app.data.VisitSession;

import app.adapters.DebouncedDialogClickListener;
import app.adapters.DebouncedItemClickListener;
import adapters.MainMenuAdapter;
import adapters.VanMenuAdapter;

import gps.LocationTracker;

import messaging.ChatManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import service.ServiceParam;

import requests.AppSyncRequest;
import requests.DownloadRequest;

import menuitems.MainMenuItem;
import menuitems.VanMenuItem;

import sheets.SheetDownloadThread;

/**
 * The map callback serves processInitMainMenu, which adds a SupportMapFragment into
 * R.id.mapPreload and asks for the map asynchronously; onMapReady receives the map and does
 * nothing with it.
 */
public class MainMenu extends XnappBaseActivity implements OnMapReadyCallback {


	/**
	 * Shown by fetchFcmToken while the token request runs and dismissed first thing in its
	 * completion listener, on both the success and the failure path.
	 */
	public ProgressDialog loadingDialog;

	// region Menu Items
	public ArrayList<MainMenuItem> menuItems;
	// endregion

	// region Van Menu Items
	public ArrayList<VanMenuItem> vanMenuItems;
	// endregion

	public int savedDeviceCode = 0;
	/**
	 * Both setPreSalesMenuList and setVanSalesMenuList look this up again, because onResume calls
	 * setContentView each time and so replaces the layout that held the previous list.
	 */
	public ListView menuListView;

	// Request Codes
	public int syncRequestCode = 1;
	/**
	 * A RESULT_OK under this code restarts the sync threads and reopens Login. It is used by the
	 * re-sync item, by the Inventory screen and by the sync screen opened when the dashboard
	 * returns result 100, so an OK result from any of these takes the same path.
	 */
	public int reSyncRequestCode = 2;
	public int loginRequestCode = 3;
	/**
	 * Static, unlike the other request codes. Both proceedAfterLogin and showExitDialog open the
	 * dashboard with it, and onActivityResult checks for results 100, OK and CANCELED under it.
	 */
	public static int dashBoardRequestCode = 4;
	public int startRoundRequestCode = 6;
	public int endDayRequestCode = 7;

	/**
	 * Built in onResume as the device key prefix, an underscore and the route code, then handed to
	 * the AppSyncRequest created on the session thread.
	 */
	public static String sessionKey;
	/**
	 * Together with uploadTask, this serves as a guard in onActivityResult, so GPS tracking and
	 * the download thread are started there only when neither exists yet. processInitMainMenu
	 * creates both without checking.
	 */
	public DownloadRequest downloadRequest;
	public SheetDownloadThread sheetDownloadThread = null;
	public DataSyncThread dataSyncThread = null;
	public SyncWorkerThread syncWorkerThread = null;
	public AppSyncRequest appSyncRequest = null;

	/**
	 * Written by the background thread in checkAppVersion and read later on the main thread
	 * through mainHandler. It starts empty, and a call that throws leaves whatever value the field
	 * held before.
	 */
	public String serviceResult = "";

	public XnappPreSalesMain app;
	/**
	 * While true, onResume does nothing beyond calling super.onResume().
	 */
	public boolean resumeLocked = false;
	/**
	 * A LocationTracker created whenever GPS tracking is enabled. exitApplication stops its
	 * updates and clears the field.
	 */
	public LocationTracker uploadTask;
	/**
	 * Set from the app version row after login; when it is 1 and the installed version differs
	 * from latestAppVersion, the update screen is forced.
	 */
	public int forceUpdateFlag = 0;
	public String latestAppVersion = "";
	public PrintBroadcastReciever printReceiver = null;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that runs this static
	 * initializer. checkAppVersion posts its result check through this handler.
	 */
	public static Handler mainHandler = new Handler();
	/**
	 * An intent extra. When it is true, processInitMainMenu skips openPreLoadScreen, so neither
	 * the sync screen nor Login is reopened.
	 */
	public static String fromOperationMenuKey = "From_oprration_Menu";


	@Override
	public void onBackRequested() {
		// This path behaves the same as the hardware back key in onKeyDown: it opens the dashboard
		// or asks whether to exit.
		showExitDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is acted on, and auto-repeats fall through. Other keys return
		// false without calling super, so this activity leaves them unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return false;

	}

	/**
	 * The request and result checks below are independent ifs, not a single else chain, so every
	 * check is tested for each call. Any exception, such as charAt on a short menuFlags or a
	 * failed package lookup, is logged and the rest of the handling is skipped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

			// When the initial sync succeeds, the optional background threads are started before
			// Login opens, so they run while the user signs in.
			if (requestCode == syncRequestCode && resultCode == Activity.RESULT_OK) {
				if (AppConfig.notificationsEnabled == 1 && AppSettings.getPollIntervalMs() > 0) {
					sheetDownloadThread = SheetDownloadThread.create(this);

					if (!sheetDownloadThread.isAlive()) {
						sheetDownloadThread.start();
					}
				}


				if(AppSettings.getSyncTaskCount() > 0 ){
					dataSyncThread = DataSyncThread.create(this);

					if(!dataSyncThread.isAlive()){
						dataSyncThread.start();
					}

					syncWorkerThread = SyncWorkerThread.create(this);

					if(!syncWorkerThread.isAlive()){
						syncWorkerThread.start();
					}
				}


				if (AppConfig.gpsTrackingEnabled > 0) {
					// The guard stops a second GPS tracker and download thread from starting if
					// processInitMainMenu or an earlier result already created them.
					if (uploadTask == null && downloadRequest == null) {
						uploadTask = new LocationTracker(this, true);
						downloadRequest = new DownloadRequest(AppSettings.getDownloadServer(), AppSettings.getDownloadPort(), AppSettings.getDownloadUser(), "direct", AppSettings.getDownloadPassword(), AppSettings.getDownloadRemotePath(), AppSettings.getDownloadLocalPath());

						final Thread downloadThread = DownloadLauncher.launch(downloadRequest, this);

						if (!downloadThread.isAlive()) {

							downloadThread.start();
						}

					}
				}



				Intent myIntent = new Intent(this, Login.class);
				startActivityForResult(myIntent, loginRequestCode);

			} else if ((requestCode == syncRequestCode && resultCode == Activity.RESULT_CANCELED) || (requestCode == syncRequestCode && resultCode == 1)) {
				// The sync screen closing with CANCELED or with result 1 ends the whole process.
				exitApplication();
			}

			// A successful re-sync repeats the thread start-up from the initial-sync branch and
			// then sends the user back through Login.
			if (requestCode == reSyncRequestCode && resultCode == Activity.RESULT_OK) {

				if (AppConfig.notificationsEnabled == 1 && AppSettings.getPollIntervalMs() > 0) {
					sheetDownloadThread = SheetDownloadThread.create(this);

					if (!sheetDownloadThread.isAlive()) {
						sheetDownloadThread.start();
					}
				}



				if(AppSettings.getSyncTaskCount() > 0 ){
					dataSyncThread = DataSyncThread.create(this);

					if(!dataSyncThread.isAlive()){
						dataSyncThread.start();
					}

					syncWorkerThread = SyncWorkerThread.create(this);

					if(!syncWorkerThread.isAlive()){
						syncWorkerThread.start();
					}
				}



				if (AppConfig.gpsTrackingEnabled > 0) {
					if (uploadTask == null && downloadRequest == null) {
						uploadTask = new LocationTracker(this, true);
						downloadRequest = new DownloadRequest(AppSettings.getDownloadServer(), AppSettings.getDownloadPort(), AppSettings.getDownloadUser(), "direct", AppSettings.getDownloadPassword(), AppSettings.getDownloadRemotePath(), AppSettings.getDownloadLocalPath());

						final Thread downloadThread = DownloadLauncher.launch(downloadRequest, this);

						if (!downloadThread.isAlive()) {

							downloadThread.start();
						}
					}
				}



				Intent myIntent = new Intent(this, Login.class);
				startActivityForResult(myIntent, loginRequestCode);
				// savedDeviceCode is recorded only when openPreLoadScreen goes straight to Login,
				// so 0 means no alert is shown. The alert is raised on this activity after Login
				// has been started, and the new salesman id then becomes the saved one, so the
				// alert appears once per change.
				if (savedDeviceCode != 0 && savedDeviceCode != SalesmanDao.getSalesmanId()) {
					AppUtils.showAlert(this, getString(R.string.Msg_Prompt), getString(R.string.Msg_DeviceChangeContactAdmin));
					savedDeviceCode = SalesmanDao.getSalesmanId();
				}
			} else if (requestCode == reSyncRequestCode && resultCode == 1) {
				// Unlike the initial-sync branch, a CANCELED re-sync does not exit here; only
				// result 1 does.
				exitApplication();
			}

			// After login, the version difference is reported first, and then the stored app
			// version row decides between the update screen and the normal flow.
			if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {

				checkVersionDiff();

				// Only the first row is read. If there is no row, forceUpdateFlag and
				// latestAppVersion keep their earlier values, which start as 0 and empty, so the
				// normal flow follows.
				Cursor appcursor = RouteSession.getAppVersionCursor(this);
				if (appcursor != null && appcursor.getCount() > 0 && appcursor.moveToFirst()) {
					forceUpdateFlag = appcursor.getInt(appcursor.getColumnIndex("ForceApplicationUpdate"));
					appcursor.getString(appcursor.getColumnIndex("DownloadPath"));
					latestAppVersion = appcursor.getString(appcursor.getColumnIndex("AppVersion"));
				}
				if (appcursor != null) {
					appcursor.close();
				}

				String currAppVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;// Applicationversion

				ErrorLogger.logDebug("Checking Version " + currAppVersion + "," + latestAppVersion + "," + forceUpdateFlag,AppConstants.TAG);

				// Example: with the flag at 1, an installed "2.1" and a latest "2.2", FrmUpdateApp
				// opens under request code 9. With "2.2" against "2.2" in any case,
				// proceedAfterLogin runs at once. When FrmUpdateApp returns, the request 9 branch
				// proceeds whatever the result is.
				if (forceUpdateFlag == 1 && !currAppVersion.equalsIgnoreCase(latestAppVersion)) {
					ErrorLogger.logDebug("Calling FrmUpdateApp on Startup",AppConstants.TAG);
					Intent frmUpdateApp = new Intent(this, FrmUpdateApp.class);
					startActivityForResult(frmUpdateApp, 9);

				} else {
					proceedAfterLogin();
				}

			}

			// An OK from the dashboard opens beat selection only for route type 4 with the second
			// menu flag at '0', and only when BeatSelection has not asked to finish. The beat
			// version chooses the V1 or V2 screen.
			if (requestCode == dashBoardRequestCode && resultCode == Activity.RESULT_OK && !(BeatSelection.finishRequested) && (AppConfig.menuFlags.charAt(1)) == '0' && RouteSession.getRouteType() == 4) {
				Intent myIntent;
				if (RouteInfo.getBeatVersion() == 1) {
					myIntent = new Intent(this, BeatSelectionV2.class);
				} else {
					myIntent = new Intent(this, BeatSelection.class);
				}
				startActivity(myIntent);
			}

			// Cancelling Login ends the process.
			if (requestCode == loginRequestCode && resultCode == Activity.RESULT_CANCELED) {
				exitApplication();
			}

			// A CANCELED dashboard ends the process unless DashBoard set its finish flag.
			if (requestCode == dashBoardRequestCode && resultCode == Activity.RESULT_CANCELED && !(DashBoard.finishRequested)) {
				exitApplication();
			}

			// The odometer screen returning OK under this code continues into StartRound, as
			// startDayActivity does when no odometer entry is pending.
			if (requestCode == startRoundRequestCode && resultCode == Activity.RESULT_OK) {
				Intent myIntent = new Intent(this, StartRound.class);
				startActivity(myIntent);
			}

			// The odometer screen returning OK under this code continues into EndDayMenu, as
			// endDayActivity does when no odometer entry is pending.
			if (requestCode == endDayRequestCode && resultCode == Activity.RESULT_OK) {
				Intent myIntent = new Intent(this, EndDayMenu.class);
				startActivity(myIntent);
			}

			// Settings closed with no relaunch: the receivers that its tap unregistered are registered again
			if (requestCode == 8 && resultCode != 99) {
				registerReceiver(AppUtils.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				registerTimeChangedReceiver();
			}

			// Schedule a relaunch of this screen, then close it
			if (requestCode == 8 && resultCode == 99) {
				Intent startInt = new Intent(this, MainMenu.class);
				// FLAG_IMMUTABLE satisfies newer platform versions, which require a mutability
				// flag. The alarm uses RTC, which does not wake a sleeping device, so the relaunch
				// fires about 100 ms later or when the device next wakes.
				PendingIntent intent = PendingIntent.getActivity(this, 334455, startInt, PendingIntent.FLAG_IMMUTABLE);
				AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
				this.finish();
			}

			// Dashboard result 100 starts a sync with the end-of-day upload key under
			// reSyncRequestCode, so its OK result follows the re-sync path back to Login.
			if (requestCode == dashBoardRequestCode && resultCode == 100) {
				Intent myIntent = new Intent(this, XnappSync.class);
				myIntent.putExtra("CallingClass", XnappSync.eodUploadWithoutPromptKey);
				startActivityForResult(myIntent, reSyncRequestCode);
			}

			// Any result from FrmUpdateApp continues the post-login flow, even when the update was
			// not applied.
			if (requestCode == 9) {
				ErrorLogger.logDebug("Calling Login Succedd on closing FrmUpdateApp ",AppConstants.TAG);
				proceedAfterLogin();
			}

			ErrorLogger.logInfo("MainMenu - ActivityResult", this.getClass().getSimpleName(), 4, "NAV");

		} catch (Exception e) {
			ErrorLogger.logError("onActivityResult", e, AppConstants.TAG);
		}
	}

	/**
	 * Example with menuFlags "10001000": the first character is '1', so the dashboard opens, as V2
	 * when the dashboard version is non-zero. With a first character of '0', a second character of
	 * '0' and route type 4, beat selection opens instead. Otherwise the user stays on this menu.
	 * Exceptions are logged and swallowed.
	 */
	public final void proceedAfterLogin() {
		try {
			Intent myIntent;
			if ((AppConfig.menuFlags.charAt(0)) != '0') {
				if (RouteInfo.getDashboardVersion() != 0) {
					myIntent = new Intent(this, DashBoardV2.class);
				} else {
					myIntent = new Intent(this, DashBoard.class);
				}
				myIntent.putExtra("isBackKey", true);
				startActivityForResult(myIntent, dashBoardRequestCode);
			}

			else if ((AppConfig.menuFlags.charAt(1)) == '0' && RouteSession.getRouteType() == 4) {

				if (RouteInfo.getBeatVersion() == 1) {
					myIntent = new Intent(this, BeatSelectionV2.class);
				} else {
					myIntent = new Intent(this, BeatSelection.class);
				}
				startActivity(myIntent);
			}

		} catch (Exception e) {
			ErrorLogger.logError("loginSuccessfullProceed ", e, AppConstants.TAG);
		}

	}



	/**
	 * Called only from fetchFcmToken, after an instance key is available. initializeApp must run
	 * first because it loads AppConfig and opens the database that every later call in this method
	 * reads.
	 */
	public final void processInitMainMenu() {
		try {

			ErrorLogger.logDebug("processInitMainMenu", AppConstants.TAG);
			boolean fromOperationMenu = this.getIntent().getBooleanExtra(fromOperationMenuKey, false);
			initializeApp();

			String appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			ErrorLogger.logInfo("Application Startup with version: " + appVersion, AppConstants.TAG, 1, "NAV");
			ErrorLogger.logInfo(AppUtils.getDeviceInfo(this), AppConstants.TAG, 1, "NAV");
			if (AppSettings.getAuthMode() == 1 && !AppUtils.isAuthenticated(this)) {
				ErrorLogger.logInfo("Authentication Key Not found ", AppConstants.TAG, 1, "NAV");
			}

			// When the screen is opened from the operation menu, the sync and Login screens are
			// not opened again.
			if (!fromOperationMenu) {
				openPreLoadScreen();
			}

			setupScreen(false, false, true, false, false, null, null, "");

			// Unlike onActivityResult, this path creates the tracker and the download request
			// without checking whether they already exist.
			if (AppConfig.gpsTrackingEnabled > 0) {
				uploadTask = new LocationTracker(this, true);
				downloadRequest = new DownloadRequest(AppSettings.getDownloadServer(), AppSettings.getDownloadPort(), AppSettings.getDownloadUser(), "direct", AppSettings.getDownloadPassword(), AppSettings.getDownloadRemotePath(), AppSettings.getDownloadLocalPath());
				final Thread downloadThread = DownloadLauncher.launch(downloadRequest, this);

				if (!downloadThread.isAlive()) {
					downloadThread.start();
				}

			}

			// Route type 3 overrides the menu flags, so proceedAfterLogin and showExitDialog take
			// the dashboard path because the first character is '1'.
			if (RouteSession.getRouteType() == 3) {
				AppConfig.menuFlags = "10001000";
			}

			// Registered with a permission string, so only senders that hold that permission can
			// deliver capture requests to gpsCaptureReceiver.
			registerReceiver(gpsCaptureReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_GPS_CAPTURE"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

			ErrorLogger.logInfo("MainMenu - onCreate :AppConfigParams :" + AppConfig.configVersion + "," + AppConfig.dbConnectionName + "," + AppConfig.serviceKey + "," + "" + "," + "" + "," + AppSettings.getSyncStatus() + "," + AppConfig.gpsTrackingEnabled, this.getClass().getSimpleName(), 1, "APP");
			ErrorLogger.logInfo("MainMenu - onCreate :BasicDetails :" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + ", Model :" + Build.MODEL + ", Brand :" + Build.BRAND + ", OS Version :" + Build.VERSION.RELEASE, this.getClass().getSimpleName(), 1, "APP");

			if (AppConfig.notificationsEnabled == 1 && AppSettings.getPollIntervalMs() > 0) {
				sheetDownloadThread = SheetDownloadThread.create(this);

				if (!sheetDownloadThread.isAlive()) {
					sheetDownloadThread.start();
				}
			}



			if(AppSettings.getSyncTaskCount() > 0 ){
				dataSyncThread = DataSyncThread.create(this);

				if(!dataSyncThread.isAlive()){
					dataSyncThread.start();
				}

				syncWorkerThread = SyncWorkerThread.create(this);

				if(!syncWorkerThread.isAlive()){
					syncWorkerThread.start();
				}
			}



			printReceiver = new PrintBroadcastReciever();
			registerReceiver(printReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_PRINT_RESULT"), "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

			// The fragment is created and attached here so that the map loads while the menu is
			// shown; getMapAsync later calls onMapReady.
			SupportMapFragment mapFragment = SupportMapFragment.newInstance();
			mapFragment.getMapAsync(this);
			getSupportFragmentManager().beginTransaction().add(R.id.mapPreload, mapFragment).commit();

		} catch (Exception e) {
			ErrorLogger.logError("processInitMainMenu", e, AppConstants.TAG);
		}
	}


	/**
	 * Clicks dispatch on the item's actionId, not on its position. Leaving out the Round,
	 * Notification or End Day item therefore shifts positions but does not change which screen
	 * each item opens.
	 */
	public final void setPreSalesMenuList() {
		this.menuListView = (ListView) findViewById(R.id.lv_MainMenu);


		MainMenuAdapter adapter = new MainMenuAdapter(MainMenu.this, menuItems);
		this.menuListView.setAdapter(adapter);

		this.menuListView.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {



				Intent myIntent;
				// The position indexes menuItems, so this list must be the same list the adapter
				// shows; onResume rebuilds both together.
				MainMenuItem item = menuItems.get(position);
				long lAvailableMemory = 0;
				switch (item.actionId) {
					case 0: // Round
						ErrorLogger.logInfo("MainMenu setPreSalseMenuList Case 0:", getClass().getSimpleName(), 2, "NAV");
						myIntent = null;
						// The check applies only when a positive free size is reported. Example: a
						// minimum of 500 MB with 200 MB free shows the low-memory alert and opens
						// nothing, while a reported 0 skips the check and opens beat selection.
						lAvailableMemory = AppUtils.getFreeStorage();
						if (lAvailableMemory > 0 && AppSettings.getMinStorageBytes() > lAvailableMemory) {
							ErrorLogger.logInfo("DeviceMinimumStorage: " + AppSettings.getMinStorageBytes() + ":: Available Storage : " + lAvailableMemory, getClass().getSimpleName(), 2, "NAV");
							AppUtils.showAlert(MainMenu.this, getString(R.string.Msg_LowMemory), getString(R.string.Msg_Disp_AlertLowMemory));
						} else {
							if (RouteInfo.getBeatVersion() == 1) {
								myIntent = new Intent(MainMenu.this, BeatSelectionV2.class);
							} else {
								myIntent = new Intent(MainMenu.this, BeatSelection.class);
							}
						}
						if (myIntent != null) {
							startActivity(myIntent);
						}
						break;
					case 1: // Info Menu
						ErrorLogger.logInfo("MainMenu setPreSalseMenuList Case 1:", getClass().getSimpleName(), 2, "NAV");
						myIntent = new Intent(MainMenu.this, InfoMenu.class);
						startActivity(myIntent);
						break;
					case 2:
                        ErrorLogger.logInfo("MainMenu setPreSalseMenuList Case 2:", getClass().getSimpleName(), 2, "NAV");
                        myIntent = new Intent(MainMenu.this, ConfigV1.class);

                        // Settings opens under request code 8, and the two app-wide receivers are
                        // unregistered afterwards. onActivityResult registers them again unless
                        // Settings returns 99. If the first unregister throws, the second one is
                        // skipped and only the error is logged.
                        startActivityForResult(myIntent, 8);

                        try {
                            unregisterReceiver(AppUtils.batteryReceiver);
                            unregisterReceiver(AppUtils.timeChangeReceiver);
                        } catch (Exception e1) {
                            ErrorLogger.logError("setListViewData unregisterReceiver", e1, AppConstants.TAG);
                        }

						break;
					case 3:// Reports
						ErrorLogger.logInfo("MainMenu setPreSalseMenuList Case 3:", getClass().getSimpleName(), 2, "NAV");
						myIntent = new Intent(MainMenu.this, ReportsMenu.class);
						startActivity(myIntent);
						break;
					case 4:
						ErrorLogger.logInfo("MainMenu setPreSalseMenuList Case 4:", getClass().getSimpleName(), 2, "NAV");
						myIntent = new Intent(MainMenu.this, NotificationMenu.class);
						startActivity(myIntent);
						break;
					case 5:
                        ErrorLogger.logInfo("MainMenu setPreSalseMenuList Case 5:", getClass().getSimpleName(), 2, "NAV");
                        myIntent = new Intent(MainMenu.this, XnappSync.class);
                        myIntent.putExtra("CallingClass", "MainMenu");
                        startActivityForResult(myIntent, reSyncRequestCode);

						break;
					case 6:
						// End Day opens only while the setting is enabled; otherwise the tap does
						// nothing and control falls into default.
						if (AppSettings.isEndDayEnabled()==1) {
                            ErrorLogger.logInfo("MainMenu setPreSalseMenuList Case 6:", getClass().getSimpleName(), 2, "NAV");
                            myIntent = new Intent(MainMenu.this, EndDayMenu.class);
                            startActivity(myIntent);
						}
					default:
						break;
				}


			}
		});
	}

	/**
	 * The van-sales list is bound the same way as the pre-sales list, but each item also has an
	 * enabled flag, set in loadVanSalesMenuItems from the route stage.
	 */
	public final void setVanSalesMenuList() {
		this.menuListView = (ListView) findViewById(R.id.lv_MainMenu);


		VanMenuAdapter adapter = new VanMenuAdapter(MainMenu.this, vanMenuItems);
		this.menuListView.setAdapter(adapter);

		this.menuListView.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent myIntent;
				VanMenuItem item = vanMenuItems.get(position);
				int actionId = item.actionId;
				// Disabled items are still listed, but a tap on one returns before any action
				// runs.
				if (!item.enabled) {
					return;
				}
				long lAvailableMemory = 0;




				switch (actionId) {
					case 0: // Start Round
						ErrorLogger.logInfo("MainMenu setVanSalesMenuList Case 0:", getClass().getSimpleName(), 2, "NAV");
						startDayActivity();
						break;
					case 1:// Inventory
						ErrorLogger.logInfo("MainMenu setVanSalesMenuList Case 1:", getClass().getSimpleName(), 2, "NAV");
						myIntent = new Intent(MainMenu.this, InventoryMenu.class);
						// Inventory reuses reSyncRequestCode, so an OK result from it restarts the
						// sync threads and reopens Login.
						startActivityForResult(myIntent, reSyncRequestCode);
						break;
					case 2: // Round
						ErrorLogger.logInfo("MainMenu setVanSalesMenuList Case 2:", getClass().getSimpleName(), 2, "NAV");
						myIntent = null;
						lAvailableMemory = AppUtils.getFreeStorage();
						if (lAvailableMemory > 0 && AppSettings.getMinStorageBytes() > lAvailableMemory) {
							ErrorLogger.logInfo("DeviceMinimumStorage: " + AppSettings.getMinStorageBytes() + ":: Available Storage : " + lAvailableMemory, getClass().getSimpleName(), 2, "NAV");
							AppUtils.showAlert(MainMenu.this, getString(R.string.Msg_LowMemory), getString(R.string.Msg_Disp_AlertLowMemory));
						} else {
							// Route type 6 with customer selection enabled skips beat selection
							// and opens customer selection directly; the beat version still picks
							// V1 or V2.
							if (RouteSession.getRouteType() == 6 && AppSettings.isCustomerSelectionEnabled() == 1 ) {
								if (RouteInfo.getBeatVersion() == 1) {
									myIntent = new Intent(MainMenu.this, CustomerSelectionV2.class);
								} else {
									myIntent = new Intent(MainMenu.this, CustomerSelection.class);
								}
							} else {
								if (RouteInfo.getBeatVersion() == 1) {
									myIntent = new Intent(MainMenu.this, BeatSelectionV2.class);
								} else {
									myIntent = new Intent(MainMenu.this, BeatSelection.class);
								}
							}
						}

						if (myIntent != null) {
							startActivity(myIntent);
						}
						break;
					case 3:// End Day
						ErrorLogger.logInfo("MainMenu setVanSalesMenuList Case 3:", getClass().getSimpleName(), 2, "NAV");
						endDayActivity();
						break;
					case 4:// Info Menu
						ErrorLogger.logInfo("MainMenu setVanSalesMenuList Case 4:", getClass().getSimpleName(), 2, "NAV");
						myIntent = new Intent(MainMenu.this, InfoMenu.class);
						startActivity(myIntent);

						break;
					case 6:// Reports
						ErrorLogger.logInfo("MainMenu setVanSalesMenuList Case 6:", getClass().getSimpleName(), 2, "NAV");
						myIntent = new Intent(MainMenu.this, ReportsMenu.class);
						startActivity(myIntent);
						break;
					case 7:// ReSync
						ErrorLogger.logInfo("MainMenu setVanSalesMenuList Case 7:", getClass().getSimpleName(), 2, "NAV");
						myIntent = new Intent(MainMenu.this, XnappSync.class);
						myIntent.putExtra("CallingClass", "MainMenu");
						startActivityForResult(myIntent, reSyncRequestCode);
						// Returning here has the same effect as break, since nothing follows the
						// switch.
						return;
					case 5: // Settings
						ErrorLogger.logInfo("MainMenu setVanSalesMenuList Case 5:", getClass().getSimpleName(), 2, "NAV");
						myIntent = new Intent(MainMenu.this, ConfigV1.class);
						myIntent.putExtra("CallingActivity", "Sync");
						// This is the same Settings flow as in the pre-sales menu, but it also
						// passes CallingActivity "Sync"; the result is handled under code 8 either
						// way.
						startActivityForResult(myIntent, 8);

						try {
							unregisterReceiver(AppUtils.batteryReceiver);
							unregisterReceiver(AppUtils.timeChangeReceiver);
						} catch (Exception e1) {
							ErrorLogger.logError("setListViewData unregisterReceiver", e1, AppConstants.TAG);
						}

						break;
					default:
						break;
				}


			}
		});
	}

	/**
	 * Sets the global base, database and backup paths under the app's private files directory.
	 * onCreate calls it before any other setup, so later code that reads these paths finds them
	 * set.
	 */
	public final void initFilePaths() {
		AppConstants.basePath = this.getFilesDir().getAbsolutePath();
		AppConstants.dbPath = AppConstants.basePath + "/XnappPresalesDB.s3db";
		AppConstants.configBackupPath = AppConstants.basePath + "/xnapppresales_appconfig_bk.xml";
		AppConstants.dbBackupPath = AppConstants.basePath + "/XnappPresalesDB.s3db.back";
	}

	/**
	 * A pending odometer count above 0 sends the user to the odometer screen first, and its OK
	 * result opens StartRound. Otherwise the round state is reset to 0 and committed, RoundStarter
	 * runs, and StartRound opens directly. Exceptions are logged and nothing opens.
	 */
	public final void startDayActivity() {
		try {
			int isPendingOdometer = RouteInfo.getPendingOdometer();

			Intent myIntent;
			if (isPendingOdometer > 0) {

				myIntent = new Intent(this, OdometerActivity.class);
				startActivityForResult(myIntent, startRoundRequestCode);
			} else {
				DbHelper dbHelper = new DbHelper(this);
				dbHelper.setRoundState(0);
				dbHelper.commit();
				RoundStarter rs = new RoundStarter(this);
				rs.start();

				myIntent = new Intent(this, StartRound.class);
				startActivity(myIntent);
			}

		} catch (Exception e) {

			ErrorLogger.logError("startDayActivity", e, AppConstants.TAG);
		}

	}

	/**
	 * Mirrors startDayActivity without resetting any state: a pending odometer entry comes first,
	 * and its OK result under endDayRequestCode opens EndDayMenu.
	 */
	public final void endDayActivity() {
		try {
			int isPendingOdometer = RouteInfo.getPendingOdometer();

			Intent myIntent;
			if (isPendingOdometer > 0) {

				myIntent = new Intent(this, OdometerActivity.class);
				startActivityForResult(myIntent, endDayRequestCode);
			} else {
				myIntent = new Intent(this, EndDayMenu.class);
				startActivity(myIntent);
			}

		} catch (Exception e) {
			ErrorLogger.logError("endDayActivity", e, AppConstants.TAG);
		}

	}

	/**
	 * Shuts down in stages, and each stage has its own try so that one failure does not stop the
	 * later ones: GPS updates, then the receivers, then the database, then the shared cursor and
	 * the process itself. Within the receiver stage, the first unregister that throws skips the
	 * rest of that stage.
	 */
	public final void exitApplication() {
		ErrorLogger.logInfo("MainMenu - exitApplication", this.getClass().getSimpleName(), 2, "NAV");
		try {
			if (uploadTask != null) {
				uploadTask.stopUpdates();
				uploadTask = null;
			}

			unregisterReceiver(AppUtils.batteryReceiver);
			unregisterReceiver(AppUtils.timeChangeReceiver);
			unregisterReceiver(printReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (app != null && app.dbHelper != null) {
				app.dbHelper.close();
			}
		} catch (Exception e) {
			ErrorLogger.logError("exitApplication2", e, AppConstants.TAG);
		}
		try {

			if (BeatTargetDao.sharedCursor != null && !BeatTargetDao.sharedCursor.isClosed()) {
				BeatTargetDao.sharedCursor.close();
				BeatTargetDao.sharedCursor = null;
			}

			// The task is moved to the back and the activity finished before the process ends, so
			// the user is not left on a half-closed screen.
			this.moveTaskToBack(true);
			this.finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());

		} catch (Exception e) {
			ErrorLogger.logError("exitApplication", e, AppConstants.TAG);

		}

	}

	/**
	 * Records the visit's start or end position for the currently selected customer. The tracking
	 * mode decides whether a new fix replaces a stored one, and updateGeoState runs only when
	 * something was saved, because each rejecting branch returns first.
	 */
	public BroadcastReceiver gpsCaptureReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction()).equalsIgnoreCase("com.evdenor.xnapppresales.INTENT_ACTION_GPS_CAPTURE")) {
				boolean endGps = intent.getExtras().getBoolean("com.evdenor.xnapppresales.INTENT_DATA_END_GPS");
				int customerId = intent.getExtras().getInt("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMER_ID");
				boolean isSales;
				// For route type 3, a position that GeoValidator reports as within range of the
				// customer counts as a sale whatever the sender passed; otherwise the broadcast's
				// flag is used.
				if (RouteSession.getRouteType() == 3 && new GeoValidator(MainMenu.this).isWithinRange(customerId)) {
					isSales = true;
				} else {
					isSales = intent.getExtras().getBoolean("com.evdenor.xnapppresales.INTENT_DATA_IS_SALES");
				}
				// Broadcasts for any customer other than the one currently selected are ignored.
				if (CustomerInfo.getCustomerId() == customerId) {

					// Start captures reload the stored visit geocodes and total time into
					// VisitSession. When several rows match, the loop leaves the last row's
					// values.
					if (!endGps) {
						Cursor visitCursor = VisitSession.getVisitCursor(MainMenu.this, customerId);
						if (visitCursor != null) {
							if (visitCursor.moveToFirst()) {
								do {
									VisitSession.setStartGeoX(visitCursor.getDouble(visitCursor.getColumnIndex("StartGeoCodeX")));
									VisitSession.setStartGeoY(visitCursor.getDouble(visitCursor.getColumnIndex("StartGeoCodeY")));
									VisitSession.setEndGeoX(visitCursor.getDouble(visitCursor.getColumnIndex("EndGeoCodeX")));
									VisitSession.setEndGeoY(visitCursor.getDouble(visitCursor.getColumnIndex("EndGeoCodeY")));
									VisitSession.setTotalVisitTime(visitCursor.getInt(visitCursor.getColumnIndex("TotalVisitTime")));
								} while (visitCursor.moveToNext());
							}

							visitCursor.close();
						}

					}

					double customerLat = CustomerInfo.getCustomerLat();
					double customerLng = CustomerInfo.getCustomerLng();

					float distanceBetweenStart[] = new float[3];
					float distanceBetween[] = new float[3];
					float distanceBetweenEnd[] = new float[3];

					// Mode 1 keeps the closer fix. Example: a device 40 m from the customer
					// against a stored start 120 m away saves the new start, while a stored start
					// 30 m away returns without saving. A stored 0,0 counts as no fix and is
					// always replaced. Stored Y is passed as latitude and X as longitude.
					if (AppConfig.trackingMode == 1) {
						Location.distanceBetween(app.latitude, app.longitude, customerLat, customerLng, distanceBetween);

						if (!endGps) {
							Location.distanceBetween(customerLat, customerLng, VisitSession.getStartGeoY(), VisitSession.getStartGeoX(), distanceBetweenStart);
							if (distanceBetween[0] < distanceBetweenStart[0] || (VisitSession.getStartGeoX() == 0 && VisitSession.getStartGeoY() == 0)) {
								VisitSession.saveStartGeo(context, app.longitude, app.latitude, customerId);
								AppUtils.showToast(context, context.getString(R.string.Msg_GeoCodeSuccessfull));
							} else {
								return;
							}
						} else {
							Location.distanceBetween(customerLat, customerLng, VisitSession.getEndGeoY(), VisitSession.getEndGeoX(), distanceBetweenEnd);
							if (distanceBetween[0] < distanceBetweenEnd[0] || (VisitSession.getEndGeoX() == 0 && VisitSession.getEndGeoY() == 0)) {
								VisitSession.saveEndGeo(context, app.longitude, app.latitude, customerId);
							} else {
								return;
							}
						}
					} else if (AppConfig.trackingMode == 2) {
						// Mode 2 saves the start only on the first visit, that is a visit count of
						// 1 or less. The end is saved unless there are several visits and an end
						// is already stored.
						if (!endGps) {
							if (VisitSession.getVisitCount() > 1) {
								return;
							}
							VisitSession.saveStartGeo(context, app.longitude, app.latitude, customerId);
							AppUtils.showToast(context, context.getString(R.string.Msg_GeoCodeSuccessfull));
						} else {
							if (VisitSession.getVisitCount() > 1 && (VisitSession.getEndGeoY() != 0 || VisitSession.getEndGeoX() != 0)) {
								return;
							}
							VisitSession.saveEndGeo(context, app.longitude, app.latitude, customerId);
						}
					} else {
						// Any other mode saves every capture, and only start captures show the
						// success toast.
						if (!endGps) {
							VisitSession.saveStartGeo(context, app.longitude, app.latitude, customerId);
							AppUtils.showToast(context, context.getString(R.string.Msg_GeoCodeSuccessfull));
						} else {
							VisitSession.saveEndGeo(context, app.longitude, app.latitude, customerId);
						}
					}

					VisitSession.updateGeoState(MainMenu.this, isSales);
				}

			}

		}
	};

	/**
	 * Generates a new key, encodes it and stores it under ENCRYPTIONKEY. onCreate calls this only
	 * when no key is stored, so an existing key is never replaced here. Failures are logged.
	 */
	public final void saveEncryptionKey() {
		try {
			AppUtils.saveSetting("ENCRYPTIONKEY", EncryptionKeys.encode(EncryptionKeys.generate()), this);
		} catch (Exception e) {
			ErrorLogger.logError("getEncryptionKey ", e, AppConstants.TAG);
		}
	}


	/**
	 * An empty instance key starts a token request behind a loading dialog. On failure, a dialog
	 * that cannot be cancelled offers only OK, which calls this method again, so the user stays in
	 * this loop until a token arrives. Success and an existing key both continue into
	 * processInitMainMenu.
	 */
	public final void fetchFcmToken() {

		ErrorLogger.logDebug("getFCMTokenId with appInstanceKey:" + AppConfig.appInstanceKey,AppConstants.TAG);
		if (AppConfig.appInstanceKey.isEmpty()) {
			loadingDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					loadingDialog.dismiss();
					if (!task.isSuccessful()) {
						ErrorLogger.logDebug("getFCMTokenId failed:" + task.getException(),AppConstants.TAG);


						new AlertDialog.Builder(MainMenu.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Title_Alert)).setMessage(getString(R.string.Msg_NoWebResponse)).setCancelable(false).setNeutralButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
							@Override
							public void handleDialogClick(DialogInterface dialogInterface, int i) {
								ErrorLogger.logInfo("Retry on getFCMTokenId", getClass().getName(), 2, "NAV");
								fetchFcmToken();
							}
						}).show();
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();
					ErrorLogger.logDebug("getFCMTokenId Success:" + token,AppConstants.TAG);

					// The token is stored as a hash of its bytes in the platform default charset,
					// not as the raw token, and is saved under APPINSTANCEKEY so later launches
					// skip the request.
					AppConfig.appInstanceKey = HashUtils.encode(token.getBytes());
					ErrorLogger.logDebug("getFCMTokenId appInstanceKey:" + AppConfig.appInstanceKey,AppConstants.TAG);
					AppUtils.storeSetting(MainMenu.this, "APPINSTANCEKEY", AppConfig.appInstanceKey);
					processInitMainMenu();

				}
			});
		} else {
			processInitMainMenu();
		}
	}


	/**
	 * Each call replaces the locks, lists and lock flag on the shared application object. Config
	 * is loaded before the explore-mode check, and the database file is deleted before
	 * DatabaseHelper opens it, so explore mode starts from a new database.
	 */
	public final void initializeApp() {

		try {
			app = (XnappPreSalesMain) getApplicationContext();
			app.mainLock = new ReentrantLock();
			app.requestLock = new ReentrantLock();
			app.dataLock = new ReentrantLock();
			app.cacheLock = new ReentrantLock();
			app.stringItems = new ArrayList<>();
			app.locked = false;
			AppUtils.initialize(this);
			ErrorLogger.init(this);
			// The date string is computed on a separate thread, so the rest of initialization
			// continues without waiting for currentDateString.
			Thread dateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AppConstants.currentDateString = AppUtils.isUtcEnabled() ? AppUtils.formatDateUtc("ddMMyyyy") : AppUtils.formatDateLocal("ddMMyyyy");
					} catch (Exception e) {
						ErrorLogger.logError("initialize CURRENTDATE ", e, AppConstants.TAG);
					}
				}
			});
			dateThread.start();

			// This replaces the process-wide default handler, so it applies to uncaught exceptions
			// on every thread.
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
			registerReceiver(AppUtils.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			app.xmlDataSets = new ArrayList<>();

			AppConfig.loadConfig(this);
			ErrorLogger.logDebug("Explore Mode:" + AppConfig.exploreMode,AppConstants.TAG);
			if (AppConfig.exploreMode == 1){
				File dir = this.getFilesDir();
				File file = new File(dir, "XnappPresalesDB.s3db");
				// The result of delete is ignored. The flag is reset in memory and saved as 0, so
				// the deletion happens on a single launch only.
				file.delete();
				AppConfig.exploreMode = 0;
				AppUtils.storeIntValue(this, "EXPLOREMODE", 0);

			}
			app.dbHelper = new DatabaseHelper(this);
			app.dbHelper.open();
			AppConstants.pendingFiles = new ArrayList<>();

			AppUtils.loadMasterData(this);
			registerTimeChangedReceiver();
		} catch (Exception e1) {
			ErrorLogger.logError("initialize", e1, AppConstants.TAG);
		}

	}

	/**
	 * Registers the shared time-change receiver for both time-zone and clock changes. It is called
	 * from initializeApp and again when Settings closes without a relaunch, because opening
	 * Settings unregistered it.
	 */
	public final void registerTimeChangedReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			this.registerReceiver(AppUtils.timeChangeReceiver, intentFilter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
		} catch (Exception e) {
			ErrorLogger.logError("timeChangedReceiver", e, AppConstants.TAG);
		}
	}

	/**
	 * Sync state 1 is rewritten to 3 before the check. Example: a state of 1 becomes 3, which is
	 * not 5, so the sync screen opens under syncRequestCode. A state of 5 records the salesman id,
	 * opens Login and reports the version difference. Both paths clear PendingApplicationUpdate.
	 */
	public final void openPreLoadScreen() {
		try {

			new CurrencySettings(this).initialize();

			if (DataSync.getSyncState() == 1) {
				ErrorLogger.logInfo("InitialDownload updated from EOD_PLANNED to UPLOAD_COMPLETED : " + DataSync.getSyncState(), AppConstants.TAG, 1, "NAV");
				DataSync.setSyncState((byte) 3);
			}

			ErrorLogger.logLevel("Pre load Activity With InitDownload " + DataSync.getSyncState(), AppConstants.TAG, 1);
			Intent myIntent;

			if (DataSync.getSyncState() == 5) {
				AppUtils.saveSetting("PendingApplicationUpdate", "0", this);
				ErrorLogger.logLevel("Starting login screen with routekey - " + RouteSession.getRouteKey(), AppConstants.TAG, 1);
				savedDeviceCode = SalesmanDao.getSalesmanId();
				myIntent = new Intent(this, Login.class);
				startActivityForResult(myIntent, loginRequestCode);
				checkVersionDiff();
			} else {
				AppUtils.saveSetting("PendingApplicationUpdate", "0", this);
				ErrorLogger.logLevel("Starting Xnapp Sync Screen with routekey - " + RouteSession.getRouteKey(), AppConstants.TAG, 1);
				myIntent = new Intent(this, XnappSync.class);
				myIntent.putExtra("CallingClass", "MainMenu");
				startActivityForResult(myIntent, syncRequestCode);
			}

		} catch (Exception e) {
			ErrorLogger.logError("preLoadActivity", e, AppConstants.TAG);
		}
	}

	/**
	 * The five named parameters are sent on a background thread, because a network call cannot run
	 * on the main thread. The reply is checked on the main thread through mainHandler, and a toast
	 * appears only for SUCCESS with a non-empty previous version that differs from the current
	 * one.
	 */
	public void checkAppVersion(final String transactionId, final String currAppVersion, final String currConfigVersion, final Context context) {

		try {
			ErrorLogger.logMessage("checkAppVersionThread currAppVersion : " + currAppVersion + " currConfigVersion : " + currConfigVersion);
			Thread checkAppThread = new Thread(new Runnable() {

				@Override
				public void run() {

					String connectionName = AppConfig.dbConnectionName;
					String deviceId = AppConfig.deviceId;

					ServiceParam[] requestParams = new ServiceParam[5];

					requestParams[0] = new ServiceParam();
					requestParams[0].setName("SQLConnectionName");
					requestParams[0].setValue(connectionName);

					requestParams[1] = new ServiceParam();
					requestParams[1].setName("DeviceID");
					requestParams[1].setValue(deviceId);

					requestParams[2] = new ServiceParam();
					requestParams[2].setName("CurrentAppVersion");
					requestParams[2].setValue(currAppVersion);

					requestParams[3] = new ServiceParam();
					requestParams[3].setName("CurrentConfigVersion");
					requestParams[3].setValue(currConfigVersion);

					requestParams[4] = new ServiceParam();
					requestParams[4].setName("TransactionID");
					requestParams[4].setValue(transactionId);

					try {

						// A failed call is only logged; the post below still runs and checks
						// whatever serviceResult holds.
						WebServiceClient serviceClient = new WebServiceClient(AppConfig.serviceUrl, AppConfig.serviceNamespace, AppConfig.serviceKey);

						serviceResult = serviceClient.invoke("XnappUpdateHHTAppAndConfigVersion", requestParams);

					} catch (Exception e) {
						ErrorLogger.logError("checkAppVersionThread->serviceCall", e, getClass().getSimpleName());
					}

					try {

						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									if (serviceResult.equalsIgnoreCase("SUCCESS")) {
										String prevAppVersion = RouteInfo.getPrevAppVersion();
										if (!prevAppVersion.equals("") && prevAppVersion.length() > 0) {
											if (!currAppVersion.equals(prevAppVersion)) {
												String message = getString(R.string.MsgTxt_ApplicationUpgarade) + " " + currAppVersion;
												Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
											}
										}

									}
								} catch (Exception e) {
									ErrorLogger.logError("checkAppVersionThread-> Handler Exception", e, getClass().getSimpleName());

								}

							}
						});
					} catch (Exception e) {
						ErrorLogger.logError("checkAppVersionThread->RunMethod Exception", e, getClass().getSimpleName());

					}
				}
			});
			checkAppThread.start();
		} catch (Exception e) {
			ErrorLogger.logError("checkAppVersionThread", e, "MainMenu.java");
		}

	}

	/**
	 * The versions are reported only when the app version or the config version differs from the
	 * stored one, ignoring case. transactionId is passed as an argument, so the thread keeps its
	 * value after the next line clears it. The field is cleared on both paths.
	 */
	public final void checkVersionDiff() {

		try {
			String currAppVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			String prevVersion = RouteInfo.getPrevAppVersion();
			String prevConfigVersion = RouteInfo.getPrevConfigVersion();
			String currentConfigVersion = AppConfig.configVersion;
			ErrorLogger.logMessage("checkVersionDiff currAppVersion : " + currAppVersion + " prevVersion : " + prevVersion + " prevConfigVersion : " + prevConfigVersion + " currentConfigVersion : " + currentConfigVersion);

			if (!currAppVersion.equalsIgnoreCase(prevVersion) || !currentConfigVersion.equalsIgnoreCase(prevConfigVersion)) {
				checkAppVersion(AppConfig.transactionId, currAppVersion, AppConfig.configVersion, this);
				AppConfig.transactionId = "";
			} else {

				AppConfig.transactionId = "";
			}
			AppUtils.resetVersionMarker("");
		} catch (Exception e) {
			ErrorLogger.logError("checkVersionDiff", e, this.getClass().getSimpleName());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!resumeLocked) {

			try {

				// When the application object is marked locked, the whole process ends.
				if (app != null && app.locked) {
					exitApplication();
				}

				AppUtils.refreshSession(this);
				// PENDINGMEDIADOWNLOAD is stored as 0 when pending media exist and as 1 when the
				// list is empty.
				if (!CategoryQueries.isPendingEmpty(CategoryQueries.getPendingMedia(this))) {
					AppUtils.storeFlag("PENDINGMEDIADOWNLOAD", 0, this);
				} else {
					AppUtils.storeFlag("PENDINGMEDIADOWNLOAD", 1, this);
				}
			} catch (Exception e) {
				ErrorLogger.logError("onResume", e, AppConstants.TAG);
			}


			try {
				// The layout is rebuilt on every resume so that the menu reflects the current
				// route state and its enabled flags.
				this.setContentView(R.layout.main);


				setupScreen(false, false, true, false, false, null, null, "");


				// Route types 3, 4 and 8 always use the pre-sales menu, and types 0 and 5 use it
				// only while the round flag is 0. Example: type 5 with a round flag of 1 gets the
				// van-sales menu and the sheet auto-load check.
				if (RouteSession.getRouteType() == 4 || RouteSession.getRouteType() == 3 || RouteSession.getRouteType() == 8) {
					loadPreSalesMenuItems();
					setPreSalesMenuList();
				} else if ((RouteSession.getRouteType() == 0 || RouteSession.getRouteType() == 5) && RouteInfo.getRoundFlag() == 0) {
					loadPreSalesMenuItems();
					setPreSalesMenuList();
				} else {

					loadVanSalesMenuItems();
					setVanSalesMenuList();
					try {
						// Sheets auto-load only when no sync is running, a positive size is
						// configured and the sync state is 5. A new syncLock is created for each
						// launch.
						if (!AppUtils.isSyncRunning(this)) {
							if (AppSettings.getSheetDownloadSize() > 0) {
								app.syncLock = new ReentrantLock();
								if (DataSync.getSyncState() == 5) {
									final Thread sheetLoadThread = SheetAutoLoader.launch(this);
									if (!sheetLoadThread.isAlive()) {
										sheetLoadThread.start();
									}
								}
							}
						}
					} catch (Exception e) {
						ErrorLogger.logError("Thread - AutoloadSheetDownload", e, this.getClass().getName());
					}

				}

				// The session request is built and executed on its own thread; it receives the key
				// computed here and the chat session id.
				if (AppSettings.isSessionEnabled() == 1) {

					sessionKey = AppSettings.getDeviceKeyPrefix() + "_" + RouteInfo.getRouteCode();

					Thread sessionThread = new Thread(new Runnable() {
						@Override
						public void run() {
							appSyncRequest = new AppSyncRequest(AppSettings.getAppServer(), AppSettings.getAppPort(), AppSettings.getAppPath(), ChatManager.getInstance().sessionId, AppSettings.getAppUser(), AppSettings.getAppPassword(), AppSettings.getAppDatabase(), sessionKey, MainMenu.this);
							appSyncRequest.execute();
						}
					});
					sessionThread.start();
				}


				try {
					// Auto-upload starts only in sync states 5 or 9, with a positive upload queue
					// size and auto-upload enabled; each start gets a new networkLock.
					if (DataSync.getSyncState() == 5 || DataSync.getSyncState() == 9) {
						if (AppSettings.getUploadQueueSize() > 0 && AppConfig.autoUploadEnabled == 1) {
							app.networkLock = new ReentrantLock();
							final Thread uploadAutoThread = AutoUploadLauncher.launch(this);
							if (!uploadAutoThread.isAlive()) {
								uploadAutoThread.start();
							}
						}
					}
				} catch (Exception e) {
					ErrorLogger.logError("AutoUploadThread ", e, this.getClass().getName());
				}
			} catch (Exception e) {
				ErrorLogger.logError("onResume1", e, AppConstants.TAG);
			}
		}

	}

	/**
	 * Eight items are built, and their enabled flags come from the route stage. Info and Reports
	 * are never set here, so they keep VanMenuItem's default, as do all items for a stage outside
	 * 0 to 5. Start Round and Round are listed only in sync state 5.
	 */
	public final void loadVanSalesMenuItems() {
		try {
			vanMenuItems = new ArrayList<VanMenuItem>();

			//Start Round
			VanMenuItem vanMenuItem = new VanMenuItem();
			vanMenuItem.iconRes = R.drawable.menu_icon_start_round;
			vanMenuItem.label = getString(R.string.MenuBtnText_StartRound);
			vanMenuItem.actionId = 0;
			//Inventory
			VanMenuItem vanMenuItem1 = new VanMenuItem();
			vanMenuItem1.iconRes = R.drawable.menu_icon_inventory;
			vanMenuItem1.label = getString(R.string.MenuBtnText_Inventory);
			vanMenuItem1.actionId = 1;
			// Round
			VanMenuItem vanMenuItem2 = new VanMenuItem();
			vanMenuItem2.iconRes = R.drawable.menu_icon_round;
			vanMenuItem2.label = getString(R.string.MenuBtnText_Round);
			vanMenuItem2.actionId = 2;
			// End Round
			VanMenuItem vanMenuItem3 = new VanMenuItem();
			vanMenuItem3.iconRes = R.drawable.menu_icon_end_round;
			vanMenuItem3.label = getString(R.string.MenuBtnText_End_Round);
			vanMenuItem3.actionId = 3;
			// Info
			VanMenuItem vanMenuItem4 = new VanMenuItem();
			vanMenuItem4.iconRes = R.drawable.menu_icon_info;
			vanMenuItem4.label = getString(R.string.MenuBtnText_Info);
			vanMenuItem4.actionId = 4;
			// Settings
			VanMenuItem vanMenuItem5 = new VanMenuItem();
			vanMenuItem5.iconRes = R.drawable.menu_icon_setting;
			vanMenuItem5.label = getString(R.string.MenuBtnText_Settings);
			vanMenuItem5.actionId = 5;
			// Reports
			VanMenuItem vanMenuItem6 = new VanMenuItem();
			vanMenuItem6.iconRes = R.drawable.menu_icon_reports;
			vanMenuItem6.label = getString(R.string.MenuBtnText_Reports);
			vanMenuItem6.actionId = 6;
			// Re Sync
			VanMenuItem vanMenuItem7 = new VanMenuItem();
			vanMenuItem7.iconRes = R.drawable.menu_icon_sync;
			vanMenuItem7.label = getString(R.string.MenuBtnText_Sync);
			vanMenuItem7.actionId = 7;


			// region Visibility
			int state = DataSync.getRouteStage();
			switch (state) {
				case 0:
					vanMenuItem.enabled = true;
					vanMenuItem1.enabled = false;
					vanMenuItem2.enabled = false;
					vanMenuItem7.enabled = false;//Re-Sync
					vanMenuItem3.enabled = false;
					vanMenuItem5.enabled = false;
					break;
				// Example for stage 1 with route type 1: a round flag of 0 disables Inventory and
				// enables Round and End Round, while a flag of 1 does the reverse. Route types 3
				// and 4 always disable Inventory, and other types leave it at its default.
				case 1:
					vanMenuItem.enabled = false;
					switch (RouteSession.getRouteType()) {
						case 0:
						case 1:
						case 2:
						case 5:
						case 6:
						case 7:
							vanMenuItem1.enabled = RouteInfo.getRoundFlag() != 0;
							break;
						case 3:
						case 4:
							vanMenuItem1.enabled = false;
							break;
						default:
							break;
					}
					vanMenuItem2.enabled = (RouteInfo.getRoundFlag() != 1);
					vanMenuItem3.enabled = (RouteInfo.getRoundFlag() != 1);
					vanMenuItem7.enabled = true;//Re-Sync
					vanMenuItem5.enabled = true;//Setting
					break;
				// In stage 2, Round depends on the order flag, and End Round keeps its default.
				case 2:
					vanMenuItem.enabled = false;
					vanMenuItem1.enabled = false;
					vanMenuItem2.enabled = ((RouteInfo.getOrderFlag() != 1));
					vanMenuItem7.enabled = true;//Re-Sync
					vanMenuItem5.enabled = true;//Setting
					break;
				// In stage 3, End Round is enabled only when settlementMode is 1; stage 4 below
				// applies the opposite rule.
				case 3:
					vanMenuItem.enabled = false;
					vanMenuItem1.enabled = true;
					vanMenuItem2.enabled = true;
					vanMenuItem7.enabled = true;//Re-Sync
					vanMenuItem5.enabled = true;//Setting
					vanMenuItem3.enabled = (AppConfig.settlementMode == 1);//End round
					break;
				case 4:
					vanMenuItem.enabled = false;
					vanMenuItem1.enabled = true;
					vanMenuItem2.enabled = false;
					vanMenuItem3.enabled = true;//End round
					vanMenuItem3.enabled = (AppConfig.settlementMode != 1);//End round
					vanMenuItem7.enabled = true;//Re-Sync
					vanMenuItem5.enabled = true;//Setting
					break;
				case 5:
					vanMenuItem.enabled = false;
					vanMenuItem1.enabled = false;
					vanMenuItem2.enabled = false;
					vanMenuItem3.enabled = false;//End round
					vanMenuItem7.enabled = true;//Re-Sync
					vanMenuItem5.enabled = false;//Setting
					break;
				default:
					break;
			}
			// endregion

			vanMenuItems.clear();
			// The list order is fixed; clicks still dispatch on actionId, so leaving out the two
			// state-5 items does not change what the remaining items do.
			if (DataSync.getSyncState() == 5)
			{
				vanMenuItems.add(vanMenuItem);//Start Round
			}
			vanMenuItems.add(vanMenuItem1);//Inventory
			if (DataSync.getSyncState() == 5)
			{
				vanMenuItems.add(vanMenuItem2);//Round
			}
			vanMenuItems.add(vanMenuItem3);//End Round
			vanMenuItems.add(vanMenuItem4);//Info
			vanMenuItems.add(vanMenuItem5);
			vanMenuItems.add(vanMenuItem6);
			vanMenuItems.add(vanMenuItem7);//Re Sync
		} catch (Exception e) {
			ErrorLogger.logError("LoadMenuItems", e, AppConstants.TAG);
		}
	}

	/**
	 * Info, Settings, Reports and Re-Sync are always listed. Round needs sync state 5,
	 * Notification needs notifications enabled with a positive poll interval, and End Day needs
	 * its setting, matching the checks in the click handler.
	 */
	public final void loadPreSalesMenuItems() {
		try {
			menuItems = new ArrayList<MainMenuItem>();

			// Round
			if (DataSync.getSyncState() == 5)
			{
				MainMenuItem menuItem = new MainMenuItem();
				menuItem.iconRes = R.drawable.menu_icon_round;
				menuItem.actionId = 0;
				menuItem.label = this.getString(R.string.MenuBtnText_Round);
				menuItems.add(menuItem);
			}
			// Info Menu
			MainMenuItem menuItem1 = new MainMenuItem();
			menuItem1.iconRes = R.drawable.menu_icon_info;
			menuItem1.actionId = 1;
			menuItem1.label = this.getString(R.string.MenuBtnText_Info);
			menuItems.add(menuItem1);

			// Settings
			MainMenuItem menuItem2 = new MainMenuItem();
			menuItem2.iconRes = R.drawable.menu_icon_setting;
			menuItem2.actionId = 2;
			menuItem2.label = this.getString(R.string.MenuBtnText_Settings);
			menuItems.add(menuItem2);

			// Reports
			MainMenuItem menuItem3 = new MainMenuItem();
			menuItem3.iconRes = R.drawable.menu_icon_reports;
			menuItem3.actionId = 3;
			menuItem3.label = this.getString(R.string.MenuBtnText_Reports);
			menuItems.add(menuItem3);

			// Notification
			if (AppConfig.notificationsEnabled == 1 && AppSettings.getPollIntervalMs() > 0) {
				MainMenuItem menuItem6 = new MainMenuItem();
				menuItem6.iconRes = R.drawable.menu_icon_notification;
				menuItem6.actionId = 4;
				menuItem6.label = this.getString(R.string.MenuBtnText_Notification);
				menuItems.add(menuItem6);
			}


			// Re Sync
			MainMenuItem menuItem4 = new MainMenuItem();
			menuItem4.iconRes = R.drawable.menu_icon_sync;
			menuItem4.actionId = 5;
			menuItem4.label = this.getString(R.string.MenuBtnText_Sync);
			menuItems.add(menuItem4);

			// Settlement
			if (AppSettings.isEndDayEnabled()==1) {
				MainMenuItem menuItem5 = new MainMenuItem();
				menuItem5.iconRes = R.drawable.menu_icon_settlement;
				menuItem5.actionId = 6;
				menuItem5.label = this.getString(R.string.MenuBtnText_Endday);
				menuItems.add(menuItem5);
			}
		} catch (Exception e) {
			ErrorLogger.logError("LoadMenuItems", e, AppConstants.TAG);
		}
	}

	/**
	 * Example: when the first character of menuFlags is not '0', back opens the dashboard with the
	 * back-key extra instead of asking. With '0', a Yes/No prompt appears; No only closes it.
	 */
	public final void showExitDialog() {
		ErrorLogger.logInfo("MainMenu - setBackView", this.getClass().getSimpleName(), 2, "NAV");
		if ((AppConfig.menuFlags.charAt(0)) != '0') {
			Intent myIntent;
			if (RouteInfo.getDashboardVersion() != 0) {
				myIntent = new Intent(this, DashBoardV2.class);
			} else {
				myIntent = new Intent(this, DashBoard.class);
			}
			myIntent.putExtra(AppConstants.backKeyExtra, true);
			startActivityForResult(myIntent, dashBoardRequestCode);
		} else {
			new AlertDialog.Builder(MainMenu.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_ExitQues)).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ErrorLogger.logInfo("Exit  - Yes clicked", getClass().getSimpleName(), 3, "NAV");
					AlertDialog alertDialog = (AlertDialog) dialog;
					// The Yes button is disabled before exitApplication runs, so a second tap
					// cannot start a second shutdown.
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					exitApplication();
				}
			}).setNegativeButton(getString(R.string.Msg_No), null).show();
		}
	}


	@Override
	public void onMapReady(GoogleMap map) {
	}

	/**
	 * launchCount is reset before super.onCreate. The layout is set before any check that may
	 * finish the activity. Work then runs in two guarded stages: key and path setup with the
	 * duplicate-instance check, and then the device check followed by fetchFcmToken, which leads
	 * into the rest of the initialization.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.launchCount = 0;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		try {

			String strEncKey = AppUtils.getSetting("ENCRYPTIONKEY", this);
			if (strEncKey == null || strEncKey.equals("")) {
				saveEncryptionKey();
			}

			initFilePaths();

			// When the launcher icon starts this screen in a task that already has activities
			// under it, this new instance finishes so the existing task shows instead of starting
			// over.
			if (!isTaskRoot()// Not the root of its task
					&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) // Has CATEGORY_LAUNCHER
					&& getIntent().getAction() != null // Has action
					&& getIntent().getAction().equals(Intent.ACTION_MAIN)) // Has ACTION_MAIN
			{
				finish();
				return;
			}
		} catch (Exception e) {
			ErrorLogger.logError("onCreate - TaskRoot", e, AppConstants.TAG);

		}
		try {
			// On a device that the check reports as compromised, the activity finishes before the
			// token request or any initialization.
			if (AppUtils.isDeviceCompromised(this)) {
				finish();
				return;
			}

			fetchFcmToken();


		} catch (Exception e) {
			ErrorLogger.logError("onCreate", e, AppConstants.TAG);
		}
	}
}
