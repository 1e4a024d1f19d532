// Stand-in for the chart library's Legend: keeps the settings the app sets.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { RIGHT_OF_CHART_CENTER }

    private boolean enabled = true;
    private int textColor;
    private LegendPosition position;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
