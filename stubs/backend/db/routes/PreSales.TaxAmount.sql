-- The pre-sales route printing in the tax-amount format (46 columns, the balance due in words).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_TAX_AMOUNT');
