/*
 * Shows azimuth readings from the application's compassService as a line on a chart fixed at -180
 * to 180, and turns a dial image and a degree readout to a damped azimuth. loadHistoricData
 * appends only readings newer than the inherited lastUpdate. It then folds the three newest
 * readings into compassService.lowPassAzimuth, and that value persists in the service, so each
 * refresh builds on the previous result. Both the dial and the text read that stored value.
 * addEntry keeps at most 100 points in the single dataset.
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

public class CompassActivity extends SensorActivity {
    private static String textColor = "#CC9F34";
    private LineDataSet setX;
    private LineDataSet setY;
    private LineDataSet setZ;
    private LineChart mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "Compass";
        mChart = (LineChart) findViewById(R.id.chartCompassFull);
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
        mChart.setExtraLeftOffset(-8.0f);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(false);
        YAxis leftAxis = mChart.getAxisLeft();
        // Fixes the y range to -180 to 180 instead of fitting it to the data.
        leftAxis.setAxisMaxValue(180f);
        leftAxis.setAxisMinValue(-180f);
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
        // Index 99 is treated as the newest reading, so the list must hold at least 100; an equal
        // time means nothing new has arrived.
        if (((MyApplication) getApplication()).compassService.compassMeters.get(99).time
                == lastUpdate) {
            // Nothing to do
            return;
        }

        // Find the position where we are in the SensorData
        for (int i = 99; i > 0; i--) {
            // Scans newest to oldest for the first reading not newer than lastUpdate and starts
            // just after it. For example, a match at index 97 adds readings 98 and 99; with no
            // match startIndex stays 0.
            if (((MyApplication) getApplication()).compassService.compassMeters.get(i).time
                    <= lastUpdate) {
                startIndex = i + 1;
                break;
            }
        }
        // A match at 99 resets to 0, so all 100 readings are added again.
        if (startIndex > 99) {
            startIndex = 0;
        }
        // All points go to dataset 0, and lastUpdate ends at index 99's time for the next
        // early-return check.
        for (int i = startIndex; i < 100; i++) {
            long time = ((MyApplication) getApplication()).compassService.compassMeters.get(i).time;
            addEntry(
                    time,
                    ((MyApplication) getApplication()).compassService.compassMeters.get(i).azimuth,
                    0);
            lastUpdate = time;
        }
        ImageView ivCompassFull = (ImageView) findViewById(R.id.imageViewCompassFull);
        // With more than four readings, az starts from the stored lowPassAzimuth and passes
        // through get_avg_with_dampning with factor 0.08 once per reading, and the rounded result
        // is written back. With four or fewer, the last azimuth is stored unchanged.
        if (((MyApplication) getApplication()).compassService.compassMeters.size() > 4) {
            // Smooth the azimuth over the last three readings
            float az =
                    ((MyApplication) getApplication()).compassService.lowPassAzimuth;
            // Values of i from 1 to 3 read size()-1, size()-2 and size()-3, newest first; for a
            // size of 100 that is indices 99, 98 and 97.
            for (int i = 1; i < 4; i++) {
                int azNext =
                        ((MyApplication) getApplication())
                                .compassService.compassMeters.get(
                                        ((MyApplication) getApplication())
                                                        .compassService.compassMeters.size()
                                                - i)
                                .azimuth;
                az =
                        ((MyApplication) getApplication())
                                .compassService.get_avg_with_dampning(az, azNext, 0.08f);
            }
            ((MyApplication) getApplication())
                    .compassService.lowPassAzimuth = Math.round(az);
        } else {
            ((MyApplication) getApplication())
                    .compassService.lowPassAzimuth =
                    ((MyApplication) getApplication()).compassService.compassMeters.getLast().azimuth;
        }
        // The dial image turns by the negated stored azimuth, so it turns the opposite way to the
        // heading value.
        ivCompassFull.setRotation(
                ((MyApplication) getApplication()).compassService.lowPassAzimuth * -1);
        TextView tvCompassFull = (TextView) findViewById(R.id.textViewCompassFull);
        // The readout shows the same stored value followed by a degree sign, for example "42°".
        tvCompassFull.setText(
                String.valueOf(
                                ((MyApplication) getApplication())
                                        .compassService
                                        .lowPassAzimuth)
                        + "\u00b0");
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
