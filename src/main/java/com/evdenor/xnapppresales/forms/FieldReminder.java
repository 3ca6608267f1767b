/*
 * Lists the current customer's field reminders by description and opens a details screen for the
 * tapped one. onCreate loads reminders of type 1 into the reminders list and shows them through
 * ReminderAdapter, which draws each row's description. The debounced click handler sends the
 * tapped ReminderDetails as a Parcelable with the read-only flag set to false. ReminderDetails
 * carries four strings written to and read from a Parcel in the same order.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.DebouncedItemClickListener;
import app.data.CustomerInfo;
import app.data.ReminderDatabase;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Screen to show lists of field reminders
 * 1. Show lists : Show all reminders.
 * 2. Details : Show details of field reminders.
 */
public class FieldReminder extends XnappBaseActivity {
    /**
     * The same list instance is shown by ReminderAdapter and indexed by the click handler, so a
     * row position maps directly to an entry here.
     */
    public ArrayList<ReminderDetails> reminders = new ArrayList<>();
    public ListView listView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (AppUtils.shouldFinish(this)) {
                finish();
            } else {
                setContentView(R.layout.checklist_layout);
                setupHeader(false, false, true, false, false, new int[]{}, new int[]{},
                        getString(R.string.LblText_FieldReminder));

                // The shared layout's status header and image are hidden, since these rows carry
                // no status.
                findViewById(R.id.tvStatusHeader).setVisibility(View.INVISIBLE);
                findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);

                listView = findViewById(R.id.lv_CheckList);

                // Only reminders of type 1 are loaded on this screen.
                loadReminders(1);

                bindItemClick();

            }
        } catch (Exception ex) {
            ErrorLogger.e("onCreate", ex, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.onActivityDestroy(this, "FieldReminder - onDestroy");
        super.onDestroy();
    }

    public final void bindItemClick(){
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    Intent detailsIntent = new Intent(FieldReminder.this, CheckListDetails.class);

                    Bundle bundle = new Bundle();

                    // position indexes reminders, the list the adapter displays, so the tapped
                    // row's details are the ones sent.
                    bundle.putParcelable(CheckListDetails.KEY_DETAILS, reminders.get(position));
                    bundle.putBoolean(CheckListDetails.KEY_READ_ONLY, false);

                    detailsIntent.putExtras(bundle);

                    startActivity(detailsIntent);
                } catch (Exception ex) {
                    ErrorLogger.e("showFieldRemainderDetails", ex, getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Loads the reminders of the given type into the list.
     * @param reminderType remindertype
     */
    public void loadReminders(int reminderType) {
        try {
            // The list is cleared before refilling so repeated loads do not duplicate entries; a
            // new adapter is set after each load.
            reminders.clear();
            Cursor cReminder = new ReminderDatabase(this).getReminders(CustomerInfo.getCustomerId(), reminderType);
            if (cReminder != null) {
                if (cReminder.moveToFirst()) {
                    do {
                        ReminderDetails reminderDetails = new ReminderDetails();
                        reminderDetails.setDescription(cReminder.getString(cReminder.getColumnIndex("Description")));
                        reminderDetails.setReason(cReminder.getString(cReminder.getColumnIndex("Reason")));
                        reminderDetails.setRemarks(cReminder.getString(cReminder.getColumnIndex("Remarks")));
                        reminderDetails.setResponseDate(cReminder.getString(cReminder.getColumnIndex("ResponseDate")));

                        reminders.add(reminderDetails);
                    } while (cReminder.moveToNext());
                }
                cReminder.close();
            }

            listView.setAdapter(new ReminderAdapter(reminders));

        } catch (Exception ex) {
            ErrorLogger.e("setFieldRemainder", ex, getClass()
                    .getSimpleName());
        }
    }

    /**
     * Details of a field reminder.
     */
    public static class ReminderDetails implements Parcelable {
        /**
         * Fields default to empty strings until set from the cursor or a Parcel.
         */
        public String description = "";
        public String remarks = "";
        public String reason = "";
        public String responseDate = "";

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setResponseDate(String responseDate) {
            this.responseDate = responseDate;
        }

        public static final Parcelable.Creator<ReminderDetails> CREATOR = new Parcelable.Creator<ReminderDetails>() {
            @Override
            public ReminderDetails createFromParcel(Parcel in) {
                return new ReminderDetails(in);
            }

            @Override
            public ReminderDetails[] newArray(int size) {
                return new ReminderDetails[size];
            }
        };

        public ReminderDetails() {

        }

        /**
         * Read order must match writeToParcel (description, reason, remarks, responseDate), which
         * is not the order the fields are declared in.
         */
        public ReminderDetails(Parcel in) {
            description = in.readString();
            reason = in.readString();
            remarks = in.readString();
            responseDate = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(description);
            dest.writeString(reason);
            dest.writeString(remarks);
            dest.writeString(responseDate);
        }
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so lookups go through the
     * list directly, as the click handler does with reminders.
     */
    public class ReminderAdapter extends BaseAdapter {
        public ArrayList<ReminderDetails> items = new ArrayList<>();
        public LayoutInflater inflater;

        public ReminderAdapter(ArrayList<ReminderDetails> listItems) {
            // Holds the caller's list rather than a copy, so changes to reminders show up when the
            // list view redraws.
            items = listItems;

            inflater = LayoutInflater.from(FieldReminder.this);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ReminderViewHolder holder;

            try {
                // A new row view and holder are made only when no recycled view is offered;
                // recycled views reuse the holder stored in their tag.
                if (convertView == null) {
                    holder = new ReminderViewHolder();

                    convertView = inflater.inflate(R.layout.fault_child_layout,
                            null, true);

                    holder.textView = convertView
                            .findViewById(R.id.tv_faultText);
                    holder.statusIcon = convertView
                            .findViewById(R.id.iv_statusIcon);

                    convertView.setTag(holder);
                } else {
                    holder = (ReminderViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    // The status icon is hidden on every bind, including recycled views.
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.textView.setText(items.get(pos).getDescription());
                }
            } catch (Exception ex) {
                ErrorLogger.e("getView", ex, ReminderAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    public class ReminderViewHolder {
        public TextView textView;
        public ImageView statusIcon;
    }
}
