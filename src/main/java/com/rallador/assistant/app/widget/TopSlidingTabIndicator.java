/*
 * Links a row of radio buttons to a ViewPager, with a thin bar along the bottom that slides under
 * the current tab. The XML constructor inflates the layout and labels the buttons from a string
 * array named by a custom attribute. It sizes the bar to a third of the screen width and 3dp high.
 * setViewPager then wires both directions: checking a button changes the page, scrolling moves the
 * bar, and a selected page checks its button. Only the XML constructor inflates the layout, so
 * setViewPager needs such an instance.
 */
package com.rallador.assistant.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.rallador.assistant.R;
import com.rallador.assistant.app.util.DisplayUtil;
import com.rallador.assistant.app.util.UIHelper;

public class TopSlidingTabIndicator extends LinearLayout {
	private ViewPager mViewPager;

	private ImageView mImgTabItemBg;

	private float mLineWidth;

	private RadioGroup mRadioGroup;

	private View mContentView;

	private String[] titles;

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setViewPager(ViewPager mViewPager) {
		this.mViewPager = mViewPager;
		this.mViewPager.setOnPageChangeListener(pageChangeListener);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						for (int i = 0; i < group.getChildCount(); i++) {
							View child = group.getChildAt(i);
							if (child.getId() == checkedId) {
								mViewPager.setCurrentItem(i, true);
								break;
							}
						}
					}
				});
	}

	public TopSlidingTabIndicator(Context context) {
		super(context);
	}

	public TopSlidingTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContentView = inflate(context, R.layout.sliding_tab_content_2, this);
		mImgTabItemBg = (ImageView) mContentView.findViewById(R.id.top_tab_sliding_bg);
		mRadioGroup = (RadioGroup) mContentView.findViewById(R.id.top_tab_radioGroup);
		// Read without a namespace, as a resource reference; the array must hold an entry for each
		// radio button.
		titles = context.getResources().getStringArray(
				attrs.getAttributeResourceValue(null, "titles", 0));

		for(int i=0;i<mRadioGroup.getChildCount();i++){
			RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
			radioButton.setText(titles[i]);
		}
		// The width is fixed at a third of the screen, so the bar lines up with the tabs when
		// three equal tabs span the full screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIHelper.getScreenWidth(context)/3,DisplayUtil.dip2px(context, 3f));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImgTabItemBg.setLayoutParams(params);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mImgTabItemBg != null) {
				mLineWidth = mRadioGroup.getChildAt(position).getWidth();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						mImgTabItemBg.getLayoutParams());
				if (positionOffset != 0) {
					// There is no left inset here: with 360-pixel tabs, position 0 and offset
					// 0.25, left is 0+90=90.
					float left = position * mLineWidth + positionOffset * mLineWidth;
					params.setMargins((int) left, params.topMargin, params.rightMargin,
							params.bottomMargin);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mImgTabItemBg.setLayoutParams(params);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			mRadioGroup.getChildAt(position).performClick();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

}
