package app.chart.style;

import java.util.Arrays;

/**
 * The visible range of each scale of an AxisPlot (minX, maxX, minY, maxY; NaN while not set),
 * the initial ranges a reset restores, and what panning and zooming may do.
 */
public class AxisPlotStyle {
    public double[][] ranges;
    public double[][] initialRanges;
    public double[] panLimits;
    public double[] zoomLimits;
    public boolean panXEnabled = true;
    public boolean panYEnabled = true;
    public boolean zoomXEnabled = true;
    public boolean zoomYEnabled = true;

    public AxisPlotStyle(int scaleCount) {
        ranges = new double[scaleCount][4];
        initialRanges = new double[scaleCount][];
        for (double[] range : ranges)
            Arrays.fill(range, Double.NaN);
    }

    public int getScaleCount() {
        return ranges.length;
    }

    public boolean isMinXSet(int set) {
        return !Double.isNaN(ranges[set][0]);
    }

    public boolean isMaxXSet(int set) {
        return !Double.isNaN(ranges[set][1]);
    }

    public boolean isMinYSet(int set) {
        return !Double.isNaN(ranges[set][2]);
    }

    public boolean isMaxYSet(int set) {
        return !Double.isNaN(ranges[set][3]);
    }

    public double getXAxisMin(int set) {
        return ranges[set][0];
    }

    public double getXAxisMax(int set) {
        return ranges[set][1];
    }

    public double getYAxisMin(int set) {
        return ranges[set][2];
    }

    public double getYAxisMax(int set) {
        return ranges[set][3];
    }

    public void setXAxisMin(double value, int set) {
        ranges[set][0] = value;
    }

    public void setXAxisMax(double value, int set) {
        ranges[set][1] = value;
    }

    public void setYAxisMin(double value, int set) {
        ranges[set][2] = value;
    }

    public void setYAxisMax(double value, int set) {
        ranges[set][3] = value;
    }

    public void setRange(double[] range, int set) {
        ranges[set] = range.clone();
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    public double[] getZoomLimits() {
        return zoomLimits;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }

    public boolean isPanYEnabled() {
        return panYEnabled;
    }

    public boolean isZoomXEnabled() {
        return zoomXEnabled;
    }

    public boolean isZoomYEnabled() {
        return zoomYEnabled;
    }

    public boolean hasInitialRanges() {
        for (double[] range : initialRanges)
            if (range != null)
                return true;
        return false;
    }

    public boolean hasInitialRange(int set) {
        return initialRanges[set] != null;
    }

    public double[] getInitialRange(int set) {
        return initialRanges[set];
    }
}
