/*
 * Plots the accelerometer's x, y and z readings as three coloured lines on a line chart, each
 * holding at most the latest 100 points. onCreate fixes the axes and legend and installs an empty
 * LineData. setupChart then adds the three datasets, and the order it adds them in defines indices
 * 0, 1 and 2. The overridden loadHistoricData reads indices 0 to 99 of the application's
 * accelerometerService buffer, appends only readings newer than the inherited lastUpdate
 * timestamp, then redraws. addEntry trims each set and rewrites its legend label with the newest
 * value.
 */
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

public class AccelerometerActivity extends SensorActivity {
    private static String textColor = "#CC9F34";
    /**
     * One dataset per axis; addEntry writes their legend labels, so setupChart must assign them
     * before any entry is added.
     */
    private LineDataSet setX;
    private LineDataSet setY;
    private LineDataSet setZ;
    private LineChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accelerometer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "Accelerometer";
        mChart = (LineChart) findViewById(R.id.chart);
        mChart.setDrawGridBackground(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setValueFormatter(new TimeAxisFormatter());
        xAxis.setTextColor(Color.parseColor(textColor));

        mChart.setTouchEnabled(true);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDescription("");
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(true);
        mChart.setScaleYEnabled(true);
        mChart.setExtraLeftOffset(-12.0f);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.parseColor(textColor));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        YAxis leftAxis = mChart.getAxisLeft();
        // Fixes the y range at -15 to 20 instead of fitting it to the data.
        leftAxis.setAxisMaxValue(20f);
        leftAxis.setAxisMinValue(-15f);
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);
        mChart.getAxisRight().setEnabled(false);
        mChart.setVisibleXRangeMaximum(120f);
        // An empty LineData must be in place before setupChart, which reads it back with getData
        // and adds the datasets to it.
        LineData data = new LineData();
        mChart.setData(data);
        setupChart();
        mChart.invalidate();
        setupAds();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        int startIndex = 0;

        // Index 99 is treated as the newest reading, so the buffer must hold at least 100
        // readings; an equal time means nothing new arrived since the previous call.
        if (((MyApplication) getApplication()).accelerometerService.accelerometers.get(99).time
                == lastUpdate) {
            // Nothing to do
            return;
        }

        // Find the position where we are in the SensorData
        for (int i = 99; i > 0; i--) {
            // Scans from newest to oldest for the first reading not newer than lastUpdate, and the
            // one after it is the first to add. For example, a match at index 96 gives startIndex
            // 97, so readings 97, 98 and 99 are added. Index 0 is never tested, so with no match
            // startIndex stays 0 and every reading is added.
            if (((MyApplication) getApplication()).accelerometerService.accelerometers.get(i).time
                    <= lastUpdate) {
                startIndex = i + 1;
                break;
            }
        }
        // A match at 99 would start past the end, so the whole buffer of 100 readings is replayed
        // from the start.
        if (startIndex > 99) {
            startIndex = 0;
        }
        // Each reading adds one point to all three sets, with indices 0, 1 and 2 matching x, y and
        // z as ordered in setupChart.
        for (int i = startIndex; i < 100; i++) {
            long time = ((MyApplication) getApplication()).accelerometerService.accelerometers.get(i).time;
            addEntry(
                    time,
                    ((MyApplication) getApplication()).accelerometerService.accelerometers.get(i).x,
                    0);
            addEntry(
                    time,
                    ((MyApplication) getApplication()).accelerometerService.accelerometers.get(i).y,
                    1);
            addEntry(
                    time,
                    ((MyApplication) getApplication()).accelerometerService.accelerometers.get(i).z,
                    2);
            // After the loop, lastUpdate holds the time of index 99, which the early return
            // compares against on the next call.
            lastUpdate = time;
        }
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();
    }

    private void setupChart() {
        LineData data = mChart.getData();
        setX = createSet("x", "x", Color.rgb(240, 99, 99));
        setY = createSet("y", "y", Color.rgb(99, 240, 99));
        setZ = createSet("z", "z", Color.rgb(99, 99, 240));
        data.addDataSet(setX);
        data.addDataSet(setY);
        data.addDataSet(setZ);
    }

    private void addEntry(float x, float y, int dataSetIndex) {
        LineData data = mChart.getData();
        String label = "";
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            // At the cap of 100, the oldest point is removed before the new one is appended, so
            // the line scrolls instead of growing.
            if (set.getEntryCount() >= 100) {
                set.removeFirst();
                data.addEntry(new Entry(x, y), dataSetIndex);
            } else {
                data.addEntry(new Entry(x, y), dataSetIndex);
            }

            // Legend text for the newest value has two decimals below 10 and one decimal from 10
            // up, plus a trailing plus sign for zero or more; Locale.US keeps the dot. Example:
            // 3.14159 gives "3.14+", 12.345 gives "12.3+" and -2.5 gives "-2.50".
            label = String.format(Locale.US, "%.2f", y);
            if (y >= 10) {
                label = String.format(Locale.US, "%.1f", y);
            }
            if (y >= 0) {
                label += "+";
            }
            switch (dataSetIndex) {
                case 0:
                    setX.setLabel("x: " + label);
                    break;
                case 1:
                    setY.setLabel("y: " + label);
                    break;
                case 2:
                    setZ.setLabel("z: " + label);
                    break;
            }
        }
    }

    private LineDataSet createSet(String title, String description, int color) {
        // The set starts with no entries; setLabel then replaces the description passed here with
        // title.
        LineDataSet set = new LineDataSet(null, description);
        set.setLineWidth(1.3f);
        set.setLabel(title);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        return set;
    }
}
