/*
 * Plots the gyroscope's x, y and z readings as three live lines on one chart, and the legend shows
 * each line's latest value. onCreate configures the chart and calls setupChart, which creates the
 * three data sets in index order 0, 1, 2. loadHistoricData then takes the readings in the
 * application's gyroscope service that are newer than lastUpdate and hands each axis to addEntry.
 * addEntry keeps each line at 100 points or fewer and rewrites that line's legend label.
 * lastUpdate, inherited from SensorActivity, is the state carried between calls and holds the time
 * of the newest reading already drawn.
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

public class GyroscopeActivity extends SensorActivity {
    /**
     * One colour for the axis text and the legend text, parsed with Color.parseColor at each use.
     */
    private static String textColor = "#CC9F34";
    private LineChart mChart;
    private LineDataSet setX, setY, setZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyroscope);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "Gyroscope";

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
        // Dragging and horizontal scaling are off while vertical scaling stays on, so touch can
        // only zoom the value axis.
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(true);
        mChart.setScaleYEnabled(true);
        mChart.setExtraLeftOffset(-12);
        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.parseColor(textColor));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        YAxis leftAxis = mChart.getAxisLeft();
        // The value axis is fixed at -8 to 8 rather than fitted to the data. The right axis is
        // disabled, so every set uses this left one.
        leftAxis.setAxisMaxValue(8f);
        leftAxis.setAxisMinValue(-8f);
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        mChart.setVisibleXRangeMaximum(120);
        // An empty LineData must be attached before setupChart, which fetches it with getData and
        // adds the sets to it.
        mChart.setData(new LineData());
        setupChart();
        mChart.invalidate();



        setupAds();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        // If the newest slot, index 99, still holds the time already drawn, nothing new has
        // arrived and the chart is left untouched.
        if ( ((MyApplication) getApplication()).gyroscopeMeterService.gyroscopeMeters.get(99).time == lastUpdate ) {
            return;
        }
        // find the first reading newer than the last one drawn
        int historyStart = 0;
        // Scans back from the newest slot and stops at the first reading that is not newer than
        // lastUpdate; drawing resumes just after it. For example, if slots 97 to 99 are newer and
        // slot 96 equals lastUpdate, historyStart is 97 and three readings are added. Index 0 is
        // never tested, so when slots 1 to 99 are all newer the start stays at 0.
        for (int i=99; i>0; i--) {
            if (((MyApplication) getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).time > lastUpdate) {
                continue;
            } else {
                historyStart = i+1;
                break;
            }
        }
        // A start past 99 is reset to 0, so the whole buffer is replayed.
        if (historyStart > 99)
            historyStart =0;
        // Each reading adds one point to each of sets 0, 1 and 2 at the same time value.
        // lastUpdate moves to the last time added, so the next call starts after it.
        for (int i=historyStart; i < 100; i++) {
            long time = ((MyApplication) getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).time;
            addEntry(time, ((MyApplication) getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).x,0);
            addEntry(time, ((MyApplication) getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).y,1);
            addEntry(time, ((MyApplication) getApplication()).gyroscopeMeterService.gyroscopeMeters.get(i).z,2);
            lastUpdate = time;
        }
        // The chart and its data are told about the new entries, so ranges and the legend are
        // recomputed before the redraw.
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();

    }

    /**
     * The order of addDataSet fixes the indices that addEntry relies on: 0 is x, 1 is y and 2 is
     * z.
     */
    private void setupChart() {
        LineData data = mChart.getData();

        setX = createSet("x","x", Color.rgb(240, 99, 99));
        setY = createSet("y","y", Color.rgb(99, 240, 99));
        setZ = createSet("z","z", Color.rgb(99, 99, 240));

        data.addDataSet(setX);
        data.addDataSet(setY);
        data.addDataSet(setZ);

    }

    /**
     * Appends one point, with the time as x and the reading as y, to the set at dataSetIndex. The
     * index must be 0, 1 or 2 because the set is used without a null check.
     */
    private void addEntry(float x, float y, int dataSetIndex) {

        LineData data = mChart.getData();

        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);

            // Once a set holds 100 entries, the oldest is removed before the new one is added, so
            // each line keeps at most 100 points.
            if (set.getEntryCount() >= 100) {
                set.removeFirst();
                data.addEntry(new Entry(x, y), dataSetIndex);
            } else {
                data.addEntry(new Entry(x, y), dataSetIndex);
            }

            // Legend text uses two decimals below 10 and one decimal from 10 up, and adds a
            // trailing plus to zero or positive values. So 1.234 gives "1.23+", 12.34 gives
            // "12.3+" and -0.5 gives "-0.50"; values at or below -10 keep two decimals.
            String label = String.format(Locale.US, "%.2f", y);
            if (y>=10.0f) {
                label = String.format(Locale.US, "%.1f", y);
            }
            if (y >= 0) {
                label += "+";
            }

            switch(dataSetIndex) {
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

    /**
     * Builds a line with no circles or value text, plotted against the left axis. The legend
     * argument replaces the key given to the constructor as the set's label.
     */
    private LineDataSet createSet(String legend, String key, int color) {

        LineDataSet set = new LineDataSet(null, key);
        set.setLineWidth(1.3f);
        set.setLabel(legend);
        set.setDrawCircles(false);
        set.setColor(color);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);


        return set;
    }
}
