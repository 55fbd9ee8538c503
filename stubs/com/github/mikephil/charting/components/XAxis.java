// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in with the members the app
// calls). The x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
