-- The pre-sales route printing over the kept printer connection (INTERFACE_CONNECTION; printer model 11, not 15).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_CONNECTION');
