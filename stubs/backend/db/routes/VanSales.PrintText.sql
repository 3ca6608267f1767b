-- The van-sales route of client ABBAR: its documents go as text to the Bluetooth printer (print interface ABBAR).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'ABBAR');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ClientCode', 'ABBAR');
