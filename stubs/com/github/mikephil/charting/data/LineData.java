// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.data.LineData: the data sets of a LineChart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    @Override
    public String toString() {
        return dataSets.toString();
    }
}
