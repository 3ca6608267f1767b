package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.DatabaseHelper;

import com.evdenor.xnapppresales.structures.XMLData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;


/**
 * The app's settings kept in the "AppConfig" shared preferences. loadConfig reads them into these
 * fields at start-up; the service details (WEBSERVICEURL, SQLCONNECTIONNAME, DEVICEID) are those the
 * licence check in XnappSync stores. The route's values (MENUVARIANT, ASSETMODE, ...) come with the
 * start-of-day download: rows of RtAppSettings group "AppConfig" named by the same keys; a key that the
 * preferences hold wins.
 */
public class AppConfig {

	public static final String PREFS_NAME = "AppConfig";

	public static String MESSAGE_PREFIX = "";
	public static String accessFlags = "00000000";
	public static String appInstanceKey = "";
	public static String appKey = "";
	public static String authPassword = "";
	public static String authUser = "";
	public static String bi300Address = "";
	public static String bluetoothAddress = "";
	public static String bluetoothDeviceAddress = "";
	public static String configFlags = "00000000";
	public static String configVersion = "";
	public static String csvPrefix = "GPS";
	public static String dbConnectionName = "";
	public static String defaultAccessKey = "";
	public static String defaultFilter = "";
	public static String defaultReportEmail = "";
	public static String defaultSearch = "";
	public static String defaultSecretKey = "";
	public static String defaultUnit = "";
	public static String defaultUnitCode = "";
	public static String defaultUom = "";
	public static String defaultUrl = "http://127.0.0.1/XnappSyncService/XnappSyncService.asmx";
	public static String deviceAddress = "";
	public static String deviceId = "";
	public static String deviceInfo = "";
	public static String deviceLanguage = "";
	public static String deviceTimeSyncKey = "";
	public static String endpoint = "";
	public static String featureFlags = "00000000";
	public static String flags = "00000000";
	public static String keyboardUnit = "";
	public static String language = "";
	/** The licence server's address (XnappSync's licence check); preference LICENSEURL points it elsewhere. */
	public static String licenseUrl = "https://licensing.example/XnappSyncService/XnappSyncService.asmx";
	/** The service DeviceCompatibilityActivity checks the device time with; preference TIMECHECKURL points it elsewhere. */
	public static String timeCheckUrl = "https://appsync.example/SyncService/SyncService.asmx";
	public static String languageCode = "";
	public static String languageName = "";
	public static String loadsheetTransactionKey = "";
	public static String logFilePath = "";
	public static String menuFlags = "00000000";
	public static String menuLayoutCode = "00000000";
	public static String password = "";
	public static String printerAddress = "";
	public static String printerMacAddress = "";
	public static String reportOutputTarget = "";
	public static String scannerAddress = "";
	public static String screenFlags = "00000000";
	public static String selectedLanguage = "";
	public static String serverHost = "";
	public static String serverPath = "";
	public static String serverUrl = "";
	public static String serviceKey = "";
	public static String serviceNamespace = "http://tempuri.org/";
	public static String serviceUrl = "";
	public static String smartPassword = "";
	public static String smartUser = "";
	public static String sqlConnection = "";
	public static String token = "";
	public static String transactionId = "";
	public static String transactionKey = "";
	public static String user = "";
	public static String userName = "";
	public static String webServiceUrl = "";
	public static int ROUTE_DAY_OFFSET = 1;
	public static int VOLUME_DISCOUNT_MODE = 0;
	public static int activeOnlyMode = 0;
	public static int appMode = 0;
	public static int appTheme = 0;
	public static int assetMode = 0;
	public static int autoOpenFlag = 0;
	public static int autoUploadEnabled = 0;
	public static int captureMode = 0;
	public static int categorySoq = 0;
	public static int csqMode = 0;
	public static int dataLockEnabled = 0;
	public static int deviceModel = 0;
	public static int deviceType = 0;
	public static int digitalPhotoEnabled = 0;
	public static int displayMode = 0;
	public static int documentMode = 0;
	public static int editReturnsEnabled = 0;
	public static int existingCustomerCount = 0;
	public static int existingCustomerLimit = 0;
	public static int exploreMode = 0;
	public static int fileLogEnabled = 0;
	public static int fillQtyMode = 0;
	public static int footerDisplayMode = 0;
	public static int fulfilmentMode = 0;
	public static int gpsCaptureMode = 0;
	public static int gpsMode = 0;
	public static int gpsTrackingEnabled = 0;
	public static int hidePoReference = 0;
	public static int highlightMode = 0;
	public static int includeAllStatuses = 0;
	public static int inloadMode = 0;
	public static int inventoryMode = 0;
	public static int launchCount = 0;
	public static int lineCount = 0;
	public static int loadStartingInventory = 0;
	public static int menuVariant = 0;
	public static int middayEnabled = 0;
	public static int mmtCollection = 0;
	public static int mmtCollectionEnabled = 0;
	public static int multiLocationMode = 0;
	public static int navigationMode = 0;
	public static int noSaleMandatoryMode = 0;
	public static int notificationsEnabled = 0;
	public static int orderNumberMode = 0;
	public static int overpayPromptMode = 0;
	public static int overpaymentPrompt = 0;
	public static int paymentMode = 0;
	public static int photoCaptureMode = 0;
	public static int pictureMode = 0;
	public static int podEnabled = 0;
	public static int prefillAmount = 0;
	public static int presoldEnabled = 0;
	public static int previousTransactionEnabled = 0;
	public static int printAfterSave = 0;
	public static int prospectEnabled = 0;
	public static int reasonMode = 0;
	public static int reasonRequired = 0;
	public static int reportLineMode = 0;
	public static int reportMode = 0;
	public static int reportOutputEnabled = 0;
	public static int resetSupportAppDb = 0;
	public static int restrictCurrentDate = 0;
	public static int resumeMode = 0;
	public static int retryLimit = 3;
	public static int screenFlowEnabled = 0;
	public static int selectedIndex = 0;
	public static int selectedItemIndex = 0;
	public static int sendOnSave = 0;
	public static int settlementMode = 0;
	public static int showCsq = 0;
	public static int showInactive = 0;
	public static int showVolumeDiscount = 0;
	public static int signatureMode = 0;
	public static int singlePaymentMode = 0;
	public static int stockSyncEnabled = 0;
	public static int stockTakeEnabled = 0;
	public static int stockTakeFlag = 0;
	public static int stockTakenMode = 0;
	public static int supportDbReset = 0;
	public static int theme = 0;
	public static int themeId = 0;
	public static int titleLayoutMode = 0;
	public static int trackingMode = 0;
	public static int useDocumentNumberSeed = 0;
	public static int viewMode = 0;
	public static int visitLocationMode = 0;
	public static int volumeDiscountEnabled = 0;
	public static double discountTaxPercent = 0;
	public static double surchargePercent = 0;
	/** The downloaded values (RtAppSettings group "AppConfig") by key, read by loadConfig. */
	static Map<String, String> downloaded = new HashMap<>();
	/**
	 * Reads every setting from the "AppConfig" preferences; a missing key keeps the current value.
	 */
	public static void loadConfig(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		downloaded = readDownloaded();
		// ConfigV1 reads the Bluetooth addresses back as stored text: until it saves them they are stored empty.
		if (!prefs.contains("BTPRINTERADDRESS") || !prefs.contains("BTSCANNERADDR")) {
			prefs.edit().putString("BTPRINTERADDRESS", getString(prefs, "BTPRINTERADDRESS", ""))
					.putString("BTSCANNERADDR", getString(prefs, "BTSCANNERADDR", "")).commit();
		}
		accessFlags = getString(prefs, "ACCESSFLAGS", accessFlags);
		appInstanceKey = getString(prefs, "APPINSTANCEKEY", appInstanceKey);
		appKey = getString(prefs, "APPKEY", appKey);
		authPassword = getString(prefs, "AUTHPASSWORD", authPassword);
		authUser = getString(prefs, "AUTHUSER", authUser);
		bi300Address = getString(prefs, "BTSCANNERADDR", bi300Address);
		bluetoothAddress = getString(prefs, "BTPRINTERADDRESS", bluetoothAddress);
		bluetoothDeviceAddress = getString(prefs, "BTPRINTERADDRESS", bluetoothDeviceAddress);
		configFlags = getString(prefs, "CONFIGFLAGS", configFlags);
		configVersion = getString(prefs, "CONFIGVERSION", configVersion);
		dbConnectionName = getString(prefs, "SQLCONNECTIONNAME", dbConnectionName);
		defaultAccessKey = getString(prefs, "DEFAULTACCESSKEY", defaultAccessKey);
		defaultFilter = getString(prefs, "DEFAULTUOM", defaultFilter);
		defaultSearch = getString(prefs, "DEFAULTUOM", defaultSearch);
		defaultSecretKey = getString(prefs, "DEFAULTSECRETKEY", defaultSecretKey);
		defaultUnit = getString(prefs, "DEFAULTUOM", defaultUnit);
		defaultUnitCode = getString(prefs, "DEFAULTUOM", defaultUnitCode);
		defaultUom = getString(prefs, "DEFAULTUOM", defaultUom);
		deviceAddress = getString(prefs, "BTPRINTERADDRESS", deviceAddress);
		deviceId = getString(prefs, "DEVICEID", deviceId);
		defaultReportEmail = getString(prefs, "REPORTEMAILID", defaultReportEmail);
		deviceLanguage = getString(prefs, "LANGUAGE", deviceLanguage);
		endpoint = getString(prefs, "AUTHUSER", endpoint);
		featureFlags = getString(prefs, "FEATUREFLAGS", featureFlags);
		flags = getString(prefs, "FLAGS", flags);
		keyboardUnit = getString(prefs, "DEFAULTUOM", keyboardUnit);
		language = getString(prefs, "LANGUAGE", language);
		languageCode = getString(prefs, "LANGUAGE", languageCode);
		languageName = getString(prefs, "LANGUAGE", languageName);
		loadsheetTransactionKey = getString(prefs, "LOADSHEETTRANSACTIONKEY", loadsheetTransactionKey);
		licenseUrl = getString(prefs, "LICENSEURL", licenseUrl);
		timeCheckUrl = getString(prefs, "TIMECHECKURL", timeCheckUrl);
		logFilePath = getString(prefs, "LOGFILEPATH", logFilePath);
		menuFlags = getString(prefs, "MENUFLAGS", menuFlags);
		menuLayoutCode = getString(prefs, "MENULAYOUTCODE", menuLayoutCode);
		password = getString(prefs, "AUTHPASSWORD", password);
		printerAddress = getString(prefs, "BTPRINTERADDRESS", printerAddress);
		printerMacAddress = getString(prefs, "BTPRINTERADDRESS", printerMacAddress);
		reportOutputTarget = getString(prefs, "REPORTOUTPUTTARGET", reportOutputTarget);
		scannerAddress = getString(prefs, "BTSCANNERADDR", scannerAddress);
		screenFlags = getString(prefs, "SCREENFLAGS", screenFlags);
		selectedLanguage = getString(prefs, "LANGUAGE", selectedLanguage);
		serverHost = getString(prefs, "AUTHUSER", serverHost);
		serverPath = getString(prefs, "AUTHPASSWORD", serverPath);
		serverUrl = getString(prefs, "WEBSERVICEURL", serverUrl);
		serviceKey = getString(prefs, "SERVICEKEY", serviceKey);
		serviceUrl = getString(prefs, "WEBSERVICEURL", serviceUrl);
		smartPassword = getString(prefs, "AUTHPASSWORD", smartPassword);
		smartUser = getString(prefs, "AUTHUSER", smartUser);
		sqlConnection = getString(prefs, "SQLCONNECTIONNAME", sqlConnection);
		token = getString(prefs, "WEBSERVICEURL", token);
		transactionId = getString(prefs, "TRANSACTIONID", transactionId);
		transactionKey = getString(prefs, "TRANSACTIONKEY", transactionKey);
		user = getString(prefs, "AUTHUSER", user);
		userName = getString(prefs, "AUTHUSER", userName);
		webServiceUrl = getString(prefs, "WEBSERVICEURL", webServiceUrl);
		VOLUME_DISCOUNT_MODE = getInt(prefs, "VOLUMEDISCOUNTMODE", VOLUME_DISCOUNT_MODE);
		activeOnlyMode = getInt(prefs, "ACTIVEONLYMODE", activeOnlyMode);
		appMode = getInt(prefs, "APPMODE", appMode);
		appTheme = getInt(prefs, "APPTHEME", appTheme);
		assetMode = getInt(prefs, "ASSETMODE", assetMode);
		autoOpenFlag = getInt(prefs, "AUTOOPENFLAG", autoOpenFlag);
		autoUploadEnabled = getInt(prefs, "AUTOUPLOADENABLED", autoUploadEnabled);
		captureMode = getInt(prefs, "CAPTUREMODE", captureMode);
		categorySoq = getInt(prefs, "CATEGORYSOQ", categorySoq);
		csqMode = getInt(prefs, "CSQMODE", csqMode);
		dataLockEnabled = getInt(prefs, "DATALOCKENABLED", dataLockEnabled);
		deviceModel = getInt(prefs, "FORCESCREENSIZE", deviceModel);
		deviceType = getInt(prefs, "FORCESCREENSIZE", deviceType);
		digitalPhotoEnabled = getInt(prefs, "DIGITALPHOTOENABLED", digitalPhotoEnabled);
		displayMode = getInt(prefs, "FORCESCREENSIZE", displayMode);
		documentMode = getInt(prefs, "DOCUMENTMODE", documentMode);
		editReturnsEnabled = getInt(prefs, "EDITRETURNSENABLED", editReturnsEnabled);
		existingCustomerLimit = getInt(prefs, "EXISTINGCUSTOMERLIMIT", existingCustomerLimit);
		exploreMode = getInt(prefs, "EXPLOREMODE", exploreMode);
		fileLogEnabled = getInt(prefs, "FILELOGENABLED", fileLogEnabled);
		fillQtyMode = getInt(prefs, "FILLQTYMODE", fillQtyMode);
		footerDisplayMode = getInt(prefs, "FOOTERDISPLAYMODE", footerDisplayMode);
		fulfilmentMode = getInt(prefs, "FULFILMENTMODE", fulfilmentMode);
		gpsCaptureMode = getInt(prefs, "GPSCAPTUREMODE", gpsCaptureMode);
		gpsMode = getInt(prefs, "GPSMODE", gpsMode);
		gpsTrackingEnabled = getInt(prefs, "GPSTRACKINGENABLED", gpsTrackingEnabled);
		hidePoReference = getInt(prefs, "HIDEPOREFERENCE", hidePoReference);
		highlightMode = getInt(prefs, "HIGHLIGHTMODE", highlightMode);
		includeAllStatuses = getInt(prefs, "INCLUDEALLSTATUSES", includeAllStatuses);
		inloadMode = getInt(prefs, "INLOADMODE", inloadMode);
		inventoryMode = getInt(prefs, "INVENTORYMODE", inventoryMode);
		loadStartingInventory = getInt(prefs, "LOADSTARTINGINVENTORY", loadStartingInventory);
		menuVariant = getInt(prefs, "MENUVARIANT", menuVariant);
		middayEnabled = getInt(prefs, "MIDDAYENABLED", middayEnabled);
		mmtCollection = getInt(prefs, "MMTCOLLECTION", mmtCollection);
		mmtCollectionEnabled = getInt(prefs, "MMTCOLLECTIONENABLED", mmtCollectionEnabled);
		multiLocationMode = getInt(prefs, "MULTILOCATIONMODE", multiLocationMode);
		navigationMode = getInt(prefs, "NAVIGATIONMODE", navigationMode);
		noSaleMandatoryMode = getInt(prefs, "NOSALEMANDATORYMODE", noSaleMandatoryMode);
		notificationsEnabled = getInt(prefs, "NOTIFICATIONSENABLED", notificationsEnabled);
		orderNumberMode = getInt(prefs, "ORDERNUMBERMODE", orderNumberMode);
		overpayPromptMode = getInt(prefs, "OVERPAYPROMPTMODE", overpayPromptMode);
		overpaymentPrompt = getInt(prefs, "OVERPAYMENTPROMPT", overpaymentPrompt);
		paymentMode = getInt(prefs, "PAYMENTMODE", paymentMode);
		photoCaptureMode = getInt(prefs, "PHOTOCAPTUREMODE", photoCaptureMode);
		pictureMode = getInt(prefs, "PICTUREMODE", pictureMode);
		podEnabled = getInt(prefs, "PODENABLED", podEnabled);
		prefillAmount = getInt(prefs, "PREFILLAMOUNT", prefillAmount);
		presoldEnabled = getInt(prefs, "PRESOLDENABLED", presoldEnabled);
		previousTransactionEnabled = getInt(prefs, "PREVIOUSTRANSACTIONENABLED", previousTransactionEnabled);
		printAfterSave = getInt(prefs, "PRINTAFTERSAVE", printAfterSave);
		prospectEnabled = getInt(prefs, "PROSPECTENABLED", prospectEnabled);
		reasonMode = getInt(prefs, "REASONMODE", reasonMode);
		reasonRequired = getInt(prefs, "REASONREQUIRED", reasonRequired);
		reportLineMode = getInt(prefs, "REPORTLINEMODE", reportLineMode);
		reportMode = getInt(prefs, "REPORTMODE", reportMode);
		reportOutputEnabled = getInt(prefs, "REPORTOUTPUTENABLED", reportOutputEnabled);
		resetSupportAppDb = getInt(prefs, "RESETSUPPORTAPPDB", resetSupportAppDb);
		restrictCurrentDate = getInt(prefs, "RESTRICTCURRENTDATE", restrictCurrentDate);
		resumeMode = getInt(prefs, "RESUMEMODE", resumeMode);
		retryLimit = getInt(prefs, "RETRYLIMIT", retryLimit);
		screenFlowEnabled = getInt(prefs, "SCREENFLOWENABLED", screenFlowEnabled);
		selectedIndex = getInt(prefs, "FORCESCREENSIZE", selectedIndex);
		sendOnSave = getInt(prefs, "SENDONSAVE", sendOnSave);
		settlementMode = getInt(prefs, "SETTLEMENTMODE", settlementMode);
		showCsq = getInt(prefs, "SHOWCSQ", showCsq);
		showInactive = getInt(prefs, "SHOWINACTIVE", showInactive);
		showVolumeDiscount = getInt(prefs, "SHOWVOLUMEDISCOUNT", showVolumeDiscount);
		signatureMode = getInt(prefs, "SIGNATUREMODE", signatureMode);
		singlePaymentMode = getInt(prefs, "SINGLEPAYMENTMODE", singlePaymentMode);
		stockSyncEnabled = getInt(prefs, "STOCKSYNCENABLED", stockSyncEnabled);
		stockTakeEnabled = getInt(prefs, "STOCKTAKEENABLED", stockTakeEnabled);
		stockTakeFlag = getInt(prefs, "STOCKTAKEFLAG", stockTakeFlag);
		stockTakenMode = getInt(prefs, "STOCKTAKENMODE", stockTakenMode);
		supportDbReset = getInt(prefs, "RESETSUPPORTAPPDB", supportDbReset);
		theme = getInt(prefs, "APPTHEME", theme);
		themeId = getInt(prefs, "APPTHEME", themeId);
		titleLayoutMode = getInt(prefs, "TITLELAYOUTMODE", titleLayoutMode);
		trackingMode = getInt(prefs, "TRACKINGMODE", trackingMode);
		useDocumentNumberSeed = getInt(prefs, "USEDOCUMENTNUMBERSEED", useDocumentNumberSeed);
		viewMode = getInt(prefs, "VIEWMODE", viewMode);
		visitLocationMode = getInt(prefs, "VISITLOCATIONMODE", visitLocationMode);
		volumeDiscountEnabled = getInt(prefs, "VOLUMEDISCOUNTENABLED", volumeDiscountEnabled);
		discountTaxPercent = getDouble(prefs, "DISCOUNTTAXPERCENT", discountTaxPercent);
		surchargePercent = getDouble(prefs, "SURCHARGEPERCENT", surchargePercent);	}

