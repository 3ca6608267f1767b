package model;

import java.io.Serializable;

/**
 * One sales target row of the route and customer dashboards and the customer review: names, target,
 * achievement and thresholds. Several screens set or read the same value under their own name
 * (setTargetAchieved and getAchieved, setPercentageAchieved and getAchievedValue ...).
 */
public class SalesTarget implements Serializable {

    public String name;
    public String localName;
    public String targetName;
    public String targetNameAlt;
    public String group;
    public String targetGroup;
    public double achieved;
    public double achievedQuantity;
    public double target;
    public double targetQuantity;
    public double tillDateTarget;
    public double monthTarget;
    public double percentAchieved;
    public double percentAchievedMonth;
    public double threshold;
    public double thresholdBalance;
    public double thresholdMonthTarget;
    public double balance;
    public int color;
    public int indicatorColor;
    public float displayIndicator;
    public int displayType;
    public int includeTargetForPerfectStore;
    public int tillDateTargetValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetNameAlt() {
        return targetNameAlt;
    }

    public void setTargetNameAlt(String targetNameAlt) {
        this.targetNameAlt = targetNameAlt;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }

    public double getAchieved() {
        return achieved;
    }

    public void setAchieved(double achieved) {
        this.achieved = achieved;
    }

    public double getAchievedQuantity() {
        return achievedQuantity;
    }

    public double getTarget() {
        return target;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    public double getTargetQuantity() {
        return targetQuantity;
    }

    public double getTillDateTarget() {
        return tillDateTarget;
    }

    public void setTillDateTarget(double tillDateTarget) {
        this.tillDateTarget = tillDateTarget;
    }

    public double getMonthTarget() {
        return monthTarget;
    }

    public void setMonthTarget(double monthTarget) {
        this.monthTarget = monthTarget;
    }

    public double getTotalMonthTarget() {
        return thresholdMonthTarget;
    }

    public double getPercentAchieved() {
        return percentAchieved;
    }

    public void setPercentAchieved(double percentAchieved) {
        this.percentAchieved = percentAchieved;
    }

    public double getPercentAchievedMonth() {
        return percentAchievedMonth;
    }

    public void setPercentAchievedMonth(double percentAchievedMonth) {
        this.percentAchievedMonth = percentAchievedMonth;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public double getThresholdBalance() {
        return thresholdBalance;
    }

    public void setThresholdBalance(double thresholdBalance) {
        this.thresholdBalance = thresholdBalance;
    }

    public double getThresholdMonthTarget() {
        return thresholdMonthTarget;
    }

    public void setThresholdMonthTarget(double thresholdMonthTarget) {
        this.thresholdMonthTarget = thresholdMonthTarget;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public float getDisplayIndicator() {
        return displayIndicator;
    }

    public void setDisplayIndicator(float displayIndicator) {
        this.displayIndicator = displayIndicator;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getIncludeTargetForPerfectStore() {
        return includeTargetForPerfectStore;
    }

    public void setIncludeTargetForPerfectStore(int includeTargetForPerfectStore) {
        this.includeTargetForPerfectStore = includeTargetForPerfectStore;
    }

    public void setTillDateTargetValue(int tillDateTargetValue) {
        this.tillDateTargetValue = tillDateTargetValue;
    }

    public double getTargetAchieved() {
        return achieved;
    }

    public double getPercentage() {
        return percentAchieved;
    }

    public double getAchievedValue() {
        return percentAchieved;
    }

    public double getThresholdValue() {
        return threshold;
    }

    public double getTargetValue() {
        return target;
    }

    public int getPerfectStoreFlag() {
        return includeTargetForPerfectStore;
    }

    public void setTargetAchieved(double value) {
        this.achieved = value;
    }

    public void setPercentageAchieved(double value) {
        this.percentAchieved = value;
    }

    public void setPercentageAchievedMonth(double value) {
        this.percentAchievedMonth = value;
    }

    public void setThreshold1(double value) {
        this.threshold = value;
    }

    public void setOtherLanguageTargetName(String value) {
        this.targetNameAlt = value;
    }

}
