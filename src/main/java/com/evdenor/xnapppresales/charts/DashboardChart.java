package com.evdenor.xnapppresales.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bullet bar of a dashboard row: the bar fills the percentage (0 to 100) of the width in the
 * row's colour, with the value text over it.
 */
public class DashboardChart extends View {

    public String text = "";
    public double percentage = 0;
    public int color = Color.GRAY;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashboardChart(Context context) {
        super(context);
    }

    public DashboardChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartData(String text, double percentage, int color) {
        this.text = text;
        this.percentage = percentage;
        this.color = color;
        invalidate();
    }

    public void setValues(String text, double percentage, int color) {
        setChartData(text, percentage, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(color);
        canvas.drawRect(0, 0, (float) (width * Math.max(0, Math.min(100, percentage)) / 100), height, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(Math.max(10f, height * 0.6f));
        canvas.drawText(text, 4, height * 0.75f, paint);
    }
}
