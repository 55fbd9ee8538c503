// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in; members under the obfuscated
// names the app calls). One line: its entries and how it is drawn (the stand-in draws the line in its colour and
// width; the other settings are kept).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode {LINEAR}

    private List<Entry> values;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private IValueFormatter valueFormatter;
    private MarkerView marker;
    private Drawable fillDrawable;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private float circleRadius = 4f;
    private float valueTextSize = 17f;
    private int circleColor = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private int highLightColor = Color.rgb(255, 187, 115);
    private int valueTextColor = Color.BLACK;
    private boolean drawFilled;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawVerticalHighlightIndicator = true;
    private boolean drawHorizontalHighlightIndicator = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** setValues. */
    public void a(List<Entry> values) {
        this.values = values;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The marker for this line. */
    public void a(MarkerView marker) {
        this.marker = marker;
    }

    /** setFillDrawable. */
    public void a(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** setColor. */
    public void c(int color) {
        this.color = color;
    }

    /** setLineWidth. */
    public void e(float width) {
        lineWidth = width;
    }

    /** setCircleRadius. */
    public void d(float radius) {
        circleRadius = radius;
    }

    /** setValueTextSize. */
    public void a(float size) {
        valueTextSize = size;
    }

    /** setCircleColor. */
    public void h(int color) {
        circleColor = color;
    }

    /** setFillColor. */
    public void i(int color) {
        fillColor = color;
    }

    /** setFillAlpha. */
    public void j(int alpha) {
        fillAlpha = alpha;
    }

    /** setHighLightColor. */
    public void a(int color) {
        highLightColor = color;
    }

    /** setValueTextColor. */
    public void d(int color) {
        valueTextColor = color;
    }

    /** setDrawFilled. */
    public void f(boolean filled) {
        drawFilled = filled;
    }

    /** setDrawCircles. */
    public void d(boolean enabled) {
        drawCircles = enabled;
    }

    /** setDrawCircleHole. */
    public void e(boolean enabled) {
        drawCircleHole = enabled;
    }

    /** setDrawVerticalHighlightIndicator. */
    public void b(boolean enabled) {
        drawVerticalHighlightIndicator = enabled;
    }

    /** setDrawHorizontalHighlightIndicator. */
    public void c(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }
}
