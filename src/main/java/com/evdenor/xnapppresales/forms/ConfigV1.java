/*
 * A settings screen where the user picks language, default unit of measure, printer and scanner
 * Bluetooth addresses and, when the route allows it, journey and delivery dates. onCreate wires
 * the views, fills the unit list from a database cursor and then restores current values from the
 * "AppConfig" shared preferences, AppConfig and RouteSession, so views and uomList must exist
 * before restoring. Choice buttons and date fields only change what is shown, and nothing is
 * stored until the done item runs saveConfig. saveConfig writes AppConfig and shared preferences
 * and, when the route flags allow it, the route session. Back leaves without saving, and the
 * toolbar opens advanced settings behind the route password, logs, theme, about and clear-data
 * screens.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CurrencySettings;
import app.data.RouteInfo;
import app.data.RouteSession;
import db.ChatDatabase;
import model.KeyValue;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import util.PasswordDialog;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ConfigV1 extends XnappBaseActivity {

    /**
     * Date fields show dates in display format. The Bluetooth fields open a device picker on long
     * press and are refreshed from the application object when it returns.
     */
    public EditText etDeliveryDate, etJourneyDate, etPrinterBTAddr, etScannerBTAddr;
    /**
     * Kept across openings of the unit dialog. When no label matches the button text, the previous
     * index stays selected, starting at 0.
     */
    public int selectedDefaultUomIndex = 0;
    public Button btnSpnLanguage, btnSpnRoutePrinter, btnSpnDefaultUOM;
    /**
     * printers is a fixed list of model names. languages holds localized labels that are matched,
     * ignoring case, against AppConfig.language when values are restored.
     */
    public String[] printers, languages;
    /**
     * Each entry is a pair: index 0 is the unit name in the current language, and index 1 is the
     * other language's name, or the same name when that one is empty.
     */
    public ArrayList<String[]> uomList;
    /**
     * Set to 0 for delivery or 1 for journey by a date field's touch listener. It is also used as
     * that field's view id so updateDateDisplay can find it, and it stays -1 until a field is
     * touched.
     */
    public int dateTarget = -1;
    /**
     * Both hold yyyy-MM-dd strings, filled from the route session on restore and from the fields
     * on save.
     */
    public String journeyDate = "", deliveryDate = "";
    //The callback received when the user "sets" the date in the dialog
    public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            ConfigV1.this.year = String.valueOf(year);
            // monthOfYear is zero-based, so it is shifted by one and padded: 0 becomes "01", 8
            // becomes "09", 9 becomes "10".
            ConfigV1.this.month = (monthOfYear < 9) ? "0" + (monthOfYear + 1) : String.valueOf(monthOfYear + 1);
            // Days are padded the same way, so 5 gives "05" and 10 stays "10", and year, month and
            // day then form a yyyy-MM-dd string.
            if (dayOfMonth <= 9)
                ConfigV1.this.day = "0" + dayOfMonth;
            else
                ConfigV1.this.day = String.valueOf(dayOfMonth);
            updateDateDisplay();
        }
    };
    /**
     * Zero-padded parts of the last picked date, written by mDateSetListener and read by
     * updateDateDisplay.
     */
    public String year;
    public String month;
    public String day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restricted app closes this screen before any layout is set, and the return keeps the
        // rest of onCreate from running.
        if (AppUtils.isRestricted(this)) {
            finish();
            return;
        }

        setContentView(R.layout.config_v1);
        setupToolbar(
                true,
                true,
                true,
                false,
                false,
                new int[]{131, 103, R.id.item_done},
                new int[]{1, 2, 3, 4},
                getString(R.string.TitleText_Config)
        );

        // Order matters: restoreSavedValues reads the views, uomList and languages that initViews
        // sets up, and the touch listeners are attached last. Any exception is only logged, so the
        // screen may open partly filled.
        try {
            initViews();
            restoreSavedValues();
            setupDateTouchListeners();
        } catch (Exception ex) {
            ErrorLogger.logError("onCreate", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.logLifecycle(this, "ConfigV1 - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onToolBarMenuItemSelected(MenuItem item) {
        Intent intentMain;
        switch (item.getItemId()) {
            // Opens advanced settings, behind the route password when one is set, and passes on
            // the CallingActivity extra this screen was started with.
            case 131:
                ErrorLogger.log("ConfigV1 - onOptionsItemSelected Case 0", getClass().getSimpleName(), 3, "NAV");
                showConfigPassword(getIntent().getStringExtra("CallingActivity"));
                return true;
            // Clear data replaces this screen, while about and upload log open on top of it and
            // return here.
            case 5:
                intentMain = new Intent(ConfigV1.this, ClearDataActivity.class);
                startActivity(intentMain);
                finish();
                return true;
            case 4:
                ErrorLogger.log("About Selected", getClass().getSimpleName(), 2, "TRACE");
                intentMain = new Intent(ConfigV1.this, About.class);
                startActivity(intentMain);
                return true;
            case 1:
                ErrorLogger.log("Upload Log Selected", getClass().getSimpleName(), 2, "TRACE");
                intentMain = new Intent(ConfigV1.this, UploadLogsActivity.class);
                startActivity(intentMain);
                return true;
            case 2:
                // Export log runs execute on a new ChatDatabase instance each time it is chosen.
                ChatDatabase chatDatabase = new ChatDatabase(this);
                chatDatabase.execute();
                return true;
            case 3:
                ErrorLogger.log("Theme Selector Selected", getClass().getSimpleName(), 2, "TRACE");
                Intent intentThemeSelector = new Intent(ConfigV1.this, ThemeSelector.class);
                // Request code 2 ties the theme selector's result to onActivityResult, where
                // result 99 closes this screen as well.
                startActivityForResult(intentThemeSelector, 2);
                return true;
            // The done item is the only path that saves the settings.
            case R.id.item_done:
                saveAndClose();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepareToolBarMenu(Menu menu) {
        try {
            // Clearing first keeps items from piling up when the menu is prepared again. The items
            // use ids 1 to 5, which onToolBarMenuItemSelected matches.
            menu.clear();
            MenuItem menuItem1 = menu.add(1, 1, 0, R.string.MenuBtnText_Upload_Log);
            menuItem1.setIcon(R.drawable.action_uploadlog);
            MenuItem menuItem2 = menu.add(1, 2, 0, R.string.MenuBtnText_Export_Log);
            menuItem2.setIcon(R.drawable.action_uploadlog);

            MenuItem menuItem3 = menu.add(1, 3, 0, R.string.MenuBtnText_Theme_Selector);
            menuItem3.setIcon(R.drawable.action_theme_selector);
            MenuItem menuItem4 = menu.add(1, 4, 0, R.string.MsgTitle_About);
            menuItem4.setIcon(R.drawable.action_about);
            MenuItem menuItem5 = menu.add(1, 5, 0, R.string.MenuBtnText_Clear_Data);
            menuItem5.setIcon(R.drawable.abc_ic_clear_mtrl_alpha);
        } catch (Exception e) {
            ErrorLogger.logError("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            // Id 0 is the date picker shared by both date fields and opens at today's date. As a
            // managed dialog it is built once, so later showDialog(0) calls reuse it with its last
            // chosen date.
            case 0:
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    public final void showConfigPassword(String callingActivity) {
        try {
            // A null or empty route password skips the prompt, so advanced settings open directly
            // and this screen finishes. Otherwise PasswordDialog is shown with the value 2, a
            // label and the calling activity.
            if (RouteInfo.getPassword() != null && RouteInfo.getPassword().length() > 0) {
                PasswordDialog passwordDialog = new PasswordDialog(this, 2, getString(R.string.LblText_JourneySetupPassword), callingActivity);
                passwordDialog.show();
            } else {
                Intent configAdvanced = new Intent(ConfigV1.this, ConfigAdvancedSettingsV1.class);
                configAdvanced.putExtra("CallingActivity", callingActivity);
                startActivity(configAdvanced);
                finish();
            }
        } catch (Exception e) {
            ErrorLogger.logError("displayConfigPassword", e, getClass().getSimpleName());
        }
    }

    public final void initViews() {
        try {
            etDeliveryDate = (EditText) findViewById(R.id.etDeliveryDate);
            etJourneyDate = (EditText) findViewById(R.id.etJourneyDate);
            etPrinterBTAddr = (EditText) findViewById(R.id.etPrinterBTAddr);
            etScannerBTAddr = (EditText) findViewById(R.id.etScannerBTAddr);

            btnSpnLanguage = (Button) findViewById(R.id.btnSpnLanguage);
            btnSpnRoutePrinter = (Button) findViewById(R.id.btnSpnRoutePrinter);
            btnSpnDefaultUOM = (Button) findViewById(R.id.btnSpnDefaultUOM);

            // Model names listed by the route printer dialog, which matches the button text
            // against them exactly.
            printers = new String[]{"ONeliPrintPAD", "OneilRP1000", "Intermec6820", "WirelessMF8i",
                    "TallyGenicom", "RP2000Cradle", "BlueToothPrinter", "ZebraRW420", "IntermecPB42"};

            // Labels come from string resources, so the restored AppConfig.language must equal one
            // of them, ignoring case, for the button to show it.
            languages = new String[]{getString(R.string.LblText_English), getString(R.string.LblText_Thai),
                    getString(R.string.LblText_VN), getString(R.string.LblText_Indonesia), getString(R.string.LblText_French),
                    getString(R.string.LblText_Cambodia), getString(R.string.LblText_Laos), getString(R.string.LblText_Mymanmar),
                    getString(R.string.LblText_Portuguese), getString(R.string.LblText_Arabic)};

            // Must run before restoreSavedValues, which walks uomList to set the unit button.
            loadUomList();

            etPrinterBTAddr.setLongClickable(true);
            // Both long-press handlers start BTPrinterConfig with request code 1 and differ only
            // in the Mode extra. Returning false lets the normal long-press handling go on.
            etPrinterBTAddr.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Intent intentPrinterAddr = new Intent(ConfigV1.this, BTPrinterConfig.class);
                    intentPrinterAddr.putExtra("Mode", "Printer");
                    startActivityForResult(intentPrinterAddr, 1);
                    return false;
                }
            });

            etScannerBTAddr.setLongClickable(true);
            etScannerBTAddr.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Intent intentScannerAddr = new Intent(ConfigV1.this, BTPrinterConfig.class);
                    intentScannerAddr.putExtra("Mode", "Scanner");
                    startActivityForResult(intentScannerAddr, 1);
                    return false;
                }
            });

        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, getClass().getSimpleName());
        }
    }

    public final void loadUomList() {
        try {
            Cursor cursor = CategoryQueries.getUomCursor(this);
            // The list is created before the null check, so a null cursor leaves an empty list and
            // a hidden unit row rather than a null list.
            uomList = new ArrayList<String[]>();

            if (cursor == null) {
                findViewById(R.id.linDefaultUOM).setVisibility(View.GONE);
            } else {
                String colUnitsOfMeasure = "UnitsOfMeasureA";
                String colUnitsOfMeasureA = "UnitsOfMeasure";

                // The first column read is the name in the current language: English or an unset
                // language reads UnitsOfMeasure first, and any other language reads
                // UnitsOfMeasureA first. With Thai, a row gives {UnitsOfMeasureA value,
                // UnitsOfMeasure value}.
                if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    colUnitsOfMeasure = "UnitsOfMeasure";
                    colUnitsOfMeasureA = "UnitsOfMeasureA";
                }

                if (cursor.moveToFirst()) {
                    do {
                        String nonAltLanguage, altLanguage;
                        nonAltLanguage = cursor.getString(cursor.getColumnIndex(colUnitsOfMeasure));
                        altLanguage = cursor.getString(cursor.getColumnIndex(colUnitsOfMeasureA));

                        // A row with no second name repeats the first one, so index 1 is empty
                        // only when index 0 is.
                        if (altLanguage == null || altLanguage.length() == 0) {
                            altLanguage = nonAltLanguage;
                        }

                        uomList.add(new String[]{nonAltLanguage, altLanguage});
                    } while (cursor.moveToNext());
                }
                cursor.close();

            }

        } catch (Exception ex) {
            ErrorLogger.logError("loadUOM", ex, getClass().getSimpleName());
        }
    }

    public final void restoreSavedValues() {
        try {
            // Route session dates are held as yyyy-MM-dd and are parsed with the default locale
            // before being formatted for display.
            SimpleDateFormat dbTime = new SimpleDateFormat("yyyy-MM-dd");

            SharedPreferences sharedpreferences = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            Map<String, ?> map = sharedpreferences.getAll();

            // With no saved preferences, the date and route printer rows are hidden and the other
            // fields keep their layout defaults.
            if (map == null || map.size() == 0) {
                findViewById(R.id.linJourneyDate).setVisibility(View.GONE);
                findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);
                findViewById(R.id.linRouteprinter).setVisibility(View.GONE);
            } else {
                // The saved unit can match either name of a pair, but the button always shows the
                // current-language name at index 0. If several pairs match, the last one wins.
                for (String[] uomItem : uomList) {
                    for (String val : uomItem) {
                        if (AppConfig.defaultUom.equalsIgnoreCase(val)) {
                            btnSpnDefaultUOM.setText(uomItem[0]);
                        }
                    }
                }

                for (String language : languages) {
                    if (AppConfig.language.equalsIgnoreCase(language)) {
                        btnSpnLanguage.setText(language);
                    }
                }

                // A missing key makes get return null and toString throw. The catch below then
                // logs a warning, and the date rows are left as laid out.
                etPrinterBTAddr.setText(map.get("BTPRINTERADDRESS").toString());
                etScannerBTAddr.setText(map.get("BTSCANNERADDR").toString());

                // Dates are shown only when character 2 of configFlags is not '1' and the route
                // session has rows. Each date row is hidden on its own when its value is empty.
                if (!(AppConfig.configFlags.charAt(2) == '1') && RouteSession.getCount() != 0) {
                    if (RouteSession.getDeliveryDate() != null && RouteSession.getDeliveryDate().length() > 0) {
                        deliveryDate = RouteSession.getDeliveryDate();
                        etDeliveryDate.setText(AppUtils.formatDisplayDate(dbTime.parse(deliveryDate.trim())));
                    } else {
                        findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);
                    }
                    if (RouteSession.getJourneyDate() != null && RouteSession.getJourneyDate().length() > 0) {
                        journeyDate = RouteSession.getJourneyDate();
                        etJourneyDate.setText(AppUtils.formatDisplayDate(dbTime.parse(journeyDate.trim())));
                    } else {
                        findViewById(R.id.linJourneyDate).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.linJourneyDate).setVisibility(View.GONE);
                    findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);
                    findViewById(R.id.linRouteprinter).setVisibility(View.GONE);
                }
            }

        } catch (Exception ex) {
            ErrorLogger.logWarning("Exception in readSharedPreferences :" + ex.getMessage(), "AppConfig");
        }
    }

    public final void saveConfig() {

        try {
            // The button labels are what get saved, so the unit is stored as its current-language
            // name.
            String uomSelected = btnSpnDefaultUOM.getText().toString();
            String languageSelected = btnSpnLanguage.getText().toString();

            // These three keys go through AppConfig.saveAll. The scanner address is kept only in
            // shared preferences below, while the printer address goes to both.
            String[] keys = new String[]{"LANGUAGE", "BTPRINTERADDRESS", "DEFAULTUOM"};
            String[] values = new String[]{languageSelected, etPrinterBTAddr.getText().toString(), uomSelected};
            KeyValue[] xmlLines = new KeyValue[keys.length];

            for (int i = 0; i < keys.length; i++) {
                xmlLines[i] = new KeyValue();
                xmlLines[i].key = keys[i];
                xmlLines[i].value = values[i];
            }

            XnappPreSalesMain mainApp = (XnappPreSalesMain) getApplicationContext();
            // The application's xmlDataSets is cleared and given this one array, which is then
            // read back at index 0 for AppConfig.saveAll.
            mainApp.xmlDataSets.clear();
            mainApp.xmlDataSets.add(xmlLines);

            if (!(mainApp.xmlDataSets == null || mainApp.xmlDataSets.size() == 0)) {
                KeyValue[] customConfig = (KeyValue[]) mainApp.xmlDataSets.get(0);
                AppConfig.saveAll(customConfig, this);
            }

            AppConfig.printerAddress = etPrinterBTAddr.getText().toString();
            AppConfig.scannerAddress = etScannerBTAddr.getText().toString();

            //Save data back to shared preference
            SharedPreferences sharedpreferences = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("BTPRINTERADDRESS", AppConfig.printerAddress);
            editor.putString("BTSCANNERADDR", AppConfig.scannerAddress);
            // apply writes in the background, while the AppConfig address fields above are already
            // updated in memory.
            editor.apply();

            // The locale is fixed so the stored form does not depend on the device locale.
            SimpleDateFormat dbTime = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
            // The fields hold display-format dates, so they are parsed back and stored as
            // yyyy-MM-dd. If parsing throws, language, UOM and addresses are already saved but the
            // route session is not touched. A session with no delivery date (its row hidden) keeps it empty.
            Date date = CurrencySettings.getDateParser().parse(etJourneyDate.getText().toString().trim());
            journeyDate = AppUtils.formatIsoDate(date, dbTime);

            if (etDeliveryDate.getText().toString().trim().length() > 0) {
                date = CurrencySettings.getDateParser().parse(etDeliveryDate.getText().toString().trim());
                deliveryDate = AppUtils.formatIsoDate(date, dbTime);
            }

            // selectedCal is the journey date, and systemCal is the device's current date
            // converted from MM/dd/yyyy. With minimal days set to 1, the week holding the first of
            // the month counts as week 1, and that gives weekNumber.
            Calendar selectedCal = AppUtils.parseCalendar(journeyDate);
            selectedCal.setMinimalDaysInFirstWeek(1);

            Calendar systemCal = AppUtils.parseCalendar(AppUtils.convertDateFormat(AppSettings.getCurrentDate(), "MM/dd/yyyy", "yyyy-MM-dd"));
            // Calendar counts Sunday as 1 through Saturday as 7, so systemDay runs from 0 for
            // Sunday to 6 for Saturday.
            int systemDay = systemCal.get(Calendar.DAY_OF_WEEK) - 1;
            // Worked cases for dow: a Sunday journey (1) on a Monday (systemDay 1) gives 0 and dow
            // 7. A Sunday journey on a Saturday (systemDay 6) gives -5 and dow 2. A Monday journey
            // (2) on a Monday gives 1, which falls through as dow 1. A Saturday journey on a
            // Sunday gives 7.
            byte dow;

            byte weekNumber = (byte) selectedCal.get(Calendar.WEEK_OF_MONTH);

            // Day of week of the journey date, taken relative to the current date's day of week
            if ((selectedCal.get(Calendar.DAY_OF_WEEK) - systemDay) == 0) {
                dow = 7;
            } else if ((selectedCal.get(Calendar.DAY_OF_WEEK) - systemDay) == -1) {
                dow = 6;
            } else if ((selectedCal.get(Calendar.DAY_OF_WEEK) - systemDay) == -2) {
                dow = 5;
            } else if ((selectedCal.get(Calendar.DAY_OF_WEEK) - systemDay) == -3) {
                dow = 4;
            } else if ((selectedCal.get(Calendar.DAY_OF_WEEK) - systemDay) == -4) {
                dow = 3;
            } else if ((selectedCal.get(Calendar.DAY_OF_WEEK) - systemDay) == -5) {
                dow = 2;
            } else if ((selectedCal.get(Calendar.DAY_OF_WEEK) - systemDay) == -6) {
                dow = 1;
            } else {
                dow = (byte) (selectedCal.get(Calendar.DAY_OF_WEEK) - systemDay);
            }

            // The session is written only when it has rows and character 2 of configFlags is '0'.
            // Each date is set only if RouteInfo marks it editable, and the journey end date is
            // set to the same day as the journey date.
            if (RouteSession.getCount() > 0 && AppConfig.configFlags.charAt(2) == '0') {
                if (RouteInfo.isJourneyDateEditable() == 1) {
                    RouteSession.setJourneyDate(journeyDate);
                    RouteSession.setJourneyEndDate(journeyDate);
                    RouteSession.setWeekNumber(weekNumber);
                    RouteSession.setDayOfWeek(dow);
                }

                if (RouteInfo.isDeliveryDateEditable() == 1) {
                    RouteSession.setDeliveryDate(deliveryDate);
                }

                // The static setters change shared session values, and saving through a new
                // RouteSession instance persists them.
                RouteSession routeSess = new RouteSession(this);
                routeSess.save();
            }


            ErrorLogger.log("Language -> " + languageSelected +
                            ", Journey Date -> " + journeyDate +
                            ", DDate -> " + deliveryDate +
                            ", Default UOM -> " + uomSelected +
                            ", Printer BT Address -> " + AppConfig.printerAddress +
                            ", Scanner BT Address -> " + AppConfig.scannerAddress
                    , getClass().getSimpleName(), 2, "TRACE");
        } catch (Exception e) {
            // Failures here are only printed, so saveAndClose still shows the updated message and
            // returns RESULT_OK after a partial save.
            e.printStackTrace();
        }
    }

    public void saveAndClose() {
        try {
            saveConfig();
            Toast.makeText(ConfigV1.this, getString(R.string.LblText_ConfigUpdated), Toast.LENGTH_LONG).show();
            // RESULT_OK tells the caller that settings were saved before this screen closes.
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.logWarning("Exception in btnDone :" + ex, "AppConfig");
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        switch (reqCode) {
            // Request 1 comes from the Bluetooth picker, which leaves its result on the
            // application object rather than in data. Both fields are refreshed, whichever mode
            // was used.
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    XnappPreSalesMain mainApp = (XnappPreSalesMain) getApplicationContext();

                    etPrinterBTAddr.setText(mainApp.printerAddress);
                    etScannerBTAddr.setText(mainApp.scannerAddress);

                }
                break;
            case (2):
                // Result 99 from the theme selector is passed on to this screen's caller and
                // closes this screen as well.
                if (resultCode == 99) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Shows the cancel message and finishes, so nothing entered on this screen is written.
     */
    public final void cancelConfig() {
        Toast.makeText(ConfigV1.this, getString(R.string.LblText_Config_Cancel), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without saving, and every key returns false, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelConfig();
        }
        return false;
    }

    public void onBtnSpnRoutePrinterClick(View view) {
        try {
            if (printers == null)
                return;
            // Defaults to the first printer when the button text matches none.
            int selectedDefaultPrinterIndex = 0;
            for (int i = 0; i < printers.length; i++) {
                if (printers[i].equals(btnSpnRoutePrinter.getText().toString()))
                    selectedDefaultPrinterIndex = i;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.TitleText_PrinterSelection));

            builder.setSingleChoiceItems(printers, selectedDefaultPrinterIndex, new DebouncedDialogClickListener() {

                @Override
                public void handleDialogClick(DialogInterface dialog, int which) {
                    // The tag holds the printer name, while the unit dialog stores an index as its
                    // tag.
                    btnSpnRoutePrinter.setText(printers[which]);
                    btnSpnRoutePrinter.setTag(printers[which]);
                    ErrorLogger.log("Route Printer change " + printers[which], getClass().getSimpleName(), 2, "TRACE");
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ErrorLogger.logError("showYesNo", ex, getClass().getSimpleName());
        }
    }

    public void onBtnSpnDefaultUOMClick(View view) {
        try {
            if (uomList == null)
                return;
            // Labels are the current-language names, and the same loop recomputes
            // selectedDefaultUomIndex from the button text.
            final CharSequence[] uomLabels = new CharSequence[uomList.size()];
            for (int i = 0; i < uomList.size(); i++) {
                uomLabels[i] = uomList.get(i)[0];
                if (uomList.get(i)[0].equals(btnSpnDefaultUOM.getText().toString()))
                    selectedDefaultUomIndex = i;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Default UOM");
            builder.setSingleChoiceItems(uomLabels, selectedDefaultUomIndex, new DebouncedDialogClickListener() {
                @Override
                public void handleDialogClick(DialogInterface dialog, int which) {
                    btnSpnDefaultUOM.setText(uomLabels[which]);
                    // Here the tag is the list index, stored as an Integer.
                    btnSpnDefaultUOM.setTag(which);
                    ErrorLogger.log("Default UOM change " + uomLabels[which], getClass().getSimpleName(), 2, "TRACE");
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ErrorLogger.logError("showYesNo", ex, getClass().getSimpleName());
        }
    }

    public void onBtnSpnLanguageClick(View view) {

        try {
            if (languages == null)
                return;
            // This local index shadows the field of the same name, so the unit dialog's remembered
            // index is not changed here.
            int selectedDefaultUomIndex = 0;
            for (int i = 0; i < languages.length; i++) {
                if (languages[i].equals(btnSpnLanguage.getText().toString()))
                    selectedDefaultUomIndex = i;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Language");
            builder.setSingleChoiceItems(languages, selectedDefaultUomIndex, new DebouncedDialogClickListener() {
                @Override
                public void handleDialogClick(DialogInterface dialog, int which) {
                    btnSpnLanguage.setText(languages[which]);
                    btnSpnLanguage.setTag(languages[which]);
                    ErrorLogger.log("Language change " + languages[which], getClass().getSimpleName(), 2, "TRACE");
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ErrorLogger.logError("showYesNo", ex, getClass().getSimpleName());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupDateTouchListeners() {

        // The touched field gets the target as its id so the picked date can be written back to it
        if (RouteInfo.isDeliveryDateEditable() == 1) {
            etDeliveryDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning true consumes the touch, so the field does not take focus or raise
                    // a keyboard, and the picker opens instead.
                    dateTarget = 0;
                    etDeliveryDate.setId(dateTarget);
                    showDialog(0);
                    return true;
                }
            });
        } else {
            etDeliveryDate.setEnabled(false);
        }

        if (RouteInfo.isJourneyDateEditable() == 1) {
            etJourneyDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent event) {
                    dateTarget = 1;
                    // Id 1 marks the journey field, and updateDateDisplay finds the field by this
                    // id after a date is picked.
                    etJourneyDate.setId(dateTarget);
                    showDialog(0);
                    return true;
                }
            });
        } else {
            etJourneyDate.setEnabled(false);
        }
    }

    public final void updateDateDisplay() {
        try {

            String selectedDate = "";
            // Both branches build the same yyyy-MM-dd string and differ only in the log text. With
            // dateTarget still -1 the string stays empty, parsing throws, and the catch logs it.
            if (dateTarget == 0) {
                selectedDate = year + "-" + month + "-" + day;
                ErrorLogger.log("Delivery Date change " + selectedDate, getClass().getSimpleName(), 2, "TRACE");
            } else if (dateTarget == 1) {
                selectedDate = year + "-" + month + "-" + day;
                ErrorLogger.log("Journey Date change " + selectedDate, getClass().getSimpleName(), 2, "TRACE");
            }


            SimpleDateFormat dbTime = new SimpleDateFormat("yyyy-MM-dd");
            // Example: picking a date from the journey field makes dateTarget 1, finds
            // etJourneyDate by id 1, parses the yyyy-MM-dd string and shows it through
            // AppUtils.formatDisplayDate.
            EditText tv = (EditText) findViewById(dateTarget);
            tv.setText(AppUtils.formatDisplayDate(dbTime.parse(selectedDate)));
        } catch (Exception e) {
            ErrorLogger.logError("updateDisplay", e, getClass().getSimpleName());
        }
    }
}
