package app.loadsheet;

import android.content.Context;

import com.evdenor.xnappsales.ulth.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Load sheet of the IFFCO client: the standard layout with the app's print labels as column
 * headings.
 */
public class CustomLoadSheetFormatter extends StandardLoadSheetFormatter {

    public Context context;

    public String format(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        return format(items);
    }

    @Override
    public String columns() {
        return AppUtils.pad(context.getString(R.string.PrintLable_Item), 9, 'R')
                + AppUtils.pad(context.getString(R.string.PrintLable_ItemDescrpiton), 26, 'R') + AppUtils.pad("UOM", 7, 'R')
                + AppUtils.pad(context.getString(R.string.PrintLable_Qty), 12, 'L') + AppUtils.pad("Alt Qty", 12, 'L')
                + lineSeparator + AppUtils.repeat("-", 66) + lineSeparator;
    }
}
