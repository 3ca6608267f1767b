-- customers: customer selection and visits, customer information/profile/dashboard/review, new and
-- existing customers, prospects, no-sale reasons, contracts, merchandising locations, customised forms.
-- Customer master (core.sql may create it first): the columns the customer screens read.
CREATE TABLE IF NOT EXISTS RtCustomer (CustomerID INTEGER PRIMARY KEY, CustomerCode TEXT, CustomerName TEXT);
ALTER TABLE RtCustomer ADD COLUMN CustomerCode TEXT;
ALTER TABLE RtCustomer ADD COLUMN BillToCustomer TEXT;
ALTER TABLE RtCustomer ADD COLUMN CustomerName TEXT;
ALTER TABLE RtCustomer ADD COLUMN CustomerNameA TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode1 TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode2 TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode3 TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode4 TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode5 TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode6 TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode7 TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode8 TEXT;
ALTER TABLE RtCustomer ADD COLUMN CategoryCode9 TEXT;
-- Storage class of the profile: a level 3 RtCustomerCategory id.
ALTER TABLE RtCustomer ADD COLUMN CategoryId INTEGER;
ALTER TABLE RtCustomer ADD COLUMN HierarchyCode TEXT;
ALTER TABLE RtCustomer ADD COLUMN Address1 TEXT;
ALTER TABLE RtCustomer ADD COLUMN Address2 TEXT;
ALTER TABLE RtCustomer ADD COLUMN Address3 TEXT;
ALTER TABLE RtCustomer ADD COLUMN Address4 TEXT;
ALTER TABLE RtCustomer ADD COLUMN City TEXT;
ALTER TABLE RtCustomer ADD COLUMN State TEXT;
ALTER TABLE RtCustomer ADD COLUMN Zip TEXT;
ALTER TABLE RtCustomer ADD COLUMN Phone TEXT;
ALTER TABLE RtCustomer ADD COLUMN Fax TEXT;
ALTER TABLE RtCustomer ADD COLUMN Email TEXT;
ALTER TABLE RtCustomer ADD COLUMN ContactPerson TEXT;
ALTER TABLE RtCustomer ADD COLUMN Notes TEXT;
ALTER TABLE RtCustomer ADD COLUMN NoOfTills TEXT;
ALTER TABLE RtCustomer ADD COLUMN AreaType TEXT;
-- The customer's class (CustomerInfo.getCustomerClass), the profile's CLS and Info's classification.
ALTER TABLE RtCustomer ADD COLUMN CustomerClass INTEGER;
ALTER TABLE RtCustomer ADD COLUMN EANNumber TEXT;
ALTER TABLE RtCustomer ADD COLUMN DisplayIndicator TEXT;
ALTER TABLE RtCustomer ADD COLUMN OwnerId TEXT;
ALTER TABLE RtCustomer ADD COLUMN DateOfBirth TEXT;
ALTER TABLE RtCustomer ADD COLUMN OutletSubType TEXT;
ALTER TABLE RtCustomer ADD COLUMN ApplyConditionalDiscount TEXT;
ALTER TABLE RtCustomer ADD COLUMN Citadel TEXT;
ALTER TABLE RtCustomer ADD COLUMN LastInvoiceDate TEXT;
ALTER TABLE RtCustomer ADD COLUMN LastReceiptDate TEXT;
ALTER TABLE RtCustomer ADD COLUMN LastVisitDate TEXT;
ALTER TABLE RtCustomer ADD COLUMN PerfectStatus TEXT;
ALTER TABLE RtCustomer ADD COLUMN PointsExpiryDate TEXT;
ALTER TABLE RtCustomer ADD COLUMN SchemeCode TEXT;
ALTER TABLE RtCustomer ADD COLUMN AssetOwnershipStatus TEXT;
ALTER TABLE RtCustomer ADD COLUMN TINNumber TEXT;
ALTER TABLE RtCustomer ADD COLUMN FrequencyName TEXT;
ALTER TABLE RtCustomer ADD COLUMN SalesRoute TEXT;
ALTER TABLE RtCustomer ADD COLUMN InviteCode TEXT;
ALTER TABLE RtCustomer ADD COLUMN CustomerStatus INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN ProductSectorCode1 INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN ProductSectorCode2 INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN ProductSectorCode3 INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN CompetitorID1 INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN CompetitorID2 INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN CompetitorID3 INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN CompetitorID4 INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN CompetitorID5 INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN PointsAccumulated INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN PerfectStoreEnrollEligible INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN PerfectStoreEnrollStatus INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN SPWEnrollEligible INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN SPWEnrollStatus INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN ScanAllCabinetFlag INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN ScanWaiveFlag INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN BusinessType INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN PreSoldOrder INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN RetailerCustomerID INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN CustomerType INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN IsModified INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN OrderPriority INTEGER DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN GeoCodeX FLOAT DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN GeoCodeY FLOAT DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN LastInvoiceAmount FLOAT DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN LastReceiptAmount FLOAT DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN AverageSales FLOAT DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN MTDSales FLOAT DEFAULT 0;
ALTER TABLE RtCustomer ADD COLUMN VisitFrequency FLOAT DEFAULT 0;
-- Columns CustomerInfo reads under other names (getName, getAddressLine1..3) and the no-sale reason of a visit.
ALTER TABLE RtCustomer ADD COLUMN Name TEXT;
ALTER TABLE RtCustomer ADD COLUMN AddressLine1 TEXT;
ALTER TABLE RtCustomer ADD COLUMN AddressLine2 TEXT;
ALTER TABLE RtCustomer ADD COLUMN AddressLine3 TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN NoSaleReasonCode TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN VoidIndicator INTEGER DEFAULT 0;
ALTER TABLE RtCstTrnHeader ADD COLUMN TransmitIndicator INTEGER DEFAULT 0;
-- The day's route list (journey): customers in visiting order, their service status of the day
-- (0 unserviced, 1 sale, 2 visit in progress / no sale not visited, 4 no sale, 5 sale not visited),
-- IsExisting 1 for customers added from off the route.
CREATE TABLE IF NOT EXISTS RtRouteCustomer (RouteKey INTEGER DEFAULT 1, CustomerID INTEGER, SequenceNumber INTEGER,
  ServiceStatus INTEGER DEFAULT 0, IsChecked FLOAT DEFAULT 0, OldestDate TEXT, IsExisting INTEGER DEFAULT 0,
  WeekNumber INTEGER DEFAULT -1, DayNumber INTEGER DEFAULT -1);
