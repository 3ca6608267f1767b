package app.chart.style;

/**
 * The scale of a radial plot; the original scale is the one it was built with.
 */
public class PlotStyle {
    public float scale;
    public float originalScale;

    public PlotStyle(float scale) {
        this.scale = scale;
        this.originalScale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOriginalScale() {
        return originalScale;
    }
}
