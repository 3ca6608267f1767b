-- The same, C1001 without a price list (pricing key NULL). Loaded after routes/PreSales.V2.Distributor.sql.
UPDATE RtCustomer SET PricingKey = NULL WHERE CustomerID = 1001;
