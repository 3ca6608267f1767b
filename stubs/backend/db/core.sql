-- core: settings and session state (AppSettings, RouteInfo, RouteSession, CurrencySettings read RtAppSettings),
-- the customer master the current customer is read from (CustomerInfo), the sample route/customers/items the
-- other parts' rows refer to: route key 1, visit key 1, customers 1001 and 1002, items 1, 2 and 3.
-- Settings: SettingGroup AppSettings / RouteInfo / RouteSession / Currency; RouteId -1 = every route, a route's own
-- rows override them; SettingName is the getter's name without get/is (getCountryCode reads CountryCode).
CREATE TABLE IF NOT EXISTS RtAppSettings (SettingGroup TEXT, RouteId INTEGER DEFAULT -1, SettingName TEXT, SettingValue TEXT);
-- One value a name: a route's file (routes/*.sql) sets or replaces one with INSERT OR REPLACE.
CREATE UNIQUE INDEX IF NOT EXISTS RtAppSettingsName ON RtAppSettings (SettingGroup, RouteId, SettingName);
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CountryCode', 'UAE');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CurrencyCode', 'AED');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyName', 'Sample Distribution Co');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyAddress', 'PO Box 100');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyAddressLine1', 'PO Box 100');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyAddressLine2', 'Industrial Area 1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyAddressLine3', 'Dubai');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyCity', 'Dubai');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyPhone', '+971 4 000 0000');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'BranchName', 'Dubai Main');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'BranchPhone', '+971 4 000 0001');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'TaxNumber', '100200300400003');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'OrderType', 'TYPE_P');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'Language', 'EN');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatSetting', '0');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'DoubleClickInterval', '1000');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'LocationId', '1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'UserId', '1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'TaxPercentage', '5');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'Denominations', '1000,500,200,100,50,20,10,5,1');
INSERT INTO RtAppSettings VALUES ('AppSettings', 1, 'LocationId', '1');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'RouteCode', 'R001');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'RouteName', 'Route 1');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'RouteNumber', '1');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'PrintCopies', '1');
INSERT INTO RtAppSettings VALUES ('RouteInfo', -1, 'BeatVersion', '0');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteKey', '1');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteId', '1');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteCode', '1');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteNumber', '1');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteType', '4');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'LocationId', '1');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'LocationNumber', '1');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteWeek', '1');
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteDay', '2');
-- The day of the download by the device clock: journey and fiscal date that day, delivery the next.
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'JourneyDate', date('now', 'localtime'));
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'DeliveryDate', date('now', 'localtime', '+1 day'));
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'FiscalDate', date('now', 'localtime'));
INSERT INTO RtAppSettings VALUES ('Currency', -1, 'DecimalPlaces', '2');
INSERT INTO RtAppSettings VALUES ('Currency', -1, 'DateFormat', 'dd/MM/yyyy');
INSERT INTO RtAppSettings VALUES ('Currency', -1, 'MaxCategoryId', '9');
-- Customer master: CustomerInfo getters read the column named after them (getCustomerName reads CustomerName).
CREATE TABLE IF NOT EXISTS RtCustomer (CustomerID INTEGER PRIMARY KEY, CustomerCode TEXT, CustomerName TEXT);
ALTER TABLE RtCustomer ADD COLUMN CustomerNumber TEXT;
ALTER TABLE RtCustomer ADD COLUMN CustomerType INTEGER;
ALTER TABLE RtCustomer ADD COLUMN CustomerStatus INTEGER;
ALTER TABLE RtCustomer ADD COLUMN CreditStatus INTEGER;
ALTER TABLE RtCustomer ADD COLUMN Address TEXT;
ALTER TABLE RtCustomer ADD COLUMN AddressLine TEXT;
ALTER TABLE RtCustomer ADD COLUMN City TEXT;
ALTER TABLE RtCustomer ADD COLUMN Telephone TEXT;
ALTER TABLE RtCustomer ADD COLUMN ContactName TEXT;
ALTER TABLE RtCustomer ADD COLUMN Email TEXT;
ALTER TABLE RtCustomer ADD COLUMN Latitude FLOAT;
ALTER TABLE RtCustomer ADD COLUMN Longitude FLOAT;
ALTER TABLE RtCustomer ADD COLUMN PaymentType INTEGER;
ALTER TABLE RtCustomer ADD COLUMN PriceListType INTEGER;
ALTER TABLE RtCustomer ADD COLUMN PricingKey INTEGER;
ALTER TABLE RtCustomer ADD COLUMN AuthorizedItemListKey INTEGER;
ALTER TABLE RtCustomer ADD COLUMN ExclusionKey TEXT;
ALTER TABLE RtCustomer ADD COLUMN SurveyKey INTEGER;
ALTER TABLE RtCustomer ADD COLUMN SurveyKeys TEXT;
ALTER TABLE RtCustomer ADD COLUMN DsdNumber TEXT;
ALTER TABLE RtCustomer ADD COLUMN TaxCode TEXT;
ALTER TABLE RtCustomer ADD COLUMN Trn TEXT;
INSERT OR REPLACE INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNumber, CustomerType, CustomerStatus, CreditStatus, Address, AddressLine, City, Telephone, ContactName, Email, Latitude, Longitude, PaymentType, PriceListType, PricingKey, AuthorizedItemListKey, ExclusionKey, SurveyKey, SurveyKeys, DsdNumber, TaxCode, Trn)
  VALUES (1001, 'C1001', 'Sample Market', '0000001001', 1, 1, 0, 'Shop 1, Main Street', 'Al Quoz', 'Dubai', '+971 50 000 1001', 'Ahmed', 'market@example.com', 25.1400, 55.2200, 1, 1, 1, 0, '', 1, '1', 'DSD1001', '1', '100000000000001');
