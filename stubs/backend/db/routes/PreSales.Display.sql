-- The pre-sales route printing orders in the display region's format (balance in words).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_DISPLAY');
