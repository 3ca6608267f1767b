package app.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one stock_listrow row of StockListAdapter.
 */
public class StockRowHolder {
    public TextView tvItemCode;
    public TextView tvQty;
    public TextView tvItemDesc;
    public TextView tvDmgQty;
    public LinearLayout rowLayout;
    public ImageView imageView;
}
