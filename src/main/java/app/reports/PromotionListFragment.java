/*
 * Shows the value ranges of one promotion as a table and lets the user long-press a row to jump to
 * another tab of the hosting PromotionDetailsMainV1 activity. onCreateView picks column weights
 * for the current range mode, creates the row list and calls loadPromotionData. That method reads
 * which promotion is selected from the activity's static fields, queries its ranges and turns each
 * cursor row into a string map keyed by column name. PromotionAdapter draws those maps as text
 * columns and adds a rule where the plan number changes. Long presses call loadQualification or
 * loadAssignment, which write the chosen plan and values into static fields and then switch tabs;
 * both rely on the key order that loadPromotionData uses.
 */
package app.reports;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdenor.xnapppresales.forms.ProductInfo;
import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnappsales.ulth.R;

import app.data.AppSettings;
import app.data.DatabaseHelper2;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expects to be hosted by PromotionDetailsMainV1, because the long-press handlers cast
 * getActivity() to that class to switch tabs.
 */
public class PromotionListFragment extends Fragment
{
    /**
     * Replaced with a new instance on every loadPromotionData call that gets a cursor, so a held
     * reference can point to an older adapter.
     */
    public PromotionAdapter adapter;
    public View rootView;
    /**
     * One map per range row, keyed by the column names in colHeaders. The adapter holds this same
     * list object, so clearing or refilling it changes what the adapter shows once it is notified.
     */
    public ArrayList<HashMap<String, String>> rows;
    /**
     * Null until onCreateView sets it. In range mode it holds seven weights, and in non-range mode
     * five. The first weight is the row's weight sum and the rest are per-column weights.
     */
    public float[] columnWeights=null;


    public PromotionListFragment() {
        // Required empty public constructor
    }


