package charts;

import android.content.Context;

import chartviews.ChartView;

/**
 * Target against achievement per sales target, as grouped bars of two colours with the target
 * names below. The chart title, axis titles and x range are taken and not drawn; the y range's
 * upper value is the highest bar.
 */
public class SalesPerformanceChart {

    public final double[] targets, achieved;
    public final int targetColor, achievedColor;
    public final String targetTitle, achievedTitle;
    public final String[] names;

    public SalesPerformanceChart(double[] targets, double[] achieved, int targetColor, int achievedColor, String title, String xTitle,
                                 String yTitle, double[] xRange, double[] yRange, String targetTitle, String achievedTitle, String[] names) {
        this.targets = targets;
        this.achieved = achieved;
        this.targetColor = targetColor;
        this.achievedColor = achievedColor;
        this.targetTitle = targetTitle;
        this.achievedTitle = achievedTitle;
        this.names = names;
    }

    public ChartView createView(Context context) {
        return new ChartView(context, ChartView.GROUPED_BARS, new double[][]{targets, achieved}, new int[]{targetColor, achievedColor},
                names, new String[]{targetTitle, achievedTitle});
    }
}
