/*
 * Resets a chart's view to fit. For an axis plot with data, each scale goes back to its stored
 * initial range. When the style has no initial ranges, each scale instead gets a range fitted to
 * the series assigned to it, with a small margin. Radial plots get their style scale set back to
 * its original value.
 */
package app.chart;

import app.chart.data.DataSeries;
import app.chart.plot.AxisPlot;
import app.chart.plot.Plot;
import app.chart.plot.RadialPlot;
import app.chart.style.PlotStyle;

public class ScaleSeriesAdapter extends ChartSeriesBase {

    public ScaleSeriesAdapter(Plot source) {
        super(source);
    }

    public void autoScale() {
        if (source instanceof AxisPlot) {
            // No data means no change at all, not even restoring initial ranges.
            if (((AxisPlot) source).getData() == null)
                return;

            int nSeries = dataSet.getScaleCount();

            // Only scales with their own initial range are restored; the others keep their current
            // bounds.
            if (dataSet.hasInitialRanges()) {
                for (int set = 0; set < nSeries; set++) {
                    if (dataSet.hasInitialRange(set))
                        dataSet.setRange(dataSet.getInitialRange(set), set);
                }

            } else {
                DataSeries[] pts = ((AxisPlot) source).getData()
                        .getSeries();
                int nPts = pts.length;
                // With no series, no scale range changes.
                if (nPts > 0) {
                    for (int set = 0; set < nSeries; set++) {
                        // Sentinels let the first matching series replace each bound. A scale with
                        // no series keeps its current range.
                        boolean found = false;
                        double[] minMax = { Double.MAX_VALUE,
                                -Double.MAX_VALUE, Double.MAX_VALUE,
                                -Double.MAX_VALUE };

                        for (int pos = 0; pos < nPts; pos++) {
                            // Series are matched to a scale by their scale index, so one scale can
                            // combine several series.
                            if (set == pts[pos].getScaleIndex()) {
                                found = true;
                                minMax[0] = Math.min(minMax[0],
                                        pts[pos].getMinX());
                                minMax[1] = Math.max(minMax[1],
                                        pts[pos].getMaxX());
                                minMax[2] = Math.min(minMax[2],
                                        pts[pos].getMinY());
                                minMax[3] = Math.max(minMax[3],
                                        pts[pos].getMaxY());
                            }
                        }
                        if (!found)
                            continue;
                        // Pad the fitted range by 1/40 of its span on each side.
                        double dx = Math.abs(minMax[1] - minMax[0])
                                / 40.0;
                        double dy = Math.abs(minMax[3] - minMax[2])
                                / 40.0;
                        dataSet.setRange(
                                new double[] { minMax[0] - dx,
                                        minMax[1] + dx, minMax[2] - dy,
                                        minMax[3] + dy },
                                set);
                    }
                }
            }

        } else {
            PlotStyle renderer = ((RadialPlot) source).getStyle();
            renderer.setScale(renderer.getOriginalScale());
        }
    }
}
