-- The same in print layout 23 (the label printer's format). Loaded after routes/VanSales.Grn.Header.CustomerFirst.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'PrintLayoutType', '23');
