package app.reports;

import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;

/**
 * Customer quota tab of PromotionDetailsMainV1: the quota, used and balance of the promotion's
 * quota code for the customer.
 */
public class PromotionCustQuotaFragment extends PromotionQuotaFragment {

    @Override
    public String getQueryName() {
        return "clsPromotionDetails_GetCustomerQuota";
    }

    @Override
    public String[] getQueryArgs() {
        return new String[]{Integer.toString(PromotionDetailsMainV1.promoPlanNumber),
                PromotionDetailsMainV1.quotaCode == null ? "" : PromotionDetailsMainV1.quotaCode,
                Integer.toString(PromotionDetailsMainV1.customerId)};
    }
}
