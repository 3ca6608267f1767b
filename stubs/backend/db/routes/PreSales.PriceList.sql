-- The pre-sales route where C1001's CustomerProfileV1 offers Pre Order (pre-order mode 1), which
-- opens OrderTakingV2 and OrderSummaryV2 as a pre-order; the summary's price list item writes the PDF price list
-- (market N, pre-order price list flag 1, document mode 1: print). Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'LayoutVersion', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'OrderVersion', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'summaryMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'PreOrderMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'PreOrderPriceListFlag', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'DocumentMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CountryCode', 'MARKET_N');
-- The price list prices each item by the unit named CurrencyName (its case), at conversion rate 1.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CurrencyName', 'CS');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ConversionRate', '1');
-- The price list's class and category lists (RtListSelection 76 and 77, devices-documents.sql).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ClassCode', '76');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CategoryCode', '77');
