/*
 * Opens one task's detail screen as a tabbed pager. onCreate reads the task id and the status that
 * TaskList sent, fixes the three tab indexes, calls loadData, then builds the TaskPagerAdapter
 * from the taskItems and subTasks fields and selects the first tab. onActivityResult stores a
 * captured photo for the task or puts an edited sub-task back into the list.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulth.R;

import app.data.RouteSession;
import app.data.CustomerInfo;

import java.io.File;

import app.adapters.TaskPagerAdapter;

public class TaskMain extends TaskBase {
    public ViewPager pager;
    public SlidingTabLayout tabLayout;
    public TaskPagerAdapter pagerAdapter;

    public int selectedTab = 0;
    public static int firstTabIndex;
    public static int secondTabIndex;
    public static int thirdTabIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_main);

        initToolbar(true, true, true, false, true, new int[]{R.id.item_prev, R.id.item_save,
                        R.id.item_next},
                null, getString(R.string.MenuBtnText_Task_Description));

        // Both extras default to 0 when absent; prevTaskId receives the row status (0 or 1) from
        // TaskList.
        taskId = getIntent().getIntExtra("TaskId", 0);
        prevTaskId = getIntent().getIntExtra("PrevTaskId", 0);

        // loadTabs runs before the adapter is built, because the adapter receives selectedTab,
        // which is 3 after this call.
        loadTabs();

        loadData();

        pager = findViewById(R.id.pager_taskmain);
        tabLayout = findViewById(R.id.sliding_tabs_taskmain);

        // The adapter receives taskItems and subTasks as they stand after loadData.
        pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager(), this, selectedTab,
                taskItems, subTasks, taskId, prevTaskId);
        pager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(pager);

        selectInitialTab();
    }

    @Override
    public void onNextClicked() {
        try {
            // Next saves the task details instead of paging.
            saveTaskDetails();
        } catch (Exception ex) {
            ErrorLogger.e("onBtnNext ", ex, getClass().getSimpleName());
        }
    }

    /**
     * Always gives the indexes 0, 1 and 2 and leaves selectedTab at 3; the indexes are static, so
     * every instance shares them.
     */
    public final void loadTabs() {
        try {
            firstTabIndex = -1;
            secondTabIndex = -1;
            thirdTabIndex = -1;
            selectedTab = 0;

            selectedTab++;
            firstTabIndex = selectedTab - 1;

            selectedTab++;
            secondTabIndex = selectedTab - 1;

            selectedTab++;
            thirdTabIndex = selectedTab - 1;

        } catch (Exception ex) {
            ErrorLogger.e("loadTabs", ex, getClass().getSimpleName());
        }
    }

    /**
     * Picks the first index that is not -1, which is 0 after loadTabs.
     */
    public final void selectInitialTab() {
        int index = -1;
        if (firstTabIndex != -1) index = firstTabIndex;
        else if (secondTabIndex != -1) index = secondTabIndex;
        else if (thirdTabIndex != -1) index = thirdTabIndex;

        if (index != -1) {
            pager.setCurrentItem(index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 6 is a photo. The file name is session_customer_task.jpg, e.g. session 12,
        // customer 34, task 5 gives "/12_34_5.jpg", and the path is stored on the first task item
        // only if that file exists.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            File imageStorageDir = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }
            String fileName = "/" + RouteSession.getSessionId() + "_" + CustomerInfo.getCustomerId()
                    + "_" + TaskBase.taskId + ".jpg";
            File file = new File(imageStorageDir.getPath(), fileName);

            if (file.exists()) {
                saveImage(imageStorageDir.getPath(), fileName);
                taskItems.get(0).setImagePath(file.toString());
                updateImageLabel(taskItems.get(0).getImagePath());
            }
        } else if (data != null && resultCode == Activity.RESULT_OK) {
            SubTaskDefinition def = data.getParcelableExtra("SubTaskDetails");
            for (int i = 0; i < subTasks.size(); i++) {
                if (subTasks.get(i).getId() == def.getId())
                    subTasks.set(i, def);
            }
            pagerAdapter.refresh();
        }
    }
}
