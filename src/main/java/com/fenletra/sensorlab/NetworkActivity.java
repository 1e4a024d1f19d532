/*
 * Shows received-network traffic per slow update as one filled line chart on top of the shared
 * SensorActivity screen. On slow updates, loadHistoricData rebuilds up to 99 points from the
 * service's network history. Each point is the change in total received bytes between neighbouring
 * readings. The same pass raises the service's maxUsage.
 */
package com.fenletra.sensorlab;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.fenletra.sensorlab.helpers.TimeAxisFormatter;

public class NetworkActivity extends SensorActivity {

    private LineChart mChart;
    private LineDataSet setX, setY, setZ;
    private static String textColor = "#CC9F34";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        windowTitle = "Network Usage";
        mChart = (LineChart) findViewById(R.id.chartNetwork);
        mChart.setDrawGridBackground(false);

        mChart.getXAxis().setDrawLabels(true);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
        mChart.getXAxis().setValueFormatter(new TimeAxisFormatter());
        mChart.getXAxis().setTextColor(Color.parseColor(textColor));

        // no description text
        mChart.setTouchEnabled(true);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDescription("");

        // Dragging and horizontal scaling are off, but vertical scaling is on, so the user can
        // zoom only the Y range.
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(true);
        mChart.setScaleYEnabled(true);
        mChart.setExtraLeftOffset(-4);

        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();

        l.setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // At most 120 x units are visible at once.
        mChart.setVisibleXRangeMaximum(120);

        // add empty data
        mChart.setData(new LineData());

        // Must run after setData, since it adds its data set to the chart's existing LineData.
        setupChart();

        mChart.invalidate();

        setupAds();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        if (slowUpdate) {
            for (int i = 1; i < 100; i++) {
                long time = ((MyApplication)getApplication()).networkUsageService.networkUsageMeters.get(i).time;
                long total = ((MyApplication)getApplication()).networkUsageService.networkUsageMeters.get(i).totalReceived;
                long before = ((MyApplication)getApplication()).networkUsageService.networkUsageMeters.get(i-1).totalReceived;
                if (before == 0) {
                    before = total;
                }

                if (before > 0) {
                    long usage = total - before;
                    if (usage > ((MyApplication)getApplication()).networkUsageService.maxUsage) {
                        ((MyApplication)getApplication()).networkUsageService.maxUsage = usage;
                        Log.d("sensorlab", "found max usge network: " + String.valueOf(usage));
                    }
                }
                addEntry(
                        time,
                        total - before,
                        0
                );
            }
        }

        // The chart is refreshed on every call, even when no slow update added points.
        mChart.notifyDataSetChanged();
        LineData data = mChart.getData();
        data.notifyDataChanged();
        mChart.invalidate();
    }

    private void setupChart() {
        LineData data = mChart.getData();
        int color = Color.rgb(99, 99, 240);

        setX = createSet("Network", "network", color);
        setX.setDrawFilled(true);
        setX.setFillColor(color);
        data.addDataSet(setX);
    }

    /**
     * Keeps the set at no more than 99 entries: when it is full, the oldest entry is removed
     * before the new one is added. Nothing is added if the chart has no data.
     */
    private void addEntry(float x, float y, int dataSetIndex) {
        LineData data = mChart.getData();

        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            if (set.getEntryCount() >= 99) {
                set.removeFirst();
                data.addEntry(new Entry(x, y), dataSetIndex);
            }
            else {
                data.addEntry(new Entry(x, y), dataSetIndex);
            }
        }
    }

    /**
     * The label given here overrides the name passed to the constructor; points and value labels
     * are hidden, so only the line is drawn.
     */
    private LineDataSet createSet(String label, String name, int color) {
        LineDataSet set = new LineDataSet(null, name);
        set.setLineWidth(1.3f);
        set.setLabel(label);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);

        return set;
    }
}
