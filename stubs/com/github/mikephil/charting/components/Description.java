// Stand-in for MPAndroidChart 3.0.x (a plain line-chart stand-in with the members the app
// calls). The chart description text component.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
