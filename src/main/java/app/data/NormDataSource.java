/*
 * Reads norm, KPI target and stock data through the app's database helper and turns cursor rows
 * into NormCatalog rows and DbCategoryBase categories, mostly for the customer and visit held in
 * CustomerInfo and VisitSession. loadSubCategoryItems, getAssortmentNorms and
 * appendCustomerCategories also fill the static lists TransactionBase.normEntries and
 * TransactionBase.hierarchyList, so callers read those lists after the call rather than relying
 * only on the return value. getNormsCategoryByModule calls getSubCategoryData once per child id.
 * getComplianceNorms calls getTotalItemsByNorms once per norm, and appendCustomerCategories builds
 * on getComplianceNorms. Achievement writes go through updateIqDailyAchievement, which in one mode
 * takes its increment from updateOutletThreshold. Each method catches its own exceptions and logs
 * them with ErrorLogger, so most callers get an empty list, 0, false or null rather than an
 * exception.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import order.NormCatalog;
import app.util.AppConfig;
import app.util.AppFlags;
import app.util.AppUtils;
import app.util.ErrorLogger;

import com.evdenor.xnapppresales.adapter.TransactionBase;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds no cursor between calls. Every query is built, run and read inside one method, using the
 * database helper reached through the application object.
 */
public class NormDataSource
{
	/**
	 * Used only to read the English label resource that picks between the Description and
	 * DescriptionA columns.
	 */
	public Context context;
	/**
	 * Gives access to dbHelper, which runs every query in this class.
	 */
	public XnappPreSalesMain app;
	public NormDataSource(Context context)
	{
		this.context = context;		
		// The application context must be an XnappPreSalesMain; any other application class makes
		// this cast throw inside the constructor.
		this.app = (XnappPreSalesMain)this.context.getApplicationContext();
	}	
	/**
	 * Rebuilds TransactionBase.normEntries with one ItemStockRow per active, base-unit, type-1
	 * product tied to the current customer, reading stock counts from the current visit or,
	 * failing that, from the customer's stock history.
	 */
	public Cursor loadSubCategoryItems()
	{
		Cursor c = null;
		try
		{		
			// Cleared first so a repeated call replaces the previous list instead of appending to
			// it. If the query fails part-way, the list keeps only the rows read before the
			// exception.
			TransactionBase.normEntries.clear();		

			// Each stock column takes the visit's RtCustomerInventory (CI) value, else the
			// HstCustomerInventory (HCI) value, else 0. CSQ sums the three location cases and
			// shelf stock. INVSuggestedOrder is BuildToQty minus that sum, floored at 0:
			// BuildToQty 10 with 3+2+0+1 gives 4, and a stock sum of 12 gives 0. A product
			// qualifies through the route book, purchase history, StockTake = 1, or a route-book
			// CustomerHierarchyCode that matches the customer's code cut to the same length ("AB"
			// against "ABC12" compares with "AB").
			String sql = "SELECT DISTINCT COALESCE(A.ItemNumber, B.ItemNumber) AS ItemNumber, A.NormBinaryValues, " +
					"COALESCE(M.SuggestedOrder,CASE WHEN (A.BuildToQty - ((COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) +  COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) + COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) +  COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0))))) < 0 THEN 0 ELSE (A.BuildToQty - ((COALESCE(CI.QtyLoc1Case, COALESCE(HCI.QtyLoc1Case,0)) + COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) + COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) + COALESCE(CI.ShelfStockCase, COALESCE(HCI.ShelfStockCase,0))))) END) AS INVSuggestedOrder, " +
					" CASE WHEN (A.SuggestedOrder - A.TargetAchieved) < 0 THEN 0 ELSE (A.SuggestedOrder - A.TargetAchieved) END AS SuggestedOrder, CASE WHEN (A.MinOrderQty - A.TargetAchieved) < 0 THEN 0 ELSE (A.MinOrderQty - A.TargetAchieved) END AS MinOrderQty, A.MinOrderQty AS ActualMinOrderQty, " +
					" COALESCE(A.InvCheckFlag,COALESCE(B.StockTake,0)) AS InvCheckFlag, CPS.AverageSales, CP.TrendIndicator,  (COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) + COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) + COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) + COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0))) " +
					" AS CSQ,CASE WHEN CI.Available = 0 OR HCI.TotalQuantity = 0 THEN 1 ELSE 0 END AS OOS, COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) AS QtyLoc1Case, " +
					" COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) AS QtyLoc2Case, COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) AS QtyLoc3Case, COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)) AS ShelfStockCase, " +
					" CI.DisplayItemQuantity1, CI.DisplayItemQuantity2, CI.DisplayItemQuantity3, CI.DisplayItemQuantity4, CI.DisplayTotalQty, COALESCE(CI.Available, COALESCE(HCI.ItemNumber, -1)) AS Available, CPS.LastSalesQuantity AS LastSalesQuantity, A.BuildToQty, CI.TransmitIndicator, CPS.UnservicedQty " +
					" FROM RTProduct AS B " +
					" LEFT JOIN RtRouteBook AS A ON A.CustomerID = " + CustomerInfo.getCustomerId() + " AND (A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = B.HierarchyCode) " +
					" LEFT JOIN RptCustomerPurchasesSKU AS CPS ON CPS.ItemNumber = B.ItemNumber AND CPS.CustomerID = " + CustomerInfo.getCustomerId() +
					" LEFT JOIN RptCustomerPurchases AS CP ON CP.CustomerID = " + CustomerInfo.getCustomerId() + " AND CP.ProductHierarchyCode = B.HierarchyCode " +
					" LEFT JOIN RtCustomerInventory AS CI ON CI.ItemNumber = B.ItemNumber AND CI.VisitKey = " + VisitSession.getVisitKey() + " " +
					" LEFT JOIN HstCustomerInventory AS HCI ON HCI.CustomerID = " + CustomerInfo.getCustomerId() + " AND HCI.ItemNumber = B.ItemNumber " +
					" LEFT JOIN (SELECT DISTINCT COALESCE(A.ItemNumber, B.ItemNumber) AS ItemNumber,SOR.SOQ AS SuggestedOrder FROM RtRouteBook AS A "+
					" INNER JOIN RTProduct AS B ON A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = B.HierarchyCode "+
					" INNER JOIN (SELECT DISTINCT B.HierarchyCode, COALESCE(CASE WHEN (A.BuildToQty - SUM(((COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) + COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) + COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) + COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)))))) < 0 THEN 0 " +
					" ELSE (A.BuildToQty - SUM(((COALESCE(CI.QtyLoc1Case,COALESCE(HCI.QtyLoc1Case,0)) + COALESCE(CI.QtyLoc2Case,COALESCE(HCI.QtyLoc2Case,0)) + COALESCE(CI.QtyLoc3Case,COALESCE(HCI.QtyLoc3Case,0)) + COALESCE(CI.ShelfStockCase,COALESCE(HCI.ShelfStockCase,0)))))) END, A.SuggestedOrder) AS SOQ "+
					"FROM RtRouteBook AS A  INNER JOIN RTProduct AS B ON A.ItemNumber = B.ItemNumber OR A.ProductHierarchyCode = HierarchyCode " +
					" LEFT JOIN RtCustomerInventory AS CI ON CI.ItemNumber = B.ItemNumber AND CI.VisitKey = " + VisitSession.getVisitKey() + " " +
					" LEFT JOIN HstCustomerInventory AS HCI ON HCI.CustomerID = A.CustomerID AND HCI.ItemNumber = B.ItemNumber  WHERE B.IsBUOM = 1 AND B.IsActive = 1 AND B.ItemTypeCode = 1 AND ( A.CustomerID = " + CustomerInfo.getCustomerId() + " OR (A.CustomerHierarchyCode LIKE SUBSTR(" +
					AppUtils.quote(CustomerInfo.getHierarchyCode()) + ", 1, length(A.CustomerHierarchyCode))))"+
					" GROUP BY B.HierarchyCode) AS SOR ON SOR.HierarchyCode = B.HierarchyCode "+
					" WHERE B.IsBUOM = 1 AND B.IsActive = 1 AND B.ItemTypeCode = 1 AND ( A.CustomerID = " + CustomerInfo.getCustomerId() + " OR (A.CustomerHierarchyCode LIKE SUBSTR("+
					AppUtils.quote(CustomerInfo.getHierarchyCode()) + ", 1, length(A.CustomerHierarchyCode)))) ) AS M ON M.ItemNumber = B.ItemNumber " +
					" WHERE B.IsBUOM = 1 AND B.IsActive = 1 AND B.ItemTypeCode = 1 AND ( A.CustomerID = " + CustomerInfo.getCustomerId() +
					" OR CP.CustomerID = " + CustomerInfo.getCustomerId() +
					" OR CPS.CustomerID = " + CustomerInfo.getCustomerId() + " OR B.StockTake = 1 OR (A.CustomerHierarchyCode LIKE SUBSTR(" +
					AppUtils.quote(CustomerInfo.getHierarchyCode()) + ", 1, length(A.CustomerHierarchyCode)))) ";


			if (!sql.equals(""))
				c = this.app.dbHelper.rawQuery(sql,null);
				if (c != null)
				{
					NormCatalog catalog = null;
					NormCatalog.ItemStockRow isr = null;
					// An empty result leaves normEntries empty, because of the clear above.
					if (c.moveToFirst())
	                {
	                    do
	                    {
	                    	// A NormCatalog is created for each row only because ItemStockRow is
	                    	// an inner class and needs an enclosing instance.
	                    	catalog = new NormCatalog();
	                    	isr = catalog.new ItemStockRow();
	                    	isr.setItemNumber(c.getString(c.getColumnIndex("ItemNumber")));
	                    	isr.setNormBinaryValues(c.getString(c.getColumnIndex("NormBinaryValues")));

                            // Source 0 reads SuggestedOrder, the route-book value minus
                            // TargetAchieved floored at 0. Any other setting reads
                            // INVSuggestedOrder. That column first takes the subquery M value: per
                            // hierarchy code, BuildToQty minus the summed stock of all its
                            // products, floored at 0, or the route-book SuggestedOrder when that
                            // is null. Only when M has no value does it fall back to the per-item
                            // calculation.
                            if(AppSettings.getSuggestedOrderSource() == 0)

	                    	    isr.setSuggestedOrder(c.getDouble(c.getColumnIndex("SuggestedOrder")));
                            else
                                isr.setSuggestedOrder(c.getDouble(c.getColumnIndex("INVSuggestedOrder")));

	                    	// CSQ is the same four-part stock sum that the suggested-order columns
	                    	// subtract from BuildToQty.
	                    	isr.setCurrentStockQty(c.getDouble(c.getColumnIndex("CSQ")));
	                    	isr.setAverageSales(c.getDouble(c.getColumnIndex("AverageSales")));
	                    	isr.setTrendIndicator(c.getInt(c.getColumnIndex("TrendIndicator")));
	                    	// OOS is 1 when the visit row reports Available 0 or the history row
	                    	// reports TotalQuantity 0, and 0 otherwise, including when both rows
	                    	// are missing.
	                    	isr.setOutOfStock(c.getInt(c.getColumnIndex("OOS")));
	                    	isr.setQtyLoc1Case(c.getInt(c.getColumnIndex("QtyLoc1Case")));
	                    	isr.setQtyLoc2Case(c.getInt(c.getColumnIndex("QtyLoc2Case")));
	                    	isr.setQtyLoc3Case(c.getInt(c.getColumnIndex("QtyLoc3Case")));
	                    	isr.setShelfStockCase(c.getInt(c.getColumnIndex("ShelfStockCase")));
	                    	isr.setInvCheckFlag(c.getInt(c.getColumnIndex("InvCheckFlag")));
	                    	isr.setLastSalesQuantity(c.getDouble(c.getColumnIndex("LastSalesQuantity")));
	                    	isr.setBuildToQty(c.getDouble(c.getColumnIndex("BuildToQty")));
	                    	isr.setTransmitIndicator(c.getInt(c.getColumnIndex("TransmitIndicator")));

	                    	// The query fills Available from CI.Available when the visit has a
	                    	// row, else from HCI.ItemNumber when a history row exists, else -1. A
	                    	// history-only row therefore passes the item number itself into the
	                    	// range check below.
	                    	int available = c.getInt(c.getColumnIndex("Available"));
	                    	// any value outside -1..2 is stored as 3
	                    	if (available == -1 || available == 0 || available == 1 || available == 2)
	                    		isr.setAvailable(available);
	                    	else
	                    		isr.setAvailable(3);

	                    	isr.setDisplayItemQuantity1(c.getString(c.getColumnIndex("DisplayItemQuantity1")));
	                    	isr.setDisplayItemQuantity2(c.getString(c.getColumnIndex("DisplayItemQuantity2")));
	                    	isr.setDisplayItemQuantity3(c.getString(c.getColumnIndex("DisplayItemQuantity3")));
	                    	isr.setDisplayItemQuantity4(c.getString(c.getColumnIndex("DisplayItemQuantity4")));
	                    	isr.setDisplayTotalQty(c.getString(c.getColumnIndex("DisplayTotalQty")));
	                    	isr.setUnservicedQty(c.getDouble(c.getColumnIndex("UnservicedQty")));
							// MinOrderQty is what remains after TargetAchieved, floored at 0:
							// minimum 6 with 4 achieved gives 2, and with 8 achieved gives 0.
							// ActualMinOrderQty keeps the unreduced route-book minimum.
							isr.setMinOrderQty(c.getDouble(c.getColumnIndex("MinOrderQty")));
							isr.setActualMinOrderQty(c.getDouble(c.getColumnIndex("ActualMinOrderQty")));// As Actual Min Qty
	                    	TransactionBase.normEntries.add(isr);
	                    }while(c.moveToNext());
	                }
	                
	                // The cursor is closed once every row has been copied into normEntries.
	                if (c != null)
	                	c.close();
				}
		}
		catch(Exception ex)
		{			
			// Errors are logged under this tag and swallowed. normEntries keeps whatever rows were
			// added before the failure.
			ErrorLogger.log("getAllNormsSubCategoryItems", ex, NormDataSource.class.getSimpleName());			
		}
		
		return c;
	}
	
