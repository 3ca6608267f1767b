package com.evdenor.xnapppresales.forms;

import java.io.Serializable;

/**
 * One goal of a customer row (CustomerDetails.getGoals): type 1 shows its value, type 2 pass or
 * fail against the threshold, other types the achieved percentage; with the target and achieved
 * amounts (or counts).
 */
public class GoalItem implements Serializable {

    public String title = "";
    public int type;
    public int value;
    public int achievedPercent;
    public int threshold;
    public double targetAmount;
    public double achievedAmount;
    public int targetValue;
    public int achievedValue;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getAchievedPercent() {
        return achievedPercent;
    }

    public int getThreshold() {
        return threshold;
    }

    public double getTargetAmount() {
        return targetAmount;
    }

    public double getAchievedAmount() {
        return achievedAmount;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public int getAchievedValue() {
        return achievedValue;
    }
}
