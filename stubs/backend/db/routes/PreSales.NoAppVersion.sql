-- The pre-sales route from a back end whose download holds no app version table (RtAppVersion). Loaded after routes/PreSales.sql.
DROP TABLE RtAppVersion;
