-- The van-sales route on the first side of the invoice and stock take switches: the visit's Invoice opens
-- InvoiceSales and InvoiceSummary, its Stock Take StockTake. Loaded after routes/VanSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'InvoiceVersion', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'summaryMode', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'StockTakeVersion', '0');
