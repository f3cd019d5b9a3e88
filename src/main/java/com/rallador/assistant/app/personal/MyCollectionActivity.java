/*
 * Hosts the news and video collection pages in a ViewPager under a plain header, whose title is
 * set here and whose more-button is hidden; back closes the screen.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.pageradapter.AppFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的收藏：资讯与视频两页。Both fragments finish this activity and open login when no one is
 * logged in.
 */
public class MyCollectionActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		((TextView) findViewById(R.id.headview_title)).setText("我的收藏");
		findViewById(R.id.headview_more).setVisibility(View.GONE);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new MyCollectionWebPageFragment());
		fragments.add(new MyCollectionVideoFragment());
		ViewPager pager = (ViewPager) findViewById(R.id.my_collection_pager);
		// The titles are listed in page order, so index 0 titles the news fragment and index 1 the
		// video one.
		pager.setAdapter(new AppFragmentPagerAdapter(getSupportFragmentManager(), fragments,
				Arrays.asList("资讯", "视频")));
	}

	/**
	 * A public method taking a View, the shape a layout onClick handler needs.
	 */
	public void back(View v) {
		finish();
	}
}
