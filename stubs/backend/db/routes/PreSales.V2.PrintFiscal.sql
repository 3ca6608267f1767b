-- The pre-sales route of the second order screens (PreSales.V2) printing on the Datecs fiscal printer over Bluetooth (INTERFACE_BLUETOOTH).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_BLUETOOTH');
