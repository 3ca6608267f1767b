-- The pre-sales route printing in the printer-invoice format (REGION_PRINTER_INVOICE, 80 columns, VAT per
-- line), with the invoice preview on (PreviewMode 1: the print screen's preview shows the invoice on screen).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_PRINTER_INVOICE');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PreviewMode', '1');
-- The document of a preview is also exported as the POD CSV.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ExportMode', 'CSV_EXPORT_MODE');
-- A client of the group (CLIENT_GROUP_PREFIX) with its transactions and review settings on: the print screen offers
-- the preview and the reprint.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ClientCode', 'CLIENT_GROUP_PREFIX');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'MyTransactionsSetting', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ReviewSetting', '1');