INSERT OR REPLACE INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNumber, CustomerType, CustomerStatus, CreditStatus, Address, AddressLine, City, Telephone, ContactName, Email, Latitude, Longitude, PaymentType, PriceListType, PricingKey, AuthorizedItemListKey, ExclusionKey, SurveyKey, SurveyKeys, DsdNumber, TaxCode, Trn)
  VALUES (1002, 'C1002', 'Corner Store', '0000001002', 2, 1, 1, 'Unit 5, Market Road', 'Deira', 'Dubai', '+971 50 000 1002', 'Sara', 'corner@example.com', 25.2700, 55.3100, 2, 1, 1, 0, '', 1, '1', 'DSD1002', '1', '');
-- Locations recorded for upload by CustomerInfo.saveGeoLocationCustomer / recordGeoCode.
CREATE TABLE IF NOT EXISTS RtCustomerGeoCode (CustomerID INTEGER, Longitude FLOAT, Latitude FLOAT, CapturedOn TEXT);
-- Text colours of customer rows: StatusType VISIT (by visit status) or CUSTOMER (by customer status).
CREATE TABLE IF NOT EXISTS RtStatusColor (StatusType TEXT, StatusValue INTEGER, ColorCode TEXT);
INSERT INTO RtStatusColor VALUES ('VISIT', 1, '#2E7D32');
INSERT INTO RtStatusColor VALUES ('VISIT', 5, '#1565C0');
INSERT INTO RtStatusColor VALUES ('CUSTOMER', 2, '#C62828');
-- Customer categories (CustomerInfo.getCategoryCursor), product sectors and competitors (customer selection filters).
CREATE TABLE IF NOT EXISTS RtCustomerCategory (CategoryLevel INTEGER, CategoryID INTEGER, ParentID INTEGER, CategoryCode TEXT, Description TEXT);
INSERT INTO RtCustomerCategory VALUES (3, 1, 0, 'SMK', 'Supermarket');
INSERT INTO RtCustomerCategory VALUES (3, 2, 0, 'GRO', 'Grocery');
CREATE TABLE IF NOT EXISTS RtProductSector (SectorID INTEGER, Description TEXT);
INSERT INTO RtProductSector VALUES (1, 'Beverages');
INSERT INTO RtProductSector VALUES (2, 'Snacks');
CREATE TABLE IF NOT EXISTS RtCompetitor (CompetitorID INTEGER, Description TEXT);
INSERT INTO RtCompetitor VALUES (1, 'Competitor A');
-- Tasks of a customer (CustomerInfo.getTaskQuery).
CREATE TABLE IF NOT EXISTS RtTask (TaskID INTEGER, CustomerID INTEGER, TaskTitle TEXT, TaskDescription TEXT, TaskStatus INTEGER DEFAULT 0, DueDate TEXT);
INSERT INTO RtTask VALUES (1, 1001, 'Check shelf display', 'Photograph the beverage shelf', 0, '2026-12-01');
-- Route chat contacts (RouteInfo.getChatUsers).
CREATE TABLE IF NOT EXISTS RtChatUsers (UserCode TEXT, UserName TEXT, UserNameA TEXT, UserType INTEGER);
INSERT INTO RtChatUsers VALUES ('SUP01', 'Supervisor One', 'Supervisor One', 1);
-- Latest application version (RouteSession.getAppVersionCursor).
CREATE TABLE IF NOT EXISTS RtAppVersion (AppVersion TEXT, DownloadPath TEXT, ForceApplicationUpdate INTEGER DEFAULT 0);
INSERT INTO RtAppVersion VALUES ('1.0', '', 0);
-- Item master: sample items 1, 2, 3 (the other parts add the columns they read).
CREATE TABLE IF NOT EXISTS RtProduct (ItemNumber INTEGER PRIMARY KEY, ItemCode TEXT, ItemDescription TEXT, ItemDescriptionA TEXT,
  ShortDescription TEXT, EANNumber TEXT, IsActive INTEGER DEFAULT 1, MobileStatus INTEGER DEFAULT 1, IsBUOM INTEGER DEFAULT 1,
  ItemTypeCode INTEGER DEFAULT 1, UnitsOfMeasure TEXT, Numerator FLOAT DEFAULT 1, Denominator FLOAT DEFAULT 1,
  DefaultDebitPrice FLOAT, DefaultCreditPrice FLOAT, DefaultDamagePrice FLOAT, DefaultDepositPrice FLOAT DEFAULT 0,
  PriceLevel1 FLOAT, PriceLevel2 FLOAT, PriceLevel3 FLOAT, PriceLevel4 FLOAT, PriceLevel5 FLOAT, UnitCost FLOAT, MRP FLOAT,
  Weight FLOAT DEFAULT 0, UseFixedConversion INTEGER DEFAULT 0, UseAlternativeUOM INTEGER DEFAULT 0, ChangeLimit FLOAT DEFAULT 0,
  SequenceNumber INTEGER DEFAULT 0, HierarchyCode TEXT, HierarchyID1 INTEGER, HierarchyID2 INTEGER,
  CategoryCode1 TEXT, CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT,
  CategoryCode7 TEXT, CategoryCode8 TEXT, CategoryCode9 TEXT, TaxID INTEGER DEFAULT 1, TaxID1 INTEGER DEFAULT 0);
