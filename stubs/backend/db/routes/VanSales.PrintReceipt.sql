-- The van-sales route printing on a Zebra receipt printer (INTERFACE_RECEIPT, model 11).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_RECEIPT');
