// Stand-in for the MPAndroidChart library (not served here): the chart's legend (kept, not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
