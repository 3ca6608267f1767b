-- The van route whose visit takes its GPS fix in the background (GPSMODE 1) and keeps, of the visit's start fixes, the
-- one nearest the customer's stored location (TRACKINGMODE 1; the main menu measures each fix). Loaded after
-- routes/VanSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'GPSMODE', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'TRACKINGMODE', '1');
