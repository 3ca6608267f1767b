package charts;

import android.content.Context;

import chartviews.ChartView;

/**
 * A line chart of two series (for example sales and collections per range) with their colours,
 * chart title, y range and x labels. The axis titles and the x range are taken and not drawn.
 */
public class LineChartBuilder {

    public final double[] first, second;
    public final int firstColor, secondColor;
    public final String title, firstTitle, secondTitle;
    public final double[] yRange;
    public final String[] xLabels;

    public LineChartBuilder(double[] first, double[] second, int firstColor, int secondColor, String title, String xTitle, String yTitle,
                            double[] yRange, double[] xRange, String firstTitle, String secondTitle, String[] xLabels) {
        this.first = first;
        this.second = second;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.title = title;
        this.yRange = yRange;
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
        this.xLabels = xLabels;
    }

    public ChartView createView(Context context) {
        ChartView view = new ChartView(context, ChartView.LINES, new double[][]{first, second}, new int[]{firstColor, secondColor},
                xLabels, new String[]{firstTitle, secondTitle});
        view.title = title;
        return view;
    }
}
