-- The pre-sales route whose collections ask collection or allocation (CollectionMode 1) and allow allocation
-- (AllocationEnabled 1): a credit note is set against an invoice, with the amounts keyed on the rows' keypad
-- (KeypadEnabled 1). Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'CollectionMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'AllocationEnabled', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'KeypadEnabled', '1');
