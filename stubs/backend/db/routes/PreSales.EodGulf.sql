-- The pre-sales route of a company whose end-of-day report is the second format (EndDayMenu picks it by
-- AppSettings CompanyCode).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyCode', 'GULF_INTERNATIONAL');
