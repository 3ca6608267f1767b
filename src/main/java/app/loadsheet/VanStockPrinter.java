/*
 * Builds a van stock report twice from the same list. One version is assembled through the
 * BasePrinter formatting helpers and returned by printVanStock; the other is fixed-width plain
 * text joined with CRLF separators and written to VanStock.txt. Both map the report code to one of
 * four headings, print route and salesman details, one row per stock item, a total quantity taken
 * from the items, and blank salesman and supervisor signature lines. Neither body rethrows: the
 * exception is logged and the text built so far is returned.
 */
package app.loadsheet;

import android.app.Activity;

import com.evdenor.xnappsales.ulth.R;

import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.report.BasePrinter;
import app.util.AppUtils;
import app.util.ErrorLogger;

import app.model.StockItem;

import java.util.ArrayList;

public class VanStockPrinter extends BasePrinter {

    /**
     * Source of the localised label strings for the printer version only; the plain-text version
     * uses fixed English labels.
     */
    public Activity activity;

    // Text File Line Seperator
    public String lineSeparator="\r\n";

    public VanStockPrinter(Activity activity){
        this.activity=activity;
    }

    public final String formatMultiLine(String description,String qty){
        String result="";
        try{

            //to break String With "\n" new Line
            String[] descriptionLines= description.split("\n");

            // The first piece passes false and is followed by the quantity, which passes true;
            // later pieces pass true themselves. An empty description still yields one piece, so the
            // quantity is still printed. A null description throws, is logged, and "" is returned.
            for (int n = 0; n < descriptionLines.length; n++) {
                String descriptionLine= descriptionLines[n];
                result+= formatText(descriptionLine,120,-1,false,!(n==0));

                // The quantity is appended once, right after the first description piece, and
                // never after a later piece.
                if(n==0)
                result+= formatText(qty,490,-1,false,true);
            }
        }catch (Exception e){
            ErrorLogger.log("getMultiLine", e,VanStockPrinter.class.getSimpleName());
        }

        return result;
    }

    /**
     * Both bodies are built on every call; the file gets the plain-text version and the caller
     * gets the formatted one, each preceded by one separator.
     */
    public String printVanStock(int reportCode,ArrayList<StockItem> vanStock) {

        String mPrint = lineSeparator;
        mPrint += printVanStockBody(reportCode,vanStock);

        String mData = lineSeparator;
        mData += printLoadSheetBodyData(reportCode,vanStock);

        // Writes under the same file name as VanStockReport.exportVanStockReport.
        AppUtils.writeToFile(mData,"VanStock.txt");
        return mPrint;
    }

    public final String printVanStockBody(int reportCode,ArrayList<StockItem> vanStock) {

        String mData="";
        String sHeading= "",sTotalQty="";
        int i=0;

        try{
            // Codes 0 to 3 pick a heading; any other code leaves it empty, but the heading row is
            // still formatted.
            switch (reportCode){
                case 0:
                    sHeading="VAN STOCK REPORT";
                    break;
                case 1:
                    sHeading="VAN DAMAGES STOCK REPORT";
                    break;
                case 2:
                    sHeading="VAN SPOILS STOCK REPORT";
                    break;
                case 3:
                    sHeading="VAN GIFT STOCK REPORT";
                    break;
                default:
                    sHeading ="";
                    break;
            }

            for(i=0;i<2;i++)
                lineFeed();

            mData += formatText(sHeading,0,-1,false, true);

            //Line
            mData += formatText(AppUtils.repeat("-",32),0,-1,false, true);

            // Label cells are formatted at position 0 and values at 120, the same positions the
            // Item and Description headers use below.
            mData +=
                    formatText(activity.getString(R.string.PrintLable_Printdate), 0, -1, false, false)+
                            formatText(AppUtils.getCurrentDate("dd/MM/yyyy h:mm a"), 120, -1, false, true);

            mData +=
                    formatText(activity.getString(R.string.PrintLable_Route),0,-1,false,false)+
                            formatText(RouteInfo.getRouteCode()
                                            + " - "
                                            + RouteInfo.getRouteName()
                                    ,120,-1,false,true);

            mData += formatText(activity.getString(R.string.PrintLable_Salesman),0,-1,false,false)+formatText(SalesmanDao.getSalesmanCode()+" - "+SalesmanDao.getSalesmanName(),120,-1,false,true);
            lineFeed();

            // Header cells sit at 0, 120 and 490; each item row below uses the same three
            // positions for code, description and quantity.
            mData += formatText(activity.getResources().getString(R.string.PrintLable_Item),0,-1, false,false)
                    + formatText(activity.getResources().getString(R.string.PrintLable_ItemDescrpiton),120,-1, false,false)
                    + formatText(activity.getResources().getString(R.string.PrintLable_Qty),490,-1, false,true);

            //line
            mData += formatText(AppUtils.repeat("-",80),0,-1,false,  true);

            for(i = 0; i < vanStock.size(); i++){

                StockItem stockItem = vanStock.get(i);
                String item_code=stockItem.getItemCode();
                String description=stockItem.getDescription();
                String qty=stockItem.getQuantityText();
                // Overwritten on each row, so the total printed is the last item's total text;
                // with an empty list it stays an empty string.
                sTotalQty=stockItem.getTotalQuantityText();

                int array_length=25;

                // The description is wrapped at width 25; formatMultiLine then splits the result
                // at newline characters, giving each piece its own row.
                String str_short= AppUtils.wrapText(description,array_length);


                mData +=formatText(item_code,0,-1,false, false)
                        +formatMultiLine(str_short,qty);
            }

            // End Line
            mData += formatText(AppUtils.repeat("-",45),250,-1,false, true);

            mData +=  formatText(activity.getString(R.string.PrintLable_TotalQty),250,-1, false,false)
                    + formatText(sTotalQty,470,-1, false,true);

            mData +=  formatText(AppUtils.repeat("=",26),250,-1, false,true);


            lineFeed();

            mData += formatText("Salesman:",0,-1, false,false)
                    +formatText(AppUtils.repeat("_",25),120,-1, false,true);

            lineFeed();

            mData += formatText("Supervisor:",0,-1, false,false)
                    +formatText(AppUtils.repeat("_",25),120,-1, false,true);

            for(i=0;i<2;i++)
                lineFeed();


        }catch (Exception e){
            ErrorLogger.log("printVanStockBody",e,VanStockPrinter.class.getSimpleName());
        }

        // Returns whatever was built before an exception, for example a null list, which throws at
        // the first size check.
        return mData;
    }

