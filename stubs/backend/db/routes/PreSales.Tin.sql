-- The pre-sales route writing its invoices as voucher XML (REGION_TIN_INVOICE) instead of printing them.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_TIN_INVOICE');
-- Its invoices go to the voucher file only: the print interface that sends nothing to the printer.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintInterface', 'INTERFACE_SILENT');
