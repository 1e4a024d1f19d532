// Stand-in for the chart library's ILineDataSet: what LineData hands out for a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    boolean removeFirst();

    boolean addEntry(Entry entry);

    Entry getEntryForIndex(int index);

    String getLabel();
}
