/*
 * Shows one customer's assets from the verification store and lets the user verify them by barcode
 * scan, record a photo or a reason code per asset, and open an asset survey. Scanner, camera,
 * reason-code and survey screens are started for a result, and onActivityResult stores each
 * outcome through updateAssetVerification and usually reloads the list with loadAssets. The fields
 * assetItems, selectedAssetId and currentAsset carry the chosen asset between a dialog, the
 * launched screen and its result. onDoneClicked checks the configured scan mode and then
 * checkSurveyDone checks survey counts before the screen finishes. onCreate must set screenName
 * and processIdentifier before the first loadAssets, because both database queries filter on
 * processIdentifier.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import data.AssetScanSettings;
import data.AssetSurveyDao;
import app.data.AssetVerificationDao;
import app.data.CustomerInfo;
import app.data.CustomerProfileDao;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.VisitSession;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AssetTracking extends XnappBaseActivity {
    /**
     * Set by the AssetAdapter constructor; loadAssets is the only place an adapter is built and it
     * passes assetItems, so both fields refer to the same list.
     */
    private ArrayList<AssetItem> adapterItems;
    /**
     * Rebuilt from the database by loadAssets; click handlers index it by list position, so its
     * order must match the adapter's rows.
     */
    private ArrayList<AssetItem> assetItems = new ArrayList<>();
    private ListView assetListView;
    /**
     * 1 when the SCREEN extra is OPERATIONMENU, otherwise 0; both database queries filter rows by
     * this value.
     */
    private int processIdentifier;
    private String screenName;
    private int visitId;
    private int routeId;
    /**
     * Set by a barcode match and by a long press; read by updateAssetVerification (except for type
     * 1), by the reason-code launch and by its result.
     */
    private int selectedAssetId;
    private RelativeLayout photoLayout = null;
    /**
     * Assigned only by the captured-photo option in showOptions; launchCamera and the photo result
     * dereference it, so the camera can only follow that option.
     */
    private AssetItem currentAsset;
    /**
     * Written by showPhoto and read by decodeScaledPhoto on the worker thread.
     */
    private String photoPath = "";
    /**
     * Bound to the thread that constructs the activity, which is the main thread, so runnables
     * posted to it can touch views.
     */
    private Handler uiHandler = new Handler();
    private ProgressDialog progressDialog;
    /**
     * Written by the worker thread in loadPhotoInThread and read by the runnable it posts back.
     */
    private Bitmap photoBitmap = null;
    /**
     * Incremented on every scanner launch, even when the scan is later cancelled or matches
     * nothing.
     */
    private int newScanCount = 0;
    /**
     * Snapshot of countScannedItems taken once in onCreate and never updated afterwards; locals
     * named scannedCount in onDoneClicked shadow it, and this.scannedCount reaches the field.
     */
    private int scannedCount = 0;

    /**
     * FROMASSET goes through the scan-mode checks, and every one of those branches returns.
     * OPERATIONMENU only checks reason codes. Any other screen name, null included, goes straight
     * to finish().
     */
    public void onDoneClicked() {
        try {
            if ("OPERATIONMENU".equalsIgnoreCase(screenName)) {
                // With reason-code mode 1, every asset still unverified must carry a non-empty
                // remark before leaving.
                if (RouteInfo.getReasonCodeMode() == 1) {

                    if (!hasAllReasons()) {

                        String message = getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode);
                        String positivebtn = getString(R.string.Msg_Ok);

                        showMessage(message, positivebtn, 0);
                        return;
                    }
                }
            } else if ("FROMASSET".equalsIgnoreCase(screenName)) {
                // Mode 1 needs every asset verified; countScannedItems does not stop early in this
                // mode, so it counts them all.
                if (AssetScanSettings.getAssetScanMode() == 1) {
                    int scannedCount = countScannedItems();
                    // For example, 4 assets with 3 verified gives 3 < 4, so the message shows and
                    // the screen stays.
                    if (scannedCount >= assetItems.size()) {
                        checkSurveyDone();
                        return;
                    }
                    String message = getString(R.string.Msg_All_Asset_Scanned);
                    String positivebtn = getString(R.string.Msg_Ok);
                    showMessage(message, positivebtn, 0);
                    return;
                } else if (AssetScanSettings.getAssetScanMode() == 0) {
                    // Mode 0 needs at least one verified asset; countScannedItems stops at the
                    // first match here, so count is 0 or 1.
                    int count = countScannedItems();
                    if (count > 0) {
                        checkSurveyDone();
                        return;
                    }
                    String message = getString(R.string.Msg_AtLeastOne_Asset_Scanned);
                    String positivebtn = getString(R.string.Msg_Ok);
                    showMessage(message, positivebtn, 0);
                    return;
                } else if (AssetScanSettings.getAssetScanMode() == 2) {
                    // Mode 2 places no scan requirement and moves straight to the survey check.
                    checkSurveyDone();
                    return;
                }
                else if (AssetScanSettings.getAssetScanMode() == 3) {
                    // Mode 3 counts attempts: scanner launches in this session plus items already
                    // verified when the screen opened, so a cancelled scan is enough.
                    if ((newScanCount + scannedCount) > 0) {
                        checkSurveyDone();
                        return;
                    }
                    String message = getString(R.string.Msg_AtLeast_One_Scan_Attempt);
                    String positivebtn = getString(R.string.Msg_Ok);
                    showMessage(message, positivebtn, 0);
                    return;
                } else if (AssetScanSettings.getAssetScanMode() == 4) {
                    // For example, 5 assets, 2 verified at open and 3 scanner launches gives 5 >=
                    // 5, which passes even if none of the launches matched an asset.
                    if ((newScanCount + scannedCount) >= assetItems.size()) {
                        checkSurveyDone();
                        return;
                    }
                    String message = getString(R.string.Msg_All_Scan_Attempt);
                    String positivebtn = getString(R.string.Msg_Ok);
                    showMessage(message, positivebtn, 0);
                    return;
                }
                else if (AssetScanSettings.getAssetScanMode() == 5) {
                    // Mode 5 passes once any asset is either verified or has a stored photo path.
                    boolean isAnyScanned = false;
                    int anyAttempt = (newScanCount + scannedCount);
                    for (int i = 0; i < assetItems.size(); i++) {
                        if (assetItems.get(i).getVerifiedState() == 1
                                || (assetItems.get(i).getPhotoPath() != null && assetItems
                                .get(i).getPhotoPath().length() > 0)) {
                            isAnyScanned = true;
                            break;
                        }
                    }
                    if (anyAttempt >= 0 && isAnyScanned) {
                        checkSurveyDone();
                        return;
                    }
                    String message = getString(R.string.Msg_Any_Scan_Attempt_Mismatch);
                    String positivebtn = getString(R.string.Msg_Ok);
                    showMessage(message, positivebtn, 0);
                    return;
                } else if (AssetScanSettings.getAssetScanMode() == 6) {
                    // Mode 6 counts assets that are verified or photographed, and all of them must
                    // qualify; this local shadows the field.
                    int scannedCount = 0;
                    int allAttempt = (newScanCount + this.scannedCount);
                    for (int i = 0; i < assetItems.size(); i++) {
                        if (assetItems.get(i).getVerifiedState() == 1
                                || (assetItems.get(i).getPhotoPath() != null && assetItems
                                .get(i).getPhotoPath().length() > 0)) {
                            scannedCount++;
                        }
                    }
                    if (allAttempt >= 0 && scannedCount == assetItems.size()) {
                        checkSurveyDone();
                        return;
                    }
                    String message = getString(R.string.Msg_All_Scan_Attempt_Mismatch);
                    String positivebtn = getString(R.string.Msg_Ok);
                    showMessage(message, positivebtn, 0);
                    return;
                }
                else if (AssetScanSettings.getAssetScanMode() == 7) {
                    int scannedCount = countScannedItems();
                    // Since && binds tighter than ||, this passes when every asset is verified, or
                    // when the attempts reach the list size and every unverified asset has a
                    // remark. A pass falls through the empty branch to checkSurveyDone below.
                    if (scannedCount == assetItems.size() || (newScanCount + this.scannedCount) >= assetItems.size() && hasAllReasons()) {


                    } else {
                        String message = getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode);
                        String positivebtn = getString(R.string.Msg_Ok);
                        showMessage(message, positivebtn, 0);
                        return;
                    }

                    checkSurveyDone();
                    return;
                } else {
                    // Unknown scan mode: stay on the screen
                    return;
                }
            }
            // Finishes without setting a result, whereas checkSurveyDone sets RESULT_OK.
            finish();
        } catch (Exception ex) {
            // Any exception is logged and the screen stays open.
            ErrorLogger.logError("onBtnDone", ex, getClass().getSimpleName());
            ex.printStackTrace();
        }
    }

    /**
     * Saves the path into the field that the background decode reads, then starts that decode.
     */
    public void showPhoto(String photoPath) {
        try {
            this.photoPath = photoPath;
            loadPhotoInThread();
        } catch (Exception e) {
            ErrorLogger.logError("Capture ASSET UpdateImage", e, getClass().getName());
        }
    }

    private void startScan() {
        // Counts the attempt before launching, because mode 3 and mode 4 in onDoneClicked read
        // newScanCount. The result returns under request code 1.
        newScanCount++;
        Intent iCaptureActivity = new Intent(AssetTracking.this, ContinuousCaptureActivity.class);
        iCaptureActivity.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        startActivityForResult(iCaptureActivity, 1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * cType selects the row kind: 0 is a matched barcode (IsVerified "1", with AssetID), 1 is a
     * barcode with no matching asset (no AssetID), 2 is a photo path and 3 is a reason remark.
     * Columns unused by a kind are saved as "". The DAO also receives cType.
     */
    private void updateAssetVerification(String value, int cType) {
        try {
            Map<String, Map<String, String>> dataMap = new HashMap<String, Map<String, String>>();
            Map<String, String> mapItem = new HashMap<String, String>();
            if (cType != 1) {
                // Type 1 leaves AssetID out because the scanned barcode matched no listed asset.
                mapItem.put("AssetID", selectedAssetId + "");
            }
            mapItem.put("CustomerID", CustomerInfo.getCustomerId() + "");
            mapItem.put("IsVerified", cType == 0 ? "1" : "0");
            // Mirrors processIdentifier so that the saved row is found again by the same filter in
            // loadAssets and getScannedCount.
            mapItem.put("ProcessIdentifier", "OPERATIONMENU".equalsIgnoreCase(screenName) ? "1" : "0");
            mapItem.put("Barcode", (cType == 0 || cType == 1) ? value : "");
            mapItem.put("AssetPhotoPath", cType == 2 ? value : "");
            mapItem.put("RouteRemark", cType == 3 ? value : "");

            dataMap.put("Asset", mapItem);
            new AssetVerificationDao(this).saveAssetVerification(dataMap, cType);
        } catch (Exception ex) {
            ErrorLogger.logError("updateAssetVerification", ex, getClass().getSimpleName());
        }
    }

    private void loadAssets() {
        try {
            // The list is cleared first, so a null cursor or a failed query leaves it empty rather
            // than stale.
            assetItems.clear();

            AssetVerificationDao assetDao = new AssetVerificationDao(this);
            Cursor cursor = assetDao.getAssetByCustId(CustomerInfo.getCustomerId(), processIdentifier);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AssetItem item = new AssetItem();
                        item.setAssetCode(cursor.getString(cursor.getColumnIndex("AssetCode")));

                        item.setSerialNo(cursor.getString(cursor.getColumnIndex("SerialNo")));
                        item.setDescription(cursor.getString(cursor.getColumnIndex("AssetDescription")));
                        item.setBarcode(cursor.getString(cursor.getColumnIndex("EANNo")));
                        item.setCustomerId(cursor.getString(cursor.getColumnIndex("CustomerID")));
                        item.setAssetId(cursor.getInt(cursor.getColumnIndex("AssetID")));
                        item.setVerifiedState(cursor.getInt(cursor.getColumnIndex("IsVerified")));
                        item.setRemark(cursor.getString(cursor.getColumnIndex("RouteRemark")));
                        String assetPhotoPath = cursor.getString(cursor.getColumnIndex("AssetPhotoPath"));
                        // A null photo path becomes "", so getView and the photo checks can call
                        // length() without a null test.
                        if (assetPhotoPath == null || assetPhotoPath.length() <= 0) {
                            assetPhotoPath = "";
                        }
                        item.setPhotoPath(assetPhotoPath);
                        assetItems.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // A new adapter is built on every reload; its constructor rebinds adapterItems to
            // assetItems.
            AssetAdapter adapter = new AssetAdapter(this, R.layout.asset_list_main, assetItems);
            assetListView.setAdapter(adapter);

            // The footer's scanned figure comes from the database, not from this list.
            setFooter();
        } catch (Exception ex) {
            ErrorLogger.logError("loadAssetsData", ex, getClass().getSimpleName());
        }
    }

    private void initViews() {
        try {
            XnappPreSalesMain applicationContext = (XnappPreSalesMain) getApplicationContext();
            // Must run after setContentView; loadAssets, onKeyDown and the photo loader use the
            // views found here.
            assetListView = (ListView) findViewById(android.R.id.list);
            TextView lblCustomerCode = (TextView) findViewById(R.id.tvCustomerCode);
            lblCustomerCode.setText(getString(R.string.TitleText_CustomerCode) + CustomerInfo.getCustomerCode());

            photoLayout = (RelativeLayout) findViewById(R.id.rlCapturePhoto);

        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, getClass().getSimpleName());
        }
    }

    /**
     * With AppConfig.assetMode 2 at least one survey is required, unless the list is empty. With
     * mode 3 the surveyed count must reach the list size. Otherwise the screen returns RESULT_OK.
     * A message shown in mode 2 only has an OK button that dismisses it, so the user stays on the
     * screen.
     */
    private void checkSurveyDone() {
        AssetSurveyDao assetSurveyDao = new AssetSurveyDao(this);
        if (AppConfig.assetMode == 2 && assetSurveyDao.getSurveyedCount() == 0 && assetItems.size() != 0) {
            showMessage(getString(R.string.Msg_SurveyAnyOneAsset), getString(R.string.Msg_Ok), 2);
        } else if (AppConfig.assetMode == 3 && assetSurveyDao.getSurveyedCount() < assetItems.size()) {
            showMessage(getString(R.string.Msg_SurveyAllAsset), getString(R.string.Msg_Ok), 2);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Counts verified items only, so photos are not counted. In scan modes 0 and 3 it stops at the
     * first verified item and returns 0 or 1, which is all the at-least-one checks need.
     */
    private int countScannedItems() {
        int count = 0;
        for (int index = 0; index < assetItems.size(); index++) {
            if (assetItems.get(index).getVerifiedState() == 1) {
                count++;
                if (AssetScanSettings.getAssetScanMode() == 0 || AssetScanSettings.getAssetScanMode() == 3) {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * In mode 1 the positive button asks for the camera permission with request code 2 and
     * launches the camera at once if it is already granted; otherwise onRequestPermissionsResult
     * launches it. Modes 0 and 2 hide the No button. The dialog is not cancelable, so a button
     * must be pressed.
     */
    private void showMessage(String message, String positivebtn, final int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Msg_Prompt));
        builder.setMessage(message);

        builder.setCancelable(false).setPositiveButton(positivebtn,
                new DebouncedDialogClickListener() {
                    @Override
                    public void handleDialogClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mode == 1) {
                            if (PermissionUtils.checkPermissions(AssetTracking.this, new String[]{Manifest.permission.CAMERA}, 2)) {
                                launchCamera();
                            }
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // getButton only returns the button after show(), so this lookup has to come after it.
        Button negativeBtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (mode == 0) {
            negativeBtn.setVisibility(View.GONE);
        } else if (mode == 2) {
            negativeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AppUtils.refreshScreenState(AssetTracking.this);
            Toast toast;
            AssetItem item = new AssetItem();
            boolean isValidBarcode;

            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {

                    // Reads the extra from data without a null check; a failure is caught by the
                    // outer handler and logged.
                    String scanResult = data.getStringExtra("SCAN_RESULT");
                    int index = -1;

                    // Codes longer than 50 characters are rejected without being saved; a
                    // 60-character code shows the invalid message followed by "60 chars)".
                    if (scanResult.length() > 50) {
                        Toast.makeText(AssetTracking.this,
                                getString(R.string.Msg_Invalid_BarCode) + scanResult.length() + " chars)", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Linear search by barcode in which the first match wins; a null barcode on an
                    // item would throw inside compareTo and end up in the outer handler.
                    for (int i = 0; i < assetItems.size(); i++) {
                        if (assetItems.get(i).getBarcode().compareTo(scanResult) == 0) {
                            item = assetItems.get(i);
                            selectedAssetId = item.getAssetId();
                            item.setVerifiedState(1);
                            updateAssetVerification(scanResult, 0);
                            item.setVerifiedState(1);
                            index = i;
                            break;
                        }
                    }

                    if (index >= 0) {
                        Toast.makeText(AssetTracking.this,
                                getString(R.string.Msg_AssetScanSuccess), Toast.LENGTH_SHORT).show();
                        // Reloads from the database so the row shows its stored verified state.
                        // item still points to the object from before the reload, whose state was
                        // set to 1 in memory, and that is what the survey receives.
                        loadAssets();

                        // When surveys are enabled, a matched scan goes straight on to that
                        // asset's survey.
                        if (AppConfig.assetMode != 0) {
                            loadAssetSurvey(item);
                        }
                    } else {
                        // A barcode that matches no asset is still stored as type 1 if AppUtils
                        // accepts it; otherwise nothing is saved and no further toast follows.
                        isValidBarcode = AppUtils.isValidBarcode(scanResult);
                        if (isValidBarcode) {
                            updateAssetVerification(scanResult, 1);
                            toast = Toast.makeText(AssetTracking.this,
                                    getString(R.string.Msg_AssetNotFound), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast.makeText(AssetTracking.this, getString(R.string.Msg_Invalid_BarCode_Spl), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The saved toast is shown below for both the matched and the unmatched case,
                    // after the per-case toast.
                    toast = Toast.makeText(AssetTracking.this, getString(R.string.Msg_AssetSavedSucced), Toast.LENGTH_SHORT);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled scan only shows the failure toast; newScanCount has already been
                    // raised.
                    toast = Toast.makeText(AssetTracking.this,
                            getString(R.string.Msg_SacnnedFailed), Toast.LENGTH_SHORT);
                } else {
                    // Any other result code returns without a toast.
                    return;
                }
                toast.show();
            }
            // ==========Photo Capture ============================
            else if ((requestCode == 100) && (resultCode == Activity.RESULT_OK)) {
                // Rebuilds the same directory and file name as launchCamera, so routeId, visitId
                // and currentAsset must not change between launch and result.
                File photoDir = getExternalFilesDir("/ASSET/");
                if (!photoDir.exists()) {
                    photoDir.mkdir();
                }
                // For example, route 12, visit 7 and asset 305 give Asset_12_7_305.jpg.
                String photoFileName = "Asset_" + routeId + "_" + visitId + "_"
                        + currentAsset.getAssetId() + ".jpg";

                File photoFile = new File(photoDir.getPath(), photoFileName);
                // The path is saved and shown only if the camera actually wrote the file.
                if (photoFile.exists()) {
                    updateAssetVerification(photoDir.getPath() + "/" + photoFileName, 2);
                    showPhoto(photoDir.getPath() + "/" + photoFileName);
                }
                // The list is reloaded whether or not a photo was written.
                loadAssets();

                if (AppConfig.assetMode != 0) {
                    loadAssetSurvey(currentAsset);
                }
            } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                // Finds the asset picked by the long press, saves the remark as type 3, and
                // updates the in-memory remark without reloading. This currentAsset is a local
                // that shadows the field.
                for (int i = 0; i < assetItems.size(); i++) {
                    if (assetItems.get(i).getAssetId() == selectedAssetId) {
                        AssetItem currentAsset = assetItems.get(i);
                        String reasonCode = data.getStringExtra("ReasonCode");
                        updateAssetVerification(reasonCode, 3);
                        currentAsset.setRemark(reasonCode);
                        return;
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.logError("onActivityResult by Scanner", e, getClass().getSimpleName());
        }
    }

    /**
     * For example, a 4000x3000 photo with a requested width of 1080 and height of 1920 gives
     * heightRatio round(1.56) = 2 and widthRatio round(3.70) = 4, so the result is 2. If neither
     * side exceeds its request, the result stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee a final image
            // with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    // Decodes the image file scaled down to about the requested size.
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // The first pass reads only the bounds into options, without allocating pixels.
        // inJustDecodeBounds must be cleared before the second pass, or that pass also returns no
        // bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap decodeScaledPhoto() {
        // Uses the display's size as the target, so the decoded photo is roughly screen-sized;
        // this runs on the worker thread.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        Bitmap photo = decodeSampledBitmap(photoPath, screenWidth, screenHeight);
        return photo;
    }

    /**
     * The loading dialog is shown on the calling thread, the decode runs on a new thread, and the
     * result is posted to uiHandler. The bitmap is set only if the photo layout is still visible,
     * so a photo that finishes loading after back closed the view is dropped. Each call replaces
     * progressDialog, which onDestroy dismisses.
     */
    private void loadPhotoInThread() {
        try {
            progressDialog = ProgressDialog.show(this, "", "Loading Image", true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    photoBitmap = decodeScaledPhoto();
                    try {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDialog.dismiss();
                                    if (photoLayout.getVisibility() == View.VISIBLE) {
                                        ImageView imgPhoto = (ImageView) findViewById(R.id.ivAssetImage);
                                        imgPhoto.setImageBitmap(photoBitmap);
                                    }
                                } catch (Exception e) {
                                    ErrorLogger
                                            .logError("loadViewInThread", e, getClass().getSimpleName());
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger
                                .logError("loadViewInThread Exception in SelectOutlet loadViewInThread Runnable method. ",
                                        e, getClass().getSimpleName());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            ErrorLogger.logError("loadViewInThread", e, getClass().getSimpleName());
        }
    }

    /**
     * The choice is identified by comparing its label text, not by its index, so the same handler
     * serves every option list built in onCreate. position indexes assetItems.
     */
    private void showOptions(final CharSequence[] options, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Lbl_Option));
        builder.setItems(options, new DebouncedDialogClickListener() {
            @Override
            public void handleDialogClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.Lbl_CapturedPhoto))) {
                    currentAsset = assetItems.get(position);
                    String photoFilePath = currentAsset.getPhotoPath();
                    // A missing path or a file no longer on disk leads to the capture prompt (mode
                    // 1) instead of the viewer.
                    if (photoFilePath == null || photoFilePath.length() == 0 || !new File(photoFilePath).exists()) {
                        showMessage(getString(R.string.Msg_Capture_barcode), getString(R.string.Msg_Yes),
                                1);
                    } else {
                        photoLayout.setVisibility(View.VISIBLE);
                        // Opening the viewer shows the camera item and hides the scan and next
                        // items; the back key in onKeyDown restores all three.
                        toolbar.getMenu().findItem(112).setVisible(true);
                        toolbar.getMenu().findItem(110).setVisible(false);
                        toolbar.getMenu().findItem(R.id.item_next).setVisible(false);
                        showPhoto(photoFilePath);
                        ((TextView) findViewById(R.id.tvAssetCodeValue))
                                .setText(assetItems.get(position).getAssetCode() + " - " + assetItems.get(position).getDescription());
                        ((TextView) findViewById(R.id.tvSerialNoValue)).setText(assetItems.get(position).getSerialNo());
                        findViewById(R.id.linCustomerCode).setVisibility(View.GONE);
                        findViewById(R.id.linBody).setVisibility(View.GONE);
                        findViewById(R.id.tvTotal).setVisibility(View.INVISIBLE);
                        findViewById(R.id.tvScanned).setVisibility(View.INVISIBLE);
                    }
                    // Set after the prompt is shown, but launchCamera only runs later from a
                    // button click, so the file name uses these values.
                    routeId = RouteSession.getRouteId();
                    visitId = VisitSession.getVisitId();
                } else if (options[item].equals(getString(R.string.Lbl_AssetDetails))) {
                    Intent detailsIntent = new Intent(AssetTracking.this,
                            AssetDetailsDescription.class);
                    Bundle extras = new Bundle();
                    extras.putInt("ASSETID", assetItems.get(position).getAssetId());
                    detailsIntent.putExtras(extras);
                    startActivity(detailsIntent);
                } else if (options[item].equals(getString(R.string.Lbl_Reason_Code))) {

                    Intent reasonCode = new Intent(AssetTracking.this, AssetFailureReason.class);
                    // Uses selectedAssetId, which the long press set before this dialog opened.
                    reasonCode.putExtra("AssetId", selectedAssetId);
                    reasonCode.putExtra("ProcessIdentifier", "OPERATIONMENU".equalsIgnoreCase(screenName) ? 1
                            : 0);
                    startActivityForResult(reasonCode, 3);
                }
                // Closes the menu after any choice.
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        try {
            // Item 110 starts a scan, item_next runs the done checks, and item 112 takes a photo
            // after the camera permission check with request code 2.
            switch (item.getItemId()) {
                case 110:
                    startScan();
                    break;
                case R.id.item_next:
                    onDoneClicked();
                    break;
                case 112:
                    if (PermissionUtils.checkPermissions(AssetTracking.this, new String[]{Manifest.permission.CAMERA}, 2)) {
                        launchCamera();
                    }
                    break;
                default:
                    // Returning false leaves items not listed here to other handlers; handled
                    // items and caught exceptions return true.
                    return false;
            }
        } catch (Exception e) {
            ErrorLogger.logError("onOptionsItemSelected2", e, getClass().getSimpleName());
        }

        return true;
    }

    public void setFooter() {
        try {
            // The total comes from the loaded list, while the scanned figure comes from
            // getScannedCount, which also counts photographed rows; countScannedItems counts
            // verified rows only.
            TextView totalItems = (TextView) findViewById(R.id.tvTotal);
            totalItems.setText(getString(R.string.LblText_Total_Title) + assetItems.size());
            TextView scannedItems = (TextView) findViewById(R.id.tvScanned);
            scannedItems.setText(getString(R.string.LblText_Scanned) + getScannedCount(processIdentifier));
        } catch (Exception ex) {
            ErrorLogger.logError("setFooter", ex, getClass().getSimpleName());
        }
    }

    /**
     * Counts stored rows for this customer and process that are verified or have a photo path
     * (rows without a photo hold ''). Returns a string for direct concatenation, or "0" when the
     * query fails or returns no row.
     */
    private String getScannedCount(int process) {
        try {
            XnappPreSalesMain applicationContext = (XnappPreSalesMain) getApplicationContext();
            // Both values are ints inserted into the SQL text, so the query needs no bound
            // arguments.
            String sql = "SELECT COUNT(*) AS Count FROM RtAssetVerification WHERE "
                    + "(IsVerified = 1 OR AssetPhotoPath <> '') "
                    + "AND ProcessIdentifier = " + process + " "
                    + "AND CustomerID = " + CustomerInfo.getCustomerId();

            Cursor cursor = applicationContext.dbHelper.executeQuery(sql, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndex("Count"));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("getScannedCount", ex, getClass().getSimpleName());
        }
        return "0";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Either volume key starts a scan and is consumed, so the volume does not change on this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            startScan();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            ErrorLogger.logEvent("KEYCODE_BACK", getClass()
                    .getSimpleName(), 2, "NAV");
            try {
                // With reason-code mode 1, back is refused while remarks are missing, and once
                // they are all present it finishes even if the photo viewer is open.
                if (RouteInfo.getReasonCodeMode() == 1) {

                    if (!hasAllReasons()) {
                        String message = getString(R.string.Msg_All_Asset_Scanned_With_ReasonCode);
                        String positivebtn = getString(R.string.Msg_Ok);
                        showMessage(message, positivebtn, 0);
                        return false;
                    }

                } else {
                    // Otherwise, back first closes the photo viewer and restores the list and
                    // menu, and only a second press finishes.
                    if (photoLayout.getVisibility() == View.VISIBLE) {
                        toolbar.getMenu().findItem(112).setVisible(false);
                        toolbar.getMenu().findItem(110).setVisible(true);
                        toolbar.getMenu().findItem(R.id.item_next).setVisible(true);
                        photoLayout.setVisibility(View.GONE);
                        findViewById(R.id.linCustomerCode).setVisibility(View.VISIBLE);
                        findViewById(R.id.linBody).setVisibility(View.VISIBLE);
                        findViewById(R.id.tvTotal).setVisibility(View.VISIBLE);
                        findViewById(R.id.tvScanned).setVisibility(View.VISIBLE);
                        return true;
                    }
                }
                // Finishes without setting a result.
                finish();
            } catch (Resources.NotFoundException e) {
                ErrorLogger.logError("keydown", e, getClass().getSimpleName());
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Code 2 is used by both camera entry points; only the first result is read because a
            // single permission is requested.
            if (grantResults.length > 0 && requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("onRequestPermissionsResult", e, getClass().getName());
        }
    }

    /**
     * Needs currentAsset set, which only the captured-photo option does. The file name must match
     * the one onActivityResult checks under request code 100.
     */
    private void launchCamera() {
        File photoDir = getExternalFilesDir("/ASSET/");
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
        String photoFileName = "Asset_" + routeId + "_" + visitId + "_" + currentAsset.getAssetId() + ".jpg";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = new File(photoDir.getPath() + "/" + photoFileName);

        // "> 21" means API 22 and above; on those levels the URI comes from PermissionUtils with a
        // read grant, while API 21 and below pass a file URI directly.
        if (Build.VERSION.SDK_INT > 21) {
            Uri photoURI = PermissionUtils.getFileUri(AssetTracking.this, photoDir.getPath(), photoFileName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(photoFile));
        }
        startActivityForResult(cameraIntent, 100);
    }

    @Override
    public void onDestroy() {
        // Dismisses a loading dialog that is still showing before the activity is torn down.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AppUtils.onActivityDestroyed(this, "AssetTracking - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AppUtils.refreshScreenState(this);
        } catch (Exception e) {
            ErrorLogger.logError("onResume", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a restart is required the activity finishes at once and none of the setup below
        // runs.
        if (AppUtils.isRestartRequired(this)) {
            finish();
        } else {

            setContentView(R.layout.asset_tracking);

            try {
                // The toolbar must exist before the findItem calls below, and initViews must run
                // before loadAssets because loadAssets needs assetListView.
                setupToolbar(true,
                        false, true, false,
                        false, new int[]{
                                110,
                                R.id.item_next,
                                112}, null,
                        getString(R.string.TitleText_AssetTracking));

                // The camera item stays hidden until the photo viewer opens.
                toolbar.getMenu().findItem(112).setVisible(false);
                initViews();

                Intent assetSelectionIntent = getIntent();
                screenName = assetSelectionIntent.getStringExtra("SCREEN");
                // A null or other SCREEN value gives process 0; onDoneClicked then finishes
                // directly, since neither screen name matches.
                if (screenName != null && screenName.equalsIgnoreCase("OPERATIONMENU")) {
                    processIdentifier = 1;
                } else {
                    processIdentifier = 0;
                }
                loadAssets();
                // Taken after the first load, this gives the verified count at open that scan
                // modes 3, 4 and 7 add to newScanCount.
                scannedCount = countScannedItems();
                // A plain tap opens the survey only when surveys are enabled; otherwise taps do
                // nothing.
                if (AppConfig.assetMode != 0) {
                    assetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            AssetItem item = assetItems.get(arg2);
                            loadAssetSurvey(item);
                        }
                    });
                }
                assetListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        try {
                            AssetItem selectedAsset = assetItems.get(position);
                            // Stored before the dialog opens, so the reason-code option and its
                            // result apply to this asset.
                            selectedAssetId = selectedAsset.getAssetId();
                            CharSequence[] options;
                            // Long-press mode 0 never offers the photo option and mode 2 always
                            // offers reason codes; any other mode shows no dialog.
                            if (AppSettings.getLongPressMode() == 0) {

                                if (RouteInfo.getReasonCodeMode() == 1) {
                                    options = new CharSequence[]{
                                            getString(R.string.Lbl_AssetDetails),
                                            getString(R.string.Lbl_Reason_Code)
                                    };
                                } else {
                                    options = new CharSequence[]{
                                            getString(R.string.Lbl_AssetDetails)
                                    };
                                }

                                showOptions(options, position);
                            } else if (AppSettings.getLongPressMode() == 1) {
                                if (RouteInfo.getReasonCodeMode() == 1) {
                                    options = new CharSequence[]{
                                            getString(R.string.Lbl_AssetDetails),
                                            getString(R.string.Lbl_CapturedPhoto),
                                            getString(R.string.Lbl_Reason_Code)
                                    };
                                } else {
                                    options = new CharSequence[]{
                                            getString(R.string.Lbl_AssetDetails),
                                            getString(R.string.Lbl_CapturedPhoto)
                                    };

                                }
                                showOptions(options, position);
                            } else if (AppSettings.getLongPressMode() == 2) {
                                options = new CharSequence[]{
                                        getString(R.string.Lbl_AssetDetails),
                                        getString(R.string.Lbl_CapturedPhoto),
                                        getString(R.string.Lbl_Reason_Code)
                                };

                                showOptions(options, position);
                            }
                        } catch (Exception e) {
                            ErrorLogger.logError("onItemLongClick", e, getClass().getSimpleName());
                        }
                        // Returns true to mark the long press as handled.
                        return true;
                    }
                });

            } catch (Exception e) {
                ErrorLogger.logError("onCreate", e, getClass().getSimpleName());
            }
        }
    }

    public boolean isAssetSurveyed(int assetId) {
        try {
            AssetSurveyDao surveyDao = new AssetSurveyDao(this);
            // Any failure is logged and reported as not surveyed, so the survey then opens as a
            // new one.
            return surveyDao.isSurveyed(assetId);
        } catch (Exception ex) {
            ErrorLogger.logError("checkAssetSurveyStatus", ex, getClass().getSimpleName());
            return false;
        }
    }

    private void loadAssetSurvey(AssetItem item) {
        try {
            Intent intent;
            CustomerProfileDao dao = new CustomerProfileDao(this);
            long searchStatus = 0;

            // Any profile row for these keys selects the V1 survey screen; otherwise the older
            // screen is used.
            searchStatus = dao.countByKeys("ASSET_SURVEY",
                    "ASSET_SURVEY_BODY");

            if (searchStatus > 0) {
                intent = new Intent(AssetTracking.this, AssetSurveysV1.class);
            } else {
                intent = new Intent(AssetTracking.this, AssetSurveys.class);
            }

            // A new survey passes the barcode only for a verified asset, and only then sets
            // SURVEYEDIT false; an unverified, unsurveyed asset gets an empty barcode and no
            // SURVEYEDIT extra. An already surveyed asset always opens in edit mode.
            if (!isAssetSurveyed(item.getAssetId())) {
                intent.putExtra("ASSETCODE", item.getAssetCode());
                intent.putExtra("ASSETID", item.getAssetId());

                if (item.getVerifiedState() == 1) {
                    intent.putExtra("BARCODE", item.getBarcode());
                    intent.putExtra("SURVEYEDIT", false);
                } else {
                    intent.putExtra("BARCODE", "");
                }
            } else {
                intent.putExtra("ASSETCODE", item.getAssetCode());
                intent.putExtra("ASSETID", item.getAssetId());
                intent.putExtra("BARCODE", item.getBarcode());

                intent.putExtra("SURVEYEDIT", true);
            }

            // The result comes back under request code 2, which onActivityResult does not act on.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            ErrorLogger.logError("loadAssetSurvey", e, getClass().getSimpleName());
        }
    }

    /**
     * Only unverified items (state 0) are checked, and a null or empty remark fails the check. An
     * empty list returns true.
     */
    private boolean hasAllReasons() {
        boolean isAllReasons = true;
        for (int i = 0; i < assetItems.size(); i++) {
            // For example, states [1, 0 with "", 0 with "X"]: the verified item is skipped and the
            // empty remark makes the result false. The loop continues after a failure, but the
            // result stays false.
            if (assetItems.get(i).getVerifiedState() == 0) {
                if (assetItems.get(i).getRemark() == null
                        || assetItems.get(i).getRemark().length() <= 0) {
                    isAllReasons = false;
                }
            }
        }
        return isAllReasons;
    }

    /**
     * The context argument is not stored; rows are inflated through the enclosing activity's
     * services.
     */
    public class AssetAdapter extends BaseAdapter {
        private int layout;

        public AssetAdapter(Context context, int textViewResourceId, ArrayList<AssetItem> data) {
            adapterItems = data;
            this.layout = textViewResourceId;
        }

        @Override
        public int getCount() {
            return adapterItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled with a view holder kept on the tag. The icon priority is verified,
         * then photo, then default, and the background is set in every branch because a recycled
         * row would otherwise keep its old one. photoPath is never null here because loadAssets
         * stores "" instead.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssetItem item = assetItems.get(position);

            try {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layout, null);
                    holder.indicatorView = (ImageView) convertView.findViewById(R.id.imgIndicator);
                    holder.descriptionView = (TextView) convertView.findViewById(R.id.tvAssetDescription);
                    holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    if (item.getVerifiedState() == 1) {
                        holder.indicatorView.setImageDrawable(getResources().getDrawable(
                                R.drawable.scanned_successful));
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_expanded_1);
                    } else if (item.getPhotoPath().length() != 0) {
                        holder.indicatorView.setImageDrawable(getResources().getDrawable(
                                R.drawable.photo_captured));
                        holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        holder.indicatorView.setImageDrawable(getResources().getDrawable(
                                R.drawable.asset_tracking_default));
                        holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                    holder.descriptionView.setText(item.getDescription());
                }
            } catch (Exception e) {
                ErrorLogger.logError("getView", e, AssetAdapter.class.getSimpleName());
            }
            return convertView;

        }

    }

    /**
     * Row views looked up once at inflation and cached on the row's tag by getView.
     */
    public class ViewHolder {
        public LinearLayout rowLayout;
        public ImageView indicatorView;
        public TextView descriptionView;
    }

    /**
     * In-memory copy of one database row; verifiedState is 1 when verified, and hasAllReasons
     * treats 0 as unverified. photoPath is "" when no photo is stored.
     */
    public class AssetItem {
        private String assetCode;
        private int assetId;
        private String description;
        private String barcode;
        private int verifiedState;
        private String photoPath;
        private String remark;
        private String serialNo;

        public String getAssetCode() {
            return assetCode;
        }

        public int getAssetId() {
            return assetId;
        }

        public String getDescription() {
            return description;
        }

        public String getBarcode() {
            return barcode;
        }

        public int getVerifiedState() {
            return verifiedState;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public String getRemark() {
            return remark;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setAssetCode(String assetCode) {
            this.assetCode = assetCode;
        }

        public void setAssetId(int assetId) {
            this.assetId = assetId;
        }

        public void setCustomerId(String customerId) {
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setVerifiedState(int verifiedState) {
            this.verifiedState = verifiedState;
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }
}
