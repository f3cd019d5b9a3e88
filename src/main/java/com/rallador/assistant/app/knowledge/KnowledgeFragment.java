/*
 * Knowledge-base tab that pages between three child fragments (clinic lookup, criteria, notice)
 * through a ViewPager linked to a sliding tab strip. A search icon opens the translucent search
 * screen. Setup runs only while isLoaded() is false, and views are looked up through the host
 * activity rather than this fragment's own view.
 */
package com.rallador.assistant.app.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.fragment.base.BaseFragment;
import com.rallador.assistant.app.pageradapter.AppFragmentPagerAdapter;
import com.rallador.assistant.app.widget.TopSlidingTab3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 知识库（找诊所，国博士法则，雷锋公约）的碎片
 * 
 */
public class KnowledgeFragment extends BaseFragment{
	
	private ImageView mSearch;						// 搜索（跳转到）
	private FragmentActivity mActivity;
		
	// 滑动选项卡
	private TopSlidingTab3 mSlidingTab;
	private ViewPager viewPager;	
	private ArrayList<Fragment> mFragments;			// 存储碎片
	private List<String> mTitles=new ArrayList<String>();// 存储标题
	private AppFragmentPagerAdapter mPagerAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState, R.layout.knowledge_layout);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// isLoaded comes from BaseFragment and stops the pager and adapter from being built again
		// when the view is recreated.
		if (!isLoaded()) {
			initView();		// 初始化控件
			initData();		// 初始化数据
			initlistenner();// 初始化监听器
			if (!isLoaded()) {
			}
		}
	}
	
	
	private void initView() {
		// These ids are resolved against the whole activity window, so they must be present in the
		// activity's view hierarchy when onViewCreated runs.
		mSearch = (ImageView)getActivity().findViewById(R.id.knowledge_img_search);// 搜索按钮
		viewPager = (ViewPager)getActivity().findViewById(R.id.knowledge_pager);
		mSlidingTab = (TopSlidingTab3)getActivity().findViewById(R.id.knowledge_top_tab);
	}

	private void initData() {
		mFragments = new ArrayList<Fragment>();
        mFragments.add(new SonLookUpFragment());		// 诊所碎片
        mFragments.add(new SonCriterionFragment());		// 国博士法则
        mFragments.add(new SonLeiFengNoticeFragment()); // 雷锋公约
        
        // 搜索标题
		String[] titlesArray  = this.getResources().getStringArray(R.array.knowledge_titles);
		// Titles are paired with fragments by index, so the resource array must list them in the
		// same order as the three fragments added above.
		mTitles = Arrays.asList(titlesArray); 
		
	    // 为ViewPager设置Adapter
		mPagerAdapter = new AppFragmentPagerAdapter(getChildFragmentManager(), mFragments, mTitles);
		viewPager.setAdapter(mPagerAdapter);
        // 连接ViewPager和Tab
		mSlidingTab.setViewPager(viewPager);
	}

	private void initlistenner() {
		mSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the search image's id is handled. This listener is attached to that one
				// view.
				switch (v.getId()) {
				case R.id.knowledge_img_search:
					startActivity(new Intent(getActivity(), KnowledgeSearchTranslucentActivity.class));
					break;
				}
			}
		});
		
	}
	
}
