// Stand-in for the chart library's YAxis: keeps its range and offset.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }

    private float axisMaximum = Float.NaN;
    private float axisMinimum = Float.NaN;
    private float xOffset;

    public void setAxisMaxValue(float max) {
        axisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        axisMinimum = min;
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }
}
