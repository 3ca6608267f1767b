-- The van route with an assortment: the must-sell lines (norm 1, KPI MSL) are in it, and each route customer has its
-- target of them: C1001 sells all 6 (outlet achieved), C1002 2 of its 4. The route's Value target has a part, Snacks
-- (its TargetGroup Value), that the dashboard lists under it. Loaded after routes/VanSales.sql.
INSERT INTO RtKPICalculationLogic (NormID, IncludeInAssortment, KPIIndicator) VALUES (1, 1, 'MSL');
INSERT INTO RtCustomerTarget (CustomerID, TargetGroup, TargetName, TargetNameA, Description, DescriptionA, Target, TargetAchieved, KPIIndicator, OutletAchieved)
  VALUES (1001, 'Assortment', 'Must sell lines', 'Must sell lines', 'Must sell lines', 'Must sell lines', 6, 6, 'MSL', 1);
INSERT INTO RtCustomerTarget (CustomerID, TargetGroup, TargetName, TargetNameA, Description, DescriptionA, Target, TargetAchieved, KPIIndicator, OutletAchieved)
  VALUES (1002, 'Assortment', 'Must sell lines', 'Must sell lines', 'Must sell lines', 'Must sell lines', 4, 2, 'MSL', 0);
INSERT INTO RtRouteTarget VALUES (1, 'Snacks', 'Snacks', 'Value', 2000, 1500, 0, 80, 100, 1, 4);
