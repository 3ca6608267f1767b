/*
 * Zooms a chart by a fixed factor around the centre of each visible range, then notifies chart
 * listeners. For axis plots, applyZoom reads each scale's bounds, fills unset ones from the plot
 * and scales the span on the enabled axes. It writes the new range back only if it fits the zoom
 * limits. Other plots are treated as radial plots, and their style scale changes instead. The
 * inverted flag and the scale field decide the direction and amount of each call.
 */
package app.chart;

import app.chart.plot.AxisPlot;
import app.chart.plot.Plot;
import app.chart.plot.RadialPlot;
import app.chart.style.PlotStyle;

import java.util.ArrayList;
import java.util.List;

public class ChartZoomAdapter extends ChartSeriesBase {
    public float scale;

    public List<ChartListener> listeners = new ArrayList<>();
    public boolean inverted;

    public ChartZoomAdapter(Plot source, boolean inverted,
                            float scale) {
        super(source);

        this.inverted = inverted;
        setScale(scale);
    }

    public void applyZoom() {
        if (source instanceof AxisPlot) {
            int nSeries = dataSet.getScaleCount();

            for (int set = 0; set < nSeries; set++) {
                double[] minMax = getValues(set);

                updateValues(minMax, set);

                double[] limits = dataSet.getZoomLimits();

                boolean plotLimits = false;
                if (limits != null && limits.length == 4)
                    plotLimits = true;

                // New bounds are the centre plus or minus half the scaled span. For example, X
                // from 0 to 10 with scale 2 gives 2.5 to 7.5 when inverted and -5 to 15 otherwise.
                double centreX = (minMax[0] + minMax[1]) / 2.0;
                double centreY = (minMax[2] + minMax[3]) / 2.0;

                double dX = minMax[1] - minMax[0];
                double dY = minMax[3] - minMax[2];

                // Inverted divides the visible span (zoom in), otherwise it is multiplied.
                if (inverted) {
                    if (dataSet.isZoomXEnabled())
                        dX /= this.scale;

                    if (dataSet.isZoomYEnabled())
                        dY /= this.scale;

                } else {
                    if (dataSet.isZoomXEnabled())
                        dX *= this.scale;

                    if (dataSet.isZoomYEnabled())
                        dY *= this.scale;
                }

                if (dataSet.isZoomXEnabled()) {
                    dX /= 2;
                    double min = centreX - dX;
                    double max = centreX + dX;

                    boolean isZoomedX = true;

                    if (plotLimits) {
                        // The whole new range must lie within the limits or this axis keeps its
                        // old range; nothing is clamped.
                        isZoomedX = limits[0] <= min && limits[1] >= max;
                    }

                    if (isZoomedX) {
                        setXRange(min, max, set);
                    }
                }

                if (dataSet.isZoomYEnabled()) {
                    dY /= 2;
                    double min = centreY - dY;
                    double max = centreY + dY;

                    boolean isZoomedY = true;

                    if (plotLimits) {
                        isZoomedY = limits[2] <= min && limits[3] >= max;
                    }

                    if (isZoomedY) {
                        setYRange(min, max, set);
                    }
                }
            }

        } else {
            RadialPlot radialPlot = (RadialPlot) source;
            PlotStyle renderer = radialPlot.getStyle();
            // In the radial branch, inverted multiplies the style scale; otherwise the scale is
            // divided.
            renderer.setScale(inverted ? renderer.getScale() * scale
                    : renderer.getScale() / scale);
        }
        // One event is sent per call, after every scale has been handled.
        notifyListeners(new ScaleEvent(inverted, scale));
    }

    public final synchronized void notifyListeners(ScaleEvent event) {
        for (ChartListener listener : listeners)
            listener.onScaleChanged(event);
    }

    /**
     * applyZoom does not call this; listeners get onReset only when it is invoked directly.
     */
    public synchronized void notifyReset() {
        for (ChartListener listener : listeners)
            listener.onReset();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
