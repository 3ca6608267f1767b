package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.ListFragment;

import com.evdenor.xnapppresales.forms.CheckListDetails;
import com.evdenor.xnapppresales.forms.FieldReminder;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

import app.data.CustomerInfo;
import app.data.ReminderDatabase;

/**
 * Pages of the check list screen: 0 the customer's check list entries (type 2), 1 the field
 * reminders (type 1); a tap shows the entry's details.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    public Context context;
    public int tabCount;

    public TabPagerAdapter(FragmentManager fm, Context context, int tabCount) {
        super(fm);
        this.context = context;
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return CheckListPage.newInstance(position == 0 ? 2 : 1);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.TabPage_CheckList : R.string.LblText_FieldReminder);
    }

    /** List of the entries of one type. */
    public static class CheckListPage extends ListFragment {
        public ArrayList<FieldReminder.ReminderDetails> entries = new ArrayList<>();

        public static CheckListPage newInstance(int type) {
            CheckListPage page = new CheckListPage();
            Bundle args = new Bundle();
            args.putInt("Type", type);
            page.setArguments(args);
            return page;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            entries.clear();
            ArrayList<String> titles = new ArrayList<>();
            Cursor cursor = new ReminderDatabase(getActivity()).getReminders(CustomerInfo.getCustomerId(), getArguments().getInt("Type"));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FieldReminder.ReminderDetails details = new FieldReminder.ReminderDetails();
                        details.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                        details.setReason(cursor.getString(cursor.getColumnIndex("Reason")));
                        details.setRemarks(cursor.getString(cursor.getColumnIndex("Remarks")));
                        details.setResponseDate(cursor.getString(cursor.getColumnIndex("ResponseDate")));
                        entries.add(details);
                        titles.add(details.getDescription());
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Intent intent = new Intent(getActivity(), CheckListDetails.class);
            intent.putExtra(CheckListDetails.KEY_DETAILS, entries.get(position));
            intent.putExtra(CheckListDetails.KEY_READ_ONLY, false);
            intent.putExtra("Type", getArguments().getInt("Type"));   // 2: a check list entry, 1: a field reminder
            startActivity(intent);
        }
    }
}
