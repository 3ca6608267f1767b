-- The van route with the sync screen's stock update (STOCKSYNCENABLED). Loaded after routes/VanSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'STOCKSYNCENABLED', '1');
-- The warehouse stock that the back-end changes after the route's download (ChangeTime in the device's form, after the
-- download time that the app keeps as the last stock version): GetStockVersion answers the last ChangeTime,
-- GetStockUpdates the rows changed after the version that the app sends (the app reads this table nowhere).
CREATE TABLE IF NOT EXISTS RtStockChange (ItemNumber INTEGER, Quantity FLOAT, ExpiringQty FLOAT, ChangeTime TEXT);
INSERT INTO RtStockChange VALUES (2, 280, 0, datetime('now', 'localtime', '+30 minutes'));
INSERT INTO RtStockChange VALUES (3, 175, 6, datetime('now', 'localtime', '+45 minutes'));
