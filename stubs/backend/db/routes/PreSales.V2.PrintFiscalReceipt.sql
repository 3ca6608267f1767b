-- The pre-sales route of the second order screens (PreSales.V2) printing fiscal receipts (INTERFACE_FISCAL).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_FISCAL');
