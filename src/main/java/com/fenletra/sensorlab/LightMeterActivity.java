/*
 * Plots light readings as one live line, and both the value axis and the legend turn the plotted
 * value back into lux by raising 10 to it. onCreate configures the chart and calls setupChart,
 * which adds a single data set at index 0. loadHistoricData takes the readings in the
 * application's light service that are newer than the inherited lastUpdate and passes each one's
 * normalizedLux() to addEntry. addEntry caps the line at 100 points and rewrites the legend label
 * with the latest lux figure.
 */
package com.fenletra.sensorlab;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.fenletra.sensorlab.helpers.TimeAxisFormatter;

public class LightMeterActivity extends SensorActivity {
    private static String textColor = "#CC9F34";
    private LineChart mChart;
    private LineDataSet setX, setY, setZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_light_meter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowTitle = "Light Meter";

        mChart = (LineChart) findViewById(R.id.chart);
        mChart.setDrawGridBackground(false);
        mChart.getXAxis().setDrawLabels(true);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
        mChart.getXAxis().setValueFormatter(new TimeAxisFormatter());
        mChart.getXAxis().setTextColor(Color.parseColor(textColor));

        // Each axis label is 10 raised to the axis value and rounded to a whole number, so an axis
        // value of 2 is shown as 100.
        mChart.getAxisLeft().setValueFormatter( new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // the axis is logarithmic, so show the value as lux
                return String.valueOf(Math.round(Math.pow(10,value)));
            }

            @Override
            public int getDecimalDigits() { return 0; }
        });

        mChart.setTouchEnabled(true);
        mChart.setHighlightPerTapEnabled(false);

        mChart.setDescription("");
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(true);
        mChart.setScaleYEnabled(true);
        // The left offset is smaller than on the other sensor charts.
        mChart.setExtraLeftOffset(-4);
        mChart.setPinchZoom(false);
        mChart.setScaleXEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(true);
        l.setTextColor(Color.parseColor(textColor));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        YAxis leftAxis = mChart.getAxisLeft();
        // The axis is fixed at 0 to 4.8, so with the formatter above its labels run from 1 to
        // about 63096.
        leftAxis.setAxisMaxValue(4.8f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setTextColor(Color.parseColor(textColor));
        leftAxis.setDrawLabels(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        mChart.setVisibleXRangeMaximum(120);
        mChart.setData(new LineData());
        setupChart();
        mChart.invalidate();


        setupAds();
    }

    @Override
    protected void loadHistoricData(boolean slowUpdate) {
        // If slot 99 still holds the time already drawn, there is no new reading and the method
        // returns early.
        if ( ((MyApplication) getApplication()).lightService.lightMeters.get(99).time == lastUpdate ) {
            return;
        }
        // find the first reading newer than the last one drawn
        int historyStart = 0;
        // Walks back from slot 99 to the last reading already drawn; historyStart becomes the slot
        // after it. If slots 1 to 99 are all newer, the start stays at 0 because slot 0 is never
        // checked.
        for (int i=99; i>0; i--) {
            if (((MyApplication) getApplication()).lightService.lightMeters.get(i).time > lastUpdate) {
                continue;
            } else {
                historyStart = i+1;
                break;
            }
        }
        // A start past 99 is reset to 0, so the whole buffer is replayed.
        if (historyStart > 99)
            historyStart =0;
        // Each reading adds one point to set 0, and lastUpdate becomes the time of the last one
        // added.
        for (int i=historyStart; i < 100; i++) {
            long time = ((MyApplication) getApplication()).lightService.lightMeters.get(i).time;
            addEntry(time, ((MyApplication) getApplication()).lightService.lightMeters.get(i).normalizedLux(),0);
            lastUpdate = time;
        }
        // Tells the chart and its data about the change so limits and the legend refresh before
        // the redraw.
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();
        mChart.notifyDataSetChanged();
        mChart.getData().notifyDataChanged();
        mChart.invalidate();

    }

    private void setupChart() {
        LineData data = mChart.getData();

        // Only setX is created. It is the set at index 0 that addEntry writes to.
        setX = createSet("lux","lx", Color.rgb(240, 99, 99));

        data.addDataSet(setX);

    }

    /**
     * Adds a point at time x with the plotted value y to set dataSetIndex, which has to exist
     * because it is used without a null check. Only index 0 updates the legend.
     */
    private void addEntry(float x, float y, int dataSetIndex) {

        LineData data = mChart.getData();

        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);

            // At 100 entries the oldest point is dropped first, so the line never holds more than
            // 100.
            if (set.getEntryCount() >= 100) {
                set.removeFirst();
                data.addEntry(new Entry(x, y), dataSetIndex);
            } else {
                data.addEntry(new Entry(x, y), dataSetIndex);
            }

            // The legend converts the point the same way as the axis does: a y of 2.5 gives
            // 10^2.5, about 316.2, which shows as "Lux: 316".
            String lux = String.valueOf(Math.round(Math.pow(10,y)));


            switch(dataSetIndex) {
                case 0:
                    setX.setLabel("Lux: " + lux);
                    break;

            }


        }
    }

    /**
     * Creates a plain line with no circles or value text on the left axis, labelled with the
     * legend text instead of the key.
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
