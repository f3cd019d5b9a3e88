package com.rallador.assistant.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A tab strip over a ViewPager, like TopSlidingTabIndicator, but its tabs are built from the
 * pager adapter's page titles (KnowledgeFragment hands its titles to the adapter), so the layout
 * names no titles. A bar under the selected tab marks the current page.
 */
public class TopSlidingTab3 extends LinearLayout {
	private static final int COLOR_SELECTED = 0xFF2E9E5B;
	private static final int COLOR_NORMAL = 0xFF666666;

	private ViewPager mViewPager;

	private RadioGroup mRadioGroup;

	/** One bar per tab, under it; only the selected one is coloured. */
	private LinearLayout mBars;

	public TopSlidingTab3(Context context) {
		this(context, null);
	}

	public TopSlidingTab3(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		mRadioGroup = new RadioGroup(context);
		mRadioGroup.setOrientation(HORIZONTAL);
		addView(mRadioGroup, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * density)));
		mBars = new LinearLayout(context);
		addView(mBars, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * density)));
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * Builds one tab per page and links both ways: a page change checks its tab, and a checked tab
	 * switches the page. This replaces any page listener on the pager, so the pager's adapter must
	 * be set first.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.mViewPager = viewPager;
		PagerAdapter adapter = viewPager.getAdapter();
		mRadioGroup.setOnCheckedChangeListener(null);
		mRadioGroup.removeAllViews();
		mBars.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			RadioButton tab = new RadioButton(getContext());
			tab.setButtonDrawable(null);
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			mRadioGroup.addView(tab, new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mBars.addView(new View(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int position = group.indexOfChild(group.findViewById(checkedId));
				select(position);
				mViewPager.setCurrentItem(position, true);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
			}
		});
		if (adapter.getCount() > 0) {
			((RadioButton) mRadioGroup.getChildAt(viewPager.getCurrentItem())).setChecked(true);
		}
	}

	private void select(int position) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			((RadioButton) mRadioGroup.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
			mBars.getChildAt(i).setBackgroundColor(i == position ? COLOR_SELECTED : Color.TRANSPARENT);
		}
	}
}
