-- The van-sales sample route (connection name VanSales): route type 1, invoices in the visit, van stock. Loaded after
-- the common files; one setting a line, INSERT OR REPLACE (a name set here replaces the common value).
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteType', '1');
-- The van was loaded (route stage 3): the van menu's Inventory, Round and End Round (settlement mode 1) are open.
UPDATE RtSessionControl SET RouteStage = 3;
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'SETTLEMENTMODE', '1');
-- Every step of the visit offered and open (see PreSales.sql); the invoice is offered (no delivery flag).
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'MenuFlags', '11111');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'DeliveryFlag', '0');
-- The second side of the version switches: InvoiceSalesV2, InvoiceSummaryV2, StockTakeV2.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'InvoiceVersion', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'summaryMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'StockTakeVersion', '1');
-- Van stock: each invoice line shows the van's stock (StockFlag); the stock limit caps the quantity that the Copy key
-- copies (StockLimitFlag), a keyed quantity is not checked against the van.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'StockFlag', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'StockLimitFlag', '1');
-- A held invoice's lines come back with the quantity text they were held with (DisplayItemQuantity, 0/5 or 1/0).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'DisplayQuantityMode', '1');
-- Main menu End Day settlement.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'EndDayEnabled', '1');
-- The visit's asset tracking entry (menuVariant 1).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MENUVARIANT', '1');
-- Chat from every screen's header.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatSetting', '1');
-- The sync screen's mid-day upload (route status 3: the day started on the back-end).
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteSession', -1, 'RouteStatus', '3');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MIDDAYENABLED', '1');
-- The load sheet of the route's day (route week 1, day 2 + the next day's offset 1): Cola and Water.
INSERT INTO RtLoadItems VALUES (1, 'ITM001', 1, 3, 48);
INSERT INTO RtLoadItems VALUES (2, 'ITM002', 1, 3, 24);
-- Its load-out adds the sheet's quantities to the van's stock, carried into the next inventory key.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'AutoCalculateLoadOut', '1');
-- After login, and on back from the main menu, the dashboard (menuFlags position 0; DashBoard, DashboardVersion 0).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MENUFLAGS', '10000000');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'DashboardVersion', '0');
-- Background GPS tracking from the main menu (LocationTracker), each fix kept and sent (capture mode 2).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'GPSTRACKINGENABLED', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'CAPTUREMODE', '2');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'MinSaveIntervalSeconds', '0');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'MinDistanceMeters', '0');
-- The info menu's cap quota entry (CapQuotaInfo, the route's product cap quotas).
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'CapQuotaSetting', '1');
-- Reports: print and PDF of the reports' documents, as on the pre-sales route; the invoices tab's print and PDF
-- (the printer module among the enabled features, PDF sharing).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrinterOptions', 'PRINT_OPTION');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PdfOption', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PdfReportEnabled', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'EnabledFeatures', 'printerModule');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PdfSharingFlag', '1');
-- The load transfer's maximum load (MaxLoadLimit, at the items' default debit price as the van's loaded value): the
-- sample van's stock (5,422.50), its load sheet and an add-on stay under it.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'MaxLoadLimit', '10000');
