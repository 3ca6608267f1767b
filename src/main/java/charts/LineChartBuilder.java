package charts;

import android.content.Context;

import chartviews.ChartView;

/**
 * A line chart of two series (for example sales and collections per range) with their colours,
 * chart and axis titles, the x and y ranges shown first and the x labels.
 */
public class LineChartBuilder {

    public final double[] first, second;
    public final int firstColor, secondColor;
    public final String title, xTitle, yTitle, firstTitle, secondTitle;
    public final double[] xRange, yRange;
    public final String[] xLabels;

    public LineChartBuilder(double[] first, double[] second, int firstColor, int secondColor, String title, String xTitle, String yTitle,
                            double[] xRange, double[] yRange, String firstTitle, String secondTitle, String[] xLabels) {
        this.first = first;
        this.second = second;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.xRange = xRange;
        this.yRange = yRange;
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
        this.xLabels = xLabels;
    }

    public ChartView createView(Context context) {
        ChartView view = new ChartView(context, ChartView.LINES, new double[][]{first, second}, new int[]{firstColor, secondColor},
                xLabels, new String[]{firstTitle, secondTitle});
        view.title = title;
        view.xTitle = xTitle;
        view.yTitle = yTitle;
        view.setRanges(xRange, yRange);
        return view;
    }
}