	/**
	 * Stores each key/value line of a settings screen in the preferences (as text) and reloads the fields.
	 */
	public static void saveAll(XMLData[] items, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (XMLData item : items) {
			if (item != null && item.key != null && item.key.length() > 0) {
				editor.putString(item.key, item.value == null ? "" : item.value);
			}
		}
		editor.commit();
		loadConfig(context);
	}

	public static void saveItems(XMLData[] items, Context context) {
		saveAll(items, context);
	}

	/**
	 * The values of RtAppSettings group "AppConfig" in the downloaded database (AppConstants.dbPath); none
	 * before the first download.
	 */
	static Map<String, String> readDownloaded() {
		Map<String, String> values = new HashMap<>();
		if (AppConstants.dbPath == null || !new File(AppConstants.dbPath).isFile()) {
			return values;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(AppConstants.dbPath, null, SQLiteDatabase.OPEN_READONLY);
			if (!DatabaseHelper.hasTable(db, "RtAppSettings")) {
				return values;                                  // the file is there, its download not yet
			}
			cursor = db.rawQuery("SELECT SettingName, SettingValue FROM RtAppSettings WHERE SettingGroup = ? AND RouteId = ?",
					new String[]{"AppConfig", "-1"});
			while (cursor.moveToNext()) {
				values.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			ErrorLogger.logError("readDownloaded", e, AppConfig.class.getSimpleName());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return values;
	}

	/** A stored value: the preferences', else the downloaded one. */
	static Object value(SharedPreferences prefs, String key) {
		Object value = prefs.getAll().get(key);
		return value == null ? downloaded.get(key) : value;
	}

	/** A stored value as text, whatever type it was put with. */
	public static String getString(SharedPreferences prefs, String key, String def) {
		Object value = value(prefs, key);
		return value == null ? def : value.toString();
	}

	public static int getInt(SharedPreferences prefs, String key, int def) {
		Object value = value(prefs, key);
		if (value == null) {
			return def;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double getDouble(SharedPreferences prefs, String key, double def) {
		Object value = value(prefs, key);
		if (value == null) {
			return def;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
