package app.reports;

import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;

/**
 * Location quota tab of PromotionDetailsMainV1: the quota, used and balance of the promotion's
 * quota code per location.
 */
public class PromotionLocationQuotaFragment extends PromotionQuotaFragment {

    @Override
    public String getQueryName() {
        return "clsPromotionDetails_GetLocationQuota";
    }

    @Override
    public String[] getQueryArgs() {
        return new String[]{Integer.toString(PromotionDetailsMainV1.promoPlanNumber),
                PromotionDetailsMainV1.quotaCode == null ? "" : PromotionDetailsMainV1.quotaCode};
    }
}
