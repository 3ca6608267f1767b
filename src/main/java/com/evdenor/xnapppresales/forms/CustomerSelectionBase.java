/*
 * Loads customer rows into shared static lists, builds the choice lists for the customer filters,
 * and narrows a customer list by search text, category, service status and other selections before
 * passing the result to populateList and refreshing the footer counts. initialize binds the views
 * and creates the choice lists, loadSpinners then fills the primary, secondary and service
 * spinners, and each spinner callback, onSearchTextChanged and applySelectedFilters rerun
 * filterCustomers or filterCustomersByText over allCustomers or an existing-customer list.
 * Selections live in instance fields that the filter methods read, while allCustomers, totalCount
 * and filterActive are static and shared by every instance. The filter screen receives its lists
 * through static fields of FilterHierarchy or FilterHierarchyV3, and filterReceiver applies the
 * removal of one filter response or entry. The remaining members open the add-customer, prospect
 * and scanner screens and back the customer information screens.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapters.DebouncedDialogClickListener;
import app.data.CategoryQueries;
import app.data.CustomerInfo;
import app.data.CustomerProfileDao;
import app.data.FrequencyLookup;
import app.data.AppSettings;
import app.data.RouteInfo;
import app.data.RouteSession;
import app.data.SurveyDao;
import app.data.VisitKeyManager;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.PermissionUtils;

import com.evdenor.xnapppresales.adapter.ContinuousCaptureActivity;
import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.structures.FilterResponse;
import com.evdenor.xnappsales.ulth.R;

import model.CustomerDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base activity whose subclasses show the filtered lists by overriding populateList or
 * populateAdapter; the default populateAdapter does nothing.
 */
public class CustomerSelectionBase extends XnappBaseActivity {

    /**
     * Every loaded customer row; loadCustomers appends to it without clearing it, so a caller that
     * reloads must clear it first, and because it is static every instance of this activity sees
     * the same list.
     */
    public static ArrayList<CustomerDetails> allCustomers = new ArrayList<>();
    public static ArrayList<CustomerDetails> visibleCustomers = new ArrayList<>();
    
    /**
     * Number of customers currently counted: loadCustomers adds one per row it keeps, and each
     * filter run replaces it with the size of the list it passes to onListFiltered; updateFooter
     * shows it.
     */
    public static int totalCount = 0;
    /**
     * Selects the filter routine: when false the spinner callbacks and onSearchTextChanged run
     * filterCustomers, which reads the multi-select lists, and when true they run
     * filterCustomersByText, which reads the single spinner choices.
     */
    public static boolean filterActive = false;

    /**
     * The application object; while its initialized flag is true, the spinner buttons, the search,
     * the add options and the back key show a busy message instead of acting.
     */
    public XnappPreSalesMain app;
    public CustomerProfileDao profileDao;
    public FrequencyLookup frequencyLookup;
    public VisitKeyManager visitKeyManager;
    public TextView tvPrimary;
    public TextView tvSecondary;
    public TextView tvService;
    /**
     * Container of the filter chips that filterReceiver passes to
     * PermissionUtils.updateFilterChips after reapplying the filters.
     */
    public LinearLayout filterBar;
    public Button btnServiceSpinner;
    /**
     * Filter responses from the filter screen; applySelectedFilters copies them into the selection
     * fields in list order and filterReceiver edits this list, so it must be set before either
     * runs.
     */
    public ArrayList<FilterResponse> activeFilters;
    public ListView listView;
    /**
     * Dismissed in onDestroy when it is still showing.
     */
    public ProgressDialog progressDialog;

    /**
     * Description of the service filter chosen through a type-2 response, sent back to the
     * layout-1 filter screen; an empty string makes that screen show the all label instead.
     */
    public String categoryLabel = "";
    public String categoryLabel3 = "";
    public String categoryLabel4 = "";
    public String categoryLabel5 = "";
    public String categoryLabel6 = "";
    /**
     * Value of the default type-2 response that filterReceiver appends, also sent to the layout-1
     * filter screen.
     */
    public String normAllId = "ALL";
    /**
     * Id of the service filter chosen through a type-2 response; 0 means no choice, and
     * openFilterScreen then sends the number of the first service entry, "ALL", in its place.
     */
    public int selectedCategoryId = 0;

    /**
     * Week, day and working day, forwarded unchanged as extras when addExistingCustomer opens the
     * existing-customer list; -1, -1 and 0 are what it sends when nothing has set them.
     */
    public int weekNumber = -1;
    public int dayNumber = -1;
    public int workingDay = 0;

    public LinearLayout infoLayout;
    public Spinner spinnerPrimary;
    /**
     * The first selection callback only records the choice and sets this flag; filtering starts
     * with the second one, so the initial callback a spinner delivers after its adapter is set
     * does not rerun the filters.
     */
    public boolean primarySpinnerReady = false;
    /**
     * Filled in filter mode 1 only: every hierarchy row, at any level, whose Parent_Hierarchy code
     * is a prefix of one of the route's allowed codes; the secondary lists are picked from it by
     * level and by code prefix.
     */
    public ArrayList<DbCategoryBase> hierarchyCategories;
    /**
     * Kept in the same order as the primary spinner's adapter, with the all entry at index 0, so a
     * spinner position indexes this list directly.
     */
    public ArrayList<DbCategoryBase> primaryCategories;

    public boolean secondarySpinnerReady = false;
    public Spinner spinnerSecondary;
    public ArrayList<DbCategoryBase> secondaryCategories;
    /**
     * Kept as a field so refreshSecondarySpinner can clear and refill it; loadSecondarySpinner
     * must have created it first.
     */
    public ArrayAdapter<String> secondaryAdapter;

    public boolean serviceSpinnerReady = false;
    public Spinner spinnerService;
    /**
     * Service filter entries whose category id is the id handed to mapStatusFilter;
     * loadServiceSpinner appends without clearing, so calling it twice adds every entry twice, and
     * their order differs from the labels in the service spinner.
     */
    public ArrayList<DbCategoryBase> serviceFilters;
    public ArrayList<DbCategoryBase> categoryThreeList;
    public ArrayList<DbCategoryBase> statusList;
    public ArrayList<DbCategoryBase> productSectorsA;
    public ArrayList<DbCategoryBase> productSectorsB;

    /**
     * Customers with service status 1 or 5 among those counted; each filter run resets it to 0 and
     * recounts over the list it shows.
     */
    public int servicedCount = 0;
    /**
     * Chosen primary category number, "ALL" for none; in filter mode 1 it also serves as the
     * hierarchy code prefix that loadSecondarySpinner and refreshSecondarySpinner use to pick
     * secondary entries.
     */
    public String selectedCategory1 = "ALL";
    public String selectedCategory2 = "ALL";

    /**
     * Values from filter responses of types 3 to 6; "ALL" leaves that filter off, and any other
     * value is compared as text with the customer's category code 3, customer status, product
     * sector codes or competitor ids.
     */
    public String selectedCategory3 = "ALL";
    public String selectedStatus = "ALL";
    public String selectedSectorA = "ALL";
    public String selectedSectorB = "ALL";
    /**
     * Pair of field key and value from mapStatusFilter; null, or a null key as mapStatusFilter
     * returns for unmapped ids, means no status filter.
     */
    public String[] serviceStatusFilter = null;
    /**
     * Search words typed by the user; every assignment shown stores a String, so equals("") tests
     * for an empty search.
     */
    public CharSequence searchText = "";
    public Handler handler = new Handler();

    public int lastSelectedIndex = -1;

    /**
     * Level-1 entries of the multi-select filter, from type-0 responses; each value matches when
     * it equals the customer's salesman code or is a prefix of its hierarchy code, and null and
     * empty both mean no level-1 filter.
     */
    public ArrayList<MultiFilter> multiSelected1 = new ArrayList<>();
    /**
     * Level-2 entries from type-1 responses; each value matches when it equals the territory code
     * or is a prefix of the hierarchy code, and null and empty both mean none.
     */
    public ArrayList<MultiFilter> multiSelected2 = new ArrayList<>();

    /**
     * When true the spinner callbacks and the search filter another screen's existing-customer
     * list instead of allCustomers.
     */
    public boolean existingMode = false;

