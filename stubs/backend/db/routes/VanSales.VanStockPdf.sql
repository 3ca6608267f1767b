-- The van-sales route of a PDF export client (CLIENT_PDF_EXPORT, PdfExportFlag 1): the van stock also saves as a PDF.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CustomerCode', 'CLIENT_PDF_EXPORT');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PdfExportFlag', '1');
