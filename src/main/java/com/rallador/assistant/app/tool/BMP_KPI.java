/*
 * Draws a semicircular gauge: a background bitmap scaled to the view width and bottom-aligned,
 * with a cursor bitmap placed on the arc and turned to match a ratio from 0 (left end) to 1 (right
 * end). setMaps(bg, cursor) must run before layout, because onMeasure scales both bitmaps and sets
 * radius and centre. goRun either sets the ratio and redraws at once, or starts a worker thread
 * that steps the ratio toward a target. That thread posts empty messages to a handler so the
 * redraw happens on the thread that built the view. The ratio, isRun and animThread are shared
 * between the UI thread and the animation thread.
 */
package com.rallador.assistant.app.tool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class BMP_KPI extends View {

	/**
	 * 最大动画时间
	 */
	private final int maxAnimTime = 1000; // ms
	/**
	 * 此VIEW的宽度和高度
	 */
	private int this_width, this_height;
	/**
	 * 半径
	 */
	private int radius;
	/**
	 * 圆心坐标
	 */
	private int cen_x, cen_y;
	/**
	 * 百分比
	 */
	private float ratio = 0f;
	/**
	 * 速度指针距顶部距离
	 */
	private float cursor_t;
	/**
	 * 速度指针距左边距离
	 */
	private float cursor_l;
	/**
	 * 分别为背景和速度指针
	 */
	Bitmap bg, cursor;

	Resources res;

	/**
	 * 是否继续运行Anim线程
	 */
	private volatile boolean isRun = true;
	/**
	 * 当前的Anim线程
	 */
	private volatile Thread animThread;
	/**
	 * Anim线程执行完毕后的百分比
	 */
	private float target_ratio;

	public BMP_KPI(Context context) {
		super(context);
		res = getResources();
	}

	public BMP_KPI(Context context, AttributeSet attrs) {
		super(context, attrs);
		res = getResources();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this_width = MeasureSpec.getSize(widthMeasureSpec);
		this_height = MeasureSpec.getSize(heightMeasureSpec);
		// Integer division runs first, so a 480 or 500 px width both give 10 * 19 = 190.
		radius = this_width / 48 * 19;
		Matrix m = new Matrix();
		// Scales the background so its width becomes the dial diameter; a 200 px image with radius
		// 190 is scaled by 1.9. The cursor uses the same matrix so both stay in proportion.
		m.postScale(radius * 2 / Float.valueOf(bg.getWidth()), radius * 2
				/ Float.valueOf(bg.getWidth()));
		bg = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), m,
				true);
		cen_x = this_width / 2;
		// The background is bottom-aligned, so the circle centre sits radius pixels below the
		// background's top edge.
		cen_y = this_height - (bg.getHeight() - radius);
		// 对转速指针进行缩放处理
		cursor = Bitmap.createBitmap(cursor, 0, 0, cursor.getWidth(),
				cursor.getHeight(), m, true);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the dial horizontally by its diameter and aligns its bottom with the view's
		// bottom.
		canvas.drawBitmap(bg, (this_width - radius * 2) / 2, this_height
				- bg.getHeight(), null);

		Bitmap RotateCourse = RotateCursor();

		/**
		 * 当ratio为0.5时,单独处理,指针位于正上方
		 */
		if (ratio == 0.5) {
			// The cursor's centre lands on the background's top edge, which is the same point as
			// cen_y - radius.
			cursor_t = this_height - bg.getHeight()
					- RotateCourse.getHeight() / 2;
			cursor_l = cen_x - RotateCourse.getWidth() / 2;
		} else {
			// The angle is (1 - ratio) * π. Ratio 0 gives cos = -1, so the cursor sits at the left
			// end; ratio 0.25 puts it 0.707r left of centre and 0.707r up. Subtracting half the
			// rotated size centres the bitmap on that point.
			cursor_t = cen_y
					- (int) (Math.sin((1 - ratio) * Math.PI) * radius)
					- RotateCourse.getHeight() / 2;
			cursor_l = cen_x
					+ (int) (Math.cos((1 - ratio) * Math.PI) * radius)
					- RotateCourse.getWidth() / 2;
		}
		canvas.drawBitmap(RotateCourse, cursor_l, cursor_t, null);
	}

	protected Bitmap RotateCursor() {
		float rotatenum = (1 - ratio) * 180;
		// Ratio 0 gives -90°, 0.5 gives 0° and 1 gives 90°, so the unrotated cursor image matches
		// the top position.
		rotatenum = 90 - rotatenum;
		Matrix m = new Matrix();
		m.postRotate(rotatenum);
		// Rotation enlarges the bitmap's bounds, which is why onDraw centres using the rotated
		// bitmap's size.
		return Bitmap.createBitmap(cursor, 0, 0, cursor.getWidth(),
				cursor.getHeight(), m, true);
	}

	/**
	 * 此方法可以在其它类中调用，用来刷新百分比或图片
	 * 
	 * @param ratio
	 * @param isAnim
	 */
	public void goRun(float ratio, boolean isAnim) {

		// Clearing the flag makes any running animation loop stop. A newly started thread sets the
		// flag back to true, so old threads also check that they are still animThread.
		isRun = false; // 停止线程
		if (!isAnim) {
			this.ratio = ratio;
			invalidate();
		} else {
			// The animation starts from the current ratio, which may be partway through an earlier
			// animation.
			this.target_ratio = ratio;
			animThread = new Thread(runnable);
			animThread.start();
		}
	}

	/**
	 * 更换背景和指针
	 * 
	 * @param bg_res
	 * @param cursor_res
	 */
	public void setMaps(int bg_res, int cursor_res) {
		// Loads the bitmaps unscaled; onMeasure scales them later.
		this.bg = BitmapFactory.decodeResource(res, bg_res);
		this.cursor = BitmapFactory.decodeResource(res, cursor_res);
	}

	/**
	 * 更换背景
	 * 
	 * @param bg_res
	 */
	public void setMaps(int bg_res) {

		this.bg = BitmapFactory.decodeResource(res, bg_res);
		Matrix m = new Matrix();
		// Scales using the radius from the last measure pass, so the new background matches the
		// existing cursor.
		m.postScale(radius * 2 / Float.valueOf(bg.getWidth()), radius * 2
				/ Float.valueOf(bg.getWidth()));
		bg = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), m,
				true);
		invalidate();
	}

	/**
	 * 动画线程
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			isRun = true; // 开始线程
			// The duration grows with the distance. Going from 0.2 to 0.7 gives DIF 0.5, runTime
			// 500 ms and increment 0.5 / (500 / 5) = 0.005 per step.
			float DIF = Math.abs(target_ratio - ratio);
			int runTime = (int) (maxAnimTime * DIF); // 单次动画时间
			int runTimeTotal = runTime;
			long threadTime = 5; // 单次推迟刷新时间
			long threadTimeTotal = threadTime;
			float increment; // 递增率
			if (target_ratio - ratio > 0) {
				increment = DIF / (runTime / Float.valueOf(threadTimeTotal));
			} else {
				increment = -DIF / (runTime / Float.valueOf(threadTimeTotal));
			}
			while (isRun && animThread == Thread.currentThread() && runTime > 0) {

				try {
					Thread.sleep(threadTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Each pass takes 5 from runTime, so the loop runs runTime / 5 times; that makes
				// 100 steps of 0.005 in the example. The sleep shrinks linearly, from 5 ms toward
				// 0, so the cursor speeds up as it nears the target.
				runTime -= threadTimeTotal;
				threadTime = (long) (runTime * threadTimeTotal / Float
						.valueOf(runTimeTotal));

				ratio += increment;
				handler.sendEmptyMessage(0);
			}
			// A thread that was replaced by a newer goRun exits without touching the ratio. The
			// current thread snaps to the exact target, which removes any float drift.
			if (animThread != Thread.currentThread()) {
				return;
			}
			ratio = target_ratio;
			handler.sendEmptyMessage(0);
			Log.e("============", "++" + ratio);
		}
	};

	/**
	 * Created on the thread that builds the view, so invalidate runs there and not on the
	 * animation thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

}
