// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.components.YAxis (LineChart draws through hellocharts).
package com.github.mikephil.charting.components;

/**
 * Unlike MPAndroidChart's, this YAxis has no left or right AxisDependency.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    @Override
    public String toString() {
        return super.toString() + "," + position;
    }
}
