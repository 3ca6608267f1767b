package app.chart;

public interface PanListener {
    /**
     * Called once after each pan, whether or not any scale moved.
     */
    void onPanApplied();
}
