-- The GRN route of a distributor whose GRN screen prints the invoice's order header on the Bluetooth printer
-- (report mode), in the other layouts' format (print layout not 23): the company's GST and registration numbers, the
-- print flags of the full header (distributor 1st, company header 6th, GST number 7th; the despatch-date labels, 3rd,
-- off), and the PO reference entered on the summary, which invoice flow mode 2 hands on to the GRN entry.
-- Loaded after routes/VanSales.Grn.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ReportMode', 'REPORT_BLUETOOTH');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'GstRegNo', 'GST-1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CompanyRegNo', 'REG-2');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PrintFlags', '1000011');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PoReferenceMode', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'InvoiceFlowMode', '2');
