package app.loadsheet;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.widget.Toast;

import com.evdenor.xnappsales.ulth.R;

import app.data.RouteInfo;
import app.model.StockItem;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Saves a van stock list as exportPath/VanStock.pdf: A4 pages of item code, description and
 * quantity rows under the route line.
 */
public class StockPdfExporter {

    public String export(Activity activity, ArrayList<StockItem> vanStock) {
        String path = AppConstants.exportPath + "/VanStock.pdf";
        PdfDocument document = new PdfDocument();
        try {
            Paint paint = new Paint();
            paint.setTextSize(10);
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            PdfDocument.Page page = null;
            int y = 0;
            for (int i = 0; i <= vanStock.size(); i++) {
                if (page == null || y > 800) {
                    if (page != null) {
                        document.finishPage(page);
                    }
                    page = document.startPage(pageInfo);
                    y = 40;
                    Canvas canvas = page.getCanvas();
                    canvas.drawText(activity.getString(R.string.TitleText_Print) + " : " + RouteInfo.getRouteCode() + " - "
                            + RouteInfo.getRouteName() + "  " + AppUtils.getCurrentDate("dd/MM/yyyy h:mm a"), 30, y, paint);
                    y += 20;
                }
                if (i == vanStock.size()) {
                    break;
                }
                StockItem item = vanStock.get(i);
                Canvas canvas = page.getCanvas();
                canvas.drawText(item.getItemCode(), 30, y, paint);
                canvas.drawText(item.getDescription(), 120, y, paint);
                canvas.drawText(item.getQuantityText(), 480, y, paint);
                y += 15;
            }
            document.finishPage(page);
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            Toast.makeText(activity, path, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ErrorLogger.logError("export", e, StockPdfExporter.class.getSimpleName());
        } finally {
            document.close();
        }
        return path;
    }
}
