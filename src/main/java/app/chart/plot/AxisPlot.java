package app.chart.plot;

import app.chart.data.DataSeries;
import app.chart.data.SeriesData;
import app.chart.style.AxisPlotStyle;

/**
 * A plot of series against x/y scales, drawn into a width x height pixel area; maps pixels to
 * data values through each scale's visible range.
 */
public class AxisPlot extends Plot {
    public AxisPlotStyle axisStyle;
    public SeriesData data;
    public int width;
    public int height;

    public AxisPlot(AxisPlotStyle axisStyle, SeriesData data, int width, int height) {
        this.axisStyle = axisStyle;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public AxisPlotStyle getAxisStyle() {
        return axisStyle;
    }

    public SeriesData getData() {
        return data;
    }

    /**
     * minX, maxX, minY, maxY of the series on the scale, or null when it has none.
     */
    public double[] getCalculatedRange(int set) {
        double[] range = null;
        if (data != null) {
            for (DataSeries series : data.getSeries()) {
                if (series.getScaleIndex() != set)
                    continue;
                if (range == null)
                    range = new double[] { series.getMinX(), series.getMaxX(), series.getMinY(), series.getMaxY() };
                else
                    range = new double[] { Math.min(range[0], series.getMinX()), Math.max(range[1], series.getMaxX()),
                            Math.min(range[2], series.getMinY()), Math.max(range[3], series.getMaxY()) };
            }
        }
        return range;
    }

    /**
     * The data point under pixel (x, y); y grows downwards on screen and upwards in the data.
     */
    public double[] toRealPoint(float x, float y, int set) {
        double minX = axisStyle.getXAxisMin(set), maxX = axisStyle.getXAxisMax(set);
        double minY = axisStyle.getYAxisMin(set), maxY = axisStyle.getYAxisMax(set);
        return new double[] { minX + x * (maxX - minX) / width, maxY - y * (maxY - minY) / height };
    }
}
