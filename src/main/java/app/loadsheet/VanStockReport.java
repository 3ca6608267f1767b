/*
 * Builds a fixed-width plain-text van stock report, writes it to VanStock.txt and returns the same
 * text. Unlike VanStockPrinter, it adds a unit column and computes the total itself by summing
 * each item's numeric quantity. The quantity format setting decides whether row and total values
 * keep their decimal part. On an exception it logs and returns the text built so far.
 */
package app.loadsheet;

import app.data.AppSettings;
import app.data.RouteInfo;
import app.data.SalesmanDao;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import app.model.StockItem;

import java.util.ArrayList;

public class VanStockReport {

    // Text File Line Seperator
    public String lineSeparator="\r\n";

    public String exportVanStockReport(int reportCode,ArrayList<StockItem> vanStock) {

        String mData = lineSeparator;
        mData += printLoadSheetBody(reportCode,vanStock);

        AppUtils.writeToFile(mData,"VanStock.txt");
        // The caller gets exactly the text written to the file, including the leading separator.
        return mData;
    }

    public final String printLoadSheetBody(int reportCode,ArrayList<StockItem> vanStock) {

        String sHeading= "";
        int i =0;
        double qty=0;
        String tot_qty="";
        String mData = "";

        try{


            // Codes 0 to 3 select a heading and any other code gives an empty first line.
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

            mData += sHeading +lineSeparator;
            mData += AppUtils.repeat("-",46)
                    +lineSeparator;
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
                                    + RouteInfo.getRouteName()
                            ,67,'R')
            + lineSeparator;

            mData = mData
                    + AppUtils.pad("Salesman  ",11,'R')
                    + AppUtils.pad(":",2,'R')
                    +AppUtils.pad(SalesmanDao.getSalesmanCode()
                                    + " - "
                                    +SalesmanDao.getSalesmanName()
                            ,67
                            ,'R')
                    + lineSeparator + lineSeparator;


            mData = mData
                    + AppUtils.pad("Item",9,'R')
                    +AppUtils.pad("",1,'R')
                    +AppUtils.pad("Description",25,'R')
                    +AppUtils.pad("",1,'R')
                    +AppUtils.pad("UOM",7,'L')
                    +AppUtils.pad("",1,'R')
                    +AppUtils.pad("Qty",5,'L')
                    +AppUtils.pad("",1,'R')
                    + lineSeparator;
            // Underline widths 8, 2, 25, 2, 6, 2 and 10 match the pad widths of each item row, 55
            // characters in all.
            mData = mData
                    + AppUtils.repeat("-",8)
                    +AppUtils.pad("",2,'R')
                    +AppUtils.repeat("-",25)
                    +AppUtils.pad("",2,'R')
                    +AppUtils.repeat("-",6)
                    +AppUtils.pad("",2,'R')
                    +AppUtils.repeat("-",10)
                    + lineSeparator;


            for(i=0; i<vanStock.size();i++)
            {
                StockItem stockItem = vanStock.get(i);

                String item_code=stockItem.getItemCode();
                String description=stockItem.getDescription();
                String unit=stockItem.getUom();
                double qtyVal=stockItem.getQuantity();

                // Running total of the raw quantities before any formatting; qty starts at 0 on
                // every call.
                qty=qty+qtyVal;

                int array_length=25;
                // Descriptions are cut to their first 25 characters; a null description throws and
                // stops the report at the rows built so far.
                int copy_length=Math.min(description.length(), array_length);
                String str_short=description.substring(0,copy_length);


                // tot_qty is rebuilt on every row from the running sum, so after the loop it holds
                // the full total; with an empty list it stays an empty string.
                String mqty="";
                // In integer format both values are cut at the decimal point of their double text:
                // 12.0 gives "12" and 2.75 gives "2", so fractions are dropped, not rounded.
                // Otherwise the double text is kept, e.g. "12.0".
                if(AppSettings.getQuantityFormat().equals(AppConstants.QTY_FORMAT_INTEGER)){
                    mqty=String.valueOf(qtyVal);
                    tot_qty=String.valueOf(qty);
                    mqty=mqty.substring(0,mqty.indexOf("."));
                    tot_qty=tot_qty.substring(0,tot_qty.indexOf("."));

                }else{
                    mqty=String.valueOf(qtyVal);
                    tot_qty=String.valueOf(qty);
                }



                mData = mData
                        +AppUtils.pad(item_code,8,'R')
                        +AppUtils.pad("",2,'R')
                        +AppUtils.pad(str_short,25,'R')
                        +AppUtils.pad("",2,'R')
                        +AppUtils.pad(unit,6,'L')
                        +AppUtils.pad("",2,'R')
                        +AppUtils.pad(mqty,10,'L')
                        + lineSeparator;


            }

            // The 30-wide indent plus the 25-wide rule ends at column 55, the row width.
            mData = mData
                    + AppUtils.pad("",30,'R')
                    +AppUtils.repeat("-",25)
                    + lineSeparator;
            mData = mData
                    + AppUtils.pad("",30,'R')
                    +AppUtils.pad("Total Qty",15,'R')
                    +AppUtils.pad(tot_qty,10,'L')
                    + lineSeparator;
            mData = mData
                    + AppUtils.pad("",30,'R')
                    +AppUtils.repeat("=",25);
            mData += lineSeparator + lineSeparator;

            // Signature lines use an 11-wide label, a space and 25 underscores, each followed by a
            // blank line.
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
            // Logged under the tag printVanStockBody; mData keeps whatever was appended before the
            // failure.
            ErrorLogger.log("printVanStockBody",e,VanStockReport.class.getSimpleName());
        }
        return mData;

    }
}
