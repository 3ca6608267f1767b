-- Orders part: tables of order taking, summaries, held orders, past sales, credit control,
-- fulfilment documents, proof of delivery and scratch cards; sample rows for the core.sql sample customer
-- and items; RtCoreSql templates of the orders queries.
CREATE TABLE IF NOT EXISTS RtCoreSql (QueryName NVARCHAR(200) PRIMARY KEY, QuerySql TEXT);
CREATE TABLE IF NOT EXISTS RtSalesHistory (CustomerID INTEGER, ItemNumber INTEGER, TransactionType TINYINT, SalesDate NVARCHAR(10), SalesQty FLOAT, SalesAmount FLOAT);
CREATE TABLE IF NOT EXISTS RtScratchCard (CardID INTEGER PRIMARY KEY, TransactionType TINYINT, CardValue NVARCHAR(20), Status TINYINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtSOFHeader (InternalDocumentNo INTEGER, CustomerID INTEGER, DocumentPrefix NVARCHAR(10), DocumentNumber INTEGER, TransactionKey INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtSOFDetail (InternalDocumentNo INTEGER, ItemNumber INTEGER, OrderQuantity FLOAT, FulfillQuantity FLOAT DEFAULT 0, IsFreeGood TINYINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtOrderComments (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, OrderComments NVARCHAR(200), SignaturePath NVARCHAR(200), GRNImagePath NVARCHAR(200), DigitalPhotoPath NVARCHAR(200));
ALTER TABLE RtOrderComments ADD COLUMN SignaturePath NVARCHAR(200);
CREATE TABLE IF NOT EXISTS RtHoldedOrder (LocationID INTEGER, RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, DSDNumber NVARCHAR(24), TransactionType TINYINT, ItemTransactionType TINYINT, ItemNumber INTEGER, ItemQuantity FLOAT, DisplayItemQuantity TEXT, DemandQuantity FLOAT, PreOrderQuantity FLOAT, ItemPrice FLOAT);
ALTER TABLE RtHoldedOrder ADD COLUMN PreOrderQuantity FLOAT;
ALTER TABLE RtHoldedOrder ADD COLUMN ItemPrice FLOAT;
CREATE TABLE IF NOT EXISTS RtDivisions (DivisionID INTEGER PRIMARY KEY, DivisionCode NVARCHAR(10), DivisionDescription NVARCHAR(50), DivisionRemarks NVARCHAR(100));
CREATE TABLE IF NOT EXISTS RtCreditDetail (CustomerID INTEGER, DivisionID INTEGER, CreditLimit FLOAT, CustomerBalanceDue FLOAT, TotalNumberofInvoices INTEGER, TotalDaysOfInvoices INTEGER, OrderAmount FLOAT, Blocked TINYINT, PDCTotal FLOAT, IntradayCreditLimit FLOAT, InvoiceCreditLimit FLOAT, Pending30 FLOAT, Pending60 FLOAT, Pending90 FLOAT, Pending120 FLOAT);
CREATE TABLE IF NOT EXISTS RtPendingInvoice (CustomerID INTEGER, DivisionID INTEGER, InvoiceNumber NVARCHAR(24), InvoiceDate NVARCHAR(10), InvoiceAmount FLOAT, BalanceAmount FLOAT);
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsSalesHistory_GetSalesHistoryItemDetail', 'SELECT H.SalesDate, P.ItemCode, P.ItemDescription, H.SalesQty, H.SalesAmount FROM RtSalesHistory AS H INNER JOIN RtProduct AS P ON H.ItemNumber = P.ItemNumber WHERE H.CustomerID = ?CustomerID AND H.TransactionType = ?TransactionType ORDER BY H.SalesDate DESC, P.ItemCode');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsReturnDamages_GetRouteBookReturnItems', 'SELECT CAST(2 AS Tinyint) AS TransactionType, P.ItemNumber AS ItemNumber , P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8, P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, P.DefaultDebitPrice AS ItemPrice, COALESCE(P.DefaultCreditPrice,P.DefaultDebitPrice) AS ItemReturnsPrice, COALESCE(P.DefaultDamagePrice,P.DefaultDebitPrice) AS ItemDamagePrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, COALESCE(P.DefaultCreditPrice,0) AS OriginalPrice, COALESCE(P.DefaultCreditPrice, P.DefaultDebitPrice) AS OriginalReturnsPrice, COALESCE(P.DefaultDamagePrice,P.DefaultDebitPrice) AS OriginalDamagePrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint,?MAXCategoryID AS RBCategoryID, 0 AS IsFreeGood, CAST(0 AS FLOAT) AS BuildToQtyDay?RouteDay , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, CAST(0 AS FLOAT) AS MRPDetails, CAST('''' AS NVARCHAR(12)) AS PackedDate, -1 AS ReasonCode, CAST('''' AS NVARCHAR(100)) AS Description, -1 AS ReasonIndex, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP FROM RtCurrentRouteBookInf AS RB INNER JOIN RtProduct AS P ON RB.ItemNumber = P.ItemNumber WHERE RB.CustomerID = ?CustomerID AND P.IsBUOM = 1 AND (P.ItemTypeCode = 1 OR P.ItemTypeCode = 2 OR P.ItemTypeCode = 3)');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCreditDetails_GetMinInvoiceDate', 'SELECT MIN(InvoiceDate) AS OldestDate FROM RtPendingInvoice WHERE CustomerID = ?CustomerID AND DivisionID = ?DivisionID AND BalanceAmount > 0');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCreditDetails_SetCustomerBalance', 'UPDATE RtCreditDetail SET CustomerBalanceDue = ?CustomerBalanceDue WHERE CustomerID = ?CustomerID AND DivisionID = ?DivisionID');
-- RtCstTrnHeader (invoice-stock.sql creates it): the order columns OrderCalculator and TransactionTotals use.
ALTER TABLE RtCstTrnHeader ADD COLUMN VoidIndicator INTEGER DEFAULT 0;
ALTER TABLE RtCstTrnHeader ADD COLUMN TransmitIndicator INTEGER DEFAULT 0;
ALTER TABLE RtCstTrnHeader ADD COLUMN TransactionDateTime TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalQuantity FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalDebitSales FLOAT DEFAULT 0;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalCreditSales FLOAT DEFAULT 0;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalDamagedReturns FLOAT DEFAULT 0;
ALTER TABLE RtCstTrnHeader ADD COLUMN BalanceDueAmount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN Priority INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN OrderDeliveryDate TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN NetOffAmount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalLines INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN HeaderDiscountTaxOffset FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PresoldOrderPrefix TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PresoldOrderNumber INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN PresoldOrderDate TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalTaxes FLOAT;
-- Sample rows for the core.sql customer 1001 (Sample Market) and items 1-3.
INSERT INTO RtSalesHistory VALUES (1001, 1, 1, '2026-12-10', 10, 360.00);
INSERT INTO RtSalesHistory VALUES (1001, 2, 1, '2026-12-10', 6, 75.00);
INSERT INTO RtSalesHistory VALUES (1001, 1, 1, '2026-12-03', 8, 288.00);
INSERT INTO RtSalesHistory VALUES (1001, 3, 2, '2026-12-03', 2, 48.00);
INSERT INTO RtSalesHistory VALUES (1002, 3, 1, '2026-12-09', 4, 96.00);
INSERT OR REPLACE INTO RtScratchCard VALUES (1, 1, '25.00', 0);
INSERT OR REPLACE INTO RtScratchCard VALUES (2, 1, '0', 0);
-- A B2B order of C1001 to fulfil, keyed by its number (InternalDocumentNo).
INSERT INTO RtSOFHeader VALUES (7001, 1001, 'SO', 501, 0);
INSERT INTO RtSOFDetail VALUES (7001, 1, 10, 4, 0);
INSERT INTO RtSOFDetail VALUES (7001, 2, 5, 0, 0);
-- The reports' B2B order tab: the route's B2B orders (valued at the items' debit prices) and an order's lines.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetOrdersCursor', 'SELECT H.InternalDocumentNo, C.CustomerName, C.CustomerNameA, COUNT(D.ItemNumber) AS TLSD, CAST(COALESCE(SUM(D.OrderQuantity), 0) AS INTEGER) AS TotalQty, COALESCE(SUM(D.OrderQuantity * P.DefaultDebitPrice), 0) AS Amount FROM RtSOFHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID LEFT OUTER JOIN RtSOFDetail AS D ON D.InternalDocumentNo = H.InternalDocumentNo LEFT OUTER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber GROUP BY H.InternalDocumentNo, C.CustomerName, C.CustomerNameA ORDER BY H.InternalDocumentNo');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetOrderItemsCursor', 'SELECT P.ItemCode, P.ItemDescription, P.ItemDescriptionA, P.ShortDescription, P.ItemTypeCode, CAST(D.OrderQuantity AS INTEGER) AS Qty, D.OrderQuantity * P.DefaultDebitPrice AS TotalValue, 0 AS Discount, COALESCE(D.IsFreeGood, 0) AS IsFreeGood, 1 AS TransactionType FROM RtSOFDetail AS D INNER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber WHERE D.InternalDocumentNo = ?TransactionKey ORDER BY P.ItemCode');
INSERT OR REPLACE INTO RtDivisions VALUES (1, 'D1', 'Beverages', 'Cash on delivery above the limit');
INSERT INTO RtCreditDetail VALUES (1001, 1, 5000.00, 4800.00, 3, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0);
INSERT INTO RtCreditDetail VALUES (1002, 1, 2000.00, 0, 5, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0);
INSERT INTO RtCreditDetail VALUES (1003, 1, 1000.00, 0, 3, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0);
-- C1001's open invoices, dated back from the day of the download.
INSERT INTO RtPendingInvoice VALUES (1001, 1, 'INV-9001', date('now', '-77 days'), 3000.00, 2800.00);
INSERT INTO RtPendingInvoice VALUES (1001, 1, 'INV-9002', date('now', '-5 days'), 2000.00, 2000.00);
-- Product images (B2B products) and norm definitions read by OrderTaking / NormDataSource; empty here.
CREATE TABLE IF NOT EXISTS xdProductImage (ItemCode NVARCHAR(24), ImagePath NVARCHAR(200));
CREATE TABLE IF NOT EXISTS RtNormDefinition (NormID INTEGER PRIMARY KEY, Code NVARCHAR(20), Description NVARCHAR(100), DescriptionA NVARCHAR(100), ColorCode NVARCHAR(20), FontStyle INTEGER DEFAULT 0, BinaryPosition INTEGER DEFAULT 0, ComplianceDisplay INTEGER DEFAULT 0, ColorPrioritySequence INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtModuleFlow (ModuleName NVARCHAR(50), StepNumber INTEGER, NormID1 INTEGER, NormID2 INTEGER, NormID3 INTEGER, NormID4 INTEGER, NormID5 INTEGER, NormID6 INTEGER, NormID7 INTEGER, NormID8 INTEGER, NormID9 INTEGER, NormID10 INTEGER);
CREATE TABLE IF NOT EXISTS RtKPICalculationLogic (NormID INTEGER, IncludeInAssortment TINYINT DEFAULT 0, RealTimeUpate TINYINT DEFAULT 0);

-- Warehouse stock of an item (OrderTakingV2 rows; RtWarehouseStock is in invoice-stock.sql): 0 when none.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetWarehouseStock', 'SELECT COALESCE(SUM(Quantity), 0) FROM RtWarehouseStock WHERE ItemNumber = ''?Key''');
-- The same by the item's code (OrderTaking's rows).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetStockQuantity', 'SELECT COALESCE(SUM(S.Quantity), 0) FROM RtWarehouseStock AS S INNER JOIN RtProduct AS P ON P.ItemNumber = S.ItemNumber WHERE P.ItemCode = ?ProductCode');
-- The customer's sales of an item, latest first (the V2 order row's Lag: the days since the first).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_QuerySalesHistory', 'SELECT SalesDate, SalesQty FROM RtSalesHistory WHERE CustomerID = ?CustomerID AND ItemNumber = ?ArticleCode AND TransactionType = 1 ORDER BY SalesDate DESC');
-- The delivery date the order summaries show (dd/MM/yy, as the ?Date they pass): the route's DeliveryDate, which the order is saved with.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetDeliveryDate', 'SELECT strftime(''%d/%m/'', SettingValue) || substr(SettingValue, 3, 2) FROM RtAppSettings WHERE SettingGroup = ''RouteSession'' AND SettingName = ''DeliveryDate'' LIMIT 1');
-- Norms of the order screen: norm 1 "Must sell lines" is step 1 of module ORDER (the order
-- screen's norm filter), with a minimum-lines rule of 2 for customer 1001 (read when MinLinesRuleFlag = 1).
INSERT OR REPLACE INTO RtNormDefinition (NormID, Code, Description, DescriptionA, ColorCode, FontStyle, BinaryPosition, ComplianceDisplay, ColorPrioritySequence) VALUES (1, 'MSL', 'Must sell lines', 'Must sell lines', '#FF0000', 1, 1, 1, 1);
INSERT INTO RtModuleFlow (ModuleName, StepNumber, NormID1) VALUES ('ORDER', 1, 1);
CREATE TABLE IF NOT EXISTS RtNormMinLines (CustomerID INTEGER, NormID INTEGER, MinLines INTEGER);
INSERT INTO RtNormMinLines VALUES (1001, 1, 2);
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsNormsDefinition_GetNormCategoryMinLines', 'SELECT NormID, MinLines FROM RtNormMinLines WHERE CustomerID = ?CustomerID');
-- Promotions of the current customer by customer code with their qualifying items (DataLoader query 1: the order
-- screens mark these items as promoted and open their promotion details).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDataLoader_Query1', 'SELECT C.PromotionPlanNumber, C.PromotionQuotaCode, C.AllowPromotionQuota, COALESCE(CQ.PromotionQuota, 0) AS PromotionQuota, COALESCE(CQ.PromotionAchieved, 0) AS PromotionAchieved, C.DisplayType, C.AllowCapQuota, C.AllowLocationQuota, C.PromotionCode, C.PromotionDescription, C.PromotionType, C.Qualification, C.QualificationGroup, C.AssignmentGroup, 0 AS PerformCriteriaKey, C.RangeBasis AS AmountBasis, 0 AS PromotionIndicator, 0 AS ExclusionOption, 1 AS ActiveIndicator, 0 AS SequenceNumber, Q.ItemNumber, C.PromotionTypeCode, C.RangeBasis, P.ItemCode FROM RtPromotionControl AS C INNER JOIN RtPromotionCustomer AS PC ON PC.PromotionPlanNumber = C.PromotionPlanNumber INNER JOIN RtCustomer AS CU ON CU.CustomerID = PC.CustomerID INNER JOIN RtPromotionQualification AS Q ON Q.PromotionPlanNumber = C.PromotionPlanNumber INNER JOIN RtProduct AS P ON P.ItemNumber = Q.ItemNumber LEFT JOIN RtCustomerPromotionQuota AS CQ ON CQ.CustomerID = PC.CustomerID AND CQ.PromotionPlanNumber = C.PromotionPlanNumber WHERE CU.CustomerCode = ? AND C.TransactionType = 1 ORDER BY C.PromotionPlanNumber');

-- The day's achievements of the beat targets after an order (BeatTargetDao.updateBeatTarget): the orders' sales,
-- their sold lines (TLSD) and the customers who ordered (productive calls), written as the target's daily achievement.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsBeatReview_GetBeatTargetAch_Sales', 'SELECT COALESCE(SUM(TotalDebitSales), 0) FROM RtCstTrnHeader WHERE TransactionType = 1');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsBeatReview_GetBeatTargetAch_TLSD', 'SELECT COUNT(*) FROM RtCstTrnDetail AS D INNER JOIN RtCstTrnHeader AS H ON H.TransactionKey = D.TransactionKey WHERE H.TransactionType = 1 AND COALESCE(D.IsFreeGood, 0) = 0');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsBeatReview_GetBeatTargetAch_ProductiveCall', 'SELECT COUNT(DISTINCT CustomerID) FROM RtCstTrnHeader WHERE TransactionType = 1');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsBeatReview_UpdateBeatTarget', 'UPDATE RtBeatTarget SET DailyAchievement = ?TargetAchieved WHERE TargetName = ''?TargetName'' AND WeekNumber = ?WeekNumber AND DayNumber = ?DayNumber');
-- An edited order's earlier rows, deleted before its lines are written again (OrderCalculator.deleteTransactionDetailData),
-- and the customer filter of the previous order's lines (getPreviousTransactionDetails).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_DeleteTransactionDetail_RtCstTrnDetail', 'DELETE FROM RtCstTrnDetail WHERE TransactionKey = ?TransactionKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_DeleteTransactionDetail_RtPromoDetail', 'DELETE FROM RtPromoDetail WHERE TransactionKey = ?TransactionKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_DeleteTransactionDetail_RtTrnTaxDetail', 'DELETE FROM RtTrnTaxDetail WHERE TransactionKey = ?TransactionKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_GetPreviousTransaction_ExistingCustomerFilter', 'AND B.CustomerID = ?CustomerID');
