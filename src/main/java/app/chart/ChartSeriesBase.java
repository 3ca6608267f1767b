/*
 * Shared state for chart gestures: the plot being changed and, for axis plots, its axis style,
 * which holds X and Y bounds for each scale index. Subclasses read bounds with getValues, fill
 * gaps with updateValues and write them back through the range setters.
 */
package app.chart;

import app.chart.plot.AxisPlot;
import app.chart.plot.Plot;
import app.chart.style.AxisPlotStyle;

public abstract class ChartSeriesBase {
    public Plot source;

    /**
     * Assigned only when the source is an AxisPlot and otherwise left null, so the bound methods
     * below apply only to axis plots.
     */
    public AxisPlotStyle dataSet;

    public ChartSeriesBase(Plot source) {
        this.source = source;
        if (source instanceof AxisPlot)
            dataSet = ((AxisPlot) source).getAxisStyle();
    }

    // Fills every axis bound the style has not set yet from the plot's calculated range.
    public void updateValues(double[] minMax, int set) {
        // Values go both into the caller's array and into the style, so a later getValues returns
        // them too. A null calculated range leaves both untouched.
        if (source instanceof AxisPlot) {
            double[] minMaxSource = ((AxisPlot) source).getCalculatedRange(set);

            if (minMaxSource != null) {
                if (!dataSet.isMinXSet(set)) {
                    minMax[0] = minMaxSource[0];
                    dataSet.setXAxisMin(minMax[0], set);
                }

                if (!dataSet.isMaxXSet(set)) {
                    minMax[1] = minMaxSource[1];
                    dataSet.setXAxisMax(minMax[1], set);
                }

                if (!dataSet.isMinYSet(set)) {
                    minMax[2] = minMaxSource[2];
                    dataSet.setYAxisMin(minMax[2], set);
                }

                if (!dataSet.isMaxYSet(set)) {
                    minMax[3] = minMaxSource[3];
                    dataSet.setYAxisMax(minMax[3], set);
                }
            }
        }
    }

    public double[] getValues(int set) {
        return new double[] { dataSet.getXAxisMin(set),
                dataSet.getXAxisMax(set), dataSet.getYAxisMin(set),
                dataSet.getYAxisMax(set) };
    }

    public void setXRange(double min, double max, int set) {
        dataSet.setXAxisMin(min, set);
        dataSet.setXAxisMax(max, set);
    }

    public void setYRange(double min, double max, int set) {
        dataSet.setYAxisMin(min, set);
        dataSet.setYAxisMax(max, set);
    }
}
