// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.components.Legend: the hellocharts view that LineChart hands on to draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
