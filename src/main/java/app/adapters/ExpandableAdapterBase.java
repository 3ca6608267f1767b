package app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the screens' expandable list adapters: groupCount groups (or as many as the groups list holds, when
 * a subclass hands it) of childCount children each, ids and items by position. Subclasses draw the group and
 * child rows and may override the counts.
 */
public class ExpandableAdapterBase extends BaseExpandableListAdapter {

    public int groupCount;
    public int childCount;
    public java.util.List<?> groups;

    public ExpandableAdapterBase(int groupCount, int childCount) {
        this.groupCount = groupCount;
        this.childCount = childCount;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : groupCount;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(parent.getContext());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(parent.getContext());
    }
}
