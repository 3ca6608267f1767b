-- The pre-sales route printing invoices in the DITRA region format (company's and customer's VAT registration numbers; line totals with VAT).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'DITRA');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'VatInclusiveFlag', '1');
