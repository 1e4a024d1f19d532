/*
 * Charts the total from the application's cpuStrengthService as a filled line on a 0 to 100 axis,
 * with the latest value shown in the legend. onCreate sets up the chart, and setupChart adds the
 * single dataset at index 0. loadHistoricData adds points only on slow updates and otherwise just
 * redraws. addEntry holds the set to 10 points and rewrites the legend label.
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

public class CpuActivity extends SensorActivity {
    private static String textColor = "#CC9F34";
    private LineDataSet setX;
    private LineDataSet setY;
    private LineDataSet setZ;
    private LineChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "CPU";
        mChart = (LineChart) findViewById(R.id.chartCpu);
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
        mChart.setExtraLeftOffset(-4.0f);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.parseColor(textColor));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        YAxis leftAxis = mChart.getAxisLeft();
        // Fixes the y range to 0 to 100, matching the percent sign added to the legend label.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);
        mChart.getAxisRight().setEnabled(false);
        mChart.setVisibleXRangeMaximum(120f);
        LineData data = new LineData();
        mChart.setData(data);
        setupChart();
        mChart.invalidate();
        setupAds();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        // Points are added only when slowUpdate is true. Otherwise this call just refreshes the
        // chart with what it already holds.
        if (slowUpdate) {
            // Ten points are read from indices 0 to 9 of cpuStrengths. Because addEntry drops the
            // oldest point once the set holds 10, the set ends holding exactly these ten. Each
            // slow update therefore replaces the chart's contents instead of extending them, and
            // the legend ends on index 9's value.
            for (int i = 0; i < 10; i++) {
                addEntry(
                        ((MyApplication) getApplication()).cpuStrengthService.cpuStrengths.get(i).time,
                        ((MyApplication) getApplication()).cpuStrengthService.cpuStrengths.get(i).total(),
                        0);
            }
        }
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();
    }

    private void setupChart() {
        LineData data = mChart.getData();
        setX = createSet("CPU", "cpu", Color.rgb(240, 99, 99));
        // Fills the area under the line in the same colour as the line.
        setX.setDrawFilled(true);
        setX.setFillColor(Color.rgb(240, 99, 99));
        data.addDataSet(setX);
    }

    private void addEntry(float x, float y, int dataSetIndex) {
        LineData data = mChart.getData();
        String label = "";
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            // The cap is 10 points here, matching the ten read per slow update; at the cap the
            // oldest is removed before appending.
            if (set.getEntryCount() >= 10) {
                set.removeFirst();
                data.addEntry(new Entry(x, y), dataSetIndex);
            } else {
                data.addEntry(new Entry(x, y), dataSetIndex);
            }
            // Rounds to a whole percent for the legend; for example, a total of 37.6 becomes
            // "Total: 38%".
            label = String.format(Locale.US, "%d", Math.round(y)) + "%";
            if (dataSetIndex == 0) setX.setLabel("Total: " + label);
        }
    }

    private LineDataSet createSet(String title, String description, int color) {
        LineDataSet set = new LineDataSet(null, description);
        set.setLineWidth(1.3f);
        // setLabel replaces the description passed to the constructor, so the initial legend text
        // is title until addEntry rewrites it.
        set.setLabel(title);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        return set;
    }
}
