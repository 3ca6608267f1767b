-- The V2 pre-sales route whose order screen takes C1001's suggestions from the distributor queries: suggested
-- order mode 1, APPMODE 1 (which OrderTakingV2 hands to the suggestion choice) and no distributor code, with its
-- price list. Loaded after routes/PreSales.V2.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'APPMODE', '1');
UPDATE RtCustomer SET SuggestedOrderMode = 1 WHERE CustomerID = 1001;
-- C1001's route book holds ITM002 (stock checked: the distributor query) and ITM003 (not checked), which the product
-- list then leaves to the suggestion queries; its price list runs from the last day of last month to the first of
-- the next, across a month end on any day.
INSERT INTO RtCurrentRouteBookInf (CustomerID, ItemNumber, InvCheckFlag, OrderPoint) VALUES (1001, 2, 1, 4), (1001, 3, 0, 2);
UPDATE RtPricingControl SET StartDate = date('now', 'start of month', '-1 day'), EndDate = date('now', 'start of month', '+1 month') WHERE PricingKey = 1;
