-- The same, with the customer labels of the order formats' header on (2nd print flag). Loaded after routes/VanSales.Grn.Header.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintFlags', '1100011');