-- Visits of the route (VisitSession / VisitKeyManager).
CREATE TABLE IF NOT EXISTS RtVisit (RouteKey INTEGER, VisitKey INTEGER, VisitID INTEGER, CustomerID INTEGER,
  VisitSequence INTEGER, VisitType INTEGER DEFAULT 0, VisitStatus INTEGER DEFAULT 0, StartTime TEXT, EndTime TEXT,
  StartGeoCodeX FLOAT DEFAULT 0, StartGeoCodeY FLOAT DEFAULT 0, EndGeoCodeX FLOAT DEFAULT 0, EndGeoCodeY FLOAT DEFAULT 0,
  TotalVisitTime INTEGER DEFAULT 0, TransmitIndicator INTEGER DEFAULT 0);
-- Prospects (possible new outlets) and the values of customised form fields.
CREATE TABLE IF NOT EXISTS RtProspect (ProspectCode TEXT PRIMARY KEY, CustomerName TEXT, CustomerNameA TEXT, Address1 TEXT,
  Address2 TEXT, Address3 TEXT, City TEXT, Zip TEXT, Phone TEXT, Email TEXT, ContactPerson TEXT, GeoCodeX FLOAT, GeoCodeY FLOAT,
  TransmitIndicator INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtCustomerFormValues (CustomerID TEXT, FormCode TEXT, FieldCode TEXT, FieldValue TEXT,
  PRIMARY KEY (CustomerID, FormCode, FieldCode));
-- Customised form fields (CustomerProfileDao / CustomizedFormBuilder), by form and section.
CREATE TABLE IF NOT EXISTS RtCustomizedFormFields (FormCode TEXT, SectionCode TEXT, FormVersion INTEGER DEFAULT 0,
  FieldID INTEGER, FieldCode TEXT, FieldLabel TEXT, FieldLabelA TEXT, FieldType INTEGER DEFAULT 0, FieldValue TEXT,
  FieldValueType TEXT DEFAULT '', FieldValueFormat TEXT DEFAULT '', FieldSeparator TEXT DEFAULT '', FieldBackgroundColor TEXT,
  FieldColumnNumber INTEGER DEFAULT 1, FieldRowNumber INTEGER DEFAULT 1, FieldLayoutNumber INTEGER DEFAULT 1,
  FieldLayoutOrientation INTEGER DEFAULT 0, FieldHeight INTEGER DEFAULT 0, FieldWidth INTEGER DEFAULT 0, FieldWeight FLOAT DEFAULT 1,
  FieldLabelTextColor TEXT, FieldLabelTextStyle INTEGER DEFAULT 0, FieldTextColor TEXT, FieldTextStyle INTEGER DEFAULT 0,
  FieldMargin TEXT DEFAULT '0,0,0,0', HasTextLabel INTEGER DEFAULT 1, IsMandatory INTEGER DEFAULT 0, LayoutHeight INTEGER DEFAULT 0,
  LayoutWeight FLOAT DEFAULT 1, LayoutWidth INTEGER DEFAULT 0, LayoutWeightSum FLOAT DEFAULT 1, LayoutPadding TEXT DEFAULT '0,0,0,0',
  FieldErrorMessage TEXT, FieldErrorMessageA TEXT, FieldInputType INTEGER DEFAULT 0, FieldValueLength INTEGER DEFAULT 0,
  DBFieldName TEXT, DBFieldTableName TEXT);
-- Dashboard and review data of a customer.
CREATE TABLE IF NOT EXISTS RtCustomerTarget (CustomerID INTEGER, TargetGroup TEXT, TargetName TEXT, TargetNameA TEXT,
  Description TEXT, DescriptionA TEXT, Target FLOAT DEFAULT 0, TargetAchieved FLOAT DEFAULT 0, PercentageAchieved FLOAT DEFAULT 0,
  PercentageAchievedMonth FLOAT DEFAULT 0, DisplayIndicator INTEGER DEFAULT 1, Threshold1 FLOAT DEFAULT 0,
  TillDateTarget FLOAT DEFAULT 0, MonthTarget FLOAT DEFAULT 0, ThresholdMonthTarget FLOAT DEFAULT 0, Balance FLOAT DEFAULT 0,
  ThresholdBalance FLOAT DEFAULT 0, IncludeTargetForPerfectStore INTEGER DEFAULT 0, KPIIndicator INTEGER, OutletAchieved INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtCustomerSalesInfo (CustomerID INTEGER PRIMARY KEY, PercentGrowth FLOAT DEFAULT 0,
  AverageSales FLOAT DEFAULT 0, MTDSales FLOAT DEFAULT 0, LastInvoiceDate TEXT, LastInvoiceAmount FLOAT DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtCustomerSalesHistory (CustomerID INTEGER, SalesDate TEXT, TotalOrderValue FLOAT);
CREATE TABLE IF NOT EXISTS RtCustomerSalesPeriod (CustomerID INTEGER, PeriodNumber INTEGER, TargetName TEXT, TargetNameA TEXT,
  TargetAchieved FLOAT, SalesTarget FLOAT, Threshold FLOAT, NoOfDocuments INTEGER);
CREATE TABLE IF NOT EXISTS RtCustomerPromotionQuota (CustomerID INTEGER, QuotaType INTEGER DEFAULT 1, PromotionCode TEXT,
  PromotionDescription TEXT, AllowPromotionQuota INTEGER DEFAULT 1, PromotionPlanNumber INTEGER, PromotionQuota FLOAT,
  PromotionQuotaCode TEXT, PromotionAchieved FLOAT DEFAULT 0, PromotionApplied FLOAT DEFAULT 0);
ALTER TABLE RtCustomerPromotionQuota ADD COLUMN QuotaType INTEGER DEFAULT 1;
ALTER TABLE RtCustomerPromotionQuota ADD COLUMN PromotionCode TEXT;
ALTER TABLE RtCustomerPromotionQuota ADD COLUMN PromotionDescription TEXT;
ALTER TABLE RtCustomerPromotionQuota ADD COLUMN AllowPromotionQuota INTEGER DEFAULT 1;
ALTER TABLE RtCustomerPromotionQuota ADD COLUMN PromotionPlanNumber INTEGER;
CREATE TABLE IF NOT EXISTS RtAssetDetails (AssetID INTEGER, AssetCode TEXT, AssetDescription TEXT, CustomerID INTEGER, Capacity FLOAT DEFAULT 0);
ALTER TABLE RtAssetDetails ADD COLUMN Capacity FLOAT DEFAULT 0;
-- List selections: 70 no-sale reasons, 71 customer code names, 72 sales code names, 73 order priorities, 74 outlet
-- sub-types, 75 sales categories, 83 perfect store and 84 spider web statuses.
CREATE TABLE IF NOT EXISTS RtListSelection (ListTypeCode INTEGER, ListIDCode TEXT, Description TEXT, DescriptionA TEXT);
-- Contracts of a customer and their primary (display) and secondary (period) lines.
CREATE TABLE IF NOT EXISTS RtContract (ContractID TEXT, CustomerID INTEGER, ContractName TEXT, StartDate TEXT, EndDate TEXT);
CREATE TABLE IF NOT EXISTS RtContractDetail (ContractID TEXT, ContractType INTEGER, DisplayType TEXT, PercentOfDisplay TEXT,
  Quantity TEXT, StartDate TEXT, EndDate TEXT, Width TEXT, Height TEXT, Depth TEXT, Remarks TEXT);
-- Merchandising locations of a customer's store.
CREATE TABLE IF NOT EXISTS RtMerchandizeLocation (CustomerID INTEGER, LocationID INTEGER, LocationName TEXT, LocationType TEXT);
-- Named queries of the customer DAOs (ContractDao, LocationDao).
CREATE TABLE IF NOT EXISTS RtCoreSql (QueryName TEXT PRIMARY KEY, QuerySql TEXT);
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsContracts_GetContracts', 'SELECT ContractID, ContractName, StartDate, EndDate FROM RtContract WHERE CustomerID = ?CustomerID ORDER BY StartDate DESC');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsContracts_GetContractDetailsPrimary', 'SELECT DisplayType, PercentOfDisplay, Width, Height, Depth FROM RtContractDetail WHERE ContractID = ''?ContractID'' AND ContractType = 1');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsContracts_GetContractDetailsSecondary', 'SELECT DisplayType, Quantity, StartDate, EndDate, Width, Height, Depth, Remarks FROM RtContractDetail WHERE ContractID = ''?ContractID'' AND ContractType = 2');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsMerchandizeLocations_GetLocationsByCustID', 'SELECT LocationID, LocationName, LocationType, ''?RouteKey'' AS RouteKey, ''?VisitKey'' AS VisitKey FROM RtMerchandizeLocation WHERE CustomerID = ?CustomerID ORDER BY LocationID');
-- Odometer readings of the round and of trips to customers.
CREATE TABLE IF NOT EXISTS RtOdometer (RouteKey INTEGER, TripType INTEGER, Mode INTEGER, Reading FLOAT, StartGeoCodeX FLOAT,
  StartGeoCodeY FLOAT, ScannedFlag INTEGER, ReadingTime TEXT, TransmitIndicator INTEGER DEFAULT 0);
-- Loyalty programmes of customers; the reason a route customer was left unserviced.
CREATE TABLE IF NOT EXISTS RtLoyaltyProgram (CustomerID INTEGER, ProgramCode TEXT, ProgramName TEXT, Points INTEGER DEFAULT 0, ExpiryDate TEXT);
ALTER TABLE RtRouteCustomer ADD COLUMN UnservicedReasonCode TEXT;
-- The customers' credit group: 1 reads the customer's credit setup (CustomerProfileV1 -> CreditControl).
ALTER TABLE RtCustomer ADD COLUMN CreditGroup INTEGER DEFAULT 1;
-- Their credit check mode and status flag: 1 reads it too (CustomerInformation, CustomerInformationv2 -> CreditControl).
ALTER TABLE RtCustomer ADD COLUMN CreditCheckMode INTEGER DEFAULT 1;
ALTER TABLE RtCustomer ADD COLUMN StatusFlag INTEGER DEFAULT 1;
-- Sample data. Route list of the day: customers 1001 and 1002 (core.sql); 1003 is an existing customer off the route.
UPDATE RtCustomer SET CustomerNameA = CustomerName, BillToCustomer = CustomerCode, Address1 = Address, Address2 = AddressLine, Address3 = City,
  Phone = Telephone, ContactPerson = ContactName, GeoCodeX = Longitude, GeoCodeY = Latitude, State = 'Dubai', Zip = '00000',
  CategoryCode = 'RET', AreaType = 'Urban', CustomerClass = 1, NoOfTills = '1', VisitFrequency = 4, FrequencyName = 'Weekly', SalesRoute = 'R001',
  OutletSubType = 'MT', Name = CustomerName, AddressLine1 = Address, AddressLine2 = AddressLine, AddressLine3 = City
  WHERE CustomerID IN (1001, 1002);
UPDATE RtCustomer SET CategoryId = 1, CategoryCode1 = 'SMK', CategoryCode2 = 'SMK01', HierarchyCode = 'SMK01', LastVisitDate = '2026-11-24',
  LastInvoiceDate = '2026-11-24', LastInvoiceAmount = 864.0, LastReceiptDate = '2026-11-25', LastReceiptAmount = 500.0,
  AverageSales = 950.0, MTDSales = 1200.0, DateOfBirth = '1980-12-01', InviteCode = 'INV1001' WHERE CustomerID = 1001;
UPDATE RtCustomer SET CategoryCode1 = 'GRO', CategoryCode2 = 'GRO01', HierarchyCode = 'GRO01', LastVisitDate = '2026-11-24',
  AverageSales = 420.0, MTDSales = 300.0 WHERE CustomerID = 1002;
INSERT OR REPLACE INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA, CustomerNumber, CustomerType, CustomerStatus, CreditStatus,
  Address, Address1, City, Telephone, Phone, ContactName, ContactPerson, Latitude, Longitude, GeoCodeX, GeoCodeY, BillToCustomer,
  CategoryCode1, CategoryCode2, HierarchyCode, VisitFrequency, FrequencyName, SalesRoute, Name, AddressLine1, OutletSubType,
  CategoryCode, AreaType, CustomerClass)
  VALUES (1003, 'C1003', 'Harbour Kiosk', 'Harbour Kiosk', '0000001003', 1, 1, 0, 'Kiosk 3, Port Road', 'Kiosk 3, Port Road', 'Dubai',
  '+971 50 000 1003', '+971 50 000 1003', 'Omar', 'Omar', 25.2600, 55.2900, 55.2900, 25.2600, 'C1003', 'GRO', 'GRO01', 'GRO01', 2, 'Fortnightly', 'R001', 'Harbour Kiosk', 'Kiosk 3, Port Road', 'MT',
  'KSK', 'Port', 2);
