-- The van-sales route printing fiscal receipts (INTERFACE_FISCAL).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_FISCAL');
