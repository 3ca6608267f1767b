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
        String prices = row == null ? "" : row.getCmp1Name() + " " + row.getCmp1Mrp() + ", " + row.getCmp2Name() + " "
                + row.getCmp2Mrp() + ", " + row.getCmpOtherName() + " " + row.getCmpOtherMrp();
        ((TextView) root.findViewById(R.id.tvMerchInfo)).setText(getString(R.string.Msg_CmpPromo_Info, prices));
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
