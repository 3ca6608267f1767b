-- returns-stock-promo: stock take (customer inventory), merchandise pick list, promotion tabs.
-- Stock take counts of the current visit, one row per item (CustomerInventory).
CREATE TABLE IF NOT EXISTS RtCustomerInventory (RouteKey INTEGER, VisitKey INTEGER, ItemNumber INTEGER,
  QtyLoc1Case FLOAT, QtyLoc2Case FLOAT, QtyLoc3Case FLOAT, ShelfStockCase FLOAT, OldestCode TEXT,
  ExchangeQty FLOAT, PriceToConsumer FLOAT, Available INTEGER, DisplayItemQuantity1 FLOAT, DisplayItemQuantity2 FLOAT,
  DisplayItemQuantity3 FLOAT, DisplayItemQuantity4 FLOAT, DisplayTotalQty FLOAT, TransmitIndicator INTEGER DEFAULT 0,
  PRIMARY KEY (RouteKey, VisitKey, ItemNumber));
-- Counts of the customer's last stock take, sent by the back end.
CREATE TABLE IF NOT EXISTS HstCustomerInventory (CustomerID INTEGER, ItemNumber INTEGER, QtyLoc1Case FLOAT,
  QtyLoc2Case FLOAT, QtyLoc3Case FLOAT, ShelfStockCase FLOAT, TotalQuantity FLOAT);
-- Route book: items (or item hierarchies) to check at a customer; InvCheckFlag 1 optional, 2 mandatory.
CREATE TABLE IF NOT EXISTS RtRouteBook (CustomerID INTEGER, ItemNumber INTEGER, ProductHierarchyCode TEXT, InvCheckFlag INTEGER);
CREATE TABLE IF NOT EXISTS RtCurrentRouteBookInf (CustomerID INTEGER, ItemNumber INTEGER, InvCheckFlag INTEGER);
-- Its order point, category and build-to quantity of each route day, which the suggested-order queries read.
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN OrderPoint FLOAT;
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN RBCategoryID INTEGER;
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN BuildToQtyDay1 FLOAT;
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN BuildToQtyDay2 FLOAT;
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN BuildToQtyDay3 FLOAT;
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN BuildToQtyDay4 FLOAT;
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN BuildToQtyDay5 FLOAT;
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN BuildToQtyDay6 FLOAT;
ALTER TABLE RtCurrentRouteBookInf ADD COLUMN BuildToQtyDay7 FLOAT;
-- The norm columns of the route book and the customer's purchase figures (per item and per hierarchy) that the stock
-- take's norm lists read (NormDataSource); the sample sends no purchase rows.
ALTER TABLE RtRouteBook ADD COLUMN NormBinaryValues TEXT;
ALTER TABLE RtRouteBook ADD COLUMN SuggestedOrder FLOAT DEFAULT 0;
ALTER TABLE RtRouteBook ADD COLUMN TargetAchieved FLOAT DEFAULT 0;
ALTER TABLE RtRouteBook ADD COLUMN MinOrderQty FLOAT DEFAULT 0;
ALTER TABLE RtRouteBook ADD COLUMN BuildToQty FLOAT DEFAULT 0;
ALTER TABLE RtRouteBook ADD COLUMN CustomerHierarchyCode TEXT;
CREATE TABLE IF NOT EXISTS RptCustomerPurchasesSKU (CustomerID INTEGER, ItemNumber INTEGER, AverageSales FLOAT, LastSalesQuantity FLOAT,
  UnservicedQty FLOAT);
