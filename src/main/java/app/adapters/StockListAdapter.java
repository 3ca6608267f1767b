/*
 * Binds a list of StockItem rows to a ListView. getView inflates stock_listrow once per recycled
 * view, keeps its child views in a StockRowHolder tag, and fills the code, quantity and
 * description on every call. compactMode hides the image and damaged quantity, and useAltText
 * chooses which damaged quantity text is shown.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.StockItem;
import app.util.ErrorLogger;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

public class StockListAdapter extends BaseAdapter {

    public Context context;
    /**
     * The caller's own list is stored, not a copy, so changes to it show after the adapter is
     * notified.
     */
    public ArrayList<StockItem> items;
    public boolean compactMode;
    public boolean useAltText;

    public StockListAdapter(Context context, ArrayList<StockItem> items, boolean compactMode, boolean useAltText) {
        this.context = context;
        this.items = items;
        this.compactMode = compactMode;
        this.useAltText = useAltText;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for every position, so AdapterView.getItemAtPosition yields null too and row
     * data comes only from items.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StockRowHolder holder = null;

        try {
            // A null convertView means no recycled row is available, so one is inflated and its
            // views are looked up once.
            if (convertView == null)
            {
                holder = new StockRowHolder();

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // With a null root the attach flag has no effect, and inflate returns the row's
                // own root view.
                convertView = inflater.inflate(R.layout.stock_listrow, null, true);

                holder.tvItemCode = (TextView) convertView.findViewById(R.id.tv_ItemCode);
                holder.tvQty = (TextView) convertView.findViewById(R.id.tv_Qty);
                holder.tvItemDesc = (TextView) convertView.findViewById(R.id.tv_Itemdesc);
                holder.tvDmgQty = (TextView) convertView.findViewById(R.id.tv_dmgQty);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView3);

                convertView.setTag(holder);
            }
            else {
                // Recycled rows reuse the holder, avoiding another findViewById pass.
                holder = (StockRowHolder) convertView.getTag();
            }

            if (holder != null)
            {
                StockItem it = items.get(position);

                // Both branches set the visibility explicitly because a recycled row may keep the
                // settings of its previous mode.
                if (compactMode) {
                    // Hide the image and the damaged quantity
                    holder.rowLayout.setWeightSum(2.0f);
                    holder.imageView.setVisibility(View.GONE);
                    holder.tvDmgQty.setVisibility(View.GONE);
                }
                else
                {
                    holder.rowLayout.setWeightSum(3.0f);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.tvDmgQty.setVisibility(View.VISIBLE);

                    // The damaged quantity text is only written in full mode; in compact mode the
                    // view stays hidden with whatever text it held.
                    if (useAltText)
                        holder.tvDmgQty.setText(it.getAltDamagedQty());
                    else
                        holder.tvDmgQty.setText(it.getDamagedQty());
                }

                holder.tvItemCode.setText(it.getItemCode());
                holder.tvQty.setText(it.getQty());
                holder.tvItemDesc.setText(it.getItemDesc());
            }

        }
        catch (Exception ex) {
            // Errors are logged and the view is still returned, so one bad row does not abort the
            // list.
            ErrorLogger.e("getView", ex, StockListAdapter.class.getSimpleName());
        }

        return convertView;
    }
}