INSERT INTO RtRouteCustomer (RouteKey, CustomerID, SequenceNumber, ServiceStatus, IsChecked, OldestDate) VALUES (1, 1001, 1, 0, 0, '2026-11-10');
INSERT INTO RtRouteCustomer (RouteKey, CustomerID, SequenceNumber, ServiceStatus, IsChecked, OldestDate) VALUES (1, 1002, 2, 0, 0, NULL);
-- The earlier visits of the route that the sample's documents belong to (visit keys 1, 2 and 901), ended and sent:
-- a new visit of their customers gets the next key.
INSERT INTO RtVisit (RouteKey, VisitKey, VisitID, CustomerID, VisitSequence, VisitStatus, StartTime, EndTime, TransmitIndicator) VALUES (1, 1, 1, 1001, 1, 3, '2026-12-01 09:00:00', '2026-12-01 09:40:00', 1);
INSERT INTO RtVisit (RouteKey, VisitKey, VisitID, CustomerID, VisitSequence, VisitStatus, StartTime, EndTime, TransmitIndicator) VALUES (1, 2, 2, 1002, 2, 3, '2026-12-01 11:00:00', '2026-12-01 11:20:00', 1);
INSERT INTO RtVisit (RouteKey, VisitKey, VisitID, CustomerID, VisitSequence, VisitStatus, StartTime, EndTime, TransmitIndicator) VALUES (1, 901, 901, 1001, 3, 3, '2026-12-01 10:10:00', '2026-12-01 10:30:00', 1);
-- Settings the customer screens read.
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'PrimaryLevel', '1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'SecondaryLevel', '2');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'LevelName1', 'Channel');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'LevelName2', 'Sub Channel');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CustomerSelectionEnabled', '1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'TargetDisplayFlag', '1');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'AddMode', '1');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'MaxNewCustomers', '5');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'MaxExistingCustomers', '5');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'Password', '4321');
-- List selections (see above): no-sale reasons, code names, order priorities, outlet sub-types.
INSERT INTO RtListSelection VALUES (70, '1', 'Shop closed', 'Shop closed');
INSERT INTO RtListSelection VALUES (70, '2', 'Owner not available', 'Owner not available');
INSERT INTO RtListSelection VALUES (70, '3', 'Enough stock', 'Enough stock');
INSERT INTO RtListSelection VALUES (71, 'SMK', 'Supermarket', 'Supermarket');
INSERT INTO RtListSelection VALUES (71, 'GRO', 'Grocery', 'Grocery');
INSERT INTO RtListSelection VALUES (72, '1', 'Cash', 'Cash');
INSERT INTO RtListSelection VALUES (72, '2', 'Credit 30 days', 'Credit 30 days');
INSERT INTO RtListSelection VALUES (73, '1', 'High', 'High');
INSERT INTO RtListSelection VALUES (73, '2', 'Medium', 'Medium');
INSERT INTO RtListSelection VALUES (73, '3', 'Low', 'Low');
INSERT INTO RtListSelection VALUES (74, 'MT', 'Modern trade', 'Modern trade');
-- Targets, sales figures and promotion quotas of customer 1001.
INSERT INTO RtCustomerTarget (CustomerID, TargetGroup, TargetName, TargetNameA, Description, DescriptionA, Target, TargetAchieved, PercentageAchieved,
  PercentageAchievedMonth, DisplayIndicator, Threshold1, TillDateTarget, MonthTarget, ThresholdMonthTarget, Balance, ThresholdBalance, IncludeTargetForPerfectStore)
  VALUES (1001, 'Sales Value', 'Sales Value', 'Sales Value', 'Sales Value', 'Sales Value', 5000, 3600, 72, 60, 1, 80, 4000, 5000, 4000, 1400, 400, 1);
