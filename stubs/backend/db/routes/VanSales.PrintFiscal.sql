-- The van-sales route printing on the Datecs fiscal printer over Bluetooth (INTERFACE_BLUETOOTH).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_BLUETOOTH');
