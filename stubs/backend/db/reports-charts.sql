-- reports-charts: the day's documents the report tabs list (summary, daily sales lines, returns).
ALTER TABLE RtCstTrnHeader ADD COLUMN TransactionDateTime TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN BalanceDueAmount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PaymentType INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN VoidIndicator INTEGER DEFAULT 0;
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 901, 9001, 1, 'RPT', 3001, 1001, '2026-12-01 10:15:00', 150.5, 0, 0);
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 901, 9002, 2, 'RPT', 3002, 1001, '2026-12-01 10:20:00', 24, 1, 0);
INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)
  VALUES (1, 901, 9001, 1, 1, 10, 15.05);
INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)
  VALUES (1, 901, 9002, 2, 2, 2, 12);
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetSummaryReport', 'SELECT H.DocumentPrefix, H.DocumentNumber, H.TransactionDateTime, C.CustomerCode, C.CustomerName, H.BalanceDueAmount, H.TransactionType, H.PaymentType FROM RtCstTrnHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID WHERE H.RouteKey = ?RouteKey AND COALESCE(H.VoidIndicator, 0) = 0 AND H.BalanceDueAmount IS NOT NULL ORDER BY H.DocumentNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetDailySalesReport', 'SELECT D.ItemQuantity * D.ItemPrice AS Amount, C.CustomerName, P.ItemDescription AS Detail, H.DocumentNumber, H.DocumentPrefix, P.ItemCode, D.ItemQuantity * D.ItemPrice AS NetAmount, '''' AS Note, H.TransactionType AS OrderType, CAST(D.ItemQuantity AS INTEGER) AS Quantity, D.ItemPrice AS Rate, '''' AS Remark, 0 AS Status, P.UnitsOfMeasure AS Uom FROM RtCstTrnHeader AS H INNER JOIN RtCstTrnDetail AS D ON D.TransactionKey = H.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID INNER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber WHERE H.RouteKey = ?RouteKey AND COALESCE(H.VoidIndicator, 0) = 0 ORDER BY H.DocumentNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsReturnReportFragment_GetReturns', 'SELECT H.DocumentPrefix || ''-'' || H.DocumentNumber AS DocumentNo, C.CustomerName, H.BalanceDueAmount AS Amount FROM RtCstTrnHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID WHERE H.RouteKey = ?RouteKey AND H.TransactionType IN (2, 3) AND COALESCE(H.VoidIndicator, 0) = 0 ORDER BY H.DocumentNumber');
