-- The pre-sales route that keeps a report of each order saved on the first order screen (REPORTOUTPUTENABLED 1): the
-- app appends it to REPORTOUTPUTTARGET, a file under its own files dir. Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'REPORTOUTPUTENABLED', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'REPORTOUTPUTTARGET', 'OrderReport.txt');
