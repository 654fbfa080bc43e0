// Stand-in for MPAndroidChart 3.0's com.github.mikephil.charting.charts.LineChart: hands on to hellocharts' LineChartView, converting the MPAndroidChart data and axes to LineChartData.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class LineChart extends LineChartView {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    /** The settings last handed to hellocharts, to convert again only when something changed. */
    private String appliedState;
    private boolean scaleX = true;
    private boolean scaleY = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** hellocharts draws no description. */
    public void setDescription(Description description) {
    }

    /** hellocharts draws no border. */
    public void setDrawBorders(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        setInteractive(enabled);
    }

    public void setDragEnabled(boolean enabled) {
        setScrollEnabled(enabled);
    }

    public void setScaleEnabled(boolean enabled) {
        scaleX = enabled;
        scaleY = enabled;
        updateZoom();
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleX = enabled;
        updateZoom();
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleY = enabled;
        updateZoom();
    }

    private void updateZoom() {
        setZoomEnabled(scaleX || scaleY);
        if (scaleX || scaleY) {
            setZoomType(scaleX && scaleY ? ZoomType.HORIZONTAL_AND_VERTICAL : scaleX ? ZoomType.HORIZONTAL : ZoomType.VERTICAL);
        }
    }

    /** As in MPAndroidChart, invalidate() shows the current data and settings: they are converted when they changed. */
    @Override
    public void invalidate() {
        if (data != null) {
            String state = data + "|" + xAxis + "|" + axisLeft + "|" + axisRight;
            if (!state.equals(appliedState)) {
                appliedState = state;
                apply();
            }
        }
        super.invalidate();
    }

    private void apply() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        int valueTextSize = 12;
        List<Line> lines = new ArrayList<>();
        for (LineDataSet set : data.getDataSets()) {
            List<PointValue> points = new ArrayList<>();
            for (Entry e : set.getValues()) {
                points.add(new PointValue(e.getX(), e.getY()));
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
            Line line = new Line(points);
            line.setColor(set.getColor());
            // Every point takes the set's first circle colour, while MPAndroidChart cycles through
            // all of the set's circle colours.
            line.setPointColor(set.getCircleColor(0));
            line.setPointRadius(Math.round(set.getCircleRadius()));
            line.setStrokeWidth(Math.max(1, Math.round(set.getLineWidth())));
            line.setHasLabels(set.isDrawValuesEnabled());
            // The last set's value text size is used for every set's labels, while MPAndroidChart
            // sizes each set's labels on their own.
            valueTextSize = Math.round(set.getValueTextSize());
            lines.add(line);
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        // Both y axes share one range here: the left axis's custom limits if it has any, else the
        // right axis's. MPAndroidChart gives each axis its own range from the data sets that
        // depend on it.
        YAxis yRange = axisLeft.isAxisMinCustom() || axisLeft.isAxisMaxCustom() ? axisLeft : axisRight;
        // Without custom limits the viewport is exactly the data's extent. By default
        // MPAndroidChart adds 10% space above and below the y values.
        Viewport viewport = new Viewport(
                xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : minX,
                yRange.isAxisMaxCustom() ? yRange.getAxisMaximum() : maxY,
                xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : maxX,
                yRange.isAxisMinCustom() ? yRange.getAxisMinimum() : minY);
        if (viewport.right <= viewport.left) {
            viewport.right = viewport.left + 1;
        }
        if (viewport.top <= viewport.bottom) {
            viewport.top = viewport.bottom + 1;
        }

        LineChartData chartData = new LineChartData(lines);
        chartData.setValueLabelTextSize(valueTextSize);
        Axis x = toAxis(xAxis, viewport.left, viewport.right);
        if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            chartData.setAxisXTop(x);
        } else {
            chartData.setAxisXBottom(x);
        }
        chartData.setAxisYLeft(toAxis(axisLeft, viewport.bottom, viewport.top));
        chartData.setAxisYRight(toAxis(axisRight, viewport.bottom, viewport.top));

        setViewportCalculationEnabled(false);
        setLineChartData(chartData);
        setMaximumViewport(viewport);
        setCurrentViewport(viewport);
    }

    /** A hellocharts axis with getLabelCount() labels spread evenly over min..max, or null for a disabled axis. */
    private static Axis toAxis(AxisBase source, float min, float max) {
        if (!source.isEnabled()) {
            return null;
        }
        int count = source.getLabelCount();
        int maxChars = 1;
        List<AxisValue> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float value = min + (max - min) * i / (count - 1);
            String label = source.getValueFormatter() != null
                    ? source.getValueFormatter().getFormattedValue(value, source)
                    : value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ENGLISH, "%.1f", value);
            maxChars = Math.max(maxChars, label.length());
            values.add(new AxisValue(value).setLabel(label));
        }
        Axis axis = new Axis(values);
        axis.setTextColor(source.getTextColor());
        axis.setTextSize(Math.round(source.getTextSize()));
        axis.setHasLines(source.isDrawGridLinesEnabled());
        axis.setHasSeparationLine(source.isDrawAxisLineEnabled());
        axis.setMaxLabelChars(maxChars);
        if (source instanceof YAxis) {
            axis.setInside(((YAxis) source).getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART);
        }
        return axis;
    }
}
