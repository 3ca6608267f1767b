-- The van route with an assortment (routes/VanSales.Assortment.sql), its dashboard the second version (DashBoardV2).
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'DashboardVersion', '1');
