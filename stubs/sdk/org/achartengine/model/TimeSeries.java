// Stand-in for AChartEngine's TimeSeries: points with a date (as milliseconds) for x.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
	private final List<double[]> points = new ArrayList<double[]>();

	/** The title names the series in a legend, which the stand-in does not draw. */
	public TimeSeries(String title) {
	}

	public void add(Date x, double y) {
		points.add(new double[] { x.getTime(), y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
