package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import app.data.CustomerInfo;
import app.data.TaskDataSource;
import app.util.ErrorLogger;
import app.util.OptionItem;

/**
 * Common part of the task detail screens: the task (taskItems: item 0 the task itself, then its
 * instruction lines), its audit steps, and saving them as the customer's task details (the task
 * completed).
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
        setupToolbars(isConfigurable, shouldAddOneClickMenu, hasHeaderToolbar, useHamburgerToggle,
                shouldSearchHeader, footerMenuIds, headerMenuIds, header);
    }

    /** Loads the task, its instruction lines and its audit steps for the current customer. */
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
        } catch (Exception ex) {
            ErrorLogger.e("loadData", ex, getClass().getSimpleName());
        }
    }

    /** Saves the task as done for this visit (remarks, image, audit steps) and closes the screen. */
    public void saveTaskDetails() {
        try {
            String remarks = taskItems.size() > 0 ? taskItems.get(0).getRemarks() : "";
            new TaskDataSource(this).saveTaskDetails(taskId, CustomerInfo.getCustomerId(), remarks, imagePath, subTasks);
            Toast.makeText(this, getString(R.string.Msg_TaskCompleted), Toast.LENGTH_SHORT).show();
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
        } else if (item.getItemId() == R.id.item_prev) {
            finish();
            return true;
        }
        return false;
    }
}
