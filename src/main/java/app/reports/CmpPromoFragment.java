package app.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.forms.MerchandiseReplenish;
import com.evdenor.xnapppresales.forms.MerchandiseStockCheck;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsMainV1;
import com.evdenor.xnappsales.ulth.R;

import app.util.AppUtils;

/**
 * Competitor promotion tab of the merchandise stock details: the competitor names and prices
 * recorded for the selected item or category row.
 */
public class CmpPromoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.merchandise_info_tab, container, false);
        ((TextView) root.findViewById(R.id.tvMerchTitle)).setText(getString(R.string.LblText_CmpPromo));
        MerchandiseStockCheck.CompetitorRow row = !MerchandiseStockDetailsMainV1.byCategory ? selectedItem()
                : (MerchandiseStockDetailsMainV1.mode == 2 ? MerchandiseReplenish.categoryRows : MerchandiseStockCheck.categoryRows)
                .get(MerchandiseStockDetailsMainV1.rowIndex);
        // the competitors entered (a name or a price), each price to two places
        StringBuilder prices = new StringBuilder();
        String[] names = row == null ? new String[0] : new String[]{row.getCmp1Name(), row.getCmp2Name(), row.getCmpOtherName()};
        double[] mrps = row == null ? new double[0] : new double[]{row.getCmp1Mrp(), row.getCmp2Mrp(), row.getCmpOtherMrp()};
        for (int i = 0; i < names.length; i++) {
            if (!names[i].trim().isEmpty() || mrps[i] != 0) {
                prices.append(prices.length() > 0 ? ", " : "").append((names[i].trim() + " " + AppUtils.formatDecimals(mrps[i], 2)).trim());
            }
        }
        String name = row instanceof MerchandiseStockCheck.ItemRow ? ((MerchandiseStockCheck.ItemRow) row).description
                : row instanceof MerchandiseStockCheck.CategoryRow ? ((MerchandiseStockCheck.CategoryRow) row).code : "";
        ((TextView) root.findViewById(R.id.tvMerchInfo)).setText(prices.length() == 0 ? getString(R.string.Msg_CmpPromo_None, name)
                : getString(R.string.Msg_CmpPromo_Info, name, prices));
        return root;
    }

    // The item row shown by the details screen, null for a category row
    public static MerchandiseStockCheck.ItemRow selectedItem() {
        int index = MerchandiseStockDetailsMainV1.rowIndex;
        java.util.ArrayList<MerchandiseStockCheck.ItemRow> rows = MerchandiseStockDetailsMainV1.mode == 2
                ? MerchandiseReplenish.itemRows : MerchandiseStockCheck.itemRows;
        if (MerchandiseStockDetailsMainV1.byCategory || index < 0 || index >= rows.size()) {
            return null;
        }
        return rows.get(index);
    }
}
