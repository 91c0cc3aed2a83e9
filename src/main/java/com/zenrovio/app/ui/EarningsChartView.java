package com.zenrovio.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

// SKELETON: to be written whole by its owner.
public class EarningsChartView extends View {
    public EarningsChartView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setData(List<Float> points) {}
}
