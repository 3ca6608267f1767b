/*
 * Callback contract for scale changes and reset notifications from a chart.
 */
package app.chart;

public interface ChartListener {
    void onScaleChanged(ScaleEvent event);

    void onReset();
}
