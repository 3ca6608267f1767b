/*
 * Shows one customer's profile and starts the visit from it. onCreate loads the settings for the
 * customer's route, then divisions, header and credit data, the configurable profile fields, the
 * photo and the map, in that order, because later steps read fields the earlier ones set. The next
 * action runs btnNext, which may show a division picker, then captureLocation. That either starts
 * a GPS capture reporting to gpsHandler, opens a password screen, or goes straight to
 * proceedToNextScreen. The mode flags (geocodeMode, gpsCheckRequired, forceGeocode, autoGeocode,
 * showGpsPrompt) are set before a capture and read by gpsHandler when the fix or failure arrives.
 * proceedToNextScreen ends in the odometer, dashboard or operation menu.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.adapters.DebouncedDialogClickListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.startendday.OdometerActivity;
import com.evdenor.xnapppresales.map.StoreDataOverlay;

import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CreditControl;
import app.data.CustomerDetailsLoader;
import app.data.CustomerInfo;
import app.data.CustomerTaxInfo;
import app.data.FrequencyLookup;
import data.LoyaltyProgramQueries;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SurveyDao;
import app.data.VisitKeyManager;
import app.data.VisitSession;

import gps.GpsCaptureController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import model.CustomerDetails;
import model.DashboardItem;

import order.OrderItemData;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CustomizedFormBuilder;
import app.util.ErrorLogger;
import app.util.PermissionUtils;

/**
 * Customer profile screen dynamic Table
 *
 */
public class CustomerProfileV1 extends XnappBaseActivity implements OnMapReadyCallback {

    /**
     * Read from the intent extra in initialize and passed on to the dashboard. loadProfileFields
     * writes the invite code into it, which menu item 14 later reads.
     */
    public CustomerDetails customerDetails;
    /**
     * Builds the profile views from the "CUST_PROFILE" layout definition and formats field values
     * and separators for loadProfileFields.
     */
    public CustomizedFormBuilder tableBuilder;

    /**
     * Application object. Its latitude and longitude hold the latest fix that gpsHandler reads,
     * and saveVisitRecord stores those values with the visit. initialize and the failure branch of
     * gpsHandler reset them to 0,0.
     */
    public XnappPreSalesMain app;
    public OrderItemData preOrderHelper;

    /**
     * One entry per configured profile field. Each entry carries its field ids, source table, data
     * type, format and target view, and loadProfileFields fills every entry.
     */
    public ArrayList<DashboardItem> profileFields;
    /**
     * loadHeaderInformation writes outstanding amounts here: index 0 of the outstanding array goes
     * to osValue and index 1 to osLabel.
     */
    public TextView osLabel, osValue;
    /**
     * Null until onMapReady runs. loadMap draws into it, and onMapReady calls loadMap again once
     * the map exists.
     */
    public GoogleMap map;
    public SupportMapFragment mapFragment;

    /**
     * When true, a successful fix or a returned photo is checked against the stored customer
     * geocode within AppSettings.getGeoTolerance() before the screen moves on.
     */
    public boolean gpsCheckRequired = false;
    /**
     * Set in requestGps when gpsCaptureMode is 1 and no image capture is involved. With it set and
     * no check required, a failed fix still proceeds, and openOperationMenu does not start another
     * capture.
     */
    public boolean gpsSingleFix = false;
    /**
     * Copied from customerDetails in loadHeaderInformation. customerId keys the cursors, visit
     * records and visit counts used throughout.
     */
    public int customerId, customerStatus, visitStatus = 0;
    /**
     * The customer's stored geocode, copied from CustomerInfo. A 0,0 pair is treated as not
     * geocoded by captureLocation and by menu cases 3 and 8.
     */
    public double longitude, latitude;
    /**
     * Set from customerDetails in loadHeaderInformation, but loadMap overwrites it with the intent
     * extra, which defaults to 0. The map markers and the full-map screen use that value.
     */
    public int serviceStatus;
    /**
     * creditLimit and creditBalance start from customerDetails and are then replaced by
     * loadCreditDetailsV1. These four strings back profile field ids 13, 14, 15 and 16.
     */
    public String creditLimit, creditBalance, creditStatus, salesRoute;
    public String divisionCode;
    /**
     * Each row is {DivisionID, DivisionCode} from CategoryQueries.getDivisions. It is cleared and
     * refilled by loadDivisions.
     */
    public ArrayList<String[]> divisions;
    public ImageView profilePhoto;
    /**
     * showDivisionPicker starts true and is cleared once a pick is made with GPS capture.
     * geocodeRequested turns true after any pick, so btnNext shows the picker at most once per
     * screen. singleDivision is set by buildDivisionList.
     */
    public boolean showDivisionPicker, singleDivision, geocodeRequested;
    /**
     * When true, gpsHandler saves a successful fix as the customer's new geocode instead of only
     * comparing it.
     */
    public boolean geocodeMode = false;
    /**
     * Counts distance mismatches. From 3 on, the GPS capture is replaced by the DynamicPassword
     * screen (request 8), and a successful return resets the count to 0.
     */
    public int gpsFailures=0;
    /**
     * Codes shown in the division picker. They are either all division codes or a filtered list
     * when a split division code is configured.
     */
    public String[] divisionNames;
    /**
     * Kept as strings and parsed to int for loadCreditDetailsV1. An empty or null value is
     * replaced with "0" first so the parse cannot fail on it.
     */
    public String divisionId, selectedDivisionId;
    /**
     * With geocoding mode 2 and this false, a failed fix shows only a short toast instead of the
     * GPS timeout dialog.
     */
    public boolean forceGeocode=false;
    /**
     * Lets requestGps offer to open the location settings when the GPS provider is off.
     */
    public boolean showGpsPrompt=false;
    /**
     * Set when captureLocation starts automatic geocoding, so a successful fix skips the photo
     * prompt. proceedToNextScreen clears it.
     */
    public boolean autoGeocode = false;
    /**
     * Set when an automatic geocode fails, so the next captureLocation goes straight on instead of
     * retrying. A later successful fix clears it.
     */
    public boolean geocodeInProgress = false;

