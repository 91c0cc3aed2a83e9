package com.zenrovio.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The dashboard's week of earnings: one point per day, joined by a line, scaled to the highest day. */
public class EarningsChartView extends View {

    private final List<Float> points = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EarningsChartView(Context context) { this(context, null); }

    public EarningsChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF007AFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * dp);
        dotPaint.setColor(0xFF34C759);
    }

    public void setData(List<Float> data) {
        points.clear();
        if (data != null) points.addAll(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) return;
        float max = 0;
        for (Float p : points) max = Math.max(max, p);
        if (max <= 0) max = 1;
        float pad = 8 * getResources().getDisplayMetrics().density;
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        float step = points.size() > 1 ? w / (points.size() - 1) : 0;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = pad + i * step;
            float y = pad + h - points.get(i) / max * h;
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < points.size(); i++) {
            canvas.drawCircle(pad + i * step, pad + h - points.get(i) / max * h, pad / 2, dotPaint);
        }
    }
}