	/**
	 * For each KPI with child KPIs that has a target row for the customer, asks achievementStore
	 * for its child norms. Each non-empty result is wrapped in a parent category appended to
	 * TransactionBase.hierarchyList. The return value is the child list from the last KPI row
	 * read.
	 */
	public ArrayList<DbCategoryBase> getAssortmentNorms(int customerID, int orderNumber)
	{
		DbCategoryBase oCli = null;
		ArrayList<DbCategoryBase> childs = new ArrayList<DbCategoryBase>();
		
		// The filter on CT.CustomerID in WHERE drops KPIs without a matching target row.
		// DescriptionA falls back to TargetName when no secondary-language name exists.
		String sql = "SELECT COALESCE(KL.KPIIndicator,'') AS Code, COALESCE(CT.TargetName,'') AS Description,  COALESCE(CT.TargetNameA, CT.TargetName) AS DescriptionA " +
                " FROM RtKPICalculationLogic AS KL " +
                " LEFT JOIN RTCustomerTarget AS CT ON KL.KPIIndicator = CT.KPIIndicator " +
                " WHERE KL.HasChildKPI = 1 AND CT.CustomerID =" + customerID ;
		
		try {
			Cursor cNorms = this.app.dbHelper.rawQuery(sql, null);

			// A null or empty language code, or one equal to the English label ignoring case,
			// reads Description; any other code reads DescriptionA.
			String languageCode = AppConfig.languageCode;
			String descriptionColumn = "Description";
			if (languageCode == null || languageCode.length() == 0
					|| languageCode.equalsIgnoreCase(context.getString(R.string.LblText_English)))
				descriptionColumn = "Description";
			else
				descriptionColumn = "DescriptionA";
			
			if (cNorms != null) {
				if (cNorms.moveToFirst()) {					
					do {
						String parentCode = cNorms.getString(cNorms.getColumnIndex("Code"));
						// Reassigned for every KPI row, which is why the method returns the
						// children of the last row rather than a merged list.
						childs = TransactionBase.achievementStore.getAssortmentNormsByParent(parentCode);
						
						if(childs != null && childs.size() > 0){
							oCli = new DbCategoryBase();
							// Ids are numbered from the caller's orderNumber and advance only for
							// kept parents. Starting at 5 with three KPIs, where the second has no
							// children, gives 5 and 6.
							oCli.setCategoryId(orderNumber);
							oCli.setCategoryNumber(parentCode);
							oCli.setItemCount(1);
							oCli.setCategoryDescription(cNorms
									.getString(cNorms.getColumnIndex(descriptionColumn)));
							oCli.setChildren(childs);
							TransactionBase.hierarchyList.add(oCli);
							orderNumber++;
						}						
						
					} while (cNorms.moveToNext());
				}
				cNorms.close();
			}
		} catch (Exception ex) {
			ErrorLogger.log("getAssortmentNorms", ex, NormDataSource.class.getSimpleName());
		}
		
		return childs;
	}
	
