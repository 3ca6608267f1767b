package charts;

import android.content.Context;

import chartviews.ChartView;

/**
 * Target against achievement per sales target, as grouped bars of two colours with the target
 * names below, the chart and axis titles, and the x and y ranges shown first.
 */
public class SalesPerformanceChart {

    public final double[] targets, achieved;
    public final int targetColor, achievedColor;
    public final String title, xTitle, yTitle, targetTitle, achievedTitle;
    public final double[] xRange, yRange;
    public final String[] names;

    public SalesPerformanceChart(double[] targets, double[] achieved, int targetColor, int achievedColor, String title, String xTitle,
                                 String yTitle, double[] xRange, double[] yRange, String targetTitle, String achievedTitle, String[] names) {
        this.targets = targets;
        this.achieved = achieved;
        this.targetColor = targetColor;
        this.achievedColor = achievedColor;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.xRange = xRange;
        this.yRange = yRange;
        this.targetTitle = targetTitle;
        this.achievedTitle = achievedTitle;
        this.names = names;
    }

    public ChartView createView(Context context) {
        ChartView view = new ChartView(context, ChartView.GROUPED_BARS, new double[][]{targets, achieved}, new int[]{targetColor, achievedColor},
                names, new String[]{targetTitle, achievedTitle});
        view.title = title;
        view.xTitle = xTitle;
        view.yTitle = yTitle;
        view.setRanges(xRange, yRange);
        return view;
    }
}
