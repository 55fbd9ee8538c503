// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in; members under the obfuscated
// names the app calls). Shared settings of the chart's description, legend and axes.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected int textColor = 0xFF000000;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** setEnabled under its obfuscated name. */
    public void d(boolean enabled) {
        setEnabled(enabled);
    }

    /** setTextSize. */
    public void e(float size) {
        textSize = size;
    }

    /** setTextColor. */
    public void b(int color) {
        textColor = color;
    }
}
