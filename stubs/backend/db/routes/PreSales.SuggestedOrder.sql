-- The pre-sales route whose V1 order screen takes C1001's suggestions from the route book's sales quantities
-- (suggested order mode 1, inventory not counted), with its price list. Loaded after routes/PreSales.sql.
UPDATE RtCustomer SET SuggestedOrderMode = 1 WHERE CustomerID = 1001;
-- C1001's route book holds ITM002 and ITM003, which the product list then leaves to the sales-quantity query; its
-- price list runs from the last day of last month to the first of the next, across a month end on any day.
INSERT INTO RtCurrentRouteBookInf (CustomerID, ItemNumber, InvCheckFlag, OrderPoint) VALUES (1001, 2, 1, 4), (1001, 3, 0, 2);
UPDATE RtPricingControl SET StartDate = date('now', 'start of month', '-1 day'), EndDate = date('now', 'start of month', '+1 month') WHERE PricingKey = 1;
