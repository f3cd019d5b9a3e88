/*
 * Ties a row of radio buttons to a ViewPager, with a sliding background image under the checked
 * tab. The XML constructor inflates the layout, labels the buttons from a string array and offsets
 * the image by a left margin; both values are named by custom attributes. setViewPager then links
 * the two in both directions: checking a button moves the pager, page scrolls slide the image, and
 * a selected page checks its button. The one-argument constructor inflates nothing, so
 * setViewPager needs an instance built from XML.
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

public class TopSlidingTab extends LinearLayout {
	private ViewPager mViewPager;

	private ImageView mImgTabItemBg;

	private float mLineWidth;

	private RadioGroup mRadioGroup;

	private int initMargin;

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

	public TopSlidingTab(Context context) {
		super(context);
	}

	public TopSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContentView = inflate(context, R.layout.sliding_tab_content, this);
		mImgTabItemBg = (ImageView) mContentView.findViewById(R.id.top_tab_sliding_bg);
		mRadioGroup = (RadioGroup) mContentView.findViewById(R.id.top_tab_radioGroup);
		// Both attributes are read without a namespace, as resource references. The titles array
		// needs at least one entry per radio button, or labelling the buttons throws.
		titles = context.getResources().getStringArray(
				attrs.getAttributeResourceValue(null, "titles", 0));
		initMargin = (int) (context.getResources().getDimension(attrs
				.getAttributeResourceValue(null, "marginLeft", 0)));

		for(int i=0;i<mRadioGroup.getChildCount();i++){
			RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
			radioButton.setText(titles[i]);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mImgTabItemBg.getLayoutParams());
		params.setMargins(initMargin, params.topMargin, params.rightMargin, params.bottomMargin);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgTabItemBg.setLayoutParams(params);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mImgTabItemBg != null) {
				mLineWidth = mRadioGroup.getChildAt(position).getWidth();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						mImgTabItemBg.getLayoutParams());
				// An offset of 0 means there is no partial scroll, so the image keeps the margin
				// it was last given.
				if (positionOffset != 0) {
					// The left edge follows the scroll fraction: with 200-pixel tabs, position 1,
					// offset 0.5 and margin 20, left is 200+100+20=320.
					float left = position * mLineWidth + positionOffset * mLineWidth + initMargin;
					params.setMargins((int) left, params.topMargin, params.rightMargin,
							params.bottomMargin);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					mImgTabItemBg.setLayoutParams(params);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Clicking the button checks it, which also runs the checked-change listener and asks
			// the pager for the page it is already on.
			mRadioGroup.getChildAt(position).performClick();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

}
