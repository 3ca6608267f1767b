-- The pre-sales route with tax mode 1 (a report line's value takes its tax head's rate), for the reports' tax run.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'TaxMode', '1');
