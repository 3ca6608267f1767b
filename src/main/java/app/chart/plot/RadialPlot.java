package app.chart.plot;

import app.chart.style.PlotStyle;

/**
 * A plot drawn around a centre point (pie, gauge); panning moves the centre, zooming the scale.
 */
public class RadialPlot extends Plot {
    public int centerX;
    public int centerY;
    public PlotStyle style;

    public RadialPlot(int centerX, int centerY, PlotStyle style) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.style = style;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public PlotStyle getStyle() {
        return style;
    }
}
