-- The pre-sales route whose journey and delivery dates the settings (ConfigV1) may change. Loaded after
-- routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'JourneyDateEditable', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'DeliveryDateEditable', '1');
