// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.components.ComponentBase: the settings shared by axes and legend (LineChart draws through hellocharts).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Text size in dp, limited to 6..24 like MPAndroidChart. */
    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public String toString() {
        return enabled + "," + textColor + "," + textSize;
    }
}
