-- The van-sales route of a PDF client (PDF_CLIENT_CODE, PdfEnabled 1): the load sheet also saves as a PDF.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ClientCode', 'PDF_CLIENT_CODE');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PdfEnabled', '1');
