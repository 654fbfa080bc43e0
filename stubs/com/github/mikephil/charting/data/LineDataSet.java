// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.data.LineDataSet: points and their look (LineChart draws them through hellocharts).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = 8f;
    private float circleHoleRadius = 4f;
    private float lineWidth = 2.5f;
    private boolean drawValues = true;
    private float valueTextSize = 17f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.values = yVals != null ? yVals : new ArrayList<Entry>();
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor(int index) {
        return circleColor;
    }

    /** Radius in dp. */
    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    /** Kept for the caller; the hellocharts line has no hole in its points. */
    public void setCircleHoleRadius(float holeRadius) {
        circleHoleRadius = holeRadius;
    }

    /** Width in dp, limited to 0.2..10 like MPAndroidChart. */
    public void setLineWidth(float width) {
        lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Size in sp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public String toString() {
        return label + "," + color + "," + circleColor + "," + circleRadius + "," + circleHoleRadius + "," + lineWidth
                + "," + drawValues + "," + valueTextSize + "," + values;
    }
}
