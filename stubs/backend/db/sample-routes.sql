-- sample routes: the common values of the settings that the two sample routes (routes/PreSales.sql,
-- routes/VanSales.sql) set differently, so that each download brings every one of them. Group 'AppConfig': the
-- values that AppConfig.loadConfig reads (named by its preference keys) when the preferences hold none.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MENUFLAGS', '00000000');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'CONFIGFLAGS', '00000000');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MENUVARIANT', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'ASSETMODE', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MIDDAYENABLED', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'GPSTRACKINGENABLED', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'CAPTUREMODE', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'REASONMODE', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'INLOADMODE', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'SETTLEMENTMODE', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'OVERPAYPROMPTMODE', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'OVERPAYMENTPROMPT', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'NOTIFICATIONSENABLED', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'PROSPECTENABLED', '0');
-- The route's stage (DataSync.getRouteStage): 0 round not started.
UPDATE RtSessionControl SET RouteStage = 0;
-- The codes of this device's user, device and terminal (the GPS upload's fields).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'UserCode', 'S001');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'DeviceCode', 'DEVICE01');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'TerminalId', 'T01');
-- The customers' sales mode: 1 reads the customer's credit setup (CustomerProfile -> CreditControl).
ALTER TABLE RtCustomer ADD COLUMN SalesMode INTEGER DEFAULT 1;
UPDATE RtCustomer SET SalesMode = 1;
-- The load sheet's items of a route week and day (RouteStockRepository; the stand-in's PrepareLoadSheet sends them).
CREATE TABLE IF NOT EXISTS RtLoadItems (ItemNumber INTEGER, ItemCode TEXT, LoadRouteWeek INTEGER, LoadRouteDay INTEGER, LoadQuantity FLOAT);
