package charts;

import android.content.Context;

import chartviews.ChartView;

/** A bar chart: one bar per amount, in its own colour, under its label. */
public class BarChartBuilder {

    public final double[] amounts;
    public final int[] colors;
    public final String[] labels;

    public BarChartBuilder(double[] amounts, int[] colors, String[] labels) {
        this.amounts = amounts;
        this.colors = colors;
        this.labels = labels;
    }

    public ChartView createView(Context context) {
        return new ChartView(context, ChartView.BARS, new double[][]{amounts}, colors, labels, null);
    }
}
