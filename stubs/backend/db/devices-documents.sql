-- devices-documents: the sample day the end-of-day reports read (sales, returns, a void invoice, a credit
-- invoice, collections against invoices), the route's monthly quota, and the report templates.
-- Columns the reports read on a table core.sql creates.
ALTER TABLE RtCstTrnHeader ADD COLUMN TransactionDateTime TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN BalanceDueAmount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PaymentType INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN VoidIndicator INTEGER DEFAULT 0;
-- Monthly quota of the route (QuotaQuery.getQuotaCursor / getBalanceDueCursor).
CREATE TABLE IF NOT EXISTS RtRouteQuota (RouteKey INTEGER, QuotaGoalMonthly FLOAT, QuotaAchievedMonthly FLOAT, BalanceDueAmount FLOAT);
INSERT INTO RtRouteQuota VALUES (1, 10000, 6000, 1500);
-- The day: TransactionType 1 sale, 2 return, 3 collection (4 is a no-sale); PaymentType 0 cash, 1 credit; a return's
-- amount negative, as the app saves it.
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 1, 9501, 1, 'INV', 1501, 1001, '2026-12-17 09:10:00', 240.00, 0, 0);
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 1, 9502, 2, 'RET', 1502, 1001, '2026-12-17 09:20:00', -30.00, 0, 0);
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 2, 9503, 1, 'INV', 1503, 1002, '2026-12-17 11:05:00', 180.00, 1, 0);
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 2, 9504, 1, 'INV', 1504, 1002, '2026-12-17 11:15:00', 55.00, 0, 1);
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator)
  VALUES (1, 1, 9505, 3, 'COL', 1505, 1001, '2026-12-17 09:30:00', 500.00, 0, 0);
-- Collection 9505: 500.00 against two open invoices, 300.00 cash and 200.00 by cheque.
INSERT INTO RtARDetail VALUES (1, 1, 9505, 'INV', 9001, '2026-10-01', 3000.00, 200.00, 300.00, 2500.00, 'SAP9001');
INSERT INTO RtARDetail VALUES (1, 1, 9505, 'INV', 9002, '2026-12-12', 2000.00, 0, 200.00, 1800.00, 'SAP9002');
INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment)
  VALUES (1, 1, 9505, 1, 1, '', '', '', '', 300.00, 'C', 0, '');
INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment)
  VALUES (1, 1, 9505, 2, 2, '000777', '2026-12-17', 'Sample Bank', 'Main', 200.00, 'C', 0, '');
