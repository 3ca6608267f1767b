-- The same, on a day without calls (no documents). Loaded after routes/PreSales.EodDitra.sql.
DELETE FROM RtCstTrnHeader;
