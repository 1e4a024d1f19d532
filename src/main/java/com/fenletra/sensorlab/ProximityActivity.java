package com.fenletra.sensorlab;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.fenletra.sensorlab.helpers.TimeAxisFormatter;

import java.util.Locale;

public class ProximityActivity extends SensorActivity {

    private LineChart mChart;
    private LineDataSet setX;
    private static String textColor = "#CC9F34";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proximity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "Proximity Meter";

        mChart = (LineChart) findViewById(R.id.chart);
        mChart.setDrawGridBackground(false);

        mChart.getXAxis().setDrawLabels(true);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
        mChart.getXAxis().setValueFormatter(new TimeAxisFormatter());
        mChart.getXAxis().setTextColor(Color.parseColor(textColor));

        // no description text
        mChart.setTouchEnabled(true);
        // Taps do not highlight points, but touch stays on so the Y axis can still be
        // pinch-scaled.
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDescription("");

        // enable touch gestures
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(true);
        mChart.setScaleYEnabled(true);

        // Shift the chart content to the left
        mChart.setExtraLeftOffset(-12f);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        // Only vertical scaling is allowed; the X window is fixed by the visible range set below.
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.parseColor(textColor));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        YAxis leftAxis = mChart.getAxisLeft();
        // Fixed Y range from -5 to 30, so readings outside it fall off the visible chart.
        leftAxis.setAxisMaxValue(30);
        leftAxis.setAxisMinValue(-5);
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // Shows at most 120 x units at a time; the x values here are sample times.
        mChart.setVisibleXRangeMaximum(120);

        LineData data = new LineData();

        mChart.setData(data);

        setupChart();
        mChart.invalidate();
        setupAds();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        // Nothing new since the last draw: the newest sample (index 99) already has the time
        // already plotted, so the chart is left untouched.
        if (((MyApplication) getApplication()).proximityMeterService.proximityMeters.get(99).time == lastUpdate) {
            return;
        }
        // Walks back from the newest sample to find the first one newer than lastUpdate; samples
        // are read as ordered oldest (0) to newest (99).
        int start = 99;
        for (int i=99; i>0; i--) {
            if (((MyApplication) getApplication()).proximityMeterService.proximityMeters.get(i).time <= lastUpdate) {
                start = i + 1;
                break;
            }
            // If no sample is at or before lastUpdate, this moves start down with each step and
            // ends at 0, so every sample is plotted.
            start = i-1;
        }
        // A start of 100 means even the newest sample is older than lastUpdate (the buffer was
        // reset), so the whole buffer is added again from index 0.
        if (start > 99) {
            start = 0;
        }
        // lastUpdate ends as the time of sample 99, which is what the early return above compares
        // against.
        for (int i=start; i<100; i++) {
            long time = ((MyApplication) getApplication()).proximityMeterService.proximityMeters.get(i).time;
            addEntry(time, ((MyApplication) getApplication()).proximityMeterService.proximityMeters.get(i).distance, 0);
            lastUpdate = time;
        }
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();
    }

    /**
     * Sets up the chart
     */
    private void setupChart() {
        LineData data = mChart.getData();
        // Only one data set is created, at index 0, which addEntry and loadHistoricData assume.
        setX = createSet("x", "x", Color.rgb(240, 99, 99));
        data.addDataSet(setX);
    }

    /**
     * Adds an entry to the chart line
     */
    private void addEntry(float x, float value, int lineNumber) {
        LineData data = mChart.getData();
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(lineNumber);
            // Keeps each line at no more than 100 points by dropping the oldest before adding.
            if (set.getEntryCount() >= 100) {
                set.removeFirst();
                data.addEntry(new Entry(x, value), lineNumber);
            } else {
                data.addEntry(new Entry(x, value), lineNumber);
            }
            // The legend shows the newest value: two decimals below 10 (e.g. 3.25cm) and one from
            // 10 upward (e.g. 12.5cm).
            String distance = String.format(Locale.US, "%.2fcm", value);
            if (value >= 10) {
                distance = String.format(Locale.US, "%.1fcm", value);
            }
            if (lineNumber == 0) {
                setX.setLabel("distance: " + distance);
            }
        }
    }

    /**
     * Creates a new data set for the chart and styles it
     *
     * @param type the label set on the data set
     * @param name the initial label passed to the data set
     * @param color the color of the chart line
     * @return the styled data set
     */
    private LineDataSet createSet(String type, String name, int color) {
        // The label is set twice; the type value replaces name, so name shows only until then.
        LineDataSet set = new LineDataSet(null, name);
        set.setLineWidth(1.3f);
        set.setLabel(type);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        return set;
    }
}
