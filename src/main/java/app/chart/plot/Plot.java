package app.chart.plot;

/**
 * A chart the adapters in app.chart scale and move: an AxisPlot (x/y scales) or a RadialPlot.
 */
public abstract class Plot {
}