-- Report templates: end-of-day call counts (rows are counted for attended and productive calls).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsEndOfDayReport_TotalCalls', 'SELECT COUNT(*) FROM RtRouteCustomer');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsEndOfDayReport_AttendedCalls', 'SELECT DISTINCT CustomerID FROM RtCstTrnHeader WHERE VoidIndicator = 0');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsEndOfDayReport_ProductiveCalls', 'SELECT DISTINCT CustomerID FROM RtCstTrnHeader WHERE TransactionType = 1 AND VoidIndicator = 0');
-- Quota and balance of the route.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsQuotaQuery_GetMonthlyQuota', 'SELECT QuotaGoalMonthly, QuotaAchievedMonthly FROM RtRouteQuota WHERE RouteKey = ?RouteKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsQuotaQuery_GetBalanceDueCursor', 'SELECT BalanceDueAmount FROM RtRouteQuota WHERE RouteKey = ?RouteKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsQuotaQuery_GetBalanceDue', 'SELECT BalanceDueAmount FROM RtRouteQuota WHERE RouteKey = ?RouteKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsQuotaQuery_GetBalanceCursor', 'SELECT BalanceDueAmount FROM RtRouteQuota WHERE RouteKey = ?RouteKey');
-- Sales totals of one payment type (?Type 0 cash, 1 credit): returns as TOTALCREDITSALES, sales as TOTALDEBITSALES; a
-- document with lines is a sale when it sells (a van invoice, type 2), else a return (a pre-sales return, type 1).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetSalesTotals', 'SELECT COALESCE(-SUM(CASE WHEN (CASE WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey AND D.TransactionType = 1) THEN 1 WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey) THEN 2 ELSE TransactionType END) = 2 THEN BalanceDueAmount END), 0) AS TOTALCREDITSALES, COALESCE(SUM(CASE WHEN (CASE WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey AND D.TransactionType = 1) THEN 1 WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey) THEN 2 ELSE TransactionType END) = 1 THEN BalanceDueAmount END), 0) AS TOTALDEBITSALES FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND VoidIndicator = 0 AND PaymentType = ?Type');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetTotals', 'SELECT COALESCE(-SUM(CASE WHEN (CASE WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey AND D.TransactionType = 1) THEN 1 WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey) THEN 2 ELSE TransactionType END) = 2 THEN BalanceDueAmount END), 0) AS TOTALCREDITSALES, COALESCE(SUM(CASE WHEN (CASE WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey AND D.TransactionType = 1) THEN 1 WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = RtCstTrnHeader.TransactionKey) THEN 2 ELSE TransactionType END) = 1 THEN BalanceDueAmount END), 0) AS TOTALDEBITSALES FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND VoidIndicator = 0 AND PaymentType = ?Type');
-- The day's cash sales (cash returns negative) with the payments taken on them, and the day's collections, one row a
-- receipt (the end-of-day reports match payments to them by TransactionKey).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetArInvoices', 'SELECT TransactionKey AS TRANSACTIONKEY, DocumentNumber AS INVOICENUMBER, TransactionDateTime AS INVOICEDATE, DocumentPrefix AS INVOICEPREFIX, BalanceDueAmount AS AMOUNTPAID FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND TransactionType IN (1, 2) AND PaymentType = 0 AND COALESCE(VoidIndicator, 0) = 0 ORDER BY DocumentNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetUnpaidInvoices', 'SELECT TransactionKey AS TRANSACTIONKEY, InvoiceNumber AS INVOICENUMBER, InvoiceDate AS INVOICEDATE, InvoicePrefix AS INVOICEPREFIX, PaidAmount AS AMOUNTPAID FROM RtARDetail WHERE RouteKey = ?RouteKey AND BalanceAmount > 0');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetCollectionInvoices', 'SELECT H.TransactionKey, H.DocumentNumber, H.TransactionDateTime, H.DocumentPrefix AS InvoicePrefix, SUM(A.PaidAmount) AS AmountPaid, H.DocumentPrefix AS SAPNO FROM RtCstTrnHeader AS H INNER JOIN RtARDetail AS A ON A.TransactionKey = H.TransactionKey WHERE H.RouteKey = ?RouteKey AND H.TransactionType = 3 AND COALESCE(H.VoidIndicator, 0) = 0 GROUP BY H.TransactionKey, H.DocumentNumber, H.TransactionDateTime, H.DocumentPrefix ORDER BY H.DocumentNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetCardPayments', 'SELECT TransactionKey AS TRANSACTIONKEY, TypeCode AS TYPECODE, PaymentIndicator AS PAYMENTINDICATOR, Amount AS AMOUNT FROM RtCCD WHERE RouteKey = ?RouteKey');
-- Void documents of the day of a kind (?Type 2 invoices, sales and returns; 3 receipts, collections) and credit sales
-- invoices (a sale as in the totals above).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetVoidInvoices', 'SELECT DocumentPrefix || ''-'' || DocumentNumber AS INVOICENUMBER, TransactionDateTime, TransactionDateTime AS TRANSACTIONDATETIME, VoidIndicator, VoidIndicator AS VOIDINDICATOR FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND VoidIndicator = 1 AND (CASE TransactionType WHEN 3 THEN 3 ELSE 2 END) = ?Type');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetCreditInvoices', 'SELECT C.CustomerCode AS CUSTOMERCODE, C.CustomerName AS CUSTOMERNAME, H.BalanceDueAmount AS TOTALINVOICEAMOUNT, H.DocumentPrefix AS DOCPREFIX, H.DocumentNumber AS DOCNUM FROM RtCstTrnHeader AS H INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID WHERE H.RouteKey = ?RouteKey AND (CASE WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey AND D.TransactionType = 1) THEN 1 WHEN EXISTS (SELECT 1 FROM RtCstTrnDetail AS D WHERE D.TransactionKey = H.TransactionKey) THEN 2 ELSE H.TransactionType END) = 1 AND H.PaymentType = 1 AND H.VoidIndicator = 0');
-- Brandwise sales of the day (third format): the sold lines by brand, an item's first category (CategoryCode1), net of
-- their promotion as in the daily sales report.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetBrandSales', 'SELECT COALESCE((SELECT MIN(K.Description) FROM RtCustomerCategory AS K WHERE K.CategoryCode = P.CategoryCode1), P.CategoryCode1) AS CategoryDescription, SUM(D.ItemQuantity) AS QTY, SUM(D.ItemQuantity * (D.ItemPrice - COALESCE(D.ItemTotalPromotion, 0))) AS VALUE FROM RtCstTrnHeader AS H INNER JOIN RtCstTrnDetail AS D ON D.TransactionKey = H.TransactionKey INNER JOIN RtProduct AS P ON P.ItemNumber = D.ItemNumber WHERE H.RouteKey = ?RouteKey AND D.TransactionType = 1 AND COALESCE(H.VoidIndicator, 0) = 0 GROUP BY P.CategoryCode1 ORDER BY 1');
-- The kind of document the order document writer makes.
INSERT INTO RtAppSettings (SettingGroup, RouteId, SettingName, SettingValue) VALUES ('AppSettings', -1, 'OrderDocumentMode', 'PRE_ORDER');
-- The same lists under the names the second and third end-of-day formats ask for.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) SELECT 'clsCollectionDao_GetArList', QuerySql FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetArInvoices';
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) SELECT 'clsCollectionDao_GetPaymentList', QuerySql FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetCardPayments';
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) SELECT 'clsCollectionDao_GetPaymentDetails', QuerySql FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetCardPayments';
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) SELECT 'clsCollectionDao_GetCashSalesList', QuerySql FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetCollectionInvoices';
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) SELECT 'clsCollectionDao_GetTodayInvoices', QuerySql FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetCollectionInvoices';
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) SELECT 'clsCollectionDao_GetCreditSalesList', QuerySql FROM RtCoreSql WHERE QueryName = 'clsCollectionDao_GetCreditInvoices';
-- The cash taken on the cash sales INV1501 and RPT3001 (reports-charts.sql).
INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment)
  VALUES (1, 1, 9501, 1, 1, '', '', '', '', 240.00, 'C', 0, '');
INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment)
  VALUES (1, 901, 9001, 1, 1, '', '', '', '', 150.50, 'C', 0, '');
-- The price list's CLS and CAT (PriceListPdfPrinter): the customer's class (CustomerClass, ?Code) in the list that the
-- route's ClassCode or CategoryCode setting names (?Type): classes, and the category of each class's customers.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetDescription', 'SELECT Description FROM RtListSelection WHERE ListTypeCode = ?Type AND ListIDCode = ''?Code''');
INSERT INTO RtListSelection VALUES (76, '1', 'Class A', 'Class A');
INSERT INTO RtListSelection VALUES (76, '2', 'Class B', 'Class B');
INSERT INTO RtListSelection VALUES (77, '1', 'Retail', 'Retail');
INSERT INTO RtListSelection VALUES (77, '2', 'Kiosk', 'Kiosk');
