package app.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import app.reports.AuditTaskFragment;
import app.reports.ImageTaskFragment;
import app.reports.InstructionTaskFragment;
import app.util.OptionItem;

/**
 * Pages of the task screen: 0 instructions, 1 image, 2 audit steps.
 */
public class TaskPagerAdapter extends FragmentStatePagerAdapter {
    public Context context;
    public int tabCount;
    public ArrayList<OptionItem> taskItems;
    public ArrayList<SubTaskDefinition> subTasks;
    public int taskId;
    public int prevTaskId;
    public AuditTaskFragment auditFragment;

    public TaskPagerAdapter(FragmentManager fm, Context context, int tabCount, ArrayList<OptionItem> taskItems,
                            ArrayList<SubTaskDefinition> subTasks, int taskId, int prevTaskId) {
        super(fm);
        this.context = context;
        this.tabCount = tabCount;
        this.taskItems = taskItems;
        this.subTasks = subTasks;
        this.taskId = taskId;
        this.prevTaskId = prevTaskId;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return InstructionTaskFragment.newInstance(getPageTitle(0).toString(), "", taskId, prevTaskId, taskItems);
        if (position == 1)
            return ImageTaskFragment.newInstance(getPageTitle(1).toString(), "", taskId, prevTaskId, taskItems);
        auditFragment = AuditTaskFragment.newInstance(subTasks);
        return auditFragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return context.getString(R.string.LblText_Instruction);
        if (position == 1)
            return context.getString(R.string.LblText_Image);
        return context.getString(R.string.LblText_Audit);
    }

    /** Redraws the audit list after a step was edited. */
    public void refresh() {
        if (auditFragment != null && auditFragment.adapter != null)
            auditFragment.refresh();
        notifyDataSetChanged();
    }
}
