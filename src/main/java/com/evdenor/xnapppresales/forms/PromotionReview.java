package com.evdenor.xnapppresales.forms;

/**
 * Review of the promotions applied to the current transaction, shown after the promotion list
 * and before the summary screen. It is the promotion summary screen started for a result: Next
 * returns RESULT_OK and back returns RESULT_CANCELED.
 */
public class PromotionReview extends PromotionSummary {
}
