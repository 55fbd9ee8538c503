// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in with the members the app
// calls). The line data set type LineData holds.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
