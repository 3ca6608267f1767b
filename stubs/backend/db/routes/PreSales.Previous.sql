-- The pre-sales route whose visits offer the customer's earlier, not yet sent orders for editing
-- (PREVIOUSTRANSACTIONENABLED 1) and the earlier returns as well (EDITRETURNSENABLED 1). Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'PREVIOUSTRANSACTIONENABLED', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'EDITRETURNSENABLED', '1');
