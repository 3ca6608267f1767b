-- invoice-stock: van-sales invoices, route (van) stock, load sheet and load-out, warehouse stock,
-- end-day settlement. Sample rows use route key 1 and inventory key 1.
-- items a customer exclusion list keeps off the invoice (none in the sample)
CREATE TABLE IF NOT EXISTS RtExclusionItem (ExclusionKey TEXT, ItemNumber INTEGER);
-- day code of the route (the invoice reads the BuildToQtyDay column of this day, as RouteDay)
INSERT INTO RtAppSettings VALUES ('RouteSession', -1, 'DayCode', '2');
-- Route (van) inventory, one row per item and batch ('X' when the item has no batch) of an inventory key.
CREATE TABLE IF NOT EXISTS RtRouteInventory (RouteKey INTEGER, InventoryKey INTEGER, ItemNumber INTEGER, ItemCodeInv TEXT,
  BatchNumber TEXT DEFAULT 'X', LoadQty FLOAT DEFAULT 0, LoadAddQty FLOAT DEFAULT 0, LoadCutQty FLOAT DEFAULT 0,
  LoadReqQty FLOAT DEFAULT 0, TransferIn FLOAT DEFAULT 0, TransferOut FLOAT DEFAULT 0, SaleQty FLOAT DEFAULT 0,
  ReturnQty FLOAT DEFAULT 0, DamagedAddQty FLOAT DEFAULT 0, DamagedCutQty FLOAT DEFAULT 0, EndStockQty FLOAT DEFAULT 0,
  UnloadQty FLOAT DEFAULT 0, DamagedUnloadQty FLOAT DEFAULT 0, EndDamageQty FLOAT DEFAULT 0, VanSpoilsQty FLOAT DEFAULT 0,
  StockVarianceQty FLOAT DEFAULT 0, VanSpoilReturnsQty FLOAT DEFAULT 0, EndVanSpoilsQty FLOAT DEFAULT 0,
  PrevStockQty FLOAT DEFAULT 0, LOPICount FLOAT DEFAULT 0, LIPICount FLOAT DEFAULT 0, LoadWeight FLOAT DEFAULT 0,
  LoadAddWeight FLOAT DEFAULT 0, LoadCutWeight FLOAT DEFAULT 0, TransferInWeight FLOAT DEFAULT 0,
  TransferOutWeight FLOAT DEFAULT 0, SaleWeight FLOAT DEFAULT 0, ReturnWeight FLOAT DEFAULT 0,
  DamagedAddWeight FLOAT DEFAULT 0, DamagedCutWeight FLOAT DEFAULT 0, EndStockWeight FLOAT DEFAULT 0,
  UnLoadWeight FLOAT DEFAULT 0, DamagedUnLoadWeight FLOAT DEFAULT 0, EndDamageWeight FLOAT DEFAULT 0,
  VanSpoilsWeight FLOAT DEFAULT 0, StockVarianceWeight FLOAT DEFAULT 0, VanSpoilReturnsWeight FLOAT DEFAULT 0,
  EndVanSpoilsWeight FLOAT DEFAULT 0, CheckInUser TEXT, CheckOutUser TEXT);
