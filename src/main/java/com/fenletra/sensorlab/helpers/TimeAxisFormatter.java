/*
 * Formats x-axis values as the value divided by 1000, rounded to a whole number. For example,
 * 61500 becomes "62" because Math.round(61.5f) rounds up.
 */
package com.fenletra.sensorlab.helpers;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.Locale;

public class TimeAxisFormatter implements AxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format(Locale.US, "%d", Math.round(value/1000));
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
