-- start-sync: beats (BeatSelection), route and beat targets and the sales quota (DashBoard/DashBoardV2 through
-- the clsQuotaQuery_* templates, BeatTargetDao), the call summary (EndDayMenu), cap quotas (CapQuotaInfo),
-- the B2B order date (RouteB2BDashboard). Sample route key 1, customers 1001/1002 as in core.sql.
CREATE TABLE IF NOT EXISTS RtBeat (BeatID INTEGER PRIMARY KEY, BeatCode TEXT, BeatName TEXT, WeekNumber INTEGER, DayNumber INTEGER);
INSERT OR REPLACE INTO RtBeat VALUES (1, 'B01', 'Downtown Monday', 1, 2);
INSERT OR REPLACE INTO RtBeat VALUES (2, 'B02', 'Industrial Tuesday', 1, 3);
-- Targets: TargetValue of the month, TargetAchieved so far, DailyAchievement of today, Threshold1 in percent.
CREATE TABLE IF NOT EXISTS RtRouteTarget (RouteKey INTEGER, TargetName TEXT, TargetNameA TEXT, TargetGroup TEXT, TargetValue FLOAT,
  TargetAchieved FLOAT DEFAULT 0, DailyAchievement FLOAT DEFAULT 0, Threshold1 FLOAT DEFAULT 80, Threshold2 FLOAT DEFAULT 100,
  DisplayIndicator INTEGER DEFAULT 1, SequenceNumber INTEGER);
INSERT INTO RtRouteTarget VALUES (1, 'Value', 'Value', 'Value', 10000, 6200, 300, 80, 100, 1, 1);
INSERT INTO RtRouteTarget VALUES (1, 'TLSD', 'TLSD', 'TLSD', 400, 310, 12, 80, 100, 2, 2);
INSERT INTO RtRouteTarget VALUES (1, 'ECO', 'ECO', 'ECO', 120, 70, 4, 80, 100, 2, 3);
CREATE TABLE IF NOT EXISTS RtBeatTarget (BeatID INTEGER, WeekNumber INTEGER, DayNumber INTEGER, TargetName TEXT, TargetNameA TEXT,
  TargetGroup TEXT, TargetValue FLOAT, TargetAchieved FLOAT DEFAULT 0, DailyAchievement FLOAT DEFAULT 0, Threshold1 FLOAT DEFAULT 80,
  Threshold2 FLOAT DEFAULT 100, DisplayIndicator INTEGER DEFAULT 1, SequenceNumber INTEGER);
