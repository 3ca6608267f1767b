-- The pre-sales route of the second order screens (PreSales.V2) printing in the printer-invoice format (REGION_PRINTER_INVOICE).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_PRINTER_INVOICE');
