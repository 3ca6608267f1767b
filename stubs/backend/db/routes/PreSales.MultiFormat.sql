-- The pre-sales route printing in the multi-format region's 80-column layout (route language 11).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_MULTI_FORMAT');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'Language', '11');
