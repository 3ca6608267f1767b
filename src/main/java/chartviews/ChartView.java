package chartviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.chart.ChartListener;
import app.chart.ChartPanAdapter;
import app.chart.ChartZoomAdapter;
import app.chart.PanListener;
import app.chart.ScaleEvent;
import app.chart.ScaleSeriesAdapter;
import app.chart.data.DataSeries;
import app.chart.data.SeriesData;
import app.chart.plot.AxisPlot;
import app.chart.plot.Plot;
import app.chart.plot.RadialPlot;
import app.chart.style.AxisPlotStyle;
import app.chart.style.PlotStyle;

/**
 * A chart drawn by the chart builders of package charts: bars (one series, one colour per bar),
 * grouped bars of two series, lines of two series, or a pie; with labels along the x axis, axis
 * titles and a legend of the series titles. Bars and lines are an AxisPlot (point i at x = i + 1),
 * the pie a RadialPlot; a drag pans the plot (ChartPanAdapter) and a two-finger pinch zooms it
 * (ChartZoomAdapter), starting from the ranges the builder gives or, without them, the ones
 * ScaleSeriesAdapter fits.
 */
public class ChartView extends View implements ChartListener, PanListener {

    public static final int BARS = 0, GROUPED_BARS = 1, LINES = 2, PIE = 3;

    public final int kind;
    public final double[][] series;
    public final int[] colors;
    public final String[] labels;
    public final String[] seriesTitles;
    public String title = "", xTitle = "", yTitle = "";
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Plot plot;
    public final ChartPanAdapter panAdapter;
    public final ChartZoomAdapter zoomAdapter;
    public final ScaleSeriesAdapter scaleAdapter;
    /** The plot area inside the view (titles, labels and legend lie around it). */
    public final RectF plotArea = new RectF();
    public float lastX, lastY, lastSpan;

    public ChartView(Context context, int kind, double[][] series, int[] colors, String[] labels, String[] seriesTitles) {
        super(context);
        this.kind = kind;
        this.series = series;
        this.colors = colors;
        this.labels = labels == null ? new String[0] : labels;
        this.seriesTitles = seriesTitles == null ? new String[0] : seriesTitles;
        if (kind == PIE) {
            plot = new RadialPlot(0, 0, new PlotStyle(1f));
        } else {
            DataSeries[] data = new DataSeries[series.length];
            for (int s = 0; s < series.length; s++) {
                double[] x = new double[series[s].length];
                for (int i = 0; i < x.length; i++) {
                    x[i] = i + 1;
                }
                data[s] = new DataSeries(x, series[s], 0);
            }
            plot = new AxisPlot(new AxisPlotStyle(1), new SeriesData(data), 1, 1);
        }
        panAdapter = new ChartPanAdapter(plot);
        panAdapter.listeners.add(this);
        zoomAdapter = new ChartZoomAdapter(plot, true, 1f);
        zoomAdapter.listeners.add(this);
        scaleAdapter = new ScaleSeriesAdapter(plot);
        if (kind == BARS || kind == GROUPED_BARS) {
            // Bars stand on 0 and take a slot of 1 around their x.
            double max = 0, min = 0;
            int points = 0;
            for (double[] values : series) {
                points = Math.max(points, values.length);
                for (double value : values) {
                    max = Math.max(max, value);
                    min = Math.min(min, value);
                }
            }
            setRanges(new double[]{0.5, points + 0.5}, new double[]{min, max > min ? max * 1.05 : min + 1});
        } else {
            scaleAdapter.autoScale();
        }
    }

    /** The visible x and y ranges to start from (and that a reset restores); null keeps the fitted one. */
    public void setRanges(double[] xRange, double[] yRange) {
        if (!(plot instanceof AxisPlot)) {
            return;
        }
        AxisPlotStyle style = ((AxisPlot) plot).getAxisStyle();
        double[] fitted = ((AxisPlot) plot).getCalculatedRange(0);
        double[] range = style.hasInitialRange(0) ? style.getInitialRange(0).clone()
                : fitted == null ? new double[]{0, 1, 0, 1} : fitted;
        if (xRange != null && xRange.length == 2) {
            range[0] = xRange[0];
            range[1] = xRange[1];
        }
        if (yRange != null && yRange.length == 2) {
            range[2] = yRange[0];
            range[3] = yRange[1];
        }
        style.initialRanges[0] = range;
        scaleAdapter.autoScale();
    }

