package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.chart.plot.AxisPlot;

import chartviews.ChartView;

import com.evdenor.xnapppresales.Journey;
import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnappsales.ulth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The route review from the reports menu (the collection figures and their chart), and the beat review beside it. */
@RunWith(RobolectricTestRunner.class)
public class RouteReviewTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    static RouteReview openFromReports() throws Exception {
        Journey journey = Journey.start();
        ReportsMenu reports = (ReportsMenu) journey.tapMainMenu(R.string.MenuBtnText_Reports);
        return (RouteReview) Journey.tap(reports, reports.getString(R.string.TitleText_RouteReview));
    }

    static MotionEvent touch(long downTime, int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static double[] range(ChartView chart) {
        return ((AxisPlot) chart.plot).getAxisStyle().ranges[0].clone();
    }

    @Test
    public void collectionChartShowsInPlaceOfTheListsAndPansAndZoomsByTouch() throws Exception {
        RouteReview review = openFromReports();
        // sample day (17th): sales 240 - 30 (a return) + 180 and collection 9505 of 500; documents of the 1st: 150.50 - 24
        assertEquals("126.50|0.00", review.routeRows.get(0).get("Sales") + "|" + review.routeRows.get(0).get("Colls"));
        assertEquals("390.00|500.00", review.routeRows.get(1).get("Sales") + "|" + review.routeRows.get(1).get("Colls"));
        assertEquals(View.GONE, review.chartBody.getVisibility());
        // overdue: the open invoices past 30 days, INV-9001 (2800) and INV-9103 (600)
        assertEquals("3400.00", review.totalOverdueText.getText().toString());
        // the ageing list's columns named over it
        Journey.rowsShown(review, R.id.listView_RouteCollectionAgeing);
        String shown = Journey.shown(review.collectionBody).toString();
        assertTrue(shown, shown.startsWith("[=Ageing, =Docs, =Value, tv1=0 - 10, tv2=2, tv3=2400.00,"));

        // the footer's chart item: the chart takes the lists' place, the footer stays on screen
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        review.footerToolbar.getMenu().performIdentifierAction(113, 0);
        Journey.idle();
        assertEquals(View.VISIBLE, review.chartBody.getVisibility());
        assertEquals(View.GONE, review.collectionBody.getVisibility());
        ChartView chart = (ChartView) ((LinearLayout) review.findViewById(R.id.HRchart1)).getChildAt(0);
        View root = ((ViewGroup) review.findViewById(android.R.id.content)).getChildAt(0);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertTrue(chart.getHeight() > 100 && review.footerToolbar.getBottom() <= 800 && review.footerToolbar.getHeight() > 0);

        // a drag to the left moves the x range to the right, by the dragged share of it
        double[] before = range(chart);
        float y = chart.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, new float[]{300, y}));
        chart.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, new float[]{300 - chart.plotArea.width() / 4, y}));
        chart.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, new float[]{300 - chart.plotArea.width() / 4, y}));
        double[] panned = range(chart);
        double span = before[1] - before[0];
        assertEquals(before[0] + span / 4, panned[0], span / 100);
        assertEquals(before[1] + span / 4, panned[1], span / 100);

        // two fingers spread to twice their distance: half the span shows, about the same centre
        down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, new float[]{200, y}));
        chart.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{200, y}, new float[]{260, y}));
        chart.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, new float[]{170, y}, new float[]{290, y}));
        double[] zoomed = range(chart);
        assertEquals(span / 2, zoomed[1] - zoomed[0], span / 100);
        assertEquals((panned[0] + panned[1]) / 2, (zoomed[0] + zoomed[1]) / 2, span / 100);
    }

    @Test
    public void beatReviewFromTheReports_listsTheCurrentBeatsTargets() throws Exception {
        ReportsMenu reports = (ReportsMenu) Journey.start().tapMainMenu(R.string.MenuBtnText_Reports);
        BeatReview review = (BeatReview) Journey.tap(reports, reports.getString(R.string.TitleText_BeatReview));
        // no beat picked yet: the route session's week 1, day 2, whose targets are beat B01's (start-sync.sql)
        assertEquals("[Sales   1700 / 2500   68%, ECO   20 / 30   67%]", review.rows.toString());
    }
}
