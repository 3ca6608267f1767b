-- field-tasks: assets, surveys, tasks, check lists / field reminders, feedback (sample customer 1001, route key 1).
-- Asset master and the verification the asset screen writes (AssetVerificationDao, AssetTracking).
CREATE TABLE IF NOT EXISTS RtAssetDetails (AssetID INTEGER PRIMARY KEY, AssetCode TEXT, AssetDescription TEXT, SerialNo TEXT, EANNo TEXT, CustomerID INTEGER, AssetImage TEXT, PurchaseDate TEXT, PurchaseValue REAL, IsModified INTEGER DEFAULT 0, Width REAL, Height REAL, Depth REAL, Branding TEXT, Capacity TEXT, ModelID TEXT, MakeID TEXT, AssetType TEXT, MaintenanceExpiryDate TEXT, AdditionalInfo TEXT);
ALTER TABLE RtAssetDetails ADD COLUMN SerialNo TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN EANNo TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN AssetImage TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN PurchaseDate TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN PurchaseValue REAL;
ALTER TABLE RtAssetDetails ADD COLUMN IsModified INTEGER DEFAULT 0;
ALTER TABLE RtAssetDetails ADD COLUMN Width REAL;
ALTER TABLE RtAssetDetails ADD COLUMN Height REAL;
ALTER TABLE RtAssetDetails ADD COLUMN Depth REAL;
ALTER TABLE RtAssetDetails ADD COLUMN Branding TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN ModelID TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN MakeID TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN AssetType TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN MaintenanceExpiryDate TEXT;
ALTER TABLE RtAssetDetails ADD COLUMN AdditionalInfo TEXT;
INSERT INTO RtAssetDetails (AssetID, AssetCode, AssetDescription, SerialNo, EANNo, CustomerID, AssetImage, PurchaseDate, PurchaseValue, IsModified, Width, Height, Depth, Branding, Capacity, ModelID, MakeID, AssetType, MaintenanceExpiryDate, AdditionalInfo) VALUES (1, 'AST001', 'Cooler 2 door', 'SN-1001', '8901234500011', 1001, '', '2025-01-10', 1500, 0, 120, 200, 70, 'Cola', '800L', 'M1', 'K1', 'T1', '2027-01-10', '');
INSERT INTO RtAssetDetails (AssetID, AssetCode, AssetDescription, SerialNo, EANNo, CustomerID, AssetImage, PurchaseDate, PurchaseValue, IsModified, Width, Height, Depth, Branding, Capacity, ModelID, MakeID, AssetType, MaintenanceExpiryDate, AdditionalInfo) VALUES (2, 'AST002', 'Display rack', 'SN-1002', '8901234500028', 1001, '', '2025-03-05', 300, 0, 90, 180, 40, 'Snacks', '', 'M2', 'K1', 'T2', '2027-03-05', '');
UPDATE RtAssetDetails SET SerialNo = 'SN-501', EANNo = '8901234500004' WHERE AssetID = 501 AND EANNo IS NULL;
CREATE TABLE IF NOT EXISTS RtAssetVerification (RouteKey INTEGER, VisitKey INTEGER, AssetID TEXT, CustomerID TEXT, IsVerified INTEGER DEFAULT 0, ScanDate TEXT, RouteRemark TEXT, ProcessIdentifier INTEGER DEFAULT 0, Barcode TEXT, AssetPhotoPath TEXT);
INSERT INTO RtListSelection VALUES (40, 'M1', 'Model 2D-800', '');
INSERT INTO RtListSelection VALUES (40, 'M2', 'Rack R-90', '');
INSERT INTO RtListSelection VALUES (41, 'K1', 'Frigo', '');
INSERT INTO RtListSelection VALUES (42, 'T1', 'Cooler', '');
INSERT INTO RtListSelection VALUES (42, 'T2', 'Rack', '');
-- Feedback types (list 44) and asset failure reasons (list 46).
INSERT INTO RtListSelection VALUES (44, '1', 'Product quality', '');
INSERT INTO RtListSelection VALUES (44, '2', 'Delivery', '');
INSERT INTO RtListSelection VALUES (46, 'R1', 'Asset not found', '');
INSERT INTO RtListSelection VALUES (46, 'R2', 'Barcode damaged', '');
INSERT INTO RtAppSettings VALUES ('AssetScanSettings', -1, 'AssetScanMode', '1');
CREATE TABLE IF NOT EXISTS RtAssetFault (FaultID INTEGER PRIMARY KEY, AssetID INTEGER, Description TEXT, Status INTEGER DEFAULT 0, RouteNumber TEXT, StatusDate TEXT);
INSERT INTO RtAssetFault VALUES (1, 1, 'Door seal broken', 0, '', '');
CREATE TABLE IF NOT EXISTS RtAssetSurveyResponse (RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, AssetID INTEGER, Barcode TEXT, QuestionID INTEGER, SurveyResponse TEXT, SurveyDateTime TEXT);
-- Surveys (SurveyDao, SurveyDataLoader): survey 1 customer survey (type 1), survey 2 asset survey (type 7), plan key 1.
ALTER TABLE RtCustomer ADD COLUMN SurveyKey INTEGER DEFAULT 0;
UPDATE RtCustomer SET SurveyKey = 1 WHERE CustomerID = 1001;
CREATE TABLE IF NOT EXISTS RtSurveyControl (SurveyID INTEGER PRIMARY KEY, SurveyTitle TEXT, SurveyType INTEGER, StartDate TEXT, EndDate TEXT, Noofpages INTEGER DEFAULT 1, Mandatory INTEGER DEFAULT 0, RecommendScore REAL DEFAULT 0);
INSERT INTO RtSurveyControl VALUES (1, 'Outlet survey', 1, '2026-01-01', '2027-12-31', 1, 0, 0);
INSERT INTO RtSurveyControl VALUES (2, 'Asset condition', 7, '2026-01-01', '2027-12-31', 1, 0, 0);
CREATE TABLE IF NOT EXISTS RtSurveyPlan (SurveyKey INTEGER, SurveyID INTEGER);
INSERT INTO RtSurveyPlan VALUES (1, 1);
INSERT INTO RtSurveyPlan VALUES (1, 2);
CREATE TABLE IF NOT EXISTS RtSurveyDefinition (SurveyID INTEGER, QuestionID INTEGER, QuestionTitle TEXT, QuestionType INTEGER, DisplayType INTEGER DEFAULT 0, MinVal INTEGER, MaxVal INTEGER, ResponseLength INTEGER, AllowDecimal INTEGER, QuestionSequence INTEGER, PageNo INTEGER DEFAULT 1, ParentQuestionID INTEGER DEFAULT 0, ThresholdWeightage INTEGER DEFAULT 0, AnswerMandatory INTEGER DEFAULT 0, AnswersRules TEXT, QuestionRules TEXT, QuestionCode TEXT, EnableRemarks INTEGER DEFAULT 0);
INSERT INTO RtSurveyDefinition VALUES (1, 1, 'Shop owner name', 5, 0, 0, 0, 50, 0, 1, 1, 0, 0, 1, '', '', 'Q1', 0);
INSERT INTO RtSurveyDefinition VALUES (1, 2, 'Brands on display', 1, 1, 0, 0, 0, 0, 2, 1, 0, 0, 0, '', '', 'Q2', 0);
INSERT INTO RtSurveyDefinition VALUES (1, 3, 'Shelf cleanliness', 1, 0, 0, 0, 0, 0, 3, 1, 0, 0, 0, '', '', 'Q3', 0);
INSERT INTO RtSurveyDefinition VALUES (1, 4, 'Shelf photo', 7, 0, 0, 0, 0, 0, 4, 1, 0, 0, 0, '', '', 'Q4', 0);
INSERT INTO RtSurveyDefinition VALUES (2, 1, 'Cooler temperature', 2, 0, 0, 10, 5, 1, 1, 1, 0, 0, 0, '', '', 'A1', 0);
CREATE TABLE IF NOT EXISTS RtSurveyAnswerDetail (SurveyID INTEGER, QuestionID INTEGER, AnswerID INTEGER, AnswerTitle TEXT, AnswerType INTEGER DEFAULT 0, AnswerSequence INTEGER, AnswerScore REAL DEFAULT 0, AnswerWeightage INTEGER DEFAULT 0);
INSERT INTO RtSurveyAnswerDetail VALUES (1, 2, 1, 'Cola', 1, 1, 1, 0);
INSERT INTO RtSurveyAnswerDetail VALUES (1, 2, 2, 'Juice', 1, 2, 1, 0);
INSERT INTO RtSurveyAnswerDetail VALUES (1, 2, 3, 'Water', 1, 3, 1, 0);
INSERT INTO RtSurveyAnswerDetail VALUES (1, 3, 4, 'Good', 0, 1, 2, 0);
INSERT INTO RtSurveyAnswerDetail VALUES (1, 3, 5, 'Poor', 0, 2, 0, 0);
CREATE TABLE IF NOT EXISTS RtSurveyResponse (RouteKey INTEGER, VisitKey INTEGER, SurveyID TEXT, QuestionID TEXT, AnswerID INTEGER, SurveyResponse TEXT, SurveyDateTime TEXT, CustomerID INTEGER, ProspectCode TEXT, AnswerScore REAL, ParentQuestionID INTEGER, Remarks TEXT);
-- Tasks: RtTask (core.sql) gains the columns the task screens read; details saved per visit.
ALTER TABLE RtTask ADD COLUMN Description TEXT;
ALTER TABLE RtTask ADD COLUMN DescriptionA TEXT;
ALTER TABLE RtTask ADD COLUMN Important INTEGER DEFAULT 0;
ALTER TABLE RtTask ADD COLUMN Instructions TEXT;
ALTER TABLE RtTask ADD COLUMN ImageURL TEXT;
UPDATE RtTask SET Description = TaskTitle, DescriptionA = '', Important = 1, Instructions = 'Clean the shelf' || char(10) || 'Face the products', ImageURL = '{{SERVER}}/files/task1.jpg' WHERE TaskID = 1;
-- The task image: a media row (FileName 'Task') that the media download after the start of day fetches (stubs/backend/db/files).
CREATE TABLE IF NOT EXISTS RtMediaDownload (FileName TEXT, DownloadPath TEXT);
INSERT INTO RtMediaDownload VALUES ('Task', '{{SERVER}}/files/task1.jpg');
CREATE TABLE IF NOT EXISTS RtTaskSubDefinition (TaskID INTEGER, SubTaskID INTEGER, Description TEXT, Sequence INTEGER);
INSERT INTO RtTaskSubDefinition VALUES (1, 1, 'Shelf cleaned', 1);
INSERT INTO RtTaskSubDefinition VALUES (1, 2, 'Price tags in place', 2);
CREATE TABLE IF NOT EXISTS RtTaskDetails (RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, TaskID INTEGER, Remarks TEXT, TaskURL TEXT, Status INTEGER DEFAULT 0, ModifiedDate TEXT);
CREATE TABLE IF NOT EXISTS RtTaskSubDetails (RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, TaskID INTEGER, SubTaskID INTEGER, Remarks TEXT, Completed INTEGER DEFAULT 0);
-- Field reminders (type 1) and check list entries (type 2).
CREATE TABLE IF NOT EXISTS RtFieldReminder (ReminderID INTEGER PRIMARY KEY AUTOINCREMENT, RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, ReminderType INTEGER, Description TEXT, Reason TEXT, Remarks TEXT, ResponseDate TEXT);
INSERT INTO RtFieldReminder (RouteKey, VisitKey, CustomerID, ReminderType, Description, Reason, Remarks, ResponseDate) VALUES (1, 1, 1001, 1, 'Collect the cooler contract', 'Contract renewal', '', '2026-12-01');
INSERT INTO RtFieldReminder (RouteKey, VisitKey, CustomerID, ReminderType, Description, Reason, Remarks, ResponseDate) VALUES (1, 1, 1001, 2, 'Check expiry dates', 'Monthly check', '', '2026-12-01');
CREATE TABLE IF NOT EXISTS RtFeedback (FeedBackID INTEGER PRIMARY KEY AUTOINCREMENT, RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, FeedBackTypeID INTEGER, FeedBackTitle TEXT, Remarks TEXT, FeedBackImage BLOB, FeedBackDate TEXT);
-- Named queries.
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsMerchandizeSurvey_GetSurveyDetails', 'SELECT A.SurveyID, A.SurveyTitle, A.SurveyType, A.StartDate, A.EndDate, A.Noofpages, A.Mandatory FROM RtSurveyControl AS A INNER JOIN RtSurveyPlan AS B ON A.SurveyID = B.SurveyID WHERE A.SurveyType = ?SurveyType AND B.SurveyKey = ?SurveyKey');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsMerchandizeSurvey_GetSurveyStatus', 'SELECT COUNT(*) FROM RtSurveyResponse WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND SurveyID = ?SurveyID');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsAssetFault_GetFaultsByAssetID', 'SELECT FaultID, Description, Status, CASE Status WHEN 1 THEN ''Repaired'' ELSE ''Open'' END AS StatusText FROM RtAssetFault WHERE AssetID = ?AssetID ORDER BY FaultID');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsAssetFault_UpdateFaultStatus', 'UPDATE RtAssetFault SET Status = ?Status, RouteNumber = ''?RouteNumber'', StatusDate = DATETIME(''now'') WHERE FaultID = ?FaultID');
INSERT OR IGNORE INTO RtCoreSql VALUES ('clsCategoryQueries_GetListValues', 'SELECT ListIDCode, Description, DescriptionA FROM RtListSelection WHERE ListTypeCode = ?ListId ORDER BY ListIDCode');
