-- PreSales.Previous whose earlier orders may be voided (InvoiceGenerationMode 1), with the location quota reloaded
-- on a void (LocationQuotaMode 1) and a signature asked for after an order (SIGNATUREMODE 1).
-- Loaded after routes/PreSales.Previous.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'InvoiceGenerationMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'LocationQuotaMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'SIGNATUREMODE', '1');