	/**
	 * Collects the NormID of every calculation-logic row flagged IncludeInAssortment = 1. No rows
	 * or an error gives an empty list.
	 */
	public ArrayList<Integer> getAssortmentNormIds()
	{
        ArrayList<Integer> assortmentKPIs = new ArrayList<>();
        Cursor cNorms = null;
		try
		{
            String sql = "SELECT NormID FROM RtKPICalculationLogic WHERE IncludeInAssortment = 1";
            cNorms = this.app.dbHelper.rawQuery(sql, null);
            if (cNorms != null && cNorms.moveToFirst())
            {
                do
                {
                    assortmentKPIs.add(cNorms.getInt(cNorms.getColumnIndex("NormID")));

                }while (cNorms.moveToNext());
            }
		}
		catch (Exception ex)
        {
			ErrorLogger.log("getAssortmentNormID", ex, NormDataSource.class.getSimpleName());
		}
        finally
        {
            // The finally block closes the cursor whether the loop finished or threw.
            if(cNorms != null && !cNorms.isClosed())
                cNorms.close();
        }
		
		return assortmentKPIs;
	}
	
	/**
	 * Loads norm definitions whose ids appear in RtKPICalculationLogic, selected either by parent
	 * KPI or by the assortment flag, and maps each row to a DbCategoryBase.
	 */
	public ArrayList<DbCategoryBase> getAssortmentNormsByParent(String parentKPI)
	{
		ArrayList<DbCategoryBase> assortmentKPIs = new ArrayList<DbCategoryBase>();		
		try
		{			
			String sql = "SELECT * FROM RtNormDefinition WHERE NormID IN (SELECT NormID FROM RtKPICalculationLogic WHERE "; 
					
			// A non-empty parentKPI matches ParentKPI ignoring case, so "abc" and "ABC" select the
			// same rows. A null or empty value selects IncludeInAssortment = 1 instead.
			if(parentKPI != null && !parentKPI.isEmpty())
				sql += " UPPER(ParentKPI) = UPPER('" + parentKPI + "') ";
			else
				sql += " IncludeInAssortment = 1 ";
			
			sql += ")";
						
			Cursor cNorms = app.dbHelper.rawQuery(sql, null);
			
			String languageCode = AppConfig.languageCode;
            // The fallback column is the other language's description. It is used below when the
            // chosen column is null or empty.
            String descriptionColumn = "Description";
            String fallbackColumn = "DescriptionA";
            if (languageCode == null || languageCode.length() == 0
                    || languageCode.equalsIgnoreCase(context.getString(R.string.LblText_English)))
                descriptionColumn = "Description";
            else
                {
                    descriptionColumn = "DescriptionA";
                    fallbackColumn = "Description";
                }
            
            DbCategoryBase oCli = null;
            if(cNorms != null)
            {
            	if(cNorms.moveToFirst())
            	{
            		do
            		{            			
            			oCli = new DbCategoryBase();
            			// The column mapping here (Code to number, ColorCode to code,
            			// BinaryPosition to title, ComplianceDisplay to display order, FontStyle
            			// to rank) matches getNormsCategory and getNormsCategoryByModule.
            			oCli.setCategoryId(cNorms.getInt(cNorms.getColumnIndex("NormID")));
            			oCli.setCategoryNumber(cNorms.getString(cNorms.getColumnIndex("Code")));
            			oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(descriptionColumn)));
            			oCli.setCategoryCode(cNorms.getString(cNorms.getColumnIndex("ColorCode")));
            			oCli.setCategoryTitle(cNorms.getString(cNorms.getColumnIndex("BinaryPosition")));
            			oCli.setDisplayOrder(cNorms.getInt(cNorms.getColumnIndex("ComplianceDisplay")));
            			oCli.setRank(cNorms.getInt(cNorms.getColumnIndex("FontStyle")));
            			
            			// A row with no text in the preferred language shows the other language's
            			// description instead of a blank.
            			if(oCli.getCategoryDescription() == null || oCli.getCategoryDescription().length() == 0)
            				oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(fallbackColumn)));
            			
            			assortmentKPIs.add(oCli);
            			
            		}while(cNorms.moveToNext());            		
            	}
            	
            	if(cNorms != null)
            		cNorms.close();
            }
		}
		catch (Exception ex)
		{			
			ErrorLogger.log("getAssortmentNorms", ex, NormDataSource.class.getSimpleName());
		}
		
		return assortmentKPIs;
	}
	
	/**
	 * Returns the NormIDs whose ParentKPI equals mainKPI ignoring case. No match or an error gives
	 * an empty list.
	 */
	public ArrayList<Integer> getChildNormIds(String mainKPI)
	{
		ArrayList<Integer> assortmentKPIs = new ArrayList<Integer>();
		Cursor cNorms = null;
		try
		{
			String sql = "SELECT NormID FROM RtKPICalculationLogic WHERE UPPER(ParentKPI) = UPPER('" + mainKPI + "')";
			cNorms = this.app.dbHelper.rawQuery(sql, null);
			if(cNorms != null)
			{
				if(cNorms.moveToFirst())
				{
					do
					{
						assortmentKPIs.add(cNorms.getInt(cNorms.getColumnIndex("NormID")));
						
					}while(cNorms.moveToNext());            		
				}
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.log("getChildNormIDForKPI", ex, NormDataSource.class.getSimpleName());
		}
		finally
		{
			// The cursor is closed here on both the normal and the exception path.
			if(cNorms != null && !cNorms.isClosed())
				cNorms.close();
		}
		return assortmentKPIs;
	}
	
	/**
	 * True when at least one RtProduct row is flagged StockTake = 1. COUNT(ItemNumber) skips rows
	 * whose ItemNumber is null.
	 */
	public boolean hasStockTakeItems()
	{
		boolean hasStockTakeItems = false;		
		try
		{	
			String sql = "SELECT COUNT(ItemNumber) AS value FROM RtProduct WHERE StockTake = 1";
			Cursor c = this.app.dbHelper.rawQuery(sql,null);
			if (c != null)
			{
				if(c.moveToFirst())
					if(c.getInt(c.getColumnIndex("value")) > 0)
						hasStockTakeItems = true;

				c.close();
			}
		}
		catch(Exception ex)
		{			
			ErrorLogger.log("getCountStockTake", ex, NormDataSource.class.getSimpleName());
		}		
		return hasStockTakeItems;
	}
	
	/**
	 * Builds the KPI summary list for the customer: one NormItem per KPI flagged IncludeInSummary
	 * that has a ScreenName 0 target row, in SequenceNumber order.
	 */
	public ArrayList<NormCatalog.NormItem> getNormDatas(int CustomerID) 
	{
        ArrayList<NormCatalog.NormItem> norms = new ArrayList<NormCatalog.NormItem>();			
		try
		{
            String sql = "";
            // The two queries differ only in Target. Threshold mode scales MonthTarget by the
            // Threshold1 percentage (200 with Threshold1 80.0 gives 160); the other mode uses
            // MonthTarget unchanged.
            if(AppSettings.getUseTargetThreshold() == 1)

                sql = "SELECT ND.NormID, COALESCE(ND.Code, KL.KPIIndicator) AS Code, COALESCE(ND.Description, CT.TargetName) AS Description, " +
                    " COALESCE(COALESCE( ND.DescriptionA, CT.TargetNameA), COALESCE(ND.Description, CT.TargetName)) AS DescriptionA, " +
                    " (CT.MonthTarget * (CT.Threshold1/100)) AS Target, CT.TillDateTarget, CT.TargetAchieved,KL.HasChildKPI, KL.KPIIndicator " +
                    " FROM RtKPICalculationLogic AS KL " +
                    " INNER JOIN RTCustomerTarget AS CT ON KL.KPIIndicator = CT.KPIIndicator " +
                    " LEFT JOIN RtNormDefinition AS ND ON ND.NormID = KL.NormID " +
                    " WHERE KL.IncludeInSummary = 1 AND " +
                    " CT.ScreenName = 0 AND CT.CustomerID = " + CustomerID +
                    " ORDER BY CT.SequenceNumber";
            else
            sql = "SELECT ND.NormID, COALESCE(ND.Code, KL.KPIIndicator) AS Code, COALESCE(ND.Description, CT.TargetName) AS Description, " +
                    " COALESCE(COALESCE( ND.DescriptionA, CT.TargetNameA), COALESCE(ND.Description, CT.TargetName)) AS DescriptionA, " +
                    " CT.MonthTarget AS Target, CT.TillDateTarget, CT.TargetAchieved,KL.HasChildKPI, KL.KPIIndicator  " +
                    " FROM RtKPICalculationLogic AS KL " +
                    " INNER JOIN RTCustomerTarget AS CT ON KL.KPIIndicator = CT.KPIIndicator " +
                    " LEFT JOIN RtNormDefinition AS ND ON ND.NormID = KL.NormID " +
                    " WHERE KL.IncludeInSummary = 1 AND CT.ScreenName = 0 AND CT.CustomerID = " + CustomerID +
                    " ORDER BY CT.SequenceNumber";
			
			Cursor cNorms = null;
			if (sql != null && !sql.equals(""))
				cNorms = this.app.dbHelper.rawQuery(sql, null);
			
			String languageCode = AppConfig.languageCode;
            // DescriptionA in the query already falls back through the target's secondary name and
            // then the primary description, so no separate fallback column is needed here.
            String descriptionColumn = "Description";
            if (languageCode == null || languageCode.length() == 0
                    || languageCode.equalsIgnoreCase(context.getString(R.string.LblText_English)))
                descriptionColumn = "Description";
            else
                descriptionColumn = "DescriptionA";
            
            if (cNorms != null)
			{
										
				if (cNorms.moveToFirst())
				{
					do
					{
                        // As in loadSubCategoryItems, the NormCatalog serves only as the enclosing
                        // instance for the inner NormItem.
                        NormCatalog catalog = new NormCatalog();
						NormCatalog.NormItem norm = catalog.new NormItem();
						
						// A colon is appended so the description reads as a label.
						norm.setDescription(cNorms.getString(cNorms.getColumnIndex(descriptionColumn)) + ":");      
						norm.setCode(cNorms.getString(cNorms.getColumnIndex("Code")));      
						norm.setTargetAchieved(cNorms.getInt(cNorms.getColumnIndex("TargetAchieved")));
						norm.setTarget(cNorms.getDouble(cNorms.getColumnIndex("Target")));						
						norm.setNormId(cNorms.getInt(cNorms.getColumnIndex("NormID")));

                        // HasChildKPI and KPIIndicator come from the calculation-logic row even
                        // when no norm definition exists. NormID and Code may then come from a
                        // LEFT JOIN miss and a COALESCE fallback respectively.
                        norm.setHasChildKpi(cNorms.getInt(cNorms.getColumnIndex("HasChildKPI")));
                        norm.setKpiIndicator(cNorms.getString(cNorms.getColumnIndex("KPIIndicator")));
						
						norms.add(norm);
					}while (cNorms.moveToNext());
				}
				cNorms.close();
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log("getNormDatas", ex, NormDataSource.class.getSimpleName());
		}
		
		return norms;
	}
	
	/**
	 * Returns the norms with ColorPrioritySequence above 0 as categories, ordered by that
	 * sequence.
	 */
	public ArrayList<DbCategoryBase> getNormsCategory()
	{		
		ArrayList<DbCategoryBase> norms = new ArrayList<DbCategoryBase>();
		
		try{
			String sql = "SELECT NormID, Code, Description, DescriptionA, ColorCode, BinaryPosition, ComplianceDisplay, FontStyle FROM RtNormDefinition WHERE ColorPrioritySequence > 0 " + 
						 " ORDER BY ColorPrioritySequence";
			Cursor cNorms = this.app.dbHelper.rawQuery(sql, null);
											
			String languageCode = AppConfig.languageCode;
            String descriptionColumn = "Description";
            String fallbackColumn = "DescriptionA";
            if (languageCode == null || languageCode.length() == 0
                    || languageCode.equalsIgnoreCase(context.getString(R.string.LblText_English)))
                descriptionColumn = "Description";
            else
                {
                    descriptionColumn = "DescriptionA";
                    fallbackColumn = "Description";
                }
            
            DbCategoryBase oCli = null;
            if(cNorms != null)
            {
            	if(cNorms.moveToFirst())
            	{
            		do{            			
            			oCli = new DbCategoryBase();
						// NormID is read as text and parsed. A null or non-numeric value throws
						// NumberFormatException, which ends the loop and returns the categories
						// built so far.
						oCli.setCategoryId(Integer.valueOf(cNorms.getString(cNorms.getColumnIndex("NormID"))));
            			oCli.setCategoryNumber(cNorms.getString(cNorms.getColumnIndex("Code")));
            			oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(descriptionColumn)));
            			oCli.setCategoryCode(cNorms.getString(cNorms.getColumnIndex("ColorCode")));
            			oCli.setCategoryTitle(cNorms.getString(cNorms.getColumnIndex("BinaryPosition")));
            			oCli.setDisplayOrder(cNorms.getInt(cNorms.getColumnIndex("ComplianceDisplay")));
            			oCli.setRank(cNorms.getInt(cNorms.getColumnIndex("FontStyle")));
            			
            			if(oCli.getCategoryDescription() == null || oCli.getCategoryDescription().length() == 0)
            				oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(fallbackColumn)));
            			
            			norms.add(oCli);
            			
            		}while(cNorms.moveToNext());            		
            	}
            	
            	if (cNorms != null)
            		cNorms.close();       
            }
		}
		catch (Exception ex)
		{			
			ErrorLogger.log("getNormsCategory", ex, NormDataSource.class.getSimpleName());
		}
		
		return norms;
	}

	/**
	 * Builds one parent category per RtModuleFlow step of the named module, in StepNumber order.
	 * Each parent's children are the norms named in columns NormID2 to NormID10.
	 */
	public ArrayList<DbCategoryBase> getNormsCategoryByModule(String moduleName)
	{
		ArrayList<DbCategoryBase> norms = new ArrayList<DbCategoryBase>();
		try
		{
			// ModuleName is trimmed and upper-cased before the comparison, but moduleName is not,
			// so the caller must pass it already trimmed and in upper case.
			String sql = "SELECT MF.NormID1 AS ParentID, ND.Code AS ParentNormCode, ND.Description, ND.DescriptionA, ND.ColorCode AS ParentColorCode, ND.FontStyle AS ParentFontStyle," +
						 "MF.NormID2 AS ChildID2, MF.NormID3 AS ChildID3, MF.NormID4 AS ChildID4, MF.NormID5 AS ChildID5, MF.NormID6 AS ChildID6," +
						 "MF.NormID7 AS ChildID7, MF.NormID8 AS ChildID8, MF.NormID9 AS ChildID9, MF.NormID10 AS ChildID10, " +
						 "ND.BinaryPosition AS BinaryPosition, ND.ComplianceDisplay AS ComplianceDisplay " +
						 "FROM RtNormDefinition AS ND " +
						 "INNER JOIN RtModuleFlow AS MF ON ND.NormID = MF.NormID1 " +
						 "WHERE UPPER(TRIM (MF.ModuleName)) = '" +  moduleName + "' " + 
						 "ORDER BY MF.StepNumber";			
			Cursor cNorms = this.app.dbHelper.rawQuery(sql, null);
											
			String languageCode = AppConfig.languageCode;
            String descriptionColumn = "Description";
            String fallbackColumn = "DescriptionA";
            if (languageCode == null || languageCode.length() == 0
                    || languageCode.equalsIgnoreCase(context.getString(R.string.LblText_English)))
                descriptionColumn = "Description";
            else
                {
                    descriptionColumn = "DescriptionA";
                    fallbackColumn = "Description";
                }
            
            DbCategoryBase oCli = null;
            if(cNorms != null)
            {
            	if(cNorms.moveToFirst())
            	{
            		do{            			
            			oCli = new DbCategoryBase();
						// The parent id is NormID1 from the flow row, parsed from text as in
						// getNormsCategory.
						oCli.setCategoryId(Integer.valueOf(cNorms.getString(cNorms.getColumnIndex("ParentID"))));
            			oCli.setCategoryNumber(cNorms.getString(cNorms.getColumnIndex("ParentNormCode")));
            			oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(descriptionColumn)));
            			oCli.setCategoryCode(cNorms.getString(cNorms.getColumnIndex("ParentColorCode")));
            			oCli.setCategoryTitle(cNorms.getString(cNorms.getColumnIndex("BinaryPosition")));
            			oCli.setDisplayOrder(cNorms.getInt(cNorms.getColumnIndex("ComplianceDisplay")));
            			oCli.setRank(cNorms.getInt(cNorms.getColumnIndex("ParentFontStyle")));            			
            			
            			if(oCli.getCategoryDescription() == null || oCli.getCategoryDescription().length() == 0)
            				oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(fallbackColumn)));
            			// The nine child slots below follow one pattern. A null id column is
            			// skipped, an id with no matching norm definition returns null and is also
            			// skipped, and the children keep column order 2 to 10.
            			String childID = "";
            			ArrayList<DbCategoryBase> childs = new ArrayList<DbCategoryBase>();
            			DbCategoryBase oChild = null;
            			
            			// Cursor.getString returns null for a NULL column, which is how an empty
            			// child slot is detected.
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID2"));
            			if(childID != null)
            			{
            				// Each child runs its own query, so one flow row can issue up to nine
            				// extra lookups.
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}            			
            			
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID3"));
            			if(childID != null)
            			{
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}
            			
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID4"));
            			if(childID != null)
            			{
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}
            			
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID5"));
            			if(childID != null)
            			{
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}
            			
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID6"));
            			if(childID != null)
            			{
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}
            			
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID7"));
            			if(childID != null)
            			{
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}
            			
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID8"));
            			if(childID != null)
            			{
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}
            			
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID9"));
            			if(childID != null)
            			{
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}
            			
            			childID = cNorms.getString(cNorms.getColumnIndex("ChildID10"));
            			if(childID != null)
            			{
            				oChild = getSubCategoryData(childID);
            				if(oChild != null)
            					childs.add(oChild);
            			}
            			
            			oCli.setChildren(childs);
            			norms.add(oCli);
            			
            		}while(cNorms.moveToNext());            		
            	}
            	
            	if (cNorms != null)
            		cNorms.close();       
            }
		}
		catch (Exception ex)
		{			
			ErrorLogger.log("getNormsCategory", ex, NormDataSource.class.getSimpleName());
		}
		
		return norms;		
	}
	
	/**
	 * Runs the stored query named clsNormsDefinition_GetNormCategoryMinLines with the customer id
	 * filled in. The open cursor is returned for the caller to read and close. The result is null
	 * when the query text is empty or an error occurs.
	 */
	public Cursor getNormsCategoryMinLines(int customerID)
	{
		Cursor c = null;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		try
		{
			// The placeholder key is written with a backslash before the question mark, the same
			// form used for every placeholder passed to getProcedureQuery in this class.
			params.put("\\?CustomerID", Integer.toString(customerID));
			
			String procedure = this.app.dbHelper.getProcedureQuery("clsNormsDefinition_GetNormCategoryMinLines", params);
			if (!procedure.equals(""))
				c = this.app.dbHelper.rawQuery(procedure, null);
		}
		catch (Exception ex)
		{			
			ErrorLogger.log("getNormsCategoryMinLines", ex, NormDataSource.class.getSimpleName());
		}
		return c;
	}
	
	/**
	 * Lists the norms flagged ComplianceDisplay = 1, each with its item count, in the order the
	 * query returns them.
	 */
	public ArrayList<DbCategoryBase> getComplianceNorms(int customerID)
	{
		ArrayList<DbCategoryBase> complianceNorms = new ArrayList<DbCategoryBase>();
		
		try
		{
			String sql = "SELECT NormID, " +
						 " Description, DescriptionA FROM RtNormDefinition WHERE ComplianceDisplay = 1";
			Cursor cNorms = this.app.dbHelper.rawQuery(sql, null);
			
			String languageCode = AppConfig.languageCode;
            String descriptionColumn = "Description";
            
            if (languageCode == null || languageCode.length() == 0
                    || languageCode.equalsIgnoreCase(context.getString(R.string.LblText_English)))
                descriptionColumn = "Description";
            else
                {
                    descriptionColumn = "DescriptionA";
                }
            
			if(cNorms != null){
            
				if(cNorms.moveToFirst())
				{
					do
					{
						DbCategoryBase oCli = new DbCategoryBase();
						
						oCli.setCategoryId(cNorms.getInt(cNorms.getColumnIndex("NormID")));
						oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(descriptionColumn)));
						
						// The customer comes from CustomerInfo, and the customerID parameter is
						// passed as the third argument, the norm type. It therefore chooses
						// between the AppFlags.enabled query and the type-2 route-inventory query.
						// Any other value yields a count of 0. This runs one count query per norm.
						int totalItems = getTotalItemsByNorms(CustomerInfo.getCustomerId(), oCli.getCategoryId(), customerID);
						// The item count is stored in the category's item count.
						oCli.setItemCount(totalItems); 
						
						complianceNorms.add(oCli);
						
					}while(cNorms.moveToNext());
				}
				
				if (cNorms != null)
            		cNorms.close();
			}
			
		}
		catch (Exception ex)
		{			
			ErrorLogger.log("getNormsComplianceDisplay", ex, NormDataSource.class.getSimpleName());
		}
		
		return complianceNorms;
	}

	/**
	 * Looks up one norm definition by NormID given as text. It returns null when no row matches,
	 * and an empty DbCategoryBase when the cursor itself is null. Unlike the list methods, it sets
	 * no rank.
	 */
	public DbCategoryBase getSubCategoryData(String itemNumber)
	{
		DbCategoryBase oCli = new DbCategoryBase();		
		try
		{			
			// The id is placed in the SQL unquoted, so it must be numeric text.
			// getNormsCategoryByModule passes the raw NormID column values here.
			String sql = "SELECT NormID, Code, Description, DescriptionA, ColorCode, BinaryPosition, ComplianceDisplay, FontStyle FROM RtNormDefinition WHERE NormID =" + itemNumber;
						
			Cursor cNorms = this.app.dbHelper.rawQuery(sql, null);
			
			String languageCode = AppConfig.languageCode;
            String descriptionColumn = "Description";
            String fallbackColumn = "DescriptionA";
            if (languageCode == null || languageCode.length() == 0
                    || languageCode.equalsIgnoreCase(context.getString(R.string.LblText_English)))
                descriptionColumn = "Description";
            else
                {
                    descriptionColumn = "DescriptionA";
                    fallbackColumn = "Description";
                }
            
            if(cNorms != null){
            
            	if(cNorms.moveToFirst())
				{					
					oCli.setCategoryId(Integer.valueOf(cNorms.getString(cNorms.getColumnIndex("NormID"))));
					oCli.setCategoryNumber(cNorms.getString(cNorms.getColumnIndex("Code")));
					oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(descriptionColumn)));
					oCli.setCategoryCode(cNorms.getString(cNorms.getColumnIndex("ColorCode")));
					oCli.setCategoryTitle(cNorms.getString(cNorms.getColumnIndex("BinaryPosition")));
					oCli.setDisplayOrder(cNorms.getInt(cNorms.getColumnIndex("ComplianceDisplay")));
  	    			
					if(oCli.getCategoryDescription() == null || oCli.getCategoryDescription().length() == 0)
						oCli.setCategoryDescription(cNorms.getString(cNorms.getColumnIndex(fallbackColumn)));
				}
				else
					oCli = null;
            
            	if (cNorms != null)
            		cNorms.close();
            }            	
		}
		catch (Exception ex)
		{			
			ErrorLogger.log("getNormsSubCategoryData", ex, NormDataSource.class.getSimpleName());
		}
		
		return oCli;
	}
	
	/**
	 * Updates RtCustomerTarget.OutletAchieved for the current customer only when the KPI has
	 * crossed its threshold since the stored flag was set. Returns 1 when it issues an update and
	 * 0 otherwise, in either direction of the crossing.
	 */
	public int updateOutletThreshold(String kpiName){
	
		//1-OutletAchieved was changed, 0-No change
		int outletAchievedChanged = 0;
		
		int OutletAchieved = -1;//0-Not Achieved, 1-Achieved, -1-Nothing to update 
		String sql = "";
		try
		{
			// TotalAchieved adds today's DailyAchievement to the stored TargetAchieved.
			// ThresholdMonthTarget is MonthTarget scaled by the Threshold1 percentage; both are
			// read as whole numbers below.
			sql = "SELECT TargetAchieved + DailyAchievement AS TotalAchieved, " +
					 "(MonthTarget*(Threshold1/100)) AS ThresholdMonthTarget, " +
					 "OutletAchieved\t" +
					 "FROM RtCustomerTarget " +
					 "WHERE KPIIndicator = '" + kpiName + "' AND " +
					 "CustomerID = " + CustomerInfo.getCustomerId(); 

			Cursor c = this.app.dbHelper.rawQuery(sql,null);
			if(c != null){
				
				if(c.moveToFirst()){
					long TotalAchieved = c.getLong(c.getColumnIndex("TotalAchieved"));
					long ThresholdMonthTarget = c.getLong(c.getColumnIndex("ThresholdMonthTarget"));
					int currentOutletAchieved = c.getInt(c.getColumnIndex("OutletAchieved"));
					
					// A zero threshold, or no target row, leaves OutletAchieved at -1 and writes
					// nothing.
					if(ThresholdMonthTarget != 0){
						
						// The flag changes only on a crossing. With threshold 90, a total of 95
						// and stored 0 sets 1. A total of 80 and stored 1 sets 0. A total of 95
						// and stored 1 changes nothing.
						if(TotalAchieved >= ThresholdMonthTarget && currentOutletAchieved == 0){
							OutletAchieved = 1;	
						}
						else if(TotalAchieved < ThresholdMonthTarget && currentOutletAchieved == 1){
							OutletAchieved = 0;	
						}
					}
				}
			}
			
			// The cursor is closed before the possible UPDATE runs.
			if(c != null)
				c.close();
			// The return value is set before the update runs, so a failing UPDATE still reports 1.
			if(OutletAchieved != -1){
				outletAchievedChanged = 1;

				sql = "UPDATE RtCustomerTarget " +
						  "SET OutletAchieved = " + OutletAchieved +
						  " WHERE KPIIndicator = " + AppUtils.quote(kpiName) +
						  " AND CustomerID = " + CustomerInfo.getCustomerId();
					
				this.app.dbHelper.executeSql(sql);
			}
		}
		catch(Exception ex){
			ErrorLogger.log("getPerfectStoreThresholdCount", ex, NormDataSource.class.getSimpleName());
		}
		return outletAchievedChanged;
	}
	
	
	/**
	 * Returns the sum of ThresholdCount across the customer's RtPerfectStoreStatus rows, or 0 when
	 * there is no row or an error occurs.
	 */
	public int getThresholdCount(int customerID)
	{
		try
		{
			String sql = "SELECT Sum(ThresholdCount) AS ThresholdCount FROM RtPerfectStoreStatus where CustomerID =" + customerID;
				
			if(!sql.equals("")){
				Cursor c = this.app.dbHelper.rawQuery(sql,null);
				if (c != null){
					if (c.moveToFirst())
					{
						int count = c.getInt(c.getColumnIndex("ThresholdCount"));
						c.close();
						return count;
					}	
				}	
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.log("getPerfectStoreThresholdCount", ex, NormDataSource.class.getSimpleName());
		}		
		return 0;
	}
	
	/**
	 * Returns the ids of norm definitions whose calculation-logic row has RealTimeUpate = 1, the
	 * same flag the daily-achievement updates check.
	 */
	public ArrayList<Integer> getRealTimeTargetNorms()
	{
		ArrayList<Integer> normIDs = new ArrayList<Integer>();
		try
		{			
			String sql = "SELECT A.NormID FROM RtNormDefinition AS A " +
						 "INNER JOIN RtKPICalculationLogic AS B ON A.NormID = B.NormID " + 
						 "WHERE B.RealTimeUpate = 1";
												
			Cursor cNorms = this.app.dbHelper.rawQuery(sql, null);									
			if (cNorms != null)
			{
				if (cNorms.moveToFirst())
				{
					do
					{
						normIDs.add(cNorms.getInt(cNorms.getColumnIndex("NormID")));
					}while (cNorms.moveToNext());
				}				
				cNorms.close();
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.log("getRealTimeTargetNorms", ex, NormDataSource.class.getSimpleName());
		}
		
		return normIDs;
	}
	
	/**
	 * Returns how many products (NormCountMode 0) or distinct hierarchy codes (any other mode)
	 * carry this norm for the customer. Any cpNormType other than AppFlags.enabled or 2 leaves the
	 * query empty and returns 0. An AuthorizedItemListKey of 0 uses the named stored query with
	 * its placeholders filled from params; otherwise the inline query limits products to that
	 * authorized list. Type 2 also requires a RtRouteInventory row for the current route and
	 * inventory key.
	 */
	public int getTotalItemsByNorms(int currentCustomerID, int normID, int cpNormType)
	{
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		int totalItems = 0;	
		try
		{
			String sql = "";
			// These placeholders fill the stored queries used when the customer has no authorized
			// item list. The inline queries below concatenate the same values directly.
			params.put("\\?CustomerID", Integer.toString(currentCustomerID));
			params.put("\\?NormID", String.valueOf(normID));
			if(AppSettings.getNormCountMode() == 0){				
				if (cpNormType == AppFlags.enabled)
				{
					if(CustomerInfo.getAuthorizedItemListKey() == 0){

						sql = this.app.dbHelper.getProcedureQuery("clsNormsDefinition_GetTotalItemsByNormsCode", params);
					}
					else
					{
						// A route-book row carries the norm when the character at BinaryPosition +
						// 1 of NormBinaryValues is '1'. BinaryPosition is zero-based, so "0101"
						// with position 1 tests the second character, '1', and matches. Products
						// join by item number or by hierarchy code, and only items on the
						// authorized list count.
						sql = "SELECT COALESCE(Count(C.ItemNumber), 0) AS TotalCount FROM RtRouteBook AS A " +
								"INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
								"INNER JOIN RTProduct AS C ON A.ItemNumber = C.ItemNumber OR A.ProductHierarchyCode = C.HierarchyCode " +
								"INNER JOIN RtAuthorizedItemDetail AS AI ON C.ItemNumber = AI.ItemNumber " +
								"WHERE AI.AuthorizedItemListKey = " + CustomerInfo.getAuthorizedItemListKey() + " AND C.IsBUOM = 1  AND C.IsActive = 1 AND C.MobileStatus = 1 AND C.ItemTypeCode = 1  " +
								" AND A.CustomerID = " + currentCustomerID + " AND B.NormID = " + normID;
					}
				}
				else if(cpNormType == 2)
				{
					// The type-2 stored queries also need the current route and inventory keys, so
					// those are added only on this branch.
					params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
					params.put("\\?InventoryKey", String.valueOf(SequenceCounter.getInventoryKey()));
					if(CustomerInfo.getAuthorizedItemListKey() == 0){
						sql = this.app.dbHelper.getProcedureQuery("clsNormsDefinition_GetTotalItemsByNormsCode_Invoice", params);
					}else
					{
						// The same count as the enabled branch, further limited to products that
						// have a RtRouteInventory row for the current route and inventory key.
						sql = "SELECT COALESCE(Count(C.ItemNumber), 0) AS TotalCount FROM RtRouteBook AS A " +
								"INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
								"INNER JOIN RTProduct AS C ON A.ItemNumber = C.ItemNumber OR A.ProductHierarchyCode = C.HierarchyCode " +
								"INNER JOIN RtRouteInventory AS D ON C.ItemNumber = D.ItemNumber " +
								"INNER JOIN RtAuthorizedItemDetail AS AI ON C.ItemNumber = AI.ItemNumber " +
								"WHERE AI.AuthorizedItemListKey = " + CustomerInfo.getAuthorizedItemListKey() + "  AND C.IsBUOM = 1  AND C.IsActive = 1 AND C.MobileStatus = 1 AND C.ItemTypeCode = 1 " +
								" AND A.CustomerID = " + currentCustomerID +
								" AND B.NormID = " + normID +
								" AND D.RouteKey = " + RouteSession.getRouteKey() +
								" AND D.InventoryKey = " + SequenceCounter.getInventoryKey();
					}
				}
			}
			else
			{
				if (cpNormType == AppFlags.enabled)
				{
					if(CustomerInfo.getAuthorizedItemListKey() == 0){
						sql = this.app.dbHelper.getProcedureQuery("clsNormsDefinition_GetTotalItemsByNormsCode_Hierarchy", params);
					}else{
						// Hierarchy mode counts distinct hierarchy codes and matches route-book
						// rows by hierarchy code only. Several products under one code therefore
						// count once.
						sql = "SELECT COALESCE(Count(DISTINCT C.HierarchyCode), 0) AS TotalCount FROM RtRouteBook AS A " +
								"INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
								"INNER JOIN RTProduct AS C ON A.ProductHierarchyCode = C.HierarchyCode " +
								"INNER JOIN RtAuthorizedItemDetail AS AI ON C.ItemNumber = AI.ItemNumber " +
								" WHERE  AI.AuthorizedItemListKey = " + CustomerInfo.getAuthorizedItemListKey() + " AND C.IsBUOM = 1  AND C.IsActive = 1 AND C.MobileStatus = 1 AND C.ItemTypeCode = 1 " +
								" AND A.CustomerID = " + currentCustomerID + " AND B.NormID = " + normID;
					}
				}
				else if(cpNormType == 2)
				{
					params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
					params.put("\\?InventoryKey", String.valueOf(SequenceCounter.getInventoryKey()));
					if(CustomerInfo.getAuthorizedItemListKey() == 0){
						sql = this.app.dbHelper.getProcedureQuery("clsNormsDefinition_GetTotalItemsByNormsCode_Hierarchy_Invoice", params);
					}else
					{
						// Besides the route and inventory keys, this query keeps only products
						// with positive computed van stock. For example, load 10, add 2, cut 0,
						// transfer in 0, transfer out 1, sale 5, return 1, end 0, spoils 0 gives
						// 10+2−1−4+0 = 7.
						sql = "SELECT COALESCE(Count(DISTINCT C.HierarchyCode), 0) AS TotalCount FROM RtRouteBook AS A " +
								"INNER JOIN RtNormDefinition AS B ON SUBSTR(A.NormBinaryValues, B.BinaryPosition + 1, 1) = '1' " +
								"INNER JOIN RTProduct AS C ON A.ProductHierarchyCode = C.HierarchyCode " +
								"INNER JOIN RtRouteInventory AS D ON C.ItemNumber = D.ItemNumber " +
								"INNER JOIN RtAuthorizedItemDetail AS AI ON C.ItemNumber = AI.ItemNumber " +
								" WHERE AI.AuthorizedItemListKey = " + CustomerInfo.getAuthorizedItemListKey() + " AND C.IsBUOM = 1  AND C.IsActive = 1 AND C.MobileStatus = 1 AND C.ItemTypeCode = 1  " +
								" AND A.CustomerID = " + currentCustomerID + 
								" AND B.NormID = " + normID +
								" AND D.RouteKey = " + RouteSession.getRouteKey() +
								" AND D.InventoryKey = " + SequenceCounter.getInventoryKey() + 
								 "  AND  D.LoadQty + (D.LoadAddQty - D.LoadCutQty) + (D.TransferIn - D.TransferOut) - (D.SaleQty - D.ReturnQty) + (D.EndStockQty - D.VanSpoilsQty) >  0";
					}
				}
			}

			// An empty query string, from any cpNormType other than the two handled, leaves the
			// count at 0. The scalar result arrives as text and goes through AppUtils.toInt.
			if (sql != null && !sql.equals(""))
				totalItems = AppUtils.toInt(this.app.dbHelper.getScalarValue(sql));
		}
		catch(Exception ex)
		{
			ErrorLogger.log("getTotalItemsByNorms", ex, NormDataSource.class.getSimpleName());
		}		
		return totalItems;
	}
	
	/**
	 * Finds the real-time KPI tied to normID and moves RtRouteTarget.DailyAchievement for that KPI
	 * up or down. The update has no route or customer filter, so it changes every row with that
	 * KPIIndicator.
	 */
	public void updateIqDailyAchievement(int normID, int value, boolean isSubtract)
	{
		try
		{	
			String sql = "SELECT KPIIndicator FROM RtKPICalculationLogic WHERE NormID = " + normID + " AND RealTimeUpate = 1";
			String kpiIndicator = this.app.dbHelper.getScalarValue(sql);
			
			// An empty result, meaning the norm has no real-time KPI, skips the update.
			if(kpiIndicator.length() > 0){
				
				// Mode 0 applies the caller's value directly, so adding 3 to a DailyAchievement of
				// 5 gives 8.
				if(AppSettings.getDailyAchievementMode() == 0){
					if(!isSubtract)
						sql = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement + " + value + " WHERE KPIIndicator = " + AppUtils.quote(kpiIndicator);
					else
						sql = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement - " + value + " WHERE KPIIndicator = " + AppUtils.quote(kpiIndicator);
				}
				else
				{
					// In any other mode the caller's value is replaced by updateOutletThreshold's
					// 0 or 1. The route total then moves by one only when this customer's
					// threshold flag changes, and isSubtract still picks the sign. The threshold
					// check reads the customer's DailyAchievement, so it sees a change from
					// updateCustomerDailyAchievement only if that method ran first.
					value = updateOutletThreshold(kpiIndicator);
					if(!isSubtract)
						sql = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement + " + value + " WHERE KPIIndicator = " + AppUtils.quote(kpiIndicator);
					else
						sql = "UPDATE RtRouteTarget SET DailyAchievement = DailyAchievement - " + value + " WHERE KPIIndicator = " + AppUtils.quote(kpiIndicator);
				}
				
				if(sql != null && !sql.equals(""))
					this.app.dbHelper.executeSql(sql);
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.log("updateIQDailyAchievement", ex, NormDataSource.class.getSimpleName());
		}
	}
	
	/**
	 * Applies the same real-time KPI lookup as updateIqDailyAchievement, but adjusts the given
	 * customer's RtCustomerTarget row. Nothing floors the result, so subtracting 2 from 1 stores
	 * -1.
	 */
	public void updateCustomerDailyAchievement(int normID, int value, boolean isSubtract, int customerID)
	{
		try
		{
			String sql = "SELECT KPIIndicator FROM RtKPICalculationLogic WHERE NormID = " + normID + " AND RealTimeUpate = 1";
			String KPIIndicator = this.app.dbHelper.getScalarValue(sql);
			
			if(KPIIndicator.length() > 0){
			
				if(!isSubtract)
					sql = "UPDATE RtCustomerTarget SET DailyAchievement = DailyAchievement + " + value + " WHERE KPIIndicator = " + AppUtils.quote(KPIIndicator) + " AND CustomerID = " + customerID;
				else
					sql = "UPDATE RtCustomerTarget SET DailyAchievement = DailyAchievement - " + value + " WHERE KPIIndicator = " + AppUtils.quote(KPIIndicator) + " AND CustomerID = " + customerID;
				
				if(sql != null && !sql.equals(""))
					this.app.dbHelper.executeSql(sql);
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.log("updateIQDailyAchievement", ex, NormDataSource.class.getSimpleName());
		}
	}

	/**
	 * True when the current customer's route book holds a mandatory item (InvCheckFlag 2, as the stock
	 * take reads it): the must-stock filter has lines to show.
	 */
	public boolean hasMustStockItems()
	{
		boolean found = false;
		try
		{
			// The customer id is passed as a bound argument rather than concatenated into the SQL,
			// unlike most queries in this class.
			Cursor c = this.app.dbHelper.rawQuery("SELECT COUNT(ItemNumber) AS value FROM RtRouteBook WHERE CustomerID = ? AND InvCheckFlag = 2",
					new String[]{String.valueOf(CustomerInfo.getCustomerId())});
			if (c != null)
			{
				if (c.moveToFirst() && c.getInt(c.getColumnIndex("value")) > 0)
					found = true;
				c.close();
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log("hasMustStockItems", ex, NormDataSource.class.getSimpleName());
		}
		return found;
	}

	/**
	 * Appends to TransactionBase.hierarchyList the compliance norms that have lines for the current
	 * customer, as filter categories numbered from firstId on (code = the norm id).
	 */
	public void appendCustomerCategories(String customerCode, int firstId)
	{
		// Ids advance only for kept norms. With firstId 100 and item counts 3, 0 and 5, the first
		// and third norms get 100 and 101.
		int id = firstId;
		// AppFlags.enabled reaches getComplianceNorms as the norm type, so counts come from the
		// plain item-count query rather than the route-inventory one.
		for (DbCategoryBase norm : getComplianceNorms(AppFlags.enabled))
		{
			if (norm.getItemCount() <= 0) continue;
			DbCategoryBase category = new DbCategoryBase();
			category.setId(id++);
			// The category code is the norm id as text, so a filter can map the category back to
			// its norm.
			category.setCode(Integer.toString(norm.getCategoryId()));
			category.setName(norm.getCategoryDescription());
			TransactionBase.hierarchyList.add(category);
		}
	}

	/**
	 * The data source keeps no connection or cursor of its own, so closing it releases nothing.
	 */
	public void close()
	{
	}
}
