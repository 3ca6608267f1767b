-- The van route whose confirmed invoice goes to its goods received note (invoice flow 2: GRNEntry)
-- instead of the payment. Loaded after routes/VanSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'InvoiceFlow', '2');
-- An invoice of customer 1001 sent on an earlier visit (its print log row transmitted) with its GRN: number GRN55,
-- reason 2 (Short delivery), no photo; the Print screen opens it read-only.
INSERT INTO RtCstTrnHeader (RouteKey, VisitKey, TransactionKey, TransactionType, DocumentPrefix, DocumentNumber, CustomerID, TransactionDateTime, BalanceDueAmount, PaymentType, VoidIndicator, TransmitIndicator, ExternalDocNo)
  VALUES (1, 1, 9601, 2, 'INV', 1601, 1001, '2026-12-17 11:00:00', 70.00, 1, 0, 1, 'GRN55');
-- Its line, at the route's price: 2 x ITM001 at 35.00 = 70.00.
INSERT INTO RtCstTrnDetail (RouteKey, VisitKey, TransactionKey, TransactionType, ItemNumber, ItemQuantity, ItemPrice)
  VALUES (1, 1, 9601, 1, 1, 2, 35.00);
INSERT INTO RtOrderComments (RouteKey, VisitKey, TransactionKey, GRNImagePath, GRNReasonID) VALUES (1, 1, 9601, '', 2);
INSERT INTO RtPrintLog (RouteKey, VisitKey, TransactionKey, CustomerCode, CustomerID, DocumentNumber, DocumentType, DocumentTypeDesc, SavedDocument, NoofCopies, TransmitIndicator, Availability, IsChecked)
  VALUES (1, 1, 9601, 'C1001', 1001, 'INV-1601', 2, 'Invoice', '<Transaction><RtCstTrnHeader><RouteKey>1</RouteKey><VisitKey>1</VisitKey><TransactionType>2</TransactionType><DocumentPrefix>INV</DocumentPrefix><DocumentNumber>1601</DocumentNumber><CustomerID>1001</CustomerID><ExternalDocNo>GRN55</ExternalDocNo></RtCstTrnHeader></Transaction>', 0, 1, 1, 0);
