/*
 * Checks that the gauge, given 0.75 with animation on, ends with its private ratio field at
 * exactly 0.75 once real time has passed, the main looper has been drained and one frame has been
 * drawn.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The BMI gauge's animation lands exactly on the value it was given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BmpKpiTest {
	@Test
	public void animatedGaugeLandsOnTarget() throws Exception {
		BMP_KPI gauge = new BMP_KPI(RuntimeEnvironment.getApplication());
		// Both bitmaps are set by hand so the gauge has images to draw with.
		gauge.bg = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888);
		gauge.cursor = Bitmap.createBitmap(8, 24, Bitmap.Config.ARGB_8888);
		gauge.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		gauge.goRun(0.75f, true);
		// Real time is slept and the main looper is then drained, so queued animation steps run
		// before the check.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		gauge.draw(new Canvas(Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888)));
		java.lang.reflect.Field ratio = BMP_KPI.class.getDeclaredField("ratio");
		ratio.setAccessible(true);
		// A delta of zero demands the exact value, not one close to it.
		assertEquals(0.75f, ratio.getFloat(gauge), 0f);
	}
}