INSERT INTO RtCustomerTarget (CustomerID, TargetGroup, TargetName, TargetNameA, Description, DescriptionA, Target, TargetAchieved, PercentageAchieved,
  PercentageAchievedMonth, DisplayIndicator, Threshold1, TillDateTarget, MonthTarget, ThresholdMonthTarget, Balance, ThresholdBalance, IncludeTargetForPerfectStore)
  VALUES (1001, 'Beverage Cases', 'Beverage Cases', 'Beverage Cases', 'Beverage Cases', 'Beverage Cases', 100, 90, 90, 75, 1, 80, 80, 100, 80, 10, 0, 1);
INSERT INTO RtCustomerSalesInfo (CustomerID, PercentGrowth, AverageSales, MTDSales, LastInvoiceDate, LastInvoiceAmount) VALUES (1001, 12.5, 950, 1200, '2026-11-24', 864);
INSERT INTO RtCustomerSalesHistory VALUES (1001, '2026-09-30', 3100);
INSERT INTO RtCustomerSalesHistory VALUES (1001, '2026-10-31', 3400);
INSERT INTO RtCustomerSalesHistory VALUES (1001, '2026-11-30', 3600);
INSERT INTO RtCustomerSalesPeriod VALUES (1001, 1, 'October', 'October', 3400, 4500, 80, 6);
INSERT INTO RtCustomerSalesPeriod VALUES (1001, 2, 'November', 'November', 3600, 5000, 80, 7);
INSERT INTO RtCustomerPromotionQuota (CustomerID, QuotaType, PromotionCode, PromotionDescription, AllowPromotionQuota, PromotionPlanNumber, PromotionQuota, PromotionQuotaCode, PromotionAchieved)
  VALUES (1001, 1, 'PR01', 'Cola 10+1', 1, 1, 20, 'CS', 4);
