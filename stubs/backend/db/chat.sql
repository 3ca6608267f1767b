-- Chat part: the chat contacts of the route (RouteInfo.getChatUsers reads RtChatUsers, core.sql creates it with
-- SUP01) and the chat settings (AppSettings getters read RtAppSettings). The chat history, groups and message
-- statuses live on the device in XnappMobiChat.s3db (ChatDatabaseAdapter), not here.
-- This device is user 1 on route R001: its own code is 1_R001 (user id _ route code). Contact codes hold no '_'
-- (SendMessageInfo names a receiver by the part of its code after the last '_'). UserType 1 salesman, 2 supervisor.
INSERT INTO RtChatUsers VALUES ('S002', 'Salesman Two', 'Salesman Two', 1);
INSERT INTO RtChatUsers VALUES ('SUP02', 'Supervisor Two', 'Supervisor Two', 2);
-- Own chat code prefix (ChatGroupCreation: prefix_routeCode) and the device key prefix (session key).
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'CodePrefix', '1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'DeviceKeyPrefix', 'DEV');
-- Chat message server (MessageClient posts to ServerUrl) and group channel (MessagePoster/GroupUpdater:
-- http://ChatHost:ChatPort/ChatBucket/..., ChatProtocol 0 = http).
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ServerUrl', '{{SERVER}}/chat');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ApiKey', 'sample-api-key');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AppKey', 'sample-app-key');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'DeviceKey', 'DEVICE01');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'SessionKey', 'DEV_R001');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'TokenKey', 'sample-token');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatHost', '127.0.0.1');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatPort', '{{PORT}}');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatBucket', 'chat');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatProtocol', '0');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatUser', 'chat');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'ChatPassword', 'chat');
-- "ALL" in the contacts sends to this code.
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AllUserCode', 'ALL_R001');
-- Attachments are sent as their S3 URL (ImageBaseUrl + name): these tags find them in a message.
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AttachmentMarker', '/files/s3/xnapp-images/');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'AttachPrefix', '/files/s3/xnapp-images/');
INSERT INTO RtAppSettings VALUES ('AppSettings', -1, 'FileMessageTag', '/files/s3/xnapp-images/');
