/*
 * Lists the titles of a set of tasks in a ListView. newInstance keeps the given OptionItem list on
 * the instance and copies its titles into the arguments. When the fragment is restored from saved
 * state, onCreate rebuilds OptionItems that hold only those titles. onCreateView binds the list
 * view, and populateList hands the list to TaskAdapter. TaskAdapter shows each item's title in one
 * row and reuses row views through a ViewHolder kept as the view tag.
 */
package app.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnappsales.ulth.R;

import app.util.ErrorLogger;
import app.util.OptionItem;
import app.util.ToastMessage;

import java.util.ArrayList;

public class InstructionTaskFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_TITLES = "titles";

    private ListView instructionList;
    private View rootView;
    /**
     * Held per instance, so each newInstance call sets the list only for the fragment it creates;
     * a recreated fragment rebuilds it from the titles kept in its arguments.
     */
    private ArrayList<OptionItem> tasks = new ArrayList<OptionItem>();

    public InstructionTaskFragment() {

    }

    /**
     * tasks is kept by reference and must be non-null, because populateList calls size() on it.
     */
    public static InstructionTaskFragment newInstance(String title, String param2, int id, int accid, ArrayList<OptionItem> tasks) {
        InstructionTaskFragment fragment = new InstructionTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putString(ARG_PARAM2, param2);
        // Only titles go into the bundle, so a restored fragment gets back titles alone and any
        // other OptionItem fields are lost on recreation.
        ArrayList<String> titles = new ArrayList<String>();
        for (OptionItem task : tasks)
            titles.add(task.getTitle());
        args.putStringArrayList(ARG_TITLES, titles);
        fragment.setArguments(args);
        fragment.tasks = tasks;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
            // Skipped on first creation, when tasks already holds the list from newInstance. On
            // restore the field starts as a fresh empty list, so each title is added once, in
            // bundle order.
            if (savedInstanceState != null) {
                for (String title : getArguments().getStringArrayList(ARG_TITLES)) {
                    OptionItem task = new OptionItem();
                    task.setTitle(title);
                    tasks.add(task);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_instruction_task, container, false);
        bindViews();
        populateList();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void bindViews() {
        instructionList = (ListView) rootView.findViewById(R.id.lv_instructionFrag);
    }

    private void populateList() {
        // An empty list shows a short toast, but the adapter is still set, giving an empty list
        // view.
        if (tasks.size() == 0) {
            ToastMessage.create(getActivity(), "Task is not available.", ToastMessage.shortDuration).show();
        }
        TaskAdapter adapter= new TaskAdapter(getActivity(),R.layout.task_definition_list_layout,tasks);
        instructionList.setAdapter(adapter);

    }
    /**
     * Shows one row per OptionItem in items, using only getTitle. Rows are found by position;
     * getItem and getItemId carry no per-row data.
     */
    public class TaskAdapter extends BaseAdapter {
        private ArrayList<OptionItem> items;
        private int layoutId;
        private Context context;

        public TaskAdapter(Context c, int layoutID, ArrayList<OptionItem> data) {
            // Held by reference, so the adapter reads the same list object the fragment holds.
            items = data;
            this.context = c;
            this.layoutId = layoutID;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override

        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            OptionItem item = items.get(i);
            try {
                // A null view means no row to recycle. A new row is inflated and its TextView is
                // stored in a ViewHolder set as the tag, so later reuse of the row skips
                // findViewById.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

                    holder = new ViewHolder();

                    view = inflater.inflate(layoutId, null);
                    holder.description = (TextView) view.findViewById(R.id.tvTaskDescription);
                    view.setTag(holder);
                } else {
                    // A recycled row brings back the ViewHolder set as its tag when it was first
                    // inflated.
                    holder = (ViewHolder) view.getTag();
                }

                if (holder != null) {
                    holder.description.setText(item.getTitle());
                }
            } catch (Exception ex) {
                // An error while filling a row is logged and the view is returned as it stands.
                ErrorLogger.logError("getView", ex, TaskAdapter.class.getSimpleName());
            }
            return view;
        }

        /**
         * Caches the row's TextView so each reuse of a row skips the lookup.
         */
        private class ViewHolder {
            TextView description;


        }
    }
}
