package app.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.chart.data.DataSeries;
import app.chart.data.SeriesData;
import app.chart.plot.AxisPlot;
import app.chart.plot.RadialPlot;
import app.chart.style.AxisPlotStyle;
import app.chart.style.PlotStyle;
import org.junit.Test;

public class ChartAdaptersTest {
    private AxisPlot salesPlot() {
        DataSeries sales = new DataSeries(new double[] { 0, 40, 80 }, new double[] { 0, 30, 40 }, 0);
        return new AxisPlot(new AxisPlotStyle(1), new SeriesData(sales), 800, 400);
    }

    @Test
    public void autoScaleFitsAndZoomHalvesAboutTheCentre() {
        AxisPlot plot = salesPlot();
        new ScaleSeriesAdapter(plot).autoScale();
        assertArrayEquals(new double[] { -2, 82, -1, 41 }, plot.getAxisStyle().ranges[0], 1e-9);

        ChartZoomAdapter zoom = new ChartZoomAdapter(plot, true, 2f);
        float[] seen = new float[1];
        zoom.listeners.add(new ChartListener() {
            public void onScaleChanged(ScaleEvent event) { seen[0]++; }
            public void onReset() { }
        });
        zoom.applyZoom();
        assertArrayEquals(new double[] { 19, 61, 9.5, 30.5 }, plot.getAxisStyle().ranges[0], 1e-9);
        assertEquals(1f, seen[0], 0f);
    }

    @Test
    public void panMovesAgainstTheDragAndStopsAtItsLimits() {
        AxisPlot plot = salesPlot();
        ChartPanAdapter pan = new ChartPanAdapter(plot);
        pan.pan(100, 0, 0, 0); // unset bounds are filled from the series, then moved by 10 in x
        assertArrayEquals(new double[] { 10, 90, 0, 40 }, plot.getAxisStyle().ranges[0], 1e-9);

        plot.getAxisStyle().panLimits = new double[] { 0, 95, 0, 40 };
        pan.pan(100, 0, 0, 0); // would reach 100 in x: dropped
        assertArrayEquals(new double[] { 10, 90, 0, 40 }, plot.getAxisStyle().ranges[0], 1e-9);
    }

    @Test
    public void radialPlotPansItsCentreAndZoomsItsScale() {
        RadialPlot pie = new RadialPlot(100, 100, new PlotStyle(1f));
        new ChartPanAdapter(pie).pan(0, 0, 20, -10);
        assertEquals(120, pie.getCenterX());
        assertEquals(90, pie.getCenterY());
        new ChartZoomAdapter(pie, true, 2f).applyZoom();
        assertEquals(2f, pie.getStyle().getScale(), 0f);
        new ScaleSeriesAdapter(pie).autoScale();
        assertEquals(1f, pie.getStyle().getScale(), 0f);
    }
}
