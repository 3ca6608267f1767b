-- The van route whose confirmed invoice goes to its goods received note (invoice flow 2: GRNEntry)
-- instead of the payment. Loaded after routes/VanSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'InvoiceFlow', '2');
