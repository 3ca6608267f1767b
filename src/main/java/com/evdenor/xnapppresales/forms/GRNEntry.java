/*
 * Lets the user record a GRN number for a transaction, backed either by a photo or by a reason
 * picked from a category list, and saves both into the transaction header and order comments
 * tables. onCreate reads the visit and transaction keys from the intent. When both are nonzero it
 * reloads the stored photo, reason and number through loadPreviousGrnData; otherwise it takes the
 * keys from the current visit and transaction sessions. Photo capture, the reason picker and the
 * save all share photoName, photoFile, photoPath and reasonId. confirmAndSave needs a nonblank
 * number plus either a photo path or a positive reason id before it calls updateGrnNumber and then
 * updateGrnDetails. A print action builds a report from InvoiceSummaryV2's invoice lines.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.adapters.DebouncedDialogClickListener;
import app.data.AppSettings;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.TransactionHeader;
import app.data.VisitSession;
import app.bluetooth.ZebraLabelPrinter;
import app.bluetooth.ZebraPrintTask;
import app.report.OrderReportBuilder2;
import app.report.OrderReportBuilder4;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2;
import com.evdenor.xnappsales.ulth.R;

import java.io.File;
import java.util.ArrayList;

public class GRNEntry extends XnappBaseActivity {
    /**
     * Identifies the transaction being edited; both keys come from intent extras, or from
     * VisitSession and TransactionHeader when either extra is 0.
     */
    public int visitKey;
    public int transactionKey;
    public static String VISIT_KEY_EXTRA = "VISITKEY";
    public static String TRANSACTION_KEY_EXTRA = "TRANSACTIONKEY";
    public EditText grnEditText;
    public LinearLayout reasonLayout;
    public TextView reasonText;
    /**
     * Filled in step with reasonLabels by loadReasonCodes, so an index chosen in the picker
     * selects the matching category in this list.
     */
    public ArrayList<DbCategoryBase> reasonList;
    public ImageView grnImageView;
    public String[] reasonLabels;
    /**
     * Target file name, with a leading slash, resolved against photoDir and built as "/" + GRN
     * number + "_" + customer code + ".jpg"; for example GRN "A12" and customer code "C7" give
     * "/A12_C7.jpg".
     */
    public String photoName;
    public File photoDir;
   
    public String invoiceRef = "";
    public String invoiceType = "";
    /**
     * Stays empty until confirmAndSave copies photoFile's absolute path here; the save check and
     * updateGrnDetails both test it.
     */
    public String photoPath = "";
    public File photoFile = null;
    /**
     * -1 means no reason is chosen, and the save accepts only positive ids; selectedReasonPos -1
     * leaves the picker with nothing checked.
     */
    public int reasonId = -1;
    public int selectedReasonPos = -1;

    public String selectedReasonName = "";
    /**
     * When false the screen is view-only: the number field can't take focus, the reason row is
     * shown and the next button only closes the screen.
     */
    public boolean editMode = false;
    public static String EDIT_GRN_EXTRA = "EDITGRN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppUtils.shouldCloseActivity(this)) {
                finish();
                return;
            }

            visitKey = getIntent().getIntExtra(VISIT_KEY_EXTRA, 0);
            transactionKey = getIntent().getIntExtra(TRANSACTION_KEY_EXTRA, 0);
            // Defaults to true, so a caller that omits the extra opens the screen for editing.
            editMode = getIntent().getBooleanExtra(EDIT_GRN_EXTRA, true);
            setContentView(R.layout.grn_entry);

            grnEditText = (EditText) findViewById(R.id.etGRN);
            reasonLayout = (LinearLayout) findViewById(R.id.linGRNReason);
            reasonText = (TextView) findViewById(R.id.reasonGRN);
            grnImageView = (ImageView) findViewById(R.id.imageGRN);
            // Photos live in this app-specific external directory; every photo path is later
            // rebuilt as photoDir plus photoName.
            photoDir = this.getExternalFilesDir("/GRNPhoto/");
            // View-only mode offers print (107) and next; edit mode passes one more toolbar id in
            // its display list.
            if (!editMode) {
                int displayMode[] = {107, R.id.item_next};
                int visiblemode[] = {};
                setupToolbar(true, true, true, false, false, displayMode,visiblemode, getString(R.string.Title_GRN_Entry));
                grnEditText.setFocusable(false);
                reasonLayout.setVisibility(View.VISIBLE);
            } else {
                int displayMode[] = {103, 107, R.id.item_next};
                int visiblemode[] = {};
                setupToolbar(true, true, true, false, false, displayMode,visiblemode, getString(R.string.Title_GRN_Entry));
            }

            // Both keys present means an existing transaction is reopened. When a stored photo is
            // found, the reason menu item (id 2) is hidden, because a photo replaces the reason
            // when saving.
            if (visitKey != 0 && transactionKey != 0) {
                ErrorLogger.log("GRN screen called from PrintTransaction screen.", getClass().getSimpleName(), 3, "TRACE");
                loadPreviousGrnData();
                if (photoFile != null) {
                    toolbar.getMenu().findItem(2).setVisible(false);
                }
            } else {
                // Else read current values.
                ErrorLogger.log("GRN screen called from Invoice Summary screen.", getClass().getSimpleName(), 3, "TRACE");
                visitKey = VisitSession.getVisitKey();
                transactionKey = TransactionHeader.getTransactionKey();
            }
            // Runs after loadPreviousGrnData so that a stored reasonId can be matched to a list
            // position and name. In edit mode reasonId has already been reset to -1, so nothing is
            // preselected.
            loadReasonCodes();
            if (selectedReasonName != null && !selectedReasonName.isEmpty()) {
                reasonText.setText(selectedReasonName);
            }
            // Both extras are passed unchanged to the report builders in printDocument and are
            // null when the caller did not supply them.
            invoiceRef = getIntent().getStringExtra(InvoiceSummaryV2.poReferenceExtra);
            invoiceType = getIntent().getStringExtra(InvoiceSummaryV2.commentsExtra);
            grnEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the photo file name in step with the GRN number on every keystroke.
                    // For example, with "/A1_C7.jpg" on disk, typing "2" renames it to
                    // "/A12_C7.jpg", and photoFile follows only when the rename succeeds.
                    if (photoFile != null) {
                        ErrorLogger.log("Editing grn phonto name to " + s.toString(), getClass().getSimpleName(), 3, "TRACE");
                       // Takes the bare file name after the last slash and rebuilds it under
                       // photoDir, so the rename works on the current directory.
                       String name = photoFile.getPath().substring(photoFile.getPath().lastIndexOf("/")+1);
                       File file = new File(photoDir.getPath(), name);
                       photoName =  "/" + s.toString() + "_" + CustomerInfo.getCustomerCode()+".jpg";
                       File renamedFile = new File(photoDir.getPath(), photoName);
                       if(file.renameTo(renamedFile)){
                           photoFile = renamedFile;
                           ErrorLogger.log("File renamed successfully.", getClass().getSimpleName(), 3, "TRACE");
                       }else{
                           ErrorLogger.log("File not renamed.", getClass().getSimpleName(), 3, "TRACE");
                       }
                    }
                    // Strips spaces: setText fires this watcher again with the space-free text,
                    // which then matches and ends the loop, and the cursor is moved to the end.
                    // For example "AB 12" becomes "AB12".
                    String grnNumber = s.toString();
                    String spaceFreeGrnNumber = grnNumber.replaceAll(" ", "");
                    if (!s.toString().equals(spaceFreeGrnNumber)) {
                        grnEditText.setText(spaceFreeGrnNumber);
                        grnEditText.setSelection(spaceFreeGrnNumber.length());
                    }

                }
            });
        } catch (Exception e) {
            String methodName = "onCreate";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }
    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // In edit mode, next validates and saves; in view-only mode it only closes the screen.
            case R.id.item_next:
                if (editMode) {
                    confirmAndSave();
                } else {
                    finish();
                }
                return true;
            case 1://Image capture
                // Capture starts only when checkPermissions reports the camera permission; 2 is
                // the request code passed along.
                if (PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA}, 2)) {
                    ErrorLogger.log("Action capturing photo", getClass().getSimpleName(), 3, "TRACE");
                    startPhotoCapture();
                }
                return true;
            case 2:
                ErrorLogger.log("Action capturing GRN reason", getClass().getSimpleName(), 3, "TRACE");
                showReasonPicker();
                return true;
            case 107:
                printDocument();
                return true;
        }

        return false;
    }

    @Override
    public void buildToolbarMenu(Menu menu) {
        // Clearing first keeps repeated builds from adding duplicates; ids 1 and 2 match the cases
        // in onToolbarItemSelected and the findItem(2) calls.
        menu.clear();

        menu.add(1, 1, 0, R.string.TitleText_GRNImage);
        menu.findItem(1).setIcon(R.drawable.action_camera);

        menu.add(2, 2, 1, R.string.TitleText_GRNReasonCode);
        menu.findItem(2).setIcon(R.drawable.action_notes);

    }


    @Override
    public void onDestroy() {
        AppUtils.releaseActivity(this,"ConfigV1 - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, is reported as unhandled and super is not called; for back the
        // user also gets a not-allowed message.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, getString(R.string.Msg_BackNotAllowed), Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    /**
     * Loads category list 60 into reasonList and reasonLabels, using one counter for both so an
     * index means the same reason in each. An empty cursor leaves both empty; a null cursor leaves
     * reasonLabels as it was.
     */
    public void loadReasonCodes() {
        try {
            reasonList = new ArrayList<DbCategoryBase>();

            Cursor objCursor = null;
            objCursor = CategoryQueries.getListItems(this, 60);
            if (objCursor != null) {
                reasonLabels = new String[objCursor.getCount()];
                if (objCursor.moveToFirst()) {
                    int counter = 0;
                    do {
                        DbCategoryBase category = new DbCategoryBase();

                        category.setCategoryId(objCursor.getInt(objCursor.getColumnIndex("ListIDCode")));
                        category.setCategoryCode(objCursor.getString(objCursor.getColumnIndex("Code")));
                        category.setCategoryDescription(objCursor.getString(objCursor.getColumnIndex("Description")));
                        category.setTypeId(objCursor.getInt(objCursor.getColumnIndex("ListTypeCode")));
                        reasonLabels[counter] = category.getCategoryDescription();
                        reasonList.add(category);
                        // Records where the stored reason sits, so showReasonPicker can preselect
                        // it and onCreate can show its description.
                        if (reasonId != -1 && reasonId == category.getCategoryId()) {
                            selectedReasonPos = counter;
                            selectedReasonName = category.getCategoryDescription();
                        }
                        counter++;
                    } while (objCursor.moveToNext());
                }
                objCursor.close();
            }
        } catch (Exception e) {
            String methodName = "getGRNReasonCode";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }
    }

    /**
     * Decodes the image sampled against the screen width and height, not at full resolution,
     * before it is shown in grnImageView.
     */
    public Bitmap loadScaledBitmap(String pathName) {
        Display display = getWindowManager().getDefaultDisplay();
        return AppUtils.decodeSampledBitmap(pathName, display.getWidth(), display.getHeight());
    }

    /**
     * Reads only the first matching RtOrderComments row. The stored path is cut back to its last
     * segment, including the slash, and resolved under the current photoDir; for example
     * ".../GRNPhoto/A12_C7.jpg" becomes "/A12_C7.jpg". The image is shown only if that file
     * exists.
     */
    public void loadPreviousGrnData() {
        try {
            ErrorLogger.log("loadPreviousGRNData called.", getClass().getSimpleName(), 3, "TRACE");
            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            String query = "SELECT GRNImagePath, GRNReasonID FROM RtOrderComments WHERE RouteKey =" + RouteSession.getRouteKey() + " AND VisitKey = " + visitKey +
                    " AND TransactionKey = " + transactionKey;

            Cursor cursor = app.dbHelper.rawQuery(query, null);

            if(cursor != null && cursor.moveToFirst()){
                reasonId = cursor.getInt(cursor.getColumnIndex("GRNReasonID"));
                photoName = cursor.getString(cursor.getColumnIndex("GRNImagePath"));
                if(!photoName.isEmpty()){
                    photoName = photoName.substring(photoName.lastIndexOf("/"));
                    File file =  new File(photoDir.getPath(), photoName);
                    if(file.exists()){
                        photoFile = file;
                        String filePath = photoDir.getPath() + photoName;
                        grnImageView.setImageBitmap(loadScaledBitmap(filePath));
                    }
                }
            }

            cursor.close();
            query = "SELECT ExternalDocNo FROM RtCstTrnHeader  WHERE RouteKey =" + RouteSession.getRouteKey() + " AND VisitKey = " + visitKey +
                    " AND TransactionKey = " + transactionKey + " AND CustomerID = " + CustomerInfo.getCustomerId();
            // setText fires the text watcher: spaces are stripped, and because photoFile may
            // already be set the file is renamed to the number-plus-customer-code pattern.
            grnEditText.setText(app.dbHelper.getStringResult(query));
            // In edit mode the stored reason is dropped, so it is neither preselected nor saved
            // unless the user picks a reason again or a photo is present.
            if(editMode) {
                reasonId = -1;
            }
        } catch (Exception e) {
            String methodName = "loadPreviousGRNData";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }

    }

    /**
     * Opens a single-choice list preselected at selectedReasonPos; a tap stores the position and
     * the category id and closes the dialog.
     */
    public void showReasonPicker() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.LblText_SelectGRNReason));
            int defaultItem = selectedReasonPos;
            builder.setSingleChoiceItems(reasonLabels, defaultItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    selectedReasonPos = item;
                    reasonId = reasonList.get(item).getCategoryId();
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            String methodName = "popUpReason";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }
    }

    /**
     * The GRN number is required first because it forms part of the photo file name. If a file
     * with that name already exists, the user must confirm deleting it before a new capture;
     * Cancel leaves it in place.
     */
    public void startPhotoCapture() {
        try {
            if (grnEditText.getText().length() == 0) {
                Toast.makeText(this, getString(R.string.MessageTxt_EnterGRNNumber), Toast.LENGTH_LONG).show();
            } else {
                if (!photoDir.exists()) photoDir.mkdirs();
                photoName =  "/" + grnEditText.getText() + "_" + CustomerInfo.getCustomerCode()+".jpg";
                photoFile = new File(photoDir.getPath(), photoName);
                if (photoFile.exists()) {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.Msg_GRNCurentPictureDelete))
                            .setPositiveButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                                @Override
                                public void handleDialogClick(DialogInterface dialog, int which) {
                                    try {
                                        // photoFile is cleared but photoName keeps the target
                                        // name, which getCaptureImageOutputUri uses to build the
                                        // output uri.
                                        photoFile.delete();
                                        photoFile = null;
                                        grnImageView.setImageBitmap(null);
                                        startCapturePhoto();
                                    } catch (Exception ex) {
                                        String methodName = "onOptionsitemSelected 3";
                                        ErrorLogger.logException(methodName, ex, getClass().getSimpleName());
                                    }
                                }
                            })

                            .setNegativeButton(getString(R.string.LblText_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();
                } else {
                    startCapturePhoto();
                }
            }
        } catch (Exception e) {
            String methodName = "startPhotoCapture ";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }
    }

    /**
     * Request code 100 is the one onActivityResult checks. Above SDK 21 the camera gets a
     * FileProvider content uri with read permission granted; older versions get a plain file uri.
     */
    public void startCapturePhoto() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (Build.VERSION.SDK_INT > 21) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureImageOutputUri());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                intent.putExtra("android.intent.extra.screenOrientation", Uri.fromFile(photoFile));
            }
            startActivityForResult(intent, 100);

        } catch (Exception e) {
            String methodName = "startCapturePhoto ";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }
    }

    /**
     * The authority string has to match a FileProvider declared for the app, or getUriForFile
     * throws; the catch then returns null.
     */
    public final Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        try {
            ErrorLogger.log("captureImage filename" + photoName, getClass().getSimpleName(), 3, "TRACE");
            if (!photoDir.exists()) photoDir.mkdirs();
            if (photoDir != null) {
                outputFileUri = FileProvider.getUriForFile(this,
                        "com.evdenor.xnappsales.ulth.provider",
                        new File(photoDir.getPath(), photoName));
                ErrorLogger.log("captureImage File Uri" + outputFileUri, getClass().getSimpleName(), 3, "TRACE");
            }
        } catch (Exception ex) {
            String methodName = "getCaptureImageOutputUri";
            ErrorLogger.logException(methodName, ex, getClass().getSimpleName());
        }
        return outputFileUri;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // On success the photo is shown only if the camera actually wrote the file. The reason is
        // then cleared and its menu item hidden, because a photo replaces it.
        if (requestCode == 100) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (!photoDir.exists()) photoDir.mkdirs();
                    File file = new File(photoDir.getPath(), photoName);
                    if (file.exists()) {
                        photoFile = file;
                        grnImageView.setImageBitmap(loadScaledBitmap(file.getPath()));
                        // Reset reason code (if any).
                        reasonId = -1;
                        toolbar.getMenu().findItem(2).setVisible(false);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On cancel the reason option comes back and any partly written file is
                    // removed.
                    toolbar.getMenu().findItem(2).setVisible(true);
                    // Delete incomplete file (if any).
                    if (photoFile.exists()) {
                        photoFile.delete();
                    }
                    photoFile = null;
                }
            } catch (Exception e) {
                String methodName = "onActivityResult";
                ErrorLogger.logException(methodName, e, getClass().getSimpleName());
            }
        }
    }

    /**
     * A photo overrides any reason. For example, number "A12" with no photo and reasonId 5 saves
     * with the reason; with no photo and reasonId -1 the user gets the reason prompt; an empty
     * number gets the GRN-entry prompt.
     */
    public void confirmAndSave() {
        try {
            if (photoFile != null) {
                photoPath = photoFile.getAbsolutePath();
                reasonId = -1; // Remove reason if valid image was saved.
            }

            if (grnEditText.getText().toString().trim().length() > 0 && ((photoPath != null && !photoPath.isEmpty()) || reasonId > 0)) {
                ErrorLogger.log("GRN all condition satisfied saving details.", getClass().getSimpleName(), 3, "TRACE");
                // The number is written before the details and the screen closes only after both.
                // Each method logs its own exceptions, so finish runs either way.
                updateGrnNumber(grnEditText.getText().toString());
                updateGrnDetails();
                finish();
                return;
            }

            String message = "";
            if (grnEditText.getText().length() == 0) {
                message = getString(R.string.Msg_GRN_Entry);
            } else if (photoFile == null || reasonId <= 0) {
                message = getString(R.string.MessageTxt_GRNReason);
            }

            AlertDialog.Builder missingEntryAlert = new AlertDialog.Builder(this);

            missingEntryAlert.setTitle(getString(R.string.Msg_Prompt));
            missingEntryAlert.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                @Override
                public void handleDialogClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            missingEntryAlert.show();
        } catch (Exception ex) {
            ErrorLogger.logError("Exception in btnDone :" + ex, "AppConfig");
        }
    }

    /**
     * Prints only in Bluetooth or WLAN report mode and does nothing otherwise. Layout type 23 uses
     * OrderReportBuilder2 with ZebraLabelPrinter; any other type uses OrderReportBuilder4 with
     * ZebraPrintTask. Both read the static invoice lines held by InvoiceSummaryV2.
     */
    public void printDocument() {
        try {

            if (AppSettings.getReportMode().equalsIgnoreCase(AppConstants.REPORT_BLUETOOTH) || AppSettings.getReportMode().equalsIgnoreCase(AppConstants.REPORT_WLAN)) {
                ErrorLogger.log("btnPrint",getClass().getSimpleName(),2,"NAV");
                String layoutData = "";

                if(RouteInfo.getPrintLayoutType()==23){
                    OrderReportBuilder2 orderReport = new OrderReportBuilder2();
                    layoutData = orderReport.generateOrderReport(this, InvoiceSummaryV2.invoiceLines, this.invoiceRef, this.invoiceType);
                    ZebraLabelPrinter zebraLabelPrinter = new ZebraLabelPrinter(this);
                    zebraLabelPrinter.printLabel(layoutData,"","");
                } else {
                    OrderReportBuilder4 orderReport = new OrderReportBuilder4();
                    layoutData = orderReport.generate(this, InvoiceSummaryV2.invoiceLines, this.invoiceRef, this.invoiceType);
                    ZebraPrintTask zebraPrint = new ZebraPrintTask(this);
                    zebraPrint.printData(layoutData, "");
                }
            }
        }catch (Exception ex){
            ErrorLogger.logException("btnPrint",ex,getClass().getSimpleName());
        }
    }

    /**
     * Updates the GRN number stored as ExternalDocNo of the transaction header.
     */
    public final void updateGrnNumber(String grnNumber) {
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            // Single quotes are doubled to stay inside the SQL literal, so "O'1" is written as
            // 'O''1'.
            String query = "UPDATE RtCstTrnHeader SET ExternalDocNo = '" + grnNumber.replace("'", "''") + "' WHERE RouteKey =" + RouteSession.getRouteKey() +
                    " AND VisitKey = " + visitKey + " AND TransactionKey = " + transactionKey + " AND CustomerID = " + CustomerInfo.getCustomerId();
            app.dbHelper.execSql(query);

        } catch (Exception e) {
            String methodName = "updateGRN";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }
    }

    /***
     * Update GRN details in Order comments table
     */
    public final void updateGrnDetails() {
        try {
            ErrorLogger.log("updateGRNDetails called.", getClass().getSimpleName(), 3, "TRACE");
            XnappPreSalesMain app = (XnappPreSalesMain) getApplicationContext();
            // Builds the SET clause step by step. An empty path with reasonId 5 gives "SET
            // GRNImagePath = '', GRNReasonID = 5 WHERE ...". A path "/x/A12_C7.jpg" gives "SET
            // GRNImagePath = '/x/A12_C7.jpg', GRNReasonID = NULL WHERE ...". confirmAndSave sets
            // reasonId to -1 whenever a photo exists, so from that path only one reason clause is
            // added.
            String query = "UPDATE RtOrderComments SET GRNImagePath = '" + photoPath.replace("'", "''") +"'";
            if (reasonId > 0) {
                query += ", GRNReasonID = " + reasonId;
            }
            if (!photoPath.isEmpty()) {
                query += ", GRNReasonID = NULL ";
            }
            query += " WHERE RouteKey =" + RouteSession.getRouteKey() + " AND VisitKey = " + visitKey + " AND TransactionKey = " + transactionKey;


            app.dbHelper.execSql(query);

        } catch (Exception e) {
            String methodName = "updateGRNDetails";
            ErrorLogger.logException(methodName, e, getClass().getSimpleName());
        }
    }
}
