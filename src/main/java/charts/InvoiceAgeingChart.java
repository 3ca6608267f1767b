package charts;

import android.content.Context;

import chartviews.ChartView;

/** The customer's open invoice amounts per age range, as a pie with one colour per range. */
public class InvoiceAgeingChart {

    public final double[] amounts;
    public final int[] colors;
    public final String[] labels;

    public InvoiceAgeingChart(double[] amounts, int[] colors, String[] labels) {
        this.amounts = amounts;
        this.colors = colors;
        this.labels = labels;
    }

    public ChartView createView(Context context) {
        return new ChartView(context, ChartView.PIE, new double[][]{amounts}, colors, labels, null);
    }
}
