// Stand-in for AChartEngine's GraphicalView: a plain View holding a chart's dataset and renderer. It
// draws the background and each series as a polyline with dots inside the margins and axis ranges
// the renderer gives; no axes, labels or grid.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * In AChartEngine, GraphicalView is built from a chart object; this stub takes the dataset and
	 * renderer directly and keeps them for onDraw and the getters.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0], width = getWidth() - m[1] - m[3], height = getHeight() - m[0] - m[2];
		double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
		double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
		if (xSpan <= 0 || ySpan <= 0 || renderer.getSeriesRenderers().isEmpty()) {
			return;
		}
		for (int s = 0; s < dataset.getSeries().size(); s++) {
			TimeSeries series = dataset.getSeries().get(s);
			XYSeriesRenderer r = renderer.getSeriesRenderers().get(
					Math.min(s, renderer.getSeriesRenderers().size() - 1));
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			float px = 0, py = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) ((series.getX(i) - renderer.getXAxisMin()) / xSpan * width);
				float y = top + height - (float) ((series.getY(i) - renderer.getYAxisMin()) / ySpan * height);
				if (i > 0) {
					canvas.drawLine(px, py, x, y, paint);
				}
				canvas.drawCircle(x, y, renderer.getPointSize(), paint);
				px = x;
				py = y;
			}
		}
	}
}
