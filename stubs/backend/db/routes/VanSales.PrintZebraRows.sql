-- The van-sales route printing a document's rows on a Zebra Bluetooth printer (INTERFACE_ZEBRA_BLUETOOTH).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_ZEBRA_BLUETOOTH');
