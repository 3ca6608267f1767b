-- The pre-sales route on the second side of the beat, dashboard, customer information and survey switches:
-- Round opens BeatSelectionV2 (then CustomerSelectionV2), the login and the main menu's back key DashBoardV2
-- (menuFlags position 0), the info menu's customer information its version 1 screen, the visit's survey its
-- version 1 screen, and the route's cap quota (CapQuotaSetting: the dashboard's quota strip, the info menu's cap
-- quota entry). Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'BeatVersion', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'DashboardVersion', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'CapQuotaSetting', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MENUFLAGS', '10000000');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'CustomerInfoVersion', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'SurveyVersion', '1');
