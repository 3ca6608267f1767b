-- The pre-sales route of a distributor: the company's GST and registration numbers and the print flags for the order formats' full header.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'GstRegNo', 'GST-1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyRegNo', 'REG-2');
-- Print flags: the distributor header (1st), the full company header (6th) and the GST number (7th).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintFlags', '1000011');
