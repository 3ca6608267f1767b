package app.chart.data;

/**
 * One series of x/y points drawn against the scale at scaleIndex.
 */
public class DataSeries {
    public double[] x;
    public double[] y;
    public int scaleIndex;

    public DataSeries(double[] x, double[] y, int scaleIndex) {
        this.x = x;
        this.y = y;
        this.scaleIndex = scaleIndex;
    }

    public int getScaleIndex() {
        return scaleIndex;
    }

    public double getMinX() {
        return min(x);
    }

    public double getMaxX() {
        return max(x);
    }

    public double getMinY() {
        return min(y);
    }

    public double getMaxY() {
        return max(y);
    }

    private static double min(double[] values) {
        double m = Double.MAX_VALUE;
        for (double v : values)
            m = Math.min(m, v);
        return m;
    }

    private static double max(double[] values) {
        double m = -Double.MAX_VALUE;
        for (double v : values)
            m = Math.max(m, v);
        return m;
    }
}
