// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in; members under the obfuscated
// names the app calls). A y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {LEFT}

    private boolean drawZeroLine;

    /** setDrawZeroLine. */
    public void e(boolean enabled) {
        drawZeroLine = enabled;
    }
}
