-- The pre-sales route with the cache lock on (CacheLockEnabled): each sync holds it while it runs. Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CacheLockEnabled', '1');
