-- The van-sales route printing text directly (INTERFACE_LABEL_DIRECT, printer model 24).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_LABEL_DIRECT');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'PrinterModel', '24');
