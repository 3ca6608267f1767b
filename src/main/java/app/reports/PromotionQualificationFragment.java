package app.reports;

import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;

/**
 * Qualification tab of PromotionDetailsMainV1: the items that qualify for the promotion plan, with
 * their minimum quantity and unit.
 */
public class PromotionQualificationFragment extends PromotionQuotaFragment {

    @Override
    public String getQueryName() {
        return "clsPromotionDetails_GetQualification";
    }

    @Override
    public String[] getQueryArgs() {
        return new String[]{Integer.toString(PromotionDetailsMainV1.promoPlanNumber)};
    }
}
