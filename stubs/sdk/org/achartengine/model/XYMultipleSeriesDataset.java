// Stand-in for AChartEngine's XYMultipleSeriesDataset: the series a chart shows.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public List<TimeSeries> getSeries() {
		return series;
	}
}
