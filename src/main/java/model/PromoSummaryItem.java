package model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One promotion of a customer's promotion list, built from a row of the promotion query: each property
 * takes the column of the same name when the row has it.
 */
public class PromoSummaryItem {

    private int applyType = 0;
    private int baseLevel = 0;
    private double baseValue = 0;
    private double basicValue = 0;
    private String conditionType = "";
    private double discountValue = 0;
    private String itemId = "";
    private int locationQuota = 0;
    private int maxLevel = 0;
    private String mechanics = "";
    private double minSkuValue = 0;
    private int planNumber = 0;
    private double promoAmount = 0;
    private String promoCode = "";
    private String promoDescription = "";
    private int promoMode = 0;
    private int promoPlanNumber = 0;
    private int promoQty = 0;
    private String promoTitle = "";
    private String promoTypeCode = "";
    private String promoTypeName = "";
    private String promotionCode = "";
    private String promotionId = "";
    private int promotionPlanNumber = 0;
    private String quotaCode = "";
    private int quotaLevel = 0;
    private int quotaType = 0;

    public int getApplyType() {
        return applyType;
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public double getBasicValue() {
        return basicValue;
    }

    public String getConditionType() {
        return conditionType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public String getItemId() {
        return itemId;
    }

    public int getLocationQuota() {
        return locationQuota;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public String getMechanics() {
        return mechanics;
    }

    public double getMinSkuValue() {
        return minSkuValue;
    }

    public int getPlanNumber() {
        return planNumber;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getPromoDescription() {
        return promoDescription;
    }

    public int getPromoMode() {
        return promoMode;
    }

    public int getPromoPlanNumber() {
        return promoPlanNumber;
    }

    public int getPromoQty() {
        return promoQty;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public String getPromoTypeCode() {
        return promoTypeCode;
    }

    public String getPromoTypeName() {
        return promoTypeName;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public int getPromotionPlanNumber() {
        return promotionPlanNumber;
    }

    public String getQuotaCode() {
        return quotaCode;
    }

    public int getQuotaLevel() {
        return quotaLevel;
    }

    public int getQuotaType() {
        return quotaType;
    }

    /** Takes each property from the row's column of the same name, when the row has it. */
    public PromoSummaryItem(Cursor cursor) {
        int i;
        i = cursor.getColumnIndex("ApplyType");
        if (i >= 0 && !cursor.isNull(i)) applyType = cursor.getInt(i);
        i = cursor.getColumnIndex("BaseLevel");
        if (i >= 0 && !cursor.isNull(i)) baseLevel = cursor.getInt(i);
        i = cursor.getColumnIndex("BaseValue");
        if (i >= 0 && !cursor.isNull(i)) baseValue = cursor.getDouble(i);
        i = cursor.getColumnIndex("BasicValue");
        if (i >= 0 && !cursor.isNull(i)) basicValue = cursor.getDouble(i);
        i = cursor.getColumnIndex("ConditionType");
        if (i >= 0 && !cursor.isNull(i)) conditionType = cursor.getString(i);
        i = cursor.getColumnIndex("DiscountValue");
        if (i >= 0 && !cursor.isNull(i)) discountValue = cursor.getDouble(i);
        i = cursor.getColumnIndex("ItemId");
        if (i >= 0 && !cursor.isNull(i)) itemId = cursor.getString(i);
        i = cursor.getColumnIndex("LocationQuota");
        if (i >= 0 && !cursor.isNull(i)) locationQuota = cursor.getInt(i);
        i = cursor.getColumnIndex("MaxLevel");
        if (i >= 0 && !cursor.isNull(i)) maxLevel = cursor.getInt(i);
        i = cursor.getColumnIndex("Mechanics");
        if (i >= 0 && !cursor.isNull(i)) mechanics = cursor.getString(i);
        i = cursor.getColumnIndex("MinSkuValue");
        if (i >= 0 && !cursor.isNull(i)) minSkuValue = cursor.getDouble(i);
        i = cursor.getColumnIndex("PlanNumber");
        if (i >= 0 && !cursor.isNull(i)) planNumber = cursor.getInt(i);
        i = cursor.getColumnIndex("PromoAmount");
        if (i >= 0 && !cursor.isNull(i)) promoAmount = cursor.getDouble(i);
        i = cursor.getColumnIndex("PromoCode");
        if (i >= 0 && !cursor.isNull(i)) promoCode = cursor.getString(i);
        i = cursor.getColumnIndex("PromoDescription");
        if (i >= 0 && !cursor.isNull(i)) promoDescription = cursor.getString(i);
        i = cursor.getColumnIndex("PromoMode");
        if (i >= 0 && !cursor.isNull(i)) promoMode = cursor.getInt(i);
        i = cursor.getColumnIndex("PromoPlanNumber");
        if (i >= 0 && !cursor.isNull(i)) promoPlanNumber = cursor.getInt(i);
        i = cursor.getColumnIndex("PromoQty");
        if (i >= 0 && !cursor.isNull(i)) promoQty = cursor.getInt(i);
        i = cursor.getColumnIndex("PromoTitle");
        if (i >= 0 && !cursor.isNull(i)) promoTitle = cursor.getString(i);
        i = cursor.getColumnIndex("PromoTypeCode");
        if (i >= 0 && !cursor.isNull(i)) promoTypeCode = cursor.getString(i);
        i = cursor.getColumnIndex("PromoTypeName");
        if (i >= 0 && !cursor.isNull(i)) promoTypeName = cursor.getString(i);
        i = cursor.getColumnIndex("PromotionCode");
        if (i >= 0 && !cursor.isNull(i)) promotionCode = cursor.getString(i);
        i = cursor.getColumnIndex("PromotionId");
        if (i >= 0 && !cursor.isNull(i)) promotionId = cursor.getString(i);
        i = cursor.getColumnIndex("PromotionPlanNumber");
        if (i >= 0 && !cursor.isNull(i)) promotionPlanNumber = cursor.getInt(i);
        i = cursor.getColumnIndex("QuotaCode");
        if (i >= 0 && !cursor.isNull(i)) quotaCode = cursor.getString(i);
        i = cursor.getColumnIndex("QuotaLevel");
        if (i >= 0 && !cursor.isNull(i)) quotaLevel = cursor.getInt(i);
        i = cursor.getColumnIndex("QuotaType");
        if (i >= 0 && !cursor.isNull(i)) quotaType = cursor.getInt(i);
    }
}
