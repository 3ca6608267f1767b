package com.evdenor.xnapppresales.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audit step of a task (a RtTaskSubDefinition row) and whether it has been done.
 */
public class SubTaskDefinition implements Parcelable {
    public int id;
    public int taskId;
    public String description;
    public String remarks;
    public boolean completed;

    public SubTaskDefinition() {
    }

    public SubTaskDefinition(Parcel in) {
        id = in.readInt();
        taskId = in.readInt();
        description = in.readString();
        remarks = in.readString();
        completed = in.readInt() == 1;
    }

    public static final Parcelable.Creator<SubTaskDefinition> CREATOR = new Parcelable.Creator<SubTaskDefinition>() {
        @Override
        public SubTaskDefinition createFromParcel(Parcel in) {
            return new SubTaskDefinition(in);
        }

        @Override
        public SubTaskDefinition[] newArray(int size) {
            return new SubTaskDefinition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(taskId);
        dest.writeString(description);
        dest.writeString(remarks);
        dest.writeInt(completed ? 1 : 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
