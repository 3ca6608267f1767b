package app.chart.data;

/**
 * The series an AxisPlot draws.
 */
public class SeriesData {
    public DataSeries[] series;

    public SeriesData(DataSeries... series) {
        this.series = series;
    }

    public DataSeries[] getSeries() {
        return series;
    }
}
