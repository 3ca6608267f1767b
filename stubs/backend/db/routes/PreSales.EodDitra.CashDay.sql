-- The same, on a day of cash sales only (the credit sale INV-1503 paid in cash) and with the collection COL-1505
-- taken on account (no document prefix). Loaded after routes/PreSales.EodDitra.sql.
UPDATE RtCstTrnHeader SET PaymentType = 0 WHERE TransactionKey = 9503;
UPDATE RtCstTrnHeader SET DocumentPrefix = '' WHERE TransactionKey = 9505;
