-- printing: tables the printed documents read besides the saved transaction itself.
-- Transaction header rows link a document (prefix, number) to its transaction key.
CREATE TABLE IF NOT EXISTS RtCstTrnHeader (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  TransactionType INTEGER, DocumentPrefix TEXT, DocumentNumber INTEGER, CustomerID INTEGER);
-- Order comments: the customer's signature image printed under the invoice.
CREATE TABLE IF NOT EXISTS RtOrderComments (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  Comments TEXT, SignaturePath TEXT);
-- Promotion plans and the promotion lines of a document.
CREATE TABLE IF NOT EXISTS RtPromotionControl (PromotionPlanNumber INTEGER, PromotionDescription TEXT);
CREATE TABLE IF NOT EXISTS RtPromoDetail (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  PromotionPlanNumber INTEGER, PromotionTypeCode INTEGER, PromotionAmount FLOAT, PromotionQuantity FLOAT);
-- Collection payments (TypeCode 1 cash, 2 cheque) and the invoices they settle.
CREATE TABLE IF NOT EXISTS RtCCD (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, CCDID INTEGER,
  TypeCode INTEGER, CheckNumber TEXT, CheckDate TEXT, BankDetails TEXT, BranchDetails TEXT, Amount FLOAT,
  PaymentIndicator TEXT, UpdateIndicator INTEGER, Comment TEXT);
CREATE TABLE IF NOT EXISTS RtARDetail (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  InvoicePrefix TEXT, InvoiceNumber INTEGER, InvoiceDate TEXT, TotalInvoiceAmount FLOAT, AlreadyPaid FLOAT,
  PaidAmount FLOAT, BalanceAmount FLOAT, SAPNo TEXT);
-- Sample: invoice INV-1001 of the sample visit with one promotion line, paid by collection COL-501.
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID)
  VALUES (1, 1, 1, 2, 'INV', 1001, 1001);
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID)
  VALUES (1, 1, 2, 3, 'COL', 501, 1001);
INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionDescription) VALUES (11, 'Buy 10 get 1 free');
INSERT INTO RtPromoDetail (RouteKey, VisitKey, TransactionKey, PromotionPlanNumber, PromotionTypeCode, PromotionAmount, PromotionQuantity)
  VALUES (1, 1, 1, 11, 5, 2.5, 1);
INSERT INTO RtARDetail (RouteKey, VisitKey, TransactionKey, InvoicePrefix, InvoiceNumber, InvoiceDate, TotalInvoiceAmount, AlreadyPaid, PaidAmount, BalanceAmount, SAPNo)
  VALUES (1, 1, 2, 'INV', 1001, '01/12/2026', 120.0, 0, 100.0, 20.0, '');
INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment)
  VALUES (1, 1, 2, 1, 1, '', '', '', '', 60.0, 'C', 0, '');
INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment)
  VALUES (1, 1, 2, 2, 2, '000123', '05/12/2026', 'Sample Bank', 'Main', 40.0, 'Q', 0, '');
