package adapters;

import android.content.Context;

import app.adapters.ReadOnlyListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A read-only list whose rows may run over several lines: the rows and columns of
 * ReadOnlyListAdapter, plus a row tag and whether long texts wrap.
 */
public class ExtendListAdapter extends ReadOnlyListAdapter {

    public Object rowTag;
    public boolean wrapText;

    public ExtendListAdapter(Context context, int layoutId, String[] columnKeys, ArrayList<HashMap<String, String>> rows, float[] widths,
                             int columnCount, int highlightColumn, Object rowTag, boolean wrapText) {
        super(context, layoutId, columnKeys, rows, widths, columnCount, highlightColumn);
        this.rowTag = rowTag;
        this.wrapText = wrapText;
    }
}
