-- The pre-sales route printing in the item-tax region format (company TRN/TIN, each line's tax).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'Region', 'REGION_ITEM_TAX');
