-- The pre-sales route with layout version 1: the customer selection opens CustomerProfileV1 (the other
-- side of the profile switch). Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('RouteInfo', -1, 'LayoutVersion', '1');
-- Its profile stays open until Next (featureFlags position 4 '1') and shows the customer's credit limit and
-- status (CUST_PROFILE fields 13 and 16).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'FEATUREFLAGS', '00001000');
INSERT INTO RtCustomizedFormFields (FormCode, SectionCode, FieldID, FieldCode, FieldLabel, FieldLabelA, FieldValue, FieldRowNumber, LayoutWeight, LayoutWidth, LayoutHeight, FieldHeight)
  VALUES ('CUST_PROFILE', 'CUST_PROFILE_HEADER', 1, 'CREDIT_LIMIT', 'Credit Limit', 'Credit Limit', '13', 1, 0, -1, -4, -2);
INSERT INTO RtCustomizedFormFields (FormCode, SectionCode, FieldID, FieldCode, FieldLabel, FieldLabelA, FieldValue, FieldRowNumber, LayoutWeight, LayoutWidth, LayoutHeight, FieldHeight)
  VALUES ('CUST_PROFILE', 'CUST_PROFILE_HEADER', 2, 'CREDIT_STATUS', 'Status', 'Status', '16', 2, 0, -1, -4, -2);
