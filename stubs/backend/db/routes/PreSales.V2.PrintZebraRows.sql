-- The pre-sales route of the second order screens (PreSales.V2) printing a document's rows on a Zebra Bluetooth printer (INTERFACE_ZEBRA_BLUETOOTH).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_ZEBRA_BLUETOOTH');
