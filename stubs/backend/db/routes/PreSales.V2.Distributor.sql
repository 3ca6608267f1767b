-- The V2 pre-sales route whose order screen takes C1001's suggestions from the distributor queries: suggested
-- order mode 1, APPMODE 1 (which OrderTakingV2 hands to the suggestion choice) and no distributor code, with its
-- price list. Loaded after routes/PreSales.V2.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'APPMODE', '1');
UPDATE RtCustomer SET SuggestedOrderMode = 1 WHERE CustomerID = 1001;
