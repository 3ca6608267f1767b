-- The pre-sales route with a second line discount for C1001: plan 23, 5% off water (as plan 22 on chips).
INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionDescription, PromotionTitle, PromotionCode, PromotionID, PromotionType,
  PromotionTypeCode, ConditionType, RangeBasis, Qualification, PromotionQuotaCode, AllowPromotionQuota, QuotaType, PromotionMechanics,
  BasicValue, PromotionRemarks, StartDate, EndDate, TransactionType)
  VALUES (23, '5% off Water', 'Water discount', 'PR23', 'P23', 'Percent Off Line Item', 2, 'DT', 1, 'Water 500ml x12',
  '', 0, 0, '0', 5, '', '2026-12-01', '2026-12-31', 1);
INSERT INTO RtPromotionCustomer (PromotionPlanNumber, CustomerID) VALUES (23, 1001);
INSERT INTO RtPromotionRange VALUES (23, 'PR23', 'P23', 1, 99, 5, 1, 2, 'CS', '%', '0', '0');
INSERT INTO RtPromotionQualification VALUES (23, 2, 1, 'CS');
