-- The pre-sales route printing invoices in the GULF_INTERNATIONAL region format (tax invoice, amount in words).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'GULF_INTERNATIONAL');
