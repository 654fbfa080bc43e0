// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.data.BarEntry: an Entry (only its single-value form is used).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
