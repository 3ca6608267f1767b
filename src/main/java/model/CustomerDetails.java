package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One customer row of the customer lists (route, information and existing-customer screens),
 * passed between screens as the INTENT_DATA_CUSTOMERDETAILS extra. Several callers read the same
 * value under their own getter name (getCustomerNumber, getCode and getOutletCode are the code).
 */
public class CustomerDetails implements Serializable {

    public int customerId;
    public String customerCode;
    public String customerName;
    public String customerNameAlt;
    public String displayName;
    public String billToCustomer;
    public int sequenceNumber;
    public int serviceStatus;
    public int customerStatus;
    public String statusText;
    public String selectionStatus;
    public String primaryCategoryCode;
    public String secondaryCategoryCode;
    public String hierarchyCode;
    public String categoryCode;
    public String categoryCode3;
    public String categoryCode4;
    public String categoryCode5;
    public String categoryCode6;
    public String categoryCode7;
    public String categoryCode8;
    public String categoryCode9;
    public int categoryCodeId1;
    public int categoryCodeId2;
    public int categoryCodeId3;
    public int categoryCodeId4;
    public int categoryCodeId5;
    public int categoryCodeId6;
    public int categoryCodeId7;
    public int categoryCodeId8;
    public int categoryCodeId9;
    public String categoryName1;
    public String categoryName2;
    public String address1;
    public String address2;
    public String address3;
    public String address4;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String fax;
    public String email;
    public String contactPerson;
    public String notes;
    public String noOfTills;
    public String areaType;
    public String eanNumber;
    public String displayIndicator;
    public Integer nameColor;
    public double latitude;
    public double longitude;
    public String geoCodeX;
    public String geoCodeY;
    public float visitFrequency;
    public float distance;
    public String oldestDate;
    public float checkedValue;
    public float orderValue;
    public double balanceDue;
    public double creditBalance;
    public String creditLimit;
    public String oldestInvoiceDays;
    public String ownerId;
    public String dateOfBirth;
    public String ageGroup;
    public String outletSubType;
    public String outletSubTypeName;
    public String applyConditionalDiscount;
    public String discountLabel;
    public int cstId;
    public int targetStatus;
    public String citadel;
    public String lastInvoiceDate;
    public String lastInvoiceDisplayDate;
    public double lastInvoiceAmount;
    public String lastReceiptDate;
    public double lastReceiptAmount;
    public String lastVisitDate;
    public double averageSales;
    public double mtdSales;
    public String perfectStatus;
    public int pointsAccumulated;
    public String pointsExpiryDate;
    public String schemeCode;
    public int perfectStoreEnrollEligible;
    public int perfectStoreEnrollStatus;
    public int spwEnrollEligible;
    public int spwEnrollStatus;
    public int productSectorCode1;
    public int productSectorCode2;
    public int productSectorCode3;
    public int competitorId1;
    public int competitorId2;
    public int competitorId3;
    public int competitorId4;
    public int competitorId5;
    public int scanAllCabinetFlag;
    public int scanWaiveFlag;
    public String assetOwnershipStatus;
    public int businessType;
    public String tinNumber;
    public int preSoldOrder;
    public boolean retailer;
    public String inviteCode;
    public String address = "";
    public String areaCode = "";
    public String channel = "";
    public String channelCode = "";
    public String classCode = "";
    public String classification = "";
    public int customerType;
    public String customerTypeCode = "";
    public int deliveredCount;
    public String freeField4 = "";
    public int geocodeStatus;
    public String groupCode = "";
    public String landmark = "";
    public String village = "";
    public double locationDisplay;
    public String loyaltyCode = "";
    public String payTermsCode = "";
    public int perfectStoreStatus;
    public String psStatusCode = "";
    public int rank;
    public String regionCode = "";
    public int routeId;
    public String salesDivisionCode = "";
    public String salesRoute = "";
    public String segmentCode = "";
    public String subChannelCode = "";
    public String subType = "";
    public String territory = "";
    public String variance = "";
    public String outletType = "";
    public String geoLocation = "";
    /** Not passed between screens: the targets are inner objects of the selection screen. */
    public transient ArrayList<?> salesTargets;
    public transient ArrayList<Object> goals;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /** The alternate name; the information lists, which set none, have their display name beside the customer name. */
    public String getCustomerNameAlt() {
        return customerNameAlt != null ? customerNameAlt : displayName;
    }