-- Inventory transaction control (load, load request, load-out ...) and its item rows.
CREATE TABLE IF NOT EXISTS RtInventoryTransactionControl (RouteKey INTEGER, DetailKey INTEGER, ControlType INTEGER,
  TransactionType INTEGER, TransactionNumber INTEGER, PrefixCode TEXT, InventoryKey INTEGER, Reference INTEGER,
  TransactionDate TEXT, TransmitIndicator INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtInventoryTransactionDetail (RouteKey INTEGER, DetailKey INTEGER, TransactionTypeCode INTEGER,
  ItemNumber INTEGER, ActualQuantity FLOAT, VanSpoilReason INTEGER DEFAULT 0, DisplayQuantity TEXT, Weight FLOAT DEFAULT 0,
  TransmitIndicator INTEGER DEFAULT 0);
-- Load sheet control rows, removed once the load-out is saved.
CREATE TABLE IF NOT EXISTS RtLoadControl (RouteKey INTEGER, LoadSheetNumber INTEGER, LoadDate TEXT);
-- Invoice header (TransactionHeader), lines, return/exchange lines, tax lines.
CREATE TABLE IF NOT EXISTS RtCstTrnHeader (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  TransactionType INTEGER, DocumentPrefix TEXT, DocumentNumber INTEGER, CustomerID INTEGER);
ALTER TABLE RtCstTrnHeader ADD COLUMN DocumentGUID TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN DocumentSequence INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN CustomerCode TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN DivisionID INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN FiscalDate TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN DSDNumber TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN NetSales FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN ItemsTotal FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN ReturnsTotal FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN ExchangeTotal FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN AdjustmentTotal FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TaxAmount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN GrossSales FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN NetPayable FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN DocRef TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN OrderRef TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TransactionNote TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN CustomerNote TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN InvoiceType INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN PromoSubtype INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN PriceSource INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN BasketCode TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN DeliveryDate TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN FiscalCode TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN BatchCount INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN PromoDiscount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN LineCount INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN Remarks TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN OrderDeliveryDate TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN OrderDeliveryRoute TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalQuantity FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalDebitSales FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalCreditSales FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalDamagedReturns FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalOtherItems FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalTaxes FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN NetOffAmount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN BalanceDueAmount FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN CostCenterID TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN ProfitCenterID TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PriceChanged INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN TransmitIndicator INTEGER DEFAULT 0;
ALTER TABLE RtCstTrnHeader ADD COLUMN Purpose TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PaymentType INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN Priority INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN HeaderDiscountTaxOffset FLOAT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PresoldOrderPrefix TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN PresoldOrderDate TEXT;
ALTER TABLE RtCstTrnHeader ADD COLUMN TotalLines INTEGER;
ALTER TABLE RtCstTrnHeader ADD COLUMN RequestStatus INTEGER;
CREATE TABLE IF NOT EXISTS RtCstTrnDetail (LocationID INTEGER, RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  TransactionType INTEGER, ItemNumber INTEGER, ItemQuantity FLOAT, AlternativeQty FLOAT, UnitCost FLOAT, ItemPrice FLOAT,
  ItemDeposit FLOAT, ItemTotalPromotion FLOAT, ItemExciseTax FLOAT, PriceChgIndicator INTEGER, IsFreeGood INTEGER,
  DisplayItemQuantity TEXT, ItemTaxAmount1 FLOAT, MRP FLOAT, TransmitIndicator INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtReturnExchange (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  ItemTransactionType INTEGER, ItemNumber INTEGER, ReasonCode TEXT, ItemQuantity FLOAT, ManufactureCode TEXT);
CREATE TABLE IF NOT EXISTS RtTrnTaxDetail (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemNumber INTEGER,
  TaxCode INTEGER, TaxableAmount FLOAT, TaxAmount FLOAT);
CREATE TABLE IF NOT EXISTS RtTrnTaxDetailUOM (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemNumber INTEGER,
  TaxCode INTEGER, TaxableAmount FLOAT, TaxAmount FLOAT);
CREATE TABLE IF NOT EXISTS RtTaxRate (TaxCode INTEGER, TaxGroupID INTEGER, TaxPercentage FLOAT, FixedAmount FLOAT, ApplyTaxOn INTEGER);
CREATE TABLE IF NOT EXISTS RtItemFixedTax (ItemNumber INTEGER, FixedTaxBase FLOAT);
-- Presold orders delivered through the invoice screen (order type 2).
CREATE TABLE IF NOT EXISTS RtCstOrderHeader (OrderPrefix TEXT, OrderNumber TEXT, CustomerID INTEGER, CustomerCode TEXT,
  OrderDate TEXT, DeliveryDate TEXT, PaymentType INTEGER DEFAULT 1, TotalAmount FLOAT, DeliveryStatus INTEGER DEFAULT 0,
  CancelReasonCode INTEGER DEFAULT 0, UndeliveredReasonCode INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtCstOrderDetail (OrderPrefix TEXT, OrderNumber TEXT, ItemTrxnCode INTEGER, ItemNumber INTEGER,
  OrderQuantity FLOAT, DeliveredQuantity FLOAT DEFAULT 0, ItemPrice FLOAT, ItemDeposit FLOAT, ItemPromoAmount FLOAT,
  ItemExciseTax FLOAT);
-- Branch warehouse stock (WarehouseStock screen).
CREATE TABLE IF NOT EXISTS RtWarehouseStock (ItemNumber INTEGER, Quantity FLOAT, ExpiringQty FLOAT);
-- End-day cash settlement entries (EndDaySettlement) and the pick lists they use.
CREATE TABLE IF NOT EXISTS RtEndDaySettlement (RouteKey INTEGER, EndDayID INTEGER, ListTypeCode INTEGER, DetailTypeCode INTEGER,
  Amount FLOAT, TransmitIndicator INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtListSelection (ListTypeCode INTEGER, ListIDCode TEXT, Description TEXT, DescriptionA TEXT);
CREATE TABLE IF NOT EXISTS RtCCD (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, CCDID INTEGER,
  TypeCode INTEGER, CheckNumber TEXT, CheckDate TEXT, BankDetails TEXT, BranchDetails TEXT, Amount FLOAT,
  PaymentIndicator TEXT, UpdateIndicator INTEGER, Comment TEXT);
-- Product columns read by the van stock, load transfer and presold queries.
ALTER TABLE RtProduct ADD COLUMN ShortDescription TEXT;
ALTER TABLE RtProduct ADD COLUMN IsFreeGood INTEGER DEFAULT 0;
ALTER TABLE RtProduct ADD COLUMN ItemTypeCode INTEGER DEFAULT 0;
ALTER TABLE RtProduct ADD COLUMN Volume FLOAT DEFAULT 0;
ALTER TABLE RtProduct ADD COLUMN AlternativeQty FLOAT DEFAULT 0;
-- Named query templates (?Name placeholders are replaced by the caller's values as text).
CREATE TABLE IF NOT EXISTS RtCoreSql (QueryName TEXT PRIMARY KEY, QuerySql TEXT);
-- Invoice stock updates: SET fragments, then the update of the item row or of one batch row.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_SetSalesQty',
'SaleQty = SaleQty + ?SaleQty');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_SetReturnQty',
'ReturnQty = ReturnQty + ?ReturnQty');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_SetDamagedAddQty',
'DamagedAddQty = DamagedAddQty + ?DamagedAddQty');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_SetExchangeQty',
'SaleQty = SaleQty + ?SaleQty, ReturnQty = ReturnQty + ?SaleQty');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_UpdateRouteInventory',
'UPDATE RtRouteInventory SET ?SetValue WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey AND ItemNumber = ?ItemNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_UpdateRouteInventory_Batch',
'UPDATE RtRouteInventory SET ?SetValue WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey AND ItemNumber = ?ItemNumber AND BatchNumber = ''?BatchNumber''');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_SelectItem',
'SELECT ItemNumber FROM RtProduct WHERE ItemCode = ''?ItemCode'' AND IsBUOM = 1');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_RollbackInvoice_SelectTrnDetail',
'SELECT B.ItemCode, A.ItemQuantity, A.TransactionType FROM RtCstTrnDetail AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.TransactionKey = ?TransactionKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_RollbackInvoice_SelectReturn',
'SELECT B.ItemCode, A.ItemQuantity, A.ItemTransactionType AS TransactionType, A.ManufactureCode FROM RtReturnExchange AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.TransactionKey = ?TransactionKey');
-- The rollback check's detail rows: the returns (TransactionType 2), the only lines whose undoing takes stock off the van.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_IsStockAvailableForRollback_Select',
'SELECT B.ItemCode, A.ItemQuantity, A.TransactionType FROM RtCstTrnDetail AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.TransactionKey = ?TransactionKey AND A.TransactionType = 2');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_IsStockAvailableForRollback_SelectRtReturnExchange',
'SELECT B.ItemCode, A.ItemQuantity, A.ItemTransactionType AS TransactionType, A.ManufactureCode FROM RtReturnExchange AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.TransactionKey = ?TransactionKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_IsStockAvailableForRollback_LoadQty',
'SELECT COALESCE(SUM((LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty)), 0) - ?Qty FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey AND ItemNumber = ?ItemNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInvoiceInventoryUpdation_IsStockAvailableForRollback_LoadQty_Batch',
'SELECT COALESCE(SUM((LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty)), 0) - ?Qty FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey AND ItemNumber = ?ItemNumber AND BatchNumber = ''?BatchNumber''');
-- Invoice rows written by InvoiceManager.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_GetLastTransactionKey',
'SELECT MAX(TransactionKey) AS TransactionKey FROM RtCstTrnHeader');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_InsertReturnExchange',
'INSERT INTO RtReturnExchange (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, ReasonCode, ItemQuantity, ManufactureCode) VALUES (?RouteKey, ?VisitKey, ?TransactionKey, ?ItemTransactionType, ?ItemNumber, ''?ReasonCode'', ?ItemQuantity, ''?ManufactureCode'')');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_SetPromoDetail',
'INSERT INTO RtPromoDetail (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, PromotionTypeCode, PromotionAmount, PromotionQuantity, PromotionPlanNumber, PromoChgIndicator, PromotionIndicator) VALUES (?RouteKey, ?VisitKey, ?TransactionKey, ?ItemTransactionType, ?ItemNumber, ?PromotionTypeCode, ?PromotionAmount, ?PromotionQuantity, ?PromotionPlanNumber, ?PromoChgIndicator, ''?PromotionIndicator'')');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_SetTrnTaxDetail',
'INSERT INTO RtTrnTaxDetail (RouteKey, VisitKey, TransactionKey, TaxCode, TaxableAmount, TaxAmount, ItemNumber) VALUES (?RouteKey, ?VisitKey, ?TransactionKey, ?TaxCode, ?TaxableAmount, ?TaxAmount, ?ItemNumber)');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOrderTransaction_DivisionFilter',
'AND B.DivisionID = ?DivisionID');
CREATE TABLE IF NOT EXISTS RtPromoDetail (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
  PromotionPlanNumber INTEGER, PromotionTypeCode INTEGER, PromotionAmount FLOAT, PromotionQuantity FLOAT);
