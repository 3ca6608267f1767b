-- Collections part: open documents, payments, settled invoices, banks, and the templates of the
-- collection report. Loaded before customers/invoice-stock/orders/printing, so the tables shared with
-- them are created here with the very columns those files give them (their positional INSERTs rely on it).
-- Open documents of a customer (orders.sql inserts the 1001 rows). InvoiceNumber is "PREFIX-NUMBER";
-- the prefix tells the document type (PAY payment, SR sales return, DN debit note, CN credit note, else invoice).
CREATE TABLE IF NOT EXISTS RtPendingInvoice (CustomerID INTEGER, DivisionID INTEGER, InvoiceNumber NVARCHAR(24), InvoiceDate NVARCHAR(10), InvoiceAmount FLOAT, BalanceAmount FLOAT);
-- Payments of a collection (one row per cash / cheque / MMT entry).
CREATE TABLE IF NOT EXISTS RtCCD (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, CCDID INTEGER,
  TypeCode INTEGER, CheckNumber TEXT, CheckDate TEXT, BankDetails TEXT, BranchDetails TEXT, Amount FLOAT,
  PaymentIndicator TEXT, UpdateIndicator INTEGER, Comment TEXT);
-- Invoices settled by a collection.
CREATE TABLE IF NOT EXISTS RtARDetail (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  InvoicePrefix TEXT, InvoiceNumber INTEGER, InvoiceDate TEXT, TotalInvoiceAmount FLOAT, AlreadyPaid FLOAT,
  PaidAmount FLOAT, BalanceAmount FLOAT, SAPNo TEXT);
-- Open documents of customer 1002: three invoices of different ages, a credit note and an on-account payment
-- (dated back from the day of the download, so that they age as the back-end's would).
INSERT INTO RtPendingInvoice VALUES (1002, 1, 'INV-9101', date('now', '-7 days'), 400.00, 400.00);
INSERT INTO RtPendingInvoice VALUES (1002, 1, 'INV-9102', date('now', '-17 days'), 250.00, 150.00);
INSERT INTO RtPendingInvoice VALUES (1002, 1, 'INV-9103', date('now', '-46 days'), 600.00, 600.00);
INSERT INTO RtPendingInvoice VALUES (1002, 1, 'CN-9501', date('now', '-12 days'), -120.00, -120.00);
INSERT INTO RtPendingInvoice VALUES (1002, 1, 'PAY-9601', date('now', '-9 days'), -50.00, -50.00);
-- Banks (customer category level 28) and branches (level 29) of the cheque screen.
INSERT INTO RtCustomerCategory VALUES (28, 2801, 0, 'SB', 'Sample Bank');
INSERT INTO RtCustomerCategory VALUES (28, 2802, 0, 'CB', 'City Bank');
INSERT INTO RtCustomerCategory VALUES (29, 2901, 2801, 'MAIN', 'Main Branch');
INSERT INTO RtCustomerCategory VALUES (29, 2902, 2801, 'NORTH', 'North Branch');
-- Collection report (ReportsCollectionFragment): one row per payment of a collection header (TransactionType 3).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetCollections', 'SELECT C.CustomerName, C.CustomerName AS CustomerNameA, CASE P.TypeCode WHEN 1 THEN ''Cash'' WHEN 2 THEN ''Chq'' ELSE ''MMT'' END AS Mode, P.Amount, H.DocumentNumber, H.TransactionKey, COALESCE(H.DivisionID, 1) AS DivisionID, 0 AS LoyaltyPoints, H.CustomerID, COALESCE(H.TransmitIndicator, 0) AS TransmitIndicator FROM RtCCD AS P INNER JOIN RtCstTrnHeader AS H ON H.TransactionKey = P.TransactionKey AND H.TransactionType = 3 INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID ORDER BY H.TransactionKey, P.CCDID');
-- Printed collection report: one row per payment and invoice it settled (the payment alone when it settled none),
-- with the cheque details; a payment's amount is shared over its invoices as they were paid, so the totals stay.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDao_GetPrintCollections', 'SELECT C.CustomerName, C.CustomerName AS CustomerNameA, CASE P.TypeCode WHEN 1 THEN ''Cash'' WHEN 2 THEN ''Chq'' ELSE ''MMT'' END AS Mode, P.Amount, COALESCE(P.Amount * A.PaidAmount / NULLIF((SELECT SUM(T.PaidAmount) FROM RtARDetail AS T WHERE T.TransactionKey = H.TransactionKey), 0), P.Amount) AS AmountPaid, H.DocumentPrefix, H.DocumentNumber, H.TransactionKey, COALESCE(H.DivisionID, 1) AS DivisionID, 0 AS LoyaltyPoints, H.CustomerID, COALESCE(H.TransmitIndicator, 0) AS TransmitIndicator, COALESCE(A.InvoicePrefix, '''') AS InvoicePrefix, COALESCE(A.InvoiceNumber, '''') AS InvoiceNumber, P.BankDetails, P.CheckNumber, P.CheckDate, H.BalanceDueAmount FROM RtCCD AS P INNER JOIN RtCstTrnHeader AS H ON H.TransactionKey = P.TransactionKey AND H.TransactionType = 3 INNER JOIN RtCustomer AS C ON C.CustomerID = H.CustomerID LEFT OUTER JOIN RtARDetail AS A ON A.TransactionKey = H.TransactionKey ORDER BY H.TransactionKey, P.CCDID, A.InvoiceNumber');
-- A collection not yet sent may be deleted.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDbHelper_CanDelete', 'SELECT COUNT(*) FROM RtCstTrnHeader WHERE TransactionKey = ?TransactionKey AND CustomerID = ?CustomerID AND COALESCE(TransmitIndicator, 0) = 0');
-- Deleting a collection gives the settled invoices their amounts back, then removes its rows.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCollectionDbHelper_RemoveCollection', 'UPDATE RtPendingInvoice SET BalanceAmount = BalanceAmount + COALESCE((SELECT SUM(A.PaidAmount) FROM RtARDetail AS A WHERE A.TransactionKey = ?TransactionKey AND A.InvoicePrefix || ''-'' || A.InvoiceNumber = RtPendingInvoice.InvoiceNumber), 0) WHERE CustomerID = (SELECT CustomerID FROM RtCstTrnHeader WHERE TransactionKey = ?TransactionKey); DELETE FROM RtCCD WHERE TransactionKey = ?TransactionKey; DELETE FROM RtARDetail WHERE TransactionKey = ?TransactionKey; DELETE FROM RtCstTrnHeader WHERE TransactionKey = ?TransactionKey');
-- Customers may pay by cheque (CollectionsV2's cheque item).
ALTER TABLE RtCustomer ADD COLUMN ChequeAllowed INTEGER DEFAULT 1;
