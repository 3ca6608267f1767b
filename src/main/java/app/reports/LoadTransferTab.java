package app.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.adapter.CustomKeypadV2;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;
import com.evdenor.xnappsales.ulth.R;

import app.data.RouteSession;
import app.data.SequenceCounter;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One list of the load transfer screen. Add On lists every active product; Off Load, Damages and
 * Van Spoils list the items on the van with their stock (Availability). The keypad value goes to
 * the selected line's EnteredQty.
 */
public class LoadTransferTab extends Fragment {

    public int position;
    public int selected = -1;
    public ListView listView;

    public static LoadTransferTab newInstance(int position) {
        LoadTransferTab tab = new LoadTransferTab();
        Bundle args = new Bundle();
        args.putInt("position", position);
        tab.setArguments(args);
        return tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.load_transfer_tab, container, false);
        position = getArguments() != null ? getArguments().getInt("position") : 0;
        listView = root.findViewById(R.id.lvLoadTransfer);
        try {
            ArrayList<HashMap<String, String>> items = getItems();
            if (items.isEmpty()) {
                loadItems(items);
            }
            refresh();
            ((TextView) root.findViewById(R.id.tvLoadTransferCount)).setText(getString(R.string.LblText_Count) + " : " + items.size());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    select(pos);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError("onCreateView", e, LoadTransferTab.class.getSimpleName());
        }
        return root;
    }

    public final ArrayList<HashMap<String, String>> getItems() {
        if (position == LoadTransferMainV1.secondTabPosition) {
            return LoadTransferMainV1.addOnItems;
        } else if (position == LoadTransferMainV1.thirdTabPosition) {
            return LoadTransferMainV1.damagesItems;
        } else if (position == LoadTransferMainV1.fourthTabPosition) {
            return LoadTransferMainV1.vanSpoilsItems;
        }
        return LoadTransferMainV1.offLoadItems;
    }

    public final void loadItems(ArrayList<HashMap<String, String>> items) {
        String sql;
        String[] args = null;
        if (position == LoadTransferMainV1.secondTabPosition) {
            sql = "SELECT A.ItemNumber, A.ItemCode, A.ItemDescription, 0 AS Availability, COALESCE(A.DefaultDebitPrice, 0) AS DefaultDebitPrice, "
                    + "COALESCE(A.Weight, 0) AS Weight, COALESCE(A.Volume, 0) AS Volume FROM RtProduct AS A "
                    + "WHERE COALESCE(A.IsActive, 1) = 1 AND A.IsBUOM = 1 ORDER BY A.ItemCode";
        } else {
            sql = "SELECT A.ItemNumber, A.ItemCode, A.ItemDescription, "
                    + "SUM((B.LoadQty + B.LoadAddQty - B.LoadCutQty + B.TransferIn - B.TransferOut) - (B.SaleQty - B.ReturnQty) "
                    + "+ (B.EndStockQty - B.VanSpoilsQty)) AS Availability, COALESCE(A.DefaultDebitPrice, 0) AS DefaultDebitPrice, "
                    + "COALESCE(A.Weight, 0) AS Weight, COALESCE(A.Volume, 0) AS Volume "
                    + "FROM RtProduct AS A INNER JOIN RtRouteInventory AS B ON A.ItemNumber = B.ItemNumber "
                    + "WHERE B.RouteKey = ? AND B.InventoryKey = ? GROUP BY A.ItemNumber ORDER BY A.ItemCode";
            args = new String[]{String.valueOf(RouteSession.getRouteKey()), String.valueOf(SequenceCounter.getInventoryKey())};
        }
        Cursor c = ((XnappPreSalesMain) getActivity().getApplicationContext()).dbHelper.rawQuery(sql, args);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> item = new HashMap<>();
                    for (String column : new String[]{"ItemNumber", "ItemCode", "ItemDescription", "Availability",
                            "DefaultDebitPrice", "Weight", "Volume"}) {
                        item.put(column, c.getString(c.getColumnIndex(column)));
                    }
                    item.put("EnteredQty", "0");
                    item.put("Line", item.get("ItemCode") + "  " + item.get("ItemDescription"));
                    items.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    public final void refresh() {
        listView.setAdapter(new SimpleAdapter(getActivity(), getItems(), R.layout.load_transfer_row,
                new String[]{"Line", "EnteredQty"}, new int[]{android.R.id.text1, android.R.id.text2}));
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
            listView.setSelection(selected);
        }
    }

    // Makes the line the load transfer's selected item and shows its quantity on the keypad (the next key replaces it)
    public final void select(int pos) {
        ArrayList<HashMap<String, String>> items = getItems();
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        selected = pos;
        HashMap<String, String> item = items.get(pos);
        LoadTransferMainV1.selectedItemNumber = item.get("ItemNumber");
        LoadTransferMainV1.selectedItemCode = item.get("ItemCode");
        LoadTransferMainV1.selectedItemDescription = item.get("ItemDescription");
        listView.setItemChecked(pos, true);
        if (getActivity() instanceof CustomKeypadV2) {
            ((CustomKeypadV2) getActivity()).setKeypadText(item.get("EnteredQty"));
        }
    }

    public void setValue(String v) {
        if (selected < 0) {
            return;
        }
        getItems().get(selected).put("EnteredQty", v);
        refresh();
    }

    public void moveUp() {
        select(selected - 1);
    }

    public void moveDown() {
        select(selected + 1);
    }
}
