// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.components.XAxis (LineChart draws through hellocharts).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /**
         * MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return super.toString() + "," + position;
    }
}
