-- reports-charts: the day's documents the report tabs list (summary, daily sales lines, returns).
-- GetDailySalesReport fills the columns that DailySalesReportBuilder prints under its headings: the customer
-- (ItemCode) under "Customer Name", the item (CustomerName) under "Item Description", the discount
-- (NetAmount) under "Disc", the net amount (Amount) under "Net" and the item's base unit, the unit of the line's
-- quantity, under "UOM"; a line's type is its own (a van invoice's sale lines
-- are sales). GetSummaryReport counts a header with sale lines (a van invoice is type 2) as a sale and one with only
-- returned lines (a pre-sales return is type 1) as a return, cash when it has no payment type.
ALTER TABLE RtCstTrnHeader ADD COLUMN TransactionDateTime TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN BalanceDueAmount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PaymentType INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN VoidIndicator INTEGER DEFAULT 0;
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 901, 9001, 1, 'RPT', 3001, 1001, '2026-12-01 10:15:00', 150.5, 0, 0);
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 901, 9002, 2, 'RPT', 3002, 1001, '2026-12-01 10:20:00', -24, 1, 0);
INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)
  VALUES (1, 901, 9001, 1, 1, 10, 15.05);
INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)
  VALUES (1, 901, 9002, 2, 2, 2, 12);
-- The lines of devices-documents.sql's sales, at the route's prices (RtPricingDetail): INV1501 20 x ITM002 at 12.00 =
-- 240.00, INV1503 15 x ITM002 at 12.00 = 180.00; the return RET-1502's line at its own price, 1 x ITM001 at 30.00.
INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)
  VALUES (1, 1, 9501, 1, 2, 20, 12.00);
INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)
  VALUES (1, 2, 9503, 1, 2, 15, 12.00);
INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)
  VALUES (1, 1, 9502, 2, 1, 1, 30.00);
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetSummaryReport', 'SELECT H.DocumentPrefix, H.DocumentNumber, H.TransactionDateTime, C.CustomerCode, C.CustomerName, H.BalanceDueAmount, CASE WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey AND D.TransactionType = 1) THEN 1 WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey) THEN 2 ELSE H.TransactionType END AS TransactionType, COALESCE(H.PaymentType, 0) AS PaymentType FROM RtCstTrnHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID WHERE H.RouteKey = ?RouteKey AND H.TransactionType <> 3 AND COALESCE(H.VoidIndicator, 0) = 0 AND H.BalanceDueAmount IS NOT NULL ORDER BY H.DocumentNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetDailySalesReport', 'SELECT D.ItemQuantity * (D.ItemPrice - COALESCE(D.ItemTotalPromotion, 0)) AS Amount, P.ItemDescription AS CustomerName, P.ItemDescription AS Detail, H.DocumentNumber, H.DocumentPrefix, C.CustomerName AS ItemCode, D.ItemQuantity * COALESCE(D.ItemTotalPromotion, 0) AS NetAmount, '''' AS Note, D.TransactionType AS OrderType, CAST(D.ItemQuantity AS INTEGER) AS Quantity, D.ItemPrice AS Rate, '''' AS Remark, 0 AS Status, (SELECT B.UnitsOfMeasure FROM RtProduct AS B WHERE B.ItemCode = P.ItemCode AND COALESCE(B.Numerator, 1) = COALESCE(NULLIF(B.Denominator, 0), 1) LIMIT 1) AS Uom FROM RtCstTrnHeader AS H INNER JOIN RtCstTrnDetail AS D ON D.TransactionKey = H.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID INNER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber WHERE H.RouteKey = ?RouteKey AND COALESCE(H.VoidIndicator, 0) = 0 ORDER BY H.DocumentNumber');
-- The returns tab: the day's returns (type 2 or with lines, without sale lines; a van invoice is type 2 with them).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsReturnReportFragment_GetReturns', 'SELECT H.DocumentPrefix || ''-'' || H.DocumentNumber AS DocumentNo, C.CustomerName, H.BalanceDueAmount AS Amount FROM RtCstTrnHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID WHERE H.RouteKey = ?RouteKey AND (H.TransactionType = 2 OR EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey)) AND NOT EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey AND D.TransactionType = 1) AND COALESCE(H.VoidIndicator, 0) = 0 ORDER BY H.DocumentNumber');
-- The orders tab: the day's orders (type 1) with sale lines or none; a pre-sales return (type 1, returned lines only) is no order.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetCustomerOrders', 'SELECT H.TransactionKey, H.CustomerID, C.CustomerName, C.CustomerNameA, (SELECT COUNT(*) FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey) AS TLSD, (SELECT COALESCE(CAST(SUM(D.ItemQuantity) AS INTEGER), 0) FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey) AS TotalQty, H.BalanceDueAmount AS Amount, COALESCE(H.NetOffAmount, 0) AS NetOffAmount FROM RtCstTrnHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID WHERE H.RouteKey = ?RouteKey AND H.TransactionType = 1 AND (EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey AND D.TransactionType = 1) OR NOT EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey)) AND COALESCE(H.VoidIndicator, 0) = 0 ORDER BY H.DocumentNumber');
-- The invoices tab: the day's invoices (van invoices, type 2, and presold invoices, type 10) that hold sale lines;
-- a return (type 2 without sale lines) is not an invoice.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) SELECT 'clsCollectionDao_GetOrderSummary', REPLACE(QuerySql, 'H.TransactionType = 1 AND', 'H.TransactionType IN (2, 10) AND EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey AND D.TransactionType = 1) AND') FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetCustomerOrders';
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetOrderItems', 'SELECT P.ItemCode, P.ItemDescription, P.ItemDescriptionA, P.ShortDescription, P.ItemTypeCode, CAST(D.ItemQuantity AS INTEGER) AS Qty, D.ItemQuantity * D.ItemPrice AS TotalValue, COALESCE(D.ItemTotalPromotion, 0) * D.ItemQuantity AS Discount, COALESCE(D.IsFreeGood, 0) AS IsFreeGood, D.TransactionType FROM RtCstTrnDetail AS D INNER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber WHERE D.TransactionKey = ?TransactionKey ORDER BY P.ItemCode');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) SELECT 'clsCollectionDao_GetOrderLines', QuerySql FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetOrderItems';
-- Tax head of a transaction's lines (tax mode 1): the tax code (RtProduct.TaxID, an RtTaxRate TaxCode) of its first line.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetHeadId', 'SELECT P.TaxID FROM RtCstTrnDetail AS D INNER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber WHERE D.TransactionKey = ?TransactionKey ORDER BY P.ItemCode LIMIT 1');
