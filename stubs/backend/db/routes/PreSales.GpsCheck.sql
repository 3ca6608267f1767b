-- The pre-sales route whose profile takes a GPS fix before the visit (GpsCaptureMode 1) and refuses one farther
-- than GpsMismatchMeters from the customer's stored location. Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'GpsCaptureMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'GpsMismatchMeters', '100');
