/*
 * Lists sub-task definitions, shades completed ones green, and opens the SubTask screen for the
 * tapped entry. newInstance stores the list both in the fragment arguments and in the subTasks
 * field. onCreate reads the list back from the arguments only when restoring from saved state.
 * onCreateView calls setupItemClicks, which assigns listView, before setupAdapter, which sets the
 * adapter on that view. The adapter keeps the same list reference as the fragment, so after that
 * list changes, refresh redraws the rows.
 */
package app.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.ErrorLogger;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnapppresales.forms.SubTask;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

public class AuditTaskFragment extends Fragment {
    /**
     * Held per instance and kept in the fragment arguments, so a recreated fragment gets it back.
     */
    public ArrayList<SubTaskDefinition> subTasks= new ArrayList<>();
    public View rootView;
    public ListView listView;
    public SubTaskAdapter adapter;

    public final void setupItemClicks() {
        // listView is assigned here and not in setupAdapter, so setupAdapter would meet a null
        // listView if it ran first.
        listView=rootView.findViewById(R.id.ivTaskSubDescription);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is looked up in the fragment's own list, not through getItem,
                // which returns null. This is correct because the adapter shares the same list
                // object.
                SubTaskDefinition definition=subTasks.get(position);
                Intent subtaskActivity=new Intent(getContext(),SubTask.class);
                // Since the list goes into the bundle through putParcelableArrayList, each
                // definition is Parcelable and can travel as this extra.
                subtaskActivity.putExtra("SubTaskDetails",definition);
                // Request code 1 identifies this launch when the result comes back to this
                // fragment.
                startActivityForResult(subtaskActivity, 1);
            }
        });

    }

    public final void setupAdapter() {
        adapter=new SubTaskAdapter(getActivity(),R.layout.sub_task_definition_layout,subTasks );
        listView.setAdapter(adapter);
    }

    /**
     * This only redraws the rows from the shared list. It needs setupAdapter to have run first, or
     * adapter is null.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public AuditTaskFragment() {
        // Required empty public constructor
    }

    public static AuditTaskFragment newInstance(ArrayList<SubTaskDefinition> subTaskDefinitions) {
        AuditTaskFragment fragment = new AuditTaskFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the list survives the fragment being recreated by the
        // framework.
        args.putParcelableArrayList("subTasks", subTaskDefinitions);
        fragment.setArguments(args);
        // The field is set directly as well, so the first onCreate, with no saved state, can use
        // it without reading the arguments.
        fragment.subTasks=subTaskDefinitions;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on restore. A fresh instance keeps the list set by newInstance, or the
        // empty default if it was made through the plain constructor.
        if (savedInstanceState != null)
            subTasks=getArguments().getParcelableArrayList("subTasks");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =inflater.inflate(R.layout.fragment_audit_task, container, false);
        setupItemClicks();
        setupAdapter();
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class SubTaskAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<SubTaskDefinition> items;
        public int layoutResource;
        /**
         * One holder field is shared by all rows and overwritten on each getView. It is meaningful
         * only within a single call.
         */
        public SubTaskViewHolder holder = null;

        public SubTaskAdapter(Context context, int layoutResource, ArrayList<SubTaskDefinition> items) {
            this.context = context;
            this.items = items;
            this.layoutResource = layoutResource ;
        }

        public class SubTaskViewHolder {
            public TextView titleView;
            public LinearLayout rowLayout;
            public Drawable defaultBackground;
        }

        @Override
        public int getCount() {
            return items.size(); }

        @Override
        public Object getItem(int pos) { return null; }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubTaskDefinition item = items.get(position);
            try {
                if (convertView == null) {
                    holder = new SubTaskViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so the row's own layout parameters come from the
                    // list view.
                    convertView = inflater.inflate(layoutResource, null);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tvTaskDescription);
                    holder.rowLayout = (LinearLayout)convertView.findViewById(R.id.lstRow);
                    // The layout's original background is captured once per new row view. Without
                    // it, a recycled row that had been shaded green could not be reset for an
                    // incomplete task.
                    holder.defaultBackground = holder.rowLayout.getBackground();
                    convertView.setTag(holder);
                } else {
                    holder = (SubTaskViewHolder) convertView.getTag();
                }

                // A recycled view's tag is always a holder set above. The check only guards a view
                // whose tag was never set.
                if (holder != null) {
                    holder.titleView.setText(item.getDescription());
                    // Only completed tasks get the green background. Other rows get their original
                    // background back.
                    if(item.isCompleted())
                        holder.rowLayout.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.dull_green_v2)));
                    else
                        holder.rowLayout.setBackground(holder.defaultBackground);
                }
            } catch (Exception e) {
                ErrorLogger.logError("getView", e, SubTaskAdapter.class.getSimpleName());
            }

            // If inflation threw, convertView is still whatever was passed in.
            return convertView;
        }
    }

}
