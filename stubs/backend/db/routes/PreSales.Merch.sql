-- The pre-sales route whose visit offers the merchandising menu (menu variant 7: MerchandizeMenu, with the
-- customer's display contracts among its entries). Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'MENUVARIANT', '7');
