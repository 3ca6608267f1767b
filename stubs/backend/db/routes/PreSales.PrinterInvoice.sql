-- The pre-sales route printing in the printer-invoice format (REGION_PRINTER_INVOICE, 80 columns, VAT per
-- line), with the invoice preview on (PreviewMode 1: the print screen's preview shows the invoice on screen).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_PRINTER_INVOICE');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PreviewMode', '1');
-- The document of a preview is also exported as the POD CSV.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ExportMode', 'CSV_EXPORT_MODE');