INSERT INTO RtCustomerPromotionQuota (CustomerID, QuotaType, PromotionCode, PromotionDescription, AllowPromotionQuota, PromotionPlanNumber, PromotionQuota, PromotionQuotaCode, PromotionAchieved)
  VALUES (1001, 2, 'LP01', 'Loyalty double points', 1, 2, 0, 'CS', 0);
INSERT INTO RtLoyaltyProgram VALUES (1001, 'LOY1', 'Gold retailer', 340, '2027-06-30');
INSERT INTO RtAssetDetails (AssetID, AssetCode, AssetDescription, CustomerID, Capacity) VALUES (501, 'COOL501', 'Cooler 2 doors', 1001, 700);
-- Contract of customer 1001 and its display (primary) and period (secondary) lines; store locations.
INSERT INTO RtContract VALUES ('CT1001', 1001, 'Display contract 2026', '2026-01-01', '2026-12-31');
INSERT INTO RtContractDetail VALUES ('CT1001', 1, 'Shelf', '30', NULL, NULL, NULL, '120', '180', '45', NULL);
INSERT INTO RtContractDetail VALUES ('CT1001', 1, 'Cooler', '100', NULL, NULL, NULL, '90', '200', '70', NULL);
INSERT INTO RtContractDetail VALUES ('CT1001', 2, 'End cap', NULL, '2', '2026-03-01', '2026-03-31', '100', '160', '60', 'Ramadan');
INSERT INTO RtMerchandizeLocation VALUES (1001, 1, 'Main shelf', 'SHELF');
INSERT INTO RtMerchandizeLocation VALUES (1001, 2, 'Cooler', 'COOLER');
-- Named queries of DatabaseHelper2 for the customer information screens: the day's route customers with their
-- service status and (GetCustomers) the value of their sales of the day.
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsDatabaseHelper2_GetCustomers', 'SELECT C.*, RC.SequenceNumber AS SequenceNumber, RC.ServiceStatus AS ServiceStatus, COALESCE((SELECT SUM(H.NetSales) FROM RtCstTrnHeader AS H WHERE H.CustomerID = C.CustomerID AND H.TransactionType IN (1, 2, 9, 10, 12) AND COALESCE(H.VoidIndicator, 0) = 0), 0) AS OrderValue FROM RtRouteCustomer AS RC INNER JOIN RtCustomer AS C ON C.CustomerID = RC.CustomerID ORDER BY RC.SequenceNumber');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsDatabaseHelper2_GetCustomerCursor', 'SELECT C.*, RC.SequenceNumber AS SequenceNumber, RC.ServiceStatus AS ServiceStatus FROM RtRouteCustomer AS RC INNER JOIN RtCustomer AS C ON C.CustomerID = RC.CustomerID ORDER BY RC.SequenceNumber');
-- Named queries of CategoryQueries used by the customer screens (clsCategoryQueries_<Method>). Templates another
-- part may also need are INSERT OR IGNORE, so the first file loaded keeps its own.
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCategoryCursor', 'SELECT CategoryID, CategoryCode AS CategoryNumber, Description AS CategoryDescription, Description FROM RtCustomerCategory WHERE CategoryLevel = ?Level ORDER BY Description');
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCategoryName', 'SELECT Description FROM RtCustomerCategory WHERE CategoryCode = ''?Key'' AND CategoryLevel = ?Type');
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCategoryDescription', 'SELECT Description FROM RtCustomerCategory WHERE CategoryCode = ''?Code'' AND CategoryLevel = ?Type');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetAllCategoriesCursor', 'SELECT CategoryLevel AS Hierarchy_Level, CategoryCode AS Parent_Hierarchy, Description AS Hierarchy_Name, Description AS Hierarchy_NameA FROM RtCustomerCategory ORDER BY CategoryLevel, CategoryCode');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetRouteHierarchyCodes', 'SELECT DISTINCT C.HierarchyCode FROM RtRouteCustomer AS RC INNER JOIN RtCustomer AS C ON C.CustomerID = RC.CustomerID WHERE C.HierarchyCode IS NOT NULL');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCategoryNameFor', 'SELECT Description FROM RtCustomerCategory WHERE CategoryLevel = ?Type AND ''?Key'' LIKE CategoryCode || ''%'' ORDER BY LENGTH(CategoryCode) DESC LIMIT 1');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCategoryNameByKey', 'SELECT Description FROM RtCustomerCategory WHERE CategoryLevel = ?Type AND ''?Key'' LIKE CategoryCode || ''%'' ORDER BY LENGTH(CategoryCode) DESC LIMIT 1');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCategoryDescriptionByCode', 'SELECT Description FROM RtCustomerCategory WHERE CategoryLevel = ?Type AND ''?Code'' LIKE CategoryCode || ''%'' ORDER BY LENGTH(CategoryCode) DESC LIMIT 1');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetStatusText', 'SELECT Description FROM RtListSelection WHERE ListTypeCode = 80 + ?Type AND ListIDCode = ''?Code''');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetLookupValue', 'SELECT Description FROM RtListSelection WHERE ListTypeCode = 71 AND ListIDCode = ''?Code''');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetProspectChannelName', 'SELECT Description FROM RtCustomerCategory WHERE CategoryID = ?ChannelId');
-- The customer review's promotions: one with a quota is listed while its quota is not used up.
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_IsPromotionQuotaAvailable', 'SELECT CASE WHEN ?AchievedQuota < ?MaxQuota THEN 1 ELSE 0 END');
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetDivisionCursor', 'SELECT DivisionID, DivisionCode, DivisionDescription FROM RtDivisions ORDER BY DivisionID');
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetDivisions', 'SELECT DivisionID, DivisionCode, DivisionDescription FROM RtDivisions ORDER BY DivisionID');
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetDefaultDivisionId', 'SELECT COALESCE(MIN(DivisionID), 0) FROM RtDivisions');
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetMasterDivisionId', 'SELECT COALESCE(MIN(DivisionID), 0) FROM RtDivisions');
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetDivisionName', 'SELECT DivisionDescription FROM RtDivisions WHERE DivisionID = ?DivisionId');
-- Location {latitude, longitude} of a customer; balances {due, credit} and outstanding {invoices, orders}.
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCustomerLocation', 'SELECT COALESCE(MAX(Latitude), 0), COALESCE(MAX(Longitude), 0) FROM RtCustomer WHERE CustomerID = ?CustomerId');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCoordinates', 'SELECT COALESCE(MAX(Latitude), 0), COALESCE(MAX(Longitude), 0) FROM RtCustomer WHERE CustomerCode = ''?CustomerCode''');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCustomerBalances', 'SELECT COALESCE(SUM(P.BalanceAmount), 0), COALESCE(SUM(CASE WHEN P.BalanceAmount < 0 THEN -P.BalanceAmount ELSE 0 END), 0) FROM RtCustomer AS C LEFT JOIN RtPendingInvoice AS P ON P.CustomerID = C.CustomerID WHERE C.CustomerCode = ''?CustomerCode''');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetBalances', 'SELECT COALESCE(SUM(BalanceAmount), 0), COALESCE(SUM(InvoiceAmount), 0) FROM RtPendingInvoice WHERE CustomerID = ?CustomerId');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetOutstanding', 'SELECT COALESCE(SUM(BalanceAmount), 0), COALESCE(SUM(InvoiceAmount), 0) FROM RtPendingInvoice WHERE CustomerID = ?CustomerId');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetCustomerMediaFiles', 'SELECT FileName FROM RtCustomerMedia WHERE CustomerKey = ''?CustomerKey''');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetSalesCategories', 'SELECT Description FROM RtListSelection WHERE ListTypeCode = 75 AND ListIDCode = ''?SalesCategory''');
-- A visit's data: the customer's last visit date becomes the route date.
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_SaveVisitData', 'UPDATE RtCustomer SET LastVisitDate = (SELECT SettingValue FROM RtAppSettings WHERE SettingGroup = ''RouteSession'' AND SettingName = ''JourneyDate'' LIMIT 1) WHERE CustomerID = ?CustomerID');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_UpdateVisitSummary', 'UPDATE RtCustomer SET LastVisitDate = (SELECT SettingValue FROM RtAppSettings WHERE SettingGroup = ''RouteSession'' AND SettingName = ''JourneyDate'' LIMIT 1) WHERE CustomerID = ?CustomerID');
CREATE TABLE IF NOT EXISTS RtCustomerMedia (CustomerKey TEXT, FileName TEXT);
-- Customer categories at the primary (1) and secondary (2) levels; perfect store (83) and spider web (84) statuses.
INSERT INTO RtCustomerCategory VALUES (1, 11, 0, 'SMK', 'Supermarket');
INSERT INTO RtCustomerCategory VALUES (1, 12, 0, 'GRO', 'Grocery');
INSERT INTO RtCustomerCategory VALUES (2, 21, 11, 'SMK01', 'Supermarket chain');
INSERT INTO RtCustomerCategory VALUES (2, 22, 12, 'GRO01', 'Neighbourhood grocery');
INSERT INTO RtListSelection VALUES (83, '0', 'Not enrolled', 'Not enrolled');
INSERT INTO RtListSelection VALUES (83, '1', 'Enrolled', 'Enrolled');
INSERT INTO RtListSelection VALUES (83, '2', 'Approved', 'Approved');
INSERT INTO RtListSelection VALUES (83, '3', 'Rejected', 'Rejected');
INSERT INTO RtListSelection VALUES (84, '0', 'Not enrolled', 'Not enrolled');
INSERT INTO RtListSelection VALUES (84, '1', 'Enrolled', 'Enrolled');
INSERT INTO RtListSelection VALUES (84, '2', 'Approved', 'Approved');
INSERT INTO RtListSelection VALUES (84, '3', 'Rejected', 'Rejected');
-- Route and customer review: ageing buckets of the open invoices (0 - 10, 11 - 20, 21 - 30 days, then 30+), the route's messages.
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AgeingStart', '0');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AgeingInterval', '10');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AgeingLimit', '30');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AgeingMax', '30');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetCollectionAgeing', 'SELECT CustomerID, InvoiceNumber, BalanceAmount, julianday(date(''now'')) - julianday(InvoiceDate) AS InvoiceDateDiff FROM RtPendingInvoice WHERE BalanceAmount > 0 AND CustomerID IN (SELECT CustomerID FROM RtRouteCustomer)');
-- The route review's total overdue: the open invoices past the ageing's last bucket (AgeingMax days).
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetTotalOverdue', 'SELECT COALESCE(SUM(BalanceAmount), 0) AS TotalOverdue FROM RtPendingInvoice WHERE BalanceAmount > 0 AND CustomerID IN (SELECT CustomerID FROM RtRouteCustomer) AND julianday(date(''now'')) - julianday(InvoiceDate) > (SELECT CAST(SettingValue AS INTEGER) FROM RtAppSettings WHERE SettingGroup = ''AppSettings'' AND SettingName = ''AgeingMax'' ORDER BY RouteId DESC LIMIT 1)');
CREATE TABLE IF NOT EXISTS RtRouteMessage (MessageCode TEXT, Message TEXT, MessageA TEXT);
INSERT INTO RtRouteMessage VALUES ('M1', 'Promotion on beverage cases this week', 'Promotion on beverage cases this week');
INSERT INTO RtRouteMessage VALUES ('M2', 'Collect the overdue invoices of Corner Store', 'Collect the overdue invoices of Corner Store');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetRouteMessages', 'SELECT MessageCode, Message FROM RtRouteMessage ORDER BY MessageCode');
-- Sales linearity of the route review: sales (types 1, 2, 9, 10, 12) and collections (type 3) by day of the month
-- (range 1: days 1 - 10, 2: 11 - 20, 3: 21 on).
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetLinearity', 'SELECT CASE WHEN CAST(strftime(''%d'', TransactionDateTime) AS INTEGER) <= 10 THEN ''1'' WHEN CAST(strftime(''%d'', TransactionDateTime) AS INTEGER) <= 20 THEN ''2'' ELSE ''3'' END AS "Range", COALESCE(SUM(CASE WHEN TransactionType IN (1, 2, 9, 10, 12) THEN BalanceDueAmount END), 0) AS TotalSales, COALESCE(SUM(CASE WHEN TransactionType = 3 THEN BalanceDueAmount END), 0) AS TotalCollections FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND COALESCE(VoidIndicator, 0) = 0 AND TransactionDateTime IS NOT NULL GROUP BY 1 ORDER BY 1');
-- The customer already has an order, invoice or no-sale (type 4) in this visit (route and visit key): no second no-sale; the visit may close offline.
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_HasOrdersForCustomer', 'SELECT COUNT(*) FROM RtCstTrnHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID WHERE C.CustomerCode = ''?CustomerCode'' AND H.RouteKey = ?RouteKey AND H.VisitKey = ?VisitKey AND H.TransactionType IN (1, 2, 4, 9, 10, 12) AND COALESCE(H.VoidIndicator, 0) = 0');
