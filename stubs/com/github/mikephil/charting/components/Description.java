// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.components.Description: the hellocharts view that LineChart hands on to draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