    /**
     * Must run after the content view is set, because every view here is looked up with
     * findViewById. An exception stops the work at that point and is logged, leaving the fields
     * after it null.
     */
    public void initialize() {
        try {
            this.getString(R.string.Msg_All);
            this.getString(R.string.Msg_All);

            this.app = (XnappPreSalesMain) this.getApplicationContext();
            this.profileDao = new CustomerProfileDao(this);
            this.frequencyLookup = new FrequencyLookup(this);
            this.visitKeyManager = new VisitKeyManager(this);
            this.listView = (ListView) this.findViewById(android.R.id.list);

            // Created here rather than in the loaders, which only clear or append to them, so
            // initialize must run before loadSpinners and before the category, status and sector
            // loaders.
            this.serviceFilters = new ArrayList<>();
            this.categoryThreeList = new ArrayList<>();
            this.statusList = new ArrayList<>();
            this.productSectorsA = new ArrayList<>();
            this.productSectorsB = new ArrayList<>();

            this.spinnerPrimary = (Spinner) this.findViewById(R.id.spinner1);
            this.spinnerSecondary = (Spinner) this.findViewById(R.id.spinner2);
            this.spinnerService = (Spinner) this.findViewById(R.id.spinner3);

            Button dropPrimary = (Button) this.findViewById(R.id.btnSpinner1);
            Button dropSecondary = (Button) this.findViewById(R.id.btnSpinner2);
            this.btnServiceSpinner = (Button) this.findViewById(R.id.btnSpinner3);

            this.tvPrimary = (TextView) this.findViewById(R.id.tvSpnCategory1);
            this.tvSecondary = (TextView) this.findViewById(R.id.tvSpnCategory2);
            this.tvService = (TextView) this.findViewById(R.id.tvSpnCategoryRB);

            this.infoLayout = (LinearLayout) findViewById(R.id.linInfo);
            // The information block starts hidden.
            this.infoLayout.setVisibility(View.GONE);

        } catch (Exception ex) {
            ErrorLogger.logError("initialize", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Turns each accepted row of the cursor into a CustomerDetails, appends it to allCustomers and
     * raises totalCount, and for a non-existing load also servicedCount. isExisting chooses which
     * extra column set is read. A null cursor does nothing; otherwise the cursor is closed after
     * the last row, also when it has none. Columns read outside the two try blocks are required.
     */
    public void loadCustomers(Cursor cursor, Boolean isExisting) {
        String nameKey = "CustomerNameA";
        String altNameKey = "CustomerName";
        // With no language code, or one equal to the English label, the display name comes from
        // CustomerName and the alternate name from CustomerNameA; any other language swaps the
        // two, so the name shown is CustomerNameA.
        if (AppConfig.languageCode == null || AppConfig.languageCode.length() == 0
                || AppConfig.languageCode.equalsIgnoreCase(this.getString(R.string.LblText_English))) {
            altNameKey = "CustomerNameA";
            nameKey = "CustomerName";
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Reset to false after each added row, so a row that fails the status test is
                // skipped rather than inheriting the previous row's result.
                boolean include = false;
                do {
                    // A row is kept when includeAllStatuses is nonzero or its CustomerStatus text
                    // is "1" or "2"; with includeAllStatuses 0, a row with status "0" is skipped
                    // and nothing is counted for it.
                    if (AppConfig.includeAllStatuses != 0
                            || cursor.getString(cursor.getColumnIndex("CustomerStatus")).equals("1")
                            || cursor.getString(cursor.getColumnIndex("CustomerStatus")).equals("2")) {
                        include = true;
                    }
                    if (include) {
                        CustomerDetails customer = new CustomerDetails();
                        customer.setSequenceNumber(cursor.getInt(cursor.getColumnIndex("SequenceNumber")));
                        customer.setServiceStatus(cursor.getInt(cursor.getColumnIndex("ServiceStatus")));
                        customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("CustomerID")));
                        customer.setCustomerCode(cursor.getString(cursor.getColumnIndex("CustomerCode")));
                        customer.setBillToCustomer(cursor.getString(cursor.getColumnIndex("BillToCustomer")));
                        customer.setCustomerName(cursor.getString(cursor.getColumnIndex(nameKey)));
                        // The column names are built from the configured levels; with a primary
                        // level of 2, for example, the primary code is read from CategoryCode2.
                        customer.setPrimaryCategoryCode(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getPrimaryLevel())));
                        customer.setSecondaryCategoryCode(cursor.getString(cursor.getColumnIndex("CategoryCode" + AppSettings.getSecondaryLevel())));
                        customer.setChannel(CategoryQueries.getCategoryName(this, customer.getSecondaryTypeId(), AppSettings.getSecondaryLevel()));
                        customer.setCategoryCode3(cursor.getString(cursor.getColumnIndex("CategoryCode3")));
                        customer.setCategoryCode4(cursor.getString(cursor.getColumnIndex("CategoryCode4")));
                        customer.setCategoryCode5(cursor.getString(cursor.getColumnIndex("CategoryCode5")));
                        customer.setCategoryCode6(cursor.getString(cursor.getColumnIndex("CategoryCode6")));
                        customer.setCategoryCode7(cursor.getString(cursor.getColumnIndex("CategoryCode7")));
                        customer.setCategoryCode8(cursor.getString(cursor.getColumnIndex("CategoryCode8")));
                        customer.setCategoryCode9(cursor.getString(cursor.getColumnIndex("CategoryCode9")));
                        customer.setCustomerNameAlt(cursor.getString(cursor.getColumnIndex(altNameKey)));
                        customer.setAddress1(cursor.getString(cursor.getColumnIndex("Address1")));
                        customer.setAddress2(cursor.getString(cursor.getColumnIndex("Address2")));
                        customer.setAddress3(cursor.getString(cursor.getColumnIndex("Address3")));
                        customer.setCity(cursor.getString(cursor.getColumnIndex("City")));
                        customer.setState(cursor.getString(cursor.getColumnIndex("State")));
                        customer.setZip(cursor.getString(cursor.getColumnIndex("Zip")));
                        customer.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
                        customer.setFax(cursor.getString(cursor.getColumnIndex("Fax")));
                        customer.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
                        customer.setContactPerson(cursor.getString(cursor.getColumnIndex("ContactPerson")));
                        customer.setCustomerStatus(cursor.getInt(cursor.getColumnIndex("CustomerStatus")));
                        customer.setCategoryCode(cursor.getString(cursor.getColumnIndex("CategoryCode")));
                        customer.setClassification(cursor.getString(cursor.getColumnIndex("CustomerClass")));
                        customer.setNotes(cursor.getString(cursor.getColumnIndex("Notes")));
                        customer.setNoOfTills(cursor.getString(cursor.getColumnIndex("NoOfTills")));
                        customer.setAreaType(cursor.getString(cursor.getColumnIndex("AreaType")));
                        customer.setAddress4(cursor.getString(cursor.getColumnIndex("Address4")));
                        customer.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                        // HierarchyCode and DisplayIndicator are optional: a failed read skips the
                        // rest of this block, and HierarchyCode is stored first so it survives an
                        // absent DisplayIndicator.
                        try {
                            customer.setHierarchyCode(cursor.getString(cursor.getColumnIndex("HierarchyCode")));
                            String displayIndicator = cursor.getString(cursor.getColumnIndex("DisplayIndicator"));
                            customer.setDisplayIndicator(displayIndicator);
                            // An indicator that parses to 1 colours the name green and any other
                            // number black; a null indicator keeps the default colour, and a
                            // non-numeric one throws NumberFormatException, which the catch below
                            // swallows.
                            if (displayIndicator != null) {
                                customer.setNameColor(Integer.parseInt(customer.getDisplayIndicator()) == 1
                                        ? getResources().getColor(R.color.green)
                                        : getResources().getColor(R.color.black));
                            }
                        } catch (Exception ex) {
                            // these columns are optional
                        }
                        // One lookup per customer; the returned array holds the latitude at index
                        // 0 and the longitude at index 1.
                        double[] location = CategoryQueries.getCustomerLocation(this, customer.getCustomerId());
                        customer.setLatitude(location[0]);
                        customer.setLongitude(location[1]);
                        // The lookup's result is parsed with Float.valueOf, so it must be numeric
                        // text.
                        customer.setVisitFrequency(Float.valueOf(this.frequencyLookup.getVisitFrequency(customer.getOutletCode())).floatValue());
                        customer.setOldestDate(cursor.getString(cursor.getColumnIndex("OldestDate")));
                        customer.setCheckedValue(cursor.getFloat(cursor.getColumnIndex("IsChecked")));
                        customer.setSelectionStatus("0");
                        // Coordinates are stored as Double.toString text, so a zero coordinate
                        // becomes "0.0", the exact text that filterStatusData compares for the
                        // geocoded and non-geocoded filters.
                        customer.setGeoCodeX(Double.toString(cursor.getDouble(cursor.getColumnIndex("GeoCodeX"))));
                        customer.setGeoCodeY(Double.toString(cursor.getDouble(cursor.getColumnIndex("GeoCodeY"))));
                        // Rows for the existing-customer list carry owner, birth date, outlet sub
                        // type and discount columns; the sub type name, age group and discount
                        // label are derived from them, and the target status starts at -1.
                        if (isExisting) {
                            customer.setOwnerId(cursor.getString(cursor.getColumnIndex("OwnerId")));
                            customer.setDateOfBirth(cursor.getString(cursor.getColumnIndex("DateOfBirth")));
                            String outletSubType = cursor.getString(cursor.getColumnIndex("OutletSubType"));
                            customer.setOutletSubType(outletSubType);
                            customer.setApplyConditionalDiscount(cursor.getString(cursor.getColumnIndex("ApplyConditionalDiscount")));
                            customer.setOutletSubTypeName(this.frequencyLookup.getOutletSubTypeName(outletSubType));
                            customer.setAgeGroup(VisitKeyManager.getAgeGroup(customer.getDateOfBirth()));
                            customer.setDiscountLabel(VisitKeyManager.getDiscountLabel(customer.getApplyConditionalDiscount()));
                            customer.setCstId(cursor.getInt(cursor.getColumnIndex("CstID")));
                            customer.setTargetStatus(-1);
                        }
                        // matchesSearchText calls toUpperCase on the alternate name, so a null is
                        // replaced with "" before any search runs.
                        if (customer.getCustomerNameAlt() == null) {
                            customer.setCustomerNameAlt("");
                        }
                        // An empty display name falls back to the alternate one; in English with a
                        // blank CustomerName, for example, the name shown is CustomerNameA.
                        if (customer.getCustomerName() == null || customer.getCustomerName().length() == 0) {
                            customer.setCustomerName(customer.getCustomerNameAlt());
                        }
                        // Extra columns for the route's own list; they are optional, and one
                        // failed read skips every later read in this block, so an absent Citadel
                        // column leaves all of these values unset, PreSoldOrder and the retailer
                        // flag included.
                        if (!isExisting) {
                            try {
                                customer.setCitadel(cursor.getString(cursor.getColumnIndex("Citadel")));
                                customer.setLastInvoiceDate(cursor.getString(cursor.getColumnIndex("LastInvoiceDate")));
                                customer.setProductSectorCode1(cursor.getInt(cursor.getColumnIndex("ProductSectorCode1")));
                                customer.setProductSectorCode2(cursor.getInt(cursor.getColumnIndex("ProductSectorCode2")));
                                customer.setProductSectorCode3(cursor.getInt(cursor.getColumnIndex("ProductSectorCode3")));
                                customer.setCompetitorId1(cursor.getInt(cursor.getColumnIndex("CompetitorID1")));
                                customer.setCompetitorId2(cursor.getInt(cursor.getColumnIndex("CompetitorID2")));
                                customer.setCompetitorId3(cursor.getInt(cursor.getColumnIndex("CompetitorID3")));
                                customer.setCompetitorId4(cursor.getInt(cursor.getColumnIndex("CompetitorID4")));
                                customer.setCompetitorId5(cursor.getInt(cursor.getColumnIndex("CompetitorID5")));
                                customer.setLastInvoiceDisplayDate(cursor.getString(cursor.getColumnIndex("LastInvoiceDate")));
                                customer.setLastInvoiceAmount(cursor.getDouble(cursor.getColumnIndex("LastInvoiceAmount")));
                                customer.setLastReceiptDate(cursor.getString(cursor.getColumnIndex("LastReceiptDate")));
                                customer.setLastReceiptAmount(cursor.getDouble(cursor.getColumnIndex("LastReceiptAmount")));
                                customer.setLastVisitDate(cursor.getString(cursor.getColumnIndex("LastVisitDate")));
                                customer.setAverageSales(cursor.getDouble(cursor.getColumnIndex("AverageSales")));
                                customer.setMtdSales(cursor.getDouble(cursor.getColumnIndex("MTDSales")));
                                customer.setPerfectStatus(cursor.getString(cursor.getColumnIndex("PerfectStatus")));
                                customer.setPointsAccumulated(cursor.getInt(cursor.getColumnIndex("PointsAccumulated")));
                                customer.setPointsExpiryDate(cursor.getString(cursor.getColumnIndex("PointsExpiryDate")));
                                customer.setSchemeCode(cursor.getString(cursor.getColumnIndex("SchemeCode")));
                                customer.setPerfectStoreEnrollEligible(cursor.getInt(cursor.getColumnIndex("PerfectStoreEnrollEligible")));
                                customer.setPerfectStoreEnrollStatus(cursor.getInt(cursor.getColumnIndex("PerfectStoreEnrollStatus")));
                                customer.setSpwEnrollEligible(cursor.getInt(cursor.getColumnIndex("SPWEnrollEligible")));
                                customer.setSpwEnrollStatus(cursor.getInt(cursor.getColumnIndex("SPWEnrollStatus")));
                                customer.setCategoryCodeId1(cursor.getInt(cursor.getColumnIndex("CategoryCode1")));
                                customer.setCategoryCodeId2(cursor.getInt(cursor.getColumnIndex("CategoryCode2")));
                                customer.setCategoryCodeId3(cursor.getInt(cursor.getColumnIndex("CategoryCode3")));
                                customer.setCategoryCodeId4(cursor.getInt(cursor.getColumnIndex("CategoryCode4")));
                                customer.setCategoryCodeId5(cursor.getInt(cursor.getColumnIndex("CategoryCode5")));
                                customer.setCategoryCodeId6(cursor.getInt(cursor.getColumnIndex("CategoryCode6")));
                                customer.setCategoryCodeId7(cursor.getInt(cursor.getColumnIndex("CategoryCode7")));
                                customer.setCategoryCodeId8(cursor.getInt(cursor.getColumnIndex("CategoryCode8")));
                                customer.setCategoryCodeId9(cursor.getInt(cursor.getColumnIndex("CategoryCode9")));
                                customer.setScanAllCabinetFlag(cursor.getInt(cursor.getColumnIndex("ScanAllCabinetFlag")));
                                customer.setScanWaiveFlag(cursor.getInt(cursor.getColumnIndex("ScanWaiveFlag")));
                                customer.setAssetOwnershipStatus(cursor.getString(cursor.getColumnIndex("AssetOwnershipStatus")));
                                customer.setBusinessType(cursor.getInt(cursor.getColumnIndex("BusinessType")));
                                customer.setTinNumber(cursor.getString(cursor.getColumnIndex("TINNumber")));
                                // Sales targets are loaded only for layout version 1, with one
                                // query per customer; loadSalesTargets also sets the customer's
                                // target status.
                                if (RouteInfo.getLayoutVersion() == 1) {
                                    customer.setSalesTargets(this.loadSalesTargets(customer));
                                }
                                customer.setPreSoldOrder(cursor.getInt(cursor.getColumnIndex("PreSoldOrder")));
                                // Any nonzero RetailerCustomerID marks the customer as a retailer.
                                customer.setRetailer(cursor.getInt(cursor.getColumnIndex("RetailerCustomerID")) != 0);
                            } catch (Exception ex) {
                                // these columns are optional
                            }
                        }
                        allCustomers.add(customer);
                        totalCount++;
                        // Only the route's own list counts serviced customers here, by service
                        // status 1 or 5; a customer with status 4, for example, is added but not
                        // counted.
                        if (!isExisting && (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5)) {
                            this.servicedCount++;
                        }
                        include = false;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Reads every sales target row for the customer into a list and sets the customer's target
     * status: 0 when any row is below its threshold with a nonzero target, 1 otherwise, and 2
     * whenever there are no rows or the target display flag is not 1. An exception is printed and
     * the rows read so far are returned, with the status left unchanged if it came before the
     * status was set; the cursor is closed in every case.
     */
    public ArrayList<SalesTarget> loadSalesTargets(CustomerDetails customer) {
        ArrayList<SalesTarget> targets = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.frequencyLookup.getSalesTargetCursor(customer.getCustomerId());
            // Same language rule as for customer names: English or no language reads Description
            // as the name and DescriptionA as the description.
            String nameKey = "DescriptionA";
            String altNameKey = "Description";
            if (AppConfig.languageCode == null || AppConfig.languageCode.length() == 0
                    || AppConfig.languageCode.equalsIgnoreCase(this.getString(R.string.LblText_English))) {
                altNameKey = "DescriptionA";
                nameKey = "Description";
            }
            boolean belowThreshold = false;
            boolean targetDisplayEnabled = false;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SalesTarget target = new SalesTarget();
                    target.setName(cursor.getString(cursor.getColumnIndex(nameKey)));
                    target.setDescription(cursor.getString(cursor.getColumnIndex(altNameKey)));
                    target.setTargetAchieved(cursor.getInt(cursor.getColumnIndex("TargetAchieved")));
                    target.setPercentageAchieved(cursor.getInt(cursor.getColumnIndex("PercentageAchieved")));
                    target.setPercentageAchievedMonth(cursor.getInt(cursor.getColumnIndex("PercentageAchievedMonth")));
                    target.setDisplayIndicator(cursor.getInt(cursor.getColumnIndex("DisplayIndicator")));
                    target.setThreshold(cursor.getInt(cursor.getColumnIndex("Threshold1")));
                    target.setTarget(cursor.getInt(cursor.getColumnIndex("Target")));
                    target.setTillDateTargetDisplay(cursor.getInt(cursor.getColumnIndex("TillDateTarget")));
                    target.setTillDateTarget(cursor.getInt(cursor.getColumnIndex("TillDateTarget")));
                    target.setMonthTarget(cursor.getInt(cursor.getColumnIndex("MonthTarget")));
                    target.setThresholdMonthTarget(cursor.getInt(cursor.getColumnIndex("ThresholdMonthTarget")));
                    target.setBalance(cursor.getInt(cursor.getColumnIndex("Balance")));
                    target.setThresholdBalance(cursor.getInt(cursor.getColumnIndex("ThresholdBalance")));
                    // For example 70 percent achieved against a threshold of 80 with a target of
                    // 500 marks the customer below threshold; the same row with a target of 0 is
                    // ignored.
                    if (target.getPercentageAchieved() < target.getThreshold() && target.getTarget() != 0) {
                        belowThreshold = true;
                    }
                    // The flag does not depend on the row, so this ends true exactly when there is
                    // at least one row and the flag is 1.
                    if (AppSettings.getTargetDisplayFlag() == 1) {
                        targetDisplayEnabled = true;
                    }
                    targets.add(target);
                } while (cursor.moveToNext());
            }
            if (belowThreshold) {
                customer.setTargetStatus(0);
            } else {
                customer.setTargetStatus(1);
            }
            // Checked last so it overrides the 0 or 1 set just above.
            if (!targetDisplayEnabled) {
                customer.setTargetStatus(2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return targets;
    }

    /**
     * Fills the primary spinner and primaryCategories in the same order, starting with the all
     * entry. Filter mode 0 lists every category at the primary level; mode 1 reads all hierarchy
     * rows, keeps those under the route's allowed codes in hierarchyCategories, and lists only the
     * primary-level ones. It then shows the current entry's description in tvPrimary and installs
     * the selection listener.
     */
    public void loadPrimarySpinner() {
        try {
            // Used only in filter mode 1, to keep the hierarchy rows that lie on one of the
            // route's allowed codes.
            ArrayList<String> allowedCodes = CategoryQueries.getRouteHierarchyCodes(this);
            this.primaryCategories = new ArrayList<>();
            this.hierarchyCategories = new ArrayList<>();
            Cursor cursor = AppSettings.getFilterMode() == 0 ? CategoryQueries.getCategoryCursor(this, AppSettings.getPrimaryLevel()) : CategoryQueries.getAllCategoriesCursor(this);
            ArrayAdapter<String> adapterSpinnerLevels = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapterSpinnerLevels.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The number "ALL" is what the filters read as no primary choice, so picking this
            // entry removes the primary filter.
            DbCategoryBase allItem = new DbCategoryBase();
            allItem.setCategoryId(0);
            allItem.setCategoryNumber("ALL");
            allItem.setCategoryDescription(this.getString(R.string.Msg_All));
            adapterSpinnerLevels.add(this.getString(R.string.Msg_All));
            this.primaryCategories.add(allItem);
            // English or no language reads Hierarchy_Name and falls back to Hierarchy_NameA when
            // it is empty; any other language does the reverse.
            String localeKey = "Hierarchy_NameA";
            String localeKeyAlt = "Hierarchy_Name";
            if (AppConfig.languageCode == null || AppConfig.languageCode.length() == 0 || AppConfig.languageCode.equalsIgnoreCase(this.getString(R.string.LblText_English))) {
                localeKeyAlt = "Hierarchy_NameA";
                localeKey = "Hierarchy_Name";
            }
            if (cursor != null) {
                readRows:
                {
                    if (!cursor.moveToFirst()) break readRows;
                    do {
                        readRow: {
                            DbCategoryBase category = new DbCategoryBase();
                            // In mode 0 every row goes into the spinner, and hierarchyCategories
                            // stays empty.
                            if (AppSettings.getFilterMode() == 0) {
                                category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                                adapterSpinnerLevels.add(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                                this.primaryCategories.add(category);
                                break readRow;
                            }

                            int level = cursor.getInt(cursor.getColumnIndex("Hierarchy_Level"));
                            category.setTypeId(level);
                            String hierarchyCode = cursor.getString(cursor.getColumnIndex("Parent_Hierarchy"));
                            category.setCategoryNumber(hierarchyCode);
                            category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(localeKey)));

                            if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(localeKeyAlt)));
                            }

                            boolean include = false;

                            // A row is kept when its code is a prefix of an allowed code: with the
                            // allowed code "010203", rows "01" and "0102" are kept and "0105" is
                            // dropped. An empty allowed list keeps nothing in mode 1.
                            for(int i = 0; i < allowedCodes.size(); ++i) {
                                if (allowedCodes.get(i).startsWith(hierarchyCode)) {
                                    include = true;
                                    break;
                                }
                            }

                            if (!include) break readRow;

                            // Only rows at the primary level appear in the spinner, but every kept
                            // row, at any level, goes into hierarchyCategories for the secondary
                            // lists.
                            if (level == AppSettings.getPrimaryLevel()) {
                                adapterSpinnerLevels.add(category.getCategoryDescription());
                                this.primaryCategories.add(category);
                            }

                            this.hierarchyCategories.add(category);
                        }
                    } while(cursor.moveToNext());
                }

                cursor.close();
            }

            this.spinnerPrimary.setAdapter(adapterSpinnerLevels);
            // The spinner's current position indexes primaryCategories because both were filled in
            // the same order.
            if (this.primaryCategories.get(this.spinnerPrimary.getSelectedItemPosition()) != null) {
                this.tvPrimary.setText(this.primaryCategories.get(this.spinnerPrimary.getSelectedItemPosition()).getCategoryDescription());
            }

            this.spinnerPrimary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps to primaryCategories through the shared order; the all
                    // entry yields "ALL".
                    selectedCategory1 = primaryCategories.get(spinnerPrimary.getSelectedItemPosition()).getCategoryNumber();

                    // In mode 1 the secondary entries depend on the primary code, so they are
                    // rebuilt on every selection, the first one included, before any filtering.
                    if (AppSettings.getFilterMode() == 1) {
                        refreshSecondarySpinner();
                    }

                    // The first callback only records the choice; later ones rerun whichever
                    // filter filterActive selects, over the existing-customer list or
                    // allCustomers.
                    if (primarySpinnerReady) {
                        if (existingMode) {
                            if (!filterActive) {
                                filterCustomers(CustomerSelectionExisting.existingCustomers);
                            } else {
                                filterCustomersByText(CustomerSelectionExisting.existingCustomers);
                            }
                        } else if (!filterActive) {
                            filterCustomers(allCustomers);
                        } else {
                            filterCustomersByText(allCustomers);
                        }
                    }

                    primarySpinnerReady = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner1", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Builds secondaryAdapter and secondaryCategories in the same order, starting with the all
     * entry. Mode 0 lists every category at the secondary level; mode 1 picks the secondary-level
     * entries of hierarchyCategories whose code starts with selectedCategory1, so
     * loadPrimarySpinner must run first. While selectedCategory1 is still "ALL", codes such as
     * "0102" don't start with it and only the all entry is listed until the primary listener calls
     * refreshSecondarySpinner.
     */
    public void loadSecondarySpinner() {
        try {
            this.secondaryCategories = new ArrayList<>();
            Cursor cursor = null;
            if (AppSettings.getFilterMode() == 0) {
                cursor = CategoryQueries.getCategoryCursor(this, AppSettings.getSecondaryLevel());
            }

            this.secondaryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            this.secondaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            DbCategoryBase allItem = new DbCategoryBase();
            allItem.setCategoryId(0);
            allItem.setCategoryNumber("ALL");
            allItem.setCategoryDescription(this.getString(R.string.Msg_All));
            this.secondaryAdapter.add(this.getString(R.string.Msg_All));
            this.secondaryCategories.add(allItem);
            if (AppSettings.getFilterMode() == 0) {
                String nameKey = "Hierarchy_NameA";
                String altNameKey = "Hierarchy_Name";
                if (AppConfig.languageCode == null || AppConfig.languageCode.length() == 0 || AppConfig.languageCode.equalsIgnoreCase(this.getString(R.string.LblText_English))) {
                    altNameKey = "Hierarchy_NameA";
                    nameKey = "Hierarchy_Name";
                }

                if (cursor != null) {
                    readRows:
                    {
                        if (!cursor.moveToFirst()) break readRows;
                        do {
                            DbCategoryBase category = new DbCategoryBase();
                            if (AppSettings.getFilterMode() == 0) {
                                category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                                this.secondaryAdapter.add(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                            } else {
                                category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(nameKey)));
                                if (category.getCategoryDescription() == null || category.getCategoryDescription().length() == 0) {
                                    category.setCategoryDescription(cursor.getString(cursor.getColumnIndex(altNameKey)));
                                }

                                this.secondaryAdapter.add(category.getCategoryDescription());
                            }

                            this.secondaryCategories.add(category);
                        } while(cursor.moveToNext());
                    }

                    cursor.close();
                }
            } else {
                // With selectedCategory1 "01" and a secondary level of 2, for example, a level-2
                // entry with code "0103" is listed and one with code "0203" is not.
                for(int hi = 0; hi < this.hierarchyCategories.size(); ++hi) {
                    DbCategoryBase category = this.hierarchyCategories.get(hi);
                    if (category.getTypeId() == AppSettings.getSecondaryLevel() && category.getCategoryNumber().startsWith(this.selectedCategory1)) {
                        this.secondaryAdapter.add(category.getCategoryDescription());
                        this.secondaryCategories.add(category);
                    }
                }
            }

            this.spinnerSecondary.setAdapter(this.secondaryAdapter);
            // As for the primary spinner, the position indexes secondaryCategories through the
            // shared order.
            if (this.secondaryCategories.get(this.spinnerSecondary.getSelectedItemPosition()) != null) {
                this.tvSecondary.setText(this.secondaryCategories.get(this.spinnerSecondary.getSelectedItemPosition()).getCategoryDescription());
            }

            this.spinnerSecondary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedCategory2 = secondaryCategories.get(spinnerSecondary.getSelectedItemPosition()).getCategoryNumber();
                    // The first callback only records the choice; later ones rerun the filters.
                    if (secondarySpinnerReady) {
                        if (existingMode) {
                            if (!filterActive) {
                                filterCustomers(CustomerSelectionExisting.existingCustomers);
                            } else {
                                filterCustomersByText(CustomerSelectionExisting.existingCustomers);
                            }
                        } else if (!filterActive) {
                            filterCustomers(allCustomers);
                        } else {
                            filterCustomersByText(allCustomers);
                        }
                    }

                    secondarySpinnerReady = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner2", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Builds serviceFilters, the id list, and a separate label adapter for the service spinner;
     * the two are not in the same order, so the listener maps a label to its id by text. Route
     * type 8 adds entries with ids 10, 11 and 5, other route types add ids 1, 7, 3, 6, 2, 4, 5 and
     * 9, and route type 6 also adds 12 and 13, all after the all entry with id 0.
     */
    public void loadServiceSpinner() {
        try {
            ArrayAdapter<String> adapterService = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            DbCategoryBase itemAll = new DbCategoryBase();
            itemAll.setCategoryNumber("ALL");
            itemAll.setCategoryId(0);
            itemAll.setCategoryDescription(this.getString(R.string.Msg_All));
            // Id 0 maps to no status filter in mapStatusFilter, so the all entry turns the service
            // filter off.
            this.serviceFilters.add(itemAll);

            DbCategoryBase itemUnserviced;
            if (RouteSession.getRouteType() == 8) {
                itemUnserviced = new DbCategoryBase();
                itemUnserviced.setCategoryNumber("10");
                itemUnserviced.setCategoryId(10);
                itemUnserviced.setCategoryDescription(this.getString(R.string.Msg_NonGeocodeOutlets));
                this.serviceFilters.add(itemUnserviced);
                itemUnserviced = new DbCategoryBase();
                itemUnserviced.setCategoryNumber("11");
                itemUnserviced.setCategoryId(11);
                itemUnserviced.setCategoryDescription(this.getString(R.string.Msg_GeocodeOutlets));
                this.serviceFilters.add(itemUnserviced);
                itemUnserviced = new DbCategoryBase();
                itemUnserviced.setCategoryNumber("5");
                itemUnserviced.setCategoryId(5);
                itemUnserviced.setCategoryDescription(this.getString(R.string.Msg_New_Customer));
                this.serviceFilters.add(itemUnserviced);
            } else {
                DbCategoryBase itemVisited;
                itemVisited = new DbCategoryBase();
                itemVisited.setCategoryNumber("1");
                itemVisited.setCategoryId(1);
                itemVisited.setCategoryDescription(this.getString(R.string.Msg_SalesVisited));
                this.serviceFilters.add(itemVisited);
                itemVisited = new DbCategoryBase();
                itemVisited.setCategoryNumber("7");
                itemVisited.setCategoryId(7);
                itemVisited.setCategoryDescription(this.getString(R.string.Msg_SalesNotVisited));
                this.serviceFilters.add(itemVisited);
                itemVisited = new DbCategoryBase();
                itemVisited.setCategoryNumber("3");
                itemVisited.setCategoryId(3);
                itemVisited.setCategoryDescription(this.getString(R.string.Msg_No_SaleVisited));
                this.serviceFilters.add(itemVisited);
                itemVisited = new DbCategoryBase();
                itemVisited.setCategoryNumber("6");
                itemVisited.setCategoryId(6);
                itemVisited.setCategoryDescription(this.getString(R.string.Msg_No_SaleNotVisited));
                this.serviceFilters.add(itemVisited);
                itemVisited = new DbCategoryBase();
                itemVisited.setCategoryNumber("2");
                itemVisited.setCategoryId(2);
                itemVisited.setCategoryDescription(this.getString(R.string.Msg_Unserviced));
                this.serviceFilters.add(itemVisited);
                itemVisited = new DbCategoryBase();
                itemVisited.setCategoryNumber("4");
                itemVisited.setCategoryId(4);
                itemVisited.setCategoryDescription(this.getString(R.string.Msg_OS_Invoices));
                this.serviceFilters.add(itemVisited);
                itemVisited = new DbCategoryBase();
                itemVisited.setCategoryNumber("5");
                itemVisited.setCategoryId(5);
                itemVisited.setCategoryDescription(this.getString(R.string.Msg_New_Customer));
                this.serviceFilters.add(itemVisited);
                itemVisited = new DbCategoryBase();
                itemVisited.setCategoryNumber("9");
                itemVisited.setCategoryId(9);
                itemVisited.setCategoryDescription(this.getString(R.string.Msg_NeverBuyOutlets));
                this.serviceFilters.add(itemVisited);
            }

            if (RouteSession.getRouteType() == 6) {
                itemUnserviced = new DbCategoryBase();
                itemUnserviced.setCategoryNumber("12");
                itemUnserviced.setCategoryId(12);
                itemUnserviced.setCategoryDescription(this.getString(R.string.Fltr_Delivered));
                this.serviceFilters.add(itemUnserviced);
                itemUnserviced = new DbCategoryBase();
                itemUnserviced.setCategoryNumber("13");
                itemUnserviced.setCategoryId(13);
                itemUnserviced.setCategoryDescription(this.getString(R.string.Fltr_Undelivered));
                this.serviceFilters.add(itemUnserviced);
            }

            // Labels: the all text, then the two geocode labels for route type 8 or seven labels
            // otherwise, then the new, delivered and undelivered labels on every route type. On
            // route type 1, for example, position 7 shows Msg_NeverBuyOutlets while serviceFilters
            // index 7 holds the new-customer entry with id 5.
            adapterService.add(this.getString(R.string.Msg_All));
            if (RouteSession.getRouteType() == 8) {
                adapterService.add(this.getString(R.string.Msg_NonGeocodeOutlets));
                adapterService.add(this.getString(R.string.Msg_GeocodeOutlets));
            } else {
                adapterService.add(this.getString(R.string.Msg_SalesVisited));
                adapterService.add(this.getString(R.string.Msg_SalesNotVisited));
                adapterService.add(this.getString(R.string.Msg_No_SaleVisited));
                adapterService.add(this.getString(R.string.Msg_No_SaleNotVisited));
                adapterService.add(this.getString(R.string.Msg_Unserviced));
                adapterService.add(this.getString(R.string.Msg_OS_Invoices));
                adapterService.add(this.getString(R.string.Msg_NeverBuyOutlets));
            }

            adapterService.add(this.getString(R.string.Msg_New_Customer));
            adapterService.add(this.getString(R.string.Fltr_Delivered));
            adapterService.add(this.getString(R.string.Fltr_Undelivered));
            adapterService.notifyDataSetChanged();
            this.spinnerService.setAdapter(adapterService);
            // Shows the description of the serviceFilters entry at the spinner's current position.
            if (this.serviceFilters.get(this.spinnerService.getSelectedItemPosition()) != null) {
                this.tvService.setText(this.serviceFilters.get(this.spinnerService.getSelectedItemPosition()).getCategoryDescription());
            }

            this.spinnerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The shown label is looked up in serviceFilters and that entry's category id
                    // goes to mapStatusFilter. Delivered and Undelivered, shown on every route but
                    // entered there only on route type 6, take their ids 12 and 13.
                    String label = String.valueOf(parent.getItemAtPosition(position));
                    int filterId = label.equals(getString(R.string.Fltr_Delivered)) ? 12 : label.equals(getString(R.string.Fltr_Undelivered)) ? 13 : position;
                    // The label search overrides the fallback: on route type 1, choosing
                    // Msg_NeverBuyOutlets at position 7 finds the entry with id 9, while Delivered
                    // at position 9 matches no entry and keeps id 12, giving {"Delivered", "1"}.
                    for (DbCategoryBase category : serviceFilters) {
                        if (label.equals(category.getCategoryDescription())) {
                            filterId = category.getCategoryId();
                            break;
                        }
                    }
                    serviceStatusFilter = mapStatusFilter(filterId);
                    if (spinnerService.getSelectedItem() != null) {
                        tvService.setText(spinnerService.getSelectedItem().toString());
                    }

                    // The first callback only records the choice; later ones rerun the filters.
                    if (serviceSpinnerReady) {
                        if (existingMode) {
                            if (!filterActive) {
                                filterCustomers(CustomerSelectionExisting.existingCustomers);
                            } else {
                                filterCustomersByText(CustomerSelectionExisting.existingCustomers);
                            }
                        } else if (!filterActive) {
                            filterCustomers(allCustomers);
                        } else {
                            filterCustomersByText(allCustomers);
                        }
                    }

                    serviceSpinnerReady = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner3", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Rebuilds categoryThreeList from the customer category cursor, with an all entry first whose
     * label joins the customer label and the all text; each row's integer CategoryNumber becomes
     * both the entry number, as text, and its id.
     */
    public void loadCategoryThree() {
        try {
            this.categoryThreeList.clear();
            Cursor cursor = CustomerInfo.getCustomerCategoryCursor(this, 3, -1);
            DbCategoryBase itemAllCategoryFilters = new DbCategoryBase();
            itemAllCategoryFilters.setCategoryNumber("ALL");
            itemAllCategoryFilters.setCategoryId(0);
            itemAllCategoryFilters.setCategoryDescription(AppSettings.getCustomerLabel() + "(" + this.getString(R.string.Msg_All) + ")");
            this.categoryThreeList.add(itemAllCategoryFilters);
            if (cursor != null) {
                readRows:
                {
                    if (!cursor.moveToFirst()) break readRows;
                    do {
                        DbCategoryBase category = new DbCategoryBase();
                        category.setCategoryNumber(String.valueOf(cursor.getInt(cursor.getColumnIndex("CategoryNumber"))));
                        category.setCategoryId(cursor.getInt(cursor.getColumnIndex("CategoryNumber")));
                        category.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                        this.categoryThreeList.add(category);
                    } while(cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner4", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Fixed status choices: all, active 1, inactive 0 and closed 2. The all entry and the inactive
     * entry both have id 0 and differ only by number, "ALL" against "0"; filterCustomerStatus
     * compares that number with the customer status.
     */
    public void loadStatusSpinner() {
        try {
            this.statusList.clear();
            DbCategoryBase itemAllCategoryFilters = new DbCategoryBase();
            itemAllCategoryFilters.setCategoryNumber("ALL");
            itemAllCategoryFilters.setCategoryId(0);
            itemAllCategoryFilters.setCategoryDescription(this.getString(R.string.AdvList_Status) + "(" + this.getString(R.string.Msg_All) + ")");
            this.statusList.add(itemAllCategoryFilters);
            DbCategoryBase statusActive = new DbCategoryBase();
            statusActive.setCategoryNumber(String.valueOf(1));
            statusActive.setCategoryId(1);
            statusActive.setCategoryDescription(this.getString(R.string.Msg_Active));
            this.statusList.add(statusActive);
            statusActive = new DbCategoryBase();
            statusActive.setCategoryNumber(String.valueOf(0));
            statusActive.setCategoryId(0);
            statusActive.setCategoryDescription(this.getString(R.string.Msg_Inactive));
            this.statusList.add(statusActive);
            statusActive = new DbCategoryBase();
            statusActive.setCategoryNumber(String.valueOf(2));
            statusActive.setCategoryId(2);
            statusActive.setCategoryDescription(this.getString(R.string.Msg_Closed));
            this.statusList.add(statusActive);
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner5", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Clears secondaryAdapter and secondaryCategories in place and refills them from
     * hierarchyCategories: with selectedCategory1 "ALL" every secondary-level entry is listed,
     * otherwise only those whose code starts with it. loadSecondarySpinner must have run, since
     * secondaryAdapter is reused; otherwise the call fails and the exception is logged.
     */
    public void refreshSecondarySpinner() {
        try {
            this.secondaryCategories.clear();
            this.secondaryAdapter.clear();
            DbCategoryBase allItem = new DbCategoryBase();
            allItem.setCategoryId(0);
            allItem.setCategoryNumber("ALL");
            // The all entry's description becomes the secondary level's name followed by "(All)"
            // when that name is nonempty, else the plain all text; the adapter itself shows the
            // literal "ALL".
            String title = CategoryQueries.getCategoryName(this, "CUSTOMER", AppSettings.getSecondaryLevel());
            if (title != null && title.length() > 0) {
                title = title + " (" + this.getString(R.string.Msg_All) + ")";
            } else {
                title = this.getString(R.string.Msg_All);
            }

            allItem.setCategoryDescription(title);
            this.secondaryAdapter.add("ALL");
            this.secondaryCategories.add(allItem);
            // A null parent turns off the prefix test in the loop below.
            String parentCode = this.selectedCategory1;
            if (this.selectedCategory1.equals("ALL")) {
                parentCode = null;
            }

            for(int i = 0; i < this.hierarchyCategories.size(); ++i) {
                DbCategoryBase category = this.hierarchyCategories.get(i);
                if (parentCode == null) {
                    if (category.getTypeId() != AppSettings.getSecondaryLevel()) {
                        continue;
                    }

                    this.secondaryAdapter.add(category.getCategoryDescription());
                    this.secondaryCategories.add(category);
                } else {
                    if (category.getTypeId() != AppSettings.getSecondaryLevel() || !category.getCategoryNumber().startsWith(parentCode)) {
                        continue;
                    }

                    this.secondaryAdapter.add(category.getCategoryDescription());
                    this.secondaryCategories.add(category);
                }
            }

            this.spinnerSecondary.setAdapter(this.secondaryAdapter);
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinnerForHierarchy", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Reads the product sector rows into ListItem objects first and closes the cursor, then builds
     * productSectorsA with an all entry followed by one entry per row whose number is its id as
     * text; filterProductSectorA compares that number with the customer's three product sector
     * codes.
     */
    public void loadProductSectorsA() {
        try {
            this.productSectorsA.clear();
            ArrayList<ListItem> arrList = new ArrayList<>();
            Cursor c = CustomerInfo.getProductSectorCursor(this);
            if (c != null) {
                ListItem item;
                readRows:
                {
                    if (!c.moveToFirst()) break readRows;
                    do {
                        item = new ListItem();
                        item.setListId(c.getInt(c.getColumnIndex("ListIDCode")));
                        item.setDescription(c.getString(c.getColumnIndex("Description")));
                        arrList.add(item);
                    } while(c.moveToNext());
                }

                c.close();
            }

            DbCategoryBase itemAll = new DbCategoryBase();
            itemAll.setCategoryNumber("ALL");
            itemAll.setCategoryId(0);
            itemAll.setCategoryDescription(this.getString(R.string.Msg_Product_Sector) + "(" + this.getString(R.string.Msg_All) + ")");
            this.productSectorsA.add(itemAll);
            Iterator<ListItem> iter = arrList.iterator();

            while(iter.hasNext()) {
                ListItem item = iter.next();
                DbCategoryBase category = new DbCategoryBase();
                category.setCategoryNumber(String.valueOf(item.getListId()));
                category.setCategoryId(item.getListId());
                category.setCategoryDescription(item.getDescription());
                this.productSectorsA.add(category);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner6", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Built the same way from the competitor cursor; filterProductSectorB compares each number
     * with the customer's five competitor ids.
     */
    public void loadProductSectorsB() {
        try {
            this.productSectorsB.clear();
            ArrayList<ListItem> arrList = new ArrayList<>();
            Cursor c = CustomerInfo.getCompetitorCursor(this);
            if (c != null) {
                ListItem item;
                readRows:
                {
                    if (!c.moveToFirst()) break readRows;
                    do {
                        item = new ListItem();
                        item.setListId(c.getInt(c.getColumnIndex("ListIDCode")));
                        item.setDescription(c.getString(c.getColumnIndex("Description")));
                        arrList.add(item);
                    } while(c.moveToNext());
                }

                c.close();
            }

            DbCategoryBase itemAll = new DbCategoryBase();
            itemAll.setCategoryNumber("ALL");
            itemAll.setCategoryId(0);
            itemAll.setCategoryDescription(this.getString(R.string.Msg_Competeter_Survey) + "(" + this.getString(R.string.Msg_All) + ")");
            this.productSectorsB.add(itemAll);
            Iterator<ListItem> iter = arrList.iterator();

            while(iter.hasNext()) {
                ListItem item = iter.next();
                DbCategoryBase category = new DbCategoryBase();
                category.setCategoryNumber(String.valueOf(item.getListId()));
                category.setCategoryId(item.getListId());
                category.setCategoryDescription(item.getDescription());
                this.productSectorsB.add(category);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner6", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * The order matters: the primary spinner fills hierarchyCategories, which the secondary
     * spinner reads in mode 1. Each loader catches its own exceptions, so one failure does not
     * stop the next.
     */
    public void loadSpinners() {
        try {
            this.loadPrimarySpinner();
            this.loadSecondarySpinner();
            this.loadServiceSpinner();
        } catch (Exception ex) {
            ErrorLogger.logError("loadAdvanceSpinner", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Copies each response of activeFilters into the selection fields by its type, then refilters
     * the full list. Types 0 and 1 set the multi-select lists, type 2 the service filter id, label
     * and status pair, and types 3 to 6 a value and label each; any other type is ignored. When
     * several responses share a type the last one wins, and a type with no response keeps its
     * earlier value.
     */
    public void applySelectedFilters() {
        Iterator<FilterResponse> iter = this.activeFilters.iterator();

        // The outer loop runs its body once: after the inner loop the list is filtered and the
        // method returns.
        while(true) {
            while(iter.hasNext()) {
                FilterResponse response = iter.next();
                switch (response.getType()) {
                    case 0 : {
                        // A response with a null list sets the field to null, which the filters
                        // treat the same as an empty selection.
                        this.multiSelected1 = response.getMultiFilters();
                        break;
                    }
                    case 1 : {
                        this.multiSelected2 = response.getMultiFilters();
                        break;
                    }
                    case 2 : {
                        // If no service entry has this id, categoryLabel keeps its previous text.
                        this.selectedCategoryId = AppUtils.parseFilterId(response.getValue());

                        for (DbCategoryBase category : this.serviceFilters) {
                            if (category.getCategoryId() == this.selectedCategoryId) {
                                this.categoryLabel = category.getCategoryDescription();
                                break;
                            }
                        }

                        // As in the service spinner listener, the filter id itself goes to
                        // mapStatusFilter.
                        this.serviceStatusFilter = this.mapStatusFilter(this.selectedCategoryId);
                        break;
                    }
                    case 3 : {
                        this.selectedCategory3 = response.getValue();
                        this.categoryLabel3 = response.getLabel();
                        break;
                    }
                    case 4 : {
                        this.selectedStatus = response.getValue();
                        this.categoryLabel4 = response.getLabel();
                        break;
                    }
                    case 5 : {
                        this.selectedSectorA = response.getValue();
                        this.categoryLabel5 = response.getLabel();
                        break;
                    }
                    case 6 : {
                        this.selectedSectorB = response.getValue();
                        this.categoryLabel6 = response.getLabel();
                    }
                }
            }

            // In existing mode the full list comes from CustomerSelectionExistingV2 here, while
            // the spinner listeners use CustomerSelectionExisting.
            if (this.existingMode) {
                this.filterCustomers(CustomerSelectionExistingV2.existingCustomers);
            } else {
                this.filterCustomers(allCustomers);
            }

            return;
        }
    }

    /**
     * Maps a service filter id to the {field key, value} pair that filterStatusData reads. Ids 1,
     * 2, 3, 6 and 7 test ServiceStatus for 1, 0, 4, 2 and 5; ids 4, 5, 9, 10, 11, 12 and 13 select
     * the other tests, whose value filterStatusData does not read. Any other id, 0 and 8 included,
     * leaves both slots null, meaning no status filter.
     */
    public String[] mapStatusFilter(int filterId) {
        String[] status = new String[2];
        switch (filterId) {
            case 1:
                status[0] = "ServiceStatus";
                status[1] = String.valueOf(1);
                break;
            case 2:
                status[0] = "ServiceStatus";
                status[1] = String.valueOf(0);
                break;
            case 3:
                status[0] = "ServiceStatus";
                status[1] = String.valueOf(4);
                break;
            case 4:
                status[0] = "TotalOSBills";
                status[1] = "0";
                break;
            case 5:
                status[0] = "SequenceNumber";
                status[1] = "-2";
                break;
            case 6:
                status[0] = "ServiceStatus";
                status[1] = String.valueOf(2);
                break;
            case 7:
                status[0] = "ServiceStatus";
                status[1] = String.valueOf(5);
                break;
            case 9:
                status[0] = "NeverBuyOutlets";
                status[1] = String.valueOf(8);
                break;
            case 10:
                status[0] = "NonGeoCodedOutlets";
                status[1] = String.valueOf(9);
                break;
            case 11:
                status[0] = "GeoCodedOutlets";
                status[1] = String.valueOf(10);
                break;
            case 12:
                status[0] = "Delivered";
                status[1] = "1";
                break;
            case 13:
                status[0] = "Undelivered";
                status[1] = "2";
        }

        return status;
    }

    /**
     * Returns the customer when it passes serviceStatusFilter and null when it does not; with no
     * filter everyone passes, and an exception is logged and drops the customer. A ServiceStatus
     * value other than 0, 1, 2, 4 or 5, or an unknown key, drops every customer.
     */
    public CustomerDetails filterStatusData(CustomerDetails customer) {
        try {
            if (this.serviceStatusFilter == null || this.serviceStatusFilter[0] == null) {
                return customer;
            } else {
                switch(this.serviceStatusFilter[0]) {
                    case "ServiceStatus":
                        // The value text is compared with each status the map produces; with
                        // {"ServiceStatus", "4"} only customers of service status 4 pass.
                        if (this.serviceStatusFilter[1].equals(String.valueOf(1))) {
                            if (customer.getServiceStatus() == 1) {
                                return customer;
                            }
                        } else if (this.serviceStatusFilter[1].equals(String.valueOf(0))) {
                            if (customer.getServiceStatus() == 0) {
                                return customer;
                            }
                        } else if (this.serviceStatusFilter[1].equals(String.valueOf(2))) {
                            if (customer.getServiceStatus() == 2) {
                                return customer;
                            }
                        } else if (this.serviceStatusFilter[1].equals(String.valueOf(4))) {
                            if (customer.getServiceStatus() == 4) {
                                return customer;
                            }
                        } else if (this.serviceStatusFilter[1].equals(String.valueOf(5)) && customer.getServiceStatus() == 5) {
                            return customer;
                        }
                        break;
                    case "TotalOSBills":
                        // Kept when the outstanding total is above zero.
                        if (customer.getOutstandingTotal() > 0.0D) {
                            return customer;
                        }
                        break;
                    case "SequenceNumber":
                        if (customer.getSequenceNumber() == -2) {
                            return customer;
                        }
                        break;
                    case "NeverBuyOutlets":
                        // Kept when the parsed distance text, in absolute value, is greater than
                        // AppSettings.getMaxDistance(); a distance equal to it is dropped.
                        if (Math.abs(AppUtils.parseCoordinate(customer.getDistanceText())) > AppSettings.getMaxDistance()) {
                            return customer;
                        }
                        break;
                    case "NonGeoCodedOutlets":
                        // Both coordinates must be "0.0" here and both must differ from it for the
                        // geocoded test, so a customer with X "0.0" and Y "31.5" passes neither.
                        if (customer.getGeoCodeY().equals("0.0") && customer.getGeoCodeX().equals("0.0")) {
                            return customer;
                        }
                        break;
                    case "GeoCodedOutlets":
                        if (!customer.getGeoCodeY().equals("0.0") && !customer.getGeoCodeX().equals("0.0")) {
                            return customer;
                        }
                        break;
                    case "Delivered":
                        // Delivered and Undelivered split on the delivered count: above 0 or
                        // exactly 0.
                        if (customer.getDeliveredCount() > 0) {
                            return customer;
                        }
                        break;
                    case "Undelivered":
                        if (customer.getDeliveredCount() == 0) {
                            return customer;
                        }
                        break;
                    default:
                        break;
                }

                return null;
            }
        } catch (Exception ex) {
            ErrorLogger.logError("filterStatusData", ex, this.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Builds filterList from customers through the first branch whose combination of search text,
     * multiSelected1, multiSelected2 and status filter is set, then applies the category three,
     * status and product sector filters, passes the result to onListFiltered and recomputes
     * totalCount and servicedCount from it. When none of the four is set, the whole input list
     * goes through the later filters instead. A null list does nothing, and the primary and
     * secondary labels are refreshed at the end.
     */
    public void filterCustomers(ArrayList<CustomerDetails> customers) {
        if (customers != null) {
            ArrayList<CustomerDetails> filterList = new ArrayList<>();
            // Reset before counting so the footer counts only the list about to be shown.
            this.servicedCount = 0;

            try {
                for(int i = 0; i < customers.size(); ++i) {
                    CustomerDetails customer = customers.get(i);
                    String salesmanCode = "";
                    String territoryCode = "";
                    String territoryId = "";
                    // Mode 0 compares salesman and territory codes with single quotes removed;
                    // mode 1 compares the hierarchy code. The unused codes stay "", which equals
                    // no nonempty value and starts with a value only when that value is "".
                    if (AppSettings.getFilterMode() == 0) {
                        salesmanCode = customer.getSalesmanCode() != null ? customer.getSalesmanCode().replace("'", "") : "";
                        territoryCode = customer.getTerritoryCode() != null ? customer.getTerritoryCode().replace("'", "") : "";
                    } else {
                        territoryId = customer.getHierarchyCode() != null ? customer.getHierarchyCode().replace("'", "") : "";
                    }

                    // The test doesn't depend on the customer, so with nothing set every iteration
                    // skips and the full list is handled after the loop.
                    if (this.searchText.equals("") && (this.multiSelected1 == null || this.multiSelected1.size() <= 0) && (this.multiSelected2 == null || this.multiSelected2.size() <= 0) && (this.serviceStatusFilter == null || this.serviceStatusFilter[0] == null)) {
                        continue;
                    }

                    // The branches below cover each combination of at least two of the four
                    // inputs, the largest first; the final else handles exactly one.
                    if (!this.searchText.equals("") && this.multiSelected1 != null && this.multiSelected1.size() > 0 && this.multiSelected2 != null && this.multiSelected2.size() > 0 && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        // a level-1 match is kept unless level-2 entries under it are selected and none of them match
                        boolean isClubByRoute = false;
                        String clubId = "";
                        for (MultiFilter multiFilter : this.multiSelected1) {
                            // The search text must match, and then either the salesman code
                            // equals the value or territoryId starts with the value. In filter
                            // mode 0 territoryId is "", so the prefix test is true only for an
                            // entry whose value is "".
                            if (this.matchesSearchText(customer) && (salesmanCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue()))) {
                                // Only the first matching level-1 entry becomes clubId.
                                clubId = multiFilter.getValue();
                                isClubByRoute = true;
                                break;
                            }
                        }

                        boolean include = isClubByRoute;
                        if (isClubByRoute) {
                            // For example in mode 1, with level-1 {"01"}, level-2 {"0105", "02"}
                            // and hierarchy code "0103": "0105" lies under "01" and clears
                            // include, and "0103" starts with neither level-2 value, so the
                            // customer is dropped. With level-2 {"02"} alone, include stays true
                            // and the customer is kept. A level-2 entry that matches ends the loop
                            // with include true.
                            for (MultiFilter multiFilter : this.multiSelected2) {
                                if (multiFilter.getValue().startsWith(clubId)) {
                                    include = false;
                                }

                                if (territoryCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                    include = true;
                                    break;
                                }
                            }
                        }

                        // Customers kept by the level rule must also pass the status filter.
                        if (include) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!this.searchText.equals("") && this.multiSelected1 != null && this.multiSelected1.size() > 0 && this.multiSelected2 != null && this.multiSelected2.size() > 0) {
                        boolean isClubByRoute = false;
                        String clubId = "";
                        for (MultiFilter multiFilter : this.multiSelected1) {
                            if (this.matchesSearchText(customer) && (salesmanCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue()))) {
                                clubId = multiFilter.getValue();
                                isClubByRoute = true;
                                break;
                            }
                        }

                        boolean include = isClubByRoute;
                        if (isClubByRoute) {
                            for (MultiFilter multiFilter : this.multiSelected2) {
                                if (multiFilter.getValue().startsWith(clubId)) {
                                    include = false;
                                }

                                if (territoryCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                    include = true;
                                    break;
                                }
                            }
                        }

                        if (include) {
                            filterList.add(customer);
                        }
                    } else if (!this.searchText.equals("") && this.multiSelected1 != null && this.multiSelected1.size() > 0 && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        for (MultiFilter multiFilter : this.multiSelected1) {
                            if (this.matchesSearchText(customer) && (salesmanCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue()))) {
                                CustomerDetails filtered = this.filterStatusData(customer);
                                if (filtered != null) {
                                    filterList.add(filtered);
                                }
                            }
                        }
                    } else if (!this.searchText.equals("") && this.multiSelected2 != null && this.multiSelected2.size() > 0 && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        for (MultiFilter multiFilter : this.multiSelected2) {
                            // As at the level-1 checks, the search text must match as well.
                            if (this.matchesSearchText(customer) && (territoryCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue()))) {
                                CustomerDetails filtered = this.filterStatusData(customer);
                                if (filtered != null) {
                                    filterList.add(filtered);
                                }
                            }
                        }
                    } else if (this.multiSelected1 != null && this.multiSelected1.size() > 0 && this.multiSelected2 != null && this.multiSelected2.size() > 0 && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        boolean isClubByRoute = false;
                        String clubId = "";
                        for (MultiFilter multiFilter : this.multiSelected1) {
                            if (salesmanCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                clubId = multiFilter.getValue();
                                isClubByRoute = true;
                                break;
                            }
                        }

                        boolean include = isClubByRoute;
                        if (isClubByRoute) {
                            for (MultiFilter multiFilter : this.multiSelected2) {
                                if (multiFilter.getValue().startsWith(clubId)) {
                                    include = false;
                                }

                                if (territoryCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                    include = true;
                                    break;
                                }
                            }
                        }

                        if (include) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!this.searchText.equals("") && this.multiSelected1 != null && this.multiSelected1.size() > 0) {
                        for (MultiFilter multiFilter : this.multiSelected1) {
                            if (this.matchesSearchText(customer) && (salesmanCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue()))) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!this.searchText.equals("") && this.multiSelected2 != null && this.multiSelected2.size() > 0) {
                        for (MultiFilter multiFilter : this.multiSelected2) {
                            if (this.matchesSearchText(customer) && (territoryCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue()))) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!this.searchText.equals("") && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        if (this.matchesSearchText(customer)) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (this.multiSelected1 != null && this.multiSelected1.size() > 0 && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        for (MultiFilter multiFilter : this.multiSelected1) {
                            if (salesmanCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                CustomerDetails filtered = this.filterStatusData(customer);
                                if (filtered != null) {
                                    filterList.add(filtered);
                                }
                            }
                        }
                    } else if (this.multiSelected2 != null && this.multiSelected2.size() > 0 && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        for (MultiFilter multiFilter : this.multiSelected2) {
                            if (territoryCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                CustomerDetails filtered = this.filterStatusData(customer);
                                if (filtered != null) {
                                    filterList.add(filtered);
                                }
                            }
                        }
                    } else if (this.multiSelected1 != null && this.multiSelected1.size() > 0 && this.multiSelected2 != null && this.multiSelected2.size() > 0) {
                        boolean isClubByRoute = false;
                        String clubId = "";
                        for (MultiFilter multiFilter : this.multiSelected1) {
                            if (salesmanCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                clubId = multiFilter.getValue();
                                isClubByRoute = true;
                                break;
                            }
                        }

                        boolean include = isClubByRoute;
                        if (isClubByRoute) {
                            for (MultiFilter multiFilter : this.multiSelected2) {
                                if (multiFilter.getValue().startsWith(clubId)) {
                                    include = false;
                                }

                                if (territoryCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                    include = true;
                                    break;
                                }
                            }
                        }

                        if (include) {
                            filterList.add(customer);
                        }
                    } else {
                        if (!this.matchesSearchText(customer) || this.searchText.equals("")) {
                            if ((this.multiSelected1 == null || this.multiSelected1.size() <= 0) && (this.multiSelected2 == null || this.multiSelected2.size() <= 0) && (this.serviceStatusFilter == null || this.serviceStatusFilter[0] == null)) {
                                continue;
                            }
                        }

                        // Only the status filter is set.
                        if (this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        } else {
                            // Only level-1 is set: one add per matching entry, and
                            // filterStatusData returns the customer unchanged because no status
                            // filter is set.
                            if (this.multiSelected1 != null && this.multiSelected1.size() > 0) {
                                for (MultiFilter multiFilter : this.multiSelected1) {
                                    if (salesmanCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                        CustomerDetails filtered = this.filterStatusData(customer);
                                        if (filtered != null) {
                                            filterList.add(filtered);
                                        }
                                    }
                                }
                            }

                            if (this.multiSelected2 != null && this.multiSelected2.size() > 0) {
                                for (MultiFilter multiFilter : this.multiSelected2) {
                                    if (territoryCode.equals(multiFilter.getValue()) || territoryId.startsWith(multiFilter.getValue())) {
                                        CustomerDetails filtered = this.filterStatusData(customer);
                                        if (filtered != null) {
                                            filterList.add(filtered);
                                        }
                                    }
                                }
                            }

                            // Only the search text is set and it matched, so the customer is added
                            // as is.
                            if ((this.multiSelected1 == null || this.multiSelected1.size() == 0) && (this.multiSelected2 == null || this.multiSelected2.size() == 0)) {
                                filterList.add(customer);
                            }
                        }
                    }
                }

                // Same no-input test as inside the loop: the secondary filters then run on the
                // whole input, each returning a new list, so the caller's list is left as it was.
                // With only selectedStatus "1" set, for example, onListFiltered receives just the
                // customers of status 1.
                if (this.searchText.equals("") && (this.multiSelected1 == null || this.multiSelected1.size() <= 0) && (this.multiSelected2 == null || this.multiSelected2.size() <= 0) && (this.serviceStatusFilter == null || this.serviceStatusFilter[0] == null)) {
                    if (!this.selectedCategory3.equals("ALL")) {
                        customers = this.filterCustomerCategoryThree(customers);
                    }

                    if (!this.selectedStatus.equals("ALL")) {
                        customers = this.filterCustomerStatus(customers);
                    }

                    if (!this.selectedSectorA.equals("ALL")) {
                        customers = this.filterProductSectorA(customers);
                    }

                    if (!this.selectedSectorB.equals("ALL")) {
                        customers = this.filterProductSectorB(customers);
                    }

                    this.onListFiltered(customers);
                    // totalCount is static, so this count is seen by every instance.
                    totalCount = customers.size();

                    for(int j = 0; j < customers.size(); ++j) {
                        CustomerDetails customer = customers.get(j);
                        if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5) {
                            ++this.servicedCount;
                        }
                    }
                } else {
                    if (!this.selectedCategory3.equals("ALL")) {
                        filterList = this.filterCustomerCategoryThree(filterList);
                    }

                    if (!this.selectedStatus.equals("ALL")) {
                        filterList = this.filterCustomerStatus(filterList);
                    }

                    if (!this.selectedSectorA.equals("ALL")) {
                        filterList = this.filterProductSectorA(filterList);
                    }

                    if (!this.selectedSectorB.equals("ALL")) {
                        filterList = this.filterProductSectorB(filterList);
                    }

                    this.onListFiltered(filterList);
                    totalCount = filterList.size();

                    for(int j = 0; j < filterList.size(); ++j) {
                        CustomerDetails customer = filterList.get(j);
                        if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5) {
                            ++this.servicedCount;
                        }
                    }
                }

                this.updateFooter();
                // While the primary label still reads the plain all text, it becomes the level
                // name followed by "(All)", the name coming from AppSettings in mode 0 or from
                // CategoryQueries in mode 1; an empty name leaves the label as it is.
                if (this.tvPrimary.getText().toString().equals(this.getString(R.string.Msg_All))) {
                    String title;
                    if (AppSettings.getFilterMode() == 0) {
                        title = AppSettings.getLevelName(AppSettings.getPrimaryLevel());
                    } else {
                        title = CategoryQueries.getCategoryName(this, "CUSTOMER", AppSettings.getPrimaryLevel());
                    }

                    if (title != null && title.length() > 0) {
                        this.tvPrimary.setText(title + " (" + this.getString(R.string.Msg_All) + ")");
                    }
                }

                // The same replacement for the secondary label.
                if (this.tvSecondary.getText().toString().equals(this.getString(R.string.Msg_All))) {
                    String title;
                    if (AppSettings.getFilterMode() == 0) {
                        title = AppSettings.getLevelName(AppSettings.getSecondaryLevel());
                    } else {
                        title = CategoryQueries.getCategoryName(this, "CUSTOMER", AppSettings.getSecondaryLevel());
                    }

                    if (title != null && title.length() > 0) {
                        this.tvSecondary.setText(title + " (" + this.getString(R.string.Msg_All) + ")");
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.logError("filterdData", ex, this.getClass().getSimpleName());
            }
        }

    }

    /**
     * Same flow as filterCustomers, but matching the single primary and secondary spinner choices
     * instead of the multi-select lists. In mode 0 the salesman code must equal the primary choice
     * and the territory code the secondary one; in mode 1 the hierarchy code must start with each
     * choice. Totals, footer and labels are handled as in filterCustomers.
     */
    public void filterCustomersByText(ArrayList<CustomerDetails> customers) {
        if (customers != null) {
            ArrayList<CustomerDetails> filterList = new ArrayList<>();
            this.servicedCount = 0;

            try {
                String selection1 = "0";
                String selection2 = "0";
                for(int i = 0; i < customers.size(); ++i) {
                    CustomerDetails customer = customers.get(i);
                    String salesmanCode = "";
                    String territoryCode = "";
                    String territoryId = "";
                    if (AppSettings.getFilterMode() == 0) {
                        salesmanCode = customer.getSalesmanCode() != null ? customer.getSalesmanCode().replace("'", "") : "";
                        territoryCode = customer.getTerritoryCode() != null ? customer.getTerritoryCode().replace("'", "") : "";
                        // "ALL" becomes "0", the text every test below reads as no choice, so a
                        // real category number "0" also counts as none.
                        selection1 = this.selectedCategory1.equals("ALL") ? "0" : this.selectedCategory1;
                        selection2 = this.selectedCategory2.equals("ALL") ? "0" : this.selectedCategory2;
                    } else {
                        territoryId = customer.getHierarchyCode() != null ? customer.getHierarchyCode().replace("'", "") : "";
                        selection1 = this.selectedCategory1.equals("ALL") ? "0" : this.selectedCategory1;
                        selection2 = this.selectedCategory2.equals("ALL") ? "0" : this.selectedCategory2;
                    }

                    // With nothing set every iteration skips and the full list is handled after
                    // the loop.
                    if (this.searchText.equals("") && selection1.equals("0") && selection2.equals("0") && (this.serviceStatusFilter == null || this.serviceStatusFilter[0] == null)) {
                        continue;
                    }

                    if (!this.searchText.equals("") && !selection1.equals("0") && !selection2.equals("0") && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        // && binds tighter than ||, so this reads (salesman and territory both
                        // match) or (the hierarchy code starts with both choices). In mode 1 with
                        // choices "01" and "0103", code "010305" passes; in mode 0 the empty
                        // hierarchy code starts with no nonempty choice, so only the code equality
                        // counts.
                        if (this.matchesSearchText(customer) && (salesmanCode.equals(selection1) && territoryCode.equals(selection2) || territoryId.startsWith(selection1) && territoryId.startsWith(selection2))) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!this.searchText.equals("") && !selection1.equals("0") && !selection2.equals("0")) {
                        if (this.matchesSearchText(customer) && (salesmanCode.equals(selection1) && territoryCode.equals(selection2) || territoryId.startsWith(selection1) && territoryId.startsWith(selection2))) {
                            filterList.add(customer);
                        }
                    } else if (!this.searchText.equals("") && !selection1.equals("0") && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        if (this.matchesSearchText(customer) && (salesmanCode.equals(selection1) || territoryId.startsWith(selection1))) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!this.searchText.equals("") && !selection2.equals("0") && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        if (this.matchesSearchText(customer) && (territoryCode.equals(selection2) || territoryId.startsWith(selection2))) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!selection1.equals("0") && !selection2.equals("0") && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        if (salesmanCode.equals(selection1) && territoryCode.equals(selection2) || territoryId.startsWith(selection1) && territoryId.startsWith(selection2)) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!this.searchText.equals("") && !selection1.equals("0")) {
                        if (this.matchesSearchText(customer) && (salesmanCode.equals(selection1) || territoryId.startsWith(selection1))) {
                            filterList.add(customer);
                        }
                    } else if (!this.searchText.equals("") && !selection2.equals("0")) {
                        if (this.matchesSearchText(customer) && (territoryCode.equals(selection2) || territoryId.startsWith(selection2))) {
                            filterList.add(customer);
                        }
                    } else if (!this.searchText.equals("") && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        if (this.matchesSearchText(customer)) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!selection1.equals("0") && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        if (salesmanCode.equals(selection1) || territoryId.startsWith(selection1)) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!selection2.equals("0") && this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                        if (territoryCode.equals(selection2) || territoryId.startsWith(selection2)) {
                            customer = this.filterStatusData(customer);
                            if (customer != null) {
                                filterList.add(customer);
                            }
                        }
                    } else if (!selection1.equals("0") && !selection2.equals("0")) {
                        if (salesmanCode.equals(selection1) && territoryCode.equals(selection2) || territoryId.startsWith(selection1) && territoryId.startsWith(selection2)) {
                            filterList.add(customer);
                        }
                    } else {
                        if ((!this.matchesSearchText(customer) || this.searchText.equals(""))
                                && (selection1.equals("0") || !salesmanCode.equals(selection1))
                                && (selection2.equals("0") || !territoryCode.equals(selection2))
                                && (selection1.equals("0") || !territoryId.startsWith(selection1))
                                && (selection2.equals("0") || !territoryId.startsWith(selection2))
                                && (this.serviceStatusFilter == null || this.serviceStatusFilter[0] == null)) {
                            continue;
                        }

                        if (this.serviceStatusFilter != null && this.serviceStatusFilter[0] != null) {
                            customer = this.filterStatusData(customer);
                            if (customer == null) {
                                continue;
                            }
                        }

                        filterList.add(customer);
                    }
                }

                // With no input the secondary filters run on the whole input list, as in
                // filterCustomers.
                if (this.searchText.equals("") && selection1.equals("0") && selection2.equals("0") && (this.serviceStatusFilter == null || this.serviceStatusFilter[0] == null)) {
                    if (!this.selectedCategory3.equals("ALL")) {
                        customers = this.filterCustomerCategoryThree(customers);
                    }

                    if (!this.selectedStatus.equals("ALL")) {
                        customers = this.filterCustomerStatus(customers);
                    }

                    if (!this.selectedSectorA.equals("ALL")) {
                        customers = this.filterProductSectorA(customers);
                    }

                    if (!this.selectedSectorB.equals("ALL")) {
                        customers = this.filterProductSectorB(customers);
                    }

                    this.onListFiltered(customers);
                    totalCount = customers.size();

                    for(int i = 0; i < customers.size(); ++i) {
                        CustomerDetails customer = customers.get(i);
                        if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5) {
                            ++this.servicedCount;
                        }
                    }
                } else {
                    if (!this.selectedCategory3.equals("ALL")) {
                        filterList = this.filterCustomerCategoryThree(filterList);
                    }

                    if (!this.selectedStatus.equals("ALL")) {
                        filterList = this.filterCustomerStatus(filterList);
                    }

                    if (!this.selectedSectorA.equals("ALL")) {
                        filterList = this.filterProductSectorA(filterList);
                    }

                    if (!this.selectedSectorB.equals("ALL")) {
                        filterList = this.filterProductSectorB(filterList);
                    }

                    this.onListFiltered(filterList);
                    totalCount = filterList.size();

                    for(int i = 0; i < filterList.size(); ++i) {
                        CustomerDetails customer = filterList.get(i);
                        if (customer.getServiceStatus() == 1 || customer.getServiceStatus() == 5) {
                            ++this.servicedCount;
                        }
                    }
                }

                this.updateFooter();
                if (this.tvPrimary.getText().toString().equals(this.getString(R.string.Msg_All))) {
                    String title;
                    if (AppSettings.getFilterMode() == 0) {
                        title = AppSettings.getLevelName(AppSettings.getPrimaryLevel());
                    } else {
                        title = CategoryQueries.getCategoryName(this, "CUSTOMER", AppSettings.getPrimaryLevel());
                    }

                    if (title != null && title.length() > 0) {
                        this.tvPrimary.setText(title + " (" + this.getString(R.string.Msg_All) + ")");
                    }
                }

                if (this.tvSecondary.getText().toString().equals(this.getString(R.string.Msg_All))) {
                    String title;
                    if (AppSettings.getFilterMode() == 0) {
                        title = AppSettings.getLevelName(AppSettings.getSecondaryLevel());
                    } else {
                        title = CategoryQueries.getCategoryName(this, "CUSTOMER", AppSettings.getSecondaryLevel());
                    }

                    if (title != null && title.length() > 0) {
                        this.tvSecondary.setText(title + " (" + this.getString(R.string.Msg_All) + ")");
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.logError("filterdData", ex, this.getClass().getSimpleName());
            }
        }

    }

    /**
     * Keeps customers whose category code 3 text equals selectedCategory3, in input order; a null
     * code never matches, and an exception is logged and the matches so far returned.
     */
    public ArrayList<CustomerDetails> filterCustomerCategoryThree(ArrayList<CustomerDetails> filterList) {
        ArrayList<CustomerDetails> list = new ArrayList<>();

        try {
            Iterator<CustomerDetails> iterator = filterList.iterator();

            while(iterator.hasNext()) {
                CustomerDetails obj = iterator.next();
                if (this.selectedCategory3.equals(obj.getCategoryCode3())) {
                    list.add(obj);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("filterCustomerCategoryThree", ex, this.getClass().getSimpleName());
        }

        return list;
    }

    /**
     * The integer status is turned into text before comparing, so selectedStatus "0" keeps
     * customers of status 0.
     */
    public ArrayList<CustomerDetails> filterCustomerStatus(ArrayList<CustomerDetails> filterList) {
        ArrayList<CustomerDetails> list = new ArrayList<>();

        try {
            Iterator<CustomerDetails> iterator = filterList.iterator();

            while(iterator.hasNext()) {
                CustomerDetails obj = iterator.next();
                if (this.selectedStatus.equals(String.valueOf(obj.getCustomerStatus()))) {
                    list.add(obj);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("filterCustomerCategoryStatus", ex, this.getClass().getSimpleName());
        }

        return list;
    }

    /**
     * A customer is kept when any of its three product sector codes, as text, equals
     * selectedSectorA; for "7", codes 3, 7 and 0 keep it.
     */
    public ArrayList<CustomerDetails> filterProductSectorA(ArrayList<CustomerDetails> filterList) {
        ArrayList<CustomerDetails> list = new ArrayList<>();

        try {
            Iterator<CustomerDetails> iterator = filterList.iterator();

            while(iterator.hasNext()) {
                CustomerDetails obj = iterator.next();
                if (this.selectedSectorA.equals(String.valueOf(obj.getProductSectorCode1())) || this.selectedSectorA.equals(String.valueOf(obj.getProductSectorCode2())) || this.selectedSectorA.equals(String.valueOf(obj.getProductSectorCode3()))) {
                    list.add(obj);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("filterProductSectorCode", ex, this.getClass().getSimpleName());
        }

        return list;
    }

    /**
     * Kept when any of the five competitor ids, as text, equals selectedSectorB.
     */
    public ArrayList<CustomerDetails> filterProductSectorB(ArrayList<CustomerDetails> filterList) {
        ArrayList<CustomerDetails> list = new ArrayList<>();

        try {
            Iterator<CustomerDetails> iterator = filterList.iterator();

            while(iterator.hasNext()) {
                CustomerDetails obj = iterator.next();
                if (this.selectedSectorB.equals(String.valueOf(obj.getCompetitorId1())) || this.selectedSectorB.equals(String.valueOf(obj.getCompetitorId2())) || this.selectedSectorB.equals(String.valueOf(obj.getCompetitorId3())) || this.selectedSectorB.equals(String.valueOf(obj.getCompetitorId4())) || this.selectedSectorB.equals(String.valueOf(obj.getCompetitorId5()))) {
                    list.add(obj);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError("filterProductSectorCode", ex, this.getClass().getSimpleName());
        }

        return list;
    }

    /**
     * Hook that receives each filtered list; the information screens show it through populateList.
     */
    public void onListFiltered(ArrayList<CustomerDetails> filteredCustomers) {
        // Called with the final list before totalCount and servicedCount are recomputed, so an
        // override that reads them sees servicedCount at 0 and totalCount from the earlier run.
        populateList(filteredCustomers);
    }

    /**
     * Writes the total title followed by totalCount and the serviced title followed by
     * servicedCount into the footer; a layout without tvTotal or tvServiced makes the write fail,
     * and the exception is logged.
     */
    public void updateFooter() {
        try {
            TextView tvTotal = (TextView) this.findViewById(R.id.tvTotal);
            String totalLabel = this.getString(R.string.LblText_Total_Title) + totalCount;
            tvTotal.setText(totalLabel);
            TextView tvServiced = (TextView) this.findViewById(R.id.tvServiced);
            String servicedLabel = this.getString(R.string.LblText_Serviced_Title) + this.servicedCount;
            tvServiced.setText(servicedLabel);
        } catch (Exception ex) {
            ErrorLogger.logError("setFooter", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Opens the new-customer form while countNewCustomers reports fewer than the route allows,
     * else shows the limit toast; with a limit of 3 and a count of 3 only the toast appears. A
     * form version above 0 for ADD_EDIT_CUSTOMER selects CustomerAddEditV1, and the result returns
     * with request code 1.
     */
    public final void addNewCustomer() {
        try {
            if (this.visitKeyManager.countNewCustomers(Boolean.TRUE) < RouteInfo.getMaxNewCustomers()) {
                Intent intent;
                if (this.profileDao.getFormVersion("ADD_EDIT_CUSTOMER", "ADD_EDIT_CUSTOMER_BODY") > 0L) {
                    intent = new Intent(this, CustomerAddEditV1.class);
                    intent.putExtra("CustomerStatus", 0);
                } else {
                    intent = new Intent(this, CustomerAddEdit.class);
                    intent.putExtra("CustomerStatus", 0);
                }

                this.startActivityForResult(intent, 1);
            } else {
                Toast.makeText(this, this.getString(R.string.Msg_Customer_AddLimit), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("addNewCustomer", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Opens the existing-customer list while AppConfig.existingCustomerCount is below the route's
     * limit, picking the V2 screen for layout version 1, and forwards week, day and working day;
     * the result returns with request code 3.
     */
    public final void addExistingCustomer() {
        try {
            if (AppConfig.existingCustomerCount < RouteInfo.getMaxExistingCustomers()) {
                Intent intent;
                if (RouteInfo.getLayoutVersion() == 1) {
                    intent = new Intent(this, CustomerSelectionExistingV2.class);
                } else {
                    intent = new Intent(this, CustomerSelectionExisting.class);
                }

                intent.putExtra("CustomerStatus", 0);
                intent.putExtra("WeekNumber", this.weekNumber);
                intent.putExtra("DayNumber", this.dayNumber);
                intent.putExtra("WorkingDay", this.workingDay);
                this.startActivityForResult(intent, 3);
            } else {
                Toast.makeText(this, this.getString(R.string.Msg_Customer_AddLimit), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("addExistingCustomer", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * No limit applies to prospects, and the screen is started without a result; a form version
     * above 0 for ADD_EDIT_PROSPECT selects ProspectAddEditV1.
     */
    public final void addProspectCustomer() {
        try {
            Intent intent;
            if (this.profileDao.getFormVersion("ADD_EDIT_PROSPECT", "ADD_EDIT_PROSPECT_BODY") > 0L) {
                intent = new Intent(this, ProspectAddEditV1.class);
            } else {
                intent = new Intent(this, ProspectAddEdit.class);
            }

            this.startActivity(intent);
        } catch (Exception ex) {
            ErrorLogger.logError("addProspectCustomer", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Chooses what the add action offers. An add mode other than 1, or both route limits at 0,
     * shows the no-route-deviation message. Otherwise the choices are the kinds whose limit is
     * nonzero, new before existing, plus prospect when prospects are enabled; a single kind with
     * prospects disabled opens its screen at once without a dialog. While the application is
     * initialized only the busy message is shown.
     */
    public void applyAddOptions() {
        try {
            if (this.app.initialized) {
                AppUtils.showBusyMessage();
            } else if (RouteInfo.getAddMode() == 1) {
                if (RouteInfo.getMaxExistingCustomers() == 0 && RouteInfo.getMaxNewCustomers() == 0) {
                    AppUtils.showInfoDialog(this, this.getString(R.string.Msg_Prompt), this.getString(R.string.Msg_NoRouteDeviation));
                } else if (RouteInfo.getMaxExistingCustomers() == 0 && RouteInfo.getMaxNewCustomers() != 0) {
                    if (AppConfig.prospectEnabled == 1) {
                        this.showAddOptions(new CharSequence[]{this.getString(R.string.Msg_New), this.getString(R.string.Msg_Prospect)});
                    } else {
                        this.addNewCustomer();
                    }
                } else if (RouteInfo.getMaxExistingCustomers() != 0 && RouteInfo.getMaxNewCustomers() == 0) {
                    if (AppConfig.prospectEnabled == 1) {
                        this.showAddOptions(new CharSequence[]{this.getString(R.string.Msg_Existing), this.getString(R.string.Msg_Prospect)});
                    } else {
                        this.addExistingCustomer();
                    }
                } else if (AppConfig.prospectEnabled == 1) {
                    this.showAddOptions(new CharSequence[]{this.getString(R.string.Msg_New), this.getString(R.string.Msg_Existing), this.getString(R.string.Msg_Prospect)});
                } else {
                    this.showAddOptions(new CharSequence[]{this.getString(R.string.Msg_New), this.getString(R.string.Msg_Existing)});
                }
            } else {
                AppUtils.showInfoDialog(this, this.getString(R.string.Msg_Prompt), this.getString(R.string.Msg_NoRouteDeviation));
            }
        } catch (Exception ex) {
            ErrorLogger.logError("btnAdd", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Shows the items in a dialog and dispatches by comparing the clicked label with the same
     * getString values, so the items must be built from those resources. Prospect opens only when
     * at least one survey exists, otherwise Msg_No_Survey is shown; the dialog is cancelled after
     * any click.
     */
    public final void showAddOptions(final CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.Msg_AddCustomer));
        builder.setItems(items, new DebouncedDialogClickListener() {
            @Override
            public void handleDialogClick(DialogInterface dialog, int item) {
                if (items[item].equals(CustomerSelectionBase.this.getString(R.string.Msg_New))) {
                    CustomerSelectionBase.this.addNewCustomer();
                } else if (items[item].equals(CustomerSelectionBase.this.getString(R.string.Msg_Existing))) {
                    CustomerSelectionBase.this.addExistingCustomer();
                } else if (items[item].equals(CustomerSelectionBase.this.getString(R.string.Msg_Prospect))) {
                    SurveyDao dao = new SurveyDao(CustomerSelectionBase.this);
                    if (dao.countSurveys() > 0) {
                        CustomerSelectionBase.this.addProspectCustomer();
                    } else {
                        CustomerSelectionBase.this.showMessage(CustomerSelectionBase.this.getString(R.string.Msg_No_Survey));
                    }
                }

                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Maps the clicked drop-down button to its spinner and opens it with performClick; any other
     * view id does nothing.
     */
    public void btnSpinnerDropDown(View view) {
        if (this.app.initialized) {
            AppUtils.showBusyMessage();
        } else {
            Spinner spinner = null;
            if (view.getId() == R.id.btnSpinner1) {
                spinner = this.spinnerPrimary;
            } else if (view.getId() == R.id.btnSpinner2) {
                spinner = this.spinnerSecondary;
            } else if (view.getId() == R.id.btnSpinner3) {
                spinner = this.spinnerService;
            }

            if (spinner != null) {
                spinner.performClick();
            }
        }

    }

    /**
     * Stores the text, hands it to AppUtils.setSearchText and refilters; in existing mode, layout
     * version 1 filters CustomerSelectionExistingV2's list and other layouts
     * CustomerSelectionExisting's. filterActive picks filterCustomersByText when true and
     * filterCustomers when false.
     */
    @Override
    public void onSearchTextChanged(String text) {
        if (this.app.initialized) {
            AppUtils.showBusyMessage();
        } else {
            this.searchText = text;
            AppUtils.setSearchText(this, text);
            if (this.existingMode) {
                if (RouteInfo.getLayoutVersion() == 1) {
                    if (filterActive) {
                        this.filterCustomersByText(CustomerSelectionExistingV2.existingCustomers);
                    } else {
                        this.filterCustomers(CustomerSelectionExistingV2.existingCustomers);
                    }
                } else if (filterActive) {
                    this.filterCustomersByText(CustomerSelectionExisting.existingCustomers);
                } else {
                    this.filterCustomers(CustomerSelectionExisting.existingCustomers);
                }
            } else if (!filterActive) {
                this.filterCustomers(allCustomers);
            } else {
                this.filterCustomersByText(allCustomers);
            }
        }

    }

    /**
     * True when every space-separated word occurs, ignoring case, in the customer name, outlet
     * code or alternate name; the first word found in none of them returns false. For example "abc
     * 12" matches the name "ABC Store" with code "X120". An empty search yields one empty word,
     * which every text contains, so it returns true.
     */
    public boolean matchesSearchText(CustomerDetails obj) {
        boolean satisfy = false;

        try {
            String[] allText;
            // Splits on each single space, so "abc  12" yields an empty middle word that every
            // text contains.
            if (String.valueOf(this.searchText).contains(" ")) {
                allText = String.valueOf(this.searchText).split(" ");
            } else {
                allText = new String[]{String.valueOf(this.searchText)};
            }

            // every word must be found in the name, code or alternate name
            for (String s : allText) {
                if (!obj.getCustomerName().toUpperCase().contains(s.toUpperCase()) && !obj.getOutletCode().toUpperCase().contains(s.toUpperCase()) && !obj.getCustomerNameAlt().toUpperCase().contains(s.toUpperCase())) {
                    return false;
                }

                satisfy = true;
            }
        } catch (Exception ex) {
            // An exception, such as one from a null field, is logged and the result so far
            // returned: false if it happens on the first word, true when an earlier word already
            // matched.
            ErrorLogger.logError("wildCardFilter", ex, this.getClass().getSimpleName());
        }

        return satisfy;
    }

    /**
     * Modal prompt with a single OK button that only dismisses it; setCancelable(false) keeps the
     * back key from closing it.
     */
    public final void showMessage(String message) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle(this.getString(R.string.Msg_Prompt));
        dlgBuilder.setMessage(message).setCancelable(false).setNeutralButton(this.getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = dlgBuilder.create();
        dialog.show();
    }

    /**
     * -1 means no filter level is preselected.
     */
    public void showFilterScreen() {
        this.openFilterScreen(-1);
    }

    /**
     * Tapping the primary, secondary or service label opens the filter screen at level 1, 2 or 3;
     * any other view does nothing.
     */
    public void ontvSpnCategoryClick(View view) {
        int selectedFilter = -1;
        switch(view.getId()) {
            case R.id.tvSpnCategory1:
                selectedFilter = 1;
                break;
            case R.id.tvSpnCategory2:
                selectedFilter = 2;
                break;
            case R.id.tvSpnCategoryRB:
                selectedFilter = 3;
        }

        if (selectedFilter != -1) {
            this.openFilterScreen(selectedFilter);
        }

    }

    /**
     * Passes the choice lists to the filter screen through its static customerCategories and
     * levels fields, with the current selections as extras, and expects the result with request
     * code 5. Layout version 1 uses FilterHierarchyV3 and sends "Selected" or "ALL" for the two
     * multi-select levels plus a description per level; other layouts use FilterHierarchy and send
     * the single spinner choices. The lists must be loaded first: a null primaryCategories makes
     * the call fail and the exception is logged.
     */
    public void openFilterScreen(int selectedFilter) {
        try {
            Intent intent;
            if (RouteInfo.getLayoutVersion() == 1) {
                ArrayList<String> selectedIds = new ArrayList<>();
                ArrayList<String> selectedDesc = new ArrayList<>();
                String allValue;
                String allDesc;
                // A nonempty level-1 selection is sent as "Selected" with the multi-selected
                // label; the entries themselves travel as a parcelable list extra.
                if (this.multiSelected1 != null && this.multiSelected1.size() > 0) {
                    allValue = "Selected";
                    allDesc = this.getString(R.string.Msg_MultiSelected);
                } else {
                    allValue = "ALL";
                    allDesc = this.getString(R.string.Msg_All);
                }

                selectedIds.add(allValue);
                selectedDesc.add(allDesc);
                if (this.multiSelected2 != null && this.multiSelected2.size() > 0) {
                    allValue = "Selected";
                    allDesc = this.getString(R.string.Msg_MultiSelected);
                } else {
                    allValue = "ALL";
                    allDesc = this.getString(R.string.Msg_All);
                }

                selectedIds.add(allValue);
                selectedDesc.add(allDesc);
                // No service choice sends the first service entry's number, "ALL".
                selectedIds.add(this.selectedCategoryId == 0 ? String.valueOf(this.serviceFilters.get(0).getCategoryNumber()) : String.valueOf(this.selectedCategoryId));
                selectedDesc.add(!this.categoryLabel.equals("") ? this.categoryLabel : this.getString(R.string.Msg_All));
                // Ids are added only for nonempty lists, but a description is added for every
                // level, so selectedDesc can be longer than selectedIds.
                if (this.categoryThreeList.size() > 0) {
                    selectedIds.add(this.selectedCategory3.equals("ALL") ? this.categoryThreeList.get(0).getCategoryNumber() : this.selectedCategory3);
                }

                selectedDesc.add(!this.categoryLabel3.equals("") ? this.categoryLabel3 : this.getString(R.string.Msg_All));
                if (this.statusList.size() > 0) {
                    selectedIds.add(this.selectedStatus.equals("ALL") ? this.statusList.get(0).getCategoryNumber() : this.selectedStatus);
                }

                selectedDesc.add(!this.categoryLabel4.equals("") ? this.categoryLabel4 : this.getString(R.string.Msg_All));
                if (this.productSectorsA.size() > 0) {
                    selectedIds.add(this.selectedSectorA.equals("ALL") ? this.productSectorsA.get(0).getCategoryNumber() : this.selectedSectorA);
                }

                selectedDesc.add(!this.categoryLabel5.equals("") ? this.categoryLabel5 : this.getString(R.string.Msg_All));
                if (this.productSectorsB.size() > 0) {
                    selectedIds.add(this.selectedSectorB.equals("ALL") ? this.productSectorsB.get(0).getCategoryNumber() : this.selectedSectorB);
                }

                selectedDesc.add(!this.categoryLabel6.equals("") ? this.categoryLabel6 : this.getString(R.string.Msg_All));
                intent = new Intent(this, FilterHierarchyV3.class);
                // The same list objects are stored, not copies.
                FilterHierarchyV3.customerCategories = this.hierarchyCategories;
                // Levels are added in a fixed order and empty lists are left out, so a level's
                // index shifts when an earlier list is empty; the size sent below counts only the
                // lists added.
                FilterHierarchyV3.levels = new ArrayList<>();
                if (this.primaryCategories.size() > 0) {
                    FilterHierarchyV3.levels.add(this.primaryCategories);
                }

                if (this.secondaryCategories.size() > 0) {
                    FilterHierarchyV3.levels.add(this.secondaryCategories);
                }

                if (this.serviceFilters.size() > 0) {
                    FilterHierarchyV3.levels.add(this.serviceFilters);
                }

                if (this.categoryThreeList.size() > 0) {
                    FilterHierarchyV3.levels.add(this.categoryThreeList);
                }

                if (this.statusList.size() > 0) {
                    FilterHierarchyV3.levels.add(this.statusList);
                }

                if (this.productSectorsA.size() > 0) {
                    FilterHierarchyV3.levels.add(this.productSectorsA);
                }

                if (this.productSectorsB.size() > 0) {
                    FilterHierarchyV3.levels.add(this.productSectorsB);
                }

                intent.putExtra(FilterHierarchyV3.filterSizeKey, FilterHierarchyV3.levels.size());
                intent.putExtra(FilterHierarchyV3.filterTypeKey, AppSettings.getFilterMode());
                // Screen type 1, and the level to open, -1 for none.
                intent.putExtra(FilterHierarchyV3.screenTypeKey, 1);
                intent.putExtra(FilterHierarchyV3.selectedFilterKey, selectedFilter);
                intent.putParcelableArrayListExtra(FilterHierarchyV3.multiSelectedDescLevel1Key, this.multiSelected1);
                intent.putParcelableArrayListExtra(FilterHierarchyV3.multiSelectedDescLevel2Key, this.multiSelected2);
                intent.putStringArrayListExtra("com.evdenor.xnapppresales.INTENT_DATA_FILTER_DESC", selectedDesc);
                intent.putStringArrayListExtra(FilterHierarchyV3.selectedIdKey, selectedIds);
                intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_NORM_ALL_ID", this.normAllId);
            } else {
                ArrayList<String> selectedIds = new ArrayList<>();
                // "ALL" maps to the first entry's number, which is also "ALL" for both spinner
                // lists.
                selectedIds.add(this.selectedCategory1.equals("ALL") ? this.primaryCategories.get(0).getCategoryNumber() : this.selectedCategory1);
                selectedIds.add(this.selectedCategory2.equals("ALL") ? this.secondaryCategories.get(0).getCategoryNumber() : this.selectedCategory2);
                selectedIds.add(this.selectedCategoryId == 0 ? String.valueOf(this.serviceFilters.get(0).getCategoryNumber()) : String.valueOf(this.selectedCategoryId));
                if (this.categoryThreeList.size() > 0) {
                    selectedIds.add(this.selectedCategory3.equals("ALL") ? this.categoryThreeList.get(0).getCategoryNumber() : this.selectedCategory3);
                }

                if (this.statusList.size() > 0) {
                    selectedIds.add(this.selectedStatus.equals("ALL") ? this.statusList.get(0).getCategoryNumber() : this.selectedStatus);
                }

                if (this.productSectorsA.size() > 0) {
                    selectedIds.add(this.selectedSectorA.equals("ALL") ? this.productSectorsA.get(0).getCategoryNumber() : this.selectedSectorA);
                }

                if (this.productSectorsB.size() > 0) {
                    selectedIds.add(this.selectedSectorB.equals("ALL") ? this.productSectorsB.get(0).getCategoryNumber() : this.selectedSectorB);
                }

                intent = new Intent(this, FilterHierarchy.class);
                FilterHierarchy.customerCategories = this.hierarchyCategories;
                FilterHierarchy.levels = new ArrayList<>();
                if (this.primaryCategories.size() > 0) {
                    FilterHierarchy.levels.add(this.primaryCategories);
                }

                if (this.secondaryCategories.size() > 0) {
                    FilterHierarchy.levels.add(this.secondaryCategories);
                }

                if (this.serviceFilters.size() > 0) {
                    FilterHierarchy.levels.add(this.serviceFilters);
                }

                if (this.categoryThreeList.size() > 0) {
                    FilterHierarchy.levels.add(this.categoryThreeList);
                }

                if (this.statusList.size() > 0) {
                    FilterHierarchy.levels.add(this.statusList);
                }

                if (this.productSectorsA.size() > 0) {
                    FilterHierarchy.levels.add(this.productSectorsA);
                }

                if (this.productSectorsB.size() > 0) {
                    FilterHierarchy.levels.add(this.productSectorsB);
                }

                intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.levels.size());
                intent.putExtra(FilterHierarchy.filterTypeKey, AppSettings.getFilterMode());
                intent.putExtra(FilterHierarchy.screenTypeKey, 1);
                intent.putExtra(FilterHierarchy.selectedFilterKey, selectedFilter);
                intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, selectedIds);
            }

            this.startActivityForResult(intent, 5);
        } catch (Exception ex) {
            ErrorLogger.logError("btnCollapseExpandInfo", ex, this.getClass().getSimpleName());
        }

    }

    /**
     * Holds the id and description of one product sector or competitor row before it becomes a
     * filter entry.
     */
    public class ListItem {
        public int listId = 0;
        public String description = "";

        public int getListId() {
            return this.listId;
        }

        public void setListId(int listId) {
            this.listId = listId;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * One sales target row read by loadSalesTargets; the threshold is a float but is filled from
     * an integer column and compared with the integer percentage achieved.
     */
    public class SalesTarget implements Serializable {
        public String name;
        public int percentageAchieved;
        public int targetAchieved;
        public float threshold;
        public int displayIndicator;
        public int target;

        public int getBalance() {
            return this.balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getDisplayIndicator() {
            return this.displayIndicator;
        }

        public int getPercentageAchieved() {
            return this.percentageAchieved;
        }

        public int getTarget() {
            return this.target;
        }

        public int getTargetAchieved() {
            return this.targetAchieved;
        }

        public String getName() {
            return this.name;
        }

        public float getThreshold() {
            return this.threshold;
        }

        public double getThresholdMonthTarget() {
            return this.thresholdMonthTarget;
        }

        public double getThresholdBalance() {
            return this.thresholdBalance;
        }

        public void setTillDateTarget(int tillDateTarget) {
        }

        public void setDescription(String description) {
        }

        public void setDisplayIndicator(int displayIndicator) {
            this.displayIndicator = displayIndicator;
        }

        public void setMonthTarget(int monthTarget) {
        }

        public void setPercentageAchieved(int percentageAchieved) {
            this.percentageAchieved = percentageAchieved;
        }

        public void setPercentageAchievedMonth(int percentageAchievedMonth) {
        }

        public void setTarget(int target) {
            this.target = target;
        }

        public void setTargetAchieved(int targetAchieved) {
            this.targetAchieved = targetAchieved;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setThreshold(float threshold) {
            this.threshold = threshold;
        }

        public void setThresholdMonthTarget(double thresholdMonthTarget) {
            this.thresholdMonthTarget = thresholdMonthTarget;
        }

        public void setTillDateTargetDisplay(int tillDateTarget) {
        }

        public void setThresholdBalance(double thresholdBalance) {
            this.thresholdBalance = thresholdBalance;
        }

        public int balance;
        public double thresholdBalance;
        public double thresholdMonthTarget;
    }

    /**
     * Handles the filter-changed broadcast, whose extras name a response to remove and, for a
     * multi-select response, one entry. It drops that response from activeFilters, or removes the
     * entry and re-adds the response with what is left, also removing level-2 entries under a
     * removed level-1 entry. It then appends default responses for types 2 to 6 where missing,
     * reapplies all filters and redraws the chips in filterBar.
     */
    public BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED")) {
                FilterResponse removeFilter = (FilterResponse) intent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_FILTER");
                int multiType = -1;
                FilterResponse levelTwoResponse = null;
                int levelTwoType = -1;
                // A response with a multi-select list loses one entry; any other response is
                // removed whole.
                if (removeFilter.getMultiFilters() != null) {
                    MultiFilter multiFilter = (MultiFilter) intent.getParcelableExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_MULTI_FILTER");
                    // Removed now and appended again further down with its remaining entries, so
                    // it moves to the end of activeFilters.
                    CustomerSelectionBase.this.activeFilters.remove(removeFilter);
                    String multiId = "";

                    int index;
                    // Entries are compared ignoring case; multiType and multiId are set only when
                    // an entry matches, so with no match multiType stays -1.
                    for(index = 0; index < removeFilter.getMultiFilters().size(); ++index) {
                        if (removeFilter.getMultiFilters().get(index).getValue().equalsIgnoreCase(multiFilter.getValue())) {
                            removeFilter.getMultiFilters().remove(index);
                            multiType = removeFilter.getType();
                            multiId = multiFilter.getValue();
                        }
                    }

                    // removing a level-1 entry also removes the level-2 entries under it
                    if (multiType == 0) {
                        // The level-2 response is the one of type 1 in activeFilters.
                        for (FilterResponse response : CustomerSelectionBase.this.activeFilters) {
                            if (response.getType() == 1) {
                                levelTwoResponse = response;
                                break;
                            }
                        }
                        // For example removing level-1 entry "01" with level-2 entries {"0103",
                        // "0204"} removes "0103", takes the level-2 response out of activeFilters
                        // once, and re-adds it below with {"0204"}.
                        if (levelTwoResponse != null && levelTwoResponse.getMultiFilters() != null && levelTwoResponse.getMultiFilters().size() > 0) {
                            boolean firstRemoved = true;
                            Iterator<MultiFilter> levelTwoEntries = levelTwoResponse.getMultiFilters().iterator();

                            while(levelTwoEntries.hasNext()) {
                                MultiFilter levelTwoEntry = levelTwoEntries.next();
                                if (levelTwoEntry.getValue().startsWith(multiId)) {
                                    levelTwoEntries.remove();
                                    if (firstRemoved) {
                                        CustomerSelectionBase.this.activeFilters.remove(levelTwoResponse);
                                        firstRemoved = false;
                                    }
                                    levelTwoType = levelTwoResponse.getType();
                                }
                            }
                        }
                    }
                } else {
                    CustomerSelectionBase.this.activeFilters.remove(removeFilter);
                }
                // Each default is appended at the end of activeFilters, and applySelectedFilters
                // lets the last response of a type win, so an appended default replaces an earlier
                // selection of that type.
                if (!CustomerSelectionBase.this.activeFilters.contains(new FilterResponse(2, "-1"))) {
                    // The type-2 default carries normAllId as its value.
                    CustomerSelectionBase.this.activeFilters.add(new FilterResponse(2, normAllId, getString(R.string.Msg_All)));
                }

                if (!CustomerSelectionBase.this.activeFilters.contains(new FilterResponse(3, "-1"))) {
                    CustomerSelectionBase.this.activeFilters.add(new FilterResponse(3, "ALL", getString(R.string.Msg_All)));
                }

                if (!CustomerSelectionBase.this.activeFilters.contains(new FilterResponse(4, "-1"))) {
                    CustomerSelectionBase.this.activeFilters.add(new FilterResponse(4, "ALL", getString(R.string.Msg_All)));
                }

                if (!CustomerSelectionBase.this.activeFilters.contains(new FilterResponse(5, "-1"))) {
                    CustomerSelectionBase.this.activeFilters.add(new FilterResponse(5, "ALL", getString(R.string.Msg_All)));
                }

                if (!CustomerSelectionBase.this.activeFilters.contains(new FilterResponse(6, "-1"))) {
                    CustomerSelectionBase.this.activeFilters.add(new FilterResponse(6, "ALL", getString(R.string.Msg_All)));
                }

                // Remaining entries re-add the response as "Selected" with its list; an emptied
                // list re-adds it with a null list and the all label, which applySelectedFilters
                // turns into a null multi-select field. A response re-added with multiType -1
                // matches no case in applySelectedFilters and is ignored.
                if (removeFilter.getMultiFilters() != null && removeFilter.getMultiFilters().size() > 0) {
                    CustomerSelectionBase.this.activeFilters.add(new FilterResponse(multiType, "Selected", getString(R.string.Msg_MultiSelected), removeFilter.getMultiFilters()));
                    // The level-2 response comes back only when an entry was actually removed from
                    // it.
                    if (levelTwoResponse != null && levelTwoType != -1) {
                        CustomerSelectionBase.this.activeFilters.add(new FilterResponse(levelTwoType, "Selected", getString(R.string.Msg_MultiSelected), levelTwoResponse.getMultiFilters()));
                    }
                } else if (removeFilter.getMultiFilters() != null && removeFilter.getMultiFilters().size() == 0) {
                    CustomerSelectionBase.this.activeFilters.add(new FilterResponse(multiType, "Selected", getString(R.string.Msg_All), null));
                    if (levelTwoResponse != null && levelTwoType != -1) {
                        CustomerSelectionBase.this.activeFilters.add(new FilterResponse(levelTwoType, "ALL", getString(R.string.Msg_All)));
                    }
                }

                // Filters are reapplied before the chips are redrawn, both from the same
                // activeFilters.
                applySelectedFilters();
                PermissionUtils.updateFilterChips(CustomerSelectionBase.this, filterBar, activeFilters);
            }
        }
    };

    /**
     * When ensurePermission returns true the scanner opens at once with request code 7 and a fade
     * transition; otherwise nothing opens here, and onRequestPermissionsResult opens the scanner
     * when request code 2 comes back granted.
     */
    public void openScanner() {
        Intent intent;
        if (PermissionUtils.ensurePermission(this, new String[]{"android.permission.CAMERA"}, 2)) {
            intent = new Intent(this, ContinuousCaptureActivity.class);
            intent.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        } else {
            intent = null;
        }

        if (intent != null) {
            this.startActivityForResult(intent, 7);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    /**
     * A first back press, not a repeat, sets BeatSelectionV2.backPressed, then collapses an
     * expanded search, clearing the search text and refreshing the list, or else finishes the
     * activity, and consumes the key even without a toolbar. While the application is initialized
     * it shows the busy message and returns false, so the default back handling still runs. Volume
     * keys open the scanner and are consumed; other keys and repeated back presses return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            BeatSelectionV2.backPressed = true;
            if (!this.app.initialized) {
                Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar_header);
                if (toolbar != null) {
                    if (toolbar.hasExpandedActionView()) {
                        toolbar.collapseActionView();
                        this.searchText = "";
                        AppUtils.refreshList(this);
                    } else {
                        this.finish();
                    }
                }

                return true;
            }

            AppUtils.showBusyMessage();
        } else {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                this.openScanner();
                return true;
            }
        }

        return false;
    }

    /**
     * Dismissing a showing dialog before the activity is destroyed avoids Android's leaked-window
     * error; super.onDestroy runs even when the dismissal fails.
     */
    @Override
    public void onDestroy() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onDestroy", ex, this.getClass().getSimpleName());
        }

        super.onDestroy();
    }

    /**
     * Only request code 2 with the first permission granted opens the scanner, with request code
     * 7; a denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent intent = null;

        try {
            if (grantResults.length > 0 && requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(this, ContinuousCaptureActivity.class);
                intent.putExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
            }

            if (intent != null) {
                this.startActivityForResult(intent, 7);
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception ex) {
            ErrorLogger.logError("onRequestPermissionsResult", ex, this.getClass().getName());
        }

    }

    // Members of the customer information screens (CustomerInformation, CustomerInformationv2).

    /** The information list (the list that the search filters) and its counts; the screens' loadCustomers add to the counts. */
    public ArrayList<CustomerDetails> customers = allCustomers;
    public int customerCount = 0;
    public int visitedCount = 0;
    public int totalCustomers = 0;
    public int visitedCustomers = 0;
    public boolean customersLoaded = false;
    /**
     * Created in onCreate.
     */
    public GeoHelper geoLocator;

    /** Filter levels of the information screens: 0 primary, 1 secondary category, 2 service filter. */
    public ArrayList<DbCategoryBase> level0Categories = new ArrayList<>();
    public ArrayList<DbCategoryBase> level1Categories = new ArrayList<>();
    public ArrayList<DbCategoryBase> level2Categories = new ArrayList<>();
    /**
     * Copied into the spinner selection fields by refreshList and refreshFilterLevels; "ALL" means
     * no choice at that level.
     */
    public String level0Number = "ALL";
    public String level1Number = "ALL";
    /**
     * Service filter id; 0 maps to no status filter.
     */
    public int level2Id = 0;
    public String level2Name = "";
    public TextView level0Text;
    public TextView level1Text;
    public TextView level2Text;
    public boolean filterApplied = false;
    public boolean filterChanged = false;
    /**
     * applyFilters makes this the same list object as activeFilters, so filterReceiver's edits to
     * activeFilters change it too.
     */
    public ArrayList<FilterResponse> filterItems = new ArrayList<>();
    public LinearLayout filterLayout;
    /** Filters last applied on an information screen; loadFilterState restores them. */
    public static ArrayList<FilterResponse> savedFilterItems = new ArrayList<>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // geoLocator is created after the base onCreate.
        super.onCreate(savedInstanceState);
        this.geoLocator = new GeoHelper(this);
    }

    /** Binds the helpers, the list and the filter labels (the spinner labels). */
    public void initViews() {
        initialize();
        // The level labels are the same TextViews as the spinner labels, so initialize must run
        // first to find them.
        this.level0Text = this.tvPrimary;
        this.level1Text = this.tvSecondary;
        this.level2Text = this.tvService;
    }

    /** Binds the helpers of the screen (CustomerInformationv2 calls it before hiding the header). */
    public void setupHeader() {
        initViews();
    }

    /** The expandable customer list draws its own expanded state, so the group indicator is hidden. */
    public void setupListView() {
        // The view with android.R.id.list must be an ExpandableListView for this cast; when no
        // such view exists nothing is done.
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) this.findViewById(android.R.id.list);
        if (list != null) {
            list.setGroupIndicator(null);
        }
    }

    public void setupList() {
        setupListView();
    }

    /** Loads the filter levels: the primary, secondary and service spinner lists. */
    public void setupFilters() {
        // The level lists become the same objects as the spinner lists, so
        // refreshSecondarySpinner's in-place refill also updates level1Categories.
        loadSpinners();
        this.level0Categories = this.primaryCategories;
        this.level1Categories = this.secondaryCategories;
        this.level2Categories = this.serviceFilters;
    }

    /** In category mode 1 the secondary level depends on the chosen primary one, so it is rebuilt. */
    public void refreshFilterLevels() {
        // Copied first because refreshSecondarySpinner reads selectedCategory1 as the parent
        // prefix.
        this.selectedCategory1 = this.level0Number;
        refreshSecondarySpinner();
        this.level1Categories = this.secondaryCategories;
    }

    /** Name of the service filter with this id; "" when none. */
    public String findLevel2Name(int id) {
        // The first entry with the id wins; id 0 returns the all entry's description once the
        // service filters are loaded.
        for (DbCategoryBase category : this.level2Categories) {
            if (category.getCategoryId() == id) {
                return category.getCategoryDescription();
            }
        }
        return "";
    }

    public void openFilter() {
        // primaryCategories stays null until loadPrimarySpinner runs, so the filters are loaded on
        // first use.
        if (this.primaryCategories == null) {
            setupFilters();
        }
        openFilterScreen(-1);
    }

    /** Opens the toolbar's search field. */
    public void openSearch() {
        // The footer toolbar is tried before the header, and only the first one with a search item
        // is expanded.
        for (int id : new int[]{R.id.toolbar_footer, R.id.toolbar_header}) {
            Toolbar bar = (Toolbar) this.findViewById(id);
            if (bar != null && bar.getMenu().findItem(R.id.item_search) != null) {
                bar.getMenu().findItem(R.id.item_search).expandActionView();
                return;
            }
        }
    }

    /** Shows list through the level filters and the search text (single selections per level). */
    public void refreshList(ArrayList<CustomerDetails> list) {
        // The level selections go into the spinner fields so filterCustomersByText applies them as
        // single choices; level2Id 2, for example, becomes {"ServiceStatus", "0"}.
        this.selectedCategory1 = this.level0Number;
        this.selectedCategory2 = this.level1Number;
        this.selectedCategoryId = this.level2Id;
        this.serviceStatusFilter = mapStatusFilter(this.level2Id);
        filterCustomersByText(list);
    }

    /** Applies filterItems (from the filter screen) to allCustomers and keeps them for loadFilterState. */
    public void applyFilters() {
        // filterItems must not be null here, since applySelectedFilters iterates activeFilters.
        this.activeFilters = this.filterItems;
        this.filterApplied = this.filterItems != null && this.filterItems.size() > 0;
        // A copy is saved, so later edits to filterItems or activeFilters do not alter what
        // loadFilterState restores.
        savedFilterItems = this.filterItems == null ? new ArrayList<FilterResponse>() : new ArrayList<>(this.filterItems);
        applySelectedFilters();
    }

    /** Restores the filters last applied and shows them in filterLayout. */
    public void loadFilterState() {
        // Nothing happens while no filters are saved; otherwise a copy is reapplied and the chips
        // are redrawn in filterLayout.
        if (savedFilterItems.size() > 0) {
            this.filterItems = new ArrayList<>(savedFilterItems);
            applyFilters();
            util.FilterViewHelper.applyFilters(this, this.filterLayout, this.filterItems);
        }
    }

    public void refreshCustomers() {
        // Reapplies the current filterItems over the full list.
        applyFilters();
    }

    /** Shows a filtered list; the information screens override this or populateAdapter. */
    public void populateList(ArrayList<CustomerDetails> customerList) {
        populateAdapter(customerList);
    }

    /**
     * Does nothing here; a screen that shows the lists overrides it or populateList.
     */
    public void populateAdapter(ArrayList<CustomerDetails> customerList) {
    }
}
