-- The pre-sales route of a distributor: the company's GST and registration numbers, for the order formats' full header.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'GstRegNo', 'GST-1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyRegNo', 'REG-2');