ALTER TABLE RtPromoDetail ADD COLUMN ItemTransactionType INTEGER;
ALTER TABLE RtPromoDetail ADD COLUMN ItemNumber INTEGER;
ALTER TABLE RtPromoDetail ADD COLUMN PromoChgIndicator INTEGER;
ALTER TABLE RtPromoDetail ADD COLUMN PromotionIndicator TEXT;
-- Load sheet, load-out and inventory control.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsInventoryTransactionControl_GetDetailKey',
'SELECT COALESCE(MAX(DetailKey), 0) FROM RtInventoryTransactionControl');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsLoadSheet_CheckItemExist_InRouteInventory',
'SELECT COUNT(*) FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey AND ItemNumber = ?ItemNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsLoadSheet_Insert_InventoryTransactionDetail',
'INSERT INTO RtInventoryTransactionDetail (RouteKey, DetailKey, TransactionTypeCode, ItemNumber, ActualQuantity, Weight) VALUES (?RouteKey, ?DetailKey, 1, ?ItemNumber, ?ActualQuantity, ?Weight)');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsLoadSheet_Delete_LoadControl',
'DELETE FROM RtLoadControl');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_subFinalLoadOutWithLoadSheet_Insert_RouteInventory',
'INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty, EndStockQty, PrevStockQty, LOPICount, LoadWeight) VALUES (?RouteKey, ?InventoryKey, ?ItemNumber, ?ItemCodeINV, ''X'', ?LoadQty, ?EndStockQty, ?PrevStockQty, ?LOPICount, ?LoadWeight)');
-- Load-out: the stock left on the van under the current key is carried into the next key as its
-- previous stock (NoAutoCalculateLoadOut: carried as loaded quantity; NoInventoryKey: first load, nothing to carry).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_InsertPreviousRouteInventory_InventoryKey',
'INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, PrevStockQty, EndStockQty) SELECT RouteKey, ?InventoryKey + 1, ItemNumber, MAX(ItemCodeInv), ''X'', SUM((LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty)), SUM((LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty)) FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey GROUP BY RouteKey, ItemNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_InsertPreviousRouteInventory_NoAutoCalculateLoadOut',
'INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty, PrevStockQty) SELECT RouteKey, ?InventoryKey + 1, ItemNumber, MAX(ItemCodeInv), ''X'', SUM((LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty)), SUM((LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty)) FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey GROUP BY RouteKey, ItemNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_InsertPreviousRouteInventory_NoInventoryKey',
'DELETE FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey AND 0 = 1');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_InsertPreviousRouteInventoryBatch_InventoryKey',
'INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, PrevStockQty, EndStockQty) SELECT RouteKey, ?InventoryKey + 1, ItemNumber, ItemCodeInv, BatchNumber, (LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty), (LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty) FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_InsertPreviousRouteInventoryBatch_NoAutoCalculateLoadOut',
'INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty, PrevStockQty) SELECT RouteKey, ?InventoryKey + 1, ItemNumber, ItemCodeInv, BatchNumber, (LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty), (LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty) FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_InsertPreviousRouteInventoryBatch_NoInventoryKey',
'DELETE FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = ?InventoryKey AND 0 = 1');
-- Load-out with load sheet: each item of the van with its stock; the three variants as above.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_subLoadOutWithLoadSheet_InventoryKey',
'SELECT A.ItemNumber, B.ItemCode, B.ItemDescription, SUM((A.LoadQty + A.LoadAddQty - A.LoadCutQty + A.TransferIn - A.TransferOut) - (A.SaleQty - A.ReturnQty) + (A.EndStockQty - A.VanSpoilsQty)) AS EndStockQty, SUM(A.PrevStockQty) AS PrevStockQty FROM RtRouteInventory AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.RouteKey = ?RouteKey AND A.InventoryKey = ?InventoryKey GROUP BY A.ItemNumber ORDER BY B.ItemCode');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_subLoadOutWithLoadSheet_NoAutoCalculateLoadOut',
'SELECT A.ItemNumber, B.ItemCode, B.ItemDescription, 0 AS EndStockQty, 0 AS PrevStockQty FROM RtRouteInventory AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.RouteKey = ?RouteKey AND A.InventoryKey = ?InventoryKey GROUP BY A.ItemNumber ORDER BY B.ItemCode');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_subLoadOutWithLoadSheet_NoInventoryKey',
'SELECT ItemNumber, ItemCode, ItemDescription, 0 AS EndStockQty, 0 AS PrevStockQty FROM RtProduct WHERE 0 = ?InventoryKey AND ?RouteKey > 0 AND IsBUOM = 1 ORDER BY ItemCode');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsOutLoad_subFetchLoadOutInfo',
'SELECT A.ItemNumber, B.ItemCode, B.ItemDescription, A.LoadQty, A.PrevStockQty, A.LOPICount FROM RtRouteInventory AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.RouteKey = ?RouteKey AND A.InventoryKey = ?InventoryKey ORDER BY B.ItemCode');
-- Sample van stock of route 1, inventory key 1: sample items 1-3 loaded, a few sold, returned and damaged.
INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty, LoadAddQty, SaleQty, ReturnQty, DamagedAddQty, VanSpoilsQty)
  VALUES (1, 1, 1, 'ITM001', 'X', 100, 0, 0, 0, 2, 0);
INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty, LoadAddQty, SaleQty, ReturnQty, DamagedAddQty, VanSpoilsQty)
  VALUES (1, 1, 2, 'ITM002', 'X', 60, 10, 0, 0, 0, 1);
INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeInv, BatchNumber, LoadQty, LoadAddQty, SaleQty, ReturnQty, DamagedAddQty, VanSpoilsQty)
  VALUES (1, 1, 3, 'ITM003', 'B2612', 40, 0, 0, 0, 0, 0);
INSERT INTO RtLoadControl (RouteKey, LoadSheetNumber, LoadDate) VALUES (1, 1, '2026-12-01');
INSERT INTO RtWarehouseStock (ItemNumber, Quantity, ExpiringQty) VALUES (1, 500, 20);
INSERT INTO RtWarehouseStock (ItemNumber, Quantity, ExpiringQty) VALUES (2, 320, 0);
INSERT INTO RtWarehouseStock (ItemNumber, Quantity, ExpiringQty) VALUES (3, 150, 12);
INSERT INTO RtTaxRate (TaxCode, TaxGroupID, TaxPercentage, FixedAmount, ApplyTaxOn) VALUES (1, 1, 5, 0, 0);
-- Presold order of customer 1001 awaiting delivery.
INSERT INTO RtCstOrderHeader (OrderPrefix, OrderNumber, CustomerID, CustomerCode, OrderDate, DeliveryDate, PaymentType, TotalAmount)
  VALUES ('SO', '501', 1001, 'C1001', '2026-11-30', '2026-12-01', 1, 457.0);