    /**
     * Builds the plain-text version with AppUtils.pad and repeat in fixed-width columns: item code
     * 8, a gap of 2, description 25, a gap of 2 and quantity 10, joined by lineSeparator.
     */
    public final String printLoadSheetBodyData(int reportCode,ArrayList<StockItem> vanStock) {

        String mData="";
        String sHeading= "",sTotalQty="";
        int i=0;

        try{

            switch (reportCode){
                case 0:
                    sHeading="VAN STOCK REPORT";
                    break;
                case 1:
                    sHeading="VAN DAMAGES STOCK REPORT";
                    break;
                case 2:
                    sHeading="VAN SPOILS STOCK REPORT";
                    break;
                case 3:
                    sHeading="VAN GIFT STOCK REPORT";
                    break;
                default:
                    sHeading ="";
                    break;
            }

            // Same code-to-heading mapping as printVanStockBody; an unknown code gives an empty
            // first line.
            mData += sHeading + lineSeparator;

            mData += AppUtils.repeat("-",46) + lineSeparator;

            // The label column is 11 wide plus a 2-wide colon column; route and salesman values
            // are padded to 67 while the date is added as is.
            mData = mData
                    + AppUtils.pad("Print Date",11,'R')
                    + AppUtils.pad(":",2,'R')
                    +AppUtils.getCurrentDate("dd/MM/yyyy h:mm a")

                    + lineSeparator;

            mData = mData
                    + AppUtils.pad("Route     ",11,'R')
                    + AppUtils.pad(":",2,'R')
                    +AppUtils.pad(RouteInfo.getRouteCode()
                                    + " - "
                                    +RouteInfo.getRouteName()
                                    ,67
                            ,'R')

                    + lineSeparator;

            mData = mData
                    + AppUtils.pad("Salesman  ",11,'R')
                    + AppUtils.pad(":",2,'R')
                    +AppUtils.pad(SalesmanDao.getSalesmanCode()
                                    + " - "
                                    +SalesmanDao.getSalesmanName(),67,'R')

                    + lineSeparator + lineSeparator;

            mData = mData
                    + AppUtils.pad("Item",9,'R')
                    +AppUtils.pad("",1,'R')
                    +AppUtils.pad("Description",25,'R')
                    +AppUtils.pad("",2,'R')
                    +AppUtils.pad("Qty",10,'L')
                    +AppUtils.pad("",1,'R')
                    + lineSeparator;

            mData = mData
                    + AppUtils.repeat("-",46)
                    + lineSeparator;


            for(i=0; i<vanStock.size();i++)
            {
                StockItem stockItem = vanStock.get(i);


                String item_code=stockItem.getItemCode();
                String description=stockItem.getDescription();
                String qtyText=stockItem.getQuantityText();
                sTotalQty=stockItem.getTotalQuantityText();

                int array_length=25;
                // Cut rather than wrapped: a 40-character description keeps its first 25
                // characters and a 10-character one is kept whole. A null description throws and
                // ends the report at the rows built so far.
                int copy_length=Math.min(description.length(), array_length);
                String str_short=description.substring(0,copy_length);


                // Quantity text is padded with 'L' and the text columns with 'R', as in the
                // header.
                mData = mData
                        +AppUtils.pad(item_code,8,'R')
                        +AppUtils.pad("",2,'R')
                        +AppUtils.pad(str_short,25,'R')
                        +AppUtils.pad("",2,'R')
                        +AppUtils.pad(String.valueOf(qtyText),10,'L')
                        + lineSeparator;

            }

            mData = mData
                    + AppUtils.pad("",22,'R')
                    +AppUtils.repeat("-",25)
                    + lineSeparator;
            // The total is the last item's total text, or an empty string for an empty list; the
            // block is indented by a pad of width 22.
            mData = mData
                    + AppUtils.pad("",22,'R')
                    +AppUtils.pad("Total Qty",15,'R')
                    +AppUtils.pad(String.valueOf(sTotalQty),10,'L')
                    + lineSeparator;
            mData = mData
                    + AppUtils.pad("",22,'R')
                    +AppUtils.repeat("=",25);
            mData += lineSeparator + lineSeparator;

            mData += lineSeparator
                    + AppUtils.pad("SalesMan:",11,'R') +" "
                    +AppUtils.repeat("_",25)
                    + lineSeparator + lineSeparator;


            mData += AppUtils.pad("Supervisor:",11,'R') +" "+AppUtils.repeat("_",25)
                    + lineSeparator + lineSeparator;


            mData += lineSeparator+lineSeparator;

            mData += AppUtils.pad(" ",100,'R')
                    + lineSeparator + lineSeparator;


        }
        catch (Exception e){
            ErrorLogger.log("printVanStockBody",e,VanStockPrinter.class.getSimpleName());
        }
        return mData;

    }

}
