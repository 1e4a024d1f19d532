/*
 * Charts the steps taken since the first non-zero reading held by the application's step counter
 * service. onCreate configures the chart with a visible legend and calls setupChart, which adds a
 * single data set at index 0. On slow updates, loadHistoricData discards that set, builds a fresh
 * one and replays the stored readings through addEntry. addEntry caps the set at 100 entries and
 * writes the latest rounded count into the legend label, and invalidateChart then makes the chart
 * recompute and redraw.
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

public class StepCounterActivity extends SensorActivity {


    private static String textColor = "#CC9F34";
    private LineChart mChart;
    private LineDataSet setX, setY, setZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepcounter);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        windowTitle = "Step Counter";

        mChart = (LineChart) findViewById(R.id.chartStepCounter);
        mChart.setDrawGridBackground(false);
        mChart.getXAxis().setDrawLabels(true);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
        mChart.getXAxis().setValueFormatter(new TimeAxisFormatter());
        mChart.getXAxis().setTextColor(Color.parseColor(textColor));
        mChart.setTouchEnabled(true);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDescription("");
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(true);
        mChart.setScaleYEnabled(true);
        mChart.setExtraLeftOffset(-4f);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.parseColor(textColor));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        mChart.setVisibleXRangeMaximum(2 * 60f);

        LineData data = new LineData();
        mChart.setData(data);


        setupChart();

        mChart.invalidate();

        setupAds();

    }

    private void invalidateChart(LineChart chart) {
        // Both the chart and its LineData are notified, so axis ranges and extremes are recomputed
        // from the new entries before the redraw.
        chart.notifyDataSetChanged();

        LineData data = chart.getData();
        data.notifyDataChanged();

        // let the chart know it's data has changed
        chart.invalidate();


        chart.notifyDataSetChanged();

        data = chart.getData();
        data.notifyDataChanged();

        // let the chart know it's data has changed
        chart.invalidate();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {

        // Fast updates do nothing here. Each slow update rebuilds the whole series from scratch
        // instead of appending, so no lastUpdate bookkeeping is used.
        if(slowUpdate) {
            LineData data = mChart.getData();
            if (data != null && ((MyApplication) getApplication()).stepCounterService.stepCounters.size() > 0) {
                // Removes the last data set, which is setX because only one set is added in this
                // class, and replaces it with an empty one so old entries do not pile up.
                data.removeDataSet(data.getDataSetByIndex(data.getDataSetCount() - 1));
                mChart.notifyDataSetChanged();
                mChart.invalidate();
                setX = createSet("steps", "steps", Color.rgb(240, 99, 99));
                setX.setDrawFilled(true);
                setX.setFillColor(Color.argb(200, 240, 99, 99));
                setX.setFillAlpha(50);

                data.addDataSet(setX);

                mChart.notifyDataSetChanged();
                mChart.invalidate();

                // Anchors the series at time 0 with value 0 before the stored readings are added.
                addEntry(0f, 0f, 0);

                // step counts are plotted relative to the first non-zero reading
                long initialStepCount = 0;
                for(int i = 0; i < ((MyApplication) getApplication()).stepCounterService.stepCounters.size(); i++) {
                    if(((MyApplication) getApplication()).stepCounterService.stepCounters.get(i).stepCount == 0) continue;
                    // Take counts 0, 1000, 1010 and 1025 at times t1 to t4: the zero is skipped,
                    // 1000 becomes the baseline, and then (t3-1, 0), (t3, 10), (t4-1, 10) and (t4,
                    // 25) are added. The point one unit before each reading repeats the previous
                    // count, so the line climbs in steps rather than sloping between readings.
                    if(initialStepCount == 0L) {
                        initialStepCount = ((MyApplication) getApplication()).stepCounterService.stepCounters.get(i).stepCount;
                    } else {
                        long time = ((MyApplication) getApplication()).stepCounterService.stepCounters.get(i).time;
                        if(i > 0) {
                            // Because each plotted reading adds two entries, the 100-entry cap in
                            // addEntry keeps roughly the last 50 readings.
                            addEntry(time - 1L, ((MyApplication) getApplication()).stepCounterService.stepCounters.get(i - 1).stepCount - initialStepCount, 0);
                        }
                        addEntry(time, ((MyApplication) getApplication()).stepCounterService.stepCounters.get(i).stepCount - initialStepCount, 0);
                    }
                }

                invalidateChart(mChart);
            }
        }
    }

    private void setupChart() {
        LineData data = mChart.getData();
        setX = createSet("Steps", "steps", Color.rgb(240, 99, 99));
        setX.setDrawFilled(true);
        setX.setFillColor(Color.rgb(240, 99, 99));

        data.addDataSet(setX);

    }

    private void addEntry(float time, float value, int setIndex) {

        LineData data = mChart.getData();

        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(setIndex);

            // At 100 entries the oldest is removed first, keeping a sliding window of the latest
            // points.
            if (set.getEntryCount() >= 100) {

                set.removeFirst();
                data.addEntry(new Entry(time, value), setIndex);

            } else {
                data.addEntry(new Entry(time, value), setIndex);
            }
            // Math.round on a float yields an int to match %d. Every call overwrites the label, so
            // the legend shows the last count added, for example "Steps: 25" in the trace above.
            String label = String.format(Locale.US, "%d", Math.round(value));
            switch (setIndex) {
                case 0:
                    setX.setLabel("Steps: " + label);
                    break;
                default:
                    break;
            }

        }
    }

    private LineDataSet createSet(String name, String label, int color) {

        // The set starts with no entries and is tied to the left axis, the only axis enabled.
        LineDataSet set = new LineDataSet(null, label);
        set.setLineWidth(1.3f);
        set.setLabel(name);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        return set;
    }

}
