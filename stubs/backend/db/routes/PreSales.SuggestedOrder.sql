-- The pre-sales route whose V1 order screen takes C1001's suggestions from the route book's sales quantities
-- (suggested order mode 1, inventory not counted), with its price list. Loaded after routes/PreSales.sql.
UPDATE RtCustomer SET SuggestedOrderMode = 1 WHERE CustomerID = 1001;