INSERT OR REPLACE INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, EANNumber, UnitsOfMeasure, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice, PriceLevel1, UnitCost, MRP, Weight, SequenceNumber, HierarchyCode, HierarchyID1, HierarchyID2, CategoryCode1, CategoryCode2)
  VALUES (1, 'ITM001', 'Cola 330ml x24', 'Cola 330ml x24', 'Cola 330', '6290000000011', 'CS', 36.00, 36.00, 30.00, 36.00, 28.00, 40.00, 8.5, 1, 'BEV-SD', 1, 11, 'BEV', 'SD');
INSERT OR REPLACE INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, EANNumber, UnitsOfMeasure, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice, PriceLevel1, UnitCost, MRP, Weight, SequenceNumber, HierarchyCode, HierarchyID1, HierarchyID2, CategoryCode1, CategoryCode2)
  VALUES (2, 'ITM002', 'Water 500ml x12', 'Water 500ml x12', 'Water 500', '6290000000028', 'CS', 12.50, 12.50, 10.00, 12.50, 9.00, 15.00, 6.2, 2, 'BEV-WT', 1, 12, 'BEV', 'WT');
INSERT OR REPLACE INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, EANNumber, UnitsOfMeasure, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice, PriceLevel1, UnitCost, MRP, Weight, SequenceNumber, HierarchyCode, HierarchyID1, HierarchyID2, CategoryCode1, CategoryCode2)
  VALUES (3, 'ITM003', 'Potato Chips 45g x20', 'Potato Chips 45g x20', 'Chips 45', '6290000000035', 'CS', 24.00, 24.00, 20.00, 24.00, 17.00, 30.00, 1.2, 3, 'SNK-CH', 2, 21, 'SNK', 'CH');
