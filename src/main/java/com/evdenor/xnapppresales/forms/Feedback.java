/*
 * Lets the user page through, add, edit and delete feedback entries for the current customer, one
 * at a time, with an optional camera photo. loadFeedbacks reads the customer's rows into
 * feedbackRows and the feedback types into the parallel typeNames and typeIds lists, then
 * showFeedback copies the row at currentIndex into the form. The header menu drives paging, new,
 * save, delete, camera and the image toggle. The handlers share currentIndex, totalCount,
 * feedbackId (-1 marks a new, unsaved entry) and the static imageBytes buffer, in which a one-byte
 * array means no camera photo is pending. After every insert or update the whole list is reloaded.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.FeedbackDatabase;
import app.data.FeedbackWriter;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;

import com.evdenor.xnappsales.ulth.R;
import com.evdenor.xnapppresales.common.XnappCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Feedback Screen.
 * Screen to capture the feedback from customer
 */
public class Feedback extends XnappBaseActivity {
    /**
     * Its visibility doubles as the view-mode flag: VISIBLE means the form is shown, GONE means
     * the image view is shown; deleteFeedback and toggleImageView both test it.
     */
    public LinearLayout contentLayout;
    public LinearLayout imageLayout;
    public LinearLayout buttonLayout;
    public LinearLayout actionLayout;
    /**
     * Static, so the value is shared by every instance of this screen. A one-byte array, as set by
     * showFeedback and newFeedback, means no camera photo is pending; onActivityResult replaces it
     * with JPEG bytes, which are only stored by saveFeedback.
     */
    public static byte[] imageBytes = new byte[1];
    public ImageView imageView;
    public EditText titleInput;
    public EditText remarksInput;
    public Spinner spinner;
    /**
     * One map per stored feedback, keyed by the entries of columnKeys, in the order the database
     * cursor returned them.
     */
    public ArrayList<HashMap<String, String>> feedbackRows = new ArrayList<>();
    /**
     * Indices 0 to 4 are used as fixed positions by loadFeedbacks and showFeedback, so reordering
     * this array changes which value lands in which field.
     */
    public String[] columnKeys = new String[]{"Type", "Title", "Remarks", "FeedbackId", "FeedBackTypeID"};
    /**
     * Parallel to typeIds: the spinner position of a name is also the position of its type ID.
     */
    public ArrayList<String> typeNames = new ArrayList<>();
    public ArrayList<Integer> typeIds = new ArrayList<>();
    /**
     * Position in feedbackRows of the entry shown in the form.
     */
    public int currentIndex = 0;
    public int selectedTypeId = -1;
    /**
     * When -1, saveFeedback inserts a new row and deleteFeedback does nothing; otherwise it is the
     * stored ID used for update, delete and image lookup.
     */
    public int feedbackId = -1;
    /**
     * Static; set to feedbackRows.size() on each load and decremented on delete, it is the upper
     * bound for forward paging.
     */
    public static int totalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When shouldFinish is true, the screen closes before any layout is set or any view is
        // bound.
        if (AppUtils.shouldFinish(this)) {
            finish();
        } else {
            setContentView(R.layout.feedback);

            // The first array lists header item IDs; 124, 123, 101 and R.id.item_done are handled
            // in onHeaderMenuItemClick.
            setupHeader(true, true, true, false, false, new int[]{
                    124, 123,
                    101, 103, R.id.item_done},
                    new int[]{
                    }, getString(R.string.MenuBtnText_Feedback));
            // bindViews must run before loadFeedbacks, which sets the spinner adapter and, through
            // showFeedback, writes to the input fields.
            bindViews();
            loadFeedbacks();
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.onActivityDestroy(this, "Feedback - onDestroy");
        super.onDestroy();
    }

    public final void bindViews() {
        contentLayout = findViewById(R.id.linearLayout1);
        imageLayout = findViewById(R.id.LinearLayout5);
        buttonLayout = findViewById(R.id.LinearLayout01);
        actionLayout = findViewById(R.id.linearLayout2);
        imageView = findViewById(R.id.ivFeedBackImage);
        titleInput = findViewById(R.id.EditTextTitle);
        remarksInput = findViewById(R.id.editTextRemarks);
        spinner = findViewById(R.id.spinnerFeedback);
    }

