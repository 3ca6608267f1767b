-- The van route with batch-managed stock (batch count 1): the inventory menu's van stock lists each
-- item's batches (VanStockBatch_MainV1). Loaded after routes/VanSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'BatchCount', '1');
