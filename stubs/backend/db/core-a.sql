-- core (core-A): named query templates table, document numbering (SequenceCounter), units per case of the sample
-- items (UomHelper: Numerator / Denominator base units in the item's unit) and their base units, temporary price reductions (TPRInfo).
CREATE TABLE IF NOT EXISTS RtCoreSql (QueryName TEXT PRIMARY KEY, QuerySql TEXT);
CREATE TABLE IF NOT EXISTS RtDocumentSequence (SequenceName TEXT PRIMARY KEY, Prefix TEXT, LastNumber INTEGER DEFAULT 0);
INSERT OR REPLACE INTO RtDocumentSequence VALUES ('OrderPrefix', 'SO', 100);
INSERT OR REPLACE INTO RtDocumentSequence VALUES ('InvoicePrefix', 'INV', 200);
INSERT OR REPLACE INTO RtDocumentSequence VALUES ('PresoldPrefix', 'PS', 300);
INSERT OR REPLACE INTO RtDocumentSequence VALUES ('LoyaltyPrefix', 'LY', 0);
INSERT OR REPLACE INTO RtDocumentSequence VALUES ('InventoryPrefix', 'IT', 10);
INSERT OR REPLACE INTO RtDocumentSequence VALUES ('InventoryKey', '', 1);
UPDATE RtProduct SET Numerator = 24, Denominator = 1 WHERE ItemNumber = 1;
UPDATE RtProduct SET Numerator = 12, Denominator = 1 WHERE ItemNumber = 2;
UPDATE RtProduct SET Numerator = 20, Denominator = 1 WHERE ItemNumber = 3;
-- the base unit of each sample item (a can, bottle, bag: 1 base unit), a row of the item's code that lists of items skip
INSERT OR REPLACE INTO RtProduct (ItemNumber, ItemCode, ItemDescription, UnitsOfMeasure, IsBUOM) VALUES (101, 'ITM001', 'Cola 330ml x24', 'EA', 0);
INSERT OR REPLACE INTO RtProduct (ItemNumber, ItemCode, ItemDescription, UnitsOfMeasure, IsBUOM) VALUES (102, 'ITM002', 'Water 500ml x12', 'EA', 0);
INSERT OR REPLACE INTO RtProduct (ItemNumber, ItemCode, ItemDescription, UnitsOfMeasure, IsBUOM) VALUES (103, 'ITM003', 'Potato Chips 45g x20', 'EA', 0);
CREATE TABLE IF NOT EXISTS RtTPRPromotion (ItemNumber INTEGER, PromotionDescription TEXT, PromotionAmount FLOAT, StartDate TEXT, EndDate TEXT);
INSERT INTO RtTPRPromotion VALUES (1, 'Cola price off', 2.0, '2026-12-01', '2026-12-31');
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsTPRInfo_GetTPRPromotions', 'SELECT P.ItemNumber, P.ItemCode, P.ItemDescription, P.ItemDescriptionA, P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8, P.CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.HierarchyCode, T.PromotionDescription, T.PromotionAmount FROM RtTPRPromotion AS T INNER JOIN RtProduct AS P ON P.ItemNumber = T.ItemNumber ORDER BY P.SequenceNumber');
-- Print log of saved documents (DocumentRemover).
CREATE TABLE IF NOT EXISTS RtPrintLog (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, CustomerCode TEXT, CustomerID INTEGER,
  DocumentNumber TEXT, DocumentType INTEGER, DocumentTypeDesc TEXT, SavedDocument TEXT, NoofCopies INTEGER DEFAULT 1,
  TransmitIndicator INTEGER DEFAULT 0, Availability INTEGER DEFAULT 1, IsChecked INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtTaxRate (TaxCode INTEGER, TaxGroupID INTEGER, TaxPercentage FLOAT, FixedAmount FLOAT, ApplyTaxOn INTEGER, TaxName TEXT);
ALTER TABLE RtTaxRate ADD COLUMN TaxName TEXT;
INSERT OR REPLACE INTO RtCoreSql VALUES ('clsDocumentRemover_GetDocuments', 'SELECT RouteKey, VisitKey, TransactionKey, DocumentNumber, DocumentType, COALESCE(DocumentTypeDesc, '''') AS DocumentTypeDesc, SavedDocument, NoofCopies, TransmitIndicator, Availability, IsChecked FROM RtPrintLog WHERE RouteKey = ?RouteKey AND (CustomerID = ?CustomerID OR CustomerCode = (SELECT CustomerCode FROM RtCustomer WHERE CustomerID = ?CustomerID)) AND (?OnlyByType = 0 OR DocumentType = ?DocumentType) ORDER BY DocumentNumber');
CREATE TABLE IF NOT EXISTS Items (ItemNumber INTEGER, ItemCode TEXT, Quantity FLOAT DEFAULT 0, Amount FLOAT DEFAULT 0);