INSERT INTO RtBeatTarget VALUES (1, 1, 2, 'Sales', 'Sales', 'Sales', 2500, 1500, 200, 80, 100, 1, 1);
INSERT INTO RtBeatTarget VALUES (1, 1, 2, 'ECO', 'ECO', 'ECO', 30, 18, 2, 80, 100, 2, 2);
CREATE TABLE IF NOT EXISTS RtSalesQuota (RouteKey INTEGER, SalesQuotaLimit FLOAT, SalesQuotaUsed FLOAT);
INSERT INTO RtSalesQuota VALUES (1, 50000, 12500);
CREATE TABLE IF NOT EXISTS Call_Summary (RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, CallStatus INTEGER);
INSERT INTO Call_Summary VALUES (1, 1, 1001, 1);
CREATE TABLE IF NOT EXISTS RtRouteProductCapQuota (RouteProductCapQuotaID TEXT, Description TEXT, QuotaValue FLOAT, QuotaUsed FLOAT);
INSERT INTO RtRouteProductCapQuota VALUES ('CQ1', 'Soft drinks cap', 100, 35);
ALTER TABLE RtCstOrderHeader ADD COLUMN OrderDate TEXT;
ALTER TABLE RtCstOrderHeader ADD COLUMN TotalAmount FLOAT;
-- The dashboards count the sales as achieved (DashBoard's AchievedMode, DashBoardV2's AchievedCalculationType: 1 sales).
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AchievedMode', '1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AchievedCalculationType', '1');
-- Dashboard templates (QuotaQuery): ?RouteKey of the session; ?Returns / ?Achieved are 'true' or 'false'.
-- GetTargetCursor: ThresholdMonthTarget is the month target over the share of the month elapsed at the journey date
-- (its day of the month's days), so that DashBoard's time use, MonthTarget / ThresholdMonthTarget, is that share.
-- GetQuotaCursor: the cap quota the dashboards read and the monthly goal the end-of-day reports read (RtRouteQuota,
-- devices-documents.sql), in one row.
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetQuotaCursor', 'SELECT Q.SalesQuotaLimit, Q.SalesQuotaUsed, R.QuotaGoalMonthly, R.QuotaAchievedMonthly FROM RtRouteQuota AS R LEFT JOIN RtSalesQuota AS Q ON Q.RouteKey = R.RouteKey WHERE R.RouteKey = ?RouteKey');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetTargetCursor', 'SELECT TargetName, TargetNameA, TargetGroup, TargetValue AS MonthTarget, TargetValue AS Target, TargetValue AS TillDateTarget, TargetValue * (SELECT CAST(strftime(''%d'', SettingValue, ''start of month'', ''+1 month'', ''-1 day'') AS FLOAT) / CAST(strftime(''%d'', SettingValue) AS FLOAT) FROM RtAppSettings WHERE SettingGroup = ''RouteSession'' AND SettingName = ''JourneyDate'' ORDER BY RouteId = -1 LIMIT 1) AS ThresholdMonthTarget, (TargetAchieved + DailyAchievement) AS TargetAchieved, ((TargetAchieved + DailyAchievement) / TargetValue) * 100 AS PercentageAchievedMonth, ((TargetAchieved + DailyAchievement) / TargetValue) * 100 AS PercentageAchieved, CASE WHEN (TargetAchieved + DailyAchievement) > TargetValue THEN 0 ELSE TargetValue - (TargetAchieved + DailyAchievement) END AS Balance, CASE WHEN (TargetAchieved + DailyAchievement) > (TargetValue * (Threshold1 / 100)) THEN 0 ELSE (TargetValue * (Threshold1 / 100)) - (TargetAchieved + DailyAchievement) END AS ThresholdBalance, Threshold1, Threshold2, DisplayIndicator FROM RtRouteTarget WHERE RouteKey = ?RouteKey ORDER BY SequenceNumber');
-- The day's TLS lines: sales lines of the device's unvoided sales (added to the TLSD row's achieved by the dashboards;
-- DailyAchievement is already in the target cursor's TargetAchieved).
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetTlsCount', 'SELECT COUNT(*) FROM RtCstTrnDetail AS D INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = D.RouteKey AND H.VisitKey = D.VisitKey AND H.TransactionKey = D.TransactionKey WHERE H.RouteKey = ?RouteKey AND H.TransactionType = 1 AND D.TransactionType = 1 AND COALESCE(H.VoidIndicator, 0) = 0');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetTotalTls', 'SELECT COUNT(*) FROM RtCstTrnDetail AS D INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = D.RouteKey AND H.VisitKey = D.VisitKey AND H.TransactionKey = D.TransactionKey WHERE H.RouteKey = ?RouteKey AND H.TransactionType = 1 AND D.TransactionType = 1 AND COALESCE(H.VoidIndicator, 0) = 0');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_SumAmount', 'SELECT COALESCE(SUM(DailyAchievement), 0) FROM RtRouteTarget WHERE RouteKey = ?RouteKey AND TargetName = ''Value'' AND NOT ?Returns');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetTransactionValue', 'SELECT COALESCE(SUM(DailyAchievement), 0) FROM RtRouteTarget WHERE RouteKey = ?RouteKey AND TargetName = ''Value'' AND NOT ?Returns');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetQuotaValue', 'SELECT COALESCE(SUM(SalesQuotaLimit - SalesQuotaUsed), 0) FROM RtSalesQuota WHERE RouteKey = ?RouteKey');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetPjpCount', 'SELECT COUNT(*) FROM RtRouteCustomer WHERE RouteKey = ?RouteKey');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetTotalPjp', 'SELECT COUNT(*) FROM RtRouteCustomer WHERE RouteKey = ?RouteKey');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetDaysRemaining', 'SELECT CAST(strftime(''%d'', date(''now'', ''start of month'', ''+1 month'', ''-1 day'')) AS INTEGER) - CAST(strftime(''%d'', ''now'') AS INTEGER)');
-- Assortment (the dashboards' strip): the route customers' targets (RtCustomerTarget) of the KPIs that the route's
-- calculation logic includes in the assortment; a target's OutletAchieved is 1 once the customer reached it.
-- GetAssortmentCount: the lines targeted (Target) or achieved (TargetAchieved, up to the target); GetAssortmentOutletCount:
-- the customers with an assortment target, or those that reached all of theirs.
ALTER TABLE RtKPICalculationLogic ADD COLUMN KPIIndicator TEXT;
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_HasAssortment', 'SELECT COUNT(*) FROM RtCustomerTarget AS CT INNER JOIN RtKPICalculationLogic AS KL ON KL.KPIIndicator = CT.KPIIndicator WHERE KL.IncludeInAssortment = 1 AND CT.CustomerID IN (SELECT CustomerID FROM RtRouteCustomer WHERE RouteKey = ?RouteKey)');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_HasAssortmentTargets', 'SELECT COUNT(*) FROM RtCustomerTarget AS CT INNER JOIN RtKPICalculationLogic AS KL ON KL.KPIIndicator = CT.KPIIndicator WHERE KL.IncludeInAssortment = 1 AND CT.CustomerID IN (SELECT CustomerID FROM RtRouteCustomer WHERE RouteKey = ?RouteKey)');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetAssortmentCount', 'SELECT COALESCE(SUM(CASE WHEN ?Achieved THEN MIN(CT.TargetAchieved, CT.Target) ELSE CT.Target END), 0) FROM RtCustomerTarget AS CT INNER JOIN RtKPICalculationLogic AS KL ON KL.KPIIndicator = CT.KPIIndicator WHERE KL.IncludeInAssortment = 1 AND CT.CustomerID IN (SELECT CustomerID FROM RtRouteCustomer WHERE RouteKey = ?RouteKey)');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsQuotaQuery_GetAssortmentOutletCount', 'SELECT COUNT(*) FROM (SELECT CT.CustomerID FROM RtCustomerTarget AS CT INNER JOIN RtKPICalculationLogic AS KL ON KL.KPIIndicator = CT.KPIIndicator WHERE KL.IncludeInAssortment = 1 AND CT.CustomerID IN (SELECT CustomerID FROM RtRouteCustomer WHERE RouteKey = ?RouteKey) GROUP BY CT.CustomerID HAVING NOT ?Achieved OR MIN(CT.OutletAchieved) = 1)');
-- Media to download at the sync (XnappSync's media sync): FileName is the local name (the extension comes from
-- DownloadPath; FileName 'Task' keeps the URL's name). The sample has none; the sync fills it.
CREATE TABLE IF NOT EXISTS RtMediaDownload (FileName TEXT, DownloadPath TEXT);
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetMediaCursor', 'SELECT FileName, DownloadPath FROM RtMediaDownload');
-- The units of measure ConfigV1 offers as the default UOM (both languages' names).
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsCategoryQueries_GetUomCursor', 'SELECT DISTINCT UnitsOfMeasure, UnitsOfMeasure AS UnitsOfMeasureA FROM RtProduct WHERE COALESCE(UnitsOfMeasure, '''') <> '''' ORDER BY UnitsOfMeasure');