CREATE TABLE IF NOT EXISTS RptCustomerPurchases (CustomerID INTEGER, ProductHierarchyCode TEXT, TrendIndicator INTEGER);
-- Merchandise pick list of a customer visit, by category (IsCategory 1) or item (0), per location.
CREATE TABLE IF NOT EXISTS RtMerchPickList (RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, IsCategory INTEGER,
  Code TEXT, MerchLocationID TEXT, PickQty FLOAT, Status TEXT, IsReordered TEXT, TransmitIndicator INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtCoreSql (QueryName TEXT PRIMARY KEY, QuerySql TEXT);
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCustomerInventory_InsertCustomerInventory',
'INSERT OR REPLACE INTO RtCustomerInventory (RouteKey, VisitKey, ItemNumber, QtyLoc1Case, QtyLoc2Case, QtyLoc3Case, ShelfStockCase, OldestCode, ExchangeQty, PriceToConsumer, Available, DisplayItemQuantity1, DisplayItemQuantity2, DisplayItemQuantity3, DisplayItemQuantity4, DisplayTotalQty, TransmitIndicator) VALUES (?RouteKey, ?VisitKey, ?ItemNumber, ?QtyLoc1Case, ?QtyLoc2Case, ?QtyLoc3Case, ?ShelfStockCase, ?OldestCode, ?ExchangeQty, ?PriceToConsumer, ?Available, ?DisplayItemQuantity1, ?DisplayItemQuantity2, ?DisplayItemQuantity3, ?DisplayItemQuantity4, ?DisplayTotalQty, 0)');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCustomerInventory_GetCustomerInventoryStatus',
'SELECT COUNT(*) AS Count FROM RtCustomerInventory WHERE VisitKey = ?VisitKey');
-- Pick list templates take their values as ? parameters (route key, visit key, customer id, ...).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsMerchandizePickList_GetItems',
'SELECT A.ItemNumber, A.ItemDescription, COALESCE(A.ItemDescriptionA, '''') AS ItemDescriptionA, A.CategoryCode1, A.CategoryCode2, A.CategoryCode3, A.CategoryCode4, A.CategoryCode5, A.CategoryCode6, A.CategoryCode7, A.CategoryCode8, A.CategoryCode9, A.HierarchyID1, A.HierarchyID2, A.HierarchyCode, COALESCE(P.PickQty, 0) AS PickQty, COALESCE(P.Status, ''0'') AS Status, COALESCE(P.IsReordered, ''0'') AS IsReordered, COALESCE(P.MerchLocationID, '''') AS MerchLocationID FROM RtProduct AS A LEFT OUTER JOIN RtMerchPickList AS P ON P.Code = CAST(A.ItemNumber AS TEXT) AND P.IsCategory = 0 AND P.RouteKey = ?1 AND P.VisitKey = ?2 AND P.CustomerID = ?3 WHERE A.IsActive = 1 AND A.ISBUOM = 1 ORDER BY A.ItemNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsMerchandizePickList_GetCategories',
'SELECT C.CategoryNumber, COALESCE(K.Description, C.CategoryNumber) AS CategoryDescription, COALESCE(P.PickQty, 0) AS PickQty, COALESCE(P.Status, ''0'') AS Status, COALESCE(P.IsReordered, ''0'') AS IsReordered, COALESCE(P.MerchLocationID, '''') AS MerchLocationID FROM (SELECT DISTINCT CASE WHEN ?4 = 2 THEN CategoryCode2 ELSE CategoryCode1 END AS CategoryNumber FROM RtProduct WHERE IsActive = 1) AS C LEFT OUTER JOIN (SELECT CategoryCode, MIN(Description) AS Description FROM RtCustomerCategory GROUP BY CategoryCode) AS K ON K.CategoryCode = C.CategoryNumber LEFT OUTER JOIN RtMerchPickList AS P ON P.Code = C.CategoryNumber AND P.IsCategory = 1 AND P.RouteKey = ?1 AND P.VisitKey = ?2 AND P.CustomerID = ?3 WHERE C.CategoryNumber IS NOT NULL ORDER BY C.CategoryNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsMerchandizePickList_DeleteRow',
'DELETE FROM RtMerchPickList WHERE RouteKey = ? AND VisitKey = ? AND CustomerID = ? AND IsCategory = ? AND Code = ? AND COALESCE(MerchLocationID, '''') = COALESCE(?, '''')');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsMerchandizePickList_InsertRow',
'INSERT INTO RtMerchPickList (RouteKey, VisitKey, CustomerID, IsCategory, Code, MerchLocationID, PickQty, Status, IsReordered) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)');
-- Product columns the stock take lists read.
ALTER TABLE RtProduct ADD COLUMN StockTake INTEGER DEFAULT 1;
ALTER TABLE RtProduct ADD COLUMN Volume FLOAT DEFAULT 0;
ALTER TABLE RtProduct ADD COLUMN CodeDateFormat TEXT;
ALTER TABLE RtProduct ADD COLUMN ItemShelfLife INTEGER DEFAULT 0;
-- Sample rows: customer 1001's last stock take and route book (items 1 to 3; item 1 mandatory).
INSERT INTO HstCustomerInventory (CustomerID, ItemNumber, QtyLoc1Case, QtyLoc2Case, QtyLoc3Case, ShelfStockCase, TotalQuantity) VALUES (1001, 1, 4, 0, 0, 2, 6);
INSERT INTO HstCustomerInventory (CustomerID, ItemNumber, QtyLoc1Case, QtyLoc2Case, QtyLoc3Case, ShelfStockCase, TotalQuantity) VALUES (1001, 2, 1, 0, 0, 1, 2);
INSERT INTO RtRouteBook (CustomerID, ItemNumber, ProductHierarchyCode, InvCheckFlag) VALUES (1001, 1, NULL, 2);
INSERT INTO RtRouteBook (CustomerID, ItemNumber, ProductHierarchyCode, InvCheckFlag) VALUES (1001, 2, NULL, 1);
-- No current route-book rows (RtCurrentRouteBookInf): the order and invoice screens leave those items out of the
-- product list and take them only through the suggested-order queries (RtCustomer SuggestedOrderMode, off here).
ALTER TABLE RtCustomer ADD COLUMN SuggestedOrderMode INTEGER DEFAULT 0;
-- Promotions: plan master (RtPromotionControl, shared with printing), customers, ranges, qualifying and
-- assigned items, and quotas (QuotaLevel 1 route, 2 customer, 3 location).
CREATE TABLE IF NOT EXISTS RtPromotionControl (PromotionPlanNumber INTEGER, PromotionDescription TEXT);
ALTER TABLE RtPromotionControl ADD COLUMN PromotionTitle TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN PromotionCode TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN PromotionID TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN PromotionType TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN PromotionTypeCode INTEGER;
ALTER TABLE RtPromotionControl ADD COLUMN ConditionType TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN RangeBasis INTEGER DEFAULT 1;
ALTER TABLE RtPromotionControl ADD COLUMN Qualification TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN QualificationGroup INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN AssignmentGroup INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN PromotionQuotaCode TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN AllowPromotionQuota INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN AllowCapQuota INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN AllowLocationQuota INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN QuotaType INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN PromoMode INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN DisplayType INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN MinimumSKU INTEGER DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN PromotionMechanics TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN BasicValue FLOAT DEFAULT 0;
ALTER TABLE RtPromotionControl ADD COLUMN PromotionRemarks TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN StartDate TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN EndDate TEXT;
ALTER TABLE RtPromotionControl ADD COLUMN TransactionType INTEGER DEFAULT 1;
CREATE TABLE IF NOT EXISTS RtPromotionCustomer (PromotionPlanNumber INTEGER, CustomerID INTEGER);
CREATE TABLE IF NOT EXISTS RtPromotionRange (PromotionPlanNumber INTEGER, PromotionCode TEXT, PromotionID TEXT, RangeLow FLOAT,
  RangeHigh FLOAT, PromotionAmount FLOAT, RangeBasis INTEGER, PromotionTypeCode INTEGER, QualificationUOM TEXT, AssignmentUOM TEXT,
  RepeatingRange TEXT, ExclusionOption TEXT);
CREATE TABLE IF NOT EXISTS RtPromotionQualification (PromotionPlanNumber INTEGER, ItemNumber INTEGER, MinQty FLOAT, UOM TEXT);
CREATE TABLE IF NOT EXISTS RtPromotionAssignment (PromotionPlanNumber INTEGER, ItemNumber INTEGER, Quantity FLOAT, UOM TEXT);
CREATE TABLE IF NOT EXISTS RtPromotionQuota (PromotionPlanNumber INTEGER, QuotaCode TEXT, QuotaLevel INTEGER, CustomerID INTEGER,
  LocationID TEXT, Quota FLOAT, Used FLOAT DEFAULT 0);
-- Sample: plan 21 buy 10 cola get 1 water free (free goods, route and customer quota); plan 22 5% off chips.
INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionDescription, PromotionTitle, PromotionCode, PromotionID, PromotionType,
  PromotionTypeCode, ConditionType, RangeBasis, Qualification, PromotionQuotaCode, AllowPromotionQuota, QuotaType, PromotionMechanics,
  BasicValue, PromotionRemarks, StartDate, EndDate, TransactionType)
  VALUES (21, 'Buy 10 Cola get 1 Water free', 'Cola free goods', 'PR21', 'P21', 'Free Goods Exclusive', 4, 'FG', 1, 'Cola 330ml x24',
  'Q21', 1, 3, '1', 10, 'Valid on full cases only', '2026-12-01', '2026-12-31', 1);
INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionDescription, PromotionTitle, PromotionCode, PromotionID, PromotionType,
  PromotionTypeCode, ConditionType, RangeBasis, Qualification, PromotionQuotaCode, AllowPromotionQuota, QuotaType, PromotionMechanics,
  BasicValue, PromotionRemarks, StartDate, EndDate, TransactionType)
  VALUES (22, '5% off Potato Chips', 'Chips discount', 'PR22', 'P22', 'Percent Off Line Item', 2, 'DT', 1, 'Potato Chips 45g x20',
  '', 0, 0, '0', 5, '', '2026-12-01', '2026-12-31', 1);
UPDATE RtPromotionControl SET QualificationGroup = 1 WHERE PromotionPlanNumber = 21;
INSERT INTO RtPromotionCustomer (PromotionPlanNumber, CustomerID) VALUES (21, 1001);
INSERT INTO RtPromotionCustomer (PromotionPlanNumber, CustomerID) VALUES (22, 1001);
INSERT INTO RtPromotionRange VALUES (21, 'PR21', 'P21', 10, 19, 1, 1, 4, 'CS', 'CS', '1', '0');
INSERT INTO RtPromotionRange VALUES (21, 'PR21', 'P21', 20, 99, 3, 1, 4, 'CS', 'CS', '1', '0');
INSERT INTO RtPromotionRange VALUES (22, 'PR22', 'P22', 1, 99, 5, 1, 2, 'CS', '%', '0', '0');
INSERT INTO RtPromotionQualification VALUES (21, 1, 10, 'CS');
INSERT INTO RtPromotionQualification VALUES (22, 3, 1, 'CS');
INSERT INTO RtPromotionAssignment VALUES (21, 2, 1, 'CS');
INSERT INTO RtPromotionQuota VALUES (21, 'Q21', 1, NULL, NULL, 50, 12);
INSERT INTO RtPromotionQuota VALUES (21, 'Q21', 2, 1001, NULL, 10, 2);
INSERT INTO RtPromotionQuota VALUES (21, 'Q21', 3, NULL, '1', 30, 5);
-- The same quotas as the order saves book them (OrderCalculator.updatePromotionQuotas): route, customer (QuotaType 0,
-- outside the loyalty lists) and location rows of plan 21, in the assigned unit (cases); the promotion list and the
-- Quota tabs read their remainder (downloaded achieved plus what the day's saves book).
CREATE TABLE IF NOT EXISTS RtRoutePromotionQuota (PromotionPlanNumber INTEGER, PromotionQuotaCode TEXT, PromotionQuota FLOAT,
  PromotionAchieved FLOAT DEFAULT 0, PromotionApplied FLOAT DEFAULT 0);
INSERT INTO RtRoutePromotionQuota VALUES (21, 'Q21', 50, 12, 0);
CREATE TABLE IF NOT EXISTS xdLocationPromotionQuota (LocationID INTEGER, PromotionPlanNumber INTEGER, PromotionQuotaCode TEXT,
  PromotionQuota FLOAT, PromotionAchieved FLOAT DEFAULT 0, PromotionApplied FLOAT DEFAULT 0);
INSERT INTO xdLocationPromotionQuota VALUES (1, 21, 'Q21', 30, 5, 0);
INSERT INTO RtCustomerPromotionQuota (CustomerID, QuotaType, PromotionCode, PromotionDescription, AllowPromotionQuota, PromotionPlanNumber, PromotionQuota, PromotionQuotaCode, PromotionAchieved)
  VALUES (1001, 0, 'PR21', 'Buy 10 Cola get 1 Water free', 1, 21, 10, 'Q21', 2);
-- Promotion detail tabs (app.reports.Promotion*Fragment): ? = plan number [, quota code [, customer id]].
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsPromotionDetails_GetQualification',
'SELECT P.ItemDescription, Q.MinQty, Q.UOM FROM RtPromotionQualification AS Q INNER JOIN RtProduct AS P ON P.ItemNumber = Q.ItemNumber WHERE Q.PromotionPlanNumber = ? ORDER BY P.SequenceNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsPromotionDetails_GetAssignment',
'SELECT P.ItemDescription, A.Quantity, A.UOM FROM RtPromotionAssignment AS A INNER JOIN RtProduct AS P ON P.ItemNumber = A.ItemNumber WHERE A.PromotionPlanNumber = ? ORDER BY P.SequenceNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsPromotionDetails_GetRouteQuota',
'SELECT PromotionQuotaCode, PromotionQuota, PromotionQuota - PromotionAchieved AS Balance FROM RtRoutePromotionQuota WHERE PromotionPlanNumber = ? AND PromotionQuotaCode = ?');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsPromotionDetails_GetCustomerQuota',
'SELECT PromotionQuotaCode, PromotionQuota, PromotionQuota - PromotionAchieved AS Balance FROM RtCustomerPromotionQuota WHERE PromotionPlanNumber = ? AND PromotionQuotaCode = ? AND CustomerID = ?');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsPromotionDetails_GetLocationQuota',
'SELECT LocationID, PromotionQuota, PromotionQuota - PromotionAchieved AS Balance FROM xdLocationPromotionQuota WHERE PromotionPlanNumber = ? AND PromotionQuotaCode = ?');
-- Promotion plans opened on the details screen for a customer (DatabaseHelper2.insertPromoSummary).
CREATE TABLE IF NOT EXISTS RtPromoSummary (RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, PromotionPlanNumber INTEGER, QuotaCode TEXT);
-- DatabaseHelper2 templates of the promotion screens (placeholders as DatabaseHelper2 fills them).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromotions',
'SELECT A.PromotionPlanNumber, A.PromotionDescription, A.ConditionType, A.PromotionType, A.PromotionTypeCode, A.RangeBasis, A.Qualification, A.QualificationGroup, A.AssignmentGroup, A.PromotionCode, A.PromotionQuotaCode, A.AllowPromotionQuota, A.DisplayType, A.MinimumSKU, A.PromotionMechanics, A.AllowCapQuota, A.AllowLocationQuota FROM RtPromotionControl AS A WHERE A.PromotionTitle IS NOT NULL AND (?CustomerId = 0 OR A.PromotionPlanNumber IN (SELECT PromotionPlanNumber FROM RtPromotionCustomer WHERE CustomerID = ?CustomerID)) ORDER BY A.PromotionPlanNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPlanQuota',
'SELECT PromotionQuota, PromotionAchieved FROM RtRoutePromotionQuota WHERE PromotionPlanNumber = ?PlanNumber AND PromotionQuotaCode = ''?QuotaCode''');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetCustomerQuota',
'SELECT SUM(PromotionQuota) AS PromotionQuota, SUM(PromotionAchieved) AS PromotionAchieved FROM RtCustomerPromotionQuota WHERE PromotionPlanNumber = ?PlanNumber AND PromotionQuotaCode = ''?QuotaCode'' AND (?CustomerID = 0 OR CustomerID = ?CustomerID) GROUP BY PromotionPlanNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetQuotaCount',
'SELECT COUNT(*) FROM RtPromotionQuota WHERE PromotionPlanNumber = ?PlanNumber AND QuotaCode = ''?QuotaCode''');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetSummaryCount',
'SELECT COUNT(*) FROM RtPromoSummary WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND PromotionPlanNumber = ?PlanNumber AND COALESCE(QuotaCode, '''') = ''?QuotaCode''');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_InsertPromoSummary',
'INSERT INTO RtPromoSummary (RouteKey, VisitKey, CustomerID, PromotionPlanNumber, QuotaCode) VALUES (?RouteKey, ?VisitKey, ?CustomerId, ?PlanNumber, ''?QuotaCode'')');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromoDetails',
'SELECT PromotionRemarks, StartDate, EndDate FROM RtPromotionControl WHERE PromotionPlanNumber = ?PlanNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromotionPlan',
'SELECT * FROM RtPromotionControl WHERE PromotionPlanNumber = ?PlanNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromotionPlanValues',
'SELECT RangeLow, PromotionAmount FROM RtPromotionRange WHERE PromotionPlanNumber = ?PlanNumber ORDER BY RangeLow');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromotionPlansById',
'SELECT * FROM RtPromotionRange WHERE PromotionID = ''?PromotionId'' ORDER BY PromotionPlanNumber, RangeLow');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromotionPlansByPlanNumber',
'SELECT * FROM RtPromotionRange WHERE PromotionPlanNumber = ?PlanNumber ORDER BY RangeLow');
-- Customer promotion list (CustPromotionList): ? = customer id, transaction type; columns named as PromoSummaryItem reads them.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCustPromotionList_GetPromotions',
'SELECT A.PromotionPlanNumber, A.PromotionPlanNumber AS PlanNumber, A.PromotionPlanNumber AS PromoPlanNumber, A.PromotionTitle AS PromoTitle, A.PromotionDescription AS PromoDescription, A.PromotionType AS PromoTypeName, A.PromotionTypeCode AS PromoTypeCode, A.PromotionCode, A.PromotionCode AS PromoCode, A.PromotionID AS PromotionId, A.PromotionQuotaCode AS QuotaCode, A.QuotaType, A.AllowLocationQuota AS LocationQuota, A.PromoMode, A.ConditionType, A.PromotionMechanics AS Mechanics, A.MinimumSKU AS MinSkuValue, A.BasicValue, A.BasicValue AS BaseValue, (SELECT MIN(R.PromotionAmount) FROM RtPromotionRange AS R WHERE R.PromotionPlanNumber = A.PromotionPlanNumber) AS DiscountValue FROM RtPromotionControl AS A INNER JOIN RtPromotionCustomer AS C ON C.PromotionPlanNumber = A.PromotionPlanNumber WHERE C.CustomerID = ? AND A.TransactionType = ? ORDER BY A.PromotionPlanNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromotionRangesById',
'SELECT * FROM RtPromotionRange WHERE PromotionID = ''?PromotionId'' ORDER BY PromotionPlanNumber, RangeLow');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromotionRangesByCode',
'SELECT * FROM RtPromotionRange WHERE PromotionCode = ''?PromotionCode'' ORDER BY PromotionPlanNumber, RangeLow');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetItemUom',
'SELECT UnitsOfMeasure FROM RtProduct WHERE ItemNumber = ''?ItemId''');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetPromoUom',
'SELECT Q.UOM AS UnitsOfMeasure FROM RtPromotionQualification AS Q INNER JOIN RtPromotionControl AS C ON C.PromotionPlanNumber = Q.PromotionPlanNumber WHERE C.PromotionQuotaCode = ''?QuotaCode'' LIMIT 1');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetQuotaDetails',
'SELECT QuotaCode, QuotaLevel, CustomerID, LocationID, Quota, Used, QuotaCode || '': '' || (Quota - Used) AS QuotaDetail FROM RtPromotionQuota WHERE QuotaCode = ''?QuotaKey''');
-- Product categories for the item filters (ProductInfo, pick list): category types 4 (brand) and 5 (line) in the
-- shared category table that CategoryQueries.getCategoryCursor reads; the items carry them in CategoryCode4/5.
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CategoryType1', '4');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CategoryType2', '5');
-- The same types are the order screens' category levels (labels 1 and 2, hierarchy mode 0).
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'MasterLevel', '4');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'SubLevel', '5');
-- Their names (hierarchy mode 0), on the level labels and the filter screen's rows.
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'HierarchyName4', 'Category');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'HierarchyName5', 'Line');
-- Every route: the item category columns that the order, invoice and stock screens read (CategoryCode1 and 2),
-- and the prefix of the order documents (RtDocumentSequence OrderPrefix).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CategoryLevel1', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CategoryLevel2', '2');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CategoryLevelB', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CategoryLevelC', '2');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrimaryCategoryLevel', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'SecondaryCategoryLevel', '2');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'DocumentPrefix', 'SO');
INSERT INTO RtCustomerCategory VALUES (4, 41, 0, 'BEV', 'Beverages');
INSERT INTO RtCustomerCategory VALUES (4, 42, 0, 'SNK', 'Snacks');
INSERT INTO RtCustomerCategory VALUES (5, 51, 41, 'SD', 'Soft drinks');
INSERT INTO RtCustomerCategory VALUES (5, 52, 41, 'WT', 'Water');
INSERT INTO RtCustomerCategory VALUES (5, 53, 42, 'CH', 'Chips');
UPDATE RtProduct SET CategoryCode4 = 'BEV', CategoryCode5 = 'SD' WHERE ItemNumber = 1;
UPDATE RtProduct SET CategoryCode4 = 'BEV', CategoryCode5 = 'WT' WHERE ItemNumber = 2;
UPDATE RtProduct SET CategoryCode4 = 'SNK', CategoryCode5 = 'CH' WHERE ItemNumber = 3;
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsDatabaseHelper2_GetProductCursor',
'SELECT * FROM RtProduct WHERE IsActive = 1 AND IsBUOM = 1 ORDER BY SequenceNumber');
-- Merchandise locations of the pick list (LocationDao, read by MerchandisePickList as MerchLocationID / MerchLocationName).
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsMerchandizeLocations_GetLocationsByCustID', 'SELECT LocationID, LocationName, LocationType, LocationID AS MerchLocationID, LocationName AS MerchLocationName, ''?RouteKey'' AS RouteKey, ''?VisitKey'' AS VisitKey FROM RtMerchandizeLocation WHERE CustomerID = ?CustomerID ORDER BY LocationID');
-- Pick list filters: item category columns 1 (brand) and 2 (line); names of the line codes.
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'Category1Index', '1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'Category2Index', '2');
INSERT INTO RtCustomerCategory VALUES (6, 61, 0, 'SD', 'Soft drinks');
INSERT INTO RtCustomerCategory VALUES (6, 62, 0, 'WT', 'Water');
INSERT INTO RtCustomerCategory VALUES (6, 63, 0, 'CH', 'Chips');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetCategoriesCursor',
'SELECT DISTINCT P.CategoryCode?CategoryIndex AS CategoryNumber, COALESCE(K.Description, P.CategoryCode?CategoryIndex) AS CategoryDescription FROM RtProduct AS P LEFT OUTER JOIN (SELECT CategoryCode, MIN(Description) AS Description FROM RtCustomerCategory GROUP BY CategoryCode) AS K ON K.CategoryCode = P.CategoryCode?CategoryIndex WHERE P.CategoryCode?CategoryIndex IS NOT NULL ORDER BY 1');
-- Categories of a category type (TPRInfo, WarehouseStock); another part's definition, if any, is kept.
INSERT OR IGNORE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetCategories',
'SELECT CategoryID, CategoryCode AS CategoryNumber, Description AS CategoryDescription FROM RtCustomerCategory WHERE CategoryLevel = ?CategoryId ORDER BY Description');
-- PromotionInfo lists a quota promotion only when the plan has qualifying items.
INSERT OR IGNORE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_HasPromotionItems',
'SELECT COUNT(*) FROM RtPromotionQualification WHERE PromotionPlanNumber = ?PlanNumber');
-- returns-2: return prices of the pricing list (OrderCalculator return item query reads them)
ALTER TABLE RtPricingDetail ADD COLUMN CreditPrice FLOAT;
ALTER TABLE RtPricingDetail ADD COLUMN DamagePrice FLOAT;
-- return reasons (list 8) and damage reasons (list 51) of ReturnsDamages
INSERT INTO RtListSelection VALUES (8, '1', 'Customer return', 'Customer return');
INSERT INTO RtListSelection VALUES (8, '2', 'Expired', 'Expired');
INSERT INTO RtListSelection VALUES (51, '1', 'Broken', 'Broken');
INSERT INTO RtListSelection VALUES (51, '2', 'Leaking', 'Leaking');
-- ReturnsDamages also reads each reason's list type (ListTypeCode); field-tasks' columns are kept
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetReasonCursor', 'SELECT ListIDCode, ListTypeCode, DescriptionA, Description FROM RtListSelection WHERE ListTypeCode = ?ListId ORDER BY ListIDCode');
-- reasons of a list type for ReturnReasonDialog (Code: the reason code shown beside the reason)
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_LoadCategories', 'SELECT ListIDCode, ListIDCode AS Code, Description, DescriptionA, ListTypeCode FROM RtListSelection WHERE ListTypeCode = ?Type ORDER BY ListIDCode');
-- The promotion lines of an order (OrderCalculator.savePromoDetails) also write the alternative quantity.
ALTER TABLE RtPromoDetail ADD COLUMN PromotionQuantityA FLOAT;