    public void setCustomerNameAlt(String customerNameAlt) {
        this.customerNameAlt = customerNameAlt;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The customer name (the information V2 list sets it as its name). */
    public String getName() {
        return customerName;
    }

    public void setName(String name) {
        this.customerName = name;
    }

    public void setBillToCustomer(String billToCustomer) {
        this.billToCustomer = billToCustomer;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public int getCustomerStatus() {
        return customerStatus;
    }

    public void setCustomerStatus(int customerStatus) {
        this.customerStatus = customerStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setSelectionStatus(String selectionStatus) {
        this.selectionStatus = selectionStatus;
    }

    public void setPrimaryCategoryCode(String primaryCategoryCode) {
        this.primaryCategoryCode = primaryCategoryCode;
    }

    public void setSecondaryCategoryCode(String secondaryCategoryCode) {
        this.secondaryCategoryCode = secondaryCategoryCode;
    }

    public String getHierarchyCode() {
        return hierarchyCode;
    }

    public void setHierarchyCode(String hierarchyCode) {
        this.hierarchyCode = hierarchyCode;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryCode3() {
        return categoryCode3;
    }

    public void setCategoryCode3(String categoryCode3) {
        this.categoryCode3 = categoryCode3;
    }

    public void setCategoryCode4(String categoryCode4) {
        this.categoryCode4 = categoryCode4;
    }

    public void setCategoryCode5(String categoryCode5) {
        this.categoryCode5 = categoryCode5;
    }

    public void setCategoryCode6(String categoryCode6) {
        this.categoryCode6 = categoryCode6;
    }

    public void setCategoryCode7(String categoryCode7) {
        this.categoryCode7 = categoryCode7;
    }

    public void setCategoryCode8(String categoryCode8) {
        this.categoryCode8 = categoryCode8;
    }

    public void setCategoryCode9(String categoryCode9) {
        this.categoryCode9 = categoryCode9;
    }

    public void setCategoryCodeId1(int categoryCodeId1) {
        this.categoryCodeId1 = categoryCodeId1;
    }

    public void setCategoryCodeId2(int categoryCodeId2) {
        this.categoryCodeId2 = categoryCodeId2;
    }

    public void setCategoryCodeId3(int categoryCodeId3) {
        this.categoryCodeId3 = categoryCodeId3;
    }

    public void setCategoryCodeId4(int categoryCodeId4) {
        this.categoryCodeId4 = categoryCodeId4;
    }

    public void setCategoryCodeId5(int categoryCodeId5) {
        this.categoryCodeId5 = categoryCodeId5;
    }

    public void setCategoryCodeId6(int categoryCodeId6) {
        this.categoryCodeId6 = categoryCodeId6;
    }

    public void setCategoryCodeId7(int categoryCodeId7) {
        this.categoryCodeId7 = categoryCodeId7;
    }

    public void setCategoryCodeId8(int categoryCodeId8) {
        this.categoryCodeId8 = categoryCodeId8;
    }

    public void setCategoryCodeId9(int categoryCodeId9) {
        this.categoryCodeId9 = categoryCodeId9;
    }

    public void setCategoryName1(String categoryName1) {
        this.categoryName1 = categoryName1;
    }

    public void setCategoryName2(String categoryName2) {
        this.categoryName2 = categoryName2;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getAddress4() {
        return address4;
    }

    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    /** The city; the customer information list loads it as the third address line (Address3). */
    public String getCity() {
        return city != null ? city : address3;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setNoOfTills(String noOfTills) {
        this.noOfTills = noOfTills;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public String getEanNumber() {
        return eanNumber;
    }

    public void setEanNumber(String eanNumber) {
        this.eanNumber = eanNumber;
    }

    public String getDisplayIndicator() {
        return displayIndicator;
    }

    public void setDisplayIndicator(String displayIndicator) {
        this.displayIndicator = displayIndicator;
    }

    public void setNameColor(Integer nameColor) {
        this.nameColor = nameColor;
    }

    /** As text, as the map overlay lists it ("0.0" when not geocoded). */
    public String getLatitude() {
        return Double.toString(latitude);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /** As text, as the map overlay lists it ("0.0" when not geocoded). */
    public String getLongitude() {
        return Double.toString(longitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getGeoCodeX() {
        return geoCodeX;
    }

    public void setGeoCodeX(String geoCodeX) {
        this.geoCodeX = geoCodeX;
    }

    public String getGeoCodeY() {
        return geoCodeY;
    }

    public void setGeoCodeY(String geoCodeY) {
        this.geoCodeY = geoCodeY;
    }

    public float getVisitFrequency() {
        return visitFrequency;
    }

    public void setVisitFrequency(float visitFrequency) {
        this.visitFrequency = visitFrequency;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setOldestDate(String oldestDate) {
        this.oldestDate = oldestDate;
    }

    public void setCheckedValue(float checkedValue) {
        this.checkedValue = checkedValue;
    }

    public float getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(float orderValue) {
        this.orderValue = orderValue;
    }

    public double getBalanceDue() {
        return balanceDue;
    }

    public void setBalanceDue(double balanceDue) {
        this.balanceDue = balanceDue;
    }

    /** The profile shows it as text. */
    public String getCreditBalance() {
        return String.valueOf(creditBalance);
    }

    public void setCreditBalance(double creditBalance) {
        this.creditBalance = creditBalance;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }

    public String getOldestInvoiceDays() {
        return oldestInvoiceDays;
    }

    public void setOldestInvoiceDays(String oldestInvoiceDays) {
        this.oldestInvoiceDays = oldestInvoiceDays;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public void setOutletSubType(String outletSubType) {
        this.outletSubType = outletSubType;
    }

    public String getOutletSubTypeName() {
        return outletSubTypeName;
    }

    public void setOutletSubTypeName(String outletSubTypeName) {
        this.outletSubTypeName = outletSubTypeName;
    }

    public String getApplyConditionalDiscount() {
        return applyConditionalDiscount;
    }

    public void setApplyConditionalDiscount(String applyConditionalDiscount) {
        this.applyConditionalDiscount = applyConditionalDiscount;
    }

    public String getDiscountLabel() {
        return discountLabel;
    }

    public void setDiscountLabel(String discountLabel) {
        this.discountLabel = discountLabel;
    }

    public void setCstId(int cstId) {
        this.cstId = cstId;
    }

    public void setTargetStatus(int targetStatus) {
        this.targetStatus = targetStatus;
    }

    public String getCitadel() {
        return citadel;
    }

    public void setCitadel(String citadel) {
        this.citadel = citadel;
    }

    public void setLastInvoiceDate(String lastInvoiceDate) {
        this.lastInvoiceDate = lastInvoiceDate;
    }

    public void setLastInvoiceDisplayDate(String lastInvoiceDisplayDate) {
        this.lastInvoiceDisplayDate = lastInvoiceDisplayDate;
    }

    public void setLastInvoiceAmount(double lastInvoiceAmount) {
        this.lastInvoiceAmount = lastInvoiceAmount;
    }

    public void setLastReceiptDate(String lastReceiptDate) {
        this.lastReceiptDate = lastReceiptDate;
    }

    public void setLastReceiptAmount(double lastReceiptAmount) {
        this.lastReceiptAmount = lastReceiptAmount;
    }

    public void setLastVisitDate(String lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public double getAverageSales() {
        return averageSales;
    }

    public void setAverageSales(double averageSales) {
        this.averageSales = averageSales;
    }

    public double getMtdSales() {
        return mtdSales;
    }

    public void setMtdSales(double mtdSales) {
        this.mtdSales = mtdSales;
    }

    public String getPerfectStatus() {
        return perfectStatus;
    }

    public void setPerfectStatus(String perfectStatus) {
        this.perfectStatus = perfectStatus;
    }

    public void setPointsAccumulated(int pointsAccumulated) {
        this.pointsAccumulated = pointsAccumulated;
    }

    public void setPointsExpiryDate(String pointsExpiryDate) {
        this.pointsExpiryDate = pointsExpiryDate;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }

    public void setPerfectStoreEnrollEligible(int perfectStoreEnrollEligible) {
        this.perfectStoreEnrollEligible = perfectStoreEnrollEligible;
    }

    public void setPerfectStoreEnrollStatus(int perfectStoreEnrollStatus) {
        this.perfectStoreEnrollStatus = perfectStoreEnrollStatus;
    }

    public void setSpwEnrollEligible(int spwEnrollEligible) {
        this.spwEnrollEligible = spwEnrollEligible;
    }

    public void setSpwEnrollStatus(int spwEnrollStatus) {
        this.spwEnrollStatus = spwEnrollStatus;
    }

    public int getProductSectorCode1() {
        return productSectorCode1;
    }

    public void setProductSectorCode1(int productSectorCode1) {
        this.productSectorCode1 = productSectorCode1;
    }

    public int getProductSectorCode2() {
        return productSectorCode2;
    }

    public void setProductSectorCode2(int productSectorCode2) {
        this.productSectorCode2 = productSectorCode2;
    }

    public int getProductSectorCode3() {
        return productSectorCode3;
    }

    public void setProductSectorCode3(int productSectorCode3) {
        this.productSectorCode3 = productSectorCode3;
    }

    public int getCompetitorId1() {
        return competitorId1;
    }

    public void setCompetitorId1(int competitorId1) {
        this.competitorId1 = competitorId1;
    }

    public int getCompetitorId2() {
        return competitorId2;
    }

    public void setCompetitorId2(int competitorId2) {
        this.competitorId2 = competitorId2;
    }

    public int getCompetitorId3() {
        return competitorId3;
    }

    public void setCompetitorId3(int competitorId3) {
        this.competitorId3 = competitorId3;
    }

    public int getCompetitorId4() {
        return competitorId4;
    }

    public void setCompetitorId4(int competitorId4) {
        this.competitorId4 = competitorId4;
    }

    public int getCompetitorId5() {
        return competitorId5;
    }

    public void setCompetitorId5(int competitorId5) {
        this.competitorId5 = competitorId5;
    }

    public void setScanAllCabinetFlag(int scanAllCabinetFlag) {
        this.scanAllCabinetFlag = scanAllCabinetFlag;
    }

    public void setScanWaiveFlag(int scanWaiveFlag) {
        this.scanWaiveFlag = scanWaiveFlag;
    }

    public void setAssetOwnershipStatus(String assetOwnershipStatus) {
        this.assetOwnershipStatus = assetOwnershipStatus;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getTinNumber() {
        return tinNumber;
    }

    public void setTinNumber(String tinNumber) {
        this.tinNumber = tinNumber;
    }

    public void setPreSoldOrder(int preSoldOrder) {
        this.preSoldOrder = preSoldOrder;
    }

    public void setRetailer(boolean retailer) {
        this.retailer = retailer;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getAddress() {
        return address;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /** The channel sub type that the dashboards show: the secondary category's name (the download's level 2, Sub Channel). */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    /** The customer's category (CategoryCode), the profile's CAT field. */
    public String getCategory() {
        return categoryCode;
    }

    public int getCustomerType() {
        return customerType;
    }

    public String getCustomerTypeCode() {
        return customerTypeCode;
    }

    public int getDeliveredCount() {
        return deliveredCount;
    }

    public String getFreeField4() {
        return freeField4;
    }

    public int getGeocodeStatus() {
        return geocodeStatus;
    }

    public void setGeocodeStatus(int geocodeStatus) {
        this.geocodeStatus = geocodeStatus;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getVillage() {
        return village;
    }

    public double getLocationDisplay() {
        return locationDisplay;
    }

    public String getLoyaltyCode() {
        return loyaltyCode;
    }

    public String getPayTermsCode() {
        return payTermsCode;
    }

    public int getPerfectStoreStatus() {
        return perfectStoreStatus;
    }

    public String getPsStatusCode() {
        return psStatusCode;
    }

    public int getRank() {
        return rank;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getSalesDivisionCode() {
        return salesDivisionCode;
    }

    public String getSalesRoute() {
        return salesRoute;
    }

    // the customer filter's level codes (filter mode 0): the primary and secondary category codes
    public String getSalesmanCode() {
        return primaryCategoryCode;
    }

    public String getSegmentCode() {
        return segmentCode;
    }

    public String getSubChannelCode() {
        return subChannelCode;
    }

    public String getSubType() {
        return subType;
    }

    public String getTerritory() {
        return territory;
    }

    public String getTerritoryCode() {
        return secondaryCategoryCode;
    }

    public String getVariance() {
        return variance;
    }

    public String getOutletType() {
        return outletType;
    }

    public String getCustomerNumber() {
        return customerCode;
    }

    public String getCode() {
        return customerCode;
    }

    public String getOutletCode() {
        return customerCode;
    }

    public int getOutletId() {
        return customerId;
    }

    public int getCustomerIndex() {
        return customerId;
    }

    public int getCustomerPosition() {
        return customerId;
    }

    public String getFullName() {
        return customerName;
    }

    public String getAddressLine1() {
        return address1;
    }

    public String getAddressLine2() {
        return address2;
    }

    public String getAddressLine3() {
        return address3;
    }

    public String getAddressLine4() {
        return address4;
    }

    public String getZipCode() {
        return zip;
    }

    public String getContactName() {
        return contactPerson;
    }

    public String getContactNo() {
        return phone;
    }

    public int getVisitStatus() {
        return serviceStatus;
    }

    public int getSaleStatus() {
        return serviceStatus;
    }

    public String getCategoryCodeFirst() {
        return primaryCategoryCode;
    }

    public String getPrimaryKey() {
        return primaryCategoryCode;
    }

    public String getPrimaryTypeId() {
        return primaryCategoryCode;
    }

    public String getCategoryCodeSecond() {
        return secondaryCategoryCode;
    }

    public String getSecondaryKey() {
        return secondaryCategoryCode;
    }

    public String getSecondaryTypeId() {
        return secondaryCategoryCode;
    }

    public String getSearchKey() {
        return hierarchyCode;
    }

    public String getCategoryKey() {
        return hierarchyCode;
    }

    public String getLongitudeText() {
        return geoCodeX;
    }

    public String getLatitudeText() {
        return geoCodeY;
    }

    public String getCreditLimitText() {
        return creditLimit;
    }

    public String getCreditDays() {
        return oldestInvoiceDays;
    }

    public String getCreditDaysText() {
        return oldestInvoiceDays;
    }

    public double getAvgSales() {
        return averageSales;
    }

    public String getAvgSalValue() {
        return String.valueOf(averageSales);
    }

    public String getAvgSalesText() {
        return String.valueOf(averageSales);
    }

    public String getFrequency() {
        return String.valueOf(visitFrequency);
    }

    public String getFrequencyText() {
        return String.valueOf(visitFrequency);
    }

    public String getDistanceText() {
        return String.valueOf(distance);
    }

    public double getOsValue() {
        return balanceDue;
    }

    public double getOutstandingValue() {
        return balanceDue;
    }

    public double getOutstandingTotal() {
        return balanceDue;
    }

    public double getOsValue1() {
        return creditBalance;
    }

    public Integer getColorSource() {
        return nameColor;
    }

    public int getColorValue() {
        return nameColor;
    }

    public void setCategoryCodeFirst(String value) {
        this.primaryCategoryCode = value;
    }

    public void setCategoryCodeA(String value) {
        this.primaryCategoryCode = value;
    }

    public void setCategoryCodeSecond(String value) {
        this.secondaryCategoryCode = value;
    }

    public void setCategoryCodeB(String value) {
        this.secondaryCategoryCode = value;
    }

    public void setPrimaryDetail(String value) {
        this.categoryName1 = value;
    }

    public void setSecondaryDetail(String value) {
        this.categoryName2 = value;
    }

    public void setCreditStatus(int value) {
        this.statusText = String.valueOf(value);
    }

    public void setCustomerBalance(String value) {
        this.oldestInvoiceDays = value;
    }

    public void setGeoLocation(String geoLocation) {
        this.geoLocation = geoLocation;
    }

    /** Targets read by loadSalesTargets of the selection screen. */
    public void setSalesTargets(ArrayList<?> salesTargets) {
        this.salesTargets = salesTargets;
    }

    public ArrayList<Object> getGoals() {
        return goals;
    }
}
