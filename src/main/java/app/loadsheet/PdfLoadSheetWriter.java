package app.loadsheet;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.widget.Toast;

import app.data.RouteInfo;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves the load sheet rows as exportPath/LoadSheet.pdf: A4 pages of item code, description,
 * load quantity and alternative quantity.
 */
public class PdfLoadSheetWriter {

    public String write(Activity activity, ArrayList<HashMap<String, String>> items) {
        String path = AppConstants.exportPath + "/LoadSheet.pdf";
        PdfDocument document = new PdfDocument();
        try {
            Paint paint = new Paint();
            paint.setTextSize(10);
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            PdfDocument.Page page = null;
            int y = 0;
            for (int i = 0; i <= items.size(); i++) {
                if (page == null || y > 800) {
                    if (page != null) {
                        document.finishPage(page);
                    }
                    page = document.startPage(pageInfo);
                    y = 40;
                    page.getCanvas().drawText("LOAD SHEET  " + RouteInfo.getRouteCode() + " - " + RouteInfo.getRouteName()
                            + "  " + AppUtils.getCurrentDate("dd/MM/yyyy h:mm a"), 30, y, paint);
                    y += 20;
                }
                if (i == items.size()) {
                    break;
                }
                HashMap<String, String> item = items.get(i);
                Canvas canvas = page.getCanvas();
                canvas.drawText(String.valueOf(item.get("ItemCode")), 30, y, paint);
                canvas.drawText(String.valueOf(item.get("Desc")), 110, y, paint);
                canvas.drawText(String.valueOf(item.get("LoadQuantityDisplay")), 400, y, paint);
                canvas.drawText(String.valueOf(item.get("AlternativeQtyDisplay")), 490, y, paint);
                y += 15;
            }
            document.finishPage(page);
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
            Toast.makeText(activity, path, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ErrorLogger.logError("write", e, PdfLoadSheetWriter.class.getSimpleName());
            return null;
        } finally {
            document.close();
        }
        return path;
    }
}
