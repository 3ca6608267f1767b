-- The pre-sales route whose asset tracking asks a reason for each asset that is not verified (ReasonCodeMode 1).
-- Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'ReasonCodeMode', '1');