    /** Draws the chart now. */
    public void repaint() {
        invalidate();
    }

    public void start() {
        invalidate();
    }

    @Override
    public void onScaleChanged(ScaleEvent event) {
        invalidate();
    }

    @Override
    public void onReset() {
        scaleAdapter.autoScale();
        invalidate();
    }

    @Override
    public void onPanApplied() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float textSize = textSize(height);
        plotArea.set(textSize * 2, textSize * 2, width - textSize, height - textSize * 3);
        if (plot instanceof AxisPlot) {
            ((AxisPlot) plot).width = Math.max(1, (int) plotArea.width());
            ((AxisPlot) plot).height = Math.max(1, (int) plotArea.height());
        } else {
            ((RadialPlot) plot).setCenterX((int) plotArea.centerX());
            ((RadialPlot) plot).setCenterY((int) plotArea.centerY());
        }
    }

    public static float textSize(float height) {
        return Math.max(10f, height / 20f);
    }

    /** A drag pans the plot, a pinch of two fingers zooms it by the change of their distance. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0 && span > 0) {
                        zoomAdapter.setScale(span / lastSpan);
                        zoomAdapter.applyZoom();
                    }
                    lastSpan = span;
                } else {
                    panAdapter.pan(lastX - plotArea.left, lastY - plotArea.top, event.getX() - plotArea.left, event.getY() - plotArea.top);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                lastSpan = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = textSize(getHeight());
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1f);
        float left = plotArea.left, top = plotArea.top, right = plotArea.right, bottom = plotArea.bottom;
        paint.setColor(Color.DKGRAY);
        canvas.drawText(title, left, textSize * 1.2f, paint);
        if (kind == PIE) {
            RadialPlot radial = (RadialPlot) plot;
            double total = 0;
            for (double value : series[0]) {
                total += value;
            }
            float radius = Math.min(right - left, bottom - top) / 2 * radial.getStyle().getScale();
            RectF oval = new RectF(radial.getCenterX() - radius, radial.getCenterY() - radius,
                    radial.getCenterX() + radius, radial.getCenterY() + radius);
            float start = 0;
            for (int i = 0; i < series[0].length && total > 0; i++) {
                float sweep = (float) (series[0][i] / total * 360);
                paint.setColor(colors[i % colors.length]);
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
            drawLegend(canvas, labels, right, top, textSize);
            return;
        }
        AxisPlotStyle style = ((AxisPlot) plot).getAxisStyle();
        double minX = style.getXAxisMin(0), maxX = style.getXAxisMax(0);
        double minY = style.getYAxisMin(0), maxY = style.getYAxisMax(0);
        double rangeX = maxX > minX ? maxX - minX : 1, rangeY = maxY > minY ? maxY - minY : 1;
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(xTitle, (left + right) / 2, bottom + textSize * 2.4f, paint);
        canvas.drawText(yTitle, 2f, top - textSize * 0.3f, paint);
        float unitX = (float) ((right - left) / rangeX);
        canvas.save();
        canvas.clipRect(left, top, right, bottom + textSize * 1.4f);
        for (int i = 0; i < labels.length; i++) {
            canvas.drawText(labels[i], (float) (left + (i + 1 - minX) * unitX) - unitX * 0.4f, bottom + textSize * 1.2f, paint);
        }
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < series.length; s++) {
            float previousX = 0, previousY = 0;
            for (int i = 0; i < series[s].length; i++) {
                float x = (float) (left + (i + 1 - minX) * unitX);
                float y = (float) (bottom - (series[s][i] - minY) / rangeY * (bottom - top));
                if (kind == LINES) {
                    paint.setColor(colors[s % colors.length]);
                    paint.setStrokeWidth(3f);
                    if (i > 0) {
                        canvas.drawLine(previousX, previousY, x, y, paint);
                    }
                    canvas.drawCircle(x, y, 4f, paint);
                    previousX = x;
                    previousY = y;
                } else {
                    float barWidth = unitX * 0.8f / series.length;
                    float barLeft = x - unitX * 0.4f + barWidth * s;
                    float base = (float) (bottom - (0 - minY) / rangeY * (bottom - top));
                    paint.setColor(kind == BARS ? colors[i % colors.length] : colors[s % colors.length]);
                    canvas.drawRect(barLeft, Math.min(y, base), barLeft + barWidth, Math.max(y, base), paint);
                }
            }
        }
        canvas.restore();
        paint.setStrokeWidth(1f);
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
