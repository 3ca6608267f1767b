package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulth.R;

import java.io.File;
import java.util.ArrayList;

import app.data.CustomerInfo;
import app.data.RouteSession;
import app.data.TaskDataSource;
import app.util.ErrorLogger;
import app.util.FileUriUtils;
import app.util.OptionItem;
import data.AppDatabase;

/**
 * Common part of the task detail screens: the task (taskItems: item 0 the task itself, then its
 * instruction lines), its audit steps, and saving them as the customer's task details.
 */
public class TaskBase extends XnappBaseFragmentActivity {
    public static int taskId;
    public int prevTaskId;
    public ArrayList<OptionItem> taskItems = new ArrayList<>();
    public ArrayList<SubTaskDefinition> subTasks = new ArrayList<>();
    public String imagePath = "";

    public void initToolbar(boolean isConfigurable, boolean shouldAddOneClickMenu, boolean hasHeaderToolbar,
                            boolean useHamburgerToggle, boolean shouldSearchHeader,
                            int[] footerMenuIds, int[] headerMenuIds, String header) {
        // 112: the camera, taking the task photo (captureImage)
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle,
                shouldSearchHeader, appendMenuId(footerMenuIds, 112), headerMenuIds, header);
    }

    /**
     * Starts the camera (request 6) on the task photo file that TaskMain reads back:
     * Images/Merchandising_OutBound/session_customer_task.jpg in the external files dir.
     */
    public void captureImage() {
        try {
            File dir = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!dir.exists())
                dir.mkdirs();
            String fileName = RouteSession.getSessionId() + "_" + CustomerInfo.getCustomerId() + "_" + taskId + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(this, dir.getPath(), fileName));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 6);
        } catch (Exception ex) {
            ErrorLogger.e("captureImage", ex, getClass().getSimpleName());
        }
    }

    /** Loads the task, its instruction lines, its audit steps and its saved photo for the current customer. */
    public void loadData() {
        try {
            TaskDataSource dataSource = new TaskDataSource(this);
            taskItems = new ArrayList<>();
            OptionItem task = new OptionItem();
            android.database.Cursor cursor = dataSource.getTaskCursor(taskId);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    task.setTitle(cursor.getString(cursor.getColumnIndex("Description")));
                cursor.close();
            }
            taskItems.add(task);
            taskItems.addAll(dataSource.getInstructions(taskId));
            subTasks = dataSource.getSubTasks(taskId, CustomerInfo.getCustomerId());
            // the photo already saved with the task in this visit is kept
            android.database.Cursor saved = new AppDatabase(this).queryTaskDetails(CustomerInfo.getCustomerId(), taskId, 0);
            if (saved != null) {
                if (saved.moveToFirst() && saved.getString(0) != null)
                    imagePath = saved.getString(0);
                saved.close();
            }
        } catch (Exception ex) {
            ErrorLogger.e("loadData", ex, getClass().getSimpleName());
        }
    }

    /** Saves the task of this visit (remarks, image, audit steps) and closes the screen. */
    public void saveTaskDetails() {
        try {
            String remarks = taskItems.size() > 0 ? taskItems.get(0).getRemarks() : "";
            new TaskDataSource(this).saveTaskDetails(taskId, CustomerInfo.getCustomerId(), remarks, imagePath, subTasks);
            Toast.makeText(this, getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        } catch (Exception ex) {
            ErrorLogger.e("saveTaskDetails", ex, getClass().getSimpleName());
        }
    }

    /** Keeps the captured image (directory + file name) to be saved with the task. */
    public void saveImage(String directory, String fileName) {
        imagePath = directory + fileName;
    }

    public void updateImageLabel(String path) {
        TextView label = findViewById(R.id.tvImagePath);
        if (label != null)
            label.setText(path);
    }

    /** item_next of the footer; TaskMain saves the task. */
    public void onNextClicked() {
    }

    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            onNextClicked();
            return true;
        } else if (item.getItemId() == R.id.item_save) {
            saveTaskDetails();
            return true;
        } else if (item.getItemId() == 112) {
            captureImage();
            return true;
        } else if (item.getItemId() == R.id.item_prev) {
            finish();
            return true;
        }
        return false;
    }
}
