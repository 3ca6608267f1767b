-- The van-sales route printing in the printer-invoice format (REGION_PRINTER_INVOICE, 80 columns, VAT per line).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_PRINTER_INVOICE');
