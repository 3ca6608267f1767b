-- The pre-sales route whose customer profile stays open until Next (configFlags position 4 '1'), with the
-- customer dashboard before an offline visit (position 6 '1'), and prospects in the customer selection's add menu.
-- Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'CONFIGFLAGS', '00001010');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'PROSPECTENABLED', '1');
-- The profile's menu offers Geocode (geocode mode 1: on request).
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'GeoCodeMode', '1');
