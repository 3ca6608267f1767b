-- The pre-sales route on the second side of the order and stock take switches: the visit's Order opens
-- OrderTakingV2 and OrderSummaryV2 (with its must-stock filter), its Stock Take StockTakeV2. Loaded after
-- routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'OrderVersion', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'summaryMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'StockTakeVersion', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'MustStockFlag', '1');
-- Its customers' credit check mode 0: over the credit limit an order goes on, flagged (OrderSummaryV2).
UPDATE RtCustomer SET CreditCheckMode = 0;
