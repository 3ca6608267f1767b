package app.reports;

import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;

/**
 * Assignment tab of PromotionDetailsMainV1: the items or amounts the promotion plan assigns, with
 * their quantity and unit.
 */
public class MechanicsTabFragment extends PromotionQuotaFragment {

    @Override
    public String getQueryName() {
        return "clsPromotionDetails_GetAssignment";
    }

    @Override
    public String[] getQueryArgs() {
        return new String[]{Integer.toString(PromotionDetailsMainV1.promoPlanNumber)};
    }
}
