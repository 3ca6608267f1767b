-- The pre-sales route whose app language is set to English (LANGUAGE), as the English-only report branches read it.
INSERT OR REPLACE INTO RtAppSettings VALUES ('AppConfig', -1, 'LANGUAGE', 'English');
