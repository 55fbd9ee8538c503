// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in with the members the app
// calls). A y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {LEFT}

    private boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
