-- The pre-sales route with layout version 1: the customer selection opens CustomerProfileV1 (the other
-- side of the profile switch). Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'LayoutVersion', '1');
