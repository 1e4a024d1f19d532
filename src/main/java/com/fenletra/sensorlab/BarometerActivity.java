/*
 * Shows pressure readings from the application's pressureMeterService as one line on a chart fixed
 * at 900 to 1100, plus a text readout and a rotated dial image. loadHistoricData appends only
 * readings newer than the inherited lastUpdate, found by scanning indices 99 down to 1. It then
 * updates the text and dial from the list's last element and redraws the chart. addEntry keeps at
 * most 100 points in the single dataset. The legend is hidden, so unlike a labelled chart no
 * per-point label is written.
 */
package com.fenletra.sensorlab;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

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

public class BarometerActivity extends SensorActivity {
    private static String textColor = "#CC9F34";
    private LineDataSet setX;
    private LineDataSet setY;
    private LineDataSet setZ;
    private LineChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barometer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "Barometer";
        mChart = (LineChart) findViewById(R.id.chartBarometerFull);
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
        l.setEnabled(false);
        YAxis leftAxis = mChart.getAxisLeft();
        // Fixes the y range at 900 to 1100 instead of fitting it to the data.
        leftAxis.setAxisMaxValue(1100f);
        leftAxis.setAxisMinValue(900f);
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
        int startIndex = 0;

        // Index 99 is treated as the newest reading, so the list must hold at least 100; a
        // matching time means there is nothing new.
        if (((MyApplication) getApplication()).pressureMeterService.pressureMeters.get(99).time
                == lastUpdate) {
            // Nothing to do
            return;
        }

        // Find the position where we are in the SensorData
        for (int i = 99; i > 0; i--) {
            // Scans newest to oldest for the first reading not newer than lastUpdate. For example,
            // a match at index 98 gives startIndex 99, so only the newest reading is added; with
            // no match in 1 to 99 the scan leaves startIndex at 0.
            if (((MyApplication) getApplication()).pressureMeterService.pressureMeters.get(i).time
                    <= lastUpdate) {
                startIndex = i + 1;
                break;
            }
        }
        // A match at 99 restarts from index 0, so the full buffer is added again.
        if (startIndex > 99) {
            startIndex = 0;
        }
        // Every point goes to dataset 0, the only set that setupChart adds; lastUpdate ends at
        // index 99's time.
        for (int i = startIndex; i < 100; i++) {
            long time = ((MyApplication) getApplication()).pressureMeterService.pressureMeters.get(i).time;
            addEntry(
                    time,
                    ((MyApplication) getApplication()).pressureMeterService.pressureMeters.get(i).hPa,
                    0);
            lastUpdate = time;
        }
        // The readout uses the list's last element with two decimals, for example 1013.25 becomes
        // "1013.25hPa".
        if (((MyApplication) getApplication()).pressureMeterService.pressureMeters.size() > 0) {
            TextView tvPressureFull = (TextView) findViewById(R.id.textViewBarometerFull);
            if (tvPressureFull != null) {
                tvPressureFull.setText(
                        String.format(
                                Locale.US,
                                "%.2fhPa",
                                ((MyApplication) getApplication())
                                        .pressureMeterService.pressureMeters.getLast()
                                        .hPa));
            }
        }
        ImageView ivPressureMeterFull = (ImageView) findViewById(R.id.imageViewBarometerFullMeter);
        if (ivPressureMeterFull != null
                && ((MyApplication) getApplication()).pressureMeterService.pressureMeters.size()
                        > 0) {
            // The dial turns 90 degrees for every 33 hPa away from 1015. For example, 1048 gives
            // -(1015 - 1048) * 90 / 33 = 90 degrees, 1015 gives 0, and 982 gives -90.
            ivPressureMeterFull.setRotation(
                    -(1015
                                    - ((MyApplication) getApplication())
                                            .pressureMeterService
                                            .pressureMeters
                                            .getLast()
                                            .hPa)
                            * 90
                            / 33);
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
        // A single set, so it sits at index 0 as loadHistoricData expects.
        setX = createSet("x", "x", Color.rgb(240, 99, 99));
        data.addDataSet(setX);
    }

    private void addEntry(float x, float y, int dataSetIndex) {
        LineData data = mChart.getData();
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            // At 100 points, the oldest is removed before appending, so the line scrolls.
            if (set.getEntryCount() >= 100) {
                set.removeFirst();
                data.addEntry(new Entry(x, y), dataSetIndex);
            } else {
                data.addEntry(new Entry(x, y), dataSetIndex);
            }
        }
    }

    private LineDataSet createSet(String title, String description, int color) {
        LineDataSet set = new LineDataSet(null, description);
        set.setLineWidth(1.3f);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        return set;
    }

    @Override
    public void onBackPressed() {
        // Back ends this activity with finish() in place of the inherited handling.
        finish();
    }
}
