// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in; members under the obfuscated
// names the app calls). Settings shared by the x and y axes.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean granularityEnabled;
    protected boolean customMinimum;
    protected boolean customMaximum;
    protected float axisMinimum;
    protected float axisMaximum;

    /** setDrawGridLines. */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setDrawAxisLine. */
    public void b(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** setGranularityEnabled. */
    public void c(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** setAxisMinimum. */
    public void a(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    /** setAxisMaximum. */
    public void b(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return customMinimum;
    }

    public boolean isAxisMaxCustom() {
        return customMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
