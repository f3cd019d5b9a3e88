/*
 * A vertical index strip that draws the labels of b in equal-height rows and turns touches into
 * row selections. dispatchTouchEvent maps the touch y to a row and reports each newly entered row
 * once, to the listener and to the optional TextView. It tints the strip while pressed, and a
 * release or cancel clears the selection and hides the TextView. choose is shared between touch
 * handling and onDraw, which paints that row green and the rest grey.
 */
package com.rallador.assistant.app.widget.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index at the right of a list: touching or sliding over a letter reports it to the
 * listener and shows it in the given TextView. The first entry is the hot-city heading; the
 * customer lists replace it with "#".
 */
public class SideBar extends View {

	/**
	 * Row labels from top to bottom. The array is public and static, so changing an entry changes
	 * every SideBar.
	 */
	public static String[] b = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted row, or -1 when nothing is pressed.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = getHeight() / (float) b.length;
		paint.setAntiAlias(true);
		// Text size is the smaller of 70% of a row's height and 45% of the width. A 540 px strip
		// with 27 rows has 20 px rows, giving 14 px text unless the strip is narrower than about
		// 31 px.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.45f));
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#2E9E5B") : Color.parseColor("#666666"));
			float xPos = (width - paint.measureText(b[i])) / 2;
			// Each baseline sits 80% of the way down its row.
			float yPos = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a row by its share of the height. For example, y 270 of 540 gives 13, which is
		// "M". Positions past either end give indices that the range check below drops.
		int c = (int) (event.getY() / getHeight() * b.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(Color.parseColor("#22000000"));
			// Only a change of row notifies, so a finger resting or sliding within one row reports
			// it once.
			if (c != choose && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
			}
		}
		invalidate();
		// Consuming every event keeps the later moves and the release of the gesture coming here.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
