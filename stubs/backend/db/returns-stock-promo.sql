-- returns-stock-promo: stock take (customer inventory), merchandise pick list, promotion tabs.
-- Stock take counts of the current visit, one row per item (CustomerInventory).
CREATE TABLE IF NOT EXISTS RtCustomerInventory (RouteKey INTEGER, VisitKey INTEGER, ItemNumber INTEGER,
  QtyLoc1Case FLOAT, QtyLoc2Case FLOAT, QtyLoc3Case FLOAT, ShelfStockCase FLOAT, OldestCode TEXT,
  ExchangeQty FLOAT, PriceToConsumer FLOAT, Available INTEGER, DisplayItemQuantity1 FLOAT, DisplayItemQuantity2 FLOAT,
  DisplayItemQuantity3 FLOAT, DisplayItemQuantity4 FLOAT, DisplayTotalQty FLOAT, TransmitIndicator INTEGER DEFAULT 0,
  PRIMARY KEY (RouteKey, VisitKey, ItemNumber));
-- Counts of the customer's last stock take, sent by the back end.
CREATE TABLE IF NOT EXISTS HstCustomerInventory (CustomerID INTEGER, ItemNumber INTEGER, QtyLoc1Case FLOAT,
  QtyLoc2Case FLOAT, QtyLoc3Case FLOAT, ShelfStockCase FLOAT, TotalQuantity FLOAT);
-- Route book: items (or item hierarchies) to check at a customer; InvCheckFlag 1 optional, 2 mandatory.
CREATE TABLE IF NOT EXISTS RtRouteBook (CustomerID INTEGER, ItemNumber INTEGER, ProductHierarchyCode TEXT, InvCheckFlag INTEGER);
CREATE TABLE IF NOT EXISTS RtCurrentRouteBookInf (CustomerID INTEGER, ItemNumber INTEGER, InvCheckFlag INTEGER);
-- Merchandise pick list of a customer visit, by category (IsCategory 1) or item (0), per location.
CREATE TABLE IF NOT EXISTS RtMerchPickList (RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, IsCategory INTEGER,
  Code TEXT, MerchLocationID TEXT, PickQty FLOAT, Status TEXT, IsReordered TEXT, TransmitIndicator INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS RtCoreSql (QueryName TEXT PRIMARY KEY, QuerySql TEXT);
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCustomerInventory_InsertCustomerInventory',
'INSERT OR REPLACE INTO RtCustomerInventory (RouteKey, VisitKey, ItemNumber, QtyLoc1Case, QtyLoc2Case, QtyLoc3Case, ShelfStockCase, OldestCode, ExchangeQty, PriceToConsumer, Available, DisplayItemQuantity1, DisplayItemQuantity2, DisplayItemQuantity3, DisplayItemQuantity4, DisplayTotalQty, TransmitIndicator) VALUES (?RouteKey, ?VisitKey, ?ItemNumber, ?QtyLoc1Case, ?QtyLoc2Case, ?QtyLoc3Case, ?ShelfStockCase, ?OldestCode, ?ExchangeQty, ?PriceToConsumer, ?Available, ?DisplayItemQuantity1, ?DisplayItemQuantity2, ?DisplayItemQuantity3, ?DisplayItemQuantity4, ?DisplayTotalQty, 0)');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsCustomerInventory_GetCustomerInventoryStatus',
'SELECT COUNT(*) AS Count FROM RtCustomerInventory WHERE VisitKey = ?VisitKey');
-- Pick list templates take their values as ? parameters (route key, visit key, customer id, ...).
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsMerchandizePickList_GetItems',
'SELECT A.ItemNumber, A.ItemDescription, COALESCE(A.ItemDescriptionA, '''') AS ItemDescriptionA, A.CategoryCode1, A.CategoryCode2, A.CategoryCode3, A.CategoryCode4, A.CategoryCode5, A.CategoryCode6, A.CategoryCode7, A.CategoryCode8, A.CategoryCode9, A.HierarchyID1, A.HierarchyID2, A.HierarchyCode, COALESCE(P.PickQty, 0) AS PickQty, COALESCE(P.Status, ''0'') AS Status, COALESCE(P.IsReordered, ''0'') AS IsReordered, COALESCE(P.MerchLocationID, '''') AS MerchLocationID FROM RtProduct AS A LEFT OUTER JOIN RtMerchPickList AS P ON P.Code = CAST(A.ItemNumber AS TEXT) AND P.IsCategory = 0 AND P.RouteKey = ? AND P.VisitKey = ? AND P.CustomerID = ? WHERE A.IsActive = 1 AND A.ISBUOM = 1 ORDER BY A.ItemNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsMerchandizePickList_GetCategories',
'SELECT C.CategoryNumber, C.CategoryDescription, COALESCE(P.PickQty, 0) AS PickQty, COALESCE(P.Status, ''0'') AS Status, COALESCE(P.IsReordered, ''0'') AS IsReordered, COALESCE(P.MerchLocationID, '''') AS MerchLocationID FROM RtCategory AS C LEFT OUTER JOIN RtMerchPickList AS P ON P.Code = C.CategoryNumber AND P.IsCategory = 1 AND P.RouteKey = ? AND P.VisitKey = ? AND P.CustomerID = ? WHERE C.CategoryType = ? ORDER BY C.CategoryNumber');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsMerchandizePickList_DeleteRow',
'DELETE FROM RtMerchPickList WHERE RouteKey = ? AND VisitKey = ? AND CustomerID = ? AND IsCategory = ? AND Code = ? AND COALESCE(MerchLocationID, '''') = COALESCE(?, '''')');
INSERT OR REPLACE INTO RtCoreSql (QueryName, QuerySql) VALUES ('clsMerchandizePickList_InsertRow',
'INSERT INTO RtMerchPickList (RouteKey, VisitKey, CustomerID, IsCategory, Code, MerchLocationID, PickQty, Status, IsReordered) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)');
