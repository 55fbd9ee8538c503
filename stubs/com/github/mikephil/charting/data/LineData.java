// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in; members under the obfuscated
// names the app calls). The chart's data: its line data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    private boolean drawValues = true;
    private int valueTextColor;
    private float valueTextSize;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public LineData(ILineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    /** getDataSets. */
    public List<ILineDataSet> i() {
        return dataSets;
    }

    /** getDataSetCount. */
    public int d() {
        return dataSets.size();
    }

    /** getDataSetByIndex: null when there is no data set at that index. */
    public ILineDataSet a(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    /** notifyDataChanged: nothing is cached, so there is nothing to recompute. */
    public void b() {
    }

    /** setDrawValues. */
    public void a(boolean enabled) {
        drawValues = enabled;
    }

    /** setValueTextColor. */
    public void b(int color) {
        valueTextColor = color;
    }

    /** setValueTextSize. */
    public void a(float size) {
        valueTextSize = size;
    }
}
