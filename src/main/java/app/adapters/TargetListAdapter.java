package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

import model.SalesTarget;

import java.util.ArrayList;

/**
 * Targets of a dashboard as groups (name, achieved against target, percentage in the target's
 * colour); a group's child shows the month figures of the month target at the same position,
 * or its own month target and balance.
 */
public class TargetListAdapter extends BaseExpandableListAdapter {

    public Context context;
    public ArrayList<SalesTarget> targets;
    public ArrayList<SalesTarget> monthTargets;
    public ExpandableListView listView;

    public TargetListAdapter(Context context, ArrayList<SalesTarget> targets, ArrayList<SalesTarget> monthTargets, ExpandableListView listView) {
        this.context = context;
        this.targets = targets;
        this.monthTargets = monthTargets;
        this.listView = listView;
    }

    @Override
    public int getGroupCount() {
        return targets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return targets.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return monthTargets != null && groupPosition < monthTargets.size() ? monthTargets.get(groupPosition) : targets.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public View inflate(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.target_list_row, parent, false);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = inflate(convertView, parent);
        SalesTarget target = targets.get(groupPosition);
        ((TextView) row.findViewById(R.id.tvTargetName)).setText(target.getTargetName() != null ? target.getTargetName() : target.getName());
        ((TextView) row.findViewById(R.id.tvTargetValues)).setText(Math.round(target.getAchieved()) + " / " + Math.round(target.getTarget()));
        TextView percentage = (TextView) row.findViewById(R.id.tvTargetPercent);
        percentage.setText(Math.round(target.getPercentAchieved()) + "%");
        percentage.setTextColor(target.getColor() != 0 ? target.getColor() : Color.DKGRAY);
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = inflate(convertView, parent);
        SalesTarget month = (SalesTarget) getChild(groupPosition, childPosition);
        ((TextView) row.findViewById(R.id.tvTargetName)).setText(context.getString(R.string.LblText_MonthTarget));
        ((TextView) row.findViewById(R.id.tvTargetValues)).setText(Math.round(month.getMonthTarget()) + " / " + Math.round(month.getBalance()));
        ((TextView) row.findViewById(R.id.tvTargetPercent)).setText(Math.round(month.getPercentAchievedMonth()) + "%");
        return row;
    }
}
