-- The same, with a session that holds no delivery date. Loaded after routes/PreSales.Dates.sql.
UPDATE RtAppSettings SET SettingValue = '' WHERE SettingGroup = 'RouteSession' AND SettingName = 'DeliveryDate';
