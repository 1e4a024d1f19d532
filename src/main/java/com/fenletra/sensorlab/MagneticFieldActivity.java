/*
 * Plots the magnetometer's x, y and z readings as three live lines, and the legend shows each
 * line's latest value. onCreate configures the chart and calls setupChart, which creates the sets
 * at indices 0, 1 and 2. loadHistoricData then feeds the readings in the application's magnetic
 * field service that are newer than the inherited lastUpdate to addEntry, one call per axis.
 * addEntry trims each line to 100 points and refreshes that line's legend label. lastUpdate
 * carries the time of the newest drawn reading from one call to the next.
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

public class MagneticFieldActivity extends SensorActivity {
    /**
     * Text colour shared by the axes and the legend.
     */
    private static String textColor = "#CC9F34";
    private LineChart mChart;
    private LineDataSet setX, setY, setZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnetic_field);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "Magnetic Field";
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
        // A negative extra offset pulls the plot toward the left edge.
        mChart.setExtraLeftOffset(-8);
        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.parseColor(textColor));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        YAxis leftAxis = mChart.getAxisLeft();
        // The value axis is fixed at -100 to 100 instead of following the data; the right axis is
        // hidden.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(-100f);
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        mChart.setVisibleXRangeMaximum(120);
        // The empty LineData has to be set before setupChart, because setupChart adds its sets to
        // whatever getData returns.
        mChart.setData(new LineData());
        setupChart();
        mChart.invalidate();


        setupAds();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        // An unchanged time in slot 99 means no reading has arrived since the last draw, so
        // nothing is redrawn.
        if ( ((MyApplication) getApplication()).magneticFieldService.magneticFields.get(99).time == lastUpdate ) {
            return;
        }
        // find the first reading newer than the last one drawn
        int historyStart = 0;
        // Searches from slot 99 down to 1 for the first reading at or before lastUpdate and starts
        // just after it. If slot 90 matches, slots 91 to 99 are added (nine readings). When every
        // slot from 1 to 99 is newer, the start stays 0.
        for (int i=99; i>0; i--) {
            if (((MyApplication) getApplication()).magneticFieldService.magneticFields.get(i).time > lastUpdate) {
                continue;
            } else {
                historyStart = i+1;
                break;
            }
        }
        // A start past 99 is reset to 0, so the whole buffer is replayed.
        if (historyStart > 99)
            historyStart =0;
        // The x, y and z of each reading go to sets 0, 1 and 2 at one shared time value.
        // lastUpdate follows the loop, so a later call skips these readings.
        for (int i=historyStart; i < 100; i++) {
            long time = ((MyApplication) getApplication()).magneticFieldService.magneticFields.get(i).time;
            addEntry(time, ((MyApplication) getApplication()).magneticFieldService.magneticFields.get(i).x,0);
            addEntry(time, ((MyApplication) getApplication()).magneticFieldService.magneticFields.get(i).y,1);
            addEntry(time, ((MyApplication) getApplication()).magneticFieldService.magneticFields.get(i).z,2);
            lastUpdate = time;
        }
        // Marks chart and data as changed, so bounds and legend labels are recomputed before
        // invalidate redraws.
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();

    }

    /**
     * addEntry depends on this add order: index 0 is x, 1 is y and 2 is z.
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
     * Puts the point (time, y) into the set at dataSetIndex, which must be 0, 1 or 2, and updates
     * that set's legend label.
     */
    private void addEntry(float x, float y, int dataSetIndex) {

        LineData data = mChart.getData();

        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);

            // A full set of 100 loses its first entry before the new one is added, which keeps the
            // line at a fixed length.
            if (set.getEntryCount() >= 100) {
                set.removeFirst();
                data.addEntry(new Entry(x, y), dataSetIndex);
            } else {
                data.addEntry(new Entry(x, y), dataSetIndex);
            }

            // The label has two decimals below 10 and one from 10 up, and a plus is appended when
            // the value is zero or more: 45.67 becomes "45.7+" and -3.2 becomes "-3.20".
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
     * Returns a line set without circles or value text on the left axis; setLabel overrides the
     * key passed to the constructor.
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
