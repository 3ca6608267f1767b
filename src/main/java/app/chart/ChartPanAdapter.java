/*
 * Turns a drag gesture into a shift of the visible chart area, then notifies pan listeners. For
 * axis plots, it goes through each scale index and reads that scale's bounds through the base
 * class. It fills in any unset bounds from the plot, converts both screen points to real
 * coordinates and moves the X and Y ranges by their difference. Any other plot is treated as a
 * radial plot, and its centre moves by the pixel offset.
 */
package app.chart;

import app.chart.plot.AxisPlot;
import app.chart.plot.Plot;
import app.chart.plot.RadialPlot;

import java.util.ArrayList;
import java.util.List;

public class ChartPanAdapter extends ChartSeriesBase {
    /**
     * Each listener here gets onPanApplied once at the end of every pan call, whichever branch
     * ran.
     */
    public List<PanListener> listeners = new ArrayList<>();

    public ChartPanAdapter(Plot source) {
        super(source);
    }

    public void pan(float fromX, float fromY, float toX, float toY) {
        if (source instanceof AxisPlot) {
            boolean checkLimits = false;

            int nSeries = dataSet.getScaleCount();

            // Pan limits apply only when exactly four values are given, read as minX, maxX, minY,
            // maxY.
            double[] limit = dataSet.getPanLimits();
            if (limit != null && limit.length == 4)
                checkLimits = true;

            AxisPlot axisPlot = (AxisPlot) source;

            for (int set = 0; set < nSeries; set++) {
                double[] minMax = getValues(set);

                // Indexed without a null check. If any scale has collapsed, the continue below
                // skips only that scale.
                double[] limits = axisPlot.getCalculatedRange(set);

                // Nothing to pan when an axis range has collapsed to a single value.
                if (minMax[0] == minMax[1] && limits[0] == limits[1] || minMax[2] == minMax[3]
                        && limits[2] == limits[3])
                    continue;

                updateValues(minMax, set);

                // Both points are converted with the same scale index, so the offset is in that
                // scale's units.
                double[] from = axisPlot.toRealPoint(fromX,
                        fromY, set);

                double[] to = axisPlot.toRealPoint(toX,
                        toY, set);

                // The offset is from minus to, so the range moves by the real distance between the
                // two points, opposite to the drag.
                double dx = from[0] - to[0];
                double dy = from[1] - to[1];

                if (dataSet.isPanXEnabled()) {
                    boolean isPannedX = true;

                    if (checkLimits) {
                        // Both shifted bounds must stay inside the limits or this axis does not
                        // move at all. For example, with X limits 0 to 20, a range of 0 to 10
                        // shifted by 2 becomes 2 to 12, but shifted by -1 it stays put.
                        isPannedX = limit[0] <= minMax[0] + dx && limit[1] >= minMax[1] + dx;
                    }

                    if (isPannedX) {
                        setXRange(minMax[0] + dx,
                                minMax[1] + dx, set);
                    }
                }

                if (dataSet.isPanYEnabled()) {
                    boolean isPannedY = true;

                    if (checkLimits) {
                        isPannedY = limit[2] <= minMax[2] + dy && limit[3] >= minMax[3] + dy;
                    }

                    if (isPannedY) {
                        setYRange(minMax[2] + dy,
                                minMax[3] + dy, set);
                    }
                }
            }

        } else {
            // Every plot that is not an AxisPlot is cast here, and the pixel offsets are cut to
            // whole pixels before the centre moves.
            RadialPlot radialPlot = (RadialPlot) source;
            radialPlot.setCenterX(radialPlot.getCenterX() + (int) (toX - fromX));
            radialPlot.setCenterY(radialPlot.getCenterY() + (int) (toY - fromY));
        }
        fireUpdate();
    }

    public final synchronized void fireUpdate() {
        for (PanListener listener : listeners)
            listener.onPanApplied();
    }
}
