-- The pre-sales route with chat on (the chat item in every screen's header), for the chat attachment run.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatSetting', '1');
