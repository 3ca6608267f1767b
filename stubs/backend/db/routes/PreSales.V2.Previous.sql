-- The V2 pre-sales route whose visits offer the customer's earlier, not yet sent orders for editing
-- (PREVIOUSTRANSACTIONENABLED 1). Loaded after routes/PreSales.sql and routes/PreSales.V2.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'PREVIOUSTRANSACTIONENABLED', '1');
