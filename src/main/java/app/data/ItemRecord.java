package app.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One promotion / item record of a customer's order (promotion plan, quotas, qualification and the
 * quantities billed and shown), filled from the promotion queries and shown by the promotion screens.
 */
public class ItemRecord {

    private int activeIndicator = 0;
    private int allowCapQuota = 0;
    private int allowLocationQuota = 0;
    private int allowPromotionQuota = 0;
    private int amountBasis = 0;
    private int assignmentGroup = 0;
    private double basicValue = 0;
    private int capQuotaFlag = 0;
    private int categoryCode = 0;
    private String categoryName = "";
    private String conditionType = "";
    private int countValue = 0;
    private int displayType = 0;
    private int exclusionOption = 0;
    private String itemCode = "";
    private int itemGroup = 0;
    private String itemId = "";
    private int itemNumber = 0;
    private int itemType = 0;
    private int locationQuotaFlag = 0;
    private int minimumSku = 0;
    private int performCriteriaKey = 0;
    private String planNumber = "";
    private int promoDetailId = 0;
    private int promoMode = 0;
    private double promotionAchieved = 0;
    private String promotionCode = "";
    private String promotionDescription = "";
    private String promotionId = "";
    private int promotionIndicator = 0;
    private String promotionMechanics = "";
    private int promotionPlanNumber = 0;
    private double promotionQuota = 0;
    private String promotionQuotaCode = "";
    private String promotionType = "";
    private int promotionTypeCode = 0;
    private String qualification = "";
    private int qualificationGroup = 0;
    private int quantity = 0;
    private int quotaCheckFlag = 0;
    private String quotaDetail = "";
    private String quotaKey = "";
    private int rangeBasis = 0;
    private int recordType = 0;
    private int sequenceNumber = 0;

    public int getAllowCapQuota() {
        return allowCapQuota;
    }

    public int getAllowLocationQuota() {
        return allowLocationQuota;
    }

    public int getAllowPromotionQuota() {
        return allowPromotionQuota;
    }

    public int getAssignmentGroup() {
        return assignmentGroup;
    }

    public double getBasicValue() {
        return basicValue;
    }

    public int getCapQuotaFlag() {
        return capQuotaFlag;
    }

    public int getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getConditionType() {
        return conditionType;
    }

    public int getCountValue() {
        return countValue;
    }

    public String getItemCode() {
        return itemCode;
    }

    public int getItemGroup() {
        return itemGroup;
    }

    public String getItemId() {
        return itemId;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public int getItemType() {
        return itemType;
    }

    public int getLocationQuota() {
        return allowLocationQuota;
    }

    public int getLocationQuotaFlag() {
        return locationQuotaFlag;
    }

    public String getMechanics() {
        return promotionMechanics;
    }

    public String getPlanNumber() {
        return planNumber;
    }

    public String getPromoDescription() {
        return promotionDescription;
    }

    public int getPromoDetailId() {
        return promoDetailId;
    }

    public String getPromoItemNumber() {
        return itemCode;
    }

    public int getPromoMode() {
        return promoMode;
    }

    public int getPromoPlanNumber() {
        return promotionPlanNumber;
    }

    public int getPromoQualification() {
        return qualificationGroup;
    }

    public String getPromoTitle() {
        return promotionCode;
    }

    public int getPromoTypeCode() {
        return promotionTypeCode;
    }

    public String getPromoTypeName() {
        return promotionType;
    }

    public double getPromotionAchieved() {
        return promotionAchieved;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public String getPromotionDescription() {
        return promotionDescription;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public int getPromotionPlanNumber() {
        return promotionPlanNumber;
    }

    public double getPromotionQuota() {
        return promotionQuota;
    }

    public String getPromotionQuotaCode() {
        return promotionQuotaCode;
    }

    public int getPromotionTypeCode() {
        return promotionTypeCode;
    }

    public String getQualification() {
        return qualification;
    }

    public int getQualificationGroup() {
        return qualificationGroup;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getQuotaCheckFlag() {
        return quotaCheckFlag;
    }

    public String getQuotaCode() {
        return promotionQuotaCode;
    }

    public String getQuotaKey() {
        return quotaKey;
    }

    public int getQuotaType() {
        return allowPromotionQuota;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setActiveIndicator(int value) {
        this.activeIndicator = value;
    }

    public void setAllowCapQuota(int value) {
        this.allowCapQuota = value;
    }

    public void setAllowLocationQuota(int value) {
        this.allowLocationQuota = value;
    }

    public void setAllowPromotionQuota(int value) {
        this.allowPromotionQuota = value;
    }

    public void setAmountBasis(int value) {
        this.amountBasis = value;
    }

    public void setAssignmentGroup(int value) {
        this.assignmentGroup = value;
    }

    public void setConditionType(String value) {
        this.conditionType = value;
    }

    public void setDisplayType(int value) {
        this.displayType = value;
    }

    public void setExclusionOption(int value) {
        this.exclusionOption = value;
    }

    public void setItemCode(String value) {
        this.itemCode = value;
    }

    public void setItemNumber(int value) {
        this.itemNumber = value;
    }

    /** For callers passing text. */
    public void setItemNumber(String value) {
        try {
            this.itemNumber = (int) Double.parseDouble(value.trim());
        } catch (Exception e) {
            this.itemNumber = 0;
        }
    }

    public void setMinimumSku(int value) {
        this.minimumSku = value;
    }

    public void setPerformCriteriaKey(int value) {
        this.performCriteriaKey = value;
    }

    public void setPromotionAchieved(double value) {
        this.promotionAchieved = value;
    }

    public void setPromotionCode(String value) {
        this.promotionCode = value;
    }

    public void setPromotionDescription(String value) {
        this.promotionDescription = value;
    }

    public void setPromotionIndicator(int value) {
        this.promotionIndicator = value;
    }

    public void setPromotionMechanics(String value) {
        this.promotionMechanics = value;
    }

    public void setPromotionPlanNumber(int value) {
        this.promotionPlanNumber = value;
    }

    public void setPromotionQuota(double value) {
        this.promotionQuota = value;
    }

    public void setPromotionQuotaCode(String value) {
        this.promotionQuotaCode = value;
    }

    public void setPromotionType(String value) {
        this.promotionType = value;
    }

    public void setPromotionTypeCode(int value) {
        this.promotionTypeCode = value;
    }

    public void setQualification(String value) {
        this.qualification = value;
    }

    public void setQualificationGroup(int value) {
        this.qualificationGroup = value;
    }

    public void setQuotaDetail(String value) {
        this.quotaDetail = value;
    }

    public void setRangeBasis(int value) {
        this.rangeBasis = value;
    }

    public void setSequenceNumber(int value) {
        this.sequenceNumber = value;
    }
}
