/*
 * Shows the user's video cache as two swipeable pages, with downloads in progress at index 0 and
 * finished downloads at index 1. It also shows a line giving the total size of finished downloads
 * and the free space on external storage. onCreate creates both fragments and the fragments array
 * first. initView then wires the ViewPager, its adapter and the two header labels, and initData
 * sets the header and fills the size line through updateSizeUI. The labels, the ActionBar tab
 * callback and the page-change listener all select pages by these same indices, so the array order
 * must stay in step with them.
 */
package com.rallador.assistant.app.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.rallador.assistant.R;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.video.fragment.DownloadedFragment;
import com.rallador.assistant.app.video.fragment.DownloadingFragment;
import com.rallador.assistant.app.video.model.DownloadInfo;
import com.rallador.assistant.app.video.util.NewDataSet;

import java.util.List;

/**
 * 我的缓存页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyCacheActivity extends FragmentActivity implements ActionBar.TabListener {

	private TextView mHeadViewTitle;// 标题：我的缓存
	private ImageView mIvmore;
	public TextView mTvavailable;
	private TextView mTvLoaded;// 已加载
	private TextView mTvLoading;//正在加载
	public TextView mTvselectedUnit;// 已用容量单位
	public TextView mTvselected;// 已用容量

	private ViewPager viewPager; // ViewPager
	private TabFragmentPagerAdapter adapter;
	/**
	 * Page order shared by the adapter and every index used in this class: 0 is the downloading
	 * list, 1 is the downloaded list.
	 */
	private Fragment[]	fragments;
	public DownloadingFragment downloadingFragment;
	public DownloadedFragment downloadedFragment;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cache);

		downloadedFragment = new DownloadedFragment();
		downloadingFragment = new DownloadingFragment();	
		
		// Must be assigned before initView runs, because the adapter copies this array reference
		// when it is constructed; building the adapter first would leave it holding null.
		fragments = new Fragment[] {downloadingFragment,downloadedFragment};
		
		initView();
		initData();
	}

	/** 初始化控件 */
	private void initView() {

		viewPager = (ViewPager) findViewById(R.id.viewPager_);

		mTvLoaded = (TextView) findViewById(R.id.tv_downloaded);
		mTvLoading = (TextView) findViewById(R.id.tv_download);
		mTvselected = (TextView) findViewById(R.id.tv_video_selected_m);// 已用
		mTvselectedUnit = (TextView) findViewById(R.id.tv_video_selected_mb);
		mTvavailable = (TextView) findViewById(R.id.tv_video_selected_available);

		// Each header label jumps straight to its page: the downloaded label to index 1 and the
		// downloading label to index 0.
		mTvLoaded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		mTvLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Swaps the highlight between the two labels: the label for the selected
						// page gets the selection drawable and black text, and the other gets the
						// plain background color and the muted text color.
						if (position == 0) {
							mTvLoading.setBackgroundResource(R.drawable.download_select_background);
							mTvLoaded.setBackgroundColor(getResources().getColor(R.color.tv_download_bg));
							mTvLoading.setTextColor(getResources().getColor(R.color.black));
							mTvLoaded.setTextColor(getResources().getColor(R.color.tv_textcolor_false));
						} else if (position == 1) {
							mTvLoaded.setBackgroundResource(R.drawable.download_select_background);
							mTvLoading.setBackgroundColor(getResources().getColor(R.color.tv_download_bg));
							mTvLoaded.setTextColor(getResources().getColor(R.color.black));
							mTvLoading.setTextColor(getResources().getColor(R.color.tv_textcolor_false));
						}
					}
				});

	}

	/** 初始化数据 */
	private void initData() {
		mHeadViewTitle = (TextView) findViewById(R.id.headview_title);
		mHeadViewTitle.setText("我的缓存");
		mIvmore = (ImageView) findViewById(R.id.headview_more);
		mIvmore.setVisibility(View.GONE);
		updateSizeUI();
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,FragmentTransaction ft) {
		// Tab positions map one to one onto page indices.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,FragmentTransaction fft){
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,FragmentTransaction fragmentTransaction) {
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("-----mycacheActivity---->"," save data... ... ");
		super.onDestroy();

	}

	/** 返回键点击事件 */
	public void back(View v) {
		finish();
	}

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		private  Fragment[] fragments = MyCacheActivity.this.fragments;

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			// Because this is the array's length, the pager shows exactly two pages.
			return fragments.length;
		}
	}

	/** 更新已缓存视频的大小、可用空间 */
	public void updateSizeUI() {
		// 统计状态为 400 的下载项的总大小
		List<DownloadInfo> dataS = NewDataSet.getDownloadInfos();
		// Sums the byte sizes of finished downloads only; items in any other status are ignored,
		// and an empty list leaves c at 0.
		long c = 0;

		for (DownloadInfo d : dataS) {
			if(d.getStatus()==Downloader.FINISH){
				c = c + d.getSize();
			}
		}

		String s = Formatter.formatFileSize(this, c);

		// Splits the formatted size into a number and a two-character unit; for example a string
		// such as 1.50 MB gives 1.50 for mTvselected and MB followed by the free-space label for
		// mTvselectedUnit. A total of 0 formats without KB, MB, GB or TB and fails the c != 0
		// test, so it falls to the else branch, which shows 0 MB.
		if ((c != 0 && s.contains("B")) || s.contains("KB") || s.contains("MB")
				|| s.contains("GB") || s.contains("TB")) {
			int length = s.length();
			mTvselected.setText(s.substring(0, length - 2));
			mTvselectedUnit.setText(s.substring(length - 2, length) + ","
					+ "可用空间:");
		} else {
			mTvselected.setText("0");
			mTvselectedUnit.setText("MB" + "," + "可用空间:");
		}
		mTvavailable.setText(getSdFree());
	}
	
	/**
	 * 获取内存卡剩余容量
	 */
	@SuppressLint("NewApi")
	private String getSdFree() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Free space is read from the external storage root; the resulting string, or 未装载
				// when storage is not mounted or the query throws, goes straight into
				// mTvavailable.
				android.os.StatFs statfs = new android.os.StatFs(
						Environment.getExternalStorageDirectory().getPath());

				// Below API 18 only the int-based block counts exist, so available blocks are cast
				// to long before multiplying by block size, which keeps large cards from
				// overflowing int; from API 18 the byte count is read directly.
				return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? Formatter
						.formatFileSize(this, (long) statfs.getAvailableBlocks()
								* statfs.getBlockSize()) : Formatter
						.formatFileSize(this, statfs.getAvailableBytes());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "未装载";
	}
}