    /**
     * Receives the capture outcome from GpsCaptureController. what == 0 means a fix is available
     * in app.latitude and app.longitude; any other value is a failure. Created in a field
     * initializer, it is bound to the thread that constructs the activity.
     */
    public final Handler gpsHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    geocodeInProgress = false;
                    // Session mode 8 only stores the geocode and ends the screen; every other mode
                    // saves or verifies the fix and then continues the visit flow.
                    if (RouteSession.getSessionMode() != 8) {
                        if (geocodeMode) {
                            ErrorLogger.log("Handler Gps - LocationID = " + AppSettings.getLocationId(), getClass().getSimpleName(), 2, "NAV");
                            ErrorLogger.log("Handler Gps - CustomerId = " + CustomerInfo.getCustomerId(), getClass().getSimpleName(), 2, "NAV");
                            Toast.makeText(CustomerProfileV1.this, getString(R.string.Msg_GeoCodeSuccessfull), Toast.LENGTH_LONG).show();
                            // saveGeoCode and recordGeoCode both take longitude before latitude,
                            // and the in-memory CustomerInfo copy is updated right after.
                            CustomerInfo.saveGeoCode(CustomerProfileV1.this, app.longitude, app.latitude);
                            CustomerInfo.recordGeoCode(CustomerProfileV1.this, app.longitude, app.latitude);
                            CustomerInfo.setLongitude(app.longitude);
                            CustomerInfo.setLatitude(app.latitude);
                            // The local copies now equal the new fix, so a distance check below
                            // measures 0 m and passes.
                            latitude = CustomerInfo.getLatitude();
                            longitude = CustomerInfo.getLongitude();

                            // With photo capture mode 1, a manual geocode asks for a new shop
                            // photo. The distance check then happens in onActivityResult for
                            // request 6 rather than here.
                            if (RouteInfo.getPhotoCaptureMode() == 1 && !autoGeocode) {
                                confirmPictureReplace();
                            } else if (gpsCheckRequired) {
                                // Location.distanceBetween puts the distance in metres into
                                // results[0]. Example: with a tolerance of 100, a distance of 80
                                // proceeds, while 150 shows the mismatch dialog and raises
                                // gpsFailures by one.
                                float[] distanceBetween = new float[3];
                                Location.distanceBetween(app.latitude, app.longitude, latitude, longitude, distanceBetween);
                                if (distanceBetween[0] == 0 || distanceBetween[0] <= AppSettings.getGeoTolerance()) {
                                    proceedToNextScreen("");
                                } else {
                                    showGpsError(getString(R.string.LblText_GpsMismatch));
                                    gpsFailures = gpsFailures + 1;
                                }
                            }
                        } else if (gpsCheckRequired) {
                            float[] distanceBetween = new float[3];
                            Location.distanceBetween(app.latitude, app.longitude, latitude, longitude, distanceBetween);
                            if (distanceBetween[0] == 0 || distanceBetween[0] <= AppSettings.getGeoTolerance()) {
                                proceedToNextScreen("");
                            } else {
                                showGpsError(getString(R.string.LblText_GpsMismatch));
                                gpsFailures = gpsFailures + 1;
                            }
                        }

                    } else {
                        // Session mode 8 stores the fix the same way. The dialog's OK saves the
                        // visit and closes the screen.
                        CustomerInfo.saveGeoCode(CustomerProfileV1.this, app.longitude, app.latitude);
                        CustomerInfo.recordGeoCode(CustomerProfileV1.this, app.longitude, app.latitude);
                        CustomerInfo.setLongitude(app.longitude);
                        CustomerInfo.setLatitude(app.latitude);
                        latitude = CustomerInfo.getLatitude();
                        longitude = CustomerInfo.getLongitude();
                        new AlertDialog.Builder(CustomerProfileV1.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.Msg_Prompt))
                                .setMessage(getString(R.string.Msg_GeoCodeSuccessfull))
                                .setPositiveButton(getString(R.string.Msg_Ok),new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                        // Set before saveVisitRecord, as openOperationMenu also
                                        // does.
                                        app.syncInProgress = true;
                                        saveVisitRecord(customerId);
                                        finish();
                                    }
                                }).show();
                    }
                } else {
                    // Clear the failed fix so a visit saved later records 0,0 rather than an older
                    // position.
                    app.latitude = 0.0;
                    app.longitude = 0.0;
                    if (RouteSession.getSessionMode() != 8) {
                        // Single-fix capture with no distance check continues despite the failure.
                        if (!gpsCheckRequired && gpsSingleFix) {
                            proceedToNextScreen("");
                        } else if (geocodeMode && RouteInfo.getGeocodingMode() == 2 && !forceGeocode) {
                            geocodeInProgress = true;
                            Toast.makeText(CustomerProfileV1.this, getString(R.string.Msg_AutoGeocodefailed), Toast.LENGTH_SHORT).show();
                        } else {
                            showGpsError(getString(R.string.LblText_GpsTimeOut));
                        }
                    } else {
                        showGpsError(getString(R.string.LblText_GpsTimeOut));
                    }

                }

                // Runs after every outcome, including the mode 8 path, so a newly saved geocode
                // shows in the fields and on the map.
                loadProfileFields();
                loadMap();
            } catch (Exception e) {
                // Any exception during handling is reported to the user as a GPS error and logged.
                showGpsError(getString(R.string.LblText_GpsExceptionOccured));
                ErrorLogger.logError("timerHandler", e, getClass().getSimpleName());
            }
        }

    };

    /**
     * Set by menu item 4. It stops onActivityResult from forcing the GPS distance check when the
     * photo is only being updated, and it is reset after each camera result.
     */
    public boolean photoUpdateRequested = false;

    /**
     * Gets the photo of customer
     *
     * @return Bitmap which contains photo of customer or null
     */
    public final Bitmap getImgCustProfile() {
        Bitmap scaledImage = null;
        try {
            ImageView imgProfilePhoto = (ImageView) findViewById(R.id.imgProfilePhoto);
            Drawable drawable = imgProfilePhoto.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                bitmap.recycle();
            }
            File photoDir = this.getExternalFilesDir("/Customer Profile");

            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File photoFile = new File(photoDir.getPath(), CustomerInfo.getCustomerCode() + ".jpg");

            Display display = getWindowManager().getDefaultDisplay();

            // Displaying a photo
            if (photoFile.exists()) {
                scaledImage = AppUtils.decodeScaledBitmap(photoFile.toString(),
                        display.getWidth(),
                        display.getHeight());
                // The rotation is applied to every decoded photo.
                scaledImage = PermissionUtils.rotateBitmap(scaledImage, 90);
            }

        } catch (Exception e) {

            ErrorLogger.logError("getImgCustProfile", e,
                    getClass()
                            .getSimpleName());
        }
        return scaledImage;
    }

    /**
     * This method captures image for shop
     */
    public final void captureImage() {
        try {
            // camera code starts here
            deleteExistingPhoto();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageCaptureUri;
            File photoDir = null;

            photoDir = this.getExternalFilesDir("/Customer Profile");

            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File photoFile = new File(photoDir.getPath(),
                    CustomerInfo.getCustomerCode() + ".jpg");

            photoFile.exists();
            // Above API 21 the file is shared through a FileProvider content URI, whose authority
            // must match the provider the app declares. Older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT > 21) {
                imageCaptureUri = FileProvider.getUriForFile(this,
                        "com.evdenor.xnappsales.ulth.provider",
                        photoFile);
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imageCaptureUri = Uri.fromFile(photoFile); // save to the file created
                captureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                        Uri.fromFile(photoFile));
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
            // Request code 6 is also used by openNavigation, so onActivityResult treats an OK
            // return from either the same way.
            startActivityForResult(captureIntent, 6);
        } catch (Exception e) {

            ErrorLogger.logError("captureImage", e, getClass().getName());
        }
    }

    /**
     * This method will check for media file
     */
    public final void checkMedia() {
        try {
            ArrayList<String> salesCategory = CategoryQueries.getSalesCategories(this, CustomerInfo.getSalesCategory());
            ArrayList<String> availableMedia = CategoryQueries.getMediaFiles();
            boolean isVideo = false;
            if (salesCategory.size() > 0 && availableMedia.size() > 0) {
                for (String category : salesCategory) {
                    for (String mediaFile : availableMedia) {
                        // A file name with no dot gives lastIndexOf -1, and substring then throws.
                        // The catch below logs it and no alert is shown.
                        if (category.equals(mediaFile
                                .substring(
                                        0,
                                        mediaFile.lastIndexOf('.')))) {
                            isVideo = true;
                            break;
                        }
                    }
                    if (isVideo) {
                        break;
                    }
                }
            }
            if (isVideo) {
                if (AppSettings.getMediaAlertMode() == 1) {
                    showToast(getString(R.string.Msg_Media_Alert));
                } else if (AppSettings.getMediaAlertMode() == 2) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_Media_Alert))
                            .setPositiveButton(
                                    getString(R.string.Msg_Yes),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                            Intent i = new Intent(
                                                    CustomerProfileV1.this, MediaMain.class);
                                            startActivity(i);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.Msg_No),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }).show();
                }
            }
        } catch (Exception e) {

            ErrorLogger.logError("checkMediaFile", e, getClass()
                    .getSimpleName());
        }
    }

    /**
     * Uses the application context, so the toast is not tied to this activity's window.
     */
    public final void showToast(String msg) {
        try {
            Toast toast = Toast.makeText(getApplicationContext(), msg,
                    Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will check for birthDay
     */
    public final void checkBirthDay() {
        try {
            CustomerDetailsLoader detailsLoader = new CustomerDetailsLoader(this);
            if (AppUtils.formatBirthdays(detailsLoader.getBirthdays()).contains(formatDate())) {
                showToast(getString(R.string.Msg_Customer_BDay) + " " + CustomerInfo.getCustomerName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes any existing photo which has a same name.
     */
    public final void deleteExistingPhoto() {
        File photoDir = null;
        photoDir = this.getExternalFilesDir("/Customer Profile");

        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
        String name = CustomerInfo.getCustomerCode();
        name = name + ".jpg";
        File photoFile = new File(photoDir.getPath(), name);
        if (photoFile.exists()) {
            photoFile.delete();
            ErrorLogger.logMessage(
                    "Already existing File Deleted " + photoFile.getName(),
                    getClass().getName());
        }
    }

    /**
     * Formats a date and gets return format a date in MMM dd format.
     *
     * @return A string that contains a date in MMM dd format.
     */
    public final String formatDate() {
        String date = null;
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(
                    "MMM dd");
            date = df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Maps the profile status to the editor's mode: -1 or any value of 0 or more sends 2, and -2
     * sends 1. Any other negative value, such as -3, sends no "CustomerStatus" extra.
     */
    public void openEditScreen() {
        try {
            Intent i = new Intent(CustomerProfileV1.this,
                    CustomerAddEdit.class);
            if (customerStatus == -1 || customerStatus >= 0) {
                i.putExtra("CustomerStatus", 2);
            } else if (customerStatus == -2) {
                i.putExtra("CustomerStatus", 1);
            }
            i.putExtra("CustomerId", customerId);
            startActivity(i);
        } catch (Exception e) {
            ErrorLogger.logError("editScreen", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onNavigateBack() {
        finish();
    }

    @Override
    public void onNextPressed() {
        btnNext();
    }

    /**
     * Creates a list of divisions.
     *
     * @return index of list of divisions.
     */
    public final int buildDivisionList() {
        String[] divisionCodes = new String[divisions.size()];
        ArrayList<String> divisionCodeList = new ArrayList<String>();
        int i, checkedItem = 0, j = 0;
        boolean isFinished = false;

        for (i = 0; i < divisions.size(); i++) {
            if (!AppSettings.getSplitDivisionCode().trim().equals("")) {
                if (CustomerInfo.getSplitDivisionFlag() == 1) {
                    if (!AppSettings.getSplitDivisionCode().trim().equalsIgnoreCase(divisions.get(i)[1])) {
                        divisionCodeList.add(divisions.get(i)[1]);
                        isFinished = true;
                    }
                } else {
                    if (AppSettings.getSplitDivisionCode().trim().equalsIgnoreCase(divisions.get(i)[1])) {
                        divisionCodeList.add(divisions.get(i)[1]);
                        isFinished = true;
                    }
                }
            } else {
                divisionCodes[i] = divisions.get(i)[1];
            }
            if (AppSettings.getSplitDivisionCode().trim().equals("")) {
                if (divisions.get(i)[1].equals(divisionCode)) {
                    checkedItem = i;
                }
            } else {

                // Example: codes [S, A, B], split "S", flag 1, divisionCode "B". S is skipped (j
                // stays 0), A is kept (j becomes 1), B is kept with checkedItem 1, giving names
                // [A, B] and index 1.
                if (divisions.get(i)[1].equals(divisionCode)) {
                    checkedItem = j;
                }
                if (isFinished) {
                    isFinished = false;
                    j++;
                }
            }

        }

        if (!AppSettings.getSplitDivisionCode().trim().equals("")) {
            divisionCodes = new String[divisionCodeList.size()];
            for (i = 0; i < divisionCodeList.size(); i++) {
                divisionCodes[i] = divisionCodeList.get(i);
            }
        }
        divisionNames = divisionCodes;
        // Exactly one name means btnNext skips the picker.
        singleDivision = divisionNames.length == 1;

        return checkedItem;
    }

    /**
     * Must run first in onCreate, since the later loaders use the views, the builder,
     * customerDetails and the divisions list created here.
     */
    public final void initialize() {
        try {
            app = (XnappPreSalesMain) getApplicationContext();
            divisions = new ArrayList<String[]>();
            tableBuilder = new CustomizedFormBuilder(this);

            osLabel = (TextView) findViewById(R.id.txt_os);
            osValue = (TextView) findViewById(R.id.txt_osValue);
            profilePhoto = (ImageView) findViewById(R.id.imgProfilePhoto);
            LinearLayout headersLayout = (LinearLayout) findViewById(R.id.tableLayoutHeader);

            customerDetails = (CustomerDetails) getIntent().getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");

            profileFields = tableBuilder.loadCustomizedData(this, headersLayout, "CUST_PROFILE", "CUST_PROFILE_HEADER");

            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapCustomer);
            // The map arrives later through onMapReady; until then map is null.
            mapFragment.getMapAsync(this);

            preOrderHelper = new OrderItemData(this);

            // The application coordinates start at 0,0 on this screen until a capture sets them.
            app.latitude = 0.0;
            app.longitude = 0.0;

            // The picker starts enabled, and no division has been picked yet.
            showDivisionPicker = true;
            singleDivision = false;
            geocodeRequested = false;

        } catch (Exception e) {
            ErrorLogger.logError("initialize", e, getClass().getSimpleName());
        }
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        Intent i;

        if (item.getItemId() == R.id.item_next) {
            // Outside session mode 8, next runs the normal flow. In mode 8 it captures a geocode,
            // and asks first only when the customer has none.
            if (RouteSession.getSessionMode() != 8) {
                btnNext();
            } else {
                if (latitude == 0 && longitude == 0) {
                    new AlertDialog.Builder(CustomerProfileV1.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_GeoCodedCapture))
                            .setPositiveButton(getString(R.string.Msg_Yes),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                            geocodeMode = true;
                                            showGpsPrompt = true;
                                            // askForGeocode is false here, so startGPS goes
                                            // straight to requestGps without the already-geocoded
                                            // question.
                                            startGPS(true, "", false);
                                        }
                                    }
                            )
                            .setNegativeButton(getString(R.string.Msg_No),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                            ).show();
                    return true;
                } else {
                    geocodeMode = true;
                    showGpsPrompt = true;
                    startGPS(true, "", false);
                }
            }
            return true;
        }

        switch (item.getItemId()) {
            case 0:
                ErrorLogger.log("onOptionsItemSelected Case 0", getClass().getSimpleName(), 2, "NAV");
                openEditScreen();
                break;

            case 1:
                ErrorLogger.log("onOptionsItemSelected Case 1", getClass().getSimpleName(), 2, "NAV");
                // Geocoding mode 3 allows only one geocode: a customer who already has coordinates
                // is refused.
                if (RouteInfo.getGeocodingMode() == 3 && (CustomerInfo.getLongitude() != 0.0 || CustomerInfo.getLatitude() != 0.0)) {
                    Toast.makeText(CustomerProfileV1.this, getString(R.string.Msg_Customer_Already_Geocoded), Toast.LENGTH_LONG).show();
                    break;
                }
                geocodeMode = true;
                forceGeocode=true;
                showGpsPrompt=true;
                // Forced geocode with askForGeocode true, so startGPS asks before overwriting
                // existing coordinates.
                startGPS(true, "", true);
                break;

            case 2:
                ErrorLogger.log("onOptionsItemSelected Case 2", getClass().getSimpleName(), 2, "NAV");
                i = new Intent(this, MediaMain.class);
                startActivity(i);
                break;
            case 3:
                ErrorLogger.log("onOptionsItemSelected Case 3", getClass().getSimpleName(), 2, "NAV");
                // Operation menu. Disabled customers (status 2) and a missing division id are
                // refused. With GPS validation on, a capture or the password screen takes over;
                // otherwise the code falls through to proceedToNextScreen("CustomerProfile").
                if (CustomerInfo.getCustomerStatus() == 2) {
                    Toast.makeText(
                            this,
                            getString(R.string.Msg_Customer_Disabled),
                            Toast.LENGTH_LONG).show();
                    break;
                } else if (CreditControl.getDivisionId() == 0) {
                    Toast.makeText(
                            this,
                            getString(R.string.Msg_Sync_NoAuthorizedDivision),
                            Toast.LENGTH_LONG).show();
                    break;
                } else {
                    if (RouteInfo.getGpsValidation() == 1) {
                        // geocodeMode is on only when the customer has no coordinates, so the fix
                        // is saved rather than compared.
                        geocodeMode = latitude == 0 && longitude == 0;
                        gpsCheckRequired = true;
                        if (gpsFailures >= 3) {
                            Intent passwordIntent = new Intent(CustomerProfileV1.this, DynamicPassword.class);
                            startActivityForResult(passwordIntent, 8);
                            break;
                        } else {
                            showGpsPrompt = true;
                            startGPS(true, "", false);
                            break;
                        }
                    }
                }
                showGpsPrompt = false;
                // Passing "CustomerProfile" makes proceedToNextScreen open the operation menu
                // unless odometer mode 2 applies.
                proceedToNextScreen("CustomerProfile");
                break;
            case 4:
                ErrorLogger.log(
                        "onOptionsItemSelected Case 4",
                        getClass().getSimpleName(),
                        2,
                        "NAV");
                photoUpdateRequested = true;
                confirmPictureReplace();
                break;
            case 5: // Perfect Store
                ErrorLogger.log(
                        "onOptionsItemSelected Case 5",
                        getClass().getSimpleName(),
                        2,
                        "NAV");

                // Perfect store status: 1 already enrolled, 0 opens the operation menu for
                // enrollment, 2 approved, 3 rejected. Other values do nothing.
                if (1 == CustomerTaxInfo.getPerfectStoreEligibility()) {
                    if (CustomerTaxInfo.getPerfectStoreStatus() == 1) {
                        showToast(getString(R.string.Msg_AlreadyEnrollerd));
                    } else if (CustomerTaxInfo.getPerfectStoreStatus() == 0) {
                        // The "PerfectStore" caller keeps this screen open, unlike other
                        // openOperationMenu calls.
                        openOperationMenu("PerfectStore");
                    } else if (CustomerTaxInfo.getPerfectStoreStatus() == 2) {
                        showToast(getString(R.string.Msg_Approved));
                    } else if (CustomerTaxInfo.getPerfectStoreStatus() == 3) {
                        showToast(getString(R.string.Msg_Rejected));
                    }
                } else {
                    showToast(getString(R.string.Msg_NotEligible));
                }
                break;
            case 6: // Spider web
                ErrorLogger.log("onOptionsItemSelected Case 6", getClass().getSimpleName(), 2, "NAV");

                if (1 == CustomerTaxInfo.getSpiderWebEligibility()) {
                    if (CustomerTaxInfo.getSpiderWebStatus() == 1) {
                        showToast(getString(R.string.Msg_AlreadyEnrollerd));
                    } else if (CustomerTaxInfo.getSpiderWebStatus() == 0) {
                        // The spider web screen is opened with TypeCode 4 and the current customer
                        // id.
                        Intent spiderScreen = new Intent(this, SpiderWebOrPerfectStore.class);
                        spiderScreen.putExtra("TypeCode", 4);
                        spiderScreen.putExtra("CustomerId", CustomerInfo.getCustomerId());
                        startActivity(spiderScreen);
                    } else if (CustomerTaxInfo.getSpiderWebStatus() == 2) {
                        showToast(getString(R.string.Msg_Approved));
                    } else if (CustomerTaxInfo.getSpiderWebStatus() == 3) {
                        showToast(getString(R.string.Msg_Rejected));
                    }
                } else {
                    showToast(getString(R.string.Msg_NotEligible));
                }
                break;

            case 7:// PreviousVisit
                ErrorLogger.log("onOptionsItemSelected Case 7", getClass().getSimpleName(), 2, "NAV");
                // The visit is recorded before leaving, and this screen closes.
                saveVisitRecord(customerId);
                startActivity(new Intent(this, PreviousVisit.class));
                finish();
                break;
            case 8:// navigate
                ErrorLogger.log("onOptionsItemSelected Case 8", getClass().getSimpleName(), 2, "NAV");

                // A customer without coordinates gets no navigation and no message.
                if (CustomerInfo.getLongitude() == 0 && CustomerInfo.getLatitude() == 0)
                    break;

                // Navigation mode 1 starts turn-by-turn navigation and mode 2 opens directions;
                // both use a "lat,lng" destination. Any other mode shows the not-geocoded alert.
                if (AppConfig.navigationMode == 1) {
                    String location = CustomerInfo.getLatitude() + "," + CustomerInfo.getLongitude();
                    openNavigation("", location);
                } else if (AppConfig.navigationMode == 2) {
                    String location = CustomerInfo.getLatitude() + "," + CustomerInfo.getLongitude();
                    openDirections("", location);
                } else
                    AppUtils.showAlert(this, getString(R.string.TitleText_Not_Geocoded), getString(R.string.LblText_Location_Not_Geocoded));

                break;
            case 9:
                ErrorLogger.log("onOptionsItemSelected Case 9", getClass().getSimpleName(), 2, "NAV");
                i = new Intent(this, CustomerLoyaltyPromotions.class);
                startActivity(i);
                break;
            case 10:
                // Opens the picker without continuing to GPS capture afterwards.
                showDivisionPicker(false);
                break;
            case 11: // PreOrder Selection
                // Pre-order mode 2 uses the pre-order transaction screen. Otherwise order taking
                // opens as a pre-order with OrderType 4 when one already exists for the customer,
                // or 0 when none does.
                if (RouteInfo.getPreOrderMode() == 2) {
                    i = new Intent(this, PreOrderTransaction.class);
                    i.putExtra("isFromOperationMenu", false);
                    startActivity(i);

                } else {
                    Intent preOrderIntent = new Intent(this, OrderTakingV2.class);
                    preOrderIntent.putExtra("PreOrder", true);
                    if (preOrderHelper.hasPreOrder(CustomerInfo.getCustomerId())) {
                        preOrderIntent.putExtra("OrderType", 4);
                        startActivity(preOrderIntent);
                    } else {
                        preOrderIntent.putExtra("OrderType", 0);
                        startActivity(preOrderIntent);
                    }
                }
                break;

            case 12:
                i = new Intent(this, PromotionInfo.class);
                i.putExtra("CUSTOMERPROMOTION", CustomerInfo.getCustomerId());
                startActivity(i);
                break;

            case 13:
                Intent loyaltyProgramIntent = new Intent(this, LoyaltyProgramsList.class);
                loyaltyProgramIntent.putExtra("CUSTOMERLOYALTY", CustomerInfo.getCustomerId());
                startActivity(loyaltyProgramIntent);
                break;
            case 14:
                // Chooses the message: already enrolled for B2B, else no invite code when it is
                // null or empty, else the invite code itself.
                String inviteCode = (CustomerInfo.isB2bEnrolled() ? getString(R.string.Msg_AlreadyEnrollerd)
                        : (customerDetails.getInviteCode() == null || customerDetails.getInviteCode().isEmpty()) ?
                        getString(R.string.LblText_InviteCodeNotAvailable) : getString(R.string.LblText_InviteCode) + " : " + customerDetails.getInviteCode());
                showB2bPrompt(inviteCode);
                break;
            case 15:

               i = new Intent(this, OrderHistoryList.class);
               startActivity(i);

                break;

            case 16:
                i = new Intent(this, CustomerSegmentActivity.class);
                startActivity(i);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Loads the credit data for the division pair into CreditControl's shared state, then derives
     * the display strings. creditBalance receives the oldest invoice age in days. The credit group
     * is narrowed to byte, so only values from -128 to 127 pass unchanged.
     */
    public final void loadCreditDetailsV1(int creditDivisionId, int creditSelectedDivisionId) {
        try {
            CreditControl creditControl = new CreditControl(this);
            creditControl.loadCreditDetails(CustomerInfo.getCustomerId(), creditDivisionId, creditSelectedDivisionId, (byte) CustomerInfo.getCreditGroup());

            creditLimit = AppUtils.formatAmount(CreditControl.getCreditLimit());
            creditBalance = String.valueOf(CreditControl.getOldestInvoiceDays());
            // Blocked credit takes priority over customer status; status 0 is inactive, 2 is
            // disabled, and anything else is active.
            if (CreditControl.isBlocked() == 1)
                creditStatus = getString(R.string.LblText_Credit_Blocked);
            else if (CustomerInfo.getCustomerStatus() == 0)
                creditStatus = getString(R.string.LblText_Customer_Inactive);
            else if (CustomerInfo.getCustomerStatus() == 2)
                creditStatus = getString(R.string.LblText_Customer_Disabled);
            else
                creditStatus = getString(R.string.LblText_Customer_Active);

        } catch (Exception e) {
            ErrorLogger.logError("loadCreditInformation", e, getClass().getSimpleName());
        }
    }

    /**
     * Load Profile image
     */
    public final void loadProfileImage() {
        profilePhoto.setAdjustViewBounds(true);
        Bitmap bPhoto;
        if ((bPhoto = getImgCustProfile()) == null)
            profilePhoto.setVisibility(View.GONE);
        else
            profilePhoto.setImageBitmap(bPhoto);
    }

    @Override
    public void prepareMenu(Menu menu) {
        boolean hasVisit = false;
        try {
            menu.clear();
            menu.add(1, 0, 0, R.string.LblText_Edit)
                    .setIcon(R.drawable.action_edit);
            menu.add(1, 1, 1, R.string.LblText_GeoCode)
                    .setIcon(R.drawable.action_geocode);
            menu.add(1, 2, 2, R.string.LblText_Media)
                    .setIcon(R.drawable.action_video);
            menu.add(1, 3, 3, R.string.TitleText_CustOpMenu)
                    .setIcon(R.drawable.action_customer_operation);
            menu.add(1, 4, 4, R.string.LblText_UpdatePhoto)
                    .setIcon(R.drawable.action_camera);
            menu.add(1, 5, 5, R.string.LblText_PS_Enrollment)
                    .setIcon(R.drawable.action_enrollment);
            menu.add(1, 6, 6, R.string.TitleText_SpiderWeb)
                    .setIcon(R.drawable.action_enrollment);
            menu.add(1, 7, 7, R.string.LblText_PreviousVisit)
                    .setIcon(R.drawable.action_prev_visit);
            menu.add(1, 8, 8, R.string.LblText_Navigate)
                    .setIcon(R.drawable.action_navigation);
            menu.add(1, 9, 9, R.string.LblText_LoyaltyPromotions)
                    .setIcon(R.drawable.action_loyalty_promotion);
            menu.add(1, 10, 10, R.string.LblText_DIVISON)
                    .setIcon(R.drawable.action_division);
            menu.add(1, 11, 11, R.string.TitleText_PreOrder)
                    .setIcon(R.drawable.action_division);
            menu.add(1, 12, 12, R.string.LblText_CustPromotion)
                    .setIcon(R.drawable.action_promotion);
            menu.add(1, 13, 13, R.string.LblText_LoyaltyPrograms)
                    .setIcon(R.drawable.action_promotion);
            menu.add(1, 14, 14, R.string.LblText_InviteCode)
                    .setIcon(R.drawable.action_add);
            menu.add(1, 15, 15, R.string.LblText_OrderHistory)
                    .setIcon(R.drawable.clock);
            menu.add(1, 16, 16, R.string.LblText_CustSegments)
                    .setIcon(R.drawable.action_promotion);
            if (divisions.size() == 0 || divisions.size() == 1) {
                menu.findItem(10).setVisible(false);
            }
            if (RouteInfo.getCustomerEditMode() != 1) {
                menu.findItem(0).setVisible(false);
            }
            if (RouteInfo.getGeocodingMode() == 0) {
                // Looks up by position rather than id; position 1 is the geocode item because
                // items are added in id order.
                menu.getItem(1).setVisible(false);
            }
            if (RouteInfo.getPhotoCaptureMode() != 1) {
                menu.findItem(4).setVisible(false);
            }

            SurveyDao surveyDao = new SurveyDao(this);
            // Perfect store stays visible if the customer is eligible or at least one display-set
            // survey exists.
            if (CustomerTaxInfo.getPerfectStoreEligibility() == 0 && surveyDao.getDisplaySetSurveyCount() <= 0) {
                menu.findItem(5).setVisible(false);
            }
            if (CustomerTaxInfo.getSpiderWebEligibility() == 0) {
                menu.findItem(6).setVisible(false);
            }
            XnappPreSalesMain xnappPreSalesMain = (XnappPreSalesMain) getApplicationContext();
            // While connected, previous visit is hidden. Otherwise it shows only with
            // previous-visit mode 1 or 2 and at least one stored visit for this customer.
            if (xnappPreSalesMain.connected) {
                hasVisit = false;
            } else if ((RouteInfo.getPreviousVisitMode() == 1 || RouteInfo.getPreviousVisitMode() == 2)) {
                if (VisitSession.getVisitCount(this, customerId) > 0) {
                    hasVisit = true;
                }
            }
            if (!hasVisit) {
                menu.findItem(7).setVisible(false);
            }
            if (AppConfig.navigationMode != 1) {
                menu.findItem(8).setVisible(false);
            }
            //                    hide Loyalty  Promotions  menu item
            if (!AppSettings.getErpType().equals(AppConstants.AXAPTA)
                    && !AppSettings.getErpType().equals(AppConstants.AX2012)
                    && !AppSettings.getErpType().equalsIgnoreCase(AppConstants.AX2012_R2_AND_4)) {
                menu.findItem(9).setVisible(false);
            }
            if (RouteInfo.getPreOrderMode() == 0) {
                menu.findItem(11).setVisible(false);
            }

            if (!new LoyaltyProgramQueries(this).hasLoyaltyPrograms(CustomerInfo.getCustomerId())) {
                menu.findItem(13).setVisible(false);
            }

            //hide Order History menu item
            if(AppSettings.getOrderHistoryMode() == 0){
                menu.findItem(15).setVisible(false);
            }

            // Invite Code
            if(RouteInfo.getInviteCodeMode() == 0 || (RouteInfo.getInviteCodeMode() == 1 && CustomerInfo.isB2bEnrolled())) {
                menu.findItem(14).setVisible(false);
            }

            //hide Customer Segments menu item
            if (AppSettings.getCustomerSegmentsMode() == 0) {
                menu.findItem(16).setVisible(false);
            }

            // Connected mode hides the items that need local data or device features. Edit (0),
            // media (2), previous visit (7) and navigate (8) are hidden even if enabled above.
            if (xnappPreSalesMain.connected) {
                menu.findItem(0).setVisible(false);
                menu.findItem(1).setVisible(false);
                menu.findItem(2).setVisible(false);
                menu.findItem(4).setVisible(false);
                menu.findItem(5).setVisible(false);
                menu.findItem(6).setVisible(false);
                menu.findItem(7).setVisible(false);
                menu.findItem(8).setVisible(false);
                menu.findItem(9).setVisible(false);
                menu.findItem(16).setVisible(false);
                menu.findItem(12).setVisible(false);
            }
            // Session mode 8 leaves only the photo update (4) and navigate (8) among the items it
            // touches visible. Items 13 to 15 are not touched by this block.
            if (RouteSession.getSessionMode() == 8) {
                menu.findItem(3).setVisible(false);
                menu.findItem(10).setVisible(false);
                menu.findItem(11).setVisible(false);
                menu.findItem(0).setVisible(false);
                menu.findItem(1).setVisible(false);
                menu.findItem(2).setVisible(false);
                menu.findItem(4).setVisible(true);

                menu.findItem(5).setVisible(false);
                menu.findItem(6).setVisible(false);
                menu.findItem(7).setVisible(false);

                menu.findItem(8).setVisible(true);
                menu.findItem(9).setVisible(false);
                menu.findItem(12).setVisible(false);
                menu.findItem(16).setVisible(false);
            }

        } catch (Exception e) {
            ErrorLogger.logError("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    /**
     * Loads Field values for profile
     */
    public final void loadProfileFields() {

        Cursor customerInfoCursor, orderDsCursor, custDsCursor;
        CustomerDetailsLoader detailsLoader = new CustomerDetailsLoader(this);

        customerInfoCursor = detailsLoader.getCustomerInfo(customerId);
        orderDsCursor = detailsLoader.getSalesInfo(customerId);
        custDsCursor = detailsLoader.getCustomer(visitStatus, customerId, app.connected);

        HashMap<String, String> customers = detailsLoader.getCustomerLookups();
        boolean isCustomerInfo = false, isOrder = false, isCust = false;
        // get Customer Info
        if (customerInfoCursor != null) {
            if (customerInfoCursor.moveToFirst()) {
                // The invite code is copied from the customer info row so menu item 14 can show
                // it.
                this.customerDetails.setInviteCode(customerInfoCursor.getString(customerInfoCursor.getColumnIndex("InviteCode")));
                isCustomerInfo = true;
            }
        }

        // get Orders
        if (orderDsCursor != null) {
            if (orderDsCursor.moveToFirst()) {
                isOrder = true;
            }
        }

        // get cusotmer details
        if (custDsCursor != null) {
            if (custDsCursor.moveToFirst()) {

                isCust = true;
            }
        }

        String customerName;

        HashMap<String, String> orders = detailsLoader.getSalesLookups();

        for (DashboardItem customerDetail : profileFields) {

            // Field ids are ':'-separated tokens. A numeric token picks a source below, and each
            // resolved value is appended with the item's separator.
            String value = customerDetail.getFieldIds();
            String displayText = "";

            if (value != null && !value.equals("")) {
                String values[] = value.split(":");

                for (int j = 0; j < values.length; j++) {
                    String fieldValue = "";
                    int val = 0;
                    try {
                        val = Integer.parseInt(values[j]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A column-name token such as "CreditLimit" does not parse, so val stays 0
                    // and case 0 reads the column of that name from the row chosen by
                    // getTableName().
                    switch (val) {
                        case 0:

                            String infoTableName = customerDetail.getTableName();
                            if (infoTableName.equalsIgnoreCase("CUSTOMERINFO")) {
                                if (isCustomerInfo) {
                                    // Data type "1" reads the column as a double, so a stored 1500
                                    // becomes "1500.0" before formatting.
                                    if (customerDetail.getDataType().trim().length() > 0 && customerDetail.getDataType().equalsIgnoreCase(String.valueOf(1))) {
                                        fieldValue = String.valueOf(customerInfoCursor.getDouble(customerInfoCursor.getColumnIndex(values[j])));
                                    } else
                                        fieldValue = customerInfoCursor.getString(customerInfoCursor.getColumnIndex(values[j]));
                                }
                            } else if (customerDetail.getTableName().equalsIgnoreCase("CUSTOMERSALESINFO")) {
                                if (isOrder) {
                                    if (customerDetail.getDataType().trim().length() > 0 && customerDetail.getDataType().equalsIgnoreCase(String.valueOf(1))) {
                                        fieldValue = String.valueOf(orderDsCursor.getDouble(orderDsCursor.getColumnIndex(values[j])));
                                    } else
                                        fieldValue = orderDsCursor.getString(orderDsCursor.getColumnIndex(values[j]));
                                }
                            } else if (customerDetail.getTableName().equalsIgnoreCase("CUSTOMER")) {
                                if (isCust) {
                                    String columnName;
                                    // The customer name column depends on the language:
                                    // CustomerName when no language is set or it equals the
                                    // English label, otherwise CustomerNameA.
                                    if (customerDetail.getFieldName().equalsIgnoreCase("CUSTOMER_NAME")) {
                                        if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                                            columnName = "CustomerName";
                                        else
                                            columnName = "CustomerNameA";
                                    } else
                                        columnName = values[j];
                                    fieldValue = custDsCursor.getString(custDsCursor.getColumnIndex(columnName));
                                }
                            } else {
                                // Unknown table names fall back to the field's configured default
                                // value.
                                fieldValue = customerDetail.getDefaultValue();
                            }


                            break;

                        // Ids 1 and 2 look up sales data by code, and ids 3 to 11 look up customer
                        // data by code. A missing key yields null, which becomes empty below.
                        case 1:
                            fieldValue = orders.get(customerDetails.getPayTermsCode());
                            break;

                        case 2:
                            fieldValue = orders.get(customerDetails.getSalesDivisionCode());
                            break;

                        case 3:
                            fieldValue = customers.get(customerDetails.getCustomerTypeCode());
                            break;

                        case 4:
                            fieldValue = customers.get(customerDetails.getChannelCode());
                            break;

                        case 5:
                            fieldValue = customers.get(customerDetails.getSubChannelCode());
                            break;

                        case 6:
                            fieldValue = customers.get(customerDetails.getRegionCode());
                            break;

                        case 7:
                            fieldValue = customers.get(customerDetails.getAreaCode());
                            break;

                        case 8:
                            fieldValue = customers.get(customerDetails.getTerritoryCode());
                            break;

                        case 9:
                            fieldValue = customers.get(customerDetails.getClassCode());
                            break;

                        case 10:
                            fieldValue = customers.get(customerDetails.getGroupCode());
                            break;

                        case 11:
                            fieldValue = customers.get(customerDetails.getSegmentCode());
                            break;

                        case 13:
                            fieldValue = creditLimit;
                            break;

                        case 14:
                            fieldValue = creditBalance;
                            break;

                        case 15:
                            fieldValue = salesRoute;
                            break;

                        case 16:
                            fieldValue = creditStatus;
                            break;

                        case 18:
                            fieldValue = getString(CustomerInfo.getIsNew() == 1 ? R.string.Msg_Yes : R.string.Msg_No);
                            break;

                        case 19:
                            fieldValue = divisionCode;
                            break;

                        case 28:
                            fieldValue = customerDetails.getCustomerCode();
                            break;

                        case 29:
                            fieldValue = customerDetails
                                    .getAddress();
                            break;

                        case 31:
                            fieldValue = CategoryQueries.getLookupValue(this, customerDetails.getFreeField4());
                            break;

                        case 32:
                            fieldValue = AppUtils.formatAmount(CreditControl.getCreditLimit() - CreditControl.getCustomerBalanceDue());
                            break;

                        case 33:
                            fieldValue = String.valueOf(CreditControl.getDaysOfInvoices());
                            break;

                        // Ids without a case here, such as 12, 17 or 30, give an empty value, and
                        // an empty value is skipped in the join.
                        default:

                            break;
                    }

                    if (fieldValue == null) {
                        fieldValue = "";
                    }

                    // Format 5 keeps the raw value; every other format goes through the builder.
                    if (!fieldValue.equals("") && customerDetail.getFormat() != 5)
                        fieldValue = tableBuilder.formatFieldValue(customerDetail, fieldValue);

                    // A separator is added only between two non-empty parts. For "28:29" with code
                    // "C001" and an empty address, the result is just "C001".
                    if (!displayText.equals("") && !fieldValue.equals(""))
                        displayText = displayText + tableBuilder.getSeparator(customerDetail.getSeparatorType());

                    displayText = displayText + fieldValue;
                }
            } else {
                displayText = customerDetail.getDefaultValue();
            }

            // A field that resolves to nothing is hidden. Only display type 0 gets its text set.
            if (displayText.equals(""))
                customerDetail.getView().setVisibility(View.GONE);
            else {
                if (customerDetail.getDisplayType() == 0) {

                    ((TextView) customerDetail.getView()).setText(
                            displayText);
                }
            }

            // Runs once per field. While connected, the name and code from the customer cursor
            // replace the cached CustomerInfo values and the toolbar title.
            if (app.connected) {
                customerName = custDsCursor.getString(custDsCursor.getColumnIndex("CustomerName"));
                if (!customerName.equalsIgnoreCase("")) {
                    CustomerInfo.setCustomerName(customerName);
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
                    toolbar.setTitle(CustomerInfo.getCustomerName());
                }

                String customerCode = custDsCursor.getString(custDsCursor.getColumnIndex("CustomerCode"));
                if (!customerCode.equalsIgnoreCase("")) {
                    CustomerInfo.setCustomerCode(customerCode);
                }
            }

        }


        // The cursors are closed only after the last field is filled, because every loop pass
        // reads from them.
        if (customerInfoCursor != null) {
            customerInfoCursor.close();
        }
        if (orderDsCursor != null) {
            orderDsCursor.close();
        }
        if (custDsCursor != null) {
            custDsCursor.close();
        }
    }

    /**
     * load profile Division details
     */
    public final void loadDivisions() {
        try {
            divisions.clear();
            Cursor divisionCursor = CategoryQueries.getDivisions(this);
            if (divisionCursor != null) {
                if (divisionCursor.moveToFirst()) {
                    do {
                        String[] rowData = {divisionCursor.getString(divisionCursor.getColumnIndex("DivisionID")),
                                divisionCursor.getString(divisionCursor.getColumnIndex("DivisionCode"))};
                        divisions.add(rowData);
                    } while (divisionCursor.moveToNext());
                }
                divisionCursor.close();
            }
            if (divisions.size() > 0) {
                divisionCode = divisions.get(0)[1];
                divisionId = divisions.get(0)[0];
                selectedDivisionId = divisions.get(0)[0];

                if (!AppSettings.getSplitDivisionCode().trim().isEmpty()) {
                    if (CustomerInfo.getSplitDivisionFlag() == 1) {
                        // Example: rows (10,S) and (11,A), split "S", flag 1. The result is
                        // divisionCode A and divisionId 11, and selectedDivisionId becomes the
                        // master id.
                        if (divisions.size() > 1 && divisionCode.equalsIgnoreCase(AppSettings.getSplitDivisionCode().trim())) {
                            divisionCode = divisions.get(1)[1];
                            divisionId = divisions.get(1)[0];
                        }
                    } else {
                        if (divisions.size() > 1) {
                            for (int i = 0; i < divisions.size(); i++) {
                                if (divisions.get(i)[1].equalsIgnoreCase(AppSettings.getSplitDivisionCode().trim())) {
                                    divisionCode = divisions.get(i)[1];
                                    divisionId = divisions.get(i)[0];
                                    break;
                                }
                            }
                        }
                    }
                    selectedDivisionId = String.valueOf(CategoryQueries.getMasterDivisionId(this));
                }
            }
            buildDivisionList();
        } catch (Exception ex) {
            ErrorLogger.logError("loadDivisionDetails", ex, getClass().getSimpleName());
        }
    }

    /**
     * Loads the headers into memory.
     */
    public final void loadHeaderInformation() {
        try {
            visitStatus = customerDetails.getVisitStatus();

            customerId = customerDetails.getCustomerId();

            CustomerInfo customerInfo = new CustomerInfo(this);
            customerInfo.load(customerId);

            customerStatus = customerDetails.getCustomerStatus();
            serviceStatus = customerDetails.getServiceStatus();
            latitude = CustomerInfo.getLatitude();
            longitude = CustomerInfo.getLongitude();

            // Index 0 of the result is shown in osValue and index 1 in osLabel, each with the
            // amount in bold through Html.fromHtml.
            double[] orderAllAndInvoiceDetails = CategoryQueries.getOutstanding(this, CustomerInfo.getCustomerId());

            creditLimit = customerDetails.getCreditLimit();
            creditBalance = customerDetails.getCreditBalance();
            salesRoute = customerDetails.getSalesRoute();

            // Negative statuses keep the route from customerDetails; 0 and above read it from the
            // frequency lookup.
            if (customerStatus >= 0) {
                FrequencyLookup frequencyLookup = new FrequencyLookup(this);
                salesRoute = frequencyLookup.getSalesRoute(customerId);
            }

            osValue.setText(Html.fromHtml(getString(R.string.LblText_OSVal) + "<b>" + AppUtils.formatAmount(orderAllAndInvoiceDetails[0]) + "</b>"));
            osLabel.setText(Html.fromHtml(getString(R.string.LblText_OS) + "<b>" + AppUtils.formatAmount(orderAllAndInvoiceDetails[1]) + "</b>"));

        } catch (Exception e) {
            ErrorLogger.logError("loadHeaderFooterData", e, getClass().getSimpleName());
        }
    }

    /**
     * loads screen
     */
    public final void loadData() {

        loadHeaderInformation();

        // An empty id becomes "0" so Integer.parseInt below does not throw.
        if (divisionId == null || divisionId.equals("")) {
            divisionId = "0";
        }

        if (selectedDivisionId == null || selectedDivisionId.equals("")) {
            selectedDivisionId = "0";
        }
        loadCreditDetailsV1(Integer.parseInt(divisionId), Integer.parseInt(selectedDivisionId));

        loadProfileFields();

        loadProfileImage();

        loadMap();

    }

    /**
     * Load map for geocoded customer
     */
    public final void loadMap() {
        try {
            ErrorLogger.log("loadMap started", getClass().getSimpleName(), 2, "NAV");
            serviceStatus = getIntent().getIntExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, 0);
            ErrorLogger.log("loadMap - service status set: " + serviceStatus, getClass().getSimpleName(), 2, "NAV");

            if (latitude != 0 && longitude != 0) {
                if (mapFragment.getView() != null)
                    mapFragment.getView().setVisibility(View.VISIBLE);
                Drawable customerIcon = this.getResources().getDrawable(R.drawable.map_store);
                StoreDataOverlay storeDataOverlay = new StoreDataOverlay(
                        customerIcon,
                        R.drawable.map_sales_visited,
                        R.drawable.map_store_unserviced,
                        R.drawable.map_nosales_visited,
                        serviceStatus, false,
                        this,
                        R.drawable.map_sales_notvisited,
                        R.drawable.map_nosales_notvisited);
                storeDataOverlay.addAllMarkers(map);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12));
            } else {
                if (mapFragment.getView() != null)
                    mapFragment.getView().setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadMap", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                try {
                    ErrorLogger.log("onTouchEvent -calling CustomerProfileMapActivity", getClass().getSimpleName(), 2, "NAV");
                    Intent mapIntent = new Intent(CustomerProfileV1.this, CustomerProfileMapActivity.class);

                    mapIntent.putExtra(CustomerProfileMapActivity.EXTRA_LATITUDE, CustomerInfo.getLatitude());
                    mapIntent.putExtra(CustomerProfileMapActivity.EXTRA_LONGITUDE, CustomerInfo.getLongitude());
                    mapIntent.putExtra(CustomerProfileMapActivity.EXTRA_SERVICE_STATUS, serviceStatus);
                    ErrorLogger.log("onTouchEvent - intent extra set", getClass().getSimpleName(), 2, "NAV");
                    startActivity(mapIntent);
                } catch (Exception ex) {
                    ErrorLogger.logError("onTouchEvent", ex, getClass().getSimpleName());
                }
            }
        });
        loadMap();
    }

    /**
     * A destination of exactly "," means no coordinates, so the source is used instead. The intent
     * starts only if some activity resolves it; otherwise a toast shows.
     */
    public void openNavigation(String sourceLoc, String destinationLoc) {
        if (destinationLoc.compareTo(",") == 0)
            destinationLoc = sourceLoc;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + destinationLoc));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            startActivityForResult(intent, 6);
        } else {
            Toast.makeText(getApplicationContext(), "This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disabled customers (status 2) stop here. The picker appears only when there are several
     * divisions, a split code is set, the picker is still enabled and no pick has been made;
     * otherwise location capture starts.
     */
    public void btnNext() {
        try {

            ErrorLogger.log("btnNext", getClass().getSimpleName(), 2, "NAV");

            if (CustomerInfo.getCustomerStatus() == 2) {
                Toast.makeText(this, getString(R.string.Msg_Customer_Disabled), Toast.LENGTH_LONG).show();
            } else {
                if (!singleDivision && !AppSettings.getSplitDivisionCode().trim().equals("") && showDivisionPicker && !geocodeRequested) {
                    checkDivisionAndPick();
                } else {
                    captureLocation();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("btnNext", ex, getClass().getSimpleName());
        }
    }

    /**
     * Without an authorized division, only a message is shown. With GPS validation, a capture is
     * started, or the password screen after 3 mismatches. Otherwise geocoding mode 2 auto-geocodes
     * a customer without coordinates, unless an earlier auto attempt failed, and everything else
     * proceeds at once.
     */
    public final void captureLocation() {
        if (CreditControl.getDivisionId() == 0)
            Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
        else {
            if (RouteInfo.getGpsValidation() == 1) {
                geocodeMode = latitude == 0 && longitude == 0;
                gpsCheckRequired = true;
                // Forced, so a failed fix shows the timeout dialog rather than the quiet mode 2
                // toast.
                forceGeocode=true;
                if (gpsFailures >= 3) {
                    Intent passwordIntent = new Intent(CustomerProfileV1.this, DynamicPassword.class);
                    startActivityForResult(passwordIntent, 8);
                } else {
                    showGpsPrompt = true;
                    startGPS(true, "", false);
                }
            } else {
                if (!geocodeInProgress && RouteInfo.getGeocodingMode() == 2) {
                    if (CustomerInfo.getLongitude() == 0 && CustomerInfo.getLatitude() == 0) {
                        geocodeMode = true;
                        gpsCheckRequired = true;
                        forceGeocode=false;
                        showGpsPrompt=true;
                        autoGeocode = true;
                        // Calls requestGps directly, skipping startGPS's already-geocoded
                        // question.
                        requestGps(true, "");
                    } else {
                        showGpsPrompt = false;
                        proceedToNextScreen("");
                    }
                } else {
                    showGpsPrompt = false;
                    proceedToNextScreen("");
                }

            }
        }
    }

    /**
     * Shows the invite code text prepared by menu item 14.
     */
    public final void showB2bPrompt(String msg) {
        new AlertDialog.Builder(CustomerProfileV1.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_B2bPrompt))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.Msg_Ok),
                        new DebouncedDialogClickListener() {
                            @Override
                            public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).show();
    }

    /**
     * Opens a maps URL with the given start and destination, in a new task. A "," destination
     * falls back to the source, as in openNavigation.
     */
    public void openDirections(String sourceLoc, String destinationLoc) {
        if (destinationLoc.compareTo(",") == 0)
            destinationLoc = sourceLoc;
        Intent intent = new Intent(
                android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr=" + sourceLoc + "&daddr=" + destinationLoc));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "This function requires Google Maps to be installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On the first call showDivisionPicker is true, so picking a division continues to
     * captureLocation.
     */
    public final void checkDivisionAndPick() {
        if (divisions.size() != 0) {
            showDivisionPicker(showDivisionPicker);
        } else {
            Toast.makeText(this, getString(R.string.Msg_Sync_NoAuthorizedDivision), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Show selected division
     *
     * @param captureGps shows whether GPS needs to be capture or not
     */
    public final void showDivisionPicker(final boolean captureGps) {

        int divisionIndex = buildDivisionList();

        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("Select Division");
        singleChoiceDialog.setSingleChoiceItems(divisionNames, divisionIndex,
                new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(
                            DialogInterface dialog, int which) {

                        if (!AppSettings.getSplitDivisionCode().trim()
                                .equals("")) {

                            divisionCode = divisionNames[which];
                            for (int i = 0; i < divisions.size(); i++) {
                                if (divisions.get(i)[1]
                                        .equals(
                                                divisionCode)) {
                                    divisionId = divisions
                                            .get(i)[0];
                                    selectedDivisionId = divisions
                                            .get(i)[0];
                                    break;
                                }

                            }

                        } else {
                            divisionCode = divisions.get(which)[1];
                            divisionId = divisions.get(which)[0];
                            selectedDivisionId = divisions.get(which)[0];
                        }

                        // With flag 1, credit is loaded for the chosen division together with the
                        // split division's id.
                        if (!AppSettings.getSplitDivisionCode().trim()
                                .equals("")
                                && 1 == CustomerInfo.getSplitDivisionFlag()) {
                            for (int i = 0; i < divisions.size(); i++) {
                                if (divisions.get(i)[1]
                                        .equalsIgnoreCase(AppSettings.getSplitDivisionCode().trim())) {
                                    selectedDivisionId = divisions
                                            .get(i)[0];
                                    break;
                                }
                            }
                        }
                        if (null == divisionId || divisionId.equals("")) {
                            divisionId = "0";
                        }
                        if (null == selectedDivisionId || selectedDivisionId.equals("")) {
                            selectedDivisionId = "0";
                        }
                        // Credit is reloaded for the new division pair before the optional
                        // capture.
                        loadCreditDetailsV1(Integer.parseInt(divisionId), Integer.parseInt(selectedDivisionId));
                        if (captureGps) {
                            showDivisionPicker = false;
                            captureLocation();
                        }
                        // Set after any pick, so btnNext does not show the picker again on this
                        // screen.
                        geocodeRequested = true;
                        dialog.cancel();
                    }
                });

        AlertDialog alert = singleChoiceDialog.create();
        alert.show();
    }

    /**
     * Displays a GPS message alert.
     *
     * @param reason A string which contains a reason to show alert.
     */
    public final void showGpsError(String reason) {
        // Errors from building or showing the dialog are logged instead of thrown.
        try {
            new AlertDialog.Builder(CustomerProfileV1.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_GpsError))
                    .setMessage(reason)
                    .setPositiveButton(getString(
                            R.string.LblText_Ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }).show();

        } catch (Exception e) {

            ErrorLogger.logError("showGPSFailedMessage", e,
                    getClass().getSimpleName());
        }
    }

    public final void showToastOnce() {
    }

    /**
     * When geocoding a customer who already has coordinates, and asking is wanted, the user
     * confirms the overwrite. Answering no goes to the photo prompt when photo capture mode is 1.
     * In every other case it calls requestGps directly.
     */
    public final void startGPS(final boolean captureImage, final String callingClass, boolean askForGeocode) {
        try {
            if (geocodeMode && latitude != 0 && longitude != 0&&askForGeocode) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_GeoCodedAlready))
                        .setPositiveButton(getString(R.string.Msg_Yes),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                        ErrorLogger.log("Before startGps - LocationID = " + AppSettings.getLocationId(), getClass().getSimpleName(), 2, "NAV");
                                        ErrorLogger.log("Before startGps  - CustomerId = " + CustomerInfo.getCustomerId(), getClass().getSimpleName(), 2, "NAV");
                                        requestGps(captureImage, callingClass);
                                    }
                                })
                        .setNegativeButton(getString(R.string.Msg_No),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            if (RouteInfo.getPhotoCaptureMode() == 1) {
                                                confirmPictureReplace();
                                            }
                                    }
                                }).show();
            } else {
                requestGps(captureImage, callingClass);
            }

        } catch (Exception e) {
            ErrorLogger.logError("startGPS", e, getClass().getSimpleName());
        }
    }

    /**
     * Needs a device with GPS hardware. With the provider on, a capture starts and reports to
     * gpsHandler. With it off, a prompt to open location settings appears only for a blank caller
     * with showGpsPrompt set; otherwise nothing happens.
     */
    public final void requestGps(boolean captureImage, String callingClass) {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            final boolean isGPSEnabled = getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_LOCATION_GPS);
            if (isGPSEnabled) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Single fix applies only in capture mode 1 and when no image follows.
                    // openOperationMenu, calling with captureImage false, is one such case.
                    gpsSingleFix = AppConfig.gpsCaptureMode == 1 && !captureImage;
                    GpsCaptureController gpsCapture = new GpsCaptureController(this, gpsHandler, gpsSingleFix, CustomerInfo.getCustomerId());
                    gpsCapture.startGps();
                } else if (callingClass.equals("") && showGpsPrompt) {
                    new AlertDialog.Builder(CustomerProfileV1.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Msg_Prompt))
                            .setMessage(getString(R.string.Msg_Gpsturnon))
                            .setPositiveButton(getString(R.string.Msg_Yes),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton(getString(R.string.Msg_No),
                                    new DebouncedDialogClickListener() {
                                        @Override
                                        public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }

            } else {
                Toast.makeText(this,
                        getString(R.string.Msg_Gpsnotsupport),
                        Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            ErrorLogger.logError("startGpsCapturing", e, getClass().getSimpleName());
        }
    }

    /**
     * Confirms the replacing of previous picture of shop.
     */
    public final void confirmPictureReplace() {
        if (PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA},
                1)) {
            new AlertDialog.Builder(CustomerProfileV1.this)
                    .setMessage(
                            getString(R.string.Msg_CurentPictureReplaced))
                    .setPositiveButton(
                            getString(R.string.LblText_Ok),
                            new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        captureImage();
                                    } catch (Exception e) {

                                        ErrorLogger.logError(
                                                "onOptionsitemSelected 3", e,
                                                getClass().getSimpleName());
                                    }
                                }
                            })
                    .setNegativeButton(
                            getString(R.string.LblText_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                }
                            }).show();
        }
    }

    /**
     * Picks the next screen. Odometer mode 2 goes to the odometer with the stored customer
     * coordinates (request 15). A "CustomerProfile" caller, feature flag 6 set to '0', or
     * connected mode opens the operation menu directly. Otherwise the dashboard opens, V2 unless
     * dashboard type is 0 (request 4). An OK result from 4 or 15 then opens the operation menu.
     */
    public final void proceedToNextScreen(String callingClass) {
        Intent i;
        int activityId = 0;
        // Clearing autoGeocode here stops a later manual geocode from skipping the photo prompt.
        autoGeocode = false;
        if (RouteInfo.getOdometerMode() == 2) {
            i = new Intent(
                    CustomerProfileV1.this,
                    OdometerActivity.class);
            OdometerActivity.setTripType((byte) 2);
            i.putExtra("INTENT_PARAM_START_GEOCODEX", latitude);
            i.putExtra("INTENT_PARAM_START_GEOCODEY", longitude);
            i.putExtra("INTENT_PARAM_SCANNED_FLAG", AppUtils.getConfigValue("RouteDeviation", CustomerProfileV1.this) + DynamicPassword.scannedFlag);
            activityId = 15;
        } else if (callingClass.equals("CustomerProfile") || AppConfig.featureFlags.charAt(6) == '0' || app.connected) {
            openOperationMenu(callingClass);
            return;
        } else {
            CustomerDashboard.reviewCompleted = false;
            if (RouteInfo.getDashboardType() != 0)
                i = new Intent(
                        CustomerProfileV1.this,
                        CustomerDashboardV2.class);
            else
                i = new Intent(
                        CustomerProfileV1.this,
                        CustomerDashboard.class);
            i.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customerDetails);
            activityId = 4;
        }
        startActivityForResult(i, activityId);
    }

    /**
     * With no unsent visit for the visit key, a new visit is saved with the current app fix and
     * marked with status 2. Otherwise the existing visit becomes the session's visit, its location
     * may be updated, and its geocodes and time are reloaded. Attendance is saved in both cases
     * when audit mode is 1, and the visit summary is refreshed last.
     */
    public final void saveVisitRecord(int customerId) {
        try {
            VisitKeyManager visitManager = new VisitKeyManager(this);
            int visitKey = visitManager.getVisitKey(customerId);
            int visitId = visitManager.getVisitId();
            Boolean unsentVisitExists = AppUtils.isExistingVisit(visitKey);
            VisitSession visitSession = new VisitSession(this);
            if (!unsentVisitExists) {
                visitSession.setCustomerId(customerId);
                visitSession.setLongitude(app.longitude);
                visitSession.setLatitude(app.latitude);
                // A visit started from CustomerSelection gets type 6 once, as in CustomerProfile.
                if (CustomerSelection.visitFromSelection) {
                    visitSession.setVisitType(6);
                    CustomerSelection.visitFromSelection = false;
                }
                visitSession.save();
                if (AppSettings.getVisitAuditMode() == 1) {
                    VisitSession.setVisitId(visitId);
                    visitSession.saveAttendance();
                }
                visitManager.setVisitStatus(customerId, 2);
            } else {
                visitSession.setVisitCustomer(String.valueOf(customerId));
                VisitSession.setVisitKey(visitKey);
                VisitSession.setVisitId(visitId);
                if (AppConfig.visitLocationMode == 0)
                    VisitSession.updateVisitLocation(this, app.longitude, app.latitude, customerId);

                Cursor cursor = VisitSession.getVisit(this, customerId);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Each row overwrites the static values, so with two rows the second row's
                        // geocodes and time remain.
                        do {
                            VisitSession.setStartGeoCodeX(cursor.getDouble(cursor
                                    .getColumnIndex("StartGeoCodeX")));

                            VisitSession.setStartGeoCodeY(cursor.getDouble(cursor
                                    .getColumnIndex("StartGeoCodeY")));

                            VisitSession.setEndGeoCodeX(cursor.getDouble(cursor
                                    .getColumnIndex("EndGeoCodeX")));

                            VisitSession.setEndGeoCodeY(cursor.getDouble(cursor
                                    .getColumnIndex("EndGeoCodeY")));

                            VisitSession.setTotalVisitTime(cursor.getInt(cursor
                                    .getColumnIndex("TotalVisitTime")));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                if (AppSettings.getVisitAuditMode() == 1) {
                    visitSession.setCustomerId(customerId);
                    visitSession.setLongitude(app.longitude);
                    visitSession.setLatitude(app.latitude);
                    visitSession.saveAttendance();
                }
            }
            CategoryQueries.updateVisitSummary(this);
        } catch (Exception ex) {
            ErrorLogger.logError("visitKeyGeneration", ex, getClass().getSimpleName());
        }
    }

    /**
     * In capture mode 1 without a single fix yet, a background fix is requested first. Then the
     * visit is recorded, the start time stamped and the operation menu opened. Callers other than
     * "PerfectStore" close this screen.
     */
    public final void openOperationMenu(String callingClass) {
        try {
            if (AppConfig.gpsCaptureMode == 1 && !gpsSingleFix) {
                startGPS(false, callingClass, false);
            }
            app.syncInProgress = true;
            saveVisitRecord(customerId);

            AppConstants.visitStartTime = System.currentTimeMillis();
            ErrorLogger.logEvent(" CustomerProfileV1 - CustomerCode -> " + CustomerInfo.getCustomerCode() + ", CustomerId -> " + CustomerInfo.getCustomerId() + ", Visited StartTime -> " + AppConstants.visitStartTime);

            Intent operationMenuIntent = new Intent(CustomerProfileV1.this, OperationMenu.class);
            operationMenuIntent.putExtra("Calling Class", callingClass);

            if (!callingClass.equals("PerfectStore")) {
                startActivityForResult(operationMenuIntent, 5);
                finish();
            } else {
                startActivity(operationMenuIntent);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("visitKeyGeneration", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                gpsFailures = 0;
                proceedToNextScreen("");
            }
        } else if ((requestCode == 4 && resultCode == Activity.RESULT_OK) || (requestCode == 15 && resultCode == Activity.RESULT_OK)) {
            openOperationMenu("");
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            Bitmap bmProfilePhoto;
            try {
                AppUtils.refreshSession(this);
                if ((bmProfilePhoto = getImgCustProfile()) != null) {
                    profilePhoto.setVisibility(View.VISIBLE);
                    profilePhoto.setImageBitmap(bmProfilePhoto);
                }
                // With GPS validation on, a returned photo triggers the distance check, except
                // after a photo update from menu item 4.
                if (!photoUpdateRequested && RouteInfo.getGpsValidation() == 1)
                    this.gpsCheckRequired = true;
                if (this.gpsCheckRequired) {
                    float[] distanceBetween = new float[3];
                    Location.distanceBetween(app.latitude, app.longitude, latitude, longitude, distanceBetween);
                    if (distanceBetween[0] == 0 || distanceBetween[0] <= AppSettings.getGeoTolerance()) {
                        proceedToNextScreen("");
                    } else {
                        showGpsError(getString(R.string.LblText_GpsMismatch));
                        gpsFailures = gpsFailures + 1;
                    }
                }
                photoUpdateRequested = false;
            } catch (Exception e) {
                ErrorLogger.logError("onActivityResult", e,
                        getClass().getSimpleName());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppUtils.shouldFinish(this)) {
                finish();
                return;
            }
            PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA},
                    0);
            setContentView(R.layout.customer_profile_v2);

            initialize();

            new AppSettings().loadSettings(this, customerDetails.getRouteId());
            new RouteInfo().loadSettings(this,customerDetails.getRouteId());

            loadDivisions();

            loadData();

            setupToolbar(true, true, true, false, false,
                    new int[]{103,
                            R.id.item_next}, null, CustomerInfo.getCustomerName());

            checkBirthDay();

            checkMedia();

            // Outside session mode 8, feature flag 4 set to '0' starts the next flow right away
            // when the screen opens.
            if (RouteSession.getSessionMode() != 8 && AppConfig.featureFlags.charAt(4) == '0') {
                btnNext();
            }

            ErrorLogger.log("onCreate -> LocationID = " + AppSettings.getLocationId() + " -> CustomerId = " + CustomerInfo.getCustomerId(), getClass().getSimpleName(), 2, "NAV");

        } catch (Exception e) {
            ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.releaseResources(this, "CustomerProfile - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back reloads the settings for route -1 before finishing, to undo the per-route settings
        // loaded in onCreate. Other keys return false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ErrorLogger.log("KEYCODE_BACK", getClass().getSimpleName(), 2, "NAV");
                new AppSettings().loadSettings(this, -1);
                new RouteInfo().loadSettings(this, -1);
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        try {
            if (grantResults.length > 0) {
                if (requestCode == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(CustomerProfileV1.this)
                                .setMessage(
                                        getString(R.string.Msg_CurentPictureReplaced))
                                .setPositiveButton(getString(R.string.LblText_Ok),
                                        new DebouncedDialogClickListener() {
                                            @Override
                                            public void handleDialogClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    ErrorLogger.log("Replace picture, - Ok clicked", getClass().getSimpleName(), 3, "NAV");
                                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                    captureImage();
                                                } catch (Exception e) {

                                                    ErrorLogger.logError(
                                                            "onOptionsitemSelected 3", e,
                                                            getClass().getSimpleName());
                                                }
                                            }
                                        })
                                .setNegativeButton(getString(R.string.LblText_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                ErrorLogger.log("Replace picture, - Cancel clicked", getClass().getSimpleName(), 3, "NAV");
                                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                                            }
                                        }).show();

                    }

                }
            }

        } catch (Exception e) {
            ErrorLogger.logError("onRequestPermissionsResult", e, AppConstants.logTag);
        }
    }

    @Override
    public void onResume() {
        try {
            // The session is refreshed before super.onResume; a failure is logged.
            AppUtils.refreshSession(this);
            super.onResume();
        } catch (Exception ex) {
            ErrorLogger.logError("onResume", ex, getClass().getSimpleName());
        }
    }

}
