package chartviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A chart drawn by the chart builders of package charts: bars (one series, one colour per bar),
 * grouped bars of two series, lines of two series, or a pie; with labels along the x axis and a
 * legend of the series titles.
 */
public class ChartView extends View {

    public static final int BARS = 0, GROUPED_BARS = 1, LINES = 2, PIE = 3;

    public final int kind;
    public final double[][] series;
    public final int[] colors;
    public final String[] labels;
    public final String[] seriesTitles;
    public String title = "";
    public double minY = 0, maxY = 0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context, int kind, double[][] series, int[] colors, String[] labels, String[] seriesTitles) {
        super(context);
        this.kind = kind;
        this.series = series;
        this.colors = colors;
        this.labels = labels == null ? new String[0] : labels;
        this.seriesTitles = seriesTitles == null ? new String[0] : seriesTitles;
        for (double[] values : series) {
            for (double value : values) {
                maxY = Math.max(maxY, value);
            }
        }
    }

    /** Draws the chart now. */
    public void repaint() {
        invalidate();
    }

    public void start() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        float textSize = Math.max(10f, height / 20f);
        paint.setTextSize(textSize);
        float top = textSize * 2, bottom = height - textSize * 2, left = textSize, right = width - textSize;
        paint.setColor(Color.DKGRAY);
        canvas.drawText(title, left, textSize * 1.2f, paint);
        if (kind == PIE) {
            double total = 0;
            for (double value : series[0]) {
                total += value;
            }
            float start = 0;
            RectF oval = new RectF(left, top, left + Math.min(right - left, bottom - top), top + Math.min(right - left, bottom - top));
            for (int i = 0; i < series[0].length && total > 0; i++) {
                float sweep = (float) (series[0][i] / total * 360);
                paint.setColor(colors[i % colors.length]);
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
            drawLegend(canvas, labels, right, top, textSize);
            return;
        }
        double range = maxY > minY ? maxY - minY : 1;
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        int points = 0;
        for (double[] values : series) {
            points = Math.max(points, values.length);
        }
        if (points == 0) {
            return;
        }
        float slot = (right - left) / points;
        for (int s = 0; s < series.length; s++) {
            float previousX = 0, previousY = 0;
            for (int i = 0; i < series[s].length; i++) {
                float y = (float) (bottom - (series[s][i] - minY) / range * (bottom - top));
                if (kind == LINES) {
                    float x = left + slot * i + slot / 2;
                    paint.setColor(colors[s % colors.length]);
                    paint.setStrokeWidth(3f);
                    if (i > 0) {
                        canvas.drawLine(previousX, previousY, x, y, paint);
                    }
                    canvas.drawCircle(x, y, 4f, paint);
                    previousX = x;
                    previousY = y;
                } else {
                    float barWidth = slot * 0.8f / series.length;
                    float x = left + slot * i + slot * 0.1f + barWidth * s;
                    paint.setColor(kind == BARS ? colors[i % colors.length] : colors[s % colors.length]);
                    canvas.drawRect(x, y, x + barWidth, bottom, paint);
                }
            }
        }
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < labels.length && i < points; i++) {
            canvas.drawText(labels[i], left + slot * i + slot * 0.1f, bottom + textSize * 1.2f, paint);
        }
        drawLegend(canvas, seriesTitles, right, top, textSize);
    }

    public void drawLegend(Canvas canvas, String[] names, float right, float top, float textSize) {
        for (int i = 0; i < names.length; i++) {
            float y = top + textSize * 1.3f * i;
            paint.setColor(colors[i % colors.length]);
            canvas.drawRect(right - textSize * 8, y - textSize, right - textSize * 7, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(names[i], right - textSize * 6.5f, y, paint);
        }
    }
}
