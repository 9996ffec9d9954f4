// Stand-in for MPAndroidChart 3.1 (not served here): only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T> {
    protected List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /**
     * Recomputes nothing here, while MPAndroidChart recalculates the data bounds.
     */
    public void notifyDataChanged() {
    }

    public void setHighlightEnabled(boolean enabled) {
    }
}
