/*
 * Plots sound levels from the application's sound meter service as a mirrored, filled line chart,
 * with each decibel value drawn once upward and once negated downward. onCreate configures the
 * chart, then setupChart adds the two data sets at positions 0 and 1, which addEntry relies on.
 * loadHistoricData copies readings newer than lastUpdate into both sets through addEntry. addEntry
 * caps each set at 100 entries and refreshes that set's label with the latest value before the
 * chart is redrawn.
 */
package com.fenletra.sensorlab;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.fenletra.sensorlab.helpers.TimeAxisFormatter;

import java.util.Locale;

public class SoundMeterActivity extends SensorActivity {

    private static String textColor = "#CC9F34";
    private LineChart mChart;
    private LineDataSet setX, setY, setZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_meter);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        windowTitle = "Sound Meter";

        mChart = (LineChart) findViewById(R.id.chart);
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
        mChart.setExtraLeftOffset(-8f);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        mChart.getLegend().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();

        // The axis is fixed and symmetric around zero because every reading is plotted as both +db
        // and -db, and it does not grow to fit values beyond 120.
        leftAxis.setAxisMaxValue(120f);
        leftAxis.setAxisMinValue(-120f);
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        mChart.setVisibleXRangeMaximum(2 * 60f);

        // An empty LineData is attached first because setupChart and addEntry both fetch it back
        // through getData rather than keeping their own reference.
        LineData data = new LineData();
        mChart.setData(data);


        setupChart();

        mChart.invalidate();

        setupAds();

    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {

        // Indices up to 99 are read directly, so the service must hold at least 100 readings
        // ordered by time. If the newest reading already matches lastUpdate, the redraw is
        // skipped.
        if(((MyApplication) getApplication()).soundMeterService.soundMeters.get(99).time == lastUpdate) return;

        int lookBack = 0;

        // look back along the list to see if we've already added this data
        for(int x = 99; x > 0; x--) {
            // Scanning downward from the newest reading, the first one not newer than lastUpdate
            // marks where the new data begins. For example, if index 96 holds lastUpdate, lookBack
            // becomes 97 and only readings 97 to 99 are added. Index 0 is never tested, so if no
            // index from 1 to 99 qualifies, lookBack stays 0.
            if(((MyApplication) getApplication()).soundMeterService.soundMeters.get(x).time <= lastUpdate) {
                lookBack = x + 1; // start with the next one
                break;
            }
        }
        // When even index 99 is not newer, lookBack is 100, which resets to 0. In that case all
        // 100 readings are re-added, and addEntry's 100-entry cap drops the older copies.
        if(lookBack > 99) lookBack = 0;

        for(int i = lookBack; i < 100; i++) {
            long time = ((MyApplication) getApplication()).soundMeterService.soundMeters.get(i).time;
            // Each reading goes into set 0 as its value and into set 1 negated. Advancing
            // lastUpdate makes the next call skip these readings.
            addEntry(time, (float) ((MyApplication) getApplication()).soundMeterService.soundMeters.get(i).db, 0);
            addEntry(time, (float) (-1d * ((MyApplication) getApplication()).soundMeterService.soundMeters.get(i).db), 1);
            lastUpdate = time;
        }



        mChart.notifyDataSetChanged();

        LineData data = mChart.getData();
        data.notifyDataChanged();

        // let the chart know it's data has changed
        mChart.invalidate();


        mChart.notifyDataSetChanged();

        data = mChart.getData();
        data.notifyDataChanged();

        // let the chart know it's data has changed
        mChart.invalidate();
    }

    private void setupChart() {
        LineData data = mChart.getData();

        // This set is added first, so it is data set index 0 and holds the positive half, while
        // setY becomes index 1 for the negated values.
        setX = createSet("distance", "distance", Color.rgb(240, 99, 99));


        setX.setDrawFilled(true);
        setX.setFillColor(Color.rgb(240, 99, 99));

        data.addDataSet(setX);

        setY = createSet("f", "f", Color.rgb(240, 99, 99));

        setY.setDrawFilled(true);
        setY.setFillColor(Color.rgb(240, 99, 99));

        data.addDataSet(setY);

    }

    private void addEntry(float time, float value, int setIndex) {

        LineData data = mChart.getData();

        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(setIndex);

            // Once a set holds 100 entries, the oldest is dropped before the new one is added,
            // keeping a sliding window of the latest 100 points per set.
            if (set.getEntryCount() >= 100) {

                set.removeFirst();
                data.addEntry(new Entry(time, value), setIndex);

            } else {
                data.addEntry(new Entry(time, value), setIndex);
            }

            // For example, 5.678 gives "5.68+", 12.34 gives "12.3+" and -12.34 stays "-12.34".
            // Only values of at least 10 get one decimal, and only non-negative values get the
            // plus sign.
            String label = String.format(Locale.US, "%.2f", value);
            if(value >= 10) label = String.format(Locale.US,"%.1f", value);
            if(value >= 0) label = label + "+";
            switch (setIndex) {
                case 0:
                    setX.setLabel("x: " + label);
                    break;
                case 1:
                    setY.setLabel("y: " + label);
                    break;
                default:
                    break;
            }

        }
    }

    private LineDataSet createSet(String name, String label, int color) {

        // The set starts with no entries, which addEntry appends later, and it is tied to the left
        // axis, the only one enabled.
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