INSERT INTO RtCstOrderDetail (OrderPrefix, OrderNumber, ItemTrxnCode, ItemNumber, OrderQuantity, DeliveredQuantity, ItemPrice, ItemDeposit, ItemPromoAmount, ItemExciseTax)
  VALUES ('SO', '501', 1, 1, 10, 0, 36.0, 0, 0, 0);
INSERT INTO RtCstOrderDetail (OrderPrefix, OrderNumber, ItemTrxnCode, ItemNumber, OrderQuantity, DeliveredQuantity, ItemPrice, ItemDeposit, ItemPromoAmount, ItemExciseTax)
  VALUES ('SO', '501', 1, 2, 8, 0, 12.5, 0, 0, 0);
-- Pick lists: 24 cash balance entries, 20 income / expense entries, 25 undelivered order reasons.
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description, DescriptionA) VALUES (24, '1', 'Cash deposited to bank', 'Cash deposited to bank');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description, DescriptionA) VALUES (24, '2', 'Cash handed to cashier', 'Cash handed to cashier');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description, DescriptionA) VALUES (20, '1', 'Fuel', 'Fuel');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description, DescriptionA) VALUES (20, '2', 'Parking', 'Parking');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description, DescriptionA) VALUES (25, '1', 'Shop closed', 'Shop closed');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description, DescriptionA) VALUES (25, '2', 'Customer refused', 'Customer refused');
-- Cash collected today (the settlement balances against it in whole amounts: with the other
-- parts' cash of the route, 1040.00).
INSERT INTO RtCCD (RouteKey, VisitKey, TransactionKey, CCDID, TypeCode, CheckNumber, CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment)
  VALUES (1, 1, 9, 1, 1, '', '', '', '', 349.50, 'C', 0, '');
-- CategoryQueries templates of this part's screens.
-- Entries of a pick list (settlement entries, undelivered and GRN reasons).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetListItems',
'SELECT ListIDCode, ListIDCode AS Code, Description, ListTypeCode FROM RtListSelection WHERE ListTypeCode = ?ListId ORDER BY CAST(ListIDCode AS INTEGER)');
-- Value of the stock on the van (the load transfer's maximum load check), at the default debit price.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetLoadedValue',
'SELECT COALESCE(SUM(((A.LoadQty + A.LoadAddQty - A.LoadCutQty + A.TransferIn - A.TransferOut) - (A.SaleQty - A.ReturnQty) + (A.EndStockQty - A.VanSpoilsQty)) * COALESCE(B.DefaultDebitPrice, 0)), 0) FROM RtRouteInventory AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.RouteKey = ?RouteKey AND A.InventoryKey = (SELECT MAX(InventoryKey) FROM RtRouteInventory WHERE RouteKey = ?RouteKey)');
-- Van stock per item number of the route's last inventory key (the invoice's stock column and limit).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_LoadVanStockMap',
'SELECT ItemNumber, SUM((LoadQty + LoadAddQty - LoadCutQty + TransferIn - TransferOut) - (SaleQty - ReturnQty) + (EndStockQty - VanSpoilsQty)) FROM RtRouteInventory WHERE RouteKey = ?RouteKey AND InventoryKey = (SELECT MAX(InventoryKey) FROM RtRouteInventory WHERE RouteKey = ?RouteKey) GROUP BY ItemNumber');
-- Order of the load request item lists.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetQuerySuffix',
'ORDER BY A.ItemCode');
-- The price of an item on the customer's price list, else its default debit price (the invoice line opened on the keypad).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_BuildItemFilter',
'SELECT COALESCE(PD.DebitPrice, P.DefaultDebitPrice) FROM RtProduct AS P LEFT JOIN RtCustomer AS C ON C.CustomerID = ?CustomerID LEFT JOIN RtPricingDetail AS PD ON PD.ItemNumber = P.ItemNumber AND PD.PricingKey = C.PricingKey WHERE P.ItemNumber = ?ItemNumber');
-- GRN reasons.
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description, DescriptionA) VALUES (60, '1', 'Goods received complete', 'Goods received complete');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Description, DescriptionA) VALUES (60, '2', 'Short delivery', 'Short delivery');
-- Load sheet (LoadSheet): the downloaded load items of the route's week and day, the quantity to load per item.
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsQueryFilter_GetLoadSheet',
'SELECT P.ItemNumber, P.ItemCode, P.ItemDescription, P.ItemDescriptionA, P.ItemTypeCode, P.UnitsOfMeasure, SUM(L.LoadQuantity) AS LoadQuantity, 0 AS AlternativeQty FROM RtLoadItems AS L INNER JOIN RtProduct AS P ON P.ItemNumber = L.ItemNumber WHERE L.LoadRouteWeek = ?RouteWeek AND L.LoadRouteDay = ?RouteDay GROUP BY P.ItemNumber ORDER BY P.SequenceNumber');
-- GRN entry: the GRN number is the invoice header's ExternalDocNo, its photo or reason go to the order comments row.
ALTER TABLE RtCstTrnHeader ADD COLUMN ExternalDocNo TEXT;
CREATE TABLE IF NOT EXISTS RtOrderComments (RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, OrderComments NVARCHAR(200), SignaturePath NVARCHAR(200), GRNImagePath NVARCHAR(200), DigitalPhotoPath NVARCHAR(200), GRNReasonID INTEGER);
ALTER TABLE RtOrderComments ADD COLUMN GRNReasonID INTEGER;
-- GRNs not yet sent (XnappSync's mid-day and end-of-day uploads send the GRN section when there is one).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCategoryQueries_GetGrnCount', 'SELECT COUNT(*) FROM RtCstTrnHeader WHERE RouteKey = ?RouteKey AND COALESCE(ExternalDocNo, '''') <> '''' AND COALESCE(TransmitIndicator, 0) = 0');
