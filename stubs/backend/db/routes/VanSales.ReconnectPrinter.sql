-- The van-sales route of a client whose printer connection is opened afresh for every printout
-- (CLIENT_RECONNECT_PRINTER: the van stock list prints over the tab's own PrintConnection).
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'CustomerCode', 'CLIENT_RECONNECT_PRINTER');