    /**
     * Must run after onCreateView has set rootView and rows: rootView is used before the try
     * block, and rows.clear() runs first inside it.
     */
    public final void loadPromotionData()
    {
        ListView locListView;
        Cursor cursor =null;

        locListView = (ListView) rootView.findViewById(R.id.listView_promotionMain);
        try
        {
            // The list is emptied before the query, so if the cursor comes back null the early
            // return leaves it empty rather than stale.
            rows.clear();
            String[] colHeaders;
            // Range mode adds "max" and "repeat" columns, which gives eight keys instead of six.
            // loadQualification, loadAssignment and the adapter's separator logic index these
            // arrays by position, so the order must stay in step with them.
            if(AppSettings.getPromotionRangeMode()!=0)
            {
                String colArray[] = {"min", "uomMin", "max", "promo", "uomPromo", "repeat","promoPlanNumber", "exclusionOption"};
                colHeaders=colArray;
            }
            else
            {
                String colArray[] = {"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
                colHeaders=colArray;
            }


            DatabaseHelper2 db = new DatabaseHelper2(getActivity());

            // The promotion comes from the summary list when the caller is "CustPromoList" or
            // "PromotionSummary", and from the plain promotion list otherwise. In both cases the
            // index is the shared promotionPosition.
            if (PromotionDetailsMainV1.callingClass.equals("CustPromoList") || PromotionDetailsMainV1.callingClass.equals("PromotionSummary"))
            {
                // A null or empty promotion code falls back to a lookup by promotion id. Otherwise
                // the code is used.
                if (PromotionDetailsMainV1.arrayPromoSummaryList.get(PromotionDetailsMainV1.promotionPosition).getPromotionCode() == null || PromotionDetailsMainV1.arrayPromoSummaryList.get(PromotionDetailsMainV1.promotionPosition).getPromotionCode().length() == 0)
                    cursor=db.getPromotionRangesById(PromotionDetailsMainV1.arrayPromoSummaryList.get(PromotionDetailsMainV1.promotionPosition).getPromotionId());
                else
                    cursor=db.getPromotionRangesByCode(PromotionDetailsMainV1.arrayPromoSummaryList.get(PromotionDetailsMainV1.promotionPosition).getPromotionCode());
            }
            else
            {
                if (PromotionDetailsMainV1.arrayPromoList.get(PromotionDetailsMainV1.promotionPosition).getPromotionCode() == null || PromotionDetailsMainV1.arrayPromoList.get(PromotionDetailsMainV1.promotionPosition).getPromotionCode().length() == 0)
                    cursor=db.getPromotionRangesById(PromotionDetailsMainV1.arrayPromoList.get(PromotionDetailsMainV1.promotionPosition).getPromotionId());
                else
                    cursor=db.getPromotionRangesByCode(PromotionDetailsMainV1.arrayPromoList.get(PromotionDetailsMainV1.promotionPosition).getPromotionCode());
            }

            // With no cursor, the method returns without building a new adapter; the finally block
            // still runs but has nothing to close.
            if (cursor == null)
                return;

            if (cursor.moveToFirst())
            {
                do
                {
                    HashMap<String, String> map = new HashMap<String, String>();

                    // A stored "1" becomes "Yes" and any other value becomes "No".
                    String repeatingRange = cursor.getString(cursor.getColumnIndex("RepeatingRange"));
                    if (repeatingRange.equals("1"))
                        repeatingRange = "Yes";
                    else
                        repeatingRange = "No";

                    // These two codes choose the unit labels below: a RangeBasis of 2 shows the
                    // amount label instead of QualificationUOM.
                    int RangeBasis = cursor.getInt(cursor.getColumnIndex("RangeBasis"));
                    int PromoType = cursor.getInt(cursor.getColumnIndex("PromotionTypeCode"));

                    if(AppSettings.getPromotionRangeMode()!=0)
                    {
                        // Low, high and promotion amounts pass through AppUtils.formatAmount, so
                        // they are stored as display strings. loadQualification and loadAssignment
                        // strip commas from them before parsing.
                        map.put(colHeaders[0], AppUtils.formatAmount(cursor.getDouble(cursor.getColumnIndex("RangeLow"))));

                        if (RangeBasis == 2)
                            map.put(colHeaders[1], getString(R.string.LblText_Promo_UOM_Amt));
                        else
                            map.put(colHeaders[1], cursor.getString(cursor.getColumnIndex("QualificationUOM")));

                        map.put(colHeaders[2], AppUtils.formatAmount(cursor.getDouble(cursor.getColumnIndex("RangeHigh"))));
                        map.put(colHeaders[3], AppUtils.formatAmount(cursor.getDouble(cursor.getColumnIndex("PromotionAmount"))));

                        // In range mode, type 1 shows the amount label, type 2 shows "%", and
                        // every other type shows AssignmentUOM.
                        if (PromoType == 1)
                            map.put(colHeaders[4], getString(R.string.LblText_Promo_UOM_Amt));
                        else if (PromoType == 2)
                            map.put(colHeaders[4], "%");
                        else
                            map.put(colHeaders[4], cursor.getString(cursor.getColumnIndex("AssignmentUOM")));

                        map.put(colHeaders[5], repeatingRange);
                        map.put(colHeaders[6], cursor.getString(cursor.getColumnIndex("PromotionPlanNumber")));
                        map.put(colHeaders[7], cursor.getString(cursor.getColumnIndex("ExclusionOption")));
                    }
                    else
                    {
                        map.put(colHeaders[0], AppUtils.formatAmount(cursor.getDouble(cursor.getColumnIndex("RangeLow"))));
                        if (RangeBasis == 2)
                            map.put(colHeaders[1], getString(R.string.LblText_Promo_UOM_Amt));
                        else
                            map.put(colHeaders[1], cursor.getString(cursor.getColumnIndex("QualificationUOM")));

                        map.put(colHeaders[2], AppUtils.formatAmount(cursor.getDouble(cursor.getColumnIndex("PromotionAmount"))));

                        // In non-range mode, types 5 and 6 join 1 and 2. For example, type 6 shows
                        // "%" and type 3 shows AssignmentUOM.
                        if (PromoType == 1 || PromoType == 5)
                            map.put(colHeaders[3], getString(R.string.LblText_Promo_UOM_Amt));
                        else if (PromoType == 2 || PromoType == 6)
                            map.put(colHeaders[3], "%");
                        else
                            map.put(colHeaders[3], cursor.getString(cursor.getColumnIndex("AssignmentUOM")));

                        map.put(colHeaders[4], cursor.getString(cursor.getColumnIndex("PromotionPlanNumber")));
                        map.put(colHeaders[5], cursor.getString(cursor.getColumnIndex("ExclusionOption")));
                    }
                    rows.add(map);
                } while (cursor.moveToNext());
            }
            // visibleColumns is the key count minus two: 6 in range mode and 4 otherwise. That
            // hides the plan-number and exclusion keys, which are kept only for logic. A
            // separatorPosition of -1 matches no row, so no row gets the green background.
            adapter = new PromotionAdapter(getActivity(), R.layout.common_listview, colHeaders,rows, columnWeights,colHeaders.length - 2,-1);
            locListView.setAdapter(adapter);

        }
        catch(Exception ex)
        {
            ErrorLogger.logError("loadPromotionData", ex, getClass().getSimpleName());
        }
        finally
        {
            // Closes the cursor on every exit path, including a thrown exception and the normal
            // path after the adapter is built.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    /**
     * The layout is inflated first because loadPromotionData looks up the ListView through
     * rootView. rows is created just before the load, since the load clears it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_promotion_details_min_max, container, false);
        // Weights in range mode are 8.3 for the row sum, then 1.2+1.2+1.2+1.7+1.2+1.8 = 8.3 across
        // the six columns.
        if(AppSettings.getPromotionRangeMode()!=0)
            columnWeights=new float[]{8.3f,1.2f,1.2f,1.2f,1.7f,1.2f,1.8f};
        else
        {
            // Weights in non-range mode are 5.3 for the sum, then 1.2+1.2+1.7+1.2 = 5.3 across
            // four columns. The header's weight sum is set to 5.3 below so the header lines up
            // with the data rows.
            columnWeights=new float[]{5.3f,1.2f,1.2f,1.7f,1.2f};

            TextView maxValue = (TextView) rootView.findViewById(R.id.tvMax);
            TextView repeatRange = (TextView) rootView.findViewById(R.id.tvRepeat);
            LinearLayout RangeLayout = (LinearLayout) rootView.findViewById(R.id.linMinMax);
            ImageView ivSep2 = (ImageView) rootView.findViewById(R.id.ivSep2);
            ImageView ivSep3 = (ImageView) rootView.findViewById(R.id.ivSep3);

            // Hides the max and repeat headers and two separator images, because non-range rows
            // have no such columns.
            maxValue.setVisibility(View.GONE);
            repeatRange.setVisibility(View.GONE);
            RangeLayout.setWeightSum(5.3f);
            ivSep2.setVisibility(View.GONE);
            ivSep3.setVisibility(View.GONE);
        }

        rows=new ArrayList<HashMap<String, String>>();
        loadPromotionData();
        return rootView;
    }

    /**
     * Rebuilds the rows and notifies the adapter. When the load succeeds, the notified adapter is
     * the newly created one. When the cursor is null, the old adapter is notified and shows the
     * now empty shared list.
     */
    public void reload()
    {
        loadPromotionData();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Reached by a long press on the first two columns. It does nothing unless the activity has a
     * quota tab, which is marked by quotaTab not being -1.
     */
    public final void loadQualification(final HashMap<String, String> rowData)
    {
        try
        {
            if(PromotionDetailsMainV1.quotaTab!=-1)
            {
                int promotionPlanNo;
                String colHeaders[];
                if(AppSettings.getPromotionRangeMode()!=0)
                {
                    String colArray[]={"min", "uomMin", "max", "promo", "uomPromo", "repeat","promoPlanNumber", "exclusionOption"};
                    colHeaders=colArray;
                    // The plan number is at key index 6 in range mode and index 4 otherwise,
                    // matching the colHeaders order in loadPromotionData.
                    promotionPlanNo=AppUtils.toInt(rowData.get(colHeaders[6]));
                }
                else
                {
                    String colArray[]={"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
                    colHeaders=colArray;
                    promotionPlanNo=AppUtils.toInt(rowData.get(colHeaders[4]));
                }

                PromotionDetailsMainV1.selectedPlanNumber = promotionPlanNo;
                // The "min" value was formatted with thousands separators, so commas are removed
                // before AppUtils.toInt; for example "1,200" becomes "1200".
                PromotionDetailsMainV1.qualificationValue=AppUtils.toInt(rowData.get(colHeaders[0]).replace(",",""));
                // The minimum comes from the plan's first row in the database, not from the
                // pressed row. The static fields are all assigned before selectTab, so anything
                // run by the tab switch sees the new values.
                PromotionDetailsMainV1.minQualificationValue=queryMinValue(PromotionDetailsMainV1.selectedPlanNumber,true);
                (((PromotionDetailsMainV1)getActivity())).selectTab(PromotionDetailsMainV1.quotaTab);
            }
        }
        catch(Exception ex)
        {
            ErrorLogger.logError("loadQualification", ex, getClass().getSimpleName());
        }
    }
    /**
     * Returns the RangeLow or PromotionAmount integer from the first row of the plan's values. It
     * returns 0 when there is no cursor, no row or an exception. Returning from inside try still
     * runs finally, so the cursor is closed.
     */
    public final int queryMinValue(int promotionPlanNo, boolean rangeLow)
    {
        Cursor reader = null;
        try
        {
            DatabaseHelper2 dbh = new DatabaseHelper2(getActivity());
            reader=dbh.getPromotionPlanValues(promotionPlanNo);
            if(reader!=null && reader.moveToFirst())
            {
                int colNumber=rangeLow ? reader.getColumnIndex("RangeLow") : reader.getColumnIndex("PromotionAmount");
                return reader.getInt(colNumber);
            }

        }
        catch(Exception ex)
        {
            ErrorLogger.logError("getMinValues", ex, getClass().getSimpleName());
        }
        finally
        {
            if (reader != null && !reader.isClosed())
                reader.close();
        }
        return 0;
    }
    /**
     * Mirrors loadQualification for the promotion columns. It runs only when mechanicsTab is not
     * -1 and stores the pressed row's promo amount and the plan's minimum assignment before
     * switching to that tab.
     */
    public final void loadAssignment(final HashMap<String, String> rowData)
    {
        try
        {
            if(PromotionDetailsMainV1.mechanicsTab!=-1)
            {
                int promotionPlanNo,promoVal;

                String colHeaders[];

                if (AppSettings.getPromotionRangeMode() != 0)
                {
                    String colArray[]={"min", "uomMin", "max", "promo", "uomPromo", "repeat","promoPlanNumber", "exclusionOption"};
                    colHeaders=colArray;

                    promotionPlanNo=AppUtils.toInt(rowData.get(colHeaders[6]));
                    // The promo amount is at key index 3 in range mode and index 2 otherwise.
                    // Commas are stripped as in loadQualification.
                    promoVal=AppUtils.toInt(rowData.get(colHeaders[3]).replace(",",""));
                }
                else
                {
                    String colArray[]={"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
                    colHeaders=colArray;

                    promotionPlanNo=AppUtils.toInt(rowData.get(colHeaders[4]));
                    promoVal=AppUtils.toInt(rowData.get(colHeaders[2]).replace(",",""));
                }

                PromotionDetailsMainV1.selectedPlanNumber=promotionPlanNo;
                PromotionDetailsMainV1.assignmentValue=promoVal;
                // Passing false makes queryMinValue read PromotionAmount instead of RangeLow.
                PromotionDetailsMainV1.minAssignmentValue=queryMinValue(PromotionDetailsMainV1.selectedPlanNumber,false);

                (((PromotionDetailsMainV1)getActivity())).selectTab(PromotionDetailsMainV1.mechanicsTab);
            }
        }
        catch(Exception ex)
        {
            ErrorLogger.logError("loadAssignment", ex, getClass().getSimpleName());
        }
    }

    /**
     * Renders each row map as up to six weighted TextViews in the common list row layout, hiding
     * columns beyond visibleColumns.
     */
    public class PromotionAdapter extends BaseAdapter
    {
        public Context context;
        public String[] keys;
        public int layoutId;
        public ArrayList<HashMap<String, String>> rows;
        /**
         * weightCol1 is the row's weight sum. weightCol2 to weightCol7 are the weights of text
         * columns one to six, so column n uses weightCol(n+1).
         */
        public float weightCol1, weightCol2, weightCol3, weightCol4,weightCol5,weightCol6,weightCol7;
        /**
         * A row whose position equals separatorPosition gets the green background. visibleColumns
         * caps how many text columns stay shown.
         */
        public int separatorPosition,visibleColumns;
        /**
         * Starts empty. A column index gets END gravity and right padding only if it has been
         * added to this list.
         */
        public ArrayList<Integer> rightAlignedColumns;

        /**
         * Weights are copied one by one only while the array is long enough. With the five-weight
         * array, weightCol6 and weightCol7 stay 0f.
         */
        public PromotionAdapter(Context context, int layoutId, String[] keys,ArrayList<HashMap<String, String>> rows,float[] columnWeights,int visibleColumns,int separatorPosition)
        {
            try
            {
                this.context = context;
                LayoutInflater.from(context);

                this.rows = rows;
                this.keys = keys;
                this.layoutId = layoutId;

                if(columnWeights.length>0)
                    weightCol1=columnWeights[0];

                if(columnWeights.length>1)
                    weightCol2=columnWeights[1];

                if(columnWeights.length>2)
                    weightCol3=columnWeights[2];

                if(columnWeights.length>3)
                    weightCol4=columnWeights[3];

                if(columnWeights.length>4)
                    weightCol5=columnWeights[4];

                if(columnWeights.length>5)
                    weightCol6=columnWeights[5];

                if(columnWeights.length>6)
                    weightCol7=columnWeights[6];

                this.visibleColumns=visibleColumns;
                this.separatorPosition=separatorPosition;

                rightAlignedColumns=new ArrayList<>();
            }
            catch(Exception ex)
            {
                ErrorLogger.logError("ListViewAdapter", ex, PromotionAdapter.class.getSimpleName());
            }
        }
        /**
         * Counts the shared rows list, so items added or removed by the fragment show up after
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return rows.size();
        }
        /**
         * Returns the position, not the row map; callers that need the data must read rows
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Reuses convertView through its ViewHolder tag, so findViewById runs only when a row is
         * first inflated. Every per-row setting is applied again on each bind, because a recycled
         * view keeps whatever the previous row set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            View rowView=convertView;


            try {
                if(convertView!=null)
                {
                    holder=(ViewHolder) convertView.getTag();
                }
                else {
                    holder = new ViewHolder();

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(layoutId, null);

                    holder.rowLayout = (LinearLayout) rowView.findViewById(R.id.lstRow1);
                    holder.col1Text = (TextView) rowView.findViewById(R.id.tv1);
                    holder.col2Text = (TextView) rowView.findViewById(R.id.tv2);
                    holder.col3Text = (TextView) rowView.findViewById(R.id.tv3);
                    holder.col4Text = (TextView) rowView.findViewById(R.id.tv4);
                    holder.col5Text = (TextView) rowView.findViewById(R.id.tv5);
                    holder.col6Text = (TextView) rowView.findViewById(R.id.tv6);

                    holder.image1 = (ImageView) rowView.findViewById(R.id.imageView1);
                    holder.image2 = (ImageView) rowView.findViewById(R.id.imageView2);
                    holder.image3 = (ImageView) rowView.findViewById(R.id.imageView3);
                    holder.image4 = (ImageView) rowView.findViewById(R.id.imageView4);
                    holder.image6 = (ImageView) rowView.findViewById(R.id.imageView6);

                    holder.separatorLayout = (LinearLayout) rowView.findViewById(R.id.linPromoSeparator);
                    rowView.setTag(holder);
                }
                // A recycled view without a ViewHolder tag is returned as it is, without binding
                // data.
                if (holder == null)
                    return rowView;

                final HashMap<String, String> rowData = rows.get(position);

                // The row's weight sum equals weightCol1, which matches the sum of the column
                // weights, so the columns fill the row width exactly.
                holder.rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,weightCol1));
                holder.rowLayout.setWeightSum(weightCol1);

                holder.col1Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weightCol2));
                holder.col1Text.setText(rowData.get(keys[0]));

                // Each column is made visible before it is filled, because a recycled view may
                // have been hidden by the checks further down.
                if(keys.length>1)
                {
                    holder.col2Text.setVisibility(View.VISIBLE);
                    holder.col2Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weightCol3));

                    if(rightAlignedColumns.contains(1))
                    {
                        holder.col2Text.setGravity(Gravity.END);
                        holder.col2Text.setPadding(0,0,8,0);
                    }
                    holder.col2Text.setText(rowData.get(keys[1]));
                }

                if(keys.length>2)
                {
                    holder.col3Text.setVisibility(View.VISIBLE);
                    holder.col3Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weightCol4));

                    if(rightAlignedColumns.contains(2))
                    {
                        holder.col3Text.setGravity(Gravity.END);
                        holder.col3Text.setPadding(0,0,8,0);
                    }
                    holder.col3Text.setText(rowData.get(keys[2]));
                }

                if(keys.length>3)
                {
                    holder.col4Text.setVisibility(View.VISIBLE);
                    holder.col4Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weightCol5));

                    // When the host context's class name matches ProductInfo, column four is
                    // right-aligned with no added padding. Otherwise it follows
                    // rightAlignedColumns like the other columns.
                    ProductInfo productInfo= new ProductInfo();
                    if (context.getClass().getName().compareTo(productInfo.getClass().getName()) == 0)
                    {
                        holder.col4Text.setGravity(Gravity.END);
                        holder.col4Text.setText(rowData.get(keys[3]));
                    }
                    else
                    {
                        if(rightAlignedColumns.contains(3))
                        {
                            holder.col4Text.setGravity(Gravity.END);
                            holder.col4Text.setPadding(0,0,8,0);
                        }
                        holder.col4Text.setText(rowData.get(keys[3]));
                    }
                }
                if(keys.length>4)
                {
                    holder.col5Text.setVisibility(View.VISIBLE);
                    holder.col5Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weightCol6));

                    if(rightAlignedColumns.contains(4))
                    {
                        holder.col5Text.setGravity(Gravity.END);
                        holder.col5Text.setPadding(0,0,8,0);
                    }
                    holder.col5Text.setText(rowData.get(keys[4]));
                }
                if(keys.length>5)
                {
                    holder.col6Text.setVisibility(View.VISIBLE);
                    holder.col6Text.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weightCol7));

                    if(rightAlignedColumns.contains(5))
                    {
                        holder.col6Text.setGravity(Gravity.END);
                        holder.col6Text.setPadding(0,0,8,0);
                    }
                    holder.col6Text.setText(rowData.get(keys[5]));
                }


                // A zero weight for a column hides it. In this fragment the first two weights are
                // never zero.
                if(weightCol2 ==0)
                {
                    holder.col1Text.setVisibility(View.GONE);
                    holder.image1.setVisibility(View.GONE);
                }

                if(weightCol3 == 0)
                {
                    holder.image1.setVisibility(View.GONE);
                    holder.col2Text.setVisibility(View.GONE);
                }

                // With visibleColumns 4 in non-range mode, the checks for fewer than 6 and fewer
                // than 5 hide columns five and six, even though keys[4] and keys[5] filled their
                // text above. With 6 in range mode, none of these checks fire.
                if(visibleColumns<6)
                {
                    holder.image6.setVisibility(View.GONE);
                    holder.col6Text.setVisibility(View.GONE);
                }

                if(visibleColumns<5)
                {
                    holder.image4.setVisibility(View.GONE);
                    holder.col5Text.setVisibility(View.GONE);
                }

                if(visibleColumns<4)
                {
                    holder.image3.setVisibility(View.GONE);
                    holder.col4Text.setVisibility(View.GONE);
                }

                if(visibleColumns<3)
                {
                    holder.image2.setVisibility(View.GONE);
                    holder.col3Text.setVisibility(View.GONE);
                }
                if(visibleColumns<2)
                {
                    holder.image1.setVisibility(View.GONE);
                    holder.col2Text.setVisibility(View.GONE);
                }

                // Large screens get the large row drawables, except when AppConfig.displayMode is
                // 34.
                int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                if(position==separatorPosition)
                {
                    if(screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.displayMode !=34)
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen_large);
                    else
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen);
                }
                else
                {
                    if(screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE && AppConfig.displayMode !=34)
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_large);
                    else
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow);
                }


                // Separator line shown where the promotion plan changes from the previous row
                holder.separatorLayout.setVisibility(View.GONE);
                // Row 0 has no previous row and keeps the rule hidden by the reset above. That
                // reset also clears any rule a recycled view carried over from its last row.
                if(position>0)
                {
                    String planNumber,previousPlanNumber,promoAmount,previousPromoAmount,promoListExclusion;
                    // Key indexes differ by mode: in range mode the plan is at 6, the promo amount
                    // at 3 and the exclusion at 7; otherwise they are at 4, 2 and 5. For example,
                    // rows with plans 10, 10 and 11 get a rule only above the third row.
                    if(AppSettings.getPromotionRangeMode()!=0)
                    {
                        planNumber = rowData.get(keys[6]);
                        previousPlanNumber = rows.get(position - 1).get(keys[6]);

                        promoAmount=rowData.get(keys[3]);
                        previousPromoAmount=rows.get(position-1).get(keys[3]);
                        promoListExclusion=rowData.get(keys[7]);
                    }
                    else
                    {
                        planNumber = rowData.get(keys[4]);
                        previousPlanNumber = rows.get(position - 1).get(keys[4]);

                        promoAmount=rowData.get(keys[2]);
                        previousPromoAmount=rows.get(position-1).get(keys[2]);

                        promoListExclusion=rowData.get(keys[5]);
                    }

                    // The rule is gray when the plan number differs from the previous row. It
                    // turns blue when, in addition, this row's exclusion option is 0 and its promo
                    // amount equals the previous row's. keys[3] (range mode) and keys[2] are the
                    // promo amount.
                    if (!planNumber.equals(previousPlanNumber))
                    {
                        holder.separatorLayout.setVisibility(View.VISIBLE);

                        holder.separatorLayout.setBackgroundColor(Color.parseColor("#696969"));

                        if(AppUtils.toDouble(promoListExclusion)== 0)
                        {
                            if(AppUtils.toDouble(promoAmount) ==AppUtils.toDouble(previousPromoAmount))
                            {
                                holder.separatorLayout.setVisibility(View.VISIBLE);
                                holder.separatorLayout.setBackgroundColor(Color.BLUE);
                            }
                        }
                    }
                }

                // Listeners are reassigned on every bind so a recycled view acts on the row it now
                // shows. rowData is captured as final for that reason. The min and min-unit
                // columns open the qualification tab.
                holder.col1Text.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        loadQualification(rowData);
                        return true;
                    }
                });

                holder.col2Text.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        loadQualification(rowData);
                        return true;
                    }
                });

                // The promo amount and promo unit sit in columns four and five in range mode and
                // columns three and four otherwise, and pressing either opens the mechanics tab.
                if(AppSettings.getPromotionRangeMode()!=0)
                {
                    holder.col4Text.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            loadAssignment(rowData);
                            return true;
                        }
                    });

                    holder.col5Text.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            loadAssignment(rowData);
                            return true;
                        }
                    });
                }
                else
                {
                    holder.col3Text.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            loadAssignment(rowData);
                            return true;
                        }
                    });

                    holder.col4Text.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            loadAssignment(rowData);
                            return true;
                        }
                    });
                }
            } catch (Exception ex)
            {
                ErrorLogger.logError("getView", ex, PromotionAdapter.class.getSimpleName());
            }
            // Any exception during binding is logged, and the partly bound view is still returned.
            return rowView;

        }

        /**
         * Caches the row's views after the first inflate. Each image is hidden together with the
         * column it sits beside, for example image1 with col2Text and image6 with col6Text.
         */
        public class ViewHolder
        {
            public LinearLayout rowLayout;
            public LinearLayout separatorLayout;

            public TextView col1Text;
            public TextView col2Text;
            public TextView col3Text;
            public TextView col4Text;
            public TextView col5Text;
            public TextView col6Text;

            public ImageView image1;
            public ImageView image2;
            public ImageView image3;
            public ImageView image4;
            public ImageView image6;
        }
    }
}
