-- The pre-sales route with notifications: the main menu offers Notification (NotificationMenu), and the start-up
-- polls the real-time changes every PollIntervalMs. Loaded after routes/PreSales.sql.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'NOTIFICATIONSENABLED', '1');
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppSettings', -1, 'PollIntervalMs', '60000');
