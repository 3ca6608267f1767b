-- The layout version 1 route whose profile shows the dashboard before an offline visit (featureFlags position 6
-- '1') as CustomerDashboardV2 (DashboardType 1), in perfect store mode 0, with a configured header (CUST_DASHBOARD
-- field 1: the IQ perfect row, field value and value type 23). Loaded after routes/PreSales.sql and
-- routes/PreSales.LayoutV1.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'FEATUREFLAGS', '00001010');
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'DashboardType', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PerfectStoreMode', '0');
INSERT INTO RtCustomizedFormFields (FormCode, SectionCode, FieldID, FieldCode, FieldLabel, FieldLabelA, FieldValue, FieldValueType)
  VALUES ('CUST_DASHBOARD', 'CUST_DASHBOARD_HEADER', 1, 'IQ_PERFECT', 'IQ Perfect', 'IQ Perfect', '23', '23');
