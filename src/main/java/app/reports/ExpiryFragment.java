package app.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.forms.MerchandiseStockCheck;
import com.evdenor.xnappsales.ulth.R;

/**
 * Expiry tab of the merchandise stock details: the selected item and the quantity to check for
 * expiry on the shelf.
 */
public class ExpiryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.merchandise_info_tab, container, false);
        MerchandiseStockCheck.ItemRow row = CmpPromoFragment.selectedItem();
        ((TextView) root.findViewById(R.id.tvMerchTitle)).setText(row == null ? getString(R.string.LblText_Expiry)
                : row.getItemCode() + "  " + row.description);
        ((TextView) root.findViewById(R.id.tvMerchInfo)).setText(getString(R.string.Msg_Expiry_Info,
                row == null ? "0" : String.valueOf(row.getPickQty())));
        return root;
    }
}