-- Visits (VisitSession; customers.sql creates RtVisit too): columns core writes besides those.
CREATE TABLE IF NOT EXISTS RtVisit (RouteKey INTEGER, VisitKey INTEGER, VisitID INTEGER, CustomerID INTEGER,
  VisitSequence INTEGER, VisitType INTEGER DEFAULT 0, VisitStatus INTEGER DEFAULT 0, StartTime TEXT, EndTime TEXT,
  StartGeoCodeX FLOAT DEFAULT 0, StartGeoCodeY FLOAT DEFAULT 0, EndGeoCodeX FLOAT DEFAULT 0, EndGeoCodeY FLOAT DEFAULT 0,
  TotalVisitTime INTEGER DEFAULT 0, TransmitIndicator INTEGER DEFAULT 0);
ALTER TABLE RtVisit ADD COLUMN RouteDeviation INTEGER DEFAULT 0;
ALTER TABLE RtVisit ADD COLUMN GeoCaptured INTEGER DEFAULT 0;
ALTER TABLE RtVisit ADD COLUMN HasSales INTEGER DEFAULT 0;
CREATE TABLE IF NOT EXISTS RtVisitKey (RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, VisitSequence INTEGER,
  VisitType INTEGER, GeoCodeX FLOAT, GeoCodeY FLOAT, CreatedOn TEXT, TransmitIndicator INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtVisitAttendance (RouteKey INTEGER, VisitKey INTEGER, VisitID INTEGER, CustomerID INTEGER,
  GeoCodeX FLOAT, GeoCodeY FLOAT, AttendanceTime TEXT, TransmitIndicator INTEGER DEFAULT 0);
-- MessageHelper: server messages, items a promotion plan is limited to, promotion details (minimum SKUs).
CREATE TABLE IF NOT EXISTS RtMessages (MessageText TEXT, ReceivedOn TEXT);
CREATE TABLE IF NOT EXISTS RtPromotionItems (PromotionPlanNumber INTEGER, ItemCode TEXT);
INSERT INTO RtPromotionItems VALUES (1, 'ITM001');
CREATE TABLE IF NOT EXISTS RtPromotionDetail (PromotionPlanNumber INTEGER, PromotionDetailID INTEGER, MinSKU FLOAT DEFAULT 0);
INSERT INTO RtPromotionDetail VALUES (1, 1, 2);
CREATE TABLE IF NOT EXISTS RtCustomerPromotionQuota (CustomerID INTEGER, PromotionPlanNumber INTEGER, PromotionQuota FLOAT,
  PromotionQuotaCode TEXT, PromotionAchieved FLOAT DEFAULT 0, PromotionApplied FLOAT DEFAULT 0);
ALTER TABLE RtCustomerPromotionQuota ADD COLUMN PromotionApplied FLOAT DEFAULT 0;
CREATE TABLE IF NOT EXISTS RtCstTrnHeader (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  TransactionType INTEGER, DocumentPrefix TEXT, DocumentNumber INTEGER, CustomerID INTEGER);
ALTER TABLE RtCstTrnHeader ADD COLUMN TransmitIndicator INTEGER DEFAULT 0;
-- Pre-order lines (OrderItemData.saveLines / hasPreOrder / deleteByCustomer).
CREATE TABLE IF NOT EXISTS RtPreOrderLine (CustomerID INTEGER, ItemKey TEXT, ItemCode TEXT, Description TEXT, Quantity FLOAT,
  UnitPrice TEXT, Amount TEXT, LineType INTEGER);
-- Item promotions of an order (OrderSession): per full BuyQuantity, FreeQuantity free units and DiscountAmount off.
CREATE TABLE IF NOT EXISTS RtItemPromotion (ItemCode TEXT, TransactionType INTEGER, BuyQuantity FLOAT, FreeQuantity INTEGER, DiscountAmount FLOAT);
INSERT INTO RtItemPromotion VALUES ('ITM001', 1, 10, 1, 5);
INSERT INTO RtItemPromotion VALUES ('ITM001', 2, 10, 1, 0);
-- backend: the tables the start, sync and login read. {{SERVER}} / {{PORT}} become the running SyncServer's
-- base URL / port when the database is built.
-- Session control (app.data.DataSync, CategoryQueries.hasSessionControl): one row; EodState 0 = blank database,
-- so the sync screen offers the start-of-day download, which sets 5 (day started).
CREATE TABLE IF NOT EXISTS RtSessionControl (EodState INTEGER DEFAULT 0, InitialDownload INTEGER DEFAULT 0);
INSERT INTO RtSessionControl (EodState, InitialDownload) VALUES (0, 0);
-- RouteStage: the stage of the route that the van menu follows (DataSync.getRouteStage); each route's file sets its own.
ALTER TABLE RtSessionControl ADD COLUMN RouteStage INTEGER DEFAULT 0;
-- The route's salesman (SalesmanDao); Login compares the entered password with Password.
CREATE TABLE IF NOT EXISTS RtSalesmanDetails (SalesmanID INTEGER PRIMARY KEY, SalesmanCode TEXT, SalesmanName TEXT,
  SalesmanNameA TEXT, Password TEXT, PasswordExpiryDate TEXT, HasPasswordModified INTEGER DEFAULT 1, Phone TEXT);
INSERT OR REPLACE INTO RtSalesmanDetails VALUES (1, 'S001', 'Sample Salesman', 'Sample Salesman', '1234', '2027-12-31', 1, '+971 50 000 0001');
-- The downloaded route (RepairDbAdapter reads RouteKey).
CREATE TABLE IF NOT EXISTS RtRouteControl (RouteKey INTEGER, RouteID INTEGER, RouteCode TEXT, RouteDate TEXT, SalesmanID INTEGER);
INSERT INTO RtRouteControl VALUES (1, 1, 'R001', '2026-12-01', 1);
-- Price lists: customers 1001/1002 have PricingKey 1 (valid through 2027); items 1-3.
CREATE TABLE IF NOT EXISTS RtPricingControl (PricingKey INTEGER PRIMARY KEY, PricingDescription TEXT, StartDate TEXT, EndDate TEXT);
INSERT OR REPLACE INTO RtPricingControl VALUES (1, 'Standard price list', '2026-01-01', '2027-12-31');
CREATE TABLE IF NOT EXISTS RtPricingDetail (PricingKey INTEGER, ItemNumber INTEGER, DebitPrice FLOAT, DepositPrice FLOAT DEFAULT 0);
INSERT INTO RtPricingDetail VALUES (1, 1, 35.00, 0);
INSERT INTO RtPricingDetail VALUES (1, 2, 12.00, 0);
INSERT INTO RtPricingDetail VALUES (1, 3, 23.50, 0);
-- Named query templates (DatabaseHelper.getQuery).
CREATE TABLE IF NOT EXISTS RtCoreSql (QueryName TEXT PRIMARY KEY, QuerySql TEXT);
-- Addresses that point at the back-end stand-in: GPS upload, S3 buckets and their public URLs, app session server.
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'UploadUrl', '{{SERVER}}/gps');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AccessMode', '0');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AccessKey', 'local-access-key');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'SecretKey', 'local-secret-key');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'BucketName', 'xnapp-files');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'BaseUrl', '{{SERVER}}/files/s3/xnapp-files/');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ImageBucketName', 'xnapp-images');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ImageBaseUrl', '{{SERVER}}/files/s3/xnapp-images/');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AppServer', '127.0.0.1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AppPort', '{{PORT}}');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AppPath', '/session');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'SmartOfflineUrl', '{{SERVER}}/XnappSyncService/XnappSyncService.asmx');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'SmartOnlineUrl', '{{SERVER}}/XnappSyncService/XnappSyncService.asmx');
-- Customer status texts (CustomerInfo.getCustomerStatus(code)).
CREATE TABLE IF NOT EXISTS RtCustomerStatus (StatusValue INTEGER, StatusText TEXT);
INSERT INTO RtCustomerStatus VALUES (1, 'Active');
INSERT INTO RtCustomerStatus VALUES (2, 'Blocked');
