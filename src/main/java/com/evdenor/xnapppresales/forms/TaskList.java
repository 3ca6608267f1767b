/*
 * Shows the current customer's tasks as a list, lets the user search it, and opens a task's detail
 * screen on tap. onCreate finds the list view, fills taskItems from the database and sets the
 * click handler, while filterTasks, run from onResume and on every search change, builds a fresh
 * TaskAdapter over either all tasks or the search hits. The searching flag records which list is
 * bound, so click positions index into filteredItems or taskItems to match. getView queries each
 * row's detail records, sets the item's status, and the click handler and back key read that
 * state.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppConstants;
import app.util.AppConfig;
import app.util.ErrorLogger;
import app.util.ToastMessage;

import com.evdenor.xnappsales.ulth.R;

import app.data.RouteInfo;
import app.data.CustomerInfo;
import data.AppDatabase;

import java.util.ArrayList;

public class TaskList extends XnappBaseActivity {
    public ListView listView;
    /**
     * Every task from the last loadTasks call. It is created in the constructor, so filterTasks in
     * onResume never receives null.
     */
    public ArrayList<TaskItem> taskItems;
    /**
     * Written by each TaskAdapter constructor, so it always points at the list given to the most
     * recently created adapter; getCount, getItem and getView read it.
     */
    public ArrayList<TaskItem> adapterItems;
    /**
     * Replaced by a new list on each filterTasks call; click positions index into it while
     * searching is true.
     */
    public ArrayList<TaskItem> filteredItems;

    /**
     * Set when a search term matches an item and cleared only when filterTasks runs with empty
     * search text; if nothing matches, filterTasks leaves it as it was.
     */
    public boolean searching;
    public CharSequence searchText = "";
    /**
     * Set by the back-key scan and cleared again right after the toast, so each press rescans.
     */
    public boolean mandatoryMissing;

    public TaskList() {
        taskItems = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        // initListView must run before setupItemClick, which needs listView; loadTasks fills
        // taskItems here, but no adapter is bound until onResume calls filterTasks.
        try {
            setupToolbar(false, false, true, true, true, null, new int[]{R.id.item_filterLayout},
                    getString(R.string.MenuBtnText_Task));
            initListView();
            loadTasks();
            setupItemClick();
            ErrorLogger.i("onCreate", getClass().getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            ErrorLogger.e("onCreate", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding builds a new adapter, so getView queries detail rows again and row colours and
        // statuses pick up details saved in the task screen.
        filterTasks(taskItems);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled (repeat count 0). True is returned whether the screen
        // closes or not, so the system never handles back itself; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back is refused while any important task (important == 1) has no completed detail rows and no
            // remarks. The first such task stops the scan.
            for (int i = 0; i < taskItems.size(); i++) {
                if (taskItems.get(i).important == 1) {
                    // When the count is 0, loadDetailCount does not touch remarks, so the check
                    // below sees whatever an earlier call left, which is null for a freshly loaded
                    // item.
                    if (loadDetailCount(taskItems.get(i)) == 0) {
                        if (taskItems.get(i).getRemarks() == null || taskItems.get(i).getRemarks().isEmpty()) {
                            mandatoryMissing = true;
                            break;
                        }
                    }
                }
            }
            if (mandatoryMissing) {
                ToastMessage.create(this, getResources().getString(R.string.msg_mandatory_maintask),
                        ToastMessage.shortDuration).show();
                mandatoryMissing = false;
            } else finish();
            return true;
        }
        return false;
    }

    @Override
    public void onSearchTextChanged(String newText) {
        searchText = newText;
        filterTasks(taskItems);
    }

    /**
     * One task row: loadTasks fills title, subtitle, taskId and important; loadDetailCount fills
     * flagged and remarks; getView sets status.
     */
    public class TaskItem {
        public int important;
        public String remarks;

        public int getImportant() {
            return important;
        }

        public String getRemarks() {
            return remarks;
        }

        public String title;

        public String getTitle() {
            return title;
        }

        public int getTaskId() {
            return taskId;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public String subtitle;
        public int taskId;
        public boolean flagged;

        /**
         * Set by getView to 1 when detail rows exist and 0 otherwise; openTaskDetail sends it as
         * the "PrevTaskId" extra.
         */
        public int status;

        public final int getStatus() {
            return status;
        }

        public final void setStatus(int status) {
            this.status = status;
        }

        public void setImportant(int important) {
            this.important = important;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setTitle2(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }
    }

    /**
     * Returns the number of completed detail rows (Status 1) of this customer and task, or 0 for a null or
     * empty cursor. It also sets flagged (non-empty TaskURL) and remarks (a stored null becomes
     * "") from the first row only. A new AppDatabase is opened on every call, and getView calls
     * this for every drawn row.
     */
    public final int loadDetailCount(TaskItem item) {
        AppDatabase db = new AppDatabase(TaskList.this);
        int res = 0;

        Cursor cursor = db.queryTaskDetails(CustomerInfo.getCustomerId(), item.getTaskId());
        // moveToFirst is false on an empty cursor, so the count stays 0 and the item is left
        // unchanged; the cursor is closed in both branches.
        if (cursor != null && cursor.moveToFirst()) {
            // getCount covers every row the query returned, while the flag and remarks below come
            // only from the first.
            res = cursor.getCount();
            item.setFlagged(cursor.getString(cursor.getColumnIndex("TaskURL")) != null && !cursor.getString(cursor.getColumnIndex("TaskURL")).isEmpty());
            item.setRemarks(cursor.getString(cursor.getColumnIndex("Remarks")) != null ?
                    cursor.getString(cursor.getColumnIndex("Remarks")) : "");
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return res;
    }

    public final void initListView() {
        try {
            listView = findViewById(R.id.listViewTask);
            // Layout mode 1 draws no dividers; every other mode uses a 1-pixel divider.
            if (RouteInfo.getLayoutMode() == 1)
                listView.setDividerHeight(0);
            else
                listView.setDividerHeight(1);
        } catch (Exception ex) {
            ErrorLogger.e("initialize", ex, getClass().getSimpleName());
        }
    }

    public final void loadTasks() {
        String column = "";
        String descColumn = "";

        // title and subtitle columns depend on the configured language
        if (AppConfig.language != null && AppConfig.language.length() > 0) {
            column = "DescriptionA";
            descColumn = "Description";
        } else {
            column = "Description";
            descColumn = "DescriptionA";
        }

        try {
            // Cleared first, so calling loadTasks again replaces the list instead of appending
            // duplicates.
            taskItems.clear();

            AppDatabase db = new AppDatabase(TaskList.this);
            Cursor cursor = db.query(CustomerInfo.getTaskQuery());
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        TaskItem taskItem = new TaskItem();
                        taskItem.setTitle2(cursor.getString(cursor.getColumnIndex(column)));
                        taskItem.setSubtitle(cursor.getString(cursor.getColumnIndex(descColumn)));
                        taskItem.setTaskId(cursor.getInt(cursor.getColumnIndex("TaskID")));
                        taskItem.setImportant(cursor.getInt(cursor.getColumnIndex("Important")));
                        // An empty or null title falls back to the subtitle, so the row still
                        // shows some text.
                        if (taskItem.getTitle() == null || taskItem.getTitle().length() == 0)
                            taskItem.setTitle2(taskItem.getSubtitle());

                        taskItems.add(taskItem);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorLogger.e("loadAssetsData", e, getClass().getSimpleName());
        }
    }

    public final void filterTasks(ArrayList<TaskItem> tasks) {
        if (tasks != null) {
            try {
                filteredItems = new ArrayList<>();
                if (!searchText.equals("")) {
                    for (int i = 0; i < tasks.size(); i++) {
                        TaskItem item = tasks.get(i);
                        // searching is set on each match, so with no match it keeps its prior
                        // value while an empty filtered list is bound.
                        if (wildCardFilter(item)) {
                            filteredItems.add(item);
                            searching = true;
                        }
                    }
                    if (!searchText.equals("")) {
                        bindAdapter(filteredItems);
                        // the search flag stays set while the filtered list is shown
                        return;
                    } else bindAdapter(tasks);
                } else {
                    bindAdapter(tasks);
                }
                // Reached only with empty search text, so clearing the search sends clicks back to
                // taskItems.
                searching = false;
            } catch (Exception e) {
                ErrorLogger.e("searchText", e, getClass().getSimpleName());
            }
        }
    }

    public final void setupItemClick() {
        // position indexes whichever list filterTasks bound last; searching tells the handler
        // whether that was filteredItems or taskItems.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (searching) {
                        // getView sets status 1 for completed tasks; those ask for
                        // confirmation before reopening.
                        if (filteredItems.get(position).getStatus() == 1) {
                            showConfirmDialog(getString(R.string.msg_task_update), position);
                        } else {
                            openTaskDetail(position);
                        }

                    } else {
                        if (taskItems.get(position).getStatus() == 1) {
                            showConfirmDialog(getString(R.string.msg_task_update), position);
                        } else {
                            openTaskDetail(position);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.e("onItemClick", e, getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * A new adapter is created on every call. Mode 0 uses task_list_view_layout and every other
     * mode uses task_list_view_v2.
     */
    public final void bindAdapter(ArrayList<TaskItem> tasks) {
        if (RouteInfo.getLayoutMode() == 0) {
            listView.setAdapter(new TaskAdapter(this, R.layout.task_list_view_layout, tasks));
        } else {
            listView.setAdapter(new TaskAdapter(this, R.layout.task_list_view_v2, tasks));
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; No only closes it, while Yes opens
     * the same position that was tapped.
     */
    public final void showConfirmDialog(String message, int selectedPos) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openTaskDetail(selectedPos);
                    }
                })
                .setNegativeButton(getString(R.string.Msg_No), null)
                .show();
    }

    public final void openTaskDetail(int selectedPos) {
        // The open time is stored in AppConstants before the detail screen starts.
        AppConstants.lastTaskOpenTime = System.currentTimeMillis();
        Intent objIntent;
        if (RouteInfo.getLayoutMode() == 0) {
            objIntent = new Intent(TaskList.this, TaskMain.class);
        } else objIntent = new Intent(TaskList.this, TaskMainV2.class);
        // "PrevTaskId" carries the item's status (0 or 1), not a task id; TaskMain reads it into
        // prevTaskId.
        if (searching) {
            objIntent.putExtra("TaskId", filteredItems.get(selectedPos).getTaskId());
            objIntent.putExtra("PrevTaskId", filteredItems.get(selectedPos).getStatus());
        } else {
            objIntent.putExtra("TaskId", taskItems.get(selectedPos).getTaskId());
            objIntent.putExtra("PrevTaskId", taskItems.get(selectedPos).getStatus());
        }
        startActivity(objIntent);
    }

    /**
     * Binds a task list to the row layout. The context argument is not kept; the list goes into
     * the outer adapterItems field.
     */
    public class TaskAdapter extends BaseAdapter {
        public int layoutId;

        public TaskAdapter(Context context, int layout, ArrayList<TaskItem> list) {

            adapterItems = list;

            layoutId = layout;
        }

        @Override
        public int getCount() {
            return adapterItems.size();
        }

        @Override
        public Object getItem(int i) {
            return adapterItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final TaskItem item = adapterItems.get(i);
            try {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    // Inflated with no parent, so the row has no layout parameters from the list
                    // view.
                    convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
                    holder.setTitleView((TextView) convertView.findViewById(R.id.tvTaskList));
                    holder.setCountView((TextView) convertView.findViewById(R.id.tvCount));
                    holder.setRowLayout((LinearLayout) convertView.findViewById(R.id.lstRow1));
                    // Saved defaults let the last open-task branch below restore a recycled row
                    // that earlier showed a completed task, in layout modes other than 0 and 1.
                    holder.defaultTextColors = holder.getTitleView().getTextColors();
                    holder.defaultBackground = holder.getRowLayout().getBackground();
                    // The indicator is in both layouts (an open task hides it); the image view is
                    // looked up only in layout mode 1, other modes keep it null.
                    holder.setIndicatorView((ImageView) convertView.findViewById(R.id.ivIndicator));
                    if (RouteInfo.getLayoutMode() == 1) {
                        holder.setImageView((ImageView) convertView.findViewById(R.id.ivImg));
                        holder.getIndicatorView().setVisibility(View.INVISIBLE);
                        holder.getImageView().setVisibility(View.GONE);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    holder.getTitleView().setText(item.getTitle());
                    // Shows a 1-based position within the bound list, e.g. i = 0 shows "1".
                    holder.getCountView().setText("" + (i + 1));
                    // Runs a database query each time a row is drawn; it also refreshes flagged
                    // and remarks, and the status set here is what the click handler checks.
                    if (loadDetailCount(item) > 0) {
                        item.setStatus(1);
                        // Mode 1 shows the image only for a flagged item (non-empty TaskURL) and
                        // always shows the indicator; other modes paint a green row with white
                        // text.
                        if (RouteInfo.getLayoutMode() == 1) {
                            if (item.isFlagged())
                                holder.getImageView().setVisibility(View.VISIBLE);
                            else holder.getImageView().setVisibility(View.GONE);

                            holder.getIndicatorView().setVisibility(View.VISIBLE);
                        } else {
                            holder.getRowLayout().setBackgroundColor(getResources().getColor(R.color.green));
                            holder.getTitleView().setTextColor(getResources().getColor(R.color.white));
                        }
                    } else {
                        // Open task: mode 0 uses black text on white, mode 1 hides the image, and
                        // other modes restore the saved defaults; the indicator is hidden in every
                        // mode.
                        if (RouteInfo.getLayoutMode() == 0) {
                            holder.getTitleView().setTextColor(Color.BLACK);
                            holder.getRowLayout().setBackgroundColor(getResources().getColor(R.color.white));
                        } else if (RouteInfo.getLayoutMode() == 1) {
                            holder.getImageView().setVisibility(View.GONE);
                        } else {
                            holder.getTitleView().setTextColor(holder.defaultTextColors);
                            holder.getRowLayout().setBackground(holder.defaultBackground);
                        }
                        item.setStatus(0);
                        holder.getIndicatorView().setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.e("getView", e, TaskAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    /**
     * Cached on each inflated row through setTag, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView countView;
        public ImageView imageView;
        public ImageView indicatorView;
        public LinearLayout rowLayout;
        public ColorStateList defaultTextColors;
        public Drawable defaultBackground;

        public TextView getCountView() {
            return countView;
        }

        public void setCountView(TextView countView) {
            this.countView = countView;
        }

        public LinearLayout getRowLayout() {
            return rowLayout;
        }

        public void setRowLayout(LinearLayout rowLayout) {
            this.rowLayout = rowLayout;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public ImageView getIndicatorView() {
            return indicatorView;
        }

        public void setIndicatorView(ImageView indicatorView) {
            this.indicatorView = indicatorView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView taskTextView) {
            this.titleView = taskTextView;
        }
    }

    /**
     * Splits the search text on single spaces, and every term must appear in the title, ignoring
     * case. Example: "ab cd" gives ["ab", "cd"]; title "Abcde" contains both, so the result is
     * true, while "Abx" lacks "cd" and gives false. Two spaces in a row produce an empty term,
     * which every title contains. A null title throws on the first term, so the catch logs it and
     * false is returned.
     */
    public final boolean wildCardFilter(TaskItem item) {
        boolean matches = false;
        try {
            String[] terms = null;
            if (String.valueOf(searchText).contains(" "))
                terms = String.valueOf(searchText).split(" ");
            else {
                terms = new String[1];
                terms[0] = String.valueOf(searchText);
            }
            for (String term : terms) {
                if (item.getTitle().toUpperCase().contains(term.toUpperCase())) {
                    matches = true;
                } else {
                    matches = false;
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.e("wildCardFilter", e, getClass().getSimpleName());
        }

        return matches;
    }
}
