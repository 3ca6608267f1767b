-- The van-sales route before its round is started (route stage 0): the van menu offers Start Round, whose
-- screen opens the route notebook. Loaded after routes/VanSales.sql.
UPDATE RtSessionControl SET RouteStage = 0;
