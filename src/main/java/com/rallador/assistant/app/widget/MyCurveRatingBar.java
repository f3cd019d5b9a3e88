/*
 * Draws five stars along an arch and fills each one yellow, half yellow or gray from a fractional
 * score. initView runs on construction: it reads the screen size from the hosting Activity,
 * decodes the three star images and scales them to squares one twelfth of the screen width. onDraw
 * then places the scaled copies using the view's own size. drawStar only stores the score, so the
 * new score appears on the next draw. onDestory recycles every bitmap, and after it the view must
 * not draw again.
 */
package com.rallador.assistant.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.rallador.assistant.R;

/**
 * 五角星评分
 */
public class MyCurveRatingBar extends View {
	
	private Bitmap starGray,starYellow,starHalfYellow,thumGray,thumYellow,thumHalfYellow;
	private Paint paint;
	private String TAG="MyCurveRatingBar";
	private float yellowCount=0f;
	private boolean canDrow=false;
	private int drawY =0;
	private int width;

	private int height = 480;

	public MyCurveRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MyCurveRatingBar(Context context) {
		this(context, null);
	}

	public MyCurveRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initView();
	}
	
	
	/**
	 * The context must be an Activity, because the cast is what reaches the window manager; any
	 * other context throws ClassCastException.
	 */
	private void initView() {
		DisplayMetrics metric = new DisplayMetrics(); 
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.width = metric.widthPixels/2;  // 屏幕宽度的一半（像素） 
		this.height = metric.heightPixels;  // 屏幕高度（像素） 
		
		// Recycles the base images left by an earlier call before decoding new ones, since the
		// two-argument constructor runs this method twice.
		if(starGray!=null &&!starGray.isRecycled()) {
			starGray.recycle();
			starGray=null;
		}
		if(starYellow!=null &&!starYellow.isRecycled()) {
			starYellow.recycle();
			starYellow=null;
		}
		if(starHalfYellow!=null &&!starHalfYellow.isRecycled()) {
			starHalfYellow.recycle();
			starHalfYellow=null;
		}
		starGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_gray);
		starYellow = BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_yellow);
		starHalfYellow = BitmapFactory.decodeResource(getResources(), R.drawable.icon_star_half_yellow);
		// The side is a sixth of half the screen width: on a 1080-pixel-wide screen, width is 540
		// and each star is 90 by 90.
		thumGray=zoomImage(starGray,width/6,width/6);
		thumYellow=zoomImage(starYellow,width/6,width/6);
		thumHalfYellow=zoomImage(starHalfYellow,width/6,width/6);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColor(Color.YELLOW);
	}
	
	
	
	public void drawStar(float stars) {
		this.yellowCount=stars;
		this.canDrow=true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Log.d(TAG,"onDraw");
		float remaining = yellowCount;
		// Stars 0 and 4 sit at the bottom, stars 1 and 3 at half the free height and star 2 at a
		// quarter of it, so the middle star is highest.
		for(int i=0; i<5; i++) {
			switch(i) {
			case 0:
				drawY = getBottom() - getTop() - thumYellow.getHeight();
				break;
			case 1:
				drawY = (getBottom() - getTop() - thumYellow.getHeight() ) / 2;
				break;
			case 2:
				drawY = (getBottom() - getTop() - thumYellow.getHeight() ) / 4; 
				break;
			case 3:
				drawY = (getBottom() - getTop() - thumYellow.getHeight() ) / 2; 
				break;
			case 4:
				drawY = getBottom() - getTop() - thumYellow.getHeight();
				break;
			}
			// Each star uses up one unit of the score. For 3.6, the first three stars are yellow;
			// the fourth sees 0.6 and is half yellow; the fifth sees -0.4 and is gray. For 3.4,
			// the fourth and fifth stars are both gray.
			if(remaining>=1) {
				// x uses integer division: a 700-pixel view with 90-pixel stars puts star 0 at
				// 100+45=145 and star 4 at 500+45=545.
				canvas.drawBitmap(thumYellow, getWidth()/7*(i+1)+thumYellow.getWidth()/2, drawY, paint);
				remaining-=1;
			}else if(remaining>=0.5&&remaining<1){
				canvas.drawBitmap(thumHalfYellow, getWidth()/7*(i+1)+thumHalfYellow.getWidth()/2, drawY, paint);
				remaining-=1;
			}else {
				canvas.drawBitmap(thumGray, getWidth()/7*(i+1)+thumGray.getWidth()/2, drawY, paint);
			}
		}
	}
	
	/**图片缩放
	* @param bgimage 原 Bitmap对象
	* @param newWidth 要缩放的宽度
	* @param newHeight 要缩放的高度
	* @return 新 Bitmap对象
	*/
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight){
	   // 获取这个图片的宽和高
	   float width = bgimage.getWidth();
	   float height = bgimage.getHeight();   
	   // 创建操作图片用的matrix对象
	   Matrix matrix = new Matrix();
	   // 计算宽高缩放率
	   float scaleWidth = ((float)newWidth) / width;
	   float scaleHeight = ((float)newHeight) / height;
	   // 缩放图片动作
	   matrix.postScale(scaleWidth, scaleHeight);   
	   Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width,(int)height, matrix, true);
	   return bitmap;
	}
	
	public void onDestory() {
		if(starGray!=null &&!starGray.isRecycled()) {
			starGray.recycle();
			starGray=null;
		}
		if(starYellow!=null &&!starYellow.isRecycled()) {
			starYellow.recycle();
			starYellow=null;
		}
		if(starHalfYellow!=null &&!starHalfYellow.isRecycled()) {
			starHalfYellow.recycle();
			starHalfYellow=null;
		}
		if(thumGray!=null &&!thumGray.isRecycled()) {
			thumGray.recycle();
			thumGray=null;
		}
		if(thumYellow!=null &&!thumYellow.isRecycled()) {
			thumYellow.recycle();
			thumYellow=null;
		}
		if(thumHalfYellow!=null &&!thumHalfYellow.isRecycled()) {
			thumHalfYellow.recycle();
			thumHalfYellow=null;
		}
	}
}
