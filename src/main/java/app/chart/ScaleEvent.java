/*
 * Event passed to chart listeners after a zoom, built from the direction flag and the factor.
 */
package app.chart;

public class ScaleEvent {
    public ScaleEvent(boolean inverted, float scale) {
    }
}
