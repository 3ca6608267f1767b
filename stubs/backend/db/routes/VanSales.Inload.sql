-- The van route counted at load-in (inload mode 1): End Round checks the van stock (Checker), takes the
-- odometer, then the physical count (Load_PI_Check) and its variance report. Loaded after routes/VanSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'INLOADMODE', '1');
