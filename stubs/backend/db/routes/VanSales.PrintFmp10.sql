-- The van-sales route printing delivery receipts on the FMP10 fiscal printer (INTERFACE_BLUETOOTH_PRINTER).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_BLUETOOTH_PRINTER');