    @Override
    public void onPrepareHeaderMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the three items twice. Item IDs 1, 2 and
        // 3 are matched in onHeaderMenuItemClick as camera, delete and image toggle.
        menu.clear();
        menu.add(1, 1, 0, R.string.LblText_Cam);
        menu.add(1, 2, 1, R.string.LblText_Delete);
        menu.add(1, 3, 2, R.string.LblText_Image);

        menu.findItem(1).setIcon(R.drawable.action_camera);
        menu.findItem(2).setIcon(R.drawable.action_delete);
        menu.findItem(3).setIcon(R.drawable.action_image);

    }

    @Override
    public boolean onHeaderMenuItemClick(MenuItem item) {
        // Returns true for every ID handled here and false for any other ID.
        switch (item.getItemId()) {
            case 124:
                showPrevFeedback();
                break;

            case 123:
                showNextFeedback();
                break;

            case 1:
                // Request code 2 is the one checked in onRequestPermissionsResult; if the camera
                // permission is already held, the camera opens at once.
                if (PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA}, 2)) {
                    launchCamera();
                } else {
                    //the permission will be asked
                    //onRequestPermissionsResult will be called
                }
                break;
            case 2:
                deleteFeedback();
                break;

            case 3:
                toggleImageView();
                break;

            case 101:
                newFeedback();
                break;

            case R.id.item_done:
                saveFeedback();
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public void onHeaderBackPressed() {
        confirmGoBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check keeps a held key from opening the
        // dialog more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmGoBack();
            return true;
        }
        // Keys other than an initial back press return false.
        return false;
    }

    /**
     * Actions to be performed when the activity receives the result
     *
     * @param requestCode activity request code
     * @param resultCode  result code from activity
     * @param data        result data from activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one passed by launchCamera. The photo is read from the file name
        // given to the camera, decoded and re-encoded as JPEG at quality 60; if the file does not
        // exist, imageBytes keeps its previous value.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            try {
                File photoFile = new File(getFilesDir(), "cameraScren.png");
                if (photoFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    imageBytes = baos.toByteArray();
                }
            } catch (Exception ex) {
                ErrorLogger.e("onActivityResult", ex, getClass().getSimpleName());
            }
        }
    }

    /**
     * Callback for the result from requesting permissions.
     * This method is invoked for every call on requestPermissions(android.app.Activity, String[], int)
     *
     * @param requestCode  request code of permission asked
     * @param permissions  permissions asked
     * @param grantResults results of permissions asked
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Only the first result is checked, since only the camera permission is requested with
            // code 2; a value of 0 is PackageManager.PERMISSION_GRANTED.
            if (grantResults.length > 0 && requestCode == 2) {
                if (grantResults[0] == 0) {
                    launchCamera();
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("onRequestPermissionsResult", e, getClass().getName());
        }
    }

    /**
     * Rebuilds all list state from the database and moves to the last row. For example, three
     * stored rows give totalCount 3 and currentIndex 2, and row 2 is shown; with no rows,
     * currentIndex and totalCount become 0 and the form fields are not changed.
     */
    public final void loadFeedbacks() {
        try {
            feedbackRows.clear();

            //load the feedbacks
            Cursor cfeedbacks = new FeedbackDatabase(this).getFeedbacks(CustomerInfo.getCustomerId());
            if (cfeedbacks != null) {
                if (cfeedbacks.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<>();

                        // Cursor column names differ from the map keys (FeedBackTitle is stored
                        // under Title). Both IDs are kept as strings and parsed in showFeedback.
                        row.put(columnKeys[0], cfeedbacks.getString(cfeedbacks.getColumnIndex("Type")));
                        row.put(columnKeys[1], cfeedbacks.getString(cfeedbacks.getColumnIndex("FeedBackTitle")));
                        row.put(columnKeys[2], cfeedbacks.getString(cfeedbacks.getColumnIndex("Remarks")));
                        row.put(columnKeys[3], cfeedbacks.getString(cfeedbacks.getColumnIndex("FeedBackID")));
                        row.put(columnKeys[4], cfeedbacks.getString(cfeedbacks.getColumnIndex("FeedBackTypeID")));

                        feedbackRows.add(row);
                    } while (cfeedbacks.moveToNext());
                }
                cfeedbacks.close();
            }

            //load the types in spinner
            typeNames.clear();
            typeIds.clear();
            // ListIDCode becomes the type ID and Description the spinner label, added at the same
            // position so the two lists stay aligned.
            Cursor ctypes = CategoryQueries.getListValues(this, 44);
            if (ctypes != null) {
                if (ctypes.moveToFirst()) {
                    do {
                        typeIds.add(ctypes.getInt(ctypes.getColumnIndex("ListIDCode")));
                        typeNames.add(ctypes.getString(ctypes.getColumnIndex("Description")));
                    } while (ctypes.moveToNext());
                }
                ctypes.close();
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, typeNames);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);

            // On selection, the button label shows the chosen name and selectedTypeId takes the ID
            // at the same position in typeIds.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((Button) findViewById(R.id.btnSpinnerFeedback)).setText(spinner.getItemAtPosition(position).toString());

                    selectedTypeId = typeIds.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            currentIndex = feedbackRows.size();
            totalCount = currentIndex;
            //show the feedback
            if (currentIndex > 0) {
                currentIndex -= 1;
                showFeedback(currentIndex);
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadFeedback", ex, getClass().getSimpleName());
        }
    }

    /**
     * Show the next feedback.
     */
    public void showNextFeedback() {
        try {
            // Stops at the last row: with totalCount 3, currentIndex can rise only to 2.
            if(currentIndex < (totalCount - 1)){
                currentIndex++;
                showFeedback(currentIndex);
            }
        } catch (Exception ex) {
            ErrorLogger.e("nextFeedback", ex, getClass().getSimpleName());
        }
    }

    /**
     * Show the previous feedback.
     */
    public void showPrevFeedback() {
        try {
            if (currentIndex > 0) {
                currentIndex--;
                showFeedback(currentIndex);
            }
        } catch (Exception ex) {
            ErrorLogger.e("prevFeedback", ex, getClass().getSimpleName());
        }
    }

    /**
     * Copies one stored row into the form. imageBytes is reset so a photo taken for another entry
     * is not saved with this one. If an ID string fails to parse, the error is logged and the
     * fields set before the failure keep their new values.
     */
    public final void showFeedback(int index) {
        try {
            HashMap<String, String> row = feedbackRows.get(index);
            imageBytes = new byte[1];
            titleInput.setText(row.get(columnKeys[1]));
            remarksInput.setText(row.get(columnKeys[2]));
            feedbackId = Integer.valueOf(row.get(columnKeys[3]));
            selectedTypeId = Integer.valueOf(row.get(columnKeys[4]));
            //mark the spinner type
            int nspinnerPos = typeIds.lastIndexOf(selectedTypeId);
            spinner.setSelection(nspinnerPos);
        } catch (NumberFormatException nEx) {
            ErrorLogger.e("showFeedback", nEx, getClass().getSimpleName());
        }
    }

    /**
     * Clear the fields for adding new feedback.
     */
    public void newFeedback() {
        try {
            feedbackId = -1;
            titleInput.setText("");
            remarksInput.setText("");
            imageBytes = new byte[1];
        } catch (Exception ex) {
            ErrorLogger.e("addNewFeedback", ex, getClass().getSimpleName());
        }
    }

    /**
     * Delete the current feedback.
     */
    public final void deleteFeedback() {
        try {
            //allow to delete only if the feedback content is available
            if (contentLayout.getVisibility() == View.VISIBLE) {
                FeedbackWriter writer = new FeedbackWriter(this);
                if (feedbackId != -1) {
                    writer.setFeedbackId(feedbackId);
                    writer.delete();
                    Toast.makeText(this, getString(R.string.Msg_DeleteSuccess), Toast.LENGTH_SHORT).show();
                    //remove the feedback
                    feedbackRows.remove(currentIndex);
                    totalCount -= 1;
                    if(currentIndex >= totalCount){
                        currentIndex -= 1;
                    }
                    if (totalCount > 0) {
                        showFeedback(currentIndex);
                    } else {
                        currentIndex = 0;
                        newFeedback();
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("deleteFeedback", ex, getClass().getSimpleName());
        }
    }

    /**
     * Toggle between the feedback content and the feedback image.
     */
    public final void toggleImageView() {
        try {
            //check feedback is available
            //or the image is selected by camera
            //decide by imagebytes
            if(totalCount > 0 || (imageBytes.length > 1)){
                if (contentLayout.getVisibility() == View.VISIBLE) {
                    //hide content view
                    contentLayout.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    // A pending camera photo is shown in preference to the stored image; only
                    // without one is the image fetched from the database by feedbackId. The image
                    // view is made visible only when bytes were found.
                    byte[] image = imageBytes;
                    //if no camera image is taken, load it from db
                    if (image.length <= 1) {
                        FeedbackDatabase database = new FeedbackDatabase(this);
                        image = database.getImage(feedbackId);
                    }

                    if (image != null){
                        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0,
                                image.length);
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    imageLayout.setVisibility(View.VISIBLE);
                    actionLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadImage", ex, getClass().getSimpleName());
        }
    }

    /**
     * Only checks that the title is non-empty, so a title of spaces passes; an empty title shows a
     * message and returns false.
     */
    public final boolean isTitleFilled() {
        //title is required
        if (titleInput.getText().toString().length() > 0) {
            return true;
        } else {
            Toast.makeText(this, getString(R.string.Msg_FeedbackFieldEmpty), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Inserts when feedbackId is -1 and updates otherwise, passing the image only when a camera
     * photo is pending. The reload afterwards moves currentIndex to the last loaded row.
     */
    public void saveFeedback() {
        try {
            if (isTitleFilled()) {
                FeedbackWriter writer = new FeedbackWriter(this);
                if (feedbackId == -1) {
                    writer.setTypeId(selectedTypeId);
                    if (imageBytes.length > 1) {
                        writer.setImage(imageBytes);
                    }
                    writer.setTitle(titleInput.getText().toString());
                    writer.setRemarks(remarksInput.getText().toString());
                    writer.insert();
                } else {
                    writer.setFeedbackId(feedbackId);
                    writer.setTypeId(selectedTypeId);
                    if (imageBytes.length > 1) {
                        writer.setImage(imageBytes);
                    }
                    writer.setTitle(titleInput.getText().toString());
                    writer.setRemarks(remarksInput.getText().toString());
                    writer.update();
                }
                Toast.makeText(this, getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT).show();

                loadFeedbacks();
            }

        } catch (Exception ex) {
            ErrorLogger.e("saveFeedback", ex, getClass().getSimpleName());
        }
    }

    /**
     * Confirm before going to previous screen.
     */
    public final void confirmGoBack() {
        try {
            // Finishing happens only on Yes; No just dismisses the dialog. The Yes button is
            // disabled before finish so it cannot be tapped again while the screen closes.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_DoUWantGoBack))
                    .setPositiveButton(getString(R.string.Msg_Yes),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ErrorLogger
                                            .i("go back - Yes clicked",
                                                    getClass().getSimpleName(),
                                                    Log.DEBUG, "NAV");
                                    ((AlertDialog) dialog)
                                            .getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setEnabled(false);
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.Msg_No), null).show();

        } catch (Exception ex) {
            ErrorLogger.e("setBackView", ex, getClass()
                    .getSimpleName());
        }
    }

    /**
     * Launch Camera
     */
    public final void launchCamera() {
        // The file name passed here is the one onActivityResult reads back, and request code 100
        // is the one it matches.
        Intent cameraIntent = new Intent(this, XnappCamera.class);
        cameraIntent.putExtra(XnappCamera.imagePathKey, "cameraScren.png");
        startActivityForResult(cameraIntent, 100);
    }

    /**
     * Opens the feedback type drop-down.
     *
     * @param v view-object
     */
    public void btnSpinnerDropDown(View v) {
        spinner.performClick();
    }
}
