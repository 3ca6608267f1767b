-- The pre-sales sample route (connection name PreSales): route type 4 (RouteSession, core.sql), orders taken in the
-- visit. Loaded after the common files; one setting a line, INSERT OR REPLACE (a name set here replaces the common
-- value). The settings that open the menus' entries and the visit's steps:
-- MenuFlags: one digit a visit slot (collections, survey/assets/tasks, stock take, order/invoice, returns), each its
-- position in the visit's flow; 1 everywhere: every step offered and open.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'MenuFlags', '11111');
-- The first side of each version switch: OrderTaking, OrderSummary, StockTake, CustomerProfile, BeatSelection.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'OrderVersion', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'summaryMode', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'StockTakeVersion', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'LayoutVersion', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'BeatVersion', '0');
-- Promotions in the order screens; the on-the-go (real-time) download of promotion quotas on the sync screen.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'PromotionFlag', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PromotionQuotaEnabled', '1');
-- Main menu End Day (and the sync screen's end-day settlement); info menu product information.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'EndDayEnabled', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ProductInfoSetting', '1');
-- The visit's survey, asset tracking and task item entries (OperationMenu menuVariant 6); assets surveyed (mode 2).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MENUVARIANT', '6');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'ASSETMODE', '2');
-- Collections: an amount over the balance is asked about (cash and cheque) instead of refused.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'OVERPAYPROMPTMODE', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'OVERPAYMENTPROMPT', '1');
-- Reports: print and PDF of the reports' documents, the outlet balance report, deleting a document.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Permissions', 'PRINT_PERMISSION');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ClientCode', 'OUTLET_REPORT_CODE');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrinterOptions', 'PRINT_OPTION');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PdfOption', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PdfReportEnabled', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintFormat', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'AllowDelete', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'RouteMode', '1');
-- A long press on an asset offers its details, its photo and a failure reason (AssetTracking).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'LongPressMode', '2');
