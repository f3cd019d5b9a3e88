/*
 * Four-page introduction screen shown before the main screen. initPager builds one full-screen
 * image page and one indicator dot per page, loading drawables guide_1 to guide_4 by name, and
 * hands the page list to a ViewPager adapter. The page-change listener keeps exactly one dot solid
 * and shows the enter button only on the last page, whose click opens the main screen and closes
 * this activity.
 */
package com.rallador.assistant.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallador.assistant.R;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 
 * @description 引导页面
 *
 */
public class AppGuide extends Activity {
	private static final int PAGER_NUM = 4;				// 页面总数
	// 页面引导小圆点
	@ViewInject(value = R.id.guide_circle_wrapper)
	private LinearLayout mCircleWrapper;
	// 立即进入
	@ViewInject(value = R.id.rl_enter)
	private RelativeLayout mEnterLayout;
	// 引导页面
	@ViewInject(value = R.id.guide_viewPage)
	private ViewPager mViewPager;
	// 页面集合
	private ArrayList<View> mPageViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		// Injection must come before initPager and initListener, which use the @ViewInject fields
		// and would otherwise find them null.
		ViewUtils.inject(this);
		initPager();
		initListener();
	}

	/**
	 * 界面事件监听
	 */
	private void initListener() {
		// ViewPager界面改变切换监听
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {							
				// Relies on the wrapper holding exactly PAGER_NUM dots in page order, as initPager
				// adds them, so position indexes the matching dot.
				for (int i = 0; i < PAGER_NUM; i++) {					// 将所有小圆点置为空心
					((ImageView) mCircleWrapper.getChildAt(i))
							.setImageResource(R.drawable.circle_hollow);
				}
				((ImageView) mCircleWrapper.getChildAt(position))		// 当前页面小圆点置为实心
						.setImageResource(R.drawable.circle_solid);
				System.out.println("-------position------->"+position);
				// 3 is the zero-based index of the last page, PAGER_NUM - 1; pages 0 to 2 hide the
				// button.
				if(position == 3){
					mEnterLayout.setVisibility(View.VISIBLE);			// 显示立即进入
				}else{
					mEnterLayout.setVisibility(View.GONE);				// 隐藏立即进入
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 初始化
	 */
	private void initPager() {
		// i runs from 1 to PAGER_NUM so the names are guide_1 … guide_4; getIdentifier returns 0
		// when a name has no drawable in that package.
		for (int i = 1; i <= PAGER_NUM; i++) {
			// 页面图片
			int imgId = getResources().getIdentifier("guide_" + i, "drawable", 
					"com.rallador.assistant");
			ImageView img = new ImageView(this);
			img.setImageResource(imgId);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// The click listener is attached once, during the last page's iteration; the button is
			// made visible only through onPageSelected.
			if (i == PAGER_NUM) {
				// 立即进入点击监听
				mEnterLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showMain(AppGuide.this);				// 进入主框架页面
						finish();
					}
				});
			}
			mPageViews.add(img);
			ImageView circleImg = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置小圆点左右之间的间隔
			params.setMargins(3, 0, 3, 0);
			if (i == 1) {
				circleImg.setImageResource(R.drawable.circle_solid);		// 第一页为实心
			} else {
				circleImg.setImageResource(R.drawable.circle_hollow);		// 其他页面皆为空心
			}
			circleImg.setScaleType(ImageView.ScaleType.CENTER);
			circleImg.setLayoutParams(params);
			mCircleWrapper.addView(circleImg);
		}
		mViewPager.setAdapter(new GuideAdapter());
	}

	/**
	 * 自定义Adapter
	 */
	private class GuideAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches them.
			return view == object;
		}
	}
}
